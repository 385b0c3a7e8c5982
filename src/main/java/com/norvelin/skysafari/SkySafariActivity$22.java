package com.norvelin.skysafari;

class SkySafariActivity$22 implements Runnable {
    final SkySafariActivity this$0;

    SkySafariActivity$22(final SkySafariActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Runs the post-license tasks with no condition.
     */
    public void run() {
        this.this$0.doPostLicenseTasks();
    }
}
