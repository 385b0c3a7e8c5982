/*
 * Edits one observing location: either the app-wide sky-chart location, when observingSite is
 * null, or a user's saved ObservingSite. The location is shown as name, latitude, longitude,
 * elevation and time zone fields, plus north/south and east/west radio buttons. An edit is
 * committed when a field loses focus, when Enter is pressed in the time zone field, or when a
 * radio button is clicked. Each commit writes to the site or to SkyChart, and refreshFields then
 * redraws the stored values in normalized form. Site edits only set a flag, and onPause persists
 * the site. onResume must run before the other handlers, because it fetches settings and chooses
 * which controls each of the three modes shows.
 */
package com.norvelin.skysafari;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.parse.DeleteCallback;
import com.parse.ParseGeoPoint;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.ObservingSite;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.UserData;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * The fragment is its own listener for clicks, focus, text and picked locations, so each handler
 * finds its source by comparing the view with the stored widget fields.
 */
public class SettingsLocationFragment extends CustomTitleFragment implements Constants, TextWatcher,
View.OnFocusChangeListener, View.OnClickListener, LocationPickedListener {
	
	// The maps service whose answer tells whether a map can be shown: a setting, on this machine by default.
	public static String MAPS_CHECK_URL = System.getProperty("skysafari.maps.checkURL", "http://127.0.0.1:8080/maps");
	/**
	 * These limits apply to the magnitude before the direction sign is added, so parsed values
	 * stay within [-90, 90] and [-180, 180] degrees.
	 */
	private static double MAX_LATITUDE = 90.0;
	private static double MAX_LONGITUDE = 180.0;
	/**
	 * onResume first sets this from the internet check, and NetworkChecker's background ping may
	 * then overwrite it; it is read only when the map button is clicked.
	 */
	private boolean googleAvailable;

	private EditText nameEditText;
	private EditText latitudeEditText;
	private EditText longitudeEditText;
	private EditText elevationEditText;
	private EditText timeZoneEditText;
	private RadioGroup latitudeDirectionRadioGroup;
	private RadioGroup longitudeDirectionRadioGroup;
	private RadioButton latitudeNorthRadioBtn;
	private RadioButton latitudeSouthRadioBtn;
	private RadioButton longitudeEastRadioBtn;
	private RadioButton longitudeWestRadioBtn;
	private Button currentLocationBtn;
	private TextView orLabel;
	private SecondarySettingsView chooseLocationFromListBtn;
	private SecondarySettingsView chooseLocationFromMapBtn;
	private Button saveAsUserObservingSite;
	private Settings settings;
	/**
	 * This is set by afterTextChanged for any of the five fields, including the setText calls in
	 * updateFields. onPause reads it to decide whether to commit the focused field, then clears
	 * it.
	 */
	private boolean textHasChanged;
	boolean standAlone = false;
	/**
	 * When null, edits go to SkyChart (in radians) and to the settings name. When set, every edit
	 * goes to this object in degrees and hours instead.
	 */
	ObservingSite observingSite;
	/**
	 * Set by every site edit and by Save in creation mode. onPause persists the site while it is
	 * true, and Cancel clears it so nothing is persisted.
	 */
	private boolean observingSiteNeedsSave;
	/**
	 * This class never sets creatingNewSite or editingExistingSite to true. onResume reads them to
	 * pick one of three layouts, and it checks creation first.
	 */
	boolean creatingNewSite = false;
	boolean editingExistingSite = false;
	/**
	 * refreshFields applies this to every input. onResume resets it to true, or to false for an
	 * existing site, and the Edit button toggles it.
	 */
	boolean editModeEnabled = true;


	//---------------------------------------------------------------------------------	
	// handleLatitudeChange, handleLongitudeChange
	//---------------------------------------------------------------------------------	

	private void handleLatitudeChange() {
		// Only the latitude is replaced, and the other coordinate is kept. The site stores
		// degrees, so only the global branch converts: 45.5 North becomes DEG_TO_RAD(45.5), about
		// 0.794 rad.
		double latitude = parseLatitude();

		if (observingSite != null) {
			observingSite.setLocation(new ParseGeoPoint(latitude, observingSite.getLocation().getLongitude()));
			observingSiteNeedsSave = true;
		}	
		else
			SkyChart.setLocation(SkyChart.getLongitude(), AstroLib.DEG_TO_RAD(latitude), SkyChart.getElevation());

		// Redrawing replaces the typed text with the clamped, formatted value, so typing 95 with
		// North checked shows 90.
		refreshFields();
	}
	private void handleLongitudeChange() {
		double longitude = parseLongitude();

		if (observingSite != null) {
			observingSite.setLocation(new ParseGeoPoint(observingSite.getLocation().getLatitude(), longitude));
			observingSiteNeedsSave = true;
		}
		else
			SkyChart.setLocation(AstroLib.DEG_TO_RAD(longitude), SkyChart.getLatitude(), SkyChart.getElevation());

		refreshFields();
	}

	//---------------------------------------------------------------------------------	
	// parseLatitude, parseLongitude
	//---------------------------------------------------------------------------------	

	private double parseLatitude() {
		// parseAngle's result is treated as degrees. The clamp works on the value as typed, and
		// then the South button alone sets the sign: 30 with South checked returns -30.
		String latText = Utility.replaceDegreeSign(latitudeEditText.getText().toString());
		double lat = SkyChart.parseAngle(latText);

		if (lat > MAX_LATITUDE)
			lat = MAX_LATITUDE;
		else if (lat < -MAX_LATITUDE)
			lat = -MAX_LATITUDE;
		if (latitudeSouthRadioBtn.isChecked())
			lat = -lat;
		return lat;
	}

	private double parseLongitude() {
		// Longitude follows the same steps, with West as the negative side: 200 with West checked
		// clamps to 180 and returns -180.
		String lonText = Utility.replaceDegreeSign(longitudeEditText.getText().toString());
		double lon = SkyChart.parseAngle(lonText);

		if (lon > MAX_LONGITUDE)
			lon = MAX_LONGITUDE;
		else if (lon < -MAX_LONGITUDE)
			lon = -MAX_LONGITUDE;
		if (longitudeWestRadioBtn.isChecked())
			lon = -lon;
		return lon;
	}

	//---------------------------------------------------------------------------------	
	// refreshFields
	//---------------------------------------------------------------------------------	

	private void refreshFields() {
		double latitude;
		double longitude;
		double elevation;
		double timezone;
		String name;

		// A site gives degrees and hours directly. SkyChart gives radians, and its time zone is a
		// fraction of a day, so 0.25 becomes 6.0 hours.
		if (observingSite != null) {
			latitude = observingSite.getLocation().getLatitude();
			longitude = observingSite.getLocation().getLongitude();
			elevation = observingSite.getElevation();
			timezone = observingSite.getTimezone();
			name = observingSite.getName();
		}
		else {
			latitude = AstroLib.RAD_TO_DEG(SkyChart.getLatitude());
			longitude = AstroLib.RAD_TO_DEG(SkyChart.getLongitude());
			elevation = SkyChart.getElevation();
			timezone = SkyChart.getTimeZone() * 24.0;
			name = settings.getLocationName();
		}
		// Fields are filled first, then enabled or disabled on every refresh, which is how the
		// Edit toggle takes effect. The time zone is drawn with one decimal, so 5.75 shows as 5.8.
		updateFields(name, latitude, longitude, elevation, timezone);
		nameEditText.setEnabled(editModeEnabled);
		latitudeEditText.setEnabled(editModeEnabled);
		longitudeEditText.setEnabled(editModeEnabled);
		elevationEditText.setEnabled(editModeEnabled);
		timeZoneEditText.setEnabled(editModeEnabled);
		latitudeDirectionRadioGroup.setEnabled(editModeEnabled);
		longitudeDirectionRadioGroup.setEnabled(editModeEnabled);
		latitudeNorthRadioBtn.setEnabled(editModeEnabled);
		latitudeSouthRadioBtn.setEnabled(editModeEnabled);
		longitudeEastRadioBtn.setEnabled(editModeEnabled);
		longitudeWestRadioBtn.setEnabled(editModeEnabled);
		// This runs after every refresh, whether a site or the global location was edited.
		SettingsMainFragment.updateIfNeeded();
	}

	//---------------------------------------------------------------------------------	
	// saveUserLocation
	//---------------------------------------------------------------------------------	

	private void saveUserLocation() {
		// Nothing happens unless SCParse.doesParse() is true.
		if (SCParse.doesParse()) {
			final String locationName = nameEditText.getText().toString();
			// The GPS location name is refused, and the user is asked to rename it before saving.
			if (locationName.equals(Settings.gpsLocationName())) {
				String reason = getString(R.string.setloc_renamelocationbeforesaving);
				Utility.showAlert(getActivity(), getString(R.string.setloc_renamecurrentlocation), reason, null);
				return;
			}
			// Coordinates are read straight from the text fields and radio buttons, so edits not
			// yet committed by a focus change are still included.
			double latitude = parseLatitude();
			double longitude = parseLongitude();
			double elevation = 0.0;
			double timezone = 0.0;
			// If the elevation or the time zone fails to parse, nothing is saved.
			try {
				// NumberFormat uses the default locale, the same one String.format used to write
				// the fields. parse stops at the first character it cannot read, so "12abc" gives
				// 12, while text that does not start with a number fails.
				NumberFormat format = NumberFormat.getInstance();
				elevation = format.parse((elevationEditText.getText()).toString()).doubleValue();
				timezone = format.parse((timeZoneEditText.getText()).toString()).doubleValue();
			}
			catch (ParseException e) {
				e.printStackTrace();
				Utility.showAlert(getActivity(), getString(R.string.setloc_saveLocationTitle), String.format(getString(R.string.setloc_saveLocationFailMessage), locationName), null);
				return;
			}
			// Sites are matched by exact name. If several sites share the name, the last one in
			// the list wins.
			ObservingSite observingSiteToSave = null;
			for (ObservingSite site : UserData.currentUserData().getObservingSites()) {
				if (site.getName().equals(locationName))
					observingSiteToSave = site;
			}
			// With no match, a new site is initialized and added through addObject. The callback
			// later shows success, or failure with the server's message.
			if (observingSiteToSave == null) {
				// creating new saved location
				observingSiteToSave = ObservingSite.create();
				observingSiteToSave.init(latitude, longitude, locationName);
				observingSiteToSave.setElevation(elevation);
				observingSiteToSave.setTimezone(timezone);
				UserData.currentUserData().addObject(observingSiteToSave, new SaveCallback() {
						public void done(com.parse.ParseException e) {
							if (e == null) {
								nameEditText.clearFocus();
								String msg = String.format(getString(R.string.setloc_saveLocationMessage), locationName);
								Utility.showAlert(getActivity(), getString(R.string.setloc_saveLocationTitle), msg, null);
							}
							else {
								String msg = String.format(getString(R.string.setloc_saveLocationFailMessage), locationName)
										+ "\n\n" + e.getLocalizedMessage();
								Utility.showAlert(getActivity(), getString(R.string.setloc_saveLocationTitle), msg, null);
							}
						}
				});
			}
			else {
				// updating existing saved location
				observingSiteToSave.setLocation(new ParseGeoPoint(latitude, longitude));
				// A matched site is updated in place and keeps its name, then is persisted through
				// persistForUserData with its own success and failure alerts.
				observingSiteToSave.setElevation(elevation);
				observingSiteToSave.setTimezone(timezone);
				observingSiteToSave.persistForUserData(new SaveCallback() {
					public void done(com.parse.ParseException e) {
						if (e == null) {
							nameEditText.clearFocus();
							String msg = String.format(getString(R.string.setloc_updateLocationMessage), locationName);
							Utility.showAlert(getActivity(), getString(R.string.setloc_updateLocationTitle), msg, null);
						}
						else {
							String msg = String.format(getString(R.string.setloc_updateLocationFailMessage), locationName)
									+ "\n\n" + e.getLocalizedMessage();
							Utility.showAlert(getActivity(), getString(R.string.setloc_updateLocationTitle), msg, null);
						}
					}
				});
			}
		}
	}
	
	//---------------------------------------------------------------------------------	
	// updateFields
	//---------------------------------------------------------------------------------	

	private void updateFields(String name, double lat, double lon, double elevation, double timezone) {
		// clear the symbol bits of the angle formats
		int longitudeFormat = SkyChart.getLongitudeFormat();
		// For example, a format value of 0xF becomes 0x3. Latitude and longitude are cleared the
		// same way.
		longitudeFormat &= ~0xc;
		int latitudeFormat = SkyChart.getLatitudeFormat();
		latitudeFormat &= ~0xc;

		//+++ name
		nameEditText.setText("");
		nameEditText.append(name);

		//+++ latitude direction
		latitudeDirectionRadioGroup.check((lat >= 0.0) ?
				R.id.settingsLocation_latitudeDirectionNorth : R.id.settingsLocation_latitudeDirectionSouth);
		// The sign is dropped because the radio group shows the direction: -33.9 checks South and
		// draws 33.9.
		double drawLatitude = (lat >= 0) ? lat : -lat;

		//+++ latitude
		latitudeEditText.setText("");
		latitudeEditText.append("" + SkyChart.formatLatitude(AstroLib.DEG_TO_RAD(drawLatitude), latitudeFormat));

		//+++ longitude direction
		longitudeDirectionRadioGroup.check((lon >= 0.0) ?
				R.id.settingsLocation_longitudeDirectionEast : R.id.settingsLocation_longitudeDirectionWest);
		// The same split applies here: -118.2 checks West and draws 118.2.
		double drawLongitude = (lon >= 0) ? lon : -lon;

		//+++ longitude
		longitudeEditText.setText("");
		longitudeEditText.append("" + SkyChart.formatLongitude(AstroLib.DEG_TO_RAD(drawLongitude), longitudeFormat));

		//+++ elevation
		if (elevation > 9999.0) elevation = 9999.0;
		else if (elevation < 0.0) elevation = 0.0;
		// The clamp changes only what is shown, not the stored value: 12000 shows 9999, -12.4
		// shows 0, and 123.6 rounds to 124.
		elevationEditText.setText(String.format("%d", Math.round(elevation)));

		//+++ timezone
		timeZoneEditText.setText(String.format("%.1f", timezone));
	}
	

	//---------------------------------------------------------------------------------	
	// afterTextChanged (TextWatcher)
	//---------------------------------------------------------------------------------	

	@Override
	public void afterTextChanged(Editable s) {
		// This fires for programmatic text changes as well as typing.
		textHasChanged = true;
	}

	//---------------------------------------------------------------------------------	
	// beforeTextChanged (TextWatcher)
	//---------------------------------------------------------------------------------	

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	//---------------------------------------------------------------------------------	
	// locationPicked (LocationPickedListener)
	//---------------------------------------------------------------------------------	

	@Override
	public void locationPicked(UserLocation userLocation) {
		// A picked location is applied only while a site is edited, and it also replaces the
		// site's name; in global mode this method does nothing.
		if (observingSite != null) {
			observingSite.setLocation(new ParseGeoPoint(userLocation.latitude, userLocation.longitude));
			observingSite.setElevation(userLocation.altitude);
			observingSite.setTimezone(userLocation.timeZone);
			observingSite.setName(userLocation.locationName);
			observingSiteNeedsSave = true;
			refreshFields();
		}
	}

	//---------------------------------------------------------------------------------	
	// onClick
	//---------------------------------------------------------------------------------	

	@Override
	public void onClick(View v) {
		// The listener is registered only when a site is edited, so the result reaches
		// locationPicked; onPause clears it.
		if (v == currentLocationBtn) {
			if (observingSite != null)
				settings.locationPickedListener = this;
			settings.getCurrentLocation(getActivity(), true);
			refreshFields();
		}
		else if (v == chooseLocationFromListBtn) {
			// The list picker is routed back to locationPicked the same way, only when a site is
			// edited.
			SettingsLocationGroupsFragment f = new SettingsLocationGroupsFragment();
			if (observingSite != null)
				f.locationPickedListener = this;
			CommonFragment.addFragment(f, containerResourceID);
		}
		else if (v == chooseLocationFromMapBtn) {
			// The map picker opens only if the last check found the network available; otherwise
			// an alert is shown.
			if (googleAvailable) {
				SettingsLocationMapFragment f = new SettingsLocationMapFragment();
				if (observingSite != null)
					f.locationPickedListener = this;
				CommonFragment.addFragment(f, containerResourceID);
			} else
				Utility.showAlert(getActivity(), getString(R.string.generic_app_nointernetconnection), getString(R.string.generic_app_connecttousemaps), null);
		}
		else if (v == saveAsUserObservingSite)
			saveUserLocation();

		else if (v == saveBtn) {
			// In creation mode, Save sets the flag so onPause persists the new site, then returns
			// to ObservingSitesFragment. Otherwise earlier edits are already flagged, and the
			// fragment just pops.
			if (creatingNewSite)
			{
				observingSiteNeedsSave = true;
				popToFragmentNamed(ObservingSitesFragment.class.getName());
			}
			else
				popFragment();
		}

		else if (v == cancelBtn) {
			// The flag is cleared first so onPause persists nothing. A new site is removed, and
			// the pop waits for the delete callback, whether or not it reports an error.
			observingSiteNeedsSave = false;
			if (creatingNewSite)
			{   
				UserData.currentUserData().removeObject(observingSite, new DeleteCallback() {
					public void done(com.parse.ParseException e) {
						CommonFragment.popToFragmentNamed(ObservingSitesFragment.class.getName());
					}
				});
			}
			else
				popFragment();
		}

		else if (v == latitudeNorthRadioBtn || v == latitudeSouthRadioBtn)
			handleLatitudeChange();

		else if (v == longitudeEastRadioBtn || v == longitudeWestRadioBtn)
			handleLongitudeChange();
		
		else if (v == editBtn && editingExistingSite) {
			// Edit acts only on an existing site. The refresh then enables or disables every
			// input.
			editModeEnabled = !editModeEnabled;
			refreshFields();
		}
	}

	//---------------------------------------------------------------------------------	
	// onCreateView
	//---------------------------------------------------------------------------------	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The help file is set only in global location mode.
		if (observingSite == null)
			helpFilename = "Location.html";
		mainView = inflater.inflate(R.layout.settings_location, container, false);
		installCustomTitle(getString(R.string.generic_location));
		nameEditText = (EditText) mainView.findViewById(R.id.settingsLocation_name);
		latitudeEditText = (EditText) mainView.findViewById(R.id.settingsLocation_latitude);
		longitudeEditText = (EditText) mainView.findViewById(R.id.settingsLocation_longitude);
		elevationEditText = (EditText) mainView.findViewById(R.id.settingsLocation_elevation);
		timeZoneEditText = (EditText) mainView.findViewById(R.id.settingsLocation_standardTimeZone);
		latitudeDirectionRadioGroup = (RadioGroup) mainView.findViewById(R.id.settingsLocation_latitudeDirectionGroup);
		longitudeDirectionRadioGroup = (RadioGroup) mainView.findViewById(R.id.settingsLocation_longitudeDirectionGroup);
		latitudeNorthRadioBtn = (RadioButton) mainView.findViewById(R.id.settingsLocation_latitudeDirectionNorth);
		latitudeSouthRadioBtn = (RadioButton) mainView.findViewById(R.id.settingsLocation_latitudeDirectionSouth);
		longitudeEastRadioBtn = (RadioButton) mainView.findViewById(R.id.settingsLocation_longitudeDirectionEast);
		longitudeWestRadioBtn = (RadioButton) mainView.findViewById(R.id.settingsLocation_longitudeDirectionWest);
		orLabel = (TextView) mainView.findViewById(R.id.settingsLocation_orLabel);
		currentLocationBtn = (Button) mainView.findViewById(R.id.settingsLocation_currentLocationBtn);
		chooseLocationFromListBtn = (SecondarySettingsView) mainView.findViewById(R.id.settingsLocation_chooseLocationFromListSSV);
		chooseLocationFromMapBtn = (SecondarySettingsView) mainView.findViewById(R.id.settingsLocation_chooseLocationFromMapSSV);
		saveAsUserObservingSite = (Button) mainView.findViewById(R.id.settingsLocation_saveAsUserLocation);
		// Buttons and radio buttons commit on click, and the text fields commit on focus loss or,
		// for the time zone, on Enter.
		currentLocationBtn.setOnClickListener(this);
		chooseLocationFromListBtn.setOnClickListener(this);
		chooseLocationFromMapBtn.setOnClickListener(this);
		saveAsUserObservingSite.setOnClickListener(this);
		latitudeNorthRadioBtn.setOnClickListener(this);
		latitudeSouthRadioBtn.setOnClickListener(this);
		longitudeEastRadioBtn.setOnClickListener(this);
		longitudeWestRadioBtn.setOnClickListener(this);
		nameEditText.setOnFocusChangeListener(this);
		latitudeEditText.setOnFocusChangeListener(this);
		longitudeEditText.setOnFocusChangeListener(this);
		elevationEditText.setOnFocusChangeListener(this);
		timeZoneEditText.setOnFocusChangeListener(this);
		nameEditText.addTextChangedListener(this);
		latitudeEditText.addTextChangedListener(this);
		longitudeEditText.addTextChangedListener(this);
		elevationEditText.addTextChangedListener(this);
		timeZoneEditText.addTextChangedListener(this);
		// Enter commits the time zone just as losing focus does. Returning false lets the key
		// continue to default handling.
		timeZoneEditText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					try {
						NumberFormat format = NumberFormat.getInstance();
						// The site stores hours; SkyChart stores a fraction of a day, so -5
						// becomes about -0.2083. If parsing fails, nothing changes and the typed
						// text stays, because the refresh is skipped.
						double timezone = format.parse(((EditText)v).getText().toString()).doubleValue();
						if (observingSite != null) {
							observingSite.setTimezone(timezone);
							observingSiteNeedsSave = true;
						}
						else
							SkyChart.setTimeZone(timezone/24.0);
						refreshFields();
					}
					catch (ParseException e) {
						e.printStackTrace();
					}
				}
				return false;
			}

		});
		// Save and Cancel are hidden in builds that are neither Plus nor Pro.
		if (!SkySafariApp.SKY_SAFARI_PLUS && !SkySafariApp.SKY_SAFARI_PRO) {
			saveBtn.setVisibility(Button.GONE);
			cancelBtn.setVisibility(Button.GONE);
		}
		return mainView;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // In the Origin build, the scope connection is started again when this fragment is
        // destroyed with no telescope open.
        if (SkySafariApp.CELESTRON_ORIGIN && !Telescope.isTelescopeOpen())
            SkySafariActivity.scopeControl.connectOrigin();
    }

	//---------------------------------------------------------------------------------	
	// onFocusChange (OnFocusChangeListener)
	//---------------------------------------------------------------------------------	

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Each field commits only when focus is lost. A name for the global location goes to
		// settings, not SkyChart.
		if (v == nameEditText) {
			if (!hasFocus) {
				final String name = nameEditText.getText().toString();
				if (observingSite != null) {
					observingSite.setName(name);
					observingSiteNeedsSave = true;
				}
				else {
					settings.setLocationName(name);
					SettingsMainFragment.updateIfNeeded();
				}
			}
		}
		else if (v == latitudeEditText) {
			if (!hasFocus) {
				handleLatitudeChange();
			}
		}
		else if (v == longitudeEditText) {
			if (!hasFocus) {
				handleLongitudeChange();
			}
		}
		else if (v == elevationEditText) {
			if (!hasFocus) {
				// The elevation is stored as typed and clamped only when drawn, so 12000 is saved
				// but shows 9999. If parsing fails, nothing is stored and the refresh is skipped.
				double elevation = 0.0;
				try {
					NumberFormat format = NumberFormat.getInstance();
					elevation = format.parse(((EditText)v).getText().toString()).doubleValue();
					if (observingSite != null) {
						observingSite.setElevation(elevation);
						observingSiteNeedsSave = true;
					}
					else
						SkyChart.setLocation(SkyChart.getLongitude(), SkyChart.getLatitude(), elevation);
					refreshFields();
				}
				catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		else if (v == timeZoneEditText) {
			// The time zone uses the same hours-to-day conversion as the Enter handler.
			if (!hasFocus) {
				try {
					NumberFormat format = NumberFormat.getInstance();
					double timezone = format.parse(((EditText)v).getText().toString()).doubleValue();
					if (observingSite != null) {
						observingSite.setTimezone(timezone);
						observingSiteNeedsSave = true;
					}
					else
						SkyChart.setTimeZone(timezone/24.0);
					refreshFields();
				}
				catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
	}

	//---------------------------------------------------------------------------------	
	// onPause
	//---------------------------------------------------------------------------------	

	@Override
	public void onPause() {
		super.onPause();

		// Focus may still sit in a field when the fragment pauses, so the focused field is
		// committed as if it had lost focus. Only one field can hold focus, so at most one is
		// committed.
		if (textHasChanged) {
			if (nameEditText.hasFocus())
				onFocusChange(nameEditText, false);
			else if (latitudeEditText.hasFocus())
				onFocusChange(latitudeEditText, false);
			else if (longitudeEditText.hasFocus())
				onFocusChange(longitudeEditText, false);
			else if (elevationEditText.hasFocus())
				onFocusChange(elevationEditText, false);
			else if (timeZoneEditText.hasFocus())
				onFocusChange(timeZoneEditText, false);
			textHasChanged = false;
		}
		// The site is persisted with no callback, so any error here is not shown.
		if (observingSiteNeedsSave)
			observingSite.persistForUserData(null);
		// In global mode the activity is told of a location change on every pause, even if nothing
		// was edited.
		if (observingSite == null)
			SkySafariActivity.currentInstance.locationChanged();
		// The listener is cleared so later current-location results no longer reach this fragment.
		settings.locationPickedListener = null;
	}

	//---------------------------------------------------------------------------------	
	// onResume
	//---------------------------------------------------------------------------------	

	@Override
	public void onResume() {
		super.onResume();
		// settings is fetched only here, and refreshFields and the handlers use it, so this must
		// run before them.
		settings = SkySafariActivity.currentInstance.settings;
		googleAvailable = SkySafariApp.isInternetAvailable();
		// Until the ping finishes, the map button relies on the general internet check.
		if (googleAvailable)
			new NetworkChecker().execute();

		editModeEnabled = true;

		// Creation mode shows the pickers with Save and Cancel. An existing site is read-only with
		// only Edit. Global mode shows the pickers, save-as and Done.
		if (creatingNewSite) {
			orLabel.setVisibility(View.VISIBLE);
			currentLocationBtn.setVisibility(View.VISIBLE);
			chooseLocationFromListBtn.setVisibility(View.VISIBLE);
			chooseLocationFromMapBtn.setVisibility(View.VISIBLE);
			saveAsUserObservingSite.setVisibility(View.GONE);
			saveBtn.setVisibility(View.VISIBLE);
			cancelBtn.setVisibility(View.VISIBLE);
			doneBtn.setVisibility(View.GONE);
			editBtn.setVisibility(View.GONE);
		}
		else if (editingExistingSite) {
			editModeEnabled = false;
			orLabel.setVisibility(View.GONE);
			currentLocationBtn.setVisibility(View.GONE);
			chooseLocationFromListBtn.setVisibility(View.GONE);
			chooseLocationFromMapBtn.setVisibility(View.GONE);
			saveAsUserObservingSite.setVisibility(View.GONE);
			saveBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
			doneBtn.setVisibility(View.GONE);
			editBtn.setVisibility(View.VISIBLE);
		}
		else {
			orLabel.setVisibility(View.VISIBLE);
			currentLocationBtn.setVisibility(View.VISIBLE);
			chooseLocationFromListBtn.setVisibility(View.VISIBLE);
			chooseLocationFromMapBtn.setVisibility(View.VISIBLE);
			saveAsUserObservingSite.setVisibility(View.VISIBLE);
			saveBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
			doneBtn.setVisibility(View.VISIBLE);
			editBtn.setVisibility(View.GONE);
		}
		// The title-bar buttons get this listener again on every resume.
		saveBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		editBtn.setOnClickListener(this);

		refreshFields();
	}

	//---------------------------------------------------------------------------------	
	// onTextChanged (TextWatcher)
	//---------------------------------------------------------------------------------	

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	//---------------------------------------------------------------------------------	
	// private NetworkChecker class
	//---------------------------------------------------------------------------------	

	private class NetworkChecker extends AsyncTask<Void, Void, Boolean> {		
        /**
         * This runs off the main thread and replaces googleAvailable with the ping result, with a
         * limit of 2000. The returned value is unused, because onPostExecute does nothing.
         */
        @Override
        protected Boolean doInBackground(Void... placesToRequest) {
			// see if we can access the maps data
			googleAvailable = Utility.ping(MAPS_CHECK_URL, 2000);
            return true;
        }

		@Override
		protected void onPostExecute(Boolean result) {
			// nothing to do
		}

		@Override
		protected void onPreExecute() {
			// nothing to do
		}
	}

}
