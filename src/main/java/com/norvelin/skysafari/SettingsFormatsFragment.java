/*
 * Settings screen that lets the user choose how times, dates and coordinates are displayed, and
 * stores each choice straight into static SkyChart format settings. onCreateView inflates the
 * layout, looks up the radio buttons and sends all their clicks to onClick. onClick matches the
 * clicked view by identity and writes either a format string or a pair of integer codes. onResume
 * reads the current formats back from SkyChart and checks the buttons that agree with them, so the
 * screen shows values that were changed elsewhere. onCreateView must run before onClick or
 * onResume, because both use the button fields it fills.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

/**
 * Acts as the click listener itself, so every button reaches the single onClick below.
 */
public class SettingsFormatsFragment extends CustomTitleFragment
        implements Constants, View.OnClickListener {
    
    /**
     * Refreshed from SkySafariActivity.currentInstance on every resume.
     */
    private Settings settings;
    
    /**
     * Button fields stay null until onCreateView looks them up, and onClick relies on these exact
     * references to tell which button fired.
     */
    private RadioButton time12HourRB;
    private RadioButton time24HourRB;
    private RadioButton timeHHMMSSRB;
    private RadioButton timeHHMMRB;
    
    private RadioButton dateMmmDDYYYYRB;
    private RadioButton dateYYYYMmmDDRB;
    private RadioButton dateDDMMYYYYRB;
    private RadioButton dateMMDDYYYYRB;
    private RadioButton dateYYYYMMDDRB;
    private RadioButton dateYYYYDDMMRB;
    
    private RadioButton latLonWithSecsRB;
    private RadioButton latLonWithoutSecsRB;
    private RadioButton latLonDecimalRB;
    
    private RadioButton altAzWithSecsRB;
    private RadioButton altAzWithoutSecsRB;
    private RadioButton altAzDecimalRB;
    
    private RadioButton raDecWithSecsRB;
    private RadioButton raDecWithoutSecsRB;
    private RadioButton raDecDecimalRB;
    
    private RadioButton eclipticWithSecsRB;
    private RadioButton eclipticWithoutSecsRB;
    private RadioButton eclipticDecimalRB;
    
    private RadioButton galacticWithSecsRB;
    private RadioButton galacticWithoutSecsRB;
    private RadioButton galacticDecimalRB;
    
    @Override
    public void onClick(View v) {
        // Views are matched by reference, not by id, and a view that matches no field falls
        // through every test and changes nothing. The 12/24 choice keeps the seconds setting
        // already in the format: "%H:%M:%S" contains %S, so this branch yields "%I:%M:%S %p".
        if (v == time12HourRB) {
            // Switch from 24 hour time to 12 hour time
        	if (!SkyChart.getLocalTimeFormat().contains("%S")) {
        		SkyChart.setLocalTimeFormat("%I:%M %p");
        	} else {
        		SkyChart.setLocalTimeFormat("%I:%M:%S %p");
        	}
            // Only the two clock-style branches call this; the seconds, date and coordinate
            // branches return without it.
            SettingsMainFragment.updateIfNeeded();
            return;
        }
        // Mirrors the 12-hour branch: "%I:%M %p" has no %S, so it becomes "%H:%M".
        if (v == time24HourRB) {
            // Switch from 12 hour time to 24 hour time
        	if (!SkyChart.getLocalTimeFormat().contains("%S")) {
        		SkyChart.setLocalTimeFormat("%H:%M");
        	} else {
        		SkyChart.setLocalTimeFormat("%H:%M:%S");
        	}            
        	SettingsMainFragment.updateIfNeeded();
            return;
        }
        // Here the 12/24 choice is kept instead, keyed on %H: "%I:%M %p" has no %H, so it becomes
        // "%I:%M:%S %p".
        if (v == timeHHMMSSRB) {
            // Switch from HHMM to HHMMSS
        	if (!SkyChart.getLocalTimeFormat().contains("%H")) {
        		SkyChart.setLocalTimeFormat("%I:%M:%S %p");
        	} else {
                SkyChart.setLocalTimeFormat("%H:%M:%S");
        	}    	       
            return;
        }
        if (v == timeHHMMRB) {
            // Switch from HHMMSS to HHMM
        	if (!SkyChart.getLocalTimeFormat().contains("%H")) {
                SkyChart.setLocalTimeFormat("%I:%M %p");
        	} else {
        		SkyChart.setLocalTimeFormat("%H:%M");
        	}
            return;
        }
        // Each date choice writes one fixed string. onResume checks these buttons by exact string
        // equality, so any change to the text here must be copied there.
        if (v == dateMmmDDYYYYRB) {
            // Keep the %a abbreviation for weekday, use the %b for month, and %d for day
            SkyChart.setLocalDateFormat("%a %b %d, %Y BC");
            return;
        }
        if (v == dateYYYYMmmDDRB) {
            // Keep the %a abbreviation for weekday, use the %b for month, and %d for day
            SkyChart.setLocalDateFormat("%a %Y, %b %d BC");
            return;
        }
        if (v == dateDDMMYYYYRB) {
            // Keep the %a abbreviation for weekday, use the %d/%m for date, and %Y for the year
            SkyChart.setLocalDateFormat("%a %d/%m/%Y BC");
            return;
        }
        if (v == dateMMDDYYYYRB) {
            // Keep the %a abbreviation for weekday, use the %m/%d for date, and %Y for the year
            SkyChart.setLocalDateFormat("%a %m/%d/%Y BC");
            return;
        }
        if (v == dateYYYYMMDDRB) {
            // Keep the %a abbreviation for weekday, use the %Y/%m/%d for date
            SkyChart.setLocalDateFormat("%a %Y/%m/%d BC");
            return;
        }
        if (v == dateYYYYDDMMRB) {
            // Keep the %a abbreviation for weekday, use the %Y/%d/%m for date
            SkyChart.setLocalDateFormat("%a %Y/%d/%m BC");
            return;
        }
        // Each coordinate choice writes one integer code per axis, and both axes are always set
        // together. onResume reads back only the first of each pair, so the two setters must stay
        // in step.
        if (v == latLonWithSecsRB) {
            SkyChart.setLongitudeFormat(11);
            SkyChart.setLatitudeFormat(11);
            return;
        }
        if (v == latLonWithoutSecsRB) {
            SkyChart.setLongitudeFormat(10);
            SkyChart.setLatitudeFormat(10);
            return;
        }
        if (v == latLonDecimalRB) {
            SkyChart.setLongitudeFormat(8);
            SkyChart.setLatitudeFormat(8);
            return;
        }
        // Azimuth and altitude take different codes for the same style (3 and 7 here). RA/Dec,
        // ecliptic and galactic use the same 3/7, 2/6 and 0/4 pairings.
        if (v == altAzWithSecsRB) {
            SkyChart.setAzimuthFormat(3);
            SkyChart.setAltitudeFormat(7);
            return;
        }
        if (v == altAzWithoutSecsRB) {
            SkyChart.setAzimuthFormat(2);
            SkyChart.setAltitudeFormat(6);
            return;
        }
        if (v == altAzDecimalRB) {
            SkyChart.setAzimuthFormat(0);
            SkyChart.setAltitudeFormat(4);
            return;
        }
        if (v == raDecWithSecsRB) {
            SkyChart.setRAFormat(3);
            SkyChart.setDecFormat(7);
            return;
        }
        if (v == raDecWithoutSecsRB) {
            SkyChart.setRAFormat(2);
            SkyChart.setDecFormat(6);
            return;
        }
        if (v == raDecDecimalRB) {
            SkyChart.setRAFormat(0);
            SkyChart.setDecFormat(4);
            return;
        }
        if (v == eclipticWithSecsRB) {
            SkyChart.setEclipticLongitudeFormat(3);
            SkyChart.setEclipticLatitudeFormat(7);
            return;
        }
        if (v == eclipticWithoutSecsRB) {
            SkyChart.setEclipticLongitudeFormat(2);
            SkyChart.setEclipticLatitudeFormat(6);
            return;
        }
        if (v == eclipticDecimalRB) {
            SkyChart.setEclipticLongitudeFormat(0);
            SkyChart.setEclipticLatitudeFormat(4);
            return;
        }
        if (v == galacticWithSecsRB) {
            SkyChart.setGalacticLongitudeFormat(3);
            SkyChart.setGalacticLatitudeFormat(7);
            return;
        }
        if (v == galacticWithoutSecsRB) {
            SkyChart.setGalacticLongitudeFormat(2);
            SkyChart.setGalacticLatitudeFormat(6);
            return;
        }
        if (v == galacticDecimalRB) {
            SkyChart.setGalacticLongitudeFormat(0);
            SkyChart.setGalacticLatitudeFormat(4);
            return;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        helpFilename = "Formats.html";
        
        // Inflated with attachToRoot false, because the fragment framework adds the returned view
        // to the container itself.
        mainView = inflater.inflate(R.layout.settings_formats, container, false);
        
        installCustomTitle(getString(R.string.setformats_title));
        
        // Each cast assumes the layout declares that id as a RadioButton. If an id is absent,
        // findViewById returns null and the listener setup below throws a NullPointerException.
        time12HourRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_time12Hour);
        time24HourRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_time24Hour);
        timeHHMMSSRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_timeHHMMSS);
        timeHHMMRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_timeHHMM);
        dateMmmDDYYYYRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_dateMmmDDYYYY);
        dateYYYYMmmDDRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_dateYYYYMmmDD);
        dateDDMMYYYYRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_dateDDMMYYYY);
        dateMMDDYYYYRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_dateMMDDYYYY);
        dateYYYYMMDDRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_dateYYYYMMDD);
        dateYYYYDDMMRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_dateYYYYDDMM);
        latLonWithSecsRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_latLonWithSecs);
        latLonWithoutSecsRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_latLonWithoutSecs);
        latLonDecimalRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_latLonDecimal);
        altAzWithSecsRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_altAzWithSecs);
        altAzWithoutSecsRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_altAzWithoutSecs);
        altAzDecimalRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_altAzDecimal);
        raDecWithSecsRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_raDecWithSecs);
        raDecWithoutSecsRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_raDecWithoutSecs);
        raDecDecimalRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_raDecDecimal);
        eclipticWithSecsRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_eclipticWithSecs);
        eclipticWithoutSecsRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_eclipticWithoutSecs);
        eclipticDecimalRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_eclipticDecimal);
        galacticWithSecsRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_galacticWithSecs);
        galacticWithoutSecsRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_galacticWithoutSecs);
        galacticDecimalRB = (RadioButton) mainView.findViewById(R.id.settingsFormats_galacticDecimal);
        
        time12HourRB.setOnClickListener(this);
        time24HourRB.setOnClickListener(this);
        timeHHMMSSRB.setOnClickListener(this);
        timeHHMMRB.setOnClickListener(this);
        dateMmmDDYYYYRB.setOnClickListener(this);
        dateYYYYMmmDDRB.setOnClickListener(this);
        dateDDMMYYYYRB.setOnClickListener(this);
        dateMMDDYYYYRB.setOnClickListener(this);
        dateYYYYMMDDRB.setOnClickListener(this);
        dateYYYYDDMMRB.setOnClickListener(this);
        latLonWithSecsRB.setOnClickListener(this);
        latLonWithoutSecsRB.setOnClickListener(this);
        latLonDecimalRB.setOnClickListener(this);
        altAzWithSecsRB.setOnClickListener(this);
        altAzWithoutSecsRB.setOnClickListener(this);
        altAzDecimalRB.setOnClickListener(this);
        raDecWithSecsRB.setOnClickListener(this);
        raDecWithoutSecsRB.setOnClickListener(this);
        raDecDecimalRB.setOnClickListener(this);
        eclipticWithSecsRB.setOnClickListener(this);
        eclipticWithoutSecsRB.setOnClickListener(this);
        eclipticDecimalRB.setOnClickListener(this);
        galacticWithSecsRB.setOnClickListener(this);
        galacticWithoutSecsRB.setOnClickListener(this);
        galacticDecimalRB.setOnClickListener(this);
        
        // When SkySafariApp.SKY_SAFARI_PLUS is set, the galactic header and group are hidden with
        // GONE, so they take no layout space. Their buttons are still wired and are still updated
        // in onResume.
        if (SkySafariApp.SKY_SAFARI_PLUS) {
        	// Hide the galactic coordinates display format groups in SkySafari Plus
            mainView.findViewById(R.id.settingsFormats_galacticGroupHeader).setVisibility(View.GONE);
            mainView.findViewById(R.id.settingsFormats_galacticGroup).setVisibility(View.GONE);
        }
        
        return mainView;
    }
    
    /**
     * Adds nothing to the base behaviour. Every choice is already stored when it is clicked, so
     * nothing needs saving on pause.
     */
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Read on every resume rather than once, so it follows whichever activity instance is
        // current.
        settings = SkySafariActivity.currentInstance.settings;
        
        // The time buttons are derived from substrings, so they work for any format, not only the
        // four that onClick writes. For example, "%H:%M" lacks both %p and %S, which checks
        // 24-hour and HH:MM.
        String format = SkyChart.getLocalTimeFormat();
        time12HourRB.setChecked(format.contains("%p"));
        time24HourRB.setChecked(!format.contains("%p"));
        timeHHMMSSRB.setChecked(format.contains("%S"));
        timeHHMMRB.setChecked(!format.contains("%S"));

        // Exact matches only: a stored format that is not one of the six strings leaves every date
        // button unchecked.
        format = SkyChart.getLocalDateFormat();
        dateMmmDDYYYYRB.setChecked(format.equals("%a %b %d, %Y BC"));
        dateYYYYMmmDDRB.setChecked(format.equals("%a %Y, %b %d BC"));
        dateDDMMYYYYRB.setChecked(format.equals("%a %d/%m/%Y BC"));
        dateMMDDYYYYRB.setChecked(format.equals("%a %m/%d/%Y BC"));
        dateYYYYMMDDRB.setChecked(format.equals("%a %Y/%m/%d BC"));
        dateYYYYDDMMRB.setChecked(format.equals("%a %Y/%d/%m BC"));
        
        // Only longitude is read, and latitude is assumed to hold the paired code that onClick
        // sets. A code other than 11, 10 or 8 checks none of the three buttons.
        int i = SkyChart.getLongitudeFormat();
        latLonWithSecsRB.setChecked(i == 11);
        latLonWithoutSecsRB.setChecked(i == 10);
        latLonDecimalRB.setChecked(i == 8);
        // Azimuth alone decides the alt/az buttons. Altitude's 7/6/4 code is never compared, and a
        // code outside 3, 2 and 0 leaves the group unchecked.
        i = SkyChart.getAzimuthFormat();
        altAzWithSecsRB.setChecked(i == 3);
        altAzWithoutSecsRB.setChecked(i == 2);
        altAzDecimalRB.setChecked(i == 0);
        i = SkyChart.getRAFormat();
        raDecWithSecsRB.setChecked(i == 3);
        raDecWithoutSecsRB.setChecked(i == 2);
        raDecDecimalRB.setChecked(i == 0);
        // Ecliptic and galactic use the same 3/2/0 codes as RA, and each is read from its
        // longitude getter only.
        i = SkyChart.getEclipticLongitudeFormat();
        eclipticWithSecsRB.setChecked(i == 3);
        eclipticWithoutSecsRB.setChecked(i == 2);
        eclipticDecimalRB.setChecked(i == 0);
        i = SkyChart.getGalacticLongitudeFormat();
        galacticWithSecsRB.setChecked(i == 3);
        galacticWithoutSecsRB.setChecked(i == 2);
        galacticDecimalRB.setChecked(i == 0);
    }
    
}
