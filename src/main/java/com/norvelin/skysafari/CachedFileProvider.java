package com.norvelin.skysafari;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

/**
 * Read-only provider that lets other apps read files the app puts in its cache directory, so they
 * can be shared: content://AUTHORITY/&lt;file name&gt; gives the file of that name directly in the
 * cache directory. Only the name counts; other paths are not served.
 */
public class CachedFileProvider extends ContentProvider {
    public static final String AUTHORITY = "com.norvelin.skysafari.provider.cachedfiles";

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The cache file the uri names, or null when it names none. */
    private File fileForUri(Uri uri) {
        if (getContext() == null || uri == null || !AUTHORITY.equals(uri.getAuthority()))
            return null;
        String name = uri.getLastPathSegment();
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")
                || name.indexOf('/') >= 0 || uri.getPathSegments().size() != 1)
            return null;
        return new File(getContext().getCacheDir(), name);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = fileForUri(uri);
        if (file == null || !file.isFile())
            throw new FileNotFoundException("No cached file for " + uri);
        if (mode != null && !mode.equals("r"))
            throw new FileNotFoundException("Cached files are read-only: " + uri);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        File file = fileForUri(uri);
        if (file == null)
            return null;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = null;
        if (dot >= 0)
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return (type != null) ? type : "application/octet-stream";
    }

    /** Answers the name and size of the file, the columns receiving apps ask for. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = fileForUri(uri);
        if (file == null || !file.isFile())
            return null;
        if (projection == null)
            projection = new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        MatrixCursor cursor = new MatrixCursor(projection, 1);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(projection[i]))
                row[i] = file.getName();
            else if (OpenableColumns.SIZE.equals(projection[i]))
                row[i] = file.length();
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Cached files are read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Cached files are read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Cached files are read-only");
    }
}
