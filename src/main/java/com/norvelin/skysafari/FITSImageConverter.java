package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Converts FITS files to Android Bitmaps with metadata extraction
 */
public class FITSImageConverter {
    private static final String TAG = "FITSImageConverter";

    /**
     * Check if FITS file has complete WCS coordinates
     * @param uri URI to FITS file
     * @param context Android context
     * @return true if FITS has complete WCS
     */
    public static boolean canSkipPlateSolve(Uri uri, Context context) {
        // Copies the whole file only to ask the native reader. Any failure yields false, so the
        // caller falls back to plate solving. The temp file is removed on every path.
        File tempFile = null;
        try {
            tempFile = copyUriToTempFile(uri, context);
            if (tempFile == null) {
                return false;
            }

            String filePath = tempFile.getAbsolutePath();
            return FITSReader.hasCompleteWCS(filePath);

        } catch (Exception e) {
            Log.e(TAG, "Error checking WCS completeness", e);
            return false;
        } finally {
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
        }
    }

    /**
     * Copy URI content to a temporary file so the native reader can open it by path
     */
    private static File copyUriToTempFile(Uri uri, Context context) {
        // Returns null on any failure. A returned file belongs to the caller, who must delete it.
        // Each call makes a new, uniquely named file in the cache directory.
        File tempFile = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            // Create temp file in app's cache directory
            tempFile = File.createTempFile("fits_import_", ".fits", context.getCacheDir());
            Log.d(TAG, "Creating temp file: " + tempFile.getAbsolutePath());

            // Open input stream from URI
            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                Log.e(TAG, "Failed to open input stream from URI");
                tempFile.delete();
                return null;
            }

            // Copy data from URI to temp file
            outputStream = new FileOutputStream(tempFile);
            byte[] buffer = new byte[8192];
            int bytesRead;
            long totalBytes = 0;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
                totalBytes += bytesRead;
            }

            outputStream.flush();
            Log.d(TAG, "Copied " + totalBytes + " bytes to temp file");

            return tempFile;

        } catch (Exception e) {
            Log.e(TAG, "Error copying URI to temp file", e);
            if (tempFile != null) tempFile.delete();
            return null;
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (Exception e) {
                Log.w(TAG, "Error closing streams", e);
            }
        }
    }

    /**
     * Load FITS image from URI with metadata extraction
     *
     * @param uri URI to FITS file
     * @param context Android context for content resolver and cache directory
     * @return FITSLoadResult containing bitmap, metadata map, and FITSMetadata object
     */
    public static FITSLoadResult loadFITSImage(Uri uri, Context context) {
        // The 1 reaches FITSReader.readFITSImage as its stretchPreset argument, which equals
        // STRETCH_PRESET_MODERATE.
        return loadFITSImage(uri, context, 1);
    }

    /**
     * @param hduIndex value passed on to FITSReader.readFITSImage()
     */
    public static FITSLoadResult loadFITSImage(Uri uri, Context context, int hduIndex) {
        // Returns null on any failure, which is only logged. hduIndex goes to readFITSImage as its
        // stretchPreset. The temp file must outlive all three native calls, since each reopens it
        // by path. The finally block then removes it.
        File tempFile = null;
        try {
            Log.d(TAG, "Loading FITS file from URI: " + uri);

            // Copy URI to temp file (native reader needs a file path)
            tempFile = copyUriToTempFile(uri, context);
            if (tempFile == null) {
                Log.e(TAG, "Failed to create temp file from URI");
                return null;
            }

            String filePath = tempFile.getAbsolutePath();
            Log.d(TAG, "FITS temp file path: " + filePath);

            // Read metadata from FITS header
            FITSMetadata fitsMetadata = FITSReader.readFITSMetadata(filePath);
            if (fitsMetadata == null) {
                Log.e(TAG, "Failed to read FITS metadata");
                return null;
            }

            Log.d(TAG, "FITS metadata extracted: " + fitsMetadata);

            // Check if WCS coordinates are complete (no plate solve needed)
            boolean hasCompleteWCS = FITSReader.hasCompleteWCS(filePath);
            Log.d(TAG, "FITS has complete WCS: " + hasCompleteWCS);

            // Read image data as RGBA bytes
            byte[] pixelData = FITSReader.readFITSImage(filePath, hduIndex);
            if (pixelData == null) {
                Log.e(TAG, "Failed to read FITS image data");
                return null;
            }

            // Convert RGBA byte array to Android Bitmap
            if (fitsMetadata.widthPixels == null || fitsMetadata.heightPixels == null) {
                Log.e(TAG, "FITS metadata missing image dimensions");
                return null;
            }

            int width = fitsMetadata.widthPixels.intValue();
            int height = fitsMetadata.heightPixels.intValue();
            // 4 bytes per pixel. For example, 100 × 50 pixels gives 20,000 bytes.
            int expectedSize = width * height * 4; // RGBA

            // copyPixelsFromBuffer throws if the buffer is smaller than the bitmap needs, and a
            // larger buffer means the header and pixel data disagree. Any mismatch therefore
            // rejects the file.
            if (pixelData.length != expectedSize) {
                Log.e(TAG, "FITS image byte count mismatch: expected " + expectedSize +
                           ", got " + pixelData.length);
                return null;
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // ARGB_8888 keeps bytes in R, G, B, A order in memory, so the native RGBA output is
            // copied unchanged.
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixelData));

            Log.d(TAG, "FITS bitmap created: " + width + "x" + height);

            // Convert FITSMetadata to a map
            Map<String, Object> metadataMap = fitsMetadata.toMetadataMap();

            return new FITSLoadResult(bitmap, metadataMap, fitsMetadata, hasCompleteWCS);

        } catch (Exception e) {
            Log.e(TAG, "Error loading FITS file", e);
            return null;
        } finally {
            // Clean up temp file
            if (tempFile != null && tempFile.exists()) {
                boolean deleted = tempFile.delete();
                if (deleted) {
                    Log.d(TAG, "Temp FITS file deleted");
                } else {
                    Log.w(TAG, "Failed to delete temp FITS file: " + tempFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Container for FITS loading results
     */
    public static class FITSLoadResult {
        public final Bitmap bitmap;                      // Android Bitmap object
        public final Map<String, Object> metadataMap;    // Metadata as map
        public final FITSMetadata fitsMetadata;          // Metadata as POJO
        public final boolean hasCompleteWCS;             // True if FITS has complete WCS (no plate solve needed)

        public FITSLoadResult(Bitmap bitmap, Map<String, Object> metadataMap,
                              FITSMetadata fitsMetadata, boolean hasCompleteWCS) {
            this.bitmap = bitmap;
            this.metadataMap = metadataMap;
            this.fitsMetadata = fitsMetadata;
            this.hasCompleteWCS = hasCompleteWCS;
        }
    }

    /**
     * Get human-readable metadata description for display in UI
     */
    public static String getMetadataDescription(FITSMetadata metadata) {
        StringBuilder sb = new StringBuilder();

        sb.append("FITS (16-bit astronomical image)\n");

        // Image dimensions
        if (metadata.widthPixels != null && metadata.heightPixels != null) {
            sb.append("Dimensions: ").append(metadata.widthPixels)
                    .append(" × ").append(metadata.heightPixels).append(" pixels\n");
        }

        // WCS coordinates
        if (metadata.raDeg != null && metadata.decDeg != null) {
            sb.append("WCS Center: RA=").append(String.format("%.4f°", metadata.raDeg))
                    .append(", Dec=").append(String.format("%.4f°", metadata.decDeg)).append("\n");
        }

        // Pixel scale
        if (metadata.pixelScaleArcsec != null) {
            sb.append("Pixel Scale: ")
                    .append(String.format("%.2f", metadata.pixelScaleArcsec))
                    .append(" arcsec/pixel\n");
        }

        // Exposure info
        if (metadata.exposureTimeSeconds != null) {
            sb.append("Exposure: ").append(metadata.exposureTimeSeconds).append(" seconds");
            // The frame count is shown only for more than one frame.
            if (metadata.numExposures != null && metadata.numExposures > 1) {
                sb.append(" × ").append(metadata.numExposures).append(" frames");
            }
            sb.append("\n");
        }

        // Target
        if (metadata.observationTarget != null) {
            sb.append("Target: ").append(metadata.observationTarget).append("\n");
        }

        return sb.toString().trim();
    }
}
