package com.norvelin.skysafari;

import android.content.DialogInterface;

class SkySafariActivityFinishOnDismissListener implements DialogInterface.OnDismissListener {
    final SkySafariActivity this$0;

    SkySafariActivityFinishOnDismissListener(final SkySafariActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Every dismissal, including a cancel, finishes the activity.
     */
    public void onDismiss(DialogInterface _dialog) {
        this.this$0.finish();
    }
}
