/*
 * Carries a camera, a CameraCallback and an exception. On run() it calls that camera's own
 * cancel-busy-operation lambda method numbered 9, unlike the static variant numbered 8.
 */
package com.norvelin.skysafari;

public final class AlpacaCamera$$ExternalSyntheticLambda17 implements Runnable {
    public final AlpacaCamera f$0;
    public final CameraProtocol.CameraCallback f$1;
    public final Exception f$2;

    public AlpacaCamera$$ExternalSyntheticLambda17(AlpacaCamera alpacaCamera, CameraProtocol.CameraCallback cameraCallback, Exception exc) {
        this.f$0 = alpacaCamera;
        this.f$1 = cameraCallback;
        this.f$2 = exc;
    }

    @Override
    public final void run() {
        this.f$0._lambda$cancelBusyOperation$9$com_norvelin_skysafari_AlpacaCamera(this.f$1, this.f$2);
    }
}
