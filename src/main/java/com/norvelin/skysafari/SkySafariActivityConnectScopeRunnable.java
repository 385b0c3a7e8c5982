/*
 * Runnable that starts a scope connection through the static SkySafariActivity.scopeControl, not
 * through the activity it holds.
 */
package com.norvelin.skysafari;

class SkySafariActivityConnectScopeRunnable implements Runnable {
    final SkySafariActivity activity;

    SkySafariActivityConnectScopeRunnable(final SkySafariActivity activity) {
        this.activity = activity;
    }

    public void run() {
        SkySafariActivity.scopeControl.connectScope();
    }
}
