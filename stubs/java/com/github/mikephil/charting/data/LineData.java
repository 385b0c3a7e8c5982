// Plain stand-in for the MPAndroidChart library (com.github.mikephil.charting.data.LineData), with
// only the members this app calls (AstroWeather, AstroWeatherSingleDayFragment). The data sets of
// one line chart.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class LineData {

    private final List<LineDataSet> dataSets;

    public LineData(LineDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    /** The data set at the index, or null outside the range. */
    public LineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }
}
