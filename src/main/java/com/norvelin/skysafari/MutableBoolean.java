package com.norvelin.skysafari;

/**
 * Boolean holder whose value can be changed in place; defaults to false.
 */
public class MutableBoolean {

  public boolean value;
  public MutableBoolean() {
    value = false;
  }
}
