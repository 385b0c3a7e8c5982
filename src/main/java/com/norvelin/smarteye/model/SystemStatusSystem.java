package com.norvelin.smarteye.model;

import com.google.gson.annotations.SerializedName;

/**
 * System part of the system status.
 */
public class SystemStatusSystem {
    @SerializedName("modelName")
    private String modelName;

    @SerializedName("modelNumber")
    private String modelNumber;

    @SerializedName("serialNumber")
    private String serialNumber;

    /**
     * Version as "major.minor.patch".
     */
    @SerializedName("firmwareVersion")
    private String firmwareVersion;

    public String getModelName() {
        return modelName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }
}
