// Plain stand-in for the MPAndroidChart library (com.github.mikephil.charting.data.LineDataSet),
// with only the members this app calls (AstroWeather, AstroWeatherSingleDayFragment), and the
// getters LineChart draws from. A series of points drawn as one line with a circle at each point.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {

    private final List<Entry> entries;
    private final String label;
    private int color = 0xFF2196F3;
    private int circleColor = 0xFF2196F3;
    private float circleRadius = 4f;  // dp
    private boolean drawValues = true;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<>();
        this.label = label;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    /** Line colour (ARGB). */
    public void setColor(int color) {
        this.color = color;
    }

    /** Colour of the circle at each point (ARGB). */
    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    /** Radius of the circle at each point, in dp. */
    public void setCircleRadius(float radius) {
        this.circleRadius = radius;
    }

    /** Whether each point's y value is written above it. */
    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
