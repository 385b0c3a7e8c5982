package com.norvelin.skysafari;

import android.net.Uri;

/**
 * Runnable that holds the activity and a Uri and passes the Uri to handler 3 of
 * copyPickerImageAndPushConfirmFragment.
 */
public final class SkySafariActivityPickerImageCopiedRunnable implements Runnable {
    public final SkySafariActivity f$0;
    public final Uri f$1;

    public SkySafariActivityPickerImageCopiedRunnable(SkySafariActivity skySafariActivity, Uri uri) {
        this.f$0 = skySafariActivity;
        this.f$1 = uri;
    }

    public final void run() {
        this.f$0.onPickerImageCopied(this.f$1);
    }
}
