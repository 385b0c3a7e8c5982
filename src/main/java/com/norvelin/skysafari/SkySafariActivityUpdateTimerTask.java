package com.norvelin.skysafari;

class SkySafariActivityUpdateTimerTask implements Runnable {
    final SkySafariActivity this$0;

    SkySafariActivityUpdateTimerTask(final SkySafariActivity activity) {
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
