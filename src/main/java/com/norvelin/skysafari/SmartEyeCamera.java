/*
 * Drives a networked astronomy camera through a generated REST client. connectAndInitialize points
 * the client at the discovered host and builds the image and settings-page URLs. startup then
 * stops any astro camera mode and begins a status poll that reruns on the main thread two seconds
 * after each reply. Each poll replaces the cached status, from which getState, the stack count,
 * the busy text and solve results are derived. A change in accumulated time while stacking starts
 * a background image download, and a changed astrometry timestamp reports a new plate solution.
 * Capture, snapshot, cancel and solve commands are asynchronous requests whose replies are posted
 * back to the main thread, and static helpers fetch, cache and compare the latest published
 * firmware version.
 */
package com.norvelin.skysafari;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norvelin.skysafari.scparse.EquipmentSettings;
import com.norvelin.smarteye.ApiCallback;
import com.norvelin.smarteye.ApiClient;
import com.norvelin.smarteye.ApiException;
import com.norvelin.smarteye.Configuration;
import com.norvelin.smarteye.JSON;
import com.norvelin.smarteye.api.AstrometryApi;
import com.norvelin.smarteye.api.CameraApi;
import com.norvelin.smarteye.api.DemoApi;
import com.norvelin.smarteye.api.StatusApi;
import com.norvelin.smarteye.api.SystemApi;
import com.norvelin.smarteye.api.SystemStatusApi;
import com.norvelin.smarteye.model.AstrometryData;
import com.norvelin.smarteye.model.Discovery;
import com.norvelin.smarteye.model.ImageMetadata;
import com.norvelin.smarteye.model.Response500ErrorInfo;
import com.norvelin.smarteye.model.Response500SystemErrorInfo;
import com.norvelin.smarteye.model.Status;
import com.norvelin.smarteye.model.StatusAstrometry;
import com.norvelin.smarteye.model.SystemStatus;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connection handling (connectWithCompletionHandler, isConnecting, disconnect) and the activity
 * and equipmentSettings fields are inherited from ConnectedDevice. The camera operations below
 * report through callbacks that the UI sets and shutdown clears.
 */
public class SmartEyeCamera extends ConnectedDevice implements CameraProtocol {

    private static final String TAG = "SmartEyeCamera";
    private static final String SMARTEYE_UPDATES_INFO_URL = "https://updates.vendor.example/latest.json";
    private static final String SMARTEYE_UPDATES_INFO_URL_BETA = "https://updates.vendor.example/latest-beta.json";
    private static final String SMARTEYE_UPDATES_INFO_URL_DEV = "https://updates.vendor.example/latest-dev.json";
    /**
     * Shared-preferences key under which the version query below stores the fetched JSON and the
     * cached-version reader reads it back. The stored value stays until the next successful fetch
     * overwrites it.
     */
    private static final String SMARTEYE_LATEST_AVAILABLE_VERSION_INFO_KEY = "LatestSmartEyeVersionAvailableOnline";
    private static final boolean SMARTEYE_USE_SIMULATOR = false;

    /**
     * Seconds between handling one status reply and sending the next request, posted as 2000 ms.
     * The real period is therefore this delay plus the request's round-trip time.
     */
    private static final double SMART_EYE_STATUS_POLL_DELAY = 2;
    private static final double SMARTEYE_MIN_TIMEOUT = 10;    // All SmartEye requests should use at least this request timeout
    private static final double SMARTEYE_MIN_TIMEOUT_LONG = 15; // Some SmartEye requests should use at least this request timeout
    private static final double SMARTEYE_MIN_SYSTEM_TIMEOUT = 5; // requests to /system/ should use at least this request timeout

    /**
     * Main-looper handler: UI callbacks, poll rescheduling and the status-cache updates in the
     * success paths all go through it, so those run on the main thread.
     */
    final Handler mainHandler;
    /**
     * True from a successful startup until shutdown. Both updateTimerTask and updateCameraStatus
     * check it, so a reply arriving after shutdown does not schedule another poll.
     */
    private boolean updateTimerRunning;
    /**
     * Timestamp of the astrometry solution last seen or reported. A status whose astrometry
     * timestamp differs from it counts as a new solve outcome.
     */
    int cameraSolutionTimestamp;
    /**
     * Set while startup connects and stops astro camera mode. getState reports INITIALIZING while
     * it is set, ahead of any cached device state.
     */
    private boolean initializing;
    /**
     * Consecutive poll failures of the timeout, connect or unknown-host kind. Only an error-free
     * poll resets it, so other errors in between leave the count unchanged.
     */
    private int statusTimeoutCount;

    /**
     * Built by connectAndInitialize and shared by the API wrappers below. A connect timeout set
     * for one request therefore stays in force for later ones until another call sets it again.
     */
    private ApiClient smartEyeApiClient;
    private StatusApi smartEyeStatusApi;
    private CameraApi smartEyeCameraApi;
    private SystemApi smartEyeSystemApi;

    /**
     * Consumers supplied by the UI. Each may be null, and most uses check for null first.
     */
    private CameraProtocol.CameraStatusCallback statusCallback;
    private CameraProtocol.CameraImageCallback imageCallback;
    CameraProtocol.CameraSolveCallback solveCallback;

    /**
     * Cached thread pool created in startup for image downloads. It is null before startup and
     * after shutdown, which makes updateCameraImage return without doing any work.
     */
    private ExecutorService executor;
    /**
     * Fixed image and settings-page addresses, derived from the device's base URL when connecting.
     */
    private URL imageURL;
    private URL webSettingsURL;

    /**
     * Latest device status from a successful poll. It is null until the first reply and again
     * after shutdown, and most getters fall back to defaults while it is null.
     */
    Status cachedSmartEyeStatus;
    /**
     * System status saved by validateConnection. The online-update comparison needs it and returns
     * false while it is null.
     */
    SystemStatus cachedSmartEyeSystemStatus;
    /**
     * Accumulated stacking time from the last status that triggered an image refresh. Startup
     * resets it to 0, so the first stacking status always triggers one.
     */
    float currentTotalAccumulatedTime;

    /**
     * Only prepares the handler and JSON settings; no network work happens until startup or
     * connectAndInitialize.
     */
    public SmartEyeCamera(Activity activity, EquipmentSettings equipmentSettings) {
        super(activity, equipmentSettings);
        mainHandler = new Handler(Looper.getMainLooper());
        updateTimerRunning = false;
        // Turns on lenient JSON handling in the client's static JSON helper. The setting applies
        // to every client in the process, not just this instance.
        JSON.setLenientOnJson(true);
    }

    /**
     * Posts the callback to the main thread with the error passed through deviceErrorFromError. A
     * null error stays null, which signals success.
     */
    private void calbackOnMainThread(CameraProtocol.CameraCallback callback, Exception error) {
        mainHandler.post(() -> callback.onComplete(deviceErrorFromError(error)));
    }

    /**
     * Finds the device through the inherited connect routine and configures the API client against
     * it. It sends no device API request and starts no polling. The callback runs on whatever
     * thread the connect handler reports on, without being posted.
     */
    private void connectAndInitialize(CameraCallback callback) {
        connectWithCompletionHandler((deviceId, port, serialNumber, displayName, error) -> {
            // A missing device identifier with no error means no device was found. Any error is
            // converted before it is reported.
            if ((deviceId == null) || (error != null)) {
                if (error != null) {
                    callback.onComplete(deviceErrorFromError(error));
                } else if (error == null) {
                    callback.onComplete(new Exception("No Smarteye device found."));
                } else {
                    callback.onComplete(deviceErrorFromError(error));
                }
                return;
            }
            try {
                smartEyeApiClient = Configuration.getDefaultApiClient();

                // Configure the host the device was found at
                smartEyeApiClient.setServerIndex(0);
                // The discovered device identifier fills the "host" variable of server entry 0.
                // Every later request built by this client goes to that host.
                smartEyeApiClient.setServerVariables(Collections.singletonMap("host",deviceId));

                // Uses the scope timeout as given, with no minimum. Later requests raise it with
                // Math.max before they run.
                int connectTimeoutMillis = (int) (equipmentSettings.getScopeTimeoutSecs()* 1000);
                smartEyeApiClient.setConnectTimeout(connectTimeoutMillis);

                // Build URLs for later use
                URL baseUrl = new URL(smartEyeApiClient.buildUrl(null,"", null, null));
                // Only the scheme and authority of the base URL are kept. Any API base path is
                // replaced, so the image and the settings page are addressed from the server root.
                Uri.Builder builder = new Uri.Builder();
                builder.scheme(baseUrl.getProtocol());
                // The URL's authority is already encoded; authority() would escape a port's colon.
                builder.encodedAuthority(baseUrl.getAuthority());
                // Fixed image path. updateCameraImage names its cache file after this path's last
                // segment.
                builder.path("/images/latest.png");
                imageURL = new URL(builder.build().toString());

                // Built URLs for the settings page in the SmartEye web app
                builder.path("/index.html").fragment("settings");
                // Reuses the same builder: the path is replaced and a "settings" fragment is
                // added, while the scheme and authority stay unchanged.
                webSettingsURL = new URL(builder.build().toString());

                // The three API wrappers all share the client configured above.
                smartEyeStatusApi = new StatusApi(smartEyeApiClient);

                smartEyeCameraApi = new CameraApi(smartEyeApiClient);

                smartEyeSystemApi = new SystemApi(smartEyeApiClient);

                callback.onComplete(null);
            } catch (MalformedURLException error2) {
                // Only URL construction can fail here, and client fields assigned before the
                // failure stay assigned.
                callback.onComplete(error2);
            }
        });
    }

    // BEGIN OVERRIDES

    @Override
    public String autoDetectMDNSPrefix() {
        // Each auto-detect value is read from a freshly built Discovery model.
        return new Discovery().getMdnsPrefix();
    }

    @Override
    public String autoDetectAdHocSSIDPrefix() {
        return new Discovery().getAdHocSSIDPrefix();
    }

    @Override
    public String autoDetectAdHocIPAddress() {
        return new Discovery().getAdHocIPAddress();
    }

    @Override
    protected Exception deviceErrorFromError(Exception error) {
        // Null passes through as null, so success stays distinguishable from failure. Anything
        // else goes through convertGatewayErrorToTimeoutError.
        if (error == null) {
            return null;
        }
        return convertGatewayErrorToTimeoutError(error);
    }

    @Override
    public void validateConnection(String host, int port, ConnectionValidationCompletionHandler completionHandler) {
        // A null host is reported as no device (nulls and port 0) without sending any request.
        if (host == null) {
            completionHandler.onComplete(null, 0, null, null, null);
            return;
        }
        // Check if the device is a SmartEye device by querying its system status and inspecting the result
        Discovery discovery = new Discovery();
        // The probe configures a client from Configuration.getDefaultApiClient() with the
        // candidate host. It does not assign the instance's API wrapper fields.
        ApiClient testClient = Configuration.getDefaultApiClient();
        // Configure host for remote access
        testClient.setServerIndex( 0 );
        testClient.setServerVariables(Collections.singletonMap("host",host));

        // The timeout is at least 5000 ms: a 2 s scope timeout gives max(2000, 5000) = 5000, and
        // an 8 s one gives 8000.
        int connectTimeoutMillis = Math.max((int) (equipmentSettings.getScopeTimeoutSecs() * 1000),(int) (SMARTEYE_MIN_SYSTEM_TIMEOUT * 1000));
        testClient.setConnectTimeout(connectTimeoutMillis);
        SystemStatusApi testApi = new SystemStatusApi(testClient);
        try {
            testApi.getSystemStatusAsync(new ApiCallback<SystemStatus>() {

                // Any failed probe, network or HTTP, is reported on the main thread as no device
                // plus the converted error.
                @Override
                public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
                    // Could not find the SmartEye device... could be an error on the local network
                    mainHandler.post(() -> completionHandler.onComplete(null, 0, null, null, deviceErrorFromError(e)));
                }

                @Override
                public void onSuccess(SystemStatus result, int statusCode, Map<String, List<String>> responseHeaders) {
                    // A missing model name, number or serial becomes an empty string, so the
                    // checks below compare plain strings.
                    String modelName = result.getSystem().getModelName() != null ? result.getSystem().getModelName() : "";
                    String modelNumber = result.getSystem().getModelNumber() != null ? result.getSystem().getModelNumber() : "";
                    String serialNumber = result.getSystem().getSerialNumber() != null ? result.getSystem().getSerialNumber() : "";
                    // Reject a device other than the configured deviceId, or one that is not a SmartEye device
                    if ((!equipmentSettings.getDeviceId().isEmpty() && !serialNumber.equals(equipmentSettings.getDeviceId()))
                            || !modelName.startsWith(discovery.getModelNamePrefix())) {
                        // A device is rejected when a device id is configured and the serial
                        // differs, or when the model name lacks the discovery prefix. A rejection
                        // reports no device and no error.
                        Log.d(TAG, "validationConnection with " + host + " failed to match " + result.toJson());
                        mainHandler.post(() -> completionHandler.onComplete(null, 0, null, null, null));
                        return;
                    }
                    // Joins name and number with a space only when both are non-empty. Name "A"
                    // with number "7" gives "A 7"; name "A" with an empty number gives "A".
                    String nameForUI = modelName + (modelNumber.isEmpty()||modelName.isEmpty() ? "" : " ") + modelNumber;

                    cachedSmartEyeSystemStatus = result; // We already made this request for serial number, lets cache the result in case we want it
                    mainHandler.post(() -> {
                        // Return for use in the UI
                        completionHandler.onComplete(host, port, result.getSystem().getSerialNumber(), nameForUI, null);
                    });
                }

                @Override
                public void onUploadProgress(long bytesWritten, long contentLength, boolean done) {
                }

                @Override
                public void onDownloadProgress(long bytesRead, long contentLength, boolean done) {
                }

            });
        } catch (Exception e) {
            // Report the error to the completion handler
            Exception error = deviceErrorFromError(e);
            // Exceptions thrown while queuing the probe are reported the same way as a failed
            // reply.
            mainHandler.post(() -> completionHandler.onComplete(null, 0, null, null, error));
            return;
        }
    }

    /**
     * Order matters here. It connects and configures, stops astro camera mode, and then, on the
     * main thread, starts polling, sets the device clock and reports success. Any failure before
     * the stop request succeeds goes to the callback, and polling never starts.
     */
    @Override
    public void startup(boolean restart, CameraCallback callback) {
        // Create the ExecutorService for background threads
        executor = Executors.newCachedThreadPool();

        // Set before connecting, so getState reports INITIALIZING (once no longer CONNECTING)
        // until the astro-mode stop reply clears it.
        initializing = true;
        // Serialize OffsetDateTime values in JSON as ISO local date-time
        JSON.setOffsetDateTimeFormat(DateTimeFormatter.ISO_LOCAL_DATE_TIME);

        // Connect to the device and set up the API clients
        connectAndInitialize(new CameraCallback(){
            @Override
            public void onComplete(Exception error) {
                // Connection errors are posted to the main thread, and no astro-mode request is
                // sent.
                if (error != null) {
                    calbackOnMainThread(callback, error);
                    return;
                }

                // Make sure the camera is ready to go by stopping any ongoing Astro Camera mode
                try {
                    // The stop request is sent whatever mode the device is in; its outcome alone
                    // decides whether startup succeeds.
                    smartEyeStatusApi.astroCameraModeStopAsync(new ApiCallback<Void>() {
                        @Override
                        public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
                            // Cleared on the client's callback thread here, unlike the success
                            // path, which clears it inside the main-thread post.
                            initializing = false;
                            calbackOnMainThread(callback,e);
                        }

                        @Override
                        public void onSuccess(Void result, int statusCode, Map<String, List<String>> responseHeaders) {
                            // All post-start work runs in one main-thread block, so the flag, the
                            // first poll and the success report happen in that order.
                            mainHandler.post(() -> {
                                initializing = false;

                                // Must be set before updateCameraStatus, so that the first reply
                                // schedules the next poll.
                                updateTimerRunning = true;
                                updateCameraStatus();
                                if (smartEyeSystemApi != null) {
                                    try {
                                        // Set the system date/utc time to the current time once we establish a connection
                                        OffsetDateTime currentTime = OffsetDateTime.now(ZoneId.of("UTC")).truncatedTo(ChronoUnit.SECONDS);
                                        // Sent in UTC, truncated to whole seconds, and serialized
                                        // with the ISO local date-time format set above, so the
                                        // request carries no offset or fraction. A failure is only
                                        // logged and does not affect startup.
                                        smartEyeSystemApi.systemSetUtcDateTimeAsync(currentTime, new ApiCallback<Void>() {
                                            @Override
                                            public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
                                                Log.d(TAG, "Failed to set system time: " + e.getMessage());
                                            }
                                            @Override
                                            public void onSuccess(Void result, int statusCode,Map<String, List<String>> responseHeaders) {
                                                Log.d(TAG, "Successfully set system time");
                                            }
                                            @Override
                                            public void onDownloadProgress(long bytesRead, long contentLength, boolean done) {}
                                            @Override
                                            public void onUploadProgress(long bytesWritten, long contentLength, boolean done) {}
                                        });
                                    } catch (ApiException e) {
                                        // Failed, but no need to handle failure
                                    }
                                }

                                currentTotalAccumulatedTime = 0;
                                // Success is reported as soon as the first poll is sent, not after
                                // its reply arrives.
                                if (callback != null) {
                                    callback.onComplete(null);
                                }
                            });
                        }

                        @Override
                        public void onDownloadProgress(long bytesRead, long contentLength, boolean done) {
                        }

                        @Override
                        public void onUploadProgress(long bytesWritten, long contentLength, boolean done) {
                        }
                    });
                } catch (ApiException error2) {
                    // A failure to queue the stop request ends startup the same way a failed reply
                    // does.
                    initializing = false;
                    calbackOnMainThread(callback,error2);
                }
            }
        });
    }

    /**
     * Runs in this order: disconnect, stop the poll flag, drop pending main-thread posts, then
     * release the clients, callbacks and executor.
     */
    @Override
    public void shutdown() {
        // Disconnect from the camera
        this.disconnect();
        // Cleared before removeCallbacksAndMessages, so that neither a queued updateTimerTask nor
        // a late status reply can restart polling.
        this.updateTimerRunning = false;
        // Remove any pending runnables or callback handlers
        mainHandler.removeCallbacksAndMessages(null);

        // Remove references
        this.smartEyeApiClient = null;
        this.smartEyeStatusApi = null;
        this.smartEyeCameraApi = null;
        this.statusCallback = null;
        this.imageCallback = null;
        this.solveCallback = null;
        this.cachedSmartEyeStatus = null;

        // Shutdown background thread executor
        executor.shutdown();
        // Null makes later updateCameraImage calls return immediately. Downloads already queued
        // may still finish and post, but their results reach no callback because imageCallback is
        // null.
        executor = null;
    }

    /**
     * Posted with a delay after each status reply. It re-checks the flag, so a stop between
     * scheduling and running ends the loop.
     */
    private final Runnable updateTimerTask = new Runnable() {
        @Override
        public void run() {
            if (updateTimerRunning) {
                updateCameraStatus();
            }
        }
    };

    /**
     * Fetches the status once and, on the main thread, updates the cache, the solution timestamp
     * and the image trigger. It then calls the callback with null on success or with the raw
     * ApiException on failure.
     */
    private void updateCachedStatusWithCallbackOnMainThread(CameraCallback callback) {

        // For example, a 3 s scope timeout gives max(3000, 10000) = 10000 ms, and a 20 s one gives
        // 20000 ms. Because the client is shared, this also undoes the longer timeout set for a
        // solve.
        int connectTimeoutMillis = (int) Math.max((equipmentSettings.getScopeTimeoutSecs() * 1000),(SMARTEYE_MIN_TIMEOUT * 1000));

        smartEyeApiClient.setConnectTimeout(connectTimeoutMillis);

        try {
            smartEyeStatusApi.getStatusAsync(new ApiCallback<Status>() {

                @Override
                public void onFailure(ApiException error, int statusCode, Map<String, List<String>> responseHeaders) {
                    mainHandler.post(() -> {
                        if (callback != null) {
                            callback.onComplete(error);
                        }
                    });
                }

                @Override
                public void onSuccess(Status result, int statusCode, Map<String, List<String>> responseHeaders) {
                    mainHandler.post(() -> {
                        // On the first reply after connecting, the device's current solution
                        // timestamp becomes the baseline. A solution that already existed is
                        // therefore not reported as new.
                        if ((cachedSmartEyeStatus == null) && (result != null)) {
                            if (result.getAstrometry() != null) {
                                cameraSolutionTimestamp = result.getAstrometry().getTimestamp();
                            }
                        }
                        // A null body leaves the previous cache in place and skips the checks
                        // below, but is still reported to the callback as success.
                        if (result != null) {
                            cachedSmartEyeStatus = result;
                        }

                        if (result != null){
                            // Only applies while stacking. Any change in accumulated time, for
                            // example from 30 to 60 s, stores the new value and forces an image
                            // refresh that also reports errors.
                            if (getState() == DeviceState.IMAGE_STACKING) {
                                // Trigger update of the camera image in the UI as soon as we discover that the sub exposure time has increased
                                if (result.getCamera().getTotalAccumulatedTime() != currentTotalAccumulatedTime) {
                                    currentTotalAccumulatedTime = result.getCamera().getTotalAccumulatedTime();
                                    updateCameraImage(true);
                                }
                            }
                            // Check if the astrometry timestamp invalidated and we have a new solution available
                            StatusAstrometry astrometry = result.getAstrometry();
                            if (astrometry != null) {
                                // A timestamp that differs from the last one seen marks a fresh
                                // outcome. With no solve callback set, the timestamp is not
                                // advanced, so the outcome is reported on a later poll once a
                                // callback exists.
                                if ((astrometry.getTimestamp() != cameraSolutionTimestamp) && (solveCallback != null)) {
                                    cameraSolutionTimestamp = astrometry.getTimestamp();
                                    // There are three outcomes. Device error info gives zeros plus
                                    // an error; solution data gives RA, Dec and field of view in
                                    // degrees; neither gives zeros with the fourth argument true.
                                    if (astrometry.getErrorInfo() != null) {
                                        Response500ErrorInfo errorInfo = astrometry.getErrorInfo();
                                        Exception error = new Exception(errorInfo.getErrorMessage());
                                        solveCallback.onComplete(0, 0, 0, false, error);
                                    } else if (astrometry.getAstrometryData() != null) {
                                        AstrometryData newSolve = astrometry.getAstrometryData();
                                        solveCallback.onComplete(newSolve.getRaDegrees().floatValue(), newSolve.getDecDegrees().floatValue(), newSolve.getFovDegrees().floatValue(), false, null);
                                    } else {
                                        solveCallback.onComplete(0, 0, 0, true, null);
                                    }
                                }
                            }
                        }

                        if (callback != null) {
                            callback.onComplete(null);
                        }
                    });
                }

                @Override
                public void onUploadProgress(long bytesWritten, long contentLength, boolean done) {
                }

                @Override
                public void onDownloadProgress(long bytesRead, long contentLength, boolean done) {
                }

            });
        } catch (ApiException error) {
            // Failures to queue the request are posted like a failed reply, with the error
            // converted.
            calbackOnMainThread(callback,error);
        }
    }

    /**
     * Downloads the latest image on the executor and hands it to imageCallback on the main thread.
     * With forceUIUpdate false, failures are silent and only a decoded image is delivered. With it
     * true, every outcome reaches the callback, as an image or an error.
     */
    final void updateCameraImage(boolean forceUIUpdate) {
        if (executor == null) {
            return;
        }

        executor.execute(() -> {
            if (imageURL != null) {
                try {
                    // download the latest image into the cache directory
                    Uri imageUrl = Uri.parse(imageURL.toString());
                    // The cache file is named after the URL path's last segment, so each download
                    // overwrites the previous one.
                    File imageFile = new File(imageUrl.getPath());
                    String imageFileName = imageFile.getName();
                    File cacheFile = new File(activity.getCacheDir(),imageFileName);

                    // A fixed 60 s, independent of the equipment timeout settings.
                    int connectTimeoutMillis = 60 * 1000; // 60 seconds
                    final boolean downloadSuccess = Utility.downloadURL(imageUrl.toString(), cacheFile.getAbsolutePath(), connectTimeoutMillis,null);
                    final Bitmap image = downloadSuccess ? Utility.decodeBitmapFromFile(cacheFile) : null;
                    // Skips the post entirely when nothing was decoded and the caller did not ask
                    // for a forced update.
                    if ((image != null) || forceUIUpdate) {
                        // Trigger a callback to the main thread with the image
                        mainHandler.post(() -> {
                            if (imageCallback != null) {
                                // Error choice: a failed download gives IOException, and a
                                // download that could not be decoded gives
                                // IllegalArgumentException.
                                if (image != null) {
                                    imageCallback.onComplete(image, null);
                                } else if (!downloadSuccess && forceUIUpdate) {
                                    imageCallback.onComplete(null, new IOException("Could not download image"));
                                } else if (forceUIUpdate) {
                                    imageCallback.onComplete(null, new IllegalArgumentException("Could not read image"));
                                }
                            }
                        });
                    }
                } catch (Exception error) {
                    // Unexpected exceptions, for example from building the cache path, are
                    // reported with a localized message, but only when the update is forced.
                    if (forceUIUpdate) {
                        mainHandler.post(() -> {
                            if (imageCallback != null) {
                                imageCallback.onComplete(null, new Exception(activity.getString(R.string.could_not_access_latest_image_on_smarteye)));
                            }
                        });
                    }
                }
            }
        });
    }


    /**
     * One poll cycle: refresh the cache, classify the error, report the state, then schedule the
     * next cycle. A cycle is scheduled after every reply, success or failure, for as long as
     * polling is on.
     */
    private void updateCameraStatus() {
        updateCachedStatusWithCallbackOnMainThread((error) -> {
            // Only an error-free reply clears the timeout count.
            if (error == null) {
                statusTimeoutCount = 0;
            }
            // An HTTP 504 without a parseable error body becomes a SocketTimeoutException here, so
            // it counts as a timeout.
            Exception convertedError = convertGatewayErrorToTimeoutError(error);

            // Network-level failures need two in a row to disconnect. The first raises the count
            // to 1 and reports nothing. The second raises it to 2, sends a disconnect message to
            // statusCallback and asks the activity's camera control to disconnect the camera.
            if ((convertedError instanceof SocketTimeoutException) || (convertedError instanceof ConnectException) || (convertedError instanceof UnknownHostException)) {
                // Periodic status check timed out... unless it was happening repeatedly, wait for the appropriate number of repeats
                if (1 < ++statusTimeoutCount) {
                    // Execute the callback before disconnect
                    if (statusCallback != null) {
                        Exception timeoutError = new Exception(activity.getString(R.string.smarteye_has_disconnected_please_check_that_the_device_is_powered_on_and_the_connection_settings_are_correct));
                        statusCallback.onComplete(getState(), timeoutError);
                    }
                    SkySafariActivity.getCameraControl().disconnectCamera();
                }
            } else {
                // Common state for the UI in other scenarios
                if (statusCallback != null) {
                    // Any other error, or none, reports the current derived state with the
                    // converted error, which is null on success.
                    statusCallback.onComplete(getState(), deviceErrorFromError(convertedError));
                }
            }

            // The next poll starts 2000 ms after this reply is handled, not on a fixed clock.
            if (updateTimerRunning) {
                // Repeat this call after the delay
                mainHandler.postDelayed(updateTimerTask, (long) (SMART_EYE_STATUS_POLL_DELAY * 1000));
            }
        });
    }

    @Override
    public void setCameraStatusCallback(CameraProtocol.CameraStatusCallback callback) {
        statusCallback = callback;
    }

    /**
     * Checks in priority order: connecting, then startup initialization, then no status yet, then
     * the cached device state mapped to the shared states. A paused stack maps to IDLE. Demo and
     * astro camera modes map to BUSY_INTERRUPTIBLE, matching the two states cancelBusyOperation
     * can stop. Temperature adjustment and an on-device menu map to plain BUSY, and unlisted
     * values map to UNKNOWN.
     */
    @Override
    public DeviceState getState() {
        if (isConnecting()) {
            return DeviceState.CONNECTING;
        }
        if (initializing) {
            return DeviceState.INITIALIZING;
        }
        if (cachedSmartEyeStatus == null) {
            return DeviceState.UNKNOWN;
        }
        DeviceState connectionState = DeviceState.UNKNOWN;
        com.norvelin.smarteye.model.DeviceState cameraState = cachedSmartEyeStatus.getState();

        // Map SmartEye states to the common state definitions

        if (cameraState == com.norvelin.smarteye.model.DeviceState.INITIALIZING) {
            connectionState = DeviceState.INITIALIZING;
        } else if (cameraState == com.norvelin.smarteye.model.DeviceState.IMAGE_STACK_RUNNING) {
            connectionState = DeviceState.IMAGE_STACKING;
        } else if (cameraState == com.norvelin.smarteye.model.DeviceState.IMAGE_STACK_PAUSED) {
            connectionState = DeviceState.IDLE;
        } else if (cameraState == com.norvelin.smarteye.model.DeviceState.CALIBRATING) {
            connectionState = DeviceState.CALIBRATING;
        } else if (cameraState == com.norvelin.smarteye.model.DeviceState.DEMO_RUNNING) {
            connectionState = DeviceState.BUSY_INTERRUPTIBLE;
        } else if (cameraState == com.norvelin.smarteye.model.DeviceState.ASTRO_CAMERA_MODE) {
            connectionState = DeviceState.BUSY_INTERRUPTIBLE;
        } else if (cameraState == com.norvelin.smarteye.model.DeviceState.ASTROMETRY_SOLVING) {
            connectionState = DeviceState.SOLVING;
        } else if (cameraState == com.norvelin.smarteye.model.DeviceState.ADJUSTING_CAMERA_TEMP) {
            connectionState = DeviceState.BUSY;
        } else if (cameraState == com.norvelin.smarteye.model.DeviceState.DISPLAY_UI_SHOWING) {
            connectionState = DeviceState.BUSY;
        } else {
            connectionState = DeviceState.UNKNOWN;
        }
        return connectionState;
    }

    @Override
    public void setCameraImageCallback(CameraProtocol.CameraImageCallback callback) {
        imageCallback = callback;
        // A non-null callback immediately gets a non-forced fetch, so it receives an image only if
        // one downloads and decodes.
        if (callback != null) {
            // Provides an initial callback, to populate the UI
            updateCameraImage(false);
        }
    }

    @Override
    public void beginCapture(CameraProtocol.CameraCallback callback) {
        // Failure replies and exceptions thrown while queuing are both posted to the main thread
        // with the converted error.
        try {
            // Tells the camera to start an image stack
            // invoke the API
            smartEyeCameraApi.cameraImageStackStartAsync(false, null, new ApiCallback<Void>() {

                @Override
                public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
                    calbackOnMainThread(callback,e);
                }

                @Override
                public void onSuccess(Void result, int statusCode, Map<String, List<String>> responseHeaders) {
                    // Return for use in the UI... we will pick up state changes in the status update for the image stack state changes
                    calbackOnMainThread(callback, null);
                }

                @Override
                public void onUploadProgress(long bytesWritten, long contentLength, boolean done) {
                }

                @Override
                public void onDownloadProgress(long bytesRead, long contentLength, boolean done) {
                }

            });
        } catch (Exception e) {
            calbackOnMainThread(callback,e);
        }
    }

    /**
     * Reports its results in the second and third callback slots: an absolute snapshot URL and its
     * UUID string. The other slots stay null.
     */
    @Override
    public void takeSnapshot(CameraProtocol.CameraEndCaptureCallback finishedCallback) {
        try {
            // Tells the camera to take a snapshot
            // invoke the API
            smartEyeCameraApi.cameraImageStackSnapshotAsync(new ApiCallback<ImageMetadata>() {
                @Override
                public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
                    mainHandler.post(() -> finishedCallback.onComplete(null, null, null, null,
                            deviceErrorFromError(e)));
                }

                @Override
                public void onSuccess(ImageMetadata metadata, int statusCode, Map<String, List<String>> responseHeaders) {
                    mainHandler.post(() -> {
                        // Return the snapshot's URL and id for use in the UI
                        try {
                            URL baseURL = new URL(smartEyeApiClient.buildUrl(null, "", null, null));
                            Uri.Builder builder = new Uri.Builder();
                            builder.scheme(baseURL.getProtocol());
                            builder.encodedAuthority(baseURL.getAuthority());
                            builder.path(metadata.getPath());
                            finishedCallback.onComplete(
                                    null, builder.build().toString(), metadata.getUuid().toString(), null, null);
                        } catch (MalformedURLException e) {
                            finishedCallback.onComplete(
                                    null, null, null, null, deviceErrorFromError(e));
                        }
                    });
                }

                @Override
                public void onUploadProgress(long bytesWritten, long contentLength, boolean done) {
                }

                @Override
                public void onDownloadProgress(long bytesRead, long contentLength, boolean done) {
                }

            });
        } catch (Exception e) {
            // Queuing failures call back directly on the caller's thread, not through the main
            // handler.
            finishedCallback.onComplete(null, null, null, null, deviceErrorFromError(e));
        }
    }

    @Override
    public void pauseCapture(CameraProtocol.CameraCallback callback) {
        // Same reporting pattern as beginCapture: both failure kinds are posted with the converted
        // error.
        try {
            // Tells the camera to pause the ongoing image stack, retaining its data allowing the stack to be resumed
            // invoke the API
            smartEyeCameraApi.cameraImageStackPauseAsync(new ApiCallback<Void>() {

                @Override
                public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
                    calbackOnMainThread(callback,e);
                }

                @Override
                public void onSuccess(Void result, int statusCode, Map<String, List<String>> responseHeaders) {
                    // Return for use in the UI... we will pick up state changes in the status update for the image stack state changes
                    calbackOnMainThread(callback,null);
                }

                @Override
                public void onUploadProgress(long bytesWritten, long contentLength, boolean done) {
                }

                @Override
                public void onDownloadProgress(long bytesRead, long contentLength, boolean done) {
                }

            });
        } catch (Exception e) {
            calbackOnMainThread(callback,e);
        }
    }

    @Override
    public void resumeCapture(CameraProtocol.CameraCallback callback) {
        // The device accepts or refuses the resume. cameraCanResumeCapture reflects, from the last
        // status, whether the device says it can resume.
        try {
            // Tells the camera to resume a paused image stack
            // invoke the API
            smartEyeCameraApi.cameraImageStackResumeAsync(new ApiCallback<Void>() {

                @Override
                public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
                    calbackOnMainThread(callback,e);
                }

                @Override
                public void onSuccess(Void result, int statusCode, Map<String, List<String>> responseHeaders) {
                    // Return for use in the UI... we will pick up state changes in the status update for the image stack state changes
                    calbackOnMainThread(callback,null);
                }

                @Override
                public void onUploadProgress(long bytesWritten, long contentLength, boolean done) {
                }

                @Override
                public void onDownloadProgress(long bytesRead, long contentLength, boolean done) {
                }

            });
        } catch (Exception e) {
            calbackOnMainThread(callback,e);
        }
    }

    @Override
    public void setCameraImageSolveCallback(CameraProtocol.CameraSolveCallback callback) {
        // Also receives outcomes found by status polling, not only those of explicit solve
        // requests. While it is null, poll outcomes are held back because the solution timestamp
        // is not advanced.
        solveCallback = callback;
    }

    /**
     * Sends a solve request and returns. The result arrives later through the status poll, when
     * the astrometry timestamp changes. The current timestamp is recorded first, so only a newer
     * solution counts.
     */
    @Override
    public void astrometrySolveWithApproximateRA(double ra, double dec, double fovDegrees, float minFovDegrees, float maxFovDegrees) {

        // Without a connected client, the failure is reported at once with negative-infinity
        // coordinates and a field of view of -1.
        if (smartEyeApiClient == null) {
            if (solveCallback != null) {
                Map<String, String> errorDict = new HashMap<String, String>();
                errorDict.put("message",activity.getString(R.string.cannot_connect_smarteye));
                solveCallback.onComplete(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, -1, false, new Exception(errorDict.get("message")));
            }
            return;
        }

        // Solve requests use at least 15000 ms. The value stays on the shared client until the
        // next status poll sets its own.
        int connectTimeoutMillis = (int) Math.max((equipmentSettings.getScopeTimeoutSecs() * 1000),(SMARTEYE_MIN_TIMEOUT_LONG * 1000));
        smartEyeApiClient.setConnectTimeout(connectTimeoutMillis);

        AstrometryApi smartEyeAstrometryApi = new AstrometryApi(smartEyeApiClient);
        // Baseline for the next solution: the cached astrometry timestamp, or 0 when the cached
        // status has no astrometry.
        cameraSolutionTimestamp = (cachedSmartEyeStatus.getAstrometry() != null) ? cachedSmartEyeStatus.getAstrometry().getTimestamp() : 0;

        try {
            // Coordinates are narrowed to float and the field of view is truncated to int, so 1.9
            // degrees is sent as 1. The min and max bounds pass through as floats.
            smartEyeAstrometryApi.astrometrySolveAsync((float) ra, (float) dec, (int) fovDegrees, minFovDegrees, maxFovDegrees, new ApiCallback<Void>() {
                @Override
                public void onFailure(ApiException error, int statusCode, java.util.Map<String, java.util.List<String>> responseHeaders) {
                    mainHandler.post(() -> {
                        if (solveCallback != null) {
                            // A failed request re-reads the baseline before reporting zeros with
                            // the error, so a status change in between is not later reported as a
                            // new solve.
                            cameraSolutionTimestamp = (cachedSmartEyeStatus.getAstrometry() != null) ? cachedSmartEyeStatus.getAstrometry().getTimestamp() : 0;
                            solveCallback.onComplete(0, 0, 0, false, error);
                        }
                    });
                }

                @Override
                public void onSuccess(Void result, int statusCode, java.util.Map<String, java.util.List<String>> responseHeaders) {
                    // The solution is reported via the status update
                }

                @Override
                public void onUploadProgress(long bytesWritten, long contentLength, boolean done) {
                }

                @Override
                public void onDownloadProgress(long bytesRead, long contentLength, boolean done) {
                }
            });
        } catch (ApiException e) {
            // Failures to queue the request are reported on the main thread with zero coordinates.
            mainHandler.post(() -> {
                cameraSolutionTimestamp = cachedSmartEyeStatus.getAstrometry().getTimestamp();
                solveCallback.onComplete(0, 0, 0, false, e);
            });
        }
    }


    @Override
    public float getExposureTimeInSecs() {
        // Returns 0 before the first status arrives.
        if (cachedSmartEyeStatus != null) {
            return cachedSmartEyeStatus.getCamera().getSubExposureTime(); // result is in seconds
        }
        return 0.0f;
    }

    @Override
    public int getStackCount() {
        int stackCount = 0;
        if (cachedSmartEyeStatus != null) {
            Float perSubExposureLength = cachedSmartEyeStatus.getCamera().getSubExposureTime();
            Float totalElapsedTimeInSecs = cachedSmartEyeStatus.getCamera().getTotalAccumulatedTime();
            // Completed frames are the total accumulated time divided by the sub-exposure time,
            // truncated: 95 s over 30 s sub-exposures gives 3. A zero or negative sub-exposure
            // time leaves the count at 0.
            if (perSubExposureLength > 0) {
                stackCount = (int) (totalElapsedTimeInSecs / perSubExposureLength);
            }
        }
        return stackCount;
    }

    @Override
    public String busyStatusForUI() {
        // Text is given only for busy-type states. Every other state, and a missing cached status,
        // yields an empty string.
        if (cachedSmartEyeStatus == null) {
            return "";
        }
        com.norvelin.smarteye.model.DeviceState cameraState = cachedSmartEyeStatus.getState();
        String statusMessageForUI;
        switch (cameraState) {
            case DEMO_RUNNING:
                statusMessageForUI = activity.getString(R.string.demo_running);
                break;
            case ASTRO_CAMERA_MODE:
                statusMessageForUI = activity.getString(R.string.astro_camera_mode);
                break;
            case ASTROMETRY_SOLVING:
                statusMessageForUI = activity.getString(R.string.plate_solving);
                break;
            case ADJUSTING_CAMERA_TEMP:
                // With a target, both temperatures are truncated to ints, so 12.7 and -10.0 become
                // 12 and -10. Without a target, the current temperature is passed as given.
                if (cachedSmartEyeStatus.getCamera().getTargetTemp() != null) {
                    statusMessageForUI = activity.getString(R.string.adjusting_temperature_with_target, cachedSmartEyeStatus.getCamera().getCurrentTemp().intValue(), cachedSmartEyeStatus.getCamera().getTargetTemp().intValue());
                } else {
                    statusMessageForUI = activity.getString(R.string.adjusting_temperature, cachedSmartEyeStatus.getCamera().getCurrentTemp());
                }
                break;
            case DISPLAY_UI_SHOWING:
                // A non-empty message from the device display takes precedence over the generic
                // menu text.
                if ((cachedSmartEyeStatus.getDisplay().getMessage() != null) && !cachedSmartEyeStatus.getDisplay().getMessage().isEmpty()) {
                    statusMessageForUI = cachedSmartEyeStatus.getDisplay().getMessage();
                } else {
                    statusMessageForUI = activity.getString(R.string.smarteye_menu_showing);
                }
                break;
            default:
                statusMessageForUI = "";
        }
        return statusMessageForUI;
    }

    @Override
    public String getNameForUI() {
        // Comes from the equipment settings, not from the device name found during validation.
        return equipmentSettings.titleString();
    }

    @Override
    public boolean cameraCanResumeCapture() {
        boolean canResumeStack = false;
        if (cachedSmartEyeStatus != null) {
            // Boolean.TRUE.equals treats a missing flag as false.
            if (Boolean.TRUE.equals(cachedSmartEyeStatus.getCamera().getCanResumeStack())) {
                canResumeStack = true;
            }
        }
        return canResumeStack;
    }

    @Override
    public boolean cameraSnapShotAvailable() {
        // A snapshot needs a resumable stack and a state of IDLE (a paused stack) or
        // IMAGE_STACKING.
        return cameraCanResumeCapture() && ((getState() == DeviceState.IDLE) || (getState() == DeviceState.IMAGE_STACKING));
    }

    @Override
    public void cancelBusyOperation(final CameraProtocol.CameraCallback callback) {
        // Stops whichever cancellable busy mode is active: a demo through the demo API, or astro
        // camera mode through the status API. With no cached status, the device is treated as idle
        // and the callback runs at once on the caller's thread. Any other state sends no request.
        if (cachedSmartEyeStatus == null) {
            // assuming idle
            if (callback != null) {
                callback.onComplete(null);
            }
            return;
        }
        com.norvelin.smarteye.model.DeviceState cameraState = cachedSmartEyeStatus.getState();
        try {
            if (cameraState == com.norvelin.smarteye.model.DeviceState.DEMO_RUNNING) {
                // Built per call on the shared client, since no demo wrapper is kept as a field.
                DemoApi smartEyeDemoApi = new DemoApi(smartEyeApiClient);
                smartEyeDemoApi.demoStopAsync(new ApiCallback<Void>() {
                    @Override
                    public void onFailure(ApiException error, int statusCode, Map<String, List<String>> responseHeaders) {
                        calbackOnMainThread(callback, error);
                    }

                    @Override
                    public void onSuccess(Void result, int statusCode, Map<String, List<String>> responseHeaders) {
                        calbackOnMainThread(callback, null);
                    }

                    @Override
                    public void onUploadProgress(long bytesWritten, long contentLength, boolean done) {
                    }

                    @Override
                    public void onDownloadProgress(long bytesRead, long contentLength, boolean done) {
                    }

                });
            } else if (cameraState == com.norvelin.smarteye.model.DeviceState.ASTRO_CAMERA_MODE) {
                smartEyeStatusApi.astroCameraModeStopAsync(new ApiCallback<Void>() {
                    @Override
                    public void onFailure(ApiException error, int statusCode, Map<String, List<String>> responseHeaders) {
                        calbackOnMainThread(callback, error);
                    }

                    @Override
                    public void onSuccess(Void result, int statusCode, Map<String, List<String>> responseHeaders) {
                        calbackOnMainThread(callback, null);
                    }

                    @Override
                    public void onUploadProgress(long bytesWritten, long contentLength, boolean done) {
                    }

                    @Override
                    public void onDownloadProgress(long bytesRead, long contentLength, boolean done) {
                    }

                });
            }
        } catch (ApiException error) {
            calbackOnMainThread(callback, error);
        }
    }

    /**
     * Returns true only when the cached online version is strictly newer, comparing major, then
     * minor, then patch. Online 2.4.0 against device 2.3.9 is newer, 2.3.9 against 2.4.0 is not,
     * and equal versions are not. It uses cached data only and makes no network request; with
     * showOnMainThread it also posts an alert.
     */
    public boolean compareSmartEyeVersionWithAvailableOnlineUpdates(boolean showOnMainThread){
        if (cachedSmartEyeSystemStatus == null) {
            return false;
        }

        AtomicInteger onlineMajorVersion = new AtomicInteger();
        AtomicInteger onlineMinorVersion = new AtomicInteger();
        AtomicInteger onlinePatchVersion = new AtomicInteger();
        // A missing or unparseable cached online version means no comparison is made.
        if (!hasRemoteSmartEyeVersionInfoMajor(activity, onlineMajorVersion, onlineMinorVersion, onlinePatchVersion)) {
            return false;
        }
        String currentSmartEyeVersionString = cachedSmartEyeSystemStatus.getSystem().getFirmwareVersion();
        AtomicInteger currentDeviceMajorVersion = new AtomicInteger();
        AtomicInteger currentDeviceMinorVersion = new AtomicInteger();
        AtomicInteger currentDevicePatchVersion = new AtomicInteger();
        // The device firmware string must also parse into three numeric parts.
        if (!parseSmartEyeVersionString(currentSmartEyeVersionString, currentDeviceMajorVersion, currentDeviceMinorVersion, currentDevicePatchVersion)) {
            return false;
        }

        boolean compareResult =
            (onlineMajorVersion.get() > currentDeviceMajorVersion.get()) ||
            ((onlineMajorVersion.get() == currentDeviceMajorVersion.get()) && (onlineMinorVersion.get() > currentDeviceMinorVersion.get())) ||
            ((onlineMajorVersion.get() == currentDeviceMajorVersion.get()) && (onlineMinorVersion.get() == currentDeviceMinorVersion.get()) && (onlinePatchVersion.get() > currentDevicePatchVersion.get()));
        if (showOnMainThread && compareResult) {
            // Built and shown on the main thread. The format string receives the device version
            // first and the cached online version second.
            mainHandler.post(() -> {
                // display alert to user
                String titleStr = activity.getString(R.string.smarteye_update_available);
                String formatStrMessage = activity.getString(R.string.your_smarteye_system_software_is_version_s_but_a_newer_version_s_is_available);
                String messageStr = String.format(formatStrMessage + "Visit vendor.example for information on updating your device.", currentSmartEyeVersionString, remoteSmartEyeVersionString(activity));
                Utility.showAlert(activity, titleStr, messageStr, null);
            });
        }
        return compareResult;
    }

    public static void showSettingsWebPage(EquipmentSettings equipmentSettings, Activity activity) {
        // create a new SmartEyeCamera temporarily, so we can connect and build the settings page URL
        SmartEyeCamera smartEyeCamera = new SmartEyeCamera(activity, equipmentSettings);
        // Uses a throwaway instance that only connects and builds URLs. startup is never called,
        // so no polling or executor is started. On failure, an alert naming the configured
        // equipment is shown instead.
        smartEyeCamera.connectAndInitialize(new CameraProtocol.CameraCallback() {
            @Override
            public void onComplete(Exception error) {
                if (error == null) {
                    // Null opens the settings page without setting a root fragment.
                    smartEyeCamera.showSettingsWebPage(null);
                } else {
                    Utility.showAlert(activity, activity.getString(R.string.connection_error_title), activity.getString(R.string.connection_error_msg, smartEyeCamera.getNameForUI()), null);
                }
            }
        });
    }

    // HELPER METHODS --------------------------------------------------------------------------------------------------------------------------------------

    public static boolean hasRemoteSmartEyeVersionInfoMajor(Context context, AtomicInteger onlineMajorVersion, AtomicInteger onlineMinorVersion, AtomicInteger onlinePatchVersion) {
        // Returns false without changing anything when all three holders are null. Otherwise it
        // returns true only if a cached online version string exists and parses.
        if ((onlineMajorVersion == null) && (onlineMinorVersion == null) && (onlinePatchVersion == null)) {
            return false;
        }
        String onlineSmartEyeVersionString = remoteSmartEyeVersionString(context);
        if (onlineSmartEyeVersionString != null) {
            return parseSmartEyeVersionString(onlineSmartEyeVersionString, onlineMajorVersion, onlineMinorVersion, onlinePatchVersion);
        }
        // No cached version: non-null holders are zeroed, so callers read 0.0.0.
        if (onlineMajorVersion!= null) {
            onlineMajorVersion.set(0);
        }
        if (onlineMinorVersion != null) {
            onlineMinorVersion.set(0);
        }
        if (onlinePatchVersion != null) {
            onlinePatchVersion.set(0);
        }
        return false;
    }

    public static boolean parseSmartEyeVersionString(String versionString, AtomicInteger majorVersion, AtomicInteger minorVersion, AtomicInteger patchVersion) {
        if ((majorVersion == null) && (minorVersion == null) && (patchVersion == null)) {
            return false;
        }
        if (majorVersion != null) {
            majorVersion.set(0);
        }
        if (minorVersion != null) {
            minorVersion.set(0);
        }
        if (patchVersion != null) {
            patchVersion.set(0);
        }
        if (versionString == null) {
            return false;
        }

        // split takes a regular expression, hence the escaped dot.
        String[] parts = versionString.split("\\.");
        if (parts.length >= 3) {
            // Parts are parsed in order, so a failure in a later part keeps the earlier values.
            // For example, 1.2.3-beta sets major 1 and minor 2, then fails on the patch and
            // returns false.
            try {
                if (majorVersion != null) {
                    majorVersion.set(Integer.parseInt(parts[0]));
                }
                if (minorVersion != null) {
                    minorVersion.set(Integer.parseInt(parts[1]));
                }
                if (patchVersion != null) {
                    patchVersion.set(Integer.parseInt(parts[2]));
                }
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    // Fetch the latest SmartEye version info available online and cache it in the preferences
    public static void queryRemoteSmartEyeVersionInfo(Context context) {
        // Creates a single-thread executor per call and shuts it down in the finally block, so its
        // thread ends after this one fetch.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            String url = SMARTEYE_UPDATES_INFO_URL;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("GET");
                // 10 s connect and read timeouts, independent of the equipment settings.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                int statusCode = connection.getResponseCode();
                // Only HTTP 200 updates the cache. Other status codes and exceptions keep whatever
                // version info was stored before.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    String apiResponse = Utility.convertStreamToString(connection.getInputStream());
                    JSONObject responseInfo = new JSONObject(apiResponse);
                    // Add timestamp when we updated
                    responseInfo.put("updatedAt", System.currentTimeMillis());
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    // apply() writes in the background. The cached-version reader below reads the
                    // same key.
                    prefs.edit().putString(SMARTEYE_LATEST_AVAILABLE_VERSION_INFO_KEY, responseInfo.toString()).apply();
                } else {
                    Log.w(TAG, "SmartEye version query returned HTTP " + statusCode);
                }
            } catch (Exception error) {
                Log.e(TAG, "Error querying SmartEye version info", error);
            } finally {
                if (connection != null) connection.disconnect();
                executor.shutdown();
            }
        });
    }

    /**
     * Reads only the cached JSON. Returns null when nothing is cached, when the JSON cannot be
     * parsed, or when the version key is missing.
     */
    public static String remoteSmartEyeVersionString(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String jsonString = prefs.getString(SMARTEYE_LATEST_AVAILABLE_VERSION_INFO_KEY, null);
        if (jsonString == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            String result = json.optString("SMARTEYE_VERSION", null);
            return result;
        } catch (JSONException e) {
            Log.w(TAG, "Could not parse cached SmartEye version info", e);
            return null;
        }
    }

    /**
     * Maps an error to the one callers should see. An ApiException whose body parses as either
     * device error format becomes a plain Exception carrying the device's message. One that parses
     * as neither but has HTTP status 504 becomes a SocketTimeoutException, which
     * updateCameraStatus counts as a timeout. Every other case, including non-API exceptions and
     * null, is returned unchanged.
     */
    Exception convertGatewayErrorToTimeoutError(Exception error) {
        Exception convertedError = error;
        if (error instanceof ApiException) {
            // It's possible to have an exception which isn't at the Socket level but has the response body we are looking for
            ApiException apiError = (ApiException) error;
            String responseBody = apiError.getResponseBody();
            // The two formats are tried in order. Any exception from the first parse, not just a
            // format mismatch, moves on to the second.
            try {
                // Try to read a proper SmartEye Response500ErrorInfo from the body
                Response500ErrorInfo errorInfoResult = Response500ErrorInfo.fromJson(responseBody);
                convertedError = new Exception(errorInfoResult.getErrorMessage());
            } catch (Exception error5001) {
                // Try to read a proper SmartEye Response500SystemErrorInfo from the body
                try {
                    Response500SystemErrorInfo errorSystemInfoResult = Response500SystemErrorInfo.fromJson(responseBody);
                    convertedError = new Exception(errorSystemInfoResult.getErrorMessage());
                } catch (Exception error5002) {
                    // A 504 Gateway Timeout converts to a timeout error
                    if (apiError.getCode() == 504) {
                        convertedError = new SocketTimeoutException(activity.getString(R.string.request_timed_out));
                    }
                }
            }
        }
        return convertedError;
    }

    void showSettingsWebPage(String tabName) {
        // Does nothing until connectAndInitialize has built the settings URL. The page opens in a
        // web view with DOM storage enabled, added to the main content container, and a non-null
        // tabName is stored as the web view's rootFragmentName.
        if (webSettingsURL != null) {
            WebViewFragment webView = new WebViewFragment();
            if (tabName != null) {
                webView.rootFragmentName = tabName;
            }
            // The title is read from the current activity instance, not from this object's
            // activity field.
            String title = SkySafariActivity.currentInstance.getString(R.string.device_settings,getNameForUI());
            webView.initializeWithTitleUrlAndDomStorage(title, webSettingsURL.toString(), true);
            CommonFragment.addFragment(webView,R.id.mainContentView);
        }
    }
}
