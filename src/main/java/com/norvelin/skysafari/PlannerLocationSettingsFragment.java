/*
 * Shows a radio list of location choices for the planner: current location, any location, and one
 * button per saved observing site. Clicks update the public selectedSite and useCurrentLocation
 * fields and push the choice to planner at once. When the view is built, the caller's values in
 * those fields decide which button starts checked. The planner field must be set before any click.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.norvelin.skysafari.scparse.ObservingSite;
import com.norvelin.skysafari.scparse.UserData;

public class PlannerLocationSettingsFragment extends CustomTitleFragment implements View.OnClickListener {
    /**
     * Receives every choice and is dereferenced without a null check.
     */
    public PlannerFragment planner;
    public ObservingSite selectedSite = null;
    /**
     * Takes precedence over selectedSite in updateUIToMatchParams; when it is false and
     * selectedSite is null, the any-location button is checked.
     */
    public boolean useCurrentLocation = true;

    private RadioGroup radioGroup;
    private SSRadioButton currentLocationRB;
    private SSRadioButton anyLocationRB;

    @Override
    public void onClick(View v) {
        // Compared by identity against the two fixed buttons.
        if (v == currentLocationRB) {
            selectedSite = null;
            useCurrentLocation = true;
            planner.setSiteToCurrentLocation();
        } else if (v == anyLocationRB) {
            selectedSite = null;
            useCurrentLocation = false;
            planner.setSiteToAnyLocation();
        } else {
            // Any other clicked view is treated as a site button whose tag is a site's unique id.
            SSRadioButton rb = (SSRadioButton)v;
            String siteId = (String)rb.getTag();
            // Linear search by unique id; if no saved site matches, the fields and planner are
            // left unchanged.
            for (ObservingSite s : UserData.currentUserData().getObservingSites()) {
                if (s.getUniqueId().compareTo(siteId) == 0) {
                    selectedSite = s;
                    useCurrentLocation = false;
                    planner.setSiteForPlanner(s);
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.planner_location_settings, container, false);

        radioGroup = mainView.findViewById(R.id.planner_location_settings_sitesRG);
        currentLocationRB = mainView.findViewById(R.id.planner_location_settings_currentRB);
        anyLocationRB = mainView.findViewById(R.id.planner_location_settings_anyRB);
        currentLocationRB.setOnClickListener(this);
        anyLocationRB.setOnClickListener(this);
        installCustomTitle(getString(R.string.planner_location_settings_title));
        // Site buttons must be added before updateUIToMatchParams, so that initToSite can find the
        // selected site's button by its tag.
        addUserObservingSites();
        updateUIToMatchParams();
        return mainView;
    }

    private void addUserObservingSites() {
        for (ObservingSite site : UserData.currentUserData().getObservingSites()) {
            SSRadioButton radioButton = new SSRadioButton(getActivity());
            radioButton.setText(site.getName());
            // The unique id tag is the key later used by onClick and findViewWithTag.
            radioButton.setTag(site.getUniqueId());
            radioButton.setOnClickListener(this);
            radioGroup.addView(radioButton);
        }
    }

    private void initToCurrentLocation() {
        currentLocationRB.setChecked(true);
    }

    private void initToAnyLocation() {
        anyLocationRB.setChecked(true);
    }

    private void initToSite(ObservingSite site) {
        // Finds the button whose tag equals the site's id; if the site is no longer in the list,
        // the result is null and nothing is checked.
        SSRadioButton rb = radioGroup.findViewWithTag(site.getUniqueId());
        if (rb != null) {
            rb.setChecked(true);
        }
    }

    private void updateUIToMatchParams() {
        if (useCurrentLocation) {
            initToCurrentLocation();
        } else if (selectedSite != null) {
            initToSite(selectedSite);
        } else {
            initToAnyLocation();
        }
    }
}
