package com.norvelin.alpaca.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the dome shutter state read. Value is the Alpaca ShutterState number: 0 open, 1 closed, 2 opening, 3 closing, 4 error.
 */
public class ShutterStateResponse {
    @SerializedName("Value")
    private Integer value;

    public Integer getValue() {
        return value;
    }
}
