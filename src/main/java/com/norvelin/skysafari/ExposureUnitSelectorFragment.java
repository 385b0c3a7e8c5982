/*
 * Lets the user choose the unit for manual exposure time from a toggle group of four buttons.
 * onCreateView inflates the layout, wires the back button, preselects the button matching the unit
 * stored in ExposureSettingsFragment, and only then registers this fragment as the checked
 * listener. onButtonChecked writes the chosen unit back to ExposureSettingsFragment and reports it
 * to the listener.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.button.MaterialButtonToggleGroup;

public class ExposureUnitSelectorFragment extends AdvancedCameraSettingsFragmentBase implements MaterialButtonToggleGroup.OnButtonCheckedListener {

    SSButton secondButton;
    SSButton millisecondButton;;
    SSButton microsecondButton;
    SSButton minuteButton;;

    private MaterialButtonToggleGroup exposureUnitValueToggleGroup;

    public ExposureUnitSelectorFragment() {
        // Required empty public constructor
    }

    @Override
    public void setupBaseButtons() {
        if (mainView != null) {

            bottomBarBackTo = mainView.findViewById(R.id.bottom_bar_back_to);
            if (bottomBarBackTo != null)
                bottomBarBackTo.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (getListener() != null) {
                            // Leaving is left to the listener; with no listener attached, tapping
                            // back does nothing.
                            getListener().backFromExposureUnitSelector();
                        }
                    }
                });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mainView must be set before setupBaseButtons, which looks up the back button inside it.
        mainView= inflater.inflate(R.layout.exposure_units, container, false);

        exposureUnitValueToggleGroup = mainView.findViewById(R.id.exposure_unit_value_grp);

        setupBaseButtons();

        int exposureUnit =  ExposureSettingsFragment.manualExposureTimeUnits();
        if (exposureUnitValueToggleGroup != null) {
            if (exposureUnit == Constants.TimeUnit.TimeUnitMicrosecond) {
                exposureUnitValueToggleGroup.check(R.id.exposure_unit_value_microsec);
            } else if (exposureUnit == Constants.TimeUnit.TimeUnitMillisecond) {
                exposureUnitValueToggleGroup.check(R.id.exposure_unit_value_millisec);
            } else if (exposureUnit == Constants.TimeUnit.TimeUnitSecond) {
                exposureUnitValueToggleGroup.check(R.id.exposure_unit_value_sec);
            } else {
                // Any stored unit other than microsecond, millisecond or second selects the minute
                // button.
                exposureUnitValueToggleGroup.check(R.id.exposure_unit_value_min);
            }

            // Registered after check() so the initial preselection neither writes the unit back
            // nor notifies the listener.
            exposureUnitValueToggleGroup.addOnButtonCheckedListener(this);

        }
        return mainView;
    }

    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // A change fires once for the button being unchecked and once for the one being checked;
        // only the newly checked one is handled.
        if (group == exposureUnitValueToggleGroup && isChecked) {

            // Millisecond is used if checkedId matches none of the four buttons.
            int unitValue = Constants.TimeUnit.TimeUnitMillisecond;
            if (checkedId == R.id.exposure_unit_value_microsec) {
                unitValue = Constants.TimeUnit.TimeUnitMicrosecond;
            } else if (checkedId == R.id.exposure_unit_value_millisec) {
                unitValue = Constants.TimeUnit.TimeUnitMillisecond;
            } else  if (checkedId == R.id.exposure_unit_value_sec) {
                unitValue = Constants.TimeUnit.TimeUnitSecond;
            } else  if (checkedId == R.id.exposure_unit_value_min) {
                unitValue = Constants.TimeUnit.TimeUnitMinute;
            }
            // Stored before notifying, so a listener that reads manualExposureTimeUnits() sees the
            // new unit.
            ExposureSettingsFragment.setManualExposureTimeUnit(unitValue);
            if (getListener() != null) {
                getListener().exposureUnitUpdated(unitValue);
            }
        }
    }
}
