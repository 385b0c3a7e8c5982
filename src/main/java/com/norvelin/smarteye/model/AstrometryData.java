package com.norvelin.smarteye.model;

import com.google.gson.annotations.SerializedName;

/**
 * A plate solution: the image center and the field of view, in degrees.
 */
public class AstrometryData {
    @SerializedName("raDegrees")
    private Float raDegrees;

    @SerializedName("decDegrees")
    private Float decDegrees;

    @SerializedName("fovDegrees")
    private Float fovDegrees;

    public Float getRaDegrees() {
        return raDegrees;
    }

    public Float getDecDegrees() {
        return decDegrees;
    }

    public Float getFovDegrees() {
        return fovDegrees;
    }
}
