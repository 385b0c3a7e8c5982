/*
 * Defers refreshAlpacaCameraReadoutModes38 with an index, a refresh callback, three result holders
 * and a flag. Unlike the readout task that carries a latch, this one captures no latch, so run
 * only forwards these six values.
 */
package com.norvelin.skysafari;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs one step of the readout mode refresh.
 */
final class AlpacaCameraRefreshReadoutModesTask39 implements Runnable {
    private final AlpacaCamera camera;
    /**
     * The index is copied by value, so it is fixed at the moment the task is created.
     */
    private final int index;
    private final AlpacaConnectedDevice.AlpacaRefreshCallback refreshCallback;
    private final AtomicReference result1;
    private final AtomicReference result2;
    private final AtomicBoolean flag;
    private final AtomicReference result3;

    AlpacaCameraRefreshReadoutModesTask39(
            AlpacaCamera camera,
            int index,
            AlpacaConnectedDevice.AlpacaRefreshCallback refreshCallback,
            AtomicReference result1,
            AtomicReference result2,
            AtomicBoolean flag,
            AtomicReference result3) {
        this.camera = camera;
        this.index = index;
        this.refreshCallback = refreshCallback;
        this.result1 = result1;
        this.result2 = result2;
        this.flag = flag;
        this.result3 = result3;
    }

    @Override
    public void run() {
        // The holders and flag are the creator's own objects, so whatever the camera sets in them
        // is visible to that code once this call has run.
        camera.refreshAlpacaCameraReadoutModes38(index, refreshCallback, result1, result2, flag, result3);
    }
}
