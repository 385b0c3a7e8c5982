// Plain stand-in for the MPAndroidChart library (com.github.mikephil.charting.components.YAxis),
// with only the members this app calls (AstroWeather). A vertical axis (the chart has a left and a
// right one, both on the same scale).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private int labelCount = 6;
    private boolean forceLabels;

    /**
     * About count labels; when force is set, exactly count labels evenly from the axis minimum to
     * its maximum.
     */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = Math.max(2, count);
        this.forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }
}
