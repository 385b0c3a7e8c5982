package com.norvelin.alpaca.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the calibrator state read. Value is the Alpaca CalibratorStatus number: 0 not present, 1 off, 2 not ready, 3 ready, 4 unknown, 5 error.
 */
public class CalibratorStatusResponse {
    @SerializedName("Value")
    private Integer value;

    public Integer getValue() {
        return value;
    }
}
