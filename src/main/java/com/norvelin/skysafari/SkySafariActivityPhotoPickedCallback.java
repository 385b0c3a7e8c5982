package com.norvelin.skysafari;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

public final class SkySafariActivityPhotoPickedCallback implements ActivityResultCallback {
    public final SkySafariActivity f$0;

    public SkySafariActivityPhotoPickedCallback(SkySafariActivity skySafariActivity) {
        this.f$0 = skySafariActivity;
    }

    /**
     * Result callback for handler 1 of registerImageImportLaunchers. A null Uri is passed on
     * unchanged.
     */
    public final void onActivityResult(Object obj) {
        this.f$0.onPhotoPicked((Uri) obj);
    }
}
