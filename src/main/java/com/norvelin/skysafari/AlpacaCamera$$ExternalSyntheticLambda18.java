/*
 * Holds a refresh callback, an AtomicBoolean and an AtomicReference, and on run() passes them to
 * the static full-state refresh lambda method numbered 23 without keeping any camera instance.
 */
package com.norvelin.skysafari;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class AlpacaCamera$$ExternalSyntheticLambda18 implements Runnable {
    public final AlpacaConnectedDevice.AlpacaRefreshCallback f$0;
    public final AtomicBoolean f$1;
    public final AtomicReference f$2;

    public AlpacaCamera$$ExternalSyntheticLambda18(AlpacaConnectedDevice.AlpacaRefreshCallback alpacaRefreshCallback, AtomicBoolean atomicBoolean, AtomicReference atomicReference) {
        this.f$0 = alpacaRefreshCallback;
        this.f$1 = atomicBoolean;
        this.f$2 = atomicReference;
    }

    @Override
    public final void run() {
        // The target is static, so it can reach camera state only through these three arguments or
        // static members.
        AlpacaCamera._lambda$refreshFullAlpacaCameraState$23(this.f$0, this.f$1, this.f$2);
    }
}
