package com.norvelin.skysafari;

/**
 * Longitude and latitude (radians) filled by the engine, e.g. SkyChart.chartHVToLonLat.
 */
public class LonLat {

  public double lon;
  public double lat;
  public LonLat() {
  }
}
