package com.norvelin.skysafari;

import android.content.DialogInterface;

class SkySafariActivityCameraConfigClickListener implements DialogInterface.OnClickListener {
    final SkySafariActivity this$0;

    SkySafariActivityCameraConfigClickListener(final SkySafariActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Only the positive button (-1) opens camera configuration.
     */
    public void onClick(DialogInterface dialogInterface, int button) {
        if (button == -1) {
            this.this$0.showCameraConfig();
        }
    }
}
