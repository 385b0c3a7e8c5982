/*
 * Handles the outcome of one auto-restore attempt, identified by restoreHash. On either outcome it
 * logs the result and removes that hash from the fragment's restoringAstroBinHashes, holding a
 * lock on that set while it does so. On success it also posts a RestoreSuccessRunnable to the main
 * looper, which tells the image data listeners about the update.
 */
package com.norvelin.skysafari;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norvelin.skysafari.scparse.SkyObjectImage;

class PhotoGalleryFragmentRestoreCallback implements ImagePersistenceManager.Callback {
    final PhotoGalleryFragment fragment;
    final String restoreHash;

    PhotoGalleryFragmentRestoreCallback(final PhotoGalleryFragment fragment, final String restoreHash) {
        this.fragment = fragment;
        this.restoreHash = restoreHash;
    }

    @Override
    public void onError(final String error) {
        Log.w("PhotoGalleryFragment", "[Restore] Auto-restore failed: hash=" + this.restoreHash + " - " + error);
        // The failure path removes the hash just as onSuccess does.
        synchronized (this.fragment.restoringAstroBinHashes) {
            this.fragment.restoringAstroBinHashes.remove(this.restoreHash);
        }
    }

    @Override
    public void onSuccess(final SkyObjectImage skyObjectImage) {
        Log.i("PhotoGalleryFragment", "[Restore] Restored: hash=" + this.restoreHash + " uuid=" + skyObjectImage.getUUID());
        synchronized (this.fragment.restoringAstroBinHashes) {
            this.fragment.restoringAstroBinHashes.remove(this.restoreHash);
        }
        // Use a new Handler tied to the main looper
        new Handler(Looper.getMainLooper()).post(new RestoreSuccessRunnable());
    }
}
