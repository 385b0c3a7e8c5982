package com.norvelin.skysafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ramotion.circlemenu.CircleMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;

/**
 * The main screen's controls, as a user works them: toolbar and menus, time flow, chart popups,
 * selection menus, graph, zoom and orbit, themes, compass and AR, share and the hardware keys.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenControlsTest {

    private static final SkyObjectID MARS = new SkyObjectID(1, 0, 4, 4, "Mars", SkyObject.TYPE_PLANET);

    private static void tap(SkySafariActivity main, String tag) throws InterruptedException {
        main.toolbar.handleTapForToolbarItem(tag);
        AppTestSupport.idle(300);
    }

    private static void select(SkySafariActivity main, SkyObjectID id) {
        SkyChart.setSelectedObject(id);
        main.updateSelectedObject();
    }

    /** The engine keeps its selection for the whole run: each test starts from none. */
    private static void deselect(SkySafariActivity main) {
        SkyObjectID none = new SkyObjectID();
        SkyObjectID.setNullSkyObjectID(none);
        select(main, none);
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Taps a control as a finger does: it has a size and lies on the screen. */
    private static void tapOnScreen(View v) {
        assertTrue(v.getWidth() > 0 && v.getHeight() > 0);
        assertTrue("on screen", v.getGlobalVisibleRect(new Rect()));
        assertTrue(v.performClick());
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void menuButtonOpensOverflowMenuWhoseItemsRunTheirTools() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        SkySafariActivityToolbar toolbar = main.toolbar;

        // The items past the toolbar's room overflow into the main menu, hidden ones included.
        ArrayList<SkySafariActivityToolbar.ToolbarIconVisibility> overflow = toolbar.getOverflowToolbarItems();
        int max = toolbar.getMaxToolbarIconsForCurrentOrientationAndSKU();
        int visibleBefore = 0;
        for (SkySafariActivityToolbar.ToolbarIconVisibility item : toolbar.getToolbarIconOrderAndVisibility()) {
            if (item.visible) {
                visibleBefore++;
            }
            if (visibleBefore <= max) {
                assertFalse(overflow.contains(item));
            }
        }
        assertFalse("this edition has more tools than the toolbar holds", overflow.isEmpty());

        tap(main, SkySafariActivityToolbar.kToolbarMenu);
        assertTrue(AppTestSupport.topFragment() instanceof MainMenuFragment);
        LinearLayout items = AppTestSupport.topFragment().getView().findViewById(R.id.main_menu_items_container);
        View fullScreenItem = items.findViewWithTag(SkySafariActivityToolbar.kToolbarFullScreen);
        assertNotNull("an overflowing tool is a menu item", fullScreenItem);
        assertEquals(toolbar.getTitleForToolbarItem(SkySafariActivityToolbar.kToolbarFullScreen, true),
                ((TextView) fullScreenItem).getText().toString());

        // A menu item runs its tool and closes the menu.
        fullScreenItem.performClick();
        AppTestSupport.idle(300);
        assertFalse(AppTestSupport.topFragment() instanceof MainMenuFragment);
        assertEquals(View.GONE, main.findViewById(R.id.main_toolbar).getVisibility());
        tap(main, SkySafariActivityToolbar.kToolbarFullScreen);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_toolbar).getVisibility());

        // The Menu button, and the hardware Menu key, close the menu they opened.
        tap(main, SkySafariActivityToolbar.kToolbarMenu);
        assertTrue(AppTestSupport.topFragment() instanceof MainMenuFragment);
        tap(main, SkySafariActivityToolbar.kToolbarMenu);
        assertNull(AppTestSupport.topFragment());
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof MainMenuFragment);
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        AppTestSupport.idle(500);
        assertNull(AppTestSupport.topFragment());
    }

    @Test
    public void toolbarHidesUnwantedToolsAndKeepsSettings() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        SkySafariActivityToolbar toolbar = main.toolbar;
        ArrayList<SkySafariActivityToolbar.ToolbarIconVisibility> items = new ArrayList<>(toolbar.getToolbarIconOrderAndVisibility());
        // Search hidden, Settings hidden: Search goes, Settings is forced back.
        for (SkySafariActivityToolbar.ToolbarIconVisibility item : items) {
            if (item.toolbarIconTag.equals(SkySafariActivityToolbar.kToolbarSearch) || item.toolbarIconTag.equals(SkySafariActivityToolbar.kToolbarSettings)) {
                item.visible = false;
            }
        }
        toolbar.setToolbarIconOrderAndVisibility(items);
        assertEquals(View.GONE, toolbar.buttonForTag(SkySafariActivityToolbar.kToolbarSearch).getVisibility());
        int shown = 0;
        ViewGroup container = main.findViewById(R.id.main_toolbar_content);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
                shown++;
            }
        }
        assertTrue(shown <= toolbar.getMaxToolbarIconsForCurrentOrientationAndSKU() + 1);
        String saved = PreferenceManager.getDefaultSharedPreferences(main).getString(SkySafariActivityToolbar.TOOLBAR_CONFIGURATION_KEY, "");
        assertTrue(saved.contains("0" + SkySafariActivityToolbar.kToolbarSearch + ";"));

        toolbar.resetToolbarConfigurationToDefaults();
        toolbar.layoutToolbarIcons();
        for (SkySafariActivityToolbar.ToolbarIconVisibility item : toolbar.getToolbarIconOrderAndVisibility()) {
            assertTrue(item.visible);
        }
    }

    @Test
    public void observeButtonOpensObserveMenuThatClosesAfterATap() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        tap(main, SkySafariActivityToolbar.kToolbarObserving);
        PopupWindow menu = latestPopup();
        assertNotNull(menu);
        assertTrue(menu.isShowing());
        View content = menu.getContentView();
        // The full edition has every observing screen, the telescope and the camera.
        for (int id : new int[]{R.id.observeMenu_eventsFinderBtn, R.id.observeMenu_plannerBtn, R.id.observeMenu_observingListsBtn,
                R.id.observeMenu_scopeDisplayBtn, R.id.observeMenu_cameraConfigBtn, R.id.observeMenu_equipmentBtn}) {
            assertEquals(View.VISIBLE, content.findViewById(id).getVisibility());
        }
        // The chart's buttons step back while the menu is open, and come back with its close.
        assertEquals(0f, main.zoomButtons.getAlpha(), 0f);
        content.findViewById(R.id.observeMenu_imageGalleryBtn).performClick();
        AppTestSupport.idle(300);
        assertFalse(menu.isShowing());
        assertEquals(1f, main.zoomButtons.getAlpha(), 0f);
        assertTrue(AppTestSupport.topFragment() instanceof PhotoGalleryFragment);
    }

    @Test
    public void timeFlowRunsStopsStepsAndChangesUnits() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        TimeFlow timeFlow = main.timeFlow;
        tap(main, SkySafariActivityToolbar.kToolbarTimeFlow);
        assertEquals(View.VISIBLE, timeFlow.getVisibility());

        // Units: the multiplier button opens the units panel; "days" and a typed 2 step two days.
        main.findViewById(R.id.timeflow_multiplier_button).performClick();
        AppTestSupport.idle(200);
        assertTrue(timeFlow.isTimeFlowUnitsViewVisible());
        ListView units = main.findViewById(R.id.timeFlowUnits_unitsList);
        int dayRow = TimeFlowUnitsController.rowForTimeFlowIndex(2);
        units.performItemClick(units.getChildAt(dayRow), dayRow, dayRow);
        main.findViewById(R.id.timeFlowUnits_2Button).performClick();
        assertEquals(2, main.settings.getTimeFlowIndex());
        assertEquals(2.0f, main.settings.getTimeFlowMultiplier(), 0f);
        assertEquals(2.0, timeFlow.currentTimeStepInJulianDays(), 1e-9);

        double jd = SkyChart.getJulianDate();
        tapOnScreen(main.findViewById(R.id.timeflow_step_forward_button));
        assertEquals(jd + 2.0, SkyChart.getJulianDate(), 1e-6);
        tapOnScreen(main.findViewById(R.id.timeflow_step_back_button));
        assertEquals(jd, SkyChart.getJulianDate(), 1e-6);
        assertFalse(timeFlow.isFlowing());

        // Run forward: time flows on the timer; pressing it again stops it.
        tapOnScreen(main.findViewById(R.id.timeflow_flow_forward_button));
        assertTrue(timeFlow.isRunningForward());
        assertTrue(timeFlow.isTimeFlowTimerRunning());
        AppTestSupport.idle(300);
        assertTrue(SkyChart.getJulianDate() > jd);
        tapOnScreen(main.findViewById(R.id.timeflow_flow_forward_button));
        assertFalse(timeFlow.isFlowing());
        assertFalse(timeFlow.isTimeFlowTimerRunning());
        tapOnScreen(main.findViewById(R.id.timeflow_flow_back_button));
        assertTrue(timeFlow.isRunningBackward());
        tapOnScreen(main.findViewById(R.id.timeflow_pause_button));
        assertFalse(timeFlow.isFlowing());
        assertFalse("pause stops the timer", timeFlow.isTimeFlowTimerRunning());
        tapOnScreen(main.findViewById(R.id.timeflow_now_button));
        assertTrue(main.settings.isRealTime());
        assertEquals("Now shows as chosen", R.id.timeflow_now_button,
                ((com.google.android.material.button.MaterialButtonToggleGroup) main.findViewById(R.id.timeflow_buttongroup)).getCheckedButtonId());
    }

    @Test
    public void toolbarScopeAndSearchAreTappedOnTheDefaultScreen() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        for (String tag : new String[]{SkySafariActivityToolbar.kToolbarScope, SkySafariActivityToolbar.kToolbarSearch}) {
            View button = main.toolbar.buttonForTag(tag);
            int given = button.getWidth();
            button.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            assertTrue(tag + " has the room it asks for", given >= button.getMeasuredWidth());
        }
        tapOnScreen(main.toolbar.buttonForTag(SkySafariActivityToolbar.kToolbarScope));
        AppTestSupport.idle(200);
        assertTrue(main.scopeControlsVisible());
        tapOnScreen(main.toolbar.buttonForTag(SkySafariActivityToolbar.kToolbarSearch));
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof SearchFragment);
    }

    @Test
    public void timeFlowStepUnits() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        TimeFlow timeFlow = main.timeFlow;
        assertEquals(365.0, timeFlow.calculateTimeStepForUnitsAndMultiplier(0, 1f), 1e-9);
        assertEquals(2.0 / 24.0, timeFlow.calculateTimeStepForUnitsAndMultiplier(3, 2f), 1e-6);
        assertEquals(-27.321661, timeFlow.calculateTimeStepForUnitsAndMultiplier(7, -1f), 1e-6);
        assertEquals(0.0, timeFlow.calculateTimeStepForUnitsAndMultiplier(42, 5f), 0.0);
    }

    @Test
    public void tapsAtTheChartsTopCornersOpenTheLeftAndRightPopups() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        ChartView chart = main.chartView;
        assertTrue(chart.getWidth() > 0);

        touch(chart, MotionEvent.ACTION_DOWN, 5, 5);
        touch(chart, MotionEvent.ACTION_UP, 5, 5);
        AppTestSupport.idle(200);
        Dialog left = ShadowDialog.getLatestDialog();
        assertNotNull(left);
        assertTrue(left.isShowing());
        assertEquals("one coordinate button is selected, also at start", 1, java.util.stream.IntStream.of(R.id.leftPopupHorizonBtn,
                R.id.leftPopupEquatorialBtn, R.id.leftPopupEclipticBtn, R.id.leftPopupGalacticBtn)
                .filter(id -> shadowOf(left.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.v7_rounded_corner_blue).count());
        left.findViewById(R.id.leftPopupEquatorialBtn).performClick();
        assertEquals(1, SkyChart.getCoordinates());
        left.findViewById(R.id.leftPopupSouthBtn).performClick();
        assertEquals(2, SkyChart.getCoordinates());
        assertEquals(90.0, AstroLib.RAD_TO_DEG(SkyChart.getFieldAngle()), 1e-3);
        left.dismiss();

        touch(chart, MotionEvent.ACTION_DOWN, chart.getWidth() - 5, 5);
        touch(chart, MotionEvent.ACTION_UP, chart.getWidth() - 5, 5);
        AppTestSupport.idle(200);
        Dialog right = ShadowDialog.getLatestDialog();
        assertNotSame(left, right);
        assertTrue(right.isShowing());
        assertNotNull(right.findViewById(R.id.rightPopupBtn1));
        assertNotNull(right.findViewById(R.id.rightPopupFlipTabLayout));
    }

    @Test
    public void selectionMenusActOnTheSelectedObject() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        select(main, MARS);
        assertEquals(View.VISIBLE, main.selectionNameInfoButton.getVisibility());

        // The Selection tool off the toolbar: centre and open the circle menu.
        tap(main, SkySafariActivityToolbar.kToolbarSelection);
        CircleMenuView circle = main.findViewById(R.id.onScreenSelectionMenu);
        assertEquals(View.VISIBLE, circle.getVisibility());
        // Menu button + centre, orbit, add to list, new observation, observations, measure.
        assertEquals(7, circle.getChildCount());
        assertFalse(SkyChart.measureFromSelectedObject());
        circle.getChildAt(6).performClick();
        AppTestSupport.idle(800);
        assertTrue("measure from the selected object", SkyChart.measureFromSelectedObject());
        assertEquals(View.INVISIBLE, circle.getVisibility());

        // With the Selection button on the toolbar, its popup menu opens; Graph shows the graph.
        ArrayList<SkySafariActivityToolbar.ToolbarIconVisibility> items = new ArrayList<>(main.toolbar.getToolbarIconOrderAndVisibility());
        SkySafariActivityToolbar.ToolbarIconVisibility sel = main.toolbar.toolbarIconVisibilityForTag(items, SkySafariActivityToolbar.kToolbarSelection);
        items.remove(sel);
        items.add(0, sel);
        main.toolbar.setToolbarIconOrderAndVisibility(items);
        AppTestSupport.idle(200);
        assertEquals(View.VISIBLE, main.toolbar.buttonForTag(SkySafariActivityToolbar.kToolbarSelection).getVisibility());
        tap(main, SkySafariActivityToolbar.kToolbarSelection);
        PopupWindow menu = latestPopup();
        assertTrue(menu.isShowing());
        Button measure = menu.getContentView().findViewById(R.id.selectionMenu_measureFromBtn);
        assertEquals(main.getString(R.string.skysafari_cancelMeasureFrom), measure.getText().toString());
        measure.performClick();
        assertFalse(SkyChart.measureFromSelectedObject());
        assertFalse(menu.isShowing());

        tap(main, SkySafariActivityToolbar.kToolbarSelection);
        latestPopup().getContentView().findViewById(R.id.selectionMenu_graphBtn).performClick();
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof GraphFragment);
        assertNotNull(AppTestSupport.topFragment().getView());
    }

    @Test
    public void selectedObjectAudioWithoutFilesSaysSo() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        select(main, MARS);
        main.getSoundFilesForSelectedObject();
        assertNull(main.audioTourFilePath);
        assertNull(main.pronounceFilePath);
        main.pronounceObject();
        AppTestSupport.idle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        main.playAudioTour();
        AppTestSupport.idle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void zoomButtonsAndKeysZoomWithinTheChartsLimits() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        double min = AstroLib.DEG_TO_RAD(main.chartView.getkZoomMinimum());
        double max = AstroLib.DEG_TO_RAD(main.chartView.getkZoomMaximum());
        SkyChart.setFieldAngle(AstroLib.DEG_TO_RAD(10.0f));

        touch(main.zoomInBtn, MotionEvent.ACTION_DOWN, 1, 1);
        touch(main.zoomInBtn, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(AstroLib.DEG_TO_RAD(10.0f) * 0.9345794f, SkyChart.getFieldAngle(), 1e-5);
        assertTrue(main.fovLabel.getText().toString().startsWith("9.3"));
        touch(main.zoomOutBtn, MotionEvent.ACTION_DOWN, 1, 1);
        touch(main.zoomOutBtn, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(AstroLib.DEG_TO_RAD(10.0f), SkyChart.getFieldAngle(), 1e-5);

        // Held down, the button repeats; the field never leaves the chart's limits.
        touch(main.zoomOutBtn, MotionEvent.ACTION_DOWN, 1, 1);
        AppTestSupport.idle(4000);
        touch(main.zoomOutBtn, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(max, SkyChart.getFieldAngle(), 1e-5);
        SkyChart.setFieldAngle(min);
        main.onKeyDown(KeyEvent.KEYCODE_PLUS, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PLUS));
        assertEquals(min, SkyChart.getFieldAngle(), 1e-6);
        main.onKeyDown(KeyEvent.KEYCODE_MINUS, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MINUS));
        assertEquals(min * 1.07f, SkyChart.getFieldAngle(), 1e-6);

        // A press the system cancels ends the repeat as a release does.
        SkyChart.setFieldAngle(AstroLib.DEG_TO_RAD(10.0f));
        touch(main.zoomInBtn, MotionEvent.ACTION_DOWN, 1, 1);
        touch(main.zoomInBtn, MotionEvent.ACTION_CANCEL, 1, 1);
        AppTestSupport.idle(1000);
        assertEquals(AstroLib.DEG_TO_RAD(10.0f) * 0.9345794f, SkyChart.getFieldAngle(), 1e-5);
    }

    @Test
    public void orbitModeFliesToTheSelectionAndHome() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        deselect(main);

        // Nothing selected: the Orbit tool says what it needs.
        tap(main, SkySafariActivityToolbar.kToolbarOrbitMode);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(View.GONE, main.flyButtons.getVisibility());

        // The flight leaves the Earth's surface: the fly and home buttons appear, the status bar
        // says what is orbited.
        select(main, MARS);
        tap(main, SkySafariActivityToolbar.kToolbarOrbitMode);
        assertEquals(View.VISIBLE, main.flyButtons.getVisibility());
        assertEquals(View.VISIBLE, main.homeBtn.getVisibility());
        assertEquals(main.statusInfoLabel, main.statusBar.getCurrentView());

        // Back on the Earth the date and location return.
        main.transitionOrbitMode(false);
        AppTestSupport.idle(100);
        assertEquals(View.GONE, main.flyButtons.getVisibility());
        assertNotSame(main.statusInfoLabel, main.statusBar.getCurrentView());
    }

    @Test
    public void orbitIsLeftWithHomeAndWithASecondOrbitTap() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        SkyObjectID moon = new SkyObjectID();
        SkyObjectID.setMoonSkyObjectID(moon);
        for (int leaveWithHome = 1; leaveWithHome >= 0; leaveWithHome--) {
            select(main, moon);
            tap(main, SkySafariActivityToolbar.kToolbarOrbitMode);
            AppTestSupport.waitFor("the flight to the Moon", 10000, () -> !main.chartView.panTimerRunning);
            assertTrue(SkyChart.inOrbitMode());
            if (leaveWithHome == 1) {
                main.homeBtn.performClick();
            } else {
                tap(main, SkySafariActivityToolbar.kToolbarOrbitMode);
            }
            AppTestSupport.waitFor("the flight home", 10000, () -> !main.chartView.panTimerRunning);
            assertFalse(SkyChart.inOrbitMode());
            assertEquals(View.GONE, main.homeBtn.getVisibility());
        }
    }

    @Test
    public void nightVisionSwitchesTheThemeAndBackAndDimsTheScreen() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        int theme = AppActivity.getAppTheme();
        assertFalse(SkySafariActivity.isNightVision());

        tap(main, SkySafariActivityToolbar.kToolbarNightVision);
        assertEquals(AppActivity.THEME_NIGHT_VISION, AppActivity.getAppTheme());
        assertTrue(SkySafariActivity.isNightVision());
        assertEquals(AppActivity.NIGHT_VISION_TINT_COLOR, AppActivity.getTintColor());
        SkySafariActivity nv = SkySafariActivity.currentInstance;
        assertNotNull(nv);

        // LiveAdjust's brightness slider (Appearance settings) dims the screen in night vision,
        // never to black, and the chosen level stays when the slider closes.
        LiveAdjustFragment slider = new LiveAdjustFragment();
        slider.propertyName = "nightVisionBrightness";
        slider.title = nv.getString(R.string.setappear_nightvisionbrightness);
        CommonFragment.addFragment(slider, R.id.mainContentView);
        AppTestSupport.idle(300);
        SeekBar seekBar = slider.getView().findViewById(R.id.liveAdjust_seekBar);
        seekBar.setProgress(seekBar.getMax() * 40 / 100);
        slider.onProgressChanged(seekBar, seekBar.getProgress(), true);
        slider.onStopTrackingTouch(seekBar);
        assertEquals(0.4f, nv.getWindow().getAttributes().screenBrightness, 1e-6);
        assertEquals("40%", ((TextView) slider.getView().findViewById(R.id.liveAdjust_propertyValueLabel)).getText().toString());
        CommonFragment.popFragment();
        AppTestSupport.idle(300);
        assertEquals(0.4f, nv.getWindow().getAttributes().screenBrightness, 1e-6);
        // So does the field width chosen on its slider (Coordinates settings): half way, 90.05°.
        LiveAdjustFragment width = new LiveAdjustFragment();
        width.propertyName = "fieldWidth";
        CommonFragment.addFragment(width, R.id.mainContentView);
        AppTestSupport.idle(300);
        seekBar = width.getView().findViewById(R.id.liveAdjust_seekBar);
        seekBar.setProgress(seekBar.getMax() / 2);
        width.onProgressChanged(seekBar, seekBar.getProgress(), true);
        CommonFragment.popFragment();
        AppTestSupport.idle(300);
        assertEquals(90.05, AstroLib.RAD_TO_DEG(SkyChart.getFieldAngle()), 1e-3);
        assertEquals(0.01f, nv.nightVisBrightnessFromProgress(0), 1e-6);
        assertEquals(1.0f, nv.nightVisBrightnessFromProgress(150), 1e-6);

        nv.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarNightVision);
        AppTestSupport.idle(300);
        assertEquals(theme, AppActivity.getAppTheme());
        assertEquals(AppActivity.DEFAULT_TINT_COLOR, AppActivity.getTintColor());
        SkySafariActivity day = SkySafariActivity.currentInstance;
        float before = day.getWindow().getAttributes().screenBrightness;
        day.applyNightVisionBrightness(40);
        assertEquals(before, day.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void compassAndARModeFollowTheDevice() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        SkySafariActivity main = AppTestSupport.startMainScreen();
        assertFalse(shadowOf(sensors).hasListener(main.sensorFusion));
        tap(main, SkySafariActivityToolbar.kToolbarCompass);
        assertTrue(main.isCompassOn());
        assertTrue("the device's sensors drive the chart", shadowOf(sensors).hasListener(main.sensorFusion));
        assertTrue(main.compassOnFromButton);
        SSButton center = main.toolbar.buttonForTag(SkySafariActivityToolbar.kToolbarCenter);
        assertEquals(main.getString(R.string.generic_locate), center.getText().toString());
        tap(main, SkySafariActivityToolbar.kToolbarCompass);
        assertFalse(main.isCompassOn());
        assertFalse(shadowOf(sensors).hasListener(main.sensorFusion));
        assertEquals(main.getString(R.string.skysafari_center), center.getText().toString());

        // AR mode needs the camera: without permission it asks, and starts once granted.
        main.arModeToggled();
        assertFalse(main.isARMode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // With the camera allowed AR mode starts from its button; this host has no back camera,
        // so it says so and turns itself off.
        assertEquals(View.VISIBLE, main.arModeButton.getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.arModeButton.performClick();
        AppTestSupport.idle(1500);
        assertFalse(main.isARMode);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shareMakesAScreenshotAndSharesIt() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        tap(main, SkySafariActivityToolbar.kToolbarShare);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The finished screenshot goes out in a share intent; a failure says so.
        MaterialProgressDialog progress = new MaterialProgressDialog(main);
        new SkySafariActivityScreenshotShareCallback(main, progress).onBitmapBuilt("content://media/external/images/media/7", true);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        new SkySafariActivityScreenshotShareCallback(main, progress).onBitmapBuilt(null, true);
        AppTestSupport.idle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void redKeyboardBuildsItsLayoutsForTheTheme() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        KeyboardService keyboard = Robolectric.setupService(KeyboardService.class);
        KeyboardView view = (KeyboardView) keyboard.onCreateInputView();
        assertNotNull(view.getKeyboard());
        assertFalse(view.getKeyboard().getKeys().isEmpty());
        int dayKeys = view.getKeyboard().getKeys().size();

        main.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarNightVision);
        AppTestSupport.idle(300);
        assertTrue(SkySafariActivity.isNightVision());
        KeyboardView red = (KeyboardView) keyboard.onCreateInputView();
        assertNotSame(view, red);
        assertEquals(dayKeys, red.getKeyboard().getKeys().size());
    }

    @Test
    public void statusBarTapInItsMiddleOpensTheSelectionsInfo() throws Exception {
        SkySafariActivity main = AppTestSupport.startMainScreen();
        deselect(main);
        View status = main.statusBar;
        float w = status.getWidth();
        assertTrue(w > 0);
        touch(status, MotionEvent.ACTION_UP, w / 2, 5);
        AppTestSupport.idle(200);
        assertNull("nothing selected, nothing to show", AppTestSupport.topFragment());

        select(main, MARS);
        touch(status, MotionEvent.ACTION_UP, w / 6, 5);
        AppTestSupport.idle(200);
        assertNull("only the middle third counts", AppTestSupport.topFragment());
        touch(status, MotionEvent.ACTION_UP, w / 2, 5);
        AppTestSupport.idle(300);
        assertTrue(AppTestSupport.topFragment() instanceof ObjectInfoFragment);
    }
}
