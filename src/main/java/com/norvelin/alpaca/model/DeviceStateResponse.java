package com.norvelin.alpaca.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Answer of the device state read: Value is a list of {"Name": ..., "Value": ...} items, one for each operational property.
 */
public class DeviceStateResponse {
    @SerializedName("Value")
    private List<Map<String, Object>> value;

    public List<Map<String, Object>> getValue() {
        return value;
    }
}
