/*
 * RecoveryCallback that takes the recovered and total counts from a recovery run and forwards
 * them, along with a captured Context, to the fragment's
 * _lambda$refreshPhotos$3$com_norvelin_skysafari_PhotoGalleryFragment.
 */
package com.norvelin.skysafari;

import android.content.Context;

public final class RefreshPhotosRecoveryCallback implements ImagePersistenceManager.RecoveryCallback {
    public final PhotoGalleryFragment fragment;
    public final Context context;

    public RefreshPhotosRecoveryCallback(PhotoGalleryFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    public final void onComplete(int recoveredCount, int totalCount) {
        this.fragment._lambda$refreshPhotos$3$com_norvelin_skysafari_PhotoGalleryFragment(this.context, recoveredCount, totalCount);
    }
}
