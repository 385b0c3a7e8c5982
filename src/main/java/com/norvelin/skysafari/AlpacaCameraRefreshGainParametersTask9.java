/*
 * Defers refreshAlpacaCameraGainParameters30, carrying a latch, an index, a refresh callback, five
 * result holders and a flag. run forwards each stored value in the same order the constructor took
 * them, so a change to the camera method's signature has to be reflected in the fields, the
 * constructor and run together.
 */
package com.norvelin.skysafari;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs one step of the gain parameter refresh.
 */
final class AlpacaCameraRefreshGainParametersTask9 implements Runnable {
    private final AlpacaCamera camera;
    private final CountDownLatch latch;
    /**
     * The index is copied as a primitive at construction, so the value is fixed per task even if
     * several tasks are built in a loop.
     */
    private final int index;
    private final AlpacaConnectedDevice.AlpacaRefreshCallback refreshCallback;
    /**
     * These raw holders are shared by reference with the creator and declare no element type, so
     * whatever code reads them has to cast the value.
     */
    private final AtomicReference result1;
    private final AtomicReference result2;
    private final AtomicReference result3;
    private final AtomicReference result4;
    private final AtomicBoolean flag;
    private final AtomicReference result5;

    AlpacaCameraRefreshGainParametersTask9(
            AlpacaCamera camera,
            CountDownLatch latch,
            int index,
            AlpacaConnectedDevice.AlpacaRefreshCallback refreshCallback,
            AtomicReference result1,
            AtomicReference result2,
            AtomicReference result3,
            AtomicReference result4,
            AtomicBoolean flag,
            AtomicReference result5) {
        this.camera = camera;
        this.latch = latch;
        this.index = index;
        this.refreshCallback = refreshCallback;
        this.result1 = result1;
        this.result2 = result2;
        this.result3 = result3;
        this.result4 = result4;
        this.flag = flag;
        this.result5 = result5;
    }

    @Override
    public void run() {
        // Five holders of one raw type are passed positionally, so reordering them would still
        // compile and would put results into the wrong holders.
        camera.refreshAlpacaCameraGainParameters30(
                latch,
                index,
                refreshCallback,
                result1,
                result2,
                result3,
                result4,
                flag,
                result5);
    }
}
