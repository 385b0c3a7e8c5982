/*
 * Builds and drives the Milky Way settings screen. onCreateView inflates the layout, finds a show
 * switch, twelve style radio buttons, an intensity row and a fade switch, and registers this
 * fragment as the click listener for all of them. onResume copies the current SkyChart values into
 * those controls each time the screen is shown. onClick writes each change straight back to
 * SkyChart and then calls SettingsMainFragment.updateIfNeeded. The show switch gates every other
 * control through enableButtons, so enableButtons must run after the switch has been loaded or
 * toggled.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.material.materialswitch.MaterialSwitch;

public class SettingsMilkyWayFragment extends CustomTitleFragment
                                      implements Constants,
                                                 View.OnClickListener {

    private MaterialSwitch showMilkyWaySwitch;
    private RadioButton asFramedOutlineRB;
    private RadioButton asFilledAreaRB;
    private RadioButton asRealisticImageRB;
    private RadioButton asHAlphaImageRB;
    private RadioButton as2MASSInfraredImageRB;
    private RadioButton asIRASInfraredImageRB;
    private RadioButton asWISEInfraredImageRB;
    private RadioButton asPlanckMicrowaveImageRB;
    private RadioButton as408MHzRadioImageRB;
    private RadioButton as21cmRadioImageRB;
    private RadioButton asROSATXRayImageRB;
    private RadioButton asFermiGammaRayImageRB;
    private RadioGroup milkyWayTypeRadioGroup;
    /**
     * Holder for the tappable intensity row: itemView receives the click, text holds the fixed
     * label and detailText shows the current intensity as a percentage.
     */
    private SSViewHolder setMilkyWayIntensityVH;
    private MaterialSwitch fadeInSmallFieldsSwitch;
    private Settings settings;


    /**
     * Reads the show switch once and applies that value to all twelve style buttons, the intensity
     * row and the fade switch. Disabling a control leaves its checked state alone, so turning the
     * Milky Way back on shows the previously chosen style again.
     */
    private void enableButtons() {
        boolean showMilkyWay = showMilkyWaySwitch.isChecked();

        asFramedOutlineRB.setEnabled(showMilkyWay);
        asFilledAreaRB.setEnabled(showMilkyWay);
        asRealisticImageRB.setEnabled(showMilkyWay);
        asHAlphaImageRB.setEnabled(showMilkyWay);
        as2MASSInfraredImageRB.setEnabled(showMilkyWay);
        asIRASInfraredImageRB.setEnabled(showMilkyWay);
        asWISEInfraredImageRB.setEnabled(showMilkyWay);
        asPlanckMicrowaveImageRB.setEnabled(showMilkyWay);
        as408MHzRadioImageRB.setEnabled(showMilkyWay);
        as21cmRadioImageRB.setEnabled(showMilkyWay);
        asROSATXRayImageRB.setEnabled(showMilkyWay);
        asFermiGammaRayImageRB.setEnabled(showMilkyWay);
        setMilkyWayIntensityVH.setEnabled(showMilkyWay);
        fadeInSmallFieldsSwitch.setEnabled(showMilkyWay);
    }

    @Override
    public void onClick(View view) {
        // A switch has already flipped its checked state when its click listener runs, so
        // isChecked here is the new value the user chose.
        if (view == showMilkyWaySwitch) {
            SkyChart.setDrawMilkyWay(showMilkyWaySwitch.isChecked());
            // Without this call the dependent controls would keep the enabled state of the old
            // switch value.
            enableButtons();
        } else if (view == asFramedOutlineRB) {
            SkyChart.setMilkyWayStyle(kMilkyWayFramed);
        } else if (view == asFilledAreaRB) {
            SkyChart.setMilkyWayStyle(kMilkyWayFilled);
        } else if (view == asRealisticImageRB) {
            SkyChart.setMilkyWayStyle(kMilkyWayRealistic);
        } else if (view == asHAlphaImageRB) {
            SkyChart.setMilkyWayStyle(kMilkyWayHAlphaFinkbeiner);
        } else if (view == as2MASSInfraredImageRB) {
            SkyChart.setMilkyWayStyle(kMilkyWayInfrared2MASS);
        } else if (view == asIRASInfraredImageRB) {
            SkyChart.setMilkyWayStyle(kMilkyWayInfraredIRAS);
        } else if (view == asWISEInfraredImageRB) {
            SkyChart.setMilkyWayStyle(kMilkyWayInfraredWISE);
        } else if (view == asPlanckMicrowaveImageRB) {
            SkyChart.setMilkyWayStyle(kMilkyWayMicrowaveCMBPlanck);
        } else if (view == as408MHzRadioImageRB) {
            SkyChart.setMilkyWayStyle(kMilkyWayRadioHaslam);
        } else if (view == as21cmRadioImageRB) {
            SkyChart.setMilkyWayStyle(kMilkyWayRadioLAB);
        } else if (view == asROSATXRayImageRB) {
            SkyChart.setMilkyWayStyle(kMilkyWayXRayROSAT);
        } else if (view == asFermiGammaRayImageRB) {
            SkyChart.setMilkyWayStyle(kMilkyWayGammaRayFermi);
        } else if (view == setMilkyWayIntensityVH.itemView) {
            LiveAdjustFragment frag = new LiveAdjustFragment();
            frag.propertyName = "milkyWayIntensity";
            frag.title = getString(R.string.setmilky_milkywayintensity);
            CommonFragment.addFragment(frag, containerResourceID);
        } else if (view == fadeInSmallFieldsSwitch) {
            SkyChart.setMilkyWayFadesInSmallFields(fadeInSmallFieldsSwitch.isChecked());
        }

        // This runs after every click, including a click on a view that matches none of the
        // branches above.
        SettingsMainFragment.updateIfNeeded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        /* identify which HTML file corresponds to the help for this screen */
        helpFilename = "Milky Way.html";

        // attachToRoot is false because the returned view is attached to the container by the
        // fragment system, not here.
        mainView = inflater.inflate(R.layout.settings_milkyway,
                                    container, false);

        // Add the custom title object to this screen
        installCustomTitle(getString(R.string.setmilky_title));

        // Get references to widgets

        showMilkyWaySwitch             = (MaterialSwitch) mainView.findViewById(R.id.settingsMilkyWay_showMilkyWay);
        // Each cast assumes the layout id refers to a RadioButton; a different widget type for the
        // id throws ClassCastException while the screen is being created.
        asFramedOutlineRB     = (RadioButton) mainView.findViewById(R.id.settingsMilkyWay_asFramedOutline);
        asFilledAreaRB        = (RadioButton) mainView.findViewById(R.id.settingsMilkyWay_asFilledArea);
        asRealisticImageRB    = (RadioButton) mainView.findViewById(R.id.settingsMilkyWay_asRealisticImage);
        asHAlphaImageRB       = (RadioButton) mainView.findViewById(R.id.settingsMilkyWay_asHAlphaImage);
        as2MASSInfraredImageRB = (RadioButton) mainView.findViewById(R.id.settingsMilkyWay_as2MASSInfraredImage);
        asIRASInfraredImageRB = (RadioButton) mainView.findViewById(R.id.settingsMilkyWay_asIRASInfraredImage);
        asWISEInfraredImageRB = (RadioButton) mainView.findViewById(R.id.settingsMilkyWay_asWISEInfraredImage);
        asPlanckMicrowaveImageRB = (RadioButton) mainView.findViewById(R.id.settingsMilkyWay_asPlanckMicrowaveImage);
        as408MHzRadioImageRB  = (RadioButton) mainView.findViewById(R.id.settingsMilkyWay_as408MHzRadioImage);
        as21cmRadioImageRB    = (RadioButton) mainView.findViewById(R.id.settingsMilkyWay_as21cmRadioImage);
        asROSATXRayImageRB    = (RadioButton) mainView.findViewById(R.id.settingsMilkyWay_asROSATXRayImage);
        asFermiGammaRayImageRB = (RadioButton) mainView.findViewById(R.id.settingsMilkyWay_asFermiGammaRayImage);
        milkyWayTypeRadioGroup = (RadioGroup) mainView.findViewById(R.id.settingsMilkyWay_milkyWayTypeGroup);

        // SSViewHolders
        setMilkyWayIntensityVH = new SSViewHolder(mainView.findViewById(R.id.settingsMilkyWay_setIntensity));

        fadeInSmallFieldsSwitch = (MaterialSwitch) mainView.findViewById(R.id.settingsMilkyWay_fadeInSmallFields);

        // Register ourselves as the listener for user controls
        showMilkyWaySwitch.setOnClickListener(this);
        // All controls share this one listener; onClick tells them apart by comparing object
        // identity with the stored fields.
        asFramedOutlineRB.setOnClickListener(this);
        asFilledAreaRB.setOnClickListener(this);
        asRealisticImageRB.setOnClickListener(this);
        asHAlphaImageRB.setOnClickListener(this);
        as2MASSInfraredImageRB.setOnClickListener(this);
        asIRASInfraredImageRB.setOnClickListener(this);
        asWISEInfraredImageRB.setOnClickListener(this);
        asPlanckMicrowaveImageRB.setOnClickListener(this);
        as408MHzRadioImageRB.setOnClickListener(this);
        as21cmRadioImageRB.setOnClickListener(this);
        asROSATXRayImageRB.setOnClickListener(this);
        asFermiGammaRayImageRB.setOnClickListener(this);
        setMilkyWayIntensityVH.itemView.setOnClickListener(this);
        fadeInSmallFieldsSwitch.setOnClickListener(this);

        // set labels
        setMilkyWayIntensityVH.text.setText(R.string.setmilky_intensity);

        // Builds without the SKY_SAFARI_PRO flag keep only the framed, filled and realistic
        // choices; GONE also removes the space the nine hidden buttons would take. The hidden
        // buttons are still enabled and checked in the same way as the others.
        if (SkySafariApp.SKY_SAFARI_PRO == false) {
            asHAlphaImageRB.setVisibility(View.GONE);
            as2MASSInfraredImageRB.setVisibility(View.GONE);
            asIRASInfraredImageRB.setVisibility(View.GONE);
            asWISEInfraredImageRB.setVisibility(View.GONE);
            asPlanckMicrowaveImageRB.setVisibility(View.GONE);
            as408MHzRadioImageRB.setVisibility(View.GONE);
            as21cmRadioImageRB.setVisibility(View.GONE);
            asROSATXRayImageRB.setVisibility(View.GONE);
            asFermiGammaRayImageRB.setVisibility(View.GONE);
        }

        return mainView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();


        // Settings is fetched again on every resume from the activity's current instance, not
        // cached when the view is created.
        settings = SkySafariActivity.currentInstance.settings;

        // Set controls to current settings
        showMilkyWaySwitch.setChecked(SkyChart.getDrawMilkyWay());
        // A button is checked only when the stored style equals its constant, so at most one of
        // the twelve is checked, and none is if the stored style matches no constant.
        asFramedOutlineRB.setChecked(SkyChart.getMilkyWayStyle() ==
                                     kMilkyWayFramed);
        asFilledAreaRB.setChecked(SkyChart.getMilkyWayStyle() ==
                                  kMilkyWayFilled);
        asRealisticImageRB.setChecked(SkyChart.getMilkyWayStyle() ==
                                      kMilkyWayRealistic);
        asHAlphaImageRB.setChecked(SkyChart.getMilkyWayStyle() ==
                                      kMilkyWayHAlphaFinkbeiner);
        as2MASSInfraredImageRB.setChecked(SkyChart.getMilkyWayStyle() ==
                                          kMilkyWayInfrared2MASS);
        asIRASInfraredImageRB.setChecked(SkyChart.getMilkyWayStyle() ==
                                         kMilkyWayInfraredIRAS);
        asWISEInfraredImageRB.setChecked(SkyChart.getMilkyWayStyle() ==
                                         kMilkyWayInfraredWISE);
        asPlanckMicrowaveImageRB.setChecked(SkyChart.getMilkyWayStyle() ==
                                            kMilkyWayMicrowaveCMBPlanck);
        as408MHzRadioImageRB.setChecked(SkyChart.getMilkyWayStyle() ==
                                        kMilkyWayRadioHaslam);
        as21cmRadioImageRB.setChecked(SkyChart.getMilkyWayStyle() ==
                                      kMilkyWayRadioLAB);
        asROSATXRayImageRB.setChecked(SkyChart.getMilkyWayStyle() ==
                                      kMilkyWayXRayROSAT);
        asFermiGammaRayImageRB.setChecked(SkyChart.getMilkyWayStyle() ==
                                      kMilkyWayGammaRayFermi);

        fadeInSmallFieldsSwitch.setChecked(SkyChart.getMilkyWayFadesInSmallFields());

        // set detail text of the intensity row
        setMilkyWayIntensityVH.detailText.setText(String.format(getString(R.string.generic_intensityformat), SkyChart.getMilkyWayIntensity() * 100.0F));

        // Determine if the controls should be enabled or not
        enableButtons();
    }
}
