/*
 * Serves as a refresh callback. Each onComplete hands the captured AtomicBoolean, AtomicReference
 * and CountDownLatch, plus the success flag and exception it received, to the static full-state
 * refresh lambda method numbered 20.
 */
package com.norvelin.skysafari;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class AlpacaCamera$$ExternalSyntheticLambda20 implements AlpacaConnectedDevice.AlpacaRefreshCallback {
    public final AtomicBoolean f$0;
    public final AtomicReference f$1;
    public final CountDownLatch f$2;

    public AlpacaCamera$$ExternalSyntheticLambda20(AtomicBoolean atomicBoolean, AtomicReference atomicReference, CountDownLatch countDownLatch) {
        this.f$0 = atomicBoolean;
        this.f$1 = atomicReference;
        this.f$2 = countDownLatch;
    }

    @Override
    public final void onComplete(boolean z, Exception exc) {
        // Several callbacks built over the same three objects can feed the same shared state,
        // because only references are kept.
        AlpacaCamera._lambda$refreshFullAlpacaCameraState$20(this.f$0, this.f$1, this.f$2, z, exc);
    }
}
