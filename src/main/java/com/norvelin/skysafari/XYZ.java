package com.norvelin.skysafari;

/**
 * Rectangular coordinates (a direction or position vector) passed to and filled by the engine.
 */
public class XYZ {

  public double x;
  public double y;
  public double z;
  public XYZ() {
  }
  public XYZ(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }
}
