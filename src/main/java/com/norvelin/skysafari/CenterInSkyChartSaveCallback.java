/*
 * Parse SaveCallback that keeps one SkyObjectImage and, when the save ends, gives it and the
 * ParseException to the static PhotoGalleryFragment._lambda$centerInSkyChart$18.
 */
package com.norvelin.skysafari;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.SkyObjectImage;

public final class CenterInSkyChartSaveCallback implements SaveCallback {
    public final SkyObjectImage image;

    public CenterInSkyChartSaveCallback(SkyObjectImage image) {
        this.image = image;
    }

    /**
     * By the Parse SaveCallback contract, e is null when the save succeeded.
     */
    public final void done(ParseException e) {
        PhotoGalleryFragment._lambda$centerInSkyChart$18(this.image, e);
    }
}
