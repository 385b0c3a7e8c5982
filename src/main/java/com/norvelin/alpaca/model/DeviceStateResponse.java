package com.norvelin.alpaca.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Answer of the device state read: Value is a list of {"Name": ..., "Value": ...} items, one for each operational property.
 */
public class DeviceStateResponse {
    @SerializedName("ErrorNumber")
    private Integer errorNumber;

    @SerializedName("ErrorMessage")
    private String errorMessage;

    @SerializedName("Value")
    private List<Map<String, Object>> value;

    /**
     * Alpaca error number; 0 when the device carried out the request.
     */
    public Integer getErrorNumber() {
        return errorNumber;
    }

    /**
     * The device's text for a non-zero error number; empty otherwise.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public List<Map<String, Object>> getValue() {
        return value;
    }
}
