/*
 * Caches icon bitmaps per SkyObjectID, whose equality uses file, region and index. Misses are
 * looked up one at a time on a single background thread with Utility.findIconFor. The result is
 * posted to the main looper, where the cache is written and the callback runs.
 */
package com.norvelin.skysafari;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SkyObjectIdIconCache {

    public interface IconLoadCallback {
        void onIconLoaded(SkyObjectID skyObjectID, Bitmap icon);
    }

    private final Map<SkyObjectID, Bitmap> iconCache = new HashMap<>();
    ExecutorService executorService;

    public SkyObjectIdIconCache() {
        this.executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Shuts the background thread down when this cache is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        executorService.shutdown();
        super.finalize();
    }

    /**
     * Null IDs and cache hits call back at once on the caller's thread. A null icon is not cached,
     * so the next request for that ID looks it up again.
     */
    public void loadIconAsync(SkyObjectID skyObjectID, IconLoadCallback callback) {
        if (skyObjectID == null) {
            callback.onIconLoaded(skyObjectID, null);
            return;
        }
        // Check if the icon is already cached
        if (iconCache.containsKey(skyObjectID)) {
            Bitmap cachedIcon = iconCache.get(skyObjectID);
            callback.onIconLoaded(skyObjectID, cachedIcon);
            return;
        }

        // Not cached, look it up in the background and report on the main thread
        executorService.execute(() -> {
            Bitmap icon = Utility.findIconFor(skyObjectID);

            new Handler(Looper.getMainLooper()).post(() -> {
                if (icon != null) {
                    iconCache.put(skyObjectID, icon);
                }
                callback.onIconLoaded(skyObjectID, icon);
            });
        });
    }
}
