// Plain stand-in for the MPAndroidChart library (com.github.mikephil.charting.components.XAxis),
// with only the members this app calls (AstroWeather). The horizontal axis; its labels are drawn
// below the plot.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    /** Where the labels go. */
    public enum XAxisPosition {
        BOTTOM
    }

    /** Labels are always drawn below the plot, the one position this app uses. */
    public void setPosition(XAxisPosition position) {
    }
}
