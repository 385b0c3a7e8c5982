package com.norvelin.skysafari;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

public final class SkySafariActivityPhotoPickedCallback implements ActivityResultCallback<Uri> {
    public final SkySafariActivity activity;

    public SkySafariActivityPhotoPickedCallback(SkySafariActivity activity) {
        this.activity = activity;
    }

    /**
     * Result callback of the photo picker registered in registerImageImportLaunchers. A null Uri
     * is passed on unchanged.
     */
    public final void onActivityResult(Uri uri) {
        this.activity.onPhotoPicked(uri);
    }
}
