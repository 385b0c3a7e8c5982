/*
 * Runnable that captures a raw ArrayList and, when run, gives it to the fragment's
 * _lambda$refreshPhotos$5$com_norvelin_skysafari_PhotoGalleryFragment.
 */
package com.norvelin.skysafari;

import java.util.ArrayList;

public final class RefreshPhotosListRunnable implements Runnable {
    public final PhotoGalleryFragment fragment;
    public final ArrayList list;

    public RefreshPhotosListRunnable(PhotoGalleryFragment fragment, ArrayList list) {
        this.fragment = fragment;
        this.list = list;
    }

    public final void run() {
        this.fragment._lambda$refreshPhotos$5$com_norvelin_skysafari_PhotoGalleryFragment(this.list);
    }
}
