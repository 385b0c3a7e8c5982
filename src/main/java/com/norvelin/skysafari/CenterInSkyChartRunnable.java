/*
 * Runnable that holds one SkyObjectImage and, when run, passes it to the static
 * PhotoGalleryFragment._lambda$centerInSkyChart$17.
 */
package com.norvelin.skysafari;

import com.norvelin.skysafari.scparse.SkyObjectImage;

public final class CenterInSkyChartRunnable implements Runnable {
    public final SkyObjectImage image;

    public CenterInSkyChartRunnable(SkyObjectImage image) {
        this.image = image;
    }

    public final void run() {
        PhotoGalleryFragment._lambda$centerInSkyChart$17(this.image);
    }
}
