/*
 * Lets the user pick the chart's coordinate system, type a new chart center, open the field-width
 * adjuster and flip the display. A radio click sets SkyChart's coordinate type and calls
 * updateCenterCoords, which reads the center from settings and writes it into the two text fields
 * in that system's format. Any edit to those fields sets textHasChanged. The text is parsed back
 * into degrees and stored in settings on the keyboard's Done action, when either field loses
 * focus, or on pause. The app flavor flags decide the title and which sections are hidden.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;

public class SettingsCoordinatesFragment extends CustomTitleFragment
		implements Constants, View.OnClickListener,
		View.OnFocusChangeListener, 
		TextWatcher, TextView.OnEditorActionListener 
{
	private Settings settings;
	/**
	 * Dirty flag for the two center fields. afterTextChanged sets it; updateCenterCoords and
	 * parseCenterCoords clear it, so parsing runs only after real edits.
	 */
	private boolean textHasChanged;

	// widgets
	private RadioButton horizonCoordsRB;
	private RadioButton equatorialCoordsRB;
	private RadioButton eclipticCoordsRB;
	private RadioButton galacticCoordsRB;
	private TextView azimuthLabel;
	private EditText azimuthTF;
	private TextView altitudeLabel;
	private EditText altitudeTF;
	private SSViewHolder fieldWidthRowVH;
	private MaterialSwitch flipHorizontallySwitch;
	private MaterialSwitch flipVerticallySwitch;

	// coordinate types: 1 = equatorial, 2 = horizon, 3 = ecliptic, 4 = galactic
	public void onClick(View v)
	{
		// The four radio buttons map to the kHorizon, kEquatorial, kEcliptic and kGalactic
		// constants; each then reformats the center fields for the new system.
		if (v == horizonCoordsRB)
		{
			SkyChart.setCoordinates(kHorizon);
			updateCenterCoords();
		}
		else if (v == equatorialCoordsRB)
		{
			SkyChart.setCoordinates(kEquatorial);
			updateCenterCoords();
		}
		else if (v == eclipticCoordsRB)
		{
			SkyChart.setCoordinates(kEcliptic);
			updateCenterCoords();
		}
		else if (v == galacticCoordsRB)
		{
			SkyChart.setCoordinates(kGalactic);
			updateCenterCoords();
		}
		else if (v == fieldWidthRowVH.itemView)
		{
			LiveAdjustFragment fragment = new LiveAdjustFragment();
			fragment.propertyName = "fieldWidth";
			fragment.title = getString(R.string.setcoord_fieldwidthtitle);
			CommonFragment.addFragment(fragment, containerResourceID);
		}
		else if (v == flipHorizontallySwitch)
		{
			SkyChart.setHorizontalFlip(flipHorizontallySwitch.isChecked());
		}
		else if (v == flipVerticallySwitch)
		{
			SkyChart.setVerticalFlip(flipVerticallySwitch.isChecked());
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// get the main view
		helpFilename = "Coordinates.html";
		mainView = inflater.inflate(R.layout.settings_coordinates, container, false);

		// Lite and Portal flavors share the field-of-view title; all other flavors use the
		// coordinates title.
		if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL)
		{
			installCustomTitle(getString(R.string.setcoord_fieldviewsettings));
		}
		else
		{
			installCustomTitle(getString(R.string.settings_opt_coordinates));
		}

		horizonCoordsRB = (RadioButton) mainView
				.findViewById(R.id.settingsCoordinates_horizonCoords);
		equatorialCoordsRB = (RadioButton) mainView
				.findViewById(R.id.settingsCoordinates_equatorialCoords);
		eclipticCoordsRB = (RadioButton) mainView
				.findViewById(R.id.settingsCoordinates_eclipticCoords);
		galacticCoordsRB = (RadioButton) mainView
				.findViewById(R.id.settingsCoordinates_galacticCoords);
		azimuthLabel = (TextView) mainView
				.findViewById(R.id.settingsCoordinates_azimuthLabel);
		azimuthTF = (EditText) mainView
				.findViewById(R.id.settingsCoordinates_azimuthTF);
		altitudeLabel = (TextView) mainView
				.findViewById(R.id.settingsCoordinates_altitudeLabel);
		altitudeTF = (EditText) mainView
				.findViewById(R.id.settingsCoordinates_altitudeTF);
		fieldWidthRowVH = new SSViewHolder(
				mainView.findViewById(R.id.settingsCoordinates_setFieldWidth));
		fieldWidthRowVH.text.setText(R.string.setcoord_fieldwithangle);
		flipHorizontallySwitch = (MaterialSwitch) mainView
				.findViewById(R.id.settingsCoordinates_flipHorizontally);
		flipVerticallySwitch = (MaterialSwitch) mainView
				.findViewById(R.id.settingsCoordinates_flipVertically);

		// if we are in orbit mode, disable changing the coordinate type
		if (SkyChart.inOrbitMode())
		{
			horizonCoordsRB.setEnabled(false);
			equatorialCoordsRB.setEnabled(false);
			eclipticCoordsRB.setEnabled(false);
			galacticCoordsRB.setEnabled(false);
		}

		horizonCoordsRB.setOnClickListener(this);
		equatorialCoordsRB.setOnClickListener(this);
		eclipticCoordsRB.setOnClickListener(this);
		galacticCoordsRB.setOnClickListener(this);
		fieldWidthRowVH.itemView.setOnClickListener(this);
		flipHorizontallySwitch.setOnClickListener(this);
		flipVerticallySwitch.setOnClickListener(this);

		// Parsing has three triggers: focus loss, the Done action and onPause. The text watcher
		// only marks the fields dirty.
		azimuthTF.setOnFocusChangeListener(this);
		altitudeTF.setOnFocusChangeListener(this);
		azimuthTF.addTextChangedListener(this);
		altitudeTF.addTextChangedListener(this);
		azimuthTF.setOnEditorActionListener(this);
		altitudeTF.setOnEditorActionListener(this);

		// Lite hides the type selector, the center fields and both flip switches; Plus hides only
		// the galactic option.
		if (SkySafariApp.SKY_SAFARI_LITE)
		{
			mainView.findViewById(R.id.settingsCoordinates_coordTypeHeader).setVisibility(View.GONE);
			mainView.findViewById(R.id.settingsCoordinates_coordTypeGroup).setVisibility(View.GONE);
			mainView.findViewById(R.id.settingsCoordinates_centerCoordsHeader).setVisibility(View.GONE);
			mainView.findViewById(R.id.settingsCoordinates_centerCoordsAzimuthView).setVisibility(View.GONE);
			mainView.findViewById(R.id.settingsCoordinates_centerCoordsAltitudeView).setVisibility(View.GONE);
			flipHorizontallySwitch.setVisibility(View.GONE);
			flipVerticallySwitch.setVisibility(View.GONE);
		}
		else if (SkySafariApp.SKY_SAFARI_PLUS)
		{
			galacticCoordsRB.setVisibility(View.GONE);
		}

		return mainView;
	}

	public void onPause()
	{
		super.onPause();
		// Saves edits the user typed but never confirmed with Done or by leaving the field.
		if (textHasChanged)
		{
			parseCenterCoords();
		}
	}

	public void onResume()
	{
		super.onResume();

		settings = SkySafariActivity.currentInstance.settings;

		// update all the widgets to match current settings
		int coordType = SkyChart.getCoordinates();
		// Exactly one button ends up checked when the chart type equals one of the four constants;
		// otherwise none is.
		horizonCoordsRB.setChecked(coordType == kHorizon);
		equatorialCoordsRB.setChecked(coordType == kEquatorial);
		eclipticCoordsRB.setChecked(coordType == kEcliptic);
		galacticCoordsRB.setChecked(coordType == kGalactic);

		flipHorizontallySwitch
				.setChecked(settings.isDisplayFlippedHorizontally());
		flipVerticallySwitch
				.setChecked(settings.isDisplayFlippedVertically());

		// The field-width row shows the current field of view from settings through a format
		// string; its value is edited in LiveAdjustFragment under "fieldWidth".
		fieldWidthRowVH.detailText.setText(String.format(
				getString(R.string.setcoord_fieldwithangleformat),
				settings.getDisplayFOV()));

		// update the center coord text fields
		updateCenterCoords();
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
	{
		// Returns false, so the event is not consumed and the keyboard's default Done handling
		// still runs.
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			parseCenterCoords();
		}
		return false;
	}

	// implements View.OnfocusChangeListener
	public void onFocusChange(View view, boolean hasFocus)
	{
		// Losing focus from either field parses both fields together.
		if (!hasFocus)
		{
			parseCenterCoords();
		}
	}

	/**
	 * Types 3 and 4 are compared as literal numbers; the comment above onClick maps them to
	 * ecliptic and galactic. For any other type the labels and fields are left unchanged, but the
	 * main settings refresh and the flag reset still run.
	 */
	private void updateCenterCoords()
	{
		// get current coords type
		int coordType = SkyChart.getCoordinates();

		// regardless of the coord type, we need the lon and lat in radians
		double rad1 = AstroLib.DEG_TO_RAD(settings.getDisplayCenterLon());
		double rad2 = AstroLib.DEG_TO_RAD(settings.getDisplayCenterLat());
		String text1, text2;

		// get string values for text fields based on type
		if (coordType == kHorizon)
		{
			azimuthLabel.setText(R.string.generic_app_azimuth);
			altitudeLabel.setText(R.string.generic_app_altitude);
			text1 = SkyChart.formatAzimuth(rad1);
			text2 = SkyChart.formatAltitude(rad2);
			azimuthTF.setText(text1);
			altitudeTF.setText(text2);
		}
		else if (coordType == kEquatorial)
		{
			// precession epoch as a Julian year
            double epoch = AstroLib.AAJDToJulianYear(SkyChart.getPrecessionEpoch());
            // Both equatorial labels embed the precession epoch, converted from SkyChart's Julian
            // date to a Julian year.
            azimuthLabel.setText(
                String.format(
                    getString(R.string.setcoord_raformat),
                    epoch));
            altitudeLabel.setText(
                String.format(
                    getString(R.string.setcoord_decformat),
                    epoch));
			text1 = SkyChart.formatRightAscension(rad1);
			text2 = SkyChart.formatDeclination(rad2);
			azimuthTF.setText(text1);
			altitudeTF.setText(text2);
		}
		else if (coordType == 3)
		{
			azimuthLabel.setText(R.string.setcoord_eclipticlong);
			altitudeLabel.setText(R.string.setcoord_eclipticlat);
			text1 = SkyChart.formatEclipticLongitude(rad1);
			text2 = SkyChart.formatEclipticLatitude(rad2);
			azimuthTF.setText(text1);
			altitudeTF.setText(text2);
		}
		else if (coordType == 4)
		{
			azimuthLabel.setText(R.string.setcoord_galacticlon);
			altitudeLabel.setText(R.string.setcoord_galacticlat);
			text1 = SkyChart.formatGalacticLongitude(rad1);
			text2 = SkyChart.formatGalacticLatitude(rad2);
			azimuthTF.setText(text1);
			altitudeTF.setText(text2);
		}
		
		// setText on the fields fires afterTextChanged, which marks them dirty; clearing the flag
		// after the writes keeps that from forcing a needless parse.
		SettingsMainFragment.updateIfNeeded();
		
		textHasChanged = false;
	}

	/**
	 * Does nothing unless a field was edited. The first field's value is stored as the center
	 * longitude and the second as the latitude, both in degrees.
	 */
	private void parseCenterCoords()
	{
		if (textHasChanged)
		{
			// regardless of the coord type, we need the lon and lat in degrees
			double value1 = SkyChart.parseAngle(Utility.replaceDegreeSign(azimuthTF.getText().toString()));
			// In equatorial mode the first field is right ascension, so a parsed value of 6
			// becomes 90 degrees.
			if (SkyChart.getCoordinates() == kEquatorial)
				value1 *= 15;
			double value2 = SkyChart.parseAngle(Utility.replaceDegreeSign(altitudeTF.getText().toString()));
			settings.setDisplayCenterLon((float) value1);
			settings.setDisplayCenterLat((float) value2);
			// Entering a center by hand clears both the selected-object lock and the telescope
			// lock.
			SkyChart.setSelectedObjectLocked(false);
			SkyChart.setTelescopeLocked(false);
			// Rewrites both fields in the canonical format, which also clears textHasChanged.
			updateCenterCoords();
			textHasChanged = false;
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}

	public void afterTextChanged(Editable s)
	{
		// Fires for any change, including the programmatic setText calls in updateCenterCoords.
		textHasChanged = true;
	}
}
