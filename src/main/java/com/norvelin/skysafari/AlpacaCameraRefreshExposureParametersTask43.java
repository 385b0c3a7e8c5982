/*
 * Stores a flag, one result holder and a latch so that refreshAlpacaCameraExposureParameters31 can
 * be called later on whatever thread runs this task.
 */
package com.norvelin.skysafari;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs one step of the exposure parameter refresh.
 */
final class AlpacaCameraRefreshExposureParametersTask43 implements Runnable {
    private final AlpacaCamera camera;
    private final AtomicBoolean flag;
    private final AtomicReference result;
    private final CountDownLatch latch;

    AlpacaCameraRefreshExposureParametersTask43(AlpacaCamera camera,
                                                AtomicBoolean flag,
                                                AtomicReference result,
                                                CountDownLatch latch) {
        this.camera = camera;
        this.flag = flag;
        this.result = result;
        this.latch = latch;
    }

    @Override
    public void run() {
        // The flag, holder and latch are the same objects the creator passed in, so any state the
        // camera method sets on them is visible to that creator afterwards.
        camera.refreshAlpacaCameraExposureParameters31(flag, result, latch);
    }
}
