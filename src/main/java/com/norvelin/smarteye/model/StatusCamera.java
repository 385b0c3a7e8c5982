package com.norvelin.smarteye.model;

import com.google.gson.annotations.SerializedName;

/**
 * Camera part of the status. Times are in seconds, temperatures in degrees Celsius.
 */
public class StatusCamera {
    @SerializedName("subExposureTime")
    private Float subExposureTime;

    @SerializedName("totalAccumulatedTime")
    private Float totalAccumulatedTime;

    @SerializedName("canResumeStack")
    private Boolean canResumeStack;

    @SerializedName("currentTemp")
    private Float currentTemp;

    /**
     * Null when no cooling target is set.
     */
    @SerializedName("targetTemp")
    private Float targetTemp;

    public Float getSubExposureTime() {
        return subExposureTime;
    }

    /**
     * Exposure time summed over the sub-exposures of the current stack.
     */
    public Float getTotalAccumulatedTime() {
        return totalAccumulatedTime;
    }

    public Boolean getCanResumeStack() {
        return canResumeStack;
    }

    public Float getCurrentTemp() {
        return currentTemp;
    }

    public Float getTargetTemp() {
        return targetTemp;
    }
}
