/*
 * Delivers a stored exception to a stored CameraCallback through the camera class's static
 * cancel-busy-operation lambda method numbered 8; no camera instance is captured.
 */
package com.norvelin.skysafari;

public final class AlpacaCamera$$ExternalSyntheticLambda16 implements Runnable {
    public final CameraProtocol.CameraCallback f$0;
    public final Exception f$1;

    public AlpacaCamera$$ExternalSyntheticLambda16(CameraProtocol.CameraCallback cameraCallback, Exception exc) {
        this.f$0 = cameraCallback;
        this.f$1 = exc;
    }

    @Override
    public final void run() {
        AlpacaCamera._lambda$cancelBusyOperation$8(this.f$0, this.f$1);
    }
}
