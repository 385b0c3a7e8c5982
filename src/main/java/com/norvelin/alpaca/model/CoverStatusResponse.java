package com.norvelin.alpaca.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the cover state read. Value is the Alpaca CoverStatus number: 0 not present, 1 closed, 2 moving, 3 open, 4 unknown, 5 error.
 */
public class CoverStatusResponse {
    @SerializedName("Value")
    private Integer value;

    public Integer getValue() {
        return value;
    }
}
