/*
 * Shows the current user's observing sessions in a list that can be filtered by typed text,
 * narrowed by a preference bit, and sorted by start time or by observation count. refreshSessions
 * builds two maps keyed by session unique id from all sky object observations, then
 * filterObservingSessions and sortObservingSessions rebuild filteredObservingSessions, which the
 * adapter, the title, item clicks and deletion all index by position. onResume reads the sort and
 * filter preferences, reloads, and registers for session data updates, and onPause removes that
 * listener. In picker mode a tap hands the session to sessionPickerDelegate and pops the fragment;
 * otherwise it opens a session summary fragment.
 */
package com.norvelin.skysafari;

import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.ObservingSession;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.SkyObjectObservation;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ObservingSessionsFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher, EditableListListener, UserDataListener {
    private EditableListView editableList;
    private ListView mainList;
    private SwipeRefreshLayout swipeLayout;
    private ObservingSessionsFragment.ListAdapter listAdapter;
    private Button createNewSessionBtn;

    private EditText filterTF;
    private Button filterTextBtn, cancelFilterBtn;
    private String filteringText;

    /**
     * Read from preferences in onResume; any value other than the number-of-observations type,
     * including null before the first onResume, sorts by start JD.
     */
    private ObservingSessionsFilterSettingsFragment.SessionsSortType sessionsSortType;
    /**
     * Bit flags read from preferences in onResume; only bit 1 is tested here, in
     * filterObservingSessions.
     */
    private int sessionsFilters;

    /**
     * Maps a session unique id to its observation count; sessions with no observations have no
     * entry, and every reader treats a missing entry as zero.
     */
    private HashMap<String, MutableInt> observingSessionObservationsCount;
    /**
     * Maps a session unique id to one common-names string per observation, which getView splits on
     * "%%"; a session with no observations has no entry.
     */
    private HashMap<String, ArrayList<String>> observingSessionObservationTargetNames;

    /**
     * Read in onCreateView, so it has to be set before the view is created to change the help file
     * and the hidden buttons.
     */
    boolean pickerMode;
    SessionPickerDelegate sessionPickerDelegate;
    /**
     * The sessions actually shown, after filtering and sorting; list positions from clicks,
     * deletion and the adapter index into this list, so it must be rebuilt before the adapter is
     * notified.
     */
    private ArrayList<ObservingSession> filteredObservingSessions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!pickerMode)
            helpFilename = "Sessions.html";

        mainView = inflater.inflate(R.layout.sessions, container, false);
        // Builds the maps and filteredObservingSessions before refreshTitle, which reads its size;
        // listAdapter is not needed yet because it is created further down.
        refreshSessions();
        refreshTitle();
        editableList = mainView.findViewById(R.id.sessions_editableList);
        // Sessions cannot be reordered; listItemMoveUp and listItemMoveDown also return false.
        editableList.canReorder = false;
        mainList = mainView.findViewById(R.id.editableList_mainList);
        editableList.setEditableListListener(this);
        swipeLayout = editableList.findViewById(R.id.swipeRefresh);
        // Pull-to-refresh calls refresh(false), so the swipe spinner is shown instead of the
        // activity indicator and is stopped in the refresh callback.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(false);
            }
        });

        createNewSessionBtn = mainView.findViewById(R.id.sessions_createNewBtn);
        createNewSessionBtn.setOnClickListener(this);

        filterTF = mainView.findViewById(R.id.sessions_filterTF);
        filterTF.addTextChangedListener(this);
        filterTextBtn = mainView.findViewById(R.id.sessions_filterTextBtn);
        filterTextBtn.setOnClickListener(this);
        cancelFilterBtn = mainView.findViewById(R.id.sessions_filterCancelBtn);
        cancelFilterBtn.setOnClickListener(this);

        // In picker mode editing and creation are hidden, leaving the list only for choosing a
        // session; the filter button stays visible in both modes.
        if (pickerMode) {
            editBtn.setVisibility(View.GONE);
            createNewSessionBtn.setVisibility(View.GONE);
        }
        else {
            editBtn.setVisibility(View.VISIBLE);
        }
        filterBtn.setVisibility(View.VISIBLE);

        editBtn.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        mainList.setOnItemClickListener(this);

        // The adapter reads the enclosing fragment's fields directly, so it reflects whatever
        // filteredObservingSessions and the maps hold when the list redraws.
        listAdapter = new ObservingSessionsFragment.ListAdapter();
        mainList.setAdapter(listAdapter);
        Utility.removeOverscroll(mainList);

        return mainView;
    }

    private class ListAdapter extends BaseAdapter {

        /**
         * Observers are kept by BaseAdapter, so notifyDataSetChanged reaches the list view;
         * every caller also calls invalidateViews on mainList.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return filteredObservingSessions.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            LayoutInflater inflater = getActivity().getLayoutInflater();
            ObservingSession observingSession = filteredObservingSessions.get(position);

            View rowView = inflater.inflate(R.layout.session_list_row, null, true);
            TextView mainTxt = rowView.findViewById(R.id.sessionListRow_mainText);
            TextView subTxt = rowView.findViewById(R.id.sessionListRow_subText);
            TextView countTxt = rowView.findViewById(R.id.sessionListRow_countText);

            // A session whose data has not been fetched yet shows only the fetching text, with no
            // name, date or count.
            if (observingSession == null || !observingSession.isDataAvailable()) {
                mainTxt.setText("");
                subTxt.setText(R.string.generic_app_fetching);
            }
            else {
                String displayText = observingSession.getName();
                // Matching is case-insensitive because both sides are lowercased; with filter
                // "orion" and name "Winter Orion Night", matchIndex is 7 and matchEndIndex 12, so
                // "Orion" is shown bold italic.
                if (filteringText != null && filteringText.length() > 0) {
                    int matchIndex = displayText.toLowerCase().indexOf(filteringText.toLowerCase());
                    if (matchIndex >= 0) {
                        int matchEndIndex = matchIndex + filteringText.length();
                        SpannableStringBuilder spannable = new SpannableStringBuilder(displayText);
                        spannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), matchIndex, matchEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mainTxt.setText(spannable);
                    } else {
                        // The name doesn't match, so list the session's matching target names after it.
                        ArrayList<String> matchedTargetNames = new ArrayList<String>();
                        ArrayList<String> sessionsTargets = observingSessionObservationTargetNames.get(observingSession.getUniqueId());
                        if (sessionsTargets != null) {
                            for (String targetNameAggregate : sessionsTargets) {
                                // One aggregate may hold several names joined by "%%", and each
                                // piece is tested on its own, so from "M42%%Orion Nebula" with
                                // filter "neb" only "Orion Nebula" is listed.
                                String[] targetNames = targetNameAggregate.split("%%");
                                for (String targetName : targetNames) {
                                    if (targetName.toLowerCase().contains(filteringText.toLowerCase())) {
                                        matchedTargetNames.add(targetName);
                                    }
                                }
                            }
                        }

                        // With name "Session 3" and matched names ["Orion Nebula"], the text
                        // becomes "Session 3 [Orion Nebula]", and the search runs again on the
                        // combined text so the first match inside the brackets is highlighted.
                        displayText = String.format("%s [%s]", displayText, String.join(", ", matchedTargetNames));
                        matchIndex = displayText.toLowerCase().indexOf(filteringText.toLowerCase());
                        if (matchIndex >= 0) {
                            int matchEndIndex = matchIndex + filteringText.length();
                            SpannableStringBuilder spannable = new SpannableStringBuilder(displayText);
                            spannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), matchIndex, matchEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mainTxt.setText(spannable);
                        }
                    }
                }
                else
                    mainTxt.setText(displayText);
                // A start JD of 0 is treated as unset and the subtitle keeps its layout text.
                if (observingSession.getStartJD() != 0)
                    subTxt.setText(Utility.formatLocalDateTime(observingSession.getStartJD(), observingSession.getSite()));

                // A session with no map entry shows a count of 0.
                MutableInt observationCount = observingSessionObservationsCount.get(observingSession.getUniqueId());
                int observationCountAmount = 0;
                if (observationCount != null)
                    observationCountAmount = observationCount.value;
                countTxt.setText(String.format(getString(R.string.sessionsFrag_observationCount), observationCountAmount));
            }

            return rowView;
        }

        @Override
        public int getItemViewType(int position) {
            return -1;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }
    }

    @Override
    public BaseAdapter getListAdapter() {
        return listAdapter;
    }

    @Override
    public boolean listItemMoveUp(int position) {
        return false;
    }

    @Override
    public boolean listItemMoveDown(int position) {
        return false;
    }

    @Override
    public boolean deleteItem(final int position) {
        // The position comes from the editable list and indexes the filtered, sorted list, not the
        // user data list.
        ObservingSession observingSession = filteredObservingSessions.get(position);
        // Only a session not already flagged deleted is removed; the activity indicator covers the
        // asynchronous removal and is hidden in the callback before either outcome is handled.
        if (!observingSession.getDeleted()) {
            SkySafariActivity.currentInstance.showActivity(true);
            UserData.currentUserData().removeObject(observingSession, new DeleteCallback() {
                @Override
                public void done(ParseException e) {
                    SkySafariActivity.currentInstance.showActivity(false);
                    if (e == null) {
                        // Rebuilds the maps, filtered list and title so list positions match the
                        // user data after the removal.
                        reloadSessions();
                    } else {
                        String alertTitle = getString(R.string.sessionFrag_deleteSession);
                        String alertMsg = getString(R.string.sessionFrag_deleteSessionFailed) + "\n\n" + e.getLocalizedMessage();
                        Utility.showAlert(getActivity(), alertTitle, alertMsg, null);
                    }
                }
            });
        } else {
            // Session is already deleted; just reload the list.
            reloadSessions();
        }
        // Returns true at once, before the asynchronous removal has finished.
        return true;
    }

    /**
     * Used by list taps and by createNewSession after a successful save; in picker mode with no
     * delegate set, a tap does nothing.
     */
    public void handleSessionClicked(ObservingSession observingSession) {
        if (pickerMode) {
            if (sessionPickerDelegate != null) {
                sessionPickerDelegate.sessionPicked(observingSession);
                popFragment();
            }
            return;
        }

        ObservingSessionSummaryFragment sessionFrag = new ObservingSessionSummaryFragment();
        sessionFrag.observingSession = observingSession;
        // Pushes the summary into the same container this fragment lives in.
        CommonFragment.addFragment(sessionFrag, containerResourceID);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ObservingSession observingSession = filteredObservingSessions.get(position);
        handleSessionClicked(observingSession);
    }

    @Override
    public void onClick(View view) {
        if (view == createNewSessionBtn)
            createNewSession();
        else if (view == editBtn) {
            // The edit button is checkable; while editing, creating a session is disabled.
            boolean isEditing = editBtn.isChecked();
            editableList.setEditing(isEditing);
            createNewSessionBtn.setEnabled(!isEditing);
        }
        else if (view == filterBtn) {
            // The sort and filter preferences this screen uses are read in onResume.
            ObservingSessionsFilterSettingsFragment settingsFrag = new ObservingSessionsFilterSettingsFragment();
            CommonFragment.addFragment(settingsFrag, containerResourceID);
        }
        else if (view == filterTextBtn) {
        }
        else if (view == cancelFilterBtn) {
            // Clearing the text fires afterTextChanged, which refilters with an empty string so
            // only the bit filter still applies.
            filterTF.setText("");
            filterTF.clearFocus();
        }
    }

    /**
     * isFirstLoad picks the indicator: the blocking activity indicator for a first load, otherwise
     * the swipe spinner that started the call.
     */
    public void refresh(boolean isFirstLoad) {
        if (isFirstLoad)
            SkySafariActivity.currentInstance.showActivity(true);
        UserData.loadCurrentUserData(false, new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                // The callback only stops the indicator, whether or not an error came back; it
                // does not reload the list itself.
                if (isFirstLoad)
                    SkySafariActivity.currentInstance.showActivity(false);
                else
                    swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Runs the full pipeline, maps then filter then sort, then the title, which counts the
     * filtered list, then redraws the list.
     */
    public void reloadSessions() {
        refreshSessions();
        refreshTitle();
        listAdapter.notifyDataSetChanged();
        mainList.invalidateViews();
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        // Only filtering and sorting run again here; the maps are kept because typing does not
        // change observations.
        filteringText = String.valueOf(filterTF.getText());
        filterObservingSessions();
        sortObservingSessions();
        refreshTitle();
        listAdapter.notifyDataSetChanged();
        mainList.invalidateViews();
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume so session update events are not handled while
        // paused.
        UserData.currentUserData().removeFetchedDataListenerForKey(this, ObservingSession.getDataUpdateKey());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preferences are read before handleDataEvent so the reload filters and sorts with
        // current values.
        sessionsSortType = ObservingSessionsFilterSettingsFragment.sortTypeForCurrentPref();
        sessionsFilters = ObservingSessionsFilterSettingsFragment.filtersForCurrentPref();
        handleDataEvent(ObservingSession.getDataUpdateKey()); // reload, filter and sort sessions with the current prefs.
        UserData.currentUserData().addFetchedDataListenerForKey(this, ObservingSession.getDataUpdateKey());
    }

    @Override
    public void handleDataEvent(String notificationName) {
        // Any other notification name is ignored.
        if (notificationName.equals(ObservingSession.getDataUpdateKey()))
            reloadSessions();
    }


    private void createNewSession() {
        String newSessionName = getString(R.string.generic_untitledSessionName);
        // The new session gets the localized untitled name; it is only shown after the save
        // succeeds.
        ObservingSession observingSession = ObservingSession.createObservingSessionNamed(newSessionName);

        SkySafariActivity.currentInstance.showActivity(true);
        observingSession.addToUserData(SCParseUser.currentUser(), new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        SkySafariActivity.currentInstance.showActivity(false);
                        if (e == null) {
                            // The list is reloaded first, then the new session is opened through
                            // handleSessionClicked.
                            reloadSessions();

                            handleSessionClicked(observingSession);
                        } else {
                            String alertTitle = getString(R.string.sessionsFrag_createNewSession);
                            String alertMsg = getString(R.string.sessionsFrag_createSessionFailed) + "\n\n" + e.getLocalizedMessage();
                            Utility.showAlert(getActivity(), alertTitle, alertMsg, null);
                        }
                    }
                }
        );
    }

    private void refreshSessions() {
        // Fresh maps on each call, so observations removed since the last call no longer count;
        // observations with no session are skipped.
        observingSessionObservationsCount = new HashMap<>();
        observingSessionObservationTargetNames = new HashMap<>();
        for (SkyObjectObservation observation : UserData.currentUserData().getSkyObjectObservations()) {
            ObservingSession observingSession = observation.getSession();
            if (observingSession != null) {
                String sessionId = observingSession.getUniqueId();
                MutableInt observationsCountMutableInteger = observingSessionObservationsCount.get(sessionId);
                if (observationsCountMutableInteger == null) {
                    // The first observation of a session starts its count at 1; later ones
                    // increment the same MutableInt in place.
                    observationsCountMutableInteger = new MutableInt();
                    observationsCountMutableInteger.value = 1;
                    observingSessionObservationsCount.put(sessionId, observationsCountMutableInteger);
                } else {
                    observationsCountMutableInteger.value += 1;
                }
                ArrayList<String> sessionTargetNames = observingSessionObservationTargetNames.get(sessionId);
                if (sessionTargetNames == null) {
                    sessionTargetNames = new ArrayList<String>();
                    observingSessionObservationTargetNames.put(sessionId, sessionTargetNames);
                }
                // One entry per observation, so a target observed twice in a session appears twice
                // and is listed twice in getView.
                sessionTargetNames.add(observation.getSkyObjectHashMap().getCommonNames());
            }
        }

        // Filtering reads the target names map, so it has to run after the loop, and sorting runs
        // last on the filtered list.
        filterObservingSessions();
        sortObservingSessions();
    }

    private void filterObservingSessions() {
        // Copies the user data list so removeIf only changes the displayed list.
        filteredObservingSessions = new ArrayList<>(UserData.currentUserData().getObservingSessions());
        if (filteringText != null && filteringText.length() > 0) {
            // Keep sessions whose name or any observed target name contains the filter text.
            filteredObservingSessions.removeIf(observingSession -> {
                // Unlike getView, this tests the whole aggregate string without splitting on "%%";
                // a session is removed only when neither its name nor any aggregate contains the
                // text.
                boolean sessionNameContainsText = observingSession.getName().toLowerCase().contains(filteringText.toLowerCase());
                boolean sessionHasObservedObjectWithMatchingName = false;
                ArrayList<String> sessionTargetNames = observingSessionObservationTargetNames.get(observingSession.getUniqueId());
                if (sessionTargetNames != null) {
                    for (String sessionTargetName : sessionTargetNames) {
                        if (sessionTargetName.toLowerCase().contains(filteringText.toLowerCase())) {
                            sessionHasObservedObjectWithMatchingName = true;
                            break;
                        }
                    }
                }
                return !sessionNameContainsText && !sessionHasObservedObjectWithMatchingName;
            });
        }

        // Bit 1: hide sessions without observations.
        if ((sessionsFilters & 1) > 0)
            filteredObservingSessions.removeIf(observingSession -> {
                // A session with no observations has no map entry, so it is removed when bit 1 is
                // set.
                ArrayList<String> sessionTargetNames = observingSessionObservationTargetNames.get(observingSession.getUniqueId());
                return sessionTargetNames == null || sessionTargetNames.size() == 0;
            });
    }

    private void refreshTitle() {
        if (pickerMode)
            installCustomTitle(getString(R.string.sessionsFrag_pickerTitle));
        else {
            // The title is formatted with the filtered count, so it shows how many sessions remain
            // after filtering.
            String theTitle = String.format(getString(R.string.sessionsFrag_title), filteredObservingSessions.size());
            installCustomTitle(theTitle);
        }
    }

    private void sortObservingSessions() {
        // Sorting rearranges filteredObservingSessions in place.
        if (sessionsSortType == ObservingSessionsFilterSettingsFragment.SessionsSortType.kSessionsSortType_NumberObservations)
            Collections.sort(filteredObservingSessions, new SortByNumberOfObservations());
        else
            Collections.sort(filteredObservingSessions, new SortByJD());
    }

    /**
     * Orders by start JD, latest first; a start JD of 0 sorts after any positive one.
     */
    private class SortByJD implements Comparator<ObservingSession> {
        public int compare(ObservingSession lhs, ObservingSession rhs)
        {
            double a = lhs.getStartJD();
            double b = rhs.getStartJD();
            return a>b ? -1 : a<b ? 1 : 0;
        }
    }

    /**
     * Orders by observation count, highest first, with a missing entry counted as 0; because
     * Collections.sort is stable, ties keep their filtered order.
     */
    private class SortByNumberOfObservations implements Comparator<ObservingSession> {
        public int compare(ObservingSession lhs, ObservingSession rhs)
        {
            MutableInt myObservationsCountMutableInteger = observingSessionObservationsCount.get(lhs.getUniqueId());
            MutableInt otherObservationsCountMutableInteger = observingSessionObservationsCount.get(rhs.getUniqueId());
            int a = myObservationsCountMutableInteger == null ? 0 : myObservationsCountMutableInteger.value;
            int b = otherObservationsCountMutableInteger == null ? 0 : otherObservationsCountMutableInteger.value;
            return a>b ? -1 : a<b ? 1 : 0;
        }
    }
}
