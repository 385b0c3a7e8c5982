/*
 * Common contract for a source of data files. A location reports what to download, its size and
 * its place in the download order, whether it is ready, and how to finish setup once downloaded.
 * It also serves files through calls shaped like the AssetManager ones.
 */
package com.norvelin.skysafari;

import android.content.res.AssetFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface SkySafariDataLocation {

    public static final String LOCATION_TYPE_ASSETS = "assets";
    public static final String LOCATION_TYPE_OBB = "obb";

    String getDownloadURL();
    String getDisplayName();
    /**
     * The download list treats a negative value as size not yet known.
     */
    long getFileSize();
    /**
     * The download list sorts ascending on this value, so lower numbers appear first.
     */
    int getDownloadOrder();
    boolean isReady();
    File getTargetFile();
    void initialize();

    // implement similar to AssetManager.open()
    InputStream openInputStreamForAssetAtPath(String asset, boolean logIfNotFound) throws IOException;
    // implement similar to AssetManager.openFd()
    AssetFileDescriptor openFdForAssetAtPath(String asset, boolean logIfNotFound) throws IOException;
    // implement similar to AssetManager.list()
    String[] listAssetsForDir(String path);

    public String getLocationId();
    public String getDescription();

    String getFallback();
}
