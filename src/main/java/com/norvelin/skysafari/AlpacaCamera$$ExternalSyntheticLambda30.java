/*
 * Bundles a camera, an int, a refresh callback, six AtomicReferences, an AtomicBoolean and a final
 * AtomicReference. On run() it hands all ten values, in that order, to the camera's cooler-state
 * refresh lambda method numbered 44.
 */
package com.norvelin.skysafari;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class AlpacaCamera$$ExternalSyntheticLambda30 implements Runnable {
    public final AlpacaCamera f$0;
    public final int f$1;
    public final AlpacaConnectedDevice.AlpacaRefreshCallback f$2;
    public final AtomicReference f$3;
    public final AtomicReference f$4;
    public final AtomicReference f$5;
    public final AtomicReference f$6;
    public final AtomicReference f$7;
    public final AtomicReference f$8;
    public final AtomicBoolean f$9;
    public final AtomicReference f$10;

    /**
     * Keeps every argument by reference, so the seven AtomicReferences and the AtomicBoolean
     * remain shared with the creator, and any value set during run() is visible to it.
     */
    public AlpacaCamera$$ExternalSyntheticLambda30(AlpacaCamera alpacaCamera, int i, AlpacaConnectedDevice.AlpacaRefreshCallback alpacaRefreshCallback, AtomicReference atomicReference, AtomicReference atomicReference2, AtomicReference atomicReference3, AtomicReference atomicReference4, AtomicReference atomicReference5, AtomicReference atomicReference6, AtomicBoolean atomicBoolean, AtomicReference atomicReference7) {
        this.f$0 = alpacaCamera;
        this.f$1 = i;
        this.f$2 = alpacaRefreshCallback;
        this.f$3 = atomicReference;
        this.f$4 = atomicReference2;
        this.f$5 = atomicReference3;
        this.f$6 = atomicReference4;
        this.f$7 = atomicReference5;
        this.f$8 = atomicReference6;
        this.f$9 = atomicBoolean;
        this.f$10 = atomicReference7;
    }

    @Override
    public final void run() {
        // Seven arguments share the AtomicReference type, so a swapped position would still build
        // yet feed the wrong slot.
        this.f$0._lambda$refreshAlpacaCameraCoolerState$44$com_norvelin_skysafari_AlpacaCamera(this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10);
    }
}
