package com.norvelin.skysafari;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runnable for the readout-mode refresh step 36. The latch is handed to that step along with the
 * shared flag and both references.
 */
public final class AlpacaCamera$$ExternalSyntheticLambda2 implements Runnable {
    public final AlpacaCamera f$0;
    public final AtomicReference f$1;
    public final AtomicBoolean f$2;
    public final AtomicReference f$3;
    public final CountDownLatch f$4;

    public AlpacaCamera$$ExternalSyntheticLambda2(AlpacaCamera alpacaCamera, AtomicReference atomicReference, AtomicBoolean atomicBoolean, AtomicReference atomicReference2, CountDownLatch countDownLatch) {
        this.f$0 = alpacaCamera;
        this.f$1 = atomicReference;
        this.f$2 = atomicBoolean;
        this.f$3 = atomicReference2;
        this.f$4 = countDownLatch;
    }

    @Override
    public final void run() {
        // f$1 and f$3 are both raw AtomicReference fields, so swapping them here would compile but
        // mix up the two values.
        this.f$0._lambda$refreshAlpacaCameraReadoutModes$36$com_norvelin_skysafari_AlpacaCamera(this.f$1, this.f$2, this.f$3, this.f$4);
    }
}
