/*
 * Lists the signed-in user's imaging schedules and lets the user open, delete, select or reorder
 * them. loadImagingSchedules copies and sorts UserData's schedules into imagingSchedules.
 * ISAdapter rebuilds its own row list from that field, leaving out tonight's schedule, which is
 * opened through currentScheduleSSV instead. Data events registered in onResume, and the
 * load-finished event, call handleDataEvent, which reloads and redraws. Deletes go through a
 * confirm dialog and ImagingScheduleArrayMgr, and the list is changed only after the delete
 * callback reports success.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.norvelin.skysafari.scparse.ImagingSchedule;
import com.norvelin.skysafari.scparse.ImagingScheduleArrayMgr;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SortedObjectArray;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

/**
 * Serves as the EditableListView's listener for delete and move requests. It is also the click
 * listener for the tonight's row, the edit button and the bottom bar, and the ListView's item
 * click listener.
 */
public class ImagingSchedulesFragment extends CustomTitleFragment
        implements View.OnClickListener,
        UserDataListener,
        EditableListListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = "ImagingSchedulesFragment";

    /**
     * Row whose click opens tonight's schedule through the origin controller; onClick matches it
     * by reference.
     */
    SecondarySettingsView currentScheduleSSV;
    private EditableListView editableList;
    /**
     * Sorted copy of the user's schedules with tonight's first. The adapter's rows are derived
     * from it, so any change must be followed by notifyDataSetChanged on mScheduleAdapter.
     */
    private ArrayList<ImagingSchedule> imagingSchedules;
    private ObservingListPickedListener listPickedListener;
    /**
     * When non-null, the edit button is hidden and refreshImagingSchedules splits schedules by
     * whether they contain this object.
     */
    private SkyObjectHashMap requiredSkyObjectDict;
    private boolean showListsWithoutObject;
    /**
     * Schedules that contain requiredSkyObjectDict; filled only by refreshImagingSchedules.
     */
    private ArrayList<ImagingSchedule> imagingSchedulesWithObject;
    /**
     * Row radio buttons are shown only while this is true; isSelectAll sets every shown radio
     * button's checked state at once.
     */
    private boolean isSelectMode = false;
    private boolean isSelectAll = false;
    private ISAdapter mScheduleAdapter;
    private ListView mScheduleListView;
    private LinearLayout mSelectContainer;
    private LinearLayout mSelectAllContainer;
    private SSImageView mSelectAllIcon;
    private LinearLayout mDeleteContainer;
    private SSImageView mDeleteIcon;

    /**
     * Compares by reference, so only the very instance returned for tonight's view counts.
     */
    private boolean isTonightsSchedule(ImagingSchedule imagingSchedule) {
        return imagingSchedule == ImagingScheduleFragment.imagingScheduleForTonightView();
    }

    private void loadImagingSchedules() {
        // Skipped until user data is loaded and while editing, so an edit in progress keeps its
        // rows; callers still redraw the adapter afterwards.
        if (!UserData.currentUserData().isLoaded() || editableList.isEditing()) {
            return;
        }

        final ImagingSchedule tonightsSchedule = ImagingScheduleFragment.imagingScheduleForTonightView();
        // The copy lets the sort below reorder this list without reordering the one held by
        // UserData.
        imagingSchedules = new ArrayList<>(UserData.currentUserData().getImagingSchedules());

        // Tonight's schedule first, then newest first by title date or last update
        imagingSchedules.sort(new Comparator<ImagingSchedule>() {
            @Override
            public int compare(ImagingSchedule lhs, ImagingSchedule rhs) {
                // Tonight's schedule is matched by reference and always sorts first.
                if (lhs == tonightsSchedule) {
                    return -1;
                } else if (rhs == tonightsSchedule) {
                    return 1;
                }
                String lhsTitle = lhs.getTitle();
                Date lhsDate = null;
                if (lhsTitle != null && !lhsTitle.isEmpty()) {
                    // A title that parses as a local date and time gives a Julian date. An
                    // infinite result means it did not parse, and the last update time is used
                    // instead.
                    double lhsJD = SkyChart.parseLocalDateTime(lhsTitle);
                    if (lhsJD != Double.POSITIVE_INFINITY && lhsJD != Double.NEGATIVE_INFINITY) {
                        lhsDate = Utility.convertJDToJavaDate(lhsJD);
                    }
                }
                if (lhsDate == null) {
                    lhsDate = lhs.getUpdatedAt();
                }
                String rhsTitle = rhs.getTitle();
                Date rhsDate = null;
                if (rhsTitle != null && !rhsTitle.isEmpty()) {
                    double rhsJD = SkyChart.parseLocalDateTime(rhsTitle);
                    if (rhsJD != Double.POSITIVE_INFINITY && rhsJD != Double.NEGATIVE_INFINITY) {
                        rhsDate = Utility.convertJDToJavaDate(rhsJD);
                    }
                }
                if (rhsDate == null) {
                    rhsDate = rhs.getUpdatedAt();
                }
                // The reversed comparison puts newer dates first: if lhs dates to the 12th and rhs
                // to the 10th, rhsDate.compareTo(lhsDate) is negative, so lhs comes first. A
                // schedule with no date at all sorts after any dated one.
                if (lhsDate != null && rhsDate != null) {
                    return rhsDate.compareTo(lhsDate);
                }
                else if (rhsDate != null) {
                    return 1;
                }
                else if (lhsDate != null) {
                    return -1;
                }
                return 0;
            }
        });
        SortedObjectArray.reconcileObjectOrderInArray(imagingSchedules);
    }

    /**
     * Without a required object, imagingSchedules becomes UserData's list itself rather than a
     * copy. Otherwise schedules holding the object go to imagingSchedulesWithObject, and the rest
     * go to imagingSchedules only when showListsWithoutObject is set.
     */
    private void refreshImagingSchedules() {
        imagingSchedules = new ArrayList<>();
        imagingSchedulesWithObject = new ArrayList<>();
        ArrayList<ImagingSchedule> currentImagingSchedules = UserData.currentUserData().getImagingSchedules();
        if (currentImagingSchedules != null) {
            if (requiredSkyObjectDict == null) {
                imagingSchedules = currentImagingSchedules;
            } else {
                for (ImagingSchedule imagingSchedule : currentImagingSchedules) {
                    boolean listHasRequiredObject = false;
                    for (SkyObjectHashMap currentObj : imagingSchedule.getSkyObjectsList()) {
                        // Stops at the first match, so a schedule is added once even if it holds
                        // the object more than once.
                        if (currentObj.isEqualToSkyObject(requiredSkyObjectDict)) {
                            imagingSchedulesWithObject.add(imagingSchedule);
                            listHasRequiredObject = true;
                            break;
                        }
                    }
                    if (!listHasRequiredObject) {
                        if (showListsWithoutObject) {
                            imagingSchedules.add(imagingSchedule);
                        }
                    }
                }
            }
        }
        if (requiredSkyObjectDict != null) {
            imagingSchedules.size();
            imagingSchedulesWithObject.size();
        }
    }

    /**
     * Draws the select-all checkbox from isSelectAll, so it must be called after each toggle.
     */
    private void updateSelectAllIcon() {
        mSelectAllIcon.setImageDrawable(isSelectAll
                ?
                getActivity().getDrawable(R.drawable.v7_checkbox_checked_background) :
                getActivity().getDrawable(R.drawable.v7_checkbox_unchecked_background));
    }

    /**
     * Asks for confirmation and returns true at once. The delete itself runs later in the dialog
     * callback and, when the server call ends, in the DeleteCallback. listIndex is a row in the
     * adapter, which leaves out tonight's schedule.
     */
    @Override
    public boolean deleteItem(final int listIndex) {
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int buttonID) {
                if (buttonID == DialogInterface.BUTTON_POSITIVE) {
                    ImagingScheduleArrayMgr schedulesMgr = ImagingScheduleArrayMgr.getArrayMgrForUser(null);
                    ArrayList<ImagingSchedule> schedules = mScheduleAdapter.previousImagingSchedules;
                    // The index is checked against the adapter's snapshot of the shown rows when
                    // the user confirms, because that snapshot can change while the dialog is open.
                    if (listIndex >= 0 && listIndex < schedules.size()) {
                        // The activity indicator stays up for the delete call; the callback hides
                        // it on both success and failure.
                        SkySafariActivity.currentInstance.showActivity(true);
                        ImagingSchedule imagingSchedule = schedules.get(listIndex);
                        imagingSchedule.getListName();
                        schedulesMgr.removeLoadedObject(imagingSchedule, new DeleteCallback() {
                            @Override
                            public void done(ParseException e) {
                                SkySafariActivity.currentInstance.showActivity(false);
                                if (e == null) {
                                    // Reloads from UserData, then removes the deleted schedule
                                    // directly, since loadImagingSchedules returns without
                                    // touching the list while editing. notifyDataSetChanged
                                    // rebuilds the adapter's rows before the editable list is told
                                    // which row went away.
                                    loadImagingSchedules();
                                    imagingSchedules.remove(imagingSchedule);
                                    mScheduleAdapter.notifyDataSetChanged();
                                    editableList.deletedItemAt(listIndex);
                                } else {
                                    String titleText = getString(R.string.origin_imagingschedules_delete_list_title);
                                    String msg = getString(R.string.origin_imagingschedules_delete_list_fail_msg) + "\n\n" + e.getLocalizedMessage();
                                    Utility.showAlert(getActivity(), titleText, msg, null);
                                }
                            }
                        });

                    }
                }
            }
        };
        String titleText = getString(R.string.origin_imagingschedules_delete_list_title);
        String messageText = getString(R.string.origin_imagingschedules_delete_list_confirm);
        SSAlertDialogBuilder dialogBuilder = new SSAlertDialogBuilder(getActivity());
        dialogBuilder.setTitle(titleText);
        dialogBuilder.setMessage(messageText);
        dialogBuilder.setPositiveButton(R.string.generic_app_delete, buttonListener);
        dialogBuilder.setNegativeButton(R.string.generic_app_cancel, buttonListener);
        dialogBuilder.show();
        return true;
    }

    /**
     * Counts rows for the object filter, adding two extra rows when both groups are shown and one
     * when only the matching group is. With 3 schedules holding the object and 2 without, showing
     * both gives 3 + 2 + 2 = 7. Hiding those without gives 3 + 1 = 4, or 0 when none hold the
     * object. ISAdapter counts its own rows instead.
     */
    public int getCount() {
        if (imagingSchedules == null && imagingSchedulesWithObject == null) {
            return 0;
        } else if (requiredSkyObjectDict == null) {
            if (imagingSchedules == null) {
                return 0;
            }
            return imagingSchedules.size();
        } else {
            if (showListsWithoutObject) {
                return imagingSchedules.size() + imagingSchedulesWithObject.size() + 2;
            } else {
                int withObjCount = imagingSchedulesWithObject.size();
                if (withObjCount == 0) {
                    return withObjCount;
                } else {
                    return withObjCount + 1;
                }
            }
        }
    }

    public BaseAdapter getListAdapter() {
        return mScheduleAdapter;
    }

    /**
     * Called by UserData for the keys registered in onResume and onCreateView. It reloads the
     * sorted list and then redraws, which also rebuilds the adapter's rows.
     */
    public void handleDataEvent(String dataUpdateKey) {
        loadImagingSchedules();
        getListAdapter().notifyDataSetChanged();
    }

    /**
     * Bounds come from the adapter, so the last row cannot move down. The move is made on the
     * manager's loaded objects, and nothing here redraws the list.
     */
    public boolean listItemMoveDown(int listIndex) {
        if (listIndex < getListAdapter().getCount() - 1) {
            ImagingScheduleArrayMgr schedulesMgr = ImagingScheduleArrayMgr.getArrayMgrForUser(null);
            schedulesMgr.moveLoadedObject(listIndex, listIndex+1);
            return true;
        }
        return false;
    }

    public boolean listItemMoveUp(int listIndex) {
        // Row 0 cannot move up.
        if (listIndex >= 1) {
            ImagingScheduleArrayMgr schedulesMgr = ImagingScheduleArrayMgr.getArrayMgrForUser(null);
            schedulesMgr.moveLoadedObject(listIndex, listIndex-1);
            return true;
        }
        return false;
    }

    public void onClick(View v) {
        if (v == currentScheduleSSV) {
            SkySafariActivity.originController.showTonightsImagingSchedule();
        } else if (v == editBtn) {
            // Reads the toggle state once, so the delayed task uses the value from click time.
            final boolean editing = editBtn.isChecked();
            // Leaving edit mode with a row still checked clears that selection first.
            if (!editing && mScheduleListView.getCheckedItemPosition() != -1) {
                editableList.clearSelection();
            }
            Utility.runAfterDelay(new Runnable() {
                @Override
                public void run() {
                    editableList.setEditing(editing);
                }
            }, 1);
        } else if (v == mSelectAllContainer) {
            // Flips select-all and redraws every row, so each radio button takes the new checked
            // state.
            isSelectAll = !isSelectAll;
            updateSelectAllIcon();
            mScheduleAdapter.notifyDataSetChanged();
        } else if (v == mDeleteContainer) {
            // Only redraws the rows, which rebuilds the adapter's list from imagingSchedules.
            mScheduleAdapter.notifyDataSetChanged();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.imaging_schedules, container, false);
        installCustomTitle(getString(R.string.manage_schedule));
        editBtn.setVisibility(View.VISIBLE);
        editBtn.setOnClickListener(this);

        currentScheduleSSV = (SecondarySettingsView) mainView.findViewById(R.id.imagingSchedules_tonightsScheduleSSV);
        currentScheduleSSV.setOnClickListener(this);
        currentScheduleSSV.iconIv.setVisibility(View.VISIBLE);

        editableList = (EditableListView) mainView.findViewById(R.id.imagingSchedules_editableList);
        editableList.setEditableListListener(this);
        // Row reordering is turned off for this list.
        editableList.canReorder = false;
        // If user data is not loaded yet, this registers for the load-finished event so
        // handleDataEvent fills the list later. Otherwise it loads now, before the adapter below
        // takes its first row list.
        if (!UserData.currentUserData().isLoaded()) {
            UserData.currentUserData().addFetchedDataListenerForKey(this, UserData.DATA_LOAD_FINISHED);
        } else {
            loadImagingSchedules();
        }
        mScheduleListView = (ListView)mainView.findViewById(R.id.editableList_mainList);
        mScheduleListView.setOnItemClickListener(this);

        mSelectContainer = (LinearLayout) mainView.findViewById(R.id.imagingSchedules_bottom_container);
        mSelectAllContainer = (LinearLayout) mainView.findViewById(R.id.imagingSchedules_select_all_container);
        mDeleteContainer = (LinearLayout) mainView.findViewById(R.id.imagingSchedules_delete_container);
        mSelectAllIcon = (SSImageView) mainView.findViewById(R.id.imagingSchedules_select_all_icon);
        mDeleteIcon = (SSImageView) mainView.findViewById(R.id.imagingSchedules_delete_icon);
        mSelectAllContainer.setOnClickListener(this);
        mDeleteContainer.setOnClickListener(this);

        editableList.setEditableListListener(this);
        editBtn.setVisibility(View.VISIBLE);
        editBtn.setOnClickListener(this);
        // Edit is hidden when picking a list or when filtering by a required object.
        if (listPickedListener != null || requiredSkyObjectDict != null) {
            editBtn.setVisibility(View.GONE);
        }
        // The adapter takes its rows from imagingSchedules when created, so it is built after
        // loadImagingSchedules has run.
        mScheduleAdapter = new ISAdapter();
        mScheduleAdapter.setPreviousImagingSchedules();
        mScheduleListView.setAdapter(mScheduleAdapter);

        return mainView;
    }

    /**
     * Outside edit mode, opens the tapped schedule in a new ImagingScheduleFragment in this
     * fragment's container; in edit mode a tap does nothing here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!editableList.isEditing()) {
            Object item = mScheduleAdapter.getItem(position);
            if (item instanceof ImagingSchedule) {
                ImagingScheduleFragment imagingScheduleFragment = new ImagingScheduleFragment();
                imagingScheduleFragment.initializeWithImagingSchedule((ImagingSchedule) item);
                CommonFragment.addFragment(imagingScheduleFragment, containerResourceID);
            }
        }
    }

    /**
     * Stops data events while paused. onResume registers the same two keys again, so events arrive
     * only while the fragment is resumed.
     */
    public void onPause() {
        super.onPause();
        UserData.currentUserData().removeFetchedDataListenerForKey(this, ImagingSchedule.getDataUpdateKey());
        UserData.currentUserData().removeFetchedDataListenerForKey(this, UserData.DATA_LOAD_FINISHED);
    }

    public void onResume() {
        super.onResume();
        UserData.currentUserData().addFetchedDataListenerForKey(this, ImagingSchedule.getDataUpdateKey());
        UserData.currentUserData().addFetchedDataListenerForKey(this, UserData.DATA_LOAD_FINISHED);
    }

/**
 * Rows come from previousImagingSchedules, a snapshot of imagingSchedules rebuilt on every
 * notifyDataSetChanged. Between rebuilds the rows stay fixed even if imagingSchedules changes.
 */
public class ISAdapter extends BaseAdapter {

    ArrayList<ImagingSchedule> previousImagingSchedules;

    @Override
    public int getCount() {
        return previousImagingSchedules.size();
    }

    @Override
    public Object getItem(int position) {
        return previousImagingSchedules.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ISViewHolder holder;

        // A new row view gets its holder stored in the tag, and a recycled one reuses it, so every
        // field below is set on each call.
        if (convertView == null) {
            convertView = SkySafariActivity.currentInstance.getLayoutInflater().inflate(
                    R.layout.manage_schedule_list_item, parent, false
            );
            holder = new ISViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ISViewHolder) convertView.getTag();
        }

        ImagingSchedule imagingSchedule = previousImagingSchedules.get(position);
        // Builds the schedule's sky object list before it is counted for the row.
        imagingSchedule.buildSkyObjectListFromHashMaps();
        holder.mImagingSchedule = imagingSchedule;
        holder.mTitleTextView.setText(imagingSchedule.getTitle());
        holder.mObjCountTextView.setText(String.format("%d", imagingSchedule.getSkyObjectsList().size()));
        holder.mSelectRadioButton.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
        // Each row's checked state follows isSelectAll alone.
        holder.mSelectRadioButton.setChecked(isSelectAll);
        holder.mPosition = position;

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // The snapshot is rebuilt before the base call, so the ListView reads the new count and
        // items when it redraws.
        setPreviousImagingSchedules();
        super.notifyDataSetChanged();
    }

    // All schedules except tonight's
    void setPreviousImagingSchedules() {
        // Tonight's schedule is matched by reference, and a null imagingSchedules leaves no rows.
        // For example, [tonight, A, B] gives the rows [A, B].
        previousImagingSchedules = new ArrayList<>();
        ImagingSchedule imagingSchedule = ImagingScheduleFragment.imagingScheduleForTonightView();
        if (imagingSchedules != null) {
            for (int i = 0; i < imagingSchedules.size(); i++) {
                ImagingSchedule schedule = imagingSchedules.get(i);
                if (schedule != imagingSchedule) {
                    previousImagingSchedules.add(schedule);
                }
            }
        }
    }

    /**
     * Holds one row's views, plus the schedule and position that getView last bound to them.
     */
    class ISViewHolder implements View.OnClickListener {
        public SSTextView mTitleTextView;
        public SSRadioButton mSelectRadioButton;
        public SSTextView mObjCountTextView;
        public ImagingSchedule mImagingSchedule;
        public int mPosition;

        public ISViewHolder(View itemView) {
            mTitleTextView = (SSTextView) itemView.findViewById(R.id.schedule_item_title);
            mSelectRadioButton = (SSRadioButton) itemView.findViewById(R.id.schedule_item_radio);
            mObjCountTextView = (SSTextView) itemView.findViewById(R.id.schedule_item_count);
        }

        @Override
        public void onClick(View v) {
            // Clicks on the radio button itself are ignored. Other clicks open the schedule
            // outside edit mode and mark the clicked view selected in edit mode.
            if (v == mSelectRadioButton) return;
            if (!editableList.isEditing()) {
                ImagingScheduleFragment imagingScheduleFragment = new ImagingScheduleFragment();
                imagingScheduleFragment.initializeWithImagingSchedule(mImagingSchedule);
                CommonFragment.addFragment(imagingScheduleFragment, containerResourceID);
            } else {
                v.setSelected(true);
            }
        }

    }
}
}
