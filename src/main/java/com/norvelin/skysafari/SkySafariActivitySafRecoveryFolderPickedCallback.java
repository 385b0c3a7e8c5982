package com.norvelin.skysafari;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

public final class SkySafariActivitySafRecoveryFolderPickedCallback implements ActivityResultCallback {
    public final SkySafariActivity f$0;

    public SkySafariActivitySafRecoveryFolderPickedCallback(SkySafariActivity skySafariActivity) {
        this.f$0 = skySafariActivity;
    }

    /**
     * Result callback for handler 2 of registerImageImportLaunchers. A null Uri is passed on
     * unchanged.
     */
    public final void onActivityResult(Object obj) {
        this.f$0.onSafRecoveryFolderPicked((Uri) obj);
    }
}
