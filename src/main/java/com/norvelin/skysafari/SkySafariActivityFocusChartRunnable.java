/*
 * Runnable that marks the chart view as needing a redraw and then gives it input focus.
 */
package com.norvelin.skysafari;

class SkySafariActivityFocusChartRunnable implements Runnable {
    final SkySafariActivity activity;

    SkySafariActivityFocusChartRunnable(final SkySafariActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.chartView.setNeedsDisplay();
        this.activity.chartView.requestFocus();
    }
}
