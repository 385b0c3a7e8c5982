/*
 * Holds a camera and an end-capture callback, so the camera's end-capture lambda method numbered 7
 * can later be run with that callback from any thread or executor.
 */
package com.norvelin.skysafari;

public final class AlpacaCamera$$ExternalSyntheticLambda14 implements Runnable {
    public final AlpacaCamera f$0;
    public final CameraProtocol.CameraEndCaptureCallback f$1;

    public AlpacaCamera$$ExternalSyntheticLambda14(AlpacaCamera alpacaCamera, CameraProtocol.CameraEndCaptureCallback cameraEndCaptureCallback) {
        this.f$0 = alpacaCamera;
        this.f$1 = cameraEndCaptureCallback;
    }

    @Override
    public final void run() {
        this.f$0._lambda$endCapture$7$com_norvelin_skysafari_AlpacaCamera(this.f$1);
    }
}
