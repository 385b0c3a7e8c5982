/*
 * Chains a startup step: as a CameraCallback, it passes the stored outer CameraCallback and the
 * exception it receives to the camera's startup lambda method numbered 1.
 */
package com.norvelin.skysafari;

public final class AlpacaCamera$$ExternalSyntheticLambda25 implements CameraProtocol.CameraCallback {
    public final AlpacaCamera f$0;
    public final CameraProtocol.CameraCallback f$1;

    public AlpacaCamera$$ExternalSyntheticLambda25(AlpacaCamera alpacaCamera, CameraProtocol.CameraCallback cameraCallback) {
        this.f$0 = alpacaCamera;
        this.f$1 = cameraCallback;
    }

    @Override
    public final void onComplete(Exception exc) {
        this.f$0._lambda$startup$1$com_norvelin_skysafari_AlpacaCamera(this.f$1, exc);
    }
}
