/*
 * Click listener for the exit confirmation dialog built by SkySafariActivityBackPressedCallback;
 * it reaches the activity through that callback's activity field.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;

class SkySafariActivityExitConfirmClickListener implements DialogInterface.OnClickListener {
    final SkySafariActivityBackPressedCallback backPressedCallback;

    SkySafariActivityExitConfirmClickListener(final SkySafariActivityBackPressedCallback backPressedCallback) {
        this.backPressedCallback = backPressedCallback;
    }

    /**
     * Only the positive button exits. The scope is disconnected or the telescope closed
     * before finish().
     */
    public void onClick(DialogInterface dialog, int button) {
        if (button == DialogInterface.BUTTON_POSITIVE) {
            // When SKY_BOX or CELESTRON_ORIGIN is set, the scope is disconnected through
            // scopeControl; otherwise the telescope is closed only if it is open.
            if (SkySafariApp.SKY_BOX || SkySafariApp.CELESTRON_ORIGIN) {
                SkySafariActivity.scopeControl.disconnectScope();
            } else if (Telescope.isTelescopeOpen()) {
                Telescope.closeTelescope();
            }
            // finish runs whichever branch was taken, including when no telescope was open.
            this.backPressedCallback.activity.finish();
        }
    }
}
