/*
 * Dialog click listener that holds a raw List of uris. On each click it forwards that list, the
 * dialog and the clicked index or button to the fragment's
 * _lambda$showSAFRecoveryDialog$12$com_norvelin_skysafari_PhotoGalleryFragment.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;

import java.util.List;

public final class SafRecoveryClickListener implements DialogInterface.OnClickListener {
    public final PhotoGalleryFragment fragment;
    public final List uris;

    public SafRecoveryClickListener(PhotoGalleryFragment fragment, List uris) {
        this.fragment = fragment;
        this.uris = uris;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.fragment._lambda$showSAFRecoveryDialog$12$com_norvelin_skysafari_PhotoGalleryFragment(this.uris, dialog, which);
    }
}
