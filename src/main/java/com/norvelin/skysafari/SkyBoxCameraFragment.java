/*
 * Drives a camera-based alignment screen: a live preview on a TextureView, an optional
 * step-by-step setup assistant shown as local HTML pages in a WebView, and a final step where the
 * user drags an overlay to set the scope alignment offsets. User actions go through
 * setCalibrating, which records the mode and assistant page and then calls
 * updateUIForCalibrateChange to rebuild buttons, text and visibility. Camera work is handed to a
 * SkyBoxCameraUtility, which is created once the texture surface exists and camera permission is
 * held. Exposure, gain, focus and long-exposure choices are kept in default SharedPreferences and
 * applied by updateCameraSettings. Finishing alignment writes the offsets to preferences and to
 * the SkyBox singleton.
 */
package com.norvelin.skysafari;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class SkyBoxCameraFragment extends CustomTitleFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, CameraController.CameraCallback {
    /**
     * Values for exposureMode. MODE_AUTO_EXPOSURE is 0, the same value as
     * MODE_CENTER_CAMERA_OR_ASSIST, so the constructor and onClick use it interchangeably when
     * they set or test currentMode.
     */
    public static final int MODE_AUTO_EXPOSURE = 0;
    public static final int MODE_LONG_EXPOSURE = 1;
    /**
     * Preference keys. Exposure is stored as float seconds, gain as an int ISO value and focus as
     * a float; each reader falls back to 2.0, 1600 and 0.0.
     */
    public static final String SKYBOX_CAMERA_EXPOSURE_SEC = "SkyBoxCameraExposureSec";
    public static final String SKYBOX_CAMERA_GAIN_ISO = "SkyBoxCameraGainISO";
    public static final String SKYBOX_CAMERA_FOCUS_M = "SkyBoxCameraFocusM";

    public static final String SKYBOX_LONG_EXPOSURE = "SkyBoxLongExposure";

    /**
     * Saved as ints on Done. When neither key exists, updateUIForCalibrateChange reads
     * Integer.MIN_VALUE and derives a default offset.
     */
    public static final String SKYBOX_ALIGN_OFFSET_X = "SkyBoxAlignOffsetX";
    public static final String SKYBOX_ALIGN_OFFSET_Y = "SkyBoxAlignOffsetY";
    /**
     * Values for currentMode. MODE_ALIGN_SCOPE shares the value 1 with MODE_LONG_EXPOSURE.
     */
    public static final int MODE_ALIGN_SCOPE = 1;
    public static final int MODE_CENTER_CAMERA_OR_ASSIST = 0;
    /**
     * Assistant pages run from 0 to 5. Page 2 shows the live camera preview with text
     * instructions, and every other page loads an HTML page in the WebView.
     */
    private static final int SETUPASSISTANT_PAGE_FIRST = 0;
    private static final int SETUPASSISTANT_PAGE_CAMERA = 2;
    private static final int SETUPASSISTANT_PAGE_LAST = 5;
    /**
     * Counts completed alignments (Done in align mode). The assistant opens by itself only while
     * this count is below SETUPASSISTANT_AUTOSHOW_CNT.
     */
    private static final String SETUPASSISTANT_LAUNCH_COUNT_KEY = "SetupAssistantLaunchCount";
    public static final String SETUPASSISTANT_KEY = "AlwaysShowSetupAssistant";
    public static final int SETUPASSISTANT_AUTOSHOW_CNT = 3;
    /**
     * Set by the constructor and cleared in onStop, so callers holding it see null once the screen
     * has stopped.
     */
    public static SkyBoxCameraFragment currentInstance;
    private static final String TAG = "SkyBoxCameraFragment";
    /**
     * Static, so the automatic assistant appears at most once per process unless the always-show
     * preference is set.
     */
    private static boolean setupAssistantAlreadyShown;
    private TextureView textureView;
    private WebView webView;

    private Button backButton;
    private Button applyButton;
    /**
     * Cleared in onSurfaceTextureAvailable before the checkbox is restored, so an unchecked event
     * from that restore skips one updateCameraSettings call; the listener sets it back to true on
     * every call.
     */
    private boolean doUpdateCameraSettings = true;
    private TextView instructionsTextView;
    private ImageView crossHairVertical;
    private ImageView crossHairHorizontal;
    private ImageView longExposureImageView;
    private CheckBox longExposureCheckBox;
    private ImageButton cameraHelpButton;
    /**
     * Either MODE_CENTER_CAMERA_OR_ASSIST or MODE_ALIGN_SCOPE; updateUIForCalibrateChange only
     * lays out these two.
     */
    private int currentMode;
    private boolean needsConnect;
    private boolean showSetupAssistant;
    /**
     * Forced to SETUPASSISTANT_PAGE_CAMERA by setCalibrating whenever the assistant is off.
     */
    private int setupAssistantPage;
    private TextureView.SurfaceTextureListener surfaceTextureListener;
    private int exposureMode;
    private SkyBoxCameraUtility skyBoxCameraUtility;
    private AlignmentScrollView alignmentScrollView;
    private SeekBar exposureSeekBar;
    /**
     * Loaded from preferences in onCreateView. When true, the exposure, gain and focus sliders
     * replace the long-exposure checkbox.
     */
    public boolean advancedCamera = false;
    private TextView exposureTextView;
    private TextView exposureValueTextView;
    private SeekBar gainSeekBar;
    /**
     * Filled from the camera features only when manual ISO is supported. Otherwise both stay 0,
     * and the gain slider mapping gives progress 0.
     */
    private int minGain = 0;
    private int maxGain = 0;
    private TextView gainTextView;
    private TextView gainValueTextView;
    private SeekBar focusSeekBar;
    /**
     * Set from the camera features in initializeCamera and used as the full range of the focus
     * slider.
     */
    private float minFocus = 0;
    private TextView focusTextView;
    private TextView focusValueTextView;
    private TextView autoAdjustStatusTextView;
    private HistogramView histogram;
    /**
     * Passes the status text from the calling thread to the runnable that updates the label on the
     * UI thread.
     */
    private String autoAdjustStatusMessage;
    private Button defaultsButton;

    public SkyBoxCameraFragment() {
        currentInstance = this;
        currentMode = MODE_AUTO_EXPOSURE;
        exposureMode = MODE_AUTO_EXPOSURE;
    }

    /**
     * Stops the utility's handler before destroying the controller, then nulls the field so the
     * null checks elsewhere skip camera work until initializeCamera runs again.
     */
    private void closeCamera() {
        if (skyBoxCameraUtility != null) {
            skyBoxCameraUtility.stopHandler();
            skyBoxCameraUtility.destroyCameraController();
            skyBoxCameraUtility = null;
        }
    }

    /**
     * Reads through the main activity's context, so it can be called before this fragment is
     * attached. It defaults to false.
     */
    public static boolean getAlwaysShowSetupAssistant() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        return prefs.getBoolean(SETUPASSISTANT_KEY, false);
    }

    /**
     * Does nothing unless the permission check passes; onRequestPermissionsResult calls it again
     * after a grant. The steps run in order: create the controller, bind the preview surface, read
     * the ISO and focus limits, apply the preferences with the 1280x720 sizes, then start the
     * background thread and open the camera.
     */
    private void initializeCamera() {
        if (SkyBoxCameraUtility.checkPermissions(getActivity())) {
			Log.d(TAG, "initializeCamera");
			skyBoxCameraUtility = new SkyBoxCameraUtility(0, null, this);
			// Valid here because the callers run when the surface is available: the surface
			// listener, or onResume after isAvailable().
			SurfaceTexture surface = textureView.getSurfaceTexture();

			skyBoxCameraUtility.createImageGallery(getActivity());
			skyBoxCameraUtility.createCameraController();
			// The overlay needs the controller to exist, so this must follow
			// createCameraController.
			alignmentScrollView.setCameraController(skyBoxCameraUtility.getCameraController());

			skyBoxCameraUtility.getCameraController().setPreviewTexture(surface);

			SkyBoxDeviceCompatibility.CameraFeatures features = skyBoxCameraUtility.getCameraController().getCameraFeatures();

			// The gain range is taken only when manual ISO is supported; otherwise the earlier
			// limits are kept.
			if (features.isManualISOSupported()) {
				this.minGain = features.getMinISO();
				this.maxGain = features.getMaxISO();
			}
			this.minFocus = features.getMinFocusDistance();

			// Runs before openCamera so the preview and picture sizes are set on the first run.
			updateCameraSettings(true);
			skyBoxCameraUtility.getCameraController().openBackgroundThread();
			skyBoxCameraUtility.getCameraController().openCamera();
		}
    }


    /**
     * Uses commit, which writes synchronously, so a getAlwaysShowSetupAssistant call right after
     * sees the new value.
     */
    public static void setAlwaysShowSetupAssistant(boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance).edit();
        editor.putBoolean(SETUPASSISTANT_KEY, value);
        editor.commit();
    }

    /**
     * Shows or hides all the advanced camera controls together, including the histogram, status
     * text and defaults button.
     */
    private void setSlidersVisibility(int visibility) {
        exposureTextView.setVisibility(visibility);
        focusTextView.setVisibility(visibility);
        gainTextView.setVisibility(visibility);
        exposureValueTextView.setVisibility(visibility);
        focusValueTextView.setVisibility(visibility);
        gainValueTextView.setVisibility(visibility);
        exposureSeekBar.setVisibility(visibility);
        focusSeekBar.setVisibility(visibility);
        gainSeekBar.setVisibility(visibility);
        autoAdjustStatusTextView.setVisibility(visibility);
        histogram.setVisibility(visibility);
        defaultsButton.setVisibility(visibility);
    }

    /**
     * Applies the stored preferences to the camera. Long exposure or advanced mode switches to
     * manual ISO with stacked frames shown in an image view. Otherwise it returns to auto ISO and
     * the plain preview. The camera steps run only when a controller exists, but exposureMode is
     * updated in all cases.
     */
    private void updateCameraSettings(boolean cameraFirstTimeRun) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        float cameraExposureSec = prefs.getFloat(SKYBOX_CAMERA_EXPOSURE_SEC, 2.0f);
        int cameraGainIso = prefs.getInt(SKYBOX_CAMERA_GAIN_ISO, 1600);
        float cameraFocusM = prefs.getFloat(SKYBOX_CAMERA_FOCUS_M, 0.0f);
        boolean longExposure = prefs.getBoolean(SKYBOX_LONG_EXPOSURE, false);
        // Read fresh from preferences into a local variable that hides the advancedCamera field
        // for the rest of this method.
        boolean advancedCamera = prefs.getBoolean("SkyBoxAdvancedCamera", false);

        this.exposureMode = longExposure ? 1 : 0;

        if (skyBoxCameraUtility !=null && skyBoxCameraUtility.getCameraController() !=null) {

            // The fixed 1280x720 size is set only on the first run, and the picture size the
            // controller actually reports is passed to the utility as its resolution.
            if (cameraFirstTimeRun) {
                skyBoxCameraUtility.getCameraController().setPreviewSize(1280, 720);
                skyBoxCameraUtility.getCameraController().setPictureSize(1280, 720);
                skyBoxCameraUtility .setResolution(skyBoxCameraUtility.getCameraController().getPictureSize());
            }

            // Stops any stacking already running before focus, ISO and exposure are reconfigured.
            skyBoxCameraUtility.stopHandler();

            skyBoxCameraUtility.getCameraController().clearFocusAndMetering();

            // Manual focus is on only in advanced mode, but the stored focus distance is passed in
            // both cases.
            skyBoxCameraUtility.getCameraController().setManualFocus(advancedCamera);
            skyBoxCameraUtility.getCameraController().setFocusDistance(cameraFocusM);

            if (longExposure || advancedCamera) {

                // single-frame exposure of 500 ms; frames are stacked for the full duration
                skyBoxCameraUtility.setExposure(500000000L);
                skyBoxCameraUtility.getCameraController().setExposureTime(skyBoxCameraUtility.getExposure());
                // The stack length comes from the preference in seconds converted to nanoseconds,
                // for example 2.0 s gives 2,000,000,000 ns, which is four 500 ms frames.
                skyBoxCameraUtility.setStackDuration((long) (cameraExposureSec * 1E09));
                skyBoxCameraUtility.getCameraController().setManualISO(true, cameraGainIso);
                // Resets the utility's status to 0 before a new stack starts.
                skyBoxCameraUtility.status = 0;
                skyBoxCameraUtility.stackExposure(textureView);
                textureView.setVisibility(View.VISIBLE);
                // The preview stays visible but fully transparent, so the texture keeps receiving
                // frames while the stacked image view on top shows the result.
                textureView.setAlpha(0.0f);
                longExposureImageView.setVisibility(View.VISIBLE);

            } else {  // AutoExposure

                // The ISO argument is 0 because manual ISO is switched off.
                skyBoxCameraUtility.getCameraController().setManualISO(false, 0);
                textureView.setVisibility(View.VISIBLE);
                textureView.setAlpha(1.0f);
                longExposureImageView.setVisibility(View.INVISIBLE);
                // Clears the last stacked image so it does not appear the next time long exposure
                // is turned on.
                longExposureImageView.setImageResource(R.color.black);
            }
        }
    }

    public int getCurrentMode() {
        return currentMode;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saves the new checkbox state with commit before calling updateCameraSettings, because
        // that method reads the long-exposure flag from preferences.
        if (buttonView == longExposureCheckBox) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = prefs.edit();

            if (isChecked) {
                this.exposureMode = MODE_LONG_EXPOSURE;

                editor.putBoolean(SKYBOX_LONG_EXPOSURE, isChecked);
                editor.commit();

                updateCameraSettings(false);
            } else {
                this.exposureMode = MODE_AUTO_EXPOSURE;

                editor.putBoolean(SKYBOX_LONG_EXPOSURE, isChecked);
                editor.commit();

                // Skipped once after the surface-available restore, which calls
                // updateCameraSettings itself at its end.
                if(doUpdateCameraSettings)
                    updateCameraSettings(false);
            }
            this.doUpdateCameraSettings =true;
        }
    }

    @Override
    public void onClick(View v) {
        // Back steps from align mode to the last assistant page, or moves back one page while the
        // assistant is showing. On the first page, or with the assistant off, it closes the
        // screen.
        if (v == backButton) {
            if (currentMode == MODE_ALIGN_SCOPE) {
                // go back to auto-cal to re center camera...
                setCalibrating(MODE_CENTER_CAMERA_OR_ASSIST, SETUPASSISTANT_PAGE_LAST);
            } else if (currentMode == MODE_AUTO_EXPOSURE && setupAssistantPage > SETUPASSISTANT_PAGE_FIRST && showSetupAssistant) {
                // The earlier test ensures the page is above 0 here, so prevPage is never
                // negative.
                int prevPage = setupAssistantPage - 1;
                setCalibrating(MODE_CENTER_CAMERA_OR_ASSIST, prevPage);
            } else if (currentMode == MODE_CENTER_CAMERA_OR_ASSIST) {
                popFragment();
            }
        } else if (v == applyButton) {
            // In center or assist mode, Next moves forward one page until page 5, after which, or
            // right away with the assistant off, it enters align mode.
            if (currentMode == MODE_CENTER_CAMERA_OR_ASSIST) {
                // unless this is the last page of set up assistant advance to next setup assistant page.
                if (showSetupAssistant && setupAssistantPage != SETUPASSISTANT_PAGE_LAST) {
                    // when "Next" button is clicked on a "setup assistant" page, simply advance to the next page.
                    int nextPage = setupAssistantPage + 1;
                    // reloads the webpage and resets the setup screen to there.
                    setCalibrating(currentMode, nextPage);
                } else {
                    setCalibrating(MODE_ALIGN_SCOPE, SETUPASSISTANT_PAGE_LAST);
                }

            } else if (currentMode == MODE_ALIGN_SCOPE) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = prefs.edit();
                // Casting truncates the overlay offsets toward zero, for example 12.9 becomes 12
                // and -12.9 becomes -12.
                int offsetX = (int) alignmentScrollView.xOffset;
                int offsetY = (int) alignmentScrollView.yOffset;

                editor.putInt(SKYBOX_ALIGN_OFFSET_X, offsetX);
                editor.putInt(SKYBOX_ALIGN_OFFSET_Y, offsetY);
                // One more completed alignment. After three of them the assistant stops opening by
                // itself.
                int launchCnt = prefs.getInt(SETUPASSISTANT_LAUNCH_COUNT_KEY, 0);
                editor.putInt(SETUPASSISTANT_LAUNCH_COUNT_KEY, launchCnt + 1);
                // apply writes in the background, and SkyBox receives the same offsets straight
                // away below.
                editor.apply();

                // The in-memory SkyBox copy takes effect at once, without waiting for a
                // preferences read.
                SkyBox.getInstance().setAlignOffset(offsetX, offsetY);

                // Resolved before the fragment is popped, while it can still read its resources.
                final Spanned msgHtml = Html.fromHtml(getString(R.string.skyBox_readyToLocate));

                // When the screen was opened to connect, it asks the scope to connect and pops to
                // a named fragment instead of popping once.
                if (this.needsConnect) {
                    SkySafariActivity.scopeControl.connectScope();
                    popToFragmentNamed(null);
                } else {
                    popFragment();
                }

                if (showSetupAssistant) {
                    // Shown after 200 ms on the main activity, since this fragment has already
                    // been popped by then.
                    Utility.runAfterDelay(new Runnable() {
                        @Override
                        public void run() {
                            Utility.showAlert(SkySafariActivity.currentInstance, msgHtml.toString(), null).setMessage(msgHtml);
                        }
                    }, 200L);
                }
            }
        } else if (v == cameraHelpButton) {
            // this is requested by user, so always show split screen setup assistant
            showSetupAssistant = true;
            // when clicking info button, always start with page 0
            setCalibrating(MODE_CENTER_CAMERA_OR_ASSIST, SETUPASSISTANT_PAGE_FIRST);
        } else if (v == defaultsButton) {
            // Sets the sliders rather than the camera directly. Each changed progress value
            // reaches updateAdvancedCameraSettings through onProgressChanged, which applies and
            // saves it. The fallback values match the preference defaults of 2.0 s, ISO 1600 and
            // focus 0.0.
            if (SkyBoxDeviceCompatibility.hasIdealSettings()) {
                setExposureSeekBarProgress(SkyBoxDeviceCompatibility.idealExposure);
                setGainSeekBarProgress(SkyBoxDeviceCompatibility.idealISO);
                setFocusSeekBarProgress(SkyBoxDeviceCompatibility.idealFocus);
            } else {
                setExposureSeekBarProgress(2.0f);
                setGainSeekBarProgress(1600);
                setFocusSeekBarProgress(0.0f);
            }
        }
    }

    @Override
    public void onConfigured() {
        Log.d(TAG, "onConfigured");
        // Reapplies the settings once the camera session is configured, using false so the preview
        // and picture sizes are not set again.
        updateCameraSettings(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finds every view and registers this fragment as its listener. It sets up the surface
        // listener that starts the camera, decides whether the assistant is shown, lays out the
        // first screen and keeps the screen on.
        mainView = inflater.inflate(R.layout.skybox_camera, container, false);

        textureView = (TextureView) mainView.findViewById(R.id.skyBoxCamera_textureView);
        alignmentScrollView = (AlignmentScrollView) mainView.findViewById(R.id.skyBoxCamera_alignmentScrollView);

        webView = (WebView) mainView.findViewById(R.id.skyBoxCamera_webView);
        // A semi-transparent background lets the layer beneath show through around the help pages.
        webView.setBackgroundColor(getActivity().getResources().getColor(R.color.blackAlpha33));

        // After each help page loads, the script reloads the page's first video element, if it has
        // one.
        SSWebViewClient webClient = new SSWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // force video tag to reload
                view.loadUrl("javascript:(function() { var v = document.getElementsByTagName('video')[0]; if (v) {v.load();} })()");
            }
        };
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(new FullscreenableChromeClient(getActivity()));

        WebSettings settings = webView.getSettings();
        // The help pages rely on JavaScript and are loaded from file URLs, so both script and file
        // access are switched on.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(false);
        settings.setAllowFileAccess(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        crossHairVertical = (ImageView) mainView.findViewById(R.id.skyBoxCamera_crossHairVertical);
        crossHairHorizontal = (ImageView) mainView.findViewById(R.id.skyBoxCamera_crossHairHorizontal);
        longExposureImageView = (ImageView) mainView.findViewById(R.id.skyBoxCamera_longExposureImageView);
        instructionsTextView = (TextView) mainView.findViewById(R.id.skyBoxCamera_instructionsTextView);
        longExposureCheckBox = (CheckBox) mainView.findViewById(R.id.skyBoxCamera_longExposureCheckBox);
        cameraHelpButton = (ImageButton) mainView.findViewById(R.id.skyBoxCamera_helpButton);
        backButton = (Button) mainView.findViewById(R.id.skyBoxCamera_backButton);
        applyButton = (Button) mainView.findViewById(R.id.skyBoxCamera_applyButton);
        longExposureCheckBox.setOnCheckedChangeListener(this);
        cameraHelpButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read here rather than in updateCameraSettings, because the field also controls
        // visibility in updateUIForCalibrateChange.
        this.advancedCamera = prefs.getBoolean("SkyBoxAdvancedCamera", false);

        this.exposureTextView = (TextView) mainView.findViewById(R.id.skyBoxCamera_exposureTextView);
        this.focusTextView = (TextView) mainView.findViewById(R.id.skyBoxCamera_focusTextView);
        this.gainTextView = (TextView) mainView.findViewById(R.id.skyBoxCamera_gainTextView);
        this.exposureValueTextView = (TextView) mainView.findViewById(R.id.skyBoxCamera_exposureValueTextView);
        this.focusValueTextView = (TextView) mainView.findViewById(R.id.skyBoxCamera_focusValueTextView);
        this.gainValueTextView = (TextView) mainView.findViewById(R.id.skyBoxCamera_gainValueTextView);
        this.exposureSeekBar = (SeekBar) mainView.findViewById(R.id.skyBoxCamera_exposureSeekBar);
        this.focusSeekBar = (SeekBar) mainView.findViewById(R.id.skyBoxCamera_focusSeekBar);
        this.gainSeekBar = (SeekBar) mainView.findViewById(R.id.skyBoxCamera_gainSeekBar);
        this.autoAdjustStatusTextView = (TextView) mainView.findViewById(R.id.skyBoxCamera_autoAdjustStatusTextView);
        this.histogram = (HistogramView) mainView.findViewById(R.id.skyBoxCamera_histogram);
        this.defaultsButton = (Button) mainView.findViewById(R.id.skyBoxCamera_defaultsButton);

        this.defaultsButton.setOnClickListener(this);
        this.exposureSeekBar.setOnSeekBarChangeListener(this);
        this.focusSeekBar.setOnSeekBarChangeListener(this);
        this.gainSeekBar.setOnSeekBarChangeListener(this);

        this.surfaceTextureListener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                Log.d(TAG, "TextureView.SurfaceTextureListener.onSurfaceTextureAvailable: width = " + width + " height = " + height);

                // The camera can only be bound to the preview once the surface exists, so setup
                // starts here instead of in onCreateView.
                initializeCamera();

                // Suppresses the extra settings update that restoring the checkbox below would
                // otherwise trigger, because one update runs at the end.
                doUpdateCameraSettings=false;
                // In advanced mode the saved values are pushed into the sliders. A slider whose
                // progress changes fires onProgressChanged and reapplies that value.
                if (advancedCamera) {
                    float exposureSec = prefs.getFloat(SKYBOX_CAMERA_EXPOSURE_SEC, 2.0f);
                    int gainIso = prefs.getInt(SKYBOX_CAMERA_GAIN_ISO, 1600);
                    float focusM = prefs.getFloat(SKYBOX_CAMERA_FOCUS_M, 0.0f);

                    setExposureSeekBarProgress(exposureSec);
                    setGainSeekBarProgress(gainIso);
                    setFocusSeekBarProgress(focusM);
                } else {
                    // setChecked only calls onCheckedChanged when the state changes, so
                    // exposureMode is also set here directly.
                    boolean longExposure = prefs.getBoolean(SKYBOX_LONG_EXPOSURE, false);
                    longExposureCheckBox.setChecked(longExposure);

                    if (longExposure) {
                        exposureMode = MODE_LONG_EXPOSURE;
                    } else {
                        exposureMode = MODE_AUTO_EXPOSURE;
                    }
                }

                // Final pass that applies all the restored preferences in one call.
                updateCameraSettings(false);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                Log.d(TAG, "TextureView.SurfaceTextureListener.onSurfaceTextureSizeChanged: width = " + width + " height = " + height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                Log.d(TAG, "TextureView.SurfaceTextureListener.onSurfaceTextureDestroyed ");
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        };

        textureView.setSurfaceTextureListener(this.surfaceTextureListener);

        // Because && binds tighter than ||, this means: fewer than 3 completed alignments and not
        // yet shown in this process, or always-show set. For example, a count of 2 on the second
        // opening gives false unless always-show is set.
        this.showSetupAssistant = prefs.getInt(SETUPASSISTANT_LAUNCH_COUNT_KEY, 0) < SETUPASSISTANT_AUTOSHOW_CNT &&
                !setupAssistantAlreadyShown || getAlwaysShowSetupAssistant();
        // Set after the decision above, so only the first opening in this process can auto-show
        // the assistant.
        setupAssistantAlreadyShown = true;
        // Starts in center or assist mode on page 0, which setCalibrating changes to the camera
        // page when the assistant is off.
        setCalibrating(MODE_CENTER_CAMERA_OR_ASSIST);

        final Activity currentActivity = AppActivity.currentActivity;
        // Keeps the display awake while aligning; onStop reapplies the app's auto-lock setting.
        currentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        return mainView;
    }

    @Override
    public void onDisconnected() {
        Log.d(TAG, "onDisconnected");
    }

    @Override
    public void onError() {
        Log.w(TAG, "onError");
    }

    @Override
    public void onOpened() {
        Log.d(TAG, "onOpened");
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Also runs for progress set from code, so the Defaults button and restoring the sliders
        // apply values the same way a drag does.
        updateAdvancedCameraSettings(seekBar, progress);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Initializes the camera only for the camera request, and only when the helper reports the
        // result as granted.
        if(requestCode == SkySafariApp.PERMISSIONS_REQUEST_CAMERA && SkyBoxCameraUtility.handlePermissionsCheckResult(getActivity(), requestCode, permissions, grantResults)){
            initializeCamera();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Acts only when a camera was already set up. On the first resume the surface listener
        // handles setup instead.
        if(skyBoxCameraUtility != null && skyBoxCameraUtility.getCameraController() != null) {
            // When the surface is ready, the camera is fully rebuilt so it is bound to the current
            // surface.
            if (textureView.isAvailable()) {
                closeCamera();
                initializeCamera();
                if (skyBoxCameraUtility != null) {
                    skyBoxCameraUtility.getCameraController().openCamera();
                }
            } else {
                // Without a surface, only the background thread is started, and the listener is
                // registered again.
                skyBoxCameraUtility.getCameraController().openBackgroundThread();
                // the listener initializes the camera once the surface becomes available
                textureView.setSurfaceTextureListener(surfaceTextureListener);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStop() {
        SkySafariActivity skySafariActivity = SkySafariActivity.currentInstance;
        // Reapplies the stored prevent-auto-lock setting after this screen set keep-screen-on.
        skySafariActivity.settings.setPreventAutoLock(skySafariActivity.settings.isPreventAutoLock());
        super.onStop();
        // Releases the camera whenever the fragment stops; onResume or the surface listener create
        // it again.
        closeCamera();
        // Clears the static reference set in the constructor.
        currentInstance = null;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Always opens on page 0, or on the camera page when the assistant is off.
     */
    public void setCalibrating(int calibrating) {
        this.currentMode = calibrating;
        setCalibrating(calibrating, SETUPASSISTANT_PAGE_FIRST);
    }

    public void setCalibrating(int calibrating, int setupAssistantPage) {
        this.currentMode = calibrating;

        // With the assistant off, every page request becomes the camera page, so only the preview
        // and instructions are shown.
        if (showSetupAssistant)
            this.setupAssistantPage = setupAssistantPage;
        else
            this.setupAssistantPage = SETUPASSISTANT_PAGE_CAMERA;

        updateUIForCalibrateChange();
    }

    public void setExposureSeekBarProgress(float exposureSec) {
        // Inverse of the slider mapping seconds = 1 + 0.5 * progress; for example 2.0 s gives
        // progress 2 and 3.5 s gives progress 5. Values between steps are truncated.
        int progress = (int) ((exposureSec - 1) * 2.0);

        // setProgress with an unchanged value fires no change event, so the label is written
        // directly in that case.
        if(progress == exposureSeekBar.getProgress()) {
            exposureValueTextView.setText(String.format("%d ms", (int) (exposureSec * 1000.0f)));
        } else {
            exposureSeekBar.setProgress(progress);
        }
    }

    public void setFocusSeekBarProgress(float focusM) {
        // Inverse of focus = minFocus * (1 - progress / 1000). For example, with minFocus 10,
        // focus 2.5 gives progress 750, and focus 0 gives 1000.
        int progress = (int) ((1 - focusM / minFocus) * 1000.0);

        if (progress == focusSeekBar.getProgress()) {
            focusValueTextView.setText(String.format("%.2f m", 1.0 / focusM));
        } else {
            focusSeekBar.setProgress(progress);
        }
    }

    public void setGainSeekBarProgress(int gainISO) {
        // Scales the ISO linearly onto 0 to 100 using integer arithmetic. For example, with a
        // range of 100 to 3200, ISO 1600 gives 150000 / 3100 = 48. If the range is empty, the
        // result is 0.
        int progress = maxGain > minGain ? 100 * (gainISO - minGain) / (maxGain - minGain) : 0;

        if(progress == gainSeekBar.getProgress()) {
            gainValueTextView.setText(String.format("%d", gainISO));
        } else {
            gainSeekBar.setProgress(progress);
        }
    }

    public void setNeedsConnect(boolean needsConnect) {
        this.needsConnect = needsConnect;
    }

    /**
     * Applies one slider's value to the camera, SkyBox and preferences. It works only in advanced
     * mode with a live controller; exposureMode is refreshed from preferences either way.
     */
    public void updateAdvancedCameraSettings(SeekBar seekBarObj, int progress) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean longExposure = prefs.getBoolean(SKYBOX_LONG_EXPOSURE, false);

        this.exposureMode = longExposure ? MODE_LONG_EXPOSURE : MODE_AUTO_EXPOSURE;
        if (skyBoxCameraUtility != null && skyBoxCameraUtility.getCameraController() != null && advancedCamera) {
            SharedPreferences.Editor editor = prefs.edit();

            if (seekBarObj.getId() == R.id.skyBoxCamera_exposureSeekBar) {
                if(skyBoxCameraUtility!=null){
                    skyBoxCameraUtility.stopHandler();
                }
                // Progress 0 is 1.0 s and each step adds 0.5 s; for example, progress 4 gives 3.0
                // s, or 3,000,000,000 ns.
                SkyBox.getInstance().exposureTime = (long) ((1.0 + 0.5 * progress) * 1000000000.0f);
                // Stored in seconds to match what updateCameraSettings reads back.
                editor.putFloat(SKYBOX_CAMERA_EXPOSURE_SEC, SkyBox.getInstance().exposureTime / 1000000000.0f);
                editor.apply();
                //Sets duration of stacking
                skyBoxCameraUtility.setStackDuration(SkyBox.getInstance().exposureTime);
                // Each frame keeps the exposure the utility already holds, set to 500 ms in
                // updateCameraSettings, while the total stack duration follows the slider.
                skyBoxCameraUtility.getCameraController().setExposureTime(skyBoxCameraUtility.getExposure());
                skyBoxCameraUtility.stackExposure(textureView);
                exposureValueTextView.setText(String.format("%d ms", SkyBox.getInstance().exposureTime / 1000000L));
            } else if (seekBarObj.getId() == R.id.skyBoxCamera_focusSeekBar) {
                // Progress 0 gives minFocus and progress 1000 gives 0. For example, with minFocus
                // 10, progress 750 gives 2.5.
                SkyBox.getInstance().focus = minFocus - (progress / 1000.0f) * minFocus;

                editor.putFloat(SKYBOX_CAMERA_FOCUS_M, SkyBox.getInstance().focus);
                editor.commit();

                skyBoxCameraUtility.getCameraController().setManualFocus(true);
                skyBoxCameraUtility.getCameraController().setFocusDistance(SkyBox.getInstance().focus);
                focusValueTextView.setText(String.format("%.2f m", 1.0 / SkyBox.getInstance().focus));
            } else if (seekBarObj.getId() == R.id.skyBoxCamera_gainSeekBar) {
                // Linear across the ISO range, truncated to an int. For example, with a range of
                // 100 to 3200, progress 48 gives 100 + 0.48 * 3100 = 1588.
                SkyBox.getInstance().gain = (int) (minGain + (progress / 100.0) * (maxGain - minGain));

                editor.putInt(SKYBOX_CAMERA_GAIN_ISO, SkyBox.getInstance().gain);
                editor.commit();

                skyBoxCameraUtility.getCameraController().setManualISO(true, SkyBox.getInstance().gain);
                gainValueTextView.setText(String.format("%d", SkyBox.getInstance().gain));
            }
        }
    }

    public void updateAutoAdjustStatus(float remainingTime, int numImages, StringBuilder status) {
        // Can be called from a worker thread, so the text is copied to a field and the label is
        // updated on the UI thread.
        this.autoAdjustStatusMessage = status != null ? status.toString() : null;

        final Activity activity = getActivity();

        // Returns with no update once the fragment is detached, although the message has already
        // been stored.
        if (activity == null)
            return;

        // A null status keeps the label's current text.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (SkyBoxCameraFragment.this.autoAdjustStatusMessage != null) {
                    autoAdjustStatusTextView.setText(SkyBoxCameraFragment.this.autoAdjustStatusMessage);
                }
            }
        });
    }

    /**
     * Posts to the main activity's UI thread, so histogram data can be pushed from any thread.
     */
    public void updateHistogram(final int[] histogramData) {
        SkySafariActivity.currentInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                histogram.updateData(histogramData);
            }
        });
    }

    /**
     * Rebuilds the screen for currentMode and setupAssistantPage: button labels, instructions,
     * crosshairs, overlay movement and offsets, and which of the WebView or preview is shown. It
     * returns true for the two known modes and false otherwise.
     */
    public boolean updateUIForCalibrateChange() {
        // the forward/backward buttons on split screen.


        switch (currentMode) {
            case MODE_CENTER_CAMERA_OR_ASSIST: {
                applyButton.setText(R.string.skyBox_next);
                // Parsed as page 0, or the camera page with the assistant off, since && binds
                // tighter than ||. Either case shows Cancel, because Back would close the screen.
                if (setupAssistantPage == SETUPASSISTANT_PAGE_FIRST || (setupAssistantPage == SETUPASSISTANT_PAGE_CAMERA) && !showSetupAssistant)
                    backButton.setText(R.string.generic_app_cancel);
                else
                    backButton.setText(R.string.skyBox_back);

                if (setupAssistantPage == SETUPASSISTANT_PAGE_CAMERA)
                    instructionsTextView.setText(R.string.skyBox_centerCamera);
                else {
                    // Builds a page URL such as Setup3.html plus the theme arguments, then
                    // localizes it before loading.
                    String setupAssistantUrl = "file:///skysafaridata/Help/EN/Setup" + setupAssistantPage + ".html" + Utility.getThemeArgumentString(getActivity());

                    webView.loadUrl(Utility.localizedUrl(setupAssistantUrl));

                    switch (setupAssistantPage) {
                        case 0:
                            instructionsTextView.setText(R.string.skyBox_setup0);
                            break;
                        case 1:
                            instructionsTextView.setText(R.string.skyBox_setup1);
                            break;
                        case SETUPASSISTANT_PAGE_CAMERA:
                            instructionsTextView.setText(R.string.skyBox_centerCamera);
                            break;
                        case 3:
                            instructionsTextView.setText(R.string.skyBox_setup3);
                            break;
                        case 4:
                            instructionsTextView.setText(R.string.skyBox_setup4);
                            break;
                        case 5:
                            instructionsTextView.setText(R.string.skyBox_setup5);
                            break;
                    }
                }

                // In center mode the crosshairs are hidden and the overlay is locked and reset, so
                // a later align step starts from the saved or default offset.
                crossHairHorizontal.setVisibility(View.INVISIBLE);
                crossHairVertical.setVisibility(View.INVISIBLE);
                alignmentScrollView.canMove(false);
                alignmentScrollView.reset();
                alignmentScrollView.clearCoordinatesTextView();
                break;
            }
            case MODE_ALIGN_SCOPE: {
                crossHairHorizontal.setVisibility(View.VISIBLE);
                crossHairVertical.setVisibility(View.VISIBLE);
                alignmentScrollView.canMove(true);
                instructionsTextView.setText(R.string.skyBox_alignScope);
                backButton.setText(R.string.skyBox_back);
                applyButton.setText(R.string.generic_app_done);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Integer.MIN_VALUE marks an offset that was never saved.
                int xOffset = prefs.getInt(SKYBOX_ALIGN_OFFSET_X, Integer.MIN_VALUE);
                int yOffset = prefs.getInt(SKYBOX_ALIGN_OFFSET_Y, Integer.MIN_VALUE);

                // The default is derived only when both offsets are missing and a camera exists;
                // otherwise the values read are used as they are.
                if (xOffset == Integer.MIN_VALUE && yOffset == Integer.MIN_VALUE) {
                    if (skyBoxCameraUtility != null && skyBoxCameraUtility.getCameraController() != null) {
                        float fov = skyBoxCameraUtility.getCameraController().getCameraFeatures().getLargestViewAngleDeg();
                        // The longer image side divided by the widest view angle, times 15. For
                        // example, 1280 pixels with a 60-degree view gives an offset of -(1280 *
                        // 15 / 60) = -320.
                        yOffset = -(int) ((Math.max(skyBoxCameraUtility.resolution.height, skyBoxCameraUtility.resolution.width) * 15.0) / fov);
                        xOffset = 0;
                    }
                }

                alignmentScrollView.setOffset(xOffset, yOffset);
                break;
            }
        }

        // The WebView is shown only on assistant pages other than the camera page; otherwise the
        // preview and alignment overlay are visible.
        boolean showWebView = currentMode == MODE_CENTER_CAMERA_OR_ASSIST && setupAssistantPage != SETUPASSISTANT_PAGE_CAMERA;
        webView.setVisibility(showWebView ? View.VISIBLE : View.GONE);
        alignmentScrollView.setVisibility(showWebView ? View.GONE : View.VISIBLE);
        cameraHelpButton.setVisibility(showWebView ? View.INVISIBLE : View.VISIBLE);
        // The long-exposure checkbox is offered only in basic mode; advanced mode uses the sliders
        // instead.
        longExposureCheckBox.setVisibility(!showWebView && !this.advancedCamera ? View.VISIBLE : View.GONE);
        // Sliders use INVISIBLE rather than GONE, so they keep their space in the layout.
        setSlidersVisibility(!showWebView && this.advancedCamera && currentMode != MODE_ALIGN_SCOPE ? View.VISIBLE : View.INVISIBLE);

        return currentMode == MODE_CENTER_CAMERA_OR_ASSIST || currentMode == MODE_ALIGN_SCOPE;
    }
}
