/*
 * RecoveryCallback that hands the recovered and total counts to the fragment's
 * _lambda$showSAFRecoveryDialog$9$com_norvelin_skysafari_PhotoGalleryFragment once recovery
 * completes.
 */
package com.norvelin.skysafari;

public final class SafRecoveryRecoveryCallback implements ImagePersistenceManager.RecoveryCallback {
    public final PhotoGalleryFragment fragment;

    public SafRecoveryRecoveryCallback(PhotoGalleryFragment fragment) {
        this.fragment = fragment;
    }

    public final void onComplete(int recoveredCount, int totalCount) {
        this.fragment._lambda$showSAFRecoveryDialog$9$com_norvelin_skysafari_PhotoGalleryFragment(recoveredCount, totalCount);
    }
}
