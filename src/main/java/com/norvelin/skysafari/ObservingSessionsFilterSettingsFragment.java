package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ObservingSessionsFilterSettingsFragment extends CustomTitleFragment implements View.OnClickListener {

	private SSRadioButton byStartDate;
	private SSRadioButton byNumberObservations;

	private SSCheckBox onlySessionsWithObservationsCB;

	/**
	 * This is a bit flag that is ORed into the mask built by filtersForCurrentPref. A new filter
	 * needs its own bit, such as 2 or 4.
	 */
	public static final int kOnlyShowSessionsWithObservations = 1;

	public static String SHOW_ONLY_SESSIONS_WITH_OBSERVATIONS_KEY = "ShowOnlySessionsWithObservationsFilterKey";


	/**
	 * Stored preferences hold these constants' ordinals, so reordering or inserting constants
	 * changes what existing saved sort values mean. Append new ones at the end.
	 */
	enum SessionsSortType {
		kSessionsSortType_StartDate, kSessionsSortType_NumberObservations
	}

	public static String SHOW_SESSIONS_SORT_KEY = "SessionsSortKey";


	private void setUIToMatchPreferences() {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);

		boolean onlyWithObservations = prefs.getBoolean(SHOW_ONLY_SESSIONS_WITH_OBSERVATIONS_KEY, false);
		onlySessionsWithObservationsCB.setChecked(onlyWithObservations);

		// sort
		SessionsSortType sortType = sortTypeForCurrentPref();
		if (sortType == SessionsSortType.kSessionsSortType_StartDate) {
			byStartDate.setChecked(true);
		} else if (sortType == SessionsSortType.kSessionsSortType_NumberObservations) {
			byNumberObservations.setChecked(true);
		}
	}

	/**
	 * This returns 0 when no filter is on, and 1 when only sessions with observations should be
	 * shown.
	 */
	public static int filtersForCurrentPref() {
		int filters = 0;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);

		boolean onlyWithObservations = prefs.getBoolean(SHOW_ONLY_SESSIONS_WITH_OBSERVATIONS_KEY, false);
		if (onlyWithObservations) filters |= kOnlyShowSessionsWithObservations;

		return filters;
	}

	/**
	 * These values must match the fallbacks used when reading, which are false and start date.
	 * That way a reset and a never-set preference behave the same.
	 */
	public static void setFiltersToDefaults() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
		SharedPreferences.Editor prefsEdit = prefs.edit();
		prefsEdit.putBoolean(SHOW_ONLY_SESSIONS_WITH_OBSERVATIONS_KEY, false);
		prefsEdit.putInt(SHOW_SESSIONS_SORT_KEY, SessionsSortType.kSessionsSortType_StartDate.ordinal());
		prefsEdit.commit();
	}

	/**
	 * An out-of-range stored value falls through to the start-date default.
	 */
	public static SessionsSortType sortTypeForCurrentPref() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);

		int sortvalue = prefs.getInt(SHOW_SESSIONS_SORT_KEY, SessionsSortType.kSessionsSortType_StartDate.ordinal());
		for (SessionsSortType s : SessionsSortType.values()) {
			if (s.ordinal() == sortvalue) return s;
		}
		return SessionsSortType.kSessionsSortType_StartDate;
	}


	@Override
	public void onClick(View clickedButton) {

		if (clickedButton == resetBtn) {
			setFiltersToDefaults();
			setUIToMatchPreferences();
			return;
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
		SharedPreferences.Editor prefsEdit = prefs.edit();

		// set preference for this button that was clicked
		if (clickedButton == byStartDate) {
			prefsEdit.putInt(SHOW_SESSIONS_SORT_KEY, SessionsSortType.kSessionsSortType_StartDate.ordinal());

		} else if (clickedButton == byNumberObservations) {
			prefsEdit.putInt(SHOW_SESSIONS_SORT_KEY, SessionsSortType.kSessionsSortType_NumberObservations.ordinal());

		} else if (clickedButton == onlySessionsWithObservationsCB) {
			prefsEdit.putBoolean(SHOW_ONLY_SESSIONS_WITH_OBSERVATIONS_KEY, onlySessionsWithObservationsCB.isChecked());
		}

		prefsEdit.commit();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mainView = inflater.inflate(R.layout.sessions_filter_settings, container, false);

		byStartDate = (SSRadioButton)mainView.findViewById(R.id.sessions_filter_settings_byStartDateRB);
		byNumberObservations = (SSRadioButton)mainView.findViewById(R.id.sessions_filter_settings_byNumberObservationsRB);

		onlySessionsWithObservationsCB = (SSCheckBox)mainView.findViewById(R.id.sessions_filter_only_with_observations_CB);

		byStartDate.setOnClickListener(this);
		byNumberObservations.setOnClickListener(this);
		onlySessionsWithObservationsCB.setOnClickListener(this);


		// Custom title with a reset button and no done button
		installCustomTitle(getString(R.string.sessionsfilters_title));
		resetBtn.setVisibility(View.VISIBLE);
		resetBtn.setOnClickListener(this);
		doneBtn.setVisibility(View.GONE);


		// This must run after the views are looked up, because it calls setChecked on each of
		// them.
		setUIToMatchPreferences();
		return mainView;
	}

}
