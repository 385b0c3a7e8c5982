/*
 * Wraps one downloaded file whose path and URL come from ElementsDownloader. The location is ready
 * only when that file exists and its length equals the expected size. If the file already exists
 * at construction, its own length becomes the expected size, so it is ready at once. Otherwise an
 * AsyncTask fetches the server's content length and stores it when done, and until then the size
 * stays -1 and the location is never ready. Any asset path passed in is ignored; the whole file is
 * always served.
 */
package com.norvelin.skysafari;

import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

class SkySafariDataLocationElements implements SkySafariDataLocation {

    private static String TAG = "SkySafariDataLocationElements";
    private long fileSize = -1;
    private File file;

    public SkySafariDataLocationElements() {
        file = ElementsDownloader.getTargetFile();
        if (file == null || !file.exists()) {
            new FileSizeGetter().execute(getDownloadURL());
        } else {
            fileSize = file.length();
        }
    }

    @Override
    public String getDownloadURL() {
        return ElementsDownloader.getDownloadURL();
    }

    @Override
    public String getDisplayName() {
        return SkySafariApp.retrieveString(R.string.assetupdater_displayname_SkyData_SolarSystem);
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public int getDownloadOrder() {
        // Sorts ahead of locations with order 0 or higher in the download list.
        return -1;
    }

    @Override
    public boolean isReady() {
        // With an expected size of 2,000,000 and a file of 1,500,000 bytes this is false. While
        // the size is still -1, it is false for any existing file.
        return isDownloaded() && fileSize == file.length();
    }

    public boolean isDownloaded() {
        return file != null && file.exists();
    }

    @Override
    public File getTargetFile() {
        return file;
    }

    @Override
    public void initialize() {
        // Picks up the target file if it was not available at construction. It then marks the
        // activity's orbital elements up to date only when the file's length matches the expected
        // size.
        if (file == null) {
            file = ElementsDownloader.getTargetFile();
        }
        if (file != null && file.exists() && fileSize == file.length()) {
            if (SkySafariActivity.currentInstance != null) {
                SkySafariActivity.currentInstance.markOrbitalElementsUpToDate();
            }
        }
    }

    @Override
    public InputStream openInputStreamForAssetAtPath(String asset, boolean logIfNotFound) throws IOException {
        // Unlike the assets location, a missing file is reported by throwing FileNotFoundException
        // rather than returning null.
        AssetFileDescriptor fd = openFdForAssetAtPath(asset, logIfNotFound);
        if (fd == null) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        return fd.createInputStream();
    }

    @Override
    public AssetFileDescriptor openFdForAssetAtPath(String asset, boolean logIfNotFound) throws IOException {
        try {
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            // The descriptor covers the whole file from offset 0, whatever asset name was asked
            // for.
            return new AssetFileDescriptor(descriptor, 0, file.length())  ;
        } catch (FileNotFoundException e) {
            if (logIfNotFound) {
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    public String[] listAssetsForDir(String path) {
        return new String[]{};
    }

    @Override
    public String getLocationId () { return "skydata_solarsystem"; }

    @Override
    public String getDescription() { return ""; }

    @Override
    public String getFallback() {
        // Names the location that callers may use instead; it is the only non-null fallback among
        // the locations shown.
        return "Fallback_SkyData";
    }

    private class FileSizeGetter extends AsyncTask<String, Void, Long> {

        @Override
        protected Long doInBackground(String... strings) {
            // The local fileSize shadows the outer field; the outer field is only set in
            // onPostExecute, once the background work ends.
            String url = strings[0];
            long fileSize = -1;
            URLConnection conn = null;
            try {
                HttpURLConnection.setFollowRedirects(true);
                conn = new URL(url).openConnection();
                if (conn instanceof HttpURLConnection) {
                    ((HttpURLConnection) conn).setInstanceFollowRedirects(true);
                }
                // Stays -1 if the connection fails or the server gives no length; redirects are
                // followed both globally and for this connection.
                fileSize = conn.getContentLength();
            } catch (Exception e) { e.printStackTrace(); }
            finally {
                if (conn instanceof HttpURLConnection) {
                    ((HttpURLConnection) conn).disconnect();
                }
            }
            return fileSize;
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            // Runs after the background step finishes and stores the result in the outer expected
            // size, which isReady and initialize then compare against.
            fileSize = result;
            Log.d(TAG, "SolarSystem.skydat should be " +  fileSize + " bytes");
        }
    }

}
