package com.norvelin.skysafari;

import android.content.DialogInterface;

class SkySafariActivity$1 implements DialogInterface.OnDismissListener {
    final SkySafariActivity this$0;

    SkySafariActivity$1(final SkySafariActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Every dismissal, including a cancel, finishes the activity.
     */
    public void onDismiss(DialogInterface _dialog) {
        this.this$0.finish();
    }
}
