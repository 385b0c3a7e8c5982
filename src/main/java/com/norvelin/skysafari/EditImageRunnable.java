/*
 * Runnable that holds a fragment and one SkyObjectImage and, when run, passes the image to that
 * fragment's _lambda$editImage$20$com_norvelin_skysafari_PhotoGalleryFragment.
 */
package com.norvelin.skysafari;

import com.norvelin.skysafari.scparse.SkyObjectImage;

public final class EditImageRunnable implements Runnable {
    public final PhotoGalleryFragment fragment;
    public final SkyObjectImage image;

    public EditImageRunnable(PhotoGalleryFragment fragment, SkyObjectImage image) {
        this.fragment = fragment;
        this.image = image;
    }

    public final void run() {
        this.fragment._lambda$editImage$20$com_norvelin_skysafari_PhotoGalleryFragment(this.image);
    }
}
