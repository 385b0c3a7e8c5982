/*
 * Shows one observing session as a header with its name and start time, above a list of the
 * observations that belong to it. reloadSessionData rebuilds that list from the current user's
 * full observation list. It runs on every resume and whenever a user-data event arrives for the
 * observation or session update key. The listeners for those keys are added in onResume and
 * removed in onPause. Tapping the header opens the session editor, tapping a row opens that
 * observation, and swiping down reloads the user's data. The editable list's delete and reorder
 * hooks decline every request.
 */
package com.norvelin.skysafari;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.CountCallback;
import com.parse.ParseException;
import com.norvelin.skysafari.scparse.ObservingSession;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectObservation;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class ObservingSessionSummaryFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener, EditableListListener, View.OnClickListener, UserDataListener {

    private EditableListView editableList;
    private ListView mainList;
    private ListAdapter listAdapter;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Observations of this session, kept in the order of the user's full list; the list is
     * rebuilt, not patched, on every reload.
     */
    private ArrayList<SkyObjectObservation> observations;
    private View sessionView;
    private SSTextView sessionName;
    private SSTextView sessionDate;
    /**
     * Must be set by the creator before onCreateView, which reads its name and start time at once.
     */
    ObservingSession observingSession;


    /**
     * Orders by display name, ignoring case, and prefers the stored name when there is one.
     * Observations whose data is not available compare as empty strings, so they sort ahead of
     * named ones.
     */
    private class SortByName implements Comparator<SkyObjectObservation>
    {
        public int compare(SkyObjectObservation obs1, SkyObjectObservation obs2)
        {
            String name1 = getTargetName(obs1, true);
            String name2 = getTargetName(obs2, true);
            return name1.compareToIgnoreCase(name2);
        }
    }


    /**
     * Descending by end date: for end dates 2.0 and 1.0 it returns -1, so the later observation
     * comes first; equal dates compare as 0.
     */
    private class SortByEndJD implements Comparator<SkyObjectObservation>
    {
        public int compare(SkyObjectObservation obs1, SkyObjectObservation obs2)
        {
            double day1 = obs1.getEndJD();
            double day2 = obs2.getEndJD();
            if (day1 > day2)
                return -1;
            if (day1 < day2)
                return 1;
            return 0;
        }
    }


    /**
     * Same descending order as SortByEndJD, keyed on the begin date.
     */
    private class SortByStartJD implements Comparator<SkyObjectObservation>
    {
        public int compare(SkyObjectObservation obs1, SkyObjectObservation obs2)
        {
            double day1 = obs1.getBeginJD();
            double day2 = obs2.getBeginJD();
            if (day1 > day2)
                return -1;
            if (day1 < day2)
                return 1;
            return 0;
        }
    }

    /**
     * Returns an empty string when the begin date is not positive. Otherwise it formats that date
     * in the local time of the observation's session site, or with no site when the observation
     * has no session.
     */
    private String getDateString(SkyObjectObservation obs) {
        String dateStr = new String("");
        if (obs.getBeginJD() > 0) {
            ObservingSession session = obs.getSession();
            dateStr = Utility.formatLocalDateTime(obs.getBeginJD(), session != null ? session.getSite() : null);
        }
        return dateStr;
    }


    /**
     * Keeps an observation only when its session is the very same object as observingSession
     * (identity, not equality), so with no session set the list ends up empty. The title count is
     * refreshed from the new list, and fast scrolling is switched on once the list passes 100
     * rows.
     */
    private void getObservations() {
        observations = new ArrayList<SkyObjectObservation>();
        UserData user = UserData.currentUserData();
        ArrayList<SkyObjectObservation> allObs = user.getSkyObjectObservations();
        for (SkyObjectObservation obs : allObs) {
            if (observingSession != null && obs.getSession() == observingSession)
                observations.add(obs);
        }

        refreshTitle();
        if (observations.size() > 100)
            mainList.setFastScrollEnabled(true);
    }


    /**
     * With fetch true, the stored name is returned if it is non-empty. Otherwise, or with fetch
     * false, a name is built from the sky object ID in catalog-then-common style. An empty string
     * comes back when the data has not arrived or the object is invalid.
     */
    private String getTargetName(SkyObjectObservation obs, boolean fetch) {
        if (obs == null || !obs.isDataAvailable())
            return new String("");
        SkyObjectHashMap hash = obs.getSkyObjectHashMap();
        String name;
        if (fetch) {
            name = hash.getName();
            if (name != null && !name.contentEquals(""))
                return name;
        }

        if (obs.getSkyObjectIsValid()) {
            SkyObjectID objID = obs.getSkyObjectHashMap().getSkyObjectID();
            name = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), objID, SkyObject.kObjectNameStyleCatalogThenCommon);
            return name;
        }
        return new String("");
    }


    /**
     * The title format string takes the number of observations in the list.
     */
    private void refreshTitle()
    {
        String title = String.format(getString(R.string.allobsfrag_title), observations.size());
        setTitle(title);
    }


    /**
     * Declines every deletion by returning false; reordering is also switched off through
     * canReorder in onCreateView.
     */
    public boolean deleteItem(int position) {
        return false;
    }
    public BaseAdapter getListAdapter() { return listAdapter; }


    /**
     * Only the two keys registered in onResume trigger a reload; any other key is ignored.
     */
    @Override
    public void handleDataEvent(String key) {
        if (key.equals(SkyObjectObservation.getDataUpdateKey()) || key.equals(ObservingSession.getDataUpdateKey()))
        reloadSessionData();
    }


    /**
     * Declines every move, like listItemMoveUp and deleteItem.
     */
    public boolean listItemMoveDown(int position) {
        return false;
    }


    public boolean listItemMoveUp(int position) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // The editor gets the same session object, so its edits show up here when this fragment
        // resumes and reloads.
        if (v == sessionView) {
            ObservingSessionFragment frag = new ObservingSessionFragment();
            frag.observingSession = observingSession;
            CommonFragment.addFragment(frag, this.containerResourceID);
        }
    }

    /**
     * The title starts empty and is filled in by refreshTitle when onResume reloads the list.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.session_summary, container, false);
        installCustomTitle("");
        editableList = (EditableListView)mainView.findViewById(R.id.observations_editableList);
        editableList.canReorder = false;

        mainList = (ListView)mainView.findViewById(R.id.editableList_mainList);
        swipeLayout = (SwipeRefreshLayout) editableList.findViewById(R.id.swipeRefresh);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               // Passing false keeps the global activity indicator off; the load callback stops
               // the swipe spinner instead.
               refresh(false);
            }
        });
        sessionView = mainView.findViewById(R.id.session_summary_summary);
        sessionView.setOnClickListener(this);
        sessionName = (SSTextView)mainView.findViewById(R.id.sessionSummary_mainText);
        sessionName.setText(observingSession.getName());
        sessionDate = (SSTextView)mainView.findViewById(R.id.sessionSummary_subText);
        String dateText = Utility.formatLocalDateTime(observingSession.getStartJD(), observingSession.getSite());
        sessionDate.setText(dateText);

        mainList.setOnItemClickListener(this);

        listAdapter = new ListAdapter();
        mainList.setAdapter(listAdapter);
        Utility.removeOverscroll(mainList);
        return mainView;
    }


    /**
     * The position indexes observations directly, because the adapter's getItem returns null.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SkyObjectObservation obs = observations.get(position);
        if (obs.getSkyObjectIsValid()) {
            ObservationFragment obsFrag = new ObservationFragment();
            obsFrag.initializeWithObservation(obs);
            CommonFragment.addFragment(obsFrag, containerResourceID);
        }
        else {
            // Invalid objects cannot be opened; an alert naming the app is shown instead.
            String title = String.format(getString(R.string.generic_invalidObject), SkySafariApp.appName());
            Utility.showAlert(getActivity(), title, null);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registrations in onResume, so data events reach this fragment only
        // between onResume and onPause.
        UserData.currentUserData().removeFetchedDataListenerForKey(this, SkyObjectObservation.getDataUpdateKey());
        UserData.currentUserData().removeFetchedDataListenerForKey(this, ObservingSession.getDataUpdateKey());
    }


    @Override public void onResume() {
        super.onResume();
        // Reloading before registering makes the list current even if no event arrives.
        reloadSessionData();
        UserData.currentUserData().addFetchedDataListenerForKey(this, SkyObjectObservation.getDataUpdateKey());
        UserData.currentUserData().addFetchedDataListenerForKey(this, ObservingSession.getDataUpdateKey());
    }


    /**
     * With showActivity true, the global activity indicator covers the load; otherwise the swipe
     * spinner is the visible progress. The callback clears whichever one was used, regardless of
     * the count or exception.
     */
    public void refresh(final boolean showActivity) {
        if (showActivity) {
            SkySafariActivity currActivity = SkySafariActivity.currentInstance;
            currActivity.showActivity(true);
        }
        UserData.loadCurrentUserData(false, new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                if (showActivity) {
                    SkySafariActivity currActivity = SkySafariActivity.currentInstance;
                    currActivity.showActivity(false);
                }
                else {
                    swipeLayout.setRefreshing(false);
                }
            }
        });
    }


    /**
     * Rebuilds the observation list and title, refreshes the header when its views and the session
     * are present, redraws the rows, and logs the elapsed milliseconds.
     */
    public void reloadSessionData() {
        long startTime = new Date().getTime();
        getObservations();

        if (sessionName != null && observingSession != null)
            sessionName.setText(observingSession.getName());
        if (sessionDate != null && observingSession != null) {
            String dateText = Utility.formatLocalDateTime(observingSession.getStartJD(), observingSession.getSite());
            sessionDate.setText(dateText);
        }
        listAdapter.notifyDataSetChanged();
        // notifyDataSetChanged tells the list that the rows changed.
        // invalidateViews forces the rows to redraw.
        mainList.invalidateViews();
        long endTime = new Date().getTime();
        Log.d("ObservationsFragment", "reloadSessionData Elapsed Time = " + (endTime - startTime));
    }


    /**
     * Serves rows straight from observations. It inflates a fresh row on every call and never
     * reuses convertView.
     */
    private class ListAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            if (observations != null)
                return observations.size();
            return 0;
        }


        @Override
        public Object getItem(int position)
        {
            return null;
        }


        @Override
        public long getItemId(int position)
        {
            return position;
        }


        /**
         * ITEM_VIEW_TYPE_IGNORE keeps the list from recycling these rows, which matches getView
         * inflating a new row each time.
         */
        @Override
        public int getItemViewType(int position) {
            return AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }


        /**
         * Handles three cases. While data is still loading, the row shows a fetching placeholder.
         * An invalid object shows its fallback name in the invalid-object colour with no date. A
         * valid object shows its name, begin date and icon. A position past the end returns null.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(position >= observations.size()) {
                return null;
            }

            LayoutInflater inflater = getActivity().getLayoutInflater();
            SkyObjectObservation obs = observations.get(position);

            View row = inflater.inflate(R.layout.observation_list_row, null, true);
            TextView mainText = (TextView)row.findViewById(R.id.observationListRow_mainText);
            TextView subText = (TextView)row.findViewById(R.id.observationListRow_subText);
            boolean dataAvailable = obs != null && obs.isDataAvailable();
            if (dataAvailable) {
                obs.getSkyObjectHashMap();
                boolean skyObjectValid = obs.getSkyObjectIsValid();
                if (skyObjectValid) {
                    // With fetch false, the row always shows the name built from the object ID,
                    // never the stored name.
                    String targetName = getTargetName(obs, false);
                    String dateStr = getDateString(obs);
                    mainText.setText(targetName);
                    subText.setText(dateStr);
                    ImageView icon = (ImageView)row.findViewById(R.id.observationListRow_icon);
                    Bitmap bitmap = Utility.findIconFor(obs.getSkyObjectHashMap().getSkyObjectID());
                    icon.setImageBitmap(bitmap);
                }
                else {
                    mainText.setText(obs.getSkyObjectHashMap().getNameForInvalidObject());
                    mainText.setTextColor(Utility.colorFromAttr(R.attr.colorCustomInvalidSkyObject));
                    subText.setText("");
                }
            }
            else {
                mainText.setText("");
                subText.setText(getString(R.string.generic_app_fetching));
            }
            return row;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds()
        {
            return false;
        }
        /**
         * Reports false even when there are no observations.
         */
        @Override
        public boolean isEmpty()
        {
            return false;
        }

        @Override
        public boolean isEnabled(int position)
        {
            return true;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer)
        {
            super.registerDataSetObserver(observer);
        }

        /**
         * Reports false although isEnabled accepts every position.
         */
        @Override
        public boolean areAllItemsEnabled()
        {
            return false;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer)
        {
            super.unregisterDataSetObserver(observer);
        }
    }
}
