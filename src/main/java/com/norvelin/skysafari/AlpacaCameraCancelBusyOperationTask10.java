/*
 * Holds a camera and a callback and, when run is invoked, forwards the callback to
 * cancelBusyOperation10; nothing happens before some thread or executor calls run.
 */
package com.norvelin.skysafari;

/**
 * Runs one step of cancelling a busy operation.
 */
final class AlpacaCameraCancelBusyOperationTask10 implements Runnable {
    private final AlpacaCamera camera;
    private final CameraProtocol.CameraCallback callback;

    AlpacaCameraCancelBusyOperationTask10(AlpacaCamera camera, CameraProtocol.CameraCallback callback) {
        this.camera = camera;
        this.callback = callback;
    }

    @Override
    public void run() {
        camera.cancelBusyOperation10(callback);
    }
}
