/*
 * Defers refreshAlpacaCameraExposureParameters35 together with a latch, an index, a refresh
 * callback, four result holders and a flag. The constructor and run use the same parameter order,
 * so a new argument has to be added in all three places at the same position.
 */
package com.norvelin.skysafari;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs one step of the exposure parameter refresh.
 */
final class AlpacaCameraRefreshExposureParametersTask46 implements Runnable {
    private final AlpacaCamera camera;
    private final CountDownLatch latch;
    /**
     * The index is copied by value when the task is built, so later changes to the caller's
     * variable do not affect the index this task passes on.
     */
    private final int index;
    private final AlpacaConnectedDevice.AlpacaRefreshCallback refreshCallback;
    /**
     * These raw holders are shared with the creator rather than copied. Without a declared element
     * type, the compiler cannot check what gets stored in them.
     */
    private final AtomicReference result1;
    private final AtomicReference result2;
    private final AtomicReference result3;
    private final AtomicBoolean flag;
    private final AtomicReference result4;

    AlpacaCameraRefreshExposureParametersTask46(
            AlpacaCamera camera,
            CountDownLatch latch,
            int index,
            AlpacaConnectedDevice.AlpacaRefreshCallback refreshCallback,
            AtomicReference result1,
            AtomicReference result2,
            AtomicReference result3,
            AtomicBoolean flag,
            AtomicReference result4) {
        this.camera = camera;
        this.latch = latch;
        this.index = index;
        this.refreshCallback = refreshCallback;
        this.result1 = result1;
        this.result2 = result2;
        this.result3 = result3;
        this.flag = flag;
        this.result4 = result4;
    }

    @Override
    public void run() {
        // All four holders have the same raw type, so their order here is checked only by matching
        // it against the method's parameters, not by the compiler.
        camera.refreshAlpacaCameraExposureParameters35(
                latch,
                index,
                refreshCallback,
                result1,
                result2,
                result3,
                flag,
                result4);
    }
}
