package com.norvelin.skysafari;

import androidx.annotation.Nullable;

/**
 * Finds the AstroBin image hash in what the user typed: a bare hash, an image page URL or a
 * URL with the hash as its "i" query parameter. The parsing itself is AstroBinUtils.extractHash.
 */
public final class AstroBinHashExtractor {

    private AstroBinHashExtractor() {}

    /**
     * Returns the hash, or null when the text holds none.
     */
    @Nullable
    public static String extractHash(@Nullable String input) {
        return AstroBinUtils.extractHash(input);
    }
}
