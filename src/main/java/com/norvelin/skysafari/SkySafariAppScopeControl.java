package com.norvelin.skysafari;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvelin.skysafari.scope.BluetoothConnection;
import com.norvelin.skysafari.scope.DeviceConfig;
import com.norvelin.skysafari.scope.DeviceConnection;
import com.norvelin.skysafari.scope.DeviceConnectionDiscovery;
import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;
import com.norvelin.skysafari.scope.ScopeType;
import com.norvelin.skysafari.scope.TelescopeConfig;
import com.norvelin.skysafari.scparse.EquipmentSettings;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.UserObservingStatus;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executors;

class SkySafariAppScopeControl implements Constants, TelescopeConnectionListener
{
    /** Preference key for the ssid of the last successful connection or null if never connected. */
    public static String LAST_SUCCESSFULL_ORIGIN_WIFI = "LastSuccessfulOriginWifiSSID";

    /**
     * Receiver for Wi-Fi scan result broadcasts. It is created and registered only when this field
     * is null, and wifiScanProcessResults unregisters it and sets it back to null. A non-null
     * value therefore means a scan is still waiting for results.
     */
    BroadcastReceiver wifiScanReceiver;
    /**
     * Path of the session log handed to Telescope.openTelescope. connectScope sets it to a
     * timestamped file path, or to "" when logging is off. A full disconnect copies a non-empty
     * log into Downloads and then deletes the file.
     */
    private String telComLog;
    /**
     * True while a connection attempt is running. connectOrigin returns at once while it is set,
     * and updateScope and updateCelestronOrigin skip their reads. finishConnectingScope clears it,
     * and so do the failure branches that stop early.
     */
    boolean connectingScope;
    /**
     * Time in milliseconds of the last repeated move command for telescope types 70 and 62.
     * updateScope resets it to 0 when the controller is not moving, so the first tick of the next
     * move sends a command straight away.
     */
    private long lastMoveTick;

    /**
     * When true, startConnectingScope keeps retrying openTelescope about once a second for up to
     * 15 seconds and skips the setup steps that follow a fresh open. finishConnectingScope resets
     * it to false.
     */
    public boolean reconnectScope;
    /**
     * Number of consecutive failed reads in updateScope. A successful read resets it to 0. The
     * third failure in a row disconnects, shows the reconnect dialog and resets the count.
     */
    private int failedUpdates;

    /**
     * Created lazily by startScopeTimer. The task in scopeUpdateTimerTask reposts itself while
     * scopeUpdateTimerRunning is true, and stopScopeTimer clears that flag and removes the pending
     * post.
     */
    Handler scopeUpdateTimer;
    Runnable scopeUpdateTimerTask;
    boolean scopeUpdateTimerRunning;
    /**
     * Set by connectOriginAfterDelay and cleared by reconnectOrigin when the delay ends. While it
     * is set, connectOrigin returns early and further delayed reconnects are ignored.
     */
    boolean delayedOriginReconnect;
    /**
     * Makes slews go to the chart centre instead of the selected object. It also skips the sun
     * warning in slewScope, because no object is involved.
     */
    boolean slewToChartCenter;


    private static String TAG = "SkySafariActivityScopeControl";

    /**
     * Static so the calibrating state carries over between timer ticks. updateCelestronFocuser
     * uses it to spot the tick on which calibration has just ended, and only on that tick reloads
     * the focuser limits.
     */
    private static boolean sFocuserWasCalibrating = false;

    /**
     * Static result code shared across threads. startConnectingScope writes it on the worker
     * thread, and so does the init dialog's click handler. finishConnectingScope copies it once
     * into a local before acting on it, and updateCelestronOrigin also overwrites it on every
     * poll.
     */
    private static int telError;

    /** List of objects that listen for opening and closing of telescope connections */
    ArrayList<TelescopeConnectionListener> telescopeConnectionListeners;

    /**
     * The list is created on first use. Null listeners and listeners already in the list are
     * ignored, so connectScope and connectOrigin can register the same two listeners on every
     * attempt without any listener being notified twice.
     */
    void addTelescopeConnectionListener(TelescopeConnectionListener listener)
    {
        if (listener == null)
            return;

        if (telescopeConnectionListeners == null)
            telescopeConnectionListeners = new ArrayList<>();

        synchronized(telescopeConnectionListeners)
        {
            // Don't add if we already have
            if (!telescopeConnectionListeners.contains(listener))
                telescopeConnectionListeners.add(listener);
        }
    }

    /**
     * Probes the address with a TCP connection to Origin.ORIGIN_HTTP_PORT and returns true only
     * when the result is DVC_NO_ERROR. The probe blocks, which is why connectOrigin calls it from
     * its background executor.
     */
    boolean doesOriginExistAtIPAddress(String ipAddress)
    {
        Log.d(TAG, "connectOrigin: checking connection to " + Utility.currentNetworkSSID() + " at " + ipAddress);
        if (DeviceConnection.TestDeviceTCPSocket(ScopeType.CELESTRON_ORIGIN_SCOPE, ipAddress, Origin.ORIGIN_HTTP_PORT) == DeviceConnection.DVC_NO_ERROR)
            return true;
        Log.d(TAG, "connectOrigin: failed to direct connect to " + Utility.currentNetworkSSID() + " at " + ipAddress);
        return false;
    }

    /**
     * Returns "" instead of null before the first connect, so callers can use the result as a
     * string without a null check.
     */
    String scopeLogFilePath()
    {
        if (telComLog == null)
            return "";
        return telComLog;
    }

    /**
     * True while a Wi-Fi scan or network request for the scope's own network is pending. It is
     * cleared when scan results are processed and when a requested network becomes available.
     */
    boolean searchingForOriginNetworksForAdHocConnection = false;

    /**
     * connectOrigin resets this to 0 for each new attempt. In switchToSSID, onUnavailable asks for
     * a password only while the count is 0, and onAvailable saves the password only when the count
     * is positive, meaning the password came from the dialog.
     */
    private int numTimesAskedForPassword;

    /**
     * Aligns the mount on the selected object. It computes the object's current direction as x, y,
     * z, converts that to azimuth and altitude, and passes them to Telescope.alignTelescope. With
     * no selection it does nothing. Any non-zero result shows an alert and plays the error sound.
     * Codes not listed below leave the message empty; for example, -206 gives the "alignment too
     * close" text, while -205 gives an empty message.
     */
    public void alignScope()
    {
        SkyObject obj = SkyChart.getSelectedObject();
        if (obj != null)
        {
            // The ephemeris is recomputed before getDirection. The other direction reads in this
            // class use the same order.
            SkyChart.computeObjectEphemeris(obj.cSkyObjectPtr);
            MutableDouble x = new MutableDouble();
            MutableDouble y = new MutableDouble();
            MutableDouble z = new MutableDouble();
            MutableDouble az = new MutableDouble();
            MutableDouble alt = new MutableDouble();

            obj.getDirection(obj.cSkyObjectPtr, x, y, z);

            // Converts the direction vector to az and alt. Null is passed for the third output, so
            // it is not requested.
            AstroLib.AAXYZToSpherical(x.value, y.value, z.value, az, alt, null);

            int res = Telescope.alignTelescope(az.value, alt.value);

            SkySafariActivity skySafari = SkySafariActivity.currentInstance;

            if (res != 0)
            {
                String fail = "";
                if (res == -101)
                    fail = skySafari.getString(R.string.skysafari_tel_scopenotsupported);
                if(res == -201)
                    fail = skySafari.getString(R.string.skysafari_tel_erroraligncoordinates);
                if(res == -202)
                    fail = skySafari.getString(R.string.skysafari_tel_erroraligntarget);
                if(res == -203 || res == -204)
                    fail = skySafari.getString(R.string.skysafari_tel_errorscoordinatesinvalid);
                if (res == -206)
                    fail = skySafari.getString(R.string.skysafari_tel_erroralignmenttooclose);
                if (res == -207)
                    fail = skySafari.getString(R.string.skysafari_tel_erroralignmenttoofar);
                if (res == -208)
                    fail = skySafari.getString(R.string.skysafari_tel_erroralignmentrmserror);

                Utility.showAlert(skySafari, skySafari.getString(R.string.skysafari_tel_commandfailure), fail, null);
                SkySafariAudio.getInstance().playInterfaceSound(skySafari, R.raw.scope_error, 1.0f, skySafari.settings);
            }
            // For telescope type 91 the alignment file is saved after every attempt, including
            // attempts whose result code was non-zero.
            if (Telescope.getTelescopeType() == 91)
            {
                if (skySafari.scopeControlViewController != null)
                    skySafari.scopeControlViewController.saveCelestronAuxAlignmentFile();
            }
        }
    }

    /**
     * Shows a confirmation dialog before aligning. For CELESTRON_AUX the message depends on the
     * alignment type: types 3 to 5 add a Calibrate button, and the Align button is dropped once 10
     * points are stored. Other protocols get a plain confirmation, plus a restart button for
     * encoder protocols when stars are already stored. Each button routes to alignScope, to the
     * add-point or calibrate calls, or to an encoder reset.
     */
    public void alignScopeWithConfirm()
    {
        final SkySafariActivity skySafari = SkySafariActivity.currentInstance;
        int telType = skySafari.getSelectedScopeSettings().getDeviceProtocolType();
        boolean encoderTelescope = false;

        // Marks encoder protocols. For example, type 55 or type 80 gives true, while type 60 gives
        // false.
        if ((telType >= 50 && telType <= 59) || telType == 80)
            encoderTelescope = true;

        // Number of alignment points already stored. The messages show starCount + 1 as the number
        // of the point about to be added, so with 2 points stored the dialog says 3.
        int starCount = Telescope.getEncoderAlignmentStarCount();

        String lastObjectID = SkyChart.getSkyObjectName(SkyChart.getSelectedObjectID(), false);
        String alignStr = skySafari.getString(R.string.scope_align);
        String cancelStr = skySafari.getString(R.string.generic_app_cancel);

        if (skySafari.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX)
        {
            // One handler serves every button of the CELESTRON_AUX dialog. The negative button
            // matches neither branch, so it just closes the dialog.
            final DialogInterface.OnClickListener alignConfirmClickHandler = new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // The alignment type is read at click time rather than when the dialog was
                    // built.
                    int alignmentType = skySafari.getSelectedScopeSettings().getScopeCEAlignmentType();

                    if (id == DialogInterface.BUTTON_POSITIVE)
                    {
                        // For alignment types 3 to 5 the Align button disables the controls, shows
                        // a spinner and starts an add-point operation that runs without waiting.
                        // updateCelestronAlignment later sees the finished state, hides the
                        // spinner and re-enables the controls. Any other type aligns at once
                        // through alignScope.
                        if (alignmentType == 3 || alignmentType == 4 || alignmentType == 5)
                        {
                            if (skySafari.scopeControlViewController != null)
                                skySafari.scopeControlViewController.disableUIForStarSense(true);
                            skySafari.progressDialog = new MaterialProgressDialog(skySafari);
                            skySafari.progressDialog.setTitle(skySafari.getString(R.string.generic_app_pleasewait));
                            skySafari.progressDialog.setMessage(skySafari.getString(R.string.generic_app_aligningsuspensiondots));
                            skySafari.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            skySafari.progressDialog.show();


                            // Returns without waiting for a result. The outcome arrives later as
                            // align state 11 or 12, which updateCelestronAlignment reads on the
                            // timer.
                            Telescope.celestronAuxStarSenseAlignAdd();
                        }
                        else
                        {
                            alignScope();
                        }
                    }
                    else if (id == DialogInterface.BUTTON_NEUTRAL)
                    {
                        // The Calibrate button passes the selected object's azimuth and altitude,
                        // as floats, to the calibrate call. Without a selection nothing happens
                        // and no spinner appears. updateCelestronAlignment detects the end of
                        // calibration when its state reaches 15.
                        MutableDouble x = new MutableDouble();
                        MutableDouble y = new MutableDouble();
                        MutableDouble z = new MutableDouble();
                        MutableDouble az = new MutableDouble();
                        MutableDouble alt = new MutableDouble();

                        SkyObject obj = SkyChart.getSelectedObject();
                        if (obj != null)
                        {
                            if (skySafari.scopeControlViewController != null)
                                skySafari.scopeControlViewController.disableUIForStarSense(true);
                            skySafari.progressDialog = new MaterialProgressDialog(skySafari);
                            skySafari.progressDialog.setTitle(skySafari.getString(R.string.generic_app_pleasewait));
                            skySafari.progressDialog.setMessage(skySafari.getString(R.string.generic_app_calibratingsuspensiondots));
                            skySafari.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            skySafari.progressDialog.show();


                            SkyChart.computeObjectEphemeris(obj.cSkyObjectPtr);
                            obj.getDirection(obj.cSkyObjectPtr, x, y, z);

                            AstroLib.AAXYZToSpherical(x.value, y.value, z.value, az, alt, null);

                            Telescope.celestronAuxStarSenseCalibrate((float) az.value, (float) alt.value);
                        }
                    }

                }
            };

            String alignTitle = skySafari.getString(R.string.skysafari_tel_aligntelescopequestion);
            String neutralStr = null;

            String alignMsg;

            // Below 10 stored points, a message is built for the current alignment type. At 10 or
            // more, the "maximum reached" text is shown and alignStr is set to null, so only
            // Cancel is offered.
            if (starCount < 10)
            {
                if (skySafari.getSelectedScopeSettings().getScopeCEAlignmentType() == 3)
                {
                    alignMsg = skySafari.getString(R.string.skysafari_tel_tapalignhelper);
                    alignMsg += skySafari.getString(R.string.skysafari_tel_tapcalibratehelper2);

                    alignMsg += skySafari.getString(R.string.skysafari_tel_presscancelifnotpositioned2);
                    // The format arguments differ by alignment type. Type 3 passes only the next
                    // point number, type 4 the number and the object name, type 5 the number and
                    // the name twice, and the default the name, the number and the name again.
                    alignMsg = String.format(alignMsg, Integer.valueOf(starCount + 1));
                    neutralStr = skySafari.getString(R.string.generic_app_calibrate);
                }
                else if (skySafari.getSelectedScopeSettings().getScopeCEAlignmentType() == 4)
                {
                    alignMsg = skySafari.getString(R.string.skysafari_tel_tapalignhelper2);
                    alignMsg += skySafari.getString(R.string.skysafari_tel_tapcalibratehelper3);
                    alignMsg += skySafari.getString(R.string.skysafari_tel_checkscopehelper);

                    alignMsg += skySafari.getString(R.string.skysafari_tel_presscancelifnotpositioned2);
                    alignMsg = String.format(alignMsg, Integer.valueOf(starCount + 1), lastObjectID);
                    neutralStr = skySafari.getString(R.string.generic_app_calibrate);
                }
                else if (skySafari.getSelectedScopeSettings().getScopeCEAlignmentType() == 5)
                {
                    alignMsg = skySafari.getString(R.string.skysafari_tel_tapalignhelper);
                    alignMsg += skySafari.getString(R.string.skysafari_tel_tapcalibratehelper);
                    alignMsg += skySafari.getString(R.string.skysafari_tel_checkscopehelper);
                    alignMsg += skySafari.getString(R.string.skysafari_tel_presscancelifnotpositioned);

                    alignMsg = String.format(alignMsg, Integer.valueOf(starCount + 1), lastObjectID, lastObjectID);
                    neutralStr = skySafari.getString(R.string.generic_app_calibrate);
                }
                else
                {
                    alignMsg = skySafari.getString(R.string.skysafari_tel_tapalignnewalignment);
                    alignMsg += skySafari.getString(R.string.skysafari_tel_centeredeyepiecehelper);
                    alignMsg = String.format(alignMsg, lastObjectID, Integer.valueOf(starCount + 1), lastObjectID);
                }
            }
            else
            {
                alignMsg = skySafari.getString(R.string.skysafari_tel_maximumalignmentsreached);
                // Setting alignStr to null keeps the positive button from being added below.
                alignStr = null;
            }

            // The neutral Calibrate button is added only when neutralStr was set, which happens
            // only for alignment types 3 to 5 below the 10-point limit.
            SSAlertDialogBuilder adb = new SSAlertDialogBuilder(skySafari);
            adb.setTitle(alignTitle);
            adb.setMessage(alignMsg);
            adb.setNegativeButton(cancelStr, alignConfirmClickHandler);
            if (alignStr != null)
                adb.setPositiveButton(alignStr, alignConfirmClickHandler);

            if (neutralStr != null)
                adb.setNeutralButton(neutralStr, alignConfirmClickHandler);
            adb.show();

        }
        else
        // i.e., non-Celestron...
        {
            // For non-AUX scopes the positive button aligns. The neutral button is added only for
            // encoder protocols with stored stars; it resets the encoder alignment when the
            // protocol, read again at click time, is 50 to 59 or 80, and then aligns, so the
            // selected star becomes the first new point.
            final DialogInterface.OnClickListener alignConfirmClickHandler = new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    if (id == DialogInterface.BUTTON_POSITIVE)
                        alignScope();
                    else if (id == DialogInterface.BUTTON_NEUTRAL)
                    {
                        int protocol = skySafari.getSelectedScopeSettings().getDeviceProtocolType();
                        if ((protocol >= 50 && protocol <= 59) || protocol == 80)
                        {
                            Telescope.resetEncoderAlignment();
                        }

                        alignScope();
                    }
                }
            };

            String alignTitle = skySafari.getString(R.string.skysafari_tel_aligntelescopequestion);
            String alignMsg = skySafari.getString(R.string.skysafari_tel_alignareyousure);
            alignMsg = String.format(alignMsg, lastObjectID);

            SSAlertDialogBuilder adb = new SSAlertDialogBuilder(skySafari);
            adb.setTitle(alignTitle);
            adb.setMessage(alignMsg);
            adb.setNegativeButton(cancelStr, alignConfirmClickHandler);
            adb.setPositiveButton(alignStr, alignConfirmClickHandler);

            // The restart option is shown only for encoder protocols with at least one star
            // stored; with zero stars there is nothing to reset.
            if (encoderTelescope && starCount > 0)
            {
                String label = skySafari.getString(R.string.skysafari_tel_restartalignment);
                adb.setNeutralButton(label, alignConfirmClickHandler);
            }
            adb.show();

        }
    }

    /**
     * Starts the find-and-join flow for the scope's own Wi-Fi network. It first sets
     * connectingScope, pauses SCParse and shows the spinner. The completion handler undoes these
     * on the UI thread and counts the attempt as a success only if the handler reported true and
     * the phone is now on an SSID that starts with ORIGIN_WIFI_FORMAT_PREFIX. For example, if the
     * user opens Wi-Fi settings but stays on a home network, the failure alert is shown.
     */
    void attemptDirectConnectToOriginScopeAdHocWifi()
    {
        connectingScope = true;
        SCParse.inst().setIsPaused(true);
        SkySafariActivity.currentInstance.updateUIForOriginState();
        SkySafariActivity.currentInstance.showActivity(true);
        attemptDirectConnectToOriginScopeAdHocWifiWithCompletionHandler(new CompletionHandler()
        {
            @Override public void done(final boolean success)
            {
                // The completion can run on a background thread after the activity has gone, so
                // the same check is repeated inside the posted runnable.
                if (SkySafariActivity.currentInstance == null)
                    return;
                SkySafariActivity.currentInstance.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (SkySafariActivity.currentInstance == null) return;
                        SCParse.inst().setIsPaused(false);
                        SkySafariActivity.currentInstance.showActivity(false);
                        SkySafariActivity.currentInstance.updateUIForOriginState();
                        connectingScope = false;
                        if (SkySafariActivity.currentInstance.scopeControlViewController != null)
                            SkySafariActivity.currentInstance.scopeControlViewController.updateScopeController();

                        String ssid = Utility.currentNetworkSSID();
                        // Reads the SSID actually in use instead of relying only on the reported
                        // success flag, because promptManualSsidConnect reports true as soon as
                        // Wi-Fi settings are opened.
                        boolean connected = ssid != null && ssid.startsWith(Origin.ORIGIN_WIFI_FORMAT_PREFIX);
                        Log.d(TAG, "attemptDirectConnectToOriginScopeAdHocWifi: success = " + success + " actuallyConnected = " + connected);
                        if (success && connected)
                            handleOriginAdHocWiFiConnectionSuccess();
                        else
                            handleOriginAdHocWiFiConnectionFailure();
                    }
                });
            }
        });
    }

    /**
     * Starts a Wi-Fi scan from a new single-thread executor. A receiver is registered before
     * startScan so the results broadcast is not missed. If startScan returns false, the results
     * are processed straight away as a failure and the completion handler receives false.
     */
    @SuppressLint("MissingPermission")
    void attemptDirectConnectToOriginScopeAdHocWifiWithCompletionHandler(final CompletionHandler completionHandler)
    {
        searchingForOriginNetworksForAdHocConnection = true;
        SkySafariActivity.currentInstance.updateUIForOriginState();
        Executors.newSingleThreadExecutor().execute(() ->
        {
            // The executor can run after the activity is gone, and everything below needs its
            // context.
            if (SkySafariActivity.currentInstance == null)
                return;
            final WifiManager wifi = (WifiManager)SkySafariActivity.currentInstance.getSystemService(Context.WIFI_SERVICE);

            // If a receiver is still registered from an earlier pending scan, it is reused, and it
            // still holds the completion handler it was created with.
            if (wifiScanReceiver == null)
            {
                wifiScanReceiver = new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        // EXTRA_RESULTS_UPDATED is false when the system did not finish a fresh
                        // scan. In that case the results are treated as a failure and are not
                        // read.
                        boolean success = intent.getBooleanExtra(
                                WifiManager.EXTRA_RESULTS_UPDATED, false);
                        wifiScanProcessResults(success, completionHandler);
                    }
                };
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                SkySafariActivity.currentInstance.registerReceiver(wifiScanReceiver, intentFilter);
            }
            boolean success = wifi.startScan();
            if (! success)
            {
                // scan failure handling
                wifiScanProcessResults(false, completionHandler);
            }
        });
    }

    /**
     * Handles the result of a scan. It unregisters and clears the receiver first, so a later
     * broadcast cannot run this a second time, and clears the searching flag. It then either reads
     * the results or reports false. An IllegalArgumentException means the receiver was already
     * unregistered and is ignored.
     */
    private void wifiScanProcessResults(boolean success, CompletionHandler completionHandler)
    {
        try
        {
            SkySafariActivity.currentInstance.unregisterReceiver(wifiScanReceiver);
        }
        catch (IllegalArgumentException ignored) {}
        wifiScanReceiver = null;
        searchingForOriginNetworksForAdHocConnection = false;
        if (success)
            wifiScanSuccess(completionHandler);
        else
        if (completionHandler != null)
            completionHandler.done(false);
    }

    /**
     * Reading scan results needs ACCESS_FINE_LOCATION; without it the handler gets false. SSIDs
     * that start with ORIGIN_WIFI_FORMAT_PREFIX are collected. Two or more open a picker, and
     * exactly one asks the user to confirm joining; both return and complete later from their UI
     * callbacks. With no matching SSID the handler gets false.
     */
    private void wifiScanSuccess(CompletionHandler completionHandler)
    {
        @SuppressLint("MissingPermission")
        boolean canScan = ContextCompat.checkSelfPermission(SkySafariActivity.currentInstance, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (canScan)
        {
            WifiManager wifi = (WifiManager)SkySafariActivity.currentInstance.getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> results = wifi.getScanResults();

            ArrayList<String> origins = new ArrayList<>();

            for (ScanResult result : results)
            {
                Log.d(TAG, "Looking at ssid " + result.SSID);
                if (result.SSID.startsWith(Origin.ORIGIN_WIFI_FORMAT_PREFIX))
                    origins.add(result.SSID);
            }

            // With several networks, the spinner is hidden while the picker is open and shown
            // again after a pick only if it was showing before.
            if (origins.size() > 1)
            {
                boolean isShowingProgressSpinner = SkySafariActivity.currentInstance.progressDialog != null;
                if (isShowingProgressSpinner)
                    SkySafariActivity.currentInstance.showActivity(false);

                final OriginScopeSelectionMenu originScopeSelectionMenu = new OriginScopeSelectionMenu();
                final OriginIDListAdapter originIDListAdapter = new OriginIDListAdapter();
                originIDListAdapter.setOriginScopeIDs(origins);
                originIDListAdapter.setOriginScopePickedListener(new OriginScopeSelectionMenu.OriginScopePickedListener()
                {
                    @Override public void onOriginScopePicked(String originScopeID)
                    {
                        // The listener is cleared before dismiss because
                        // OriginScopeSelectionMenu.onDestroy reports null to any listener still
                        // set. Without this, a real pick would also be reported as a cancel and
                        // call done(false).
                        originIDListAdapter.setOriginScopePickedListener(null);
                        originScopeSelectionMenu.dismiss();
                        if (originScopeID != null)
                        {
                            // The password stored for this SSID is tried first. If the join fails,
                            // switchToSSID asks the user for one.
                            String password = OriginDirectConnectFragment.getDirectConnectWiFiPasswordForSSID(originScopeID);
                            if (isShowingProgressSpinner)
                                SkySafariActivity.currentInstance.showActivity(true);
                            switchToSSID(originScopeID, password, completionHandler);
                        }
                        else
                        if (completionHandler != null)
                            completionHandler.done(false);
                    }
                });
                originScopeSelectionMenu.setOriginIdListAdapter(originIDListAdapter);
                originScopeSelectionMenu.show(SkySafariActivity.currentInstance.getSupportFragmentManager(), OriginScopeSelectionMenu.TAG);
                return;
            }
            else
            if (origins.size() == 1)
            {
                // With a single network the user still confirms before joining, and Cancel reports
                // false. setCancelable(false) means the dialog can only be closed with a button,
                // so the handler always receives a result.
                String ssidToConnect = origins.get(0);
                String message = String.format(
                        SkySafariActivity.currentInstance.getString(R.string.origin_connect_allow_s_to_join_wi_fi_network_s),
                        SkySafariApp.appName(), ssidToConnect);
                SkySafariActivity.currentInstance.updateUIForOriginState();
                Utility.showAlertOKCancel(SkySafariActivity.currentInstance, "", message,
                        SkySafariActivity.currentInstance.getString(R.string.origin_connect_join_button),
                        SkySafariActivity.currentInstance.getString(R.string.generic_app_cancel),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                if (id == DialogInterface.BUTTON_POSITIVE)
                                {
                                    final String password = OriginDirectConnectFragment.getDirectConnectWiFiPasswordForSSID(ssidToConnect);
                                    switchToSSID(ssidToConnect, password, completionHandler);
                                }
                                else
                                if (completionHandler != null)
                                    completionHandler.done(false);
                            }
                        }).setCancelable(false);
                return;
            }
        }

        if (completionHandler != null)
            completionHandler.done(false);
    }

    /**
     * Each notifier iterates over a copy of the list, taken under the lock, so a listener that
     * removes itself during the callback does not disturb the loop.
     */
    void callTelescopeConnectionListenersConnectionClosed(boolean backgroundMode)
    {
        if (telescopeConnectionListeners == null) return;
        synchronized(telescopeConnectionListeners)
        {
            ArrayList<TelescopeConnectionListener> telescopeConnectionListenerArrayListCopy = new ArrayList<>(telescopeConnectionListeners);
            for (TelescopeConnectionListener tl: telescopeConnectionListenerArrayListCopy)
                tl.telescopeConnectionClosed(backgroundMode);
        }
    }

    /**
     * Passes the error code unchanged. finishConnectingScope passes the open result, and the
     * hotspot failure path passes -10.
     */
    void callTelescopeConnectionListenersConnectionFailedWithError(int error)
    {
        if (telescopeConnectionListeners == null) return;
        synchronized(telescopeConnectionListeners)
        {
            ArrayList<TelescopeConnectionListener> telescopeConnectionListenerArrayListCopy = new ArrayList<>(telescopeConnectionListeners);
            for (TelescopeConnectionListener tl: telescopeConnectionListenerArrayListCopy)
                tl.telescopeConnectionFailedWithError(error);
        }
    }

    /**
     * Called by finishConnectingScope only when the open succeeded and the encoder-steps check
     * passed.
     */
    void callTelescopeConnectionListenersConnectionOpened()
    {
        if (telescopeConnectionListeners == null) return;
        synchronized(telescopeConnectionListeners)
        {
            ArrayList<TelescopeConnectionListener> telescopeConnectionListenerArrayListCopy = new ArrayList<>(telescopeConnectionListeners);
            for (TelescopeConnectionListener tl: telescopeConnectionListenerArrayListCopy)
                tl.telescopeConnectionOpened();
        }
    }

    /**
     * Called by connectScope before the worker thread starts, so listeners hear "opening" before
     * any "opened", "failed" or "closed".
     */
    void callTelescopeConnectionListenersConnectionOpening()
    {
        if (telescopeConnectionListeners == null) return;
        synchronized(telescopeConnectionListeners)
        {
            ArrayList<TelescopeConnectionListener> telescopeConnectionListenerArrayListCopy = new ArrayList<>(telescopeConnectionListeners);
            for (TelescopeConnectionListener tl: telescopeConnectionListenerArrayListCopy)
                tl.telescopeConnectionOpening();
        }
    }

    /**
     * List adapter for the pickers. It holds plain strings, which are SSIDs in the Wi-Fi picker
     * and IP addresses in the discovery picker. A tapped row reports its string to the picked
     * listener.
     */
    public static class OriginIDListAdapter extends RecyclerView.Adapter<SSViewHolder>
    {
        private ArrayList<String> originScopeIDs;
        private OriginScopeSelectionMenu.OriginScopePickedListener originScopePickedListener;

        @Override
        public int getItemCount()
        {
            // A null list gives zero rows, so the RecyclerView can be attached before
            // setOriginScopeIDs is called.
            if (originScopeIDs == null) return 0;
            return originScopeIDs.size();
        }

        OriginScopeSelectionMenu.OriginScopePickedListener getOriginScopePickedListener()
        {
            return originScopePickedListener;
        }

        @Override
        public void onBindViewHolder(SSViewHolder holder, int position)
        {
            String originScopeID = originScopeIDs.get(position);
            holder.text.setText(originScopeID);
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The position is read when the row is clicked instead of being captured at
                    // bind time, so the reported item matches the holder's current place.
                    int pos = holder.getBindingAdapterPosition();
                    String originScopeID = originScopeIDs.get(pos);
                    if (originScopePickedListener != null)
                        originScopePickedListener.onOriginScopePicked(originScopeID);
                }
            });
        }

        @Override public SSViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return SSViewHolder.create(parent, R.layout.centered_text_row); }
        void setOriginScopeIDs(ArrayList<String> originScopeIDs)
        {
            this.originScopeIDs = originScopeIDs;
            // Stores the caller's list by reference and redraws every row.
            notifyDataSetChanged();
        }
        void setOriginScopePickedListener(OriginScopeSelectionMenu.OriginScopePickedListener originScopePickedListener)
        {
            this.originScopePickedListener = originScopePickedListener;
        }
    }

    /**
     * Bottom sheet that lists the adapter's items. Both the Cancel button and destruction of the
     * sheet report null to the adapter's listener, so the caller receives a result unless it
     * cleared the listener first.
     */
    public static class OriginScopeSelectionMenu extends SSBottomSheetDialogFragment
    {
        public static final String TAG = "OriginScopeSelectionMenu";

        // Layout views
        RecyclerView originIDsRV;
        /** Adapter defined above */
        OriginIDListAdapter originIDListAdapter;
        private String title;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // The base dialog is created first and then restyled by Utility.colorizeDialog before
            // it is returned.
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            Utility.colorizeDialog(dialog);
            return dialog;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            return inflater.inflate(R.layout.origin_connect_pick_scope, container, false);
        }

        @Override
        public void onDestroy()
        {
            // Reports a cancel only if a listener is still set. The pick handlers in this class
            // clear the listener before dismissing, so a real pick is not followed by a cancel.
            if (originIDListAdapter != null && originIDListAdapter.getOriginScopePickedListener() != null)
                originIDListAdapter.getOriginScopePickedListener().onOriginScopePicked(null);
            super.onDestroy();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState)
        {
            super.onViewCreated(view, savedInstanceState);

            TextView title = view.findViewById(R.id.originConnectPickScope_title);
            // A title set through setTitle takes priority. Otherwise a default title is formatted
            // with Origin.ORIGIN_PRODUCT_NAME.
            if (this.title != null)
                title.setText(this.title);
            else
                title.setText(String.format(SkySafariActivity.currentInstance.getString(R.string.origin_connect_choose_an_origin_title), Origin.ORIGIN_PRODUCT_NAME));
            originIDsRV = view.findViewById(R.id.originConnectPickScope_scopeList);
            originIDsRV.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The adapter must be set through setOriginIdListAdapter before show. Without it the
            // list stays empty and Cancel reports nothing.
            if (originIDListAdapter != null)
                originIDsRV.setAdapter(originIDListAdapter);
            originIDsRV.setOverScrollMode(View.OVER_SCROLL_NEVER);

            SSButton cancelBtn = view.findViewById(R.id.originConnectPickScope_cancelBtn);
            if (cancelBtn != null)
                cancelBtn.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                    // Cancel only reports null. Closing the sheet is left to the listener, which
                    // in this class calls dismiss.
                    if (originIDListAdapter != null && originIDListAdapter.getOriginScopePickedListener() != null)
                        originIDListAdapter.getOriginScopePickedListener().onOriginScopePicked(null); }
                });
        }

        void setOriginIdListAdapter(OriginIDListAdapter originIDListAdapter)
        {
            this.originIDListAdapter = originIDListAdapter;
        }

        void setTitle(String title)
        {
            this.title = title;
        }

        /** Use the interface and supply it to the .setOriginScopePickedListener(OriginScopePickedListener...) before showing to know the picked scope or null.  */
        public interface OriginScopePickedListener
        {
            /** originScopeID Will be one of Origin scope IDs originScopeIDs or null if cancelled. */
            public void onOriginScopePicked(String originScopeID);
        }
    }


    /**
     * Set when connectOrigin or the hotspot success path finds an address. Cleared when a
     * foreground connection closes or when the address picker is cancelled.
     */
    boolean foundOriginConnection;
    /**
     * Called by updateCelestronAuxScope on every timer tick for alignment types 3 to 5. It fills
     * the five ScopeControlViewController status holders in one call and then acts on two of them.
     * Camera state 9 is an error unless the align state is 3 or 6. Align states 11 and 12 end an
     * add-point operation, and state 15 ends calibration. Each branch re-enables the controls and
     * hides the spinner shown by alignScopeWithConfirm.
     */
    protected void updateCelestronAlignment()
    {
        SkySafariActivity skySafari = SkySafariActivity.currentInstance;

        EquipmentSettings settings = skySafari.getSelectedScopeSettings();

        Telescope.getStarSenseAlignStatus(ScopeControlViewController.curAlignStepObj, ScopeControlViewController.curAisCameraStateObj,
                ScopeControlViewController.curAlignGotoStateObj, ScopeControlViewController.curStarSenseAlignStateObj,
                ScopeControlViewController.lastPlateCountObj);

        int aisState = ScopeControlViewController.curAlignStepObj.value;
        int aisCamera = ScopeControlViewController.curAisCameraStateObj.value;

        int aisGoto = ScopeControlViewController.curAlignGotoStateObj.value;
        int curStarSenseState = ScopeControlViewController.curStarSenseAlignStateObj.value;
        int lastPlateCount = ScopeControlViewController.lastPlateCountObj.value;


        // For example, camera state 9 with align state 3 raises no alert here.
        if (aisCamera == 9 && curStarSenseState != 3 && curStarSenseState != 6)
        {
            if (skySafari.scopeControlViewController != null)
                skySafari.scopeControlViewController.disableUIForStarSense(false);
            skySafari.showActivity(false);


            // The last error is read before the operation is marked complete. Codes 1, 2 and 3
            // choose specific texts, and any other code gets the unspecified-error text.
            int starSenseError = Telescope.getStarSenseLastError();
            Telescope.celestronAuxStarSenseAlignComplete();

            String errorText;

            if (starSenseError == 1)
                errorText = skySafari.getString(R.string.skysafari_starsenseerrorcommunicating);
            else if (starSenseError == 2)
                errorText = skySafari.getString(R.string.skysafari_starsensetoofewstars);
            else if (starSenseError == 3)
                errorText =  skySafari.getString(R.string.skysafari_starsensecouldnotplatesolve);
            else
                errorText = skySafari.getString(R.string.skysafari_starsenseunspecifiederror);

            Utility.showAlert(skySafari, skySafari.getString(R.string.skysafari_operationfailed), errorText, null);


        }


        // State 11 means the point was added: the alignment file is saved and the new point count
        // is shown. State 12 shows the pointing-too-large failure. Both mark the operation
        // complete.
        if (curStarSenseState == 11 || curStarSenseState == 12)
        {

            if (skySafari.scopeControlViewController != null)
                skySafari.scopeControlViewController.disableUIForStarSense(false);
            skySafari.showActivity(false);
            Telescope.celestronAuxStarSenseAlignComplete();

            String title;
            String msg;

            if (curStarSenseState == 11)
            {

                skySafari.scopeControlViewController.saveCelestronAuxAlignmentFile();

                title = skySafari.getString(R.string.skysafari_referenceadded);

                msg = skySafari.getString(R.string.skysafari_addedstarsensealignment);

                int pointCount = Telescope.getEncoderAlignmentStarCount();
                msg = String.format(msg, Integer.valueOf(pointCount));

            }
            else
            {
                title = skySafari.getString(R.string.skysafari_addalignfailed);
                msg = skySafari.getString(R.string.skysafari_alignmentpointingtoolarge);
            }

            Utility.showAlert(skySafari, title, msg, null);
        }

        // State 15 means calibration finished. If the mount reports the auto-guider capability,
        // the result is only acknowledged. Otherwise the new centroid is shown, and OK resets the
        // alignment.
        if (curStarSenseState == 15)
        {
            if (skySafari.scopeControlViewController != null)
                skySafari.scopeControlViewController.disableUIForStarSense(false);

            skySafari.showActivity(false);



            TelescopeConfig config = new TelescopeConfig();
            Telescope.getTelescopeConfiguration(config);

            if (config.telCanDoStarSenseAutoGuiderB)
            {
                String title;
                String message;

                Telescope.celestronAuxStarSenseCalibrateDone();

                title = skySafari.getString(R.string.skysafari_calibrationcomplete);
                message = skySafari.getString(R.string.skysafari_calibrationcompletemessage);

                Utility.showAlertOk(skySafari, title, message, skySafari.getString(R.string.generic_app_ok), null);
            }
            else
            {
                MutableInt newX = new MutableInt();
                MutableInt newY = new MutableInt();

                Telescope.celestronAuxStarSenseCalibrateDone();

                Telescope.getStarSenseCalibratedCentroid(newX, newY);

                String title;
                String message;

                title = skySafari.getString(R.string.skysafari_calibrationcomplete);
                message = skySafari.getString(R.string.skysafari_newcalibrationcenter);
                message += skySafari.getString(R.string.skysafari_newstarsenserequired);
                // newX and newY fill the message placeholders, for example 312 and 240, so the
                // dialog shows the new calibration centre in those units.
                message = String.format(message, newX.value, newY.value);
                String cancelMode = skySafari.getString(R.string.generic_app_cancel);
                String okMode = skySafari.getString(R.string.generic_app_ok);

                DialogInterface.OnClickListener clickHandler = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // OK clears the calibration-required flag, starts the alignment again,
                        // puts the controller back into the needs-alignment state with its slew
                        // buttons, and unlocks the chart from the telescope. Cancel changes
                        // nothing.
                        if (id == DialogInterface.BUTTON_POSITIVE)
                        {
                            skySafari.getSelectedScopeSettings().setScopeCEStarSenseCalRequired(false);

                            Telescope.celestronAuxAlignInit();

                            skySafari.scopeControlViewController.connectionChangedB();
                            skySafari.scopeControlViewController.updateAlignStatus();
                            skySafari.scopeControlViewController.resetCancelButton();
                            skySafari.scopeControlViewController.setCENeedsAlignment(true);
                            skySafari.scopeControlViewController.showSlewButtons();
                            SkyChart.setTelescopeLocked(false);
                        }
                    }
                };

                SSAlertDialogBuilder adb = new SSAlertDialogBuilder(skySafari);
                adb.setTitle(title);
                adb.setMessage(message);
                adb.setNegativeButton(cancelMode, clickHandler);
                adb.setPositiveButton(okMode, clickHandler);
                adb.show();
            }
        }

    }

    /**
     * Runs on every timer tick for CELESTRON_AUX. It first updates the focuser. If the
     * controller's align state is 9 and the mount has stopped slewing, it saves the alignment
     * file, disconnects and returns. Otherwise it polls updateCelestronAlignment for alignment
     * types 3 to 5.
     */
    protected void updateCelestronAuxScope()
    {
        SkySafariActivity skySafari = SkySafariActivity.currentInstance;

        EquipmentSettings settings = skySafari.getSelectedScopeSettings();

        if (Telescope.doesFocusMotor())
            updateCelestronFocuser();

        int alignType = settings.getScopeCEAlignmentType();
        if (skySafari.scopeControlViewController != null)
        {
            if (skySafari.scopeControlViewController.getCEVOAlignState() == 9 &&
                    !Telescope.isTelescopeSlewing())
            {
                skySafari.scopeControlViewController.saveCelestronAuxAlignmentFile();
                skySafari.showActivity(false);

                skySafari.scopeControlViewController.disableUIForStarSense(false);
                // disconnectScope also stops the timer that called this method. Returning right
                // after it keeps the alignment polling below from running on a closed link.
                disconnectScope();
                SkySafariAudio.getInstance().playInterfaceSound(skySafari, R.raw.scope_disconnect, 1.0f, skySafari.settings);
                return;
            }
        }

        // Only alignment types 3, 4 and 5 poll alignment status. Any other type does nothing more
        // on this tick.
        switch (alignType)
        {
            case 3:
                // FALL THROUGH
            case 4:
                // FALL THROUGH
            case 5:
                updateCelestronAlignment();
                break;
        }
    }

    /**
     * Handles three focuser cases. While the focuser is calibrating, the position is copied on
     * each tick. On the first tick after calibration ends, the limits are reloaded from the device
     * and then the position is read. Otherwise only the position is refreshed, and only when the
     * read returns 0. An open focuser panel is redrawn after any of these.
     */
    protected void updateCelestronFocuser()
    {
        if (Telescope.doesFocusMotor())
        {
            EquipmentSettings settings = SkySafariActivity.currentInstance.getSelectedScopeSettings();
            Telescope.celestronAuxFocuserUpdate();
            if (Telescope.celestronAuxFocuserIsCalibrating())
            {
                sFocuserWasCalibrating = true;
                // The holder starts with the stored position. A return value of 0 means the call
                // wrote a new value into it.
                MutableInt currentPos = new MutableInt(settings.getScopeFocusMotorPosition());
                // While calibrating, the position range is widened to 0..60000.
                int ret = Telescope.celestronAuxFocuserGetPosition(currentPos);
                if (0 == ret)
                {
                    settings.setScopeFocusMotorPosition(currentPos.value);
                }
                settings.setScopeFocusMotorPositionMin(0);
                settings.setScopeFocusMotorPositionMax(60000);
            } else if (sFocuserWasCalibrating)
            {
                sFocuserWasCalibrating = false;
                // Was calibrating now is not calibrating so reset position min, max and position.
                MutableInt minPos = new MutableInt(0);
                // The holders start at 0 and 60000, and keep those values if the call does not
                // write them.
                MutableInt maxPos = new MutableInt(60000);
                Telescope.celestronAuxFocuserGetMinMaxPositions(minPos, maxPos);
                settings.setScopeFocusMotorPositionMin(minPos.value);
                settings.setScopeFocusMotorPositionMax(maxPos.value);
                // Now that our min, max are correct get the position
                MutableInt currentPos = new MutableInt(-1);
                Telescope.celestronAuxFocuserGetPosition(currentPos);
                settings.setScopeFocusMotorPosition(currentPos.value);
            } else
            {
                // Not calibrating: just update position
                MutableInt currentPos = new MutableInt(settings.getScopeFocusMotorPosition());
                int ret = Telescope.celestronAuxFocuserGetPosition(currentPos);
                if (0 == ret)
                {
                    settings.setScopeFocusMotorPosition(currentPos.value);
                }
            }
            if (null != SkySafariActivity.focuserControlFragment)
            {
                SkySafariActivity.focuserControlFragment.refresh();
            }
        }
    }

    /**
     * Checks the location before an Origin connection. When the GPS location is in use, location
     * permission and a last location more accurate than 1500 m are required. When a manual
     * location is in use, coordinates within 0.0001 of both zeros are rejected. For example,
     * accuracy 2000 fails, and a longitude of 0.00005 with a latitude of 0.00002 fails. Warnings
     * are shown here, so callers only need to stop on false.
     */
    public boolean locationSufficientForOriginConnection() {
        SkySafariActivity skySafari = SkySafariActivity.currentInstance;
        final Settings settings = skySafari.getSettings();
        if (!SkySafariAppOrigin.getInstance().usingManualLocationForOrigin &&
                settings.getLocationName().equals(Settings.gpsLocationName()))
        {
            if (skySafari.settings.checkLocationPermission())
            {
                if (settings.getLastLocation() == null || settings.getLastLocation().getAccuracy() >= 1500.0)
                {
                    SkySafariActivity.originController.showCelestronOriginInaccurateLocationWarning();
                    return false;
                }
            } else
            {
                SkySafariActivity.originController.showNoLocationServicesWarning();
                return false;
            }
        } else
        {
            double longitude = Telescope.getLongitude();
            double latitude = Telescope.getLatitude();
            double epsilon = 0.0001;
            if (Math.abs(longitude) < epsilon && Math.abs(latitude) < epsilon)
            {
                SkySafariActivity.originController.showCelestronOriginInaccurateLocationWarning();
                return false;
            }
        }
        return true;
    }

    /**
     * Slews to the chart centre or to the selected object and returns the layer's result. Success
     * plays a sound for telescope type 100 and, in CELESTRON_ORIGIN builds, turns on auto-zoom and
     * pans the chart to the scope. Known error codes show an alert; other non-zero codes return
     * without one. With no selection it returns 0 without slewing.
     */
    public int slewScopeWithoutWarning()
    {
        SkySafariActivity skySafari = SkySafariActivity.currentInstance;

        MutableDouble x = new MutableDouble();
        MutableDouble y = new MutableDouble();
        MutableDouble z = new MutableDouble();
        MutableDouble az = new MutableDouble();
        MutableDouble alt = new MutableDouble();

        int res = 0;

        if (slewToChartCenter)
        {
            XYZ coords = new XYZ();
            SkyChart.getChartCenter(coords);
            res = SkyChart.slewTelescope(coords.x, coords.y, coords.z);
        } else
        {
            SkyObjectID objID = SkyChart.getSelectedObjectID();

            // Returning 0 here means nothing to slew to, and no alert is shown.
            if (objID == null)
                return 0;

            res = SkyChart.slewTelescope(objID);
        }
        if (res == 0)
        {
            if (Telescope.getTelescopeType() == 100)
                SkySafariAudio.getInstance().playInterfaceSound(skySafari, R.raw.scope_go_to, 1.0f, skySafari.settings);

            if (SkySafariApp.CELESTRON_ORIGIN)
            {
                SkyChart.setSkyBoxAutoZoom(true);
                skySafari.chartView.startPanToTelescope();
            }
        } else
        {

            String fail = null;
            if (res == -101)
                fail = skySafari.getString(R.string.skysafari_scopecommandnotsupportederror);
            if (res == -201)
                fail = skySafari.getString(R.string.skysafari_scopeslewbelowhorizonerror);
            if (res == -202)
                fail = skySafari.getString(R.string.skysafari_scopeslewoutofreachcoord);
            if (res == -203 || res == -204)
                fail = skySafari.getString(R.string.skysafari_scopeslewcoordinvalid);
            // Code -215 is mapped to a message only in CELESTRON_ORIGIN builds. Elsewhere it falls
            // through without an alert.
            if (res == -215 && SkySafariApp.CELESTRON_ORIGIN)
                fail = String.format(skySafari.getString(R.string.cescope_error_targetinvalid_userlimits));

            if (fail != null)
            {
                Utility.showAlert(skySafari, skySafari.getString(R.string.skysafari_tel_commandfailure), fail, null);
                SkySafariAudio.getInstance().playInterfaceSound(skySafari, R.raw.scope_error, 1.0f, skySafari.settings);
            }
        }
        return res;
    }

    /**
     * Registers this object and the activity as listeners, chooses the log path, sets
     * connectingScope and reports "opening". It then runs startConnectingScope on a new thread. A
     * Bluetooth connection first needs BLUETOOTH_CONNECT; if it is refused, connectingScope is
     * cleared and disconnectScope reports "closed".
     */
    public void connectScope()
    {
        SkySafariActivity skySafari = SkySafariActivity.currentInstance;

        addTelescopeConnectionListener(this);
        addTelescopeConnectionListener(skySafari);

        if (skySafari.scopeControlViewController != null)
            skySafari.scopeControlViewController.updateScopeController();

        if (skySafari.settings.isScopeSaveLogFile())
        {
            File extDir = Utility.getExternalStorageDirForSkySafari();
            Calendar c = new GregorianCalendar();
            c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so 1 is added: month index 2 prints as 03. The other
            // fields are zero-padded to two digits.
            String timeStamp = String.format("%d-%02d-%02d-%02d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
            String appName = SkySafariApp.appName().replace(" ", "");
            // Spaces are removed from the app name, giving a path shaped like
            // <dir>/<AppName>-ScopeLog-<timestamp>.txt.
            telComLog = String.format("%s/%s-ScopeLog-%s.txt", extDir.getAbsolutePath(), appName, timeStamp);
        } else
            telComLog = "";
        // Set before listeners are notified and before the worker thread starts, so updateScope
        // and connectOrigin see the connect in progress at once.
        connectingScope = true;

        if (skySafari.scopeControlViewController != null)
            skySafari.scopeControlViewController.updateScopeController();

        callTelescopeConnectionListenersConnectionOpening();

        final SkySafariActivity finalSkySafari = skySafari;
        final Runnable connectionTask = new Runnable()
        {
            @Override
            public void run()
            {
                startConnectingScope();
            }
        };
        // Only the Bluetooth connection type checks a runtime permission before opening.
        if (skySafari.getSelectedScopeSettings().isBlueToothConnectionType())
        {
            @SuppressLint("MissingPermission")
            boolean permissionGranted = PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(finalSkySafari, Manifest.permission.BLUETOOTH_CONNECT);
            if (!permissionGranted)
            {
                // The callback is installed before the request and removed on the first result, so
                // permission results from other requests do not reach this code.
                skySafari.setOnRequestPermissionsResultCallback(new ActivityCompat.OnRequestPermissionsResultCallback()
                {
                    @Override
                    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
                    {
                        if (skySafari != null)
                            skySafari.setOnRequestPermissionsResultCallback(null);
                        // An empty grantResults array, which happens when the request is
                        // interrupted, is treated as a refusal.
                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                            new Thread(connectionTask).start();
                        else
                        {
                            connectingScope = false;
                            disconnectScope();
                        }
                    }
                });
                ActivityCompat.requestPermissions(finalSkySafari, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, SkySafariApp.PERMISSIONS_REQUEST_BLUETOOTH);
                return;
            }
        }
        new Thread(connectionTask).start();
    }

    /**
     * Finds an Origin scope and connects to it. It returns at once if a delayed reconnect is
     * pending, a connect is running, or the build is not CELESTRON_ORIGIN. After the location
     * check, it either uses the simulator or searches on a background thread: with no SSID it
     * joins the scope's network, on the scope's network it probes the fixed local address, and
     * otherwise it uses the manual IP or UDP discovery. The result is posted to the main thread,
     * where two or more addresses open a picker, one address connects, and none starts a hotspot
     * join.
     */
    public void connectOrigin()
    {
        if (delayedOriginReconnect || connectingScope || !SkySafariApp.CELESTRON_ORIGIN)
            return;

        addTelescopeConnectionListener(this);
        addTelescopeConnectionListener(SkySafariActivity.currentInstance);

        if (locationSufficientForOriginConnection())
        {
            // Reset so the password dialog in switchToSSID can appear once in this attempt.
            numTimesAskedForPassword = 0;
            connectingScope = true;
            SkySafariActivity.currentInstance.updateUIForOriginState();
            foundOriginConnection = false;

            // The simulator preference is read only in builds with DOES_ORIGIN_SIMULATOR. When it
            // is on, discovery is skipped and connectOrigin connects straight to the simulator
            // URL.
            if (SkySafariApp.DOES_ORIGIN_SIMULATOR &&
                    PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance).
                            getBoolean("KeyOriginUseSimulator", false))
            {
                foundOriginConnection = true;
                Telescope.setDeviceURL("sim-host.example");
                connectToOriginUsingCurrentConnection();
            } else
            {
                Log.d(TAG, "connectOrigin: starting search for origin connection");

                // Pauses SCParse while the search runs. The success post and the hotspot-join
                // completion turn it back on.
                SCParse.inst().setIsPaused(true);
                searchingForOriginNetworksForAdHocConnection = false;
                Executors.newSingleThreadExecutor().execute(() -> {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    ArrayList<String> foundAddresses = new ArrayList<>();
                    String ssid = Utility.currentNetworkSSID();

                    // Not on any Wi-Fi network: look for the Origin's own hotspot
                    if (ssid == null || ssid.length() == 0)
                    {
                        mainHandler.post(() -> {
                            if (SkySafariActivity.currentInstance != null)
                                SkySafariActivity.currentInstance.updateUIForOriginState();
                            attemptDirectConnectToOriginScopeAdHocWifi();
                        });
                        return;
                    }

                    // On the scope's own network, discovery is skipped and only the fixed local
                    // address is probed.
                    boolean onOriginHotspot = ssid.startsWith(Origin.ORIGIN_WIFI_FORMAT_PREFIX);
                    String directAddress;
                    int numFound;
                    if (onOriginHotspot)
                    {
                        directAddress = testOriginDirectConnectWithSkyQLinkAddress();
                        if (directAddress != null)
                        {
                            foundAddresses.add(directAddress);
                            numFound = 1;
                        }
                        else
                            numFound = 0;
                    }
                    else
                    {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
                        boolean useManualIPAddress = prefs.getBoolean(ScopeOriginWifiFragment.ORIGIN_USE_MANUAL_IP_ADDRESS_KEY, false);
                        String manualIPAddress = prefs.getString(ScopeOriginWifiFragment.ORIGIN_MANUAL_IP_ADDRESS_KEY, null);
                        if (!useManualIPAddress || !Utility.isValidIPAddress(manualIPAddress))
                        {
                            // The multicast lock lets the Wi-Fi stack deliver multicast replies to
                            // the app. It is held only around the discovery call.
                            WifiManager.MulticastLock multicastLock = ((WifiManager) SkySafariActivity.currentInstance.getSystemService(Context.WIFI_SERVICE))
                                    .createMulticastLock("SkySafariOrigin");
                            multicastLock.setReferenceCounted(true);
                            multicastLock.acquire();
                            // Fills foundAddresses and returns how many addresses it found. It is
                            // called with 11000 as its second argument.
                            numFound = DeviceDiscovery.AutoDetectOriginDevices(foundAddresses, 11000);
                            multicastLock.release();
                            directAddress = null;
                        }
                        else
                        {
                            // If the manual address does not answer, manual mode is switched off
                            // so the next attempt uses discovery. The dialog offers Wi-Fi
                            // settings, Cancel, or trying automatically; the last calls
                            // connectOrigin again, which proceeds because connectingScope was
                            // cleared first.
                            if (!doesOriginExistAtIPAddress(manualIPAddress))
                            {
                                connectingScope = false;
                                prefs.edit().putBoolean(ScopeOriginWifiFragment.ORIGIN_USE_MANUAL_IP_ADDRESS_KEY, false).apply();
                                mainHandler.post(() -> {
                                    SkySafariActivity.currentInstance.updateUIForOriginState();
                                    String title = SkySafariActivity.currentInstance.getString(R.string.origin_manual_telescope_ip_invalid);
                                    String message = String.format(SkySafariActivity.currentInstance.getString(R.string.origin_manual_telescope_ip_invalid_message),
                                            SkySafariApp.appName(), manualIPAddress);
                                    Utility.showAlertOKCancelNeutral(SkySafariActivity.currentInstance, title, message,
                                            SkySafariActivity.currentInstance.getString(R.string.origin_settings_wifi),
                                            SkySafariActivity.currentInstance.getString(R.string.generic_app_cancel),
                                            SkySafariActivity.currentInstance.getString(R.string.origin_manual_telescope_ip_try_automatically),
                                            new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int id)
                                                {
                                                    if (id == DialogInterface.BUTTON_NEUTRAL)
                                                        connectOrigin();
                                                    else if (id == DialogInterface.BUTTON_POSITIVE)
                                                        CommonFragment.addFragment(new ScopeOriginWifiFragment(), R.id.mainContentView);
                                                }
                                            });
                                });
                                return;
                            }
                            foundAddresses.add(manualIPAddress);
                            directAddress = null;
                            // A manual address that answered counts as found, so the checks
                            // below are skipped and the address is used in the final post.
                            numFound = 1;
                        }
                    }

                    // When nothing was found, the remembered value decides what happens. If there
                    // is none and the phone is not on the scope's network, the flow stops and
                    // shows the quick start screen, but only while the activity is in the
                    // foreground. If there is none and the phone is on the scope's network,
                    // discovery runs a second time. If the value starts with the scope prefix and
                    // the phone is elsewhere, it tries to join the scope's network. Otherwise the
                    // flow continues, and if still nothing was found, the fixed address is probed.
                    boolean found = numFound > 0;
                    if (!found && SkySafariActivity.currentInstance != null)
                    {
                        Log.d(TAG, "connectOrigin: no origin device found with UDP");
                        String lastSSID = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance)
                                .getString(LAST_SUCCESSFULL_ORIGIN_WIFI, null);
                        if (lastSSID == null)
                        {
                            if (!onOriginHotspot)
                            {
                                connectingScope = false;
                                mainHandler.post(() -> {
                                    if (SkySafariActivity.currentInstance != null && SkySafariActivity.currentInstance.isInForeground)
                                    {
                                        SkySafariActivity.currentInstance.updateUIForOriginState();
                                        SkySafariActivity.originController.showCelestronOriginQuickStart(true);
                                    }
                                });
                                return;
                            }
                            // The second discovery adds its addresses to foundAddresses; only the
                            // boolean result is kept here.
                            found = DeviceDiscovery.AutoDetectOriginDevices(foundAddresses, 11000) > 0;
                        }
                        else if (lastSSID.startsWith(Origin.ORIGIN_WIFI_FORMAT_PREFIX) && !onOriginHotspot)
                        {
                            connectingScope = false;
                            mainHandler.post(() -> {
                                if (SkySafariActivity.currentInstance != null)
                                    SkySafariActivity.currentInstance.updateUIForOriginState();
                                attemptDirectConnectToOriginScopeAdHocWifi();
                            });
                            return;
                        }
                        if (!found && ssid.startsWith(Origin.ORIGIN_WIFI_FORMAT_PREFIX))
                            directAddress = testOriginDirectConnectWithSkyQLinkAddress();
                    }

                    // The addresses are copied into final variables for the lambda. address is the
                    // first discovered address, or else the probed direct address, which may be
                    // null.
                    final ArrayList<String> addresses = new ArrayList<>(foundAddresses);
                    final String address = addresses.size() > 0 ? addresses.get(0) : directAddress;
                    mainHandler.post(() -> {
                        Log.d(TAG, "connectOrigin found " + addresses.size() + " devices");
                        if (SkySafariActivity.currentInstance == null)
                            return;
                        // For example, no addresses and a null direct address give false, so the
                        // code falls through to the hotspot join attempt below.
                        foundOriginConnection = (address != null && address.length() > 0) || addresses.size() > 0;
                        SkySafariActivity.currentInstance.showActivity(false);
                        // The current SSID is remembered only when an address was found.
                        if (foundOriginConnection && ssid != null)
                        {
                            SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance).edit();
                            preferencesEditor.putString(LAST_SUCCESSFULL_ORIGIN_WIFI, ssid);
                            preferencesEditor.apply();
                        }
                        if (foundOriginConnection)
                        {
                            SCParse.inst().setIsPaused(false);
                            // Two or more addresses open a picker listing the IP addresses. Cancel
                            // clears both flags and shows the connection-failure alert.
                            if (addresses.size() > 1)
                            {
                                final OriginScopeSelectionMenu originScopeSelectionMenu = new OriginScopeSelectionMenu();
                                final OriginIDListAdapter originIDListAdapter = new OriginIDListAdapter();
                                originIDListAdapter.setOriginScopeIDs(addresses);
                                originIDListAdapter.setOriginScopePickedListener(new OriginScopeSelectionMenu.OriginScopePickedListener()
                                {
                                    @Override public void onOriginScopePicked(String originScopeID)
                                    {
                                        originIDListAdapter.setOriginScopePickedListener(null);
                                        originScopeSelectionMenu.dismiss();
                                        if (originScopeID != null)
                                            connectToOriginAtIPAddress(originScopeID);
                                        else
                                        {
                                            foundOriginConnection = false;
                                            connectingScope = false;
                                            handleOriginAdHocWiFiConnectionFailure();
                                        }
                                    }
                                });
                                originScopeSelectionMenu.setOriginIdListAdapter(originIDListAdapter);
                                originScopeSelectionMenu.show(SkySafariActivity.currentInstance.getSupportFragmentManager(), OriginScopeSelectionMenu.TAG);
                                return;
                            }
                            if (addresses.size() == 1)
                            {
                                connectToOriginAtIPAddress(addresses.get(0));
                                return;
                            }
                            // Reached only when no address was discovered but the direct probe
                            // succeeded.
                            connectToOriginAtIPAddress(address);
                            return;
                        }
                        Log.d(TAG, "connectOrigin: no origin connection discovered: attempting to connect to locate adhoc wifi");
                        attemptDirectConnectToOriginScopeAdHocWifi();
                    });
                });
            }
        }
    }

    /**
     * Disconnects, sets delayedOriginReconnect, optionally starts a countdown, and schedules
     * reconnectOrigin after delayInSeconds * 1000 ms; for example, 5 gives 5000 ms. A second call
     * while a reconnect is pending is ignored.
     */
    public void connectOriginAfterDelay(int delayInSeconds, boolean showCountdown)
    {
        if (delayedOriginReconnect)
            return;
        disconnectScope();
        delayedOriginReconnect = true;
        if (showCountdown)
            SkySafariActivity.originController.startCountdownAnimationWithSeconds(delayInSeconds);

        SkySafariActivity.currentInstance.updateUIForOriginState();
        // new Handler() binds to the calling thread's Looper, so this method must run on a thread
        // that has one, normally the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                reconnectOrigin();
            }
        }, delayInSeconds * 1000);
    }

    /**
     * A full disconnect: listeners are removed afterwards and the session log is exported.
     */
    public void disconnectScope()
    {
        disconnectScopeForBackgroundModeOnly(false);
    }

    /**
     * If the link is open, it stops tilt-to-slew, plays the disconnect sound, closes the telescope
     * and stops the timer. Listeners are told about the close in every case. With
     * backgroundModeOnly set, both listeners stay registered and the log is left alone; otherwise
     * they are removed and the log is copied to Downloads.
     */
    public void disconnectScopeForBackgroundModeOnly(boolean backgroundModeOnly)
    {

        SkySafariActivity skySafari = SkySafariActivity.currentInstance;


        if (Telescope.isTelescopeOpen())
        {
            if (skySafari.settings.isScopeTiltToSlew())
                skySafari.stopTiltToSlew();
            SkySafariAudio.getInstance().playInterfaceSound(skySafari, R.raw.scope_disconnect, 1.0f, skySafari.settings);
            Telescope.closeTelescope();
            stopScopeTimer();
        }

        // Listeners are notified even if nothing was open, for example after a refused Bluetooth
        // permission, so their state can be reset.
        callTelescopeConnectionListenersConnectionClosed(backgroundModeOnly);
        if (! backgroundModeOnly)
        {
            // Listeners are removed only after they have been notified, so they still receive this
            // close event.
            removeTelescopeConnectionListener(SkySafariActivity.currentInstance);
            removeTelescopeConnectionListener(this);
            if (telComLog != null && ! telComLog.isEmpty())
            {
                File scopeLogFile = new File(telComLog);
                // Creates a new entry in the public Downloads collection with the log's file name
                // and a text/plain type. MediaStore.Downloads needs Android 10 or later.
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Downloads.DISPLAY_NAME, scopeLogFile.getName());
                contentValues.put(MediaStore.Downloads.MIME_TYPE, "text/plain");
                contentValues.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                ContentResolver resolver = SkySafariActivity.currentInstance.getContentResolver();
                Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

                if (uri != null)
                {
                    try
                    {
                        // Get file as a byte array
                        byte[] fileBytes = Utility.readFileToBytes(scopeLogFile);

                        // The whole log is read into memory and then written through the
                        // resolver's output stream, which try-with-resources closes.
                        try (OutputStream out = resolver.openOutputStream(uri)) {
                            if (out != null)
                                out.write(fileBytes);
                        }
                        catch (IOException openErr)
                        {
                            Log.d(TAG, "Error writing scope log file", openErr);
                        }
                    }
                    catch (IOException e)
                    {
                        Log.d(TAG, "Error reading scope log file", e);
                    }
                }

                // The private log file is deleted in every case, including when insert returned
                // null or the copy failed.
                scopeLogFile.delete();
            }
        }
    }

    /**
     * Clears the flag first, because connectOrigin returns immediately while
     * delayedOriginReconnect is set.
     */
    void reconnectOrigin() {
        delayedOriginReconnect = false;
        SkySafariActivity.currentInstance.updateUIForOriginState();
        connectOrigin();
    }

    /**
     * Does nothing for a null listener or before any listener was added.
     */
    void removeTelescopeConnectionListener(TelescopeConnectionListener listener)
    {
        if (listener == null) return;
        if (telescopeConnectionListeners == null) return;

        synchronized(telescopeConnectionListeners)
        {
            telescopeConnectionListeners.remove(listener);
        }
    }

    /**
     * If the selected object is the Sun, a warning is shown and 0 is returned at once; the slew
     * runs from the dialog and its result is not returned to the caller. Chart-centre slews skip
     * this check.
     */
    public int slewScope()
    {
        SkySafariActivity skySafari = SkySafariActivity.currentInstance;

        if (!slewToChartCenter && SkyObjectID.isSunSkyObjectID(SkyChart.getSelectedObjectID()))
        {
            DialogInterface.OnClickListener clickHandler = new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    if (id == DialogInterface.BUTTON_POSITIVE)
                        slewScopeWithoutWarning();
                }
            };
            SSAlertDialogBuilder adb = new SSAlertDialogBuilder(skySafari);
            adb.setTitle(R.string.generic_warning);
            adb.setMessage(R.string.skysafari_viewsundangerous);
            adb.setNegativeButton(skySafari.getString(R.string.generic_app_cancel), clickHandler);
            adb.setPositiveButton(R.string.skysafari_gotosun, clickHandler);
            adb.show();
            return 0;
        }

        return slewScopeWithoutWarning();
    }


    /**
     * Runs on the worker thread started by connectScope. It passes location, time zone, Julian
     * date, telescope type, mount type and encoder steps to Telescope, sets the endpoint for the
     * connection and protocol type, and opens with retries. Type 5 gets an extra init and unpark
     * step, and a fresh open sends its setup commands. finishConnectingScope is then posted to the
     * UI thread, except on the init-dialog path, which finishes from the dialog.
     */
    public void startConnectingScope()
    {
        final SkySafariActivity skySafari = SkySafariActivity.currentInstance;


        MutableDouble alt = new MutableDouble();
        MutableDouble azm = new MutableDouble();


        double llong = SkyChart.getLongitude();
        double llat = SkyChart.getLatitude();
        double julianDate = SkyChart.getJulianDate();
        double zone = SkyChart.getTimeZone();
        boolean isDST = SkyChart.isDaylightTime();

        EquipmentSettings settings = skySafari.getSelectedScopeSettings();


        int telType = settings.getDeviceProtocolType();

        Log.d(TAG, "startConnectingScope: " + settings.getName() + ": " + settings.getDeviceCommIPAddress() + " " + settings.getDeviceCommPortNum() + " " + settings.getDeviceConnectionType());
        // During daylight time, 1.0/24.0 is added to zone; for example, 0.25 becomes about 0.2917.
        Telescope.setLonLatZone(llong, llat, isDST ? zone + (1.0 / 24.0) : zone);
        // Celestron Origin
        if (telType == ScopeType.CELESTRON_ORIGIN_SCOPE)
        {
            // setup tz for Origin
            TimeZone tz = TimeZone.getDefault();
            if (tz != null)
            {
                Telescope.setCelestronOriginIANATimeZone(tz.getID());
            }
        }
        Telescope.setJulianDate(julianDate);

        Telescope.setTelescopeType(telType);

        Telescope.setTelescopeMountType(settings.getScopeMountType());

        // Zero steps are sent when the settings ask to query them. After a fresh open, the values
        // reported back are saved into the settings, but only if both are non-zero.
        if (settings.isScopeQueryEncoderTicks())
        {
            Telescope.setAzmEncoderStepsPerRev(0);
            Telescope.setAltEncoderStepsPerRev(0);
        }
        else
        {
            Telescope.setAzmEncoderStepsPerRev(settings.getScopeRAEncoderTicksPerRev());
            Telescope.setAltEncoderStepsPerRev(settings.getScopeDecEncoderTicksPerRev());
        }

        // For connection type 1, the adapter name and address are saved under the
        // BluetoothConnection keys with commit, which writes synchronously before the open. The IP
        // and port are cleared with "" and -1.
        if (settings.getDeviceConnectionType() == 1)
        {
            SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(skySafari).edit();
            preferencesEditor.putString(BluetoothConnection.BT_ADAPTER_NAME_KEY, settings.getDeviceNameAlpacaINDI());
            preferencesEditor.putString(BluetoothConnection.BT_ADAPTER_ADDR_KEY, settings.getDeviceUUIDAlpacaINDI());
            preferencesEditor.commit();
            Telescope.setDeviceIPAddressAndPort("", -1);
        }
        else if (settings.getDeviceProtocolType() == ScopeType.CELESTRON_AUX)
        {
            // If autoDetectSkyQLink returns null, no address is set, and the endpoint Telescope
            // already held stays in use.
            if (settings.isScopeSkyQUseAccessPoint())
            {
                String skyLinkIp = DeviceDiscovery.autoDetectSkyQLink();
                if (skyLinkIp != null)
                    Telescope.setDeviceIPAddressAndPort(skyLinkIp, Telescope.PORT_NUM_CELESTRON_AUX);
            }
            else
            {
                // fixed placeholder address so the connection can proceed
                Telescope.setDeviceIPAddressAndPort(Telescope.SKYQLINK_IPADDRESS, Telescope.PORT_NUM_CELESTRON_AUX);
            }
            // Keep-alive is turned on for the CELESTRON_AUX and Origin branches, and off for the
            // Alpaca/INDI and generic network branches.
            Telescope.keepAlive(true);
        }
        // Celestron Origin
        else if (telType == ScopeType.CELESTRON_ORIGIN_SCOPE)
        {
            SkySafariAppOrigin.getInstance().addOriginOnWebsocketOpenedCallbackListener();
            SkySafariAppOrigin.getInstance().addOriginOnWebsocketErrorCallbackListener();
            SkySafariAppOrigin.getInstance().addOriginOnWebsocketClosedCallbackListener();

            Telescope.setTelescopeWebSocketURL( SkySafariAppOrigin.getInstance().originWebSocketURLString() );
            Telescope.keepAlive(true);
        }
        else if ((telType == DeviceConfig.kDeviceProtocolAlpaca) || (telType == DeviceConfig.kDeviceProtocolINDI))
        {
            Telescope.setDeviceName (settings.getDeviceNameAlpacaINDI());
            Telescope.setDeviceUUID (settings.getDeviceUUIDAlpacaINDI());
            Telescope.setDeviceAutoDetectType(settings.getDeviceAutoDetectType());

            // With ManualURL auto-detection, no IP or port is passed to Telescope.
            if (settings.getDeviceAutoDetectType() != DeviceConnectionDiscovery.ManualURL)
            {
                Telescope.setDeviceIPAddressAndPort(settings.getDeviceCommIPAddress(), settings.getDeviceCommPortNum());
            }
            Telescope.keepAlive(false);
        }
        else if (telType == ScopeType.CELESTRON_STARSENSE_EXPLORER)
        {
            // no connection address to set up
        }
        else
        {
            // Automatic detection looks the device up by name with autoDetectSkyFi and falls back
            // to the stored IP when nothing answers.
            if (settings.getDeviceAutoDetectType() == DeviceConnectionDiscovery.Automatic)
            {
                String skyFiIp = DeviceDiscovery.autoDetectSkyFi(settings.getScopeSkyFiName());
                if (skyFiIp != null)
                {
                    Telescope.setDeviceIPAddressAndPort(skyFiIp, settings.getDeviceCommPortNum());
                }
                else
                {
                    Telescope.setDeviceIPAddressAndPort(settings.getDeviceCommIPAddress(), settings.getDeviceCommPortNum());
                }
            }
            else
            {
                Telescope.setDeviceIPAddressAndPort(settings.getDeviceCommIPAddress(), settings.getDeviceCommPortNum());
            }
            Telescope.keepAlive(false);
        }

        Telescope.setTelescopeReadRate(settings.getScopeReadoutRate());

        // The timeout is converted from seconds to milliseconds and truncated; for example, 2.5
        // gives 2500.
        Telescope.setDeviceTimeout((int)(settings.getScopeTimeoutSecs() * 1000));

        // Prepares a Looper on this worker thread so code run here can create Handlers.
        // Looper.prepare throws if it is called twice on one thread, which is fine because
        // connectScope starts a new thread for each attempt.
        Looper.prepare();

        // Implement retries
        long endTime = System.currentTimeMillis() + 15 * 1000;
        // For types other than 100, a failure ends the loop unless reconnectScope is set; if it
        // is, the loop waits 1 s and retries until 15 s have passed. Type 100 clears the address
        // and retries without waiting until the deadline. For example, with reconnectScope set and
        // each failed open taking about 2 s, there are about five attempts.
        while ((telError = Telescope.openTelescope(telComLog)) != 0)
        {
            if (Telescope.getTelescopeType() != 100)
            {
                if (!reconnectScope)
                    break;
                Utility.sleep(1000);
            } else
            {
                Telescope.setDeviceIPAddressAndPort("", 0);
            }
            if (System.currentTimeMillis() >= endTime)
            {
                break;
            }
        }

        // Runs only for telescope type 5 after a good open, and only when testAstroPhysicsGTOCP
        // returns 0. An init check of -14 with an encoder result of 0 initialises in mode 0
        // without asking. Any other -14 asks the user, and 0 unparks and starts tracking.
        if (telError == 0 && Telescope.getTelescopeType() == 5
                && (Telescope.testAstroPhysicsGTOCP() == 0))
        {
            telError = Telescope.isAstroPhysicsGTOCP4Initialized();
            if (telError == -14 &&
                    0 == Telescope.isAstroPhysicsGTOCPEncoder())
            {
                telError = Telescope.initAstrophysicsGTOCP4(0);
            } else if (telError == -14)
            {
                // The choice is made in a dialog on the UI thread. Returning here skips the final
                // post, because the dialog's click handler calls finishConnectingScope itself.
                skySafari.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        if (SkySafariActivity.currentInstance == null)
                            return;
                        SkySafariActivity skySafari = SkySafariActivity.currentInstance;

                        DialogInterface.OnClickListener dlgCB = new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (SkySafariActivity.currentInstance == null)
                                    return;

                                // List indexes 0, 1 and 2 map to init modes 0, 3 and 4, and index
                                // 3 is Cancel. Because which <= 3 also holds for Cancel,
                                // finishConnectingScope still runs after the disconnect, with
                                // telError still -14, so it takes the failure branch.
                                if (which == 0)
                                    telError = Telescope.initAstrophysicsGTOCP4(0);
                                else if (which == 1)
                                    telError = Telescope.initAstrophysicsGTOCP4(3);
                                else if (which == 2)
                                    telError = Telescope.initAstrophysicsGTOCP4(4);
                                else
                                {
                                    connectingScope = false;
                                    disconnectScope();
                                }
                                if (which <= 3)
                                {
                                    finishConnectingScope();
                                }
                            }
                        };
                        SSAlertDialogBuilder adb = new SSAlertDialogBuilder(skySafari);
                        adb.setTitle(R.string.scope_init_astro_physics_title);
                        String title0 = skySafari.getString(R.string.scope_unpark0_astro_physics);
                        String title3 = skySafari.getString(R.string.scope_unpark3_astro_physics);
                        String title4 = skySafari.getString(R.string.scope_unpark4_astro_physics);
                        String cancel = skySafari.getString(R.string.generic_app_cancel);
                        String[] items = {title0, title3, title4, cancel};

                        adb.setItems(items, dlgCB);
                        adb.show();
                    }
                });
                return;
            }
            else if (telError == 0)
            {
                telError = Telescope.unparkAndTrackAstrophysicsGTOCP4();
            }

        }

        // Setup commands are sent only after a fresh open. Each step overwrites telError, so
        // finishConnectingScope acts only on the last one, readTelescope. For example, a failed
        // setTracking followed by a good read counts as success.
        if (telError == 0 && !reconnectScope)
        {
            if (settings.isScopeSendTimeAndLocation())
                Telescope.setTimeAndLocation(julianDate, zone, isDST, llong, llat);

            // High-precision mode is sent to types 1 to 13 and type 96, and tracking is turned on
            // for type 4.
            if ((telType >= 1 && telType <= 13) || telType == 96)
            {
                telError = Telescope.setMeadeHighPrecisionMode(true);
            }

            if (telType == 4)
                telError = Telescope.setTracking(true);

            if (settings.isScopeQueryEncoderTicks() &&
                    Telescope.getAzmEncoderStepsPerRev() != 0 && Telescope.getAltEncoderStepsPerRev() != 0)
            {
                settings.setScopeRAEncoderTicksPerRev(Telescope.getAzmEncoderStepsPerRev());
                settings.setScopeDecEncoderTicksPerRev(Telescope.getAltEncoderStepsPerRev());
            }

            telError = Telescope.setMotionRate(settings.getScopeMotionRate());

            telError = Telescope.readTelescope(azm, alt);
        }

        skySafari.runOnUiThread(new Runnable()
        {
            public void run()
            {
                finishConnectingScope();
            }
        });
    }

    /**
     * Runs on the UI thread. It copies telError once. A result of 0 takes the success path for the
     * protocol, unless an encoder protocol lacks its steps, in which case the link is closed. A
     * result of -10 shows the wireless message, and any other code closes the link with the
     * not-responding message. On every path it then clears both flags, refreshes the controller,
     * turns real time on and notifies listeners.
     */
    private void finishConnectingScope()
    {
        SkySafariActivity skySafari = SkySafariActivity.currentInstance;
        EquipmentSettings settings = skySafari.getSelectedScopeSettings();

        int localTelError = telError;
        boolean connectionOpened = localTelError == 0;
        int telType = Telescope.getTelescopeType();

        if (localTelError == 0)
        {
            // Encoder protocols cannot work without both steps-per-revolution values, so the
            // connection is closed again and listeners are told it closed. The result code stays 0.
            if (((telType >= 50 && telType <= 58) || telType == 80) &&
                    (Telescope.getAzmEncoderStepsPerRev() == 0 ||
                            Telescope.getAltEncoderStepsPerRev() == 0))
            {
                String fail = SkySafariApp.appName() + skySafari.getString(R.string.skysafari_encoderstepsrevolutionerror);
                Utility.showAlert(skySafari, skySafari.getString(R.string.skysafari_connectionfailure), fail, null);
                SkySafariAudio.getInstance().playInterfaceSound(skySafari, R.raw.scope_error, 1.0f, skySafari.settings);

                Telescope.closeTelescope();
                connectionOpened = false;
            }
            else
            {
                SkySafariAudio.getInstance().playInterfaceSound(skySafari, R.raw.scope_connect, 1.0f, skySafari.settings);

                if (skySafari.scopeControlViewController != null)
                    skySafari.scopeControlViewController.connectionChanged();


                UserObservingStatus status = SCParseUser.currentUser().getUserObservingStatus();

                if (status != null)
                    status.observingStatusUpdate();

                // For CELESTRON_AUX, a tracking-rate setting of 2 gives mode 1, 3 gives mode 2,
                // and anything else gives mode 0. Tracking is on whenever the rate is non-zero,
                // and alignMode is 0 only for alignment type 0. For example, rate 3 gives tracking
                // on in mode 2.
                if (settings.getDeviceProtocolType() == ScopeType.CELESTRON_AUX)
                {
                    int trackingRate = settings.getScopeCETrackingRate();
                    int mode = 0;

                    if (trackingRate == 2)
                        mode = 1;
                    else if (trackingRate == 3)
                        mode = 2;

                    int alignMode = settings.getScopeCEAlignmentType() == 0 ? 0 : 1;

                    TelescopeConfig cfg = new TelescopeConfig();
                    Telescope.getTelescopeConfiguration(cfg);
                    boolean bFancyMount = false;

                    // The wedge flag comes from one setting when the mount reports either
                    // capability flag, and from another setting when it reports neither.
                    if (cfg.telCanDoStarSenseB || cfg.telCanDoStarSenseAutoGuiderB)
                        bFancyMount = true;

                    boolean wedgeAlignment;

                    if (bFancyMount)
                        wedgeAlignment = settings.isScopeCEStarSenseWedgeEnabled();
                    else
                        wedgeAlignment = settings.isScopeCEWedgeAlignment();

                    // The result overwrites telError, but localTelError was copied earlier, so it
                    // does not change which listener call is made below.
                    telError = Telescope.celestronOnConnect(settings.getScopeCETrackingRate() != 0,
                            mode,
                            alignMode,
                            settings.isScopeCECordWrapEnabled(),
                            settings.getScopeCESlewLimitMin(),
                            settings.getScopeCESlewLimitMax(),
                            settings.isScopeCETrackRAOnly(),
                            wedgeAlignment,
                            settings.isScopeCEStarSenseUsePreciseGoto());

                    skySafari.scopeControlViewController.handleSSAGTrackingStatus();

                    skySafari.scopeControlViewController.connectionChangedB();
                }
                if (settings.getDeviceProtocolType() == ScopeType.CELESTRON_AUX)
                {
                    // Automatically find out minimum and maximum positions

                    if (Telescope.doesFocusMotor())
                    {
                        // The focuser limits are read at connect time, starting from 0 and 60000.
                        // The position is read only if the focuser is calibrated. If it is neither
                        // calibrated nor calibrating, the user is offered a calibration.
                        MutableInt min = new MutableInt(0);
                        MutableInt max = new MutableInt(60000);
                        Telescope.celestronAuxFocuserGetMinMaxPositions(min, max);
                        settings.setScopeFocusMotorPositionMin(min.value);
                        settings.setScopeFocusMotorPositionMax(max.value);
                        if (Telescope.celestronAuxFocuserIsCalibrated())
                        {
                            MutableInt currentPos = new MutableInt(settings.getScopeFocusMotorPosition());
                            Telescope.celestronAuxFocuserGetPosition(currentPos);
                            settings.setScopeFocusMotorPosition(currentPos.value);
                        }

                        if (!Telescope.celestronAuxFocuserIsCalibrated() &&
                            !Telescope.celestronAuxFocuserIsCalibrating()) {

                           DialogInterface.OnClickListener dlgCB = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                   if (which == DialogInterface.BUTTON_POSITIVE) {
                                       Telescope.celestronAuxFocuserStartCalibration();
                                   }
                                }
                           };
                           String title = skySafari.getString(R.string.focuser_not_calibrated_alert_title);
                           String message = skySafari.getString(R.string.focuser_not_calibrated_alert_message);
                           String ok = skySafari.getString(R.string.focuser_not_calibrated_alert_ok_button);
                           String cancel = skySafari.getString(R.string.focuser_not_calibrated_alert_cancel_button);

                           Utility.showAlertOKCancel(skySafari, title, message, ok, cancel, dlgCB);
                        }
                    }

                    // Setting the readout rate to 2 makes the timer period 1000 / 2 = 500 ms.
                    settings.setScopeReadoutRate(2);

                    // If the mount still needs alignment, the chart is unlocked and the timer is
                    // started here. Otherwise the chart pans to the telescope.
                    if (skySafari.scopeControlViewController.getCENeedsAlignment())
                    {
                        skySafari.scopeControlViewController.updateAlignStatus();
                        SkyChart.setTelescopeLocked(false);
                        startScopeTimer();
                    } else
                        skySafari.chartView.startPanToTelescope();

                    SkyChart.setDrawNakedEyeObjectsOnly(false);
                } else if (settings.getDeviceProtocolType() == ScopeType.CELESTRON_ORIGIN_SCOPE)
                {
                    // Only the minimum slew limit is passed for an Origin scope.
                    Telescope.celestronOriginOnConnect(settings.getScopeCESlewLimitMin());
                } else if (settings.getDeviceProtocolType() == ScopeType.CELESTRON_STARSENSE_EXPLORER)
                {
                    if (SkyBoxUnlockFragment.isUnlocked() && null != skySafari.starSenseController)
                    {
                        skySafari.starSenseController.installSkyBoxCamera();
                    }
                    SkyChart.setSelectedObjectLocked(false);
                    SkyChart.setTelescopeLocked(false);
                    // The chart coordinate setting is switched to 2 if it is not already 2, and
                    // the timer is started.
                    if (SkyChart.getCoordinates() != 2)
                    {
                        SkyChart.setCoordinates(2);
                    }
                    startScopeTimer();
                } else
                {
                    skySafari.chartView.startPanToTelescope();
                }
            }
        }
        else if (localTelError == -10)
        {

            // For -10, the message is chosen first by build type and then by protocol.
            String fail;
            if (SkySafariApp.CELESTRON_ORIGIN)
                fail = SkySafariApp.appName() + skySafari.getString(R.string.origin_wirelessconnperscopeerror);
            else if (settings.getDeviceProtocolType() == ScopeType.CELESTRON_AUX)
                fail = SkySafariApp.appName() + skySafari.getString(R.string.skysafari_wirelessconnperscopeerror);
            else
                fail = SkySafariApp.appName() + skySafari.getString(R.string.skysafari_wirelessconnectionbluetootherror);
            boolean bluetoothMsg = SkySafariApp.DOES_NETWORK_DISCOVERY;

            Utility.showAlert(skySafari, skySafari.getString(R.string.skysafari_connectionfailure), fail, null);
            SkySafariAudio.getInstance().playInterfaceSound(skySafari, R.raw.scope_error, 1.0f, skySafari.settings);
        }
        else
        {
            // Any other non-zero code closes a link that is still open, so the layer is left
            // closed.
            if (Telescope.isTelescopeOpen())
                Telescope.closeTelescope();

            String fail = SkySafariApp.appName() + skySafari.getString(R.string.skysafari_scopenotrespondingerror);
            Utility.showAlert(skySafari, skySafari.getString(R.string.skysafari_connectionfailure), fail, null);
            SkySafariAudio.getInstance().playInterfaceSound(skySafari, R.raw.scope_error, 1.0f, skySafari.settings);
        }

        // Both flags are cleared on every outcome, so a new attempt can start.
        reconnectScope = false;
        connectingScope = false;

        if (skySafari.scopeControlViewController != null)
        {
            skySafari.scopeControlViewController.enableButtons();
            skySafari.scopeControlViewController.updateScopeController();
        }

        skySafari.settings.setRealTime(true);

        if (skySafari.scopeControlViewController != null && Telescope.isTelescopeOpen())
        {
            skySafari.scopeControlViewController.setScopeMotionRate(settings.getScopeMotionRate());
        }

        // Three outcomes: opened; failed, with the non-zero code; or closed when the encoder-steps
        // check rejected a successful open.
        if (connectionOpened)
            callTelescopeConnectionListenersConnectionOpened();
        else if (localTelError != 0)
            callTelescopeConnectionListenersConnectionFailedWithError(localTelError);
        else
            callTelescopeConnectionListenersConnectionClosed(false);
    }

    /**
     * Creates the Handler and its task the first time, then starts the timer only if it is not
     * already running. The period is 1000 / readout rate, in integer milliseconds; for example,
     * rate 3 gives 333. The rate must be non-zero, because it is used as an integer divisor.
     */
    public void startScopeTimer()
    {
        SkySafariActivity skySafari = SkySafariActivity.currentInstance;

        if (scopeUpdateTimer == null)
        {
            // new Handler() binds to the calling thread's Looper; the callers in this class run on
            // the UI thread.
            scopeUpdateTimer = new Handler();

            scopeUpdateTimerTask = new Runnable()
            {
                @Override
                public void run()
                {
                    // The running flag is checked inside the task, so a post that was already
                    // queued when stopScopeTimer ran does nothing.
                    if (scopeUpdateTimerRunning)
                    {
                        updateScope();
                        if (SkySafariActivity.currentInstance != null)
                            scopeUpdateTimer.postDelayed(scopeUpdateTimerTask, 1000 / SkySafariActivity.currentInstance.getSelectedScopeSettings().getScopeReadoutRate());
                    }
                }
            };
        }

        if (!scopeUpdateTimerRunning && scopeUpdateTimer != null)
        {
            scopeUpdateTimerRunning = true;

            scopeUpdateTimer.postDelayed(scopeUpdateTimerTask, 1000 / skySafari.getSelectedScopeSettings().getScopeReadoutRate());
        }
    }

    /**
     * Removes the pending post and keeps the Handler for the next start.
     */
    public void stopScopeTimer()
    {
        if (scopeUpdateTimerRunning)
        {
            scopeUpdateTimerRunning = false;

            if (scopeUpdateTimer != null)
                scopeUpdateTimer.removeCallbacks(scopeUpdateTimerTask);
        }
    }

    /**
     * Closes in background mode are ignored. A foreground close in a CELESTRON_ORIGIN build clears
     * foundOriginConnection and pauses Origin message listening.
     */
    @Override
    public void telescopeConnectionClosed(boolean backgroundMode)
    {
        if (backgroundMode)
            return;

        if (SkySafariApp.CELESTRON_ORIGIN)
        {
            foundOriginConnection = false;
            SkySafariAppOrigin.getInstance().pauseOriginMessageListening();
        }
    }

    @Override
    public void telescopeConnectionFailedWithError(int error) {
    }

    /**
     * In CELESTRON_ORIGIN builds, message listening is resumed, the message callback is registered
     * and a version request is sent.
     */
    @Override
    public void telescopeConnectionOpened()
    {
        if (SkySafariApp.CELESTRON_ORIGIN)
        {
            SkySafariAppOrigin.getInstance().resumeOriginMessageListening();
            SkySafariAppOrigin.getInstance().addOriginMessageCallbackListener();
            OriginApi.send_SystemGetVersion();
        }
    }

    @Override
    public void telescopeConnectionOpening()
    {

    }

    /**
     * Same flow as the success path of updateScope, but without the data lock or failure counting.
     * On a good read it sets the Julian date to the current UTC and copies RA and Dec into the
     * chart only when they changed, re-centring if the chart is locked to the telescope.
     */
    public void updateCelestronOrigin()
    {
        if (Telescope.isTelescopeOpen() && !connectingScope)
        {
            telError = Telescope.readTelescope(new MutableDouble(), new MutableDouble());

            if (telError == 0)
            {
                if (SkySafariActivity.currentInstance != null && SkySafariActivity.currentInstance.scopeControlViewController != null)
                    SkySafariActivity.currentInstance.scopeControlViewController.updateScopeController();

                Telescope.setJulianDate(AstroLib.AACurrentUTC());

                double ra = Telescope.getTelescopeRA();
                double dec = Telescope.getTelescopeDec();

                if (ra != SkyChart.getTelescopeRA() || dec != SkyChart.getTelescopeDec())
                {
                    SkyChart.setTelescopeRA(ra);
                    SkyChart.setTelescopeDec(dec);

                    if (SkyChart.getTelescopeLocked())
                        SkyChart.centerTelescope();

                    SkySafariActivity.currentInstance.centerCoordsChanged();
                    SkySafariActivity.currentInstance.chartView.setNeedsDisplay();
                }
            }
        }
    }

    /**
     * One timer tick. skyDataLock is held for the whole body and released in finally, even if
     * something throws. The method reads the mount, runs the CELESTRON_AUX extras, and then either
     * updates the chart on a good read or counts the failure.
     */
    public void updateScope()
    {
        SkySafariActivity skySafari = SkySafariActivity.currentInstance;

        if (skySafari == null || skySafari.chartView == null)
            return;

        ChartView.skyDataLock.lock();

        try
        {
            if (Telescope.isTelescopeOpen() && !connectingScope)
            {
                // The two output holders are discarded; the position is read afterwards through
                // getTelescopeRA and getTelescopeDec.
                int readResult = Telescope.readTelescope(new MutableDouble(), new MutableDouble());

                EquipmentSettings settings = skySafari.getSelectedScopeSettings();
                if (settings.getDeviceProtocolType() == ScopeType.CELESTRON_AUX)
                {
                    // The CELESTRON_AUX update runs before the read result is checked, so it also
                    // runs on ticks where the read failed.
                    updateCelestronAuxScope();

                    skySafari.settings.applyFOVs();
                }
                if (readResult == 0)
                {
                    failedUpdates = 0;

                    if (skySafari.scopeControlViewController != null)
                        skySafari.scopeControlViewController.updateScopeController();

                    Telescope.setJulianDate(AstroLib.AACurrentUTC());

                    double ra = Telescope.getTelescopeRA();
                    double dec = Telescope.getTelescopeDec();

                    // Exact comparison, so the chart is redrawn and the observing status updated
                    // only when the position actually changed.
                    if (ra != SkyChart.getTelescopeRA() || dec != SkyChart.getTelescopeDec())
                    {
                        SkyChart.setTelescopeRA(ra);
                        SkyChart.setTelescopeDec(dec);

                        if (SkyChart.getTelescopeLocked())
                        {
                            SkyChart.centerTelescope();
                            skySafari.centerCoordsChanged();
                        }

                        skySafari.chartView.setNeedsDisplay();

                        UserObservingStatus status = SCParseUser.currentUser().getUserObservingStatus();

                        if (status != null)
                            status.observingStatusSetRaDecToTelescopeRaDec();

                        final int telType = Telescope.getTelescopeType();

                        // Send a move message every 1000ms.
                        if ((telType == 70 || telType == 62) && skySafari.scopeControlViewController != null)
                        {
                            // For example, if the last move was sent at time 0, the next one goes
                            // out on the first tick after 1000 ms. Because lastMoveTick is 0 after
                            // a stop, the first tick of a new move sends at once.
                            if (skySafari.scopeControlViewController.isMoving() && System.currentTimeMillis() - lastMoveTick > 1000)
                            {
                                Telescope.moveTelescope(Telescope.getMotionDirection(), true);
                                lastMoveTick = System.currentTimeMillis();
                            } else if (!skySafari.scopeControlViewController.isMoving())
                                lastMoveTick = 0;
                        }
                    }
                } else
                {
                    // One or two failures in a row are tolerated. The third disconnects, which
                    // also stops this timer, offers a reconnect through connectScope, and resets
                    // the count.
                    failedUpdates++;

                    if (failedUpdates > 2)
                    {
                        disconnectScope();



                        DialogInterface.OnClickListener clickHandler = new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                if (id == DialogInterface.BUTTON_POSITIVE)
                                {
                                    connectScope();
                                }
                            }
                        };

                        String connectMode = skySafari.getString(R.string.generic_app_connect);
                        String cancelMode = skySafari.getString(R.string.generic_app_cancel);

                        SSAlertDialogBuilder adb = new SSAlertDialogBuilder(skySafari);
                        String failedStr = skySafari.getString(R.string.skysafari_connectionfailure);
                        adb.setTitle(failedStr);
                        adb.setMessage(R.string.skysafari_telescopenotresponding);
                        adb.setNegativeButton(cancelMode, clickHandler);
                        adb.setPositiveButton(connectMode, clickHandler);
                        adb.show();

                        SkySafariAudio.getInstance().playInterfaceSound(skySafari, R.raw.scope_error, 1.0f, skySafari.settings);

                        failedUpdates = 0;
                    }
                }
            }
        } finally
        {
            ChartView.skyDataLock.unlock();
        }
    }

    /**
     * Stores the address and port 80 in both the settings and Telescope, then continues through
     * connectToOriginUsingCurrentConnection.
     */
    void connectToOriginAtIPAddress(String ipAddress) {
        Log.d(TAG, "connectToOriginAtIpAddress " + ipAddress);
        EquipmentSettings settings = SkySafariActivity.currentInstance.getSelectedScopeSettings();
        settings.setDeviceCommIPAddress(ipAddress);
        settings.setDeviceCommPortNum(80);

        Telescope.setDeviceIPAddressAndPort(ipAddress, 80);

        connectToOriginUsingCurrentConnection();
    }

    /**
     * Shows the alert and reports error -10 to listeners. It does not clear connectingScope; the
     * callers in this class clear it before calling.
     */
    public void handleOriginAdHocWiFiConnectionFailure()
    {
        String title = SkySafariActivity.currentInstance.getString(R.string.origin_automatic_telescope_wifi_connection_failed);
        String message = String.format(
                (SkySafariActivity.currentInstance.getString(R.string.origin_automatic_connection_failed_message)),
                SkySafariApp.appName(), Origin.ORIGIN_WIFI_FORMAT_PREFIX);
        Utility.showAlert(SkySafariActivity.currentInstance, title, message, null);
        callTelescopeConnectionListenersConnectionFailedWithError(-10);
        SkySafariActivity.currentInstance.updateUIForOriginState();
    }

    /**
     * Probes the fixed local address on a background thread and falls back to single-device
     * discovery, called with 11000. On the main thread, a found address is remembered and
     * connected to; otherwise the failure alert is shown.
     */
    public void handleOriginAdHocWiFiConnectionSuccess()
    {
        Executors.newSingleThreadExecutor().execute(() ->
        {
            String address = testOriginDirectConnectWithSkyQLinkAddress();

            // Fall back to device discovery
            if (address == null)
            {
                address = DeviceDiscovery.AutoDetectOriginDevice(11000);
            }

            // run on UI thread
            String finalAddress = address;
            new Handler(Looper.getMainLooper()).post(() ->
            {
                if (finalAddress != null)
                {
                    SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance).edit();
                    preferencesEditor.putString(LAST_SUCCESSFULL_ORIGIN_WIFI, finalAddress);
                    preferencesEditor.apply();
                    foundOriginConnection = true;
                    SkySafariActivity.currentInstance.updateUIForOriginState();
                    connectToOriginAtIPAddress(finalAddress);
                }
                else
                {
                    SkySafariActivity.currentInstance.updateUIForOriginState();
                    handleOriginAdHocWiFiConnectionFailure();
                }
            });
        });
    }

    /**
     * Clears connectingScope and refreshes the UI, then sets the WebSocket URL for the current
     * address. connectScope then sets connectingScope again and opens on a worker thread.
     */
    void connectToOriginUsingCurrentConnection() {
        connectingScope = false;
        SkySafariActivity.currentInstance.updateUIForOriginState();
        Telescope.setTelescopeWebSocketURL(SkySafariAppOrigin.getInstance().originWebSocketURLString());
        connectScope();
    }

    /**
     * Requests a Wi-Fi network by SSID with a WPA2 passphrase. When it becomes available, the
     * process is bound to it and the handler gets true. The first time it is unavailable, the user
     * is asked for a password and the request retried; after that, or if the dialog is cancelled,
     * the user is sent to pick the network by hand.
     */
    void switchToSSID(final String ssid, final String pwd, final CompletionHandler completionHandler)
    {
        Executors.newSingleThreadExecutor().execute(() ->
        {
            WifiNetworkSpecifier wifiNetworkSpecifier = new WifiNetworkSpecifier.Builder()
                    .setSsid(ssid)
                    .setWpa2Passphrase(pwd)
                    .build();
            // Removing the INTERNET capability lets a network without internet access, such as the
            // scope's own, satisfy the request.
            NetworkRequest networkRequest = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(wifiNetworkSpecifier)
                    .build();

            final ConnectivityManager connectivityManager = (ConnectivityManager) SkySafariActivity.currentInstance.getSystemService(Context.CONNECTIVITY_SERVICE);


            ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback()
            {
                @Override
                public void onAvailable(Network network)
                {
                    super.onAvailable(network);

                    if (numTimesAskedForPassword > 0)
                        OriginDirectConnectFragment.storeDirectConnectWiFiPasswordForSSID(ssid, pwd);

                    searchingForOriginNetworksForAdHocConnection = false;
                    Log.d(TAG, "requestNetwork.onAvailable: " + ssid);
                    // Binding the process routes the app's sockets over the scope's network;
                    // onLost unbinds so traffic goes back to the default network.
                    connectivityManager.bindProcessToNetwork(network);

                    if (completionHandler != null)
                        completionHandler.done(true);
                }

                @Override
                public void onLost(Network network)
                {
                    super.onLost(network);
                    connectivityManager.bindProcessToNetwork(null);
                    Log.d(TAG, "requestNetwork.onLost " + ssid);
                }

                @Override
                public void onUnavailable()
                {
                    super.onUnavailable();
                    Log.d(TAG, "requestNetwork.onUnavailable: " + ssid);
                    // For example, the first onUnavailable raises the count from 0 to 1 and shows
                    // the dialog. If the retried request also fails, the count is 1, so the manual
                    // prompt appears instead.
                    if (numTimesAskedForPassword < 1)
                    {
                        numTimesAskedForPassword++;
                        String title = String.format(SkySafariActivity.currentInstance.getString(R.string.origin_connect_password_for_wi_fi_network_with_ssid_title), ssid);
                        String message = String.format(SkySafariActivity.currentInstance.getString(R.string.origin_connect_password_for_wi_fi_network_with_ssid_message), ssid);
                        WiFiPasswordDialog.show(title, message, pwd, new WiFiPasswordDialog.WiFiPasswordCompletionHandler()
                        {
                            @Override
                            public void done(boolean success, String passwordEntered)
                            {
                                if (success)
                                    switchToSSID(ssid, passwordEntered, completionHandler);
                                else
                                    promptManualDirectConnect(ssid, completionHandler);
                            }
                        });
                        return;
                    }

                    promptManualDirectConnect(ssid, completionHandler);
                }
            };
            // The callbacks run on the main looper, and the last argument is the request timeout
            // in milliseconds; when it expires, onUnavailable is called.
            connectivityManager.requestNetwork(networkRequest, networkCallback, new Handler(Looper.getMainLooper()), 11000);
        });
    }

    void promptManualDirectConnect(final String originID, final CompletionHandler completionHandler)
    {
        final String manufacturer = "Origin";
        final String title = String.format(SkySafariActivity.currentInstance.getString(R.string.connect_to_wifi_title), manufacturer);
        final String message = String.format(SkySafariActivity.currentInstance.getString(R.string.connect_to_wifi_message), originID, manufacturer);
        promptManualSsidConnect(title, message, completionHandler);
    }

    /**
     * Positive opens the system Wi-Fi settings and reports true at once, before any network has
     * been joined; attemptDirectConnectToOriginScopeAdHocWifi checks the actual SSID afterwards.
     * The dialog can be cancelled only when there is no handler, so a handler always receives a
     * result.
     */
    void promptManualSsidConnect(final String title, final String message, final CompletionHandler completionHandler)
    {
        Utility.showAlertOKCancel(SkySafariActivity.currentInstance, title, message,
                SkySafariActivity.currentInstance.getString(R.string.origin_select_wi_fi),
                SkySafariActivity.currentInstance.getString(R.string.generic_app_cancel),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        if (id == DialogInterface.BUTTON_POSITIVE)
                        {
                            Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                            SkySafariActivity.currentInstance.startActivity(intent);
                            if (completionHandler != null)
                                completionHandler.done(true);
                        }
                        else // cancel button tapped
                        if (completionHandler != null)
                            completionHandler.done(false);
                    }
                }
        ).setCancelable(completionHandler == null);
    }

    /**
     * Probes the fixed Origin.ORIGIN_LOCAL_IP on ORIGIN_HTTP_PORT and returns it, or null if it
     * does not answer. The probe blocks, so it is called only from background executors.
     */
    String testOriginDirectConnectWithSkyQLinkAddress()
    {
        String ip = Origin.ORIGIN_LOCAL_IP;
        Log.d(TAG, "connectOrigin: checking connection to " + Utility.currentNetworkSSID() + " at " + ip);
        if (DeviceConnection.TestDeviceTCPSocket(ScopeType.CELESTRON_ORIGIN_SCOPE, ip, Origin.ORIGIN_HTTP_PORT) == DeviceConnection.DVC_NO_ERROR)
            return ip;
        Log.d(TAG, "connectOrigin: failed to direct connect to " + Utility.currentNetworkSSID() + " at " + ip);
        return null;
    }

}
