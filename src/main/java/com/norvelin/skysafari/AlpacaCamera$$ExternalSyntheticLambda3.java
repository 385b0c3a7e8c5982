/*
 * Holds a camera, an AtomicReference, an AtomicBoolean, another AtomicReference and a
 * CountDownLatch. On run() it passes them, in that order, to the camera's readout-mode refresh
 * lambda method numbered 37.
 */
package com.norvelin.skysafari;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class AlpacaCamera$$ExternalSyntheticLambda3 implements Runnable {
    public final AlpacaCamera f$0;
    public final AtomicReference f$1;
    public final AtomicBoolean f$2;
    public final AtomicReference f$3;
    public final CountDownLatch f$4;

    public AlpacaCamera$$ExternalSyntheticLambda3(AlpacaCamera alpacaCamera, AtomicReference atomicReference, AtomicBoolean atomicBoolean, AtomicReference atomicReference2, CountDownLatch countDownLatch) {
        this.f$0 = alpacaCamera;
        this.f$1 = atomicReference;
        this.f$2 = atomicBoolean;
        this.f$3 = atomicReference2;
        this.f$4 = countDownLatch;
    }

    @Override
    public final void run() {
        // Its captures are identical to those of the runnable for method 36 and only the target
        // differs, so both can run over the same shared atomics and latch.
        this.f$0._lambda$refreshAlpacaCameraReadoutModes$37$com_norvelin_skysafari_AlpacaCamera(this.f$1, this.f$2, this.f$3, this.f$4);
    }
}
