package com.norvelin.skysafari;

/**
 * Int holder whose value can be changed in place; defaults to 0.
 */
public class MutableInt {

  public int value;
  public MutableInt() {
    value = 0;
  }
  public MutableInt(int value) {
    this.value = value;
  }
}
