/*
 * Lets the user choose an observing location, either by tapping a named location group or by
 * typing a search. onCreateView reads the group names from LocationData once into groupList,
 * skipping group 0 when startOffset is 1, and the adapter draws rows from that array. A row tap,
 * or a search with several matches, pushes an ObservingSitesFragment. A single match is applied at
 * once and this screen is popped. When locationPickedListener is set, the chosen location goes to
 * it instead of being written to settings and SkyChart, and settings is fetched in onResume before
 * setLocation can use it.
 */
package com.norvelin.skysafari;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

public class SettingsLocationGroupsFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener, View.OnClickListener, TextView.OnEditorActionListener {
    /**
     * Capacity of foundLocations and the limit passed to the search, so at most 100 matches are
     * kept.
     */
    private static final int MAX_FOUND_LOCATIONS = 100;
    private ListView mainList;
    private EditText searchTF;
    private Button searchBtn;
    private String[] groupList;
    /**
     * Index of the first LocationData group shown: 1 in the Lite or SkyPortal builds, 0 otherwise,
     * so row p shows group p + startOffset.
     */
    private int startOffset;
    /**
     * Search buffer; only the first numLocationsFound entries are valid, and the array reference
     * itself is handed to the results screen.
     */
    private UserLocation[] foundLocations;
    private int numLocationsFound;
    private MyArrayAdapter listAdapter;
    private Settings settings;
    /**
     * Set each time a child ObservingSitesFragment is pushed from this screen.
     */
    private boolean drillingDown;

    LocationPickedListener locationPickedListener;

    /**
     * One row per entry of groupList, built from the simple_row layout, with the row position used
     * directly as the groupList index.
     */
    private class MyArrayAdapter extends BaseAdapter {
        public boolean areAllItemsEnabled() {
            return false;
        }
        public boolean isEnabled(int position) {
            return true;
        }
        public void registerDataSetObserver(DataSetObserver observer) {
        }
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }
        public int getCount() {
            return groupList.length;
        }
        public Object getItem(int position) {
            return null;
        }
        public long getItemId(int position) {
            return position;
        }
        public boolean hasStableIds() {
            return false;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View theView = inflater.inflate(R.layout.simple_row, null, true);
            TextView text1 = (TextView) theView.findViewById(R.id.simpleDisclosureRow_mainText);
            text1.setText(groupList[position]);
            return theView;
        }
        public int getItemViewType(int position) {
            return -1;
        }
        public int getViewTypeCount() {
            return 1;
        }
        public boolean isEmpty() {
            return false;
        }	    
    }
    /**
     * Branches on the match count: zero shows a not-found alert, one applies the match and pops
     * this screen, and more are sorted and shown as a list.
     */
    private void doSearch(String target) {
        // Hides the soft keyboard before any alert or new screen appears.
        Utility.hideKeyboard(this);
        // A null target counts as zero matches and leads to the not-found alert.
        if (target != null)
            numLocationsFound = LocationData.findLocations(target, foundLocations, MAX_FOUND_LOCATIONS);
        else
            numLocationsFound = 0;
        if (numLocationsFound == 0)
            Utility.showAlert(getActivity(), getString(R.string.setloc_notfound), getString(R.string.setloc_nolocthatmatchfound), null);
        else if (numLocationsFound == 1) {
            // With a listener, the caller receives the match and the global settings stay
            // untouched.
            if (locationPickedListener != null) {
                locationPickedListener.locationPicked(foundLocations[0]);
            }
            else
                setLocation(foundLocations[0]);
            // Both single-match branches close this screen afterwards.
            CommonFragment.popFragment();
        }
        else {
            drillingDown = true;
            // Only the filled prefix is sorted by UserLocation's natural order. For example, 3
            // matches sort indices 0 to 2 and leave the rest of the buffer as it was.
            Arrays.sort(foundLocations, 0, numLocationsFound);
            ObservingSitesFragment nextView = new ObservingSitesFragment();
            // No group index applies to search results, so -1 is passed together with the explicit
            // count and array.
            nextView.locationGroup = -1;
            nextView.title = getString(R.string.setloc_searchresults);
            nextView.numLocations = numLocationsFound;
            nextView.locations = foundLocations;
            nextView.locationPickedListener = locationPickedListener;
            CommonFragment.addFragment(nextView, containerResourceID);
        }
    }
    /**
     * Applies a location globally: the name goes to settings, and the degree coordinates are
     * converted to radians for SkyChart. The time zone is divided by 24, so a timeZone of -5 is
     * passed as about -0.2083.
     */
    private void setLocation(UserLocation loc) {
        settings.setLocationName(loc.locationName);
        SkyChart.setLocation(AstroLib.DEG_TO_RAD(loc.longitude), AstroLib.DEG_TO_RAD(loc.latitude), loc.altitude);
        SkyChart.setTimeZone(loc.timeZone/24.0);		    
    }
    @Override
    public void onClick(View v) {
        if (v == searchBtn) {
            doSearch(searchTF.getText().toString());
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.location_groups, container, false);
        installCustomTitle(getString(R.string.setloc_locationgrouptitle));
        // A fresh buffer is allocated each time the view is created.
        foundLocations = new UserLocation[MAX_FOUND_LOCATIONS];
        mainList = (ListView)mainView.findViewById(R.id.locationGroups_mainList);
        searchTF = (EditText)mainView.findViewById(R.id.locationGroups_searchTF);
        searchBtn = (Button)mainView.findViewById(R.id.locationGroups_searchBtn);
        int numGroups = LocationData.countLocationGroups();
        if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL)
            startOffset = 1;
        else
            startOffset = 0;
        // Math.max keeps the length from going negative when there are no groups and startOffset
        // is 1. With 12 groups and offset 1, the list has 11 entries holding groups 1 to 11.
        groupList = new String[Math.max(0, numGroups - startOffset)];
        for (int i = startOffset; i < numGroups; i++)
            groupList[i-startOffset] = LocationData.getLocationGroupName(i);
        mainList.setOnItemClickListener(this);
        searchBtn.setOnClickListener(this);
        searchTF.setOnEditorActionListener(this);
        listAdapter = new MyArrayAdapter();
        mainList.setAdapter(listAdapter);

        Utility.removeOverscroll(mainList);

        // In night vision the search field shows no hint text.
        if (SkySafariActivity.isNightVision())
            searchTF.setHint("");
        // Fast scroll is turned on only for lists longer than 100 groups.
        if (groupList.length > 100)
            mainList.setFastScrollEnabled(true);
        return mainView;
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only an Enter key-down starts a search. Editor actions that arrive with a null event
        // return false, so they are not consumed here.
        if ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            doSearch(searchTF.getText().toString());
            return true;
        }
        return false;
    }
    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id)
    {
        drillingDown = true;
        ObservingSitesFragment nextView = new ObservingSitesFragment();
        // Maps the row back to its LocationData group index by adding the hidden-group offset.
        nextView.locationGroup = startOffset + position;
        nextView.title = groupList[position];
        nextView.locationPickedListener = locationPickedListener;
        CommonFragment.addFragment(nextView, containerResourceID);
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        // settings is refreshed on every resume, and setLocation depends on it being set.
        settings = SkySafariActivity.currentInstance.settings;
    }
}
