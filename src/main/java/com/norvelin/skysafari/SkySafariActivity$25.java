package com.norvelin.skysafari;

class SkySafariActivity$25 implements Runnable {
    final SkySafariActivity this$0;

    SkySafariActivity$25(final SkySafariActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Connects through the shared static scopeControl, whichever thread runs this.
     */
    public void run() {
        SkySafariActivity.scopeControl.connectScope();
    }
}
