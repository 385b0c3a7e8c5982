package com.norvelin.smarteye.model;

import com.google.gson.annotations.SerializedName;

/**
 * Astrometry part of the status: the latest solve. The timestamp changes with every new result;
 * the result is either the solution or the error of the failed solve.
 */
public class StatusAstrometry {
    @SerializedName("timestamp")
    private Integer timestamp;

    @SerializedName("astrometryData")
    private AstrometryData astrometryData;

    @SerializedName("errorInfo")
    private Response500ErrorInfo errorInfo;

    public Integer getTimestamp() {
        return timestamp;
    }

    public AstrometryData getAstrometryData() {
        return astrometryData;
    }

    public Response500ErrorInfo getErrorInfo() {
        return errorInfo;
    }
}
