package com.norvelin.smarteye.model;

/**
 * Camera gain sent as the "gain" query parameter, which carries its number.
 */
public class Gain {
    private final Integer value;

    public Gain(Integer value) {
        this.value = value;
    }

    /**
     * The query text of this gain: its number.
     */
    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
