/*
 * Delivers a stored exception to a stored end-capture callback through the static end-capture
 * lambda method numbered 5, without keeping any camera instance.
 */
package com.norvelin.skysafari;

public final class AlpacaCamera$$ExternalSyntheticLambda26 implements Runnable {
    public final CameraProtocol.CameraEndCaptureCallback f$0;
    public final Exception f$1;

    public AlpacaCamera$$ExternalSyntheticLambda26(CameraProtocol.CameraEndCaptureCallback cameraEndCaptureCallback, Exception exc) {
        this.f$0 = cameraEndCaptureCallback;
        this.f$1 = exc;
    }

    @Override
    public final void run() {
        AlpacaCamera._lambda$endCapture$5(this.f$0, this.f$1);
    }
}
