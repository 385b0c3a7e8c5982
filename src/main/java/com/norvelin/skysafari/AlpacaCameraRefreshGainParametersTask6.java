/*
 * Defers refreshAlpacaCameraGainParameters26 with a single result holder and a latch. The task
 * only forwards them, unchanged, when run is called.
 */
package com.norvelin.skysafari;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs one step of the gain parameter refresh.
 */
final class AlpacaCameraRefreshGainParametersTask6 implements Runnable {
    private final AlpacaCamera camera;
    private final AtomicReference result;
    private final CountDownLatch latch;

    AlpacaCameraRefreshGainParametersTask6(AlpacaCamera camera,
                                           AtomicReference result,
                                           CountDownLatch latch) {
        this.camera = camera;
        this.result = result;
        this.latch = latch;
    }

    @Override
    public void run() {
        // The holder and latch belong to the creator, so whatever the camera method writes or
        // signals through them is seen by that code.
        camera.refreshAlpacaCameraGainParameters26(result, latch);
    }
}
