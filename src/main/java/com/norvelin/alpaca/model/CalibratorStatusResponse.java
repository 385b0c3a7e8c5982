package com.norvelin.alpaca.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the calibrator state read. Value is the Alpaca CalibratorStatus number: 0 not present, 1 off, 2 not ready, 3 ready, 4 unknown, 5 error.
 */
public class CalibratorStatusResponse {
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
