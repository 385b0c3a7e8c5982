package com.norvelin.skysafari;

class SkySafariActivityConnectScopeRunnable implements Runnable {
    final SkySafariActivity this$0;

    SkySafariActivityConnectScopeRunnable(final SkySafariActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Connects through the shared static scopeControl, whichever thread runs this.
     */
    public void run() {
        SkySafariActivity.scopeControl.connectScope();
    }
}
