/*
 * Backs the solar-system settings screen, where each switch mirrors a drawing flag held by
 * SkyChart and each disclosure row opens a sub-screen for a numeric or lunar-feature setting.
 * onCreateView binds every widget, routes all their clicks to this fragment, and hides rows the
 * current edition does not offer. onResume then loads current values from SkyChart and the default
 * shared preferences into the widgets, and onClick writes each change straight back. A manual
 * orbital-elements download runs through ElementsDownloader; this fragment registers as its
 * callback so it can swap the button label and refresh the last-update time. onCreateView must run
 * before onResume and onClick, because they use the widget fields it assigns.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.norvelin.skysafari.scparse.UserData;

/**
 * One instance is both the click listener for every interactive widget on the screen and the
 * download-completion callback, so onClick tells its sources apart by comparing object identity.
 */
public class SettingsSolarSystemFragment extends CustomTitleFragment implements View.OnClickListener, ElementsDownloaderCallback
{
    private Settings settings;
    private MaterialSwitch showLunarFeatureOutlinesSwitch;
    /**
     * Disclosure row: itemView is the clickable row, text is its title and detailText shows the
     * current value.
     */
    private SSViewHolder lunarSurfaceDisclosureVH;
    private MaterialSwitch showPlanetsSwitch;
    private MaterialSwitch withGridsSwitch;
    private MaterialSwitch withAxesSwitch;
    private MaterialSwitch withPhasesSwitch;
    private MaterialSwitch withAtmospheresSwitch;
    private MaterialSwitch advancedAtmospheresSwitch;
    private MaterialSwitch withSurfacesSwitch;
    private MaterialSwitch as3DSwitch;
    private MaterialSwitch withSurfaceFeaturesSwitch;
    private MaterialSwitch withNamesSwitch;
    private MaterialSwitch withMinorMoonsSwitch;
    private MaterialSwitch overrideJupiterGRSSwitch;
    private SSViewHolder jupiterGRSDisclosureVH;
    private MaterialSwitch showAsteroidsSwitch;
    private MaterialSwitch showCometsSwitch;
    private MaterialSwitch showSatellitesSwitch;
    private MaterialSwitch withMinorBodyNamesSwitch;
    private MaterialSwitch withPlanetOrbitsSwitch;
    private MaterialSwitch withMoonOrbitsSwitch;
    private MaterialSwitch withOrbitIfSelectedSwitch;
    private MaterialSwitch withPathIfSelectedSwitch;
    private MaterialSwitch showShadowCirclesSwitch;
    private SSViewHolder magLimitVH;
    private SSViewHolder planetScaleVH;
    private SSViewHolder moonScaleVH;
    private MaterialSwitch autoUpdateOrbitalElementsSwitch;
    private MaterialSwitch autoUpdateOrbitalElementsWifiOnlySwitch;
    private Button updateOrbitalElementsBtn;
    private TextView lastUpdateTimeLabel;
    /**
     * Non-null only while a download started by this instance is running; it is set in
     * updateOrbitalElements and cleared in elementsDownloadDone.
     */
    private ElementsDownloader elementsDownloader;
    /**
     * Button label saved before it is replaced with the "updating" text, and put back when the
     * download finishes.
     */
    private CharSequence oldText;



    /**
     * Enables the planet sub-options only while "show planets" is checked. The asteroid, comet,
     * satellite, minor-body name, shadow-circle and orbit-if-selected switches are not tied to it.
     * Call this after any change to the planets or auto-update switches so dependent controls stay
     * in step.
     */
    private void enableButtons()
    {
        boolean enabled = showPlanetsSwitch.isChecked();
        withGridsSwitch.setEnabled(enabled);
        withAxesSwitch.setEnabled(enabled);
        withPhasesSwitch.setEnabled(enabled);
        withAtmospheresSwitch.setEnabled(enabled);
        advancedAtmospheresSwitch.setEnabled(enabled);
        withSurfacesSwitch.setEnabled(enabled);
        as3DSwitch.setEnabled(enabled);
        withSurfaceFeaturesSwitch.setEnabled(enabled);
        withPlanetOrbitsSwitch.setEnabled(enabled);
        withNamesSwitch.setEnabled(enabled);
        withMoonOrbitsSwitch.setEnabled(enabled);
        withMinorMoonsSwitch.setEnabled(enabled);

        // The selected-object path also needs the chart to be out of orbit mode, so it stays
        // disabled in orbit mode even when planets are shown.
        withPathIfSelectedSwitch.setEnabled(enabled && !SkyChart.inOrbitMode());

        // Wi-Fi-only depends on auto-update, not on the planets switch.
        autoUpdateOrbitalElementsWifiOnlySwitch.setEnabled(autoUpdateOrbitalElementsSwitch.isChecked());
    }

    /**
     * Greys out the row, its title and its detail text together. A disabled row does not perform
     * clicks, so the lunar-features sub-screen opens only while outlines are on.
     */
    private void enableLunarFeatureDisclosure()
    {
        boolean enabled = showLunarFeatureOutlinesSwitch.isChecked();
        lunarSurfaceDisclosureVH.itemView.setEnabled(enabled);
        lunarSurfaceDisclosureVH.text.setEnabled(enabled);
        lunarSurfaceDisclosureVH.detailText.setEnabled(enabled);
    }

    /**
     * Registers this fragment as the downloader's callback, so completion reaches this instance
     * even when the download was started before this view existed (see onCreateView).
     */
    private void prepareBtnForUpdate()
    {
        oldText = updateOrbitalElementsBtn.getText();
        updateOrbitalElementsBtn.setText(R.string.setsolar_updatedate);
        ElementsDownloader.setCallback(this);
    }

    /**
     * Returns early when the fragment is detached or before onCreateView has bound the label, so
     * it is safe to call from the download callback at any time.
     */
    private void updateLastUpdateLabel()
    {
        if (getActivity() == null || lastUpdateTimeLabel == null)
        {
            return;
        }
        // The stored value is a number kept as a string, which SkyChart.formatLocalDateTime turns
        // into readable local text.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        String lastUpdated = sharedPreferences.getString(SkySafariActivity.LAST_ORBIT_UPDATE_TIME_KEY, null);

        // Cleared first so that a missing or unparsable value leaves the label blank instead of
        // showing a stale time.
        lastUpdateTimeLabel.setText("");

        if (lastUpdated != null)
        {
            try
            {
                // A value that is not a number throws NumberFormatException, which is caught
                // below, so the label stays empty.
                double dateNum = Double.parseDouble(lastUpdated);
                String dateStr = SkyChart.formatLocalDateTime(dateNum);

                lastUpdateTimeLabel.setText(getString(R.string.setsolar_lastupdated) + dateStr);
            }
            catch (NumberFormatException e2)
            {
            }
        }
    }

    /**
     * Starts a manual download unless one is already running; the static flag covers downloads
     * started anywhere, not just by this fragment.
     */
    private void updateOrbitalElements()
    {

        if (ElementsDownloader.updatingOrbitData)
        {
            return;//ignore
        }

        // Outside the Portal edition, the download needs the app's assets already present;
        // otherwise the user gets an alert and nothing starts.
        if (!SkySafariApp.SKY_PORTAL && !SkySafariData.getInstance().assetsDownloaded())
        {
            String title = getString(R.string.setsolar_updateresults);
            String message = getString(R.string.setsolar_downloadfirstmessage);
            Utility.showAlert(getActivity(), title, message, null);
            return;
        }

        // The label is swapped and the callback registered before execute(), so completion always
        // finds the saved text to restore.
        prepareBtnForUpdate();

        elementsDownloader = new ElementsDownloader(true);
        elementsDownloader.execute();

    }

    //ElementsDownloaderCallback
    @Override
    public void elementsDownloadDone()
    {
        // Drops the reference so onDestroy no longer detaches a finished downloader.
        elementsDownloader = null;

        // The view may be gone if the user left the screen, so the widgets are touched only while
        // attached.
        if (getActivity() != null)
        {
            updateOrbitalElementsBtn.setText(oldText);
            updateLastUpdateLabel();
        }

        // Runs even when detached, so sky-object validations are cleared after every download that
        // calls back here.
        UserData.currentUserData().clearSkyObjectValidations();

    }


    //Implement View.OnClickListener
    @Override
    public void onClick(View view)
    {
        // Each switch branch pushes its checked state to SkyChart at once. Only the outline,
        // planets, grids, phases and names branches also call SettingsMainFragment.updateIfNeeded.
        if (view == showLunarFeatureOutlinesSwitch)
        {
            SkyChart.setDrawPlanetOverlays(showLunarFeatureOutlinesSwitch.isChecked());
            enableLunarFeatureDisclosure();
            SettingsMainFragment.updateIfNeeded();
        }
        else if (view == lunarSurfaceDisclosureVH.itemView)
        {
            // Pushes the lunar-features screen into this fragment's own container.
            CommonFragment.addFragment(new SettingsLunarSurfaceFeaturesFragment(), containerResourceID);
        }
        else if (view == showPlanetsSwitch)
        {
            SkyChart.setDrawPlanets(showPlanetsSwitch.isChecked());
            // Re-evaluated after the toggle so the planet sub-options follow the new state.
            enableButtons();
            SettingsMainFragment.updateIfNeeded();
        }
        else if (view == withGridsSwitch)
        {
            SkyChart.setDrawPlanetGrids(withGridsSwitch.isChecked());

            SettingsMainFragment.updateIfNeeded();
        }
        else if (view == withAxesSwitch)
        {
            SkyChart.setDrawPlanetAxes(withAxesSwitch.isChecked());
        }
        else if (view == withPhasesSwitch)
        {
            // Phases are stored as a shading amount: checked gives 1, unchecked gives 0. onResume
            // reads any value above 0 back as checked.
            SkyChart.setPlanetShading(withPhasesSwitch.isChecked() ? 1.f : 0.f);

            SettingsMainFragment.updateIfNeeded();
        }
        else if (view == withAtmospheresSwitch)
        {
            SkyChart.setDrawPlanetAtmospheres(withAtmospheresSwitch.isChecked());
        }
        else if (view == advancedAtmospheresSwitch)
        {
            SkyChart.setUsePlanetShader(advancedAtmospheresSwitch.isChecked());
        }
        else if (view == withSurfacesSwitch)
        {
            SkyChart.setDrawPlanetTextures(withSurfacesSwitch.isChecked());
        }
        else if (view == as3DSwitch)
        {
            SkyChart.setDrawPlanetSphere3D(as3DSwitch.isChecked());
        }
        else if (view == withSurfaceFeaturesSwitch)
        {
            SkyChart.setDrawPlanetFeatures(withSurfaceFeaturesSwitch.isChecked());
        }
        else if (view == withNamesSwitch)
        {
            SkyChart.setDrawPlanetLabels(withNamesSwitch.isChecked());

            SettingsMainFragment.updateIfNeeded();


        }
        else if (view == withMinorMoonsSwitch)
        {
            SkyChart.setDrawMinorMoons(withMinorMoonsSwitch.isChecked());
        }
        else if (view == overrideJupiterGRSSwitch)
        {
            // Turning the override on keeps an existing override if one is stored; otherwise it
            // seeds the override with the computed longitude, converted from radians to degrees,
            // for the chart's current Julian date. Turning it off stores the sentinel
            // kJupiterGRSLongitudeUseCalculated. The detail text shows the resulting longitude in
            // both cases. For example, with a stored override of 200, enabling keeps 200; with
            // only the sentinel stored, enabling stores the computed value.
            boolean overrideJupiterGRS = overrideJupiterGRSSwitch.isChecked();
            float jupiterGRSLongitude = (float) AstroLib.RAD_TO_DEG(AstroLib.AAJupiterGRSLongitude(SkyChart.getJulianDate()));
            if (overrideJupiterGRS)
            {
                float jupGRSOverride = SkyChart.getJupiterGRSLongitudeOverride();
                if (jupGRSOverride != SkyChart.kJupiterGRSLongitudeUseCalculated)
                    jupiterGRSLongitude = jupGRSOverride;
                SkyChart.setJupiterGRSLongitudeOverride(jupiterGRSLongitude);
            }
            else
            {
                SkyChart.setJupiterGRSLongitudeOverride(SkyChart.kJupiterGRSLongitudeUseCalculated);
            }
            jupiterGRSDisclosureVH.itemView.setEnabled(overrideJupiterGRS);
            jupiterGRSDisclosureVH.text.setEnabled(overrideJupiterGRS);
            jupiterGRSDisclosureVH.detailText.setEnabled(overrideJupiterGRS);
            jupiterGRSDisclosureVH.detailText.setText(String.format(getString(R.string.setsolar_jupiterGRSLongitudeFormat), jupiterGRSLongitude));
        }
        else if (view == jupiterGRSDisclosureVH.itemView)
        {
            // Checked again here even though the row is disabled while the override is off, so the
            // editor never opens without an override.
            boolean overrideJupiterGRS = overrideJupiterGRSSwitch.isChecked();
            if (overrideJupiterGRS)
            {
                LiveAdjustFragment fragment = new LiveAdjustFragment();
                fragment.propertyName = LiveAdjustFragment.JUPITER_GRS_LONGITUDE_OVERRIDE_KEY;
                fragment.title = getString(R.string.setsolar_jupiterGRSLongitude);
                CommonFragment.addFragment(fragment, containerResourceID);
            }
        }
        else if (view == showAsteroidsSwitch)
        {
            SkyChart.setDrawAsteroids(showAsteroidsSwitch.isChecked());
        }
        else if (view == showCometsSwitch)
        {
            SkyChart.setDrawComets(showCometsSwitch.isChecked());
        }
        else if (view == showSatellitesSwitch)
        {
            SkyChart.setDrawSatellites(showSatellitesSwitch.isChecked());
        }
        else if (view == withMinorBodyNamesSwitch)
        {
            SkyChart.setDrawMinorBodyLabels(withMinorBodyNamesSwitch.isChecked());
        }
        else if (view == withPlanetOrbitsSwitch)
        {
            SkyChart.setDrawPlanetOrbits(withPlanetOrbitsSwitch.isChecked());
        }
        else if (view == withMoonOrbitsSwitch)
        {
            SkyChart.setDrawMoonOrbits(withMoonOrbitsSwitch.isChecked());
        }
        else if (view == withOrbitIfSelectedSwitch)
        {
            SkyChart.setDrawSelectedObjectOrbit(withOrbitIfSelectedSwitch.isChecked());
        }
        else if (view == withPathIfSelectedSwitch)
        {
            SkyChart.setDrawSelectedObjectPath(withPathIfSelectedSwitch.isChecked());
        }
        else if (view == showShadowCirclesSwitch)
        {
            SkyChart.setDrawEarthMoonShadowCircles(showShadowCirclesSwitch.isChecked());
        }
        else if (view == magLimitVH.itemView)
        {
            LiveAdjustFragment fragment = new LiveAdjustFragment();
            // Each numeric row hands LiveAdjustFragment the property name as a string plus a
            // title, then pushes it into the same container. onResume refreshes the detail text
            // when this screen returns.
            fragment.propertyName = "planetMagnitudeLimit";
            fragment.title = getString(R.string.setsolar_planetmagnitudelimit);
            CommonFragment.addFragment(fragment, containerResourceID);

        }
        else if (view == planetScaleVH.itemView)
        {
            LiveAdjustFragment fragment = new LiveAdjustFragment();
            fragment.propertyName = "planetMagnification";
            fragment.title = getString(R.string.setsolar_planetmagnification);
            CommonFragment.addFragment(fragment, containerResourceID);

        }
        else if (view == moonScaleVH.itemView)
        {
            LiveAdjustFragment fragment = new LiveAdjustFragment();
            fragment.propertyName = "moonMagnification";
            fragment.title = getString(R.string.setsolar_moonmagnification);
            CommonFragment.addFragment(fragment, containerResourceID);
        }

        else if (view == autoUpdateOrbitalElementsSwitch)
        {
            // Persists auto-update to the default shared preferences; apply() writes in the
            // background.
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putBoolean("AutoUpdateOrbitalElementsKey", autoUpdateOrbitalElementsSwitch.isChecked());

            //adjust wifi only
            if (!autoUpdateOrbitalElementsSwitch.isChecked())
            {
                editor.putBoolean("AutoUpdateOrbitalElementsWifiOnlyKey", false);
                autoUpdateOrbitalElementsWifiOnlySwitch.setChecked(false);
            }
            // Disables the Wi-Fi-only switch now that auto-update may be off.
            enableButtons();
            editor.apply();
        }
        else if (view == autoUpdateOrbitalElementsWifiOnlySwitch)
        {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putBoolean("AutoUpdateOrbitalElementsWifiOnlyKey", autoUpdateOrbitalElementsWifiOnlySwitch.isChecked());

            editor.apply();
        }
        else if (view == updateOrbitalElementsBtn)
        {
            // The button goes through the same guards as any update: an update already running is
            // ignored, and missing assets produce an alert.
            updateOrbitalElements();
        }



    }
    //end View.OnClickListener



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The help file name is set before the view is inflated, alongside the rest of this
        // screen's setup.
        this.helpFilename = "Solar System.html";
        mainView = inflater.inflate(R.layout.settings_solarsystem, container, false);
        installCustomTitle(getString(R.string.setsolar_solarsystemtitle));


        showLunarFeatureOutlinesSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsSolarSystem_showLunarFeatureOutlines);
        // The disclosure rows are built from included layouts through SSViewHolder, which exposes
        // the row plus its two text views.
        lunarSurfaceDisclosureVH = new SSViewHolder(mainView.findViewById(R.id.settingsSolarSystem_lunarSurfaceFeatures));
        lunarSurfaceDisclosureVH.text.setText(R.string.setsolar_lunarfeatures);
        lunarSurfaceDisclosureVH.detailText.setText("");
        showPlanetsSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsSolarSystem_showPlanets);
        withGridsSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsSolarSystem_withGrids);
        withAxesSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsSolarSystem_withAxes);
        withPhasesSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsSolarSystem_withPhases);
        withAtmospheresSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsSolarSystem_withAtmospheres);
        advancedAtmospheresSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsSolarSystem_advancedAtmospheres);
        withSurfacesSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsSolarSystem_withSurfaces);
        as3DSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsSolarSystem_as3D);
        withSurfaceFeaturesSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsSolarSystem_withSurfaceFeatures);
        withNamesSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsSolarSystem_withNames);
        withMinorMoonsSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsSolarSystem_withMinorMoons);
        overrideJupiterGRSSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsSolarSystem_overrideJupiterGRS);
        jupiterGRSDisclosureVH = new SSViewHolder(mainView.findViewById(R.id.settingsSolarSystem_jupiterGRSLongitude));
        jupiterGRSDisclosureVH.text.setText(R.string.setsolar_jupiterGRSLongitude);
        showAsteroidsSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsSolarSystem_showAsteroids);
        showCometsSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsSolarSystem_showComets);
        showSatellitesSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsSolarSystem_showSatellites);
        withMinorBodyNamesSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsSolarSystem_withMinorBodyNames);
        withPlanetOrbitsSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsSolarSystem_withOrbits);
        withMoonOrbitsSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsSolarSystem_withMoonOrbits);
        withOrbitIfSelectedSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsSolarSystem_withOrbitIfSelected);
        withPathIfSelectedSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsSolarSystem_withPathIfSelected);
        showShadowCirclesSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsSolarSystem_showShadowCircles);
        magLimitVH = new SSViewHolder(mainView.findViewById(R.id.settingsSolarSystem_magnitudeLimit));
        planetScaleVH = new SSViewHolder(mainView.findViewById(R.id.settingsSolarSystem_planetMagnification));
        moonScaleVH = new SSViewHolder(mainView.findViewById(R.id.settingsSolarSystem_moonMagnification));
        autoUpdateOrbitalElementsSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsSolarSystem_autoUpdateElements);
        autoUpdateOrbitalElementsWifiOnlySwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsSolarSystem_updateElementsWifiOnly);
        updateOrbitalElementsBtn = (Button) mainView.findViewById(R.id.settingsSolarSystem_updateOrbitalElements);
        lastUpdateTimeLabel = (TextView) mainView.findViewById(R.id.settingsSolarSystem_lastUpdateTime);



        // Every widget handled in onClick must be registered here, or its branch never runs.
        showLunarFeatureOutlinesSwitch.setOnClickListener(this);
        showPlanetsSwitch.setOnClickListener(this);
        withGridsSwitch.setOnClickListener(this);
        withAxesSwitch.setOnClickListener(this);
        withPhasesSwitch.setOnClickListener(this);
        withAtmospheresSwitch.setOnClickListener(this);
        advancedAtmospheresSwitch.setOnClickListener(this);
        withSurfacesSwitch.setOnClickListener(this);
        as3DSwitch.setOnClickListener(this);
        withSurfaceFeaturesSwitch.setOnClickListener(this);
        withNamesSwitch.setOnClickListener(this);
        withMinorMoonsSwitch.setOnClickListener(this);
        overrideJupiterGRSSwitch.setOnClickListener(this);
        jupiterGRSDisclosureVH.itemView.setOnClickListener(this);
        showAsteroidsSwitch.setOnClickListener(this);
        showCometsSwitch.setOnClickListener(this);
        showSatellitesSwitch.setOnClickListener(this);
        withMinorBodyNamesSwitch.setOnClickListener(this);
        showShadowCirclesSwitch.setOnClickListener(this);
        withPlanetOrbitsSwitch.setOnClickListener(this);
        withMoonOrbitsSwitch .setOnClickListener(this);
        withOrbitIfSelectedSwitch.setOnClickListener(this);
        withPathIfSelectedSwitch.setOnClickListener(this);

        magLimitVH.itemView.setOnClickListener(this);
        magLimitVH.text.setText(R.string.setsolar_planetmagnitudelimit);
        planetScaleVH.itemView.setOnClickListener(this);
        planetScaleVH.text.setText(R.string.setsolar_planetmagnification);
        moonScaleVH.itemView.setOnClickListener(this);
        moonScaleVH.text.setText(R.string.setsolar_moonmagnification);
        autoUpdateOrbitalElementsSwitch.setOnClickListener(this);
        autoUpdateOrbitalElementsWifiOnlySwitch.setOnClickListener(this);
        updateOrbitalElementsBtn.setOnClickListener(this);

        // If a download is already running when the view is rebuilt, the button shows the updating
        // text and this fragment takes over as the callback. The saved label then comes from the
        // freshly inflated button.
        if (ElementsDownloader.updatingOrbitData)
        {
            prepareBtnForUpdate();
        }


        lunarSurfaceDisclosureVH.itemView.setOnClickListener(this);

        // Lite and Portal hide the detailed planet, orbit and brightness rows. Portal keeps the
        // update button and last-update label, while Lite hides them as well. Plus hides only the
        // minor-moons switch.
        if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL)
        {
            showLunarFeatureOutlinesSwitch.setVisibility(View.GONE);
            lunarSurfaceDisclosureVH.itemView.setVisibility(View.GONE);
            withAxesSwitch.setVisibility(View.GONE);
            withAtmospheresSwitch.setVisibility(View.GONE);
            advancedAtmospheresSwitch.setVisibility(View.GONE);
            as3DSwitch.setVisibility(View.GONE);
            withSurfaceFeaturesSwitch.setVisibility(View.GONE);
            withMinorMoonsSwitch.setVisibility(View.GONE);
            overrideJupiterGRSSwitch.setVisibility(View.GONE);
            jupiterGRSDisclosureVH.itemView.setVisibility(View.GONE);

            mainView.findViewById(R.id.settingsSolarSystem_orbitAndPathHeader).setVisibility(View.GONE);
            withPlanetOrbitsSwitch.setVisibility(View.GONE);
            withMoonOrbitsSwitch.setVisibility(View.GONE);
            withOrbitIfSelectedSwitch.setVisibility(View.GONE);
            withPathIfSelectedSwitch.setVisibility(View.GONE);
            showShadowCirclesSwitch.setVisibility(View.GONE);

            mainView.findViewById(R.id.settingsSolarSystem_brightnessAndSizeHeader).setVisibility(View.GONE);
            magLimitVH.itemView.setVisibility(View.GONE);
            planetScaleVH.itemView.setVisibility(View.GONE);
            moonScaleVH.itemView.setVisibility(View.GONE);

            if (!SkySafariApp.SKY_PORTAL)
            {
                updateOrbitalElementsBtn.setVisibility(View.GONE);
                lastUpdateTimeLabel.setVisibility(View.GONE);
            }


        }
        else if (SkySafariApp.SKY_SAFARI_PLUS)
        {
            withMinorMoonsSwitch.setVisibility(View.GONE);
        }

        // Called last so that lastUpdateTimeLabel is already bound when the label is filled.
        updateLastUpdateLabel();

        return(mainView);
    }

    @Override
    public void onDestroy()
    {
        // Detaches the callback only when this instance started the download, so a later
        // completion does not call back into a destroyed fragment.
        if (elementsDownloader != null)
        {
            elementsDownloader.setCallback(null);
        }
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {

        super.onResume();

        // The settings object is reread on every resume.
        this.settings = SkySafariActivity.currentInstance.settings;



        // Every resume reloads the widgets from SkyChart, so values changed on pushed sub-screens
        // show up on return. The switches must be set before enableButtons and
        // enableLunarFeatureDisclosure, because those read isChecked.
        this.showLunarFeatureOutlinesSwitch.setChecked(SkyChart.getDrawPlanetOverlays());
        this.showPlanetsSwitch.setChecked(SkyChart.getDrawPlanets());
        this.withGridsSwitch.setChecked(SkyChart.getDrawPlanetGrids());
        this.withAxesSwitch.setChecked(SkyChart.getDrawPlanetAxes());
        this.withPhasesSwitch.setChecked(SkyChart.getPlanetShading() > 0.f);
        this.withAtmospheresSwitch.setChecked(SkyChart.getDrawPlanetAtmospheres());
        this.advancedAtmospheresSwitch.setChecked(SkyChart.getUsePlanetShader());
        this.withSurfacesSwitch.setChecked(SkyChart.getDrawPlanetTextures());
        this.as3DSwitch.setChecked(SkyChart.getDrawPlanetSphere3D());
        this.withSurfaceFeaturesSwitch.setChecked(SkyChart.getDrawPlanetFeatures());
        this.withNamesSwitch.setChecked(SkyChart.getDrawPlanetLabels());
        this.withMinorMoonsSwitch.setChecked(SkyChart.getDrawMinorMoons());

        float jupOverride = SkyChart.getJupiterGRSLongitudeOverride();
        // Any stored value other than the sentinel means an override is active.
        boolean overrideOn = SkyChart.kJupiterGRSLongitudeUseCalculated != jupOverride;
        overrideJupiterGRSSwitch.setChecked(overrideOn);
        jupiterGRSDisclosureVH.itemView.setEnabled(overrideOn);
        jupiterGRSDisclosureVH.text.setEnabled(overrideOn);
        jupiterGRSDisclosureVH.detailText.setEnabled(overrideOn);
        // With the override off, the detail text shows the longitude computed for the current
        // Julian date; with it on, it shows the stored override.
        float jupiterGRSLongitude = !overrideOn ?
                (float) AstroLib.RAD_TO_DEG(AstroLib.AAJupiterGRSLongitude(SkyChart.getJulianDate())) :
                jupOverride;
        jupiterGRSDisclosureVH.detailText.setText(String.format(getString(R.string.setsolar_jupiterGRSLongitudeFormat), jupiterGRSLongitude));



        this.showAsteroidsSwitch.setChecked(SkyChart.getDrawAsteroids());
        this.showCometsSwitch.setChecked(SkyChart.getDrawComets());
        this.showSatellitesSwitch.setChecked(SkyChart.getDrawSatellites());
        this.withMinorBodyNamesSwitch.setChecked(SkyChart.getDrawMinorBodyLabels());
        this.withPlanetOrbitsSwitch.setChecked(SkyChart.getDrawPlanetOrbits());
        this.withMoonOrbitsSwitch.setChecked(SkyChart.getDrawMoonOrbits());

        this.withOrbitIfSelectedSwitch.setChecked(SkyChart.getDrawSelectedObjectOrbit());
        this.withPathIfSelectedSwitch.setChecked(SkyChart.getDrawSelectedObjectPath());

        this.showShadowCirclesSwitch.setChecked(SkyChart.getDrawEarthMoonShadowCircles());



        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);

        // Auto-update defaults to on when nothing is stored. Wi-Fi-only is shown checked only
        // while auto-update is also checked.
        autoUpdateOrbitalElementsSwitch.setChecked(sharedPreferences.getBoolean("AutoUpdateOrbitalElementsKey", true));

        autoUpdateOrbitalElementsWifiOnlySwitch.setChecked
                (autoUpdateOrbitalElementsSwitch.isChecked() && sharedPreferences.getBoolean("AutoUpdateOrbitalElementsWifiOnlyKey", false));

        enableButtons();
        enableLunarFeatureDisclosure();

        float magLimit = SkyChart.getSolarSystemMagnitudeLimit();
        // Limits of 25 or more read as unlimited. For example, 25.0 shows the unlimited text,
        // while 24.5 goes through the format string.
        if (magLimit >= 25.f)
            magLimitVH.detailText.setText(R.string.setsolar_magnitudelimitunlimited);
        else
            magLimitVH.detailText.setText(String.format(getString(R.string.setsolar_setmagnitudelimitformat), magLimit));

        // The planet and moon magnifications come from SkyChart and are shown through their own
        // format strings.
        float size = SkyChart.getPlanetMagnification();
        planetScaleVH.detailText.setText(String.format(getString(R.string.setsolar_setplanetmagnificationformat), size));

        size = SkyChart.getMoonMagnification();
        moonScaleVH.detailText.setText(String.format(getString(R.string.setsolar_setmoonmagnificationformat), size));


    }

}
