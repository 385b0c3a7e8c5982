/*
 * Shows and stores two settings for the observations list in the default SharedPreferences: a
 * boolean filter for observations that have sessions, and a sort order saved as an enum ordinal.
 * onCreateView inflates the layout, wires every control to onClick, then fills the controls from
 * the stored values. onClick writes the value for the clicked control and commits it, while reset
 * writes the defaults and refreshes the controls. The static helpers let other code read the same
 * keys without a fragment instance, and every access uses SkySafariActivity.currentInstance as its
 * context.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ObservationsFiltersFragment extends CustomTitleFragment implements View.OnClickListener {

	private SSRadioButton byStartDate;
	private SSRadioButton byEndDate;
	private SSRadioButton byName;
	
	private SSCheckBox onlyObservationsWithSessionsCB;
		
	/**
	 * Bit flag that filtersForCurrentPref ORs into its mask; the value 1 occupies the lowest bit.
	 */
	public static final int kOnlyShowObservationsWithSessions = 1;
	
	public static String SHOW_ONLY_OBSERVATIONS_WITH_SESSIONS_KEY = "ShowOnlyObservationsWithSessionsFilterKey";
	
	
    /**
     * Stored by ordinal(), so StartDate is 0, EndDate is 1 and Name is 2, and reordering the
     * constants changes what the saved numbers mean.
     */
    enum ObservationsSortType {
       kObservationSortType_StartDate, kObservationSortType_EndDate, kObservationSortType_Name
    }
    
    public static String SHOW_OBSERVATIONS_SORT_KEY = "ObservationsSortKey";
    
    
	/**
	 * Needs the control fields assigned by onCreateView first. An ordinal that matches no constant
	 * leaves StartDate selected; a stored 2 finds Name and checks byName.
	 */
	private void setUIToMatchPreferences() {		 
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
		
		boolean onlyWithSessions = prefs.getBoolean(SHOW_ONLY_OBSERVATIONS_WITH_SESSIONS_KEY, false);
		onlyObservationsWithSessionsCB.setChecked(onlyWithSessions);
		
		
		// sort
		ObservationsSortType sortType = ObservationsSortType.kObservationSortType_StartDate;
		int sortordinal = prefs.getInt(SHOW_OBSERVATIONS_SORT_KEY, ObservationsSortType.kObservationSortType_StartDate.ordinal());
		for (ObservationsSortType v : ObservationsSortType.values()) {
			if (v.ordinal() == sortordinal) { 
				sortType = v;
				break;
			}
         }
		if (sortType == ObservationsSortType.kObservationSortType_StartDate) {
			byStartDate.setChecked(true);
		} else if (sortType == ObservationsSortType.kObservationSortType_EndDate) {
			byEndDate.setChecked(true);
		} else if (sortType == ObservationsSortType.kObservationSortType_Name) {
			byName.setChecked(true);
		}
	}

	/**
	 * Yields 0 when the filter is off and 1 when it is on.
	 */
	public static int filtersForCurrentPref() {
		int filters = 0;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
		
		boolean onlyWithSessions = prefs.getBoolean(SHOW_ONLY_OBSERVATIONS_WITH_SESSIONS_KEY, false);
		if (onlyWithSessions) filters |= kOnlyShowObservationsWithSessions;
		
		return filters;
	}
	
	/**
	 * commit writes synchronously, so the setUIToMatchPreferences call that follows a reset
	 * already reads these defaults.
	 */
	public static void setFiltersToDefaults() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
		SharedPreferences.Editor prefsEdit = prefs.edit();
		prefsEdit.putBoolean(SHOW_ONLY_OBSERVATIONS_WITH_SESSIONS_KEY, false);
		prefsEdit.putInt(SHOW_OBSERVATIONS_SORT_KEY, ObservationsSortType.kObservationSortType_StartDate.ordinal());
		prefsEdit.commit();
	}
	
	/**
	 * Same lookup as setUIToMatchPreferences: a stored 1 returns EndDate, while an unmatched value
	 * such as 7 falls through to StartDate.
	 */
	public static ObservationsSortType sortTypeForCurrentPref() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
		
		ObservationsSortType sort = ObservationsSortType.kObservationSortType_StartDate;
		int sortvalue = prefs.getInt(SHOW_OBSERVATIONS_SORT_KEY, ObservationsSortType.kObservationSortType_StartDate.ordinal());
		for (ObservationsSortType s : ObservationsSortType.values()) {
			if (s.ordinal() == sortvalue) return s;
		}
		return sort;
	}
	

	@Override
	public void onClick(View clickedButton) {
	
		// On the reset path this editor is never committed; setFiltersToDefaults writes through
		// its own editor instead.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
		SharedPreferences.Editor prefsEdit = prefs.edit();
		
		if (clickedButton == resetBtn) {
			
			setFiltersToDefaults();
			
			setUIToMatchPreferences();
			return;
		}
		
		// set preference for this button that was clicked
		if (clickedButton == byStartDate) {
			int newValue = ObservationsSortType.kObservationSortType_StartDate.ordinal();
			prefsEdit.putInt(SHOW_OBSERVATIONS_SORT_KEY, newValue);
			
		} else if (clickedButton == byEndDate) {
			int newValue = ObservationsSortType.kObservationSortType_EndDate.ordinal();
			prefsEdit.putInt(SHOW_OBSERVATIONS_SORT_KEY, newValue);
			
		} else if (clickedButton == byName) {
			int newValue = ObservationsSortType.kObservationSortType_Name.ordinal();
			prefsEdit.putInt(SHOW_OBSERVATIONS_SORT_KEY, newValue);
			
		} else if (clickedButton == onlyObservationsWithSessionsCB) {
			// Stores the checkbox state as read when the click is delivered.
			boolean newValue = onlyObservationsWithSessionsCB.isChecked();
			prefsEdit.putBoolean(SHOW_ONLY_OBSERVATIONS_WITH_SESSIONS_KEY, newValue);
		}
		
		// Commits whichever single value the clicked control put; for any other view, nothing was
		// put and nothing changes.
		prefsEdit.commit();	
	}

	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mainView = inflater.inflate(R.layout.observations_filter_settings, container, false);
		
		// These casts fail if the layout's ids refer to views of other types.
		byStartDate = (SSRadioButton)mainView.findViewById(R.id.observations_filter_settings_byStartDateRB);
		byEndDate = (SSRadioButton)mainView.findViewById(R.id.observations_filter_settings_byEndDateRB);
		byName = (SSRadioButton)mainView.findViewById(R.id.observations_filter_settings_byNameRB);
		
		onlyObservationsWithSessionsCB = (SSCheckBox)mainView.findViewById(R.id.observations_filter_only_with_session_CB);
		
		byStartDate.setOnClickListener(this);
		byEndDate.setOnClickListener(this);
		byName.setOnClickListener(this);
		onlyObservationsWithSessionsCB.setOnClickListener(this);
		
		
		// Custom title with a reset button and no done button
		installCustomTitle(getString(R.string.sessionsfilters_title));
		resetBtn.setVisibility(View.VISIBLE);
		resetBtn.setOnClickListener(this);
		doneBtn.setVisibility(View.GONE);
		
		
		// Runs after every field is assigned, which setUIToMatchPreferences depends on.
		setUIToMatchPreferences();
		return mainView;
	}

}
