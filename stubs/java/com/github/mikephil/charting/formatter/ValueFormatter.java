// Plain stand-in for the MPAndroidChart library (ValueFormatter), with only the member this app
// overrides (AstroWeather): turns an axis value into its label text.
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public class ValueFormatter {

    /** Whole numbers without decimals, others with one. */
    public String getFormattedValue(float value) {
        return value == Math.rint(value) ? String.valueOf((long) value)
                : String.format(Locale.getDefault(), "%.1f", value);
    }
}
