package com.norvelin.alpaca.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the dome shutter state read. Value is the Alpaca ShutterState number: 0 open, 1 closed, 2 opening, 3 closing, 4 error.
 */
public class ShutterStateResponse {
    @SerializedName("ErrorNumber")
    private Integer errorNumber;

    @SerializedName("ErrorMessage")
    private String errorMessage;

    @SerializedName("Value")
    private Integer value;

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

    public Integer getValue() {
        return value;
    }
}
