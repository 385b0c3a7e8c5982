package com.norvelin.skysafari;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

public final class SkySafariActivitySafRecoveryFolderPickedCallback implements ActivityResultCallback<Uri> {
    public final SkySafariActivity activity;

    public SkySafariActivitySafRecoveryFolderPickedCallback(SkySafariActivity activity) {
        this.activity = activity;
    }

    /**
     * Result callback of the folder picker registered in registerImageImportLaunchers. A null Uri
     * is passed on unchanged.
     */
    public final void onActivityResult(Uri uri) {
        this.activity.onSafRecoveryFolderPicked(uri);
    }
}
