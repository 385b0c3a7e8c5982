/*
 * Runnable that holds a CompletionHandler and, when run, hands it to the fragment's
 * _lambda$refreshPhotos$7$com_norvelin_skysafari_PhotoGalleryFragment.
 */
package com.norvelin.skysafari;

public final class RefreshPhotosHandlerRunnable implements Runnable {
    public final PhotoGalleryFragment fragment;
    public final CompletionHandler handler;

    public RefreshPhotosHandlerRunnable(PhotoGalleryFragment fragment, CompletionHandler handler) {
        this.fragment = fragment;
        this.handler = handler;
    }

    public final void run() {
        this.fragment._lambda$refreshPhotos$7$com_norvelin_skysafari_PhotoGalleryFragment(this.handler);
    }
}
