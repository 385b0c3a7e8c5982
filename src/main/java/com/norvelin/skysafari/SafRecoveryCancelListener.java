/*
 * OnCancelListener that passes the cancelled dialog to the fragment's
 * _lambda$showSAFRecoveryDialog$14$com_norvelin_skysafari_PhotoGalleryFragment. Cancelling
 * includes a back press, a touch outside the dialog, or a call to cancel().
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;

public final class SafRecoveryCancelListener implements DialogInterface.OnCancelListener {
    public final PhotoGalleryFragment fragment;

    public SafRecoveryCancelListener(PhotoGalleryFragment fragment) {
        this.fragment = fragment;
    }

    public final void onCancel(DialogInterface dialog) {
        this.fragment._lambda$showSAFRecoveryDialog$14$com_norvelin_skysafari_PhotoGalleryFragment(dialog);
    }
}
