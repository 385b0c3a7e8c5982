package com.norvelin.skysafari;

import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Validates remote image URLs before download.
 * Uses extension-based validation for common formats (zero-network),
 * with HTTP HEAD request fallback for URLs without a recognised extension.
 */
public class RemoteImageValidator {
    private static final String TAG = "RemoteImageValidator";
    /**
     * Like the download client, these limits apply to connecting and to each read of the HEAD
     * request separately.
     */
    private static final int TIMEOUT_SECONDS = 20;

    // Acceptable MIME types (case-insensitive)
    private static final Set<String> ACCEPTABLE_MIME_TYPES = new HashSet<>(Arrays.asList(
            "image/jpeg",
            "image/jpg",
            "image/png",
            "image/tiff",
            "image/tif",
            "image/fits",
            "image/fit",
            "application/fits"
    ));

    // Acceptable file extensions (lowercase, no dot)
    private static final Set<String> ACCEPTABLE_EXTENSIONS = new HashSet<>(Arrays.asList(
            "jpg",
            "jpeg",
            "png",
            "tiff",
            "tif",
            "fits",
            "fit",
            "fts"
    ));

    private final OkHttpClient httpClient;

    /**
     * Callback interface for validation results.
     */
    public interface ValidationCallback {
        void onValidationComplete(ValidationResult result);
    }

    /**
     * Result of URL validation.
     */
    public static class ValidationResult {
        public final boolean isValid;
        public final String errorMessage;
        public final String contentType;

        private ValidationResult(boolean isValid, String errorMessage, String contentType) {
            this.isValid = isValid;
            this.errorMessage = errorMessage;
            this.contentType = contentType;
        }

        public static ValidationResult success(String contentType) {
            return new ValidationResult(true, null, contentType);
        }

        public static ValidationResult failure(String errorMessage) {
            return new ValidationResult(false, errorMessage, null);
        }
    }

    public RemoteImageValidator() {
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Extracts file extension from URL by parsing the URL path.
     * Strips query strings and fragments before extracting extension.
     * @param url Source URL to extract extension from
     * @return File extension without dot, as written in the URL, or null if no valid extension found
     */
    private String getFileExtension(String url) {
        if (url == null) return null;

        // Remove query string and fragment
        int queryIndex = url.indexOf('?');
        if (queryIndex != -1) {
            url = url.substring(0, queryIndex);
        }
        int fragmentIndex = url.indexOf('#');
        if (fragmentIndex != -1) {
            url = url.substring(0, fragmentIndex);
        }

        // Find last dot in filename portion
        int lastDotIndex = url.lastIndexOf('.');
        int lastSlashIndex = url.lastIndexOf('/');

        // Check if dot is in filename (not in path) and there's content after dot
        if (lastDotIndex > lastSlashIndex && lastDotIndex < url.length() - 1) {
            return url.substring(lastDotIndex + 1);
        }

        return null;
    }

    /**
     * Maps common file extensions to MIME types.
     * @param extension File extension without dot
     * @return MIME type string
     */
    private String getMimeTypeForExtension(String extension) {
        // Try Android's built-in MIME type map first
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // Precondition: extension is non-null. A value found by MimeTypeMap is returned without
        // being checked against ACCEPTABLE_MIME_TYPES.
        String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        if (mimeType != null) {
            return mimeType;
        }

        // Fallback mapping for formats not in Android's map
        switch (extension.toLowerCase(Locale.US)) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "tiff":
            case "tif":
                return "image/tiff";
            case "fits":
            case "fit":
            case "fts":
                return "image/fits";
            default:
                // Unreachable from validateImageUrl, which passes only acceptable extensions.
                return "application/octet-stream";
        }
    }

    /**
     * Checks if extension is in the set of acceptable extensions.
     * @param extension File extension without dot (case-insensitive)
     * @return true if extension is acceptable, false otherwise
     */
    public static boolean isAcceptableExtension(String extension) {
        // Null is rejected rather than thrown on.
        if (extension == null) {
            return false;
        }
        return ACCEPTABLE_EXTENSIONS.contains(extension.toLowerCase(Locale.US));
    }

    /**
     * Checks if MIME type is in the set of acceptable MIME types.
     * @param mimeType MIME type string (case-insensitive)
     * @return true if MIME type is acceptable, false otherwise
     */
    public static boolean isAcceptableMimeType(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        return ACCEPTABLE_MIME_TYPES.contains(mimeType.toLowerCase(Locale.US));
    }

    /**
     * Performs asynchronous HTTP HEAD request to check Content-Type header.
     * @param url Source URL to check
     * @param callback Callback for result
     */
    private void performHeadRequest(String url, ValidationCallback callback) {
        final Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", "SkySafari/1.0")
                .head()
                .build();

        // The result arrives on an OkHttp background thread, unlike the fast path, which answers
        // on the caller's thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "HEAD request failed", e);
                callback.onValidationComplete(ValidationResult.failure("The remote resource could not be validated."));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The finally closes the response on every path, including the early returns.
                try {
                    // Check HTTP status
                    if (!response.isSuccessful()) {
                        Log.w(TAG, "HEAD request returned status: " + response.code());
                        callback.onValidationComplete(ValidationResult.failure("The remote resource is not accessible or acceptable."));
                        return;
                    }

                    // Check Content-Type header
                    String contentType = response.header("Content-Type");
                    if (contentType == null || contentType.isEmpty()) {
                        Log.w(TAG, "No Content-Type header found");
                        callback.onValidationComplete(ValidationResult.failure("The remote resource did not provide a content type."));
                        return;
                    }

                    // Extract base MIME type (ignore charset, etc.)
                    String mimeType = contentType;
                    int semicolonIndex = contentType.indexOf(';');
                    if (semicolonIndex != -1) {
                        mimeType = contentType.substring(0, semicolonIndex);
                    }
                    mimeType = mimeType.trim().toLowerCase(Locale.US);

                    if (isAcceptableMimeType(mimeType)) {
                        Log.d(TAG, "Content-Type validation succeeded: " + mimeType);
                        // The reported content type is the normalised base type, not the raw
                        // header.
                        callback.onValidationComplete(ValidationResult.success(mimeType));
                    } else {
                        Log.w(TAG, "Unacceptable Content-Type: " + mimeType);
                        callback.onValidationComplete(ValidationResult.failure("The remote resource is not an acceptable image type."));
                    }

                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Validates a remote image URL without downloading the file.
     * Uses fast path (extension check) when possible, HTTP HEAD request otherwise.
     * @param url Source URL to validate
     * @param callback Callback for validation result
     */
    public void validateImageUrl(String url, ValidationCallback callback) {
        // Fast path: Check extension first (zero-network)
        String extension = getFileExtension(url);
        // This path trusts the URL text alone and makes no request. An unlisted extension such as
        // "gif" is not rejected here; it goes to HEAD, where the server's Content-Type decides.
        if (extension != null && ACCEPTABLE_EXTENSIONS.contains(extension.toLowerCase(Locale.US))) {
            // Extension is clear and acceptable - no HTTP needed
            Log.d(TAG, "Fast path validation succeeded for extension: " + extension);
            String mimeType = getMimeTypeForExtension(extension);
            // The callback runs synchronously, before validateImageUrl returns.
            callback.onValidationComplete(ValidationResult.success(mimeType));
            return;
        }

        // Slow path: Perform HEAD request for unrecognised or missing extension
        Log.d(TAG, "Extension validation failed, performing HEAD request for: " + url);
        performHeadRequest(url, callback);
    }
}
