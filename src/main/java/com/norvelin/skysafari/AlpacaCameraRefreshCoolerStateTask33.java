/*
 * Captures the arguments for refreshAlpacaCameraCoolerState42 so that the call can be queued and
 * made later. run passes them back unchanged, in the order the constructor received them.
 */
package com.norvelin.skysafari;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs one step of the cooler state refresh.
 */
final class AlpacaCameraRefreshCoolerStateTask33 implements Runnable {
    private final AlpacaCamera camera;
    private final AtomicReference result1;
    private final AtomicBoolean flag;
    private final AtomicReference result2;
    private final CountDownLatch latch;

    AlpacaCameraRefreshCoolerStateTask33(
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
        // The two holders, the flag and the latch are the caller's own objects, not copies, so
        // anything the camera stores in them reaches whoever built this task.
        camera.refreshAlpacaCameraCoolerState42(result1, flag, result2, latch);
    }
}
