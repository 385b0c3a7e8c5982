package com.norvelin.skysafari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Camera-based alignment: the StarSense flavour (package com.celestron.skybox, which
 * SkySafariApp.checkAppFlavor reads), its start-up prompts, toolbar button, menu, tutorial and
 * camera alignment screen from the main screen. The camera is a device: no preview surface comes
 * up here, so the screens' own steps are tested, not the frames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StarSenseTest.StarSenseApp.class)
public class StarSenseTest {

    /** The app as installed under the StarSense flavour's package name while onCreate runs. */
    public static class StarSenseApp extends TestSkySafariApp {
        public StarSenseApp() {
            super("com.celestron.skybox");
        }
    }

    private SkySafariActivity main;

    @Before
    public void setUp() throws Exception {
        main = AppTestSupport.startMainScreen();
        assertTrue(SkySafariApp.SKY_BOX);
    }

    private static Fragment top() {
        return AppTestSupport.topFragment();
    }

    private Fragment tapToolbar(String tag) throws InterruptedException {
        main.toolbar.handleTapForToolbarItem(tag);
        AppTestSupport.idle(300);
        return top();
    }

    private String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunShowsTheQuickStartThenTheUnlockScreen() throws Exception {
        assertNotNull("the toolbar has the StarSense button", main.toolbar.buttonForTag(SkySafariActivityToolbar.kToolbarStarSense));
        // What runs once the start-up data are in place (the prompts come once a process: the
        // only test that closes an unlock screen).
        main.doPostDownloadTasks();
        AppTestSupport.idle(300);
        Fragment quickStart = top();
        assertTrue(quickStart instanceof SkyBoxQuickStartFragment);
        assertTrue(((SkyBoxQuickStartFragment) quickStart).inStartupMode);
        androidx.legacy.app.FragmentStatePagerAdapter pages = (androidx.legacy.app.FragmentStatePagerAdapter) ((ViewPager) quickStart.getView().findViewById(R.id.skyboxQuickStart_viewPager)).getAdapter();
        assertEquals(12, pages.getCount());
        for (int i = 0; i < 12; i++) {
            String url = pages.getItem(i).getArguments().getString("URL");
            assertNotNull(url, SkySafariData.getInstance().openInputStream(url.substring(0, url.indexOf('?'))));
        }

        // Closing it goes on to the unlock screen, as no code is stored.
        CommonFragment.popFragment();
        AppTestSupport.idle(300);
        assertTrue(top() instanceof SkyBoxUnlockFragment);
        assertEquals(View.VISIBLE, top().getView().findViewById(R.id.skyBoxUnlock_dontUnlockButton).getVisibility());
    }

    @Test
    public void helpOpensTheTutorialWithoutTheStartUpPrompts() throws Exception {
        Fragment quickStart = tapToolbar(SkySafariActivityToolbar.kToolbarHelp);
        assertTrue(quickStart instanceof SkyBoxQuickStartFragment);
        assertFalse(((SkyBoxQuickStartFragment) quickStart).inStartupMode);
        assertEquals(main.getString(R.string.SkyBoxQuickStartFragmentTitle), text(quickStart, R.id.doneTitleBar_title));
        CommonFragment.popFragment();
        AppTestSupport.idle(300);
        assertFalse(top() instanceof SkyBoxUnlockFragment);
    }

    @Test
    public void starSenseButtonLeadsToTheUnlockScreenWhileLocked() throws Exception {
        Fragment unlock = tapToolbar(SkySafariActivityToolbar.kToolbarStarSense);
        assertTrue(unlock instanceof SkyBoxUnlockFragment);
        assertFalse(SkyBoxUnlockFragment.isUnlocked());
        assertFalse(Telescope.isTelescopeOpen());
    }

    @Test
    public void telescopeSettingsOpenTheStarSenseMenu() throws Exception {
        Fragment menu = AppTestSupport.openSettingsRow(main, R.string.settings_opt_telsettings);
        assertTrue(menu instanceof SkyBoxMenuFragment);
        assertEquals(main.getString(R.string.skyBoxMenu_title), text(menu, R.id.doneTitleBar_title));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);

        menu.getView().findViewById(R.id.skyBoxMenu_saveImagesSwitch).performClick();
        assertTrue(prefs.getBoolean(SkyBoxMenuFragment.SKYBOX_SAVE_IMAGES_KEY, false));
        menu.getView().findViewById(R.id.skyBoxMenu_showSetupAssistantSwitch).performClick();
        assertTrue(SkyBoxCameraFragment.getAlwaysShowSetupAssistant());

        menu.getView().findViewById(R.id.skyBoxMenu_emailLogFile).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        menu.getView().findViewById(R.id.skyBoxMenu_tutorialSSV).performClick();
        AppTestSupport.idle(300);
        assertTrue(top() instanceof SkyBoxQuickStartFragment);
        CommonFragment.popFragment();
        AppTestSupport.idle(300);
        menu.getView().findViewById(R.id.skyBoxMenu_scopeTypeL).performClick();
        AppTestSupport.idle(300);
        assertTrue(top() instanceof SkyBoxUnlockFragment);
    }

    @Test
    public void menuNightVisionSwitchClosesTheMenuThenTurnsNightVisionOn() throws Exception {
        Fragment menu = AppTestSupport.openSettingsRow(main, R.string.settings_opt_telsettings);
        menu.getView().findViewById(R.id.skyBoxMenu_nightVisionSwitch).performClick();
        AppTestSupport.waitFor("night vision", 5000, SkySafariActivity::isNightVision);
        assertFalse(top() instanceof SkyBoxMenuFragment);
    }

    @Test
    public void advancedCameraDefaultsBeforeTheCameraStarts() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("SkyBoxAdvancedCamera", true).commit();
        main.starSenseController.showSkyBoxCameraFragment(true);
        AppTestSupport.idle(300);
        SkyBoxCameraFragment camera = (SkyBoxCameraFragment) top();
        camera.getView().findViewById(R.id.skyBoxCamera_defaultsButton).performClick();
        assertEquals("1600", text(camera, R.id.skyBoxCamera_gainValueTextView));
    }

    /**
     * Realigning, which the StarSense button offers once the scope is unlocked (the unlock check
     * stays in force here: the test begins behind it), walks the camera setup assistant.
     */
    @Test
    public void realignWalksTheSetupAssistantAndSavesTheScopeOffset() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        main.starSenseController.showSkyBoxCameraFragment(true);
        AppTestSupport.idle(300);
        SkyBoxCameraFragment camera = (SkyBoxCameraFragment) top();
        Button next = camera.getView().findViewById(R.id.skyBoxCamera_applyButton);
        Button back = camera.getView().findViewById(R.id.skyBoxCamera_backButton);
        // The first time in a process the assistant starts at its first help page.
        assertEquals(main.getString(R.string.skyBox_setup0), text(camera, R.id.skyBoxCamera_instructionsTextView));
        assertEquals(main.getString(R.string.generic_app_cancel), back.getText().toString());
        next.performClick();
        next.performClick();
        // The camera page shows the live view in place of help.
        assertEquals(main.getString(R.string.skyBox_centerCamera), text(camera, R.id.skyBoxCamera_instructionsTextView));
        assertEquals(View.GONE, camera.getView().findViewById(R.id.skyBoxCamera_webView).getVisibility());
        back.performClick();
        assertEquals(main.getString(R.string.skyBox_setup1), text(camera, R.id.skyBoxCamera_instructionsTextView));
        for (int page = 1; page <= 5; page++) {
            next.performClick();
        }
        assertEquals(SkyBoxCameraFragment.MODE_ALIGN_SCOPE, camera.getCurrentMode());
        assertEquals(main.getString(R.string.generic_app_done), next.getText().toString());
        camera.getView().findViewById(R.id.skyBoxCamera_longExposureCheckBox).performClick();
        assertTrue(prefs.getBoolean(SkyBoxCameraFragment.SKYBOX_LONG_EXPOSURE, false));

        // Done keeps the offset and closes the screen.
        next.performClick();
        AppTestSupport.idle(500);
        assertFalse(top() instanceof SkyBoxCameraFragment);
        assertTrue(prefs.contains(SkyBoxCameraFragment.SKYBOX_ALIGN_OFFSET_X));
        assertEquals(prefs.getInt(SkyBoxCameraFragment.SKYBOX_ALIGN_OFFSET_Y, 1), (int) SkyBox.getInstance().yOffset);
    }
}
