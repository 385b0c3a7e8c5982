/*
 * Wraps one deferred call to the camera's beginCapture4, fixing the camera and callback at
 * construction so that the call happens only when some thread invokes run.
 */
package com.norvelin.skysafari;

/**
 * Runs one step of starting a capture.
 */
final class AlpacaCameraBeginCaptureTask37 implements Runnable {
    private final AlpacaCamera camera;
    private final CameraProtocol.CameraCallback callback;

    AlpacaCameraBeginCaptureTask37(AlpacaCamera camera, CameraProtocol.CameraCallback callback) {
        this.camera = camera;
        this.callback = callback;
    }

    @Override
    public void run() {
        camera.beginCapture4(callback);
    }
}
