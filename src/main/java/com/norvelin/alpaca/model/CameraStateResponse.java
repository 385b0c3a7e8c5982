package com.norvelin.alpaca.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the camera state read. The device sends the state as its number (0 to 5).
 */
public class CameraStateResponse {
    @SerializedName("ErrorNumber")
    private Integer errorNumber;

    @SerializedName("Value")
    private CameraState value;

    /**
     * Alpaca error number; 0 when the device carried out the request.
     */
    public Integer getErrorNumber() {
        return errorNumber;
    }

    public CameraState getValue() {
        return value;
    }
}
