package com.norvelin.skysafari;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** This is the base class for the fragment views that display images */
public abstract class ImageFragment extends CustomTitleFragment {
    private static final String TAG = "ImageFragment";
    private static final boolean LOG_DOWNLOADS = false;

    // Used for storing temporary downloaded images
    private static final String IMAGE_CACHE_NAME = "imageCache";

    Bitmap imageBitmap;
    LinearProgressIndicator loadingProgress;
    protected TextView objectNameTv;
    protected TextView imageDateTv;
    protected TextView imageTimeTv;
    SSImageView exclamationMarkImageView;
    SSTouchImageView touchImageView;

    /** Delete all the items from the image cache */
    public static void flushImageCache() {
        File dir = getImageCacheDir();
        if (dir != null && dir.exists()) {
            File[] ls = dir.listFiles();
            if (ls != null) {
                for (int i = 0; i < ls.length; ++i) {
                    // Deletes only direct entries; a subdirectory that is not empty stays.
                    ls[i].delete();
                }
            }
        }
    }

    /** Returns the directory used for the image cache, or null if none (at this time) */
    private static File getImageCacheDir() {
        // Returns null when there is no activity. A null directory makes createTempFile use the
        // default temporary directory.
        if (SkySafariActivity.currentInstance == null)
            return null;

        // Create a cache directory
        File cacheDir = SkySafariActivity.currentInstance.getCacheDir();
        File imageCacheDir = new File(cacheDir, IMAGE_CACHE_NAME);
        // The result is ignored because mkdir returns false when the directory already exists.
        imageCacheDir.mkdir();

        return imageCacheDir;
    }

    /** Returns a File to store the given URI. */
    private static File getImageCacheFile(Uri uri) {
        File imageCacheDir = getImageCacheDir();
        String fileName = uri.getLastPathSegment();
        try {
            // create a File object for the output file
            return File.createTempFile("temp", fileName, imageCacheDir);
        } catch (IOException e) {
            Log.e(TAG, "getImageCacheFile: " + e.toString());
            return new File(imageCacheDir, fileName);
        }
    }

    static Bitmap getImageRotatedToFitScreen(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // A quarter turn is applied only when the image aspect disagrees with the screen. Square
        // images are never rotated, and every non-landscape orientation is treated like portrait.
        int orientation = SkySafariActivity.currentInstance.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The screen is in a landscape orientation
            if (bitmap.getHeight() > bitmap.getWidth()) {
                // Image is portrait
                return CameraUtil.rotate(bitmap, 90);
            }
        } else {
            if (bitmap.getWidth() > bitmap.getHeight()) {
                // Image is landscape, so rotate it
                return CameraUtil.rotate(bitmap, 90);
            }
        }
        return bitmap;
    }

    Bitmap getImageBitmap() {
        return imageBitmap;
    }

    Button getShareButton() {
        // Returns null here; subclasses that have a share button override this.
        return null;
    }

    void hideExclamationMark() {
        if (exclamationMarkImageView != null) {
            exclamationMarkImageView.setVisibility(View.GONE);
        }
    }

    /** Hide the loading progress */
    void hideProgress() {
        loadingProgress.setVisibility(View.GONE);
    }

    void initializeImageView() {
        touchImageView = mainView.findViewById(R.id.image_imageView);
        loadingProgress = mainView.findViewById(R.id.image_imageProgress);
        exclamationMarkImageView = mainView.findViewById(R.id.image_exclamationmark);
        objectNameTv = mainView.findViewById(R.id.image_targetNameTV);
        imageDateTv = mainView.findViewById(R.id.image_dateTV);
        imageTimeTv = mainView.findViewById(R.id.image_timeTV);
        initializeTitlebar();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The view may not exist yet if the configuration changes before it is created.
        if (mainView != null) {
            refreshImageView();
            refreshButtons();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshImageView();
        refreshButtons();
    }

    /** Called when the buttons need to be refreshed */
    abstract void refreshButtons();

    /** Called when the imageview needs to be refreshed. */
    void refreshImageView() {}

    void setImage(Bitmap bitmap) {
        int numberRotations = 0;
        if (bitmap != null) {
            int orientation = SkySafariActivity.currentInstance.getResources().getConfiguration().orientation;
            if ((orientation == Configuration.ORIENTATION_LANDSCAPE && bitmap.getHeight() > bitmap.getWidth()) ||
                    (orientation != Configuration.ORIENTATION_LANDSCAPE && bitmap.getWidth() > bitmap.getHeight())) {
                numberRotations = 1;
            }
        }
        setImage(bitmap, numberRotations);
    }

    void setImage(Bitmap bitmap, int numberRotations) {
        // The unrotated bitmap is kept even when there is no view. Sharing therefore always uses
        // the original orientation, not the displayed one.
        imageBitmap = bitmap;
        if (bitmap != null && touchImageView != null) {
            if (numberRotations != 0) {
                // The angle is numberRotations times 90 degrees, so 1 gives 90 and 2 gives 180.
                Bitmap rotatedBitmap = CameraUtil.rotate(bitmap, numberRotations * 90);
                touchImageView.setImageBitmap(rotatedBitmap);
            } else {
                touchImageView.setImageBitmap(bitmap);
            }
        }
    }

    void shareImage() {
        shareImage(new BitmapWithMetadata(imageBitmap, null), "", "", getShareButton());
    }

    /**
     * Share the image at the given URI.
     * @param imageUri The Uri of the image to share.
     * @param subject The subject title of the share.
     * @param senderView The view (such as a button) that initiated the sharing.
     */
    void shareImage(Uri imageUri, String subject, Button senderView) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The PNG type matches the ".png" temp file that bitmapWithMetadata.saveToFile writes to.
        shareIntent.setType("image/png");
        SkySafariActivity.currentInstance.startActivity(Intent.createChooser(shareIntent,
                getString(R.string.image_share_via)));
    }

    /** Share this image.
     * @param bitmapWithMetadata The Bitmap containing the image to share.
     * @param saveFileName The name to use for the saved file, or null if using a default name.
     * @param subject The subject of the share.
     * @param senderView The View that initiated the sharing */
    void shareImage(BitmapWithMetadata bitmapWithMetadata, String saveFileName, String subject, Button senderView) {
        if (saveFileName != null) {
            // Ensure that the file name is valid --
            saveFileName = saveFileName.replaceAll("[\\\\/:*?\"<>|]", "_");
        } else {
            saveFileName = SkySafariApp.appName();
        }
        // This check runs before the activity indicator is shown, so returning early leaves
        // nothing to hide.
        if (!Utility.hasNetworkConnection(getActivity(),false)) {
            // Cannot share because no network connection
            String title = getString(R.string.generic_app_nointernetconnection);
            String message = getString(R.string.generic_app_connecttoshare);
            Utility.showAlert(getActivity(), title, message, null);
            return;
        }
        final String finalSaveFileName = saveFileName;
        SkySafariActivity.currentInstance.showActivity(true);
        final String finalSubject = subject;
        final Button finalSenderView = senderView;
        // Writing the file runs off the main thread. The result is posted back to the main looper
        // because the chooser, the alert and the activity indicator are all touched there.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            Uri savedUri;
            try {
                // The sanitized name can still be empty, because shareImage() passes "" and
                // replaceAll leaves "" unchanged. In that case the app name is used as the prefix
                // instead.
                String saveFileName2 = finalSaveFileName == null || finalSaveFileName.length() <= 0 ? SkySafariApp.appName() : finalSaveFileName;
                // The random digits that createTempFile puts between prefix and suffix keep
                // repeated shares of the same name from colliding; for example, "M42_" and ".png"
                // give a file like "M42_123456.png" in the app cache directory.
                File tempFile = File.createTempFile(saveFileName2 + "_", ".png", SkySafariActivity.currentInstance.getCacheDir());
                // The file must outlive this method, because the share target reads it after the
                // chooser opens.
                tempFile.deleteOnExit();
                savedUri = bitmapWithMetadata.saveToFile(tempFile);
            } catch (IOException e) {
                System.err.println(e);
                savedUri = null;
            }
            final Uri tempFileUri = savedUri;
            new Handler(Looper.getMainLooper()).post(() -> {
                // The indicator shown before the work started is hidden here on both the success
                // and the failure path.
                SkySafariActivity.currentInstance.showActivity(false);
                if (tempFileUri != null) {
                    shareImage(tempFileUri, finalSubject, finalSenderView);
                } else {
                    Utility.showAlert(SkySafariActivity.currentInstance,
                            getString(R.string.imagefragment_unable_to_create_image_to_share), null);
                }
            });
        });
        executor.shutdown();
    }

    /** Show the exclamation mark icon */
    void showExclamationMark() {
        if (exclamationMarkImageView != null) {
            exclamationMarkImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asynchronously downloads an image and decodes it to a Bitmap.
     * When the download is complete, onPostExecute method is called.
     */
    static class ImageDownloadAndDecode extends ImageDownloadBase<Bitmap> {
        @Override
        protected Bitmap doInBackground(Uri... uri) {
            File localFile = downloadFileFromUri(uri[0]);
            if (localFile != null) {
                // perform decoding on the downloaded file
                Bitmap bitmap = Utility.decodeBitmapFromFile(localFile);
                // The decoded bitmap is held in memory, so the downloaded file is removed here.
                // ImageDownloader instead leaves its file for the caller.
                localFile.delete();
                return bitmap;
            }
            return null;
        }
    }

    /**
     * Asynchronously downloads an image.
     * When the download is complete, onPostExecute method returns a File for the image.
     */
    static class ImageDownloader extends ImageDownloadBase<File> {
        @Override
        protected File doInBackground(Uri... uri) {
            return downloadFileFromUri(uri[0]);
        }
    }

    /**
     * Asynchronously downloads an image.
     * @param <Result> Specifies whether we're downloading an image or a file
     */
    abstract static class ImageDownloadBase<Result> extends AsyncTask<Uri,Long,Result> {
        private static final String TAG = "ImageFragment.ImageDownloaderBase";
        private boolean USE_FAKE_IMAGE = false;
        private File localFile;
        /**
         * The value is passed unchanged to Utility.downloadURL; it stays -1 unless setTimeoutMs is
         * called before execution.
         */
        private int timeoutMs = -1;

        /** Cancel the downloading, and do it in such a way to delete the partial download.
         */
        void cancelAndInterrupt() {
            // cancel(true) interrupts the worker thread. The partial file is deleted later, in
            // onCancelled, once doInBackground returns.
            cancel(true);
            if (localFile != null) {
                Log.d(TAG, "Requesting cancellation of download of " + localFile.getName());
            }
        }

        protected File downloadDebugFileFromAssets(Uri uri) {
            long startTime = System.currentTimeMillis();
            localFile = getImageCacheFile(uri);
            Log.i(TAG, "Downloading FinalStackedMaster.tiff from: assets to " + localFile.getAbsolutePath());
            try {
                InputStream inputStream = AppActivity.currentActivity.getAssets().open("FinalStackedMaster.tiff");
                OutputStream outputStream = Files.newOutputStream(localFile.toPath());
                byte[] buffer = new byte[1024 * 256];
                for (;;) {
                    int length = inputStream.read(buffer, 0, buffer.length);
                    if (length == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, length);
                }
                inputStream.close();
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                Log.w(TAG, "downloadDebugFileFromAssets: " + e.toString());
            }
            final long stopTime = System.currentTimeMillis();
            double downloadSpeed = (double) localFile.length() / (stopTime-startTime) * 0.001;
            SkySafariActivity.originController.addDownloadSpeedToAverage(downloadSpeed);
            Log.d(TAG, "downloadDebugFileFromAssets: Downloaded " + localFile.getName() + " from: " + uri.toString());
            if (!isCancelled()) {
                return localFile;
            }
            return null;
        }

        /** Downloads the file identified by the URI and stores it in a local temporary file.
         * @param uri The URI to download.
         * @return The file containing the data */
        protected File downloadFileFromUri(Uri uri) {
            long startTime = System.currentTimeMillis();
            localFile = getImageCacheFile(uri);
            boolean downloadOk = Utility.downloadURL(uri.toString(), localFile.getAbsolutePath(), timeoutMs, null);
            if (downloadOk) {
                // we downloaded it successfully
                long stopTime = System.currentTimeMillis();
                // Bytes per millisecond times 0.001 gives megabytes per second; for example,
                // 2,000,000 bytes in 1000 ms gives 2.0.
                double downloadSpeed = (double) localFile.length() / (stopTime - startTime) * 0.001;
                if (SkySafariApp.CELESTRON_ORIGIN && SkySafariActivity.originController != null) {
                    SkySafariActivity.originController.addDownloadSpeedToAverage(downloadSpeed);
                }
                // A cancelled task returns null so no file is handed on; onCancelled deletes the
                // file.
                if (!isCancelled()) {
                    return localFile;
                }
            } else {
                Log.d(TAG, "Failed to download " + uri);
                localFile.delete();
            }
            return null;
        }

        /**
         * Returns true if this will be using a fake image
         */
        boolean isUsingFakeImage() {
            return USE_FAKE_IMAGE;
        }

        /**
         * Intercept the onCancelled call to delete the local file, if it was only partially saved.
         */
        @Override
        protected void onCancelled(Result result) {
            super.onCancelled(result);
            if (localFile != null) {
                Log.d(TAG, "Cancelled download of " + localFile.getName());
                localFile.delete();
            }
        }

        /**
         * Set a timeout for how long the HTTP request should take.
         * @param timeoutMs The timeout value in milliseconds.
         */
        public void setTimeoutMs(int timeoutMs) {
            this.timeoutMs = timeoutMs;
        }

        /**
         * Fake images are disabled; this always clears the flag.
         */
        void setUsingFakeImage(boolean usingFake) {
            USE_FAKE_IMAGE = false;
        }
    }
}
