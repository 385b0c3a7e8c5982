/*
 * Touch listener that shows the status object's info when a touch is released inside the middle
 * third of the view's width.
 */
package com.norvelin.skysafari;

import android.view.MotionEvent;
import android.view.View;

class SkySafariActivityStatusBarTouchListener implements View.OnTouchListener {
    final SkySafariActivity activity;

    SkySafariActivityStatusBarTouchListener(final SkySafariActivity activity) {
        this.activity = activity;
    }

    /**
     * Returning true consumes every event, so the up event arrives here.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float width = v.getWidth();
            float x = event.getX();
            // Both bounds are strict: with a width of 300, an up at x 150 opens the info, while x
            // 100 or x 200 does not.
            if (x > width / 3.0f && x < (width * 2.0f) / 3.0f) {
                this.activity.showStatusObjectInfo(true);
            }
        }
        return true;
    }
}
