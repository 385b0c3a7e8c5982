/*
 * Self-rescheduling task that updates the chart and then posts itself again after UPDATE_MILLIS
 * while updateTimerRunning is true.
 */
package com.norvelin.skysafari;

class SkySafariActivityUpdateTimerTask implements Runnable {
    final SkySafariActivity activity;

    SkySafariActivityUpdateTimerTask(final SkySafariActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (this.activity.updateTimerRunning) {
            this.activity.updateChart();
            // It posts the activity's updateTimerTask field, not this object, so that field
            // decides what runs next.
            this.activity.updateTimer.postDelayed(this.activity.updateTimerTask, SkySafariActivity.UPDATE_MILLIS);
        }
    }
}
