/*
 * Keeps a camera, a CameraCallback and an exception. When run, it calls that camera's
 * begin-capture lambda method numbered 3 with the callback and exception.
 */
package com.norvelin.skysafari;

public final class AlpacaCamera$$ExternalSyntheticLambda29 implements Runnable {
    public final AlpacaCamera f$0;
    public final CameraProtocol.CameraCallback f$1;
    public final Exception f$2;

    public AlpacaCamera$$ExternalSyntheticLambda29(AlpacaCamera alpacaCamera, CameraProtocol.CameraCallback cameraCallback, Exception exc) {
        this.f$0 = alpacaCamera;
        this.f$1 = cameraCallback;
        this.f$2 = exc;
    }

    @Override
    public final void run() {
        this.f$0._lambda$beginCapture$3$com_norvelin_skysafari_AlpacaCamera(this.f$1, this.f$2);
    }
}
