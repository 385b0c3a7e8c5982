/*
 * Activity-result callback that hands the Uri it receives to SkySafariActivity.onFilePicked; it
 * holds no state but the activity reference.
 */
package com.norvelin.skysafari;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

public final class SkySafariActivityFilePickedCallback implements ActivityResultCallback<Uri> {
    public final SkySafariActivity activity;

    public SkySafariActivityFilePickedCallback(SkySafariActivity activity) {
        this.activity = activity;
    }

    /**
     * A null result is passed on as null.
     */
    public final void onActivityResult(Uri uri) {
        this.activity.onFilePicked(uri);
    }
}
