package com.norvelin.skysafari;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectImage;
import com.norvelin.skysafari.scparse.UserData;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePersistenceManager {

    private static final String TAG = "ImagePersistenceManager";
    public interface Callback { void onSuccess(SkyObjectImage image); void onError(String error); }

    /**
     * A null callback is allowed, and the error is then dropped. A null message becomes "Unknown
     * error", so onError never receives null from here.
     */
    final void fail(Callback cb, String msg) { if (cb != null) cb.onError(msg == null ? "Unknown error" : msg); }

    /**
     * Resolves to "Pictures/SkySafari Images". Every save and SAF recovery writes here, so
     * changing it moves new files only, not existing ones.
     */
    public static final String kSkySafariImagesRelativePath = Environment.DIRECTORY_PICTURES + File.separator + "SkySafari Images";

    private void persistAndSave(Context ctx, PreviewModel model, Bitmap bmp, Callback cb) {
        try {
            AstroBinImageMetadata m = model.metadata;

            // Save bitmap to MediaStore (photo library)
            String fileName = "AstroBin_" + m.hash + ".jpg";
            // The display name "AstroBin_<hash>.jpg" is the name buildExpectedFilenames looks for
            // during SAF recovery. Both must change together, or recovered files will not match.
            Uri googleUri = saveToMediaStore(ctx, bmp, fileName);
            if (googleUri == null) { fail(cb, "MediaStore save failed"); return; }

            SkyObjectID soid = new SkyObjectID();
            SkyObjectHashMap hm = SkyObjectHashMap.createWithSkyObjectID(soid);

            // Use the first subject as the object's identifier
            if (m.subjects != null && !m.subjects.isEmpty()) {
                // Use the first subject (primary target)
                String primarySubject = m.subjects.get(0);
                // Only the first subject is used; the rest appear only in the log below.
                hm.getParseMap().put("catalogNumbers", primarySubject);

                // Mark the object as deep sky
                hm.getParseMap().put("type", "Deep Sky");

                Log.d(TAG, "Populated SkyObjectHashMap with primary subject: " + primarySubject);
            } else {
                Log.w(TAG, "No subjects found in AstroBin metadata, object name will show 'Unsolved Image'");
                // Fall back to validation info
                hm.addValidationInfo();
            }

            // raDeg and decDeg are in degrees, while width, height and orientation already come
            // back in radians.
            double ra = Math.toRadians(m.raDeg);
            double dec = Math.toRadians(m.decDeg);
            double w = m.widthRadians();
            double h = m.heightRadians();
            double o = m.orientationRadians();

            // Create unique ID for this import
            String uuid = java.util.UUID.randomUUID().toString();

            // Build comprehensive metadata for SkyObjectImage
            Map<String, Object> meta = new HashMap<>();
            meta.put("ImageUniqueID", uuid);
            meta.put("ISOSpeedRatings", "0");
            meta.put("CompositeImage", "3");
            meta.put("SourceImageNumberOfCompositeImage", "1 1");

            // Use EXIF DateTimeOriginal format for consistency with other images
            if (m.publishedRaw != null && !m.publishedRaw.isEmpty()) {
                try {
                    // Parse ISO date and convert to EXIF format in UTC
                    java.time.LocalDateTime dt = java.time.LocalDateTime.parse(
                        m.publishedRaw,
                        java.time.format.DateTimeFormatter.ISO_LOCAL_DATE_TIME
                    );
                    // The input is read without a zone and stamped as UTC, so "...T21:30:00"
                    // becomes "... 21:30:00 +0000". Text carrying an offset or a trailing Z fails
                    // ISO_LOCAL_DATE_TIME, and then no date is stored.
                    java.time.format.DateTimeFormatter fmt = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss Z");
                    String exifDate = dt.atOffset(java.time.ZoneOffset.UTC).format(fmt);
                    meta.put("DateTimeOriginal", exifDate);
                } catch (java.time.format.DateTimeParseException e) {
                    // If parsing fails, log and skip
                    Log.w(TAG, "Failed to parse AstroBin published date: " + m.publishedRaw, e);
                }
            }

            // Store AstroBin metadata for tracking/duplicate detection
            meta.put("astroBinImageHash", m.hash);
            // restoreImage and buildExpectedFilenames read the hash from the astroBinImageHash key
            // above; without it an image can be neither re-downloaded nor matched by file name.
            // This ID key carries the same hash value.
            meta.put("astroBinImageID", m.hash);
            if (model.rawJson != null) meta.put("astroBinImageMetadata", model.rawJson);

            SkyObjectImage soImage = SkyObjectImage.createImage(
                    ra, dec, w, h, o, hm, meta, uuid, googleUri.toString()
            );

            // Set observation date from metadata
            String dateTimeOriginal = (String) meta.get("DateTimeOriginal");
            // The key exists only when the date parse above succeeded; otherwise the observation
            // date stays unset.
            if (dateTimeOriginal != null) {
                soImage.setObservationDate(dateTimeOriginal);
            }

            // Set thumbnail BEFORE saving to Parse
            // Use the thumbnail from PreviewModel if available, otherwise use the full bitmap
            if (model.thumbnail != null) {
                soImage.setThumbnailWithBitmap(model.thumbnail);
            } else {
                soImage.setThumbnailWithBitmap(bmp);
            }

            // Mark for display
            soImage.setDisplay(true);

            // Log object detection result for debugging
            try {
                String detectedName = hm.createNameForObject();
                boolean isValid = hm.isValid();
                Log.i(TAG, "AstroBin import - Object detection result:");
                Log.i(TAG, "  Detected name: " + (detectedName != null ? detectedName : "NULL"));
                Log.i(TAG, "  Is valid: " + isValid);
                Log.i(TAG, "  UUID: " + uuid);
                if (m.subjects != null && !m.subjects.isEmpty()) {
                    Log.i(TAG, "  Original subjects: " + String.join(", ", m.subjects));
                }
            } catch (Exception e) {
                Log.w(TAG, "Failed to log object detection result", e);
            }

            // Save to Parse
            soImage.persistForUserData(new SaveCallback() {
                @Override public void done(ParseException e) {
                    if (e != null) { fail(cb, e.getMessage()); return; }
                    // Ensure local in-memory UserData contains this image
                    try {
                        // Add to user data if not already present
                        if (!UserData.currentUserData().getSkyObjectImages().contains(soImage)) {
                            UserData.currentUserData().addObject(soImage, null);
                        }
                        soImage.setGoogleMediaUri(googleUri);
                        UserData.currentUserData().callAllDataListenersWithKey(SkyObjectImage.getDataUpdateKey());
                    } catch (Exception ex) { Log.w(TAG, "Post-save user data update warning: " + ex); }
                    // Reached even when the in-memory update above threw. The photo-library and
                    // local-file paths report onError in that case instead.
                    if (cb != null) cb.onSuccess(soImage);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "persistAndSave error", ex);
            fail(cb, ex.getMessage());
        }
    }

    public void importImage(Context context, PreviewModel model, Callback cb) {
        try {
            AstroBinImageMetadata m = model.metadata;
            // If an object with this hash already exists but no longer has a valid media entry,
            // remove it so we can re-import a fresh copy.
            SkyObjectImage existing = DuplicateDetection.findByHash(m.hash);
            // An existing record whose media still resolves is left alone, and the import proceeds
            // anyway, creating another SkyObjectImage for the same hash. replaceExistingImage
            // removes the old record before importing.
            if (existing != null) {
                Uri existingMedia = existing.resolveMediaUri(context);
                if (existingMedia == null) {
                    Log.i(TAG, "[Import] Removing stale Parse record for hash=" + m.hash);
                    try { UserData.currentUserData().removeObject(existing, null); } catch (Throwable ignored) {}
                    // The stale delete runs in the background with no callback; the download below
                    // starts without waiting for it.
                    existing.deleteInBackground(null);
                }
            }
            // The source is chosen in this order: HD, then regular, then thumbnail. Null and empty
            // strings are skipped, and a null or empty thumbnail URL ends the import with an
            // error.
            String downloadUrl = (m.urlHd != null && !m.urlHd.isEmpty()) ? m.urlHd : (m.urlRegular != null && !m.urlRegular.isEmpty() ? m.urlRegular : m.urlThumb);
            if (downloadUrl == null || downloadUrl.isEmpty()) {
                fail(cb, "No downloadable URL found");
                return;
            }
            Log.i(TAG, "[Import] Starting async download: " + downloadUrl);
            AstroBinApiClient client = new AstroBinApiClient();
            client.fetchImageBytes(downloadUrl, new AstroBinApiClient.BytesCallback() {
                @Override public void onSuccess(byte[] bytes) {
                    if (bytes == null || bytes.length == 0) { fail(cb, "Downloaded 0 bytes"); return; }
                    Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bmp == null) { fail(cb, "Bitmap decode failed"); return; }
                    Log.i(TAG, "[Import] Download complete, size=" + bytes.length + " bytes");
                    persistAndSave(context, model, bmp, cb);
                }
                @Override public void onError(ImportError code, String message) {
                    fail(cb, "Download error (" + code + "): " + message);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "importImage init error", e);
            fail(cb, e.getMessage());
        }
    }

    public void replaceExistingImage(Context context, PreviewModel model, Callback cb) {
        try {
            Log.i(TAG, "[Replace] Full replace for hash: " + model.metadata.hash);

            // Get the existing object
            SkyObjectImage existing = DuplicateDetection.findByHash(model.metadata.hash);
            if (existing == null) {
                fail(cb, "Existing image not found");
                return;
            }

            // Delete old file from MediaStore using the content URI
            Uri oldUri = existing.getGoogleMediaUri();
            // persistAndSave will write AstroBin_<hash>.jpg into the same relative path again, so
            // the old entry is removed first. A failed delete is only logged and the replace
            // continues.
            if (oldUri != null) {
                try {
                    int deleted = context.getContentResolver().delete(oldUri, null, null);
                    Log.i(TAG, "[Replace] Deleted MediaStore rows=" + deleted + " for " + oldUri);
                } catch (Exception e) {
                    Log.w(TAG, "[Replace] Failed to delete MediaStore entry: " + oldUri, e);
                }
            }

            // Delete the Parse object
            try { UserData.currentUserData().removeObject(existing, null); } catch (Throwable ignore) {}
            try {
                // The new import starts only inside the delete callback, so it runs after the old
                // record is gone or the delete has failed. Either way the import goes ahead.
                existing.deleteInBackground(new DeleteCallback() {
                    @Override public void done(ParseException e) {
                        if (e != null) {
                            Log.w(TAG, "[Replace] Parse delete failed (continuing with import): " + e.getMessage());
                        }

                        // Now import the new version
                        importImage(context, model, new Callback() {
                            @Override public void onSuccess(SkyObjectImage image) {
                                if (cb != null) cb.onSuccess(image);
                            }

                            @Override public void onError(String error) {
                                if (cb != null) cb.onError(error);
                            }
                        });
                    }
                });
            } catch (Exception e) {
                // Scheduling the delete failed; import the new version anyway
                Log.w(TAG, "[Replace] Error scheduling Parse delete, continuing with import", e);
                importImage(context, model, new Callback() {
                    @Override public void onSuccess(SkyObjectImage image) {
                        if (cb != null) cb.onSuccess(image);
                    }

                    @Override public void onError(String error) {
                        if (cb != null) cb.onError(error);
                    }
                });
            }

        } catch (Exception e) {
            Log.e(TAG, "replaceExistingImage error", e);
            fail(cb, e.getMessage());
        }
    }

    // Re-download an AstroBin image whose MediaStore file is missing and restore it.
    public void restoreImage(Context context, SkyObjectImage image, Callback cb) {
        try {
            Map<String, Object> meta = image.getImageMetadata();
            if (meta == null) { fail(cb, "No metadata"); return; }
            String hash = (String) meta.get("astroBinImageHash");
            if (hash == null || hash.isEmpty()) { fail(cb, "No AstroBin hash in metadata"); return; }
            // Same preference order as importImage. Values that are missing, not strings, or empty
            // are skipped.
            Object h = meta.get("url_hd");
            Object r = meta.get("url_regular");
            Object t = meta.get("url_thumb");
            // Without these keys the URLs come from the AstroBin record that persistAndSave keeps.
            Object raw = meta.get("astroBinImageMetadata");
            if (h == null && r == null && t == null && raw instanceof String) {
                AstroBinImageMetadata m = AstroBinImageMetadata.fromJson(hash, new org.json.JSONObject((String) raw));
                h = m.urlHd; r = m.urlRegular; t = m.urlThumb;
            }
            String url = null;
            if (h instanceof String && !((String)h).isEmpty()) url = (String) h;
            else if (r instanceof String && !((String)r).isEmpty()) url = (String) r;
            else if (t instanceof String && !((String)t).isEmpty()) url = (String) t;
            if (url == null) { fail(cb, "No download URL in metadata for hash=" + hash); return; }
            // Same name pattern as persistAndSave, so a restored file also matches SAF recovery.
            final String fileName = "AstroBin_" + hash + ".jpg";
            Log.i(TAG, "[Restore] Re-downloading AstroBin image: hash=" + hash);
            AstroBinApiClient client = new AstroBinApiClient();
            client.fetchImageBytes(url, new AstroBinApiClient.BytesCallback() {
                @Override public void onSuccess(byte[] bytes) {
                    if (bytes == null || bytes.length == 0) { fail(cb, "Downloaded 0 bytes for hash=" + hash); return; }
                    Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bmp == null) { fail(cb, "Bitmap decode failed for hash=" + hash); return; }
                    // Save to MediaStore
                    Uri mediaUri = saveToMediaStore(context, bmp, fileName);
                    if (mediaUri == null) { fail(cb, "MediaStore save failed for hash=" + hash); return; }
                    Log.i(TAG, "[Restore] Saved to MediaStore: " + mediaUri);
                    // Update object state and persist
                    image.setGoogleMediaID(mediaUri.toString());
                    image.setGoogleMediaUri(mediaUri);
                    // Success is reported once the MediaStore file exists and the object is
                    // updated in memory. A failure in the server save that follows is only logged
                    // and never reaches the callback.
                    if (cb != null) cb.onSuccess(image);
                    final String hashKey = hash;
                    image.persistForUserData(new SaveCallback() {
                        @Override public void done(ParseException e) {
                            if (e != null) Log.w(TAG, "[Restore] persistForUserData failed for hash=" + hashKey + ": " + e.getMessage());
                        }
                    });
                }
                @Override public void onError(ImportError code, String message) {
                    fail(cb, "Download error for hash=" + hash + ": " + message);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "restoreImage error", e);
            fail(cb, e.getMessage());
        }
    }

    @Nullable final Uri saveToMediaStore(Context ctx, Bitmap bitmap, String displayName) {
        Uri uri = null;
        try {
            android.content.ContentValues values = new android.content.ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, kSkySafariImagesRelativePath);
            // The row is inserted first to get a URI, and the bytes are written into it
            // afterwards. The RELATIVE_PATH column exists only from API 29.
            uri = ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) return null;
            try (java.io.OutputStream os = ctx.getContentResolver().openOutputStream(uri)) {
                // Quality 70, so the stored file is a recompressed JPEG, not the downloaded bytes.
                // A null stream, a failed compress or an exception removes the row inserted above
                // and returns null.
                if (os != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 70, os)) return uri;
            }
        } catch (Exception e) { Log.e(TAG, "saveToMediaStore", e); }
        if (uri != null) ctx.getContentResolver().delete(uri, null, null);
        return null;
    }

    /**
     * Save an image from Photo Library with plate-solve data.
     *
     * @param context      Android context
     * @param bitmap       The bitmap to save (already loaded)
     * @param sourceUri    Original content URI from Photo Library
     * @param skyObjectID  The SkyObjectID to use, or null for a new one
     * @param metadata     Extended metadata (centerJ2000, widthRadians, heightRadians, rotationRadians, etc.)
     * @param uuid         UUID for this image
     * @param cb           Callback for success/error
     */
    public void saveImageFromPhotoLibraryAsync(Context context, Bitmap bitmap, Uri sourceUri,
                                               SkyObjectID skyObjectID, Map<String, Object> metadata,
                                               String uuid, Callback cb) {
        Log.wtf(TAG, "=====================================================");
        Log.wtf(TAG, "=== SAVE IMAGE FROM PHOTO LIBRARY ASYNC CALLED ===");
        Log.wtf(TAG, "=====================================================");
        Log.i(TAG, "UUID: " + uuid);
        Log.i(TAG, "Source URI: " + sourceUri);
        Log.i(TAG, "Bitmap: " + (bitmap != null ? bitmap.getWidth() + "x" + bitmap.getHeight() : "NULL"));
        // A null metadata map is only logged here. The first containsKey below then throws, and
        // the outer catch reports it through onError.
        Log.i(TAG, "Metadata size: " + (metadata != null ? metadata.size() : 0));

        try {
            Log.i(TAG, "[PhotoLibrary] Saving image with UUID: " + uuid);

            // Save bitmap to MediaStore
            String fileName = "PhotoLibrary_" + uuid + ".jpg";
            Uri googleUri = saveToMediaStore(context, bitmap, fileName);
            if (googleUri == null) {
                if (cb != null) cb.onError("Failed to save image to MediaStore");
                return;
            }

            Log.i(TAG, "[PhotoLibrary] Saved to MediaStore: " + googleUri);

            // Create SkyObjectHashMap
            SkyObjectID soid = skyObjectID != null ? skyObjectID : new SkyObjectID();
            SkyObjectHashMap hm = SkyObjectHashMap.createWithSkyObjectID(soid);

            hm.addValidationInfo();

            // Extract astrometry data from metadata
            double ra = 0.0, dec = 0.0, w = 0.0, h = 0.0, o = 0.0;

            // Get center coordinates from metadata
            if (metadata.containsKey("centerJ2000")) {
                // The cast throws ClassCastException if centerJ2000 holds anything but a
                // ParseGeoPoint. The outer catch turns that into onError after the MediaStore file
                // has already been written.
                ParseGeoPoint center = (ParseGeoPoint) metadata.get("centerJ2000");
                if (center != null) {
                    // Right ascension is stored as a longitude shifted by 180 degrees. Longitude
                    // runs from -180 to 180 while RA runs from 0 to 360, so a longitude of -90
                    // gives 90 degrees, about 1.571 radians.
                    ra = Math.toRadians(center.getLongitude() + 180.0);
                    dec = Math.toRadians(center.getLatitude());
                }
            }

            if (metadata.containsKey("widthRadians")) {
                // The value must be a Double; an Integer or Float throws ClassCastException and
                // fails the whole save. A missing or null value leaves 0.
                Double width = (Double) metadata.get("widthRadians");
                if (width != null) w = width;
            }

            if (metadata.containsKey("heightRadians")) {
                Double height = (Double) metadata.get("heightRadians");
                if (height != null) h = height;
            }

            if (metadata.containsKey("rotationRadians")) {
                Double rotation = (Double) metadata.get("rotationRadians");
                if (rotation != null) o = rotation;
            }

            // Create SkyObjectImage
            SkyObjectImage soImage = SkyObjectImage.createImage(
                    ra, dec, w, h, o, hm, metadata, uuid, googleUri.toString()
            );

            // Set thumbnail from processed bitmap
            soImage.setThumbnailWithBitmap(bitmap);

            // Mark for display when a center is known
            if (metadata.containsKey("centerJ2000")) {
                soImage.setDisplay(true);
            }

            // Save to Parse
            soImage.persistForUserData(new SaveCallback() {
                @Override public void done(ParseException e) {
                    if (e != null) {
                        Log.e(TAG, "[PhotoLibrary] Error saving image", e);
                        if (cb != null) cb.onError("Failed to save image: " + e.getMessage());
                        return;
                    }

                    // Add to UserData
                    try {
                        if (!UserData.currentUserData().getSkyObjectImages().contains(soImage)) {
                            UserData.currentUserData().addObject(soImage, null);
                        }
                        soImage.setGoogleMediaUri(googleUri);
                        UserData.currentUserData().callAllDataListenersWithKey(SkyObjectImage.getDataUpdateKey());
                        Log.i(TAG, "[PhotoLibrary] Successfully persisted image: " + soImage.getUUID());
                        // Success is reported only after the in-memory update. If that update
                        // throws, the caller gets onError even though the server save has already
                        // succeeded.
                        if (cb != null) cb.onSuccess(soImage);
                    } catch (Exception ex) {
                        Log.e(TAG, "[PhotoLibrary] Error adding to UserData", ex);
                        if (cb != null) cb.onError("Failed to add to UserData: " + ex.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "[PhotoLibrary] Error saving image", e);
            if (cb != null) cb.onError("Error saving image: " + e.getMessage());
        }
    }

    /**
     * Save an image with pre-calculated metadata from local file import.
     *
     * @param context      Android context
     * @param bitmap       The bitmap to save
     * @param sourceUri    Original content URI from local file
     * @param metadata     Metadata map containing centerJ2000, widthRadians, heightRadians, rotationRadians, etc.
     * @param uuid         UUID for this image
     * @param cb           Callback for success/error
     */
    public void saveImageFromLocalFile(Context context, Bitmap bitmap, Uri sourceUri,
                                      Map<String, Object> metadata, String uuid, Callback cb) {
        Log.i(TAG, "=====================================================");
        Log.i(TAG, "=== SAVE IMAGE FROM LOCAL FILE CALLED ===");
        Log.i(TAG, "=====================================================");
        Log.i(TAG, "UUID: " + uuid);
        Log.i(TAG, "Source URI: " + sourceUri);
        Log.i(TAG, "Bitmap: " + (bitmap != null ? bitmap.getWidth() + "x" + bitmap.getHeight() : "NULL"));
        Log.i(TAG, "Metadata size: " + (metadata != null ? metadata.size() : 0));

        try {
            Log.i(TAG, "[LocalFile] Saving image with UUID: " + uuid);

            // Save bitmap to MediaStore
            String fileName = "LocalFile_" + uuid + ".jpg";
            Uri googleUri = saveToMediaStore(context, bitmap, fileName);
            if (googleUri == null) {
                if (cb != null) cb.onError("Failed to save image to MediaStore");
                return;
            }

            Log.i(TAG, "[LocalFile] Saved to MediaStore: " + googleUri);

            // Create SkyObjectHashMap with validation info and astrometry data
            SkyObjectID soid = new SkyObjectID();
            // Unlike the photo-library path, this always uses a new SkyObjectID.
            SkyObjectHashMap hm = SkyObjectHashMap.createWithSkyObjectID(soid);

            hm.addValidationInfo();

            // Extract astrometry data from metadata
            double ra = 0.0, dec = 0.0, w = 0.0, h = 0.0, o = 0.0;

            // Get center coordinates from metadata
            if (metadata.containsKey("centerJ2000")) {
                ParseGeoPoint center = (ParseGeoPoint) metadata.get("centerJ2000");
                if (center != null) {
                    ra = Math.toRadians(center.getLongitude() + 180.0);
                    dec = Math.toRadians(center.getLatitude());
                }
            }

            if (metadata.containsKey("widthRadians")) {
                Double width = (Double) metadata.get("widthRadians");
                if (width != null) w = width;
            }

            if (metadata.containsKey("heightRadians")) {
                Double height = (Double) metadata.get("heightRadians");
                if (height != null) h = height;
            }

            if (metadata.containsKey("rotationRadians")) {
                Double rotation = (Double) metadata.get("rotationRadians");
                if (rotation != null) o = rotation;
            }

            // Create SkyObjectImage
            SkyObjectImage soImage = SkyObjectImage.createImage(
                    ra, dec, w, h, o, hm, metadata, uuid, googleUri.toString()
            );

            // Set thumbnail from processed bitmap
            soImage.setThumbnailWithBitmap(bitmap);

            // Mark for display when a center is known
            if (metadata.containsKey("centerJ2000")) {
                soImage.setDisplay(true);
            }

            // Save to Parse
            soImage.persistForUserData(new SaveCallback() {
                @Override public void done(ParseException e) {
                    if (e != null) {
                        Log.e(TAG, "[LocalFile] Error saving image", e);
                        if (cb != null) cb.onError("Failed to save image: " + e.getMessage());
                        return;
                    }

                    // Add to UserData
                    try {
                        if (!UserData.currentUserData().getSkyObjectImages().contains(soImage)) {
                            UserData.currentUserData().addObject(soImage, null);
                        }
                        soImage.setGoogleMediaUri(googleUri);
                        UserData.currentUserData().callAllDataListenersWithKey(SkyObjectImage.getDataUpdateKey());
                        Log.i(TAG, "[LocalFile] Successfully persisted image: " + soImage.getUUID());
                        if (cb != null) cb.onSuccess(soImage);
                    } catch (Exception ex) {
                        Log.e(TAG, "[LocalFile] Error adding to UserData", ex);
                        if (cb != null) cb.onError("Failed to add to UserData: " + ex.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "[LocalFile] Error saving image", e);
            if (cb != null) cb.onError("Error saving image: " + e.getMessage());
        }
    }

    // ========== SAF Image Recovery ==========
    // Scans a SAF folder and re-copies images into MediaStore for unmatched SkyObjectImage records.

    public interface RecoveryCallback {
        void onComplete(int recovered, int total);
    }

    // Preference keys for tracking recovery state
    private static final String RECOVERY_PREFS = "ImageRecovery";
    private static final String KEY_SAF_TREE_URI = "SAFTreeUri";
    private static final String KEY_SAF_TREE_URI_ORIGIN = "SAFTreeUriOrigin";
    private static final String KEY_SAF_RECOVERY_PROMPTED = "SAFRecoveryPrompted";

    /**
     * Get the persisted SAF document tree URI.
     * Returns null if none has been stored.
     */
    @Nullable
    public static Uri getPersistedSAFTreeUri(Context context) {
        return getPersistedSAFTreeUri(context, KEY_SAF_TREE_URI);
    }

    /**
     * Get the persisted SAF tree URI origin.
     * Returns null if none has been stored.
     */
    @Nullable
    public static Uri getPersistedSAFTreeUriOrigin(Context context) {
        return getPersistedSAFTreeUri(context, KEY_SAF_TREE_URI_ORIGIN);
    }

    @Nullable
    private static Uri getPersistedSAFTreeUri(Context context, String key) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(
            RECOVERY_PREFS, Context.MODE_PRIVATE);
        String uriString = prefs.getString(key, null);
        if (uriString != null) {
            return Uri.parse(uriString);
        }
        return null;
    }

    /**
     * Check if the user has already been prompted for SAF recovery.
     */
    public static boolean hasBeenPromptedForSAFRecovery(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(
            RECOVERY_PREFS, Context.MODE_PRIVATE);
        // Stays false until setPromptedForSAFRecovery has run; nothing here resets it.
        return prefs.getBoolean(KEY_SAF_RECOVERY_PROMPTED, false);
    }

    /**
     * Mark that the user has been prompted for SAF recovery.
     */
    public static void setPromptedForSAFRecovery(Context context) {
        // apply() writes to disk asynchronously, but a read that follows in the same process
        // already sees true.
        context.getSharedPreferences(RECOVERY_PREFS, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(KEY_SAF_RECOVERY_PROMPTED, true)
            .apply();
    }

    /**
     * Build a DocumentsContract URI for the given path on primary external storage.
     */
    public static Uri buildInitialUri(String picturesPath) {
        // Builds a document ID on the external storage provider: "Pictures/SkySafari Images" gives
        // "primary:Pictures/SkySafari Images". The path is relative to the volume root, with no
        // leading slash.
        return DocumentsContract.buildDocumentUri(
            "com.android.externalstorage.documents",
            "primary:" + picturesPath);
    }

    /**
     * Try to recover images from a SAF folder URI by copying matching files
     * back into MediaStore for each unmatched image.
     */
    public void recoverImagesFromSAFTree(Context context, Uri storedTreeUri,
                                         List<SkyObjectImage> unmatchedImages,
                                         RecoveryCallback callback) {
        // unmatchedImages must be non-null. This line runs outside the try, so a null list throws
        // to the caller and the callback is never called.
        int total = unmatchedImages.size();
        int recovered = 0;

        try {
            // A null or missing root reports 0 of total and returns without scanning.
            DocumentFile treeRoot = DocumentFile.fromTreeUri(context, storedTreeUri);
            if (treeRoot == null || !treeRoot.exists()) {
                Log.w(TAG, "[SAFRecovery] Tree URI not accessible: " + storedTreeUri);
                if (callback != null) callback.onComplete(0, total);
                return;
            }

            // Only direct children are listed and only files are kept, so images in subfolders are
            // never matched.
            DocumentFile[] files = treeRoot.listFiles();
            if (files == null || files.length == 0) {
                Log.i(TAG, "[SAFRecovery] No files found in folder");
                if (callback != null) callback.onComplete(0, total);
                return;
            }

            // Build lookup: normalized filename -> most relevant DocumentFile
            // Trashed files get overwritten by real files when both exist
            Map<String, DocumentFile> fileByName = new HashMap<>();
            for (DocumentFile file : files) {
                String name = file.getName();
                if (name != null && file.isFile()) {
                    String normalized = normalizeSAFFilename(name);
                    boolean isTrashed = name.startsWith(".trashed-");
                    // Don't let a trashed copy overwrite a real one
                    if (!fileByName.containsKey(normalized) || !isTrashed) {
                        fileByName.put(normalized, file);
                    }
                }
            }

            Log.i(TAG, "[SAFRecovery] Found " + fileByName.size()
                    + " normalized files, matching against " + total + " unmatched images");

            // Match each unmatched SkyObjectImage against files in the folder
            for (SkyObjectImage image : unmatchedImages) {
                String[] expectedNames = buildExpectedFilenames(image);
                // Images with neither an AstroBin hash nor a UUID are skipped but still counted in
                // total.
                if (expectedNames.length == 0) continue;

                String matchedName = null;
                DocumentFile matchedFile = null;
                // Names are tried in array order, and the first hit wins.
                for (String expectedName : expectedNames) {
                    DocumentFile candidate = fileByName.get(expectedName);
                    if (candidate != null) {
                        matchedName = expectedName;
                        matchedFile = candidate;
                        break;
                    }
                }

                if (matchedFile != null) {
                    // The copy is saved under the normalized expected name, so a trashed or " (2)"
                    // file comes back under its plain name.
                    Uri restoredUri = streamCopyToMediaStore(context, matchedFile, matchedName);
                    if (restoredUri != null) {
                        image.setGoogleMediaUri(restoredUri);
                        image.setGoogleMediaID(restoredUri.toString());
                        // The server save runs without a callback, so recovered counts successful
                        // copies, not confirmed saves.
                        image.persistForUserData(null);
                        recovered++;
                        Log.i(TAG, "[SAFRecovery] Recovered: " + matchedName
                                + " -> " + restoredUri);
                    } else {
                        Log.w(TAG, "[SAFRecovery] Failed to copy: " + matchedName);
                    }
                }
            }

            Log.i(TAG, "[SAFRecovery] Complete: " + recovered + "/" + total + " recovered");

        } catch (Exception e) {
            Log.e(TAG, "[SAFRecovery] Error during recovery", e);
        }

        // Also reached after an exception in the scan, so the callback gets the count recovered up
        // to that point. The two early returns above call it themselves, so each run makes exactly
        // one call.
        if (callback != null) callback.onComplete(recovered, total);
    }

    /**
     * Build the expected MediaStore filenames for a SkyObjectImage.
     * SkySafari generates predictable names based on AstroBin hash or image UUID.
     *
     * These must match what ImagePersistenceManager generates when saving:
     * - AstroBin: "AstroBin_{hash}.jpg"
     * - LocalFile: "LocalFile_{uuid}.jpg"
     * - PhotoLibrary: "PhotoLibrary_{uuid}.jpg"
     */
    private String[] buildExpectedFilenames(SkyObjectImage image) {
        // Check for AstroBin hash first
        Map<String, Object> meta = image.getImageMetadata();
        if (meta != null) {
            Object hashObj = meta.get("astroBinImageHash");
            if (hashObj instanceof String && !((String) hashObj).isEmpty()) {
                String hash = (String) hashObj;
                // An image with an AstroBin hash gets only this name; its UUID-based names are
                // never tried.
                return new String[] { "AstroBin_" + hash + ".jpg" };
            }
        }

        String uuid = image.getUUID();
        if (uuid == null || uuid.isEmpty()) return new String[0];

        // Local image imports use "LocalFile_" or "PhotoLibrary_" prefix + uuid + .jpg
        // Also try uuid + .png
        // The .trashed- prefix is already stripped by normalizeSAFFilename before lookup
        return new String[] {
            "PhotoLibrary_" + uuid + ".jpg",
            "LocalFile_" + uuid + ".jpg",
            uuid + ".png"
        };
    }

    /**
     * Normalize a DocumentFile name for matching against expected names.
     * Strips Android's .trashed- prefix so recycle-bin files match.
     * Also strips a " (N)" suffix (e.g., "AstroBin_abc (2).jpg" -> "AstroBin_abc.jpg").
     */
    private static String normalizeSAFFilename(String name) {
        // Strip .trashed- prefix: ".trashed-<timestamp>-<original>" -> "<original>"
        if (name.startsWith(".trashed-")) {
            // Index 9 is the length of ".trashed-", so this finds the dash that ends the segment
            // after the prefix: ".trashed-123-AstroBin_ab.jpg" becomes "AstroBin_ab.jpg". If there
            // is no such dash, or it is the last character, the name keeps its prefix.
            int secondDash = name.indexOf('-', 9); // skip ".trashed-"
            if (secondDash >= 0 && secondDash + 1 < name.length()) {
                name = name.substring(secondDash + 1);
            }
        }

        // Strip numeric suffix: "name (2).jpg" -> "name.jpg"
        int extDot = name.lastIndexOf('.');
        // extDot > 0 leaves untouched any name with no dot, or with only a leading dot, since
        // there is no base to trim.
        if (extDot > 0) {
            String base = name.substring(0, extDot);
            String ext = name.substring(extDot);
            // Strips only a trailing " (digits)" group that does not start the base: "AstroBin_ab
            // (2).jpg" becomes "AstroBin_ab.jpg", while "x (a).jpg" and "x ().jpg" are left as
            // they are.
            if (base.length() > 3) {
                int parenStart = base.lastIndexOf(" (");
                if (parenStart > 0 && base.endsWith(")")) {
                    String inner = base.substring(parenStart + 2, base.length() - 1);
                    boolean allDigits = !inner.isEmpty();
                    for (int i = 0; i < inner.length(); i++) {
                        if (!Character.isDigit(inner.charAt(i))) { allDigits = false; break; }
                    }
                    if (allDigits) {
                        name = base.substring(0, parenStart) + ext;
                    }
                }
            }
        }

        return name;
    }

    /**
     * Stream copy from a DocumentFile (SAF URI) to MediaStore.
     * Returns the new MediaStore URI, or null on failure.
     */
    @Nullable
    private Uri streamCopyToMediaStore(Context context, DocumentFile sourceFile, String expectedName) {
        try {
            String mimeType = sourceFile.getType();
            if (mimeType == null) {
                // Used only when the provider reports no type: a .png name gives PNG, and anything
                // else is treated as JPEG.
                mimeType = expectedName.endsWith(".png") ? "image/png" : "image/jpeg";
            }

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, expectedName);
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            values.put(MediaStore.Images.Media.RELATIVE_PATH, kSkySafariImagesRelativePath);

            Uri destUri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (destUri == null) return null;

            try (java.io.InputStream is = context.getContentResolver().openInputStream(sourceFile.getUri());
                 java.io.OutputStream os = context.getContentResolver().openOutputStream(destUri)) {
                if (is == null || os == null) {
                    return null;
                }
                // Copies in 8 KB chunks with no decode, so the restored file has the same bytes as
                // the source and is never held in memory whole.
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = is.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }
            }
            return destUri;
        } catch (Exception e) {
            Log.e(TAG, "[SAFRecovery] streamCopyToMediaStore failed: " + expectedName, e);
            return null;
        }
    }

}
