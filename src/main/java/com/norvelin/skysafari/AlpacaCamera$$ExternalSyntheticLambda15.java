/*
 * Bundles a camera, an int, a refresh callback, three AtomicReferences, an AtomicBoolean and a
 * fourth AtomicReference. On run() it hands them, in that order, to the camera's
 * exposure-parameter refresh lambda method numbered 34.
 */
package com.norvelin.skysafari;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class AlpacaCamera$$ExternalSyntheticLambda15 implements Runnable {
    public final AlpacaCamera f$0;
    public final int f$1;
    public final AlpacaConnectedDevice.AlpacaRefreshCallback f$2;
    public final AtomicReference f$3;
    public final AtomicReference f$4;
    public final AtomicReference f$5;
    public final AtomicBoolean f$6;
    public final AtomicReference f$7;

    /**
     * Stores the references exactly as given, so the atomics remain shared with the creator, which
     * sees any value set on them during run().
     */
    public AlpacaCamera$$ExternalSyntheticLambda15(AlpacaCamera alpacaCamera, int i, AlpacaConnectedDevice.AlpacaRefreshCallback alpacaRefreshCallback, AtomicReference atomicReference, AtomicReference atomicReference2, AtomicReference atomicReference3, AtomicBoolean atomicBoolean, AtomicReference atomicReference4) {
        this.f$0 = alpacaCamera;
        this.f$1 = i;
        this.f$2 = alpacaRefreshCallback;
        this.f$3 = atomicReference;
        this.f$4 = atomicReference2;
        this.f$5 = atomicReference3;
        this.f$6 = atomicBoolean;
        this.f$7 = atomicReference4;
    }

    @Override
    public final void run() {
        // f$3, f$4, f$5 and f$7 share one type, so reordering them would still build yet pass
        // values into the wrong slots.
        this.f$0._lambda$refreshAlpacaCameraExposureParameters$34$com_norvelin_skysafari_AlpacaCamera(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7);
    }
}
