/*
 * Defers a call to refreshAlpacaCameraCoolerState45 that carries a latch, an index, a refresh
 * callback, seven result holders and a flag. run forwards every stored value in the same order the
 * constructor took them, and the task does nothing else.
 */
package com.norvelin.skysafari;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs one step of the cooler state refresh.
 */
final class AlpacaCameraRefreshCoolerStateTask42 implements Runnable {
    private final AlpacaCamera camera;
    private final CountDownLatch latch;
    /**
     * The index is a primitive copied at construction, so it stays fixed when the task is built
     * even if the caller's loop variable later moves on.
     */
    private final int index;
    private final AlpacaConnectedDevice.AlpacaRefreshCallback refreshCallback;
    /**
     * These are raw AtomicReference holders shared by reference with the creator. They declare no
     * element type, so whichever code reads them has to cast the value.
     */
    private final AtomicReference result1;
    private final AtomicReference result2;
    private final AtomicReference result3;
    private final AtomicReference result4;
    private final AtomicReference result5;
    private final AtomicReference result6;
    private final AtomicBoolean flag;
    private final AtomicReference result7;

    AlpacaCameraRefreshCoolerStateTask42(
            AlpacaCamera camera,
            CountDownLatch latch,
            int index,
            AlpacaConnectedDevice.AlpacaRefreshCallback refreshCallback,
            AtomicReference result1,
            AtomicReference result2,
            AtomicReference result3,
            AtomicReference result4,
            AtomicReference result5,
            AtomicReference result6,
            AtomicBoolean flag,
            AtomicReference result7) {
        this.camera = camera;
        this.latch = latch;
        this.index = index;
        this.refreshCallback = refreshCallback;
        this.result1 = result1;
        this.result2 = result2;
        this.result3 = result3;
        this.result4 = result4;
        this.result5 = result5;
        this.result6 = result6;
        this.flag = flag;
        this.result7 = result7;
    }

    @Override
    public void run() {
        // The argument order must match the method signature exactly, because swapping two of the
        // untyped holders would still compile and would silently mix up the results.
        camera.refreshAlpacaCameraCoolerState45(
                latch,
                index,
                refreshCallback,
                result1,
                result2,
                result3,
                result4,
                result5,
                result6,
                flag,
                result7);
    }
}
