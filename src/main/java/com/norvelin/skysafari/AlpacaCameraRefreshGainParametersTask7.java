/*
 * Defers refreshAlpacaCameraGainParameters27 with a single result holder and a latch. The task
 * only forwards them, unchanged, when run is called.
 */
package com.norvelin.skysafari;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs one step of the gain parameter refresh.
 */
final class AlpacaCameraRefreshGainParametersTask7 implements Runnable {
    private final AlpacaCamera camera;
    private final AtomicReference result;
    private final CountDownLatch latch;

    AlpacaCameraRefreshGainParametersTask7(AlpacaCamera camera,
                                           AtomicReference result,
                                           CountDownLatch latch) {
        this.camera = camera;
        this.result = result;
        this.latch = latch;
    }

    @Override
    public void run() {
        // The holder and latch are passed on by reference, so their state after this call is
        // shared with whoever created the task.
        camera.refreshAlpacaCameraGainParameters27(result, latch);
    }
}
