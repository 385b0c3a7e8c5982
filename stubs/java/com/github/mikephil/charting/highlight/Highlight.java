// Plain stand-in for the MPAndroidChart library (com.github.mikephil.charting.highlight.Highlight),
// with only the members this app calls (AstroWeatherSingleDayFragment), and the getters LineChart
// reads. Names the point to mark: its x value and the index of its data set. The point is found by
// its x, so y is not kept.
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final float x;
    private final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
