/*
 * Downloads a queue of files one after another on a background thread and drives a shared progress
 * dialog from combined byte counts. Callers queue each file with addFile, giving its expected
 * size, before execute; those sizes sum to totalContentLength, the progress denominator.
 * downloadURL publishes single-entry maps of file path to bytes from the worker thread.
 * onProgressUpdate receives them on the UI thread, tracking the current file and the expected
 * bytes of the files before it. Subclasses provide the progress dialog.
 */
package com.norvelin.skysafari;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

abstract class DataDownloaderAsyncTask extends AsyncTask<Void, HashMap<String, Long>, Boolean> {
    private static final String TAG = "DataDownloaderAsyncTask";
    protected String currentFilePath;
    /**
     * Expected size of the file now downloading; it moves into totalBytesRead when the next file
     * starts.
     */
    protected long currentFileLength = 0;
    protected MaterialProgressDialog downloadProgressDialog;
    /**
     * Sum of the expected sizes of the files started before the current one, not the bytes
     * actually received.
     */
    protected long totalBytesRead = 0;
    protected long totalContentLength = 0;
    protected long lastUpdateTime = 0;
    private ArrayList<FileDownload> filesToDownload;

    /**
     * The list is created on the first call.
     */
    public void addFile(String url, File targetFile, long fileSize) {
        if (filesToDownload == null) {
            filesToDownload = new ArrayList<FileDownload>();
        }
        totalContentLength += fileSize;
        FileDownload fileDownload = new FileDownload(url, targetFile, fileSize);
        filesToDownload.add(fileDownload);
    }

    @Override
    protected Boolean doInBackground(Void... v) {
        // The task succeeds only if every file was downloaded; a single failed
        // download makes the whole task execution unsuccessful.
        boolean retVal = false;
        int count = 0;
        long fileOffset = 0;
        // Files run in the order they were added. A cancel stops the loop before the next file,
        // leaving count short, so the result is false; e.g. three files with two successes also
        // return false.
        for (FileDownload fileDef : filesToDownload) {
            if (isCancelled()) {
                break;
            }
            String filename = fileDef.targetFile.getAbsolutePath();
            long size       = fileDef.expectedFileSize;
            boolean success = downloadURL(fileDef.sourceURL, filename, fileOffset);
            if (success) {
                count++;
            }
            fileOffset += size;
        }
        retVal = (count >= filesToDownload.size()) ? true : false;
        return retVal;
    }

    /**
     * Returns true only when the body was read to its end without an exception and the task wasn't
     * cancelled. It first publishes 0 for the file, which onProgressUpdate takes as the switch to
     * this file. Then it publishes the running byte count, and at the end the content length, or
     * -1 after an exception.
     */
    protected boolean downloadURL(String url, String filename, long fileOffset) {
        HashMap<String, Long> fileMap = new HashMap<String, Long>();
        fileMap.put(filename, 0L);
        // Each publish sends a copy, because fileMap keeps changing here while the UI thread reads
        // earlier values later.
        this.publishProgress(new HashMap<String, Long>(fileMap));
        boolean success = false;
        InputStream in = null;
        OutputStream out = null;
        URLConnection conn = null;

        try {
            // This static setting applies to every HttpURLConnection created afterwards, not only
            // this one.
            HttpURLConnection.setFollowRedirects(true);
            URL downloadURL = new URL(url);

            conn = downloadURL.openConnection();
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).setInstanceFollowRedirects(true);
            }
            // getContentLength gives -1 when the server sends no length; the final publish is then
            // negative and leaves the bar unchanged.
            long contentLength = conn.getContentLength();
            Log.d(TAG, "Downloading " + contentLength + " bytes");
            in = new BufferedInputStream(conn.getInputStream(), 16384);
            File file = new File(filename);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                // Create the directory
                boolean ret = dir.mkdirs();
                if (!ret)
                    Log.e(TAG, "Failed to create parent directory: " + dir.getAbsolutePath());
            }
            out = new FileOutputStream(filename);
            final int BUFFER_SIZE = 16384;
            byte buffer[] = new byte[BUFFER_SIZE];
            int count = 0;
            long totalRead = 0;
            // Starting at 0 makes the first chunk publish at once, and later ones at most about
            // once a second.
            long lastPublishTime = 0;
            // Cancellation is checked between reads, and a cancelled download leaves the loop
            // early and its partial file is deleted below.
            while (!isCancelled()) {
                count = in.read(buffer, 0, BUFFER_SIZE);
                if (count == -1) {
                    break;
                }
                if (count > 0) {
                    totalRead += count;
                    out.write(buffer, 0, count);
                }
                long thisTime = System.currentTimeMillis();
                long elapsed = thisTime - lastPublishTime;
                if (elapsed > 1000) {
                    fileMap.put(filename, totalRead);
                    this.publishProgress(new HashMap<String, Long>(fileMap));
                    lastPublishTime = thisTime;
                }
            }
            in.close();
            out.flush();
            out.close();
            // Sanity check
            file = new File(filename);
            long actualLength = file.length();
            if (actualLength != contentLength) {
                Log.i(TAG, "Download file: expected length = " + contentLength + "; received length = : " + actualLength);
            }
            // A length mismatch is only logged. A read loop that ends without an exception
            // or cancellation counts as success.
            success = !isCancelled();
            if (!success) {
                file.delete();
            }
            fileMap.put(filename, contentLength);
        } catch (Exception e) {
            fileMap.put(filename, -1L);
            e.printStackTrace();
        } finally {
            try {
                // Closing again after the closes in the try does no harm; this covers the paths
                // that threw before reaching them.
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
            try {
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
        }
        this.publishProgress(new HashMap<String, Long>(fileMap));
        return success;
    }

    /**
     * Worked example: files of 100 and 300 bytes (total 400), dialog max 100. The 0 for the first
     * file moves currentFileLength 0 into totalBytesRead and sets it to 100, and 50 bytes read
     * then show 100*(0+50)/400 = 12. The 0 for the second file adds 100, so 150 bytes read show
     * 100*(100+150)/400 = 62. A -1 leaves the bar unchanged.
     */
    @Override
    protected void onProgressUpdate(HashMap<String, Long>[] values) {
        long totalRead = 0;
        if (values.length > 0) {
            HashMap<String, Long> fileRead = values[0];
            Iterator keyIterator = fileRead.keySet().iterator();
            if (keyIterator.hasNext()) {
                currentFilePath = (String) keyIterator.next();
                Long len = fileRead.get(currentFilePath);
                if (len != null) {
                    totalRead = len;
                    if (totalRead == 0) {
                        for (FileDownload fileDef : filesToDownload) {
                            if (currentFilePath.equals(fileDef.targetFile.getAbsolutePath())) {
                                totalBytesRead += currentFileLength;
                                currentFileLength = fileDef.expectedFileSize;
                            }
                        }
                    }
                }
            }
        }
        if (downloadProgressDialog != null && totalRead >= 0) {
            int max = downloadProgressDialog.getMax();
            // totalBytesRead is long, so the product is computed in long arithmetic and large
            // totals don't overflow int before the division.
            int percent = (int)(max * (totalBytesRead + totalRead) / totalContentLength);
            downloadProgressDialog.setProgress(percent);
        }
    }

    /**
     * One queued download: source URL, target file and the expected size used for progress.
     */
    private class FileDownload {
        long expectedFileSize;
        File targetFile;
        String sourceURL;
        FileDownload(String url, File file, long length) {
            this.sourceURL = url;
            this.targetFile = file;
            this.expectedFileSize = length;
        }
    }
}
