/*
 * Defers updateCameraImage15 on a camera with a bitmap captured at construction. The bitmap object
 * itself is passed, not a copy.
 */
package com.norvelin.skysafari;

import android.graphics.Bitmap;

/**
 * Hands a camera image bitmap to the camera.
 */
final class AlpacaCameraUpdateImageTask34 implements Runnable {
    private final AlpacaCamera camera;
    private final Bitmap bitmap;

    AlpacaCameraUpdateImageTask34(AlpacaCamera camera, Bitmap bitmap) {
        this.camera = camera;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        camera.updateCameraImage15(bitmap);
    }
}
