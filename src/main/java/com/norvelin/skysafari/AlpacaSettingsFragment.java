/*
 * Shows the settings of one ALPACA camera, held in an AlpacaCamera object, and sends the user's
 * edits to the device. initializeWithAlpacaCamera must supply the camera before the view lifecycle
 * runs. onCreateView inflates the layout, and onActivityCreated then sets the title, binds the
 * widgets, installs the listeners and draws the values. Each edit is sent as a PUT on the camera's
 * executor thread, and most edits first change the camera's cached value. Results are posted back
 * through the camera's mainHandler, which either reverts the cached value or refreshes it from the
 * device, and then calls updateDisplayValues. updateDisplayValues turns the cached camera state
 * into widget contents.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.norvelin.alpaca.model.AlpacaResponse;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

/**
 * Holds no device state of its own: every value shown or edited is read from and written to the
 * AlpacaCamera reference, so the fragment only works after initializeWithAlpacaCamera has supplied
 * one.
 */
public class AlpacaSettingsFragment extends CustomTitleFragment {

    private static final String TAG = "AlpacaSettingsFragment";

    /**
     * Source of all displayed values, of the executor used for network calls and of the
     * mainHandler used to return to the UI thread. When it is null, the listeners are not
     * installed and updateDisplayValues returns at once, so the screen stays at its layout
     * defaults.
     */
    private AlpacaCamera alpacaCamera;

    // UI labels and values
    private TextView deviceNameValue;
    private TextView deviceDescriptionValue;
    private TextView driverInfoValue;
    private TextView interfaceVersionValue;
    /**
     * The gain menu row and the gain slider row are never both visible. updateDisplayValues shows
     * the menu when the camera has named gains, the slider when it has only a numeric range, and
     * neither otherwise.
     */
    private LinearLayout gainMenuRow;
    private TextView gainMenuValue;
    private LinearLayout gainSliderRow;
    private TextView gainSliderLabel;
    /**
     * Progress is an offset from the camera's minimum gain rather than the gain itself, so
     * progress 0 means gainMin.
     */
    private SeekBar gainSlider;
    private EditText exposureTimeEdit;
    private LinearLayout readoutModeRow;
    private TextView readoutModeValue;
    private LinearLayout subExposureRow;
    private EditText subExposureEdit;
    private SwitchMaterial coolerSwitch;
    private TextView ccdTempValue;
    /**
     * This row stays visible even when the camera cannot set its temperature. In that case the
     * edit field is only disabled.
     */
    private LinearLayout setCcdTempRow;
    private EditText setCcdTempEdit;
    private LinearLayout coolerPowerRow;
    private TextView coolerPowerValue;

    /**
     * Must run before onActivityCreated, because that method reads alpacaCamera for the title and
     * for installing the listeners. The fragment name is passed on to
     * initializeWithRootFragmentName unchanged.
     */
    public void initializeWithAlpacaCamera(AlpacaCamera alpacaCamera, String fragmentName)
    {
        this.alpacaCamera = alpacaCamera;

        this.initializeWithRootFragmentName(fragmentName);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mainView is the inherited field that bindViews and updateDisplayValues read. It has to
        // be set here, before onActivityCreated runs.
        mainView = inflater.inflate(R.layout.fragment_alpaca_settings, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Falls back to a generic title when no camera was supplied.
        String title = (alpacaCamera != null) ? alpacaCamera.getNameForUI() : "ALPACA Camera";
        initializeTitlebar(title);

        // Bind all views
        bindViews();
        // bindViews has to come first because both later calls use the bound fields.
        // updateDisplayValues also reinstalls the cooler switch listener, so the copy installed
        // there is the one that stays in effect.
        setupListeners();
        updateDisplayValues();
    }

    /**
     * Looks up every widget in the inflated fragment_alpaca_settings layout. The fields stay null
     * until this runs.
     */
    private void bindViews()
    {
        deviceNameValue = mainView.findViewById(R.id.alpaca_device_name_value);
        deviceDescriptionValue = mainView.findViewById(R.id.alpaca_device_description_value);
        driverInfoValue = mainView.findViewById(R.id.alpaca_driver_info_value);
        interfaceVersionValue = mainView.findViewById(R.id.alpaca_interface_version_value);

        gainMenuRow = mainView.findViewById(R.id.alpaca_gain_menu_row);
        gainMenuValue = mainView.findViewById(R.id.alpaca_gain_menu_value);

        gainSliderRow = mainView.findViewById(R.id.alpaca_gain_slider_row);
        gainSliderLabel = mainView.findViewById(R.id.alpaca_gain_slider_label);
        gainSlider = mainView.findViewById(R.id.alpaca_gain_slider);

        exposureTimeEdit = mainView.findViewById(R.id.alpaca_exposure_time_edit);

        readoutModeRow = mainView.findViewById(R.id.alpaca_readout_mode_row);
        readoutModeValue = mainView.findViewById(R.id.alpaca_readout_mode_value);

        subExposureRow = mainView.findViewById(R.id.alpaca_sub_exposure_row);
        subExposureEdit = mainView.findViewById(R.id.alpaca_sub_exposure_edit);

        coolerSwitch = mainView.findViewById(R.id.alpaca_cooler_switch);

        ccdTempValue = mainView.findViewById(R.id.alpaca_ccd_temp_value);

        setCcdTempRow = mainView.findViewById(R.id.alpaca_set_ccd_temp_row);
        setCcdTempEdit = mainView.findViewById(R.id.alpaca_set_ccd_temp_edit);

        coolerPowerRow = mainView.findViewById(R.id.alpaca_cooler_power_row);
        coolerPowerValue = mainView.findViewById(R.id.alpaca_cooler_power_value);
    }

    private void setupListeners()
    {
        // Without a camera no listener is attached, so taps and edits do nothing.
        if (alpacaCamera == null) {
            return;
        }

        // Gain selection from the menu
        gainMenuRow.setOnClickListener(v -> {
            presentGainsArraySelection();
        });

        // Gain slider listener
        gainSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress in updateDisplayValues also fires this callback, with fromUser
                // false. The label is updated only while the user drags, because the programmatic
                // path sets the label itself.
                if (fromUser) {
                    // Update label as user drags - calculate gain using explicit min + progress
                    Double gainMin = alpacaCamera.getGainMin();
                    // A null minimum counts as 0. For example, gainMin 100 and progress 25 give
                    // the label "Gain (125)".
                    double gain = ((gainMin != null) ? gainMin : 0.0) + progress;
                    gainSliderLabel.setText(String.format(Locale.US, "Gain (%.0f)", gain));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // User started dragging
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // User finished dragging - now make the API call
                // gain = gainMin + progress
                Double gainMin = alpacaCamera.getGainMin();
                // The gain is sent only when the drag ends, so one drag produces a single PUT
                // instead of one per progress step.
                double gain = ((gainMin != null) ? gainMin : 0.0) + seekBar.getProgress();
                // The previous gain is captured before the optimistic update so that the failure
                // paths can restore it.
                Double oldGain = alpacaCamera.getCurrentGain();

                // Optimistically update
                alpacaCamera.setCurrentGain(gain);

                // Execute asynchronously
                alpacaCamera.getExecutor().execute(() -> {
                    try {
                        // The (int) cast truncates toward zero. If gainMin has a fractional part,
                        // the value sent is the whole-number part of the sum, for example 10.5 is
                        // sent as 10.
                        AlpacaResponse response = alpacaCamera.getCameraApi().cameraDeviceNumberGainPut(
                            alpacaCamera.getDeviceNumber(),
                            alpacaCamera.getClientID(),
                            alpacaCamera.nextTransactionID(),
                            (int) gain);

                        // The check runs on the executor thread, but the revert is posted to
                        // mainHandler because widgets may only be touched on the UI thread. On
                        // success nothing is posted: the cached gain already holds the new value
                        // and the label was set during the drag.
                        if (alpacaCamera.deviceErrorFromErrorOrResponse(null, response) != null) {
                            // Revert on failure
                            alpacaCamera.mainHandler.post(() -> {
                                alpacaCamera.setCurrentGain(oldGain);
                                updateDisplayValues();
                            });
                        }
                    } catch (Exception e) {
                        // Revert on exception
                        alpacaCamera.mainHandler.post(() -> {
                            alpacaCamera.setCurrentGain(oldGain);
                            updateDisplayValues();
                        });
                    }
                });
            }
        });

        // Exposure time - commit on focus change
        exposureTimeEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                handleExposureTimeChanged();
            }
        });

        // Sub-exposure duration - commit on focus change
        subExposureEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                handleSubExposureDurationChanged();
            }
        });

        // Readout mode selection
        readoutModeRow.setOnClickListener(v -> {
            presentReadoutModeSelection();
        });

        // Cooler switch
        coolerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // This listener is replaced by the copy that updateDisplayValues installs, and
            // onActivityCreated runs that method immediately afterwards. Any change to the cooler
            // behaviour must therefore be made in both places to have an effect.
            Boolean oldValue = alpacaCamera.getCoolerOn();
            // Optimistically update
            alpacaCamera.setCoolerOn(isChecked);

            // Execute asynchronously
            alpacaCamera.getExecutor().execute(() -> {
                try {
                    AlpacaResponse response = alpacaCamera.getCameraApi().cameraDeviceNumberCooleronPut(
                        alpacaCamera.getDeviceNumber(),
                        alpacaCamera.getClientID(),
                        alpacaCamera.nextTransactionID(),
                        isChecked);

                    if (alpacaCamera.deviceErrorFromErrorOrResponse(null, response) != null) {
                        // Revert on failure
                        alpacaCamera.mainHandler.post(() -> {
                            alpacaCamera.setCoolerOn(oldValue);
                            updateDisplayValues();
                        });
                    } else {
                        // On success, refresh cooler state
                        alpacaCamera.refreshAlpacaCameraCoolerState((success, refreshError) -> {
                            alpacaCamera.mainHandler.post(() -> updateDisplayValues());
                        });
                    }
                } catch (Exception e) {
                    // Revert on exception
                    alpacaCamera.mainHandler.post(() -> {
                        alpacaCamera.setCoolerOn(oldValue);
                        updateDisplayValues();
                    });
                }
            });
        });

        // Set CCD temperature - commit on focus change
        setCcdTempEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                handleSetCCDTemperatureChanged();
            }
        });
    }

    /**
     * Redraws every widget from the camera's cached state and makes no network call itself.
     * Callers on worker threads reach it only through mainHandler.post. The mainView check covers
     * calls that arrive before the view exists.
     */
    private void updateDisplayValues()
    {
        if (alpacaCamera == null || mainView == null) {
            return;
        }

        // Device info
        deviceNameValue.setText(valueOrNA(alpacaCamera.getDeviceName()));
        deviceDescriptionValue.setText(valueOrNA(alpacaCamera.getDeviceDescription()));
        driverInfoValue.setText(valueOrNA(alpacaCamera.getDriverInfo()));
        // The interface version may be null, in which case "N/A" is shown instead of a number.
        interfaceVersionValue.setText(alpacaCamera.getAlpacaInterfaceVersion() != null ?
            String.valueOf(alpacaCamera.getAlpacaInterfaceVersion()) : "N/A");

        // Gain - show menu if array exists, otherwise show slider
        List<String> gainsArray = alpacaCamera.getGainsArray();
        // The gain control is chosen in this order: a non-empty list of gain names gives the menu,
        // otherwise a known minimum and maximum give the slider, otherwise both rows are hidden.
        if (gainsArray != null && !gainsArray.isEmpty()) {
            gainMenuRow.setVisibility(View.VISIBLE);
            gainSliderRow.setVisibility(View.GONE);
            
            // Display current gain name
            Integer gainIndex = alpacaCamera.getCurrentGainIndex();
            // A null index or one outside the list shows "N/A" rather than throwing.
            if (gainIndex != null && gainIndex >= 0 && gainIndex < gainsArray.size()) {
                gainMenuValue.setText(gainsArray.get(gainIndex));
            } else {
                gainMenuValue.setText("N/A");
            }
        } else {
            Double gainMin = alpacaCamera.getGainMin();
            Double gainMax = alpacaCamera.getGainMax();
            if (gainMin != null && gainMax != null) {
                gainMenuRow.setVisibility(View.GONE);
                gainSliderRow.setVisibility(View.VISIBLE);
                
                // The bounds are truncated to ints and the slider runs from 0 to their difference.
                // For example, with gainMin 0 and gainMax 300, a current gain of 120 gives max 300
                // and progress 120.
                int gainMinInt = gainMin.intValue();
                int gainMaxInt = gainMax.intValue();
                
                gainSlider.setMax(gainMaxInt - gainMinInt);
                Double currentGain = alpacaCamera.getCurrentGain();
                if (currentGain != null) {
                    int gainInt = currentGain.intValue();
                    gainSlider.setProgress(gainInt - gainMinInt);
                    // The label is set here because onProgressChanged ignores changes that do not
                    // come from the user. When the current gain is null, the slider position and
                    // the label keep their previous values.
                    gainSliderLabel.setText(String.format(Locale.US, "Gain (%.0f)", currentGain));
                }
            } else {
                gainMenuRow.setVisibility(View.GONE);
                gainSliderRow.setVisibility(View.GONE);
            }
        }

        // Exposure time
        exposureTimeEdit.setText(String.format(Locale.US, "%.2f", alpacaCamera.getExposureTimeInSecs()));

        // Readout mode
        List<String> readoutModes = alpacaCamera.getReadoutModes();
        if (readoutModes != null && !readoutModes.isEmpty()) {
            readoutModeRow.setVisibility(View.VISIBLE);
            // The index is a plain int here, so only the range check decides between the mode name
            // and "N/A".
            int modeIndex = alpacaCamera.getCurrentReadoutModeIndex();
            if (modeIndex >= 0 && modeIndex < readoutModes.size()) {
                readoutModeValue.setText(readoutModes.get(modeIndex));
            } else {
                readoutModeValue.setText("N/A");
            }
        } else {
            readoutModeRow.setVisibility(View.GONE);
        }

        // Sub-exposure duration
        Double subExposureDuration = alpacaCamera.getSubExposureDuration();
        // A null duration means the camera reports none, and the whole row is hidden.
        if (subExposureDuration != null) {
            subExposureRow.setVisibility(View.VISIBLE);
            subExposureEdit.setText(String.format(Locale.US, "%.2f", subExposureDuration));
            subExposureEdit.setEnabled(true);
        } else {
            subExposureRow.setVisibility(View.GONE);
        }

        // Cooler switch
        Boolean coolerOn = alpacaCamera.getCoolerOn();
        // Without this, setChecked would fire the listener and send a cooler PUT that only repeats
        // the state just read from the device.
        coolerSwitch.setOnCheckedChangeListener(null); // Temporarily remove listener before programmatic set
        coolerSwitch.setChecked(coolerOn != null && coolerOn);
        // This copy is the cooler listener that stays in effect, because it is reinstalled on
        // every redraw.
        coolerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Boolean oldValue = alpacaCamera.getCoolerOn();
            // Optimistically update
            alpacaCamera.setCoolerOn(isChecked);

            // Execute asynchronously
            alpacaCamera.getExecutor().execute(() -> {
                try {
                    AlpacaResponse response = alpacaCamera.getCameraApi().cameraDeviceNumberCooleronPut(
                        alpacaCamera.getDeviceNumber(),
                        alpacaCamera.getClientID(),
                        alpacaCamera.nextTransactionID(),
                        isChecked);

                    if (alpacaCamera.deviceErrorFromErrorOrResponse(null, response) != null) {
                        // Revert on failure
                        alpacaCamera.mainHandler.post(() -> {
                            alpacaCamera.setCoolerOn(oldValue);
                            updateDisplayValues();
                        });
                    } else {
                        // On success, refresh cooler state
                        alpacaCamera.refreshAlpacaCameraCoolerState((success, refreshError) -> {
                            alpacaCamera.mainHandler.post(() -> updateDisplayValues());
                        });
                    }
                } catch (Exception e) {
                    // Revert on exception
                    alpacaCamera.mainHandler.post(() -> {
                        alpacaCamera.setCoolerOn(oldValue);
                        updateDisplayValues();
                    });
                }
            });
        });

        // CCD temperature (read-only)
        Double ccdTemperature = alpacaCamera.getCcdTemperature();
        // The temperature is read-only and shown with one decimal, for example -10.04 becomes
        // "-10.0°C".
        ccdTempValue.setText(ccdTemperature != null ? String.format(Locale.US, "%.1f°C", ccdTemperature) : "N/A");

        // Set CCD temperature (only if supported)
        if (alpacaCamera.getCanSetCCDTemperature()) {
            setCcdTempRow.setVisibility(View.VISIBLE);
            Double setCCDTemp = alpacaCamera.getSetCCDTemperature();
            // An unknown setpoint leaves the field empty, and an empty field makes the focus
            // handler return without sending anything.
            setCcdTempEdit.setText(setCCDTemp != null ? String.format(Locale.US, "%.1f", setCCDTemp) : "");
            setCcdTempEdit.setEnabled(true);
        } else {
            // Show row but disable it
            setCcdTempRow.setVisibility(View.VISIBLE);
            setCcdTempEdit.setEnabled(false);
            setCcdTempEdit.setText("N/A");
        }

        // Cooler power (only if supported)
        if (alpacaCamera.isCoolerPowerAvailable()) {
            coolerPowerRow.setVisibility(View.VISIBLE);
            Double coolerPower = alpacaCamera.getCoolerPowerPercent();
            // The power is shown with one decimal and a percent sign, for example 42.06 becomes
            // "42.1%".
            coolerPowerValue.setText(coolerPower != null ? String.format(Locale.US, "%.1f%%", coolerPower) : "N/A");
        } else {
            coolerPowerRow.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a single-choice list of the gain names with the current index preselected, or -1 when
     * the index is unknown. Tapping an entry dismisses the dialog and applies the choice at once,
     * with no confirm step.
     */
    private void presentGainsArraySelection()
    {
        if (alpacaCamera == null) {
            return;
        }

        List<String> gainsArray = alpacaCamera.getGainsArray();
        if (gainsArray == null || gainsArray.isEmpty()) {
            return;
        }

        // The list is copied into an array because setSingleChoiceItems takes the items as an
        // array.
        String[] gainsArrayStrings = gainsArray.toArray(new String[0]);
        Integer currentGainIndex = alpacaCamera.getCurrentGainIndex();
        int checkedItem = (currentGainIndex != null) ? currentGainIndex : -1;

        SSAlertDialogBuilder builder = new SSAlertDialogBuilder(getActivity());
        builder.setTitle("Select Gain")
                .setSingleChoiceItems(gainsArrayStrings, checkedItem, (dialog, which) -> {
                    dialog.dismiss();
                    setGainIndex(which);
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Works like the gain dialog, but the current readout mode index is a plain int and is passed
     * through unchanged.
     */
    private void presentReadoutModeSelection()
    {
        if (alpacaCamera == null) {
            return;
        }

        List<String> readoutModes = alpacaCamera.getReadoutModes();
        if (readoutModes == null || readoutModes.isEmpty()) {
            return;
        }

        String[] readoutModesStrings = readoutModes.toArray(new String[0]);
        int checkedItem = alpacaCamera.getCurrentReadoutModeIndex();

        SSAlertDialogBuilder builder = new SSAlertDialogBuilder(getActivity());
        builder.setTitle("Select Readout Mode")
                .setSingleChoiceItems(readoutModesStrings, checkedItem, (dialog, which) -> {
                    dialog.dismiss();
                    setReadoutMode(which);
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * In menu mode the gain PUT carries the list index rather than a gain number, so picking the
     * third entry sends 2.
     */
    private void setGainIndex(int gainIndex)
    {
        if (alpacaCamera == null) {
            return;
        }

        List<String> gainsArray = alpacaCamera.getGainsArray();
        // The index is checked against the current list before anything is changed. An index from
        // an outdated list is dropped silently.
        if (gainsArray == null || gainIndex < 0 || gainIndex >= gainsArray.size()) {
            return;
        }

        // Optimistically update
        alpacaCamera.setCurrentGainIndex(gainIndex);

        // Execute API call asynchronously
        final int finalGainIndex = gainIndex;
        alpacaCamera.getExecutor().execute(() -> {
            try {
                AlpacaResponse response = alpacaCamera.getCameraApi().cameraDeviceNumberGainPut(
                    alpacaCamera.getDeviceNumber(),
                    alpacaCamera.getClientID(),
                    alpacaCamera.nextTransactionID(),
                    finalGainIndex);

                // No previous index is kept, so a failure refreshes the gain parameters from the
                // device instead of restoring a value. Both outcomes end in a redraw on the UI
                // thread.
                if (alpacaCamera.deviceErrorFromErrorOrResponse(null, response) != null) {
                    // Refresh on failure
                    alpacaCamera.refreshAlpacaCameraGainParameters((success, refreshError) -> {
                        alpacaCamera.mainHandler.post(() -> updateDisplayValues());
                    });
                } else {
                    // Already updated optimistically, just post UI update
                    alpacaCamera.mainHandler.post(() -> updateDisplayValues());
                }
            } catch (Exception e) {
                // Refresh on exception
                alpacaCamera.refreshAlpacaCameraGainParameters((success, refreshError) -> {
                    alpacaCamera.mainHandler.post(() -> updateDisplayValues());
                });
            }
        });
    }

    /**
     * The result of the readout mode PUT is not inspected. Success and exception both refresh the
     * readout modes from the device and then redraw, so the mode shown is the one the device
     * reports afterwards.
     */
    private void setReadoutMode(int mode)
    {
        if (alpacaCamera == null) {
            return;
        }

        List<String> readoutModes = alpacaCamera.getReadoutModes();
        if (readoutModes == null || mode < 0 || mode >= readoutModes.size()) {
            return;
        }

        // Optimistically update
        alpacaCamera.setCurrentReadoutModeIndex(mode);

        // Execute API call asynchronously
        final int finalMode = mode;
        alpacaCamera.getExecutor().execute(() -> {
            try {
                alpacaCamera.getCameraApi().cameraDeviceNumberReadoutmodePut(
                    alpacaCamera.getDeviceNumber(),
                    alpacaCamera.getClientID(),
                    alpacaCamera.nextTransactionID(),
                    finalMode);

                // Refresh to confirm
                alpacaCamera.refreshAlpacaCameraReadoutModes((success, refreshError) -> {
                    alpacaCamera.mainHandler.post(() -> updateDisplayValues());
                });
            } catch (Exception e) {
                // Refresh on exception
                alpacaCamera.refreshAlpacaCameraReadoutModes((success, refreshError) -> {
                    alpacaCamera.mainHandler.post(() -> updateDisplayValues());
                });
            }
        });
    }

    /**
     * Validates the typed exposure time and hands it to AlpacaCamera.setExposureTimeForCamera. No
     * request is made here, and empty input leaves the field as typed.
     */
    private void handleExposureTimeChanged()
    {
        if (alpacaCamera == null) {
            return;
        }

        String text = exposureTimeEdit.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }

        try {
            double newExposureTime = Double.parseDouble(text);

            // Validate against limits
            Double exposureMin = alpacaCamera.getExposureMin();
            Double exposureMax = alpacaCamera.getExposureMax();

            // Each bound is checked only when it is known, and both are inclusive, so a value
            // equal to the minimum passes. For example, with a maximum of 3600, the input "5000"
            // shows "at most 3600.00 seconds" and restores the cached exposure time.
            if (exposureMin != null && newExposureTime < exposureMin) {
                showAlert("Exposure time must be at least " + String.format(Locale.US, "%.2f", exposureMin) + " seconds.");
                // Revert to current value
                exposureTimeEdit.setText(String.format(Locale.US, "%.2f", alpacaCamera.getExposureTimeInSecs()));
                return;
            }

            if (exposureMax != null && newExposureTime > exposureMax) {
                showAlert("Exposure time must be at most " + String.format(Locale.US, "%.2f", exposureMax) + " seconds.");
                // Revert to current value
                exposureTimeEdit.setText(String.format(Locale.US, "%.2f", alpacaCamera.getExposureTimeInSecs()));
                return;
            }

            // Update exposure time
            AlpacaCamera.setExposureTimeForCamera(alpacaCamera, newExposureTime);
        } catch (NumberFormatException e) {
            // Invalid input, revert
            exposureTimeEdit.setText(String.format(Locale.US, "%.2f", alpacaCamera.getExposureTimeInSecs()));
        }
    }

    /**
     * Sends a new sub-exposure duration, with an optimistic update and a revert on failure. On
     * success nothing is posted, because the cached value already holds the new duration.
     */
    private void handleSubExposureDurationChanged()
    {
        if (alpacaCamera == null) {
            return;
        }

        String text = subExposureEdit.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }

        try {
            double newDuration = Double.parseDouble(text);
            // Zero and negative values such as "0" or "-1" are ignored without an alert, and the
            // field keeps the rejected text until the next redraw.
            if (newDuration <= 0) {
                return;
            }

            // The old value is captured before the optimistic update so that the revert paths
            // restore what was cached, which may be null.
            Double oldDuration = alpacaCamera.getSubExposureDuration();
            
            // Optimistically update
            alpacaCamera.setSubExposureDuration(newDuration);

            // Execute asynchronously
            final double finalDuration = newDuration;
            alpacaCamera.getExecutor().execute(() -> {
                try {
                    AlpacaResponse response = alpacaCamera.getCameraApi().cameraDeviceNumberSubexposuredurationPut(
                        alpacaCamera.getDeviceNumber(),
                        alpacaCamera.getClientID(),
                        alpacaCamera.nextTransactionID(),
                        BigDecimal.valueOf(finalDuration));

                    if (alpacaCamera.deviceErrorFromErrorOrResponse(null, response) != null) {
                        // Revert on failure
                        alpacaCamera.mainHandler.post(() -> {
                            alpacaCamera.setSubExposureDuration(oldDuration);
                            updateDisplayValues();
                        });
                    }
                } catch (Exception e) {
                    // Revert on exception
                    alpacaCamera.mainHandler.post(() -> {
                        alpacaCamera.setSubExposureDuration(oldDuration);
                        updateDisplayValues();
                    });
                }
            });
        } catch (NumberFormatException e) {
            // Invalid input, ignore
        }
    }

    /**
     * Sends a new CCD temperature setpoint. All three outcomes (error reply, success, exception)
     * refresh the cooler state and redraw, so the field ends up showing the setpoint the device
     * reports.
     */
    private void handleSetCCDTemperatureChanged()
    {
        if (alpacaCamera == null) {
            return;
        }

        String text = setCcdTempEdit.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }

        try {
            // Unlike the other settings, the setpoint gets no local optimistic update and no range
            // check. The cooler refresh that follows the device's reply decides what is shown.
            double newTemp = Double.parseDouble(text);

            // Execute asynchronously
            final double finalTemp = newTemp;
            alpacaCamera.getExecutor().execute(() -> {
                try {
                    AlpacaResponse response = alpacaCamera.getCameraApi().cameraDeviceNumberSetccdtemperaturePut(
                        alpacaCamera.getDeviceNumber(),
                        alpacaCamera.getClientID(),
                        alpacaCamera.nextTransactionID(),
                        BigDecimal.valueOf(finalTemp));

                    if (alpacaCamera.deviceErrorFromErrorOrResponse(null, response) != null) {
                        // Refresh cooler state on failure
                        alpacaCamera.refreshAlpacaCameraCoolerState((success, refreshError) -> {
                            alpacaCamera.mainHandler.post(() -> updateDisplayValues());
                        });
                    } else {
                        // On success, re-read the cooler state so the new setpoint is shown
                        alpacaCamera.refreshAlpacaCameraCoolerState((success, refreshError) -> {
                            alpacaCamera.mainHandler.post(() -> updateDisplayValues());
                        });
                    }
                } catch (Exception e) {
                    // Refresh cooler state on exception
                    alpacaCamera.refreshAlpacaCameraCoolerState((success, refreshError) -> {
                        alpacaCamera.mainHandler.post(() -> updateDisplayValues());
                    });
                }
            });
        } catch (NumberFormatException e) {
            // Invalid input, ignore
        }
    }

    /**
     * When the fragment is not attached to an activity, the message is dropped and no dialog is
     * shown.
     */
    private void showAlert(String message)
    {
        if (getActivity() == null) {
            return;
        }

        new SSAlertDialogBuilder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Null and empty strings both become "N/A", while a string of only whitespace is shown as it
     * is.
     */
    private String valueOrNA(String value)
    {
        return (value != null && !value.isEmpty()) ? value : "N/A";
    }
}
