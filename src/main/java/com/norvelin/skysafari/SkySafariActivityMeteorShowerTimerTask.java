package com.norvelin.skysafari;

class SkySafariActivityMeteorShowerTimerTask implements Runnable {
    final SkySafariActivity this$0;

    SkySafariActivityMeteorShowerTimerTask(final SkySafariActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Redraws every 100 ms while meteorShowerTimerRunning is true.
     */
    public void run() {
        if (this.this$0.meteorShowerTimerRunning) {
            this.this$0.chartView.setNeedsDisplay();
            this.this$0.meteorShowerTimer.postDelayed(this.this$0.meteorShowerTimerTask, 100);
        }
    }
}
