package com.norvelin.smarteye.model;

import com.google.gson.annotations.SerializedName;

/**
 * The device status polled by the camera control: what it is doing, its camera, its display and
 * its latest astrometry result.
 */
public class Status {
    @SerializedName("state")
    private DeviceState state;

    @SerializedName("camera")
    private StatusCamera camera;

    @SerializedName("display")
    private StatusDisplay display;

    @SerializedName("astrometry")
    private StatusAstrometry astrometry;

    public DeviceState getState() {
        return state;
    }

    public StatusCamera getCamera() {
        return camera;
    }

    public StatusDisplay getDisplay() {
        return display;
    }

    public StatusAstrometry getAstrometry() {
        return astrometry;
    }
}
