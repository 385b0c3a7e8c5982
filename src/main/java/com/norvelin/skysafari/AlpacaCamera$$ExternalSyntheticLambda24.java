/*
 * Holds a camera, a CountDownLatch, a refresh callback, an AtomicBoolean and an AtomicReference.
 * On run() it passes them, in that order, to the camera's full-state refresh lambda method
 * numbered 24.
 */
package com.norvelin.skysafari;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class AlpacaCamera$$ExternalSyntheticLambda24 implements Runnable {
    public final AlpacaCamera f$0;
    /**
     * The field order differs from the full-state refresh callbacks, which take flag, reference
     * and latch. Here the latch comes first and the refresh callback sits between it and the flag.
     */
    public final CountDownLatch f$1;
    public final AlpacaConnectedDevice.AlpacaRefreshCallback f$2;
    public final AtomicBoolean f$3;
    public final AtomicReference f$4;

    public AlpacaCamera$$ExternalSyntheticLambda24(AlpacaCamera alpacaCamera, CountDownLatch countDownLatch, AlpacaConnectedDevice.AlpacaRefreshCallback alpacaRefreshCallback, AtomicBoolean atomicBoolean, AtomicReference atomicReference) {
        this.f$0 = alpacaCamera;
        this.f$1 = countDownLatch;
        this.f$2 = alpacaRefreshCallback;
        this.f$3 = atomicBoolean;
        this.f$4 = atomicReference;
    }

    @Override
    public final void run() {
        this.f$0._lambda$refreshFullAlpacaCameraState$24$com_norvelin_skysafari_AlpacaCamera(this.f$1, this.f$2, this.f$3, this.f$4);
    }
}
