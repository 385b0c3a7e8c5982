package com.norvelin.skysafari;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.util.Size;
import android.util.SizeF;

class Camera2Utils {

    /**
     * Picks a size close to both preferredAspect and preferredSmall (compared with the height).
     * Only sizes within the bounds whose height is at least preferredSmall/2 (integer division)
     * are scored. If none qualify, the size with the fewest pixels of all choices is returned,
     * ignoring the bounds. Returns null for an empty array.
     */
    static Size chooseBestAspectSize( Size[] choices,
                                           float preferredAspect,
                                           int preferredSmall,
                                           int largestAllowedWidth,
                                           int largestAllowedHeight) {
        // Consider the sizes within the allowed bounds whose height is at least half the preferred height
        // Find the Size that is closest to the requested aspect and height

        long smallestPixelCount = Long.MAX_VALUE;
        float bestDifference = Float.MAX_VALUE;
        Size smallestSize = null;
        Size bestSize = null;


        for (Size option : choices) {
            // Multiplying as long keeps large sensor sizes from overflowing int.
            long pixelCount = (long) option.getWidth() * option.getHeight();
            if (pixelCount < smallestPixelCount) {
                smallestPixelCount = pixelCount;
                smallestSize = option;
            }
            if ((option.getWidth() <= largestAllowedWidth) &&
                    (option.getHeight() <= largestAllowedHeight) &&
                    (option.getHeight() >= preferredSmall/2)) {
                float aspect = (float) option.getWidth() / (float) option.getHeight();
                // The aspect error is weighted 5x against the relative height error. Example with
                // preferredSmall 720 and aspect 1.778: 1280x720 scores 0, while 640x480 scores
                // 240/720 + 5*|1.333-1.778| ≈ 0.33 + 2.22 = 2.55.
                float difference = Math.abs( (float) option.getHeight() - preferredSmall)/(float)preferredSmall + 5 * Math.abs(aspect - preferredAspect);
                // Strict comparison, so on a tie the earlier choice wins.
                if (difference < bestDifference) {
                    bestSize = option;
                    bestDifference = difference;
                }
            }
        }

        // A suitable size was found:
        if (bestSize != null)
            return bestSize;

        // Otherwise, return the smallest size:
        return smallestSize;
    }

    /**
     * Scores each in-bounds size by |dw| + |dh| to the preferred size. The earliest lowest score
     * wins. If nothing fits the bounds, the preferred size itself is returned, even though it may
     * not be among the choices.
     */
    static Size chooseCaptureSize(Size[] choices,
                                           int preferredWidth,
                                           int preferredHeight,
                                           int largestAllowedWidth,
                                           int largestAllowedHeight) {
        // Consider the sizes within the allowed bounds

        // Find the Size with the smallest sum of width and height differences to the requested size

        int bestHammingDistance = Integer.MAX_VALUE;
        Size bestSize = null;

        for (Size option : choices) {

            if ((option.getWidth() <= largestAllowedWidth) &&
                    (option.getHeight() <= largestAllowedHeight) ) {
                int hamming = Math.abs(option.getWidth() - preferredWidth) + Math.abs(option.getHeight() - preferredHeight);
                if (hamming < bestHammingDistance) {
                    bestSize = option;
                    bestHammingDistance = hamming;
                }
            }
        }

        // A suitable size was found:
        if (bestSize != null )
            return bestSize;

        // Otherwise, return the requested size
        return new Size(preferredWidth, preferredHeight);
    }

    /**
     * Returns the smallest size, by pixel count, that meets both minimums. Otherwise it returns
     * the largest size by pixel count. Returns null for an empty array.
     */
    static Size chooseMinimumSize(Size[] choices,
                                  int minimumWidth,
                                  int minimumHeight) {
        // Collect the supported resolutions that are at least as large as the minimum size
        // Find the smallest size that is at least the minimum size and return it
        // Return the largest supported size if there are no sizes that meet the criterion

        long minPixelCount = 0;
        long smallestPixelCount = Long.MAX_VALUE;
        Size largestSize = null;
        Size smallestSize = null;

        for (Size option : choices) {
            long pixelCount = (long) option.getWidth() * option.getHeight();
            // minPixelCount holds the largest pixel count seen so far, not a minimum.
            if (pixelCount > minPixelCount) {
                minPixelCount = pixelCount;
                largestSize = option;
            }

            if (    (option.getWidth() >= minimumWidth)
                 && (option.getHeight() >= minimumHeight)
                 && (pixelCount < smallestPixelCount)) {
                    smallestPixelCount = pixelCount;
                    smallestSize = option;

            }
        }

        // A suitable size was found:
        if (smallestSize != null )
            return smallestSize;

        // Otherwise, return the largest size
        return largestSize;
    }

    /**
     * Returns the first back-facing id in getCameraIdList order, or null if there is none. Cameras
     * that report no LENS_FACING are skipped.
     */
    static String findBackCamera( CameraManager cameraManager ) throws CameraAccessException {
        String[] cameraIds = cameraManager.getCameraIdList();
        for (String id : cameraIds) {
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(id);
            Integer cameraOrientation = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
            if (cameraOrientation != null && cameraOrientation == CameraMetadata.LENS_FACING_BACK) {
                return id;
            }
        }
        return null;
    }

    /**
     * Horizontal field of view in radians, from the first listed focal length. Returns 0 if the
     * focal lengths or the sensor size are unavailable. Example: a 6.17 mm wide sensor with a 4.38
     * mm lens gives 2*atan(6.17/8.76) ≈ 1.227 rad ≈ 70.3°.
     */
    static double getHorizontalFOV(CameraCharacteristics characteristics) {
        double angleX = 0d;

        float[] focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        SizeF size = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);

        if (focalLengths != null && focalLengths.length > 0 && size != null) {
            double focalL = focalLengths[0];
            angleX = 2 * Math.atan(size.getWidth() / (2 * focalL));
        }
        return angleX;
    }

}
