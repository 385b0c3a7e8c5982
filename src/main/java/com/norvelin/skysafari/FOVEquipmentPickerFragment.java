/*
 * Shows the user's saved equipment as four radio-button lists and records each tap as the matching
 * selection on fovIndicator. reloadData rebuilds every list from UserData's equipment manager, and
 * addItem checks the button whose item is the one fovIndicator currently holds. onClick maps a
 * tapped button back to an item by its position in its group. That mapping only works because
 * reloadData adds items in a fixed order. After every tap the field-of-view settings are reapplied
 * and all lists are rebuilt, so the checked buttons always come from fovIndicator rather than from
 * RadioGroup state.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norvelin.skysafari.scparse.Equipment;
import com.norvelin.skysafari.scparse.EquipmentBase;
import com.norvelin.skysafari.scparse.FOVIndicator;
import com.norvelin.skysafari.scparse.UserData;

import java.util.ArrayList;

public class
FOVEquipmentPickerFragment
    extends CustomTitleFragment
    implements View.OnClickListener
{
    /**
     * Put in front of every equipment name so the label sits a little away from the radio circle.
     */
    private static final String PADDING = "    ";

    /**
     * Read by addItem for every button and written by onClick, so it must be assigned before
     * onResume triggers the first reloadData.
     */
    FOVIndicator fovIndicator;

    private RadioGroup scopeBinosAndFindersGroup;
    private RadioGroup eyepiecesAndCamerasGroup;
    private RadioGroup guideChipsGroup;
    private RadioGroup barlowsAndReducersGroup;

    /**
     * Creates one radio button for eq, adds it to the end of the group, and checks it only when eq
     * is the same object that fovIndicator holds for that equipment type. Types not listed here
     * get a button that is never checked.
     */
    private void addItem(Equipment eq, RadioGroup into)
    {
        SSRadioButton rb = new SSRadioButton(getActivity());
        into.addView(rb);
        rb.setText(PADDING + eq.getName());
        rb.setOnClickListener(this);

        if (eq.getType().equals(EquipmentBase.TYPE_TELESCOPE))
        {
            boolean selected = eq == fovIndicator.getTelescope();
            rb.setChecked(selected);
        }
        else if (eq.getType().equals(EquipmentBase.TYPE_BINOCULARS))
        {
            boolean selected = eq == fovIndicator.getBinoculars();
            rb.setChecked(selected);
        }
        else if (eq.getType().equals(EquipmentBase.TYPE_EYEPIECE))
        {
            boolean selected = eq == fovIndicator.getEyepiece();
            rb.setChecked(selected);
        }
        else if (eq.getType().equals(EquipmentBase.TYPE_CAMERA))
        {
            // Cameras are listed in two groups, so the target group decides whether the button
            // reflects the camera selection or the guide-chip selection.
            if (into == eyepiecesAndCamerasGroup)
            {
                boolean selected = eq == fovIndicator.getCamera();
                rb.setChecked(selected);
            }
            else if (into == guideChipsGroup)
            {
                boolean selected = eq == fovIndicator.getGuideChip();
                rb.setChecked(selected);
            }
        }
        else if (eq.getType().equals(EquipmentBase.TYPE_BARLOW_REDUCER))
        {
            boolean selected = eq == fovIndicator.getBarlowReducer();
            rb.setChecked(selected);
        }
    }

    /**
     * Rebuilds all four groups from scratch. The order of the loops (telescopes before binoculars,
     * eyepieces before cameras) must match the index arithmetic in onClick, or taps would select
     * the wrong item.
     */
    private void reloadData()
    {
        scopeBinosAndFindersGroup.removeAllViews();
        eyepiecesAndCamerasGroup.removeAllViews();
        guideChipsGroup.removeAllViews();
        barlowsAndReducersGroup.removeAllViews();

        // Scopes, binos, and finders
        for (Equipment e: UserData.currentUserData().getEquipmentArrayMgr().getTelescopes())
        {
            addItem(e, scopeBinosAndFindersGroup);
        }
        for (Equipment e: UserData.currentUserData().getEquipmentArrayMgr().getBinoculars())
        {
            addItem(e, scopeBinosAndFindersGroup);
        }

        // For eyepieces and cameras
        for (Equipment e: UserData.currentUserData().getEquipmentArrayMgr().getEyepieces())
        {
            addItem(e, eyepiecesAndCamerasGroup);
        }
        // The same cameras list fills both the camera part of the second group and the guide-chip
        // group, so a guide-chip button's index equals its camera index.
        ArrayList<Equipment> cameras = UserData.currentUserData().getEquipmentArrayMgr().getCameras();
        for (Equipment e: cameras)
        {
            addItem(e, eyepiecesAndCamerasGroup);
        }

        // For guide chips
        for (Equipment e: cameras)
        {
            addItem(e, guideChipsGroup);
        }

        // For barlows and reducers
        for (Equipment e: UserData.currentUserData().getEquipmentArrayMgr().getBarlowReducers())
        {
            addItem(e, barlowsAndReducersGroup);
        }
    }

    public void finish()
    {
    }

    @Override
    public void onClick(View v)
    {
        // The button's position in its group is turned back into a list index. This relies on the
        // lists not having changed since the last reloadData.
        ViewGroup parent = (ViewGroup)v.getParent();
        int index = parent.indexOfChild(v);
        if (parent == scopeBinosAndFindersGroup)
        {
            ArrayList<Equipment> telescopes = UserData.currentUserData().getEquipmentArrayMgr().getTelescopes();
            // Telescopes occupy the first positions and binoculars follow. For example, with 3
            // telescopes and 2 binoculars, index 4 selects binoculars.get(1).
            if (index < telescopes.size())
            {
                Equipment e = telescopes.get(index);
                fovIndicator.setTelescope(e);
            }
            else
            {
                ArrayList<Equipment> binoculars = UserData.currentUserData().getEquipmentArrayMgr().getBinoculars();
                Equipment e = binoculars.get(index - telescopes.size());
                fovIndicator.setBinoculars(e);
            }
        }
        else if (parent == eyepiecesAndCamerasGroup)
        {
            ArrayList<Equipment> eyepieces = UserData.currentUserData().getEquipmentArrayMgr().getEyepieces();
            // Same split as above: eyepieces first, then cameras offset by the eyepiece count.
            if (index < eyepieces.size())
            {
                Equipment e = eyepieces.get(index);
                fovIndicator.setEyepiece(e);
            }
            else
            {
                ArrayList<Equipment> cameras = UserData.currentUserData().getEquipmentArrayMgr().getCameras();
                Equipment e = cameras.get(index - eyepieces.size());
                fovIndicator.setCamera(e);
            }
        }
        else if (parent == guideChipsGroup)
        {
            ArrayList<Equipment> cameras = UserData.currentUserData().getEquipmentArrayMgr().getCameras();
            Equipment e = cameras.get(index);
            Equipment ec = fovIndicator.getGuideChip();
            // Tapping the guide chip that is already selected toggles it off, so the guide chip
            // can be left unset.
            if (e == ec)
            {
                fovIndicator.setGuideChip(null);
                // Since the user is clearing a selection, and radio buttons are exclusive, need to do this to get the selection cleared in the UI
                guideChipsGroup.clearCheck();
            }
            else
            {
                fovIndicator.setGuideChip(e);
            }
        }
        else if (parent == barlowsAndReducersGroup)
        {
            ArrayList<Equipment> barlowReducers = UserData.currentUserData().getEquipmentArrayMgr().getBarlowReducers();
            // An index past the list is ignored, but the settings are still reapplied and the
            // lists rebuilt below.
            if (index < barlowReducers.size())
            {
                Equipment e = barlowReducers.get(index);
                Equipment ec = fovIndicator.getBarlowReducer();
                // Tapping the selected barlow or reducer again clears it. No clearCheck is needed
                // here because reloadData rebuilds the group with nothing checked.
                if (ec != null && ec.equals(e))
                {
                    // clear the selection
                    fovIndicator.setBarlowReducer(null);
                }
                else
                {
                    fovIndicator.setBarlowReducer(e);
                }
            }
        }

        // The new selection is applied first, then the lists are rebuilt so the checked buttons
        // match fovIndicator.
        SkySafariActivity.currentInstance.settings.applyFOVs();
        reloadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only finds the groups here. They stay empty until onResume calls reloadData.
        mainView = inflater.inflate(R.layout.equipment_picker, container, false);

        installCustomTitle(getString(R.string.fov_chooseequipment));

        scopeBinosAndFindersGroup = (RadioGroup)mainView.findViewById(R.id.equipmentPicker_ScopesBinosAndFindersGroup);
        eyepiecesAndCamerasGroup = (RadioGroup)mainView.findViewById(R.id.equipmentPicker_EyepiecesAndCamerasGroup);
        guideChipsGroup = (RadioGroup)mainView.findViewById(R.id.equipmentPicker_GuideChipsGroup);
        barlowsAndReducersGroup = (RadioGroup)mainView.findViewById(R.id.equipmentPicker_BarlowsAndReducersGroup);

        return mainView;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        boolean consumed = false;
        // On the Done action the lists are rebuilt. The method returns false, so the editor's
        // default Done handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            reloadData();
            Utility.runAfterDelay(
            new Runnable()
            {
                @Override
                public void run()
                {
                }
            }, 100);

            consumed = false;
        }

        return consumed;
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

        // Rebuilding on every resume picks up equipment that was added, removed or renamed while
        // this screen was hidden.
        reloadData();
    }
}
