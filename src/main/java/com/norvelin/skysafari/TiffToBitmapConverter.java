/*
 * Reads a TIFF file and copies it pixel by pixel into an opaque ARGB bitmap; files the primary
 * reader cannot parse go to GUILib instead.
 */
package com.norvelin.skysafari;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.IOException;

import mil.nga.tiff.Rasters;
import mil.nga.tiff.TIFFImage;
import mil.nga.tiff.TiffReader;

/**
 * Converts a TIFF file to an ARGB bitmap.
 */
public class TiffToBitmapConverter {

    /**
     * Truncates through intValue() and then limits the result to 0..255. For example, 300.7
     * becomes 300 and then 255, and -5 becomes 0, so 16-bit samples saturate instead of being
     * scaled.
     */
    private static int clamp(Number v) {
        return Math.max(0, Math.min(255, v.intValue()));
    }

    public static Bitmap convert(File tiffFile) throws IOException {
        TIFFImage image;
        try {
            // Any parse failure here falls back to GUILib, but exceptions thrown later by
            // readRasters are not caught and propagate to the caller.
            image = TiffReader.readTiff(tiffFile);
        } catch (Exception e) {
            // Fall back to the GUILib reader
            return GUILib.readTiffFile(tiffFile.getAbsolutePath());
        }
        Rasters rasters = image.getFileDirectory().readRasters();

        int width = rasters.getWidth();
        int height = rasters.getHeight();
        int samplesPerPixel = rasters.getSamplesPerPixel();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int r, g, b;
                Number[] pixel = rasters.getPixel(x, y);
                if (samplesPerPixel == 1) {
                    // Grayscale
                    r = g = b = clamp(pixel[0]);
                } else if (samplesPerPixel >= 3) {
                    r = clamp(pixel[0]);
                    g = clamp(pixel[1]);
                    b = clamp(pixel[2]);
                } else {
                    // Two-sample pixels match neither branch and are drawn black.
                    r = g = b = 0;
                }
                // Color.rgb always sets alpha to 255, so a fourth sample is ignored.
                bitmap.setPixel(x, y, Color.rgb(r, g, b));
            }
        }
        return bitmap;
    }
}
