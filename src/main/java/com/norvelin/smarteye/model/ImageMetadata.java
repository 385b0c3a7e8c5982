package com.norvelin.smarteye.model;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * A saved image on the device: its id and the path under which the device serves it
 * (e.g. "/images/....png").
 */
public class ImageMetadata {
    @SerializedName("uuid")
    private UUID uuid;

    @SerializedName("path")
    private String path;

    public UUID getUuid() {
        return uuid;
    }

    public String getPath() {
        return path;
    }
}
