/*
 * Shows a list of locations in one of two modes: the current user's observing sites, read from
 * UserData and sorted by name, or one built-in location group read from LocationData. Tapping a
 * row does one of three things. It can hand the choice to a picked listener, open
 * SettingsLocationFragment to edit a site, or apply the location to SkyChart and pop back.
 * numLocations drives the adapter's row count and must match observingSites or locations for the
 * active mode. For user sites, onResume refreshes the list and registers for data-update events,
 * and onPause unregisters. Create and delete go through UserData with callbacks that hide the
 * activity indicator, then update the screen or show an alert.
 */
package com.norvelin.skysafari;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.ObservingSite;
import com.norvelin.skysafari.scparse.ObservingSiteArrayMgr;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ObservingSitesFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener, View.OnClickListener, EditableListListener, UserDataListener {

    // This class supports 2 modes.
    // It can show all of the observing sites created by the current user.
    // It can show 1 of the location groups (e.g., Popular Cities).
    // If standAlone is true, then this view is not being used to pick a location; sites can be created, edited and deleted.
    boolean standAlone;

    // locationGroup is the index of the location group to display.
    // 0 means the current user's observing sites; -1 (the default) means no group is loaded.
    int locationGroup = -1;

    /**
     * Installed as the custom title in onCreateView, with the group-locations string used when
     * null; in group 0, refreshObservingSites replaces it with a title that includes the site
     * count.
     */
    String title;
    /**
     * When set, a tapped user site is passed here and the stack pops back to the fragment named by
     * this listener's class. It also hides doneBtn and stops setLocation from changing settings or
     * the sky chart.
     */
    ObservingSitePickedListener observingSitePickedListener;
    /**
     * Receives a UserLocation; for user sites it is only consulted when
     * observingSitePickedListener is null.
     */
    LocationPickedListener locationPickedListener;

    /**
     * Used only when locationGroup is 0; replaced on every refresh and then sorted in place, so
     * row positions index into the sorted order.
     */
    private ArrayList<ObservingSite> observingSites;
    /**
     * Filled only for groups above 0, with exactly numLocations entries.
     */
    UserLocation[] locations;
    String[] locationNames;
    /**
     * Row count reported by the adapter; it stays 0 when locationGroup is -1, so the list is
     * empty.
     */
    int numLocations;
    /**
     * Assigned in onResume, so setLocation relies on onResume having run first.
     */
    private Settings settings;

    private Button createNewBtn;
    private EditableListView editableList;
    private ListView mainList;
    private ListAdapter listAdapter;
    private SwipeRefreshLayout swipeLayout;

    /**
     * Case-insensitive ordering by site name, so "alpha" sorts before "Beta".
     */
    private class SortByName implements Comparator<ObservingSite> {
        public int compare(ObservingSite obj1, ObservingSite obj2) {
            return obj1.getName().compareToIgnoreCase(obj2.getName());
        }
    }

    /**
     * Reads the fragment's fields directly rather than holding its own data; getItem returns null,
     * so click handlers index observingSites or locations by position instead.
     */
    private class ListAdapter extends BaseAdapter {
        public boolean areAllItemsEnabled() { return true; }
        public boolean isEnabled(int position) { return true; }
        public int getViewTypeCount() { return 1; }
        public int getCount() { return numLocations; }
        public int getItemViewType(int position) { return -1; }
        public Object getItem(int position) { return null; }
        public boolean hasStableIds() { return false; }
        public long getItemId(int position) { return position; }
        public boolean isEmpty() { return numLocations == 0; }
        /**
         * Observers are kept by BaseAdapter, so notifyDataSetChanged reaches the list view.
         */
        public void registerDataSetObserver(DataSetObserver observer) { super.registerDataSetObserver(observer); }
        public void unregisterDataSetObserver(DataSetObserver observer) { super.unregisterDataSetObserver(observer); }

        /**
         * Inflates a fresh row on each call and takes its text from observingSites in group 0, or
         * from locations otherwise.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            Activity activity = getActivity();
            final LayoutInflater inflater = activity.getLayoutInflater();
            View itemView = inflater.inflate(R.layout.location_list_item, null, true);
            TextView mainText = itemView.findViewById(R.id.locationListItem_mainText);
            if (locationGroup == 0) {
                mainText.setText(observingSites.get(position).getName());
            } else {
                mainText.setText(locations[position].locationName);
            }
            return itemView;
        }
    }

    //---------------------------------------------------------------------------------------------
    //  createSite
    //---------------------------------------------------------------------------------------------
    private void createSite() {
        // Saves a new untitled site at geopoint (0, 0) through UserData.addObject. On success it
        // opens SettingsLocationFragment in create mode in the same container; on failure it shows
        // an alert with the site name and the server's message.
        final String locationName = getString(R.string.setloc_untitledSite);
        final ObservingSite observingSite = ObservingSite.create();
        observingSite.setName(locationName);
        observingSite.setLocation(new ParseGeoPoint(0, 0));

        // Every showActivity(true) here is paired with showActivity(false) at the start of the
        // callback, on both the success and the failure path.
        SkySafariActivity.currentInstance.showActivity(true);
        UserData.currentUserData().addObject(observingSite, new SaveCallback() {
            public void done(ParseException e) {
                SkySafariActivity.currentInstance.showActivity(false);
                if (e == null) {
                    // Launch directly into edit mode for this location.
                    SettingsLocationFragment fragment = new SettingsLocationFragment();
                    fragment.observingSite = observingSite;
                    fragment.standAlone = standAlone;
                    fragment.creatingNewSite = true;
                    CommonFragment.addFragment(fragment, containerResourceID);
                } else {
                    String message = String.format(getString(R.string.setloc_saveLocationFailMessage), locationName);
                    message += "\n\n" + e.getLocalizedMessage();
                    Utility.showAlert(getActivity(), getString(R.string.setloc_saveLocationTitle), message, null);
                }
            }
        });
    }

    /**
     * Removes the site through the current user's ObservingSiteArrayMgr; on success it pops the
     * top fragment, otherwise it shows the delete-failed alert with the server's message.
     */
    private void deleteSite(ObservingSite site) {
        SkySafariActivity.currentInstance.showActivity(true);

        ObservingSiteArrayMgr arrayMgr = ObservingSiteArrayMgr.getArrayMgrForCurrentUser();
        arrayMgr.removeLoadedObject(site, new DeleteCallback() {
            public void done(ParseException e) {
                SkySafariActivity.currentInstance.showActivity(false);
                if (e == null) {
                    // Close the view the user was editing.
                    CommonFragment.popFragment();
                } else {
                    String prompt = getString(R.string.setloc_deleteSite);
                    String message = getString(R.string.setloc_deleteSiteFailedMsg);
                    message += "\n\n" + e.getLocalizedMessage();
                    Utility.showAlert(getActivity(), prompt, message, null);
                }
            }
        });
    }

    //---------------------------------------------------------------------------------------------
    //  refreshObservingSites
    //  Reloads the list of observing sites from the user data, sorts it, updates the title, and refreshes the list display.
    //---------------------------------------------------------------------------------------------
    private void refreshObservingSites() {
        // Get the list of observing sites from UserData now instead of relying on a cached value.
        observingSites = UserData.currentUserData().getObservingSites();

        // numLocations is taken before sorting; sorting does not change the count.
        numLocations = observingSites.size();
        sortObservingSites();

        // The site count is formatted into the title string, so the title tracks each refresh.
        String newTitle = String.format(getString(R.string.setloc_observingSitesTitle), numLocations);
        setTitle(newTitle);

        // Tells the list its data changed so getCount and getView are queried again.
        listAdapter.notifyDataSetChanged();
        // Also redraw the rows that are already visible.
        mainList.invalidateViews(); // force refresh
    }

    //---------------------------------------------------------------------------------------------
    //  setLocation
    //  Puts this location into effect for the sky display.
    //---------------------------------------------------------------------------------------------
    private void setLocation(UserLocation location) {
        // Don't mess up the current location if this is being used for another reason.
        if (observingSitePickedListener == null) {
            // Degrees are converted to radians for SkyChart. The time zone in hours is divided by
            // 24 to give a fraction of a day, e.g. -5 hours becomes about -0.2083.
            settings.setLocationName(location.locationName);
            SkyChart.setLocation(AstroLib.DEG_TO_RAD(location.longitude), AstroLib.DEG_TO_RAD(location.latitude), location.altitude);
            SkyChart.setTimeZone(location.timeZone / 24.0);
        }
    }

    private void sortObservingSites() {
        Collections.sort(observingSites, new SortByName());
    }

    @Override
    public boolean deleteItem(int position) {
        // Indexes observingSites, so it applies to group 0. Sites already flagged deleted are
        // skipped, and the list refreshes only after the server callback succeeds.
        final ObservingSite site = observingSites.get(position);
        if (!site.getDeleted()) {
            SkySafariActivity.currentInstance.showActivity(true);

            // Remove from the server, then refresh the list.
            UserData.currentUserData().removeObject(site, new DeleteCallback() {
                public void done(ParseException e) {
                    SkySafariActivity.currentInstance.showActivity(false);
                    if (e == null) {
                        refreshObservingSites();
                    } else {
                        String prompt = getString(R.string.setloc_deleteSite);
                        String message = getString(R.string.setloc_deleteSiteFailedMsg);
                        message += "\n\n" + e.getLocalizedMessage();
                        Utility.showAlert(getActivity(), prompt, message, null);
                    }
                }
            });
        }
        // Returns true whether the site was already deleted or its removal is still pending.
        return true;
    }

    @Override
    public boolean listItemMoveDown(int position) {
        // Reordering is not supported, which matches canReorder being set to false in
        // onCreateView.
        return false;
    }

    @Override
    public boolean listItemMoveUp(int position) {
        return false;
    }

    /**
     * Returns the adapter set on mainList in onCreateView; it is null before onCreateView runs.
     */
    public BaseAdapter getListAdapter() {
        return listAdapter;
    }

    @Override
    public void handleDataEvent(String key) {
        // Only the observing-site update key triggers a reload; events for other keys are ignored.
        if (key.equals(ObservingSite.getDataUpdateKey()))
            refreshObservingSites();
    }

    //---------------------------------------------------------------------------------------------
    //  onClick for createNewBtn and editBtn
    //---------------------------------------------------------------------------------------------
    public void onClick(View view) {
        if (view == createNewBtn) {
            createSite();
        } else if (view == editBtn) {
            // The create button is disabled while the list is in edit mode and enabled again when
            // editing is turned off.
            boolean editing = editBtn.isChecked();
            editableList.setEditing(editing);
            createNewBtn.setEnabled(!editing);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set the help file for this screen.
        if (locationGroup == 0)
            helpFilename = "Observing Sites.html";

        // editBtn, doneBtn, mainView, helpFilename and containerResourceID come from the
        // superclass and are used here without being declared.
        mainView = inflater.inflate(R.layout.locations_fragment, container, false);

        editableList = mainView.findViewById(R.id.observingsites_editableList);
        mainList = mainView.findViewById(R.id.editableList_mainList);

        editableList.setEditableListListener(this);
        editableList.canReorder = false;

        // A pull-to-refresh reloads user data without the activity indicator; refresh then stops
        // the swipe spinner in its callback.
        swipeLayout = editableList.findViewById(R.id.swipeRefresh);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(false);
            }
        });

        listAdapter = new ListAdapter();
        mainList.setAdapter(listAdapter);
        Utility.removeOverscroll(mainList);

        if (title != null)
            installCustomTitle(title);
        else
            installCustomTitle(getString(R.string.setloc_grouplocationstitle));

        // For -1 nothing is loaded; group 0 reads user sites, and any positive group copies a
        // contiguous range from LocationData.
        if (locationGroup >= 0) {
            if (locationGroup == 0)
                this.refreshObservingSites();
            else {
                // Rows are a contiguous block starting at the group's offset; for example, start
                // 40 and count 3 read LocationData entries 40, 41 and 42.
                numLocations = LocationData.getLocationGroupCount(locationGroup);
                locations = new UserLocation[numLocations];
                locationNames = new String[numLocations];
                int offset = LocationData.getLocationGroupStart(locationGroup);
                for (int i = 0; i < numLocations; i++) {
                    locations[i] = LocationData.getLocation(i + offset);
                    locationNames[i] = locations[i].locationName;
                }
            }
        }

        createNewBtn = mainView.findViewById(R.id.locationGroupDetailsList_createNewBtn);
        // Only a stand-alone list can create sites; otherwise the button is removed from the
        // layout.
        if (standAlone)
            createNewBtn.setOnClickListener(this);
        else
            createNewBtn.setVisibility(View.GONE);

        editBtn.setOnClickListener(this);
        editBtn.setVisibility(View.VISIBLE);

        // When a site is being picked for another screen, the done button is hidden.
        if (observingSitePickedListener != null)
            doneBtn.setVisibility(View.GONE);

        mainList.setTextFilterEnabled(true);
        mainList.setOnItemClickListener(this);
        // Fast scrolling is turned on only for lists longer than 100 rows.
        if (numLocations > 100)
            mainList.setFastScrollEnabled(true);

        return mainView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int location, long viewId) {
        // Checks in order: the site-picked listener, then the location-picked listener, then
        // stand-alone editing, and otherwise applies the location directly. Only the first match
        // runs.
        int locationIndex = location;

        if (locationGroup == 0) {
            ObservingSite observingSite = observingSites.get(locationIndex);

            if (observingSitePickedListener != null) {
                // Pass it the selected ObservingSite and close this fragment.
                observingSitePickedListener.observingSitePicked(observingSite);
                // Pops back to the fragment whose class name matches the listener's class, closing
                // this list and any screens above that fragment.
                CommonFragment.popToFragmentNamed(observingSitePickedListener.getClass().getName());
            } else if (locationPickedListener != null) {
                // Pass it the selected UserLocation and close this fragment.
                locationPickedListener.locationPicked(observingSite.convertToUserLocation());
                CommonFragment.popToFragmentNamed(locationPickedListener.getClass().getName());
            } else if (standAlone) {
                SettingsLocationFragment fragment = new SettingsLocationFragment();
                fragment.observingSite = observingSites.get(locationIndex);
                fragment.standAlone = standAlone;
                fragment.editingExistingSite = true;
                CommonFragment.addFragment(fragment, this.containerResourceID);
            } else {
                // This branch runs only when observingSitePickedListener is null, so setLocation
                // does update settings and the sky chart here.
                setLocation(observingSite.convertToUserLocation());
                CommonFragment.popToFragmentNamed(SettingsLocationFragment.class.getName());
            }
        } else {
            // Group rows ignore observingSitePickedListener, because they are UserLocation values
            // rather than ObservingSite objects.
            if (locationPickedListener != null) {
                // Pass it the selected UserLocation and close this fragment.
                locationPickedListener.locationPicked(locations[locationIndex]);
                CommonFragment.popToFragmentNamed(locationPickedListener.getClass().getName());
            } else {
                setLocation(locations[locationIndex]);
                CommonFragment.popToFragmentNamed(SettingsLocationFragment.class.getName());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes the listener that onResume adds; both calls are guarded by the same
        // locationGroup == 0 test, so they stay paired.
        if (locationGroup == 0)
            UserData.currentUserData().removeFetchedDataListenerForKey(this, ObservingSite.getDataUpdateKey());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refresh in case something has changed.
        if (locationGroup == 0)
            this.refreshObservingSites();
        // The list is reloaded before settings is cached just below, so setLocation cannot run
        // from a tap until onResume has finished.
        Utility.reloadListView(mainList, listAdapter);

        // Cache the current settings.
        settings = SkySafariActivity.currentInstance.settings;

        // Monitor for any observing site list changes.
        if (locationGroup == 0)
            UserData.currentUserData().addFetchedDataListenerForKey(this, ObservingSite.getDataUpdateKey());
    }

    /**
     * Reloads the current user's data. The callback ignores the count and any error and does not
     * redraw the list; it only hides the indicator or, for a swipe, stops the refresh spinner.
     */
    public void refresh(final boolean showActivity) {
        if (showActivity)
            SkySafariActivity.currentInstance.showActivity(true);
        UserData.loadCurrentUserData(false, new CountCallback() {
            public void done(int count, ParseException e) {
                if (showActivity)
                    SkySafariActivity.currentInstance.showActivity(false);
                else
                    swipeLayout.setRefreshing(false);
            }
        });
    }

}
