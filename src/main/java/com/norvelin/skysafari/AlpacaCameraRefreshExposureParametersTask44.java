/*
 * Stores two result holders, a flag and a latch so that refreshAlpacaCameraExposureParameters32
 * can be called later on whatever thread runs this task.
 */
package com.norvelin.skysafari;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs one step of the exposure parameter refresh.
 */
final class AlpacaCameraRefreshExposureParametersTask44 implements Runnable {
    private final AlpacaCamera camera;
    private final AtomicReference result1;
    private final AtomicBoolean flag;
    private final AtomicReference result2;
    private final CountDownLatch latch;

    AlpacaCameraRefreshExposureParametersTask44(
            AlpacaCamera camera,
            AtomicReference result1,
            AtomicBoolean flag,
            AtomicReference result2,
            CountDownLatch latch) {
        this.camera = camera;
        this.result1 = result1;
        this.flag = flag;
        this.result2 = result2;
        this.latch = latch;
    }

    @Override
    public void run() {
        // The arguments keep the constructor's order. Both holders share one raw type, so a swap
        // between result1 and result2 would still compile and would deliver values to the wrong
        // holder.
        camera.refreshAlpacaCameraExposureParameters32(result1, flag, result2, latch);
    }
}
