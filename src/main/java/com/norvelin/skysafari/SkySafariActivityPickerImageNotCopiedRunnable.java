package com.norvelin.skysafari;

import android.net.Uri;

/**
 * Runnable that holds the activity and the picked image's Uri, which could not be copied, and passes
 * the Uri to onPickerImageNotCopied.
 */
public final class SkySafariActivityPickerImageNotCopiedRunnable implements Runnable {
    public final SkySafariActivity activity;
    public final Uri uri;

    public SkySafariActivityPickerImageNotCopiedRunnable(SkySafariActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    public final void run() {
        this.activity.onPickerImageNotCopied(this.uri);
    }
}
