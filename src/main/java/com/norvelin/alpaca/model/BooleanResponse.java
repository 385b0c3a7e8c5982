package com.norvelin.alpaca.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of an Alpaca property read whose Value is a boolean.
 */
public class BooleanResponse {
    @SerializedName("ErrorNumber")
    private Integer errorNumber;

    @SerializedName("ErrorMessage")
    private String errorMessage;

    @SerializedName("Value")
    private Boolean value;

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

    public Boolean getValue() {
        return value;
    }
}
