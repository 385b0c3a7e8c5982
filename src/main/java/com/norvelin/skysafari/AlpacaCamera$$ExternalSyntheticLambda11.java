/*
 * Holds a camera with two AtomicReferences, an AtomicBoolean, a third AtomicReference and a
 * CountDownLatch. On run() it passes them, in that order, to the camera's cooler-state refresh
 * lambda method numbered 40.
 */
package com.norvelin.skysafari;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class AlpacaCamera$$ExternalSyntheticLambda11 implements Runnable {
    public final AlpacaCamera f$0;
    public final AtomicReference f$1;
    public final AtomicReference f$2;
    public final AtomicBoolean f$3;
    public final AtomicReference f$4;
    /**
     * Nothing in this class counts the latch down; it is only stored and passed on, so any thread
     * awaiting it depends on other code to release it.
     */
    public final CountDownLatch f$5;

    public AlpacaCamera$$ExternalSyntheticLambda11(AlpacaCamera alpacaCamera, AtomicReference atomicReference, AtomicReference atomicReference2, AtomicBoolean atomicBoolean, AtomicReference atomicReference3, CountDownLatch countDownLatch) {
        this.f$0 = alpacaCamera;
        this.f$1 = atomicReference;
        this.f$2 = atomicReference2;
        this.f$3 = atomicBoolean;
        this.f$4 = atomicReference3;
        this.f$5 = countDownLatch;
    }

    @Override
    public final void run() {
        this.f$0._lambda$refreshAlpacaCameraCoolerState$40$com_norvelin_skysafari_AlpacaCamera(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5);
    }
}
