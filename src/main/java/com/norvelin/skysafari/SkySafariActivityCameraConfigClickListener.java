/*
 * Dialog click listener that opens the activity's camera configuration through showCameraConfig; a
 * press on the negative or neutral button does nothing here.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;

class SkySafariActivityCameraConfigClickListener implements DialogInterface.OnClickListener {
    final SkySafariActivity activity;

    SkySafariActivityCameraConfigClickListener(final SkySafariActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the positive button opens camera configuration.
     */
    public void onClick(DialogInterface dialogInterface, int button) {
        if (button == DialogInterface.BUTTON_POSITIVE) {
            this.activity.showCameraConfig();
        }
    }
}
