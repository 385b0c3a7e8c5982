/*
 * Turns the camera's device-status lambda method into a CameraCallback, forwarding whatever
 * exception onComplete receives to it unchanged.
 */
package com.norvelin.skysafari;

public final class AlpacaCamera$$ExternalSyntheticLambda13 implements CameraProtocol.CameraCallback {
    public final AlpacaCamera f$0;

    public AlpacaCamera$$ExternalSyntheticLambda13(AlpacaCamera alpacaCamera) {
        this.f$0 = alpacaCamera;
    }

    @Override
    public final void onComplete(Exception exc) {
        this.f$0._lambda$updateDeviceStatus$11$com_norvelin_skysafari_AlpacaCamera(exc);
    }
}
