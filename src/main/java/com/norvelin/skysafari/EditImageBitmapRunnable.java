/*
 * Runnable that packs a fragment, a Bitmap and a SkyObjectImage. Whichever thread runs it then
 * calls that fragment's _lambda$editImage$19$com_norvelin_skysafari_PhotoGalleryFragment with the
 * bitmap and image.
 */
package com.norvelin.skysafari;

import android.graphics.Bitmap;

import com.norvelin.skysafari.scparse.SkyObjectImage;

public final class EditImageBitmapRunnable implements Runnable {
    public final PhotoGalleryFragment fragment;
    public final Bitmap bitmap;
    public final SkyObjectImage image;

    public EditImageBitmapRunnable(PhotoGalleryFragment fragment, Bitmap bitmap, SkyObjectImage image) {
        this.fragment = fragment;
        // The bitmap is kept by reference, so the fragment method receives the same Bitmap object
        // passed to the constructor.
        this.bitmap = bitmap;
        this.image = image;
    }

    public final void run() {
        this.fragment._lambda$editImage$19$com_norvelin_skysafari_PhotoGalleryFragment(this.bitmap, this.image);
    }
}
