/*
 * Shows five checkboxes for scope display options and writes each change as soon as it is tapped.
 * Four are backed by Settings, and the fifth, rotating an FOV on double tap, by a boolean in the
 * app's default SharedPreferences. settings is fetched and the boxes synced in onResume, so clicks
 * depend on that having run first.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

public class ScopeDisplaySettingsFragment extends CustomTitleFragment implements View.OnClickListener {
    private CheckBox drawLabelsOnCB;
    private CheckBox cardinalDirectionsOnCB;
    private CheckBox showWhenNotConnectedCB;
    private CheckBox crosshairsOnCB;
    private CheckBox rotateFOVOnDoubleTapCB;

    private Settings settings;                        // settings object
    /**
     * Preference key for the double-tap rotate option, the one value kept outside Settings.
     */
    private static final String ROTATE_FOV_ON_DOUBLE_TAP_KEY = "RotateFOVIndicatorOnDoubleTap";

    private void setUIToMatchPreferences() {
        drawLabelsOnCB.setChecked( settings.isScopeLabelFOVs() );
        cardinalDirectionsOnCB.setChecked( settings.isScopeDrawCardinalDirections() );
        showWhenNotConnectedCB.setChecked( settings.isScopeDrawWhenDisconnected() );
        crosshairsOnCB.setChecked( settings.isScopeDrawCrosshairs() );
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( SkySafariActivity.currentInstance );
        // Shows as checked when the key has never been saved.
        rotateFOVOnDoubleTapCB.setChecked( pref.getBoolean( ROTATE_FOV_ON_DOUBLE_TAP_KEY, true ) );
    }

    /********************************************************************************************************************
     * 																	View interface
     ********************************************************************************************************************/

    public void onClick(View v)
    {
        // An editor is opened on every click and committed at the end, even when only a Settings
        // value changed; commit writes synchronously.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( SkySafariActivity.currentInstance );
        SharedPreferences.Editor editor = pref.edit();
        if ( v == drawLabelsOnCB )
            settings.setScopeLabelFOVs( drawLabelsOnCB.isChecked() );
        else if ( v == cardinalDirectionsOnCB )
            settings.setScopeDrawCardinalDirections( cardinalDirectionsOnCB.isChecked() );
        else if ( v == showWhenNotConnectedCB )
            settings.setScopeDrawWhenDisconnected( showWhenNotConnectedCB.isChecked() );
        else if ( v == crosshairsOnCB )
            settings.setScopeDrawCrosshairs( crosshairsOnCB.isChecked() );
        else if ( v == rotateFOVOnDoubleTapCB )
            editor.putBoolean( ROTATE_FOV_ON_DOUBLE_TAP_KEY, rotateFOVOnDoubleTapCB.isChecked() );
        editor.commit();
    }

    /********************************************************************************************************************
     * 																	Fragment interface
     ********************************************************************************************************************/

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // instantiate the main view
        mainView = inflater.inflate(R.layout.scopedisplay_settings, container, false );

        // set up views
        cardinalDirectionsOnCB = (CheckBox)mainView.findViewById( R.id.settingsScopeDisplay_cardinalDirectionsOn );
        drawLabelsOnCB = (CheckBox)mainView.findViewById( R.id.settingsScopeDisplay_drawLabelsOn );
        showWhenNotConnectedCB = (CheckBox)mainView.findViewById( R.id.settingsScopeDisplay_showWhenNotConnectedOn );
        crosshairsOnCB = (CheckBox)mainView.findViewById( R.id.settingsScopeDisplay_crosshairsOn );
        rotateFOVOnDoubleTapCB = (CheckBox)mainView.findViewById( R.id.settingsScopeDisplay_rotateFOVOnDoubleTap );

        // set click actions
        drawLabelsOnCB.setOnClickListener( this );
        cardinalDirectionsOnCB.setOnClickListener( this );
        showWhenNotConnectedCB.setOnClickListener( this );
        crosshairsOnCB.setOnClickListener( this );
        rotateFOVOnDoubleTapCB.setOnClickListener( this );
        installCustomTitle(getString(R.string.scopedisplay_settings_title ));
        return mainView;	// done!
    }

    public void onResume()
    {
        super.onResume();
        // settings is fetched again on each resume before the boxes are synced, so they show
        // values changed while this screen was away.
        settings = SkySafariActivity.currentInstance.settings;
        setUIToMatchPreferences();
    }
}
