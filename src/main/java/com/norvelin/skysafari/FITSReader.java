package com.norvelin.skysafari;

import android.util.Log;

/**
 * Native FITS file reader
 * Reads FITS astronomical images with WCS coordinates and pixel data
 */
public class FITSReader {
    private static final String TAG = "FITSReader";

    static {
        try {
            // A failed load is only logged. Every native method then throws UnsatisfiedLinkError
            // when called, which is an Error, not an Exception.
            System.loadLibrary("skychart");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Failed to load native library", e);
        }
    }

    /**
     * Read FITS file metadata from header
     * @param filePath Absolute path to FITS file
     * @return FITSMetadata object with WCS coordinates and image dimensions
     */
    public static native FITSMetadata readFITSMetadata(String filePath);

    // Stretch presets: 0=normal, 1=moderate.
    public static final int STRETCH_PRESET_NORMAL   = 0;
    /**
     * Values for the stretchPreset argument of readFITSImage.
     */
    public static final int STRETCH_PRESET_MODERATE = 1;

    /**
     * Read FITS image data and convert to RGBA byte array for Bitmap
     * @param filePath Absolute path to FITS file
     * @return byte array in RGBA format (4 bytes per pixel) for Bitmap.copyPixelsFromBuffer()
     */
    public static native byte[] readFITSImage(String filePath, int stretchPreset);

    /**
     * Check if FITS file has complete WCS coordinates
     * @param filePath Path to FITS file
     * @return true if file has complete WCS (can skip plate solving)
     */
    public static native boolean hasCompleteWCS(String filePath);
}
