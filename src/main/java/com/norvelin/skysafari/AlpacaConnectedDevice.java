/*
 * Connects the app to an ASCOM Alpaca device over HTTP and holds the per-connection state that
 * calls through alpacaCommonApi need: client ID, transaction counter, device number and
 * descriptive info. Startup runs in this order: connectWithCompletionHandler finds a host,
 * determineDeviceNumber reads that host's device list and picks a device,
 * setupAlpacaApiClientWithHost builds the REST client,
 * refreshAlpacaConnectedDeviceInfoWithCallback fetches four descriptive properties in parallel,
 * and a Connected=true PUT finishes the sequence. Blocking network work runs on a cached thread
 * pool, and results are posted back to the main looper through mainHandler. The deviceErrorFrom*
 * methods fold transport failures and the Alpaca ErrorNumber/ErrorMessage fields into plain
 * Exceptions. shutdown calls disconnect and clears this state, so a later startup rebuilds it.
 */
package com.norvelin.skysafari;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norvelin.alpaca.ApiClient;
import com.norvelin.alpaca.ApiException;
import com.norvelin.alpaca.api.AscomMethodsCommonToAllDevicesApi;
import com.norvelin.alpaca.model.AlpacaResponse;
import com.norvelin.alpaca.model.BooleanResponse;
import com.norvelin.alpaca.model.DoubleResponse;
import com.norvelin.alpaca.model.IntegerResponse;
import com.norvelin.alpaca.model.PercentageResponse;
import com.norvelin.alpaca.model.StringArrayResponse;
import com.norvelin.alpaca.model.StringResponse;
import com.norvelin.skysafari.scope.DeviceConfig;
import com.norvelin.skysafari.scope.DeviceConnection;
import com.norvelin.skysafari.scparse.EquipmentSettings;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;

/**
 * Base class for ASCOM Alpaca connected devices
 */
public class AlpacaConnectedDevice extends ConnectedDevice {
    
    private static final String TAG = "AlpacaConnectedDevice";
    
    // ALPACA driver base and error codes
    public static final int ALPACA_DRIVER_BASE = 0x500;
    /**
     * An ErrorNumber of zero means success, and checkAlpacaResponseError treats it the same as a
     * missing number.
     */
    public static final int ALPACA_NO_ERROR = 0;
    /**
     * Driver-reported codes are offsets from 0x400: ALPACA_NOT_CONNECTED_ERROR is 0x400 + 7 =
     * 0x407 and ALPACA_ACTION_NOT_IMPLEMENTED_ERROR is 0x400 + 0xC = 0x40C.
     */
    public static final int ALPACA_ERROR_CODE_BASE = 0x400;
    public static final int ALPACA_ERROR_CODE_MAX = 0xFFF;
    public static final int ALPACA_ACTION_NOT_IMPLEMENTED_ERROR = ALPACA_ERROR_CODE_BASE + 0xC;
    public static final int ALPACA_NOT_IMPLEMENTED_ERROR = ALPACA_ERROR_CODE_BASE + 0;
    public static final int ALPACA_INVALID_VALUE_ERROR = ALPACA_ERROR_CODE_BASE + 1;
    public static final int ALPACA_VALUE_NOT_SET_ERROR = ALPACA_ERROR_CODE_BASE + 2;
    public static final int ALPACA_NOT_CONNECTED_ERROR = ALPACA_ERROR_CODE_BASE + 7;
    public static final int ALPACA_INVALID_WHILE_PARKED_ERROR = ALPACA_ERROR_CODE_BASE + 8;
    public static final int ALPACA_INVALID_WHILE_SLAVED_ERROR = ALPACA_ERROR_CODE_BASE + 9;
    public static final int ALPACA_INVALID_OPERATION_ERROR = ALPACA_ERROR_CODE_BASE + 0xB;
    public static final int ALPACA_OPERATION_CANCELLED_ERROR = ALPACA_ERROR_CODE_BASE + 0xE;
    /**
     * Top of the driver range, 0x4FF. checkAlpacaResponseError prefers the driver's own text for
     * this code and uses a fixed message only when that text is absent.
     */
    public static final int ALPACA_UNSPECIFIED_ERROR = 0x4FF;
    
    // Additional timeout constants
    public static final double ALPACA_MIN_TIMEOUT = 10.0;
    public static final double ALPACA_MIN_TIMEOUT_LONG = 15.0;
    public static final double ALPACA_MIN_SYSTEM_TIMEOUT = 5.0;
    
    // ALPACA API fields
    protected ApiClient alpacaApiClient;
    /**
     * Created together with alpacaApiClient by setupAlpacaApiClientWithHost and set to null by
     * shutdown. The refresh method checks it for null before making any call.
     */
    protected AscomMethodsCommonToAllDevicesApi alpacaCommonApi;
    /**
     * Changed only through nextTransactionID during a session. Setup resets it to 1, so the first
     * request of a session sends 2, and shutdown sets it to 0.
     */
    protected int clientTransactionID;
    /**
     * Chosen at random on each setup and sent with every request. Math.random() is below 1, so
     * (int)(r*65535) spans 0..65534 and the +1 shifts that to 1..65535. The field is null after
     * shutdown.
     */
    protected Integer clientID;
    /**
     * Device number within the host's device list for the configured device type, chosen by
     * determineDeviceNumber.
     */
    protected Integer deviceNumber;
    /**
     * These four fields are written only on the main thread at the end of a refresh that has not
     * been superseded. Each keeps its previous value when its fetch returns null.
     */
    protected Integer alpacaInterfaceVersion;
    protected String deviceName;
    protected String deviceDescription;
    protected String driverInfo;
    
    // Threading
    protected ExecutorService executor;
    /**
     * Incremented at the start of each refresh. A refresh whose number no longer matches when it
     * finishes has been superseded, so it leaves the fields alone.
     */
    private final AtomicInteger deviceInfoRefreshGeneration = new AtomicInteger(0);
    /**
     * Posts work onto the main looper, so callbacks and field updates from refresh and
     * device-number lookup run on the UI thread.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    
    // Status timeout tracking
    protected int statusTimeoutCount = 0;

    /**
     * Set at the start of startupShowingFeedbackInternal and cleared just before its callback runs
     * on each path shown here. shutdown also clears it.
     */
    protected boolean initializing = false;

    /**
     * success is false when any of the four info requests failed, when the client was not set up,
     * or when a newer refresh superseded this one. error is the first exception caught and may be
     * null.
     */
    public interface AlpacaRefreshCallback {
        void onComplete(boolean success, Exception error);
    }

    /**
     * deviceNumber is -1 when no device was chosen. error may still be null, for example for an
     * empty host or when the configured UUID or name matched nothing.
     */
    public interface DeviceNumberCompletionHandler {
        void onComplete(int deviceNumber, Exception error);
    }

    public AlpacaConnectedDevice(Activity activity, EquipmentSettings equipmentSettings) {
        super(activity, equipmentSettings);
    }

    @Override
    protected boolean autoDetectDeviceSupportsUDPDetection() {
        // Turns on UDP discovery for this kind of device; scanForUDPMatch performs the search.
        return true;
    }

    public Integer getAlpacaInterfaceVersion() {
        return alpacaInterfaceVersion;
    }

    public Integer getClientID() {
        return clientID;
    }

    public String getDeviceDescription() {
        return deviceDescription;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public Integer getDeviceNumber() {
        return deviceNumber;
    }

    public String getDriverInfo() {
        return driverInfo;
    }

    /**
     * Return the executor, creating a new one if none exists or the current one was shut down
     */
    protected ExecutorService getExecutor() {
        // Reads the field once, so the null/shutdown test and the returned executor refer to the
        // same pool. After shutdown, the next call builds a fresh cached pool.
        ExecutorService current = this.executor;
        if (current == null || current.isShutdown()) {
            this.executor = Executors.newCachedThreadPool();
        }
        return this.executor;
    }

    /**
     * Map a generic exception to its user-facing form.
     * HTTP 503 / 504 → timeout message.
     */
    @Override
    protected Exception deviceErrorFromError(Exception error) {
        // Null stays null.
        if (error == null) return null;
        // Only HTTP 503 and 504 are rewritten. Other status codes and exceptions that are not
        // ApiException are returned unchanged.
        if (error instanceof ApiException) {
            int code = ((ApiException) error).getCode();
            if (code == 504 || code == 503) {
                // Gateway / service unavailable: timeout-style message
                return new java.net.SocketTimeoutException(
                        activity.getString(R.string.connected_device_request_timed_out));
            }
        }
        return error;
    }

    /**
     * Convert disconnection-style errors to timeout errors
     */
    protected Exception convertPossibleDisconnectionErrorToTimeoutError(Exception error) {
        // Applies the same 503/504 mapping as deviceErrorFromError, but with a fixed English
        // message instead of the localized string.
        if (error == null) {
            return null;
        }

        if (error instanceof ApiException) {
            ApiException apiEx = (ApiException) error;
            // Convert HTTP 503/504 to timeout
            if (apiEx.getCode() == 504 || apiEx.getCode() == 503) {
                return new SocketTimeoutException("Request timed out");
            }
        }

        return error;
    }

    /**
     * Convert Alpaca response error information to an Exception
     */
    protected Exception checkAlpacaResponseError(Integer errorNumber, String errorMessage) {
        // A missing ErrorNumber counts as success, so a response without error fields never
        // produces an exception.
        if (errorNumber == null || errorNumber == ALPACA_NO_ERROR) {
            return null;
        }
        
        // Map common Alpaca error codes to descriptive messages
        String userFacingMessage = null;
        // Example: 0x407 yields "Not connected" whatever the driver's text says. 0x4FF with a
        // non-empty message leaves userFacingMessage null, so that message is used. An unlisted
        // code such as 0x405 also falls through to the driver text.
        switch (errorNumber) {
            case ALPACA_NOT_IMPLEMENTED_ERROR:
                userFacingMessage = "Property or method not implemented";
                break;
            case ALPACA_INVALID_VALUE_ERROR:
                userFacingMessage = "Invalid value";
                break;
            case ALPACA_VALUE_NOT_SET_ERROR:
                userFacingMessage = "Value not set";
                break;
            case ALPACA_NOT_CONNECTED_ERROR:
                userFacingMessage = "Not connected";
                break;
            case ALPACA_INVALID_WHILE_PARKED_ERROR:
                userFacingMessage = "Invalid while parked";
                break;
            case ALPACA_INVALID_WHILE_SLAVED_ERROR:
                userFacingMessage = "Invalid while controlled";
                break;
            case ALPACA_INVALID_OPERATION_ERROR:
                userFacingMessage = "Invalid operation";
                break;
            case ALPACA_ACTION_NOT_IMPLEMENTED_ERROR:
                userFacingMessage = "Action not implemented by driver";
                break;
            case ALPACA_OPERATION_CANCELLED_ERROR:
                userFacingMessage = "Operation cancelled";
                break;
            case ALPACA_UNSPECIFIED_ERROR:
                // Prefer the driver's own message when it supplied one
                if (errorMessage != null && !errorMessage.isEmpty()) {
                    // Fall through to return full message below
                } else {
                    userFacingMessage = "Unspecified error";
                }
                break;
            default:
                break;
        }
        
        if (userFacingMessage != null) {
            // For all known error codes, return a clean, user-facing message
            return new Exception(userFacingMessage);
        }
        
        // For unrecognized error codes, use the full message from the driver
        if (errorMessage != null && !errorMessage.isEmpty()) {
            return new Exception(errorMessage);
        }
        
        // Reached only for an unlisted code with no driver text; 0x405 formats as "ALPACA device
        // error (code: 0x405)".
        String defaultMessage = String.format("ALPACA device error (code: 0x%X)", errorNumber);
        return new Exception(defaultMessage);
    }

    /**
     * Check Alpaca error information in a response object
     */
    public Exception deviceErrorFromResponseObject(Object responseObject) {
        // A null response carries no error, so callers that need a value must check for null
        // themselves.
        if (responseObject == null) {
            return null;
        }
        
        // Check different types of Alpaca response objects
        if (responseObject instanceof AlpacaResponse) {
            // Each model class is tested in turn, and each passes its own ErrorNumber and
            // ErrorMessage to checkAlpacaResponseError.
            AlpacaResponse response = (AlpacaResponse) responseObject;
            return checkAlpacaResponseError(response.getErrorNumber(), response.getErrorMessage());
        } else if (responseObject instanceof BooleanResponse) {
            BooleanResponse response = (BooleanResponse) responseObject;
            return checkAlpacaResponseError(response.getErrorNumber(), response.getErrorMessage());
        } else if (responseObject instanceof IntegerResponse) {
            IntegerResponse response = (IntegerResponse) responseObject;
            return checkAlpacaResponseError(response.getErrorNumber(), response.getErrorMessage());
        } else if (responseObject instanceof StringResponse) {
            StringResponse response = (StringResponse) responseObject;
            return checkAlpacaResponseError(response.getErrorNumber(), response.getErrorMessage());
        } else if (responseObject instanceof StringArrayResponse) {
            StringArrayResponse response = (StringArrayResponse) responseObject;
            return checkAlpacaResponseError(response.getErrorNumber(), response.getErrorMessage());
        } else if (responseObject instanceof DoubleResponse) {
            DoubleResponse response = (DoubleResponse) responseObject;
            return checkAlpacaResponseError(response.getErrorNumber(), response.getErrorMessage());
        } else if (responseObject instanceof PercentageResponse) {
            PercentageResponse response = (PercentageResponse) responseObject;
            return checkAlpacaResponseError(response.getErrorNumber(), response.getErrorMessage());
        }
        
        // Any other object type reports no error.
        return null;
    }

    public void throwDeviceErrorFromResponseObject(Object responseObject) throws Exception {
        // Lets the refresh tasks turn a response-level Alpaca error into the exception path of
        // their try blocks.
        Exception error = deviceErrorFromResponseObject(responseObject);
        if (error != null) {
            throw error;
        }
    }

    /**
     * Check for errors in either the error or response object, converting
     * timeout errors into a user-friendly version
     */
    public Exception deviceErrorFromErrorOrResponse(Exception error, Object responseObject) {
        // A transport error takes precedence; the response is inspected only when the call itself
        // succeeded.
        if (error != null) {
            return deviceErrorFromError(error);
        }
        
        if (responseObject != null) {
            return deviceErrorFromResponseObject(responseObject);
        }
        
        return null;
    }

    /**
     * Connect to Alpaca service with completion handler
     */
    public void connectAndInitialize(CameraProtocol.CameraCallback completionHandler) {
        // Three asynchronous steps run in sequence, each started from the previous one's callback:
        // host lookup, device-number lookup, then info refresh. completionHandler receives the
        // refresh's error, which is null after a successful refresh.
        connectWithCompletionHandler((String host, int port, String uuid, String allegedDeviceName, Exception connectionError) -> {
            if (host != null && connectionError == null) {
                // deviceNumError is not forwarded. Any -1 result, including a UUID or name that
                // matched nothing, becomes the generic connection message built from the equipment
                // title.
                determineDeviceNumber(host, port, (int deviceNumberResult, Exception deviceNumError) -> {
                    if (deviceNumberResult != -1) {  // -1 indicates error, not valid device number
                        // The client must exist before the refresh, because the refresh returns
                        // early when alpacaCommonApi is null.
                        setupAlpacaApiClientWithHost(host, port, deviceNumberResult);
                        
                        // Only updateError is forwarded, so a refresh that reports failure without
                        // an exception reaches completionHandler as null.
                        refreshAlpacaConnectedDeviceInfoWithCallback((boolean success, Exception updateError) -> {
                            if (completionHandler != null) {
                                completionHandler.onComplete(updateError);
                            }
                        });
                    } else {
                        // Use standard Android connection error message
                        String errorMessage = String.format(activity.getString(R.string.connection_error_msg_long), 
                                                          equipmentSettings.titleString());
                        if (completionHandler != null) {
                            completionHandler.onComplete(new Exception(errorMessage));
                        }
                    }
                });
            } else {
                // If connectionError is null, it means nothing was found
                if (connectionError != null) {
                    if (completionHandler != null) {
                        completionHandler.onComplete(deviceErrorFromError(connectionError));
                    }
                } else {
                    // Use standard Android connection error message
                    String errorMessage = String.format(activity.getString(R.string.connection_error_msg_long), 
                                                      equipmentSettings.titleString());
                    if (completionHandler != null) {
                        completionHandler.onComplete(new Exception(errorMessage));
                    }
                }
            }
        });
    }

    /**
     * Connect, then mark the device as connected via the Alpaca API
     */
    protected void startupShowingFeedbackInternal(boolean showFeedback, CameraProtocol.CameraCallback callback) {
        // Set before connecting, so the flag covers the whole sequence, including the Connected
        // PUT.
        initializing = true;
        connectAndInitialize((Exception connectError) -> {
            if (connectError == null) {
                // The Connected=true PUT is a blocking HTTP call, so it runs on the executor and
                // its outcome is posted back to the main thread.
                getExecutor().execute(() -> {
                    try {
                        // Uses the deviceNumber and clientID set during connectAndInitialize. An
                        // error in the response body is converted to an exception here and handed
                        // to the callback rather than thrown.
                        Exception error = deviceErrorFromErrorOrResponse(null,
                                alpacaCommonApi.deviceTypeDeviceNumberConnectedPut(equipmentSettings.getDeviceType(),
                                        deviceNumber, clientID, nextTransactionID(), true));
                        mainHandler.post(() -> {
                            initializing = false;
                            if (callback != null) {
                                callback.onComplete(error);
                            }
                        });
                    } catch (Exception e) {
                        // Transport failures, including HTTP 503/504, reach the callback through
                        // deviceErrorFromError.
                        mainHandler.post(() -> {
                            initializing = false;
                            if (callback != null) {
                                callback.onComplete(deviceErrorFromError(e));
                            }
                        });
                    }
                });
                // Returning here means the failure path below runs only when the connection step
                // failed.
                return;
            }
            initializing = false;
            if (callback != null) {
                callback.onComplete(deviceErrorFromError(connectError));
            }
        });
    }

    /**
     * Initialize ALPACA API client with given host and port
     */
    public void setupAlpacaApiClientWithHost(String host, int port, int deviceNumberParam) {
        String serverURL = "http://" + host + ":" + port + "/api/v1";
        
        // Generate random client ID in the range 1..65535
        clientID = (int) (Math.random() * 65535) + 1;
        // Starting the counter at 1 means the first nextTransactionID call returns 2.
        clientTransactionID = 1;
        deviceNumber = deviceNumberParam;
        
        // Use the timeout from equipmentSettings
        int timeoutMs = (int) (Math.max(equipmentSettings.getScopeTimeoutSecs(), ALPACA_MIN_TIMEOUT) * 1000);
        
        // Create OkHttpClient with the configured timeout
        OkHttpClient okClient = new OkHttpClient.Builder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();
        
        // The timeout has a floor. A scope timeout of 4 s is raised to ALPACA_MIN_TIMEOUT, giving
        // 10000 ms for connect, read and write; a 20 s timeout gives 20000 ms. The new client
        // replaces any earlier one, so later calls go to the new host.
        alpacaApiClient = new ApiClient(okClient);
        alpacaApiClient.setBasePath(serverURL);
        
        // Built on alpacaApiClient, so the base path and timeouts set above apply to every
        // common-API call.
        alpacaCommonApi = new AscomMethodsCommonToAllDevicesApi(alpacaApiClient);
    }

    /**
     * Disconnect and release the API client and executor
     */
    public void shutdown() {
        // disconnect is called before the API objects are cleared.
        disconnect();
        alpacaCommonApi = null;
        alpacaApiClient = null;
        clientID = null;
        clientTransactionID = 0;
        deviceNumber = null;
        initializing = false;
        statusTimeoutCount = 0;
        ExecutorService current = this.executor;
        if (current != null) {
            // ExecutorService.shutdown lets already queued tasks run. Setting the field to null
            // makes getExecutor build a new pool on next use.
            current.shutdown();
            this.executor = null;
        }
    }

    /**
     * Determine device number for connection.
     * If a UUID or name is configured, only a matching device is accepted (-1 otherwise);
     * with neither configured, the first available device is used.
     */
    public void determineDeviceNumber(String host, int port, DeviceNumberCompletionHandler completionHandler) {
        // An empty host reports -1 synchronously on the caller's thread. Every other outcome is
        // posted to the main thread.
        if (host == null || host.isEmpty()) {
            completionHandler.onComplete(-1, null);
            return;
        }
        
        getExecutor().execute(() -> {
            try {
                ArrayList<DeviceConfig> devices = new ArrayList<>();
                // GetDevices blocks on the network while it fills devices. Only a zero result with
                // at least one device counts as success; anything else goes through
                // deviceErrorFromDvcErr.
                int result = DeviceConnection.GetDevices(
                    equipmentSettings.getDeviceProtocolType(), 
                    host, 
                    port, 
                    equipmentSettings.getDeviceType(),
                    devices
                );
                
                if (result == 0 && !devices.isEmpty()) {
                    // Look for a match based on UUID, or on name when no UUID is configured
                    String targetUUID = equipmentSettings.getDeviceUUIDAlpacaINDI();
                    String targetName = equipmentSettings.getDeviceNameAlpacaINDI();
                    boolean hasUUID = targetUUID != null && !targetUUID.isEmpty();
                    boolean hasName = targetName != null && !targetName.isEmpty();
                    
                    // When a UUID is configured, only the UUID is compared and the name is
                    // ignored. The name is used only when the UUID is empty.
                    if (hasUUID || hasName) {
                        int matchedDeviceNum = -1;
                        for (DeviceConfig device : devices) {
                            if (hasUUID) {
                                if (targetUUID.equals(device.getUuid())) {
                                    matchedDeviceNum = device.getDeviceNum();
                                    break;
                                }
                            } else if (targetName.equals(device.getName())) {
                                matchedDeviceNum = device.getDeviceNum();
                                break;
                            }
                        }
                        // No match leaves -1 with a null error, which callers treat as not found
                        // rather than as a transport failure.
                        int finalDeviceNum = matchedDeviceNum;
                        mainHandler.post(() -> completionHandler.onComplete(finalDeviceNum, null));
                        return;
                    }
                    
                    // No UUID or name configured: use the first available device
                    int finalDeviceNum = devices.get(0).getDeviceNum();
                    mainHandler.post(() -> completionHandler.onComplete(finalDeviceNum, null));
                } else {
                    Exception error = deviceErrorFromDvcErr(result);
                    mainHandler.post(() -> completionHandler.onComplete(-1, error));
                }
            } catch (Exception e) {
                Log.e(TAG, "Error determining device number: " + e.getMessage());
                // Exceptions from GetDevices or the matching are passed on as they are, without
                // deviceErrorFromError.
                mainHandler.post(() -> completionHandler.onComplete(-1, e));
            }
        });
    }

    /**
     * Refresh ALPACA connected device information
     */
    public void refreshAlpacaConnectedDeviceInfoWithCallback(AlpacaRefreshCallback callback) {
        // Before setupAlpacaApiClientWithHost, or after shutdown, nothing is fetched and the
        // callback runs at once with (false, null).
        if (alpacaCommonApi == null) {
            if (callback != null) {
                callback.onComplete(false, null);
            }
            return;
        }
        final int refreshGeneration = deviceInfoRefreshGeneration.incrementAndGet();
        
        // Each task writes only its own reference, so the four requests need no lock. The
        // references are read on the main thread after the latch.
        AtomicReference<Integer> interfaceVersionRef = new AtomicReference<>(null);
        AtomicReference<String> nameRef = new AtomicReference<>(null);
        AtomicReference<String> descriptionRef = new AtomicReference<>(null);
        AtomicReference<String> driverInfoRef = new AtomicReference<>(null);
        AtomicReference<Boolean> hadErrorRef = new AtomicReference<>(false);
        // compareAndSet below keeps the first error caught, while hadErrorRef records that any
        // request failed.
        AtomicReference<Exception> errorRef = new AtomicReference<>(null);
        
        // One count per info request; the waiting task below blocks on it.
        CountDownLatch latch = new CountDownLatch(4);
        
        String deviceType = equipmentSettings.getDeviceType();
        
        // Get interface version
        getExecutor().execute(() -> {
            try {
                IntegerResponse response = alpacaCommonApi.deviceTypeDeviceNumberInterfaceversionGet(
                    deviceType, deviceNumber, clientID, nextTransactionID());
                // Converts a non-zero ErrorNumber into an exception, so it takes the same catch
                // path as a network failure.
                throwDeviceErrorFromResponseObject(response);
                interfaceVersionRef.set(response.getValue());
            } catch (Exception e) {
                hadErrorRef.set(true);
                errorRef.compareAndSet(null, e);
            }
            // Counted down after the try, so a failed request still releases the latch.
            latch.countDown();
        });
        
        // Get device name
        getExecutor().execute(() -> {
            try {
                StringResponse response = alpacaCommonApi.deviceTypeDeviceNumberNameGet(
                    deviceType, deviceNumber, clientID, nextTransactionID());
                throwDeviceErrorFromResponseObject(response);
                nameRef.set(response.getValue());
            } catch (Exception e) {
                hadErrorRef.set(true);
                errorRef.compareAndSet(null, e);
            }
            latch.countDown();
        });
        
        // Get device description
        getExecutor().execute(() -> {
            try {
                StringResponse response = alpacaCommonApi.deviceTypeDeviceNumberDescriptionGet(
                    deviceType, deviceNumber, clientID, nextTransactionID());
                throwDeviceErrorFromResponseObject(response);
                descriptionRef.set(response.getValue());
            } catch (Exception e) {
                hadErrorRef.set(true);
                errorRef.compareAndSet(null, e);
            }
            latch.countDown();
        });
        
        // Get driver info
        getExecutor().execute(() -> {
            try {
                StringResponse response = alpacaCommonApi.deviceTypeDeviceNumberDriverinfoGet(
                    deviceType, deviceNumber, clientID, nextTransactionID());
                throwDeviceErrorFromResponseObject(response);
                driverInfoRef.set(response.getValue());
            } catch (Exception e) {
                hadErrorRef.set(true);
                errorRef.compareAndSet(null, e);
            }
            latch.countDown();
        });
        
        // Wait for all operations to complete and then callback
        getExecutor().execute(() -> {
            try {
                // Waits up to 30 seconds. If the wait times out or is interrupted, the callback
                // continues with whatever requests have finished, and success reflects only the
                // errors recorded by then.
                latch.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Continue with whatever we have
            }
            
            mainHandler.post(() -> {
                // A newer refresh has started since this one, so this run reports failure and
                // leaves the fields to the newer one.
                if (refreshGeneration != deviceInfoRefreshGeneration.get()) {
                    if (callback != null) {
                        callback.onComplete(false, errorRef.get());
                    }
                    return;
                }
                // Update fields with results
                if (interfaceVersionRef.get() != null) {
                    alpacaInterfaceVersion = interfaceVersionRef.get();
                }
                if (nameRef.get() != null) {
                    deviceName = nameRef.get();
                }
                if (descriptionRef.get() != null) {
                    deviceDescription = descriptionRef.get();
                }
                if (driverInfoRef.get() != null) {
                    driverInfo = driverInfoRef.get();
                }
                
                if (callback != null) {
                    // success is all-or-nothing: one failed request makes it false even though the
                    // other fields were still updated.
                    boolean success = !hadErrorRef.get();
                    callback.onComplete(success, errorRef.get());
                }
            });
        });
    }

    /**
     * Get next transaction ID (thread-safe)
     */
    public synchronized int nextTransactionID() {
        // synchronized, so the parallel refresh tasks never send the same transaction ID.
        clientTransactionID++;
        return clientTransactionID;
    }

    @Override
    protected void validateConnection(String host, int port, ConnectedDevice.ConnectionValidationCompletionHandler completion) {
        // Uses the device-number lookup as the connection test.
        determineDeviceNumber(host, port, (int deviceNumberResult, Exception deviceNumError) -> {
            if (deviceNumberResult != -1) {
                // Reports the configured UUID and name, not values read from the matched device.
                completion.onComplete(host, port, equipmentSettings.getDeviceUUIDAlpacaINDI(), equipmentSettings.getDeviceNameAlpacaINDI(), null);
            } else {
                // Failure reports a null host and port 0. deviceNumError may be null when devices
                // were found but none matched.
                completion.onComplete(null, 0, null, null, deviceNumError);
            }
        });
    }

    /**
     * Discover Alpaca devices of the configured type via UDP broadcast
     */
    @Override
    protected void scanForUDPMatch(boolean fastRetry, ConnectedDevice.AvailableDevicesCompletionHandler completionHandler) {
        // The completion handler runs on the executor thread, not the main thread. The search is
        // limited to the configured device type.
        getExecutor().execute(() -> {
            ArrayList<DeviceConfig> devices = new ArrayList<>();
            // Discovery runs synchronously on this executor thread, and the same list is then
            // handed to completionHandler.
            DeviceDiscovery.AutoDetectAlpacaDevices(devices, equipmentSettings.getDeviceType());
            completionHandler.onComplete(devices);
        });
    }
}
