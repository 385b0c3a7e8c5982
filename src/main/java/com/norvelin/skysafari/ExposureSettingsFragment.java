/*
 * Edits a manual camera exposure kept as an integer count and a time unit, storing both in default
 * SharedPreferences under separate keys for snapshot mode and normal mode. Static helpers read and
 * write those keys, turn value and unit into seconds, format seconds for display, and derive the
 * allowed range from cached camera info, the cached wedge state and snapshot mode. The fragment
 * holds the current value and unit, clamps every new value to that range before saving it, and
 * reports changes to the listener from its base class. The text field is watched only while
 * resumed, and onPause commits the field as finished.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;

public class ExposureSettingsFragment extends AdvancedCameraSettingsFragmentBase implements View.OnClickListener, TextWatcher
{

	/**
	 * Normal-mode keys; each read and write uses the snapshot keys below instead when snapshot
	 * mode is on.
	 */
	public static final String KEY_MANUAL_EXPOSURE_VALUE = "Origin.ManualExposureTimeValue";
	public static final String KEY_MANUAL_EXPOSURE_UNITS = "Origin.ManualExposureTimeUnits";

	public static final String KEY_MANUAL_EXPOSURE_VALUE_SNAPSHOT = "Origin.ManualExposureTimeValueSnapShot";
	public static final String KEY_MANUAL_EXPOSURE_UNITS_SNAPSHOT = "Origin.ManualExposureTimeUnitsSnapShot";

	// Units: 0 = microseconds, 1 = milliseconds, 2 = seconds, 3 = minutes
	private int exposureUnit = Constants.TimeUnit.TimeUnitMicrosecond;
	/**
	 * Count of exposureUnit units, e.g. 10 with seconds means 10 s.
	 */
	private int exposureValue;

	private SSEditText exposureEdit;
	private SSTextView unitText;
	private SSButton minusBtn;
	private SSButton plusBtn;

	/**
	 * Picks microseconds below 0.0009 s, milliseconds below 0.09 s, else seconds, with one
	 * decimal: 0.05 gives 50.0 ms, 0.0005 gives 500.0 µs.
	 */
	public static String exposureTimeStringForTimeInSeconds(double seconds) {

		String unit = SkySafariActivity.currentInstance.getString(R.string.origin_exposure_short_seconds_s);

		if (seconds < 0.0009) {
			seconds *= 1000000;
			unit = SkySafariActivity.currentInstance.getString(R.string.origin_exposure_short_microseconds_us);
		}
		else if (seconds < 0.09) {
			seconds *= 1000;
			unit = SkySafariActivity.currentInstance.getString(R.string.origin_exposure_short_milliseconds_ms);
		}

		return String.format("%.1f%s", seconds, unit);
	}

	/**
	 * Checks only the normal-mode value key, using -1 as the absent marker; snapshot keys do not
	 * count here.
	 */
	public static boolean hasSavedUserDefaults() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
		int valueInPrefs = prefs.getInt(KEY_MANUAL_EXPOSURE_VALUE, -1);
		return (valueInPrefs != -1);
	}

	public static double manualExposureTimeInSecondsForUnits(int units, int value) {
		// Starts at 1 so seconds and any unrecognised unit multiply by one; 3 minutes gives 3 × 60
		// = 180.
		double timeInSeconds = 1;
		switch (units) {
			case Constants.TimeUnit.TimeUnitMicrosecond:
				timeInSeconds = 0.000001;
				break;
			case Constants.TimeUnit.TimeUnitMillisecond:
				timeInSeconds = 0.001;
				break;
			case Constants.TimeUnit.TimeUnitMinute:
				timeInSeconds = 60;
				break;
		}

		double valuePrecise = value;

		return valuePrecise * timeInSeconds;
	}

	public static double manualExposureTimeInSecondsFromUserDefaults() {
		// A saved value is read through the current mode's keys; without one, snapshot mode gives
		// 0.1 s and normal mode the Origin default.
		if (hasSavedUserDefaults()) {
			return manualExposureTimeInSecondsForUnits(manualExposureTimeUnits(), manualExposureTimeValue());
		}

		if (SnapShotModeOptionsFragment.snapShotModeFromUserPrefs()) {
			return 0.1;
		}

		return Origin.ORIGIN_DEFAULT_MANUAL_EXPOSURE_TIME;
	}

	public static String manualExposureTimeString()
	{
		return exposureTimeStringForTimeInSeconds(manualExposureTimeInSecondsFromUserDefaults());
	}

	public static int manualExposureTimeUnits() {
		boolean snapShotMode = SnapShotModeOptionsFragment.snapShotModeFromUserPrefs();
		String unitsKey = snapShotMode ? KEY_MANUAL_EXPOSURE_UNITS_SNAPSHOT : KEY_MANUAL_EXPOSURE_UNITS;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
		// Defaults to milliseconds in snapshot mode and seconds otherwise.
		int units = prefs.getInt(unitsKey, snapShotMode ? Constants.TimeUnit.TimeUnitMillisecond : Constants.TimeUnit.TimeUnitSecond);

		// Any stored number other than the three named units is treated as seconds.
		if (units == Constants.TimeUnit.TimeUnitMicrosecond)
			return Constants.TimeUnit.TimeUnitMicrosecond;
		else if (units == Constants.TimeUnit.TimeUnitMillisecond)
			return Constants.TimeUnit.TimeUnitMillisecond;
		else if (units == Constants.TimeUnit.TimeUnitMinute)
			return Constants.TimeUnit.TimeUnitMinute;
		return Constants.TimeUnit.TimeUnitSecond;
	}

	public static int manualExposureTimeValue() {
		boolean snapShotMode = SnapShotModeOptionsFragment.snapShotModeFromUserPrefs();
		String valueKey = snapShotMode ? KEY_MANUAL_EXPOSURE_VALUE_SNAPSHOT : KEY_MANUAL_EXPOSURE_VALUE;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
		// With the unit defaults above this gives 100 ms in snapshot mode and 10 s otherwise.
		int value = prefs.getInt(valueKey, snapShotMode ? 100 : 10);
		return value;
	}

	public static double maximumExposureTime() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);

		// Starts from the value cached by the previous call, falling back to the no-wedge maximum.
		double defaultVal = Origin.ORIGIN_MAX_MANUAL_EXPOSURE_NO_WEDGE;
		double value = defaultVal;

		if (prefs != null) {
			value = prefs.getFloat("Cached.Origin.MaxExposureTime", (float)defaultVal);
		}

		OriginApi.CameraGetCameraInfoResponsePayload cachedResponse = new OriginApi.CameraGetCameraInfoResponsePayload();
		cachedResponse.initializeFromCache();

		// A maximum reported in the cached camera info replaces the cached preference.
		if (cachedResponse.isMaxExposureSet()) {
			value = cachedResponse.getMaxExposure();
		}

		Boolean onPolarWedge = OriginApi.MountGetMountConfigResponsePayload.getOnWedgeFromCache();
		if (onPolarWedge != null) {
			boolean onPolarWedgeVal = onPolarWedge.booleanValue();
			// On a wedge the limit becomes 60 × 60 × 12 = 43200 s; off a wedge and outside
			// snapshot mode it is capped at the no-wedge maximum; unknown wedge state keeps the
			// value as is.
			if (onPolarWedgeVal) {
				// 12 hours
				value = 60*60*12;
			}
			else if (!SnapShotModeOptionsFragment.snapShotModeFromUserPrefs()) {
				// Without snapshot mode, do not exceed defaultVal
				if (value > defaultVal) {
					value = defaultVal;
				}
			}
		}

		// The result is written back so the next call starts from it.
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putFloat("Cached.Origin.MaxExposureTime", (float)value);
			editor.apply();
		}

		return value;
	}

	public static double minimumExposureTime() {
		OriginApi.CameraGetCameraInfoResponsePayload cachedResponse = new OriginApi.CameraGetCameraInfoResponsePayload();
		cachedResponse.initializeFromCache();

		// Uses the camera's cached minimum if set, else 1 s; outside snapshot mode it is never
		// below 1 s.
		double value = 1.0;
		if (cachedResponse.isMinExposureSet()) {
			value = cachedResponse.getMinExposure();
		}

		if (!SnapShotModeOptionsFragment.snapShotModeFromUserPrefs()) {
			if (value < 1.0) {
				value = 1.0;
			}
		}

		return value;
	}

	/**
	 * Writes to the key of the current mode, so a mode switch brings back that mode's own saved
	 * unit.
	 */
	public static void setManualExposureTimeUnit(int units) {
		boolean snapShotMode = SnapShotModeOptionsFragment.snapShotModeFromUserPrefs();
		String key = snapShotMode ? KEY_MANUAL_EXPOSURE_UNITS_SNAPSHOT : KEY_MANUAL_EXPOSURE_UNITS;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, units);
		editor.apply();
	}

	public static void setManualExposureTimeValue(int value) {
		boolean snapShotMode = SnapShotModeOptionsFragment.snapShotModeFromUserPrefs();
		String key = snapShotMode ? KEY_MANUAL_EXPOSURE_VALUE_SNAPSHOT : KEY_MANUAL_EXPOSURE_VALUE;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		mainView = inflater.inflate(R.layout.exposure_settings, container, false);

		exposureEdit = (SSEditText)mainView.findViewById(R.id.exposureEdit);
		unitText = (SSTextView)mainView.findViewById(R.id.unitText);
		minusBtn = (SSButton)mainView.findViewById(R.id.minusBtn);
		plusBtn = (SSButton)mainView.findViewById(R.id.plusBtn);

		unitText.setOnClickListener(this);
		minusBtn.setOnClickListener(this);
		plusBtn.setOnClickListener(this);

		setupBaseButtons();
		updateUI();

		return mainView;
	}

	public void onResume() {
		super.onResume();
		updateUI();
		// Watcher added only after updateUI, so filling the field on resume does not count as user
		// typing.
		exposureEdit.addTextChangedListener(this);
	}

	public void onPause() {
		super.onPause();
		// Watcher removed first so that the final commit rewriting the field does not trigger
		// afterTextChanged again.
		exposureEdit.removeTextChangedListener(this);
		textFieldDidEndEditing(exposureEdit, true);
	}

	void updateUI() {
		exposureValue = manualExposureTimeValue();
		setExposureUnitAndUI(manualExposureTimeUnits());
	}


	/**
	 * Microsecond and millisecond counts are capped at 9999; seconds at min(floor(max), 900);
	 * minutes at min(floor(max/60), 60), at least 1. A 43200 s maximum gives 900 seconds or 60
	 * minutes; a 30 s maximum gives 30 seconds or 1 minute.
	 */
	public int maxValueForCurrentUnits() {

		if ((maximumExposureTime() <= 0))
			return 9999;

		int val = (int)Math.floor(maximumExposureTime());
		int val60 = (int)Math.floor(maximumExposureTime() / 60);

		switch (exposureUnit) {
			case Constants.TimeUnit.TimeUnitMicrosecond:
			case Constants.TimeUnit.TimeUnitMillisecond:
				return 9999;

			case Constants.TimeUnit.TimeUnitSecond:
				return Math.min(val, 15*60);
			case Constants.TimeUnit.TimeUnitMinute:
				return Math.max(Math.min(val60, 60), 1);
		}
		return 9999;
	}

	/**
	 * Only microsecond and millisecond counts take the minimum from the camera; seconds and
	 * minutes use 1. A 0.0005 s minimum in milliseconds floors to 0 and is raised to 1.
	 */
	public int minValueForCurrentUnits() {
		if (maximumExposureTime() <= 0 || minimumExposureTime() <= 0)
			return 1;

		int val = 1;

		switch (exposureUnit) {
			case Constants.TimeUnit.TimeUnitMicrosecond:
				val = (int)Math.floor(minimumExposureTime() / 0.000001);
				break;
			case Constants.TimeUnit.TimeUnitMillisecond:
				val = (int)Math.floor(minimumExposureTime() / 0.001);
				break;
		}
		return Math.max(val, 1);
	}

	int clampValueForCurrentUnits(int val, boolean showAlert) {

		return clampValueForUnits(val, exposureUnit, showAlert);
	}

	int clampValueForUnits(int val, int units, boolean showAlert)
	{
		// The value is converted with the given units, while replacement bounds come from the
		// current unit. In seconds with a 60 s maximum, 120 becomes 60.
		double secs = manualExposureTimeInSecondsForUnits(units, val);

		// No alert without an attached activity, since getString needs one.
		if (getActivity() == null)
			showAlert = false;

		if (secs > maximumExposureTime()) {
			val = maxValueForCurrentUnits();
			Boolean polarWedge = OriginApi.MountGetMountConfigResponsePayload.getOnWedgeFromCache();
			// The wedge hint is shown only when the cache says the mount is known to be off a
			// wedge.
			if (showAlert && polarWedge != null && !polarWedge.booleanValue()) {
				String exposureTimeString = exposureTimeStringForTimeInSeconds(maximumExposureTime());
				String fmt = getString(R.string.origin_exposure_use_optional_wedge_for_exposures_over_s);
				Object[] args = {exposureTimeString};
				String msg = String.format(fmt, args);
				Utility.showAlert(SkySafariActivity.currentInstance, msg, null);
			}

		}
		// Compared against the unclamped seconds, so a maximum replacement is not checked again
		// here.
		if (secs < minimumExposureTime()) {
			val = minValueForCurrentUnits();
			if (showAlert && !SnapShotModeOptionsFragment.snapShotModeFromUserPrefs()) {
				String exposureTimeString = exposureTimeStringForTimeInSeconds(minimumExposureTime());
				String fmt = getString(R.string.origin_exposure_use_snapshot_mode_for_exposures_under_s);
				Object[] args = {exposureTimeString};
				String msg = String.format(fmt, args);
				Utility.showAlert(SkySafariActivity.currentInstance, msg, null);
			}

		}

		return val;
	}

	void setExposureUnitAndUI(int unit) {
		exposureUnit = unit;

		if (unitText != null) {
			switch (exposureUnit) {
				case Constants.TimeUnit.TimeUnitMicrosecond:
					unitText.setText(R.string.origin_exposure_microsec_long);
					break;
				case Constants.TimeUnit.TimeUnitMillisecond:
					unitText.setText(R.string.origin_exposure_millisec_long);
					break;
				case Constants.TimeUnit.TimeUnitSecond:
					unitText.setText(R.string.origin_exposure_sec_long);
					break;
				case Constants.TimeUnit.TimeUnitMinute:
					unitText.setText(R.string.origin_exposure_min_long);
					break;
			}
		}
		// After a unit change the stored count is re-clamped under the new unit and shown, without
		// alerts.
		setExposureValueAndUI(exposureValue, false);

		if (getListener() != null) {
			getListener().exposureValueUpdated(exposureValue);
		}

	}


	/**
	 * Always saves the clamped value; the result is true only when clamping changed it.
	 */
	boolean setExposureValue(int value, boolean allowErrorMessage) {
		int oldValue = value;
		value = clampValueForCurrentUnits(oldValue, allowErrorMessage);
		exposureValue = value;
		setManualExposureTimeValue(value);
		if (oldValue != value)
			return true;
		else
			return false;

	}

	boolean setExposureValueAndUI(int value, boolean showAlert) {
		boolean clamped = setExposureValue(value, showAlert);

		if (exposureEdit != null) {
			exposureEdit.setText(String.valueOf(exposureValue));
		}
		return clamped;
	}

	void textFieldDidEndEditing(SSEditText sender, boolean finished) {

		if (sender == exposureEdit && exposureEdit.getText() != null) {
			try {
				String text = exposureEdit.getText().toString();

				int value = Integer.parseInt(text);
				// While typing, a value below the minimum may still grow by further digits: it is
				// left as typed and clamped when editing ends.
				if (!finished && value < minValueForCurrentUnits())
					return;
				// Alerts only while typing; the final commit on pause clamps silently.
				boolean showAlert = !finished;

				boolean clamped = setExposureValue(value, showAlert);

				if (getListener() != null) {
					getListener().exposureValueUpdated(exposureValue);
				}

				// The field is rewritten only when clamping changed the value, so ordinary typing
				// keeps the cursor undisturbed.
				if (clamped) {
					// Value was clamped to valid range.
					// Show clamped value in text field.
					exposureEdit.setText(String.valueOf(exposureValue));
				}

			} catch (Exception exc) {
				// Empty or non-numeric text when editing ends resets the value to the unit's
				// minimum.
				if (finished) {
					// Unparsable text when editing ends: go back to minimum value
					setExposureValueAndUI(minValueForCurrentUnits(), false);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == minusBtn) {
			// At the minimum, stepping down is clamped back and the alert explains the limit.
			setExposureValueAndUI(exposureValue - 1, true);
			if (getListener() != null) {
				getListener().exposureValueUpdated(exposureValue);
			}
		} else if (view == plusBtn) {
			setExposureValueAndUI(exposureValue + 1, true);
			if (getListener() != null) {
				getListener().exposureValueUpdated(exposureValue);
			}
		} else if (view == unitText) {
			// Unit choice is handed to the listener; the new unit arrives later through
			// setExposureUnitAndUI.
			if (getListener() != null) {
				getListener().displayExposureUnitSelector();
			}
		}}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Reacts only to text differing from the stored value, so setText with the same value does
		// not loop.
		if (editable == exposureEdit.getText()) {
			try {
				String text = editable.toString();
				int value = Integer.parseInt(text);
				if (value != exposureValue)
					textFieldDidEndEditing(exposureEdit, false);
			} catch (NumberFormatException exc) {
				// Text that does not parse, such as an empty field, is passed on unfinished, where
				// it is left alone until editing ends.
				textFieldDidEndEditing(exposureEdit, false);
			}
			catch (Exception exc) {

			}
		}
	}

}
