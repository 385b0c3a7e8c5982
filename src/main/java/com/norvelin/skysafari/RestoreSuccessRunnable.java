package com.norvelin.skysafari;

import com.norvelin.skysafari.scparse.SkyObjectImage;
import com.norvelin.skysafari.scparse.UserData;

public final class RestoreSuccessRunnable implements Runnable {
    /**
     * The restore callback posts this to the main looper, so listeners run on the main thread.
     */
    @Override
    public final void run() {
        // Notify all listeners registered for image data updates
        UserData.currentUserData().callAllDataListenersWithKey(SkyObjectImage.getDataUpdateKey());
    }
}
