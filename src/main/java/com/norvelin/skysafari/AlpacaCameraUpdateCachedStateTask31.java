/*
 * Defers updateCachedCameraState12 on a camera, carrying a fetched CameraStateResponse and a
 * callback. The response is held by reference, so it is the same object the creator passed in.
 */
package com.norvelin.skysafari;

import com.norvelin.alpaca.model.CameraStateResponse;

/**
 * Applies a fetched camera state response and notifies the callback.
 */
final class AlpacaCameraUpdateCachedStateTask31 implements Runnable {
    private final AlpacaCamera camera;
    private final CameraStateResponse response;
    private final CameraProtocol.CameraCallback callback;

    AlpacaCameraUpdateCachedStateTask31(AlpacaCamera camera,
                                        CameraStateResponse response,
                                        CameraProtocol.CameraCallback callback) {
        this.camera = camera;
        this.response = response;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The response is passed before the callback, matching the method's parameter order rather
        // than the constructor's.
        camera.updateCachedCameraState12(response, callback);
    }
}
