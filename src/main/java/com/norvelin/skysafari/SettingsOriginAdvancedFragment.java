package com.norvelin.skysafari;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Registers itself as the listener for nearly every control and for scope messages, so the
 * dispatch methods below tell event sources apart by comparing the incoming view, seek bar or
 * toggle group with these fields by identity. A control that findViewById cannot find keeps a null
 * field and never gets a listener, which is why most update methods check for null before touching
 * a view.
 */
public class SettingsOriginAdvancedFragment extends CustomTitleFragment implements Constants, View.OnClickListener, SeekBar.OnSeekBarChangeListener, MaterialButtonToggleGroup.OnButtonCheckedListener, TextWatcher, View.OnFocusChangeListener, Origin.OnMessageListener {
    private static final String TAG = "SettingsOriginAdvancedFragment";

    /**
     * Aggression shown on the automatic dew heater slider when the cached heater status carries no
     * aggression value.
     */
    private static final int kMaxAggression = 10;
    /**
     * Manual dew heater power used when the cache has none; it is a fraction, so 1.0 becomes
     * slider progress 100.
     */
    private static final double kMaxPowerLevel = 1.0;
    /**
     * Initial text of the dark-frame count field, and the count recaptureDarkFrames falls back to
     * when that text does not parse.
     */
    private static final int DEFAULT_DARK_EXPOSURES = 10;
    /**
     * Lower and upper bounds that clampDarkFrameNumExposures enforces on the count field; anything
     * outside 1..100, or unparsable, is rewritten to the nearer bound.
     */
    private static final int MIN_DARK_EXPOSURES = 1;
    private static final int MAX_DARK_EXPOSURES = 100;
    /**
     * Dark exposure in seconds shown at start when manual imaging mode is off, and the fallback
     * when the exposure text does not parse as a double.
     */
    private static final int DEFAULT_DARK_EXPOSURE_SECS = 10;
    private static final double kDefaultFocusAfterTemp = 5.0;

    /**
     * Channel names in radio-button order, rebuilt by rebuildUpdateChannelsSection.
     * updateSoftwareUpdateChannelsSection walks this list to find each button by its tag, so it
     * must be filled before any section update runs.
     */
    ArrayList<String> softwareUpdateChannels;

    private MaterialSwitch otaFanSwitch;
    private MaterialSwitch cpuFanSwitch;
    private MaterialSwitch aiPostProcessImagesSwitch;
    private MaterialSwitch saveRawImagesSwitch;
    private MaterialSwitch saveImagesForReplaySwitch;
    private MaterialSwitch showLiveImagesInSkySwitch;
    private MaterialSwitch autoCropImagesSwitch;
    private MaterialSwitch denoiseLiveImagesSwitch;
    private MaterialSwitch denoiseFinalImagesSwitch;
    private MaterialSwitch deconvolveImagesSwitch;
    private MaterialSwitch removeImageGradientSwitch;
    private MaterialSwitch autofocusOnTempDropSwitch;
    private MaterialSwitch autofocusOnGotoObjectSwitch;
    private MaterialSwitch eqWedgeSwitch;
    private MaterialSwitch ditherEnabledSwitch;
    private MaterialSwitch connectToSimulatorSwitch;
    private MaterialSwitch flatFrameGeneratorOnOffSwitch;
    private ViewGroup darkFrameExposureVg;
    private ViewGroup dewHeaterAutoVg;
    private ViewGroup dewHeaterAutoManualToggleVg;
    private ViewGroup dewHeaterManualVg;
    private ViewGroup scopeLightingVg;
    private ViewGroup scopeLightingVgMount;
    private ViewGroup autofocusTempChangeManualVg;
    private ViewGroup ditherAmountVg;
    private ViewGroup ditherFrequencyVg;
    private SSTextView dewHeaterAutoLabel;
    private SSTextView dewHeaterManualLabel;
    private SSTextView scopeLightingLabel;
    private SSTextView scopeLightingMountLabel;
    private SSTextView autofocusTempChangeManualLabel;
    private SSTextView flatFrameGeneratorBrightnessLabel;
    private SSTextView flatFrameGeneratorBrightnessValueLabel;
    private SSTextView ditherAmountLabel;
    private SSTextView ditherFrequencyLabel;
    private SSSeekBar dewHeaterAutoSlider;
    private SSSeekBar dewHeaterManualSlider;
    private SSSeekBar scopeLightingSlider;
    private SSSeekBar scopeLightingMountSlider;
    private SSSeekBar autofocusTempChangeManualSlider;
    private SSSeekBar ditherAmountSlider;
    private SSSeekBar ditherFrequencySlider;
    private SSSeekBar flatFrameGeneratorBrightnessSlider;
    private RadioGroup softwareUpdateRG;
    private SSButton flatFrameButton;
    private SSButton darkFrameButton;
    private SSButton powerOffScopeNowButton;
    private SSButton reInitScopeNowButton;
    private SSButton polarAlignScopeNowButton;
    private SSButton recaptureCompeteSetOfDarkFrames;
    private SSButton recalibrateSensorNowButton;
    private SSButton emailLogsButton;
    private SSButton emailAndroidLogsButton;
    private SSButton demoModeInitButton;
    private SSEditText darkFrameExposureEditText;
    private SSEditText darkFrameNumExposuresEditText;
    private AutoCompleteTextView darkFrameISOActv;
    /**
     * ISO that the next dark-frame capture will use; seeded in onCreateView and replaced whenever
     * the user picks a value from the ISO menu.
     */
    int selectedDarkFrameISO;
    private MaterialButtonToggleGroup dewHeaterAutoManualToggleGroup;
    private MaterialButtonToggleGroup denoisingAmountToggleGroup;
    private SecondarySettingsView slewLimitsSSV;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set when a reply with command 20014 arrives and consumed by the next reply with command
     * 20006, so only that one reply can check for a newer core version and leave the screen.
     */
    private boolean pendingUpdateChannelChangeVersionCheck;
    /**
     * True while a log request or download is underway; updateLoggingSection gives it top
     * priority, so while it holds the log button stays disabled with the downloading text. Cleared
     * when the user cancels, when no download link or URL exists, or when the background download
     * finishes.
     */
    private boolean downloadingLogs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.settings_origin_advanced, container, false);
        installCustomTitle(getString(R.string.origin_settings_advanced));

        swipeRefreshLayout = mainView.findViewById(R.id.swipeRefresh);
        // Pull-to-refresh only sends read requests or starts a connection; the spinner keeps
        // turning until a later reply reaches the final branch of onOriginMessage.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateAdvancedSettingsFromScope();
            }
        });

        slewLimitsSSV = mainView.findViewById(R.id.settingsOriginAdvanced_mount_slewlimits);
        if(slewLimitsSSV != null) {
            slewLimitsSSV.setOnClickListener(this);
        }
        otaFanSwitch = mainView.findViewById(R.id.settingsOriginAdvanced_fans_telescopefan);
        if(otaFanSwitch != null) {
            otaFanSwitch.setOnClickListener(this);
        }
        cpuFanSwitch = mainView.findViewById(R.id.settingsOriginAdvanced_fans_cpufan);
        if(cpuFanSwitch != null) {
            cpuFanSwitch.setOnClickListener(this);
        }
        aiPostProcessImagesSwitch = mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_aipostprocess);
        if(aiPostProcessImagesSwitch != null) {
            aiPostProcessImagesSwitch.setOnClickListener(this);
            // With DOES_AI_PROCESSING off, this switch and the other AI image switches are hidden
            // but keep their listener, and updateCameraAndImagingSection still sets their checked
            // state from preferences.
            if (!SkySafariApp.DOES_AI_PROCESSING) {
                aiPostProcessImagesSwitch.setVisibility(View.GONE);
            }
        }
        saveRawImagesSwitch = mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_saverawimages);
        if(saveRawImagesSwitch != null) {
            saveRawImagesSwitch.setOnClickListener(this);
        }
        saveImagesForReplaySwitch = mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_imagestackingreplay);
        if(saveImagesForReplaySwitch != null) {
            saveImagesForReplaySwitch.setOnClickListener(this);
            // Visibility is set in both directions here, unlike the AI switches, so the layout's
            // own default does not matter for this switch.
            if(SkySafariApp.DOES_VIDEO_REPLAY) {
                saveImagesForReplaySwitch.setVisibility(View.VISIBLE);
            } else {
                saveImagesForReplaySwitch.setVisibility(View.GONE);
            }
        }
        showLiveImagesInSkySwitch = mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_showliveimagesinsky);
        if(showLiveImagesInSkySwitch != null) {
            showLiveImagesInSkySwitch.setOnClickListener(this);
        }
        autoCropImagesSwitch = mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_autocropliveimages);
        if(autoCropImagesSwitch != null) {
            autoCropImagesSwitch.setOnClickListener(this);
            if (!SkySafariApp.DOES_AI_PROCESSING) {
                autoCropImagesSwitch.setVisibility(View.GONE);
            }
        }
        denoiseLiveImagesSwitch = mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_denoiseliveimages);
        if(denoiseLiveImagesSwitch != null) {
            denoiseLiveImagesSwitch.setOnClickListener(this);
            if (!SkySafariApp.DOES_AI_PROCESSING) {
                denoiseLiveImagesSwitch.setVisibility(View.GONE);
            }
        }
        denoiseFinalImagesSwitch = mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_denoisefinalimages);
        if(denoiseFinalImagesSwitch != null) {
            denoiseFinalImagesSwitch.setOnClickListener(this);
            if (!SkySafariApp.DOES_AI_PROCESSING) {
                denoiseFinalImagesSwitch.setVisibility(View.GONE);
            }
        }
        deconvolveImagesSwitch = mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_deconvolveimages);
        if(deconvolveImagesSwitch != null) {
            deconvolveImagesSwitch.setOnClickListener(this);
            if (!SkySafariApp.DOES_AI_PROCESSING) {
                deconvolveImagesSwitch.setVisibility(View.GONE);
            }
        }
        removeImageGradientSwitch = mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_removeimagegradients);
        if(removeImageGradientSwitch != null) {
            removeImageGradientSwitch.setOnClickListener(this);
            if (!SkySafariApp.DOES_AI_PROCESSING) {
                removeImageGradientSwitch.setVisibility(View.GONE);
            }
        }

        ditherEnabledSwitch = mainView.findViewById(R.id.settingsOriginAdvanced_dithering_enabled);
        if (ditherEnabledSwitch != null) {
            ditherEnabledSwitch.setOnClickListener(this);
        }
        ditherAmountVg = mainView.findViewById(R.id.settingsOriginAdvanced_dithering_amount_row);
        ditherAmountSlider = mainView.findViewById(R.id.settingsOriginAdvanced_dithering_amount_seekBar);
        if (ditherAmountSlider != null) {
            // Maximum 50 matches the clamp in updateDitheringSection; a stored amount above it is
            // shown as 50. Changing one without the other lets the slider and label disagree.
            ditherAmountSlider.setMax(50);
            ditherAmountSlider.setOnSeekBarChangeListener(this);
        }
        ditherAmountLabel = mainView.findViewById(R.id.settingsOriginAdvanced_dithering_amount_label);
        ditherFrequencyVg = mainView.findViewById(R.id.settingsOriginAdvanced_dithering_frequency_row);
        ditherFrequencySlider = mainView.findViewById(R.id.settingsOriginAdvanced_dithering_frequency_seekBar);
        if (ditherFrequencySlider != null) {
            // Maximum 10 pairs with the clamp on the stored frequency in updateDitheringSection in
            // the same way.
            ditherFrequencySlider.setMax(10);
            ditherFrequencySlider.setOnSeekBarChangeListener(this);
        }
        ditherFrequencyLabel = mainView.findViewById(R.id.settingsOriginAdvanced_dithering_frequency_label);
        autofocusOnTempDropSwitch = mainView.findViewById(R.id.settingsOriginAdvanced_autofocus_ontemperaturechange);
        if(autofocusOnTempDropSwitch != null) {
            autofocusOnTempDropSwitch.setOnClickListener(this);
        }
        autofocusOnGotoObjectSwitch = mainView.findViewById(R.id.settingsOriginAdvanced_autofocus_aftergotoanyobject);
        if(autofocusOnGotoObjectSwitch != null) {
            autofocusOnGotoObjectSwitch.setOnClickListener(this);
        }
        connectToSimulatorSwitch = mainView.findViewById(R.id.settingsOriginAdvanced_experimental_simulator);
        if (connectToSimulatorSwitch != null) {
            connectToSimulatorSwitch.setOnClickListener(this);
        }
        dewHeaterAutoManualToggleVg = mainView.findViewById(R.id.settingsOriginAdvanced_dewheater_automanual_row);
        dewHeaterAutoManualToggleGroup = mainView.findViewById(R.id.settingsOriginAdvanced_dewheater_automanual_togglegroup);
        if(dewHeaterAutoManualToggleGroup != null) {
            // A Material toggle group reports both the newly checked button and the one that was
            // unchecked, so onButtonChecked sees two calls for one switch between auto and manual.
            dewHeaterAutoManualToggleGroup.addOnButtonCheckedListener(this);
        }
        denoisingAmountToggleGroup = mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_denoising_togglegroup);
        if(denoisingAmountToggleGroup != null) {
            denoisingAmountToggleGroup.addOnButtonCheckedListener(this);
        }
        scopeLightingVg = mainView.findViewById(R.id.settingsOriginAdvanced_lighting_brightness_row);
        scopeLightingSlider = mainView.findViewById(R.id.settingsOriginAdvanced_lighting_brightness_seekBar);
        if(scopeLightingSlider != null) {
            scopeLightingSlider.setOnSeekBarChangeListener(this);
        }
        scopeLightingLabel = mainView.findViewById(R.id.settingsOriginAdvanced_lighting_brightness_label);

        scopeLightingVgMount = mainView.findViewById(R.id.settingsOriginAdvanced_lighting_brightness_row_mount);
        scopeLightingMountSlider = mainView.findViewById(R.id.settingsOriginAdvanced_lighting_brightness_mount_seekBar);
        if (scopeLightingMountSlider != null) {
            scopeLightingMountSlider.setOnSeekBarChangeListener(this);
        }
        scopeLightingMountLabel = mainView.findViewById(R.id.settingsOriginAdvanced_lighting_brightness_mount_label);

        dewHeaterManualVg = mainView.findViewById(R.id.settingsOriginAdvanced_dewheater_power_row);
        dewHeaterManualSlider = mainView.findViewById(R.id.settingsOriginAdvanced_dewheater_power_seekBar);
        dewHeaterManualLabel = mainView.findViewById(R.id.settingsOriginAdvanced_dewheater_power_label);
        if(dewHeaterManualSlider != null) {
            dewHeaterManualSlider.setOnSeekBarChangeListener(this);
        }
        dewHeaterAutoVg = mainView.findViewById(R.id.settingsOriginAdvanced_dewheater_aggressiveness_row);
        dewHeaterAutoSlider = mainView.findViewById(R.id.settingsOriginAdvanced_dewheater_aggressiveness_seekBar);
        if(dewHeaterAutoSlider != null) {
            dewHeaterAutoSlider.setOnSeekBarChangeListener(this);
        }
        dewHeaterAutoLabel = mainView.findViewById(R.id.settingsOriginAdvanced_dewheater_aggressiveness_label);
        autofocusTempChangeManualVg = mainView.findViewById(R.id.settingsOriginAdvanced_autofocus_changeafter_row);
        autofocusTempChangeManualSlider = mainView.findViewById(R.id.settingsOriginAdvanced_autofocus_changeafter_seekBar);
        if(autofocusTempChangeManualSlider != null) {
            autofocusTempChangeManualSlider.setOnSeekBarChangeListener(this);
        }
        autofocusTempChangeManualLabel = mainView.findViewById(R.id.settingsOriginAdvanced_autofocus_changeafter_label);

        flatFrameButton = mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_recaptureflatframes);
        if(flatFrameButton != null) {
            flatFrameButton.setOnClickListener(this);
        }

        flatFrameGeneratorOnOffSwitch = mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_giotto_switch);
        if(flatFrameGeneratorOnOffSwitch != null) {
            flatFrameGeneratorOnOffSwitch.setOnClickListener(this);
        }

        flatFrameGeneratorBrightnessLabel = mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_giotto_brightness_label);

        flatFrameGeneratorBrightnessSlider = mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_giotto_brightness_seekBar);
        if(flatFrameGeneratorBrightnessSlider != null) {
            flatFrameGeneratorBrightnessSlider.setOnSeekBarChangeListener(this);
        }

        flatFrameGeneratorBrightnessValueLabel = mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_giotto_brightness_value_label);

        darkFrameButton = mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_recapturedarkframes);
        if(darkFrameButton != null) {
            darkFrameButton.setOnClickListener(this);
        }

        recaptureCompeteSetOfDarkFrames = (SSButton)mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_recapturecompletesetofdarkframes);
        if(recaptureCompeteSetOfDarkFrames != null) {
            recaptureCompeteSetOfDarkFrames.setOnClickListener(this);
        }

        darkFrameISOActv = mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_darkframeiso_actv);
        // Starts from the default ISO and, in manual imaging mode, switches to the ISO the user
        // chose for manual imaging, so darks match the lights being shot.
        selectedDarkFrameISO = ISOSettings.defaultISO();
        if(AdvancedCameraSettingsMenu.isManualImagingMode())  {
            selectedDarkFrameISO = ISOSettings.manualISOFromUserPreferences();  // use the ISO set for manual imaging
        }
        // The menu callback only updates the field; nothing is saved to preferences, so the choice
        // resets the next time the view is created.
        ISOSettings.addISOMenuToButton(darkFrameISOActv, selectedDarkFrameISO, new ISOSettings.ISOValueListener() {
            @Override
            public void isoValueSelected(int iso) {
                selectedDarkFrameISO = iso;
            }
        });

        darkFrameExposureVg = mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_darkframeexposure_row);
        darkFrameExposureEditText = mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_darkframeexposure_edit);
        if (darkFrameExposureEditText != null) {
            darkFrameExposureEditText.addTextChangedListener(this);
            darkFrameExposureEditText.setOnFocusChangeListener(this);
            // In manual imaging mode the field starts with the manual exposure time; otherwise it
            // starts at 10 seconds, written with one decimal, for example 10 becomes "10.0", and
            // parsed back by recaptureDarkFrames.
            double defaultExposure = DEFAULT_DARK_EXPOSURE_SECS;
            if(AdvancedCameraSettingsMenu.isManualImagingMode())  {
                defaultExposure = ExposureSettingsFragment.manualExposureTimeInSecondsFromUserDefaults(); // use the exposure set for manual imaging
            }
            darkFrameExposureEditText.setText(String.format("%.1f", defaultExposure));
        }

        darkFrameNumExposuresEditText = mainView.findViewById(R.id.settingsOriginAdvanced_cameraimaging_darkframe_num_exposures_edit);
        if (darkFrameNumExposuresEditText != null) {
            darkFrameNumExposuresEditText.addTextChangedListener(this);
            darkFrameNumExposuresEditText.setOnFocusChangeListener(this);
            darkFrameNumExposuresEditText.setText(String.format("%d", DEFAULT_DARK_EXPOSURES));
            // Done on the soft keyboard or a released hardware Enter key clamps the count, hides
            // the keyboard and drops focus; returning true consumes the action so the default
            // handling does not run as well.
            darkFrameNumExposuresEditText.setOnEditorActionListener((textView, actionId, event) -> {
                boolean isDone = actionId == EditorInfo.IME_ACTION_DONE;
                // For IME actions the event can be null, so the Enter-key test checks for null
                // before reading the action and key code.
                boolean isEnterKey = event != null
                        && event.getAction() == KeyEvent.ACTION_UP
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;

                if (isDone || isEnterKey) {
                    clampDarkFrameNumExposures();

                    InputMethodManager imm =
                            (InputMethodManager) textView.getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    }

                    // Clearing focus also triggers onFocusChange, which clamps a second time;
                    // clamping is idempotent, so the repeat changes nothing.
                    textView.clearFocus();
                    return true;
                }
                return false;
            });
        }

        powerOffScopeNowButton = mainView.findViewById(R.id.settingsOriginAdvanced_mount_power_off);
        if (powerOffScopeNowButton != null) {
            powerOffScopeNowButton.setOnClickListener(this);
        }

        reInitScopeNowButton = mainView.findViewById(R.id.settingsOriginAdvanced_mount_reinitializenow);
        if (reInitScopeNowButton != null) {
            reInitScopeNowButton.setOnClickListener(this);
        }

        polarAlignScopeNowButton = mainView.findViewById(R.id.settingsOriginAdvanced_mount_polar_align_now);
        if (polarAlignScopeNowButton != null) {
            polarAlignScopeNowButton.setOnClickListener(this);
        }

        eqWedgeSwitch = mainView.findViewById(R.id.settingsOriginAdvanced_mount_useseqwedge);
        if (eqWedgeSwitch != null) {
            eqWedgeSwitch.setOnClickListener(this);
        }

        recalibrateSensorNowButton = mainView.findViewById(R.id.settingsOriginAdvanced_environment_recalibratesensor);
        if (recalibrateSensorNowButton != null) {
            recalibrateSensorNowButton.setOnClickListener(this);
        }

        emailLogsButton = mainView.findViewById(R.id.settingsOriginAdvanced_logs_downloademail);
        if (emailLogsButton != null) {
            emailLogsButton.setOnClickListener(this);
        }
        emailAndroidLogsButton = mainView.findViewById(R.id.origin_settings_advanced_logs_androidemail);
        if (emailAndroidLogsButton != null) {
            emailAndroidLogsButton.setOnClickListener(this);
        }

        demoModeInitButton = mainView.findViewById(R.id.settingsOriginAdvanced_experimental_demoModeBtn);
        if( demoModeInitButton != null ){
            demoModeInitButton.setOnClickListener(this);
        }

        softwareUpdateRG = mainView.findViewById(R.id.origin_settings_advanced_coreupdatechannelRG);
        // Must run before updateAllSections, because updateSoftwareUpdateChannelsSection iterates
        // softwareUpdateChannels and the radio buttons this call creates.
        rebuildUpdateChannelsSection();

        // The first draw uses whatever is already cached; fresh values arrive after onResume sends
        // its requests and the replies reach onOriginMessage.
        updateAllSections();
        return mainView;
    }

    /**
     * Keeps the dark-frame count field within 1..100. For example "0", "", "abc" and a number too
     * large for an int (its parse throws) all become "1", "250" becomes "100", and "42" is left
     * untouched. Values already in range do not rewrite the text.
     */
    private void clampDarkFrameNumExposures() {
        if (darkFrameNumExposuresEditText == null) {
            return;
        }

        String raw = String.valueOf(darkFrameNumExposuresEditText.getText());
        int value = 0;

        if (!raw.isEmpty()) {
            try {
                value = Integer.parseInt(raw);
            } catch (NumberFormatException ignored) {
                // keep value = 0 -> will reset to minimum
            }
        }

        if (value < MIN_DARK_EXPOSURES) {
            darkFrameNumExposuresEditText.setText(String.format("%d", MIN_DARK_EXPOSURES));
        } else if (value > MAX_DARK_EXPOSURES) {
            darkFrameNumExposuresEditText.setText(String.format("%d", MAX_DARK_EXPOSURES));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening is turned on before the read requests go out, so replies that arrive quickly
        // are not missed; each reply then updates the cache and triggers a redraw through
        // onOriginMessage.
        resumeOriginMessageListening();
        // ask scope for its current values
        OriginApi.send_FocuserGetPositionLimits();
        OriginApi.send_FocuserGetFocuserAdvancedSettings();
        OriginApi.send_FocuserIsCalibrationComplete();
        OriginApi.send_MountGetMountConfig();
        OriginApi.send_LedRingGetBrightnessLevel();
        OriginApi.send_LampControllerGetBrightnessLevel();
        OriginApi.send_EnvironmentGetFans();
        OriginApi.send_DewHeaterGetStatus();
        OriginApi.send_SystemGetUpdateChannel();
        OriginApi.send_CameraGetCameraInfo();
        OriginApi.send_ElPanelGetStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, replies and notifications are not delivered here, so the screen only
        // catches up after the next onResume sends its requests again.
        pauseOriginMessageListening();
    }

    @Override
    public void pauseOriginMessageListening() {
        // Removes the fragment from both notification and response delivery for all modules,
        // mirroring the registration in resumeOriginMessageListening.
        SkySafariAppOrigin.getInstance().removeOriginModuleNotificationListener(this, SkySafariAppOrigin.ORIGIN_ALL_MODULES);
        SkySafariAppOrigin.getInstance().removeOriginModuleResponseListener(this, SkySafariAppOrigin.ORIGIN_ALL_MODULES);
    }

    @Override
    public void resumeOriginMessageListening() {
        SkySafariAppOrigin.getInstance().addOriginModuleNotificationListener(this, SkySafariAppOrigin.ORIGIN_ALL_MODULES);
        SkySafariAppOrigin.getInstance().addOriginModuleResponseListener(this, SkySafariAppOrigin.ORIGIN_ALL_MODULES);
    }

    @Override
    public void onOriginMessage(int messageKind, int module, int command, int errorCode, String errorMessage, String payload) {
        if (messageKind == SkySafariAppOrigin.ORIGIN_MESSAGE_RESPONSE) {
            // After a 20014 reply the flag is raised before the read is sent, so the flag is
            // already set when the matching 20006 reply comes back.
            if (command == 20014) {
                // update channel changed, check it and the available version once the scope replies
                pendingUpdateChannelChangeVersionCheck = true;
                OriginApi.send_SystemGetUpdateChannel();
            }
            else if (command == 20006) {
                // A 20006 reply without the flag does nothing here and, since this branch matched,
                // never reaches the redraw in the final branch either.
                if(pendingUpdateChannelChangeVersionCheck) {
                    pendingUpdateChannelChangeVersionCheck = false;
                    // The flag is cleared before the version check, so the screen leaves only once
                    // per channel change and only when a newer core version is reported available.
                    if(SkySafariAppOrigin.getInstance().isNewerVersionOfOriginCoreAvailableForUpdate()) {
                        doneBtn.callOnClick(); // go back to the settings page
                        SkySafariAppOrigin.getInstance().isNewerVersionOfOriginCoreAvailableForUpdate(true); // this ensures we display update available
                    }
                }
            }
            else if(command == 14001) {
                // Reads the LED ring level again so the cache holds what the scope actually
                // applied; the slider is redrawn when that read's reply arrives.
                OriginApi.send_LedRingGetBrightnessLevel();
            }
            else if(command == 13001) {
                // Same follow-up read for the mount lamp brightness.
                OriginApi.send_LampControllerGetBrightnessLevel();
            }
            else if(command == 6004) {
                // Same follow-up read for the fan states.
                OriginApi.send_EnvironmentGetFans();
            }
            else if(command == 20010) {
                // A 20010 reply ends the connection through the shared scope control.
                SkySafariActivity.scopeControl.disconnectScope();
            }
            else if(command == 21017){
                // Alerts are shown on the activity's current instance rather than this fragment's
                // context.
                Utility.showAlert(SkySafariActivity.currentInstance, getString(R.string.factory_dark_frames_successfully_restored), null);
            }
            else if(command == 21018){
                Utility.showAlert(SkySafariActivity.currentInstance, getString(R.string.factory_flat_frames_successfully_restored), null);
            }
            else if (command == 16012) {
                // A 16012 reply triggers a fresh mount configuration read, which updates the wedge
                // switch and polar-align button on the next redraw.
                OriginApi.send_MountGetMountConfig();
            }
            else if(module == 5 && command!=5002){//Giotto
                // Any other message from module 5, except command 5002, asks for the flat-frame
                // generator panel status again.
                OriginApi.send_ElPanelGetStatus();
            }
            else if (command != 3000 && command != 3001 && command != 9001) {
                // Any message not matched above, other than commands 3000, 3001 and 9001, redraws
                // every section from the cache. This is the only place the pull-to-refresh spinner
                // is stopped. Messages of those three commands never stop it.
                updateAllSections();
                swipeRefreshLayout.setRefreshing(false);
            }
        }
        else if (messageKind == SkySafariAppOrigin.ORIGIN_MESSAGE_NOTIFICATION) {
            if (command == 20009) {
                // Starts the download-and-upload chain, then redraws so the log button picks up
                // the pending state set by downloadAndUploadOriginLogs.
                downloadAndUploadOriginLogs();
                updateAllSections();
            }
            else if (command == 21009) {
                // Only the logging section is redrawn; the two flags are worked out the same way
                // as in updateAllSections.
                updateLoggingSection(Telescope.isTelescopeOpen() && Origin.stateEnumFromCache() != Origin.StateEnum.UNKNOWN, Telescope.isTelescopeOpen() && Origin.stateEnumFromCache() == Origin.StateEnum.IDLE);
            }
            else if(command == 6002){
                // Commands 6002 and 21011 redraw every section.
                updateAllSections();
            }
            else if (command == 21011) {
                updateAllSections();
            }
        }
    }

    /**
     * The two flags are read once from the connection and the cached scope state and passed to
     * every section, so all sections are drawn from the same state. Responding means the scope is
     * open and its state is known; idle means the scope is open and its cached state is IDLE.
     * Dithering takes no flags because its controls depend only on preferences.
     */
    void updateAllSections() {
        boolean telescopeConnectedAndResponding = Telescope.isTelescopeOpen() && Origin.stateEnumFromCache() != Origin.StateEnum.UNKNOWN;
        boolean telescopeConnectedAndIdle = Telescope.isTelescopeOpen() && Origin.stateEnumFromCache() == Origin.StateEnum.IDLE;
        updateMountSection(telescopeConnectedAndResponding, telescopeConnectedAndIdle);
        updateLightingSection(telescopeConnectedAndResponding, telescopeConnectedAndIdle);
        updateFansSection(telescopeConnectedAndResponding, telescopeConnectedAndIdle);
        updateFocuserSection(telescopeConnectedAndResponding, telescopeConnectedAndIdle);
        updateDewHeaterSection(telescopeConnectedAndResponding, telescopeConnectedAndIdle);
        updateCameraAndImagingSection(telescopeConnectedAndResponding, telescopeConnectedAndIdle);
        updateDitheringSection();
        updateEnvironmentSection(telescopeConnectedAndResponding, telescopeConnectedAndIdle);
        updateLoggingSection(telescopeConnectedAndResponding, telescopeConnectedAndIdle);
        updateSoftwareUpdateChannelsSection(telescopeConnectedAndResponding, telescopeConnectedAndIdle);
        updateExperimentalSection(telescopeConnectedAndResponding, telescopeConnectedAndIdle);
    }

    /**
     * Used by pull-to-refresh. With the scope open it asks again for focuser, mount, lighting and
     * calibration data; otherwise it starts a connection, and the values are requested again on
     * the next connection cycle.
     */
    void updateAdvancedSettingsFromScope() {
        if(Telescope.isTelescopeOpen()) {
            // request updates/settings from the scope in case our portal interface is not yet up to date
            OriginApi.send_FocuserGetFocuserAdvancedSettings();
            OriginApi.send_MountGetMountConfig();
            OriginApi.send_LedRingGetBrightnessLevel();
            OriginApi.send_LampControllerGetBrightnessLevel();
            OriginApi.send_FocuserIsCalibrationComplete();
        }
        else {
            SkySafariActivity.scopeControl.connectOrigin();
        }
    }

    /**
     * Entry point of the log chain, run when the logs-ready notification arrives. It marks the
     * pending state, reads the scope's download path from the cached notification payload and
     * turns it into a URL; if either is missing it restores the button at once. Otherwise it asks
     * the user for an email address and description, then hands off to the private overload.
     */
    void downloadAndUploadOriginLogs() {
        downloadingLogs = true; // display in pending state
        emailLogsButton.setEnabled(false);
        String logPath = OriginApi.SystemLogsReadyNotificationPayload.getDownloadLinkFromCache();

        if( logPath != null ){
            Uri logURL = SkySafariAppOrigin.getInstance().originImageURLWithPath(logPath);
            if( logURL != null ){
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
                // The address last used is remembered under KeyOriginLogEmail and offered again;
                // on the first use it is null.
                String email = prefs.getString("KeyOriginLogEmail", null);
                OriginLogUploadDialog.show(email, null, new OriginLogUploadDialog.OriginLogUploadCompletionHandler() {
                    @Override
                    public void done(boolean success, String email, String description) {
                        // On confirm the button switches to the downloading text before the
                        // background download starts, so the user sees progress immediately.
                        if(success) {
                            // meanwhile start spinner over emailBtn while downloading
                            emailLogsButton.setText(R.string.origin_sendlogstocelestron_downloading_btntext);
                            emailLogsButton.setEnabled(false);
                            downloadAndUploadOriginLogs(logURL, email, description);
                        }
                        else {
                            // Cancelling restores the default text and enables the button,
                            // whatever the scope state; the next redraw re-applies the idle rule.
                            downloadingLogs = false;
                            // restore to default btn
                            emailLogsButton.setText(R.string.origin_settings_advanced_logs_sendtocelestron);
                            emailLogsButton.setEnabled(true);
                        }
                    }
                });
            }
            else {
                downloadingLogs = false;
                emailLogsButton.setText(R.string.origin_settings_advanced_logs_sendtocelestron);
                emailLogsButton.setEnabled(true);
            }
        }
        else {
            downloadingLogs = false;
            emailLogsButton.setText(R.string.origin_settings_advanced_logs_sendtocelestron);
            emailLogsButton.setEnabled(true);
        }
    }

    /**
     * Saves the email for next time, raises both the app-wide upload flag and downloadingLogs,
     * then downloads the scope log on a background thread. The result is handled on the main
     * thread: stored for later without a network, confirmed first on the connection that the
     * second network check rejects, uploaded otherwise, or reported as a download failure.
     */
    private void downloadAndUploadOriginLogs(final Uri logURL, final String email, final String description) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("KeyOriginLogEmail", email);
        editor.apply();

        // spawn background thread to download log file and then upload it or queue it for later upload
        SkySafariAppOrigin.getInstance().isUploadingLogsSequenceInProgress = true;
        downloadingLogs = true;
        // A new single-thread executor runs the download off the main thread; the timeout is 60.0
        // * 1000 = 60000 milliseconds.
        Executors.newSingleThreadExecutor().execute(() -> {
            // The log file is named after the URL's last path segment and placed in the activity's
            // cache directory.
            File logFile = new File(getActivity().getCacheDir(), logURL.getLastPathSegment());
            boolean downloaded = Utility.downloadURL(logURL.toString(), logFile.getAbsolutePath(), (int) (60.0 * 1000), null);
            // The app's own log file is written only after the scope log downloaded; otherwise
            // both it and its File are null, and null is passed on to storage and upload.
            String path = downloaded ? Utility.writeLogFile() : null;
            final File selectedAndroidFile = path != null ? new File(path) : null;
            // Alerts, button state and redraws must run on the main thread, so the outcome is
            // posted to the main looper.
            new Handler(Looper.getMainLooper()).post(() -> {
                // Cleared before branching, so the redraws in the branches below no longer show
                // the downloading text; the app-wide upload flag stays set until the sequence's
                // dismiss listener runs.
                downloadingLogs = false;
                // Both the download result and the file's presence are required before anything is
                // stored or uploaded.
                if (downloaded && logFile.exists()) {
                    // The first check passes false; when it reports no connection the log is kept
                    // for a later upload and the alert's dismissal ends the sequence.
                    if( !Utility.hasNetworkConnection(SkySafariActivity.currentInstance, false) ) {
                        // no network connection, keep the log for a later upload
                        SkySafariAppOrigin.getInstance().storeCelestronOriginLogInformationForLaterUpload(logFile, selectedAndroidFile, email, description);
                        Utility.showAlert(SkySafariActivity.currentInstance,  getString(R.string.generic_app_nointernetconnection), getString(R.string.origin_advancedsettings_the_s_logs_have_been_downloaded_to_your_mobile_device_they_will_be_uploaded_to_the_celestron_server_when_an_internet_connection_is_available, "Origin"), null).setOnDismissListener(SkySafariAppOrigin.getInstance().uploadingLogsSequenceDismissListener);
                        updateAllSections();
                    }
                    else {
                        if (!Utility.hasNetworkConnection(SkySafariActivity.currentInstance, true)) {
                            // ask before uploading over a cellular connection
                            String t = SkySafariActivity.currentInstance.getString(R.string.origin_upload_log_over_cell_title, "Origin");
                            String m = SkySafariActivity.currentInstance.getString(R.string.origin_upload_log_over_cell_message, "Origin");
                            Utility.showAlertOKCancel(SkySafariActivity.currentInstance, t, m, SkySafariActivity.currentInstance.getString(R.string.origin_upload_log_btn), SkySafariActivity.currentInstance.getString(R.string.origin_upload_log_later_btn), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        uploadLogFileToCelestron(logFile, selectedAndroidFile, email, description);
                                    } else {
                                        SkySafariAppOrigin.getInstance().storeCelestronOriginLogInformationForLaterUpload(logFile, selectedAndroidFile, email, description);
                                        SkySafariAppOrigin.getInstance().uploadingLogsSequenceDismissListener.onDismiss(null);
                                    }
                                }
                            }).setCancelable(false);
                        } else {
                            // The second check passed, so the upload starts without asking.
                            uploadLogFileToCelestron(logFile, selectedAndroidFile, email, description);
                        }
                    }
                } else {
                    // the log could not be downloaded from the scope
                    Utility.showAlert(SkySafariActivity.currentInstance, getString(R.string.origin_advanced_problem_with_download_title), getString(R.string.origin_sendlogstocelestron_unable_to_download), null).setOnDismissListener(SkySafariAppOrigin.getInstance().uploadingLogsSequenceDismissListener);
                    updateAllSections();
                }
            });
        });
    }

    /**
     * Uploads both log files with the serial number from cache or storage. The callback sorts the
     * outcome: a FileNotFoundException is reported as a download problem and nothing is stored; an
     * UnknownHostException, any other IOException or an HTTP status other than 200 keeps the files
     * for a later upload; 200 clears the stored log information. Each case ends with a redraw.
     */
    private void uploadLogFileToCelestron(File logFile, File androidLogFile, final String email, final String description) {
        String serialNumber = SkySafariAppOrigin.getInstance().getCachedOrStoredOriginSerialNumber(); // grab here from store.
        if( serialNumber != null ){
            SkySafariAppOrigin.getInstance().uploadLogFileToCelestronInBackground(serialNumber, email, description, logFile, androidLogFile, new SkySafariAppOrigin.UploadLogFileListener() {
                @Override
                public void done(int httpResponse, IOException e) {
                    // Default title for every failure except a FileNotFoundException, which
                    // switches to the download-problem title.
                    String problemTitle = getString(R.string.origin_advanced_problem_with_upload_title);
                    String problemMessage = null;
                    if (e instanceof FileNotFoundException) {
                        problemTitle = getString(R.string.origin_advanced_problem_with_download_title);
                        problemMessage = SkySafariActivity.currentInstance.getString(R.string.origin_advancedsettings_unable_to_download_logs_from_origin, "Origin");
                    } else if (e instanceof UnknownHostException) {
                        // No host resolution is treated as no internet, so the logs are kept for a
                        // later upload and the user is told so.
                        problemTitle = getString(R.string.generic_app_nointernetconnection);
                        problemMessage = SkySafariActivity.currentInstance.getString(R.string.origin_advancedsettings_the_s_logs_have_been_downloaded_to_your_mobile_device_they_will_be_uploaded_to_the_celestron_server_when_an_internet_connection_is_available, "Origin");
                        SkySafariAppOrigin.getInstance().storeCelestronOriginLogInformationForLaterUpload(logFile, androidLogFile, email, description);
                    } else if (e != null) {
                        // other error
                        problemMessage = SkySafariActivity.currentInstance.getString(R.string.origin_advancedsettings_unable_to_upload_logs_to_celestron_retry, "Origin");
                        SkySafariAppOrigin.getInstance().storeCelestronOriginLogInformationForLaterUpload(logFile, androidLogFile, email, description);
                    } else {
                        // finish flow
                        if (httpResponse == 200) {
                            // Status 200 is the only success: stored information for these files
                            // is cleared, the sequence's dismiss listener runs directly, since no
                            // alert will call it, and a short toast confirms the upload.
                            SkySafariAppOrigin.getInstance().clearStoredLogInformation(logFile, androidLogFile);
                            SkySafariAppOrigin.getInstance().uploadingLogsSequenceDismissListener.onDismiss(null);
                            Toast.makeText(getActivity(), getString(R.string.origin_sendlogstocelestron_success, "Origin"), Toast.LENGTH_SHORT).show();
                        } else {
                            // unexpected error
                            problemMessage = SkySafariActivity.currentInstance.getString(R.string.origin_advancedsettings_unable_to_upload_logs_to_celestron_retry, "Origin");
                            SkySafariAppOrigin.getInstance().storeCelestronOriginLogInformationForLaterUpload(logFile, androidLogFile, email, description);
                        }
                    }
                    // Every failure path sets a message, and the alert's dismissal runs the same
                    // sequence listener the success path calls directly, so the upload sequence
                    // ends either way.
                    if (problemMessage != null) {
                        Utility.showAlert(SkySafariActivity.currentInstance, problemTitle, problemMessage, null).setOnDismissListener(SkySafariAppOrigin.getInstance().uploadingLogsSequenceDismissListener);
                    }
                    updateAllSections();
                }
            });
        }
        else {
            // Without a serial number no upload is attempted; the files are kept for a later
            // upload and the user is told to retry.
            SkySafariAppOrigin.getInstance().storeCelestronOriginLogInformationForLaterUpload(logFile, androidLogFile, email, description);
            Utility.showAlert(SkySafariActivity.currentInstance, getString(R.string.origin_advanced_problem_with_upload_title), getString(R.string.origin_advancedsettings_unable_to_upload_logs_to_celestron_retry, "Origin"), null).setOnDismissListener(SkySafariAppOrigin.getInstance().uploadingLogsSequenceDismissListener);
        }
    }

    /**
     * Reads the mount configuration from the cache and sets the mount controls. Slew limits need
     * only a responding scope, while reinitialize and power off need an idle one.
     */
    void updateMountSection(boolean telescopeConnectedAndResponding, boolean telescopeConnectedAndIdle) {
        OriginApi.MountGetMountConfigResponsePayload mgccp = new OriginApi.MountGetMountConfigResponsePayload();
        mgccp.initializeFromCache(); // load payload from the cache

        if(slewLimitsSSV != null) {
            slewLimitsSSV.setEnabled(telescopeConnectedAndResponding);
        }

        boolean onWedge = false;
        Boolean onWedgeB = OriginApi.MountGetMountConfigResponsePayload.getOnWedgeFromCache();
        if (eqWedgeSwitch != null) {
            // The wedge switch shows the cached value only when that value exists and the scope
            // responds; otherwise it is shown off and disabled rather than keeping a stale state.
            if (onWedgeB != null && telescopeConnectedAndResponding) {
                onWedge = onWedgeB.booleanValue();
                eqWedgeSwitch.setChecked(onWedge);
                eqWedgeSwitch.setEnabled(true);
            } else {
                eqWedgeSwitch.setChecked(false);
                eqWedgeSwitch.setEnabled(false);
            }
        }
        if (reInitScopeNowButton != null) {
            reInitScopeNowButton.setEnabled(telescopeConnectedAndIdle);
        }
        if (polarAlignScopeNowButton != null) {
            // Polar alignment needs an idle scope and a cached wedge value of true; a missing
            // value counts as not on a wedge.
            polarAlignScopeNowButton.setEnabled(telescopeConnectedAndIdle && onWedgeB != null && onWedgeB.booleanValue());
        }
        if (powerOffScopeNowButton != null) {
            powerOffScopeNowButton.setEnabled(telescopeConnectedAndIdle);
        }
    }

    /**
     * Cached brightness levels are fractions shown as percent, for example 0.35 becomes progress
     * 35. setProgress notifies onProgressChanged when the value changes, which updates the percent
     * label. A missing cached value disables the whole row but leaves the slider where it was.
     */
    void updateLightingSection(boolean telescopeConnectedAndResponding, boolean telescopeConnectedAndIdle) {
        if (scopeLightingSlider != null && scopeLightingVg != null) {
            Double lightingV = OriginApi.LedRingGetBrightnessLevelResponsePayload.getBrightnessLevelFromCache();
            if (lightingV != null) {
                scopeLightingSlider.setProgress((int) (lightingV.doubleValue() * 100));
                enableViewGroup(scopeLightingVg, telescopeConnectedAndResponding);
            } else {
                enableViewGroup(scopeLightingVg, false);
            }
        }
        if (scopeLightingMountSlider != null && scopeLightingVgMount != null) {
            Double brightnessV = OriginApi.LampControllerGetBrightnessLevelResponsePayload.getBrightnessLevelFromCache();
            if (brightnessV != null) {
                scopeLightingMountSlider.setProgress((int) (brightnessV.doubleValue() * 100));
                enableViewGroup(scopeLightingVgMount, telescopeConnectedAndResponding);
            } else {
                enableViewGroup(scopeLightingVgMount, false);
            }
        }
    }

    /**
     * Each fan switch shows its cached state and is enabled when the scope responds; with no
     * cached value the switch is disabled but keeps its last checked state.
     */
    void updateFansSection(boolean telescopeConnectedAndResponding, boolean telescopeConnectedAndIdle) {
        if(otaFanSwitch != null) {
            Boolean otaB = OriginApi.EnvironmentGetStatusResponseNotificationPayload.getOtaFanOnFromCache();
            if(otaB != null) {
                otaFanSwitch.setChecked(otaB.booleanValue());
                otaFanSwitch.setEnabled(telescopeConnectedAndResponding);
            }
            else {
                otaFanSwitch.setEnabled(false);
            }
        }
        if(cpuFanSwitch != null) {
            Boolean cpuB = OriginApi.EnvironmentGetStatusResponseNotificationPayload.getCpuFanOnFromCache();
            if (cpuB != null) {
                cpuFanSwitch.setChecked(cpuB.booleanValue());
                cpuFanSwitch.setEnabled(telescopeConnectedAndResponding);
            }
            else {
                cpuFanSwitch.setEnabled(false);
            }
        }
    }

    /**
     * Fills the autofocus controls from the cached advanced focuser settings. A missing value
     * disables the control instead of guessing.
     */
    void updateFocuserSection(boolean telescopeConnectedAndResponding, boolean telescopeConnectedAndIdle) {
        /* Cached auto-focus settings */
        Boolean enabledCache = OriginApi.FocuserGetFocuserAdvancedSettingsResponsePayload.getTemperatureShiftAutoFocusIsEnabledFromCache();
        // Validity and value are split so a missing cache entry disables the switch without
        // changing its checked state.
        boolean enabledCacheIsValid = enabledCache != null ? true : false;
        boolean enabled = enabledCache != null ? enabledCache.booleanValue(): false;

        if (autofocusOnTempDropSwitch != null) {
            if (enabledCacheIsValid) {
                autofocusOnTempDropSwitch.setChecked(enabled);
                autofocusOnTempDropSwitch.setEnabled(telescopeConnectedAndResponding);
            } else {
                autofocusOnTempDropSwitch.setEnabled(false);
            }
        }

        if (autofocusTempChangeManualSlider != null && autofocusTempChangeManualVg != null) {
            Double tempChangeD = OriginApi.FocuserGetFocuserAdvancedSettingsResponsePayload.getThresholdTemperatureCFromCache();
            if (tempChangeD != null) {
                // The cached threshold is truncated to whole degrees, for example 4.7 becomes 4 on
                // the slider and "4 °C" on the label.
                autofocusTempChangeManualSlider.setProgress(tempChangeD.intValue());
                // The threshold row is usable only when the scope responds and
                // temperature-triggered autofocus is known to be on.
                boolean enableGroup = telescopeConnectedAndResponding && enabledCacheIsValid && enabled == true;
                enableViewGroup(autofocusTempChangeManualVg, enableGroup);
                if(autofocusTempChangeManualLabel != null) {
                    autofocusTempChangeManualLabel.setText(String.format("%d \u00B0C", tempChangeD.intValue()));
                }
            } else {
                enableViewGroup(autofocusTempChangeManualVg, false);

            }
        }

        if (autofocusOnGotoObjectSwitch != null) {
            Boolean enabledGotoCache = OriginApi.FocuserGetFocuserAdvancedSettingsResponsePayload.getAutoFocusAfterGotoIsEnabledFromCache();

            if (enabledGotoCache != null) {
                autofocusOnGotoObjectSwitch.setChecked(enabledGotoCache.booleanValue());
                autofocusOnGotoObjectSwitch.setEnabled(telescopeConnectedAndResponding);
            } else {
                autofocusOnGotoObjectSwitch.setEnabled(false);
            }
        }
    }

    /**
     * Draws the dew heater controls from the cached status payload. The mode decides which of the
     * two sliders is usable, and values missing from the cache fall back to the maximum aggression
     * and full power.
     */
    void updateDewHeaterSection(boolean telescopeConnectedAndResponding, boolean telescopeConnectedAndIdle) {
        // Initialize
        OriginApi.DewHeaterGetStatusResponseNotificationPayload dhgsrp = new OriginApi.DewHeaterGetStatusResponseNotificationPayload();
        dhgsrp.initializeFromCache();

        // true when the heater is in manual mode
        boolean isAutoMode = false;
        boolean modeSet = dhgsrp.isModeSet();
        if (modeSet) {
            // The variable holds true only when the cached mode string is exactly "Manual"; with
            // no mode cached it stays false, and the checks below also require isModeSet before
            // enabling anything.
            isAutoMode = dhgsrp.getMode().equals("Manual") ? true : false;
        }

        if ((dewHeaterAutoSlider != null) && (dewHeaterAutoVg != null)) {
            // With no cached aggression the slider shows kMaxAggression, 10.
            int aggressionValue = dhgsrp.isAggressionSet() ? dhgsrp.getAggression() : kMaxAggression;

            dewHeaterAutoSlider.setProgress(aggressionValue);
            // Called directly because setProgress does not notify listeners when the progress is
            // unchanged, and the aggression label would then not be filled on the first draw.
            onProgressChanged(dewHeaterAutoSlider, aggressionValue, false);
            // The aggression row is enabled when a mode is cached and it is not "Manual".
            boolean enabled = telescopeConnectedAndResponding && dhgsrp.isModeSet() && !isAutoMode;
            enableViewGroup(dewHeaterAutoVg, enabled);
        }

        if ((dewHeaterManualSlider != null) && (dewHeaterManualVg != null)) {
            // Fraction to percent, for example 0.25 becomes 25; with no cached value 1.0 gives
            // 100.
            double manualPowerValue = dhgsrp.isManualPowerLevelSet() ? dhgsrp.getManualPowerLevel() : kMaxPowerLevel;

            dewHeaterManualSlider.setProgress((int) (manualPowerValue * 100));
            // The power row is enabled only when the cached mode is "Manual".
            boolean enabled = telescopeConnectedAndResponding && dhgsrp.isModeSet() && isAutoMode;
            enableViewGroup(dewHeaterManualVg, enabled);
        }
        if ((dewHeaterAutoManualToggleGroup != null) && (dewHeaterAutoManualToggleVg != null)) {
            // check() notifies onButtonChecked when the selection actually changes, so this redraw
            // can reach dewHeaterAutoManualToggled, which sends dew heater commands when the scope
            // is open.
            if (dhgsrp.isModeSet()) {
                if (isAutoMode) {
                    dewHeaterAutoManualToggleGroup.check(R.id.settingsOriginAdvanced_dewheater_manual);
                } else {
                    dewHeaterAutoManualToggleGroup.check(R.id.settingsOriginAdvanced_dewheater_auto);
                }
                enableViewGroup(dewHeaterAutoManualToggleVg, telescopeConnectedAndResponding);
            } else {
                enableViewGroup(dewHeaterAutoManualToggleVg, false);
            }
        }
    }

    /**
     * Imaging switches are drawn purely from shared preferences, so the keys and defaults here
     * must match those written in onClick and the toggle helpers, including the spelling
     * KeylOriginDenoiseLiveImages. Dark-frame and flat-frame controls need an idle scope, and
     * their button texts change while the cached state shows darks or flats being generated.
     */
    void updateCameraAndImagingSection(boolean telescopeConnectedAndResponding, boolean telescopeConnectedAndIdle) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);

        if (showLiveImagesInSkySwitch != null) {
            showLiveImagesInSkySwitch.setChecked(prefs.getBoolean("KeyShowOriginLiveImageInSky", false));
        }
        if (aiPostProcessImagesSwitch != null) {
            aiPostProcessImagesSwitch.setChecked(prefs.getBoolean("ScopeAutomaticPostProcessImages", true));
        }
        if (saveRawImagesSwitch != null) {
            saveRawImagesSwitch.setChecked(prefs.getBoolean("KeySaveRawImagesOnOriginScope", false));
        }
        if (saveImagesForReplaySwitch != null) {
            saveImagesForReplaySwitch.setChecked(prefs.getBoolean("KeyOriginSaveImagesForReplayVideo", false));
        }
        if (denoiseLiveImagesSwitch != null) {
            denoiseLiveImagesSwitch.setChecked(prefs.getBoolean("KeylOriginDenoiseLiveImages", true));
        }
        if(deconvolveImagesSwitch!=null){
            deconvolveImagesSwitch.setChecked(prefs.getBoolean("KeyOriginDeconvolveImage", true)); // default is true
        }
        if(removeImageGradientSwitch!=null){
            removeImageGradientSwitch.setChecked(prefs.getBoolean("KeyOriginRemoveImageGradients", true)); // default is true
        }
        if (autoCropImagesSwitch != null)
        {
            autoCropImagesSwitch.setChecked(prefs.getBoolean("KeyOriginAutoCropImage", true));
        }
        if (denoiseFinalImagesSwitch != null) {
            denoiseFinalImagesSwitch.setChecked(prefs.getBoolean("KeyOriginDenoiseFinalImages", true));
        }
        // Sets the denoise toggle from the saved amount; see setDenoiseControlFromUserDefaults for
        // how the check is written back.
        setDenoiseControlFromUserDefaults();

        if (darkFrameButton != null) {
            // Capturing darks needs an idle scope; while the cached state is GENERATING_DARKS the
            // button text comes from the controller's status string.
            darkFrameButton.setEnabled(telescopeConnectedAndIdle);
            if(Origin.stateEnumFromCache() == Origin.StateEnum.GENERATING_DARKS) {
                darkFrameButton.setText(SkySafariActivity.originController.statusStringForOriginStatusGeneratingDarks());
            }
            else {
                darkFrameButton.setText(getString(R.string.origin_settings_advanced_cameraimaging_capturedarkframes));
            }
        }
        if (recaptureCompeteSetOfDarkFrames != null) {
            recaptureCompeteSetOfDarkFrames.setEnabled(telescopeConnectedAndIdle);
            if(Origin.stateEnumFromCache() == Origin.StateEnum.GENERATING_DARKS) {
                // The ellipsis character is appended to the generating-darks string for the
                // complete-set button.
                recaptureCompeteSetOfDarkFrames.setText(getString(R.string.origin_status_generatingdarks)+"\u2026");
            }
            else {
                recaptureCompeteSetOfDarkFrames.setText(getString(R.string.origin_settings_advanced_cameraimaging_recapturecompletesetofdarkframes));
            }
        }
        // The exposure and count fields accept input only when the scope is idle, matching the
        // capture button.
        if (darkFrameExposureEditText != null) {
            darkFrameExposureEditText.setEnabled(telescopeConnectedAndIdle);
        }

        if (darkFrameNumExposuresEditText != null) {
            darkFrameNumExposuresEditText.setEnabled(telescopeConnectedAndIdle);
        }

        // Flats
        if(flatFrameButton != null) {
            flatFrameButton.setEnabled(telescopeConnectedAndIdle);
            if(Origin.stateEnumFromCache() == Origin.StateEnum.GENERATING_FLATS) {
                flatFrameButton.setText(getString(R.string.origin_status_generatingflats)+"\u2026");
            }
            else {
                flatFrameButton.setText(getString(R.string.origin_settings_advanced_cameraimaging_captureflatframes));
            }
        }
        // Giotto
        OriginApi.ElPanelGetStatusResponsePayload giotto=new OriginApi.ElPanelGetStatusResponsePayload();
        // The flat panel status comes from its cached payload; connected and lightOn are read
        // without a presence check.
        giotto.initializeFromCache();
        boolean connected = giotto.getConnected();
        boolean lightOn = giotto.getLightOn();
        if(flatFrameGeneratorOnOffSwitch !=null){
            // The on/off switch needs a connected panel and an idle scope; the brightness controls
            // below also need the light to be on.
            flatFrameGeneratorOnOffSwitch.setEnabled(connected && telescopeConnectedAndResponding  && telescopeConnectedAndIdle);
            flatFrameGeneratorOnOffSwitch.setChecked(lightOn);
        }
        if(flatFrameGeneratorBrightnessLabel !=null){
            flatFrameGeneratorBrightnessLabel.setEnabled(connected && lightOn && telescopeConnectedAndResponding && telescopeConnectedAndIdle);
        }
        if(flatFrameGeneratorBrightnessSlider !=null) {
            flatFrameGeneratorBrightnessSlider.setEnabled(connected && lightOn && telescopeConnectedAndResponding && telescopeConnectedAndIdle);
            // Without a cached brightness the slider shows 0.
            int level = giotto.isBrightnessLevelSet() ? giotto.getBrightnessLevel() : 0;
            flatFrameGeneratorBrightnessSlider.setProgress(level);
        }
        if(flatFrameGeneratorBrightnessValueLabel !=null){
            flatFrameGeneratorBrightnessValueLabel.setEnabled(connected && lightOn && telescopeConnectedAndResponding && telescopeConnectedAndIdle);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Rebuilds the update-channel radio buttons from the cached version-info JSON. "stable" always
     * comes first; then each top-level key is added unless it is "updatedAt", already present, not
     * a JSON object, or not marked public. For example {"updatedAt":…, "beta":{"public":true},
     * "dev":{"public":false}} gives stable and beta.
     */
    void rebuildUpdateChannelsSection() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        String cachedResponse = prefs.getString("KeyOriginLatestCoreVersionInfo", null);

        softwareUpdateChannels = new ArrayList<>();

        // Stable channel is always first
        final String kStableChannel = "stable";
        softwareUpdateChannels.add(kStableChannel);
        if (cachedResponse != null) {
            try {
                JSONObject root = new JSONObject(cachedResponse);

                Iterator<String> keys = root.keys();
                while (keys.hasNext()) {
                    String channel = keys.next();

                    if(channel.equals("updatedAt"))
                        continue;

                    if (softwareUpdateChannels.contains(channel))
                        continue;

                    JSONObject channelObj = root.optJSONObject(channel);
                    if (channelObj == null)
                        continue;

                    // optBoolean returns false when "public" is missing or not a boolean, so only
                    // channels explicitly marked public are offered.
                    if (!channelObj.optBoolean("public"))
                        continue;

                    softwareUpdateChannels.add(channel);
                }

            } catch (Exception e) {
                // A parse failure is only logged; channels collected before the failure, at least
                // "stable", are still shown.
                Log.w(TAG, e.toString());
            }
        }

        // Old buttons are removed before new ones are added, so calling this again does not
        // duplicate channels.
        softwareUpdateRG.removeAllViews();

        for (String channel : softwareUpdateChannels) {
            SSRadioButton radioButton = new SSRadioButton(SkySafariActivity.currentInstance);
            // The tag carries the channel name; updateSoftwareUpdateChannelsSection finds buttons
            // by it, and onClick reads it to know which channel was picked.
            radioButton.setTag(channel);
            radioButton.setText(channel);
            radioButton.setOnClickListener(this);
            softwareUpdateRG.addView(radioButton);
        }

        // Sets the checked and enabled state of the new buttons right away.
        updateSoftwareUpdateChannelsSection();
    }

    /**
     * Works out the connection flags itself, for callers outside updateAllSections such as the
     * cancel path of the channel warning.
     */
    void updateSoftwareUpdateChannelsSection() {
        boolean telescopeConnectedAndResponding = Telescope.isTelescopeOpen() && Origin.stateEnumFromCache() != Origin.StateEnum.UNKNOWN;
        boolean telescopeConnectedAndIdle = Telescope.isTelescopeOpen() && Origin.stateEnumFromCache() == Origin.StateEnum.IDLE;
        updateSoftwareUpdateChannelsSection(telescopeConnectedAndResponding, telescopeConnectedAndIdle);
    }

    /**
     * Marks the scope's confirmed channel. A missing or empty cached value counts as "stable".
     */
    void updateSoftwareUpdateChannelsSection(boolean telescopeConnectedAndResponding, boolean telescopeConnectedAndIdle) {
        String confirmedUpdateChannel = OriginApi.SystemGetUpdateChannelResponsePayload.getValueFromCache();
        if (confirmedUpdateChannel == null || confirmedUpdateChannel.length() < 1) {
            confirmedUpdateChannel = "stable";
        }

        for (String channel : softwareUpdateChannels) {
            View view = softwareUpdateRG.findViewWithTag(channel);
            if (view instanceof SSRadioButton) {
                // Checked states are rewritten only when the scope is idle; otherwise the buttons
                // are disabled and keep whatever was last checked.
                if (telescopeConnectedAndIdle) {
                    ((SSRadioButton) view).setChecked(channel.equals(confirmedUpdateChannel));
                }
                view.setEnabled(telescopeConnectedAndIdle);
            }
        }
    }

    /**
     * Three states of the cached recalibrating flag: unknown disables the button with its normal
     * text, true disables it with the in-progress text, false enables it only when the scope is
     * idle.
     */
    void updateEnvironmentSection(boolean telescopeConnectedAndResponding, boolean telescopeConnectedAndIdle) {
        Boolean isRecalibrating = OriginApi.EnvironmentGetStatusResponseNotificationPayload.getRecalibratingFromCache();
        if (isRecalibrating == null) {
            recalibrateSensorNowButton.setEnabled(false);
            recalibrateSensorNowButton.setText(R.string.origin_settings_advanced_environment_recalibratesensor);
        } else if (isRecalibrating){
            recalibrateSensorNowButton.setEnabled(false);
            recalibrateSensorNowButton.setText(R.string.origin_settings_advanced_environment_recalibrateinprogress);
        } else {
            recalibrateSensorNowButton.setEnabled(telescopeConnectedAndIdle);
            recalibrateSensorNowButton.setText(R.string.origin_settings_advanced_environment_recalibratesensor);
        }
    }

    /**
     * Picks the log button's state in priority order: local download in progress, scope still
     * preparing logs, app-wide upload sequence running, then the default enabled when idle.
     */
    void updateLoggingSection(boolean telescopeConnectedAndResponding, boolean telescopeConnectedAndIdle) {

        Integer percentageComplete = OriginApi.TaskControllerFileTransferStatusNotificationPayload.getPercentageCompleteFromCache();
        boolean logsBeingPrepared = false;
        // Only values strictly between 0 and 99 count as preparing, for example 50 shows the
        // preparing text while 0, 99 and 100 do not.
        if( percentageComplete != null && percentageComplete.intValue() > 0 && percentageComplete.intValue() < 99 ){
            logsBeingPrepared = true;
        }

        if(downloadingLogs){
            emailLogsButton.setEnabled(false);
            emailLogsButton.setText(R.string.origin_sendlogstocelestron_downloading_btntext);
        }
        else if(telescopeConnectedAndResponding==true && logsBeingPrepared==true){
            emailLogsButton.setEnabled(false);
            // The cached percentage is formatted into the preparing text, so the button shows
            // progress as notifications arrive.
            emailLogsButton.setText(String.format(getString(R.string.origin_sendlogstocelestron_preparing_btntext), percentageComplete));
        }
        else if(SkySafariAppOrigin.getInstance().isUploadingLogsSequenceInProgress==true){
            emailLogsButton.setEnabled(false);
            emailLogsButton.setText(R.string.origin_advancedSettings_uploading_logs_btn);
        }
        else{
            // set back in default mode for enabled state
            emailLogsButton.setEnabled(telescopeConnectedAndIdle);
            emailLogsButton.setText(R.string.origin_settings_advanced_logs_sendtocelestron);
        }
    }

    void updateExperimentalSection(boolean telescopeConnectedAndResponding, boolean telescopeConnectedAndIdle) {

        // The simulator switch is shown and enabled only when DOES_ORIGIN_SIMULATOR is on, and its
        // checked state comes from KeyOriginUseSimulator, default false.
        connectToSimulatorSwitch.setVisibility(  SkySafariApp.DOES_ORIGIN_SIMULATOR ? View.VISIBLE : View.GONE );
        connectToSimulatorSwitch.setEnabled(SkySafariApp.DOES_ORIGIN_SIMULATOR);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        connectToSimulatorSwitch.setChecked(prefs.getBoolean("KeyOriginUseSimulator", false));

        demoModeInitButton.setText(R.string.settingsOriginAdvanded_demo_mode_initialize_btn);
        // Demo mode needs a responding scope here; demoModeTapped additionally checks for idle
        // before offering it.
        demoModeInitButton.setEnabled(telescopeConnectedAndResponding);

    }

    /**
     * Draws the dithering controls from preferences; amount defaults to 25 and frequency to 5,
     * each clamped to its slider maximum of 50 and 10, for example a stored 80 shows as 50. Labels
     * are set directly because setProgress does not call the listener when the value is unchanged.
     */
    void updateDitheringSection() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        boolean isDitheringOn = prefs.getBoolean("KeyOriginDitherEnabled",false);

        if (ditherEnabledSwitch != null) {
            ditherEnabledSwitch.setChecked(isDitheringOn);
        }

        int amount = prefs.getInt("KeyOriginDitherAmount", 25);
        amount = Math.min(amount, 50); // clamp to the slider maximum
        if (ditherAmountSlider != null) {
            ditherAmountSlider.setProgress(amount);
        }

        if (ditherAmountLabel != null) {
            ditherAmountLabel.setText(String.valueOf(amount));
        }

        int frequency = prefs.getInt("KeyOriginDitherFrequency", 5);
        frequency = Math.min(frequency, 10); // clamp to the slider maximum
        if (ditherFrequencySlider != null) {
            ditherFrequencySlider.setProgress(frequency);
        }

        if (ditherFrequencyLabel != null) {
            ditherFrequencyLabel.setText(String.valueOf(frequency));
        }

        // The amount and frequency rows follow the stored on/off value.
        enableDitherSubOptions(isDitheringOn);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(seekBar == scopeLightingSlider && scopeLightingLabel != null) {
            scopeLightingLabel.setText(String.format("%d%%", progress));
        }
        else if(seekBar == scopeLightingMountSlider && scopeLightingMountLabel!=null){
            scopeLightingMountLabel.setText(String.format("%d%%", progress));
        }
        else if(seekBar == dewHeaterManualSlider && dewHeaterManualLabel != null) {
            dewHeaterManualLabel.setText(String.format("%d%%", progress));
        }
        else if(seekBar == dewHeaterAutoSlider && dewHeaterAutoLabel != null) {
            dewHeaterAutoLabel.setText(String.format("%d", progress));
        }
        else if(seekBar == autofocusTempChangeManualSlider && autofocusTempChangeManualLabel != null) {
            autofocusTempChangeManualLabel.setText(String.format("%d \u00B0C", progress));
        }
        else if(seekBar == flatFrameGeneratorBrightnessSlider && flatFrameGeneratorBrightnessValueLabel != null) {
            flatFrameGeneratorBrightnessValueLabel.setText(String.valueOf(progress));
        }
        else if (seekBar == ditherAmountSlider && ditherAmountLabel != null) {
            ditherAmountLabel.setText(String.valueOf(progress));
        }
        else if (seekBar == ditherFrequencySlider && ditherFrequencyLabel != null) {
            ditherFrequencyLabel.setText(String.valueOf(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // values are sent to the scope only when tracking stops
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releasing a slider sends its value: scope sliders go through their helpers, which also
        // request a fresh read, while both dithering sliders are only saved to preferences.
        if(seekBar == scopeLightingSlider) {
            brightnessSliderFinished();
        }
        else if(seekBar == scopeLightingMountSlider){
            brightnessMountSliderFinished();
        }
        else if(seekBar == dewHeaterManualSlider) {
            dewHeaterManualSliderFinished();
        }
        else if(seekBar == dewHeaterAutoSlider) {
            dewHeaterAutomaticSliderFinished();
        }
        else if(seekBar == autofocusTempChangeManualSlider) {
            autoFocusTempChangeSliderFinished();
        }
        else if(seekBar == flatFrameGeneratorBrightnessSlider) {
            flatFrameGeneratorBrightnessSliderFinished();
        }
        else if (seekBar == ditherAmountSlider) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("KeyOriginDitherAmount", ditherAmountSlider.getProgress());
            editor.apply();
        }
        else if(seekBar == ditherFrequencySlider) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("KeyOriginDitherFrequency", ditherFrequencySlider.getProgress());
            editor.apply();
        }
    }

    /**
     * Recursively sets the enabled state of every descendant; the group view itself is left
     * unchanged. The group must not be null.
     */
    void enableViewGroup(ViewGroup vg, boolean enable) {
        int numViews = vg.getChildCount();
        for(int i = 0; i < numViews; i++) {
            View thisView = vg.getChildAt(i);
            thisView.setEnabled(enable);
            if(thisView instanceof ViewGroup) {
                ViewGroup childVG = (ViewGroup) thisView;
                enableViewGroup(childVG, enable);
            }
        }
    }

    /**
     * Null-checked because the dithering rows may be missing from the layout.
     */
    void enableDitherSubOptions(boolean enable) {
        if (ditherAmountVg != null) {
            enableViewGroup(ditherAmountVg, enable);
        }
        if (ditherFrequencyVg != null) {
            enableViewGroup(ditherFrequencyVg, enable);
        }
    }

    /**
     * Sends the threshold only when temperature-triggered autofocus is switched on; the integer
     * slider value is passed as the threshold, followed by a settings read so the cache reflects
     * what the scope stored.
     */
    void autoFocusTempChangeSliderFinished() {
        if(Telescope.isTelescopeOpen()) {
            if (autofocusOnTempDropSwitch.isChecked()) {
                OriginApi.send_FocuserAutoFocusOnTemperatureChange(true, true, autofocusTempChangeManualSlider.getProgress());
                OriginApi.send_FocuserGetFocuserAdvancedSettings();
            }
        }
    }

    /**
     * Converts the slider to a fraction, for example progress 40 on a 0..100 range sends 0.4. The
     * division uses max minus min, but the numerator is the raw progress.
     */
    void brightnessSliderFinished() {
        if(Telescope.isTelescopeOpen()) {
            int max = scopeLightingSlider.getMax();
            int min = scopeLightingSlider.getMin();
            int value = scopeLightingSlider.getProgress();
            double intensity = (double) value / (double) (max - min);
            OriginApi.send_LedRingSetBrightnessLevel(intensity);
            OriginApi.send_LedRingGetBrightnessLevel();
        }
    }
    /**
     * Same conversion for the mount lamp, followed by a lamp brightness read.
     */
    void brightnessMountSliderFinished(){
        if (Telescope.isTelescopeOpen()) {
            int max = scopeLightingMountSlider.getMax();
            int min = scopeLightingMountSlider.getMin();
            int value = scopeLightingMountSlider.getProgress();
            double intensity = (double) value / (double) (max - min);
            OriginApi.send_LampControllerSetBrightnessLevel(intensity);
            OriginApi.send_LampControllerGetBrightnessLevel();
        }
    }


    /**
     * Sends manual power only while the toggle shows manual, for example progress 75 on a 0..100
     * range sends 0.75, then asks for the heater status.
     */
    void dewHeaterManualSliderFinished() {
        if(Telescope.isTelescopeOpen()) {
            if (dewHeaterAutoManualToggleGroup.getCheckedButtonId() == R.id.settingsOriginAdvanced_dewheater_manual) {
                int max = dewHeaterManualSlider.getMax();
                int min = dewHeaterManualSlider.getMin();
                int value = dewHeaterManualSlider.getProgress();
                double amount = (double) value / (double) (max - min);
                OriginApi.send_DewHeaterEnableManual(true, amount);
                OriginApi.send_DewHeaterGetStatus();
            }
        }
    }

    /**
     * Sends the raw slider progress as the aggression, for example progress 7 sends 7, only while
     * the toggle shows automatic.
     */
    void dewHeaterAutomaticSliderFinished() {
        if(Telescope.isTelescopeOpen()) {
            if (dewHeaterAutoManualToggleGroup.getCheckedButtonId() == R.id.settingsOriginAdvanced_dewheater_auto) {
                int value = dewHeaterAutoSlider.getProgress();
                OriginApi.send_DewHeaterEnableAuto(true, value);
                OriginApi.send_DewHeaterGetStatus();
            }
        }
    }

    /**
     * The panel brightness is sent as the raw progress and only while the panel light switch is
     * on.
     */
    void flatFrameGeneratorBrightnessSliderFinished() {
        if(Telescope.isTelescopeOpen()) {
            if(flatFrameGeneratorOnOffSwitch.isChecked()){
                OriginApi.send_ElPanelSetLightLevel(flatFrameGeneratorBrightnessSlider.getProgress());
                OriginApi.send_ElPanelGetStatus();
            }
        }
    }

    /**
     * Handles each check and uncheck event from the auto/manual group; each event enables or
     * disables the row of its own button. Nothing happens while the scope is closed, so the rows
     * stay as the last redraw left them.
     */
    void dewHeaterAutoManualToggled(int buttonID, boolean isChecked) {
        if(Telescope.isTelescopeOpen()) {
            if (buttonID == R.id.settingsOriginAdvanced_dewheater_manual) {
                enableViewGroup(dewHeaterManualVg, isChecked);
                if (isChecked) {
                    // Selecting manual immediately applies the current manual slider value.
                    dewHeaterManualSliderFinished();
                }
            } else if (buttonID == R.id.settingsOriginAdvanced_dewheater_auto) {
                enableViewGroup(dewHeaterAutoVg, isChecked);
                if (isChecked) {
                    Double cachedManualPower = OriginApi.DewHeaterGetStatusResponseNotificationPayload.getManualPowerLevelFromCache();
                    if(cachedManualPower!=null){
                        // cached power level is a fraction, the slider shows percent
                        dewHeaterManualSlider.setProgress((int) (cachedManualPower.doubleValue() * 100));
                    }
                    else {
                        dewHeaterManualSlider.setProgress(0);
                    }
                    // Selecting automatic immediately applies the current aggression slider value.
                    dewHeaterAutomaticSliderFinished();
                }
            }
        }
    }

    /**
     * Saves the chosen denoise amount under KeyOriginDenoiseAmount; the medium button and any
     * unknown id both map to "Normal". These strings must match the switch in
     * setDenoiseControlFromUserDefaults.
     */
    void denoisingAmountChanged(int buttonID) {
        String amountString;
        if(buttonID == R.id.settingsOriginAdvanced_cameraimaging_denoising_low){
            amountString = "Low";
        }
        else if(buttonID == R.id.settingsOriginAdvanced_cameraimaging_denoising_medium){
            amountString = "Normal";
        }
        else if(buttonID == R.id.settingsOriginAdvanced_cameraimaging_denoising_high){
            amountString = "High";
        }
        else{
            amountString = "Normal";
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("KeyOriginDenoiseAmount", amountString);
        editor.apply();
    }


    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // Both groups report here. The dew heater group passes every event on, including unchecks.
        if (group == dewHeaterAutoManualToggleGroup) {
            dewHeaterAutoManualToggled(checkedId, isChecked);
        }
        if(group == denoisingAmountToggleGroup){
            // Switching buttons also reports an uncheck of the old button; only the checked event
            // is saved, so the old amount never overwrites the new one.
            if (isChecked){
                denoisingAmountChanged(checkedId);
            }
        }
    }

    void binLiveImageToggled(CompoundButton button){
        OriginApi.MountSetMountConfigCommandPayload mSMCC = new OriginApi.MountSetMountConfigCommandPayload();
    }

    /**
     * Saves the show-in-sky choice; turning it off also clears the camera image currently drawn in
     * the sky view.
     */
    void showLiveImagesToggled(CompoundButton button) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("KeyShowOriginLiveImageInSky", button.isChecked());
        editor.apply();
        if (!button.isChecked()) {
            SkySafariActivity.currentInstance.clearTelescopeCameraImage();
        }
    }

    /**
     * Turning temperature-triggered autofocus on or off sends a zero threshold with the preserve
     * flag off, enables the threshold row to match, and then reads the settings back. With the
     * scope closed the row is simply disabled.
     */
    void autofocusOnTempDropSwitchToggled(CompoundButton button) {
        if(Telescope.isTelescopeOpen()) {
            OriginApi.send_FocuserAutoFocusOnTemperatureChange(button.isChecked(), false , 0.0); // don't preserve manual change value on this command, only do it when we set a manual value
            enableViewGroup(autofocusTempChangeManualVg, button.isChecked());
            OriginApi.send_FocuserGetFocuserAdvancedSettings();
        } else {
            enableViewGroup(autofocusTempChangeManualVg, false);
        }
    }

    /**
     * Sends the after-goto autofocus choice and reads the settings back; nothing happens while the
     * scope is closed.
     */
    void autofocusOnGotoObjectSwitchToggled(CompoundButton button) {
        if(Telescope.isTelescopeOpen()) {
            OriginApi.send_FocuserAutoFocusAfterGoto(button.isChecked());
            OriginApi.send_FocuserGetFocuserAdvancedSettings();
        }
    }

    /**
     * Effective only when DOES_ORIGIN_SIMULATOR is on: the choice is saved first, then any open
     * connection is closed.
     */
    void connectToSimulatorChanged(CompoundButton button) {

        if( SkySafariApp.DOES_ORIGIN_SIMULATOR ) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("KeyOriginUseSimulator", button.isChecked());
            editor.apply();
            if (Telescope.isTelescopeOpen()) {
                SkySafariActivity.scopeControl.disconnectScope();
            }
            if (!button.isChecked()) {
                // clear the cached device URL
                Telescope.setDeviceURL("");
            }
        }

    }

    /**
     * The sensor recalibration is sent only if the scope is still open when the user confirms, but
     * the screen is popped on confirm either way.
     */
    void  recalibrateSensorNowButtonTapped() {
        Utility.showAlertOKCancel(getContext(), getString(R.string.origin_recalibratesensor_alerttitle), getString(R.string.origin_recalibratesensor_alertmsg), getString(R.string.origin_recalibratenow_btntext), getString(R.string.generic_app_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) { // recalibrate now
                    if (Telescope.isTelescopeOpen()) {
                        OriginApi.send_EnvironmentRecalibrateEnvironmentSensor();
                    }
                    CommonFragment.popFragment();
                }
            }
        });
    }

    /**
     * Re-checks for an idle scope at tap time, since the button's enabled state comes from the
     * last redraw; a busy scope gets an alert instead of the confirmation.
     */
    void powerOffScopeNowButtonTapped() {
        int state = Origin.stateEnumFromCache();
        boolean telescopeConnectedAndIdle = Telescope.isTelescopeOpen() && state == Origin.StateEnum.IDLE;
        if (telescopeConnectedAndIdle) {
            Utility.showAlertOKCancel(getContext(), getString(R.string.origin_powerdown_alerttitle), getString(R.string.origin_powerdown_alertmsg), getString(R.string.origin_powerdown_btntext), getString(R.string.generic_app_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) { // power off
                        if (Telescope.isTelescopeOpen()) {
                            OriginApi.send_SystemPowerDownOrigin();
                        }
                        CommonFragment.popFragment();
                    }
                }
            });
        }
        else {
            String t = getString(R.string.origin_is_busy_title);
            String m = getString(R.string.origin_powerdown_busy);
            Utility.showAlert(SkySafariActivity.currentInstance, t, m, null);
        }
    }

    /**
     * On confirm the polar-align task is sent if the scope is open, then this screen is popped and
     * the polar alignment screen is added to mainContentView, in that order.
     */
    void polarAlignScopeNowButtonTapped(){
        Utility.showAlertOKCancel(this.getContext(), getString(R.string.origin_polar_align_telescope_alerttitle), getString(R.string.origin_polar_align_telescope_alertmsg), getString(R.string.origin_polar_align_now_btntext), getString(R.string.generic_app_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (Telescope.isTelescopeOpen()) {
                        OriginApi.send_TaskControllerPolarAlign();
                    }
                    CommonFragment.popFragment();
                    PolarAlignFragment paf = new PolarAlignFragment();
                    CommonFragment.addFragment(paf, R.id.mainContentView);
                }
            }
        });
    }

    /**
     * The one switch writes both the equatorial and the wedge setting with the same value, then
     * reads the mount configuration back so the next redraw shows what the scope kept.
     */
    void eqWedgeSwitchToggled(CompoundButton button) {
        if (Telescope.isTelescopeOpen()) {
            boolean toggledValue = button.isChecked();
            OriginApi.MountSetMountConfigCommandPayload mSMCC = new OriginApi.MountSetMountConfigCommandPayload();
            mSMCC.setIsEquatorial(toggledValue);
            mSMCC.setOnWedge(toggledValue);
            mSMCC.send();
            OriginApi.send_MountGetMountConfig();
        }
    }

    /**
     * Reinitialization uses the no-argument call, unlike demoModeTapped, which passes true.
     */
    void reInitializeScopeNowButtonTapped(){
        Utility.showAlertOKCancel(getContext(), getString(R.string.origin_reinitializetelescope_alerttitle), getString(R.string.origin_reinitializetelescope_alertmsg), getString(R.string.origin_reinitializenow_btntext), getString(R.string.generic_app_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) { // reinitialize now
                    if (Telescope.isTelescopeOpen()) {
                        Telescope.celestronOriginRunInitialization();
                    }
                    CommonFragment.popFragment();
                }
            }
        });
    }

    /**
     * Each fan command is built on a fresh payload that sets just that fan; a 6004 reply then
     * triggers a fan read in onOriginMessage.
     */
    void otaFanSwitchToggled(CompoundButton button) {
        if(Telescope.isTelescopeOpen()) {
            new OriginApi.EnvironmentSetFansCommandPayload().setOtaFanOn(button.isChecked()).send();
        }
    }

    void cpuFanSwitchToggled(CompoundButton button) {
        if(Telescope.isTelescopeOpen()) {
            new OriginApi.EnvironmentSetFansCommandPayload().setCpuFanOn(button.isChecked()).send();
        }
    }

    /**
     * Unlike recaptureDarkFrames, this payload is sent without a frame count, exposure or ISO.
     */
    void recaptureCompleteSetOfDarkFrames() {
        Utility.showAlertOKCancel(this.getContext(), getString(R.string.origin_capturesetofdarkframes_alerttitle),getString(R.string.origin_capturesetofdarkframes_alertmsg), getString(R.string.origin_capturenow_btntext), getString(R.string.generic_app_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            if (Telescope.isTelescopeOpen()) {
                                OriginApi.TaskControllerRunGenerateNewDarksCommandPayload mdfcp = new OriginApi.TaskControllerRunGenerateNewDarksCommandPayload();
                                mdfcp.send();
                            }
                        }
                    }
                });
    }

    /**
     * Reads the count and exposure at tap time; text that does not parse falls back to 10 frames
     * and 10 seconds. The payload is built before the dialog, so edits made while it is open are
     * not used.
     */
    void recaptureDarkFrames() {
        int numDarkFrames = DEFAULT_DARK_EXPOSURES;
        try {
            numDarkFrames = Integer.parseInt(String.valueOf(darkFrameNumExposuresEditText.getText()));
        } catch (NumberFormatException e) {
        }

        double darkExposure = DEFAULT_DARK_EXPOSURE_SECS;
        try {
            darkExposure = Double.parseDouble(String.valueOf(darkFrameExposureEditText.getText()));
        } catch (NumberFormatException e) {
        }

        final OriginApi.TaskControllerRunGenerateNewDarksCommandPayload mdfcp = new OriginApi.TaskControllerRunGenerateNewDarksCommandPayload();
        mdfcp.setNbrSubs(numDarkFrames);
        mdfcp.setExposureTime(darkExposure);
        mdfcp.setISO(selectedDarkFrameISO);

        // Estimated minutes shown in the confirmation, for example 10 frames of 10 seconds gives
        // 100 / 60 ≈ 1.67.
        double minDarks = ((double)numDarkFrames * darkExposure) / 60.0;
        String message = getString(R.string.origin_capturenewdarkframes_alertmsg, minDarks);
        Utility.showAlertOKCancel(this.getContext(), getString(R.string.origin_capturenewdarkframes_alerttitle),message, getString(R.string.origin_capturenow_btntext), getString(R.string.generic_app_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            if (Telescope.isTelescopeOpen()) {
                                mdfcp.send();
                            }
                        }
                    }
                });
    }

    /**
     * The flat capture task is sent only if the scope is still open when the user confirms.
     */
    void recaptureFlatFrames() {
        Utility.showAlertOKCancel(this.getContext(), getString(R.string.origin_capturenewflatframes_alerttitle), getString(R.string.origin_capturenewflatframes_alertmsg), getString(R.string.origin_capturenow_btntext), getString(R.string.generic_app_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            if (Telescope.isTelescopeOpen()) {
                                OriginApi.send_TaskControllerRunGenerateNewFlat();
                            }
                        }
                    }
                });
    }

    /**
     * Switches the panel light and enables the brightness controls immediately, without waiting
     * for the panel status to come back.
     */
    void giottoChanged(CompoundButton button){

        if(Telescope.isTelescopeOpen()) {
            if (button.isChecked()) {
                OriginApi.send_ElPanelTurnOnLight();
            } else {
                OriginApi.send_ElPanelTurnOffLight();
            }
            flatFrameGeneratorBrightnessSlider.setEnabled(button.isChecked());
            flatFrameGeneratorBrightnessValueLabel.setEnabled(button.isChecked());
            flatFrameGeneratorBrightnessLabel.setEnabled(button.isChecked());
        }
    }

    /**
     * Only saves the preference; nothing is sent to the scope.
     */
    void saveImagesForReplayToggled(CompoundButton button)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("KeyOriginSaveImagesForReplayVideo", button.isChecked());
        editor.apply();
    }
    /**
     * Reads the saved amount, defaulting to "Normal", and checks the matching button; a string
     * other than the three known values leaves the medium button selected.
     */
    void setDenoiseControlFromUserDefaults()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        String denoiseString = "Normal";
        if (prefs.contains("KeyOriginDenoiseAmount"))
            denoiseString = prefs.getString("KeyOriginDenoiseAmount", denoiseString);
        int id = R.id.settingsOriginAdvanced_cameraimaging_denoising_medium;
        switch (denoiseString)
        {
            case "Low":         id = R.id.settingsOriginAdvanced_cameraimaging_denoising_low; break;
            case "High":        id = R.id.settingsOriginAdvanced_cameraimaging_denoising_high; break;
            case "Normal":      id = R.id.settingsOriginAdvanced_cameraimaging_denoising_medium; break;
        }
        // check() fires onButtonChecked when the selection changes, which saves the amount again
        // through denoisingAmountChanged, so an unknown stored string is replaced by "Normal".
        denoisingAmountToggleGroup.check(id);
    }
    /**
     * Demo mode is offered only on an open, idle scope that is not already in demo mode; an active
     * demo mode gets an alert, and any other state does nothing.
     */
    void demoModeTapped(){
        if(Telescope.isTelescopeOpen()){
            if(Origin.getCachedOriginIsFakeInitialized()){
                String title = getString(R.string.settingsOriginAdvanced_demo_mode_active_title);
                String msg = getString(R.string.settingsOriginAdvanced_demo_mode_is_already_active_msg);
                Utility.showAlert(this.getContext(), title, msg, null);
                return;
            }
            if(Origin.stateEnumFromCache() == Origin.StateEnum.IDLE) {
                String title = getString(R.string.settingsOriginAdvanced_activate_demo_mode_title);
                String msg = getString(R.string.settingsOriginAdvanced_activate_demo_mode_msg);
                String btnTitle = getString(R.string.settingsOriginAdvanced_activate_demo_mode_btn);
                String cancelTitle = getString(R.string.generic_app_cancel);
                Utility.showAlertOKCancel(this.getContext(), title, msg, btnTitle, cancelTitle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Telescope.celestronOriginRunInitialization(true);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        // Leaving the count field clamps it; the exposure field also reports focus changes here,
        // but nothing is done for it.
        if (view == darkFrameNumExposuresEditText && !hasFocus) {
            clampDarkFrameNumExposures();
        }
    }

    @Override
    public void onClick(View view) {
        // The editor is fetched up front because many branches write a single preference from a
        // switch's new checked state.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        SharedPreferences.Editor editor = prefs.edit();
        if (view == slewLimitsSSV) {
            CommonFragment.addFragment(new SettingsSkyPortalScopeSetupAndControlFragment(), containerResourceID);
        } else if (view == otaFanSwitch) {
            otaFanSwitchToggled(otaFanSwitch);
        } else if (view == cpuFanSwitch) {
            cpuFanSwitchToggled(cpuFanSwitch);
        } else if (view == aiPostProcessImagesSwitch) {
            editor.putBoolean("ScopeAutomaticPostProcessImages", aiPostProcessImagesSwitch.isChecked());
            editor.apply();
        } else if (view == saveRawImagesSwitch) {
            editor.putBoolean("KeySaveRawImagesOnOriginScope", saveRawImagesSwitch.isChecked());
            editor.apply();
        } else if (view == saveImagesForReplaySwitch) {
            saveImagesForReplayToggled(saveImagesForReplaySwitch);
        } else if (view == showLiveImagesInSkySwitch) {
            showLiveImagesToggled(showLiveImagesInSkySwitch);
        } else if (view == autoCropImagesSwitch) {
            editor.putBoolean("KeyOriginAutoCropImage", autoCropImagesSwitch.isChecked());
            editor.apply();
        } else if (view == denoiseLiveImagesSwitch) {
            editor.putBoolean("KeylOriginDenoiseLiveImages", denoiseLiveImagesSwitch.isChecked());
            editor.apply();
        } else if (view == denoiseFinalImagesSwitch) {
            editor.putBoolean("KeyOriginDenoiseFinalImages", denoiseFinalImagesSwitch.isChecked());
            editor.apply();
        } else if (view == deconvolveImagesSwitch) {
            editor.putBoolean("KeyOriginDeconvolveImage", deconvolveImagesSwitch.isChecked());
            editor.apply();
        } else if (view == removeImageGradientSwitch) {
            editor.putBoolean("KeyOriginRemoveImageGradients", removeImageGradientSwitch.isChecked());
            editor.apply();
        } else if (view == ditherEnabledSwitch) {
            editor.putBoolean("KeyOriginDitherEnabled", ditherEnabledSwitch.isChecked());
            editor.apply();
            // Turning dithering on or off also enables or disables its amount and frequency rows
            // at once.
            enableDitherSubOptions(ditherEnabledSwitch.isChecked());
        } else if (view == autofocusOnTempDropSwitch) {
            autofocusOnTempDropSwitchToggled(autofocusOnTempDropSwitch);
        } else if (view == autofocusOnGotoObjectSwitch) {
            autofocusOnGotoObjectSwitchToggled(autofocusOnGotoObjectSwitch);
        } else if (view == connectToSimulatorSwitch) {
            connectToSimulatorChanged(connectToSimulatorSwitch);
        } else if (view == flatFrameButton) {
            recaptureFlatFrames();
        } else if (view == flatFrameGeneratorOnOffSwitch) {
            giottoChanged(flatFrameGeneratorOnOffSwitch);
        } else if (view == darkFrameButton) {
            recaptureDarkFrames();
        } else if (view == recaptureCompeteSetOfDarkFrames) {
            recaptureCompleteSetOfDarkFrames();
        } else if (view == powerOffScopeNowButton) {
            powerOffScopeNowButtonTapped();
        } else if (view == reInitScopeNowButton) {
            reInitializeScopeNowButtonTapped();
        } else if (view == polarAlignScopeNowButton) {
            polarAlignScopeNowButtonTapped();
        } else if (view == eqWedgeSwitch) {
            eqWedgeSwitchToggled(eqWedgeSwitch);
        } else if (view == recalibrateSensorNowButton) {
            recalibrateSensorNowButtonTapped();
        } else if (view == emailLogsButton) {
            // Log sending for the scope starts with a confirmation; the app's own log goes through
            // the separate email path on the next branch.
            downloadAndEmailLogsButtonTapped();
        } else if (view == emailAndroidLogsButton) {
            Utility.emailLogFile(getActivity());
        } else if (view == demoModeInitButton) {
            demoModeTapped();
        } else if (view.getParent() == softwareUpdateRG) {
            if (view instanceof SSRadioButton) {
                Object vt = view.getTag();
                if (vt instanceof String) {
                    SSRadioButton rb = (SSRadioButton) view;
                    final String newChannel = (String) vt;
                    if (newChannel != null && newChannel.length() > 0) {
                        if (Telescope.isTelescopeOpen()) {
                            String existingChannel = OriginApi.SystemGetUpdateChannelResponsePayload.getValueFromCache();
                            if (!newChannel.equals(existingChannel)) {
                                // send command and take action when we get the reply from Origin,
                                // see the update channel responses in onOriginMessage()
                                if (newChannel.equals("stable")) {
                                    // no warning to user
                                    OriginApi.send_SystemSetUpdateChannel(newChannel);
                                } else {
                                    // warn the user before switching away from the stable channel
                                    String currentBuild = String.format(getString(R.string.settings_origin_advanced_use_test_software_msg), "stable");
                                    // The warning dialog cannot be cancelled, so the user must
                                    // pick one of its two buttons; declining redraws the channel
                                    // section to put the radio check back on the confirmed
                                    // channel.
                                    Utility.showAlertOKCancel(SkySafariActivity.currentInstance, getString(R.string.settings_origin_advanced_use_test_software_title), currentBuild, getString(R.string.settings_origin_advanced_use_test_software_btn), getString(R.string.generic_app_cancel),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                                        OriginApi.send_SystemSetUpdateChannel(newChannel);
                                                    } else {
                                                        // restore the radio button selection
                                                        updateSoftwareUpdateChannelsSection();
                                                    }
                                                }
                                            }).setCancelable(false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks the log button pending before the confirmation so it cannot be tapped twice. On
     * confirm with an open scope, the serial number and the logs are requested, and the logs-ready
     * notification then continues the chain in downloadAndUploadOriginLogs.
     */
    void downloadAndEmailLogsButtonTapped() {
        downloadingLogs = true;
        emailLogsButton.setEnabled(false);
        Utility.showAlertOKCancel(this.getContext(),
                getString(R.string.origin_sendlogstocelestron_alerttitle),
                getString(R.string.origin_sendlogstocelestron_alertmsg),
                getString(R.string.origin_sendlogstocelestron_btntext),
                getString(R.string.generic_app_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            if (Telescope.isTelescopeOpen()) {
                                // ask Origin to create the logs and report when they are ready
                                emailLogsButton.setText(R.string.origin_sendlogstocelestron_requesting_btntext);
                                emailLogsButton.setEnabled(false);
                                // The serial number is requested alongside the logs;
                                // uploadLogFileToCelestron later reads a cached or stored serial
                                // number.
                                OriginApi.send_FactoryCalibrationControllerGetSerialNumber();
                                new OriginApi.SystemGetLogsCommandPayload().send();
                            }
                        } else {
                            // Declining clears the pending state and redraws so the button returns
                            // to its normal state.
                            downloadingLogs = false;
                            updateAllSections();
                        }
                    }
                }).setCancelable(false);
    }
}
