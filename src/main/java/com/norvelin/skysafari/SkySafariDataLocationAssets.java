/*
 * Serves data straight from the app's bundled assets through AssetManager, so it is always ready
 * and has nothing to download: URL, name and id are null and size and order are 0. Missing files
 * come back as null rather than an exception. Without a Context, all lookups fall back to null or
 * an empty list.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class SkySafariDataLocationAssets implements SkySafariDataLocation {

    private static String TAG = "SkySafariDataLocationAssets";
    private AssetManager assetManager;

    /**
     * With a null context, assetManager stays null; the open methods then return null and
     * listAssetsForDir returns an empty array.
     */
    public SkySafariDataLocationAssets(Context context) {
        if (context == null) {
            return;
        }
        assetManager = context.getAssets();
    }

    @Override
    public String getDownloadURL() {
        return null;
    }

    @Override
    public String getDisplayName() {
        return null;
    }

    @Override
    public long getFileSize() {
        return 0;
    }

    @Override
    public int getDownloadOrder() {
        return 0;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    public boolean isDownloaded() {
        return true;
    }

    @Override
    public File getTargetFile() {
        return null;
    }

    @Override
    public void initialize() {
        /*   no op */
    }

    @Override
    public InputStream openInputStreamForAssetAtPath(String asset, boolean logIfNotFound) throws IOException {
        if (assetManager == null) {
            Log.w(TAG, "openInputStreamForAssetAtPath: no assetManager for " + asset);
            return null;
        }
        try {
            return assetManager.open(asset);
        } catch (FileNotFoundException e) {
            if (logIfNotFound) {
                Log.e(TAG, "openInputStreamForAssetAtPath: can't find " + asset);
                System.out.println(e);
            }
            return null;
        }
    }

    @Override
    public AssetFileDescriptor openFdForAssetAtPath(String asset, boolean logIfNotFound) throws IOException {
        if (assetManager == null) {
            Log.w(TAG, "openFdForAssetAtPath: no assetManager for " + asset);
            return null;
        }
        try {
            // openFd only works for assets stored uncompressed. On failure, a stream probe tells a
            // compressed asset (logged and closed) from one that does not exist. Either way null
            // is returned.
            return assetManager.openFd(asset);
        } catch (FileNotFoundException fe) {
            InputStream is = this.openInputStreamForAssetAtPath(asset, false);
            if (is != null) {
                Log.e(TAG, "openFdForAssetAtPath: file can only be opened as a stream - " + asset);
                is.close();
            } else if (logIfNotFound) {
                Log.e(TAG, "openFdForAssetAtPath: can't find " + asset);
                System.out.println(fe);
            }
            return null;
        }
    }

    @Override
    public String[] listAssetsForDir(String path) {
        try {
            if (this.assetManager != null) {
                return assetManager.list(path);
            } else {
                return new String[]{};
            }
        } catch (IOException e) {
            Log.e(TAG, "listAssetsForDir: can't access " + path);
            System.out.println(e);
            return null;
        }
    }

    @Override
    public String getLocationId() {
        return null;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getFallback() {
        return null;
    }

}
