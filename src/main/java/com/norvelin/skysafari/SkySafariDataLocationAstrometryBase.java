/*
 * Manages a downloadable zip of astrometry index files that is unpacked into a folder under the
 * docs directory. The location counts as ready once that folder has at least one entry. At
 * construction, a ready location reports size 0. Otherwise a background thread asks the server for
 * the zip's content length, which stays -1 until the answer arrives or if the request fails. After
 * download, initialize unpacks the zip off the main thread and deletes it.
 */
package com.norvelin.skysafari;

import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class SkySafariDataLocationAstrometryBase implements SkySafariDataLocation {

    private static final String TAG = "SSDLAstrometryBase";
    /**
     * A system property can replace the host part; the fixed version path is always appended after
     * it.
     */
    private static final String BASE_URL = System.getProperty("skysafari.skydata.baseURL", "http://127.0.0.1:8080/skydata") + "/SkyDataV8/dynamic/";
    private static final String DOWNLOAD_PATH = "astrometrynet/4100/index-4112-4119.zip";
    private static final String DEST_FOLDER = "astrometrynet/4100_base";
    private File destDir;
    private File zipFile;
    /**
     * Written from the background size thread and read from others, so it is volatile; -1 means
     * unknown.
     */
    private volatile long fileSize = -1;

    public SkySafariDataLocationAstrometryBase() {
        File docsDir = new File(Utility.getDocsDir());
        destDir = new File(docsDir, DEST_FOLDER);
        // Creates the destination folder at once, so readiness cannot rest on the folder existing
        // and also checks that it has contents.
        destDir.mkdirs();
        zipFile = new File(docsDir, "astrometrynet/4100_base.download.zip");

        if (isReady()) {
            fileSize = 0;
        } else {
            fetchFileSize();
        }
    }

    private void fetchFileSize() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            HttpURLConnection conn = null;
            try {
                // setFollowRedirects is static and changes the default for every HttpURLConnection
                // in the process, not only this one.
                HttpURLConnection.setFollowRedirects(true);
                conn = (HttpURLConnection) new URL(getDownloadURL()).openConnection();
                conn.setInstanceFollowRedirects(true);
                // getContentLength returns an int and gives -1 when the server sends no usable
                // length, which leaves the size unknown.
                fileSize = conn.getContentLength();
                Log.d(TAG, "Astrometry base index zip should be " + fileSize + " bytes");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
        // shutdown lets the queued task finish, then stops the thread; it does not wait here.
        executor.shutdown();
    }

    @Override
    public String getDownloadURL() {
        return BASE_URL + DOWNLOAD_PATH;
    }

    public File getDestDir() {
        return destDir;
    }

    @Override
    public String getDisplayName() {
        return SkySafariApp.retrieveString(R.string.assetupdater_displayname_AstrometryBase);
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public int getDownloadOrder() {
        return 16;
    }

    @Override
    public boolean isReady() {
        // listFiles returns null for an unreadable folder, so both the null check and the count
        // are needed before the folder counts as ready.
        return destDir.exists() && destDir.isDirectory() && destDir.listFiles() != null && destDir.listFiles().length > 0;
    }

    @Override
    public File getTargetFile() {
        return zipFile;
    }

    @Override
    public void initialize() {
        // Does nothing on the main thread, when already ready, or when no zip is present, so
        // unpacking only happens on a background caller.
        if (!isReady() && zipFile.exists() && Looper.myLooper() != Looper.getMainLooper()) {
            try {
               StoreDataDownloader.extractZip(zipFile, destDir);
               zipFile.delete();
                Log.d(TAG, "Extracted astrometry base index files to " + destDir.getAbsolutePath());
            } catch (IOException e) {
                Log.e(TAG, "Failed to extract astrometry base index files: " + e.getMessage());
                // Removing the folder after a failed unpack stops a partial result from counting
                // as ready; the zip stays, so a later call can try again.
                StoreDataDownloader.deleteRecursive(destDir);
            }
        }
    }

    /**
     * Serves no files of its own: streams and descriptors are null and listings are empty.
     */
    @Override
    public InputStream openInputStreamForAssetAtPath(String asset, boolean logIfNotFound) throws IOException {
        return null;
    }

    @Override
    public AssetFileDescriptor openFdForAssetAtPath(String asset, boolean logIfNotFound) throws IOException {
        return null;
    }

    @Override
    public String[] listAssetsForDir(String path) {
        return new String[0];
    }

    @Override
    public String getLocationId() {
        return "astrometry_base";
    }

    @Override
    public String getDescription() { return ""; }

    @Override
    public String getFallback() {
        return null;
    }
}
