/*
 * Captures a camera and one boolean, and on run() calls the camera's image-update lambda method
 * with that boolean, on whichever thread runs it.
 */
package com.norvelin.skysafari;

public final class AlpacaCamera$$ExternalSyntheticLambda12 implements Runnable {
    public final AlpacaCamera f$0;
    public final boolean f$1;

    public AlpacaCamera$$ExternalSyntheticLambda12(AlpacaCamera alpacaCamera, boolean z) {
        this.f$0 = alpacaCamera;
        this.f$1 = z;
    }

    @Override
    public final void run() {
        this.f$0._lambda$updateCameraImage$18$com_norvelin_skysafari_AlpacaCamera(this.f$1);
    }
}
