package com.norvelin.smarteye.model;

import com.google.gson.annotations.SerializedName;

/**
 * Display part of the status: the message the device's own screen shows, if any.
 */
public class StatusDisplay {
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
