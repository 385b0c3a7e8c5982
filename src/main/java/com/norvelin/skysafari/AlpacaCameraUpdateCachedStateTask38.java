/*
 * Holds a camera and a callback and, when run is invoked, calls updateCachedCameraState14 with
 * that callback and nothing else.
 */
package com.norvelin.skysafari;

/**
 * Runs one step of the cached camera state update.
 */
final class AlpacaCameraUpdateCachedStateTask38 implements Runnable {
    private final AlpacaCamera camera;
    private final CameraProtocol.CameraCallback callback;

    AlpacaCameraUpdateCachedStateTask38(AlpacaCamera camera,
                                        CameraProtocol.CameraCallback callback) {
        this.camera = camera;
        this.callback = callback;
    }

    @Override
    public void run() {
        camera.updateCachedCameraState14(callback);
    }
}
