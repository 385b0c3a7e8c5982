package com.norvelin.skysafari;

class SkySafariActivityFocusChartRunnable implements Runnable {
    final SkySafariActivity this$0;

    SkySafariActivityFocusChartRunnable(final SkySafariActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Redraw and focus the chart once this runs.
     */
    public void run() {
        this.this$0.chartView.setNeedsDisplay();
        this.this$0.chartView.requestFocus();
    }
}
