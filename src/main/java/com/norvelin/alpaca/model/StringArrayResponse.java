package com.norvelin.alpaca.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of an Alpaca property read whose Value is a list of strings (gain names, readout modes, supported actions).
 */
public class StringArrayResponse {
    @SerializedName("ErrorNumber")
    private Integer errorNumber;

    @SerializedName("ErrorMessage")
    private String errorMessage;

    @SerializedName("Value")
    private List<String> value;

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

    public List<String> getValue() {
        return value;
    }
}
