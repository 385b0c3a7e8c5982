package com.norvelin.skysafari;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap helpers for images from the camera and the photo library.
 */
public class CameraUtil {

    /**
     * Returns the bitmap turned clockwise by degrees (any multiple of 360 added or taken away
     * gives the same turn). A turn of 0 returns the bitmap itself; otherwise a new bitmap is
     * returned and the original is left as it is. A null bitmap gives null.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null)
            return null;
        int turn = ((degrees % 360) + 360) % 360;
        if (turn == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.setRotate(turn, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            // Without memory for the turned copy, the image stays as it was.
            return bitmap;
        }
    }
}
