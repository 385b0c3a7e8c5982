/*
 * Runs plate solving for sky images, either on the device through a native solver called via
 * PlateSolveJNI or remotely through Parse Cloud functions plus an HTTP image upload, and keeps
 * per-image solve state in one shared map keyed by image ID. On-device solves load and downscale
 * the image, copy its pixels and run the native call on a thread pool, posting progress and the
 * final result to the main thread. Remote solves create a job, upload a JPEG and poll its status
 * every 2.5 seconds on the main looper. Both paths end in callImageSolveListenersWithSolution,
 * which records the outcome in the map, writes a solved result back to the matching loaded
 * SkyObjectImage and persists it, then notifies registered listeners. The state map is guarded by
 * synchronizing on itself, the listener list on itself and the on-device solve counter on the
 * instance. getInstance initializes the singleton from the application object on first use, and
 * solveImage does nothing until that has happened.
 */
package com.norvelin.skysafari;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectImage;
import com.norvelin.skysafari.scparse.SkyObjectImageArrayMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that manages on-device and remote plate solving for astronomy images.
 * 
 * This singleton:
 * - Manages plate solving state for multiple images
 * - Uses JNI/NDK bridge to astrometry.net library for on-device solving
 * - Provides thread-safe access to solve status
 * - Saves/restores solve state
 * - Uses HashMap for dynamic image data (since props can be anything)
 */
public class SkySafariAppAstrometry implements SkySafariSingletonInterface, Constants {
    private static final String TAG = "SkySafariAppAstrometry";

    /**
     * Default search radii converted from degrees to radians: 45° is about 0.785 rad, 10° about
     * 0.175 rad and 15° about 0.262 rad. Both solve paths in this class start from
     * kSearchRadiusImportedImage and widen it by the image's known field size.
     */
    public static final double   kSearchRadiusBroadFieldImage       = AstroLib.DEG_TO_RAD(45.0f);
    public static final double   kSearchRadiusTelescopeCenteredImage = AstroLib.DEG_TO_RAD(10.0f);
    public static final double   kSearchRadiusImportedImage = AstroLib.DEG_TO_RAD(15.0f);

    /**
     * Preference key holding a JSON object that maps each unfinished image ID to its property map;
     * saveActiveSolves writes it and restoreActiveSolves removes it after reading.
     */
    private static final String PREF_ACTIVE_SOLVES = "KeyAstrometryActiveSolves";

    // Singleton instance
    private static SkySafariAppAstrometry instance = null;
    
    // Keys for solve data
    public static final String kAstrometryNetErrorDomain = "AstrometryNetErrorDomain";
    public static final String kStarPxErrorDomain = "StarPxErrorDomain";
    /**
     * While an entry carries this key with a non-empty value, the image counts as a remote solve:
     * cancelPlateSolve routes it to cancelRemotePlateSolve and the poll loop queries its status.
     */
    public static final String kRemoteImageSolveJobIDKey = "remoteSolveJobID";

    /**
     * Keys of each image's property map. complete, solved and cancelled hold Booleans, the angle
     * and field values hold doubles in radians, and progress and maxProgress hold integers set by
     * callImageSolveListenersWithProgress.
     */
    public static final String kImageSolveCompleteKey = "complete";
    public static final String kImageSolveCancelledKey = "cancelled";
    public static final String kImageSolveSolvedKey = "solved";
    public static final String kImageSolveRaRadKey = "raRad";
    public static final String kImageSolveDecRadKey = "decRad";
    public static final String kImageSolveFieldWidthRadKey = "fieldWidthRad";
    public static final String kImageSolveFieldHeightRadKey = "fieldHeightRad";
    public static final String kImageSolveOrientationRadKey = "orientationRad";
    public static final String kImageSolveParityKey = "parity";
    public static final String kImageSolveFlipHorizontallyKey = "flipHorizontally";
    public static final String kImageSolveErrorKey = "error";
    public static final String kImageSolveProgressKey = "progress";
    public static final String kImageSolveMaxProgressKey = "maxProgress";
    public static final String kImageSolveStatusKey = "status"; // localized for user presentation
    public static final String kImageBase64ThumbnailKey = "imageThumbnail";
    public static final String kImageNameKey = "imageName";
    public static final String kSkyObjectImageKey = "skyObjectImage";
    /**
     * Holds the System.currentTimeMillis value of the first poll that reported the remote job as
     * busy; it is removed together with the job ID, so a later job starts a fresh timeout.
     */
    private static final String kRemoteBusySinceKey = "remoteBusySince";

    // Polling intervals
    private static final long kRemotePlateSolvePollIntervalMs = 2500;
    /**
     * A job that still reports busy more than 120000 ms after its first busy poll is failed as
     * timed out, which at the 2500 ms poll interval is roughly 48 polls.
     */
    private static final long kRemotePlateSolveBusyTimeoutMs = 120000; // 2 minutes

    // State data
    // Note: Using HashMap because props can be anything
    // key = image uniqueID, value = HashMap of properties
    private final HashMap<String, HashMap<String, Object>> imageSolveData = new HashMap<>();
    
    // Listeners for solve callbacks
    private final List<ImageSolveListener> solveListeners = new ArrayList<>();

    // Context reference
    private Context context;
    /**
     * Created lazily by collectIndexPaths the first time index directories are gathered, then
     * reused.
     */
    private SkySafariDataLocationAstrometryBase skySafariDataLocationAstrometryBase;
    
    // Thread management
    private ExecutorService solveExecutor;
    /**
     * Posts progress, results and failure reports to the main thread, so listener callbacks from
     * background work arrive there.
     */
    private Handler mainHandler;
    /**
     * Counts on-device solves whose native call has been queued but whose result has not yet been
     * delivered; every read and write happens inside synchronized (this).
     */
    private int solveDepth = 0; // Track nested solve operations for busyPlateSolvingOnDevice()
    /**
     * Set only by initializeForContext with a non-null context and cleared by terminateForContext;
     * solveImage refuses to run while it is false.
     */
    private boolean initialized = false;
    
    // Remote polling
    private Handler pollHandler;
    /**
     * The self-rescheduling poll task, replaced each time polling begins.
     */
    private Runnable pollRunnable;
    /**
     * Guards the poll loop: only one loop runs at a time, and a pass already in progress stops
     * rescheduling once this turns false.
     */
    private boolean pollRunning = false;
    
    // Constructor (private for singleton)
    private SkySafariAppAstrometry() {
        // Use main looper for UI thread operations
        mainHandler = new Handler(android.os.Looper.getMainLooper());
    }
    
    /**
     * Get the singleton instance
     */
    public static synchronized SkySafariAppAstrometry getInstance() {
        // The method is synchronized, so concurrent first calls still create exactly one instance.
        if (instance == null) {
            instance = new SkySafariAppAstrometry();
        }
        
        // Auto-initialize when first accessed
        if (!instance.isInitialized()) {
            // If no application object exists yet, the instance is returned uninitialized and the
            // next call tries again.
            SkySafariApp app = SkySafariApp.getInstance();
            if (app != null) {
                instance.initializeForContext(app);
            }
        }
        
        return instance;
    }
    
    /**
     * Initialize the plate solving system with application context
     */
    @Override
    public void initializeForContext(Context context) {
        // A repeated call only logs, so the first context and thread pool stay in place.
        if (initialized) {
            Log.w(TAG, "initializeForContext: Already initialized");
            return;
        }

        // A null context leaves the instance uninitialized, letting getInstance retry on a later
        // call.
        if(context == null) return;

        // Store application context
        this.context = context.getApplicationContext();

        // Create thread pool for background solving
        solveExecutor = Executors.newCachedThreadPool();

        // The flag is set last, after the context and the cached thread pool exist, because
        // solveImage checks only this flag before using both.
        initialized = true;
        Log.i(TAG, "initializeForContext: Initialized");
    }
    
    /**
     * Check if the singleton is initialized
     */
    @Override
    public boolean isInitialized() {
        return initialized;
    }
    
    @Override
    public void terminateForContext() {
        // Terminating an uninitialized instance does nothing.
        if (!initialized) return;

        // Stop polling
        stopPollingForRemoteImageStatus();

        // Polling is stopped first so no new status requests are issued while entries are
        // cancelled; each cancel goes remote or native depending on whether the entry holds a
        // remote job ID.
        synchronized (imageSolveData) {
            // Cancel all active solves
            for (String uniqueID : new ArrayList<>(imageSolveData.keySet())) {
                // Keys are iterated from a copy because a cancel can notify listeners
                // synchronously, and a listener that clears an entry would otherwise change the
                // key set mid-loop; the lock is reentrant, so such nested calls on this thread do
                // not block.
                cancelPlateSolve(uniqueID);
            }
            imageSolveData.clear();
        }

        // shutdownNow interrupts running tasks and drops queued ones; a later initializeForContext
        // creates a fresh pool.
        if (solveExecutor != null) {
            solveExecutor.shutdownNow();
            solveExecutor = null;
        }

        // After this the context is null, so saveActiveSolves returns early and getTempDirectory
        // yields null until the instance is initialized again.
        solveListeners.clear();
        initialized = false;
        context = null;
        Log.i(TAG, "terminateForContext: Terminated");
    }
    
    // =========================================================================
    // Lifecycle methods
    // =========================================================================
    
    /**
     * Save active solves on pause
     */
    public void onPause() {
        // Persisting on pause writes the unfinished solves that restoreActiveSolves can later read
        // back.
        saveActiveSolves();
    }
    
    /**
     * Nothing to do on resume for now
     */
    public void onResume() {
    }
    
    // =========================================================================
    // Solve state management
    // =========================================================================
    
    /**
     * Save active solves to preferences for persistence across app restarts
     */
    public void saveActiveSolves() {
        // Without a context there is no preference store, so nothing is saved.
        if (context == null) return;
        
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            JSONObject allSolves = new JSONObject();
            
            // The whole walk happens under the map lock, so no entry changes while it is
            // serialized.
            synchronized (imageSolveData) {
                for (Map.Entry<String, HashMap<String, Object>> entry : imageSolveData.entrySet()) {
                    String uniqueID = entry.getKey();
                    HashMap<String, Object> solveData = entry.getValue();
                    
                    // Only save if not complete
                    Boolean complete = (Boolean) solveData.get(kImageSolveCompleteKey);
                    // An entry whose complete flag is missing or false counts as unfinished;
                    // finished solves are left out, so a map holding only finished entries writes
                    // an empty JSON object.
                    if (complete == null || !complete) {
                        JSONObject solveJson = new JSONObject();
                        // Store what we can as JSON
                        for (Map.Entry<String, Object> dataEntry : solveData.entrySet()) {
                            // Values go in as they are; after a JSON round trip only JSON types
                            // (strings, numbers, booleans, nested objects) come back, so entries
                            // such as a Bitmap or SkyObjectImage are not restored as those types.
                            solveJson.put(dataEntry.getKey(), dataEntry.getValue());
                        }
                        allSolves.put(uniqueID, solveJson);
                    }
                }
            }
            
            // apply writes asynchronously, and the stored string replaces any earlier saved set.
            prefs.edit().putString(PREF_ACTIVE_SOLVES, allSolves.toString()).apply();
            Log.i(TAG, "saveActiveSolves: Saved " + allSolves.length() + " active solves");
        } catch (JSONException e) {
            // A serialization failure is thrown before the write, so nothing is stored and any
            // previously saved set remains.
            Log.e(TAG, "saveActiveSolves: Failed to serialize solve data", e);
        }
    }
    
    /**
     * Restore active solves from preferences
     */
    private void restoreActiveSolves() {
        // Restoring needs the context for preferences; without it nothing is read.
        if (context == null) return;
        
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key yields null, which skips restoring entirely.
            String storedData = prefs.getString(PREF_ACTIVE_SOLVES, null);
            
            if (storedData != null) {
                JSONObject allSolves = new JSONObject(storedData);
                Iterator<String> keys = allSolves.keys();
                
                // Restored entries replace any existing entry with the same ID, since put
                // overwrites.
                synchronized (imageSolveData) {
                    while (keys.hasNext()) {
                        String uniqueID = keys.next();
                        JSONObject solveJson = allSolves.getJSONObject(uniqueID);
                        
                        // Convert JSONObject back to HashMap
                        HashMap<String, Object> solveData = new HashMap<>();
                        Iterator<String> jsonKeys = solveJson.keys();
                        while (jsonKeys.hasNext()) {
                            String jsonKey = jsonKeys.next();
                            solveData.put(jsonKey, solveJson.get(jsonKey));
                        }
                        
                        imageSolveData.put(uniqueID, solveData);
                    }
                }
                
                Log.i(TAG, "restoreActiveSolves: Restored " + allSolves.length() + " active solves");
                // The saved set is removed only after a complete read, so each saved set is
                // restored once; a parse failure jumps to the catch first, leaving the stored
                // string in place and any entries already read in the map.
                prefs.edit().remove(PREF_ACTIVE_SOLVES).apply();
            }
        } catch (JSONException e) {
            Log.e(TAG, "restoreActiveSolves: Failed to parse solve data", e);
        }
    }
    
    /**
     * Add a listener for solve callbacks
     */
    public void addImageSolveListener(ImageSolveListener listener) {
        synchronized (solveListeners) {
            // A listener added twice is kept once, so it receives each callback a single time.
            if (!solveListeners.contains(listener)) {
                solveListeners.add(listener);
            }
        }
    }
    
    /**
     * Remove a listener
     */
    public void removeImageSolveListener(ImageSolveListener listener) {
        synchronized (solveListeners) {
            solveListeners.remove(listener);
        }
    }
    
    /**
     * Cancel a plate solve operation
     * Handles both local (JNI) and remote (StarPX/Parse Cloud) solves
     */
    public boolean cancelPlateSolve(String uniqueID) {
        Log.i(TAG, "cancelPlateSolve: " + uniqueID);

        // Check if this is a remote solve and cancel it first so result callbacks are ignored
        String remoteJobID = (String) imageBeingPlateSolvedObjectForKey(uniqueID, kRemoteImageSolveJobIDKey);
        // An entry with a non-empty remote job ID is cancelled locally and always returns true;
        // otherwise the native solver is asked to cancel using the cache directory and image ID,
        // and its boolean becomes the result.
        if (remoteJobID != null && !remoteJobID.isEmpty()) {
            cancelRemotePlateSolve(uniqueID);
            return true;
        }

        // Local solve: cancel via JNI
        return PlateSolveJNI.cancelSolve(getTempDirectory(), uniqueID);
    }

    /**
     * Get a map of all currently solving images and their state.
     */
    public HashMap<String, HashMap<String, Object>> getImageSolveData() {
        // Returns a copy whose per-image maps are new HashMaps, so callers may change them without
        // touching solve state; the stored values themselves are shared, not copied.
        synchronized (imageSolveData) {
            HashMap<String, HashMap<String, Object>> copy = new HashMap<>();
            for (Map.Entry<String, HashMap<String, Object>> entry : imageSolveData.entrySet()) {
                copy.put(entry.getKey(), new HashMap<>(entry.getValue()));
            }
            return copy;
        }
    }

    /**
     * Get solve status for a specific image
     * Returns HashMap with all properties for the image.
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> getSolveData(String uniqueID) {
        synchronized (imageSolveData) {
            HashMap<String, Object> status = imageSolveData.get(uniqueID);
            // An unknown ID yields null; a known one yields a shallow copy of its property map.
            return status != null ? new HashMap<>(status) : null;
        }
    }

    /**
     * Check if any on-device solve is currently running
     */
    public boolean busyPlateSolvingOnDevice() {
        // True while at least one queued native solve has not yet delivered its result on the main
        // thread.
        synchronized (this) {
            return solveDepth > 0;
        }
    }

    /**
     * Check if an image is currently being solved (complete is false or missing)
     * @param skyObjectImage the image to check
     */
    public boolean currentlySolvingImage(SkyObjectImage skyObjectImage) {
        // A null image counts as not being solved, so callers may pass one without a check.
        if (skyObjectImage == null) return false;
        return currentlySolvingImageWithID(skyObjectImage.getUUID());
    }

    /**
     * Check if an image ID is currently being solved (complete is false or missing)
     * @param uniqueID the unique ID of the image
     */
    public boolean currentlySolvingImageWithID(String uniqueID) {
        // Null or empty IDs are never considered in progress.
        if (uniqueID == null || uniqueID.isEmpty()) return false;
        synchronized(imageSolveData) {
            HashMap<String, Object> info = imageSolveData.get(uniqueID);
            if (info == null) return false;
            Boolean complete = (Boolean) info.get(kImageSolveCompleteKey);
            // An entry with complete missing or false counts as solving, so an entry created only
            // by a property setter, such as the stored image reference, already reports true.
            return (complete == null || !complete);
        }
    }

    /**
     * Get a property value for a specific image being solved
     */
    @SuppressWarnings("unchecked")
    public Object imageBeingPlateSolvedObjectForKey(String uniqueID, String key) {
        // Returns null both for an unknown image and for a key that is not set.
        synchronized(imageSolveData) {
            HashMap<String, Object> data = imageSolveData.get(uniqueID);
            if (data != null) {
                return data.get(key);
            }
            return null;
        }
    }

    /**
     * Set a property value for a specific image being solved
     */
    public void imageBeingPlateSolvedSetObject(String uniqueID, String key, Object object) {

        synchronized(imageSolveData) {
            HashMap<String, Object> data = imageSolveData.get(uniqueID);
            // Setting any property creates the image's entry if absent, so a late progress or
            // result update for a cleared ID brings the entry back.
            if (data == null) {
                data = new HashMap<>();
                imageSolveData.put(uniqueID, data);
            }
            data.put(key, object);
        }
    }

    /**
     * Clear solve status for a specific image
     */
    public void imagePlateSolveClearStatus(String uniqueID) {
        // Removes every property at once, including results, the thumbnail and any remote job ID.
        synchronized(imageSolveData) {
            imageSolveData.remove(uniqueID);
        }
    }


    /**
     * Solve a SkyObjectImage using on-device plate solving
     * @param skyObjectImage The image to solve
     */
    public void solveSkyObjectImage(SkyObjectImage skyObjectImage) {
        // A solve is refused while the image's entry is unfinished; a finished entry lets the
        // image be solved again.
        if (currentlySolvingImage(skyObjectImage)) {
            Log.w(TAG, "solveSkyObjectImage: Already solving image " + skyObjectImage.getUUID());
            return;
        }

        final String uniqueID = skyObjectImage.getUUID();
        Log.i(TAG, "solveSkyObjectImage: Starting solve for image " + uniqueID);

        // Resolve search center and radius
        double centerRA = Double.POSITIVE_INFINITY;
        // POSITIVE_INFINITY in both coordinates tells solveImage and the native solver that no
        // center hint is given.
        double centerDec = Double.POSITIVE_INFINITY;
        String whatsInImageName = null;

        SkyObjectHashMap skyObjectHashMap = skyObjectImage.getSkyObjectHashMap();
        // A center hint is sought only when the image is linked to a valid, non-null sky object.
        if (skyObjectHashMap != null && skyObjectHashMap.isValid()) {
            SkyObjectID skyObjectID = skyObjectHashMap.getSkyObjectID();
            if (skyObjectID != null && !SkyObjectID.isNullSkyObjectID(skyObjectID)) {
                // The object's display name becomes the image name stored with the solve.
                whatsInImageName = SkyChart.getSkyObjectName(skyObjectID, false);

                double persistedCenterRA = skyObjectImage.getCenterRaJ2000();
                double persistedCenterDec = skyObjectImage.getCenterDecJ2000();
                // The saved J2000 center wins when either coordinate is non-zero; when both are
                // zero and an activity exists, the center is computed from the sky database
                // instead. With no activity the saved values are used even if both are zero,
                // giving a hint of RA 0, Dec 0.
                if (persistedCenterRA != 0.0 || persistedCenterDec != 0.0 || SkySafariActivity.currentInstance == null) {
                    centerRA = persistedCenterRA;
                    centerDec = persistedCenterDec;
                } else {
                    SkyObject skyObject = SkyDatabase.getSkyObject(skyObjectID);
                    if (skyObject != null) {
                        MutableDouble mdRA = new MutableDouble();
                        MutableDouble mdDec = new MutableDouble();
                        // If the coordinates cannot be computed, both stay infinite and the solve
                        // runs without a center hint.
                        boolean gotCoordinates = SkyChart.getObjectCoordinates(skyObject.cSkyObjectPtr, 0, mdRA, mdDec);
                        if (gotCoordinates) {
                            centerRA = mdRA.value;
                            centerDec = mdDec.value;
                        }
                    }
                }
            }
        }

        double searchRadius = kSearchRadiusImportedImage;
        // The radius grows by the larger field dimension only when both are known. Example: a
        // field 0.035 rad wide and 0.026 rad high gives about 0.262 + 0.035 = 0.297 rad, roughly
        // 17°; if either is zero the radius stays about 0.262 rad (15°).
        if (skyObjectImage.getHeightRadians() != 0 && skyObjectImage.getWidthRadians() != 0) {
            searchRadius += Math.max(skyObjectImage.getHeightRadians(), skyObjectImage.getWidthRadians());
        }

        // Load the image from its URI into a Bitmap, then pass the pixel buffer to solveImage()
        final Uri imageUri = skyObjectImage.getGoogleMediaUri();
        // Without a URI the failure goes through the normal result path, posted to the main
        // thread, with a Solution that is neither solved nor cancelled.
        if (imageUri == null) {
            Log.e(TAG, "solveSkyObjectImage: No image URI available");
            final ImageSolveListener.Solution errSolution = new ImageSolveListener.Solution();
            mainHandler.post(() -> callImageSolveListenersWithSolution(uniqueID, errSolution,
                new Exception("No image URI available")));
            return;
        }

        Log.i(TAG, "solveSkyObjectImage: Loading image from URI: " + imageUri);

        // Final copies let the background lambda capture the resolved hints.
        final String solveImageName = whatsInImageName;
        final double solveCenterRA = centerRA;
        final double solveCenterDec = centerDec;
        final double solveSearchRadius = searchRadius;
        // Opening and decoding the image run on the pool, so the calling thread is not blocked by
        // that I/O.
        solveExecutor.execute(() -> {
            try {
                java.io.InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
                // A null stream from openInputStream is reported as a failure rather than passed
                // to the decoder.
                if (inputStream == null) {
                    Log.e(TAG, "solveSkyObjectImage: Failed to open input stream");
                    final ImageSolveListener.Solution errSolution = new ImageSolveListener.Solution();
                    mainHandler.post(() -> callImageSolveListenersWithSolution(uniqueID, errSolution,
                        new Exception("Failed to open image stream")));
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                // The stream is closed once the bitmap is decoded; an exception thrown before this
                // point is reported by the catch below.
                inputStream.close();
                // decodeStream returns null for data it cannot decode, which ends the solve with a
                // decode error.
                if (bitmap == null) {
                    Log.e(TAG, "solveSkyObjectImage: Failed to decode bitmap");
                    final ImageSolveListener.Solution errSolution = new ImageSolveListener.Solution();
                    mainHandler.post(() -> callImageSolveListenersWithSolution(uniqueID, errSolution,
                        new Exception("Failed to decode image")));
                    return;
                }

                Log.i(TAG, "solveSkyObjectImage: Image loaded successfully, dimensions: " +
                     bitmap.getWidth() + "x" + bitmap.getHeight());

                // solveImage clears the entry first and then queues the native solve, so the image
                // reference is stored after it returns to survive that clear.
                solveImage(bitmap, uniqueID, solveImageName,
                           solveCenterRA, solveCenterDec, solveSearchRadius);

                // Store SkyObjectImage reference in solve data for reference
                imageBeingPlateSolvedSetObject(uniqueID, kSkyObjectImageKey, skyObjectImage);
            } catch (Exception e) {
                // Any exception while opening, reading or decoding reaches listeners as the result
                // error, posted to the main thread.
                Log.e(TAG, "solveSkyObjectImage: Exception loading image", e);
                final ImageSolveListener.Solution errSolution = new ImageSolveListener.Solution();
                mainHandler.post(() -> callImageSolveListenersWithSolution(uniqueID, errSolution, e));
            }
        });
    }

    /**
     * Solve an image from a Bitmap
     * @param bitmap The image to solve
     * @param uniqueID Unique identifier for this solve operation
     */
    public void solveImage(Bitmap bitmap, String uniqueID) {
        // Infinity for center and radius means no hints, and no name is stored.
        solveImage(bitmap, uniqueID, null, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
    }
    
    /**
     * Solve an image from a Bitmap with optional hints
     * @param bitmap The image to solve
     * @param uniqueID Unique identifier for this solve operation
     * @param whatsInImageName Optional name/description of what's in the image
     * @param centerRA Estimated RA center in radians (or Double.POSITIVE_INFINITY for no hint)
     * @param centerDec Estimated Dec center in radians (or Double.POSITIVE_INFINITY for no hint)
     * @param searchRadius Search radius in radians (or Double.POSITIVE_INFINITY for no hint)
     */
    public void solveImage(Bitmap bitmap, String uniqueID, String whatsInImageName, 
                           double centerRA, double centerDec, double searchRadius) {
        // Before initialization there is no context or thread pool, so the call only logs and no
        // listener hears about it.
        if (!initialized) {
            Log.e(TAG, "solveImage: Not initialized");
            return;
        }
        
        // Clear any existing status
        imagePlateSolveClearStatus(uniqueID);
        
        // Scale down bitmap if too large
        Bitmap scaledBitmap = bitmap;
        // Any earlier entry for this ID was just removed, so the new solve starts with no stale
        // results, progress or errors.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        
        // Zero-sized images end immediately; unlike other failures this result is delivered on the
        // calling thread, not posted.
        if (width <= 0 || height <= 0) {
            ImageSolveListener.Solution solution = new ImageSolveListener.Solution();
            callImageSolveListenersWithSolution(uniqueID, solution,
                new Exception("Image is empty"));
            return;
        }
        
        // Images whose longer side exceeds 1024 pixels are scaled so that side becomes 1024,
        // keeping the aspect ratio. Example: 4096 x 3072 gives scale 0.25 and 1024 x 768, while a
        // 1000 x 800 image is passed at full size.
        if (Math.max(width, height) > MAX_SOLVE_DIMENSION) {
            float scale = (float) MAX_SOLVE_DIMENSION / Math.max(width, height);
            int newWidth = (int) (width * scale);
            int newHeight = (int) (height * scale);
            // Filtering is on, and the caller's bitmap is left as it was.
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            width = newWidth;
            height = newHeight;
        }
        
        // Store image name if provided
        if (whatsInImageName != null) {
            // With no name given, the entry gets no image name key.
            imageBeingPlateSolvedSetObject(uniqueID, kImageNameKey, whatsInImageName);
        }
        
        // Create thumbnail
        int thumbSize = context.getResources().getDimensionPixelSize(R.dimen.gallery_thumbnail_size);
        // The thumbnail is made from the full-size bitmap, not the scaled copy, and sized to fit a
        // square of the gallery thumbnail dimension.
        Bitmap thumbnail = Utility.getImageScaledForContainer(bitmap, thumbSize, thumbSize);
        if (thumbnail != null) {
            // Store thumbnail as Bitmap directly
            imageBeingPlateSolvedSetObject(uniqueID, kImageBase64ThumbnailKey, thumbnail);
        }
        
        // Get pixel array from bitmap
        int[] pixels = new int[width * height];
        // The pixel array holds width times height ints of the scaled image, read with stride
        // equal to width so rows are packed; 1024 x 768 needs 786432 ints.
        scaledBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        
        // Clean up scaled bitmap if different from original
        if (scaledBitmap != bitmap) {
            // The scaled copy is recycled only after its pixels are copied, and never when it is
            // the caller's bitmap.
            scaledBitmap.recycle();
        }
        
        // Perform solve on background thread
        synchronized (this) {
            // The counter rises before the task is queued so busyPlateSolvingOnDevice reports true
            // at once; it falls only when the result is posted back.
            solveDepth++;
        }
        final int finalWidth = width;
        final int finalHeight = height;
        solveExecutor.execute(() -> {
            // The native call blocks this pool thread until it finishes or is cancelled. It
            // receives the pixels, size, hints, cache directory, image ID and every index
            // directory found, and each progress report it makes is posted to the main thread,
            // where it is stored and passed to listeners.
            double[] result = PlateSolveJNI.solveImageBuffer(
                pixels, finalWidth, finalHeight,
                centerRA, centerDec, searchRadius,
                getTempDirectory(), uniqueID, collectIndexPaths(),
                (solveUniqueID, progress, maxProgress, status) ->
                    mainHandler.post(() ->
                        callImageSolveListenersWithProgress(solveUniqueID, progress, maxProgress, status))
            );
            
            ImageSolveListener.Solution solution = new ImageSolveListener.Solution();
            Exception error = null;
            
            // A non-null result is read as nine slots: solved and cancelled flags (positive means
            // true), RA, Dec, field width, field height and orientation in radians, parity, and a
            // horizontal-flip flag.
            if (result != null) {
                solution.solved    = result[0] > 0;
                solution.cancelled = result[1] > 0;
                solution.raRad                       = result[2];
                solution.decRad                      = result[3];
                solution.fieldWidthRad               = result[4];
                solution.fieldHeightRad              = result[5];
                solution.orientationRad              = result[6];
                solution.parity                      = result[7];
                solution.imageShouldBeFlippedHorizontally = result[8] > 0;
                // A result that is neither solved nor cancelled becomes an unsolvable-image error;
                // a cancelled one carries no error.
                if (!solution.solved && !solution.cancelled) error = new Exception("Can't solve the image");
            } else {
                // A null result from the native call is reported as too few stars.
                error = new Exception("Can't find enough stars");
            }
            
            final ImageSolveListener.Solution finalSolution = solution;
            final Exception finalError = error;
            mainHandler.post(() -> {
                synchronized (this) {
                    // The counter is lowered on the main thread just before listeners are told, so
                    // a listener that checks busyPlateSolvingOnDevice already sees this solve as
                    // finished.
                    solveDepth--;
                }
                callImageSolveListenersWithSolution(uniqueID, finalSolution, finalError);
            });
        });
    }

    /** Max dimension to send to astrometry.net. */
    private static final int MAX_SOLVE_DIMENSION = 1024;
    
    /**
     * Collect all available astrometry.net index file paths.
     * Checks the base-data directory, plus any on-demand index packages.
     */
    private String[] collectIndexPaths() {
        // The list comes back in a fixed order, base bundle directory first and then the two
        // on-demand packages, and may be empty when none of them is present.
        ArrayList<String> paths = new ArrayList<>();
        
        // Already-copied index files from the base-data bundle
        if (skySafariDataLocationAstrometryBase == null) {
            // Created on first use and kept for later calls.
            skySafariDataLocationAstrometryBase = new SkySafariDataLocationAstrometryBase();
        }
        java.io.File destDir = skySafariDataLocationAstrometryBase.getDestDir();
        // The base directory is added only if it exists on disk.
        if (destDir != null && destDir.exists()) {
            paths.add(destDir.getAbsolutePath());
        }
        
        // On-demand index packages; only those with a target in the Documents folder are included.
        if (OnDemandDataManager.isDownloaded(kAstrometryNet4100DataKey)) {
            // A downloaded package counts only when it has a target path, which is resolved
            // relative to the documents directory.
            String localFilePath = OnDemandDataManager.getTargetDownloadInDocs(kAstrometryNet4100DataKey);
            if (localFilePath != null) {
                java.io.File extractedDir = new java.io.File(Utility.getDocsDir(), localFilePath);
                paths.add(extractedDir.getPath());
            }
        }
        // The second package follows the same rule, so a download with no target path is left out.
        if (OnDemandDataManager.isDownloaded(kAstrometryNet5205_5206DataKey)) {
            String localFilePath = OnDemandDataManager.getTargetDownloadInDocs(kAstrometryNet5205_5206DataKey);
            if (localFilePath != null) {
                java.io.File extractedDir = new java.io.File(Utility.getDocsDir(), localFilePath);
                paths.add(extractedDir.getPath());
            }
        }
        
        Log.d(TAG, "collectIndexPaths: Found " + paths.size() + " index paths");
        for (String p : paths) Log.d(TAG, "  Index path: " + p);
        
        return paths.toArray(new String[0]);
    }
    
    /**
     * Get the temporary directory for solve operations
     */
    private String getTempDirectory() {
        // Returns the absolute cache directory path, or null when there is no context or no cache
        // directory; both the native solve and the native cancel get this value.
        if (context != null) {
            java.io.File cacheDir = context.getCacheDir();
            if (cacheDir != null) {
                return cacheDir.getAbsolutePath();
            }
        }
        return null;
    }
    
    /**
     * Report solution result to the user with appropriate localization.
     * 
     * @param activity The activity for the alert dialog
     * @param solution The solution result (can be null for failures)
     * @param error The error that occurred (null if successful)
     * @param whatsInImageName Name of the image file for display
     */
    public void reportSolution(Activity activity,
                              ImageSolveListener.Solution solution,
                              Exception error,
                              String whatsInImageName) {
        // Calculate display name
        if (whatsInImageName == null || whatsInImageName.isEmpty()) {
            // A null or empty name falls back to a generic image label, so titles always start
            // with some name.
            whatsInImageName = activity.getString(R.string.generic_app_image);
        }

        String title;
        String message;

        // Cases are checked in order: cancelled first, then any error, then a solved result, and
        // finally a generic failure, so a cancelled solution wins even when an error is also
        // passed.
        if (solution != null && solution.cancelled) {
            // Solve was cancelled
            title = String.format("%s %s", whatsInImageName,
                activity.getString(R.string.plate_solve_cancelled));
            message = activity.getString(R.string.plate_solve_cancelled_by_user);
        } else if (error != null) {
            // Titles are the image name followed by a localized suffix, separated by one space.
            title = String.format("%s %s", whatsInImageName,
                activity.getString(R.string.platesolve_failed_title));

            // The error's own localized text is shown when present, otherwise a generic failure
            // message.
            if (error.getLocalizedMessage() != null) {
                message = error.getLocalizedMessage();
            } else {
                message = activity.getString(R.string.platesolve_failed_message);
            }
        } else if (solution != null && solution.solved) {
            title = String.format("%s %s", whatsInImageName,
                activity.getString(R.string.camerafragment_plate_solve_successful));

            // The success text is formatted with RA, Dec, orientation and field width, each
            // converted from radians to degrees; field height is not shown.
            message = activity.getString(R.string.platesolve_success_message,
                AstroLib.RAD_TO_DEG(solution.raRad),
                AstroLib.RAD_TO_DEG(solution.decRad),
                AstroLib.RAD_TO_DEG(solution.orientationRad),
                AstroLib.RAD_TO_DEG(solution.fieldWidthRad));
        } else {
            title = String.format("%s %s", whatsInImageName,
                activity.getString(R.string.platesolve_failed_title));

            // This branch covers a null solution with no error, or a solution neither solved nor
            // cancelled; it reads the message through the application object rather than the
            // activity.
            SkySafariApp app = SkySafariApp.getInstance();
            message = app.getString(R.string.platesolve_failed_message);
        }

        // Show the alert
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The alert is shown at once on the main thread and posted there from any other
            // thread.
            Utility.showAlert(activity, title, message, null);
        } else {
            mainHandler.post(() -> Utility.showAlert(activity, title, message, null));
        }
    }
    
    /**
     * Show alert prompting user to download additional index files if needed.
     * Does nothing if on-demand index files are already downloaded.
     * 
     * @param activity The activity for the alert dialog
     * @param message Optional message to display
     * @return true if alert was shown, false if files already downloaded
     */
    public boolean showAdditionalIndexFilesAlertIfNeeded(Activity activity, String message) {
        
        // Check if on-demand index packages are already downloaded
        boolean hasIndex4100 = OnDemandDataManager.isDownloaded(kAstrometryNet4100DataKey);
        // Both packages must be present for the alert to be skipped; missing either one shows it.
        boolean hasIndex5205 = OnDemandDataManager.isDownloaded(kAstrometryNet5205_5206DataKey);
        
        if (hasIndex4100 && hasIndex5205) {
            // Already have all index files
            return false;
        }
        
        // Build the alert message
        String alertMessage = message;
        // A null or empty message falls back to the generic failure text, and the download prompt
        // is appended after a blank line.
        if (alertMessage == null || alertMessage.isEmpty()) {
            alertMessage = activity.getString(R.string.platesolve_failed_message);
        }
        
        // Add prompt to download additional files
        alertMessage = alertMessage + "\n\n" + 
            activity.getString(R.string.additional_data_available);
        
        String finalMessage = alertMessage;
        String title = activity.getString(R.string.platesolve_failed_title);
        
        // The positive button opens the store screen in the main content view; cancel just
        // dismisses the dialog.
        Runnable showDialog = () -> {
            new SSAlertDialogBuilder(activity)
                .setTitle(title)
                .setMessage(finalMessage)
                .setPositiveButton(R.string.download_additional_files, (dialog, which) -> {
                    // Open Store fragment
                    CommonFragment.addFragment(new StoreFragment(), R.id.mainContentView);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        };
        
        // Same thread rule as reportSolution: build and show now on the main thread, otherwise
        // post there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showDialog.run();
        } else {
            mainHandler.post(showDialog);
        }
        
        // True means the dialog was shown or queued for the main thread, not that the user chose
        // to download.
        return true;
    }

    /**
     * Call all registered listeners with progress update.
     */
    private void callImageSolveListenersWithProgress(String uniqueID, int progress, int maxProgress, String description) {
        // Update solve data
        imageBeingPlateSolvedSetObject(uniqueID, kImageSolveProgressKey, progress);
        // Progress, its maximum and the status text are stored before listeners run, so a listener
        // reading solve data sees the new values.
        imageBeingPlateSolvedSetObject(uniqueID, kImageSolveMaxProgressKey, maxProgress);
        imageBeingPlateSolvedSetObject(uniqueID, kImageSolveStatusKey, description);
        
        // Listeners run on the caller's thread while the list lock is held, iterating the live
        // list.
        synchronized (solveListeners) {
            for (ImageSolveListener listener : solveListeners) {
                listener.imageSolving(uniqueID, progress, maxProgress, description);
            }
        }
    }

    /**
     * Call all registered listeners with solution result.
     */
    private void callImageSolveListenersWithSolution(String uniqueID,
                                                     ImageSolveListener.Solution solution,
                                                     Exception error) {
        // Update solve data
        imageBeingPlateSolvedSetObject(uniqueID, kImageSolveCompleteKey, true);
        // Every result, including failures, marks the entry complete first, which ends
        // currentlySolvingImage and lets the image be solved again.
        imageBeingPlateSolvedSetObject(uniqueID, kImageSolveSolvedKey, solution.solved);
        imageBeingPlateSolvedSetObject(uniqueID, kImageSolveCancelledKey, solution.cancelled);
        // An error entry is written only when an error exists; this method never removes one.
        if (error != null) {
            imageBeingPlateSolvedSetObject(uniqueID, kImageSolveErrorKey, error);
        }
        
        // Set result values if we have them
        if (solution.solved) {
            // Coordinates and field values are written only for a solved result; an unsolved
            // result leaves those keys as they were.
            imageBeingPlateSolvedSetObject(uniqueID, kImageSolveRaRadKey, solution.raRad);
            imageBeingPlateSolvedSetObject(uniqueID, kImageSolveDecRadKey, solution.decRad);
            imageBeingPlateSolvedSetObject(uniqueID, kImageSolveFieldWidthRadKey, solution.fieldWidthRad);
            imageBeingPlateSolvedSetObject(uniqueID, kImageSolveFieldHeightRadKey, solution.fieldHeightRad);
            imageBeingPlateSolvedSetObject(uniqueID, kImageSolveOrientationRadKey, solution.orientationRad);
            imageBeingPlateSolvedSetObject(uniqueID, kImageSolveParityKey, solution.parity);
            imageBeingPlateSolvedSetObject(uniqueID, kImageSolveFlipHorizontallyKey, solution.imageShouldBeFlippedHorizontally);
        }

        // If solve was successful and skyObjectImage exists, update it with solution data
        SkyObjectImage skyObjectImage = SkyObjectImageArrayMgr.getArrayMgrForCurrentUser().
            findWithIdentifierInLoadedobjects(uniqueID);
        // Only a solved result for an image currently loaded for the current user updates that
        // image's center, size, rotation and flip, all in radians.
        if (solution.solved && skyObjectImage != null) {
            skyObjectImage.setCenterRaDecJ2000(solution.raRad, solution.decRad);
            skyObjectImage.setWidthRadians(solution.fieldWidthRad);
            skyObjectImage.setHeightRadians(solution.fieldHeightRad);
            skyObjectImage.setRotationRadians(solution.orientationRad);
            skyObjectImage.setFlippedHorizontally(solution.imageShouldBeFlippedHorizontally);
            
            // Listeners are told only after the save completes, whatever its outcome; the save's
            // ParseException is not passed on, and listeners get the solve's own error.
            skyObjectImage.persistForUserData(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    internalCallImageSolveListenersWithSolution(uniqueID, solution, error);
                }
            });
        } else {
            // Unsolved results, or images not loaded, notify listeners immediately on this thread.
            internalCallImageSolveListenersWithSolution(uniqueID, solution, error);
        }
    }
    
    /**
     * Internal helper to notify listeners after any async operations.
     */
    private void internalCallImageSolveListenersWithSolution(String uniqueID,
                                                             ImageSolveListener.Solution solution,
                                                             Exception error) {
        // Iterating a copy lets a listener remove itself during the callback without disturbing
        // the loop.
        synchronized (solveListeners) {
            for (ImageSolveListener listener : new ArrayList<>(solveListeners)) {
                listener.imageSolving(uniqueID, solution, error);
            }
        }
    }

    /**
     * Convert a solve-data HashMap to a Solution.
     * @param map HashMap containing solution data
     * @return Solution object with values from the map
     */
    public static ImageSolveListener.Solution solutionFromMap(HashMap<String, Object> map) {
        // A null map gives a default Solution with both flags false.
        ImageSolveListener.Solution solution = new ImageSolveListener.Solution();
        
        if (map != null) {
            Boolean solved = (Boolean) map.get(kImageSolveSolvedKey);
            Boolean cancelled = (Boolean) map.get(kImageSolveCancelledKey);
            // Missing flags read as false.
            solution.solved = solved != null && solved;
            solution.cancelled = cancelled != null && cancelled;

            // Numeric fields are read only for a solved map; each missing or non-numeric value
            // becomes 0.0.
            if (solution.solved) {
                solution.raRad = getDouble(map, kImageSolveRaRadKey);
                solution.decRad = getDouble(map, kImageSolveDecRadKey);
                solution.fieldWidthRad = getDouble(map, kImageSolveFieldWidthRadKey);
                solution.fieldHeightRad = getDouble(map, kImageSolveFieldHeightRadKey);
                solution.orientationRad = getDouble(map, kImageSolveOrientationRadKey);
                solution.parity = getDouble(map, kImageSolveParityKey);

                Boolean flip = (Boolean) map.get(kImageSolveFlipHorizontallyKey);
                solution.imageShouldBeFlippedHorizontally = flip != null && flip;
            }
        }
        
        return solution;
    }
    
    private static double getDouble(HashMap<String, Object> map, String key) {
        Object value = map.get(key);
        // Any Number subtype is accepted, so Integer, Long or Double values all convert; anything
        // else, including null, gives 0.0.
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return 0.0;
    }

    // =========================================================================
    // Remote plate solving via StarPX
    // =========================================================================

    /**
     * Remotely solve a SkyObjectImage using StarPX remote plate solving service.
     * This method asynchronously:
     * 1. Loads the bitmap from the URI
     * 2. Creates a plate solve job via Parse Cloud and uploads the image to StarPX
     * 3. Polls for the solution completion
     * 4. Retrieves the astronomical coordinates and field parameters
     * 5. Notifies listeners via imageSolving callbacks
     *
     * The solution data can be retrieved using:
     * - getSolveData(uniqueID) to get the full HashMap with solution info
     * - imageBeingPlateSolvedObjectForKey(uniqueID, key) to get specific values
     *
     * Available output keys:
     * - kImageSolveRaRadKey: Right ascension in radians
     * - kImageSolveDecRadKey: Declination in radians
     * - kImageSolveFieldWidthRadKey: Field width in radians
     * - kImageSolveFieldHeightRadKey: Field height in radians
     * - kImageSolveOrientationRadKey: Image orientation in radians
     *
     * @param skyObjectImage The image to solve remotely
     */
    public void remoteSolveSkyObjectImage(SkyObjectImage skyObjectImage
    ) {

        // Same guard as the on-device path: an unfinished entry blocks a second solve of the same
        // image.
        if (currentlySolvingImage(skyObjectImage)) {
            Log.w(TAG, "remoteSolveSkyObjectImage: Already solving image " + skyObjectImage.getUUID());
            return;
        }

        // The image reference is stored before loading starts, which creates the entry and makes
        // it count as solving, so a second call during loading is refused.
        final String uniqueID = skyObjectImage.getUUID();
        Log.i(TAG, "remoteSolveSkyObjectImage: Starting remote solve for image " + uniqueID);
        
        // Store skyObjectImage reference in solve data
        imageBeingPlateSolvedSetObject(uniqueID, kSkyObjectImageKey, skyObjectImage);

        // Resolve search center; without a saved center no hint is sent
        double centerRA = skyObjectImage.getCenterRaJ2000();
        double centerDec = skyObjectImage.getCenterDecJ2000();
        // Only a saved center with both coordinates exactly zero counts as absent, and then no
        // center hint is sent, whatever sky object the image is linked to.
        if (centerRA == 0 && centerDec == 0) {
            SkyObjectHashMap skyObjectHashMap = skyObjectImage.getSkyObjectHashMap();
            if (skyObjectHashMap != null && skyObjectHashMap.isValid()) {
                SkyObjectID skyObjectID = skyObjectHashMap.getSkyObjectID();
                if (skyObjectID != null) {
                    SkyObjectID.isNullSkyObjectID(skyObjectID);
                }
            }
            centerRA = Double.POSITIVE_INFINITY;
            centerDec = Double.POSITIVE_INFINITY;
        }

        double searchRadius = kSearchRadiusImportedImage;
        // The radius follows the same rule as the on-device path: about 0.262 rad (15°) plus the
        // larger field dimension when both are known.
        if (skyObjectImage.getHeightRadians() != 0 && skyObjectImage.getWidthRadians() != 0) {
            searchRadius += Math.max(skyObjectImage.getHeightRadians(), skyObjectImage.getWidthRadians());
        } else {
            searchRadius = kSearchRadiusImportedImage;
        }

        final double solveCenterRA = centerRA;
        final double solveCenterDec = centerDec;
        final double solveSearchRadius = searchRadius;

        // Step 1: Decode bitmap from URI on background thread
        final android.net.Uri imageUri = skyObjectImage.getGoogleMediaUri();
        // With no URI the failure is reported at once on the calling thread, which marks the entry
        // complete.
        if (imageUri == null) {
            Log.e(TAG, "remoteSolveSkyObjectImage: No image URI available");
            remotePlateSolveFailed(uniqueID, new Exception("No image URI available"));
            return;
        }

        // Loading, thumbnail creation and request building run on the pool; the cloud call itself
        // is started from the main thread.
        solveExecutor.execute(() -> {
            try {
                // Open input stream from URI
                java.io.InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
                // Open and decode failures are posted to the main thread as failures, as on the
                // on-device path.
                if (inputStream == null) {
                    mainHandler.post(() -> remotePlateSolveFailed(uniqueID, new Exception("Failed to open image stream")));
                    return;
                }
                
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                if (bitmap == null) {
                    mainHandler.post(() -> remotePlateSolveFailed(uniqueID, new Exception("Failed to decode image")));
                    return;
                }

                // Create thumbnail on background thread
                int thumbSize = context.getResources().getDimensionPixelSize(R.dimen.gallery_thumbnail_size);
                // The thumbnail made here is kept in a final copy for the re-add after the status
                // clear below.
                Bitmap thumbnail = Utility.getImageScaledForContainer(bitmap, thumbSize, thumbSize);
                if (thumbnail != null) {
                    imageBeingPlateSolvedSetObject(uniqueID, kImageBase64ThumbnailKey, thumbnail);
                }

                // Step 2: Build cloud function call on background thread
                HashMap<String, Object> targetImage = new HashMap<>();
                // The job describes the full-size image: its name is the image ID plus .jpeg, and
                // its width and height are the decoded bitmap's, matching the unscaled JPEG
                // uploaded later.
                targetImage.put("file_name", uniqueID + ".jpeg");
                targetImage.put("width", bitmap.getWidth());
                targetImage.put("height", bitmap.getHeight());
                targetImage.put("mime_type", "image/jpeg");

                HashMap<String, Object> hints = new HashMap<>();
                // Infinite values mean no hint, so only finite center and radius values are sent.
                if (!Double.isInfinite(solveCenterRA)) {
                    hints.put("center_ra", solveCenterRA);
                }
                if (!Double.isInfinite(solveCenterDec)) {
                    hints.put("center_dec", solveCenterDec);
                }
                // The search radius, in radians, is sent under the fov key.
                if (!Double.isInfinite(solveSearchRadius)) {
                    hints.put("fov", solveSearchRadius);
                }

                HashMap<String, Object> jobInfo = new HashMap<>();
                jobInfo.put("target_image", targetImage);
                jobInfo.put("hints", hints);

                // The cloud function receives one parameter, job_info, holding target_image and
                // hints.
                HashMap<String, Object> params = new HashMap<>();
                params.put("job_info", jobInfo);

                // Step 3: Call cloud function to create plate solve job on main looper.
                final android.graphics.Bitmap finalBitmap = bitmap;
                final android.graphics.Bitmap finalThumbnail = thumbnail;
                // On the main thread the entry is cleared and rebuilt with only the image
                // reference and thumbnail, so results, errors and the complete flag from any
                // earlier solve are gone before progress starts at step 0 of 5.
                mainHandler.post(() -> {
                    // Clear existing solve state so we start with a clean slate
                    imagePlateSolveClearStatus(uniqueID);

                    // Re-add state that clearStatus removed
                    imageBeingPlateSolvedSetObject(uniqueID, kSkyObjectImageKey, skyObjectImage);
                    if (finalThumbnail != null)
                        imageBeingPlateSolvedSetObject(uniqueID, kImageBase64ThumbnailKey, finalThumbnail);

                    // Report initial setup progress
                    callImageSolveListenersWithProgress(uniqueID, 0, 5,
                            context.getString(R.string.plate_solves_starpx_starting));

                    // The response must be a Map with a non-empty job_id; anything else, a null
                    // result or a ParseException fails the solve with a could-not-start message.
                    com.parse.ParseCloud.callFunctionInBackground("starpx:createPlateSolveJob", params, new com.parse.FunctionCallback<Object>() {
                        @Override
                        public void done(Object result, com.parse.ParseException e) {
                            if (e == null && result != null) {
                                if (!(result instanceof Map)) {
                                    Log.e(TAG, "remoteSolveSkyObjectImage: Unexpected response type: " + result.getClass());
                                    remotePlateSolveFailed(uniqueID, new Exception(context.getString(R.string.plate_solves_starpx_could_not_start)));
                                    return;
                                }

                                @SuppressWarnings("unchecked")
                                Map<String, Object> map = (Map<String, Object>) result;
                                // upload_url and upload_token may be absent from the response;
                                // each absence is handled later.
                                String uploadUrl = (String) map.get("upload_url");
                                String uploadToken = (String) map.get("upload_token");
                                String returnedJobID = (String) map.get("job_id");

                                if (returnedJobID == null || returnedJobID.isEmpty()) {
                                    remotePlateSolveFailed(uniqueID, new Exception(context.getString(R.string.plate_solves_starpx_could_not_start)));
                                    return;
                                }

                                // A missing or empty upload URL is built from a base URL read from
                                // a system property, with a built-in default, followed by
                                // /platesolve/, the job ID and /upload.
                                final String finalUploadUrl = (uploadUrl != null && !uploadUrl.isEmpty())
                                    ? uploadUrl
                                    : System.getProperty("skysafari.starpx.baseURL", "http://127.0.0.1:1337/starpx") + "/platesolve/" + returnedJobID + "/upload";
                                final String finalUploadToken = uploadToken;
                                final String finalJobID = returnedJobID;

                                // The job ID is stored before polling begins, so the first pass
                                // finds a remote job instead of stopping at once; polling starts
                                // before the upload ends, so early polls may report waiting_image
                                // as step 1.
                                Log.i(TAG, "remoteSolveSkyObjectImage: Job created: " + finalJobID);

                                // Store jobID in solve state
                                imageBeingPlateSolvedSetObject(uniqueID, kRemoteImageSolveJobIDKey, finalJobID);

                                // Update progress: uploading
                                callImageSolveListenersWithProgress(uniqueID, 1, 5,
                                        context.getString(R.string.plate_solves_starpx_uploading));

                                // Start polling
                                beginPollingForRemoteImageStatus();

                                // Upload image on solve executor (not calling thread)
                                solveExecutor.execute(() -> uploadImageForRemoteSolve(finalBitmap,
                                        finalUploadUrl, finalUploadToken, uniqueID, finalJobID));
                            } else {
                                Log.e(TAG, "remoteSolveSkyObjectImage: createPlateSolveJob failed", e);
                                remotePlateSolveFailed(uniqueID, new Exception(context.getString(R.string.plate_solves_starpx_could_not_start)));
                            }
                        }
                    });
                });
                
            } catch (Exception e) {
                Log.e(TAG, "remoteSolveSkyObjectImage: Exception loading image", e);
                mainHandler.post(() -> remotePlateSolveFailed(uniqueID, e));
            }
        });
    }

    /**
     * Upload a bitmap to the StarPX plate solve upload URL as a multipart form POST.
     */
    private void uploadImageForRemoteSolve(android.graphics.Bitmap bitmap,
                                           String uploadUrl,
                                           String uploadToken,
                                           String uniqueID,
                                           String jobID) {
        // Without a token the upload is not attempted and the solve fails on the main thread.
        if (uploadToken == null || uploadToken.isEmpty()) {
            mainHandler.post(() -> remotePlateSolveFailed(uniqueID,
                new Exception(context.getString(R.string.plate_solves_starpx_upload_failed))));
            return;
        }

        java.net.HttpURLConnection connection = null;
        try {
            // Compress bitmap to JPEG byte array
            java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
            // The full bitmap is compressed to JPEG at quality 90 in memory before the connection
            // opens.
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, baos);
            byte[] imageBytes = baos.toByteArray();
            baos.close();

            // A random UUID serves as the multipart boundary, making it unlikely to appear inside
            // the JPEG bytes.
            String boundary = java.util.UUID.randomUUID().toString();
            String fileName = uniqueID + ".jpeg";

            java.net.URL url = new java.net.URL(uploadUrl);
            connection = (java.net.HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            // The upload token is sent as a bearer token.
            connection.setRequestProperty("Authorization", "Bearer " + uploadToken);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setRequestProperty("Connection", "Keep-Alive");

            java.io.DataOutputStream outputStream = new java.io.DataOutputStream(connection.getOutputStream());
            // The body holds a single form part named file with the JPEG, framed by the boundary
            // line and closed by the boundary followed by two dashes.
            outputStream.writeBytes("--" + boundary + "\r\n");
            outputStream.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n");
            outputStream.writeBytes("Content-Type: image/jpeg\r\n");
            outputStream.writeBytes("\r\n");
            outputStream.write(imageBytes);
            outputStream.writeBytes("\r\n");
            outputStream.writeBytes("--" + boundary + "--\r\n");
            outputStream.flush();
            outputStream.close();

            // Reading the response code sends the request and waits for the reply.
            int responseCode = connection.getResponseCode();
            // Any 2xx code counts as success: 200 / 100 and 204 / 100 both give 2, while 302 gives
            // 3 and 404 gives 4. Success only logs; the result arrives later through polling.
            if (responseCode / 100 == 2) {
                Log.i(TAG, "uploadImageForRemoteSolve: Upload success for job " + jobID + " (status " + responseCode + ")");
            } else {
                Log.e(TAG, "uploadImageForRemoteSolve: Upload failed with status " + responseCode);
                mainHandler.post(() -> remotePlateSolveFailed(uniqueID,
                    new Exception(context.getString(R.string.plate_solves_starpx_upload_failed))));
            }
        } catch (Exception e) {
            Log.e(TAG, "uploadImageForRemoteSolve: Exception during upload", e);
            // Network or encoding exceptions fail the solve on the main thread, with the exception
            // itself as the error.
            mainHandler.post(() -> remotePlateSolveFailed(uniqueID, e));
        } finally {
            // The connection is released on every path.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Begin polling for remote solve status (called after job created)
     */
    private void beginPollingForRemoteImageStatus() {
        // Only one poll loop runs; jobs created later are picked up by the running loop, which
        // polls every entry holding a job ID.
        if (pollRunning) return;

        // The handler runs on the main looper, so each poll pass and its map reads run on the main
        // thread.
        if (pollHandler == null) {
            pollHandler = new Handler(Looper.getMainLooper());
        }

        pollRunnable = new Runnable() {
            @Override
            public void run() {
                // A run that starts after polling was stopped exits without polling.
                if (!pollRunning) return;

                pollAllActiveRemoteJobs();

                // The runnable reschedules itself every 2500 ms only while the flag stays set, so
                // stopping from inside the pass ends the loop.
                if (pollRunning) {
                    pollHandler.postDelayed(this, kRemotePlateSolvePollIntervalMs);
                }
            }
        };

        pollRunning = true;
        // The first pass is posted without delay.
        pollHandler.post(pollRunnable);
    }

    /**
     * Stop polling when no remote jobs remain
     */
    private void stopPollingForRemoteImageStatus() {
        // Clearing the flag and removing the pending callback together stop both the queued run
        // and any pass already underway from rescheduling.
        pollRunning = false;
        if (pollHandler != null && pollRunnable != null) {
            pollHandler.removeCallbacks(pollRunnable);
        }
    }

    /**
     * Poll for status of all active remote plate solve jobs
     */
    private void pollAllActiveRemoteJobs() {
        List<String> activeJobIDs;
        // A snapshot of IDs is taken under the lock, so the loop can release it between entries.
        synchronized (imageSolveData) {
            activeJobIDs = new ArrayList<>(imageSolveData.keySet());
        }

        // No entries at all ends polling.
        if (activeJobIDs.isEmpty()) {
            stopPollingForRemoteImageStatus();
            return;
        }

        boolean anyJobPolled = false;
        for (String uniqueID : activeJobIDs) {
            String jobID;
            synchronized (imageSolveData) {
                HashMap<String, Object> data = imageSolveData.get(uniqueID);
                // An entry removed since the snapshot is skipped.
                if (data == null) continue;
                jobID = (String) data.get(kRemoteImageSolveJobIDKey);
            }

            // Entries without a job ID, such as on-device solves or finished remote ones, are not
            // queried.
            if (jobID == null || jobID.isEmpty()) continue;

            final String finalJobID = jobID;
            final String finalUniqueID = uniqueID;
            HashMap<String, Object> params = new HashMap<>();
            params.put("jobId", jobID);
            // One status request is made per remote job, and handlePollResponse handles its
            // response asynchronously; a new pass is issued on schedule whether or not earlier
            // responses have come back.
            com.parse.ParseCloud.callFunctionInBackground("starpx:getPlateSolveStatus", params,
                new com.parse.FunctionCallback<Object>() {
                    @Override
                    public void done(Object result, com.parse.ParseException e) {
                        handlePollResponse(finalUniqueID, finalJobID, result, e);
                    }
                });
            anyJobPolled = true;
        }

        // Stop polling when no image has a remote job
        if (!anyJobPolled) {
            // If no entry had a job ID, polling stops.
            stopPollingForRemoteImageStatus();
        }
    }

    /**
     * Handle a single poll response from the cloud function
     */
    @SuppressWarnings("unchecked")
    private void handlePollResponse(String uniqueID, String jobID, Object result, com.parse.ParseException e) {
        // Verify this is still the current job
        String currentJobID = (String) imageBeingPlateSolvedObjectForKey(uniqueID, kRemoteImageSolveJobIDKey);
        // A response is acted on only if the entry still holds this exact job ID; after a cancel,
        // failure or success the ID is gone, and after a restart it differs, so late responses are
        // dropped.
        if (currentJobID == null || currentJobID.isEmpty() || !currentJobID.equals(jobID)) {
            Log.d(TAG, "handlePollResponse: Ignoring stale callback for " + uniqueID + " job " + jobID);
            return;
        }

        // A ParseException or null result fails the job with a status-check error rather than
        // retrying.
        if (e != null || result == null) {
            Log.e(TAG, "handlePollResponse: Status check failed for " + uniqueID, e);
            remotePlateSolveFailed(uniqueID, new Exception(context.getString(R.string.plate_solves_starpx_status_check_failed)));
            return;
        }

        if (!(result instanceof Map)) {
            Log.e(TAG, "handlePollResponse: Status check failed for " + uniqueID, e);
            remotePlateSolveFailed(uniqueID, new Exception(context.getString(R.string.plate_solves_starpx_status_check_failed)));
            return;
        }

        Map<String, Object> map = (Map<String, Object>) result;
        // The top-level status is checked for error, fail or failed before job_status is looked
        // at, and the service's error text is used when present.
        String status = (String) map.get("status");

        // Check for error status
        if ("error".equals(status) || "fail".equals(status) || "failed".equals(status)) {
            String errorMsg = (String) map.get("error");
            if (errorMsg == null || errorMsg.isEmpty()) {
                errorMsg = context.getString(R.string.plate_solves_starpx_status_error);
            }
            remotePlateSolveFailed(uniqueID, new Exception(errorMsg));
            return;
        }

        // Derive a user-facing progress status.
        // Prefer job_status when present.
        String jobStatus = (String) map.get("job_status");
        // job_status is preferred; an absent or empty value falls back to the top-level status.
        if (jobStatus == null || jobStatus.isEmpty()) {
            jobStatus = status;
        }

        // Known in-progress states map to steps out of 5: waiting_image is 1, submitted 2 and busy
        // 3.
        int rStatus = 0;
        String userVisibleStatusString = null;

        if ("waiting_image".equals(jobStatus)) {
            rStatus = 1;
            userVisibleStatusString = context.getString(R.string.plate_solves_starpx_uploading);
        } else if ("submitted".equals(jobStatus)) {
            rStatus = 2;
            userVisibleStatusString = context.getString(R.string.plate_solves_starpx_submitted);
        } else if ("busy".equals(jobStatus)) {
            // Check busy timeout
            synchronized (imageSolveData) {
                HashMap<String, Object> data = imageSolveData.get(uniqueID);
                if (data != null) {
                    // The first busy response records the time; a later one more than 120000 ms
                    // after it fails the job as timed out, and the return skips the progress
                    // report.
                    Long busySince = (Long) data.get(kRemoteBusySinceKey);
                    if (busySince == null) {
                        data.put(kRemoteBusySinceKey, System.currentTimeMillis());
                    } else if (System.currentTimeMillis() - busySince > kRemotePlateSolveBusyTimeoutMs) {
                        remotePlateSolveFailed(uniqueID, new Exception(context.getString(R.string.plate_solves_starpx_timed_out)));
                        return;
                    }
                }
            }
            rStatus = 3;
            userVisibleStatusString = context.getString(R.string.plate_solves_starpx_solving);
        }

        // An in-progress state reports progress and ends handling, leaving the job ID so the next
        // poll asks again.
        if (rStatus > 0 && userVisibleStatusString != null) {
            callImageSolveListenersWithProgress(uniqueID, rStatus, 5, userVisibleStatusString);
            return;
        }

        // Check for solution
        if ("solved".equals(jobStatus)) {
            // solved hands the whole status map to handleRemoteSolveSolution, which reads its
            // solution entry.
            handleRemoteSolveSolution(uniqueID, map);
            return;
        }

        // Failure
        if ("fail".equals(jobStatus) || "failed".equals(jobStatus)) {
            // job_status values fail and failed reach here only when the top-level status was not
            // itself an error value.
            String errorMsg = (String) map.get("error");
            if (errorMsg == null || errorMsg.isEmpty()) {
                errorMsg = context.getString(R.string.plate_solves_starpx_failed);
            }
            remotePlateSolveFailed(uniqueID, new Exception(errorMsg));
            return;
        }

        // Unknown status
        Log.w(TAG, "handlePollResponse: Unknown job_status '" + jobStatus + "' for " + uniqueID);
        // Any other job status, including null, fails the job rather than waiting, so a state not
        // handled above ends the solve.
        remotePlateSolveFailed(uniqueID, new Exception(context.getString(R.string.plate_solves_starpx_unknown_status)));
    }

    /**
     * Handle a successful remote solve
     */
    @SuppressWarnings("unchecked")
    private void handleRemoteSolveSolution(String uniqueID, Map<String, Object> statusMap) {
        // The solution starts as solved and not cancelled; any parse failure below goes to
        // remotePlateSolveFailed instead.
        ImageSolveListener.Solution solution = new ImageSolveListener.Solution();
        solution.solved = true;
        solution.cancelled = false;

        try {
            Map<String, Object> solutionMap = (Map<String, Object>) statusMap.get("solution");
            // A solved status with no solution map is treated as a failure.
            if (solutionMap == null) {
                remotePlateSolveFailed(uniqueID, new Exception(context.getString(R.string.plate_solves_starpx_failed)));
                return;
            }

            // Extract values
            double centerRAdeg = getNumberAsDouble(solutionMap, "center_ra");
            // Values arrive in degrees, arcseconds per pixel and pixels; a missing or unparsable
            // value reads as 0.0 rather than failing.
            double centerDecdeg = getNumberAsDouble(solutionMap, "center_de");
            double orientationDeg = getNumberAsDouble(solutionMap, "orientation");
            double arcsecPerPixel = getNumberAsDouble(solutionMap, "scale_app");
            double parity = getNumberAsDouble(solutionMap, "parity");
            double widthPixels = getNumberAsDouble(solutionMap, "width");
            double heightPixels = getNumberAsDouble(solutionMap, "height");

            // Convert to radians
            solution.raRad = AstroLib.DEG_TO_RAD(centerRAdeg);
            solution.decRad = AstroLib.DEG_TO_RAD(centerDecdeg);
            // 180° is added to the service's orientation and wrapped once: 270 becomes 450 and
            // then 90, 100 becomes 280, and exactly 180 becomes 360, which is not wrapped.
            double adjustedOrientationDeg = orientationDeg + 180.0;
            if (adjustedOrientationDeg > 360.0) adjustedOrientationDeg -= 360.0;
            solution.orientationRad = AstroLib.DEG_TO_RAD(adjustedOrientationDeg);
            solution.parity = parity;
            // Negative parity means the image is mirrored and should be flipped horizontally.
            solution.imageShouldBeFlippedHorizontally = parity < 0;

            // Calculate field size from pixel dimensions and arcsec/pixel
            solution.fieldWidthRad = widthPixels * AstroLib.ARCSEC_TO_RAD(arcsecPerPixel);
            // Field size is pixel count times scale. Example: 6000 pixels at 1.5 arcsec per pixel
            // is 9000 arcsec, or 2.5°, about 0.0436 rad.
            solution.fieldHeightRad = heightPixels * AstroLib.ARCSEC_TO_RAD(arcsecPerPixel);

            Log.i(TAG, "handleRemoteSolveSolution: Solved! RA=" + AstroLib.RAD_TO_DEG(solution.raRad) +
                  " Dec=" + AstroLib.RAD_TO_DEG(solution.decRad) +
                  " Orientation=" + AstroLib.RAD_TO_DEG(solution.orientationRad));

        } catch (Exception ex) {
            // A wrongly typed solution entry throws a ClassCastException, which is caught here and
            // reported as a failure.
            Log.e(TAG, "handleRemoteSolveSolution: Exception parsing solution", ex);
            remotePlateSolveFailed(uniqueID, ex);
            return;
        }

        // Store success state and notify listeners
        callImageSolveListenersWithSolution(uniqueID, solution, null);
        // Results are stored and listeners told before the job ID is cleared, and then polling
        // stops if no remote job is left.
        clearRemoteJobForImageUUID(uniqueID);
        stopPollingIfNoJobsLeft();
    }

    /**
     * Report remote plate solve failure
     */
    private void remotePlateSolveFailed(String uniqueID, Exception error) {
        Log.w(TAG, "remotePlateSolveFailed: " + uniqueID + " error=" +
              (error != null ? error.getMessage() : "null"));

        // A default Solution, neither solved nor cancelled, carries the error, so listeners and
        // reportSolution treat it as a failure.
        ImageSolveListener.Solution solution = new ImageSolveListener.Solution();
        callImageSolveListenersWithSolution(uniqueID, solution, error);
        // Clearing the job ID makes pending poll responses for it stale and keeps later passes
        // from querying it.
        clearRemoteJobForImageUUID(uniqueID);
        stopPollingIfNoJobsLeft();
    }

    /**
     * Clear remote job state for a UUID
     */
    private void clearRemoteJobForImageUUID(String uniqueID) {
        // Only the job ID and busy timestamp are removed; the entry and its results stay.
        synchronized (imageSolveData) {
            HashMap<String, Object> data = imageSolveData.get(uniqueID);
            if (data != null) {
                data.remove(kRemoteImageSolveJobIDKey);
                data.remove(kRemoteBusySinceKey);
            }
        }
    }

    /**
     * Stop polling once there are no active remote jobs left
     */
    private void stopPollingIfNoJobsLeft() {
        synchronized (imageSolveData) {
            boolean anyRemoteJobLeft = false;
            for (HashMap<String, Object> data : imageSolveData.values()) {
                String jobID = (String) data.get(kRemoteImageSolveJobIDKey);
                if (jobID != null && !jobID.isEmpty()) {
                    anyRemoteJobLeft = true;
                    break;
                }
            }
            // Polling stops only when no entry holds a non-empty job ID, and the check runs under
            // the map lock.
            if (!anyRemoteJobLeft) {
                stopPollingForRemoteImageStatus();
            }
        }
    }

    /**
     * Accepts numbers or numeric strings, so "12.5" and 12.5 both give 12.5; a missing value, an
     * unparsable string or any other type gives 0.0.
     */
    private static double getNumberAsDouble(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
                return 0.0;
            }
        }
        return 0.0;
    }

    /**
     * Cancel a remote plate solve operation.
     * Informs all listeners of cancellation.
     */
    public void cancelRemotePlateSolve(String uniqueID) {
        Log.i(TAG, "cancelRemotePlateSolve: " + uniqueID);

        // The Solution sent to listeners has only cancelled set to true and carries no error, so
        // reportSolution shows the cancelled message.
        ImageSolveListener.Solution solution = new ImageSolveListener.Solution();
        solution.cancelled = true;

        // Set state directly without going through callImageSolveListenersWithSolution
        imageBeingPlateSolvedSetObject(uniqueID, kImageSolveCompleteKey, true);
        // The entry is marked complete and cancelled directly, so the SkyObjectImage is not
        // updated or persisted and the solved flag is left as it was.
        imageBeingPlateSolvedSetObject(uniqueID, kImageSolveCancelledKey, true);

        // Dropping the job ID makes any poll response still in flight stale, and polling stops if
        // this was the last remote job.
        clearRemoteJobForImageUUID(uniqueID);
        stopPollingIfNoJobsLeft();

        // Listeners are notified last, synchronously on the caller's thread.
        internalCallImageSolveListenersWithSolution(uniqueID, solution, null);
    }

}
