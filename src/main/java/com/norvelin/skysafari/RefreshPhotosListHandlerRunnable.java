/*
 * Runnable that captures a raw ArrayList and a CompletionHandler, then passes both to the
 * fragment's _lambda$refreshPhotos$6$com_norvelin_skysafari_PhotoGalleryFragment when run.
 */
package com.norvelin.skysafari;

import java.util.ArrayList;

public final class RefreshPhotosListHandlerRunnable implements Runnable {
    public final PhotoGalleryFragment fragment;
    /**
     * The list is kept by reference, so changes made to it before run() are visible.
     */
    public final ArrayList list;
    public final CompletionHandler handler;

    public RefreshPhotosListHandlerRunnable(PhotoGalleryFragment fragment, ArrayList list, CompletionHandler handler) {
        this.fragment = fragment;
        this.list = list;
        this.handler = handler;
    }

    public final void run() {
        this.fragment._lambda$refreshPhotos$6$com_norvelin_skysafari_PhotoGalleryFragment(this.list, this.handler);
    }
}
