package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's side of the Origin connection. Screens register here for the scope's messages, by
 * command number or by module (command / 1000, -1 for every module), as responses or as
 * notifications; the engine hands every message to onOriginMessage, which passes it on the main
 * thread to each listener that asked for it, once. It also keeps the downloaded-image listeners,
 * gives the scope's websocket and image URLs, asks the Origin web service for the software version
 * of each update channel, and uploads the scope's logs, keeping them for a later upload when that
 * cannot happen now.
 */
public class SkySafariAppOrigin implements Origin.OnMessageListener {
    private static final String TAG = "SkySafariAppOrigin";

    // message kinds, the first argument of onOriginMessage
    static final int ORIGIN_MESSAGE_NOTIFICATION = 1;
    static final int ORIGIN_MESSAGE_RESPONSE = 2;
    // a module listener registered with this number gets the messages of every module
    static final int ORIGIN_ALL_MODULES = -1;

    /**
     * Setting: base URL of the Origin web service (published versions and log upload), read from
     * the Java system property, else from the preference, else the default, which points at this
     * machine.
     */
    public static final String ORIGIN_SERVICES_URL_KEY = "KeyOriginServicesURL";
    public static final String PROPERTY_ORIGIN_SERVICES_URL = "skysafari.origin.servicesURL";
    static final String ORIGIN_SERVICES_DEFAULT_URL = "http://127.0.0.1:8080/origin";
    // GET: {"<channel>": {"version": "...", "releaseNotes": "..."}, ...}
    static final String ORIGIN_VERSIONS_PATH = "/versions";
    // POST multipart/form-data: serialNumber, email, description, originLog, appLog
    static final String ORIGIN_LOG_UPLOAD_PATH = "/logs";

    static final String ORIGIN_REMOTE_VERSION_INFO_KEY = "KeyOriginRemoteVersionInfo";
    static final String ORIGIN_SERIAL_NUMBER_KEY = "KeyOriginSerialNumber";
    static final String ORIGIN_PENDING_LOG_FILE_KEY = "KeyOriginPendingLogFile";
    static final String ORIGIN_PENDING_ANDROID_LOG_FILE_KEY = "KeyOriginPendingAndroidLogFile";
    static final String ORIGIN_PENDING_LOG_EMAIL_KEY = "KeyOriginPendingLogEmail";
    static final String ORIGIN_PENDING_LOG_DESCRIPTION_KEY = "KeyOriginPendingLogDescription";

    private static final int ORIGIN_SERVICES_TIMEOUT_MS = 30000;

    private static SkySafariAppOrigin instance;
    private static Handler mainHandler;
    // version queries and log uploads run one after the other on this thread
    private static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    /**
     * Set when the user chose to go on with a manual location although the GPS fix is poor.
     */
    public boolean usingManualLocationForOrigin = false;

    /**
     * True from the log download until the upload sequence ends (its last alert is dismissed).
     */
    public boolean isUploadingLogsSequenceInProgress = false;

    public final DialogInterface.OnDismissListener uploadingLogsSequenceDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            isUploadingLogsSequenceInProgress = false;
        }
    };

    private final HashMap<Integer, ArrayList<Origin.OnMessageListener>> commandNotificationListeners = new HashMap<>();
    private final HashMap<Integer, ArrayList<Origin.OnMessageListener>> commandResponseListeners = new HashMap<>();
    private final HashMap<Integer, ArrayList<Origin.OnMessageListener>> moduleNotificationListeners = new HashMap<>();
    private final HashMap<Integer, ArrayList<Origin.OnMessageListener>> moduleResponseListeners = new HashMap<>();
    private final ArrayList<Origin.OnFileDownloadedListener> fileDownloadedListeners = new ArrayList<>();

    public interface UploadLogFileListener {
        /**
         * Runs on the main thread: the HTTP status of the upload, or the exception that stopped it.
         */
        void done(int httpResponse, IOException e);
    }

    public static synchronized SkySafariAppOrigin getInstance() {
        if (instance == null) {
            instance = new SkySafariAppOrigin();
        }
        return instance;
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(SkySafariApp.getInstance());
    }

    // **************************************************************
    // message listeners
    // **************************************************************

    private void addListener(HashMap<Integer, ArrayList<Origin.OnMessageListener>> listeners, Origin.OnMessageListener listener, int key) {
        if (listener == null) {
            return;
        }
        ArrayList<Origin.OnMessageListener> list = listeners.get(key);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(key, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    private void removeListener(HashMap<Integer, ArrayList<Origin.OnMessageListener>> listeners, Origin.OnMessageListener listener, int key) {
        ArrayList<Origin.OnMessageListener> list = listeners.get(key);
        if (list != null) {
            list.remove(listener);
            if (list.isEmpty()) {
                listeners.remove(key);
            }
        }
    }

    public void addOriginCommandNotificationListener(Origin.OnMessageListener listener, int command) {
        addListener(commandNotificationListeners, listener, command);
    }

    public void removeOriginCommandNotificationListener(Origin.OnMessageListener listener, int command) {
        removeListener(commandNotificationListeners, listener, command);
    }

    public void addOriginCommandResponseListener(Origin.OnMessageListener listener, int command) {
        addListener(commandResponseListeners, listener, command);
    }

    public void removeOriginCommandResponseListener(Origin.OnMessageListener listener, int command) {
        removeListener(commandResponseListeners, listener, command);
    }

    public void addOriginModuleNotificationListener(Origin.OnMessageListener listener, int module) {
        addListener(moduleNotificationListeners, listener, module);
    }

    public void removeOriginModuleNotificationListener(Origin.OnMessageListener listener, int module) {
        removeListener(moduleNotificationListeners, listener, module);
    }

    public void addOriginModuleResponseListener(Origin.OnMessageListener listener, int module) {
        addListener(moduleResponseListeners, listener, module);
    }

    public void removeOriginModuleResponseListener(Origin.OnMessageListener listener, int module) {
        removeListener(moduleResponseListeners, listener, module);
    }

    /**
     * Called by the engine for each message of the scope: its kind (1 notification, 2 response),
     * module, command number, error code and message (0 and empty when it succeeded) and the
     * message itself as JSON. A listener registered under several of the matching keys gets it
     * once. The lists are copied first, so a listener may add or remove listeners meanwhile.
     */
    @Override
    public void onOriginMessage(final int messageKind, final int module, final int command, final int errorCode, final String errorMessage, final String payload) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    onOriginMessage(messageKind, module, command, errorCode, errorMessage, payload);
                }
            });
            return;
        }

        OriginApi.EnvironmentGetStatusResponseNotificationPayload.messageReceived(command);
        LinkedHashSet<Origin.OnMessageListener> listeners = new LinkedHashSet<>();
        if (messageKind == ORIGIN_MESSAGE_NOTIFICATION) {
            collectListeners(listeners, commandNotificationListeners, command);
            collectListeners(listeners, moduleNotificationListeners, module);
            collectListeners(listeners, moduleNotificationListeners, ORIGIN_ALL_MODULES);
        } else if (messageKind == ORIGIN_MESSAGE_RESPONSE) {
            collectListeners(listeners, commandResponseListeners, command);
            collectListeners(listeners, moduleResponseListeners, module);
            collectListeners(listeners, moduleResponseListeners, ORIGIN_ALL_MODULES);
        } else {
            Log.d(TAG, "onOriginMessage: unknown message kind " + messageKind + " for command " + command);
        }

        for (Origin.OnMessageListener listener : listeners) {
            listener.onOriginMessage(messageKind, module, command, errorCode, errorMessage, payload);
        }
    }

    private void collectListeners(LinkedHashSet<Origin.OnMessageListener> collected, HashMap<Integer, ArrayList<Origin.OnMessageListener>> listeners, int key) {
        ArrayList<Origin.OnMessageListener> list = listeners.get(key);
        if (list != null) {
            collected.addAll(list);
        }
    }

    /**
     * Stops the engine passing on messages, e.g. while the connection is closed.
     */
    @Override
    public void pauseOriginMessageListening() {
        Origin.listenForMessages(true);
    }

    @Override
    public void resumeOriginMessageListening() {
        Origin.listenForMessages(false);
    }

    /**
     * Asks the engine to pass the websocket's messages here (to onOriginMessage).
     */
    public void addOriginMessageCallbackListener() {
        Telescope.listenForWebSocketMessages(true);
    }

    public void addOriginOnWebsocketOpenedCallbackListener() {
        Telescope.listenForWebSocketOpened(true);
    }

    public void addOriginOnWebsocketErrorCallbackListener() {
        Telescope.listenForWebSocketErrors(true);
    }

    public void addOriginOnWebsocketClosedCallbackListener() {
        Telescope.listenForWebSocketClosed(true);
    }

    // **************************************************************
    // downloaded file listeners
    // **************************************************************

    public void addOriginFileDownloadedListener(Origin.OnFileDownloadedListener listener) {
        if (listener != null && !fileDownloadedListeners.contains(listener)) {
            fileDownloadedListeners.add(listener);
        }
    }

    public void removeOriginFileDownloadedListener(Origin.OnFileDownloadedListener listener) {
        fileDownloadedListeners.remove(listener);
    }

    public void callOriginFileDownloadedListeners(String pathToFile, OriginApi.ImageServerNewImageReadyNotificationPayload imageResponse) {
        for (Origin.OnFileDownloadedListener listener : new ArrayList<>(fileDownloadedListeners)) {
            listener.onOriginFileDownloaded(pathToFile, imageResponse);
        }
    }

    // **************************************************************
    // scope addresses
    // **************************************************************

    public String originWebSocketURLString() {
        return Origin.getWebSocketURL();
    }

    /**
     * URL of a file on the scope's image server; null without a path or while no address is known.
     */
    public Uri originImageURLWithPath(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        String urlString = Origin.getImageURLWithPath(path);
        if (urlString == null || urlString.length() == 0) {
            return null;
        }
        return Uri.parse(urlString);
    }

    /**
     * The scope's IP address, or null while none is known.
     */
    public String originIPAddressString() {
        String address = Origin.originIPAddressName();
        if (address == null || address.length() == 0) {
            return null;
        }
        return address;
    }

    // **************************************************************
    // model, version and serial number
    // **************************************************************

    /**
     * Keeps the model and version the scope last reported, for the version screen to show while
     * disconnected.
     */
    public void storeCelestronOriginModelAndVersion() {
        String model = OriginApi.SystemGetModelResponsePayload.getValueFromCache();
        String version = OriginApi.SystemGetVersionResponsePayload.getNumberFromCache();
        SharedPreferences.Editor editor = getPreferences().edit();
        if (model != null) {
            editor.putString(ScopeOriginVersionFragment.ORIGIN_MODEL_KEY, model);
        }
        if (version != null) {
            editor.putString(ScopeOriginVersionFragment.ORIGIN_VERSION_KEY, version);
        }
        editor.apply();
    }

    /**
     * The serial number the scope reported, kept for later; else the one kept before, or null.
     */
    public String getCachedOrStoredOriginSerialNumber() {
        String serialNumber = OriginApi.FactoryCalibrationControllerGetSerialNumberResponsePayload.getSerialNumberFromCache();
        SharedPreferences prefs = getPreferences();
        if (serialNumber != null && serialNumber.length() > 0) {
            prefs.edit().putString(ORIGIN_SERIAL_NUMBER_KEY, serialNumber).apply();
            return serialNumber;
        }
        return prefs.getString(ORIGIN_SERIAL_NUMBER_KEY, null);
    }

    // **************************************************************
    // software versions published by the Origin web service
    // **************************************************************

    static String originServicesURL() {
        String url = System.getProperty(PROPERTY_ORIGIN_SERVICES_URL);
        if (url == null || url.length() == 0) {
            url = getPreferences().getString(ORIGIN_SERVICES_URL_KEY, ORIGIN_SERVICES_DEFAULT_URL);
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * Fetches the published versions in the background (kept in the preferences), and uploads logs
     * kept from an earlier attempt.
     */
    public void queryRemoteCelestronOriginVersion() {
        backgroundExecutor.execute(new SkySafariAppOriginVersionQueryRunnable());
        checkForLogFileAndUpload();
    }

    /**
     * Only a 200 answer with a JSON object replaces what is kept; anything else leaves it.
     */
    static void fetchRemoteOriginVersionInfo() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(originServicesURL() + ORIGIN_VERSIONS_PATH).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(ORIGIN_SERVICES_TIMEOUT_MS);
            connection.setReadTimeout(ORIGIN_SERVICES_TIMEOUT_MS);
            int statusCode = connection.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                String response = Utility.convertStreamToString(connection.getInputStream());
                if (response != null) {
                    JSONObject versionInfo = new JSONObject(response);
                    getPreferences().edit().putString(ORIGIN_REMOTE_VERSION_INFO_KEY, versionInfo.toString()).apply();
                }
            } else {
                Log.w(TAG, "Origin version query returned HTTP " + statusCode);
            }
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Origin version query failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private JSONObject remoteVersionInfoForChannel(String channel) {
        String jsonString = getPreferences().getString(ORIGIN_REMOTE_VERSION_INFO_KEY, null);
        if (jsonString == null || channel == null) {
            return null;
        }
        try {
            return new JSONObject(jsonString).optJSONObject(channel);
        } catch (JSONException e) {
            Log.w(TAG, "Could not read the kept Origin version info", e);
            return null;
        }
    }

    /**
     * The channel chosen on the scope; "stable" while none is known.
     */
    private String userChosenUpdateChannel() {
        String channel = OriginApi.SystemGetUpdateChannelResponsePayload.getValueFromCache();
        if (channel == null || channel.length() == 0) {
            channel = Origin.ORIGIN_DEFAULT_UPDATE_CHANNEL;
        }
        return channel;
    }

    public String remoteVersionOfOriginCoreAvailableForUserChosenChannel() {
        JSONObject channelInfo = remoteVersionInfoForChannel(userChosenUpdateChannel());
        if (channelInfo == null) {
            return null;
        }
        return channelInfo.optString("version", null);
    }

    public String releaseNotesOfOriginCoreForChannel(String channel) {
        if (channel == null || channel.length() == 0) {
            channel = Origin.ORIGIN_DEFAULT_UPDATE_CHANNEL;
        }
        JSONObject channelInfo = remoteVersionInfoForChannel(channel);
        if (channelInfo == null) {
            return null;
        }
        return channelInfo.optString("releaseNotes", null);
    }

    /**
     * True when the version published for the chosen channel is above the scope's version (the one
     * reported now, else the last one kept). Unknown versions give false.
     */
    public boolean isNewerVersionOfOriginCoreAvailableForUpdate() {
        String remoteVersion = remoteVersionOfOriginCoreAvailableForUserChosenChannel();
        String originVersion = OriginApi.SystemGetVersionResponsePayload.getNumberFromCache();
        if (originVersion == null) {
            originVersion = getPreferences().getString(ScopeOriginVersionFragment.ORIGIN_VERSION_KEY, null);
        }
        if (remoteVersion == null || originVersion == null) {
            return false;
        }
        return compareVersions(remoteVersion, originVersion) > 0;
    }

    /**
     * With displayAlert, a newer version is also announced, offering the version screen.
     */
    public boolean isNewerVersionOfOriginCoreAvailableForUpdate(boolean displayAlert) {
        boolean newerVersionAvailable = isNewerVersionOfOriginCoreAvailableForUpdate();
        if (newerVersionAvailable && displayAlert && SkySafariActivity.currentInstance != null) {
            final SkySafariActivity activity = SkySafariActivity.currentInstance;
            final String remoteVersion = remoteVersionOfOriginCoreAvailableForUserChosenChannel();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String title = activity.getString(R.string.origin_settings_version_updates);
                    String message = String.format(activity.getString(R.string.origin_settings_version_status_updateavailable), remoteVersion);
                    Utility.showAlertOKCancel(activity, title, message,
                            activity.getString(R.string.origin_settings_version_download_btn),
                            activity.getString(R.string.generic_app_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        CommonFragment.addFragment(new ScopeOriginVersionFragment(), R.id.mainContentView);
                                    }
                                }
                            });
                }
            });
        }
        return newerVersionAvailable;
    }

    /**
     * Compares the numbers of two version strings in order ("1.10.2" is above "1.9", "1.2" equals
     * "1.2.0"); text between the numbers is ignored.
     */
    static int compareVersions(String version1, String version2) {
        String[] parts1 = version1.trim().split("[^0-9]+");
        String[] parts2 = version2.trim().split("[^0-9]+");
        ArrayList<Long> numbers1 = new ArrayList<>();
        ArrayList<Long> numbers2 = new ArrayList<>();
        for (String part : parts1) {
            if (part.length() > 0) {
                numbers1.add(Long.parseLong(part));
            }
        }
        for (String part : parts2) {
            if (part.length() > 0) {
                numbers2.add(Long.parseLong(part));
            }
        }
        int count = Math.max(numbers1.size(), numbers2.size());
        for (int i = 0; i < count; i++) {
            long number1 = (i < numbers1.size()) ? numbers1.get(i) : 0;
            long number2 = (i < numbers2.size()) ? numbers2.get(i) : 0;
            if (number1 != number2) {
                return (number1 < number2) ? -1 : 1;
            }
        }
        return 0;
    }

    // **************************************************************
    // log upload
    // **************************************************************

    /**
     * Posts the scope's log and the app's log with the serial number, email and description to the
     * Origin web service in the background. The listener gets the HTTP status or the exception.
     */
    public void uploadLogFileToCelestronInBackground(String serialNumber, String email, String description, File logFile, File androidLogFile, UploadLogFileListener listener) {
        backgroundExecutor.execute(new SkySafariAppOriginUploadLogRunnable(serialNumber, email, logFile, description, androidLogFile, listener));
    }

    static void uploadLogFiles(String serialNumber, String email, File logFile, String description, File androidLogFile, UploadLogFileListener listener) {
        int responseCode = -1;
        IOException failure = null;
        try {
            responseCode = postLogFiles(serialNumber, email, description, logFile, androidLogFile);
        } catch (IOException e) {
            Log.w(TAG, "Origin log upload failed: " + e);
            failure = e;
        }
        getMainHandler().post(new SkySafariAppOriginUploadDoneRunnable(listener, responseCode, failure));
    }

    static void notifyUploadDone(UploadLogFileListener listener, int responseCode, IOException e) {
        if (listener != null) {
            listener.done(responseCode, e);
        }
    }

    /**
     * One multipart/form-data POST; a missing scope log fails with FileNotFoundException before
     * anything is sent. The app log is left out when there is none.
     */
    static int postLogFiles(String serialNumber, String email, String description, File logFile, File androidLogFile) throws IOException {
        String boundary = "----OriginLogUpload" + UUID.randomUUID().toString().replace("-", "");
        InputStream logStream = new FileInputStream(logFile);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(originServicesURL() + ORIGIN_LOG_UPLOAD_PATH).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(ORIGIN_SERVICES_TIMEOUT_MS);
            connection.setReadTimeout(ORIGIN_SERVICES_TIMEOUT_MS);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            writeFormField(out, boundary, "serialNumber", serialNumber);
            writeFormField(out, boundary, "email", email);
            writeFormField(out, boundary, "description", description);
            writeFormFile(out, boundary, "originLog", logFile.getName(), logStream);
            if (androidLogFile != null && androidLogFile.exists()) {
                InputStream androidLogStream = new FileInputStream(androidLogFile);
                try {
                    writeFormFile(out, boundary, "appLog", androidLogFile.getName(), androidLogStream);
                } finally {
                    androidLogStream.close();
                }
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            out.close();

            return connection.getResponseCode();
        } finally {
            logStream.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void writeFormField(OutputStream out, String boundary, String name, String value) throws IOException {
        String part = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
                + (value != null ? value : "") + "\r\n";
        out.write(part.getBytes(StandardCharsets.UTF_8));
    }

    private static void writeFormFile(OutputStream out, String boundary, String name, String fileName, InputStream in) throws IOException {
        String header = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName.replace("\"", "") + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n";
        out.write(header.getBytes(StandardCharsets.UTF_8));
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Keeps the downloaded logs with the form's email and description, for an upload once the
     * internet can be reached (checkForLogFileAndUpload). A later call replaces an earlier one.
     */
    public void storeCelestronOriginLogInformationForLaterUpload(File logFile, File androidLogFile, String email, String description) {
        if (logFile == null) {
            return;
        }
        // remember the serial number now, while the scope's answer is still cached
        getCachedOrStoredOriginSerialNumber();
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(ORIGIN_PENDING_LOG_FILE_KEY, logFile.getAbsolutePath());
        if (androidLogFile != null) {
            editor.putString(ORIGIN_PENDING_ANDROID_LOG_FILE_KEY, androidLogFile.getAbsolutePath());
        } else {
            editor.remove(ORIGIN_PENDING_ANDROID_LOG_FILE_KEY);
        }
        editor.putString(ORIGIN_PENDING_LOG_EMAIL_KEY, email);
        editor.putString(ORIGIN_PENDING_LOG_DESCRIPTION_KEY, description);
        editor.apply();
    }

    /**
     * After an upload: forgets the kept logs if these were them. Logs kept from another attempt
     * stay kept.
     */
    public void clearStoredLogInformation(File logFile, File androidLogFile) {
        // the app log is kept together with the scope log, so the scope log identifies the pair
        String storedLogPath = getPreferences().getString(ORIGIN_PENDING_LOG_FILE_KEY, null);
        if (logFile != null && logFile.getAbsolutePath().equals(storedLogPath)) {
            removeStoredLogInformation();
        }
    }

    private void removeStoredLogInformation() {
        getPreferences().edit()
                .remove(ORIGIN_PENDING_LOG_FILE_KEY)
                .remove(ORIGIN_PENDING_ANDROID_LOG_FILE_KEY)
                .remove(ORIGIN_PENDING_LOG_EMAIL_KEY)
                .remove(ORIGIN_PENDING_LOG_DESCRIPTION_KEY)
                .apply();
    }

    /**
     * Uploads the logs kept for later, when there are some, no upload is running, the serial
     * number is known and the internet can be reached. Kept logs whose file is gone are forgotten.
     */
    void checkForLogFileAndUpload() {
        if (isUploadingLogsSequenceInProgress) {
            return;
        }
        String logPath = getPreferences().getString(ORIGIN_PENDING_LOG_FILE_KEY, null);
        if (logPath == null) {
            return;
        }
        String serialNumber = getCachedOrStoredOriginSerialNumber();
        if (serialNumber == null) {
            return;
        }
        if (!Utility.hasNetworkConnection(SkySafariApp.getInstance(), false)) {
            return;
        }
        backgroundExecutor.execute(new SkySafariAppOriginCheckLogFileRunnable(this, serialNumber, new File(logPath)));
    }

    /**
     * Background step: is the kept log still there?
     */
    void checkKeptLogFileExists(String serialNumber, File logFile) {
        if (logFile.exists()) {
            getMainHandler().post(new SkySafariAppOriginCheckLogUploadRunnable(this, serialNumber, logFile));
        } else {
            getMainHandler().post(new SkySafariAppOriginForgetMissingLogRunnable());
        }
    }

    /**
     * Main thread: the kept log is gone, so there is nothing left to upload.
     */
    static void forgetMissingKeptLog() {
        Log.i(TAG, "The Origin log kept for upload no longer exists");
        getInstance().removeStoredLogInformation();
    }

    /**
     * Main thread: uploads the kept logs; only a 200 answer forgets them.
     */
    void uploadKeptLogs(String serialNumber, final File logFile) {
        if (isUploadingLogsSequenceInProgress) {
            return;
        }
        SharedPreferences prefs = getPreferences();
        String email = prefs.getString(ORIGIN_PENDING_LOG_EMAIL_KEY, null);
        String description = prefs.getString(ORIGIN_PENDING_LOG_DESCRIPTION_KEY, null);
        String androidLogPath = prefs.getString(ORIGIN_PENDING_ANDROID_LOG_FILE_KEY, null);
        final File androidLogFile = (androidLogPath != null) ? new File(androidLogPath) : null;

        isUploadingLogsSequenceInProgress = true;
        uploadLogFileToCelestronInBackground(serialNumber, email, description, logFile, androidLogFile, new UploadLogFileListener() {
            @Override
            public void done(int httpResponse, IOException e) {
                isUploadingLogsSequenceInProgress = false;
                if (e == null && httpResponse == HttpURLConnection.HTTP_OK) {
                    clearStoredLogInformation(logFile, androidLogFile);
                } else {
                    Log.w(TAG, "Kept Origin logs not uploaded (" + httpResponse + ", " + e + "), kept for later");
                }
            }
        });
    }
}
