package com.norvelin.skysafari;

import com.norvelin.skysafari.scparse.SkyObjectImage;
import com.norvelin.skysafari.scparse.UserData;

import java.util.Map;

/**
 * Looks up stored images by hash.
 */
public final class DuplicateDetection {
    private DuplicateDetection() {}

    /**
     * Returns the first stored image whose metadata astroBinImageHash matches, or null.
     */
    public static SkyObjectImage findByHash(String hash) {
        // Null or empty input returns null without scanning, so an empty hash never matches.
        if (hash == null || hash.isEmpty()) return null;
        for (SkyObjectImage img : UserData.currentUserData().getSkyObjectImages()) {
            Map meta = img.getImageMetadata();
            // Compares with hash.equals, so a missing or non-String metadata value never matches.
            if (meta != null && hash.equals(meta.get("astroBinImageHash"))) {
                return img;
            }
        }
        return null;
    }
}
