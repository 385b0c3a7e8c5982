package com.norvelin.skysafari;

import android.content.DialogInterface;

class SkySafariActivity$17$1 implements DialogInterface.OnClickListener {
    final SkySafariActivity$17 this$0;

    SkySafariActivity$17$1(final SkySafariActivity$17 outer) {
        this.this$0 = outer;
    }

    /**
     * Only the positive button (-1) exits. The scope is disconnected or the telescope closed
     * before finish().
     */
    public void onClick(DialogInterface dialog, int button) {
        if (button == -1) {
            if (SkySafariApp.SKY_BOX || SkySafariApp.CELESTRON_ORIGIN) {
                SkySafariActivity.scopeControl.disconnectScope();
            } else if (Telescope.isTelescopeOpen()) {
                Telescope.closeTelescope();
            }
            this.this$0.val$activity.finish();
        }
    }
}
