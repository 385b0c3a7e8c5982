/*
 * Settings screen for the horizon that SkyChart draws. It turns the horizon on or off, picks its
 * style, toggles cardinal points, daylight and glow, selects a panorama image and opens a live
 * adjuster for horizon altitude. onCreateView finds the controls and builds the panorama buttons,
 * onResume copies SkyChart's current values into them, and onClick writes each change straight
 * back to SkyChart. Panorama buttons come first from bundled PNG assets under SkyImages/Horizons/
 * and then from valid files in the panoramas directory. Opening the altitude adjuster switches to
 * horizon coordinates and sets a flag, and restoreHorizon undoes that on the next resume.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.material.materialswitch.MaterialSwitch;

import java.io.File;
import java.util.ArrayList;

public class SettingsHorizonAndSkyFragment extends    CustomTitleFragment
                                           implements Constants,
                                                      View.OnClickListener
{
    private Settings         settings;
    private MaterialSwitch    showHorizonAndSkySwitch;
    private RadioButton      asTransparentLineRB;
    private RadioButton      asTranslucentAreaRB;
    private RadioButton      asOpaqueAreRB;
    private RadioButton      asPanoramicImageRB;
    private MaterialSwitch    showCardinalPointsSwitch;
    private MaterialSwitch    showDaylightSwitch;
    private MaterialSwitch    showHorizonGlowSwitch;
    private RadioGroup       panoramaRadioGroup;
    /**
     * Wraps the horizon altitude row; its itemView takes clicks, text holds the label and
     * detailText shows the current altitude.
     */
    private SSViewHolder     setHorizonAltitudeBtn;
    /**
     * Bare file names of the bundled PNG panoramas; onClick uses this length to tell standard
     * buttons from custom ones by child index.
     */
    private String[]         stdPanoramas;
    /**
     * Raw listing of the panoramas directory, which can be null because File.list returns null
     * when the directory cannot be read.
     */
    private String[]         customPanoramas;
    
    /**
     * True from the altitude row click until the next restoreHorizon, so the coordinate and
     * horizon line changes are undone only once.
     */
    private boolean          doingHorizonElevation;
    /**
     * -1 means the display was already in horizon coordinates and restoreHorizon must leave the
     * coordinate system alone.
     */
    private int              oldDisplayCoordSystem;
    
    private void enableButtons()
    {
        boolean enable;
        
        // The master switch gates every other control, including the altitude row, so they are
        // disabled while the horizon is hidden.
        enable = showHorizonAndSkySwitch.isChecked();
        asTransparentLineRB.setEnabled(enable);
        asTranslucentAreaRB.setEnabled(enable);
        asOpaqueAreRB.setEnabled(enable);
        asPanoramicImageRB.setEnabled(enable);
        showCardinalPointsSwitch.setEnabled(enable);
        showDaylightSwitch.setEnabled(enable);
        showHorizonGlowSwitch.setEnabled(enable);
        setHorizonAltitudeBtn.setEnabled(enable);
    } // end enableButtons
    
    private void refreshButton(String folder, String pathName)
    {
        String          name;
        ArrayList<View> views;
        RadioButton     button;
        
        // An empty pathName maps to the none-menu-item string; otherwise the label is the file
        // name passed through Utility.removeExtention, and onClick appends ".png" to rebuild it.
        name = pathName.length() > 0 ? Utility.removeExtention(pathName) : getString(R.string.SettingsAmbientSoundNoneMenuItem);
        views = new ArrayList<>();
        // findViewsWithText matches case-insensitive substrings, so the loop below keeps only
        // RadioButtons whose text equals name exactly, walking backward so removals do not skip
        // entries.
        panoramaRadioGroup.findViewsWithText(views, name, View.FIND_VIEWS_WITH_TEXT);
        for (int index = views.size() - 1; index >= 0; index--)
            if (!(views.get(index) instanceof RadioButton) || !name.contentEquals(((RadioButton)views.get(index)).getText()))
                views.remove(index);
        // Reusing an existing button keeps repeated refreshes, once from onCreateView and again on
        // every onResume, from adding duplicates.
        if (views.size() == 0)
        {
            button = new SSRadioButton(getActivity());
            panoramaRadioGroup.addView(button);
            button.setText(name);
            button.setOnClickListener(this);
        } // end if need button
        else
            button = (RadioButton)views.get(0);
        // Standard textures are stored by bare file name and custom ones with the "${Documents}/"
        // prefix, matching the strings onClick passes to setHorizonTexture.
        button.setChecked(SkyChart.getHorizonTexture().equals(folder + pathName));
    } // end refreshButton
    
    private void refreshHorizonList()
    {
        ArrayList<String> names;
        String[]          allImages;
        String            assetPath;
        String            fileName;
        File              customDir;
        
        // The asset listing may return null, in which case no standard panoramas are offered.
        allImages = SkySafariData.getInstance().listAssetsForDir("SkyImages/Horizons/");
        if (allImages != null)
        {
            names = new ArrayList<>();
            for (int index = 0; index < allImages.length; index++)
            {
                assetPath = allImages[index];
                // Keeps only the part after the last slash, so "SkyImages/Horizons/Desert.png"
                // becomes "Desert.png"; hidden files and non-PNG entries are dropped next.
                fileName = assetPath.lastIndexOf("/") >= 0 ? assetPath.substring(assetPath.lastIndexOf("/") + 1) : assetPath;
                if (!fileName.startsWith(".") && fileName.endsWith(".png"))
                    names.add(fileName);
            } // end for index
            stdPanoramas = names.toArray(new String[0]);
        } // end if got list
        else
            stdPanoramas = new String[0];
        
        customDir = Utility.panoramasDir();
        // Creates the panoramas directory when absent; the listing of the new, empty directory
        // then adds no custom buttons.
        if (!customDir.exists())
            customDir.mkdirs();
        customPanoramas = customDir.list();
        
        // stdPanoramas is never null at this point, so standard buttons are always added before
        // custom ones, the order onClick's index test needs.
        if (stdPanoramas != null)
        {
            for (int index = 0; index < stdPanoramas.length; index++)
                refreshButton("", stdPanoramas[index]);
            if (customPanoramas != null)
                for (int index = 0; index < customPanoramas.length; index++)
                    if (SkyChart.isValidHorizonTexture(Utility.panoramasDir() + File.separator + customPanoramas[index]))
                        refreshButton("${Documents}/", customPanoramas[index]);
        } // end if got list
    } // end refreshHorizonList
    
    private void restoreHorizon()
    {
        if (doingHorizonElevation)
        {
            // The flag is cleared first so later resumes do nothing until the altitude row is
            // clicked again.
            doingHorizonElevation = false;
            if (oldDisplayCoordSystem >= 0)
                SkyChart.setCoordinates(oldDisplayCoordSystem);
            // Turns off the horizon line that onClick forced on for the textured style.
            if (SkyChart.getHorizonStyle() == kHorizonTextured)
                SkyChart.setDrawHorizonLine(false);
        } // end if doing horizon elevation adjust
    } // end restoreHorizon
    
    public void onClick(View view)
    {
        int    count;
        String name;
        
        if (view == showHorizonAndSkySwitch)
        {
            SkyChart.setDrawHorizon(showHorizonAndSkySwitch.isChecked());
            enableButtons();
            // SettingsMainFragment.updateIfNeeded follows the on/off and style changes only, not
            // the three toggles below.
            SettingsMainFragment.updateIfNeeded();
        } // end if turn horizon on or off
        else if (view == asTransparentLineRB)
        {
            SkyChart.setHorizonStyle(kHorizonTransparent);
            SettingsMainFragment.updateIfNeeded();
        } // end if as transparent line
        else if (view == asTranslucentAreaRB)
        {
            SkyChart.setHorizonStyle(kHorizonTranslucent);
            SettingsMainFragment.updateIfNeeded();
        } // end if as translucent area
        else if (view == asOpaqueAreRB)
        {
            SkyChart.setHorizonStyle(kHorizonOpaque);
            SettingsMainFragment.updateIfNeeded();
        } // end if as opaque area
        else if (view == asPanoramicImageRB)
        {
            SkyChart.setHorizonStyle(kHorizonTextured);
            SettingsMainFragment.updateIfNeeded();
        } // end if as panoramic image
        else if (view == showCardinalPointsSwitch)
            SkyChart.setHorizonCardinalPoints(showCardinalPointsSwitch.isChecked());
        else if (view == showDaylightSwitch)
            SkyChart.setDrawDaylight(showDaylightSwitch.isChecked());
        else if (view == showHorizonGlowSwitch)
            SkyChart.setHorizonGlow(showHorizonGlowSwitch.isChecked());
        else if (view == setHorizonAltitudeBtn.itemView)
        {
            LiveAdjustFragment    fragment;
            
            // Remembers the previous coordinate system only if it differs from horizon
            // coordinates; otherwise -1 tells restoreHorizon not to change it.
            oldDisplayCoordSystem = -1;
            if (SkyChart.getCoordinates() != kHorizon)
            {
                oldDisplayCoordSystem = SkyChart.getCoordinates();
                SkyChart.setCoordinates(kHorizon);
            } // end if need to switch to alt-az
            // In textured style the horizon line is forced on while adjusting; restoreHorizon
            // turns it off again.
            if (SkyChart.getHorizonStyle() == kHorizonTextured)
                SkyChart.setDrawHorizonLine(true);
            doingHorizonElevation = true;
            
            fragment = new LiveAdjustFragment();
            fragment.propertyName = "horizonAltitude";
            fragment.title = getString(R.string.sethorizon_horizonaltitude);
            // After the adjuster closes, onResume rereads the altitude into detailText and calls
            // restoreHorizon.
            CommonFragment.addFragment(fragment, containerResourceID);
        } // end if show horizon elevation
        else
        { // only check this if got here
            // Any other clicked view should be a panorama button, so it is located by identity to
            // get its child index.
            count = panoramaRadioGroup.getChildCount();
            for (int index = 0; index < count; index++)
                if (panoramaRadioGroup.getChildAt(index) == view)
                {
                    name = ((RadioButton)view).getText() + ".png";
                    // With two standard images, a click on the child at index 3 labelled "Lake"
                    // stores "${Documents}/Lake.png"; a click on index 0 labelled "Desert" stores
                    // "Desert.png".
                    SkyChart.setHorizonTexture(index >= stdPanoramas.length ? "${Documents}/" + name : name);
                    break;
                } // end if found button
        } // end else got here legitimately
    } // end onClick
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Names the help page shown for this screen.
        helpFilename = "Horizon & Sky.html";
        
        mainView = inflater.inflate(R.layout.settings_horizonandsky, container, false);
        installCustomTitle(getString(R.string.sethorizon_horizonsky));
        
        showHorizonAndSkySwitch = (MaterialSwitch)mainView.findViewById(R.id.settingsHorizonAndSky_showHorizonAndSky);
        asTransparentLineRB = (RadioButton)mainView.findViewById(R.id.settingsHorizonAndSky_asTransparentLine);
        asTranslucentAreaRB = (RadioButton)mainView.findViewById(R.id.settingsHorizonAndSky_asTranslucentArea);
        asOpaqueAreRB = (RadioButton)mainView.findViewById(R.id.settingsHorizonAndSky_asOpaqueArea);
        asPanoramicImageRB = (RadioButton)mainView.findViewById(R.id.settingsHorizonAndSky_asPanoramicImage);
        showCardinalPointsSwitch = (MaterialSwitch)mainView.findViewById(R.id.settingsHorizonAndSky_showCardinalPoints);
        showDaylightSwitch = (MaterialSwitch)mainView.findViewById(R.id.settingsHorizonAndSky_showDaylight);
        showHorizonGlowSwitch = (MaterialSwitch)mainView.findViewById(R.id.settingsHorizonAndSky_showHorizonGlow);
        panoramaRadioGroup = (RadioGroup)mainView.findViewById(R.id.settingsHorizonAndSky_panoramaGroup);
        setHorizonAltitudeBtn = new SSViewHolder(mainView.findViewById(R.id.settingsHorizonAndSky_horizonAltitude));
        setHorizonAltitudeBtn.text.setText(R.string.sethorizon_horizonaltitude);
        
        showHorizonAndSkySwitch.setOnClickListener(this);
        showHorizonAndSkySwitch.setOnClickListener(this);
        asTransparentLineRB.setOnClickListener(this);
        asTranslucentAreaRB.setOnClickListener(this);
        asOpaqueAreRB.setOnClickListener(this);
        asPanoramicImageRB.setOnClickListener(this);
        showCardinalPointsSwitch.setOnClickListener(this);
        showDaylightSwitch.setOnClickListener(this);
        showHorizonGlowSwitch.setOnClickListener(this);
        setHorizonAltitudeBtn.itemView.setOnClickListener(this);
        
        // Lite and SkyPortal builds hide the altitude row, so its handler cannot be reached there.
        if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL)
        {
            setHorizonAltitudeBtn.itemView.setVisibility(View.GONE);
        } // end if hide horizon altitude setting
        
        // Builds the panorama buttons here; onResume refreshes again and reuses them.
        refreshHorizonList();
        
        return mainView;
    } // end onCreateView
    
    public void onPause()
    {
        super.onPause();
    } // end onPause    
    
    public void onResume()
    {
        super.onResume();
        
        settings = SkySafariActivity.currentInstance.settings;
        
        // Every control is reloaded from SkyChart on each resume, so values changed elsewhere,
        // including by the altitude adjuster, are shown.
        showHorizonAndSkySwitch.setChecked(SkyChart.getDrawHorizon());
        showCardinalPointsSwitch.setChecked(SkyChart.getHorizonCardinalPoints());
        showDaylightSwitch.setChecked(SkyChart.getDrawDaylight());
        showHorizonGlowSwitch.setChecked(SkyChart.getHorizonGlow());
        asTransparentLineRB.setChecked(SkyChart.getHorizonStyle() == kHorizonTransparent);
        asTranslucentAreaRB.setChecked(SkyChart.getHorizonStyle() == kHorizonTranslucent);
        asOpaqueAreRB.setChecked(SkyChart.getHorizonStyle() == kHorizonOpaque);
        asPanoramicImageRB.setChecked(SkyChart.getHorizonStyle() == kHorizonTextured);
        // enableButtons must follow setting the master switch, because it reads that switch's
        // checked state.
        enableButtons();
        
        refreshHorizonList();
        
        // SkyChart keeps the horizon altitude in radians; it is converted to degrees for the
        // format string.
        setHorizonAltitudeBtn.detailText.setText(String.format(getString(R.string.sethorizon_horizonaltitudeformat), Double.valueOf(AstroLib.RAD_TO_DEG(SkyChart.getHorizonAltitude()))));
        
        // Runs last, after the altitude has been read; on a resume that did not follow the
        // adjuster the flag is false and nothing changes.
        restoreHorizon();
    } // end onResume
} // end SettingsHorizonAndSkyFragment class definition
