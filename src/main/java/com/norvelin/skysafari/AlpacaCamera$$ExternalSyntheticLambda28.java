/*
 * Passes a stored CameraCallback and exception to the static begin-capture lambda method numbered
 * 2 when run, holding no camera instance.
 */
package com.norvelin.skysafari;

public final class AlpacaCamera$$ExternalSyntheticLambda28 implements Runnable {
    public final CameraProtocol.CameraCallback f$0;
    public final Exception f$1;

    public AlpacaCamera$$ExternalSyntheticLambda28(CameraProtocol.CameraCallback cameraCallback, Exception exc) {
        this.f$0 = cameraCallback;
        this.f$1 = exc;
    }

    @Override
    public final void run() {
        AlpacaCamera._lambda$beginCapture$2(this.f$0, this.f$1);
    }
}
