package com.norvelin.skysafari;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.InputStream;
import java.util.Locale;

/**
 * Utility class for FITS file detection and validation
 */
public class FITSUtils {
    private static final String TAG = "FITSUtils";

    // FITS file magic number - all FITS files start with "SIMPLE"
    private static final byte[] FITS_MAGIC = "SIMPLE".getBytes();

    // Supported FITS file extensions (case-insensitive)
    private static final String[] FITS_EXTENSIONS = {".fits", ".fit", ".fts"};

    /**
     * Check if a URI is a FITS file by examining filename/path
     * @param uri The URI to check
     * @return true if URI appears to be a FITS file
     */
    public static boolean isFITSFile(Uri uri) {
        return isFITSFile(uri, null);
    }

    /**
     * Check if a URI is a FITS file with optional Context for content:// scheme support
     * Uses multiple detection methods:
     * 1. Check the URI string for a FITS extension
     * 2. Query ContentResolver for DISPLAY_NAME (content:// URIs)
     *
     * @param uri The URI to check
     * @param context Optional context for querying content:// URIs (pass null to skip)
     * @return true if URI appears to be a FITS file
     */
    public static boolean isFITSFile(Uri uri, Context context) {
        if (uri == null) {
            Log.d(TAG, "isFITSFile: URI is null");
            return false;
        }

        Log.d(TAG, "isFITSFile: Checking URI: " + uri);

        // Method 1: Check URI string (works for file:// and direct paths)
        String uriString = uri.toString().toLowerCase(Locale.ROOT);
        Log.d(TAG, "isFITSFile: URI string (lowercase): " + uriString);

        // The URI is lowercased with Locale.ROOT so that ".FITS" matches under any device locale
        // (Turkish lowercases "I" to a dotless ı). endsWith runs on the whole URI, so a trailing
        // query or fragment defeats this check.
        for (String ext : FITS_EXTENSIONS) {
            if (uriString.endsWith(ext)) {
                Log.d(TAG, "isFITSFile: FITS extension found in URI string - TRUE");
                return true;
            }
        }

        // Method 2: Query ContentResolver for filename (for content:// URIs)
        if (context != null && "content".equals(uri.getScheme())) {
            String displayName = getFileNameFromContentUri(uri, context);
            if (displayName != null) {
                Log.d(TAG, "isFITSFile: Queried filename: " + displayName);
                String nameLower = displayName.toLowerCase(Locale.ROOT);

                boolean result = false;
                for (String ext : FITS_EXTENSIONS) {
                    if (nameLower.endsWith(ext)) {
                        result = true;
                        break;
                    }
                }
                Log.d(TAG, "isFITSFile: Extension check result: " + result);
                // A found display name decides the result; no further check follows.
                return result;
            } else {
                Log.w(TAG, "isFITSFile: Could not query filename from content URI");
            }
        }

        // Also reached when a content URI's name could not be read.
        Log.d(TAG, "isFITSFile: No FITS extension found - FALSE");
        return false;
    }

    /**
     * Check if a filename has a FITS file extension
     * @param filename The filename to check (can be full path or just filename)
     * @return true if filename appears to be a FITS file
     */
    public static boolean isFITSFile(String filename) {
        if (filename == null) {
            return false;
        }

        String filenameLower = filename.toLowerCase(Locale.ROOT);

        // Check common FITS extensions
        for (String ext : FITS_EXTENSIONS) {
            if (filenameLower.endsWith(ext)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Query filename from ContentResolver for content:// URIs
     *
     * @param uri The content:// URI to query
     * @param context Android context for ContentResolver access
     * @return The filename if found, null otherwise
     */
    private static String getFileNameFromContentUri(Uri uri, Context context) {
        String fileName = null;
        try {
            // A null projection asks for all columns. Providers may return null or throw, and both
            // yield null here.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                return null;
            }

            try {
                if (cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    // -1 when the provider has no DISPLAY_NAME column.
                    if (nameIndex != -1) {
                        fileName = cursor.getString(nameIndex);
                    }
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error querying filename from content URI", e);
        }

        return fileName;
    }

    /**
     * Check if an InputStream contains a valid FITS file
     * Validates by reading magic number "SIMPLE" at the start of file
     *
     * @param inputStream The InputStream to check (must support mark/reset)
     * @return true if stream contains valid FITS data
     */
    public static boolean isValidFITSStream(InputStream inputStream) {
        // The stream stays open and, when reset succeeds, at its original position; the caller
        // owns it. A null stream throws inside the try and gives false.
        try {
            // Ensure stream supports mark/reset for peeking
            if (!inputStream.markSupported()) {
                Log.w(TAG, "Stream does not support mark/reset");
                return false;
            }

            // Mark current position
            inputStream.mark(FITS_MAGIC.length);

            // Read first 6 bytes (magic number)
            byte[] header = new byte[FITS_MAGIC.length];
            // Only a single read is made. Fewer than six bytes, even if more would follow, counts
            // as not FITS.
            int bytesRead = inputStream.read(header);

            // Reset stream to original position
            inputStream.reset();

            // Check if we read enough bytes
            if (bytesRead != FITS_MAGIC.length) {
                return false;
            }

            // Compare with FITS magic number
            for (int i = 0; i < FITS_MAGIC.length; i++) {
                // Compared byte for byte with "SIMPLE" from getBytes(), whose default charset
                // encodes these letters as ASCII on Android.
                if (header[i] != FITS_MAGIC[i]) {
                    return false;
                }
            }

            return true;

        } catch (Exception e) {
            Log.e(TAG, "Error checking FITS magic number", e);
            return false;
        }
    }

    /**
     * Get human-readable format description for FITS files
     * @return String description of FITS format
     */
    public static String getFormatDescription() {
        return "FITS (Flexible Image Transport System)";
    }

    /**
     * Get array of supported FITS file extensions
     * @return Array of extensions without the dot (e.g., "fits")
     */
    public static String[] getSupportedExtensions() {
        // The same extensions as FITS_EXTENSIONS without the dot; both lists must be kept in step.
        return new String[]{"fits", "fit", "fts"};
    }
}
