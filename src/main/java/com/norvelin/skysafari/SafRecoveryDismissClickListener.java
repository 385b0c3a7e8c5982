package com.norvelin.skysafari;

import android.content.DialogInterface;

/**
 * Dialog click listener that holds only the fragment. It passes the dialog and the clicked index
 * or button constant to
 * _lambda$showSAFRecoveryDialog$13$com_norvelin_skysafari_PhotoGalleryFragment.
 */
public final class SafRecoveryDismissClickListener implements DialogInterface.OnClickListener {
    public final PhotoGalleryFragment fragment;

    public SafRecoveryDismissClickListener(PhotoGalleryFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.fragment._lambda$showSAFRecoveryDialog$13$com_norvelin_skysafari_PhotoGalleryFragment(dialog, which);
    }
}
