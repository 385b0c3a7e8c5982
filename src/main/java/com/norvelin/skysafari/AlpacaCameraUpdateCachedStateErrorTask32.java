/*
 * Defers a call to the static AlpacaCamera.updateCachedCameraState13 with a callback and an
 * exception. No camera instance is held, because the static method needs only these two values.
 */
package com.norvelin.skysafari;

/**
 * Reports a cached camera state refresh failure to the callback.
 */
final class AlpacaCameraUpdateCachedStateErrorTask32 implements Runnable {
    private final CameraProtocol.CameraCallback callback;
    private final Exception error;

    AlpacaCameraUpdateCachedStateErrorTask32(CameraProtocol.CameraCallback callback, Exception error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        AlpacaCamera.updateCachedCameraState13(callback, error);
    }
}
