package com.norvelin.skysafari;

class SkySafariActivity$18 implements Runnable {
    final SkySafariActivity this$0;

    SkySafariActivity$18(final SkySafariActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Reschedules itself every 1000 ms. Clearing updateTimerRunning ends the loop at the next
     * tick.
     */
    public void run() {
        if (this.this$0.updateTimerRunning) {
            this.this$0.updateChart();
            this.this$0.updateTimer.postDelayed(this.this$0.updateTimerTask, 1000);
        }
    }
}
