package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks the ambient sound that plays behind the chart: "None", the bundled sounds, then sound
 * files the user put in the documents folder. Picking a row stores it in the settings, which also
 * starts (or stops) the sound.
 */
public class SettingsAmbientSoundFragment extends    CustomTitleFragment
                                          implements Constants,
                                                     View.OnClickListener
{
    /** Prefix of a stored name that lives in the documents folder rather than in the assets. */
    static final String DOCUMENTS_PREFIX = "${Documents}/";

    private Settings   settings;
    private RadioGroup soundRadioGroup;

    private static boolean isSoundFile(String name)
    {
        String lower = name.toLowerCase();
        return !lower.startsWith(".") && (lower.endsWith(".mp3") || lower.endsWith(".m4a"));
    }

    /**
     * Adds the button for one stored name, or reuses the one already there, and checks it when it
     * is the current sound. The stored name is kept as the button's tag.
     */
    private void refreshButton(String storedName)
    {
        RadioButton button = soundRadioGroup.findViewWithTag(storedName);
        if (button == null)
        {
            String fileName = storedName.startsWith(DOCUMENTS_PREFIX) ? storedName.substring(DOCUMENTS_PREFIX.length()) : storedName;
            button = new SSRadioButton(getActivity());
            button.setTag(storedName);
            button.setText(storedName.length() > 0 ? Utility.removeExtention(fileName) : getString(R.string.SettingsAmbientSoundNoneMenuItem));
            button.setOnClickListener(this);
            soundRadioGroup.addView(button);
        } // end if need button
        button.setChecked(settings != null && settings.getAmbientSound().equals(storedName));
    } // end refreshButton

    /**
     * Lists "None" first, then the bundled sounds, then the user's own sound files, each group in
     * name order.
     */
    private void refreshSoundList()
    {
        refreshButton("");

        String[] allSounds = SkySafariData.getInstance().listAssetsForDir(AmbientSoundMgr.AMBIENT_SOUNDS_DIR);
        if (allSounds != null)
        {
            ArrayList<String> names = new ArrayList<>();
            for (String path : allSounds)
            {
                // Keep only the file name after the last "/".
                String name = path.lastIndexOf("/") >= 0 ? path.substring(path.lastIndexOf("/") + 1) : path;
                if (isSoundFile(name))
                    names.add(name);
            } // end for path
            String[] stdSounds = names.toArray(new String[0]);
            Arrays.sort(stdSounds);
            for (String name : stdSounds)
                refreshButton(name);
        } // end if got list

        String docsDir = Utility.getDocsDir();
        if (docsDir != null)
        {
            String[] customSounds = new File(docsDir).list();
            if (customSounds != null)
            {
                Arrays.sort(customSounds);
                for (String name : customSounds)
                    if (isSoundFile(name) && new File(docsDir, name).isFile())
                        refreshButton(DOCUMENTS_PREFIX + name);
            } // end if got list
        } // end if have documents
    } // end refreshSoundList

    public void onClick(View view)
    {
        Object tag = view.getTag();
        if (tag instanceof String && settings != null)
        {
            settings.setAmbientSound((String) tag);
            SettingsMainFragment.updateIfNeeded();
        } // end if sound button
    } // end onClick

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        helpFilename = "Appearance.html";

        mainView = inflater.inflate(R.layout.settings_ambient_sound, container, false);
        installCustomTitle(getString(R.string.SettingsAmbientSoundFragmentTitle));

        soundRadioGroup = (RadioGroup) mainView.findViewById(R.id.settingsAmbientSound_soundGroup);

        settings = SkySafariActivity.currentInstance.settings;
        refreshSoundList();

        return mainView;
    } // end onCreateView

    public void onResume()
    {
        super.onResume();

        // The sound may have been changed elsewhere (a loaded settings file) while hidden.
        settings = SkySafariActivity.currentInstance.settings;
        refreshSoundList();
    } // end onResume
} // end SettingsAmbientSoundFragment class definition
