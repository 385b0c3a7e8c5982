package com.norvelin.skysafari;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Service for downloading remote images to temporary storage.
 */
public class RemoteImageDownloadService {
    private static final String TAG = "RemoteImageDownload";
    private static final int DOWNLOAD_TIMEOUT_SECONDS = 30;
    private static final int BUFFER_SIZE = 8192;

    private final OkHttpClient httpClient;
    private final Context context;

    /**
     * Callback interface for download progress and completion.
     */
    public interface DownloadCallback {
        /**
         * Called periodically during download to report progress.
         * @param bytesDownloaded Number of bytes downloaded so far
         * @param contentLength Total content length in bytes (-1 if unknown)
         */
        void onProgress(long bytesDownloaded, long contentLength);

        /**
         * Called when download completes or fails.
         * @param result DownloadResult containing success status, file, or error message
         */
        void onComplete(DownloadResult result);
    }

    /**
     * Result of a download operation.
     */
    public static class DownloadResult {
        public final boolean success;
        public final File file;
        public final String errorMessage;

        private DownloadResult(boolean success, File file, String errorMessage) {
            this.success = success;
            this.file = file;
            this.errorMessage = errorMessage;
        }

        public static DownloadResult success(File file) {
            return new DownloadResult(true, file, null);
        }

        public static DownloadResult failure(String errorMessage) {
            return new DownloadResult(false, null, errorMessage);
        }
    }

    public RemoteImageDownloadService(Context context) {
        // Only the application context is kept, so the service can outlive the Activity that
        // created it without holding a reference to it.
        this.context = context.getApplicationContext();

        // The 30 s limits apply to connecting and to each single read, not to the whole transfer,
        // so a slow but steady download is not cut off.
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(DOWNLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(DOWNLOAD_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Creates a temporary file in the app's cache directory.
     * @param fileExtension File extension without dot (e.g., "jpg", "png", "fits")
     * @return Temporary file for download
     * @throws IOException if file creation fails
     */
    private File createTempFile(String fileExtension) throws IOException {
        File cacheDir = context.getCacheDir();
        String timestamp = String.valueOf(System.currentTimeMillis());
        // Names look like remote_image_<millis>_<random>.png; a null or empty extension gives no suffix.
        // Each call reserves its own unique name, even within the same millisecond.
        String filename = "remote_image_" + timestamp + "_";
        String suffix = "";
        if (fileExtension != null && !fileExtension.isEmpty()) {
            suffix = "." + fileExtension;
        }
        // The empty file is created here; the FileOutputStream below writes into it.
        return File.createTempFile(filename, suffix, cacheDir);
    }

    /**
     * Downloads remote image to temporary file.
     * @param url Image URL to download
     * @param fileExtension File extension for temp file (e.g., "jpg", "png", "fits")
     * @param callback Callback for progress and completion
     */
    public void downloadImage(String url, String fileExtension, DownloadCallback callback) {
        Log.d(TAG, "Starting download from: " + url);

        final Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", "SkySafari/1.0")
                .get()
                .build();

        // OkHttp calls both methods on its own background thread, so callbacks must post any UI
        // work themselves.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "Download failed", e);
                // Connection errors and timeouts land here; the caller gets a generic message and
                // the details go only to the log.
                callback.onComplete(DownloadResult.failure("The image could not be downloaded."));
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    Log.w(TAG, "Download returned status: " + response.code());
                    // The response is closed on every early return so its connection is released.
                    response.close();
                    callback.onComplete(DownloadResult.failure("The image could not be downloaded."));
                    return;
                }

                final ResponseBody body = response.body();
                if (body == null) {
                    Log.e(TAG, "Response body is null");
                    response.close();
                    callback.onComplete(DownloadResult.failure("The image could not be downloaded."));
                    return;
                }

                File tempFile = null;
                InputStream inputStream = null;
                FileOutputStream outputStream = null;

                try {
                    // Create temp file
                    tempFile = createTempFile(fileExtension);
                    Log.d(TAG, "Temp file created: " + tempFile.getAbsolutePath());

                    // Download with progress tracking
                    inputStream = body.byteStream();
                    outputStream = new FileOutputStream(tempFile);

                    // Stays -1 when the server sends no length, and is passed on to onProgress as
                    // is.
                    final long contentLength = body.contentLength();
                    long bytesDownloaded = 0;

                    final byte[] buffer = new byte[BUFFER_SIZE];
                    int bytesRead;

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                        bytesDownloaded += bytesRead;

                        // Report progress
                        callback.onProgress(bytesDownloaded, contentLength);
                    }

                    outputStream.flush();

                    Log.d(TAG, "Download complete: " + bytesDownloaded + " bytes");
                    // The caller now owns the file and should remove it with deleteTempFile. The
                    // streams are closed only after this call returns.
                    callback.onComplete(DownloadResult.success(tempFile));

                } catch (IOException e) {
                    Log.e(TAG, "Error writing to temp file", e);

                    // Clean up temp file on error
                    if (tempFile != null && tempFile.exists()) {
                        if (!tempFile.delete()) {
                            Log.w(TAG, "Failed to delete temp file after error: " + tempFile.getAbsolutePath());
                        }
                    }

                    callback.onComplete(DownloadResult.failure("The downloaded image could not be saved."));

                } finally {
                    // Clean up streams and response
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        response.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Error closing streams", e);
                    }
                }
            }
        });
    }

    /**
     * Deletes a temporary file if it exists.
     * @param file File to delete
     */
    public static void deleteTempFile(File file) {
        // Null or already missing files are ignored, so calling this twice does no harm.
        if (file != null && file.exists()) {
            if (file.delete()) {
                Log.d(TAG, "Deleted temp file: " + file.getAbsolutePath());
            } else {
                Log.w(TAG, "Failed to delete temp file: " + file.getAbsolutePath());
            }
        }
    }
}
