package com.norvelin.skysafari;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class AstroBinUtils {

    private AstroBinUtils() {}

    /**
     * Extract the AstroBin image hash from a full URL, bare hash, or query text.
     * Returns null if no hash can be identified.
     */
    @Nullable
    public static String extractHash(@Nullable String input) {
        if (input == null) return null;
        String trimmed = input.trim();
        if (trimmed.isEmpty()) return null;

        // Already a bare hash (short, no slashes)
        if (!trimmed.contains("/") && trimmed.length() >= 3 && trimmed.length() <= 12) {
            return trimmed;
        }

        Uri uri = Uri.parse(trimmed);
        if (uri.getScheme() == null) {
            uri = Uri.parse("https://" + trimmed);
        }

        String host = uri.getHost();
        if (host == null || !host.toLowerCase(Locale.US).contains(HOST_SUBSTRING)) {
            return null;
        }

        // Path-style: /i/<hash>/
        String path = uri.getPath();
        if (!TextUtils.isEmpty(path)) {
            String[] parts = path.split("/");
            // The bound stops one short so parts[i + 1] exists. The first "i" segment followed by
            // a non-empty segment wins, for example "/i/abc123/" gives "abc123".
            for (int i = 0; i < parts.length - 1; i++) {
                if ("i".equals(parts[i]) && parts[i + 1].length() > 0) {
                    return parts[i + 1];
                }
            }
        }

        // Query-style: ?i=<hash>
        String q = uri.getQueryParameter("i");
        if (!TextUtils.isEmpty(q)) {
            return q;
        }

        return null;
    }

    /**
     * Returns true if the metadata has the minimum fields required for sky overlay display.
     */
    public static boolean canDisplay(@Nullable AstroBinImageMetadata m) {
        // All five fields are required, and any single null rules out overlay display.
        if (m == null) return false;
        return m.raDeg != null
                && m.decDeg != null
                && m.widthPixels != null
                && m.heightPixels != null
                && m.pixScaleArcsecPerPixel != null;
    }

    /**
     * Map an AstroBin license token to the corresponding license icon asset name
     * (without extension); non-CC licenses map to "copyright_c", a null token to null.
     */
    @Nullable
    public static String licenseIconName(@Nullable String licenseToken) {
        if (licenseToken == null) return null;
        switch (licenseToken) {
            case "ATTRIBUTION":                              return "cc_by";
            case "ATTRIBUTION_NO_DERIVS":                    return "cc_by_nd";
            case "ATTRIBUTION_NON_COMMERCIAL":               return "cc_by_nc";
            case "ATTRIBUTION_NON_COMMERCIAL_NO_DERIVS":     return "cc_by_nc_nd";
            case "ATTRIBUTION_NON_COMMERCIAL_SHARE_ALIKE":   return "cc_by_nc_sa";
            case "ATTRIBUTION_SHARE_ALIKE":                  return "cc_by_sa";
            default:                                         return "copyright_c";
        }
    }

    private static final String HOST_SUBSTRING = "astrobin.com";

    /**
     * Parse ISO-8601 UTC timestamps into a Date.
     * Returns null if parsing fails on all known patterns.
     */
    @Nullable
    public static Date parseIsoDate(@Nullable String iso) {
        if (iso == null) return null;
        String s = iso;
        // A "Z" is appended only when no zone marker or offset such as "+02:00" or "-0500"
        // appears, so zone-less timestamps can match the patterns.
        if (!s.contains("Z") && !s.matches(".*[+-]\\d{2}:?\\d{2}.*")) {
            s = s + "Z";
        }
        // Fractions longer than milliseconds are cut to three digits so they read as milliseconds.
        s = s.replaceFirst("(\\.\\d{3})\\d+", "$1");
        String[] patterns = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss'Z'"
        };
        // Patterns are tried in order, and the first successful parse is returned.
        for (String p : patterns) {
            try {
                // A fresh formatter is built for each attempt because SimpleDateFormat is not
                // thread-safe.
                SimpleDateFormat fmt = new SimpleDateFormat(p, Locale.US);
                fmt.setLenient(true);
                // The trailing 'Z' is a literal, so the zone must be set explicitly
                fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                return fmt.parse(s);
            } catch (ParseException ignored) {}
        }
        return null;
    }
}
