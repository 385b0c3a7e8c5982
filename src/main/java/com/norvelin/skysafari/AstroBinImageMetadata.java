package com.norvelin.skysafari;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of one AstroBin image record that the import uses. Numbers the record leaves out (or
 * gives as empty text) stay null, and the lists are empty rather than null. Coordinates and
 * orientation are in degrees, the pixel scale in arc seconds per pixel.
 */
public class AstroBinImageMetadata {

    /** Arc seconds in one radian. */
    private static final double ARCSEC_PER_RADIAN = 206264.80624709636;

    public String hash;
    public String title;
    public String user;
    public String licenseName;
    /** Publication time as the record gives it, an ISO-8601 text. */
    public String publishedRaw;

    public String urlHd;
    public String urlRegular;
    public String urlThumb;

    public Double raDeg;
    public Double decDeg;
    public Double orientationDeg;
    public Double pixScaleArcsecPerPixel;
    public Double widthPixels;
    public Double heightPixels;

    public Integer views;
    public Integer likes;

    public final List<String> subjects = new ArrayList<>();
    public final List<String> cameras = new ArrayList<>();
    public final List<String> telescopes = new ArrayList<>();
    /** Paths of the record's locations, such as "/api/v1/location/42/". */
    public final List<String> locationPaths = new ArrayList<>();

    /**
     * Reads a record. A null record gives metadata holding only the hash. The hash passed in wins
     * over the record's own, which is used only when none is passed.
     */
    @NonNull
    public static AstroBinImageMetadata fromJson(@Nullable String hash, @Nullable JSONObject json) {
        AstroBinImageMetadata m = new AstroBinImageMetadata();
        m.hash = hash;
        if (json == null)
            return m;

        if (m.hash == null || m.hash.isEmpty())
            m.hash = text(json, "hash");

        m.title = text(json, "title");
        m.user = text(json, "user");
        m.licenseName = text(json, "license_name");
        m.publishedRaw = text(json, "published");
        if (m.publishedRaw == null)
            m.publishedRaw = text(json, "uploaded");

        m.urlHd = text(json, "url_hd");
        m.urlRegular = text(json, "url_regular");
        m.urlThumb = text(json, "url_thumb");

        m.raDeg = number(json, "ra");
        m.decDeg = number(json, "dec");
        m.orientationDeg = number(json, "orientation");
        m.pixScaleArcsecPerPixel = number(json, "pixscale");
        m.widthPixels = number(json, "w");
        m.heightPixels = number(json, "h");

        Double views = number(json, "views");
        m.views = views != null ? (int) Math.round(views) : null;
        Double likes = number(json, "likes");
        m.likes = likes != null ? (int) Math.round(likes) : null;

        texts(json, "subjects", m.subjects);
        texts(json, "imaging_cameras", m.cameras);
        texts(json, "imaging_telescopes", m.telescopes);
        texts(json, "locations", m.locationPaths);
        return m;
    }

    /**
     * True when the image can be placed in the chart and downloaded: the centre, the size in
     * pixels, a positive pixel scale and at least one image URL.
     */
    public boolean hasRequiredForImport() {
        boolean hasUrl = nonEmpty(urlHd) || nonEmpty(urlRegular) || nonEmpty(urlThumb);
        return hasUrl
                && raDeg != null
                && decDeg != null
                && widthPixels != null && widthPixels > 0
                && heightPixels != null && heightPixels > 0
                && pixScaleArcsecPerPixel != null && pixScaleArcsecPerPixel > 0;
    }

    /** Angular width of the image, or 0 when its size or scale is unknown. */
    public double widthRadians() {
        if (widthPixels == null || pixScaleArcsecPerPixel == null)
            return 0;
        return widthPixels * pixScaleArcsecPerPixel / ARCSEC_PER_RADIAN;
    }

    /** Angular height of the image, or 0 when its size or scale is unknown. */
    public double heightRadians() {
        if (heightPixels == null || pixScaleArcsecPerPixel == null)
            return 0;
        return heightPixels * pixScaleArcsecPerPixel / ARCSEC_PER_RADIAN;
    }

    /** Orientation of the image in radians, 0 when unknown. */
    public double orientationRadians() {
        return orientationDeg == null ? 0 : Math.toRadians(orientationDeg);
    }

    private static boolean nonEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    @Nullable
    private static String text(JSONObject json, String key) {
        if (!json.has(key) || json.isNull(key))
            return null;
        String s = String.valueOf(json.opt(key)).trim();
        return s.isEmpty() ? null : s;
    }

    /**
     * Reads a number given either as a JSON number or as numeric text. Anything else is null.
     */
    @Nullable
    private static Double number(JSONObject json, String key) {
        if (!json.has(key) || json.isNull(key))
            return null;
        Object value = json.opt(key);
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
        }
        if (value instanceof String) {
            try {
                double d = Double.parseDouble(((String) value).trim());
                return Double.isNaN(d) || Double.isInfinite(d) ? null : d;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Adds the non-empty strings of an array. A single string (not an array) counts as one entry.
     */
    private static void texts(JSONObject json, String key, List<String> out) {
        if (!json.has(key) || json.isNull(key))
            return;
        Object value = json.opt(key);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                if (array.isNull(i))
                    continue;
                String s = String.valueOf(array.opt(i)).trim();
                if (!s.isEmpty())
                    out.add(s);
            }
        } else {
            String s = String.valueOf(value).trim();
            if (!s.isEmpty())
                out.add(s);
        }
    }
}
