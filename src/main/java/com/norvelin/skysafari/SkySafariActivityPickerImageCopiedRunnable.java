package com.norvelin.skysafari;

import android.net.Uri;

/**
 * Runnable that holds the activity and the Uri of the picked image's copy and passes the Uri to
 * onPickerImageCopied.
 */
public final class SkySafariActivityPickerImageCopiedRunnable implements Runnable {
    public final SkySafariActivity activity;
    public final Uri uri;

    public SkySafariActivityPickerImageCopiedRunnable(SkySafariActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    public final void run() {
        this.activity.onPickerImageCopied(this.uri);
    }
}
