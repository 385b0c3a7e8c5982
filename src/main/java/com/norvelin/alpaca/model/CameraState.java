package com.norvelin.alpaca.model;

import com.google.gson.annotations.SerializedName;

/**
 * State of an Alpaca camera. On the wire it is the state's number, which gson maps through the
 * serialized names below; a number outside them decodes to null.
 */
public enum CameraState {
    @SerializedName("0")
    Idle,
    @SerializedName("1")
    Waiting,
    @SerializedName("2")
    Exposing,
    @SerializedName("3")
    Reading,
    @SerializedName("4")
    Download,
    @SerializedName("5")
    Error
}
