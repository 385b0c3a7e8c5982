// Plain stand-in for the MPAndroidChart library (OnChartValueSelectedListener), with only the
// members this app overrides (AstroWeatherSingleDayFragment). Told when a tap selects a point or
// selects nothing.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
