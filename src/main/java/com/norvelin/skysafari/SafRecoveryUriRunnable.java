/*
 * Runnable that captures a Uri and a raw List, then passes both to the fragment's
 * _lambda$showSAFRecoveryDialog$10$com_norvelin_skysafari_PhotoGalleryFragment when run, on
 * whatever thread executes it.
 */
package com.norvelin.skysafari;

import android.net.Uri;

import java.util.List;

public final class SafRecoveryUriRunnable implements Runnable {
    public final PhotoGalleryFragment fragment;
    public final Uri uri;
    public final List list;

    public SafRecoveryUriRunnable(PhotoGalleryFragment fragment, Uri uri, List list) {
        this.fragment = fragment;
        this.uri = uri;
        this.list = list;
    }

    public final void run() {
        this.fragment._lambda$showSAFRecoveryDialog$10$com_norvelin_skysafari_PhotoGalleryFragment(this.uri, this.list);
    }
}
