package com.norvelin.skysafari;

/**
 * Runs one step of the camera image update.
 */
final class AlpacaCameraUpdateImageTask35 implements Runnable {
    private final AlpacaCamera camera;

    AlpacaCameraUpdateImageTask35(AlpacaCamera camera) {
        this.camera = camera;
    }

    @Override
    public void run() {
        // Only the camera is captured, so nothing from the moment of construction is passed to the
        // step.
        camera.updateCameraImage16();
    }
}
