/*
 * Keeps snapshot mode as the boolean "KeyOriginSnapShotMode" in the default shared preferences and
 * shows it as a switch on an advanced camera settings screen. onCreateView inflates the layout,
 * sets up the base buttons, sets the switch from the stored value and makes the fragment the
 * switch's click listener. onClick then stores the new state and reports it to the listener from
 * getListener(). The static helpers get their preferences through AppActivity.primaryActivity, so
 * other code can read or change the mode without a fragment instance.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.materialswitch.MaterialSwitch;

public class SnapShotModeOptionsFragment extends AdvancedCameraSettingsFragmentBase  implements View.OnClickListener {

    MaterialSwitch snapShotModeSwitch;

    public static void disableSnapShotMode() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("KeyOriginSnapShotMode", false);
            editor.apply();
        }
    }

    public static void enableSnapShotMode() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("KeyOriginSnapShotMode", true);
            editor.apply();
        }
    }

    /**
     * Returns false when no preferences are available and when the key has never been written, so
     * snapshot mode starts off.
     */
    static public boolean snapShotModeFromUserPrefs() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);
        if (settings == null) {
            return false;
        }
        else {
            return settings.getBoolean("KeyOriginSnapShotMode", false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == snapShotModeSwitch) {
            boolean snapShotMode = snapShotModeSwitch.isChecked();
            if (snapShotMode) enableSnapShotMode(); else disableSnapShotMode();
            // The preference is written before the listener is told, so a listener that calls
            // snapShotModeFromUserPrefs already sees the new state.
            if (getListener() != null) getListener().snapShotModeChanged(snapShotMode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.snapshot_mode_options, container, false);


        setupBaseButtons();

        snapShotModeSwitch = mainView.findViewById(R.id.snapShotModeOptions_switch);
        snapShotModeSwitch.setChecked(snapShotModeFromUserPrefs());
        snapShotModeSwitch.setOnClickListener(this);



        return mainView;
    }
}
