/*
 * Runnable that captures a Context, a Uri and a list, and later passes all three to the fragment's
 * _lambda$refreshPhotos$4$com_norvelin_skysafari_PhotoGalleryFragment.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

public final class RefreshPhotosContextRunnable implements Runnable {
    public final PhotoGalleryFragment fragment;
    public final Context context;
    public final Uri uri;
    /**
     * Raw ArrayList kept by reference, so changes made to it before run() executes are visible to
     * the fragment method.
     */
    public final ArrayList list;

    public RefreshPhotosContextRunnable(PhotoGalleryFragment fragment, Context context, Uri uri, ArrayList list) {
        this.fragment = fragment;
        this.context = context;
        this.uri = uri;
        this.list = list;
    }

    public final void run() {
        this.fragment._lambda$refreshPhotos$4$com_norvelin_skysafari_PhotoGalleryFragment(this.context, this.uri, this.list);
    }
}
