/*
 * Wraps a float in a public field so callers can share and update it.
 */
package com.norvelin.skysafari;

public class MutableFloat {

  public float value;
  public MutableFloat() {
    value = 0f;
  }
  public MutableFloat(float value) {
    this.value = value;
  }
}
