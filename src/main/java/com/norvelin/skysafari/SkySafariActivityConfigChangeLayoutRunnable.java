package com.norvelin.skysafari;

import android.view.View;

class SkySafariActivityConfigChangeLayoutRunnable implements Runnable {
    final SkySafariActivity val$activity;
    final View val$view;

    SkySafariActivityConfigChangeLayoutRunnable(final SkySafariActivity activity, final View view) {
        this.val$activity = activity;
        this.val$view = view;
    }

    /**
     * Reposition first, then send the listener placeholder bounds where old (1s) and new (0s)
     * differ.
     */
    public void run() {
        this.val$activity.positionStatusElements();
        if (SkySafariActivity.access$100(this.val$activity) != null) {
            SkySafariActivity.access$100(this.val$activity).onLayoutChange(this.val$view, 0, 0, 0, 0, 1, 1, 1, 1);
        }
    }
}
