package com.norvelin.skysafari.scparse;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.norvelin.skysafari.AstroLib;
import com.norvelin.skysafari.DeepSkyImageData;
import com.norvelin.skysafari.ImageSolveListener;
import com.norvelin.skysafari.R;
import com.norvelin.skysafari.SkyObject;
import com.norvelin.skysafari.SkyObjectID;
import com.norvelin.skysafari.UserDeepSkyImageData;
import com.norvelin.skysafari.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.UnsupportedTemporalTypeException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@ParseClassName("SkyObjectImage")
public class SkyObjectImage extends SCParseObject {

    /**
     * The 'Z' pattern letter parses and prints offsets such as "+0100" or "-0500".
     */
    public static final String IMAGE_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss Z"; // This format includes zone
    public static final String IMAGE_DATE_TIME_FORMAT_NOZONE = "yyyy-MM-dd HH:mm:ss"; // No zone info

    private static final String TAG = "SkyObjectImage";

    private SkyObjectHashMap skyObjectHashMap;
    private Uri googleMediaUri;

    static final String KEY_GOOGLEMEDIAID = "googleMediaID";
    static final String KEY_APPLEASSETID = "appleAssetID";
    static final String KEY_SKYOBJECT = "skyObject"; // NOTE this is what we save to parse server but not what we want to pass around
    static final String KEY_CENTERJ2000 = "centerJ2000";
    static final String KEY_HEIGHT_RADIANS = "heightRadians";
    static final String KEY_WIDTH_RADIANS = "widthRadians";
    static final String KEY_ROTATION_RADIANS = "rotationRadians";
    static final String KEY_FLIPPED_HORIZONTALLY = "flippedHorizontally";
    static final String KEY_IMAGEMETADATA = "imageMetadata";
    static final String KEY_OBSERVATION_DATE = "observationDate";
    static final String KEY_FAVORITE = "favorite";
    static final String KEY_DISPLAY = "display";
    static final String KEY_THUMBNAIL = "thumbnail";

    // Maximum thumbnail width and height in pixels
    public static final int kThumbnailSize = 256;

    // Jpeg compression rate for thumbnails
    public static final int kJpegQuality = 70;

    public static String base64EncodedImage(Bitmap bitmap, int maxSize) {
        String encodedImage = null;

        // Returns null when the bitmap is null, when maxSize is zero or negative, or when either
        // bitmap dimension is zero.
        if (bitmap !=null && maxSize >0) {

            int oldWidth = bitmap.getWidth();
            int oldHeight = bitmap.getHeight();

            if (oldWidth > 0 && oldHeight >0) {

                // Scale is driven by height alone. Output height is always maxSize and width keeps
                // the aspect ratio, so wide images can come out wider than maxSize, and small
                // images are enlarged. A 1024x768 bitmap with maxSize 256 gives a factor of 0.3333
                // and a 341x256 result.
                float widthScaleFactor = (float) maxSize / oldHeight;

                int newWidth = Math.round(oldWidth * widthScaleFactor);
                int newHeight = maxSize;

                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, kJpegQuality, stream);
                byte[] bytes = stream.toByteArray();

                encodedImage = Base64.encodeToString(bytes, Base64.DEFAULT);

            }
        }

        return encodedImage;
    }

    public static SkyObjectImage createImage(
            double centerRaJ2000,
            double centerDecJ2000,
            double widthRadians,
            double heightRadians,
            double rotationRadians,
            SkyObjectHashMap skyObjectHashMap,
            Map imageMetadata,
            String uuid,
            String googleMediaId) {

        SkyObjectImage skyObjectImage = new SkyObjectImage();
        skyObjectImage.initialize();
        skyObjectImage.setCenterRaDecJ2000(centerRaJ2000, centerDecJ2000);
        skyObjectImage.setWidthRadians(widthRadians);
        skyObjectImage.setHeightRadians(heightRadians);
        skyObjectImage.setRotationRadians(rotationRadians);
        skyObjectImage.setSkyObjectHashMap(skyObjectHashMap);
        skyObjectImage.setImageMetadata(imageMetadata);
        skyObjectImage.setUUID(uuid);
        skyObjectImage.setGoogleMediaID(googleMediaId);


        return skyObjectImage;
    }

    public static String getDataCompleteKey() {
        return UserData.getDataCompleteKeyForClass(SkyObjectImage.class);
    }

    public static String getDataUpdateKey() {
        return UserData.getDataUpdateKeyForClass(SkyObjectImage.class);
    }

    public static SkyObjectImage getImageByUUID(String UUID) {

        SkyObjectImage image = null;

        // This is a linear scan of the current user's loaded images, and the first UUID match
        // wins. Returns null for a null or empty UUID, when there is no manager or loaded list, or
        // when nothing matches.
        if (UUID != null && !UUID.isEmpty()) {

            SkyObjectImageArrayMgr imageArrayMgr = SkyObjectImageArrayMgr.getArrayMgrForCurrentUser();

            if (imageArrayMgr != null) {
                ArrayList<SkyObjectImage> imageArray = imageArrayMgr.getLoadedObjects();

                if (imageArray != null) {

                    for (SkyObjectImage nextImage : imageArray) {

                        String imageUUID = nextImage.getUUID();

                        if (imageUUID != null && imageUUID.equals(UUID)) {
                            image = nextImage;
                            break;
                        }
                    }
                }
            }
        }

        return image;
    }

    // Raw getter - SC parse support hash map (private)
    private Map getSkyObject() {
        return getMap(KEY_SKYOBJECT);
    }

    private String getThumbnail() {
        return getString(KEY_THUMBNAIL);
    }

    // Returns a full ZonedDateTime in the current default time zone
    private ZonedDateTime getZonedDateTimeOfCreatedAt() {

        ZonedDateTime zonedDateTime = null;
        try {
            Date createdAt = getCreatedAt();  // Has no time zone info
            java.time.Instant instant = createdAt.toInstant();

            // In case this SkyObjectImage was copied from a different device or time zone
            // work with local create time in the current default time zone
            LocalDateTime createdLocal = instant.atZone(ZoneId.systemDefault()).toLocalDateTime();
            // The round trip through LocalDateTime gives the same wall-clock time as
            // instant.atZone, except in daylight-saving gaps or overlaps where the zone rules
            // adjust it. A null createdAt throws inside the try, so the method returns null
            // instead of propagating.
            zonedDateTime = createdLocal.atZone(ZoneId.systemDefault());  // Has zone info
        } catch (Exception exception) {
            Log.e(TAG, "getLocalDateTimeOfCreatedAt failed:" + exception.toString());
        }

        return zonedDateTime;
    }

    public static SkyObjectImage imageWithUUID(String UUID) {
        SkyObjectImage skyObjectImage = new SkyObjectImage();
        skyObjectImage.initialize();
        skyObjectImage.setUUID(UUID);

        return skyObjectImage;
    }

    // Raw setter - SC support hash map (private)
    private void setSkyObject(Map map) {
        put(KEY_SKYOBJECT,map);
    }

    private void setThumbnail(String string) {
        put(KEY_THUMBNAIL, string);
    }

    public UserDeepSkyImageData createUserDeepSkyImageData() {
        UserDeepSkyImageData imageData = new UserDeepSkyImageData();
        imageData.setKey(getUUID());
        // urlFull carries the raw googleMediaID, which may be a file path or a content URI rather
        // than a web URL.
        imageData.setUrlFull(getGoogleMediaID());
        imageData.setUrlThumb(""); //  No thumb url
        imageData.setHeightRadians(getHeightRadians());
        imageData.setWidthRadians(getWidthRadians());

        DeepSkyImageData deepSkyImageData = new DeepSkyImageData();

        // The getter fills the skyObjectHashMap field from the stored map, so the field read on
        // the next line is non-null.
        if (this.getSkyObjectHashMap() != null) {
            SkyObjectID objectID = skyObjectHashMap.getSkyObjectID();
            if (objectID != null) {
                deepSkyImageData.setObject(objectID);
            }
        }

        deepSkyImageData.setPositionAngle(getRotationRadians());
        deepSkyImageData.setRa(getCenterRaJ2000());
        deepSkyImageData.setDec(getCenterDecJ2000());

        imageData.setImageData(deepSkyImageData);

        return imageData;
    }

    public String getAppleAssetID() {
        return getString(KEY_APPLEASSETID);
    }

    public double getCenterDecJ2000() {
        double centerDecJ2000 = 0;
        ParseGeoPoint geoPoint = getCenterJ2000();

        if (geoPoint != null) {
            centerDecJ2000 = AstroLib.DEG_TO_RAD(geoPoint.getLatitude());
        }

        return centerDecJ2000;
    }

    public ParseGeoPoint getCenterJ2000() {
        ParseGeoPoint geoPoint = getParseGeoPoint(KEY_CENTERJ2000);

        // Never returns null. An unset center becomes (0,0), so the null checks in the RA and Dec
        // getters always pass.
        if (geoPoint == null) {
            geoPoint = new ParseGeoPoint(0,0);
        }

        return geoPoint;
    }

    public double getCenterRaJ2000() {
        double centerRaJ2000 = 0;
        ParseGeoPoint geoPoint = getCenterJ2000();

        if (geoPoint != null) {
            // Longitude was stored as RA minus 180 degrees, so adding 180 restores the 0 to 360
            // degree range before the conversion. A stored longitude of -90 reads back as 90
            // degrees, or pi/2 radians. An unset center reads as longitude 0, which yields RA pi
            // rather than 0.
            centerRaJ2000 = AstroLib.DEG_TO_RAD(geoPoint.getLongitude() + 180); // Saved to Parse as -180 to +180
        }

        return centerRaJ2000;
    }

    public String getGoogleMediaDocumentID() {
        String documentID = getGoogleMediaID();

        String mediaID = getGoogleMediaID();
        // Only a content URI whose last segment parses as a long replaces the ID, so
        // ".../images/media/42" yields "42". Anything else, including null, returns googleMediaID
        // unchanged.
        if (mediaID != null && mediaID.startsWith("content://")) {
            try {
                // Parse the URI and get the last path segment
                Uri uri = Uri.parse(mediaID);
                String lastSegment = uri.getLastPathSegment();

                // Check if the last segment is a valid number
                if (lastSegment != null && !lastSegment.isEmpty()) {
                    // Try to parse it as a number to validate
                    Long.parseLong(lastSegment);
                    // If successful, use this as the document ID
                    documentID = lastSegment;
                }
            } catch (NumberFormatException | NullPointerException e) {
                Log.w(TAG, "getGoogleMediaDocumentID: could not extract numeric ID from URI: " + mediaID);
                // Keep using getGoogleMediaID() as fallback
            }
        }

        return documentID;
    }  // Returns just the docId part

    public String getGoogleMediaID() {
        return getString(KEY_GOOGLEMEDIAID);
    }

    public Uri getGoogleMediaUri() {
        return googleMediaUri;
    }


    public double getHeightRadians() {
        return getDouble(KEY_HEIGHT_RADIANS);
    }

    // imageCaptureExposureTime returns a human-friendly string representation of the image capture exposure time
    // as an integer-second exposure time or a frames-by-duration time.
    public String getImageCaptureExposureTime(Boolean isCompositeImage) {
        Map imageMetadata = getImageMetadata();
        String exposureTimeStr = null;

        if (imageMetadata != null) {
            try {
                // A missing key or a non-Integer value throws here, and the catch returns null.
                // The same happens for a null isCompositeImage, a non-list frames entry, or a zero
                // frame count in the division below.
                int exposureTimeSeconds = (Integer) imageMetadata.get("ExposureTime");

                Integer number_of_frames = null;
                if (isCompositeImage &&
                        imageMetadata.get("SourceImageNumberOfCompositeImage") != null) {

                    ArrayList list = (ArrayList) imageMetadata.get("SourceImageNumberOfCompositeImage");
                    if (list != null && list.size() > 0) {
                        number_of_frames = (Integer) list.get(0);
                    }
                }

                if (number_of_frames == null) { // Standard format string with no frames
                    exposureTimeStr = String.format(SCParse.inst().getStringFromOwner(R.string.skyobjectimage_exposure_time_seconds), exposureTimeSeconds);
                } else { // Standard format string with frames
                    // Per-frame time uses integer division and only the first entry of the
                    // composite list. 300 seconds over 7 frames shows 42 seconds per frame.
                    exposureTimeStr = String.format(SCParse.inst().getStringFromOwner(R.string.skyobjectimage_exposure_time_seconds), exposureTimeSeconds) +
                            String.format(SCParse.inst().getStringFromOwner(R.string.skyobjectimage_exposure_time_frames_by_seconds), number_of_frames, exposureTimeSeconds / number_of_frames);
                }
            } catch (Exception e) {
                Log.w(TAG, e.toString());
            }
        }

        return exposureTimeStr;
    }  // end method getImageCaptureExposureTime

    /**
     * A separate flag is used because the computed date can itself be null, when the createdAt
     * fallback fails, and the flag still stops recomputation. The cache is cleared when
     * observationDate is set; later changes to metadata are not reflected on this instance.
     */
    private ZonedDateTime cachedImageCapturedDate;
    private boolean cachedImageCapturedDateComputed;

    // If observation date is set, use it.
    // Otherwise, parses metadata and if that fails, just returns Parse created date.
    public ZonedDateTime getImageCapturedDate() {
        // Return cached result if already computed
        if (cachedImageCapturedDateComputed) {
            return cachedImageCapturedDate;
        }

        // First try to get observationDate field
        String observationDate = getString(KEY_OBSERVATION_DATE);
        // Sources are tried in a fixed order: observationDate, then the AstroBin published date,
        // then EXIF DateTimeOriginal, then createdAt. The first one that parses wins and is
        // cached.
        if (observationDate != null && !observationDate.isEmpty()) {
            // observationDate is stored with zone info
            String dateTimeFormat = IMAGE_DATE_TIME_FORMAT;

            // Create a DateTimeFormatter instance with the desired format and the default locale
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(dateTimeFormat, Locale.getDefault());

            try {
                Log.d(TAG, "getImageCapturedDate: Using observationDate: " + observationDate);
                cachedImageCapturedDate = ZonedDateTime.parse(observationDate, dateTimeFormatter);
                cachedImageCapturedDateComputed = true;
                return cachedImageCapturedDate;
            } catch (DateTimeParseException | UnsupportedTemporalTypeException e) {
                Log.e(TAG, "getImageCapturedDate: Failed to parse observationDate: " + e.toString());
            }
        }

        // If observationDate not available or parsing failed, fall back to original logic
        Map imageMetadata = getImageMetadata();

        if (imageMetadata != null) {
            // First, try to get the published date (ISO-8601 format from AstroBin)
            String publishedStr = (String) imageMetadata.get("published");
            if (publishedStr != null && !publishedStr.isEmpty()) {
                Log.d(TAG, "getImageCapturedDate: Found AstroBin published date: " + publishedStr);
                try {
                    // ISO-8601 format: "2022-07-09T01:11:28.915000Z" or "2022-07-09T01:11:28.915+00:00"
                    // May contain fractional seconds of varying length. Without an explicit zone,
                    // keep at most 3 digits and append 'Z'.
                    String normalizedPublished = publishedStr;

                    // Sanitize fractional seconds
                    int dotIndex = publishedStr.indexOf(".");
                    if (dotIndex > 0) {
                        // Check for Z or an explicit offset
                        boolean hasExplicitZone = publishedStr.contains("Z") || publishedStr.contains("+");
                        if (!hasExplicitZone) {
                            // Check if there's a minus sign that indicates a zone offset (not just in seconds)
                            int lastMinus = publishedStr.lastIndexOf("-");
                            // If last minus is after position 10 (after the date part YYYY-MM-DD), it's likely a zone
                            hasExplicitZone = lastMinus > 10;
                        }

                        if (!hasExplicitZone) {
                            // Find positions to preserve fractional seconds up to 3 digits, cutting off the rest
                            int fracSecondStart = dotIndex + 1;
                            int fracSecondEnd = fracSecondStart;

                            // Find the end of fractional seconds (first non-digit or end of string)
                            while (fracSecondEnd < publishedStr.length() &&
                                    Character.isDigit(publishedStr.charAt(fracSecondEnd)) &&
                                    fracSecondEnd - dotIndex <= 3) { // Preserve up to 3 digit fractional seconds
                                fracSecondEnd++;
                            }
                            // Reconstruct the string with truncated fractional seconds and explicit UTC 'Z'
                            String beforeFrac = publishedStr.substring(0, fracSecondEnd);
                            normalizedPublished = beforeFrac + "Z";
                        }
                    } else {
                        // No fractional seconds - check if it has a zone specifier
                        boolean hasExplicitZone = publishedStr.contains("Z") || publishedStr.contains("+");
                        if (!hasExplicitZone) {
                            // Check if there's a minus sign that indicates a zone offset
                            // Be careful: "2022-07-09" has a minus signs, so we need to check after position 10
                            int lastMinus = publishedStr.lastIndexOf("-");
                            hasExplicitZone = lastMinus > 10; // If last minus is after position 10, it's likely a zone
                        }

                        // If no zone specifier at all, assume UTC
                        if (!hasExplicitZone) {
                            normalizedPublished = publishedStr + "Z";
                        }
                    }

                    // Strings that already carry a zone are parsed unchanged, including their full
                    // fractional part. The default ISO zoned parse rejects a string with no zone
                    // at all, which is why 'Z' is appended above.
                    cachedImageCapturedDate = ZonedDateTime.parse(normalizedPublished);
                    cachedImageCapturedDateComputed = true;
                    return cachedImageCapturedDate;
                } catch (Exception e) {
                    Log.w(TAG, "getImageCapturedDate: Failed to parse ISO-8601 published date: " + e.toString());
                    // Fall through to other methods
                }
            }

            // Try EXIF DateTimeOriginal or DateTime (naive local time)
            Object dateTimeOriginalObj = imageMetadata.get("DateTimeOriginal");
            // Handle possible "DateTime" tag
            if (!(dateTimeOriginalObj instanceof String)) {
                dateTimeOriginalObj = imageMetadata.get("DateTime");
            }

            if (dateTimeOriginalObj instanceof String) {
                String dateTimeOriginal = (String) dateTimeOriginalObj;

                // First try the standard format
                String dateFormat = IMAGE_DATE_TIME_FORMAT;
                DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(dateFormat, Locale.getDefault());

                try {
                    cachedImageCapturedDate = ZonedDateTime.parse(dateTimeOriginal, dateTimeFormatter);
                    cachedImageCapturedDateComputed = true;
                    return cachedImageCapturedDate;
                } catch (DateTimeParseException | UnsupportedTemporalTypeException e) {
                    Log.w(TAG, "getImageCapturedDate: Failed to parse with standard format: " + e.toString());

                    // Try EXIF format (YYYY:MM:DD HH:MM:SS)
                    try {
                        // EXIF timestamps use colons in the date and carry no zone, so they are
                        // taken as device-local time. The same metadata gives a different instant
                        // on a device set to another zone.
                        DateTimeFormatter exifFormatter = DateTimeFormatter.ofPattern("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
                        LocalDateTime localDateTime = LocalDateTime.parse(dateTimeOriginal, exifFormatter);
                        cachedImageCapturedDate = localDateTime.atZone(ZoneId.systemDefault());
                        cachedImageCapturedDateComputed = true;
                        return cachedImageCapturedDate;
                    } catch (DateTimeParseException | UnsupportedTemporalTypeException e2) {
                        Log.w(TAG, "getImageCapturedDate: Failed to parse EXIF format: " + e2.toString());
                    }
                }
            } else {
                Log.d(TAG, "getImageCapturedDate: No EXIF datetime or published date found");
            }
        } else {
            Log.d(TAG, "getImageCapturedDate: imageMetadata is null");
        }

        // Ultimate fallback: use creation date and convert to ZonedDateTime
        Log.d(TAG, "getImageCapturedDate: Using creation date as fallback");
        cachedImageCapturedDate = getZonedDateTimeOfCreatedAt();
        cachedImageCapturedDateComputed = true;
        return cachedImageCapturedDate;
    }  // end method getImageCapturedDate

    // Formats the captured date using ZonedDateTime with a specified format
    public String getImageCapturedDateStr(String format) {
        // Create a DateTimeFormatter instance with the desired format and the default locale
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(format, Locale.getDefault());

        // Get the ZonedDateTime using getImageCapturedDate()
        ZonedDateTime zonedDateTime = getImageCapturedDate();  // Has zone info
        // Returns an empty string, not null, when no date is available or formatting throws
        // IllegalArgumentException.
        String dateString = "";

        if (zonedDateTime != null) {
            try {
                // Format the ZonedDateTime
                dateString = dateTimeFormatter.format(zonedDateTime);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "getImageCapturedDateStr: " + e.toString());
            }
        }

        return dateString;
    }

    public Map getImageMetadata() {
        return getMap(KEY_IMAGEMETADATA);
    }

    // Override this to get image name, if name has not been assigned, to be the same as the name of the skyObject.
    @Override
    public String getName() {
        String name = super.getName();
        // A null or empty name falls back to the target name, which may itself be "".
        if (name == null || name.isEmpty()) {
            name = getTargetName();
        }
        return name;
    }

    public String getObservationDate() {
        return getString(KEY_OBSERVATION_DATE);
    }

    public double getRotationRadians() {
        return getDouble(KEY_ROTATION_RADIANS);
    }

    public SkyObjectHashMap getSkyObjectHashMap() {
        if (skyObjectHashMap != null) {
            return skyObjectHashMap;
        }

        // The stored map is converted once and then cached. A later put of KEY_SKYOBJECT that
        // bypasses setSkyObjectHashMap is not seen here; setSkyObjectHashMap keeps both copies in
        // step.
        Map hashMap = getSkyObject();
        if (hashMap == null) {
            return null;
        } else {
            skyObjectHashMap = SkyObjectHashMap.createFromMap(hashMap);
            return skyObjectHashMap;
        }
    }

    public boolean getSkyObjectIsValid() {
        // getSkyObjectHashMap returns null when no sky object is stored: such an image is not valid.
        return getSkyObjectHashMap() != null && getSkyObjectHashMap().isValid();
    }

    public String getTargetName() {
        Log.d(TAG, "=== getTargetName() CALLED ===");
        Log.d(TAG, "Image UUID: " + getUUID());

        SkyObjectHashMap hashMap = getSkyObjectHashMap();

        String targetName = "";  // Fallback
        if (hashMap != null) {
            Log.d(TAG, "hashMap found, isValid: " + hashMap.isValid());
            Log.d(TAG, "hashMap.getName(): " + hashMap.getName());
            Log.d(TAG, "hashMap.getCommonNames(): " + hashMap.getCommonNames());
            Log.d(TAG, "hashMap.getCatalogNumbers(): " + hashMap.getCatalogNumbers());

            // Names are tried in order: common name, then catalog name. Invalid maps use
            // getNameForInvalidObject instead. createNameForObject is the last resort. The result
            // is never null.
            if (hashMap.isValid()) {
                SkyObjectID object = hashMap.getSkyObjectID();
                Log.d(TAG, "Valid hashMap, skyObjectID: " + object);
                Log.d(TAG, "skyObjectID.getType(): " + object.getType());
                Log.d(TAG, "skyObjectID.getIndex(): " + object.getIndex());
                targetName = SkyObject.nameForObject(0, object, SkyObject.kObjectNameStyleCommonOnly);
                Log.d(TAG, "Common name result: " + (targetName != null ? "'" + targetName + "'" : "NULL"));

                if (targetName == null || targetName.isEmpty()) {
                    targetName = SkyObject.nameForObject(0, object, SkyObject.kObjectNameStyleCatalogOnly);
                    Log.d(TAG, "Catalog name result: " + (targetName != null ? "'" + targetName + "'" : "NULL"));
                }
            } else {
                Log.d(TAG, "Invalid hashMap, calling getNameForInvalidObject()");
                targetName = hashMap.getNameForInvalidObject();
                Log.d(TAG, "getNameForInvalidObject() result: " + (targetName != null ? "'" + targetName + "'" : "NULL"));
            }

            if (targetName == null || targetName.isEmpty()) {
                Log.d(TAG, "targetName still empty, calling createNameForObject()");
                targetName = hashMap.createNameForObject();
                Log.d(TAG, "createNameForObject() result: " + (targetName != null ? "'" + targetName + "'" : "NULL"));
            }
        } else {
            Log.w(TAG, "getSkyObjectHashMap() returned NULL");
            return "";
        }

        if (targetName == null || targetName.isEmpty()) {
            targetName = "";
            Log.d(TAG, "All methods returned empty, using fallback");
        }

        Log.d(TAG, "=== getTargetName() RETURNING: " + (targetName != null ? "'" + targetName + "'" : "NULL") + " ===");
        return targetName;
    }

    public Bitmap getThumbnailAsBitmap() {
        String imageDataUri = getThumbnail();
        if (imageDataUri == null) {
            return null;
        }

        // Everything up to the first comma is stripped, so a data-URI prefix is tolerated. With no
        // comma, indexOf gives -1 and the whole string is decoded, which is the form
        // setThumbnailWithBitmap stores.
        String base64Encoded = imageDataUri.substring(imageDataUri.indexOf(",") + 1);

        byte[] decodedBytes = Base64.decode(base64Encoded, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not a decodable image, so callers must
        // handle a null bitmap even when a thumbnail is set.
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

        return bitmap;
    }

    public double getWidthRadians() {
        return getDouble(KEY_WIDTH_RADIANS);
    }

    public boolean hasEnoughInfoToBePlacedInTheSky() {
        // The center check always passes because getCenterJ2000 substitutes (0,0). In practice
        // this requires usable media plus strictly positive width and height.
        boolean enough = this.imageDataAvailable() &&
                getCenterJ2000() != null &&
                getWidthRadians() > 0 &&
                getHeightRadians() > 0;

        return enough;
    }

    // Image data is available only for a live object with a non-empty googleMediaID.
    public boolean imageDataAvailable() {
        return isDataAvailable() && !getDeleted() && getGoogleMediaID() != null && getGoogleMediaID().length() > 0;
    }

    //
    // Public getters and setters for simple types
    //

    public boolean isDisplay() {
        Object displayObj = get(KEY_DISPLAY);

        // A missing or non-Boolean value reads as false.
        return (displayObj instanceof Boolean) ? (Boolean) displayObj : false;
    }

    public boolean isFavorite() {
        Object favoriteObj = get(KEY_FAVORITE);

        return (favoriteObj instanceof Boolean) ? (Boolean) favoriteObj : false;
    }

    public boolean isFlippedHorizontally() {
        return getBoolean(KEY_FLIPPED_HORIZONTALLY);
    }

    // Background executor for image loading
    private static final ExecutorService sImageLoadExecutor = Executors.newSingleThreadExecutor();

    public void loadImageDataWithCallback(Context context, LoadImageCallback imageCallback) {
        if (!imageDataAvailable()) {
            if (imageCallback != null) imageCallback.onComplete(false, null);
            return; // no legit googleMediaID exists
        }

        // resolveMediaUri may query the ContentResolver, and it runs on the calling thread before
        // the work moves to the background.
        Uri uri = resolveMediaUri(context);  // Pass along context
        if (uri == null) {
            if (imageCallback != null) imageCallback.onComplete(false, null);
            return;
        }

        // Decode the image off the main thread and report the result on the main thread
        sImageLoadExecutor.execute(() -> {
            Bitmap bitmap = null;

            try {
                ContentResolver contentResolver = context.getContentResolver();
                InputStream is = contentResolver.openInputStream(uri);
                if (is != null) {
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "loadImageDataWithCallback failed: " + e.toString());
            }

            final Bitmap resultBitmap = bitmap;
            new Handler(Looper.getMainLooper()).post(() -> {
                // success is true only when decoding produced a bitmap. Open failures and decode
                // failures both report (false, null).
                if (imageCallback != null) imageCallback.onComplete(resultBitmap != null, resultBitmap);
            });
        });
    }

    // Resolves a Uri from googleMediaID if not already set, and caches it.
    // Files in Downloads are looked up in MediaStore to get a content URI.
    public Uri resolveMediaUri(Context context) {
        // googleMediaUri is an in-memory cache only and is never written with put, so every fresh
        // instance resolves it again. setGoogleMediaID does not clear this cache.
        Uri uri = getGoogleMediaUri();
        String mediaId = getGoogleMediaID();

        if (uri == null && mediaId != null) {

            // Resolve a local file path
            if (mediaId.startsWith("/")) {
                File file = new File(mediaId);

                if (!file.exists()) {
                    // A missing file returns null without caching anything, so a later call checks
                    // the file again.
                    return null; // File missing
                }

                // Downloads are matched by display name only, and the first row wins. Two
                // downloads with the same file name resolve to whichever row the query returns
                // first.
                if (mediaId.startsWith("/storage/emulated/0/Download") || mediaId.startsWith("/sdcard/Download")) {
                    try {
                        String fileName = file.getName();
                        Uri downloadsUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
                        String[] projection = {MediaStore.Downloads._ID};
                        String selection = MediaStore.Downloads.DISPLAY_NAME + "=?";
                        String[] selectionArgs = {fileName};

                        Cursor cursor = context.getContentResolver().query(downloadsUri, projection, selection, selectionArgs, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID));
                            uri = ContentUris.withAppendedId(downloadsUri, id);
                            cursor.close();
                            setGoogleMediaUri(uri);
                            return uri;
                        }
                        if (cursor != null) cursor.close();
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to resolve content URI for download: " + e.toString());
                    }
                }

                // fallback
                uri = Uri.fromFile(file);
                setGoogleMediaUri(uri);
                return uri;

                // Resolve a content URI
            } else { // If not start with "/" then is a content: URI
                try {
                    ContentResolver resolver = context.getContentResolver();
                    String[] projection = {MediaStore.Images.Media._ID};
                    Uri testUri = Uri.parse(mediaId);

                    String selection = null;
                    String[] selectionArgs = null;

                    // The query only confirms that the content URI yields at least one row. With
                    // no row nothing is cached, and the final getter returns null.
                    try (Cursor cursor = resolver.query(testUri, projection, selection, selectionArgs, null)) {
                        if (cursor != null && cursor.moveToFirst()) {
                            uri = testUri;
                            setGoogleMediaUri(uri);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "resolveMediaUri failed: " + e.toString());
                    return null;
                }
            }
        }

        // Returns null when googleMediaID is null or nothing could be resolved.
        return getGoogleMediaUri();
    }

    public void setAppleAssetID(String appleAssetID) {
        put(KEY_APPLEASSETID, appleAssetID);
    }

    public void setCenterJ2000(ParseGeoPoint geoPoint) {
        put(KEY_CENTERJ2000,geoPoint);
    }

    public void setCenterRaDecJ2000(double raJ2000, double decJ2000) {
        // A geo point longitude must lie within -180 to +180, so RA in 0 to 360 degrees is shifted
        // down by 180. RA pi/2 radians (90 degrees) is stored as longitude -90, and
        // getCenterRaJ2000 adds the 180 back. Dec fits latitude's -90 to +90 range directly.
        double longitude = AstroLib.RAD_TO_DEG(raJ2000)  - 180; // Parse geo point restricts to -180 to +180
        double latitude = AstroLib.RAD_TO_DEG(decJ2000);

        ParseGeoPoint geoPoint = new ParseGeoPoint(latitude,longitude);

        setCenterJ2000(geoPoint);
    }

    public boolean setDataWithSolution(ImageSolveListener.Solution solution) {

        // Set solution width, height, rotation
        this.setWidthRadians(solution.fieldWidthRad);
        this.setHeightRadians(solution.fieldHeightRad);
        this.setRotationRadians(solution.orientationRad);
        this.setFlippedHorizontally(solution.imageShouldBeFlippedHorizontally);

        // Set location based on solved center ra and dec
        this.setCenterRaDecJ2000(solution.raRad, solution.decRad);

        // Always returns true.
        return true;
    }

    public void setDisplay(boolean display) {
        put(KEY_DISPLAY, display);
    }

    public void setFavorite(boolean favorite) {
        put(KEY_FAVORITE, favorite);
    }

    public void setFavoriteWithContext(Context context, boolean favorite) {
        // Update SCParse favorite
        setFavorite(favorite);

        // Also update MediaStore
        if (context != null && getGoogleMediaUri() != null) {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.IS_FAVORITE, favorite ? 1 : 0);
                context.getContentResolver().update(
                        getGoogleMediaUri(),
                        values,
                        null,
                        null
                );
            } catch (Exception e) {
                Log.w(TAG, "setFavoriteWithContext: Could not update MediaStore favorite: " + e.toString());
            }
        }
    }

    public void setFlippedHorizontally(boolean flipped) { put(KEY_FLIPPED_HORIZONTALLY, flipped); }

    public void setGoogleMediaID(String googleMediaId) {
        put(KEY_GOOGLEMEDIAID, googleMediaId);
    }

    public void setGoogleMediaUri(Uri uri) {
        googleMediaUri = uri;
    }

    public void setHeightRadians(double heightRadians) {
        put(KEY_HEIGHT_RADIANS, heightRadians);
    }

    public void setImageMetadata(Map metadata) {
        put(KEY_IMAGEMETADATA, metadata);
    }

    public void setObservationDate(String observationDate) {
        put(KEY_OBSERVATION_DATE, observationDate);
        cachedImageCapturedDateComputed = false;
    }

    public void setRotationRadians(double rotationRadians) {
        put(KEY_ROTATION_RADIANS, rotationRadians);
    }

    public void setSkyObjectHashMap(SkyObjectHashMap hashMap) {
        if (hashMap!=null) {
            // Validation info is added before taking the parse map, so the stored copy includes
            // it.
            if (hashMap.needsValidationInfo()) hashMap.addValidationInfo();
            skyObjectHashMap = hashMap;
            setSkyObject(skyObjectHashMap.getParseMap());
        } else {
            skyObjectHashMap = null;
            setSkyObject(null);
        }
    }

    // Used to create smaller-sized pieces of text that can be included with Parse object.
    public void setThumbnailWithBitmap(Bitmap bitmap) {
        Bitmap resizedBitmap = Utility.getImageScaledForContainer(bitmap, kThumbnailSize, kThumbnailSize);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // The scaled bitmap is compressed directly, so it must be non-null here.
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, kJpegQuality, stream);
        byte[] bytes = stream.toByteArray();

        // DEFAULT inserts line breaks into the output. Decoding with DEFAULT accepts them, so the
        // string round-trips through getThumbnailAsBitmap.
        String base64ImgStr = Base64.encodeToString(bytes, Base64.DEFAULT);
        setThumbnail(base64ImgStr);
    }

    public void setWidthRadians(double widthRadians) {
        put(KEY_WIDTH_RADIANS, widthRadians);
    }

    // public interfaces
    public interface LoadImageCallback {
        void onComplete(boolean success, Bitmap imageBitmap);
    }

}
