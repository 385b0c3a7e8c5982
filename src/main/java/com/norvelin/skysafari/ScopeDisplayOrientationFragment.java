/*
 * Lets the user choose which coordinate system an FOV indicator's field rotation follows, default,
 * equatorial or horizon, through three radio buttons. The choice is stored on the indicator as the
 * ordinal of TelescopeField.FieldRotationCoords and written as soon as a button is tapped. The
 * caller must set fovIndicator before the view is created, since the buttons are set from it at
 * that point.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvelin.skysafari.scparse.FOVIndicator;

public class ScopeDisplayOrientationFragment extends CustomTitleFragment implements
    View.OnClickListener {

    private SSRadioButton defaultRB;
    private SSRadioButton equatorialRB;
    private SSRadioButton horizonRB;

    public FOVIndicator fovIndicator;

    private void setUIToMatchFOVIndicator() {
        // A stored ordinal matching none of the three leaves every button unchecked.
        int fieldRotage = fovIndicator.getRotationCoords();
        if (fieldRotage == TelescopeField.FieldRotationCoords.kDefaultCoords.ordinal()) {
            defaultRB.setChecked(true);
        } else if (fieldRotage == TelescopeField.FieldRotationCoords.kEquatorialCoords.ordinal()) {
            equatorialRB.setChecked(true);
        } else if (fieldRotage == TelescopeField.FieldRotationCoords.kHorizonCoords.ordinal()) {
            horizonRB.setChecked(true);
        }
    }


    @Override
    public void onClick(View v) {
        // Only the in-memory indicator is updated here; nothing is persisted by this fragment.
        if (v == defaultRB) {
            fovIndicator.setRotationCoords(TelescopeField.FieldRotationCoords.kDefaultCoords.ordinal());
        } else if (v == equatorialRB) {
            fovIndicator.setRotationCoords(TelescopeField.FieldRotationCoords.kEquatorialCoords.ordinal());
        } else if (v == horizonRB) {
            fovIndicator.setRotationCoords(TelescopeField.FieldRotationCoords.kHorizonCoords.ordinal());
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // instantiate the main view
        mainView = inflater.inflate(R.layout.scopedisplay_orientation, container, false);

        // set up views
        defaultRB = (SSRadioButton) mainView.findViewById(R.id.scopedisplay_orientation_defaultRB);
        equatorialRB = (SSRadioButton) mainView.findViewById(R.id.scopedisplay_orientation_equatorialRB);
        horizonRB = (SSRadioButton) mainView.findViewById(R.id.scopedisplay_orientation_horizonRB);

        // set click actions
        defaultRB.setOnClickListener(this);
        equatorialRB.setOnClickListener(this);
        horizonRB.setOnClickListener(this);
        installCustomTitle(getString(R.string.scopedisplay_edit_fieldRotationOrientation));
        // The done button is hidden, since each tap already writes to the indicator.
        doneBtn.setVisibility( View.GONE );
        setUIToMatchFOVIndicator();
        return mainView;    // done!
    }

}
