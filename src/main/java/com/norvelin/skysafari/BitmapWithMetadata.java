/*
 * Pairs a bitmap with a map of EXIF attributes and an optional location, writes them to a plain
 * file, an existing content URI or a new MediaStore image record, and can read a fixed set of EXIF
 * tags back from a URI. Every write path first compresses the bitmap and closes the stream, then
 * reopens the same target through a ParcelFileDescriptor and calls saveMetadataAsExifData, so the
 * tags are written onto the already-encoded image. The location choice is fixed by the constructor
 * used. mediaUri is shared state: save() and saveToDisk write to it, and saveToPhotoGallery sets
 * it to the inserted record or clears it on failure.
 */
package com.norvelin.skysafari;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class BitmapWithMetadata {
    private Bitmap bitmap;
    /**
     * Keys are used as EXIF tag names via toString(); entries with null values are skipped when
     * writing.
     */
    private Map metadataMap;
    /**
     * When true, GPS tags are written even if metadataMap is null, because the early return in
     * saveMetadataAsExifData needs both to be absent.
     */
    private boolean addLocationDataToExif;
    private double latitudeInDegrees; // Whether or not the current location can be found by the phone, the SkyChart current location
                                      // is always known, so we need to have the location data ready in case we cant find the user's
                                      // current location before the draw occurs.
    private double longitudeInDegrees;
    /**
     * When non-null this wins over the latitude/longitude fields; it is null for the radians
     * constructor and for the settings constructor only when no last location exists.
     */
    private Location location;
    boolean hasTriedToLoad = false;
    /**
     * Target of save() and saveToDisk; saveToPhotoGallery replaces it with the newly inserted
     * record.
     */
    Uri mediaUri;
    /**
     * Used by save() only when mediaUri is null.
     */
    File mediaFile;
    private static final String TAG = "BitmapWithMetadata";

    /**
     * Tag names with no ExifInterface constant; they are among the keys copied by
     * loadMetadataFromExifData.
     */
    public static final String kCGImagePropertyExifSourceImageNumberOfCompositeImage = "SourceImageNumberOfCompositeImage";
    public static final String kCGImagePropertyExifCompositeImage = "CompositeImage";

    /**
     * addLocationDataToExif stays false here, so only the map is written as EXIF.
     */
    BitmapWithMetadata(Bitmap bitmap, Map metadataMap) {
        this.bitmap = bitmap;
        this.metadataMap = metadataMap;
    }

    /**
     * The radians are converted once here, and location is left null so saving takes the
     * setLatLong branch.
     */
    BitmapWithMetadata(Bitmap bitmap, Map metadataMap, double latitudeInRadians, double longitudeInRadians) {
        this.bitmap = bitmap;
        this.metadataMap = metadataMap;
        this.addLocationDataToExif = true;
        this.latitudeInDegrees = AstroLib.RAD_TO_DEG(latitudeInRadians);
        this.longitudeInDegrees = AstroLib.RAD_TO_DEG(longitudeInRadians);
        this.location = null;
    }

    /**
     * With location requested, the last known device location is taken from settings; if there is
     * none, the chart coordinates are cast to float and converted instead.
     */
    BitmapWithMetadata(Bitmap bitmap, Map metadataMap, boolean addLocationDataToExif) {
        this.bitmap = bitmap;
        this.metadataMap = metadataMap;
        this.addLocationDataToExif = addLocationDataToExif;

        if (this.addLocationDataToExif) {
            this.location = SkySafariActivity.currentInstance.settings.getLastLocation();
            if (this.location == null) {
                this.latitudeInDegrees = AstroLib.RAD_TO_DEG((float) SkyChart.getLatitude());
                this.longitudeInDegrees = AstroLib.RAD_TO_DEG((float) SkyChart.getLongitude());
            }
        }
    }

    /**
     * Holds only a URI; bitmap is null, so a later save() through saveToMediaUri writes nothing.
     */
    BitmapWithMetadata(Uri uri) {
        this.mediaUri = uri;
    }

    /**
     * Returns null when opening fails with an IOException or the resolver gives no descriptor, and
     * an empty map when none of the listed tags are present; the descriptor is closed in finally
     * even if reading throws.
     */
    static Map loadExifDataAsMap(Uri uri, Context context) {
        BitmapWithMetadata bitmapWithMetadata = new BitmapWithMetadata(uri);

        ContentResolver resolver = context.getContentResolver();

        try {
            ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r");
            if (pfd != null) {
                try {
                    return bitmapWithMetadata.loadMetadataFromExifData(pfd);
                } finally {
                    pfd.close();
                }
            }
        } catch (IOException e) {
            Log.w(TAG, e.toString());
        }

        return null;
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Reads metadata from the image's EXIF (Exchangeable Image File Format) data.
     * Currently we are only taking some values out of here.  Add in additional values as necessary if we find
     * something we want out here.
     * @param pfd The file descriptor to the opened media file to load metadata from
     * @return Returns a map with any relevant metadata (keys and values) retrieved from the image parameter.
     * @throws IOException
     */
    Map loadMetadataFromExifData(ParcelFileDescriptor pfd) throws IOException {
        // Only these tags are copied; any other EXIF data in the image is ignored.
        final String[] exifKeysToCopy = {
                ExifInterface.TAG_IMAGE_UNIQUE_ID,
                ExifInterface.TAG_EXPOSURE_TIME,
                ExifInterface.TAG_ISO_SPEED_RATINGS,
                ExifInterface.TAG_XMP,
                ExifInterface.TAG_DATETIME_ORIGINAL,
                kCGImagePropertyExifSourceImageNumberOfCompositeImage,
                kCGImagePropertyExifCompositeImage,
                ExifInterface.TAG_GPS_VERSION_ID,
                ExifInterface.TAG_GPS_LATITUDE_REF,
                ExifInterface.TAG_GPS_LATITUDE,
                ExifInterface.TAG_GPS_LONGITUDE_REF,
                ExifInterface.TAG_GPS_LONGITUDE,
                ExifInterface.TAG_GPS_ALTITUDE_REF,
                ExifInterface.TAG_GPS_ALTITUDE,
                ExifInterface.TAG_GPS_PROCESSING_METHOD,
                ExifInterface.TAG_GPS_SPEED_REF,
                ExifInterface.TAG_GPS_SPEED,
                ExifInterface.TAG_GPS_DATESTAMP,
                ExifInterface.TAG_GPS_TIMESTAMP,
                ExifInterface.TAG_CONTRAST
        };

        FileDescriptor fd = pfd.getFileDescriptor();
        ExifInterface newExif = new ExifInterface(fd);

        HashMap map = new HashMap();
        // Absent tags are left out rather than stored as null, so callers can test containsKey.
        for (String key : exifKeysToCopy) {
            String value = newExif.getAttribute(key);
            if (value != null) map.put(key, value);
        }

        return map;
    }

    /**
     * mediaUri is tried before mediaFile; if both are null nothing is written and the result is
     * still true.
     */
    public boolean save() {
        try {
            if (mediaUri != null) {
                saveToMediaUri(mediaUri, Bitmap.CompressFormat.PNG);    // PNG maintains alpha transparency, important!
            }
            else if (this.mediaFile != null) {
                saveToFile(this.mediaFile, Bitmap.CompressFormat.PNG);
            }

            return true;
        }
        catch (IOException e) {
            Log.w(TAG, e.toString());
        }

        return false;
    }

    /**
     * Writes the metadata map and, if requested, the location into the file's EXIF data.
     * @param pfd The file descriptor to the opened media file to write metadata to
     * @throws IOException
     */
    void saveMetadataAsExifData(ParcelFileDescriptor pfd) throws IOException {
        // With no map and no location there are no tags to write, so the file is not reopened by
        // ExifInterface.
        if (metadataMap == null && !addLocationDataToExif) return;   // Nothing for us to do

        ExifInterface newExif = new ExifInterface(pfd.getFileDescriptor());

        if (metadataMap != null) {
            for (Object key : metadataMap.keySet()) {
                Object newValue = metadataMap.get(key);
                if (newValue == null) continue;
                newExif.setAttribute(key.toString(), newValue.toString());
            }
        }

        // Prefer the device location; otherwise fall back to the cached chart coordinates
        if (this.addLocationDataToExif) {
            if (this.location != null) {
                newExif.setGpsInfo(this.location);
            }
            else {
                newExif.setLatLong(this.latitudeInDegrees, this.longitudeInDegrees);
            }
        }

        // Rewrites the file through the descriptor, which is why every caller opens it read-write.
        newExif.saveAttributes();
    }

    /**
     * Queries every row of the external files table and looks for the one whose _ID equals the
     * last path segment of mediaUri; for a URI ending in /media/42 the row with id "42" matches.
     * The bitmap is rewritten as JPEG at quality 80, and EXIF is written only when metadataMap is
     * non-null, so location alone is not saved here. Returns the bitmap on a match, otherwise
     * null.
     */
    public Bitmap saveToDisk() {
        Cursor cursor = null;
        try {
            final Uri uri = MediaStore.Files.getContentUri("external");
            cursor = SkySafariActivity.currentInstance.getContentResolver().query(
                    uri,
                    null,
                    null,
                    null,
                    null);

            if(0 != cursor.getCount()) {
                // iterate cursor to find the media item matching mediaUri and overwrite it
                while (cursor.moveToNext()) {
                    int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                    // A missing _ID column falls back to the first column.
                    if (idIndex < 0) idIndex = 0;
                    // _ID at index 0 for file
                    String id = cursor.getString(idIndex);
                    String[] s = mediaUri.toString().split("/");
                    if (id.equals(s[s.length - 1])) {
                        // Mode "rwt" truncates the item, so no bytes of a larger previous image
                        // remain after the new data.
                        OutputStream ostream =
                                SkySafariActivity.currentInstance.getContentResolver().openOutputStream(
                                        mediaUri,
                                        "rwt");
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream);
                        } finally {
                            ostream.close();
                        }

                        // The output stream has already been closed, so the EXIF pass sees the
                        // complete JPEG.
                        if (metadataMap != null) {
                            ParcelFileDescriptor pfd = SkySafariActivity.currentInstance.getContentResolver().openFileDescriptor(this.mediaUri, "rw");
                            try {
                                this.saveMetadataAsExifData(pfd);
                            } finally {
                                pfd.close();
                            }
                        }

                        return bitmap; // we found and overwritten the media item, return
                    }
                }

                Log.d(TAG, "Cannot open uri");
            }
            else {
                Log.d(TAG, "Bitmap not found");
            }
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }

        return null;
    }

    Uri saveToFile(File file) throws IOException {
        return saveToFile(file, Bitmap.CompressFormat.PNG);    // PNG maintains alpha transparency, important!
    }

    Uri saveToFile(File file, Bitmap.CompressFormat format) throws IOException {
        FileOutputStream outputStream = new FileOutputStream(file);
        Bitmap bitmap = this.getBitmap();

        bitmap.compress(format, 95, outputStream);

        // The stream must be closed before the file is reopened for the EXIF pass, or the encoded
        // data may be incomplete.
        outputStream.flush();
        outputStream.close();

        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
        try {
            saveMetadataAsExifData(pfd);
        } finally {
            pfd.close();
        }

        return Uri.parse("content://" + CachedFileProvider.AUTHORITY + "/" + file.getName());
    }

    void saveToMediaUri(Uri imageUri) throws IOException {
        saveToMediaUri(imageUri, Bitmap.CompressFormat.PNG);    // PNG maintains alpha transparency, important!
    }

    void saveToMediaUri(Uri imageUri, Bitmap.CompressFormat format) throws IOException {
        // A null bitmap returns without writing or throwing, which save() then reports as success.
        if (bitmap == null) return;

        ContentResolver resolver = SkySafariApp.getInstance().getContentResolver();
        OutputStream outputStream = resolver.openOutputStream(imageUri);
        // openOutputStream can return null, so that is turned into an IOException for the caller.
        if (outputStream == null) throw new IOException("Failed to open output stream");
        try {
            // compress returns false rather than throwing when encoding fails, so the false result
            // is turned into an IOException.
            if (!bitmap.compress(format, 95, outputStream)) {
                throw new IOException("Failed to save bitmap");
            }
        } finally {
            outputStream.close();
        }

        ParcelFileDescriptor pfd = resolver.openFileDescriptor(imageUri, "rw");
        try {
            saveMetadataAsExifData(pfd);
        } finally {
            pfd.close();
        }
    }

    /**
     * The display name falls back to the image unique ID from the metadata map; the MIME type is
     * image/png to match the PNG written by saveToMediaUri.
     */
    boolean saveToPhotoGallery(String filename) {
        String imageUniqueId = null;
        if (metadataMap != null) {
            Object object = metadataMap.get(ExifInterface.TAG_IMAGE_UNIQUE_ID);
            if (object != null) imageUniqueId = object.toString();
        }

        if (filename == null && imageUniqueId != null) filename = imageUniqueId;

        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, PhotoGalleryFragment.GALLERY_RELATIVE_LOCATION);

            ContentResolver resolver = SkySafariActivity.currentInstance.getContentResolver();

            try {
                // Inserting creates the gallery record first; its URI is stored so the bitmap and
                // EXIF can be written into it.
                this.mediaUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (this.mediaUri != null) {
                    saveToMediaUri(this.mediaUri, Bitmap.CompressFormat.PNG);
                }
                else {
                    throw new IOException("Failed to create new MediaStore record");
                }
            } catch (IOException e) {
                Log.w(TAG, e.toString());
                // A record that was inserted but could not be written is deleted, and mediaUri is
                // cleared, so no empty gallery entry is left and save() will not target it.
                if (this.mediaUri != null) {
                    resolver.delete(this.mediaUri, null, null);
                    this.mediaUri = null;
                }
                return false;
            }
        }
        catch (Exception e) {
            // Catches exceptions other than IOException, such as runtime errors from building the
            // values or from the resolver, and reports them as failure.
            Log.w(TAG, e.toString());
            return false;
        }

        return true;
    }
}
