package com.norvelin.skysafari;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

public final class SkySafariActivityFilePickedCallback implements ActivityResultCallback {
    public final SkySafariActivity f$0;

    public SkySafariActivityFilePickedCallback(SkySafariActivity skySafariActivity) {
        this.f$0 = skySafariActivity;
    }

    /**
     * The result is cast to Uri and a null result is passed on as null. Any other type throws
     * ClassCastException.
     */
    public final void onActivityResult(Object obj) {
        this.f$0.onFilePicked((Uri) obj);
    }
}
