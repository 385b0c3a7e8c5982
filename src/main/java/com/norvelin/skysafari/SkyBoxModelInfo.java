package com.norvelin.skysafari;

/**
 * One telescope model known to the StarSense camera engine, filled by
 * SkyBox.getSkyBoxModelInfoAtIndex.
 */
public class SkyBoxModelInfo {
    /** The model's name, as listed in the unlock screen and stored as the chosen scope model. */
    public String model;
}
