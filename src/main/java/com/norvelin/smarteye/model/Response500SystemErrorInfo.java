package com.norvelin.smarteye.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.norvelin.smarteye.JSON;

/**
 * Error of a failed request to the system endpoints (HTTP 500 body).
 */
public class Response500SystemErrorInfo {
    @SerializedName("errorMessage")
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Reads an error from JSON.
     *
     * @throws IllegalArgumentException when the text is not a JSON object with a string
     *         "errorMessage" (so a body of another shape is not taken for an error)
     * @throws com.google.gson.JsonParseException when the text is not JSON
     */
    public static Response500SystemErrorInfo fromJson(String jsonString) {
        if (jsonString == null) {
            throw new IllegalArgumentException("No JSON for Response500SystemErrorInfo");
        }
        JsonElement element = JsonParser.parseString(jsonString);
        if (!element.isJsonObject()) {
            throw new IllegalArgumentException("Expected a JSON object for Response500SystemErrorInfo but got " + jsonString);
        }
        JsonObject object = element.getAsJsonObject();
        if (!object.has("errorMessage") || !object.get("errorMessage").isJsonPrimitive() || !object.get("errorMessage").getAsJsonPrimitive().isString()) {
            throw new IllegalArgumentException("The required field errorMessage is missing in " + jsonString);
        }
        return JSON.getGson().fromJson(object, Response500SystemErrorInfo.class);
    }
}
