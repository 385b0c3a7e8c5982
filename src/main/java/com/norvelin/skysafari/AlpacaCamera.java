/*
 * Drives an ASCOM Alpaca camera over HTTP and exposes it to the app through CameraProtocol.
 * Startup connects the device, creates the camera API client, then fetches four groups of
 * properties in parallel: gain, exposure limits, readout modes and cooler. Only after that does it
 * start a status poll every two seconds. Device calls run on the executor from getExecutor(), and
 * their results are posted back through mainHandler, where fields are written and callbacks fire.
 * The poll caches the last camera state and downloads a new image once the camera returns to Idle
 * after being busy. Each property group has its own generation counter, so only the newest refresh
 * of that group may overwrite the shared fields.
 */
package com.norvelin.skysafari;

import android.app.Activity;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norvelin.alpaca.api.CameraSpecificMethodsApi;
import com.norvelin.alpaca.model.BooleanResponse;
import com.norvelin.alpaca.model.CameraState;
import com.norvelin.alpaca.model.CameraStateResponse;
import com.norvelin.alpaca.model.DoubleResponse;
import com.norvelin.alpaca.model.IntegerResponse;
import com.norvelin.alpaca.model.PercentageResponse;
import com.norvelin.alpaca.model.StringArrayResponse;
import com.norvelin.skysafari.scparse.EquipmentSettings;

import java.math.BigDecimal;
import java.net.SocketTimeoutException;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * ASCOM Alpaca camera implementation of CameraProtocol.
 */
public class AlpacaCamera extends AlpacaConnectedDevice implements CameraProtocol {

    private static final String TAG = "AlpacaCamera";
    /**
     * Delay in seconds between the end of one status poll and the start of the next.
     * startStatusPolling multiplies it by 1000, so 2.0 becomes a 2000 ms delay.
     */
    private static final double ALPACA_CAMERA_STATUS_POLL_DELAY = 2.0; // seconds

    /** Default exposure time (seconds) for Alpaca camera when not set by user. */
    public static final double ALPACA_DEFAULT_EXPOSURE_TIME = 10;

    /** SharedPreferences key prefix for per-camera exposure time. Use with getNameForUI(). */
    public static final String KEY_EXPOSURE_TIME_ALPACA_PREFIX = "KEY_EXPOSURE_TIME_ALPACA_";

    /** Returns exposure time in seconds for the given Alpaca camera, or default if never set. */
    public static double getExposureTimeForCamera(AlpacaCamera camera) {
        // Without a camera or an Activity there are no preferences to read, so the 10 second
        // default is returned.
        if (camera == null || camera.activity == null) {
            return ALPACA_DEFAULT_EXPOSURE_TIME;
        }
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(camera.activity);
        // The value is stored as a float, so it comes back with float precision. A camera that has
        // never had its exposure set gets the 10 second default.
        return prefs.getFloat(exposureTimeKeyForCamera(camera), (float) ALPACA_DEFAULT_EXPOSURE_TIME);
    }

    /** Returns the SharedPreferences key for the given camera's exposure time. */
    public static String exposureTimeKeyForCamera(AlpacaCamera camera) {
        // The key is the prefix plus the UI name, so a camera whose UI name is "Main Cam" uses
        // "KEY_EXPOSURE_TIME_ALPACA_Main Cam". Renaming the device therefore starts a fresh
        // setting that falls back to the default.
        return KEY_EXPOSURE_TIME_ALPACA_PREFIX + camera.getNameForUI();
    }

    /** Sets and persists the exposure time for the given Alpaca camera. */
    public static void setExposureTimeForCamera(AlpacaCamera camera, double exposureTimeSeconds) {
        // Does nothing without a camera or an Activity, so the value is neither stored nor
        // reported back.
        if (camera == null || camera.activity == null) return;
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(camera.activity);
        // apply() writes asynchronously, but later reads through the same SharedPreferences
        // already see the new value. The double is narrowed to float here, matching the getFloat
        // read above.
        prefs.edit().putFloat(exposureTimeKeyForCamera(camera), (float) exposureTimeSeconds).apply();
    }

    // Alpaca API client for camera device
    private CameraSpecificMethodsApi cameraApi;
    
    // Callbacks
    private CameraStatusCallback statusCallback;
    private CameraImageCallback imageCallback;
    /**
     * Read each time a plate solve starts; astrometrySolveWithApproximateRA copies it into a
     * local, so one solve reports to the callback that was set when it started.
     */
    private CameraSolveCallback cameraSolveCallback;
    
    // Camera state
    private volatile Bitmap latestImage;
    /**
     * Last CameraState read by the status poll. It is set to null when the read reports a nonzero
     * or missing error number; getState then shows IDLE and busyStatusForUI shows an empty string.
     */
    private CameraState cachedCameraState = null;
    /**
     * Set when a poll sees the camera exposing, waiting, reading or downloading, and cleared when
     * an image fetch is triggered. It keeps downloads to one per busy-to-Idle transition.
     */
    private boolean readyToAskForLatestImage = false;
    
    // Camera properties (fetched from Alpaca)
    private volatile List<String> gainsArray;
    /**
     * Index into gainsArray as reported by the device. It is written together with gainsArray,
     * gainMin, gainMax and currentGain by reportGainRefreshResult.
     */
    private volatile Integer currentGainIndex;
    private volatile Double gainMin;
    private volatile Double gainMax;
    private volatile Double currentGain;
    private volatile Double exposureMin;
    private volatile Double exposureMax;
    private volatile Double exposureResolution;
    private volatile Double subExposureDuration;
    private volatile List<String> readoutModes;
    /**
     * -1 means no readout mode index is known, either before the first refresh or when the device
     * did not report one.
     */
    private volatile int currentReadoutModeIndex = -1;
    /**
     * A primitive, so it reads false until a refresh succeeds. A later refresh that cannot read
     * the capability keeps the previous value.
     */
    private volatile boolean coolerPowerAvailable;
    private volatile Double coolerPowerPercent;
    private volatile Boolean coolerOn;
    private volatile boolean canSetCCDTemperature;
    private volatile Double setCCDTemperature;
    private volatile Double ccdTemperature;

    // Monotonic tokens so a slow, stale async refresh never overwrites newer UI-visible camera properties.
    private final AtomicInteger gainRefreshGeneration = new AtomicInteger(0);
    private final AtomicInteger exposureRefreshGeneration = new AtomicInteger(0);
    private final AtomicInteger readoutRefreshGeneration = new AtomicInteger(0);
    private final AtomicInteger coolerRefreshGeneration = new AtomicInteger(0);

    // Background refresh timer
    private boolean updateTimerRunning = false;
    /**
     * The flag is checked again when the task runs, so a delayed post that fires after the timer
     * was stopped does nothing.
     */
    private final Runnable updateTimerTask = new Runnable() {
        @Override
        public void run() {
            if (updateTimerRunning) {
                updateDeviceStatus();
            }
        }
    };

    public AlpacaCamera(Activity activity, EquipmentSettings equipmentSettings) {
        super(activity, equipmentSettings);
    }

    @Override
    public float getExposureTimeInSecs() {
        // Per-camera exposure time stored in preferences
        return (float) getExposureTimeForCamera(this);
    }

    @Override
    public int getStackCount() {
        // Single exposures only
        return 1;
    }

    @Override
    public String getNameForUI() {
        // Uses the name the device reported when there is one. A null or empty name falls back to
        // the title from the equipment settings, and that title also ends up in the exposure-time
        // preference key.
        if (deviceName != null && !deviceName.isEmpty()) {
            return deviceName;
        }
        return equipmentSettings.titleString();
    }

    @Override
    public ConnectedDevice.DeviceState getState() {
        // The order of checks matters. A disconnected camera is UNKNOWN even while connecting, and
        // connecting or initializing takes precedence over any cached camera state.
        if (!isConnected()) {
            return ConnectedDevice.DeviceState.UNKNOWN;
        }
        if (isConnecting()) {
            return ConnectedDevice.DeviceState.CONNECTING;
        }
        if (initializing) {
            return ConnectedDevice.DeviceState.INITIALIZING;
        }
        // No successful state read yet, or the last read failed: the camera is reported as IDLE
        // rather than UNKNOWN.
        if (cachedCameraState == null) {
            return ConnectedDevice.DeviceState.IDLE;
        }

        if (cachedCameraState == CameraState.Idle) {
            return ConnectedDevice.DeviceState.IDLE;
        }
        // Both an active exposure and the wait before it count as capturing, which is the state
        // the UI shows for a running capture.
        if (cachedCameraState == CameraState.Exposing || cachedCameraState == CameraState.Waiting) {
            return ConnectedDevice.DeviceState.IMAGE_STACKING;
        }
        if (cachedCameraState == CameraState.Reading) {
            // Reading the sensor and downloading the image both report BUSY; busyStatusForUI gives
            // the matching text.
            return ConnectedDevice.DeviceState.BUSY;
        }
        if (cachedCameraState == CameraState.Download) {
            return ConnectedDevice.DeviceState.BUSY;
        }
        // Any CameraState value not matched above, for example an error state, reports UNKNOWN.
        return ConnectedDevice.DeviceState.UNKNOWN;
    }

    @Override
    public void beginCapture(CameraCallback callback) {
        // Without an API client the error is delivered right away on the caller's thread rather
        // than through mainHandler.
        if (cameraApi == null) {
            if (callback != null) {
                callback.onComplete(new Exception("Camera not connected"));
            }
            return;
        }

        // The HTTP request blocks, so it runs on the executor; startExposure posts the outcome
        // back through mainHandler.
        getExecutor().execute(() -> startExposure(callback));
    }

    private void onStartupConnected(CameraCallback callback, Exception err) {
        // The API client is created only on a successful connection. Every refresh and capture
        // method checks cameraApi for null, so until this line they fail immediately.
        if (err == null) {
            // Create the Camera Alpaca API client
            cameraApi = new CameraSpecificMethodsApi(alpacaApiClient);
            // Fetch full camera state (gains, exposure, readout modes, cooler)
            refreshFullAlpacaCameraState((ok, refreshErr) -> finishStartup(callback, ok, refreshErr));
        } else {
            // Report the connection error
            if (callback != null) {
                // A failed connection stops here: no property refresh runs and polling is never
                // started.
                callback.onComplete(err);
            }
        }
    }

    /**
     * Runs from the full refresh's completion, posted through mainHandler. The refreshed flag and
     * refreshErr are not consulted, so polling starts and startup reports success even when some
     * properties could not be read.
     */
    private void finishStartup(CameraCallback callback, boolean refreshed, Exception refreshErr) {
        // Called once the full camera state refresh after connecting has finished
        updateTimerRunning = true;
        // Start the update timer
        startStatusPolling(ALPACA_CAMERA_STATUS_POLL_DELAY);
        // Notify status callback
        if (statusCallback != null) {
            // getState() at this point usually gives IDLE, since no camera state has been polled
            // yet and cachedCameraState is still null.
            statusCallback.onComplete(getState(), null);
        }
        if (callback != null) {
            callback.onComplete(null);
        }
    }

    private void startStatusPolling(double delaySeconds) {
        // Posts the timer task once. onDeviceStatusUpdated schedules the next run, so the real
        // interval is the delay plus however long the state request takes.
        mainHandler.postDelayed(updateTimerTask, (long) (delaySeconds * 1000));
    }

    public void showSettingsFromActivity(final Activity activity, final String titleString) {
        // Show Alpaca settings fragment
        AlpacaSettingsFragment asf = new AlpacaSettingsFragment();
        // The fragment gets this camera instance, so it reads and changes the fields below through
        // the public getters and setters.
        asf.initializeWithAlpacaCamera(this, titleString);
        // The fragment is placed in the main content view of the current layout.
        CommonFragment.addFragment(asf, R.id.mainContentView);
    }

    // CameraProtocol interface methods
    @Override
    public void setCameraStatusCallback(CameraStatusCallback callback) {
        this.statusCallback = callback;
    }
    
    @Override
    public void setCameraImageCallback(CameraImageCallback callback) {
        this.imageCallback = callback;
    }
    
    @Override
    public void setCameraImageSolveCallback(CameraSolveCallback callback) {
        this.cameraSolveCallback = callback;
    }
    
    @Override
    public boolean cameraSnapShotAvailable() {
        // Only true after an image has been downloaded since connecting; shutdown clears it.
        return latestImage != null;
    }
    
    @Override
    public void takeSnapshot(CameraEndCaptureCallback cb) {
        // For Alpaca, we use the latest image
        Bitmap image = latestImage;
        if (image != null && cb != null) {
            // Each snapshot gets a new random identifier. The metadata is built now, so
            // DateTimeOriginal is the time of this call, not of the exposure.
            cb.onComplete(image, null, UUID.randomUUID().toString(), buildExifMetadata(), null);
        } else if (cb != null) {
            // Reported when no image has been downloaded yet. A null callback means nothing is
            // reported at all.
            cb.onComplete(null, null, null, null, new Exception("No image available"));
        }
    }
    
    @Override
    public void cancelBusyOperation(CameraCallback cb) {
        // Same immediate failure as beginCapture when the camera has not finished connecting or
        // has been shut down.
        if (cameraApi == null) {
            if (cb != null) {
                cb.onComplete(new Exception("Camera not connected"));
            }
            return;
        }

        // abortExposure sends the abort request and posts the result back through mainHandler.
        getExecutor().execute(() -> abortExposure(cb));
    }

    @Override
    public String busyStatusForUI() {
        // Text is only given for the two states that getState maps to BUSY; every other state,
        // including null, gives an empty string.
        if (cachedCameraState == null) {
            return "";
        }
        if (cachedCameraState == CameraState.Reading) {
            // The string comes from SkySafariActivity.currentInstance rather than from this
            // camera's own activity field.
            return SkySafariActivity.currentInstance.getString(R.string.alpaca_camera_reading_image);
        }
        if (cachedCameraState == CameraState.Download) {
            return SkySafariActivity.currentInstance.getString(R.string.alpaca_camera_downloading_image);
        }
        return "";
    }

    @Override
    public void astrometrySolveWithApproximateRA(double raDeg, double decDeg, double searchRadiusDeg, float focalX, float focalY) {
        // Local copy, so a new download replacing latestImage during the solve does not change
        // which bitmap is submitted.
        Bitmap imageToSolve = latestImage;
        if (imageToSolve == null) {
            if (cameraSolveCallback != null) {
                // All zeros plus an exception signals failure; the cancelled flag is false.
                cameraSolveCallback.onComplete(0, 0, 0, false, new Exception("No image available for plate solving"));
            }
            return;
        }
        
        SkySafariAppAstrometry astrometry = SkySafariAppAstrometry.getInstance();
        if (astrometry != null) {
            // Set up image solve listener
            String solveId = UUID.randomUUID().toString();
            // Captures the callback now; setting a different solve callback later does not
            // redirect this solve's result.
            CameraSolveCallback callback = cameraSolveCallback;
            ImageSolveListener solveListener = new ImageSolveListener() {
                @Override
                public void imageSolving(String id, Solution solution, Exception err) {
                    // The astrometry service reports solves to every registered listener, so
                    // results are matched by the random solveId created above.
                    if (id.equals(solveId)) {
                        // The listener removes itself once its own solve reports, so listeners do
                        // not pile up across repeated solves.
                        astrometry.removeImageSolveListener(this);
                        if (callback != null) {
                            if (solution.solved) {
                                // The solver reports radians and the callback takes degrees; for
                                // example, 0.5 rad becomes about 28.65 degrees.
                                double ra = Math.toDegrees(solution.raRad);
                                double dec = Math.toDegrees(solution.decRad);
                                double fieldWidth = Math.toDegrees(solution.fieldWidthRad);
                                callback.onComplete(ra, dec, fieldWidth, false, null);
                            } else {
                                // An unsolved result passes the solver's cancelled flag and its
                                // error; the error may be null when the solve just did not find a
                                // match.
                                callback.onComplete(0, 0, 0, solution.cancelled, err);
                            }
                        }
                    }
                }
            };
            
            // Registered before solveImage is called, so a result that arrives quickly still finds
            // its listener.
            astrometry.addImageSolveListener(solveListener);
            
            // Submit for solving
            double raRad = Math.toRadians(raDeg);
            // The approximate position is converted to radians because that is what solveImage
            // takes; 90 degrees becomes about 1.5708 rad.
            double decRad = Math.toRadians(decDeg);
            // The search radius is the fixed telescope-centered constant from
            // SkySafariAppAstrometry, not a value computed here.
            double radiusRad = SkySafariAppAstrometry.kSearchRadiusTelescopeCenteredImage;
            // The description is the localized default image name filled in with this camera's UI
            // name.
            String description = activity.getString(R.string.alpaca_camera_alpaca_image_default_name, getNameForUI());
            
            // Starts the solve; the result arrives later through solveListener, not as a return
            // value.
            astrometry.solveImage(imageToSolve, solveId, description, raRad, decRad, radiusRad);
        } else {
            // Astrometry not available
            if (cameraSolveCallback != null) {
                // Reported when SkySafariAppAstrometry.getInstance() returns null.
                cameraSolveCallback.onComplete(0, 0, 0, false, new Exception("Astrometry not available"));
            }
        }
    }

    //
    // Alpaca Camera-specific methods
    //
    
    /**
     * Fetches comprehensive Alpaca Camera state from the device and updates camera state fields.
     *
     * @param pCallback optional completion ({@link AlpacaRefreshCallback}) after refresh completes; may be {@code null}.
     */
    public void refreshFullAlpacaCameraState(AlpacaRefreshCallback pCallback) {
        // Chain state fetches
        final AtomicBoolean anyRefreshFailed = new AtomicBoolean(false);
        // Holds the first non-null error from the four groups. compareAndSet leaves it alone once
        // set, and a group that fails with a null error, such as a superseded run, lets a later
        // error take the slot.
        final AtomicReference<Exception> firstRefreshFailure = new AtomicReference<>(null);
        // One count per property group; each group's callback counts down exactly once, whether it
        // succeeded, failed or was superseded.
        final CountDownLatch fullRefreshDone = new CountDownLatch(4);
        refreshAlpacaCameraGainParameters((gainOk, gainErr) -> {
            if (!gainOk) {
                anyRefreshFailed.set(true);
                // Any failed group makes the whole refresh report false, even if the other three
                // published their values.
                firstRefreshFailure.compareAndSet(null, gainErr);
            }
            fullRefreshDone.countDown();
        });
        refreshAlpacaCameraExposureParameters((exposureOk, exposureErr) -> {
            if (!exposureOk) {
                anyRefreshFailed.set(true);
                firstRefreshFailure.compareAndSet(null, exposureErr);
            }
            fullRefreshDone.countDown();
        });
        refreshAlpacaCameraReadoutModes((readoutOk, readoutErr) -> {
            if (!readoutOk) {
                anyRefreshFailed.set(true);
                firstRefreshFailure.compareAndSet(null, readoutErr);
            }
            fullRefreshDone.countDown();
        });
        refreshAlpacaCameraCoolerState((coolerOk, coolerErr) -> {
            if (!coolerOk) {
                anyRefreshFailed.set(true);
                firstRefreshFailure.compareAndSet(null, coolerErr);
            }
            fullRefreshDone.countDown();
        });

        // Waiting blocks a thread, so it runs on the executor and never on the thread that called
        // this method.
        getExecutor().execute(() -> awaitAndFinishFullRefresh(fullRefreshDone, pCallback, anyRefreshFailed, firstRefreshFailure));
    }

    void awaitAndFinishFullRefresh(CountDownLatch fullRefreshDone,
            AlpacaRefreshCallback pCallback,
            AtomicBoolean anyRefreshFailed,
            AtomicReference<Exception> firstRefreshFailure) {
        try {
            // Waits at most 60 seconds. On timeout or interrupt the callback still fires, with
            // whatever failures have been recorded so far.
            fullRefreshDone.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        // The combined result is posted back through mainHandler, the same route each group uses
        // for its own completion.
        mainHandler.post(() -> {
            if (pCallback != null) {
                pCallback.onComplete(!anyRefreshFailed.get(), firstRefreshFailure.get());
            }
        });
    }
    
    /**
     * Refresh Alpaca Camera gain parameters including available gains and current selection.
     *
     * @param pCallback optional completion ({@link #reportGainRefreshResult}); reports failure without applying
     *     any state when a newer generation superseded this run.
     */
    public void refreshAlpacaCameraGainParameters(AlpacaRefreshCallback pCallback) {
        // Without an API client the callback fires right away with false and no error, so a caller
        // like refreshFullAlpacaCameraState still counts down its latch.
        if (cameraApi == null) {
            if (pCallback != null) {
                pCallback.onComplete(false, null);
            }
            return;
        }
        // Claims this run's generation before any fetch starts; if another gain refresh starts
        // before this one reports, this run's values are thrown away.
        final int refreshGeneration = gainRefreshGeneration.incrementAndGet();

        final AtomicReference<Integer> gainIndexRef = new AtomicReference<>(null);
        final AtomicReference<List<String>> gainsArrayRef = new AtomicReference<>(null);
        final AtomicReference<Integer> gainMinVal = new AtomicReference<>(null);
        final AtomicReference<Integer> gainMaxVal = new AtomicReference<>(null);
        final AtomicBoolean anyRefreshFailed = new AtomicBoolean(false);
        final AtomicReference<Exception> firstRefreshFailure = new AtomicReference<>(null);

        // Four parallel fetches: current gain index, gain names, gain minimum and gain maximum.
        final CountDownLatch gainPropertiesDone = new CountDownLatch(4);

        // Fetch gain index
        getExecutor().execute(() -> fetchGain(gainIndexRef, anyRefreshFailed, firstRefreshFailure, gainPropertiesDone));

        // Fetch available gains array
        getExecutor().execute(() -> fetchGains(gainsArrayRef, gainPropertiesDone));

        // Fetch gain min/max
        getExecutor().execute(() -> fetchGainMin(gainMinVal, gainPropertiesDone));

        // Each fetch runs on its own executor task, so a slow property does not delay the others.
        getExecutor().execute(() -> fetchGainMax(gainMaxVal, gainPropertiesDone));

        // Submitted after the fetches; it waits on the latch and then hands the result to
        // reportGainRefreshResult through mainHandler.
        getExecutor().execute(() -> awaitAndPublishGainRefresh(gainPropertiesDone, refreshGeneration, pCallback, gainIndexRef, gainsArrayRef, gainMinVal, gainMaxVal, anyRefreshFailed, firstRefreshFailure));
    }

    void fetchGain(AtomicReference<Integer> gainIndexRef, AtomicBoolean anyRefreshFailed, AtomicReference<Exception> firstRefreshFailure, CountDownLatch gainPropertiesDone) {
        try {
            // Only this fetch records failure: a device that cannot report its current gain makes
            // the whole gain refresh report false.
            IntegerResponse gainRes = cameraApi.cameraDeviceNumberGainGet(deviceNumber, clientID, nextTransactionID());
            throwDeviceErrorFromResponseObject(gainRes);
            gainIndexRef.set(gainRes.getValue());
        } catch (Exception e) {
            anyRefreshFailed.set(true);
            firstRefreshFailure.compareAndSet(null, e);
        }
        // Counted down on both success and failure, so the waiting task is released either way.
        gainPropertiesDone.countDown();
    }

    void fetchGains(AtomicReference<List<String>> gainsArrayRef, CountDownLatch gainPropertiesDone) {
        try {
            // Failures of the gain-names, min and max fetches are swallowed; many cameras support
            // only names or only a numeric range, so the missing one just stays null.
            StringArrayResponse gainsRes = cameraApi.cameraDeviceNumberGainsGet(deviceNumber, clientID, nextTransactionID());
            throwDeviceErrorFromResponseObject(gainsRes);
            gainsArrayRef.set(gainsRes.getValue());
        } catch (Exception ignored) {
        }
        gainPropertiesDone.countDown();
    }

    void fetchGainMin(AtomicReference<Integer> gainMinVal, CountDownLatch gainPropertiesDone) {
        try {
            IntegerResponse gainMinRes = cameraApi.cameraDeviceNumberGainminGet(deviceNumber, clientID, nextTransactionID());
            throwDeviceErrorFromResponseObject(gainMinRes);
            gainMinVal.set(gainMinRes.getValue());
        } catch (Exception ignored) {
        }
        gainPropertiesDone.countDown();
    }

    void fetchGainMax(AtomicReference<Integer> gainMaxVal, CountDownLatch gainPropertiesDone) {
        try {
            IntegerResponse gainMaxRes = cameraApi.cameraDeviceNumberGainmaxGet(deviceNumber, clientID, nextTransactionID());
            throwDeviceErrorFromResponseObject(gainMaxRes);
            gainMaxVal.set(gainMaxRes.getValue());
        } catch (Exception ignored) {
        }
        gainPropertiesDone.countDown();
    }

    void awaitAndPublishGainRefresh(CountDownLatch gainPropertiesDone, int refreshGeneration, AlpacaRefreshCallback pCallback, AtomicReference<Integer> gainIndexRef, AtomicReference<List<String>> gainsArrayRef, AtomicReference<Integer> gainMinVal, AtomicReference<Integer> gainMaxVal, AtomicBoolean anyRefreshFailed, AtomicReference<Exception> firstRefreshFailure) {
        try {
            // Waits up to 30 seconds. A timeout or interrupt does not fail the refresh by itself;
            // only failures recorded in fetchGain do.
            gainPropertiesDone.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        // Everything is reported through mainHandler, where the gain fields are written and the
        // callback fires.
        mainHandler.post(() -> reportGainRefreshResult(refreshGeneration, pCallback, gainIndexRef, gainsArrayRef, gainMinVal, gainMaxVal, anyRefreshFailed, firstRefreshFailure));
    }

    void reportGainRefreshResult(int refreshGeneration, AlpacaRefreshCallback pCallback,
            AtomicReference<Integer> gainIndexRef,
            AtomicReference<List<String>> gainsArrayRef,
            AtomicReference<Integer> gainMinVal,
            AtomicReference<Integer> gainMaxVal,
            AtomicBoolean anyRefreshFailed,
            AtomicReference<Exception> firstRefreshFailure) {
        // Example: run A takes generation 1 and run B takes generation 2; when A reports, 1 is not
        // 2, so A changes nothing and reports false with no error, leaving B's results in place.
        if (refreshGeneration != gainRefreshGeneration.get()) {
            if (pCallback != null) {
                pCallback.onComplete(false, null);
            }
            return;
        }
        Double newGain = null;
        // Converts the gain index to a numeric gain. With gains ["0","100","200"] and index 1 the
        // gain is 100.0; with ["Low","High"] and index 1 parsing fails, so the gain is 1.0.
        if (gainIndexRef.get() != null && gainsArrayRef.get() != null) {
            int gainIndex = gainIndexRef.get();
            List<String> gainsArr = gainsArrayRef.get();
            // An index outside the list, for example 5 with three names, falls back to the raw
            // index 5.0 instead of throwing.
            if (gainIndex >= 0 && gainIndex < gainsArr.size()) {
                try {
                    newGain = Double.parseDouble(gainsArr.get(gainIndex));
                } catch (NumberFormatException e) {
                    newGain = (double) gainIndex;
                }
            } else {
                newGain = (double) gainIndex;
            }
        } else if (gainIndexRef.get() != null) {
            // With no names list the device reports a numeric gain directly, so the index value
            // itself is the gain.
            newGain = (double) gainIndexRef.get();
        }
        // Unlike the other groups, all gain fields are overwritten, including with null, so a
        // value that could not be read disappears from the UI.
        gainsArray = gainsArrayRef.get();
        // The integer min and max are widened to Double; null stays null.
        gainMin = gainMinVal.get() != null ? (double) gainMinVal.get() : null;
        gainMax = gainMaxVal.get() != null ? (double) gainMaxVal.get() : null;
        currentGain = newGain;
        currentGainIndex = gainIndexRef.get();
        if (pCallback != null) {
            // success is false if fetchGain failed; the error is its exception.
            pCallback.onComplete(!anyRefreshFailed.get(), firstRefreshFailure.get());
        }
    }
    
    /**
     * Refresh Alpaca Camera exposure parameters including min/max and sub-exposure duration.
     *
     * @param pCallback optional completion ({@link #reportExposureRefreshResult}).
     */
    public void refreshAlpacaCameraExposureParameters(AlpacaRefreshCallback pCallback) {
        // Same immediate false with no error when not connected as the other refreshes.
        if (cameraApi == null) {
            if (pCallback != null) {
                pCallback.onComplete(false, null);
            }
            return;
        }
        // Claims this exposure refresh's generation, used by reportExposureRefreshResult to
        // discard results a newer run has superseded.
        final int refreshGeneration = exposureRefreshGeneration.incrementAndGet();

        final AtomicReference<Double> exposureMaxVal = new AtomicReference<>(null);
        final AtomicReference<Double> exposureMinVal = new AtomicReference<>(null);
        final AtomicReference<Double> subExposureVal = new AtomicReference<>(null);
        final AtomicBoolean anyRefreshFailed = new AtomicBoolean(false);
        final AtomicReference<Exception> firstRefreshFailure = new AtomicReference<>(null);

        // Three fetches: exposure maximum, exposure minimum and sub-exposure duration.
        final CountDownLatch exposurePropertiesDone = new CountDownLatch(3);

        // Fetch exposure max (supported exposure range)
        getExecutor().execute(() -> fetchExposureMax(exposureMaxVal, anyRefreshFailed, firstRefreshFailure, exposurePropertiesDone));

        // Fetch exposure min
        getExecutor().execute(() -> fetchExposureMin(exposureMinVal, anyRefreshFailed, firstRefreshFailure, exposurePropertiesDone));

        // Fetch sub-exposure duration
        getExecutor().execute(() -> fetchSubExposureDuration(subExposureVal, exposurePropertiesDone));

        getExecutor().execute(() -> awaitAndPublishExposureRefresh(exposurePropertiesDone, refreshGeneration, pCallback, exposureMaxVal, exposureMinVal, subExposureVal, anyRefreshFailed, firstRefreshFailure));
    }

    /**
     * A failure of either exposure limit marks the whole exposure refresh as failed.
     */
    void fetchExposureMax(AtomicReference<Double> exposureMaxVal, AtomicBoolean anyRefreshFailed, AtomicReference<Exception> firstRefreshFailure, CountDownLatch exposurePropertiesDone) {
        try {
            DoubleResponse maxRes = cameraApi.cameraDeviceNumberExposuremaxGet(deviceNumber, clientID, nextTransactionID());
            throwDeviceErrorFromResponseObject(maxRes);
            exposureMaxVal.set(maxRes.getValue());
        } catch (Exception e) {
            anyRefreshFailed.set(true);
            firstRefreshFailure.compareAndSet(null, e);
        }
        exposurePropertiesDone.countDown();
    }

    void fetchExposureMin(AtomicReference<Double> exposureMinVal, AtomicBoolean anyRefreshFailed, AtomicReference<Exception> firstRefreshFailure, CountDownLatch exposurePropertiesDone) {
        try {
            DoubleResponse minRes = cameraApi.cameraDeviceNumberExposureminGet(deviceNumber, clientID, nextTransactionID());
            throwDeviceErrorFromResponseObject(minRes);
            exposureMinVal.set(minRes.getValue());
        } catch (Exception e) {
            anyRefreshFailed.set(true);
            firstRefreshFailure.compareAndSet(null, e);
        }
        exposurePropertiesDone.countDown();
    }

    void fetchSubExposureDuration(AtomicReference<Double> subExposureVal, CountDownLatch exposurePropertiesDone) {
        try {
            DoubleResponse subExpRes = cameraApi.cameraDeviceNumberSubexposuredurationGet(deviceNumber, clientID, nextTransactionID());
            throwDeviceErrorFromResponseObject(subExpRes);
            // Sub-exposure duration is optional; a device that rejects it leaves the value null
            // without failing the refresh.
            subExposureVal.set(subExpRes.getValue());
        } catch (Exception ignored) {
        }
        exposurePropertiesDone.countDown();
    }

    void awaitAndPublishExposureRefresh(CountDownLatch exposurePropertiesDone, int refreshGeneration, AlpacaRefreshCallback pCallback, AtomicReference<Double> exposureMaxVal, AtomicReference<Double> exposureMinVal, AtomicReference<Double> subExposureVal, AtomicBoolean anyRefreshFailed, AtomicReference<Exception> firstRefreshFailure) {
        try {
            // After 30 seconds the result is reported with whatever has been collected.
            exposurePropertiesDone.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        mainHandler.post(() -> reportExposureRefreshResult(refreshGeneration, pCallback, exposureMaxVal, exposureMinVal, subExposureVal, anyRefreshFailed, firstRefreshFailure));
    }

    void reportExposureRefreshResult(int refreshGeneration, AlpacaRefreshCallback pCallback, AtomicReference<Double> exposureMaxVal, AtomicReference<Double> exposureMinVal, AtomicReference<Double> subExposureVal, AtomicBoolean anyRefreshFailed, AtomicReference<Exception> firstRefreshFailure) {
        // A newer exposure refresh has started since this one, so these values are dropped and the
        // caller gets false with no error.
        if (refreshGeneration != exposureRefreshGeneration.get()) {
            if (pCallback != null) {
                pCallback.onComplete(false, null);
            }
            return;
        }
        // The limits are only overwritten with real values; a failed read keeps the previous
        // limits.
        if (exposureMaxVal.get() != null) {
            exposureMax = exposureMaxVal.get();
        }

        if (exposureMinVal.get() != null) {
            exposureMin = exposureMinVal.get();
        }

        // Always overwritten, so an unreadable value becomes null and the UI can tell it is not
        // supported.
        subExposureDuration = subExposureVal.get();
        if (pCallback != null) {
            // success is false if either limit could not be read.
            pCallback.onComplete(!anyRefreshFailed.get(), firstRefreshFailure.get());
        }
    }
    
    /**
     * Refresh Alpaca Camera readout modes.
     *
     * @param pCallback optional completion ({@link #reportReadoutRefreshResult}).
     */
    public void refreshAlpacaCameraReadoutModes(AlpacaRefreshCallback pCallback) {
        // Fails at once with no error when the API client is not set.
        if (cameraApi == null) {
            if (pCallback != null) {
                pCallback.onComplete(false, null);
            }
            return;
        }
        // Claims this readout refresh's generation for the staleness check in
        // reportReadoutRefreshResult.
        final int refreshGeneration = readoutRefreshGeneration.incrementAndGet();

        final AtomicReference<List<String>> readoutModesArray = new AtomicReference<>(null);
        final AtomicReference<Integer> readoutModeIndex = new AtomicReference<>(null);
        final AtomicBoolean anyRefreshFailed = new AtomicBoolean(false);
        final AtomicReference<Exception> firstRefreshFailure = new AtomicReference<>(null);

        // Two fetches, the list of mode names and the current index; a failure of either marks the
        // refresh as failed.
        final CountDownLatch readoutPropertiesDone = new CountDownLatch(2);

        // Fetch readout modes array
        getExecutor().execute(() -> fetchReadoutModes(readoutModesArray, anyRefreshFailed, firstRefreshFailure, readoutPropertiesDone));

        // Fetch readout mode index
        getExecutor().execute(() -> fetchReadoutMode(readoutModeIndex, anyRefreshFailed, firstRefreshFailure, readoutPropertiesDone));

        getExecutor().execute(() -> awaitAndPublishReadoutRefresh(readoutPropertiesDone, refreshGeneration, pCallback, readoutModesArray, readoutModeIndex, anyRefreshFailed, firstRefreshFailure));
    }

    void fetchReadoutModes(AtomicReference<List<String>> readoutModesArray, AtomicBoolean anyRefreshFailed, AtomicReference<Exception> firstRefreshFailure, CountDownLatch readoutPropertiesDone) {
        try {
            StringArrayResponse modesRes = cameraApi.cameraDeviceNumberReadoutmodesGet(deviceNumber, clientID, nextTransactionID());
            throwDeviceErrorFromResponseObject(modesRes);
            readoutModesArray.set(modesRes.getValue());
        } catch (Exception e) {
            anyRefreshFailed.set(true);
            firstRefreshFailure.compareAndSet(null, e);
        }
        readoutPropertiesDone.countDown();
    }

    void fetchReadoutMode(AtomicReference<Integer> readoutModeIndex, AtomicBoolean anyRefreshFailed, AtomicReference<Exception> firstRefreshFailure, CountDownLatch readoutPropertiesDone) {
        try {
            IntegerResponse modeRes = cameraApi.cameraDeviceNumberReadoutmodeGet(deviceNumber, clientID, nextTransactionID());
            throwDeviceErrorFromResponseObject(modeRes);
            readoutModeIndex.set(modeRes.getValue());
        } catch (Exception e) {
            anyRefreshFailed.set(true);
            firstRefreshFailure.compareAndSet(null, e);
        }
        readoutPropertiesDone.countDown();
    }

    void awaitAndPublishReadoutRefresh(CountDownLatch readoutPropertiesDone, int refreshGeneration, AlpacaRefreshCallback pCallback, AtomicReference<List<String>> readoutModesArray, AtomicReference<Integer> readoutModeIndex, AtomicBoolean anyRefreshFailed, AtomicReference<Exception> firstRefreshFailure) {
        try {
            // At most 30 seconds; after that the result is reported with whatever has arrived.
            readoutPropertiesDone.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        mainHandler.post(() -> reportReadoutRefreshResult(refreshGeneration, pCallback, readoutModesArray, readoutModeIndex, anyRefreshFailed, firstRefreshFailure));
    }

    void reportReadoutRefreshResult(int refreshGeneration, AlpacaRefreshCallback pCallback, AtomicReference<List<String>> readoutModesArray, AtomicReference<Integer> readoutModeIndex, AtomicBoolean anyRefreshFailed, AtomicReference<Exception> firstRefreshFailure) {
        // A newer readout refresh has replaced this one, so nothing is written.
        if (refreshGeneration != readoutRefreshGeneration.get()) {
            if (pCallback != null) {
                pCallback.onComplete(false, null);
            }
            return;
        }
        // The mode list is only replaced with a real list, so a failed read keeps the previous
        // names.
        if (readoutModesArray.get() != null) {
            readoutModes = readoutModesArray.get();
        }

        // A missing index becomes -1, the same value shutdown sets and the field starts with.
        currentReadoutModeIndex = readoutModeIndex.get() != null ? readoutModeIndex.get() : -1;
        if (pCallback != null) {
            pCallback.onComplete(!anyRefreshFailed.get(), firstRefreshFailure.get());
        }
    }
    
    /**
     * Refresh Alpaca Camera cooler state including power and temperature settings.
     *
     * @param pCallback optional completion ({@link #reportCoolerRefreshResult}).
     */
    public void refreshAlpacaCameraCoolerState(AlpacaRefreshCallback pCallback) {
        // Fails at once with no error when the API client is not set.
        if (cameraApi == null) {
            if (pCallback != null) {
                pCallback.onComplete(false, null);
            }
            return;
        }
        // Claims this cooler refresh's generation for the staleness check in
        // reportCoolerRefreshResult.
        final int refreshGeneration = coolerRefreshGeneration.incrementAndGet();

        final AtomicReference<Boolean> coolerPowerAvailableVal = new AtomicReference<>(null);
        final AtomicReference<Double> coolerPowerPercentVal = new AtomicReference<>(null);
        final AtomicReference<Boolean> canSetCCDTemperatureVal = new AtomicReference<>(null);
        final AtomicReference<Double> setCCDTemperatureVal = new AtomicReference<>(null);
        final AtomicReference<Double> ccdTemperatureVal = new AtomicReference<>(null);
        final AtomicReference<Boolean> coolerOnVal = new AtomicReference<>(null);
        final AtomicBoolean anyRefreshFailed = new AtomicBoolean(false);
        final AtomicReference<Exception> firstRefreshFailure = new AtomicReference<>(null);

        // Four tasks: cooler-power capability and level, set-point capability and value, sensor
        // temperature, and cooler on/off.
        final CountDownLatch coolerPropertiesDone = new CountDownLatch(4);

        // Fetch cooler power availability
        getExecutor().execute(() -> fetchCoolerPowerState(coolerPowerAvailableVal, coolerPowerPercentVal, anyRefreshFailed, firstRefreshFailure, coolerPropertiesDone));

        // Fetch CCD temperature setting capability
        getExecutor().execute(() -> fetchCcdTemperatureSetting(canSetCCDTemperatureVal, setCCDTemperatureVal, anyRefreshFailed, firstRefreshFailure, coolerPropertiesDone));

        // Fetch CCD temperature
        getExecutor().execute(() -> fetchCcdTemperature(ccdTemperatureVal, anyRefreshFailed, firstRefreshFailure, coolerPropertiesDone));

        // Fetch cooler on state
        getExecutor().execute(() -> fetchCoolerOn(coolerOnVal, anyRefreshFailed, firstRefreshFailure, coolerPropertiesDone));

        getExecutor().execute(() -> awaitAndPublishCoolerRefresh(coolerPropertiesDone, refreshGeneration, pCallback, coolerPowerAvailableVal, coolerPowerPercentVal, canSetCCDTemperatureVal, setCCDTemperatureVal, ccdTemperatureVal, coolerOnVal, anyRefreshFailed, firstRefreshFailure));
    }

    void fetchCoolerPowerState(AtomicReference<Boolean> coolerPowerAvailableVal, AtomicReference<Double> coolerPowerPercentVal, AtomicBoolean anyRefreshFailed, AtomicReference<Exception> firstRefreshFailure, CountDownLatch coolerPropertiesDone) {
        try {
            // Asks whether the camera can report cooler power before asking for the power level.
            BooleanResponse powerRes = cameraApi.cameraDeviceNumberCangetcoolerpowerGet(deviceNumber, clientID, nextTransactionID());
            throwDeviceErrorFromResponseObject(powerRes);
            coolerPowerAvailableVal.set(powerRes.getValue());
            // Unboxing a null capability here throws, which the outer catch records as a failure
            // of the refresh.
            if (coolerPowerAvailableVal.get()) {
                try {
                    // The power level is only requested when supported; a failure here is ignored
                    // and leaves the percentage null.
                    PercentageResponse coolerPowerRes = cameraApi.cameraDeviceNumberCoolerpowerGet(deviceNumber, clientID, nextTransactionID());
                    throwDeviceErrorFromResponseObject(coolerPowerRes);
                    coolerPowerPercentVal.set(coolerPowerRes.getValue());
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            anyRefreshFailed.set(true);
            firstRefreshFailure.compareAndSet(null, e);
        }
        coolerPropertiesDone.countDown();
    }

    void fetchCcdTemperatureSetting(AtomicReference<Boolean> canSetCCDTemperatureVal, AtomicReference<Double> setCCDTemperatureVal, AtomicBoolean anyRefreshFailed, AtomicReference<Exception> firstRefreshFailure, CountDownLatch coolerPropertiesDone) {
        try {
            // Asks whether a CCD temperature set point can be set before reading it.
            BooleanResponse canSetRes = cameraApi.cameraDeviceNumberCansetccdtemperatureGet(deviceNumber, clientID, nextTransactionID());
            throwDeviceErrorFromResponseObject(canSetRes);
            canSetCCDTemperatureVal.set(canSetRes.getValue());
            // Boolean.TRUE.equals treats a null capability as false, so no set point is read and
            // no exception is thrown.
            if (Boolean.TRUE.equals(canSetRes.getValue())) {
                try {
                    DoubleResponse setTempRes = cameraApi.cameraDeviceNumberSetccdtemperatureGet(deviceNumber, clientID, nextTransactionID());
                    throwDeviceErrorFromResponseObject(setTempRes);
                    setCCDTemperatureVal.set(setTempRes.getValue());
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            anyRefreshFailed.set(true);
            firstRefreshFailure.compareAndSet(null, e);
        }
        coolerPropertiesDone.countDown();
    }

    void fetchCcdTemperature(AtomicReference<Double> ccdTemperatureVal, AtomicBoolean anyRefreshFailed, AtomicReference<Exception> firstRefreshFailure, CountDownLatch coolerPropertiesDone) {
        try {
            // A failed sensor temperature read marks the cooler refresh as failed.
            DoubleResponse ccdTempRes = cameraApi.cameraDeviceNumberCcdtemperatureGet(deviceNumber, clientID, nextTransactionID());
            throwDeviceErrorFromResponseObject(ccdTempRes);
            ccdTemperatureVal.set(ccdTempRes.getValue());
        } catch (Exception e) {
            anyRefreshFailed.set(true);
            firstRefreshFailure.compareAndSet(null, e);
        }
        coolerPropertiesDone.countDown();
    }

    void fetchCoolerOn(AtomicReference<Boolean> coolerOnVal, AtomicBoolean anyRefreshFailed, AtomicReference<Exception> firstRefreshFailure, CountDownLatch coolerPropertiesDone) {
        try {
            // A failed cooler on/off read also marks the cooler refresh as failed.
            BooleanResponse coolerOnRes = cameraApi.cameraDeviceNumberCooleronGet(deviceNumber, clientID, nextTransactionID());
            throwDeviceErrorFromResponseObject(coolerOnRes);
            coolerOnVal.set(coolerOnRes.getValue());
        } catch (Exception e) {
            anyRefreshFailed.set(true);
            firstRefreshFailure.compareAndSet(null, e);
        }
        coolerPropertiesDone.countDown();
    }

    void awaitAndPublishCoolerRefresh(CountDownLatch coolerPropertiesDone, int refreshGeneration, AlpacaRefreshCallback pCallback, AtomicReference<Boolean> coolerPowerAvailableVal, AtomicReference<Double> coolerPowerPercentVal, AtomicReference<Boolean> canSetCCDTemperatureVal, AtomicReference<Double> setCCDTemperatureVal, AtomicReference<Double> ccdTemperatureVal, AtomicReference<Boolean> coolerOnVal, AtomicBoolean anyRefreshFailed, AtomicReference<Exception> firstRefreshFailure) {
        try {
            // At most 30 seconds; after that the result is reported with whatever has arrived.
            coolerPropertiesDone.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        mainHandler.post(() -> reportCoolerRefreshResult(refreshGeneration, pCallback, coolerPowerAvailableVal, coolerPowerPercentVal, canSetCCDTemperatureVal, setCCDTemperatureVal, ccdTemperatureVal, coolerOnVal, anyRefreshFailed, firstRefreshFailure));
    }

    void reportCoolerRefreshResult(int refreshGeneration, AlpacaRefreshCallback pCallback, AtomicReference<Boolean> coolerPowerAvailableVal, AtomicReference<Double> coolerPowerPercentVal, AtomicReference<Boolean> canSetCCDTemperatureVal, AtomicReference<Double> setCCDTemperatureVal, AtomicReference<Double> ccdTemperatureVal, AtomicReference<Boolean> coolerOnVal, AtomicBoolean anyRefreshFailed, AtomicReference<Exception> firstRefreshFailure) {
        // A newer cooler refresh has started, so these values are dropped and the caller gets
        // false with no error.
        if (refreshGeneration != coolerRefreshGeneration.get()) {
            if (pCallback != null) {
                pCallback.onComplete(false, null);
            }
            return;
        }
        // The two capability flags are primitives, so they are only updated when a value was read
        // and otherwise keep their previous value.
        if (coolerPowerAvailableVal.get() != null) {
            coolerPowerAvailable = coolerPowerAvailableVal.get();
        }

        // The percentage, set point, temperature and on/off state are overwritten even with null,
        // so an unreadable value shows as unknown.
        coolerPowerPercent = coolerPowerPercentVal.get();
        if (canSetCCDTemperatureVal.get() != null) {
            canSetCCDTemperature = canSetCCDTemperatureVal.get();
        }

        setCCDTemperature = setCCDTemperatureVal.get();
        ccdTemperature = ccdTemperatureVal.get();
        coolerOn = coolerOnVal.get();
        if (pCallback != null) {
            // success is false if any of the four tasks recorded a failure.
            pCallback.onComplete(!anyRefreshFailed.get(), firstRefreshFailure.get());
        }
    }
    
    /**
     * Fetch image from Alpaca camera and notify UI (runs off main thread).
     */
    private void updateCameraImage(boolean showErrorToUser) {
        // Image download involves blocking HTTP, so it runs on the executor; results go back
        // through mainHandler.
        getExecutor().execute(() -> fetchImage(showErrorToUser));
    }

    void fetchImage(boolean showErrorToUser) {
        // Ask if the image is ready
        Bitmap bitmap;
        try {
            // Reads cameraApi into a local once; if it is null, nothing happens and no callback
            // fires.
            CameraSpecificMethodsApi api = cameraApi;
            if (api != null) {
                BooleanResponse imageReadyResp = api.cameraDeviceNumberImagereadyGet(deviceNumber, clientID, nextTransactionID());
                throwDeviceErrorFromResponseObject(imageReadyResp);
                // A false or missing ImageReady is turned into an exception, so it takes the same
                // logging and reporting path as a network error.
                if (!Boolean.TRUE.equals(imageReadyResp.getValue())) {
                    throw new Exception("Image not ready");
                }
                // The image itself is fetched by AlpacaImageHelper, using the client's base path
                // rather than the generated camera API.
                bitmap = AlpacaImageHelper.fetchImage(alpacaApiClient.getBasePath(), deviceNumber, clientID, nextTransactionID());
                if (bitmap != null) {
                    // latestImage is set before the notification is posted, so a snapshot or solve
                    // started from the callback sees this bitmap.
                    readyToAskForLatestImage = false;
                    latestImage = bitmap;
                    mainHandler.post(() -> notifyImageReady(bitmap));
                } else {
                    // A null bitmap means the download gave no image; the image callback gets a
                    // localized failure message.
                    mainHandler.post(this::notifyImageFailed);
                }
            }
    } catch (Exception err) {
            // Failed to get image
            Log.e(TAG, "Error fetching image: " + err.getMessage());
            // The status poll passes false, so automatic downloads only log their errors and never
            // report them to the image callback.
            if (showErrorToUser) {
                mainHandler.post(() -> notifyImageError(err));
            }
        }
    }

    void notifyImageReady(Bitmap bitmap) {
        // Runs through mainHandler; a missing image callback just drops the notification while
        // latestImage stays updated.
        if (imageCallback != null) {
            imageCallback.onComplete(bitmap, null);
        }
    }

    void notifyImageFailed() {
        if (imageCallback != null) {
            Log.e(TAG, "Error fetching image");
            // The message comes from this camera's activity string resources.
            imageCallback.onComplete(null, new Exception(activity.getString(R.string.alpaca_camera_failed_to_download_image)));
        }
    }

    void notifyImageError(Exception err) {
        if (imageCallback != null) {
            // The exception is converted with deviceErrorFromError before being reported.
            imageCallback.onComplete(null, deviceErrorFromError(err));
        }
    }
    
    /**
     * Update device status by querying Alpaca camera state (runs off main thread).
     */
    private void updateDeviceStatus() {
        // Both checks matter: shutdown clears the flag and the API client, and a poll that is
        // already queued must not use a null client.
        if (updateTimerRunning && cameraApi != null) {
            updateCachedCameraState(this::onDeviceStatusUpdated);
        }
    }

    void onDeviceStatusUpdated(Exception err) {
        if (err == null) {
            // Any successful poll resets the timeout count, so only back-to-back timeouts lead to
            // a disconnect.
            statusTimeoutCount = 0;
            // Seeing any busy state arms a single image download for when the camera next reports
            // Idle.
            if (cachedCameraState == CameraState.Exposing || cachedCameraState == CameraState.Waiting ||
                cachedCameraState == CameraState.Reading || cachedCameraState == CameraState.Download) {
                readyToAskForLatestImage = true;
            }
            if (statusCallback != null) {
                // The status callback gets the mapped state on every successful poll, not only
                // when it changes.
                statusCallback.onComplete(getState(), null);
            }
            Log.d(TAG, "updateDeviceStatus, status = " + statusStringForDeviceState(getState()));
            // Example: polls reading Exposing, Reading, Idle trigger one download at Idle; a
            // following Idle, Idle does not, because the flag was cleared.
            if (readyToAskForLatestImage && cachedCameraState == CameraState.Idle) {
                readyToAskForLatestImage = false;
                updateCameraImage(false);
            }
        } else {
            Log.w(TAG, "updateDeviceStatus, err = " + err.getMessage());
            Exception e = convertPossibleDisconnectionErrorToTimeoutError(err);
            // Only errors that convertPossibleDisconnectionErrorToTimeoutError turns into a
            // SocketTimeoutException count toward a disconnect; other errors are logged and
            // polling goes on.
            if (e instanceof SocketTimeoutException) {
                statusTimeoutCount++;
                // The first timeout raises the count to 1 and polling continues; the second in a
                // row raises it to 2, which passes this check and disconnects.
                if (statusTimeoutCount > 1) {
                    Log.w(TAG, "ALPACA camera has disconnected (persistent timeout)");
                    // Stop polling and trigger disconnection
                    updateTimerRunning = false;
                    // Polling was stopped first, so the return below keeps the timer from being
                    // scheduled again after the disconnect.
                    disconnect();
                    if (statusCallback != null) {
                        // UNKNOWN is reported with a localized message asking the user to check
                        // power and connection settings.
                        statusCallback.onComplete(ConnectedDevice.DeviceState.UNKNOWN, new Exception(SkySafariActivity.currentInstance.getString(R.string.alpaca_camera_has_disconnected_please_check_that_the_device_is_powered_on_and_the_connection_settings_are_correct)));
                    }
                    return;
                }
            }
        }
        
        // Restart timer
        if (updateTimerRunning) {
            // The next poll is only scheduled after this one has finished, so polls never overlap.
            startStatusPolling(ALPACA_CAMERA_STATUS_POLL_DELAY);
        }
    }

    private void updateCachedCameraState(CameraCallback cb) {
        // The state request runs on the executor; storeCameraState or notifyStateUpdate then
        // reports through mainHandler.
        getExecutor().execute(() -> fetchCameraState(cb));
    }

    void fetchCameraState(CameraCallback cb) {
        try {
            // Transport errors are thrown from here; device-level errors come back inside the
            // response and are handled in storeCameraState.
            CameraStateResponse stateRespObj = cameraApi.cameraDeviceNumberCamerastateGet(deviceNumber, clientID, nextTransactionID());
            mainHandler.post(() -> storeCameraState(stateRespObj, cb));
        } catch (Exception err) {
            mainHandler.post(() -> notifyStateUpdate(cb, err));
        }
    }

    void storeCameraState(CameraStateResponse stateRespObj, CameraCallback cb) {
        Exception err = deviceErrorFromErrorOrResponse(null, stateRespObj);
        // A state is cached only when the device reports error number 0; a missing or nonzero
        // number clears the cache, so getState falls back to IDLE.
        if (stateRespObj != null && stateRespObj.getErrorNumber() != null && stateRespObj.getErrorNumber() == 0) {
            cachedCameraState = stateRespObj.getValue();
        } else {
            cachedCameraState = null;
        }
        if (cb != null) {
            // err is derived from the response, so onDeviceStatusUpdated takes its success path
            // only when the device reported no error.
            cb.onComplete(err);
        }
    }

    /**
     * Passes a transport error through unchanged; onDeviceStatusUpdated then checks whether it
     * counts as a timeout.
     */
    static void notifyStateUpdate(CameraCallback cb, Exception err) {
        if (cb != null) {
            cb.onComplete(err);
        }
    }

    void reportCaptureError(CameraCallback cb, Exception err) {
        if (cb != null) {
            // Exceptions thrown while starting an exposure are converted with
            // deviceErrorFromError; errors inside the response go through notifyBeginCapture
            // instead.
            cb.onComplete(deviceErrorFromError(err));
        }
    }

    static void notifyBeginCapture(CameraCallback cb, Exception err) {
        if (cb != null) {
            cb.onComplete(err);
        }
    }

    void startExposure(CameraCallback cb) {
        try {
            // The duration comes from the per-camera preference. BigDecimal.valueOf takes a
            // double, so the float is widened first: 0.1f becomes 0.10000000149011612, while 10
            // stays 10.0.
            Exception err = deviceErrorFromErrorOrResponse(null, cameraApi.cameraDeviceNumberStartexposurePut(deviceNumber, clientID, nextTransactionID(),
                BigDecimal.valueOf(getExposureTimeInSecs()), true));
            // err is null when the device accepted the exposure; the poll then watches it move
            // through Exposing, Reading and Idle and downloads the image.
            mainHandler.post(() -> notifyBeginCapture(cb, err));
        } catch (Exception exposeErr) {
            // Posted through mainHandler so the callback always runs there, whether the request
            // failed or not.
            mainHandler.post(() -> reportCaptureError(cb, exposeErr));
        }
    }

    void reportCancelError(CameraCallback cb, Exception err) {
        if (cb != null) {
            cb.onComplete(deviceErrorFromError(err));
        }
    }

    static void notifyCancelBusyOperation(CameraCallback cb, Exception err) {
        if (cb != null) {
            cb.onComplete(err);
        }
    }

    void abortExposure(CameraCallback cb) {
        try {
            // Asks the device to abort the current exposure; errors inside the response and thrown
            // exceptions go to separate reporting paths below.
            Exception err = deviceErrorFromErrorOrResponse(null, cameraApi.cameraDeviceNumberAbortexposurePut(deviceNumber, clientID, nextTransactionID()));
            // A null err means the abort was accepted; the next poll then shows the new camera
            // state.
            mainHandler.post(() -> notifyCancelBusyOperation(cb, err));
        } catch (Exception abortErr) {
            mainHandler.post(() -> reportCancelError(cb, abortErr));
        }
    }

    void reportEndCaptureError(CameraEndCaptureCallback cb, Exception err) {
        if (cb != null) {
            // Ending a capture never returns an image, so the image, identifier and metadata slots
            // are always null.
            cb.onComplete(null, null, null, null, deviceErrorFromError(err));
        }
    }

    static void notifyEndCapture(CameraEndCaptureCallback cb, Exception err) {
        if (cb != null) {
            cb.onComplete(null, null, null, null, err);
        }
    }

    @Override
    public void endCapture(CameraEndCaptureCallback cb) {
        // Fails at once with the same message as beginCapture when there is no API client.
        if (cameraApi == null) {
            if (cb != null) {
                cb.onComplete(null, null, null, null, new Exception("Camera not connected"));
            }
            return;
        }

        // Stops the exposure on the executor; any image is later picked up by the poll once the
        // camera is Idle.
        getExecutor().execute(() -> stopExposure(cb));
    }

    void stopExposure(CameraEndCaptureCallback cb) {
        try {
            // Only the device's stop result is reported; the image arrives separately through the
            // image callback.
            Exception err = deviceErrorFromErrorOrResponse(null, cameraApi.cameraDeviceNumberStopexposurePut(deviceNumber, clientID, nextTransactionID()));
            mainHandler.post(() -> notifyEndCapture(cb, err));
        } catch (Exception stopErr) {
            mainHandler.post(() -> reportEndCaptureError(cb, stopErr));
        }
    }

    // Getters for properties
    public CameraSpecificMethodsApi getCameraApi() {
        // Null before connecting and after shutdown.
        return cameraApi;
    }
    
    public List<String> getGainsArray() {
        // The getters return the values from the last refresh that was not superseded, or a value
        // set from the UI; null means not read yet or not supported.
        return gainsArray;
    }
    
    public Integer getCurrentGainIndex() {
        return currentGainIndex;
    }
    
    public Double getGainMin() {
        return gainMin;
    }
    
    public Double getGainMax() {
        return gainMax;
    }

    public Double getCurrentGain() {
        return currentGain;
    }
    
    public Double getExposureMin() {
        return exposureMin;
    }
    
    public Double getExposureMax() {
        return exposureMax;
    }
    
    public Double getSubExposureDuration() {
        return subExposureDuration;
    }
    
    public List<String> getReadoutModes() {
        return readoutModes;
    }
    
    public int getCurrentReadoutModeIndex() {
        // -1 when no readout mode is known.
        return currentReadoutModeIndex;
    }
    
    public boolean isCoolerPowerAvailable() {
        // false until a cooler refresh has read the capability.
        return coolerPowerAvailable;
    }
    
    public Double getCoolerPowerPercent() {
        return coolerPowerPercent;
    }
    
    public Boolean getCoolerOn() {
        return coolerOn;
    }
    
    public boolean getCanSetCCDTemperature() {
        return canSetCCDTemperature;
    }
    
    public Double getSetCCDTemperature() {
        return setCCDTemperature;
    }
    
    public Double getCcdTemperature() {
        return ccdTemperature;
    }

    // Setters for properties set from UI
    public void setCoolerOn(Boolean coolerOn) {
        // The setters only change the local copies the settings UI reads; none of them sends a
        // command to the camera.
        this.coolerOn = coolerOn;
    }
    
    public void setSetCCDTemperature(Double setCCDTemperature) {
        this.setCCDTemperature = setCCDTemperature;
    }
    
    public void setCurrentGain(Double currentGain) {
        // The next gain refresh overwrites these local values with what the device reports.
        this.currentGain = currentGain;
    }

    public void setCurrentGainIndex(Integer currentGainIndex) {
        this.currentGainIndex = currentGainIndex;
    }
    
    public void setCurrentReadoutModeIndex(int currentReadoutModeIndex) {
        this.currentReadoutModeIndex = currentReadoutModeIndex;
    }
    
    public void setSubExposureDuration(Double subExposureDuration) {
        this.subExposureDuration = subExposureDuration;
    }

    private HashMap<String, Object> buildExifMetadata() {
        HashMap<String, Object> metadata = new HashMap<>();

        // The exposure time is read from the preference now, so a change made after the capture
        // shows up in the metadata.
        metadata.put("ExposureTime", (double) getExposureTimeInSecs());

        if (currentGain != null) {
            // intValue() cuts off the fraction, so a gain of 139.7 is stored as 139.
            metadata.put("ISOSpeedRatings", currentGain.intValue());
        }

        // ISO-8601 local time with offset, taken when the metadata is built.
        String dateTime = DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(OffsetDateTime.now());
        metadata.put("DateTimeOriginal", dateTime);

        // getStackCount() returns 1 in this class, so metadata built here takes the single-image
        // branch below.
        if (getStackCount() > 1) {
            metadata.put("CompositeImage", 3);
            List<Integer> stackInfo = new ArrayList<>();
            stackInfo.add(getStackCount());
            stackInfo.add(getStackCount());
            metadata.put("SourceImageNumberOfCompositeImage", stackInfo);
        } else {
            // A CompositeImage value of 1 marks a single exposure in the metadata.
            metadata.put("CompositeImage", 1);
        }

        return metadata;
    }

    @Override
    public void shutdown() {
        // Cleared first so a timer task or poll that runs anyway sees the flag and does nothing.
        updateTimerRunning = false;
        // Passing null removes every pending callback and message on mainHandler, including the
        // next poll and any results already posted back from the executor.
        mainHandler.removeCallbacksAndMessages(null);
        
        // With the client null, the refresh, capture, cancel and end methods fail at once until
        // startup creates a new one.
        cameraApi = null;
        statusCallback = null;
        imageCallback = null;
        cachedCameraState = null;
        readyToAskForLatestImage = false;
        latestImage = null;
        
        gainsArray = null;
        currentGainIndex = null;
        gainMin = null;
        gainMax = null;
        currentGain = null;
        exposureMin = null;
        exposureMax = null;
        exposureResolution = null;
        subExposureDuration = null;

        readoutModes = null;
        // Reset to -1, the value meaning no readout mode is known, not 0.
        currentReadoutModeIndex = -1;
        coolerPowerAvailable = false;
        coolerPowerPercent = null;
        coolerOn = null;
        canSetCCDTemperature = false;
        setCCDTemperature = null;
        ccdTemperature = null;
        
        // Fields are cleared before the parent shutdown, so nothing here reads them once the
        // parent has torn down the connection.
        super.shutdown();
    }

    @Override
    public void startup(boolean showFeedback, final CameraCallback cb) {
        // Connection comes first; onStartupConnected then builds the API client, refreshes all
        // properties and only then starts polling and calls cb.
        startupShowingFeedbackInternal(showFeedback, err -> onStartupConnected(cb, err));
    }
}
