/*
 * Raw Consumer that pairs each accepted Uri with a captured list and forwards both to the
 * fragment's _lambda$showSAFRecoveryDialog$11$com_norvelin_skysafari_PhotoGalleryFragment.
 */
package com.norvelin.skysafari;

import android.net.Uri;

import java.util.List;
import java.util.function.Consumer;

public final class SafRecoveryUriConsumer implements Consumer {
    public final PhotoGalleryFragment fragment;
    public final List list;

    public SafRecoveryUriConsumer(PhotoGalleryFragment fragment, List list) {
        this.fragment = fragment;
        this.list = list;
    }

    /**
     * The cast means any argument that is not a Uri throws ClassCastException here, before the
     * fragment is called.
     */
    public final void accept(Object object) {
        this.fragment._lambda$showSAFRecoveryDialog$11$com_norvelin_skysafari_PhotoGalleryFragment(this.list, (Uri) object);
    }
}
