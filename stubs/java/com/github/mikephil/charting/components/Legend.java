// Plain stand-in for the MPAndroidChart library (com.github.mikephil.charting.components.Legend),
// with only the member this app calls (AstroWeather). When enabled, the chart writes each data
// set's label with a square of its colour below the plot.
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
