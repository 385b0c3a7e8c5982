/*
 * Dismiss listener that finishes the activity whenever its dialog is dismissed, whether by a
 * button or any other way of closing it.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;

class SkySafariActivityFinishOnDismissListener implements DialogInterface.OnDismissListener {
    final SkySafariActivity activity;

    SkySafariActivityFinishOnDismissListener(final SkySafariActivity activity) {
        this.activity = activity;
    }

    public void onDismiss(DialogInterface dialog) {
        this.activity.finish();
    }
}
