/*
 * Adapts a refresh completion into camera startup handling. Each onComplete passes the stored
 * CameraCallback, followed by the success flag and exception it received, to the camera's startup
 * lambda method numbered 0.
 */
package com.norvelin.skysafari;

public final class AlpacaCamera$$ExternalSyntheticLambda10 implements AlpacaConnectedDevice.AlpacaRefreshCallback {
    public final AlpacaCamera f$0;
    public final CameraProtocol.CameraCallback f$1;

    public AlpacaCamera$$ExternalSyntheticLambda10(AlpacaCamera alpacaCamera, CameraProtocol.CameraCallback cameraCallback) {
        this.f$0 = alpacaCamera;
        this.f$1 = cameraCallback;
    }

    @Override
    public final void onComplete(boolean z, Exception exc) {
        this.f$0._lambda$startup$0$com_norvelin_skysafari_AlpacaCamera(this.f$1, z, exc);
    }
}
