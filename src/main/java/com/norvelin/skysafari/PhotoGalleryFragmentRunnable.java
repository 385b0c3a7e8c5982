/*
 * Runnable that holds one fragment and, when run, passes it to the static
 * PhotoGalleryFragment.$r8$lambda$98lY37Cdl_1G4da9pkIM6CUWjmA.
 */
package com.norvelin.skysafari;

public final class PhotoGalleryFragmentRunnable implements Runnable {
    public final PhotoGalleryFragment fragment;

    public PhotoGalleryFragmentRunnable(PhotoGalleryFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        PhotoGalleryFragment.$r8$lambda$98lY37Cdl_1G4da9pkIM6CUWjmA(this.fragment);
    }
}
