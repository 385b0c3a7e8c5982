/*
 * Bundles an AlpacaCamera, an int, a refresh callback, five AtomicReferences and an AtomicBoolean.
 * On run() it passes them, in constructor order, to the camera's gain-parameter refresh lambda
 * method numbered 29, so that work can run on any thread or executor.
 */
package com.norvelin.skysafari;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class AlpacaCamera$$ExternalSyntheticLambda1 implements Runnable {
    public final AlpacaCamera f$0;
    public final int f$1;
    public final AlpacaConnectedDevice.AlpacaRefreshCallback f$2;
    public final AtomicReference f$3;
    public final AtomicReference f$4;
    public final AtomicReference f$5;
    public final AtomicReference f$6;
    public final AtomicBoolean f$7;
    public final AtomicReference f$8;

    /**
     * Keeps the given references rather than copies, so the atomics stay shared with their creator
     * and any value set on them during run() is visible there.
     */
    public AlpacaCamera$$ExternalSyntheticLambda1(AlpacaCamera alpacaCamera, int i, AlpacaConnectedDevice.AlpacaRefreshCallback alpacaRefreshCallback, AtomicReference atomicReference, AtomicReference atomicReference2, AtomicReference atomicReference3, AtomicReference atomicReference4, AtomicBoolean atomicBoolean, AtomicReference atomicReference5) {
        this.f$0 = alpacaCamera;
        this.f$1 = i;
        this.f$2 = alpacaRefreshCallback;
        this.f$3 = atomicReference;
        this.f$4 = atomicReference2;
        this.f$5 = atomicReference3;
        this.f$6 = atomicReference4;
        this.f$7 = atomicBoolean;
        this.f$8 = atomicReference5;
    }

    @Override
    public final void run() {
        // Order matters here: f$3 through f$6 and f$8 share one type, so swapping any two of them
        // would still build but feed the wrong parameter.
        this.f$0._lambda$refreshAlpacaCameraGainParameters$29$com_norvelin_skysafari_AlpacaCamera(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8);
    }
}
