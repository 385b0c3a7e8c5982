/*
 * Stateless Runnable that calls the static PhotoGalleryFragment._lambda$refreshPhotos$2 every time
 * it runs.
 */
package com.norvelin.skysafari;

public final class RefreshPhotosStaticRunnable implements Runnable {
    public final void run() {
        PhotoGalleryFragment._lambda$refreshPhotos$2();
    }
}
