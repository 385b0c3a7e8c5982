/*
 * Keeps a camera, an end-capture callback and an exception. On run() it calls that camera's own
 * end-capture lambda method numbered 6 with the callback and exception.
 */
package com.norvelin.skysafari;

public final class AlpacaCamera$$ExternalSyntheticLambda27 implements Runnable {
    public final AlpacaCamera f$0;
    public final CameraProtocol.CameraEndCaptureCallback f$1;
    public final Exception f$2;

    public AlpacaCamera$$ExternalSyntheticLambda27(AlpacaCamera alpacaCamera, CameraProtocol.CameraEndCaptureCallback cameraEndCaptureCallback, Exception exc) {
        this.f$0 = alpacaCamera;
        this.f$1 = cameraEndCaptureCallback;
        this.f$2 = exc;
    }

    @Override
    public final void run() {
        this.f$0._lambda$endCapture$6$com_norvelin_skysafari_AlpacaCamera(this.f$1, this.f$2);
    }
}
