package com.norvelin.skysafari;

import static com.norvelin.skysafari.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import com.norvelin.alpaca.ApiClient;
import com.norvelin.alpaca.api.AscomMethodsCommonToAllDevicesApi;
import com.norvelin.alpaca.api.CameraSpecificMethodsApi;
import com.norvelin.alpaca.model.IntegerResponse;
import com.norvelin.skysafari.scope.DeviceConnectionDiscovery;
import com.norvelin.skysafari.scparse.EquipmentSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import stubs.server.WebServices;

/** Alpaca and SmartEye cameras, from the main screen's camera button, against the stand-in device. */
@RunWith(RobolectricTestRunner.class)
public class CamerasTest {
    private SkySafariActivity main;
    private int port;

    @Before
    public void setUp() throws Exception {
        WebServices.start();
        port = new URL(WebServices.baseUrl()).getPort();
        main = AppTestSupport.startMainScreen();
    }

    /** The camera connection is app-wide (static): each test starts without one. */
    @After
    public void tearDown() {
        SkySafariAppCamera control = SkySafariActivity.getCameraControl();
        if (control.getCameraConnection() != null) {
            control.disconnectCamera();
            control.setCameraConnection(null);
        }
    }

    /** An Alpaca camera preset at the stand-in's typed address (discovery is not used). */
    private EquipmentSettings alpacaCameraAtStandIn() {
        EquipmentSettings settings = EquipmentSettings.createDefaultEquipmentSettings().initForAlpacaWithDeviceType("camera");
        settings.setDeviceAutoDetectType(DeviceConnectionDiscovery.ManualIPAndPort);
        settings.setDeviceCommIPAddress("127.0.0.1");
        settings.setDeviceCommPortNum(port);
        return settings;
    }

    /** A property of the stand-in camera as the device reports it (its JSON Value). */
    private static String deviceValue(String property) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(WebServices.baseUrl()
                    + "/api/v1/camera/0/" + property + "?ClientID=1&ClientTransactionID=1").openConnection();
            String body = new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            return new org.json.JSONObject(body).get("Value").toString();
        } catch (Exception e) {
            return "error " + e;
        }
    }

    private CameraFragment openCameraScreen() throws Exception {
        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarCamera);
        AppTestSupport.idle(200);
        assertTrue("the camera screen is on top", AppTestSupport.topFragment() instanceof CameraFragment);
        return (CameraFragment) AppTestSupport.topFragment();
    }

    /** Taps a button of the camera screen once the screen has enabled it (after the device's status). */
    private static void click(CameraFragment fragment, int id) throws Exception {
        View button = fragment.getView().findViewById(id);
        waitFor("button enabled: " + fragment.getResources().getResourceEntryName(id), 8000, button::isEnabled);
        button.performClick();
    }

    @Test
    public void cameraButtonWithoutPresetOffersTheImagerConfiguration() throws Exception {
        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarCamera);
        AppTestSupport.idle(200);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        assertFalse(AppTestSupport.topFragment() instanceof CameraFragment);

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(200);
        assertTrue(AppTestSupport.topFragment() instanceof EquipmentSettingsListFragment);
        EquipmentSettingsListFragment list = (EquipmentSettingsListFragment) AppTestSupport.topFragment();
        assertTrue("the list shows camera presets", list.cameraAndImagerSettings);

        // "New" starts the imager wizard with a camera preset.
        list.getView().findViewById(R.id.sessions_createNewBtn).performClick();
        AppTestSupport.idle(200);
        assertTrue(AppTestSupport.topFragment() instanceof ImagerConfigurationFragment);
    }

    @Test
    public void alpacaCameraConnectsStacksDownloadsAndDisconnects() throws Exception {
        main.setSelectedCameraSettings(alpacaCameraAtStandIn());
        CameraFragment fragment = openCameraScreen();
        SkySafariAppCamera control = SkySafariActivity.getCameraControl();
        AlpacaCamera camera = (AlpacaCamera) control.getCameraConnection();
        assertFalse(camera.isConnected());
        assertTrue("the picture has a height", fragment.touchImageView.getHeight() > 0);

        click(fragment, R.id.connectPauseResumeButton);
        waitFor("connection", 10000, control::isConnected);
        // The device's name is read after the connection is reported.
        waitFor("the device's name", 5000, () -> "Stand-in Camera".equals(camera.getNameForUI()));
        assertEquals(Integer.valueOf(0), camera.getDeviceNumber());
        waitFor("idle state", 5000, () -> camera.stateForUI() == ConnectedDevice.DeviceState.IDLE);

        // A 3 s exposure (longer than the app's 2 s status poll, so that the poll sees it exposing),
        // then stacking starts: the stand-in exposes, the app downloads the image when it is idle.
        AlpacaCamera.setExposureTimeForCamera(camera, 3);
        AppTestSupport.idle(100);
        click(fragment, R.id.startStopImagingButton);
        waitFor("an image", 20000, camera::cameraSnapShotAvailable);
        // The download hands the image to the screen through the main looper.
        AppTestSupport.idle(200);
        Bitmap image = fragment.imageBitmap;
        assertNotNull("the image is shown", image);
        assertEquals(32, image.getWidth());
        assertEquals(24, image.getHeight());

        // A solve of the image with the prompt's focal length ends with the solver's answer.
        click(fragment, R.id.imaging_plateSolve);
        AppTestSupport.idle(200);
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the solver's answer", 10000, () -> ShadowDialog.getLatestDialog() != prompt);
        assertEquals("Can't find enough stars", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        fragment.getView().findViewById(R.id.cameraDisconnectButton).performClick();
        AppTestSupport.idle(300);
        assertFalse(control.isConnected());
        assertEquals(-1, control.plateSolveFocalLengthForSession, 0);
    }

    @Test
    public void smartEyeCameraStartsPausesResumesAndTakesASnapshot() throws Exception {
        // A typed address: discovery is not used; the device's host is given with its port.
        EquipmentSettings settings = EquipmentSettings.createDefaultEquipmentSettings().initForSmartEye();
        settings.setDeviceAutoDetectType(DeviceConnectionDiscovery.ManualIPAndPort);
        settings.setDeviceCommIPAddress("127.0.0.1:" + port);
        main.setSelectedCameraSettings(settings);
        CameraFragment fragment = openCameraScreen();
        SkySafariAppCamera control = SkySafariActivity.getCameraControl();
        SmartEyeCamera camera = (SmartEyeCamera) control.getCameraConnection();
        android.widget.TextView status = fragment.getView().findViewById(R.id.statusString);

        click(fragment, R.id.connectPauseResumeButton);
        waitFor("connection", 10000, control::isConnected);
        waitFor("ready", 8000, () -> main.getString(R.string.camerafragment_ready_to_start).equals(status.getText().toString()));

        click(fragment, R.id.startStopImagingButton);
        waitFor("stacking", 8000, () -> camera.getState() == ConnectedDevice.DeviceState.IMAGE_STACKING);
        waitFor("the stacked image", 10000, () -> fragment.imageBitmap != null);

        click(fragment, R.id.connectPauseResumeButton);
        waitFor("paused", 8000, () -> main.getString(R.string.camerafragment_image_stacking_paused).equals(status.getText().toString()));
        assertTrue(camera.cameraCanResumeCapture());
        // The device busy in its astro camera mode offers Stop; back at the paused stack, which is
        // idle, the button starts a capture again and its label says so.
        Method updateUI = CameraFragment.class.getDeclaredMethod("updateUI");
        updateUI.setAccessible(true);
        com.norvelin.smarteye.model.Status pausedStatus = camera.cachedSmartEyeStatus;
        camera.cachedSmartEyeStatus = new com.google.gson.Gson().fromJson("{\"state\":\"ASTRO_CAMERA_MODE\",\"camera\":{\"subExposureTime\":10,\"totalAccumulatedTime\":0,\"canResumeStack\":true}}",
                com.norvelin.smarteye.model.Status.class);
        updateUI.invoke(fragment);
        android.widget.Button startStop = fragment.getView().findViewById(R.id.startStopImagingButton);
        assertTrue(startStop.getText().toString().startsWith(main.getString(R.string.camerafragment_stop)));
        camera.cachedSmartEyeStatus = pausedStatus;
        updateUI.invoke(fragment);
        assertEquals(main.getString(R.string.imagecapture_startimaging), startStop.getText().toString());

        click(fragment, R.id.connectPauseResumeButton);
        waitFor("stacking again", 8000, () -> camera.getState() == ConnectedDevice.DeviceState.IMAGE_STACKING);

        // A snapshot of the stack: the device answers with the image's path on its own host.
        java.util.concurrent.atomic.AtomicReference<String> snapshotURL = new java.util.concurrent.atomic.AtomicReference<>();
        camera.takeSnapshot((image, url, uuid, metadata, e) -> snapshotURL.set(e == null ? url : "error " + e));
        waitFor("the snapshot", 8000, () -> snapshotURL.get() != null);
        assertTrue(snapshotURL.get(), snapshotURL.get().matches("http://127\\.0\\.0\\.1:" + port + "/images/snapshot-\\d+\\.png"));
        assertTrue("the snapshot button is offered while stacking",
                fragment.getView().findViewById(R.id.saveImageButton).isEnabled());
    }

    @Test
    public void alpacaSettingsSetGainReadoutAndCooler() throws Exception {
        main.setSelectedCameraSettings(alpacaCameraAtStandIn());
        CameraFragment fragment = openCameraScreen();
        SkySafariAppCamera control = SkySafariActivity.getCameraControl();
        AlpacaCamera camera = (AlpacaCamera) control.getCameraConnection();
        click(fragment, R.id.connectPauseResumeButton);
        waitFor("connection", 10000, control::isConnected);
        waitFor("idle state", 5000, () -> camera.stateForUI() == ConnectedDevice.DeviceState.IDLE);

        click(fragment, R.id.cameraSettingsButton);
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof AlpacaSettingsFragment);
        View settings = AppTestSupport.topFragment().getView();
        // The stand-in gives its gains as a list: the menu row shows, the slider does not.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.alpaca_gain_menu_row).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.alpaca_gain_slider_row).getVisibility());

        // The cooler switch is sent to the device, which then reports it.
        View cooler = settings.findViewById(R.id.alpaca_cooler_switch);
        cooler.performClick();
        waitFor("cooler on", 5000, () -> Boolean.TRUE.equals(camera.getCoolerOn()));

        // Gain and readout mode are picked from the device's lists and sent to it.
        settings.findViewById(R.id.alpaca_gain_menu_row).performClick();
        AppTestSupport.idle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        waitFor("gain High on the device", 5000, () -> deviceValue("gain").equals("2"));
        settings.findViewById(R.id.alpaca_readout_mode_row).performClick();
        AppTestSupport.idle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        waitFor("readout mode Fast on the device", 5000, () -> deviceValue("readoutmode").equals("1"));
        waitFor("the mode shown", 5000, () -> "Fast".equals(((android.widget.TextView) settings.findViewById(R.id.alpaca_readout_mode_value)).getText().toString()));

        // An exposure above the device's maximum is refused with an alert naming that maximum.
        EditText exposure = settings.findViewById(R.id.alpaca_exposure_time_edit);
        exposure.setText("5000");
        exposure.getOnFocusChangeListener().onFocusChange(exposure, false);
        AppTestSupport.idle(200);
        String alert = ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(alert, alert.contains(String.format(java.util.Locale.US, "at most %.2f seconds", Double.parseDouble(deviceValue("exposuremax")))));
    }

    @Test
    public void alpacaSettingsReadBackANewSetpoint() throws Exception {
        main.setSelectedCameraSettings(alpacaCameraAtStandIn());
        CameraFragment fragment = openCameraScreen();
        AlpacaCamera camera = (AlpacaCamera) SkySafariActivity.getCameraControl().getCameraConnection();
        click(fragment, R.id.connectPauseResumeButton);
        waitFor("connection", 10000, SkySafariActivity.getCameraControl()::isConnected);
        click(fragment, R.id.cameraSettingsButton);
        AppTestSupport.idle(300);
        EditText setpoint = AppTestSupport.topFragment().getView().findViewById(R.id.alpaca_set_ccd_temp_edit);
        setpoint.setText("-10");
        setpoint.getOnFocusChangeListener().onFocusChange(setpoint, false);
        waitFor("the new setpoint in the camera's state", 5000, () -> Double.valueOf(-10).equals(camera.getSetCCDTemperature()));
    }

    @Test
    public void solvingAsksForTheFocalLengthFirst() throws Exception {
        main.setSelectedCameraSettings(alpacaCameraAtStandIn());
        CameraFragment fragment = openCameraScreen();
        SkySafariAppCamera control = SkySafariActivity.getCameraControl();
        AlpacaCamera camera = (AlpacaCamera) control.getCameraConnection();
        click(fragment, R.id.connectPauseResumeButton);
        waitFor("connection", 10000, control::isConnected);
        waitFor("idle state", 5000, () -> camera.stateForUI() == ConnectedDevice.DeviceState.IDLE);
        control.plateSolveFocalLengthForSession = -1;

        click(fragment, R.id.imaging_plateSolve);
        AppTestSupport.idle(200);
        Dialog prompt = ShadowDialog.getLatestDialog();
        EditText focalLength = prompt.findViewById(R.id.focalLengthEdit);
        assertEquals("600.0", focalLength.getText().toString());
        focalLength.setText("1000");
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(300);
        assertEquals(1000, control.plateSolveFocalLengthForSession, 0);

        // A new session (disconnect, connect) asks again.
        fragment.getView().findViewById(R.id.cameraDisconnectButton).performClick();
        AppTestSupport.idle(300);
        click(fragment, R.id.connectPauseResumeButton);
        waitFor("connection", 10000, control::isConnected);
        click(fragment, R.id.imaging_plateSolve);
        AppTestSupport.idle(200);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.focalLengthEdit));
    }

    // ---- rules ----

    @Test
    public void alpacaErrorNumbersBecomeExceptions() throws Exception {
        AlpacaCamera camera = new AlpacaCamera(main, alpacaCameraAtStandIn());
        assertNull(camera.checkAlpacaResponseError(AlpacaConnectedDevice.ALPACA_NO_ERROR, "ignored"));
        assertNull(camera.checkAlpacaResponseError(null, null));
        assertEquals("Property or method not implemented", camera.checkAlpacaResponseError(AlpacaConnectedDevice.ALPACA_NOT_IMPLEMENTED_ERROR, "driver text").getMessage());
        assertEquals("Invalid value", camera.checkAlpacaResponseError(AlpacaConnectedDevice.ALPACA_INVALID_VALUE_ERROR, null).getMessage());
        assertEquals("Not connected", camera.checkAlpacaResponseError(AlpacaConnectedDevice.ALPACA_NOT_CONNECTED_ERROR, null).getMessage());
        assertEquals("Invalid operation", camera.checkAlpacaResponseError(AlpacaConnectedDevice.ALPACA_INVALID_OPERATION_ERROR, null).getMessage());
        // Unspecified (0x4FF): the driver's text when it gave one.
        assertEquals("Sensor too hot", camera.checkAlpacaResponseError(AlpacaConnectedDevice.ALPACA_UNSPECIFIED_ERROR, "Sensor too hot").getMessage());
        assertEquals("Unspecified error", camera.checkAlpacaResponseError(AlpacaConnectedDevice.ALPACA_UNSPECIFIED_ERROR, "").getMessage());
        assertEquals("Driver says no", camera.checkAlpacaResponseError(AlpacaConnectedDevice.ALPACA_DRIVER_BASE, "Driver says no").getMessage());
        assertEquals("ALPACA device error (code: 0x450)", camera.checkAlpacaResponseError(0x450, null).getMessage());

        // Through the client against the stand-in: an unset gain index is refused with 0x401, and
        // each request's transaction id comes back.
        ApiClient client = new ApiClient();
        client.setBasePath(WebServices.baseUrl() + "/api/v1");
        CameraSpecificMethodsApi api = new CameraSpecificMethodsApi(client);
        new AscomMethodsCommonToAllDevicesApi(client).deviceTypeDeviceNumberConnectedPut("camera", 0, 7, 41, true);
        Exception refused = camera.deviceErrorFromResponseObject(api.cameraDeviceNumberGainPut(0, 7, 42, 9));
        assertEquals("Invalid value", refused.getMessage());
        assertNull(camera.deviceErrorFromResponseObject(api.cameraDeviceNumberGainPut(0, 7, 43, 2)));
        IntegerResponse gain = api.cameraDeviceNumberGainGet(0, 7, 44);
        assertNull(camera.deviceErrorFromResponseObject(gain));
        assertEquals(Integer.valueOf(2), gain.getValue());

        // Transaction ids: a new client starts at 1, and each request takes the next one.
        camera.setupAlpacaApiClientWithHost("127.0.0.1", port, 0);
        assertEquals(2, camera.nextTransactionID());
        assertEquals(3, camera.nextTransactionID());
        int clientId = camera.getClientID();
        assertTrue(clientId >= 1 && clientId <= 65535);
    }

    @Test
    public void gainIsAListOrARangeAndOnlyTheNewestRefreshPublishes() throws Exception {
        AlpacaCamera camera = new AlpacaCamera(main, alpacaCameraAtStandIn());
        java.util.concurrent.atomic.AtomicReference<Integer> none = new java.util.concurrent.atomic.AtomicReference<>(null);
        java.util.concurrent.atomic.AtomicBoolean ok = new java.util.concurrent.atomic.AtomicBoolean(false);
        java.util.concurrent.atomic.AtomicReference<Exception> noError = new java.util.concurrent.atomic.AtomicReference<>(null);
        // A list of numeric gains: the gain is the listed value at the index.
        camera.reportGainRefreshResult(0, null, new java.util.concurrent.atomic.AtomicReference<>(1),
                new java.util.concurrent.atomic.AtomicReference<>(java.util.List.of("100", "200", "400")), none, none, ok, noError);
        assertEquals(200.0, camera.getCurrentGain(), 0);
        // A list of names: the gain is the index.
        camera.reportGainRefreshResult(0, null, new java.util.concurrent.atomic.AtomicReference<>(2),
                new java.util.concurrent.atomic.AtomicReference<>(java.util.List.of("Low", "Medium", "High")), none, none, ok, noError);
        assertEquals(2.0, camera.getCurrentGain(), 0);
        // A range: no list, the gain is the value itself within min and max.
        camera.reportGainRefreshResult(0, null, new java.util.concurrent.atomic.AtomicReference<>(139),
                new java.util.concurrent.atomic.AtomicReference<>(null), new java.util.concurrent.atomic.AtomicReference<>(0),
                new java.util.concurrent.atomic.AtomicReference<>(300), ok, noError);
        assertNull(camera.getGainsArray());
        assertEquals(139.0, camera.getCurrentGain(), 0);
        assertEquals(0.0, camera.getGainMin(), 0);
        assertEquals(300.0, camera.getGainMax(), 0);

        // Against the stand-in: of two refreshes started one after the other, only the newer one
        // publishes; the older reports no success and changes nothing.
        main.setSelectedCameraSettings(alpacaCameraAtStandIn());
        SkySafariAppCamera control = SkySafariActivity.getCameraControl();
        control.connectToCamera();
        waitFor("connection", 10000, control::isConnected);
        AlpacaCamera connected = (AlpacaCamera) control.getCameraConnection();
        // The start-up refresh publishes first.
        waitFor("the start-up refresh", 8000, () -> connected.getGainsArray() != null);
        java.util.List<Boolean> results = new java.util.ArrayList<>();
        connected.refreshAlpacaCameraGainParameters((success, e) -> results.add(0, success));
        connected.refreshAlpacaCameraGainParameters((success, e) -> results.add(success));
        waitFor("both refreshes", 8000, () -> results.size() == 2);
        assertEquals(java.util.List.of(false, true), results);
        assertEquals(java.util.List.of("Low", "Medium", "High"), connected.getGainsArray());
    }

    @Test
    public void otherAlpacaDeviceClientsShareTheClientAndItsErrors() throws Exception {
        // The stand-in server has a camera only: each other device type's request reaches it
        // through the same ApiClient and comes back as an HTTP error (ApiException with the code).
        ApiClient client = new ApiClient();
        client.setBasePath(WebServices.baseUrl() + "/api/v1");
        java.util.List<java.util.concurrent.Callable<Object>> calls = java.util.List.of(
                () -> new com.norvelin.alpaca.api.DomeSpecificMethodsApi(client).domeDeviceNumberAzimuthGet(0, 1, 1),
                () -> new com.norvelin.alpaca.api.SwitchSpecificMethodsApi(client).switchDeviceNumberGetswitchGet(0, 0, 1, 2),
                () -> new com.norvelin.alpaca.api.CoverCalibratorSpecificMethodsApi(client).covercalibratorDeviceNumberBrightnessGet(0, 1, 3),
                () -> new com.norvelin.alpaca.api.ObservingConditionsSpecificMethodsApi(client).observingconditionsDeviceNumberCloudcoverGet(0, 1, 4));
        for (java.util.concurrent.Callable<Object> call : calls) {
            try {
                call.call();
                throw new AssertionError("the stand-in has no such device");
            } catch (com.norvelin.alpaca.ApiException e) {
                assertEquals(400, e.getCode());
                assertTrue(e.getResponseBody().startsWith("No such device"));
            }
        }
    }

    @Test
    public void imageBytesAreDecodedForEachElementType() throws Exception {
        Method parse = AlpacaImageHelper.class.getDeclaredMethod("parseImageBytes", byte[].class);
        parse.setAccessible(true);
        // Transmission types: 1 Int16, 2 Int32, 6 Byte, 8 UInt16; a 2x1 image, values 0 and max.
        int[][] cases = {{1, 2}, {2, 4}, {6, 1}, {8, 2}};
        for (int[] c : cases) {
            ByteBuffer b = ByteBuffer.allocate(44 + 2 * c[1]).order(ByteOrder.LITTLE_ENDIAN);
            b.putInt(1).putInt(0).putInt(0).putInt(0).putInt(44).putInt(2).putInt(c[0]).putInt(2).putInt(2).putInt(1).putInt(0);
            for (int v : new int[] {0, c[0] == 6 ? 255 : c[0] == 1 ? 32767 : c[0] == 8 ? 65535 : 100000}) {
                if (c[1] == 1) b.put((byte) v);
                else if (c[1] == 2) b.putShort((short) v);
                else b.putInt(v);
            }
            Bitmap bitmap = (Bitmap) parse.invoke(null, (Object) b.array());
            assertNotNull("type " + c[0], bitmap);
            assertEquals(2, bitmap.getWidth());
            assertEquals(1, bitmap.getHeight());
            assertTrue("type " + c[0] + " is stretched to black and white",
                    (bitmap.getPixel(0, 0) & 0xFF) == 0 && (bitmap.getPixel(1, 0) & 0xFF) == 255);
        }
        // An unknown element type or a header with an error number gives no image.
        ByteBuffer bad = ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN);
        bad.putInt(1).putInt(0x40B).putInt(0).putInt(0).putInt(44).putInt(2).putInt(2).putInt(2).putInt(1).putInt(1).putInt(0).putInt(5);
        assertNull(parse.invoke(null, (Object) bad.array()));
    }
}
