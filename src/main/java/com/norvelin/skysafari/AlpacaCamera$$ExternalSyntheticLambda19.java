/*
 * Acts as a refresh callback that forwards its success flag and exception, together with a
 * captured AtomicBoolean, AtomicReference and CountDownLatch, to the static full-state refresh
 * lambda method numbered 19.
 */
package com.norvelin.skysafari;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class AlpacaCamera$$ExternalSyntheticLambda19 implements AlpacaConnectedDevice.AlpacaRefreshCallback {
    public final AtomicBoolean f$0;
    public final AtomicReference f$1;
    public final CountDownLatch f$2;

    public AlpacaCamera$$ExternalSyntheticLambda19(AtomicBoolean atomicBoolean, AtomicReference atomicReference, CountDownLatch countDownLatch) {
        this.f$0 = atomicBoolean;
        this.f$1 = atomicReference;
        this.f$2 = countDownLatch;
    }

    @Override
    public final void onComplete(boolean z, Exception exc) {
        // The flag, reference and latch are the creator's own objects, so anything the static
        // method stores in them or counts down is seen by every holder of them.
        AlpacaCamera._lambda$refreshFullAlpacaCameraState$19(this.f$0, this.f$1, this.f$2, z, exc);
    }
}
