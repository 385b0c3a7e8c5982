/*
 * A settings screen with one checkbox that turns highlighting of the tonight's-best object list on
 * or off. onResume copies the stored boolean into the checkbox. When the app's origin flag is set,
 * onClick saves the new state to the default shared preferences and sets or clears the activity's
 * highlighted list. Either way, it then asks the main settings screen to refresh. Both methods use
 * the "ShowHighlightedObjects" key, so a rename must touch both.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

public class SettingsOriginHighlightedObjectsFragment extends CustomTitleFragment implements View.OnClickListener {
	
	private CheckBox showTonightsBestCB;
	
	@Override
	public void onClick(View v) {
		if (v == showTonightsBestCB) {
			boolean checked = showTonightsBestCB.isChecked();
			// With the flag off, nothing is stored. The box therefore shows the stored value again
			// on the next resume.
			if (SkySafariApp.CELESTRON_ORIGIN) {
				SkySafariActivity activity = SkySafariActivity.currentInstance;
            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            	SharedPreferences.Editor ed = prefs.edit();
            	ed.putBoolean("ShowHighlightedObjects", checked);
            	// apply updates the in-memory preferences at once and writes to disk in the
            	// background. A read straight after it, as in onResume, sees the new value.
            	ed.apply();
            	if (checked)
            		SkySafariActivity.currentInstance.setHighlightedList(ObjectListMgr.kTonightsBestList);
            	else
            		SkySafariActivity.currentInstance.setHighlightedList(null);
			}
			SettingsMainFragment.updateIfNeeded();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		helpFilename = "TonightsBestOrigin.html";
		
		mainView = inflater.inflate(R.layout.settings_originhighlightedobjects, container, false);
		installCustomTitle(getString(R.string.settings_originhighlightedobjects_title));
		
		showTonightsBestCB = (CheckBox)mainView.findViewById(R.id.settingsOriginHighlightedObjects_showTonightsBestCB);
		showTonightsBestCB.setOnClickListener(this);
		
		return mainView;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		SkySafariActivity activity = SkySafariActivity.currentInstance;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Default true: a fresh install shows the box checked even before any value is stored.
		boolean showTonightsBest = prefs.getBoolean("ShowHighlightedObjects", true);
		showTonightsBestCB.setChecked(showTonightsBest);
	}
	
}
