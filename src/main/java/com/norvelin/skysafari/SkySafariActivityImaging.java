/*
 * Runs the phone side of telescope imaging. It takes new-image notifications from the scope's
 * image server and sends stacked masters and live frames to separate downloaders. Those frames are
 * decoded or post-processed, drawn in the sky chart, optionally gathered into a replay video, and
 * the final stacked master is saved to the photo gallery and the user's image records. A set of
 * public boolean flags, shared by these methods and by the inner download task, works as a small
 * state machine: while any master-image flag is set, live downloads wait, and while the final
 * master is awaited, ordinary masters are held back. Pending and current payload fields carry each
 * notification from arrival to download to display.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectImage;
import com.norvelin.skysafari.scparse.SkyObjectImageArrayMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.UnsupportedTemporalTypeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class SkySafariActivityImaging implements SkySafariActivityExtension {
    /**
     * Log tag for the outer class; the inner download task logs under its own tag.
     */
    private final String TAG = "SkySafariActivityImaging";

    /**
     * Preference keys. Of this group, only the raw-image key, the automatic post-processing key
     * and the live-image-in-sky key are read in this class.
     */
    public static final String ORIGIN_SNAPSHOT_MODE_KEY             = "KeyOriginSnapShotMode";
    public static final String ORIGIN_USE_MANUAL_IMAGING_KEY        = "KeyOriginUseManualImaging";
    public static final String SAVE_RAW_IMAGES_ON_ORIGIN_SCOPE_KEY  = "KeySaveRawImagesOnOriginScope";
    public static final String SCOPE_AUTOMATIC_PROCESS_IMAGES_KEY   = "ScopeAutomaticPostProcessImages";
    public static final String ORIGIN_ORPHAN_IMAGE_LISTS_UUIDS      = "KeyOriginOrphanImageListsUUIDs";
    public static final String ORIGIN_ORPHAN_IMAGE_UUIDS            = "KeyOriginOrphanImageUUIDs";

    public static final String SHOW_ORIGIN_LIVE_IMAGES_IN_SKY_KEY = "KeyShowOriginLiveImageInSky";

    /**
     * Number of most recent speed samples kept in the rolling average. It also scales the minimum
     * sample count in isOriginAverageBandwidthTooLow (5 × 12 = 60).
     */
    public static final int DOWNLOAD_SPEED_SAMPLE_WINDOW = 5;

    public static final String ORIGIN_POLAR_ALIGN_LAST_AZ_ERROR = "OriginPolarAlignmentLastAzError";
    public static final String ORIGIN_POLAR_ALIGN_LAST_ALT_ERROR = "OriginPolarAlignmentLastAltError";

    public static final float kSecondsHugeForDefaultingExposure = 3600.0f;

    /**
     * downloadingLiveImage guards the single live download. The four master flags that follow
     * together make up isBusyDownloadingOrProcessingMasterImage, which blocks both live downloads
     * and new master downloads.
     */
    public boolean downloadingLiveImage;
    public boolean downloadingStackedMasterImage;
    public boolean downloadingFinalStackedMasterImage;
    public boolean postProcessingStackedMasterImage;
    public boolean savingFinalStackedMasterImage;
    /**
     * The final master is kept apart from the current one so that
     * saveFinalStackedMasterWithPayload still has it. resetStackedMasterImaging clears both.
     */
    public Bitmap currentLiveImage;
    public Bitmap currentStackedMasterImage;
    public Bitmap finalStackedMasterImage;
    /**
     * Set by the encoding callback to the finished video file, or null when no video exists or
     * encoding failed.
     */
    public String currentStackedMasterReplayVideoPath;
    /**
     * Temp directory that holds the numbered JPEG frames for the current album. Its name contains
     * the album UUID, which is how later calls match it to an album.
     */
    public Path currentStackedMasterReplayVideoDirectoryPath;
    /**
     * next holds the newest unhandled live notification and current holds the one being downloaded
     * or shown. The pending master slot keeps only the latest master notification, because a newer
     * one overwrites it.
     */
    public OriginApi.ImageServerNewImageReadyNotificationPayload currentLiveImagePayload;
    public OriginApi.ImageServerNewImageReadyNotificationPayload nextLiveImagePayload;
    public OriginApi.ImageServerNewImageReadyNotificationPayload currentStackedMasterImagePayload;
    public OriginApi.ImageServerNewImageReadyNotificationPayload pendingStackedMasterImagePayload;
    /**
     * Set when the final master is requested. It is cleared when the final download task starts,
     * and cancelImaging also clears it.
     */
    public boolean waitingForFinalStackedMasterImage;
    /**
     * The master download in flight. Cancellation, completion and a new imaging run all null it.
     */
    private ImageDownloadAndProcess stackedMasterDownloadTask;
    /**
     * Fetched lazily from the app the first time replay encoding or post-processing needs it.
     */
    private IImageProcessingPipeline processingPipeline;
    /**
     * Maps an imaging-run UUID to a private copy of the target's object ID, so the target can be
     * found when the image arrives.
     */
    public HashMap<String, SkyObjectID> stackedMasterTargetObjectIDs;
    /**
     * Rolling window of at most DOWNLOAD_SPEED_SAMPLE_WINDOW recent speeds, created on first use.
     */
    protected ArrayList<Double> imageDownloadSpeeds;
    protected double averageImageDownloadSpeedMBpS;
    protected int numberOfImageDownloadSpeedsSampled;

    /**
     * Reset to zero only by initializeImaging.
     */
    protected float originTaskProgress;

    /**
     * Once true, later calls that pass false do not show the low-bandwidth alert again. No code in
     * this class resets it.
     */
    protected boolean showedNetworkBandwidthWarning;

    /**
     * Builds the metadata map that saveFinalStackedMasterWithPayload passes to saveImage for final
     * masters. It holds the image UUID, exposure and ISO, an XMP packet carrying the UUID as
     * DocumentID, the capture time with zone offset, and the composite-image fields. The int cast
     * on exposure drops any fractional part.
     */
    private HashMap<String, Object> getEXIFMetadataFromPayload(OriginApi.ImageServerNewImageReadyNotificationPayload payload) {
        HashMap<String, Object> exifData = new HashMap<String, Object>();

        exifData.put("ImageUniqueID", payload.getUuid());
        exifData.put("ExposureTime", (int) payload.getExposureTime());
        exifData.put("ISOSpeedRatings", payload.getISO());

        // Embed the ImageUniqueID in the XMP metadata's XmpMM.DocumentId field
        String xmpString = "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\" >\n" +
            "   <rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">\n" +
            "      <rdf:Description rdf:about=\"\"\n" +
            "            xmlns:xapMM=\"http://ns.adobe.com/xap/1.0/mm/\">\n" +
            "         <xapMM:DocumentID>" + payload.getUuid() + "</xapMM:DocumentID>\n" +
            "      </rdf:Description>\n" +
            "   </rdf:RDF>\n" +
            "</x:xmpmeta>";
        exifData.put("Xmp", xmpString);

        // Date and time arrive as two separate strings. Both must be non-null to be parsed;
        // otherwise the current time already stored in exifDate stands.
        String dateString = payload.getDate();
        String timeString = payload.getTime();
        ZoneId zonedID = ZoneId.systemDefault();
        ZonedDateTime exifDate = ZonedDateTime.now(); // Default value is now
        if (dateString != null && timeString != null) {
            try {
                // Convert the mount time, which is supplied as the local time on the mount without Time Zone
                // information, into an actual ZoneDateTime value in the user's actual time zone
                DateTimeFormatter rawMountFormatter = DateTimeFormatter.ofPattern(String.format("%s %s", Origin.ORIGIN_DATE_FORMAT, Origin.ORIGIN_TIME_FORMAT), Locale.getDefault());
                // Joined with a single space so the text lines up with the combined date-and-time
                // pattern built on the line above.
                String exifRFC2822String = String.format("%s %s", dateString, timeString);
                // atZone attaches the device's default zone to the parsed clock fields without
                // shifting them. A parse failure leaves exifDate at the current time.
                exifDate = (LocalDateTime.parse(exifRFC2822String, rawMountFormatter)).atZone(zonedID);
            } catch (DateTimeParseException | UnsupportedTemporalTypeException e) {
                // If we couldn't create a date from the passed in date and time, use the
                // current system date/time
                e.printStackTrace();
            }
        }
        try {
            // Add the date/time/timezone to the Exif data
            DateTimeFormatter rfcFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss Z", Locale.getDefault());
            // The Z pattern writes the offset as a sign and four digits, for example +0000. If
            // formatting throws, DateTimeOriginal is left out of the map entirely.
            final String exifRFC2822String = rfcFormat.format(exifDate);
            exifData.put("DateTimeOriginal", exifRFC2822String);
        } catch (DateTimeException e) {
            e.printStackTrace();
        }

        exifData.put("CompositeImage", 3);
        // The stack depth is put in twice as the two counts of the composite field. For example, a
        // depth of 40 gives [40, 40].
        ArrayList <Integer> sourceReferences = new ArrayList<Integer>();
        sourceReferences.add(payload.getStackDepth());
        sourceReferences.add(payload.getStackDepth());
        exifData.put("SourceImageNumberOfCompositeImage", sourceReferences);

        return exifData;
    }

    // Methods for Picking Targets/Adding to the Schedule
    public boolean addCurrentSelectionTonightsSchedule () {
        // Wraps the object selected in the chart as a hash map and hands it to tonight's schedule
        // view, returning whatever that view's add call reports.
        SkyObjectHashMap currentSelection = SkyObjectHashMap.createWithSkyObjectID(SkyChart.getSelectedObjectID());
        return (ImagingScheduleFragment.imagingScheduleForTonightView().addSkyObjectWithWarning(currentSelection));
    }

    /**
     * Keeps a rolling average over the last DOWNLOAD_SPEED_SAMPLE_WINDOW speeds. For example, with
     * [2, 4, 6, 8, 10] held, adding 12 drops the 2, leaves [4, 6, 8, 10, 12] and an average of 8.
     * Samples arriving while the scope downloads an update are ignored entirely.
     */
    public void addDownloadSpeedToAverage (double imageDownloadSpeedInMbps) {
        if(!ScopeOriginVersionFragment.isOriginDownloadingAnUpdate()) {
            if(imageDownloadSpeeds == null) {
                imageDownloadSpeeds = new ArrayList<>();
            }
            if(imageDownloadSpeeds.size() >= DOWNLOAD_SPEED_SAMPLE_WINDOW) {
                imageDownloadSpeeds.remove(0);
            }
            imageDownloadSpeeds.add(imageDownloadSpeedInMbps);

            double totalDownloadSpeed = 0.0;
            for (Double elm : imageDownloadSpeeds) {
                totalDownloadSpeed += elm;
            }
            averageImageDownloadSpeedMBpS = totalDownloadSpeed / imageDownloadSpeeds.size();
            // This counts every sample ever added and is not capped by the window, so it
            // eventually passes the 60-sample minimum that the low-bandwidth test needs.
            numberOfImageDownloadSpeedsSampled += 1;
            if(isOriginAverageBandwidthTooLow()) {
                // Passing false means this path shows the alert at most once per instance.
                handleOriginLowBandwidthWarning(false);
            }
        }
    }

    void addImageUUIDToCachedList(String uuid) {
        // do nothing.
    }

    /**
     * Writes one stacked master as the next numbered JPEG in the album's temp directory. On the
     * final frame it hands every file in that directory to the processing pipeline to encode an
     * MP4 into the cache directory. Non-final frames create the directory on demand. A final frame
     * with no matching directory clears the replay fields and stops, so a video can only come from
     * frames collected earlier in the same album.
     */
    void addStackedMasterImageToReplayVideo(Bitmap bitmap, String albumUUID, boolean isFinal) {
        if (albumUUID == null || albumUUID.length() == 0) {
            return;
        }
        // first get the next available number in the temporary directory
        // use that number as the file name/sequence number in sort order for the replay
        int nextAvailableNumber = 0;
        // A new directory is needed when none exists, when the existing one belongs to another
        // album, or when it was removed from disk, for example by
        // clearReplayVideoImagesForFinalWithUUID.
        if (currentStackedMasterReplayVideoDirectoryPath == null ||
            ! currentStackedMasterReplayVideoDirectoryPath.toString().contains(albumUUID) ||
            ! Files.exists(currentStackedMasterReplayVideoDirectoryPath) ||
            ! Files.isDirectory(currentStackedMasterReplayVideoDirectoryPath)) {

            // If we entered this block all the tests above either failed or we don't have a current replay directory
            // so create one now if we shouldn't clear out the previous, otherwise don't create a new temp
            // directory.
            if (isFinal) {
                // A final frame with nothing collected for this album has nothing to assemble, so
                // both replay fields are cleared.
                currentStackedMasterReplayVideoPath = null;
                currentStackedMasterReplayVideoDirectoryPath = null;
                return;
            }
            try {
                // The UUID is only a prefix and the system appends a generated suffix, so the
                // resulting path contains the UUID but does not equal it; this is why the check
                // above uses contains.
                currentStackedMasterReplayVideoDirectoryPath = Files.createTempDirectory(albumUUID);
            } catch (IOException e) {
                // Unable to create the temp directory

                // Check one more time to see if the directory exists (in case someone else just created it)
                if (currentStackedMasterReplayVideoDirectoryPath == null || ! Files.exists(currentStackedMasterReplayVideoDirectoryPath) || !Files.isDirectory(currentStackedMasterReplayVideoDirectoryPath)) {
                    // Something happened so abort trying to do the replay
                    return;
                }
            }
        }
        if (currentStackedMasterReplayVideoDirectoryPath != null) {
            String dirAbsPath = currentStackedMasterReplayVideoDirectoryPath.toString();
            File dirFile = new File(dirAbsPath);

            // Figure out the next file number
            File files[] = dirFile.listFiles();
            if (files != null) {
                // The frame number equals the count of files already present. With three frames on
                // disk, this one becomes stackedmaster_3.jpg.
                nextAvailableNumber = files.length;
            }

            Path nextFilePath = Paths.get(dirAbsPath, String.format("stackedmaster_%d.jpg", nextAvailableNumber));
            try {
                FileOutputStream out = new FileOutputStream(nextFilePath.toString());
                try {
                    // Quality 100 keeps JPEG loss as low as the format allows for frames that will
                    // be re-encoded into video. The stream is closed in finally even when compress
                    // or flush throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                // Failed to write to the temp directory just abort
                return;
            }

            if (isFinal) {
                // We are on the final load of the directory (all the temp files should be ready to go)
                if (nextAvailableNumber < 2) {
                    // Too few images to make a replay video
                    currentStackedMasterReplayVideoPath = null;
                    currentStackedMasterReplayVideoDirectoryPath = null;
                    return;
                }
                // The directory is listed again so the final frame just written is part of the
                // video input.
                files = dirFile.listFiles();
                if (files != null) {
                    ArrayList<String> paths = new ArrayList<>();
                    for (File file : files) {
                        paths.add(file.getAbsolutePath());
                    }
                    File tempFile;
                    try {
                        // The output file goes in the app's cache directory, with a name that
                        // starts with the album UUID and an underscore and ends in .mp4.
                        tempFile = File.createTempFile(albumUUID+"_", ".mp4", SkySafariActivity.currentInstance.getCacheDir());
                        if (processingPipeline == null) {
                            processingPipeline = SkySafariApp.getInstance().getImageProcessingPipeline();
                        }
                        // The encoder reports back through this callback. A null file means
                        // encoding failed, and the replay path is cleared.
                        IImageProcessingPipeline.ReplayCallback finalListener = new IImageProcessingPipeline.ReplayCallback() {
                            @Override
                            public void onEncodingComplete(File path) {
                                if (path != null) {
                                    currentStackedMasterReplayVideoPath = path.getAbsolutePath();
                                } else {
                                    currentStackedMasterReplayVideoPath = null;
                                    Log.d(TAG, "addStackedMasterImageToReplayVideo: unable to encode video");
                                }
                            }
                        };
                        processingPipeline.BuildReplayVideo(finalListener, paths, tempFile.getAbsolutePath());
                    } catch (IOException e) {
                        currentStackedMasterReplayVideoPath = null;
                        currentStackedMasterReplayVideoDirectoryPath = null;
                    }
                }
            }
        }
    }

    /**
     * Returns false and stores nothing for a null or empty UUID or a null or null-valued object
     * ID. The ID is copied through a bundle round trip, so later changes to the caller's object do
     * not reach the map. A repeated UUID overwrites its earlier entry.
     */
    public boolean addStackedMasterTargetObjectIDForUUID(SkyObjectID skyObjectID, String uuid) {
        if (uuid == null || uuid.isEmpty() || skyObjectID == null || SkyObjectID.isNullSkyObjectID(skyObjectID)) {
            return false;
        }
        if (stackedMasterTargetObjectIDs == null) {
            stackedMasterTargetObjectIDs = new HashMap<>();
        }
        SkyObjectID retainedValue = SkyObjectID.fromBundle(skyObjectID.toBundle());
        stackedMasterTargetObjectIDs.put(uuid, retainedValue);
        return true;
    }

    /**
     * Tells the scope to stop imaging, interrupts any master download, and drops the pending
     * master. It clears the master download flags and the wait for the final master so live images
     * can flow again.
     */
    void cancelImaging() {
        OriginApi.send_TaskControllerCancelImaging();
        if (stackedMasterDownloadTask != null) {
            stackedMasterDownloadTask.cancelAndInterrupt();
            stackedMasterDownloadTask = null;
        }
        pendingStackedMasterImagePayload = null;
        downloadingStackedMasterImage = false;
        downloadingFinalStackedMasterImage = false;
        waitingForFinalStackedMasterImage = false;
        endProgressForSingleImageExposure();
    }

    /**
     * Deletes the frames and the temp directory of the replay for this album, if the current
     * directory belongs to it. It always clears the replay video path.
     */
    public void clearReplayVideoImagesForFinalWithUUID (String albumUUID) {
        if (albumUUID == null || albumUUID.length() == 0) {
            return;
        }

        Path tempDir = null;
        if (currentStackedMasterReplayVideoDirectoryPath != null &&
            currentStackedMasterReplayVideoDirectoryPath.toString().contains(albumUUID)) {
            tempDir = currentStackedMasterReplayVideoDirectoryPath;
        }
        // If there is no replay directory for this album there probably are no files to delete
        if (tempDir != null) {
            File dirFile = new File(tempDir.toString());
            if (dirFile.isDirectory())
            {
                String[] children = dirFile.list();
                if (children != null) {
                    for (int i = 0; i < children.length; i++)
                    {
                        // Each child is deleted first, because File.delete on a directory that
                        // still has entries does nothing and returns false.
                        new File(dirFile, children[i]).delete();
                    }
                }
            }
            dirFile.delete();
        }
        // The directory field keeps its old value. A later add sees that the directory is gone
        // through Files.exists and creates a new one.
        currentStackedMasterReplayVideoPath = null;
    }

    /**
     * Starts the pending master download when nothing master-related is in progress. While busy,
     * only a final master is retried; a pending non-final master waits until the running task
     * finishes and its completion check picks it up.
     */
    void conditionallyDownloadStackedMasterImage() {
        if (!hasPendingStackedMasterDownload()) {
            // Yup, nothing to do.
            return;
        }
        boolean busyWithAnotherImage = isBusyDownloadingOrProcessingMasterImage();
        if (busyWithAnotherImage) {
            // Retry later only for a final master image
            if (pendingStackedMasterImagePayload.getImageType() == Origin.ImageTypeEnum.FINAL_STACKED_MASTER) {
                // Retries every 500 ms until the busy flags clear or the pending payload is
                // replaced or consumed.
                Utility.runAfterDelay(new Runnable() {
                    @Override
                    public void run() {
                        conditionallyDownloadStackedMasterImage();
                    }
                }, 500);
            }
            return;
        }
        // All clear, we can download the pending image
        downloadPendingStackedMasterImage();
    }

    public ByteBuffer dataWithImage(Drawable drawable, HashMap<Object, Object> metaDataMap, Location location) {
        return null;
    }

    /**
     * Moves the newest live notification into the current slot and downloads it with a 10-second
     * timeout. It returns at once while a live download runs, while the final master is awaited,
     * or while any master work is busy. A payload skipped this way stays in next until a newer one
     * replaces it.
     */
    void downloadPendingLiveImage() {
        if (downloadingLiveImage || waitingForFinalStackedMasterImage || isBusyDownloadingOrProcessingMasterImage() ) {
            return;
        }
        downloadingLiveImage = true;
        currentLiveImagePayload = nextLiveImagePayload;
        // Once its contents move to current, the next slot is reset to a new empty payload.
        nextLiveImagePayload = new OriginApi.ImageServerNewImageReadyNotificationPayload();
        final String filePath = currentLiveImagePayload.getFileLocation();
        final Uri latestImageUri = SkySafariAppOrigin.getInstance().originImageURLWithPath(filePath);

        if (latestImageUri != null) {
            ImageFragment.ImageDownloadAndDecode imageDownloadAndDecode = new ImageFragment.ImageDownloadAndDecode() {
                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);
                    // The flag is cleared before the result is handled. A failed download is only
                    // logged and is not retried; the next live notification starts a fresh
                    // attempt.
                    downloadingLiveImage = false;

                    if (result == null) {
                        Log.w(TAG, "Error Downloading Image " + latestImageUri.toString());
                    } else {
                        setCurrentLiveImage(result, currentLiveImagePayload);
                    }
                    updateUIForOriginState();
                }
            };
            imageDownloadAndDecode.setTimeoutMs(10_000);
            imageDownloadAndDecode.execute(latestImageUri);
        } else {
            // With no URL for the file, the flag is reset and this live frame is dropped.
            downloadingLiveImage = false;
        }
    }

    /**
     * Promotes the pending master to current and starts the inner download-and-process task with a
     * 45-second timeout, which is longer than the live timeout.
     */
    void downloadPendingStackedMasterImage() {
        if (!hasPendingStackedMasterDownload()) {
            return;
        }

        int type = pendingStackedMasterImagePayload.getImageType();

        // While the final master is awaited, a non-final pending payload is left untouched in its
        // slot rather than downloaded.
        if (waitingForFinalStackedMasterImage && (type != 1)) {
            // never mind, we're waiting on the final master image.
            return;
        }
        savingFinalStackedMasterImage = false;
        downloadingStackedMasterImage = true;
        currentStackedMasterImagePayload = pendingStackedMasterImagePayload;
        // Clearing pending lets the next master notification queue while this one downloads.
        pendingStackedMasterImagePayload = null;
        String filePath = currentStackedMasterImagePayload.getFileLocation();
        final Uri imageURI = SkySafariAppOrigin.getInstance().originImageURLWithPath(filePath);
        if (imageURI == null) {
            // With no URL, the payload has already been moved out of pending, so this master is
            // dropped.
            downloadingStackedMasterImage = false;
            return;
        }
        // Image type 1 is the final master
        boolean isFinalImage = (type == 1);
        int imageStackDepth = currentStackedMasterImagePayload.getStackDepth();
        stackedMasterDownloadTask = new ImageDownloadAndProcess();
        // Both setters must run before execute, because onPreExecute and doInBackground read these
        // fields.
        stackedMasterDownloadTask.setFinalMaster(isFinalImage);
        stackedMasterDownloadTask.setImageStackDepth(imageStackDepth);
        stackedMasterDownloadTask.setTimeoutMs(45_000);
        stackedMasterDownloadTask.execute(imageURI);
    }

    void endProgressForSingleImageExposure() {
        if (SkySafariApp.CELESTRON_ORIGIN) {
            // do nothing
        }
    }

    public AssetManager fetchAssetCollectionWithTitle(String title) {
        return null;
    }

    /**
     * Does nothing until at least one stacked master has been shown. Otherwise it blocks live and
     * ordinary master downloads, stops the current download and the scope's tasks, and asks the
     * image server for the final master of the run named in the cached imaging status.
     */
    void finishImagingAndRequestFinalStackedMaster() {
        if (currentStackedMasterImage != null) {
            waitingForFinalStackedMasterImage = true;
            if (stackedMasterDownloadTask != null) {
                stackedMasterDownloadTask.cancelAndInterrupt();
                stackedMasterDownloadTask = null;
            }
            OriginApi.send_TaskControllerHaltTasks();
            OriginApi.ImagingInfoType imagingInfo = OriginApi.TaskControllerGetStatusResponseNotificationPayload.getImagingInfoFromCache();
            // Without cached imaging info, no request is sent.
            if (imagingInfo != null) {
                String stackUUID = imagingInfo.getImageUuid();
                OriginApi.send_ImageServerGetFinalStackedMaster(stackUUID);
            }
        }
    }

    public double getAverageImageDownloadSpeedMBpS(){
        return averageImageDownloadSpeedMBpS;
    }

    public HashMap<Object, Object> getGPSDictionaryForLocation(Location location) {
        return null;
    }

    /**
     * Returns null for a null or empty UUID, for an empty map, or for an unknown UUID. A found
     * entry is returned as a fresh copy.
     */
    public SkyObjectID getStackedMasterTargetObjectIDForUUID(String uuid) {
        if (uuid == null || uuid.isEmpty()) {
            return null;
        }
        if (stackedMasterTargetObjectIDs == null) {
            return null;
        }
        SkyObjectID skyObjectID = stackedMasterTargetObjectIDs.get(uuid);
        if (skyObjectID != null) {
            // need to make copy so that our local reference is not directly manipulated
            return SkyObjectID.fromBundle(skyObjectID.toBundle());
        }
        return null;
    }

    void handleLiveImageWithPayload(OriginApi.ImageServerNewImageReadyNotificationPayload payload) {
        if (ImagingScheduleFragment.isRunningAnImagingSchedule()) {
            // Outward sign that we have started to run an imaging schedule. Clear any previous stacked master
            resetStackedMasterImaging();
        }
        // Only the newest live payload is kept. An older one still waiting in next is replaced.
        nextLiveImagePayload = payload;
        if (!downloadingLiveImage && !waitingForFinalStackedMasterImage && !isBusyDownloadingOrProcessingMasterImage()) {
            downloadPendingLiveImage();
        }
    }

    /**
     * Parses an image-ready message and routes it by image type: masters go to the pending-master
     * path and types 3 to 5 go to the live path.
     */
    void handleNewImageReadyWithMessage(String message) {
        // Notifications that arrive while a master downloads or saves are discarded, not queued.
        if (downloadingStackedMasterImage || savingFinalStackedMasterImage) {
            return;
        }
        OriginApi.ImageServerNewImageReadyNotificationPayload payload = new OriginApi.ImageServerNewImageReadyNotificationPayload(message);

        int type = payload.getImageType();
        payload.getFileLocation();

        // Unknown types and snapshots are ignored here. Any type outside the listed values falls
        // through both branches and is ignored too.
        if (type == Origin.ImageTypeEnum.UNKNOWN || type == Origin.ImageTypeEnum.SNAPSHOT) {
            return;
        }

        // Types 1 and 0 are stacked masters, types 3, 4 and 5 are handled as live images
        if ( (type == Origin.ImageTypeEnum.FINAL_STACKED_MASTER) ||
                (type == Origin.ImageTypeEnum.STACKED_MASTER) ) {
            handleStackedMasterImageWithPayload(payload);
        } else if ((type == 3) ||
                (type == 4) ||
                (type == 5)) {
            handleLiveImageWithPayload(payload);
        }
    }

    void handleOriginInitializationCompleteWithMessage(String message) {
        // The prompt appears only when the cached mount config says the mount is equatorial.
        if (isOriginPolarAlignmentRecommended()) {
            SkySafariActivity.currentInstance.runOnUiThread(new Runnable() {
                public void run() {
                    final String title = SkySafariActivity.currentInstance.getString(R.string.origin_status_polar_alignment_recommended);
                    final String msgString = SkySafariActivity.currentInstance.getString(R.string.origin_status_polar_alignment_recommended_message);
                    final String btn1Title = SkySafariActivity.currentInstance.getString(R.string.origin_status_polar_alignment_run_align_btn);
                    final String btn2Title = SkySafariActivity.currentInstance.getString(R.string.origin_status_polar_alignment_dont_run_align_btn);
                    final String btn3Title = SkySafariActivity.currentInstance.getString(R.string.origin_status_polar_alignment_not_eq_mount_btn);

                    Utility.showAlertOKCancelNeutral(SkySafariActivity.currentInstance,
                            title, msgString,
                            btn1Title, btn2Title, btn3Title,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int button) {
                                    // Positive starts polar alignment and opens its screen.
                                    // Neutral tells the mount it is neither equatorial nor on a
                                    // wedge. The remaining button does nothing.
                                    if (button == DialogInterface.BUTTON_POSITIVE) {
                                        OriginApi.send_TaskControllerPolarAlign();
                                        CommonFragment.addFragment(new PolarAlignFragment(), R.id.mainContentView);
                                    } else if (button == DialogInterface.BUTTON_NEUTRAL) {
                                        (new OriginApi.MountSetMountConfigCommandPayload()).setIsEquatorial(false)
                                                .setOnWedge(false).send();
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * Posts an alert to the UI thread showing the current average speed and the warning threshold.
     * Passing true always shows it; passing false shows it only if it has not been shown before.
     */
    public void handleOriginLowBandwidthWarning(boolean showWarning) {
        if(showedNetworkBandwidthWarning && !showWarning) {
            return;
        }
        showedNetworkBandwidthWarning = true;
        SkySafariActivity.currentInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = SkySafariActivity.currentInstance.getString(R.string.origin_status_lownetworkbandwidth);
                String format = SkySafariActivity.currentInstance.getString(R.string.origin_status_lownetworkbandwidth_message);
                // The format string receives the average first and the threshold second.
                String message = String.format(format, averageImageDownloadSpeedMBpS, Origin.ORIGIN_MIN_BANDWIDTH_TO_WARN_MBPS);
                Utility.showAlert(SkySafariActivity.currentInstance, title, message, null);
            }
        });
    }

    /**
     * Any earlier pending master is overwritten, so only the latest master notification survives
     * until a download can start.
     */
    void handleStackedMasterImageWithPayload(OriginApi.ImageServerNewImageReadyNotificationPayload payload) {
        pendingStackedMasterImagePayload = payload;
        conditionallyDownloadStackedMasterImage();
    }

    boolean hasPendingStackedMasterDownload() {
        return pendingStackedMasterImagePayload != null;
    }

    /**
     * Clears the download, processing and saving flags and the progress, and flushes the image
     * cache. The final-master wait flag, the payload slots and the stored bitmaps are left as they
     * are.
     */
    public void initializeImaging() {
        downloadingLiveImage = false;
        downloadingStackedMasterImage = false;
        downloadingFinalStackedMasterImage = false;
        postProcessingStackedMasterImage = false;
        savingFinalStackedMasterImage = false;
        originTaskProgress = 0.0f;
        ImageFragment.flushImageCache();
    }

    public boolean isBusyDownloadingOrProcessingMasterImage() {
        // The live-download flag and the final-master wait flag are not part of this test.
        return downloadingStackedMasterImage || downloadingFinalStackedMasterImage || postProcessingStackedMasterImage || savingFinalStackedMasterImage;
    }

    /**
     * Warns only when an average exists, more than 60 samples have been taken in total, and the
     * average is at or below the threshold. For example, the 61st sample can trigger it but the
     * 60th cannot.
     */
    public boolean isOriginAverageBandwidthTooLow() {
        boolean averageBandwidthSet = (averageImageDownloadSpeedMBpS > 0);
        boolean sampleSizeSufficient = (numberOfImageDownloadSpeedsSampled > DOWNLOAD_SPEED_SAMPLE_WINDOW * 12);
        boolean averageBandwidthTooLow = (averageImageDownloadSpeedMBpS <= Origin.ORIGIN_MIN_BANDWIDTH_TO_WARN_MBPS);

        return (averageBandwidthSet && sampleSizeSufficient && averageBandwidthTooLow);
    }

    boolean isOriginPolarAlignmentRecommended() {
        Boolean isEquatorial = OriginApi.MountGetMountConfigResponsePayload.getIsEquatorialFromCache();
        // An absent cached config counts as not equatorial.
        return (isEquatorial != null) && isEquatorial;
    }

    public void loadOrCreateDefaultAlbum() {
    }

    @Override
    public void onCreate(SkySafariActivity theActivity) {
        // When the activity is rebuilt only for a theme switch, the flags and image cache are kept
        // so that downloads in flight are not forgotten.
        if (!theActivity.isRecreatedForThemeSwitch()) {
            initializeImaging();
            loadOrCreateDefaultAlbum();
        }
    }

    boolean removeImageUUIDFromCachedList(String uuid) {
        // do nothing.
        return false;
    }

    /**
     * Returns true only when an entry for this UUID existed and was removed.
     */
    public boolean removeStackedMasterTargetObjectIDForUUID(String uuid) {
        if (uuid == null || uuid.isEmpty()) {
            return false;
        }
        if (stackedMasterTargetObjectIDs == null) {
            return false;
        }
        SkyObjectID oldValue = stackedMasterTargetObjectIDs.remove(uuid);
        if (oldValue != null) {
            return true;
        }
        return false;
    }

    void resetLiveImage() {
        currentLiveImage = null;
        updateOriginPIPImage();
    }

    /**
     * Clears the displayed master, including its sky-chart overlay, and the kept final master.
     */
    void resetStackedMasterImaging() {
        setNilStackedMasterImage();
        finalStackedMasterImage = null;
    }

    /**
     * Saves the kept final master using the payload's coordinates, field of view, orientation and
     * position. It returns early without a payload or a final bitmap, or while a save is already
     * running. The target comes from the ID stored for the payload UUID; if none is stored, it
     * falls back to a catalog search on the object name and then to a position match.
     */
    void saveFinalStackedMasterWithPayload(OriginApi.ImageServerNewImageReadyNotificationPayload payload) {
        if (payload == null) return;
        if (finalStackedMasterImage == null) return;
        if (savingFinalStackedMasterImage) return;

        SkyObjectHashMap skyObject = null;
        SkyObjectID skyObjectID = getStackedMasterTargetObjectIDForUUID(payload.getUuid());
        if ((skyObjectID != null) && !SkyObjectID.isNullSkyObjectID(skyObjectID)) {
            skyObject = SkyObjectHashMap.createWithSkyObjectID(skyObjectID);
        } else {
            // Check and see if we can match a name with the photo
            SkyDatabase.setFindDuplicates(true);
            SkyDatabase.clearAllFilters();
            SkyDatabase.setTypeFilter(SkyObject.TYPE_SINGLE_STAR, SkyObject.TYPE_NON_DEEP_SKY);
            boolean foundSkyObjectID = false;
            String objectName = payload.getObjectName();
            // A hyphenated name is tried part by part; for example, a name of the form A-B tries A
            // and then B. The first part that matches wins.
            String[] objectNames = objectName.split("-");

            // The current catalog language is saved here so it can be restored after the search.
            int originalLanguage = SkyData.getSkyLanguage();
            SkyData.setSkyLanguage(0);  // Switch to English Language
            // Try each part of the target name
            for (String possibleName : objectNames) {
                SkyObjectID[] searchResults = new SkyObjectID[1];
                // At most one result is requested, so only searchResults[0] is read.
                if (SkyDatabase.findSkyObjects(possibleName, searchResults, 1) >= 1) {
                    skyObjectID = searchResults[0];
                    skyObject = SkyObjectHashMap.createWithSkyObjectID(skyObjectID);
                    foundSkyObjectID = true;
                    break;
                }
            }

            SkyDatabase.clearAllFilters();
            // The original language is restored before any further lookups.
            SkyData.setSkyLanguage(originalLanguage);

            if (foundSkyObjectID == false) {
                // See if we can match the ra/dec to a db entry if none of the names matched
                skyObjectID = OriginImageCaptureFragment.getImagingTargetIDForRADec(payload.getRa(), payload.getDec());
                if (!SkyObjectID.isNullSkyObjectID(skyObjectID)) {
                    skyObject = SkyObjectHashMap.createWithSkyObjectID(skyObjectID);
                }
            }
        }

        // The exif data is only added for Final Masters (image type 1)
        boolean isFinalStackedMaster = (payload.getImageType() == Origin.ImageTypeEnum.FINAL_STACKED_MASTER);
        HashMap<String, Object> exifMetadata = isFinalStackedMaster ? getEXIFMetadataFromPayload(payload) : null;

        // Record the UUID for the operation so the cleanup in the callback removes the target object ID of this operation only.
        final String tempLocalUUID = payload.getUuid();
        if (SkySafariActivity.currentInstance != null) {
            // The activity indicator shown here is hidden in the save callback whether or not the
            // save succeeds.
            SkySafariActivity.currentInstance.showActivity(true);
        }
        saveImage(finalStackedMasterImage, payload.getRa(), payload.getDec(), payload.getFovX(), payload.getFovY(), payload.getOrientation(), payload.getLatitude(), payload.getLongitude(), skyObject, exifMetadata, tempLocalUUID, new GetCallback<SkyObjectImage>() {
            @Override
            public void done(final SkyObjectImage skyObjectImage, ParseException e) {
                // Cleanup runs on every outcome: the masters, both master payloads and this run's
                // target ID are cleared.
                updateUIForOriginState();
                if (SkySafariActivity.currentInstance != null) {
                    SkySafariActivity.currentInstance.showActivity(false);
                }
                resetStackedMasterImaging();
                pendingStackedMasterImagePayload = null;
                currentStackedMasterImagePayload = null;
                removeStackedMasterTargetObjectIDForUUID(tempLocalUUID);
                if ((skyObjectImage != null) && (e == null)) {
                    removeImageUUIDFromCachedList(tempLocalUUID);
                    // The detail screen opens only outside a running schedule and while the
                    // activity is in the foreground, so unattended schedule runs save without
                    // interruption.
                    if (ImagingScheduleFragment.isRunningAnImagingSchedule() == false) {
                        if (SkySafariActivity.currentInstance != null) {
                            if (SkySafariActivity.currentInstance.isInForeground) {
                                ImageDetailFragment fragment = new ImageDetailFragment();
                                fragment.initializeWithSkyObjectImage(skyObjectImage);
                                CommonFragment.addFragment(fragment, R.id.mainContentView);
                            }
                        }
                    }
                } else {
                    // Both a failed gallery write and a failed record save end here.
                    if (SkySafariActivity.currentInstance != null) {
                        Context context = SkySafariActivity.currentInstance;
                        String title = context.getString(R.string.origin_could_not_save_image_to_device_title);
                        String msgString = context.getString(R.string.origin_could_not_save_image_to_device_message);
                        Utility.showAlert(context, title, msgString, null);
                    }
                }
            }
        });
    }

    /**
     * Writes the bitmap to the photo gallery with metadata, then updates the user's image record
     * whose identifier equals albumUUID, or creates a new one. The callback receives the record,
     * or null with an error. savingFinalStackedMasterImage stays true until the record is saved or
     * an early exit happens, and each path clears it before calling the callback.
     */
    public void saveImage(final Bitmap bitmap, double ra, double dec, double fovX, double fovY, double orientation, double latitude, double longitude, final SkyObjectHashMap targetHashMap, final HashMap<String, Object> metadataMap, final String albumUUID, final GetCallback<SkyObjectImage> callback) {
        savingFinalStackedMasterImage = true;
        updateUIForOriginState();

        if (bitmap == null) {
            savingFinalStackedMasterImage = false;
            if (callback != null) {
                ParseException e;
                String errorMessage = "unknown";
                if (SkySafariActivity.currentInstance != null) {
                    errorMessage = SkySafariActivity.currentInstance.getString(R.string.origin_no_image_to_save_errormsg);
                }
                e = new ParseException(-1, errorMessage);
                callback.done(null, e);
            }
            return;
        }

        BitmapWithMetadata bitmapWithMetadata = null;
        // Exactly 0.0 for both latitude and longitude uses the constructor that takes a flag
        // instead of coordinates. Any other pair is passed as the location.
        if ( (latitude == 0.0) && (longitude == 0.0)) {
            bitmapWithMetadata = new BitmapWithMetadata(bitmap, metadataMap, true);
        } else {
            bitmapWithMetadata = new BitmapWithMetadata(bitmap, metadataMap, latitude, longitude);
        }

        boolean savedToGallery = false;
        String targetName = "";
        if (targetHashMap != null) {
            targetName = targetHashMap.getName();
        }
        savedToGallery = bitmapWithMetadata.saveToPhotoGallery(targetName);
        if ( savedToGallery ) {
            // The gallery URI becomes the record's media identifier.
            final String photoGalleryIdentifier = bitmapWithMetadata.mediaUri.toString();

            // Check to see whether we have an existing object for this id
            SkyObjectImageArrayMgr objectMgr = SkyObjectImageArrayMgr.getArrayMgrForCurrentUser();
            // Looks up a record already loaded for this UUID, so saving again for the same run
            // updates that record instead of adding a second one.
            final SkyObjectImage skyObjectImage = objectMgr.findWithIdentifierInLoadedobjects(albumUUID);
            if (skyObjectImage != null) {
                skyObjectImage.setThumbnailWithBitmap(bitmap);
                skyObjectImage.setGoogleMediaID(photoGalleryIdentifier);
                skyObjectImage.setCenterRaDecJ2000(ra, dec);
                skyObjectImage.setWidthRadians(fovX);
                skyObjectImage.setHeightRadians(fovY);
                skyObjectImage.setRotationRadians(orientation);
                if (targetHashMap != null) {
                    boolean result[] = new boolean[]{false};
                    targetHashMap.validate(result);
                    skyObjectImage.setSkyObjectHashMap(targetHashMap);
                }
                if (metadataMap != null) {
                    skyObjectImage.setImageMetadata(metadataMap);
                }

                // The saving flag is cleared only once persistence reports back, and any error is
                // passed to the callback unchanged.
                skyObjectImage.persistForUserData(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        savingFinalStackedMasterImage = false;
                        if (callback != null) {
                            callback.done(skyObjectImage, e);
                        }
                    }
                });
            } else {
                // Create our SkyObjectImage
                final SkyObjectImage newImage = SkyObjectImage.createImage(ra, dec, fovX, fovY, orientation, targetHashMap, metadataMap, albumUUID, photoGalleryIdentifier);
                // Set the bitmap as our thumbnail
                newImage.setThumbnailWithBitmap(bitmap);
                // A new record is saved by adding it to the manager; its callback clears the flag
                // and forwards the result the same way.
                objectMgr.addLoadedObject(newImage, new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        savingFinalStackedMasterImage = false;
                        if (callback != null) {
                            callback.done(newImage, e);
                        }
                    }
                });
            }
        } else {
            // A gallery failure is reported through the callback with code -1.
            savingFinalStackedMasterImage = false;
            ParseException e = new ParseException(-1, "Could not save image to Photo Gallery");
            if (callback != null) {
                callback.done(null, e);
            }
        }
    }

    /**
     * Does nothing without a payload. Otherwise it stores the live bitmap, updates the shared
     * field size and rotation from the payload, draws the bitmap in the chart when one is present,
     * and notifies download listeners even when the bitmap is null.
     */
    void setCurrentLiveImage(Bitmap image, OriginApi.ImageServerNewImageReadyNotificationPayload payload) {
        if (payload == null) {
            return;
        }
        double ra, dec, fovX, fovY, orientation;
        ra = payload.getRa();
        dec = payload.getDec();
        fovX = payload.getFovX();
        fovY = payload.getFovY();
        orientation = payload.getOrientation();
        Origin.setFieldSizeAndRotation(orientation, fovX, fovY);
        currentLiveImage = image;

        if (image != null) {
            setTelescopeCameraImage(image, fovX, fovY, orientation, ra, dec);
        }
        updateOriginPIPImage();
        SkySafariAppOrigin.getInstance().callOriginFileDownloadedListeners(null, payload);
    }

    /**
     * Displays a downloaded master and, for a final one, also keeps it as the final master and
     * ensures its UUID has a target ID. A null bitmap clears the displayed master. Either way,
     * post-processing is marked finished and download listeners are notified.
     */
    void setCurrentStackedMasterImage(Bitmap image, OriginApi.ImageServerNewImageReadyNotificationPayload payload) {
        if (payload == null) {
            return;
        }
        // Image type 1 is the final master
        boolean isFinalImage = (payload.getImageType() == Origin.ImageTypeEnum.FINAL_STACKED_MASTER);
        double ra, dec, fovX, fovY, orientation;
        ra = payload.getRa();
        dec = payload.getDec();
        fovX = payload.getFovX();
        fovY = payload.getFovY();
        orientation = payload.getOrientation();
        Origin.setFieldSizeAndRotation(orientation, fovX, fovY);

        if (isFinalImage) {
            SkyObjectID sid = getStackedMasterTargetObjectIDForUUID(payload.getUuid());
            if (sid == null || SkyObjectID.isNullSkyObjectID(sid)) {
                // We temporarily make a (in ram only) guess for the db object corresponding
                // to the ra/dec for this image. Though the user doesn't see the new object any
                // future references to the image need to have the addressing crumbs intact
                payload.getObjectName();
                // The position guess is stored under the UUID so that
                // saveFinalStackedMasterWithPayload can find a target without searching again. A
                // null-valued guess is rejected by the add method.
                sid = OriginImageCaptureFragment.getImagingTargetIDForRADec(ra, dec);
                addStackedMasterTargetObjectIDForUUID(sid, payload.getUuid());
            }
        }

        if (image != null) {
            currentStackedMasterImage = image;
            if (isFinalImage) {
                finalStackedMasterImage = currentStackedMasterImage;
            }
            final String albumUUID = payload.getUuid();

            setTelescopeCameraImage(isFinalImage ? finalStackedMasterImage : currentStackedMasterImage, payload.getFovX(), payload.getFovY(), payload.getOrientation(), payload.getRa(), payload.getDec());
            if (isFinalImage) {
                // Only a non-null final bitmap clears this flag here. A failed final download
                // clears it in the task's onPostExecute instead.
                downloadingFinalStackedMasterImage = false;
            }
            Context homeContext = SkySafariApp.getInstance();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(homeContext);
            boolean wantsStoredStacks = prefs.getBoolean(IImageProcessingPipeline.ORIGIN_SAVE_IMAGES_FOR_REPLAY, false);
            // Frames are collected for replay only when the build supports video replay, the user
            // has enabled saving images for replay, and no schedule is running.
            if (SkySafariApp.DOES_VIDEO_REPLAY && wantsStoredStacks && (ImagingScheduleFragment.isRunningAnImagingSchedule() == false)) {
                addStackedMasterImageToReplayVideo(image, albumUUID, isFinalImage);
            }
        } else {
            setNilStackedMasterImage();
        }
        postProcessingStackedMasterImage = false;
        updateOriginPIPImage();
        SkySafariAppOrigin.getInstance().callOriginFileDownloadedListeners(null, payload);
    }

    void setNilStackedMasterImage() {
        currentStackedMasterImage = null;
        if (SkySafariActivity.currentInstance != null) {
            SkySafariActivity.currentInstance.clearTelescopeCameraImage();
        }
    }

    /**
     * With the preference off, any existing overlay is cleared.
     */
    void setTelescopeCameraImage(Bitmap image, double fovX, double fovY, double fieldRotation, double centerRA, double centerDec) {
        if (SkySafariActivity.currentInstance == null) {
            return;
        }
        Context homeContext = SkySafariActivity.currentInstance;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(homeContext);
        // The preference defaults to false, so the overlay stays off until the user enables it.
        boolean showLiveImage = prefs.getBoolean(SHOW_ORIGIN_LIVE_IMAGES_IN_SKY_KEY, false);
        if (showLiveImage) {
            SkySafariActivity.currentInstance.drawImageInSkyChart(image, fovX, fovY, fieldRotation, false, centerRA, centerDec);
        } else {
            SkySafariActivity.currentInstance.clearTelescopeCameraImage();
        }
    }

    /**
     * Starts an imaging run on the scope for the given target and returns the send result. It
     * returns a communication-error code without an open telescope, and an outside-limits code
     * when the telescope points below the horizon. The horizon test uses the telescope's current
     * pointing, not the target's catalog position.
     */
    int startImagingObject(SkyObjectID skyObjectID) {
        if (!Telescope.isTelescopeOpen()) {
            // Telescope not connected
            return Telescope.TEL_COMMUNICATION_ERROR;
        }
        double ra = Telescope.getTelescopeRA();
        double dec = Telescope.getTelescopeDec();
        MutableDouble azimuth = new MutableDouble();
        MutableDouble altitude = new MutableDouble();
        Telescope.fundamental2Horizon(ra, dec, azimuth, altitude);
        // Altitude is in radians, so the limits are converted from degrees before comparing.
        if (altitude.value < AstroLib.DEG_TO_RAD(0.0F)) {
            // Target is below the horizon
            return Telescope.TEL_OUTSIDE_SLEW_LIMITS;
        }
        // Above 85° on a mount that is not known to be equatorial, the user is only warned;
        // imaging still starts.
        if (altitude.value > AstroLib.DEG_TO_RAD(85.0F)) {
            Boolean isEquatorial = OriginApi.MountGetMountConfigResponsePayload.getIsEquatorialFromCache();
            if ((isEquatorial == null) || (isEquatorial.booleanValue() == false)) {
                String title = SkySafariActivity.currentInstance.getString(R.string.origin_target_is_outside_imaging_limits);
                String message = SkySafariActivity.currentInstance.getString(R.string.origin_target_is_outside_imaging_limits_warning);
                Utility.showAlert(SkySafariActivity.currentInstance, title, message, null);
            }
        }
        // Any earlier run's download, displayed master and pending or current payloads are
        // discarded, so images from the old run cannot mix with the new one.
        if (stackedMasterDownloadTask != null) {
            stackedMasterDownloadTask.cancelAndInterrupt();
            stackedMasterDownloadTask = null;
        }
        resetStackedMasterImaging();
        pendingStackedMasterImagePayload = null;
        currentStackedMasterImagePayload = null;
        savingFinalStackedMasterImage = false;

        // The fresh UUID names the run on the scope and keys the target ID that
        // saveFinalStackedMasterWithPayload later looks up.
        String uuid = UUID.randomUUID().toString();
        OriginApi.TaskControllerRunImagingCommandPayload payload = new OriginApi.TaskControllerRunImagingCommandPayload(uuid);
        addStackedMasterTargetObjectIDForUUID(skyObjectID, uuid);
        boolean isManualImaging = AdvancedCameraSettingsMenu.isManualImagingMode();
        // In manual mode, exposure and ISO come from the user's preferences. Otherwise neither is
        // set on the payload.
        if (isManualImaging) {
            int manualISO = ISOSettings.manualISOFromUserPreferences();
            payload.setExposureTime(ExposureSettingsFragment.manualExposureTimeInSecondsFromUserDefaults());
            payload.setISO(manualISO);
        }

        // Dither distance and interval are sent as 0 unless dithering is enabled. When enabled but
        // never set, they default to 25 and 5.
        int ditherAmount = 0;
        int ditherFrequency = 0;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);
        boolean shouldSaveRawImage = ((prefs != null) && prefs.getBoolean(SkySafariActivityImaging.SAVE_RAW_IMAGES_ON_ORIGIN_SCOPE_KEY, false));
        payload.setSaveRawImage(shouldSaveRawImage);
        boolean ditherEnabled = (prefs != null) && prefs.getBoolean(IImageProcessingPipeline.ORIGIN_DITHER_ENABLED, false);
        if (ditherEnabled) {
            ditherAmount = prefs.getInt(IImageProcessingPipeline.ORIGIN_DITHER_AMOUNT, 25);
            ditherFrequency = prefs.getInt(IImageProcessingPipeline.ORIGIN_DITHER_FREQUENCY, 5);
        }
        payload.setDitherDistance(ditherAmount);
        payload.setDitherInterval(ditherFrequency);

        SkyObject obj = SkyDatabase.getSkyObject(skyObjectID);
        String skyObjectName = "";
        if (obj != null) {
            skyObjectName = SkyChart.getSkyObjectName(obj.cSkyObjectPtr, false);
            // An infinite magnitude is treated as unknown and is not sent.
            if (obj.getMagnitude(obj.cSkyObjectPtr) != Double.POSITIVE_INFINITY) {
                payload.setObjectMagnitude(obj.getMagnitude(obj.cSkyObjectPtr));
            }
            DeepSky deepSky = SkyObject.GetDeepSkyPtr(obj.cSkyObjectPtr);
            if (deepSky != null) {
                // Convert the deep sky size from arcseconds to radians and double it
                double size1 = (double) deepSky.getSize1(deepSky.cSkyObjectPtr);
                payload.setObjectSize(2.0 * AstroLib.ARCSEC_TO_RAD(size1));
            }
        }
        payload.setName(skyObjectName);

        int result = payload.send();
        // Only a send result of 0 records the UUID and starts exposure progress; any other code is
        // returned to the caller.
        if (result == 0) {
            addImageUUIDToCachedList(uuid);
            startProgressForSingleImageExposure();
        }
        return result;
    }

    public void startProgressForSingleImageExposure() {
        // this is a placeholder for any platform whose start progress is not what is wanted
        if (SkySafariApp.CELESTRON_ORIGIN) {
            // do nothing
        }
    }

    void updateOriginPIPImage() {
        // do nothing
    }

    void updateProgressForImageSequence() {
        // do nothing
    }

    void updateUIForOriginState() {
        // do nothing
    }

    /**
     * Downloads one stacked master, optionally runs the processing pipeline on it, and hands the
     * bitmap to setCurrentStackedMasterImage. It holds a partial wake lock for the whole run and
     * keeps the outer class's master flags in step with its own state.
     */
    private class ImageDownloadAndProcess extends ImageFragment.ImageDownloadBase<Bitmap> {
        private static final String TAG = "SkySafariActivityOrigin.ImageDownloadAndProcess";
        private String errorMessage = null;
        private boolean isFinalMaster;
        private int imageStackDepth;
        private PowerManager.WakeLock wakeLock;

        /**
         * Besides interrupting the download, this clears the master flags and the task reference
         * right away, so new master downloads are not blocked. For a final master it also hides
         * the activity indicator.
         */
        @Override
        public void cancelAndInterrupt() {
            super.cancelAndInterrupt();
            if (isFinalMaster) {
                downloadingFinalStackedMasterImage = false;
            }
            postProcessingStackedMasterImage = false;
            downloadingStackedMasterImage = false;
            stackedMasterDownloadTask = null;
            updateUIForOriginState();
            if (isFinalMaster) {
                if (SkySafariActivity.currentInstance != null) {
                    SkySafariActivity.currentInstance.showActivity(false);
                }
            }
        }

        @Override
        protected Bitmap doInBackground(Uri... uris) {
            Bitmap rv = null;
            Context context = SkySafariActivity.currentInstance;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // Automatic post-processing defaults to on, but only where the build supports it.
            boolean runPostProcessor = SkySafariApp.DOES_AI_PROCESSING && prefs.getBoolean(SkySafariActivityImaging.SCOPE_AUTOMATIC_PROCESS_IMAGES_KEY, true);

            // download the image file
            File file = downloadFileFromUri(uris[0]);
            // A download cancelled after it finished leaves rv null and no error message. The file
            // is still deleted below.
            if ((file == null) || isCancelled()) {
                if (file == null) {
                    if (SkySafariActivity.currentInstance != null) {
                        errorMessage = SkySafariActivity.currentInstance.getString(R.string.origin_error_downloading_image);
                    }
                }
            } else {
                if (runPostProcessor && (processingPipeline == null)) {
                    processingPipeline = SkySafariApp.getInstance().getImageProcessingPipeline();
                }
                if (runPostProcessor && (processingPipeline != null)) {
                    // The post-processing flag is set from the background thread, and a UI refresh
                    // is posted to the main thread.
                    postProcessingStackedMasterImage = true;
                    SkySafariActivity.currentInstance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(SkySafariActivity.currentInstance != null) {
                                SkySafariActivity.currentInstance.updateUIForOriginState();
                            }
                        }
                    });

                    // decode (with post processing) if that capability is present in the build
                    float stretch = (float) currentStackedMasterImagePayload.getStretchStrength();
                    float background = (float) currentStackedMasterImagePayload.getStretchBackground();
                    // Denoise follows the live preference, except that a final master uses the
                    // final preference and a non-final master stacked from fewer than 4 frames is
                    // never denoised. For example, a non-final depth of 3 gives false and a depth
                    // of 4 follows the live setting.
                    boolean denoise = prefs.getBoolean(IImageProcessingPipeline.ORIGIN_DENOISE_LIVE_IMAGES, true);
                    if (isFinalMaster) {
                        denoise = prefs.getBoolean(IImageProcessingPipeline.ORIGIN_DENOISE_FINAL_IMAGES, true);
                    } else if (imageStackDepth < 4) {
                        denoise = false;
                    }
                    boolean removeGradients = prefs.getBoolean(IImageProcessingPipeline.ORIGIN_REMOVE_GRADIENT, true);
                    boolean deconvolve = false;
                    // Deconvolution is applied only to the final master.
                    if (isFinalMaster) {
                        deconvolve = prefs.getBoolean(IImageProcessingPipeline.ORIGIN_DECONVOLVE_IMAGE, true);
                    }
                    boolean autoCrop = prefs.getBoolean(IImageProcessingPipeline.ORIGIN_AUTO_CROP, true);

                    try {
                        rv = processingPipeline.processUIImage(file, denoise, stretch, background, removeGradients, deconvolve, autoCrop, this);
                    } catch (Exception e) {
                        if( e.getMessage() != null ) {
                            errorMessage = e.getMessage();
                        } else if (SkySafariActivity.currentInstance != null) {
                            errorMessage = SkySafariActivity.currentInstance.getString(R.string.origin_error_processing_image);
                        }
                    }
                } else if (!isCancelled()) {
                    rv = Utility.decodeBitmapFromFile(file);
                    if (rv == null) {
                        if (SkySafariActivity.currentInstance != null) {
                            errorMessage = SkySafariActivity.currentInstance.getString(R.string.origin_error_reading_image);
                        }
                    }
                }
            }
            // The downloaded file is deleted once the result is produced, whether or not decoding
            // succeeded.
            if (file != null) {
                file.delete();
            }
            return rv;
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            // The wake lock is also released on cancellation so it does not wait out its 10-minute
            // timeout.
            super.onCancelled(bitmap);
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
            if (bitmap == null) {
                if (isFinalMaster) {
                    downloadingFinalStackedMasterImage = false;
                }
                // On failure, the current master payload stays in place and nothing is retried
                // automatically.
                postProcessingStackedMasterImage = false;
                downloadingStackedMasterImage = false;
                if (errorMessage == null) {
                    if (SkySafariActivity.currentInstance != null) {
                        errorMessage = SkySafariActivity.currentInstance.getString(R.string.origin_error_downloading_image);
                    } else {
                        errorMessage = "Error Downloading Image";
                    }
                }
                Log.w(TAG, errorMessage);
            } else {
                postProcessingStackedMasterImage = false;
                // Post-processing is cleared before the image is set, and downloading afterwards.
                // The busy check stays true until the bitmap is in place.
                setCurrentStackedMasterImage(bitmap, currentStackedMasterImagePayload);
                downloadingStackedMasterImage = false;
                // Wait a tenth of a second before checking for the next pending image
                Utility.runAfterDelay(new Runnable() {
                    @Override
                    public void run() {
                        conditionallyDownloadStackedMasterImage();
                        if (errorMessage != null && (SkySafariActivity.currentInstance != null)) {
                            Utility.showAlert(SkySafariActivity.currentInstance, errorMessage, null);
                            Log.w(TAG, errorMessage);
                        }
                    }
                }, 100);
            }
            stackedMasterDownloadTask = null;
            updateUIForOriginState();
            if (isFinalMaster) {
                if (SkySafariActivity.currentInstance != null) {
                    SkySafariActivity.currentInstance.showActivity(false);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A partial wake lock, capped at 10 minutes, keeps the CPU running during the download
            // and processing while the screen is off.
            PowerManager powerManager = (PowerManager) SkySafariActivity.currentInstance.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SkySafari: Image Capture");
            wakeLock.acquire(10*60*1000L /*10 minutes*/);
            // Starting the final master download ends the wait for it and shows the activity
            // indicator until the task ends.
            if (isFinalMaster) {
                downloadingFinalStackedMasterImage = true;
                waitingForFinalStackedMasterImage = false;
                if (SkySafariActivity.currentInstance != null) {
                    SkySafariActivity.currentInstance.showActivity(true);
                }
            }
            updateUIForOriginState();
        }

        /**
         * Must be called before execute, because onPreExecute and doInBackground read this flag.
         */
        public void setFinalMaster(boolean finalMaster) {
            this.isFinalMaster = finalMaster;
        }

        /**
         * Must be called before execute. doInBackground compares it with 4 to decide whether to
         * denoise non-final masters.
         */
        public void setImageStackDepth(int imageStackDepth) {
            this.imageStackDepth = imageStackDepth;
        }
    }

}
