package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.norvelin.skysafari.scparse.UserClientInfoArrayMgr;

/**
 * Settings screen with one switch bound to the current user's exclude-from-statistics flag.
 */
public class PrivacySettingsFragment
        extends CustomTitleFragment
        implements Constants,
        CompoundButton.OnCheckedChangeListener {

    private UserClientInfoArrayMgr userClientInfos;

    // --- Other UI widgets
    private SwitchCompat switchOption;

    // --- Implement CompoundButtonListener
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {

            // -- When Opt In/Out switch is changed this overriding method will be called

            case R.id.settingsPrivacy_switch:
                // -- Store the switch state as the exclude-from-statistics setting.
                UserClientInfoArrayMgr mgr = UserClientInfoArrayMgr.getArrayMgrForCurrentUser();
                // Each toggle is written immediately; there is no separate save step.
                mgr.setExcludeFromStatistics(isChecked);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        helpFilename = "Privacy Help.html";

        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.settings_privacy, container, false);

        installCustomTitle(getString(R.string.settings_opt_privacy));

        // Gather components
        switchOption = mainView.findViewById(R.id.settingsPrivacy_switch);
        // The initial state is set before the listener is attached, so loading it does not trigger
        // a write back.
        switchOption.setChecked(UserClientInfoArrayMgr.getArrayMgrForCurrentUser().getExcludeFromStatistics());

        // Register listeners
        switchOption.setOnCheckedChangeListener(this);

        return mainView;
    }

}
