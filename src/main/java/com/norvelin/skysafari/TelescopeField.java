/*
 * Mutable holder passed to the native field setters. All fields are public, and they start at
 * zero, an empty string or false until the caller fills them.
 */
package com.norvelin.skysafari;

public class TelescopeField {

    public float width = 0;
    public float height = 0;
    public float offsetX = 0;
    public float offsetY = 0;
    public String name = "";
    public float colorRed = 0;
    public float colorGreen = 0;
    public float colorBlue = 0;
    public double rotationRads = 0;
    public int rotationCoords = 0;
    public boolean drawRotator = false;

    enum FieldRotationCoords {
        kDefaultCoords,
        kEquatorialCoords,
        kHorizonCoords
    }
}
