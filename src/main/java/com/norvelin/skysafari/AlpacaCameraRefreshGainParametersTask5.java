/*
 * Keeps two result holders, a flag and a latch for a later call to
 * refreshAlpacaCameraGainParameters25, so the call runs only when some thread executes this task.
 */
package com.norvelin.skysafari;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs one step of the gain parameter refresh.
 */
final class AlpacaCameraRefreshGainParametersTask5 implements Runnable {
    private final AlpacaCamera camera;
    private final AtomicReference result1;
    private final AtomicBoolean flag;
    private final AtomicReference result2;
    private final CountDownLatch latch;

    AlpacaCameraRefreshGainParametersTask5(AlpacaCamera camera,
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
        // The arguments are forwarded in the constructor's order. Because result1 and result2
        // share a raw type, exchanging them would compile but would swap where the results land.
        camera.refreshAlpacaCameraGainParameters25(result1, flag, result2, latch);
    }
}
