package com.norvelin.skysafari;

/**
 * Passes a camera image update error to the camera.
 */
final class AlpacaCameraUpdateImageErrorTask36 implements Runnable {
    private final AlpacaCamera camera;
    private final Exception error;

    AlpacaCameraUpdateImageErrorTask36(AlpacaCamera camera, Exception error) {
        this.camera = camera;
        this.error = error;
    }

    @Override
    public void run() {
        // The exception is passed to the camera as captured; this task does not log or rethrow it.
        camera.updateCameraImage17(error);
    }
}
