/*
 * Swaps an AtomicReference from an expected value to a new one. It retries a failed compareAndSet
 * only while the reference still holds that exact expected object, and returns false once it holds
 * something else.
 */
package com.norvelin.skysafari;

import java.util.concurrent.atomic.AtomicReference;

public final class AlpacaCamera$$ExternalSyntheticBackportWithForwarding0 {
    public static boolean m(AtomicReference atomicReference, Object obj, Object obj2) {
        do {
            if (atomicReference.compareAndSet(obj, obj2)) {
                return true;
            }
        } while (atomicReference.get() == obj);
        return false;
    }
}
