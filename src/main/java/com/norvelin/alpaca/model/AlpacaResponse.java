package com.norvelin.alpaca.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of an Alpaca method that returns no value (every PUT): only the device's error number and
 * message.
 */
public class AlpacaResponse {
    @SerializedName("ErrorNumber")
    private Integer errorNumber;

    @SerializedName("ErrorMessage")
    private String errorMessage;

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
}
