/*
 * Defers refreshAlpacaCameraExposureParameters33 with one result holder and a latch. run hands
 * both back unchanged on whatever thread invokes it.
 */
package com.norvelin.skysafari;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs one step of the exposure parameter refresh.
 */
final class AlpacaCameraRefreshExposureParametersTask45 implements Runnable {
    private final AlpacaCamera camera;
    private final AtomicReference result;
    private final CountDownLatch latch;

    AlpacaCameraRefreshExposureParametersTask45(AlpacaCamera camera,
                                                AtomicReference result,
                                                CountDownLatch latch) {
        this.camera = camera;
        this.result = result;
        this.latch = latch;
    }

    @Override
    public void run() {
        // The holder and latch are not copied, so whatever the camera method does with them is
        // seen by the code that created this task.
        camera.refreshAlpacaCameraExposureParameters33(result, latch);
    }
}
