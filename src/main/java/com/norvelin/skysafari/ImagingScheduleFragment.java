/*
 * Shows one imaging schedule as a list of sky targets. It lets the user edit the list when it is
 * tonight's unrun schedule, and starts or halts it on the telescope. The schedule is looked up by
 * the unique id stored in the fragment arguments. If that schedule is not loaded yet, a blank
 * placeholder stands in and imagingScheduleNeedsReload stays true until a data event or the sky
 * database completing triggers another lookup. Between onResume and onPause the fragment listens
 * for four telescope messages, which refresh cachedObservingListInfo and the button states. The
 * adapter builds each row from the schedule's sky-object list plus cached per-target imaging info,
 * and startImagingSchedule turns that list into a run command.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.parse.CountCallback;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;
import com.norvelin.skysafari.scparse.ImagingSchedule;
import com.norvelin.skysafari.scparse.ImagingScheduleArrayMgr;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectImage;
import com.norvelin.skysafari.scparse.SkyObjectImageArrayMgr;
import com.norvelin.skysafari.scparse.SortedObjectArray;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Acts as its own telescope message listener, editable-list callback, click and item-click
 * handler, and user-data listener, so every event path below ends in this one object's shared
 * state.
 */
public class ImagingScheduleFragment extends CustomTitleFragment implements Origin.OnMessageListener, Origin.OnFileDownloadedListener, EditableListListener, View.OnClickListener, AdapterView.OnItemClickListener, UserDataListener {
    static final private String TAG = "ImagingScheduleFragment";
    /**
     * Bundle key whose value is the unique id of the schedule to display; written by
     * initializeWithImagingSchedule and read by initializeImagingScheduleFromArguments.
     */
    static final private String KEY_CURRENT_IMAGING_SCHEDULE = "currentImagingSchedule";
    private SwipeRefreshLayout swipeLayout;
    private EditableListView editableList;
    private ListView mainList;
    private ObjectListAdapter listAdapter;
    private ExtendedFloatingActionButton clearListButton;
    private ExtendedFloatingActionButton addAllToTonightButton;
    MaterialSwitch autoFocusAfterEachObjectSwitch;
    MaterialSwitch powerDownOnCompletionSwitch;
    SSButton runListButton;
    private SSTextView imagingScheduleInstructionsTV;
    /**
     * True while currentImagingSchedule is a blank placeholder because the schedule named in the
     * arguments is not among the loaded objects; while set, controls are disabled and onPause
     * skips persisting.
     */
    private boolean imagingScheduleNeedsReload = false;
    /**
     * The schedule on display. onCreate or initializeWithImagingSchedule sets it, and most methods
     * below read it without a null check.
     */
    private ImagingSchedule currentImagingSchedule;

    /**
     * Needs three things: an open telescope, a cached state of IMAGING_LIST or IMAGING_OBJECT, and
     * a cached imaging object whose list status is set and equal to 0. Any other combination,
     * including a missing cached object, yields false.
     */
    public static boolean isRunningAnImagingSchedule () {
        if (!Telescope.isTelescopeOpen()) {
            return false;
        }
        int curOriginState = Origin.stateEnumFromCache();
        if ((curOriginState == Origin.StateEnum.IMAGING_LIST) || (curOriginState == Origin.StateEnum.IMAGING_OBJECT)) {
            OriginApi.ImagingInfoType recentObservingList = Origin.getCachedImagingObject();
            if ((recentObservingList != null) && (recentObservingList.isListStatusSet())) {
                if (recentObservingList.getListStatus() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public static ImagingSchedule imagingScheduleForTonightView () {
        // two cases:
        // a) if its running, show the running list.
        // b) otherwise, show the most recent list that has not yet been executed
        if (ImagingScheduleFragment.isRunningAnImagingSchedule()) {
            // The running list's UUID comes from the cached status notification, not from
            // cachedObservingListInfo, so this static method works without a fragment instance.
            OriginApi.TaskControllerGetStatusResponseNotificationPayload statusNotification = new OriginApi.TaskControllerGetStatusResponseNotificationPayload();
            statusNotification.initializeFromCache();
            OriginApi.ImagingInfoType imagingInfoType = statusNotification.getImagingInfo();
            if ((imagingInfoType != null) && (imagingInfoType.isListUuidSet())) {
                String editorListUuid = imagingInfoType.getListUuid();
                ImagingScheduleArrayMgr imagingScheduleArrayMgr = ImagingScheduleArrayMgr.getArrayMgrForCurrentUser();
                ImagingSchedule editorList = imagingScheduleArrayMgr.imagingScheduleWithUUID(editorListUuid);
                // If the running list's UUID is not among the current user's schedules, falls
                // through to the not-yet-executed lookup below.
                if (editorList != null) {
                    return editorList;
                }
            }
        }
        // no running list found... get the most recent list that has been created and not yet run
        ImagingScheduleArrayMgr imagingScheduleArrayMgr = ImagingScheduleArrayMgr.getArrayMgrForCurrentUser();
        ImagingSchedule mostRecent = imagingScheduleArrayMgr.mostRecentScheduleNotYetExecuted ();
        return mostRecent;
    }

    /**
     * Returns false only when there are no arguments at all. A schedule already set through
     * initializeWithImagingSchedule is kept rather than looked up again.
     */
    private boolean initializeFromArgumentsDuringCreation() {
        if (getArguments() == null) {
            return false;
        }
        if (currentImagingSchedule == null) {
            initializeImagingScheduleFromArguments();
        }
        return true;
    }

    /**
     * Returns true when a real schedule was resolved. With no bundle or no key, a blank schedule
     * replaces the current one and is flagged for reload only if none was set before. With a key
     * whose schedule is not loaded yet, a blank placeholder is used, the reload flag is set and
     * the result is false.
     */
    private boolean initializeImagingScheduleFromArguments () {
        Bundle bundle = getArguments();
        if ((bundle == null) || !bundle.containsKey(ImagingScheduleFragment.KEY_CURRENT_IMAGING_SCHEDULE)) {
            imagingScheduleNeedsReload = (currentImagingSchedule == null);
            currentImagingSchedule = new ImagingSchedule();
        } else {
            String currentImagingScheduleUniqueId = bundle.getString(ImagingScheduleFragment.KEY_CURRENT_IMAGING_SCHEDULE);
            ImagingScheduleArrayMgr imagingScheduleArrayMgr = ImagingScheduleArrayMgr.getArrayMgrForCurrentUser();
            currentImagingSchedule = imagingScheduleArrayMgr.findWithIdentifierInLoadedobjects(currentImagingScheduleUniqueId);
            if (currentImagingSchedule == null) {
                imagingScheduleNeedsReload = true;
                currentImagingSchedule = new ImagingSchedule();
            } else {
                imagingScheduleNeedsReload = false;
            }
        }
        return !imagingScheduleNeedsReload;
    }

    /**
     * Answers whether the telescope is currently running the schedule with this UUID, judged only
     * from cached state.
     */
    public boolean isRunningImagingScheduleWithUUID (String imagingScheduleUUID) {
        if ((imagingScheduleUUID == null) || imagingScheduleUUID.isEmpty()) {
            return false;
        }

        int originState = Origin.stateEnumFromCache();
        if ((originState == Origin.StateEnum.IMAGING_LIST) || (originState == Origin.StateEnum.IMAGING_OBJECT)) {
            // When the cached list info belongs to this UUID, the answer needs list status 0 and
            // at least one target whose stacking status is not 3. For example, statuses [3, 3, 1]
            // return the status-0 test at the third target.
            if ((cachedObservingListInfo != null) && (cachedObservingListInfo.getListUuid() != null) && (cachedObservingListInfo.getListUuid().equals(imagingScheduleUUID))) {
                boolean isRunning = (cachedObservingListInfo.getListStatus() == 0);
                if (cachedObservingListInfo.getObjectInfoList() != null) {
                    OriginApi.ObjectImagingInfoType[] objectInfoList = cachedObservingListInfo.getObjectInfoList();
                    for (OriginApi.ObjectImagingInfoType objectInfo : objectInfoList) {
                        int stackingStatus = objectInfo.getStackingStatus();
                        // the list only counts as running while some target has not finished stacking
                        if (stackingStatus != 3) {
                            return isRunning;
                        }
                    }
                }
                // Reached when the cached info has no target list or every target reports stacking
                // status 3.
                return false;
            } else {
                // if originState is 4 or 5, 'observing-list' is running
                // even if cachedObservingListInfo has not yet been populated
                if (ImagingScheduleFragment.isRunningAnImagingSchedule()) {
                    OriginApi.ImagingInfoType imagingInfoType = Origin.getCachedImagingObject();
                    String editorListUUID = null;
                    if (imagingInfoType != null) {
                        editorListUUID = imagingInfoType.getListUuid();
                    }
                    if (editorListUUID != null) {
                        return imagingScheduleUUID.equals(editorListUUID);
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolves the schedule before onCreateView builds controls that read it.
        initializeFromArgumentsDuringCreation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Builds and wires every control, then sets button states once. Data may still be loading
        // at this point, so a later reload corrects them.
        mainView = inflater.inflate(R.layout.imaging_schedule, parent, false);
        installCustomTitle(getString(R.string.origin_imagingschedule_tonight_s_schedule));
        editBtn.setVisibility(View.VISIBLE);
        editBtn.setOnClickListener(this);

        editableList = mainView.findViewById(R.id.imagingSchedule_editableList);
        editableList.setEditableListListener (this);
        // Allows reordering, so the editable list calls listItemMoveUp and listItemMoveDown below.
        editableList.canReorder = true;

        mainList = editableList.findViewById(R.id.editableList_mainList);
        mainList.setOnItemClickListener(this);
        listAdapter = new ObjectListAdapter();
        mainList.setAdapter(listAdapter);
        Utility.removeOverscroll(mainList);
        swipeLayout = editableList.findViewById(R.id.swipeRefresh);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh () {
                // Passing false means only the swipe spinner is stopped when the load finishes.
                refresh(false);
            }
        });
        clearListButton = mainView.findViewById(R.id.imagingSchedule_clearListBtn);
        clearListButton.setOnClickListener(this);

        addAllToTonightButton = mainView.findViewById(R.id.imagingSchedule_copyAllBtn);
        addAllToTonightButton.setOnClickListener(this);

        autoFocusAfterEachObjectSwitch = (MaterialSwitch) mainView.findViewById(R.id.imagingSchedule_autoFocusAfterImageSwitch);
        autoFocusAfterEachObjectSwitch.setOnClickListener(this);

        powerDownOnCompletionSwitch = (MaterialSwitch) mainView.findViewById(R.id.imagingSchedule_powerDownScopeSwitch);
        powerDownOnCompletionSwitch.setOnClickListener(this);

        runListButton = mainView.findViewById(R.id.imagingSchedule_runScheduleNowButton);
        runListButton.setOnClickListener(this);

        imagingScheduleInstructionsTV = mainView.findViewById(R.id.imagingSchedule_commTV);
        imagingScheduleInstructionsTV.setText(getString(R.string.origin_imagingschedule_instructions));

        updateUIForImagingState();
        // The object list cannot be built until the sky database is complete, so a listener
        // retries the reload once it is.
        if (!SkySafariApp.getInstance().isSkyChartDatabaseComplete()) {
            SkySafariApp.getInstance().listenForSkyDatabaseComplete(new SkyChart.OnSkyDatabaseCompleteListener() {
                @Override
                public void onSkyDatabaseComplete() {
                    // The completion callback can arrive after the fragment has been detached;
                    // touching views then would fail, so it is ignored.
                    if (ImagingScheduleFragment.this.isAdded() && (ImagingScheduleFragment.this.getActivity() != null)) {
                        ImagingScheduleFragment.this.reloadImagingScheduleAndRefresh();
                    }
                }
            });
        }
        return mainView;
    }

    /**
     * Runs in two phases. First, if flagged, it looks up the schedule again and, on success, sets
     * the title and switches from it and calls setEditing, which persists when not editing.
     * Second, it builds and shows the object list only once the schedule is resolved and the sky
     * database is complete. Button states are refreshed in every case.
     */
    private void reloadImagingScheduleAndRefresh () {
        if (imagingScheduleNeedsReload) {
            if (initializeImagingScheduleFromArguments()) {
                imagingScheduleNeedsReload = false;
                if (isDisplayingTonightsImagingSchedule()) {
                    setTitle(getString(R.string.origin_imagingschedule_tonight_s_schedule));
                } else if (currentImagingSchedule != null) {
                    setTitle(currentImagingSchedule.getTitle());
                }
                autoFocusAfterEachObjectSwitch.setChecked(currentImagingSchedule.getAutofocusAfterEachObject());
                powerDownOnCompletionSwitch.setChecked(currentImagingSchedule.getShutDownScopeAfterListExecuted());

                setEditing(editBtn.isChecked(), false);
            }
        }
        if (!imagingScheduleNeedsReload && SkySafariApp.getInstance().isSkyChartDatabaseComplete()) {
            // Building the sky-object list depends on the sky database, which the condition above
            // has confirmed is complete.
            currentImagingSchedule.buildSkyObjectListFromHashMapsIfNecessary();
            refreshObjects();
        }
        updateUIForImagingState();
    }

    /**
     * Sets the schedule directly and records its unique id in the arguments. A later onCreate with
     * an empty field can then find it again. A null schedule sets the reload flag and leaves the
     * arguments without a new id.
     */
    public void initializeWithImagingSchedule (ImagingSchedule imagingSchedule) {
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        currentImagingSchedule = imagingSchedule;
        imagingScheduleNeedsReload = (currentImagingSchedule == null);

        if (imagingSchedule != null) {
            bundle.putString(ImagingScheduleFragment.KEY_CURRENT_IMAGING_SCHEDULE, imagingSchedule.getUniqueId());
        }
        setArguments(bundle);
    }

    @Override
    public void onOriginMessage (int messageKind, int module, int command, int errorCode, String errorMessage, String payload) {
        if (messageKind == SkySafariAppOrigin.ORIGIN_MESSAGE_RESPONSE) {
            // Module is tested first, so a 21010 response that comes from module 9 only refreshes
            // the buttons and is not parsed.
            if (module == 9) {
                updateUIForImagingState();
            } else if (command == 21010) {
                OriginApi.TaskControllerGetObservingListInfoResponsePayload observingListInfoPayload = new OriginApi.TaskControllerGetObservingListInfoResponsePayload(payload);
                if (observingListInfoPayload.getImagingInfo() != null) {
                    cacheObservingListInfo(observingListInfoPayload.getImagingInfo());
                }
                updateUIForImagingState();
            }
        } else if (messageKind == SkySafariAppOrigin.ORIGIN_MESSAGE_NOTIFICATION) {
            if (command == 21011) {
                // A null UUID here never equals the cached list UUID, so an unsaved schedule
                // always takes the request branch. That branch also sends nothing without a UUID.
                String currentImagingScheduleUUID = (currentImagingSchedule != null) ? currentImagingSchedule.getUUID() : null;
                String editorListUuid = null;
                if (Origin.getCachedImagingObject() != null) {
                    editorListUuid = Origin.getCachedImagingObject().getListUuid();
                }
                if ((editorListUuid != null) && (editorListUuid.equals(currentImagingScheduleUUID))) {
                    cacheObservingListInfo(Origin.getCachedImagingObject());
                } else {
                    // request fresh list info unless the cached list has status 1
                    boolean requestInfoUpdate = (currentImagingSchedule != null) && (currentImagingSchedule.getUUID() != null);
                    // A cached list status of 1 suppresses the request, so no list-info request is
                    // sent for a list in that state.
                    if (requestInfoUpdate && (cachedObservingListInfo != null) && (cachedObservingListInfo.getListStatus() == 1)) {
                        requestInfoUpdate = false;
                    }
                    if (requestInfoUpdate) {
                        OriginApi.send_TaskControllerGetObservingListInfo(currentImagingSchedule.getUUID());
                    }
                }
                updateUIForImagingState();
            } else if (command == 11012) {
                OriginApi.ImageServerNewImageReadyNotificationPayload originResponse = new OriginApi.ImageServerNewImageReadyNotificationPayload(payload);
                // Only final stacked master images prompt a list-info refresh; other image types
                // are ignored here.
                if (originResponse.getImageType() == Origin.ImageTypeEnum.FINAL_STACKED_MASTER) {
                    if ((currentImagingSchedule != null) && (currentImagingSchedule.getUUID() != null)) {
                        OriginApi.send_TaskControllerGetObservingListInfo(currentImagingSchedule.getUUID());
                    }
                }
            }
        }
    }

    @Override
    public void onOriginFileDownloaded (String objectUUID, OriginApi.ImageServerNewImageReadyNotificationPayload originResponse) {

    }

    /**
     * Last observing-list info whose UUID matched the displayed schedule. Row views, button states
     * and the running check read it. In this class it is only replaced by another matching value,
     * never cleared.
     */
    private OriginApi.ImagingInfoType cachedObservingListInfo;
    /**
     * Drops null or uninitialized info and info for any list other than the one on display, so
     * viewing one schedule cannot pick up another list's progress.
     */
    private void cacheObservingListInfo (OriginApi.ImagingInfoType imagingInfoType) {
        if ((imagingInfoType != null) && imagingInfoType.isInitialized()) {
            // ignore info for imaging lists we are just viewing and not the list that started our schedule
            if ((currentImagingSchedule != null) && (imagingInfoType.getListUuid() != null) && (imagingInfoType.getListUuid().equals(currentImagingSchedule.getUUID()))) {
                cachedObservingListInfo = imagingInfoType;
            }
        }
    }
    /**
     * Returns the cached imaging info for one target of one list, or null. It uses
     * cachedObservingListInfo when that is initialized, or else a list-info payload built from the
     * cache. It then scans that list's targets in order for a matching UUID. Empty or null
     * arguments, a list UUID mismatch or no match all give null.
     */
    public OriginApi.ObjectImagingInfoType cachedImagingScheduleWithUUIDContainsTargetWithUUID (String editorListUUID, String imagingTargetUUID) {
        if ((editorListUUID == null) || (editorListUUID.length() == 0)) {
            return null;
        }
        if ((imagingTargetUUID == null) || (imagingTargetUUID.length() == 0)) {
            return null;
        }
        OriginApi.ImagingInfoType observingListInfo = cachedObservingListInfo;
        if ((observingListInfo == null) || !observingListInfo.isInitialized()) {
            OriginApi.TaskControllerGetObservingListInfoResponsePayload payload = new OriginApi.TaskControllerGetObservingListInfoResponsePayload();
            payload.initializeFromCache();
            observingListInfo = payload.getImagingInfo();
        }
        if ((observingListInfo != null) && editorListUUID.equals(observingListInfo.getListUuid()) && (observingListInfo.getObjectInfoList() != null)) {
            for (OriginApi.ObjectImagingInfoType objectImagingInfo : observingListInfo.getObjectInfoList()) {
                if (imagingTargetUUID.equals(objectImagingInfo.getUuid())) {
                    return objectImagingInfo;
                }
            }
        }
        return null;
    }

    /**
     * Builds the common-then-catalog name with the sky language temporarily set to 0, then
     * restores the previous language. The name sent to the telescope is therefore the same
     * whatever language the user has chosen.
     */
    public static String nameForImagingTarget(SkyObjectID imagingTarget) {
        int curLanguage = SkyData.getSkyLanguage();
        SkyData.setSkyLanguage(0);
        String thm = SkyObject.nameForObject(0, imagingTarget, SkyObject.kObjectNameStyleCommonThenCatalog);
        SkyData.setSkyLanguage(curLanguage);
        return thm;
    }

    /**
     * Downloads are allowed only while the telescope is open and its cached state is IDLE;
     * otherwise an alert is shown and nothing is requested.
     */
    public void cellDownloadButtonTapped(View view, int listRowIndex) {
        if (!Telescope.isTelescopeOpen() || Origin.stateEnumFromCache() != Origin.StateEnum.IDLE) {
            String title = String.format(getString(R.string.origin_imagingschedule_s_not_ready), "Origin");
            String message = String.format(getString(R.string.origin_imagingschedule_not_ready_to_download_msg), "Origin");
            Utility.showAlert(SkySafariActivity.currentInstance, title, message, null);
        } else {
            requestFinalStackedMasterImageForCell(view, listRowIndex);
        }
    }

    /**
     * Clears any replay images kept for this target before asking for its final stacked master.
     * The row index must be valid for the schedule's list.
     */
    void requestFinalStackedMasterImageForCell (View downloadButton, int listRowIndex) {
        SkyObjectHashMap hashMap = currentImagingSchedule.getSkyObjectsList().get(listRowIndex);
        String imagingTargetUUID = hashMap.getImageUUID();
        SkySafariActivity.originController.clearReplayVideoImagesForFinalWithUUID(imagingTargetUUID);
        OriginApi.send_ImageServerGetFinalStackedMaster(imagingTargetUUID);
    }

    /**
     * Rows map one to one onto the schedule's sky-object list. getView creates a fresh row view on
     * every call and ignores convertView, and IGNORE_ITEM_VIEW_TYPE tells the ListView not to
     * recycle rows. Each redraw therefore reflects the current cached imaging state.
     */
    private class ObjectListAdapter extends BaseAdapter {

        @Override
        public boolean isEmpty() {
            return (currentImagingSchedule.getSkyObjectsList().size() == 0);
        }

        @Override
        public int getCount() {
            return currentImagingSchedule.getSkyObjectsList().size();
        }

        @Override
        public Object getItem(int position) {
            // No item object is exposed; callers such as onItemClick index the schedule's list by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, which change when rows are moved or deleted, so they are
            // declared unstable.
            return false;
        }

        /**
         * This and unregisterDataSetObserver pass the observer on to BaseAdapter, so
         * notifyDataSetChanged reaches the ListView. Every refresh in this class also pairs it
         * with mainList.invalidateViews() to redraw the rows.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {
            super.registerDataSetObserver(dataSetObserver);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
            super.unregisterDataSetObserver(dataSetObserver);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Makes the ListView query isEnabled per row, which BaseAdapter answers with true for
            // each position.
            return false;
        }

        /**
         * The click listener captures this row's position, so a download tap maps back to the same
         * schedule entry.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImagingScheduleFragment.this.getActivity().getLayoutInflater();
            ObjectListTableRowView listRowView = new ObjectListTableRowView(ImagingScheduleFragment.this.getContext());

            listRowView.downloadImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cellDownloadButtonTapped(view, position);
                }
            });

            // Computed for every row from cached state, so all rows of one redraw agree on whether
            // the schedule is running.
            boolean isScheduleRunning = ImagingScheduleFragment.this.isRunningImagingScheduleWithUUID(currentImagingSchedule.getUUID());
            SkyObjectHashMap hashMap = currentImagingSchedule.getSkyObjectsList().get(position);
            listRowView.setSkyObjectHashMapForImagingScheduleAndMinAlt(hashMap, currentImagingSchedule, 0.1745329251993889, // 10 degrees minimum altitude
                                                                              isScheduleRunning);
            listRowView.downloadImageActivitySpinner.setVisibility(View.GONE);

            // set the right UI for the running schedule state (some element hidden, buttons disabled)
            String imagingTargetUUID = hashMap.getImageUUID();
            OriginApi.ImagingInfoType imagingInfoType = cachedObservingListInfo;
            OriginApi.ObjectImagingInfoType objectImagingInfoType = Origin.getCachedObjectInfoForTarget(imagingTargetUUID);
            // While running, per-target cached info keyed by the target UUID takes priority, and
            // the row is finished from it alone.
            if ((objectImagingInfoType != null) && isScheduleRunning) {
                // current state of the target is read directly from the cached object info
                listRowView.updateUIForImagingScheduleAndObjectImagingState(currentImagingSchedule, hashMap.getImageUUID(), objectImagingInfoType, isScheduleRunning);
                return listRowView;
            }

            // Otherwise tries the cached list info for this schedule and target. If that has
            // nothing, it falls back to cached info at the same index, which assumes row order
            // matches the telescope's list order.
            objectImagingInfoType = cachedImagingScheduleWithUUIDContainsTargetWithUUID(currentImagingSchedule.getUUID(), hashMap.getImageUUID());
            if (objectImagingInfoType == null) {
                objectImagingInfoType = Origin.getCachedObjectInfoForTargetAtIndex(position);
            }
            listRowView.updateUIForImagingScheduleAndObjectImagingState(currentImagingSchedule, hashMap.getImageUUID(), objectImagingInfoType, isScheduleRunning);
            return listRowView;
        }

        @Override
        public int getItemViewType(int position) {
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }
    }

    /**
     * Uses the UUID from the target's imaging info, not the row's own UUID, to find a downloaded
     * image among the loaded objects. Returns null when either step finds nothing.
     */
    SkyObjectImage skyObjectImageForRow(int rowIndex) {
        OriginApi.ObjectImagingInfoType objectInfo = getObjectInfoForRow(rowIndex);
        if (objectInfo != null) {
            String imagingTargetUUID = objectInfo.getUuid();
            SkyObjectImage skyObjectImage = SkyObjectImageArrayMgr.getArrayMgrForCurrentUser().findWithIdentifierInLoadedobjects(imagingTargetUUID);
            return skyObjectImage;
        }
        return null;
    }

    /**
     * Looks up the cached info keyed by the target UUID first, then the matching list info; null
     * when neither has the target.
     */
    OriginApi.ObjectImagingInfoType getObjectInfoForRow (int rowIndex) {
        SkyObjectHashMap hashMap = currentImagingSchedule.getSkyObjectsList().get(rowIndex);
        String imagingTargetUUID = hashMap.getImageUUID();
        OriginApi.ObjectImagingInfoType objectInfo = Origin.getCachedObjectInfoForTarget(imagingTargetUUID);
        if (objectInfo == null) {
            objectInfo = cachedImagingScheduleWithUUIDContainsTargetWithUUID(currentImagingSchedule.getUUID(), imagingTargetUUID);
        }
        return objectInfo;
    }

    /**
     * True only when an image record exists for the row and reports its image data as available;
     * onItemClick uses this to choose between the detail and settings screens.
     */
    boolean userAlreadyDownloadedImageForRow(int rowIndex) {
        SkyObjectImage skyObjectImage = skyObjectImageForRow(rowIndex);
        return (skyObjectImage != null) && skyObjectImage.imageDataAvailable();
    }

    @Override
    public BaseAdapter getListAdapter () {
        return listAdapter;
    }

    /**
     * Editable only if the schedule exists, has never been run, is not running now, and is the
     * schedule chosen for tonight's view. Because running is excluded first, the last test comes
     * down to identity with imagingScheduleForTonightView.
     */
    public boolean currentImagingScheduleIsEditable() {
        if ((currentImagingSchedule == null) || currentImagingSchedule.hasAlreadyBeenRun()) {
            return false;
        }
        if (isRunningCurrentImagingSchedule()) {
            return false;
        }
        return isDisplayingTonightsImagingSchedule();
    }

    /**
     * Message listening resumes before the focuser, list-info and camera-filter requests go out,
     * so their responses reach this fragment. The final setEditing(false, ...) persists the
     * schedule on every resume once the schedule has been resolved.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Registering for image updates and load completion lets handleDataEvent retry an
        // unresolved schedule or redraw rows.
        UserData.currentUserData().addFetchedDataListenerForKey(this, SkyObjectImage.getDataUpdateKey());
        UserData.currentUserData().addFetchedDataListenerForKey(this, UserData.DATA_LOAD_FINISHED);

        if (isDisplayingTonightsImagingSchedule()) {
            setTitle(getString(R.string.origin_imagingschedule_tonight_s_schedule));
        } else if (currentImagingSchedule != null) {
            setTitle(currentImagingSchedule.getTitle());
        }
        boolean imagingScheduleIsEditable = currentImagingScheduleIsEditable();
        // The edit button is hidden for schedules that are not editable, such as past or running
        // ones.
        editBtn.setVisibility(imagingScheduleIsEditable ? View.VISIBLE : View.GONE);

        resumeOriginMessageListening();
        OriginApi.send_FocuserGetFocuserAdvancedSettings();
        if ((currentImagingSchedule != null) && (currentImagingSchedule.getUUID() != null)) {
            OriginApi.send_TaskControllerGetObservingListInfo(currentImagingSchedule.getUUID());
        }
        OriginApi.send_CameraGetFilter();

        if (currentImagingSchedule != null) {
            currentImagingSchedule.buildSkyObjectListFromHashMapsIfNecessary();
        }
        Log.d(TAG, "onResume: reloadImagingScheduleAndRefresh");
        reloadImagingScheduleAndRefresh();

        // While still unresolved, only edit mode is left, so the blank placeholder is never
        // persisted; otherwise setEditing also saves the schedule.
        if (imagingScheduleNeedsReload) {
            editableList.setEditing(false);
        } else {
            setEditing(false, false);
        }

     }


    @Override
    public void onPause() {
        // Saves only dirty, resolved schedules, then removes the same listeners that onResume and
        // resumeOriginMessageListening added.
        super.onPause();
        if (currentImagingSchedule.isDirty() && !imagingScheduleNeedsReload) {
            currentImagingSchedule.persistForUserData(null);
        }
        pauseOriginMessageListening();
        UserData.currentUserData().removeFetchedDataListenerForKey(this, SkyObjectImage.getDataUpdateKey());
        UserData.currentUserData().removeFetchedDataListenerForKey(this, UserData.DATA_LOAD_FINISHED);
    }


    @Override
    public void resumeOriginMessageListening() {
        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 11012);
        SkySafariAppOrigin.getInstance().addOriginCommandResponseListener(this, 21010);
        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 21011);
        SkySafariAppOrigin.getInstance().addOriginModuleResponseListener(this, 9);
    }


    @Override
    public void pauseOriginMessageListening() {
        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 11012);
        SkySafariAppOrigin.getInstance().removeOriginCommandResponseListener(this, 21010);
        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 21011);
        SkySafariAppOrigin.getInstance().removeOriginModuleResponseListener(this, 9);
    }

    public Integer supportedInterfaceOrientations () {
        return Utility.supportedInterfaceOrientations();
    }

    /**
     * With showActivity true, shows the activity overlay and redraws the list when the user-data
     * load finishes. With false, only stops the swipe spinner. The callback's count and error are
     * ignored.
     */
    public void refresh (final boolean showActivity) {
        if (showActivity) {
            SkySafariActivity.currentInstance.showActivity(true);
        }
        UserData.loadCurrentUserData (false, new CountCallback() {
            @Override
            public void done(int i, ParseException e) {
                if (showActivity) {
                    SkySafariActivity.currentInstance.showActivity(false);
                    listAdapter.notifyDataSetChanged();
                    mainList.invalidateViews();
                } else {
                    swipeLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public boolean deleteItem(int position) {
        // Leaving edit mode on an emptied list also persists it through setEditing; refreshObjects
        // then redraws or hides the list.
        SkyObjectHashMap hashMap = currentImagingSchedule.getSkyObjectsList().get(position);
        currentImagingSchedule.removeSkyObject(hashMap, true);
        if (currentImagingSchedule.getSkyObjectsList().size() == 0) {
            setEditing(false, false);
        }
        refreshObjects();
        return true;
    }

    @Override
    public boolean listItemMoveUp(int position) {
        if (position > 0) {
            currentImagingSchedule.setSortType(SkyDatabase.kSortByUser);
            ArrayList<SkyObjectHashMap> skyObjectsList = new ArrayList<>(currentImagingSchedule.getSkyObjectsList());
            SortedObjectArray.moveObjectInArray(position, position - 1, skyObjectsList);
            currentImagingSchedule.getSkyObjectsList().clear();
            currentImagingSchedule.getSkyObjectsList().addAll(skyObjectsList);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean listItemMoveDown(int position) {
        // The last row cannot move down; with 4 rows, position 3 returns false.
        if (position < (currentImagingSchedule.getSkyObjectsList().size() - 1)) {
            currentImagingSchedule.setSortType(SkyDatabase.kSortByUser);
            ArrayList<SkyObjectHashMap> skyObjectsList = new ArrayList<>(currentImagingSchedule.getSkyObjectsList());
            SortedObjectArray.moveObjectInArray(position, position + 1, skyObjectsList);
            currentImagingSchedule.getSkyObjectsList().clear();
            currentImagingSchedule.getSkyObjectsList().addAll(skyObjectsList);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Leaving edit mode always persists the schedule, even when nothing changed; entering it saves
     * nothing.
     */
    public void setEditing (boolean editing, boolean animated) {
        editableList.setEditing(editing);
        if (!editing) {
            currentImagingSchedule.persistForUserData(null);
        }
    }

    /**
     * Running schedules always count as tonight's. Otherwise the test is object identity with
     * imagingScheduleForTonightView, so a different instance with the same id does not count.
     */
    public boolean isDisplayingTonightsImagingSchedule () {
        if (isRunningCurrentImagingSchedule()) {
            return true;
        }
        ImagingSchedule tonightsImagingSchedule = imagingScheduleForTonightView();
        if (currentImagingSchedule == tonightsImagingSchedule) {
            return true;
        }
        return false;
    }

    public boolean isRunningCurrentImagingSchedule () {
        if (currentImagingSchedule == null) {
            return false;
        }
        return isRunningImagingScheduleWithUUID(currentImagingSchedule.getUUID());
    }

    /**
     * The instructions replace the list only when the schedule is editable and empty. Non-editable
     * schedules are only redrawn. Editable schedules not in user order are sorted ascending by
     * start time, then by manual duration, and the order is reconciled, written back and
     * persisted; list-dependent controls update once the save completes. Editable lists already in
     * user order are left as arranged.
     */
    void refreshObjects () {
        if (currentImagingSchedule == null) {
            return;
        }
        if ((currentImagingScheduleIsEditable() && (currentImagingSchedule.getSkyObjectsList().size() <= 0))) {
            editableList.setVisibility(View.GONE);
            imagingScheduleInstructionsTV.setVisibility(View.VISIBLE);
        } else {
            editableList.setVisibility(View.VISIBLE);
            imagingScheduleInstructionsTV.setVisibility(View.GONE);
        }
        if (!currentImagingScheduleIsEditable()) {
            listAdapter.notifyDataSetChanged();
            mainList.invalidateViews();
            return;
        }

        // 16 is the custom (user-ordered) sort type
        if (currentImagingSchedule.getSortType() != SkyDatabase.kSortByUser) {
            ArrayList<SkyObjectHashMap> skyObjectsList = new ArrayList<>(currentImagingSchedule.getSkyObjectsList());
            skyObjectsList.sort(new Comparator<SkyObjectHashMap>() {
                @Override
                public int compare(SkyObjectHashMap a, SkyObjectHashMap b) {
                    double imagingStartTimeA = a.getImageStartTime();
                    double imagingStartTimeB = b.getImageStartTime();
                    if (imagingStartTimeA > imagingStartTimeB) {
                        return 1;
                    } else if (imagingStartTimeA < imagingStartTimeB) {
                        return -1;
                    }
                    double totalDurationA = a.getImageManualDuration();
                    double totalDurationB = b.getImageManualDuration();
                    if (totalDurationA > totalDurationB) {
                        return 1;
                    } else if (totalDurationA < totalDurationB) {
                        return -1;
                    }
                    return 0;
                }
            });
            SortedObjectArray.reconcileObjectOrderInArray(skyObjectsList);
            currentImagingSchedule.getSkyObjectsList().clear();
            currentImagingSchedule.getSkyObjectsList().addAll(skyObjectsList);
            currentImagingSchedule.persistForUserData(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    updateUIForListChanged();
                }
            });
            listAdapter.notifyDataSetChanged();
            mainList.invalidateViews();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == runListButton) {
            runListButtonTouched();
        } else if (view == clearListButton) {
            clearListButtonTouched();
        } else if (view == addAllToTonightButton) {
            addAllToTonightButtonTouched();
        } else if (view == editBtn) {
            boolean startedEditing = editBtn.isChecked();
            if (!startedEditing) {
                // On finishing an edit, a dirty resolved schedule is saved with a callback that
                // updates list-dependent controls. setEditing(false) below then persists it once
                // more.
                if (currentImagingSchedule.isDirty() && !imagingScheduleNeedsReload) {
                    currentImagingSchedule.persistForUserData(new SaveCallback() {
                                                                  @Override
                                                                  public void done(ParseException e) {
                                                                      ImagingScheduleFragment.this.updateUIForListChanged();
                                                                  }
                                                              });
                }
            }
            setEditing(startedEditing, false);
            updateUIForImagingState();
        } else if (view == autoFocusAfterEachObjectSwitch) {
            // Each switch writes its value into the schedule and persists at once, so the value is
            // kept even if the user never runs the schedule.
            boolean enabled = autoFocusAfterEachObjectSwitch.isChecked();
            currentImagingSchedule.setAutofocusAfterEachObject(enabled);
            currentImagingSchedule.persistForUserData(null);
        } else if (view == powerDownOnCompletionSwitch) {
            boolean enabled = powerDownOnCompletionSwitch.isChecked();
            currentImagingSchedule.setShutDownScopeAfterListExecuted(enabled);
            currentImagingSchedule.persistForUserData(null);
        }
    }

    /**
     * Shows edit and clear only when the list has entries. For example, 0 entries hides both and
     * disables edit. The rows are redrawn in either case.
     */
    void updateUIForListChanged() {
        int numberOfObjectsOnList = currentImagingSchedule.getSkyObjectsList().size();
        editBtn.setEnabled(numberOfObjectsOnList > 0);
        editBtn.setVisibility((numberOfObjectsOnList > 0) ? View.VISIBLE : View.GONE);
        clearListButton.setVisibility((numberOfObjectsOnList > 0) ? View.VISIBLE : View.GONE);
        listAdapter.notifyDataSetChanged();
        mainList.invalidateViews();
    }

    /**
     * Sets every run-related control from cached telescope state and the schedule's editability.
     * An unresolved schedule disables all controls and returns early without a redraw.
     */
    public void updateUIForImagingState() {
        boolean scopeIsReady = Telescope.isTelescopeOpen() && (Origin.stateEnumFromCache() == Origin.StateEnum.IDLE);
        // an active schedule is 'Origin.stateEnumFromCache() == 4 or 5'
        boolean displayingTonightsImagingSchedule = isDisplayingTonightsImagingSchedule();
        boolean runningCurrentImagingSchedule = isRunningCurrentImagingSchedule();

        if (imagingScheduleNeedsReload) {
            runListButton.setEnabled(false);
            clearListButton.setEnabled(false);
            addAllToTonightButton.setEnabled(false);
            autoFocusAfterEachObjectSwitch.setEnabled(false);
            powerDownOnCompletionSwitch.setEnabled(false);
            return;
        }

        // Needs an open, IDLE telescope and tonight's schedule; the branch below may set this
        // again.
        runListButton.setEnabled(scopeIsReady && displayingTonightsImagingSchedule);
        if (currentImagingScheduleIsEditable()) {
            clearListButton.setEnabled(true);
            clearListButton.setVisibility(View.VISIBLE);
            addAllToTonightButton.setEnabled(false);
            addAllToTonightButton.setVisibility(View.GONE);
        } else {
            clearListButton.setEnabled(false);
            clearListButton.setVisibility(View.GONE);
            addAllToTonightButton.setEnabled(true);
            addAllToTonightButton.setVisibility(View.VISIBLE);
        }

        // In this branch the run button is set again from the running state alone. Not running
        // shows "run now". Running with objects left (cached list info, else the cached imaging
        // object) shows cancel. Running with 0 objects left, or no info (-1), disables it. For
        // example, 3 remaining shows cancel and locks editing.
        if (displayingTonightsImagingSchedule) {
            runListButton.setVisibility(View.VISIBLE);
            addAllToTonightButton.setEnabled(false);
            addAllToTonightButton.setVisibility(View.GONE);
            // if the list is running, and the list displayed is tonight's list then disallow editing
            OriginApi.ImagingInfoType imagingInfoType = (cachedObservingListInfo != null) ? cachedObservingListInfo : Origin.getCachedImagingObject();
            int numObjectsRemaining = (imagingInfoType != null) ? imagingInfoType.getNumObjectsRemaining() : -1;
            if (!runningCurrentImagingSchedule) {
                runListButton.setEnabled(true);
                runListButton.setText(getString(R.string.origin_imagingschedule_run_schedule_now));
                editBtn.setEnabled(true);
            } else if (numObjectsRemaining > 0) {
                runListButton.setEnabled(true);
                runListButton.setText(getString(R.string.origin_imagingschedule_cancel_schedule));
                editBtn.setEnabled(false);
            } else {
                runListButton.setEnabled(false);
                editBtn.setEnabled(false);
            }
            autoFocusAfterEachObjectSwitch.setVisibility(View.VISIBLE);
            powerDownOnCompletionSwitch.setVisibility(View.VISIBLE);
            autoFocusAfterEachObjectSwitch.setEnabled(!runningCurrentImagingSchedule);
            powerDownOnCompletionSwitch.setEnabled(!runningCurrentImagingSchedule);
        } else {
            runListButton.setEnabled(false);
            runListButton.setVisibility(View.GONE);
            autoFocusAfterEachObjectSwitch.setVisibility(View.GONE);
            powerDownOnCompletionSwitch.setVisibility(View.GONE);
        }
        // Rows are not redrawn while edit mode is on.
        if (!editableList.isEditing()) {
            listAdapter.notifyDataSetChanged();
            mainList.invalidateViews();
        }
    }

    /**
     * The same button starts the schedule when it is not running and halts it when it is.
     */
    void runListButtonTouched() {
        boolean isRunningCurrentImagingSchedule = isRunningCurrentImagingSchedule();
        if (!isRunningCurrentImagingSchedule) {
            startImagingSchedule();
        } else {
            stopImagingSchedule();
        }
    }

    // asks for confirmation before removing all objects from the schedule
    void clearListButtonTouched() {
        // Clearing is blocked while the schedule runs or when none is set. After confirmation the
        // entries are removed and persisted, and the view refreshes once the save finishes.
        if (isRunningCurrentImagingSchedule()) {
            return;
        }
        if (currentImagingSchedule == null) {
            return;
        }
        String title = SkySafariActivity.currentInstance.getString(R.string.origin_imagingschedule_remove_all_objects);
        String message = SkySafariActivity.currentInstance.getString(R.string.generic_app_cannot_undo);
        String okButton = SkySafariActivity.currentInstance.getString(R.string.origin_imagingschedule_clear_schedule);
        String cancelButton = SkySafariActivity.currentInstance.getString(R.string.generic_app_cancel);
        Utility.showAlertOKCancel(SkySafariActivity.currentInstance, title, message, okButton, cancelButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface alertDialog, int buttonClicked) {
                if (buttonClicked == DialogInterface.BUTTON_POSITIVE) {
                    currentImagingSchedule.getSkyObjectsList().clear();
                    currentImagingSchedule.persistForUserData(new SaveCallback() {
                                                                  @Override
                                                                  public void done(ParseException e) {
                                                                      refreshObjects();
                                                                      SkySafariActivity.currentInstance.refreshHighlightedList();
                                                                  }
                                                              });
                }
            }
        });
    }


    // asks for confirmation before copying all objects into tonight's schedule
    void addAllToTonightButtonTouched() {
        String title = SkySafariActivity.currentInstance.getString(R.string.origin_imagingschedule_add_objects_to_tonight_title);
        String message = SkySafariActivity.currentInstance.getString(R.string.origin_imagingschedule_add_objects_to_tonight_message);
        String okButton = SkySafariActivity.currentInstance.getString(R.string.origin_imagingschedule_add_all_button_title);
        String cancelButton = SkySafariActivity.currentInstance.getString(R.string.generic_app_cancel);
        Utility.showAlertOKCancel(SkySafariActivity.currentInstance, title, message, okButton, cancelButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface alertDialog, int buttonClicked) {
                // Each call to imagingScheduleForTonightView resolves tonight's schedule again.
                // The confirmation alert appears after the save callback whether or not it reports
                // an error.
                if (buttonClicked == DialogInterface.BUTTON_POSITIVE) {
                    imagingScheduleForTonightView().addAllSkyObjectsFromList(currentImagingSchedule);
                    imagingScheduleForTonightView().persistForUserData(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            SkySafariActivity.currentInstance.refreshHighlightedList();
                            String title = SkySafariActivity.currentInstance.getString(R.string.origin_imagingschedule_add_objects_to_tonight_success);
                            Utility.showAlert(SkySafariActivity.currentInstance, title, null);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Ignores taps past the end of the schedule's list.
        if (currentImagingSchedule.getSkyObjectsList().size() <= position) {
            return;
        }

        // Rows with a downloaded image open the image detail screen. Rows in an editable schedule
        // open that entry's settings. Any other tap does nothing.
        if (userAlreadyDownloadedImageForRow(position)) {
            ImageDetailFragment imageDetailFragment = new ImageDetailFragment();
            imageDetailFragment.initializeWithSkyObjectImage(skyObjectImageForRow(position));
            CommonFragment.addFragment(imageDetailFragment, containerResourceID);
        } else if (this.currentImagingScheduleIsEditable()) {
            ImageObjectSettingsFragment imageObjectSettingsFragment = new ImageObjectSettingsFragment();
            imageObjectSettingsFragment.imagingSchedule = currentImagingSchedule;
            imageObjectSettingsFragment.skyObjectHashMap = currentImagingSchedule.getSkyObjectsList().get(position);

            CommonFragment.addFragment(imageObjectSettingsFragment, containerResourceID);
        }
    }

    /**
     * Turns each entry into a LocationType and sends one run-list command. It first switches
     * camera modes, then reads dither settings once. Entries without a valid start time are
     * skipped unless the cached fake-initialized flag is set. When anything is sent successfully,
     * the schedule is marked as run and renamed. Image placeholders are registered only after that
     * save completes.
     */
    void startImagingSchedule () {
        SnapShotModeOptionsFragment.disableSnapShotMode();
        AdvancedCameraSettingsMenu.enableAutomaticImagingMode();
        // Produces the pattern day, month and four-digit year, then 24-hour time, space-separated,
        // used for each valid minimum start time.
        String format = String.format("%s %s", "dd MM yyyy", "HH:mm:ss");
        DateFormat df = new SimpleDateFormat(format);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);
        boolean ditherEnabled = (sharedPref != null) && sharedPref.getBoolean("KeyOriginDitherEnabled", false);
        int ditherAmount = 0;
        int ditherFrequency = 0;
        if (ditherEnabled) {
            // Defaults of 25 and 5 apply only when dithering is enabled but the amounts were never
            // stored.
            ditherAmount = sharedPref.getInt("KeyOriginDitherAmount", 25);
            ditherFrequency = sharedPref.getInt("KeyOriginDitherFrequency", 5);
        }

        ArrayList<OriginApi.LocationType> observingList = new ArrayList<OriginApi.LocationType>();
        ArrayList<SkyObjectImage> skyObjectImagePlaceholders = new ArrayList<>();

        int numberOfImagesSkipped = 0;

        for (SkyObjectHashMap hashMap : currentImagingSchedule.getSkyObjectsList()) {
            OriginApi.LocationType locationType = new OriginApi.LocationType();
            SkyObjectID skyObjectID = new SkyObjectID();
            skyObjectID = hashMap.getSkyObjectID();

            MutableDouble x = new MutableDouble();
            MutableDouble y = new MutableDouble();
            MutableDouble z = new MutableDouble();
            SkyObject skyObject = SkyDatabase.getSkyObject(skyObjectID);

            MutableDouble ra = new MutableDouble();
            MutableDouble dec = new MutableDouble();

            // The object's direction vector is converted to spherical RA and Dec; the override
            // call may then replace them with the object's own imaging center.
            skyObject.getDirection(skyObject.cSkyObjectPtr, x, y, z);
            AstroLib.AAXYZToSpherical(x.value, y.value, z.value, ra, dec, null);
            skyObject.getObjectImagingCenterOverride(skyObject.getcSkyObjectPtr(), skyObjectID.catnum, ra, dec);

            // we need equatorial coordinates of the imaging target
            locationType.setRa(ra.value);
            locationType.setDec(dec.value);
            String imagingTargetUUID = hashMap.getImageUUID();
            locationType.setUuid(imagingTargetUUID);

            // The target-to-object mapping is registered for every entry, including ones skipped
            // below.
            SkySafariActivity.originController.addStackedMasterTargetObjectIDForUUID(skyObjectID, imagingTargetUUID);

            DeepSky ds = SkyObject.GetDeepSkyPtr(skyObject.cSkyObjectPtr);
            if (ds != null) {
                // Twice the first size value, converted from arcseconds to radians. For example,
                // 30 arcsec becomes 60 arcsec, about 0.000291 rad.
                locationType.setObjectSize((2.0 * AstroLib.ARCSEC_TO_RAD(ds.getSize1(skyObject.cSkyObjectPtr))));
            }
            // An infinite magnitude leaves the field unset.
            if (skyObject.getMagnitude(skyObject.cSkyObjectPtr) != Double.POSITIVE_INFINITY) {
                locationType.setObjectMagnitude(skyObject.getMagnitude(skyObject.cSkyObjectPtr));
            }

            String thmName = nameForImagingTarget(skyObjectID);
            locationType.setName(thmName);

            double imageStartTime = hashMap.getImageStartTime();
            if (hashMap.isStartTimeValid()) {
                String rawDateString = df.format(Utility.convertJDToJavaDate(imageStartTime));
                locationType.setMinimumStartTime(rawDateString);
            }

            // Rounded up to whole units, so 1800.2 becomes 1801.
            int totalDuration = (int) Math.ceil(hashMap.getImageManualDuration());
            locationType.setTotalDuration(totalDuration);

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);
            // Raw-image saving is off unless the preference is stored as true.
            boolean saveRAWImage = sharedPrefs != null ? sharedPrefs.getBoolean("KeySaveRawImagesOnOriginScope", false) : false;
            locationType.setSaveRawImage(saveRAWImage);

            if (hashMap.getWantsManualCameraSettings()) {
                double expTime = hashMap.getManualSubExposureSeconds();
                Boolean wedgeType = OriginApi.MountGetMountConfigResponsePayload.getOnWedgeFromCache();
                // A null cached wedge value counts as not on a wedge, so a 45 second request is
                // sent as 30.
                boolean onWedge = ((wedgeType != null) && wedgeType);
                // sub-exposures are capped at 30 seconds unless the mount is on a wedge
                if (!onWedge && (expTime > 30)) {
                    expTime = 30;
                }
                locationType.setExposureTime(expTime);
                locationType.setISO(hashMap.getManualISO());
            }

            if (ditherEnabled) {
                locationType.setDitherInterval(ditherFrequency);
                locationType.setDitherDistance(ditherAmount);
            } else {
                locationType.setDitherInterval(0);
                locationType.setDitherDistance(0);
            }

            // Skipped entries are only counted here; they produce the alert shown after sending.
            if (!hashMap.isStartTimeValid() && !Origin.getCachedOriginIsFakeInitialized()) {
                numberOfImagesSkipped++;
            } else {
                observingList.add(locationType);
                SkyObjectImage skyObjectImageToBePersisted = SkyObjectImage.imageWithUUID(imagingTargetUUID);
                skyObjectImageToBePersisted.setCenterRaDecJ2000(ra.value, dec.value);
                skyObjectImageToBePersisted.setSkyObjectHashMap(hashMap);
                skyObjectImagePlaceholders.add(skyObjectImageToBePersisted);
            }
        }

        // Nothing is sent when every entry was skipped; only the alert in the else branch appears.
        if (observingList.size() > 0) {
            SkySafariActivity.originController.resetStackedMasterImaging();
            SkyChart.setTelescopeLocked(true);
            OriginApi.LocationType[] locationTypes = new OriginApi.LocationType[observingList.size()];
            observingList.toArray(locationTypes);

            OriginApi.TaskControllerRunObservingListCommandPayload payload = new OriginApi.TaskControllerRunObservingListCommandPayload(locationTypes, currentImagingSchedule.getUUID());
            payload.setAutoFocusAfterSlew(autoFocusAfterEachObjectSwitch.isChecked());
            payload.setPowerDownOnCompletion(powerDownOnCompletionSwitch.isChecked());
            // Only a send() result of 0 marks the schedule as run, retitles it with the current
            // local time and persists it.
            if (payload.send() == 0) {
                String defaultName = SkyChart.formatLocalDateTime(AstroLib.AACurrentUTC());
                SkySafariActivity.originController.addListUUIDToCachedList(currentImagingSchedule.getUUID());
                currentImagingSchedule.setTitle(defaultName);
                currentImagingSchedule.setDescription(String.format("Imaging Schedule from %s", defaultName));
                currentImagingSchedule.setHasAlreadyBeenRun(true);
                currentImagingSchedule.persistForUserData(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        // Placeholders join the loaded image objects only after the save callback,
                        // whatever error it reports.
                        SkyObjectImageArrayMgr imageMgr = SkyObjectImageArrayMgr.getArrayMgrForCurrentUser();
                        imageMgr.addLoadedObjects(skyObjectImagePlaceholders, null);
                    }
                });
            }
            if (numberOfImagesSkipped > 0) {
                String title = SkySafariActivity.currentInstance.getString(R.string.origin_imagingschedule_objects_not_available);
                Utility.showAlert(SkySafariActivity.currentInstance, title, null);
            }

            // return to the previous screen
            CommonFragment.popFragment();

        } else {
            String title = SkySafariActivity.currentInstance.getString(R.string.origin_imagingschedule_objects_not_available_at_time);
            Utility.showAlert(SkySafariActivity.currentInstance, title, null);
        }
    }

    /**
     * The halt is sent, but the buttons are refreshed from the cache right away, before any reply
     * updates the cached state.
     */
    void stopImagingSchedule () {
        OriginApi.send_TaskControllerHaltTasks();
        updateUIForImagingState();
    }

    @Override
    public void handleDataEvent(String dataEvent) {
        if (imagingScheduleNeedsReload) {
            Log.d(TAG, "handleDataEvent: " + dataEvent + " reloadImagingScheduleAndRefresh");
            reloadImagingScheduleAndRefresh();
        } else if ((dataEvent != null) && (dataEvent.equals(SkyObjectImage.getDataUpdateKey()))) {
            listAdapter.notifyDataSetChanged();
            mainList.invalidateViews();
        }
    }
}
