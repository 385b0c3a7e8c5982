package com.norvelin.skysafari;

class SkySafariActivity$23 implements Runnable {
    final SkySafariActivity this$0;

    SkySafariActivity$23(final SkySafariActivity activity) {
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
