/*
 * Shows a list of sky object observations. The list comes from a preset array, from the current
 * user's observations narrowed to one sky object or session, or from all or only sessionless
 * observations. reloadObservations gathers the list, then filters it by the search text and the
 * preference filter bits, then sorts it, then tells the adapter. The adapter reads the shared
 * observations list directly and highlights search matches. Typing schedules a delayed reload
 * through a Handler. onResume reads the sort and filter preferences, reloads, and subscribes to
 * observation data updates; onPause unsubscribes.
 */
package com.norvelin.skysafari;

import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.ObservingSession;
import com.norvelin.skysafari.scparse.ObservingSite;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectObservation;
import com.norvelin.skysafari.scparse.SkyObjectObservationArrayMgr;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ObservationsFragment extends CustomTitleFragment
	implements AdapterView.OnItemClickListener, EditableListListener, View.OnClickListener, TextWatcher, UserDataListener
{
    /**
     * Rebuilt on every reload; the adapter, onItemClick and deleteItem all index into it by row
     * position, so it must not change between a notify and the next use of those positions.
     */
    private ArrayList<SkyObjectObservation> observations;
    private ListAdapter listAdapter;

    private EditableListView editableList;
    private ListView mainList;

    // configuration
    private ArrayList<SkyObjectObservation> presetObservations;
    /**
     * Without a sky object or session, true lists every observation and false lists only those
     * with no session; in onResume it also shows the filter button.
     */
    private boolean showAll;
    /**
     * When set, only observations of this sky object are listed, and the create button starts an
     * observation for it instead of opening search.
     */
    private SkyObjectHashMap skyObjectHashMap;
    private ObservingSession observingSession;
    private int sortType;

    private EditText filterTF;
    private SSButton filterSearchBtn;
    private Button filterCancelBtn;
    ExtendedFloatingActionButton createObservationBtn;
    private Handler filterTimer;
    /**
     * True from the moment a delayed reload is posted until it runs, so further keystrokes in that
     * window do not post a second one.
     */
    private boolean filterTimerTaskIsRunning;
    private Runnable filterTimerTask;
    /**
     * Lowercased search text, shared by filterObservations and the row highlighting in the
     * adapter.
     */
    private String filteringText;
    private ObservationsFiltersFragment.ObservationsSortType observationsSortType = ObservationsFiltersFragment.ObservationsSortType.kObservationSortType_StartDate;
    /**
     * Bit mask read from the preferences in onResume; bit 1 hides observations that have no
     * session.
     */
    private int observationsFilters = 0;

    private SwipeRefreshLayout swipeLayout;

    private static final String KEY_SKY_OBJECT_ID = "skyObjectId";
    private static final String KEY_PRESET_OBSERVATIONS = "presetObservations";
    private static final String KEY_SHOW_ALL = "showAll";


    @Override
    public void afterTextChanged(Editable s) {
        filteringText = String.valueOf(filterTF.getText());
        filteringText = filteringText.toLowerCase();

        // The Handler and the Runnable are created lazily on the first edit and reused for every
        // later one.
        if (null == filterTimer) {
            filterTimer = new Handler();
        }
        final int timerExpirationTime = 400;

        if (null == filterTimerTask) {
            filterTimerTask = new Runnable() {

                @Override
                public void run() {
                    // Cleared before reloading so that an edit made after this point posts a new
                    // delayed reload.
                    filterTimerTaskIsRunning = false;

                    SkySafariActivity.currentInstance.showActivity(true);
                    reloadObservations();
                    SkySafariActivity.currentInstance.showActivity(false);
                }
            };
        }

        if (!filterTimerTaskIsRunning) {
            filterTimerTaskIsRunning = true;
            filterTimer.postDelayed(filterTimerTask, timerExpirationTime);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Orders by the name from getTargetName with stored names preferred, ignoring case; an
     * observation whose data is not available sorts as an empty name, ahead of named ones.
     */
    private class SortByName implements Comparator<SkyObjectObservation> {

        @Override
        public int compare(SkyObjectObservation type1, SkyObjectObservation type2) {
            String name1 = getTargetName(type1, true);
            String name2 = getTargetName(type2, true);

            return name1.compareToIgnoreCase(name2);
        }
    }

    /**
     * Sorts in descending order, newest first: a begin date of 2460000.5 against 2459999.5 returns
     * -1, so the later observation comes first. Equal dates return 0, and Collections.sort is
     * stable, so ties keep their earlier order.
     */
    private class SortByStartJD implements Comparator<SkyObjectObservation> {

        @Override
        public int compare(SkyObjectObservation type1, SkyObjectObservation type2) {
            double beginJD1 = type1.getBeginJD();
            double beginJD2 = type2.getBeginJD();

            if (beginJD1 > beginJD2) {
                return -1;
            } else if (beginJD1 < beginJD2) {
                return 1;
            }

            return 0;
        }
    }

    /**
     * Same descending order as SortByStartJD, but on the end date.
     */
    private class SortByEndJD implements Comparator<SkyObjectObservation> {

        @Override
        public int compare(SkyObjectObservation type1, SkyObjectObservation type2) {
            double endJD1 = type1.getEndJD();
            double endJD2 = type2.getEndJD();

            if (endJD1 > endJD2) {
                return -1;
            } else if (endJD1 < endJD2) {
                return 1;
            }

            return 0;
        }
    }

    /**
     * Narrows the freshly built list in place, so it must run after getObservations and before the
     * adapter is notified.
     */
    private void filterObservations() {
        // NOTE : Possible todo - sort filtered instead of all?
        // NOTE : put filter on a background thread?
        if (filteringText != null && filteringText.length() > 0) {
            final String searchText = filteringText.toLowerCase();

            // An observation stays if the search text appears in its target name or in its
            // formatted start date. For example, "m31" keeps an observation named "M31". Name
            // matching uses the stored name when there is one, which can differ from the catalog
            // name shown in the row.
            observations.removeIf(observation -> {
                String targetName = getTargetName(observation, true);
                String dateString = getDateString(observation);

                boolean nameMatch = targetName.toLowerCase().contains(searchText);
                boolean dateMatch = dateString.toLowerCase().contains(searchText);
                boolean keep = (nameMatch || dateMatch);

                return !keep;
            });
        }

        // filter bit 1: hide observations without a session
        if (0 < (observationsFilters & 1)) {
            // Bit 1 of the preference mask: with a mask of 1 or 3, every observation without a
            // session is dropped.
            observations.removeIf(observation -> {
                ObservingSession session = observation.getSession();
                return (null == session);
            });
        }
    }


    /**
     * Chooses the source in priority order: the preset array first, then a sky object match, then
     * a session match, then showAll. Without a sky object or session and with showAll false, only
     * sessionless observations are kept. The preset array is copied so that filtering never
     * removes items from the caller's list.
     */
    private void getObservations() {
        if (null != presetObservations) {
            // just show whats in this array, the caller wants to bypass the normal list displays
            observations = new ArrayList<>(presetObservations);
        } else {
            observations = new ArrayList<SkyObjectObservation>();

            // filters
            for (SkyObjectObservation o : UserData.currentUserData().getSkyObjectObservations()) {
                // Once a sky object is set, an observation is added only when it matches that
                // object; the session and showAll branches are not tried for that observation.
                if (null != this.skyObjectHashMap) {
                    SkyObjectHashMap skyObjectHashMap = o.getSkyObjectHashMap();

                    this.skyObjectHashMap.getSkyObjectID();
                    skyObjectHashMap.getSkyObjectID();

                    if (this.skyObjectHashMap.isEqualToSkyObject(skyObjectHashMap)) {
                        observations.add(o);
                    }
                } else if (null != this.observingSession && o.getSession() == this.observingSession) {
                    observations.add(o);
                } else {
                    if (this.showAll) {
                        observations.add(o);
                    } else {
                        // Reached only when neither a sky object nor a session match applied and
                        // showAll is false.
                        if ((null == this.skyObjectHashMap) && (null == this.observingSession) && o.getSession() == null) {
                            // show just obsr's that aren't attached to a session
                            observations.add(o);
                        }
                    }
                }
            }
        }

        sortObservations();

        // The title shows the count before text filtering, because filterObservations runs after
        // this call inside reloadObservations.
        refreshTitle();

        // for performance with large number of observations
        if (observations.size() > 100) {
            mainList.setFastScrollEnabled(true);
        }
    }

    /**
     * Returns an empty string when the observation is null or its data is not loaded. With
     * ignoreEmptyNameString true, a non-empty name stored on the hash map wins. Otherwise the name
     * comes from the sky chart, catalog name first then common name, but only for a valid object;
     * an invalid one yields an empty string.
     */
    private String getTargetName(SkyObjectObservation obj, boolean ignoreEmptyNameString) {
        String result;

        SkyObjectHashMap skyObjectHashMap;
        SkyObjectID skyObjectID;
        String name;

        if ((obj == null) || !obj.isDataAvailable()) {
            result = new String("");
            return result;
        }

        skyObjectHashMap = obj.getSkyObjectHashMap();

        if (ignoreEmptyNameString) {
            name = skyObjectHashMap.getName();
            if ((name != null) && !name.contentEquals("")) {
                return name;
            }
        }

        // only ask the sky chart for a name when the sky object ID is valid
        if (obj.getSkyObjectIsValid()) {
            skyObjectID = obj.getSkyObjectHashMap().getSkyObjectID();

            result = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), skyObjectID, SkyObject.kObjectNameStyleCatalogThenCommon);

            return result;
        } else {
            return new String("");
        }
    }

    /**
     * Formats the begin date as local date and time, using the session's site when the observation
     * has a session and no site otherwise. A begin date of zero or less gives an empty string,
     * which then never matches a non-empty search.
     */
    private String getDateString(SkyObjectObservation observation) {
        String result;

        // get date and time to display in cell
        if (observation.getBeginJD() > 0.0) {
            // uses the session site, if any
            ObservingSession session = observation.getSession();

            ObservingSite site = null;
            if (null != session) {
                site = session.getSite();
            }

            result = Utility.formatLocalDateTime(observation.getBeginJD(), site);
        } else {
            result = new String("");
        }

        return result;
    }

    /**
     * Restores the configuration written by the initializeWith methods, so the fragment keeps its
     * mode when the system recreates it from its arguments. Returns true if any of the three keys
     * was present.
     */
    private boolean initializeFromArgumentsDuringCreation() {
        Bundle bundle = this.getArguments();
        if (bundle == null) return false;

        boolean result = false;

        if (bundle.containsKey(KEY_PRESET_OBSERVATIONS)) {
            this.presetObservations = bundle.getParcelableArrayList(KEY_PRESET_OBSERVATIONS);
            result = true;
        }

        if (bundle.containsKey(KEY_SHOW_ALL)) {
            this.showAll = bundle.getBoolean(KEY_SHOW_ALL);
            result = true;
        }

        if (bundle.containsKey(KEY_SKY_OBJECT_ID)) {
            SkyObjectID skyObjectID = bundle.getParcelable(KEY_SKY_OBJECT_ID);

            // The map is rebuilt from the parcelled ID, since only the ID is stored in the Bundle.
            skyObjectHashMap = SkyObjectHashMap.createWithSkyObjectID(skyObjectID);

            result = true;
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeFromArgumentsDuringCreation();
    }

    @Override
    public void onClick(View view) {
        // Without a fixed sky object, the user first picks an object in search mode. Otherwise a
        // new observation is created at once, added to the user data, and opened in the editor.
        if (view == createObservationBtn) {
            if (null == skyObjectHashMap) {
                // choose an object from search
                SearchFragment searchFragment = new SearchFragment();
                searchFragment.choosingObjectForNewObservation = true;
                CommonFragment.addFragment(searchFragment, R.id.mainContentView);
            } else {
                ObservingList observingList = ObservingListsMgr.getHighLightedList();

                // only preselect the list if this obj is in this list
                if (null != observingList) {
                    // The highlighted list is passed only if it contains this object; otherwise
                    // the new observation gets no list.
                    if (!observingList.contains(skyObjectHashMap)) {
                        observingList = null;
                    }
                }

                SkyObjectObservation observation = SkySafariActivity.currentInstance.createNewObservationFor(skyObjectHashMap, observingList);
                ObservationFragment nextFragment = new ObservationFragment();
                nextFragment.initializeWithObservation(observation);
                UserData.currentUserData().addObject(observation, null);
                CommonFragment.addFragment(nextFragment, R.id.mainContentView);
            }
        } else if (view == this.filterBtn) {
            ObservationsFiltersFragment nextFragment = new ObservationsFiltersFragment();
            CommonFragment.addFragment(nextFragment, this.containerResourceID);
        } else if (view == this.editBtn) {
            boolean editing = this.editBtn.isChecked();

            editableList.setEditing(editing);
            // disable "+" Observation when editing the list
            this.createObservationBtn.setEnabled(!editing);
        } else if (view == this.filterSearchBtn) {
        } else if (view == this.filterCancelBtn) {
            // Clearing the text fires afterTextChanged, which schedules a reload with an empty
            // filter and so restores the unfiltered list.
            filterTF.setText("");
            filterTF.clearFocus();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view lookup happens here, so onResume, which calls reloadObservations and uses
        // mainList and listAdapter, depends on this having run.
        mainView = inflater.inflate(R.layout.observations_list, container, false);
        installCustomTitle("");

        this.editableList = mainView.findViewById(R.id.observations_editableList);
        this.editableList.canReorder = false;
        this.mainList = mainView.findViewById(R.id.editableList_mainList);
        this.editableList.setEditableListListener(this);

        this.swipeLayout = editableList.findViewById(R.id.swipeRefresh);
        this.swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refresh using a spinner
                refresh(false);
            }
        });

        {
            // editBtn and filterBtn are not assigned in this class, so they must already exist
            // before this runs.
            this.editBtn.setVisibility(View.VISIBLE);
            this.editBtn.setOnClickListener(this);
        }

        this.filterSearchBtn = (SSButton)mainView.findViewById(R.id.observations_filterTextBtn);
        this.filterSearchBtn.setOnClickListener(this);

        this.filterCancelBtn = (Button)mainView.findViewById(R.id.observations_filterCancelBtn);
        this.filterCancelBtn.setOnClickListener(this);
        this.filterTF = mainView.findViewById(R.id.observations_filterTF);
        this.filterTF.addTextChangedListener(this);

        this.mainList.setOnItemClickListener(this);

        this.listAdapter = new ListAdapter();
        this.mainList.setAdapter(this.listAdapter);
        Utility.removeOverscroll(mainList);

        // floating action button to create a new observation
        this.createObservationBtn = this.mainView.findViewById(R.id.observations_createBtn);
        this.createObservationBtn.setOnClickListener(this);

        return mainView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes the current observations list directly, which holds because the
        // adapter maps positions to this list one to one.
        SkyObjectObservation observation = this.observations.get(position);

        // Rows for invalid objects open nothing and show an alert naming the app instead.
        if (observation.getSkyObjectIsValid()) {
            ObservationFragment nextFragment = new ObservationFragment();
            nextFragment.initializeWithObservation(observation);
            CommonFragment.addFragment(nextFragment, this.containerResourceID);
        } else {
            // alert that it's invalid
            String msg = String.format(getString(R.string.generic_invalidObject), SkySafariApp.appName());
            Utility.showAlert(getActivity(), msg, null);
        }
    }

    @Override
    public boolean deleteItem(int position) {
        boolean result = false;

        if ((null != this.observations) && (position < this.observations.size())) {

            SkySafariActivity.currentInstance.showActivity(true);

            SkyObjectObservation observation = this.observations.get(position);
            SkyObjectObservationArrayMgr mgr = SkyObjectObservationArrayMgr.getArrayMgrForCurrentUser();
            mgr.removeLoadedObject(observation, new DeleteCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        refreshTitle();

                        reloadObservations();
                    } else {
                        Utility.showAlert(getActivity(), e.getLocalizedMessage(), null);
                    }
                    SkySafariActivity.currentInstance.showActivity(false);
                }
            });

            result = true;
        }

        return result;
    }

    @Override
    public BaseAdapter getListAdapter() {
        return this.listAdapter;
    }

    /**
     * Reordering is turned off in onCreateView, so both move callbacks refuse every move.
     */
    @Override
    public boolean listItemMoveDown(int position) {
        // do nothing
        return false;
    }

    @Override
    public boolean listItemMoveUp(int position) {
        // do nothing
        return false;
    }

    @Override
    public void handleDataEvent(String eventKey) {
        if (eventKey.equals(SkyObjectObservation.getDataUpdateKey())) {
            reloadObservations();
        }
    }

    /**
     * Must be called before the fragment is created: the list is stored both in the field and in
     * the arguments, so onCreate can restore it after the fragment is recreated.
     */
    public void initializeWithPresetObservations(ArrayList<SkyObjectObservation> l) {
        Bundle bundle = this.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }

        this.presetObservations = l;

        // parcel, Serializable, etc are required or the following bundle calls will fail
        bundle.putParcelableArrayList(KEY_PRESET_OBSERVATIONS, l);

        this.setArguments(bundle);
    }

    /**
     * Must be called before the fragment is created, like initializeWithPresetObservations; only
     * the ID goes into the Bundle, and onCreate rebuilds the map from it.
     */
    public void initializeWithSkyObjectID(SkyObjectID skyObjectID) {
        Bundle bundle = this.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }

        this.skyObjectHashMap = SkyObjectHashMap.createWithSkyObjectID(skyObjectID);

        // parcel, Serializable, etc are required or the following bundle calls will fail
        bundle.putParcelable(KEY_SKY_OBJECT_ID, skyObjectID);

        this.setArguments(bundle);
    }

    /**
     * Must be called before the fragment is created; the flag is stored in both the field and the
     * arguments Bundle.
     */
    public void initializeWithShowAll(boolean showAll) {
        Bundle bundle = this.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }

        this.showAll = showAll;

        bundle.putBoolean(KEY_SHOW_ALL, showAll);

        this.setArguments(bundle);
    }

    @Override
    public void onPause() {
        // Unsubscribes so that data events arriving while the fragment is paused do not trigger
        // reloads against hidden views; onResume subscribes again.
        super.onPause();

        UserData.currentUserData().removeFetchedDataListenerForKey(this, SkyObjectObservation.getDataUpdateKey());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The filter screen is offered only in show-all mode.
        if (this.showAll) {
            this.filterBtn.setVisibility(View.VISIBLE);
            this.filterBtn.setOnClickListener(this);
        }

        // The preferences are read before reloading, so changes made on the filters screen take
        // effect when this fragment resumes.
        this.observationsSortType = ObservationsFiltersFragment.sortTypeForCurrentPref();
        this.observationsFilters = ObservationsFiltersFragment.filtersForCurrentPref();

        reloadObservations();

        UserData.currentUserData().addFetchedDataListenerForKey(this, SkyObjectObservation.getDataUpdateKey());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Reloads the user data; the list itself is rebuilt later through handleDataEvent.
     * showActivity picks which indicator is shown and later cleared: the activity spinner, or the
     * swipe layout's own spinner.
     */
    public void refresh(boolean showActivity) {
        if (showActivity) {
            SkySafariActivity.currentInstance.showActivity(true);
        }

        UserData.loadCurrentUserData(false, new CountCallback() {
            @Override
            public void done(int observationCount, ParseException e) {
                if (showActivity) {
                    SkySafariActivity.currentInstance.showActivity(false);
                } else {
                    swipeLayout.setRefreshing(false);
                }
            }
        });
    }

    private void refreshTitle() {
        // Fills the count into the title format string; called with the count before text
        // filtering.
        String title = String.format(getString(R.string.allobsfrag_title), this.observations.size());
        setTitle(title);
    }

    /**
     * The order matters: the list is rebuilt, then narrowed, then sorted, and only then is the
     * adapter notified, so rows never read a half-built list. The elapsed time goes to the debug
     * log.
     */
    public void reloadObservations() {
        Date startDate = new Date();

        getObservations();
        filterObservations();
        sortObservations();

        this.listAdapter.notifyDataSetChanged();
        // notifyDataSetChanged updates the ListView's item count. invalidateViews also forces
        // the rows to redraw.
        this.mainList.invalidateViews();

        Date endDate = new Date();
        long elapsedMilliseconds = endDate.getTime() - startDate.getTime();
        Log.d("ObservationsFragment", "reloadObservations Elapsed Time = " + elapsedMilliseconds);
    }

    /**
     * An unrecognized sort type leaves the list in the order it was built.
     */
    private void sortObservations() {
        if (this.observationsSortType == ObservationsFiltersFragment.ObservationsSortType.kObservationSortType_StartDate) {
            Collections.sort(this.observations, new SortByStartJD());
        } else if (this.observationsSortType == ObservationsFiltersFragment.ObservationsSortType.kObservationSortType_EndDate) {
            Collections.sort(this.observations, new SortByEndJD());
        } else if (this.observationsSortType == ObservationsFiltersFragment.ObservationsSortType.kObservationSortType_Name) {
            Collections.sort(this.observations, new SortByName());
        }
    }

    /**
     * Reads the fragment's observations list directly instead of keeping its own copy, so its
     * count always matches the current list.
     */
    private class ListAdapter extends BaseAdapter {
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int i) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getCount() {
            // Reports zero rows until the first reload creates the list.
            int result = 0;

            if (null != ObservationsFragment.this.observations) {
                result = ObservationsFragment.this.observations.size();
            }

            return result;
        }

        @Override
        public Object getItem(int position) {
            // not used
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int i) {
            // Returning IGNORE_ITEM_VIEW_TYPE tells the ListView not to recycle these rows.
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result = null;

            if (position >= ObservationsFragment.this.observations.size()) {
                return result;
            }

            String targetName;

            LayoutInflater inflater = getActivity().getLayoutInflater();

            SkyObjectObservation observation = observations.get(position);

            result = inflater.inflate(R.layout.observation_list_row, null, true);
            TextView targetNameTV = result.findViewById(R.id.observationListRow_mainText);
            TextView substituteTextTV = result.findViewById(R.id.observationListRow_subText);

            // A row whose data is still loading shows an empty name and the fetching text instead.
            if ((observation == null) || !observation.isDataAvailable()) {
                // data for this row is not available yet
                targetNameTV.setText("");
                substituteTextTV.setText(getString(R.string.generic_app_fetching));
            } else {
                observation.getSkyObjectHashMap();
                if (observation.getSkyObjectIsValid()) {
                    String text;

                    // Passes false, so the row shows the sky chart's name even when a stored name
                    // exists.
                    targetName = getTargetName(observation, false);
                    String dateString = getDateString(observation);

                    targetNameTV.setText(targetName);
                    substituteTextTV.setText(dateString);

                    // filterText highlighting
                    if (filteringText != null && filteringText.length() > 0) {
                        int rangeStart;
                        int rangeLen;
                        int rangeEnd;

                        {
                            text = targetName.toLowerCase();
                            rangeStart = text.indexOf(filteringText);
                            if (rangeStart >= 0) {
                                // matched, highlight range
                                rangeLen = filteringText.length();
                                rangeEnd = rangeStart + rangeLen;

                                SpannableStringBuilder sb = new SpannableStringBuilder(targetName);
                                sb.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), rangeStart, rangeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                targetNameTV.setText(sb);
                            } else {
                                // no match, set the original string without any highlighted range
                                targetNameTV.setText(targetName);
                            }
                        }

                        {
                            text = dateString.toLowerCase();
                            rangeStart = text.indexOf(filteringText);
                            if (rangeStart >= 0) {
                                // matched, highlight range
                                rangeLen = filteringText.length();
                                rangeEnd = rangeStart + rangeLen;

                                SpannableStringBuilder sb = new SpannableStringBuilder(dateString);
                                sb.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), rangeStart, rangeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                substituteTextTV.setText(sb);
                            } else {
                                // no match, set the original string without any highlighted range
                                substituteTextTV.setText(dateString);
                            }
                        }
                    }

                    // show icon specific to object's type
                    {
                        SkyObjectID skyObjectID;
                        skyObjectID = observation.getSkyObjectHashMap().getSkyObjectID();
                        ImageView icon = result.findViewById(R.id.observationListRow_icon);
                        icon.setImageBitmap( Utility.findIconFor(skyObjectID) );
                    }

                } else {
                    // the obs list row isn't backed by a valid SkyObjectID, we need to make note of that prominently for the user and avoid crashing
                    targetNameTV.setText(observation.getSkyObjectHashMap().getNameForInvalidObject());
                    targetNameTV.setTextColor(Utility.colorFromAttr(R.attr.colorCustomInvalidSkyObject));

                    substituteTextTV.setText("");
                }
            }

            return result;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            // Always reports not empty, even when the list has no rows.
            return false;
        }
    }

}
