package com.norvelin.skysafari;

/**
 * Double holder whose value can be changed in place; defaults to 0.
 */
public class MutableDouble {

  public double value;
  public MutableDouble() {
    value = 0.0;
  }
  public MutableDouble(double value) {
    this.value = value;
  }
}
