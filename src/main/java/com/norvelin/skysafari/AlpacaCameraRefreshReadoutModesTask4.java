/*
 * Defers refreshAlpacaCameraReadoutModes39, carrying a latch along with an index, a refresh
 * callback, three result holders and a flag. run forwards them in the constructor's order, on
 * whichever thread executes the task.
 */
package com.norvelin.skysafari;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs one step of the readout mode refresh.
 */
final class AlpacaCameraRefreshReadoutModesTask4 implements Runnable {
    private final AlpacaCamera camera;
    private final CountDownLatch latch;
    /**
     * The index is a primitive copied at construction, so later changes to the caller's variable
     * do not reach this task.
     */
    private final int index;
    private final AlpacaConnectedDevice.AlpacaRefreshCallback refreshCallback;
    /**
     * These raw holders are shared with the creator rather than copied, and since they have no
     * declared element type, readers have to cast what they take out.
     */
    private final AtomicReference result1;
    private final AtomicReference result2;
    private final AtomicBoolean flag;
    private final AtomicReference result3;

    AlpacaCameraRefreshReadoutModesTask4(
            AlpacaCamera camera,
            CountDownLatch latch,
            int index,
            AlpacaConnectedDevice.AlpacaRefreshCallback refreshCallback,
            AtomicReference result1,
            AtomicReference result2,
            AtomicBoolean flag,
            AtomicReference result3) {
        this.camera = camera;
        this.latch = latch;
        this.index = index;
        this.refreshCallback = refreshCallback;
        this.result1 = result1;
        this.result2 = result2;
        this.flag = flag;
        this.result3 = result3;
    }

    @Override
    public void run() {
        // result1, result2 and result3 share one raw type, so their positions here are checked
        // only against the method's parameter order.
        camera.refreshAlpacaCameraReadoutModes39(latch, index, refreshCallback, result1, result2, flag, result3);
    }
}
