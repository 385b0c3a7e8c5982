package com.norvelin.skysafari;

import java.util.HashMap;
import java.util.Map;

/**
 * FITS metadata extracted from FITS header cards
 */
public class FITSMetadata {
    private static final String TAG = "FITSMetadata";

    /**
     * Header values are boxed so that null means the header did not supply them. Only the Bayer
     * offsets and numPlanes get defaults.
     */
    public Double raDeg;                    // RA in degrees
    public Double decDeg;                   // Dec in degrees
    public Long widthPixels;                // Image width in pixels
    public Long heightPixels;               // Image height in pixels
    public Double pixelScaleArcsec;         // Pixel scale in arcsec/pixel
    public Double orientationDeg;           // Image rotation in degrees

    // FITS-specific fields for advanced support
    public Double exposureTimeSeconds;      // Exposure in seconds
    public Long numExposures;               // Number of stacked exposures
    public Double gain;                     // Camera gain
    public Long numPlanes;                  // Number of color planes. Default 1.
    public String bayerPattern;             // Bayer filter pattern, or null
    public Long bayerXOffset;               // X offset of Bayer pattern in the FITS image
    public Long bayerYOffset;               // Y offset of Bayer pattern in the FITS image
    public String observationDate;          // Date of observation
    public String observationTarget;        // Target name or description
    public Double siteLatitudeDegrees;      // Observer latitude in degrees
    public Double siteLongitudeDegrees;     // Observer longitude in degrees

    // Default constructor
    public FITSMetadata() {
        // Initialize defaults
        this.bayerXOffset = 0L;
        this.bayerYOffset = 0L;
        this.numPlanes = 1L;  // Default to mono
    }

    /**
     * Check if image has color (RGB or Bayer)
     * @return true if color, false if monochrome
     */
    public boolean isColor() {
        // An empty bayerPattern counts as no Bayer pattern. Three or more planes count as color.
        return (bayerPattern != null && !bayerPattern.isEmpty())
            || (numPlanes != null && numPlanes >= 3);
    }

    /**
     * Check if image is Bayer pattern
     * @return true if has Bayer pattern (needs demosaicing)
     */
    public boolean isBayer() {
        return bayerPattern != null && !bayerPattern.isEmpty();
    }

    /**
     * Get image width in radians for calculations
     */
    public double widthRadians() {
        // Returns 0 when a field is missing. 206264.806... is arcseconds per radian: 4000 px at
        // 1.5 arcsec/px is 6000 arcsec, about 0.0291 rad.
        if (widthPixels == null || pixelScaleArcsec == null) return 0;
        double widthArcsec = widthPixels * pixelScaleArcsec;
        return widthArcsec / 206264.8062470964; // arcsec to radians
    }

    /**
     * Get image height in radians
     */
    public double heightRadians() {
        if (heightPixels == null || pixelScaleArcsec == null) return 0;
        double heightArcsec = heightPixels * pixelScaleArcsec;
        return heightArcsec / 206264.8062470964; // arcsec to radians
    }

    /**
     * Get RA in radians
     */
    public double raRadians() {
        // A missing RA, Dec or orientation reads as 0, not as an error. Check
        // hasRequiredForImport() first.
        return Math.toRadians(raDeg != null ? raDeg : 0);
    }

    /**
     * Get Dec in radians
     */
    public double decRadians() {
        return Math.toRadians(decDeg != null ? decDeg : 0);
    }

    /**
     * Get orientation in radians
     */
    public double orientationRadians() {
        return Math.toRadians(orientationDeg != null ? orientationDeg : 0);
    }

    /**
     * Validation: Check if image has all required fields for import
     * @return true if has minimum required fields
     */
    public boolean hasRequiredForImport() {
        // Orientation is not required; orientationRadians() treats a missing one as 0.
        return raDeg != null && decDeg != null
            && widthPixels != null && heightPixels != null
            && pixelScaleArcsec != null;
    }

    /**
     * Convert FITSMetadata to Map<String, Object>
     * @return Map containing FITS metadata in standard format
     */
    public Map<String, Object> toMetadataMap() {
        // "fitsFile" and the six WCS keys are always present, possibly with null values. Optional
        // keys are left out when null.
        Map<String, Object> map = new HashMap<>();

        // Required WCS fields
        map.put("fitsFile", true);  // Flag to indicate this is a FITS file
        map.put("ra", raDeg);
        map.put("dec", decDeg);
        map.put("w", widthPixels);
        map.put("h", heightPixels);
        map.put("pixscale", pixelScaleArcsec);
        map.put("orientation", orientationDeg);

        // Optional FITS fields (only add if present)
        if (numExposures != null) {
            map.put("numExposures", numExposures);
        }
        if (exposureTimeSeconds != null) {
            map.put("exposureTime", exposureTimeSeconds);
        }
        if (gain != null) {
            map.put("gain", gain);
        }
        if (observationDate != null) {
            map.put("dateObs", observationDate);
        }
        if (observationTarget != null) {
            map.put("object", observationTarget);
        }
        if (siteLatitudeDegrees != null) {
            map.put("siteLat", siteLatitudeDegrees);
        }
        if (siteLongitudeDegrees != null) {
            map.put("siteLong", siteLongitudeDegrees);
        }
        if (bayerPattern != null) {
            map.put("bayerPattern", bayerPattern);
        }

        return map;
    }

    @Override
    public String toString() {
        // Lists a subset of fields plus the computed isColor flag.
        return "FITSMetadata{" +
                "raDeg=" + raDeg +
                ", decDeg=" + decDeg +
                ", widthPixels=" + widthPixels +
                ", heightPixels=" + heightPixels +
                ", pixelScaleArcsec=" + pixelScaleArcsec +
                ", orientationDeg=" + orientationDeg +
                ", observationTarget='" + observationTarget + '\'' +
                ", isColor=" + isColor() +
                '}';
    }
}
