// Plain stand-in for the MPAndroidChart library (com.github.mikephil.charting.data.Entry), with
// only the members this app calls (AstroWeather, AstroWeatherSingleDayFragment). One point.
package com.github.mikephil.charting.data;

public class Entry {

    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
