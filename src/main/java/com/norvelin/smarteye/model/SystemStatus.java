package com.norvelin.smarteye.model;

import com.google.gson.annotations.SerializedName;
import com.norvelin.smarteye.JSON;

/**
 * The device's system status: which device it is and what software it runs.
 */
public class SystemStatus {
    @SerializedName("system")
    private SystemStatusSystem system;

    public SystemStatusSystem getSystem() {
        return system;
    }

    /**
     * This status as JSON.
     */
    public String toJson() {
        return JSON.getGson().toJson(this);
    }
}
