/*
 * Repositions the activity's status elements; then, if a keyboard layout listener is set, it calls
 * that listener with the stored view.
 */
package com.norvelin.skysafari;

import android.view.View;

class SkySafariActivityConfigChangeLayoutRunnable implements Runnable {
    final SkySafariActivity activity;
    final View view;

    SkySafariActivityConfigChangeLayoutRunnable(final SkySafariActivity activity, final View view) {
        this.activity = activity;
        this.view = view;
    }

    public void run() {
        this.activity.positionStatusElements();
        if (SkySafariActivity.getKeyboardLayoutListener(this.activity) != null) {
            // The new bounds passed here (0,0,0,0) differ from the old ones (1,1,1,1), so the
            // listener is given a changed layout.
            SkySafariActivity.getKeyboardLayoutListener(this.activity).onLayoutChange(this.view, 0, 0, 0, 0, 1, 1, 1, 1);
        }
    }
}
