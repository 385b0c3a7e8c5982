/*
 * Stateless Runnable that calls the static PhotoGalleryFragment._lambda$showSAFRecoveryDialog$8
 * every time it runs.
 */
package com.norvelin.skysafari;

public final class ShowSafRecoveryStaticRunnable implements Runnable {
    public final void run() {
        PhotoGalleryFragment._lambda$showSAFRecoveryDialog$8();
    }
}
