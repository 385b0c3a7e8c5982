/*
 * Parse SaveCallback that remembers a list position and a SkyObjectImage. When the save ends, it
 * passes them with the ParseException to the fragment's
 * _lambda$toggleDisplay$16$com_norvelin_skysafari_PhotoGalleryFragment.
 */
package com.norvelin.skysafari;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.SkyObjectImage;

public final class ToggleDisplaySaveCallback implements SaveCallback {
    public final PhotoGalleryFragment fragment;
    /**
     * The position is fixed when the callback is built; it is not looked up again when the save
     * completes.
     */
    public final int position;
    public final SkyObjectImage image;

    public ToggleDisplaySaveCallback(PhotoGalleryFragment fragment, int position, SkyObjectImage image) {
        this.fragment = fragment;
        this.position = position;
        this.image = image;
    }

    public final void done(ParseException e) {
        this.fragment._lambda$toggleDisplay$16$com_norvelin_skysafari_PhotoGalleryFragment(this.position, this.image, e);
    }
}
