/*
 * Serves the app's data files from several storage locations held by a location manager, and
 * downloads the data that is not yet present. Reads go through openFd or openInputStream: first a
 * per-name override path kept in shared preferences, then the location that owns the asset path,
 * trying the stripped name, then its URL-decoded form, and for descriptors a fallback location.
 * Downloads run assetDownloadStartIfNecessary, then assetDownloadStartWithChecks (network, free
 * space and permission dialogs), then assetDownloadStart, which runs the inner task that reports
 * progress to listeners and the home screen and ends by rebuilding the sky database or offering a
 * retry. The shared state is the dataDownloader reference and the downloadingAssets flag, which is
 * mirrored into ElementsDownloader; initializeForContext must run first, or the read and download
 * calls return null, empty or do nothing.
 */
package com.norvelin.skysafari;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton whose initialized state is simply whether a location manager exists; getInstance
 * creates it and destroyInstance tears it down.
 */
public class SkySafariData implements SkySafariSingletonInterface {
    @SuppressWarnings("FieldCanBeLocal")
    private static final String TAG = "SkySafariData";

    private static final boolean REPORT_OPEN_FAILURE = false;

    /**
     * Non-static inner task, so it reads and writes the enclosing instance's dataDownloader,
     * listeners and location manager directly; the superclass does the transfer and this class
     * adds wake-locking, listener fan-out and the completion UI.
     */
    class SkySafariDataDownloader extends DataDownloaderAsyncTask {
        /**
         * Created and acquired in onPreExecute and released in onPostExecute or onCancelled; it
         * stays null when onPreExecute quits early.
         */
        PowerManager.WakeLock wakeLock;

        private SkySafariDataDownloader() {}

        /**
         * Shared bail-out check. When the task is cancelled or no activity exists, it clears the
         * singleton's downloader reference and downloading flag, if they still belong to this task,
         * so a later start request is not blocked. It returns true in that case, and callers must stop.
         */
        private boolean quittingEarly() {
            if (isCancelled() || SkySafariActivity.currentInstance == null) {
                // The identity check keeps a task that has been replaced by a newer one from
                // clearing the newer task's reference and flag.
                if (dataDownloader == this) {
                    dataDownloader = null;
                    setDownloadingAssets(false);
                }
                return true;
            }
            return false;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The superclass downloads first; locationsPrepare then runs on the background thread
            // unless the task was cancelled or the activity is gone, and the superclass result is
            // returned either way.
            Boolean result = super.doInBackground(params);
            if(!quittingEarly()) {
                skySafariDataLocationMgr.locationsPrepare();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Released before the early-exit check below, so the lock is not kept when the
            // activity has gone away.
            wakeLock.release();

            // Listeners hear the outcome before the early-exit check, so they are told even when
            // no activity is left to show UI.
            if (listeners != null) {
                for (SkySafariDataDownloadListener listener : listeners) {
                    listener.onPostExecuteAllFiles(result);
                }
            }
            final SkySafariActivity currentActivity = SkySafariActivity.currentInstance;

            if (quittingEarly() || currentActivity == null) {
                // return because the skySafariActivity was destroyed
                return;
            }

            assetDownloadUpdateHomeScreenButton();
            // The failure path needs both a false result and some locations still not ready; a
            // false result with every location ready falls through to the success branch.
            if (! result && ! assetsDownloaded()) {
                // State is cleared before the dialog appears so that Retry, through
                // assetDownloadStartIfNecessary, is not blocked by the downloadingAssets check.
                setDownloadingAssets(false);
                dataDownloader = null;
                // show an alert with more info
                DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == DialogInterface.BUTTON_POSITIVE) {
                            assetDownloadStartIfNecessary();
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            assetDownloadWasCancelled();
                        }
                    }
                };

                final String failureMessage =
                        currentActivity.getString(R.string.assetupdater_downfailuremessage) +
                                "Example Publisher" +
                                currentActivity.getString(R.string.assetupdater_website);
                final SSAlertDialogBuilder downloadFailureDialogBuilder = new SSAlertDialogBuilder(currentActivity);
                downloadFailureDialogBuilder.setTitle(R.string.generic_app_downloadfailure);
                downloadFailureDialogBuilder.setMessage(failureMessage);
                downloadFailureDialogBuilder.setNegativeButton(R.string.generic_app_exit, retryListener);
                downloadFailureDialogBuilder.setPositiveButton(R.string.generic_app_retry, retryListener);
                // The dismiss callback also fires after a button press, so cancellation runs only
                // when no new downloader has been assigned by the time the dialog closes.
                downloadFailureDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(dataDownloader == null) {
                            assetDownloadWasCancelled();
                        }
                    }
                });
                currentActivity.currentDialog = downloadFailureDialogBuilder.show();

            } else {
                // Success: the flag and reference are cleared first, then the sky database is
                // rebuilt and the rest of the UI work waits for its completion callback.
                setDownloadingAssets(false);
                dataDownloader = null;
                SkySafariApp.getInstance().recreateSkyDatabase(new SkyChart.OnSkyDatabaseCompleteListener() {
                    @Override
                    public void onSkyDatabaseComplete() {
                        // Flags the chart for recomputation, loads settings from defaults if they
                        // were never loaded, and redraws with the new data.
                        SkyChart.setNeedsComputation(true);
                        if (! currentActivity.settings.isSettingsLoaded() ) {
                            currentActivity.settings.readFromDefaults();
                        }
                        currentActivity.chartView.setNeedsDisplay();

                        // When the install message is closed, the stored last orbit update time is
                        // removed, the dismissal is forwarded to the activity and post-download
                        // tasks run; it uses the activity current at dismiss time, not the
                        // captured one.
                        final DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (SkySafariActivity.currentInstance != null) {
                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.remove(SkySafariActivity.LAST_ORBIT_UPDATE_TIME_KEY);
                                    editor.apply();
                                    SkySafariActivity.currentInstance.onDismiss(dialog);
                                    SkySafariActivity.currentInstance.doPostDownloadTasks();
                                }
                            }
                        };

                        // remove the SkySafariDataDownloadFragment from the stack if it's there.
                        Fragment currentFragment = CommonFragment.topFragment();
                        if(currentFragment instanceof SkySafariDataDownloadFragment) {
                            Activity activity = currentFragment.getActivity();
                            // Pops the download screen only when its activity is alive and its
                            // state is not yet saved, since fragment changes after state saving
                            // are refused by the framework.
                            if ((activity != null) && (! activity.isFinishing()) && (! activity.isDestroyed()) && (! currentFragment.isStateSaved())) {
                                CommonFragment.popFragment();
                            }
                        }

                        AlertDialog installMessageDialog = Utility.showAlert(currentActivity,
                                currentActivity.getString(R.string.assetupdater_additionaldatainuse),
                                null);
                        installMessageDialog.setOnDismissListener(dismissListener);
                        currentActivity.currentDialog = installMessageDialog;
                    }
                });
            }
        }

        @Override
        protected void onCancelled(Boolean result) {
            // The null check covers a task that quit in onPreExecute before creating the lock, and
            // isHeld avoids releasing a lock that is already released.
            super.onCancelled(result);
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Quitting here happens before the wake lock is created, which is why the cleanup
            // paths check it for null.
            if(quittingEarly()) {
                return;
            }
            if (listeners != null) {
                for (SkySafariDataDownloadListener listener : listeners) {
                    // Each listener gets the full map of file locations before any progress
                    // arrives.
                    listener.onPreExecuteAllFiles(skySafariDataLocationMgr.getFileLocations());
                }
            }
            assetDownloadUpdateHomeScreenButton();
            // The activity is non-null here, because quittingEarly returned false just above.
            PowerManager pm = (PowerManager) SkySafariActivity.currentInstance.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SkySafari: Data Download");
            wakeLock.acquire();
        }

        @Override
        protected void onProgressUpdate(HashMap<String, Long>... values) {
            super.onProgressUpdate(values);
            // Each update carries a map whose first entry is the byte count read so far for the
            // current file; with no values the count stays 0, and a missing entry also becomes 0.
            String key = "";
            Long value = 0L;
            if (values.length > 0) {
                HashMap<String, Long> items = values[0];
                for (String mapKey : items.keySet()) {
                    key = mapKey;
                    break;
                }
                value = items.get(key);
                if (value == null) {
                    value = 0L;
                }
            }
            Log.d(TAG, "onProgressUpdate " + currentFilePath + " " + value + " " +  currentFileLength);
            // A count equal to the file length means that file is complete, e.g. 5000 of 5000
            // bytes, so its location is initialized at once instead of waiting for the whole
            // batch.
            if(value == currentFileLength) {
                // an individual file has been downloaded, initialize the SDL
                if (skySafariDataLocationMgr != null) {
                    SkySafariDataLocation sdl = skySafariDataLocationMgr.getFileLocations().get(currentFilePath);
                    if (sdl != null) {
                        sdl.initialize();
                    }
                }
            }

            if (listeners != null) {
                for (SkySafariDataDownloadListener listener : listeners) {
                    listener.onProgress(currentFilePath,
                                        value,
                                        currentFileLength,
                                        totalBytesRead,
                                        totalContentLength);
                }
            }
            if (SkySafariActivity.currentInstance != null) {
                if (skySafariDataLocationMgr != null) {
                    // Overall progress is ready bytes plus bytes read plus the current file's
                    // bytes, out of ready plus unready bytes; e.g. 100 MB ready, 300 MB unready,
                    // 50 read and 10 in the current file gives 160 of 400.
                    SkySafariActivity.currentInstance.updateDataDownloadProgress(skySafariDataLocationMgr.locationsReadySize() + totalBytesRead + value,skySafariDataLocationMgr.locationsUnreadySize() + skySafariDataLocationMgr.locationsReadySize());
                }
            }
        }
    }

    /**
     * Names may carry this URL-style prefix; the open methods strip it before asking a location
     * for the file.
     */
    public static final String SKYSAFARIDATA_PREFIX = "file:///skysafaridata/";
    /**
     * Prepended to the stripped name when a file is read from a location's fallback, e.g.
     * "foo/bar.dat" becomes "Fallback_foo/bar.dat".
     */
    public static final String FALLBACK_PREFIX = "Fallback_";

    /**
     * Built on the first call and reused until destroyInstance drops it.
     */
    public static SkySafariData getInstance() {
        if (currentInstance == null) {
            currentInstance = new SkySafariData();
        }
        return currentInstance;
    }

    /**
     * Terminates the current instance before dropping it, so the next getInstance starts
     * uninitialized with no running download.
     */
    public static void destroyInstance() {
        if (currentInstance != null) {
            currentInstance.terminateForContext();
        }
        currentInstance = null;
    }

    @Override
    public void initializeForContext(Context context) {

        // Repeated calls do nothing, so the manager is built only once for each instance.
        if (isInitialized()) {
            return;
        }

        // Data files live in an "obb" folder under the app's external files directory.
        File filesObbDir = new File(Utility.getExternalFilesDirFromActivity(context), "obb");
        skySafariDataLocationMgr = new SkySafariDataLocationManager(
                filesObbDir);
        skySafariDataLocationMgr.initialize(context);
    }

    @Override
    public void terminateForContext() {
        if (dataDownloader != null) {
            // Cancelling and nulling the reference means the task's quittingEarly no longer finds
            // itself as the current downloader.
            dataDownloader.cancel(true);
            dataDownloader = null;
        }

        alreadyAskedPermission = false;

        // Dropping the manager makes isInitialized false, so every open, list and download call
        // becomes a no-op or returns null.
        skySafariDataLocationMgr = null;
    }

    @Override
    public boolean isInitialized() {
        return skySafariDataLocationMgr != null;
    }


    /**
     * Public entry points call the internal versions with logging off.
     */
    public AssetFileDescriptor openFd(String name) {
        return openFdInternal(name, false);
    }

    public InputStream openInputStream(String name) {
        return openInputStreamInternal(name, false);
    }

    /**
     * Returns an empty array when uninitialized or when no location owns the directory path.
     */
    public String[] listAssetsForDir(String dirName) {
        if (isInitialized()) {
            SkySafariDataLocation ssdl = skySafariDataLocationMgr.locationFromAssetPath(dirName);
            if (ssdl != null) {
                return ssdl.listAssetsForDir(dirName);
            }
        }
        return new String[] {};
    }

    // --- references to other Java-classes ---
    private DataDownloaderAsyncTask dataDownloader;

    // --- other local instance variables ---
    private SkySafariDataLocationManager skySafariDataLocationMgr;
    /**
     * Created lazily by addListener and stays null until the first listener is added.
     */
    private ArrayList<SkySafariDataDownloadListener> listeners;
    /**
     * Set true at the start of the check sequence, before any downloader exists, so it also covers
     * the time dialogs are on screen.
     */
    private boolean downloadingAssets;
    /**
     * Set when the permission dialog is shown, cleared by assetDownloadCancel and
     * terminateForContext, and used by the no-argument start to skip asking again.
     */
    private boolean alreadyAskedPermission;

    // --- the keys used to store shared-preferences ---
    private static final String OVERRIDDEN_ASSET_PATHS_PREFS = "OverriddenAssetPaths";

    // --- transient data ---
    private static SkySafariData currentInstance;

    // --- Utility methods ---
    private SharedPreferences getOverriddenAssetPrefs() {
        // Preferences are read through the current activity, so overrides are unavailable while no
        // activity exists.
        Activity activity = SkySafariActivity.currentInstance;

        // without an activity there are no preferences to read
        if (activity == null) {
            return null;
        }

        return activity.getSharedPreferences(OVERRIDDEN_ASSET_PATHS_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Without an activity the override is dropped silently; apply updates the in-memory
     * preferences at once and writes to disk later.
     */
    public void addOverride(String fileName, String filePathOverride) {
        Log.d(TAG, "addOverride: assetPath=" + fileName + ", assetPathOverride=" + filePathOverride);
        SharedPreferences overriddenPaths = getOverriddenAssetPrefs();
        if (overriddenPaths == null) {
            return;
        }
        overriddenPaths.edit().putString(fileName, filePathOverride).apply();
    }

    /**
     * Returns null when there is no activity or no override stored for the name.
     */
    public String getOverride(String fileName) {
        SharedPreferences overriddenPaths = getOverriddenAssetPrefs();
        if (overriddenPaths == null) {
            return null;
        }
        return overriddenPaths.getString(fileName, null);
    }

    /**
     * Opens the override file read-only and covers all of it, with the length taken from the file;
     * if it cannot be opened it returns null, so callers fall through to the normal lookup.
     */
    private AssetFileDescriptor openOverrideFd(String name, boolean shouldLog) {
        String filePathOverride = getOverride(name);
        if (filePathOverride != null) {
            File overrideFile = new File(filePathOverride);
            try {
                ParcelFileDescriptor pfd = ParcelFileDescriptor.open(overrideFile, ParcelFileDescriptor.MODE_READ_ONLY);
                return new AssetFileDescriptor(pfd, 0, overrideFile.length());
            } catch (IOException e) {
                if (shouldLog) {
                    Log.w(TAG, " getOverrideFd: override can't be opened " + filePathOverride);
                }
            }
        }
        return null;
    }


    /**
     * Lookup order: override file, then the owning location with the stripped name, then the
     * decoded name, then the fallback location when the owning location is not ready.
     */
    private AssetFileDescriptor openFdInternal(String name, boolean shouldLog) {
        if (! isInitialized()) {
            return null;
        }

        AssetFileDescriptor afd = openOverrideFd(name, shouldLog);
        if (afd != null) {
            return afd;
        }

        String safeName = name;
        try {
            // The location is chosen from the full name, prefix included; only the name passed to
            // the location is stripped.
            SkySafariDataLocation skySafariDataLocation = skySafariDataLocationMgr.locationFromAssetPath(name);
            if (skySafariDataLocation != null) {
                // strip the prefix and any leading slash from the path
                if (name.startsWith(SKYSAFARIDATA_PREFIX)) {
                    safeName = name.substring(SKYSAFARIDATA_PREFIX.length());
                }
                if (safeName.startsWith("/")) {
                    safeName = safeName.substring(1);
                }
                afd = skySafariDataLocation.openFdForAssetAtPath(safeName, shouldLog);
                if (afd == null) {
                    // A second try with the URL-decoded name is made only when decoding changes
                    // the string, so plain names are not opened twice.
                    String decodedName = Utility.urlDecode(safeName);
                    if (!decodedName.equals(safeName)) {
                        afd = skySafariDataLocation.openFdForAssetAtPath(decodedName, shouldLog);
                    }
                }
                // The fallback is used only when the owning location is not ready and names a
                // fallback; that fallback name is itself resolved to a location.
                if ((afd == null) &&
                    (! skySafariDataLocation.isReady()) &&
                    (skySafariDataLocation.getFallback() != null)) {
                    SkySafariDataLocation fallbackLocation = skySafariDataLocationMgr.locationFromAssetPath(skySafariDataLocation.getFallback());
                    if (fallbackLocation != null) {
                        if (shouldLog) {
                            Log.d(TAG, "openFD: " + skySafariDataLocation.getFallback() + " opening fallback for " + safeName);
                        }
                        afd = fallbackLocation.openFdForAssetAtPath(FALLBACK_PREFIX + safeName, shouldLog);
                    }
                }
                if (shouldLog) {
                    if (afd == null) {
                        Log.d(TAG, "openFD: " + safeName + " failed to open afd");
                    } else {
                        Log.d(TAG, "openFD: " + safeName + " succeeded");
                    }
                }
                return afd;
            } else if (shouldLog) {
                Log.d(TAG, "openFD: " + name + " failed to find ssdl");
            }
        } catch (IOException e) {
            if (shouldLog) {
                Log.e(TAG, "openFd: error opening " + safeName);
                System.out.println(e);
            }
        }
        return null;
    }

    /**
     * Same lookup as openFdInternal without the fallback step; if an override descriptor opens but
     * no stream can be made from it, the normal lookup still runs.
     */
    public InputStream openInputStreamInternal(String name, boolean shouldLog) {

        if (! isInitialized()) {
            return null;
        }

        // use the override file if one is set
        AssetFileDescriptor afd = openOverrideFd(name, shouldLog);
        // The descriptor created here is not closed on success because the returned stream reads
        // from it.
        if (afd != null) {
            try {
                return afd.createInputStream();
            } catch (IOException e) {
                if (shouldLog) {
                    Log.e(TAG, "openInputStream: error opening override for" + name);
                }
            }
        }

        String safeName = name;
        try {
            SkySafariDataLocation skySafariDataLocation = skySafariDataLocationMgr.locationFromAssetPath(name);
            if (skySafariDataLocation != null) {
                // strip the prefix and any leading slash from the path
                if (name.startsWith(SKYSAFARIDATA_PREFIX)) {
                    safeName = name.substring(SKYSAFARIDATA_PREFIX.length());
                }
                if (safeName.startsWith("/")) {
                    safeName = safeName.substring(1);
                }
                InputStream is = skySafariDataLocation.openInputStreamForAssetAtPath(safeName, shouldLog);
                if (is == null) {
                    String decodedName = Utility.urlDecode(safeName);
                    if (!decodedName.equals(safeName)) {
                        is = skySafariDataLocation.openInputStreamForAssetAtPath(decodedName, shouldLog);
                    }
                }
                if (shouldLog) {
                    if (is == null) {
                        Log.d(TAG, "openInputStream: " + safeName + " failed to open is");
                    } else {
                        Log.d(TAG, "openInputStream: " + safeName + " succeeded");
                    }
                }
                return is;
            } else {
                if (shouldLog) {
                    Log.d(TAG, "openInputStream: " + name + " failed to find ssdl");
                }
            }
        } catch (IOException e) {
            if (shouldLog) {
                Log.e(TAG, "openInputStream: error opening " + safeName);
                System.out.println(e);
            }
        }
        return null;
    }

    // -------------------------------------
    // ---- DOWNLOAD METHODS     -----------
    // -------------------------------------
    public interface SkySafariDataDownloadListener {
        /**
         * Called once when a listener is added and again when each download task starts.
         */
        void onPreExecuteAllFiles(HashMap<String, SkySafariDataLocation> fileLocations);
        /**
         * Gives the current file's name, bytes read and length, plus the running totals for the
         * whole download.
         */
        void onProgress(String filename, long filesBytesRead, long fileLength, long bytesRead, long totalContentLength);
        /**
         * Called with the task's result on completion, before any UI decisions are made.
         */
        void onPostExecuteAllFiles(Boolean result);
    }

    /**
     * Shows ready bytes out of all bytes, e.g. 100 MB ready and 300 MB unready gives 100 of 400.
     */
    private void assetDownloadUpdateHomeScreenButton() {
        if ((SkySafariActivity.currentInstance != null) && (skySafariDataLocationMgr != null)) {
            SkySafariActivity.currentInstance.updateDataDownloadProgress(skySafariDataLocationMgr.locationsReadySize(), skySafariDataLocationMgr.locationsUnreadySize() + skySafariDataLocationMgr.locationsReadySize());
        }
    }

    /**
     * Common end for every declined, failed or dismissed path: clears the flag, refreshes the
     * button and still runs post-download tasks so the app continues without the data.
     */
    private void assetDownloadWasCancelled() {
        Log.d(TAG, "assetDownloadWasCancelled");
        setDownloadingAssets(false);
        assetDownloadUpdateHomeScreenButton();
        if (SkySafariActivity.currentInstance != null) {
            SkySafariActivity.currentInstance.doPostDownloadTasks();
        }
    }

    /**
     * Keeps ElementsDownloader.updatingOrbitData in step, so both report busy together.
     */
    private void setDownloadingAssets(boolean downloading) {
        downloadingAssets = downloading;
        ElementsDownloader.updatingOrbitData = downloading;
    }

    /**
     * True only while a task exists; during the permission and error dialogs the flag is set but
     * the downloader is null, so this returns false.
     */
    public boolean isDownloadingAssets() {
        return downloadingAssets && dataDownloader != null;
    }

    /**
     * Order matters: the flag is set and the manager adds the files that need downloading to the
     * task before execute starts it.
     */
    private void assetDownloadStart() {
        // we should always be initialized

        if (! isInitialized()) {
            return;
        }

        setDownloadingAssets(true);
        dataDownloader = new SkySafariDataDownloader();
        skySafariDataLocationMgr.locationsPrepareAndAddToTaskIfNecessary(dataDownloader);
        assetDownloadUpdateHomeScreenButton();
        //noinspection unchecked
        dataDownloader.execute();
    }

    /**
     * Returns false when uninitialized, with no activity, with no network or with too little
     * space; returns true when the download started or the permission dialog is up. The reference
     * is nulled first so the dialogs' null checks mean nothing has started yet.
     */
    private boolean assetDownloadStartWithChecks(boolean userHasAlreadyAskedForPermission) {
        dataDownloader = null;
        // return: Did the download begin (or did we decide not to proceed)?

        if (! isInitialized()) {
            return false;
        }

        final SkySafariActivity activity = SkySafariActivity.currentInstance;
        boolean proceed = true;
        if (activity == null) {
            return false;
        }

        final String appName = SkySafariApp.appName();
        DialogInterface.OnClickListener skipToIdleListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                assetDownloadWasCancelled();
            }
        };

        // With no network only a "later" choice is offered, and any dismissal ends in
        // cancellation.
        if (!Utility.hasNetworkConnection(activity, false)) {
            final String downloadFailureMessage = String.format(activity.getString(R.string.assetupdater_internetconnectionrequired), appName);
            final SSAlertDialogBuilder downloadFailureDialogBuilder = new SSAlertDialogBuilder(activity);
            downloadFailureDialogBuilder.setTitle(R.string.generic_app_downloadneeded);
            downloadFailureDialogBuilder.setMessage(downloadFailureMessage);
            downloadFailureDialogBuilder.setNeutralButton(R.string.store_downloadLater, skipToIdleListener);
            downloadFailureDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface arg0) {
                    assetDownloadWasCancelled();
                }
            });
            downloadFailureDialogBuilder.show();
            proceed = false;
        }

        if (proceed) {
            // ask about the files
            // remove stale data files from the dir
            skySafariDataLocationMgr.deleteStaleFilesFromObbDir();

            // compute the number of bytes needed
            long externalSpaceBytes = Utility.getExternalStorageDirAvailableBytes(activity);
            long downloadBytes = skySafariDataLocationMgr.locationsUnreadySize();
            // Integer megabytes used only in messages, e.g. 157286400 bytes gives 150, and
            // anything under 1 MB shows as 0.
            long downloadMB = downloadBytes / (1024 * 1024);

            // The space check compares exact byte counts, not the rounded megabytes.
            if (downloadBytes > externalSpaceBytes) {
                String notEnoughMemoryMessage = String.format(activity.getString(R.string.generic_app_notenoughspacemessage),
                                                              downloadMB);
                final SSAlertDialogBuilder withNoMemoryDialogBuilder = new SSAlertDialogBuilder(activity);
                withNoMemoryDialogBuilder.setTitle(R.string.generic_app_downloadproblem);
                withNoMemoryDialogBuilder.setMessage(notEnoughMemoryMessage);
                withNoMemoryDialogBuilder.setNegativeButton(R.string.store_downloadLater, skipToIdleListener);
                withNoMemoryDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface arg0) {
                        assetDownloadWasCancelled();
                    }
                });

                activity.currentDialog = withNoMemoryDialogBuilder.show();
                proceed = false;
            } else if (userHasAlreadyAskedForPermission) {
                assetDownloadStart();
            } else {
                alreadyAskedPermission = true;
                // ask for permission to download
                DialogInterface.OnClickListener startDownloadListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button starts the download, and only if nothing has
                        // started yet; "later" and repeat presses fall through to cancellation.
                        if (which == DialogInterface.BUTTON_POSITIVE && dataDownloader == null) {
                            if (SkySafariActivity.currentInstance != null) {
                                assetDownloadStart();

                                final Fragment fragment = CommonFragment.topFragment();
                                // The download screen is added unless it is already on top, so it
                                // is never stacked twice.
                                if (fragment != null && fragment instanceof SkySafariDataDownloadFragment) {
                                    // nothing to do
                                } else {
                                    // show the download fragment
                                    CommonFragment.addFragment(new SkySafariDataDownloadFragment(), R.id.mainContentView);
                                }
                            }
                            return;
                        }
                        assetDownloadWasCancelled();
                    }
                };
                String str = String.format(activity.getString(R.string.generic_app_downloadadditonaldatafiles), appName, downloadMB);
                final SSAlertDialogBuilder askPermissionToDownloadDatafilesBuilder = new SSAlertDialogBuilder(activity);
                askPermissionToDownloadDatafilesBuilder.setTitle(R.string.generic_app_downloadneeded);
                askPermissionToDownloadDatafilesBuilder.setMessage(str);
                askPermissionToDownloadDatafilesBuilder.setPositiveButton(R.string.generic_app_downloadnow, startDownloadListener);
                askPermissionToDownloadDatafilesBuilder.setNeutralButton(R.string.store_downloadLater, startDownloadListener);
                askPermissionToDownloadDatafilesBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // This also fires after a button press; after "download now" the
                        // downloader is non-null, so cancellation is skipped.
                        if (dataDownloader == null) {  // which implies deny download
                            assetDownloadWasCancelled();
                        }
                    }
                });
                askPermissionToDownloadDatafilesBuilder.show();
            }
        }
        return proceed;
    }

    /**
     * Uses the remembered answer, so once the user has agreed, later calls start without asking.
     */
    public void assetDownloadStartIfNecessary() {
        assetDownloadStartIfNecessary(alreadyAskedPermission);
    }

    public void assetDownloadStartIfNecessary(boolean userHasAlreadyAskedForPermision) {
        // is everything ready to go, or do we need to download?

        if (! isInitialized() || SkySafariActivity.currentInstance == null) {
            return;
        }

        // The flag is already set during the dialog sequence, so repeated calls do not stack a
        // second set of dialogs.
        if (downloadingAssets) {
            return;
        }
        // When every location is ready nothing happens; otherwise the flag is set before the
        // checks, and each failure dialog clears it through assetDownloadWasCancelled.
        if (! assetsDownloaded()) {
            setDownloadingAssets(true);
            assetDownloadStartWithChecks(userHasAlreadyAskedForPermision);
        }
    }

    /**
     * The task is cancelled only while an activity exists; the home screen button is refreshed in
     * every case.
     */
    public void assetDownloadCancel() {
        if (dataDownloader != null) {
            if (SkySafariActivity.currentInstance != null) {
                dataDownloader.cancel(true);
                dataDownloader = null;
                setDownloadingAssets(false);
                alreadyAskedPermission = false;
            }
        }
        assetDownloadUpdateHomeScreenButton();
    }

    /**
     * Returns false when uninitialized, otherwise whether all locations are ready.
     */
    public boolean assetsDownloaded () {
        boolean downloaded = false;
        if (isInitialized()) {
            downloaded = skySafariDataLocationMgr.locationsReady();
        }
        return downloaded;
    }

    /**
     * Readiness of only the location that owns the given path, so single features can run before
     * the full download ends.
     */
    public boolean assetsDownloadedForPartialPath(String path) {
        boolean downloaded = false;
        if (isInitialized()) {
            downloaded = skySafariDataLocationMgr.locationReadyForAssetPath(path);
        }
        return downloaded;
    }

    /**
     * A null listener is ignored; a new listener gets the current file locations at once, so one
     * added mid-download still sees the full map.
     */
    public void addListener(SkySafariDataDownloadListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // give the listener the current file locations
        listener.onPreExecuteAllFiles(skySafariDataLocationMgr.getFileLocations());
        listeners.add(listener);
    }

    /**
     * Does nothing if no listener was ever added.
     */
    public void removeListener(SkySafariDataDownloadListener listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * Tries a stream first and then a descriptor, which also reaches fallback locations; whichever
     * opens is closed right away, and true means either one could be opened.
     */
    public boolean exists(String path) {
        InputStream is = openInputStreamInternal(path, false);
        if (is != null) {
            Utility.closeQuietly(is);
            return true;
        }
        AssetFileDescriptor afd = openFdInternal(path, false);
        if (afd != null) {
            Utility.closeQuietly(afd);
            return true;
        }
        return false;
    }
}
