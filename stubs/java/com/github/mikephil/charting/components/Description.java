// Plain stand-in for the MPAndroidChart library (components.Description): only the type, which
// this app names by passing null to LineChart.setDescription (AstroWeather). It has no members.
package com.github.mikephil.charting.components;

public class Description {
}
