/*
 * Self-rescheduling task that redraws the chart every 100 ms while meteorShowerTimerRunning is
 * true.
 */
package com.norvelin.skysafari;

class SkySafariActivityMeteorShowerTimerTask implements Runnable {
    final SkySafariActivity activity;

    SkySafariActivityMeteorShowerTimerTask(final SkySafariActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Once the flag is false, the task does not post itself again, so clearing the flag ends
        // the loop at its next run.
        if (this.activity.meteorShowerTimerRunning) {
            this.activity.chartView.setNeedsDisplay();
            // It posts the activity's meteorShowerTimerTask field, not this object, so that field
            // decides what runs next.
            this.activity.meteorShowerTimer.postDelayed(this.activity.meteorShowerTimerTask, 100);
        }
    }
}
