/*
 * Shows the current user's equipment as one scrolling list in five groups: telescopes, eyepieces,
 * binoculars or finders, cameras, and barlows or reducers. Each group is headed by its own "add"
 * row. reloadData flattens the groups into items and records where each group starts. The adapter,
 * the tap handler and the move and delete callbacks all index into that same list, and the moves
 * use the start offsets to map a row back to its place in its group. When equipmentPickerListener
 * is set before the view is created, the screen becomes a read-only picker. Otherwise it opens
 * editors and allows reordering and deletion. The list reloads on resume, and while the fragment
 * is resumed it also reloads when an equipment data-update event arrives.
 */
package com.norvelin.skysafari;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.norvelin.skysafari.scparse.Equipment;
import com.norvelin.skysafari.scparse.EquipmentArrayMgr;
import com.norvelin.skysafari.scparse.EquipmentBase;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.util.ArrayList;

public class ScopeEquipmentFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener,
        Button.OnClickListener, EditableListListener, UserDataListener {

    /**
     * Flat row model shared by the adapter and every handler. It holds the five add-cell Views,
     * each followed by that group's Equipment objects in array order. Only reloadData rebuilds it.
     */
    private ArrayList<Object> items = new ArrayList<>();
    /**
     * Index in items of the first telescope, which is one past the add-telescope cell. The other
     * start fields follow the same rule for their groups. Example: with two telescopes, the add
     * cell is at 0, startOfScopes is 1, the telescopes are at 1 and 2, the add-eyepiece cell is at
     * 3, and startOfEyepieces is 4.
     */
    private int startOfScopes;
    private int startOfEyepieces;
    private int startOfBinoculars;
    private int startOfCameras;
    private int startOfBarlowsReducers;

    private EditableListView editableList;
    private SwipeRefreshLayout swipeLayout;
    private ListView mainList;
    private ListAdapter listAdapter;
    private View addTelescopeCell;
    private View addEyepieceCell;
    private View addBinocularOrFinderCell;
    private View addCameraCell;
    private View addBarlowOrReducerCell;
    private Button addTelescopeBtn;
    private Button addEyepieceBtn;
    private Button addBinocularOrFinderBtn;
    private Button addCameraBtn;
    private Button addBarlowOrReducerBtn;

    /**
     * Must be assigned before onCreateView runs. That method reads it once to hide the add and
     * edit buttons, and taps consult it later to choose between picking and editing.
     */
    public EquipmentPickerListener equipmentPickerListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the view, wires listeners, and turns the five add cells from the layout into list
        // rows.
        helpFilename = "Scope Equipment.html";
        mainView = inflater.inflate(R.layout.scope_equipment, container, false);
        installCustomTitle(getString(R.string.setscopeequipment_title));

        editableList = (EditableListView)mainView.findViewById(R.id.settingsEquipment_editableList);
        mainList = (ListView)editableList.findViewById(R.id.editableList_mainList);
        addTelescopeCell = mainView.findViewById(R.id.settingsEquipment_addTelescopeCell);
        addEyepieceCell = mainView.findViewById(R.id.settingsEquipment_addEyepieceCell);
        addBinocularOrFinderCell = mainView.findViewById(R.id.settingsEquipment_addBinocularOrFinderCell);
        addCameraCell = mainView.findViewById(R.id.settingsEquipment_addCameraCell);
        addBarlowOrReducerCell= mainView.findViewById(R.id.settingsEquipment_addBarlowOrReducerCell);
        addTelescopeBtn = (Button)mainView.findViewById(R.id.settingsEquipment_addTelescopeBtn);
        addEyepieceBtn = (Button)mainView.findViewById(R.id.settingsEquipment_addEyepieceBtn);
        addBinocularOrFinderBtn = (Button)mainView.findViewById(R.id.settingsEquipment_addBinocularOrFinderBtn);
        addCameraBtn = (Button)mainView.findViewById(R.id.settingsEquipment_addCameraBtn);
        addBarlowOrReducerBtn = (Button)mainView.findViewById(R.id.settingsEquipment_addBarlowOrReducerBtn);
        editableList.setEditableListListener(this);
        swipeLayout = (SwipeRefreshLayout)editableList.findViewById(R.id.swipeRefresh);
        // A swipe passes false, so the swipe layout's own indicator is cleared when loading
        // finishes instead of the activity spinner.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(false);
            }
        });

        editBtn.setVisibility(View.VISIBLE);
        editBtn.setOnClickListener(this);

        // fix up the add lines
        ViewGroup parent;
        // The add cells are declared in the layout but shown as ListView rows. A view that still
        // has a parent cannot be handed to the list, so each one is detached first.
        parent = (ViewGroup)addTelescopeCell.getParent();
        parent.removeView(addTelescopeCell);
        parent.removeView(addEyepieceCell);
        parent.removeView(addBinocularOrFinderCell);
        parent.removeView(addCameraCell);
        parent.removeView(addBarlowOrReducerCell);
        // ListView rows need AbsListView.LayoutParams. Every cell after this one copies the
        // telescope cell's converted params, so all five rows share its dimensions.
        addTelescopeCell.setLayoutParams(new AbsListView.LayoutParams(addTelescopeCell.getLayoutParams()));
        addEyepieceCell.setLayoutParams(new AbsListView.LayoutParams(addTelescopeCell.getLayoutParams()));
        addBinocularOrFinderCell.setLayoutParams(new AbsListView.LayoutParams(addTelescopeCell.getLayoutParams()));
        addCameraCell.setLayoutParams(new AbsListView.LayoutParams(addTelescopeCell.getLayoutParams()));
        addBarlowOrReducerCell.setLayoutParams(new AbsListView.LayoutParams(addTelescopeCell.getLayoutParams()));
        addTelescopeBtn.setOnClickListener(this);
        addEyepieceBtn.setOnClickListener(this);
        addBinocularOrFinderBtn.setOnClickListener(this);
        addCameraBtn.setOnClickListener(this);
        addBarlowOrReducerBtn.setOnClickListener(this);

        // Picker mode shows only existing equipment to choose from, so adding and editing are
        // hidden.
        if(equipmentPickerListener != null){
            addTelescopeBtn.setVisibility(View.GONE);
            addEyepieceBtn.setVisibility(View.GONE);
            addBinocularOrFinderBtn.setVisibility(View.GONE);
            addCameraBtn.setVisibility(View.GONE);
            addBarlowOrReducerBtn.setVisibility(View.GONE);
            editBtn.setVisibility(View.GONE);
        }

        mainList.setOnItemClickListener(this);
        listAdapter = this.new ListAdapter();
        mainList.setAdapter(listAdapter);
        // Null removes the default row separators.
        mainList.setDivider(null);

        Utility.removeOverscroll(mainList);

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads before subscribing so the list is current on return. The subscription is paired
        // with the removal in onPause, so events only reach a visible fragment.
        reloadData();
        UserData.currentUserData().addFetchedDataListenerForKey(this, Equipment.getDataUpdateKey());
    }

    @Override
    public void onPause() {
        super.onPause();
        UserData.currentUserData().removeFetchedDataListenerForKey(this, Equipment.getDataUpdateKey());
    }

    /**
     * Rebuilds items from the current user's equipment arrays and refreshes the list. Each start
     * field is captured right after its add cell is appended, so it points at the group's first
     * element. For an empty group, it points at the next group's add cell.
     */
    private void reloadData() {
        items.clear();

        // scopes
        items.add(addTelescopeCell);
        startOfScopes = items.size();
        ArrayList<Equipment> telescopes = EquipmentArrayMgr
                .getArrayMgrForCurrentUser().getTelescopes();

        for (int i = 0; i < telescopes.size(); i++) {
            items.add(telescopes.get(i));
        }

        // eyepieces
        items.add(addEyepieceCell);
        startOfEyepieces = items.size();
        ArrayList<Equipment> eyepieces = EquipmentArrayMgr
                .getArrayMgrForCurrentUser().getEyepieces();
        for (int i = 0; i < eyepieces.size(); i++) {
            items.add(eyepieces.get(i));
        }

        // binoculars
        items.add(addBinocularOrFinderCell);
        startOfBinoculars = items.size();
        ArrayList<Equipment> binoculars = EquipmentArrayMgr
                .getArrayMgrForCurrentUser().getBinoculars();
        for (int i = 0; i < binoculars.size(); i++) {
            items.add(binoculars.get(i));
        }

        // cameras
        items.add(addCameraCell);
        startOfCameras = items.size();
        ArrayList<Equipment> cameras = EquipmentArrayMgr
                .getArrayMgrForCurrentUser().getCameras();
        for (int i = 0; i < cameras.size(); i++) {
            items.add(cameras.get(i));
        }

        // barlows/reducers
        items.add(addBarlowOrReducerCell);
        startOfBarlowsReducers = items.size();
        ArrayList<Equipment> barlows = EquipmentArrayMgr
                .getArrayMgrForCurrentUser().getBarlowReducers();
        for (int i = 0; i < barlows.size(); i++) {
            items.add(barlows.get(i));
        }

        // The adapter reads items directly, so the list must be told to redraw whenever the list
        // has been rebuilt.
        listAdapter.notifyDataSetChanged();
        mainList.invalidateViews();
    }


    @Override
    public BaseAdapter getListAdapter() {
        return listAdapter;
    }

    /**
     * Moves equipment one place earlier within its own group. The item and the row above must be
     * of the same class. Because each group begins with a View, the first item of a group cannot
     * move up past its add cell into another group.
     */
    @Override
    public boolean listItemMoveUp(int index) {
        if (index > 0) {
            Object item = items.get(index);
            Object up = items.get(index - 1);

            if (item instanceof Equipment && item.getClass().equals(up.getClass())) {
                Equipment equip = (Equipment)item;
                // Converts the list index into a position within the group array by subtracting
                // the group's start. Example: a telescope at list index 2 with startOfScopes 1 has
                // array index 1 and is moved to 0.
                int arrayIndex = index;

                if (equip.getType().equals(EquipmentBase.TYPE_TELESCOPE)) {
                    arrayIndex -= startOfScopes;
                } else if (equip.getType().equals(EquipmentBase.TYPE_EYEPIECE)) {
                    arrayIndex -= startOfEyepieces;
                } else if (equip.getType().equals(EquipmentBase.TYPE_BINOCULARS)) {
                    arrayIndex -= startOfBinoculars;
                } else if (equip.getType().equals(EquipmentBase.TYPE_CAMERA)) {
                    arrayIndex -= startOfCameras;
                } else if (equip.getType().equals(EquipmentBase.TYPE_BARLOW_REDUCER)) {
                    arrayIndex -= startOfBarlowsReducers;
                }

                // The order is changed in the shared equipment manager, not in items. reloadData
                // then rebuilds the rows from the new order.
                UserData.currentUserData().getEquipmentArrayMgr().
                        moveLoadedObject(equip, arrayIndex - 1);
                reloadData();
                return true;
            }
        }

        return false;
    }

    /**
     * Mirror of listItemMoveUp. The bounds check keeps index + 1 valid, and the class check stops
     * an item moving past the next group's add cell.
     */
    @Override
    public boolean listItemMoveDown(int index) {
        if (index < items.size() - 1) {
            Object item = items.get(index);
            Object down = items.get(index + 1);

            if (item instanceof Equipment && item.getClass().equals(down.getClass())) {
                Equipment equip = (Equipment)item;
                int arrayIndex = index;

                if (equip.getType().equals(EquipmentBase.TYPE_TELESCOPE)) {
                    arrayIndex -= startOfScopes;
                } else if (equip.getType().equals(EquipmentBase.TYPE_EYEPIECE)) {
                    arrayIndex -= startOfEyepieces;
                } else if (equip.getType().equals(EquipmentBase.TYPE_BINOCULARS)) {
                    arrayIndex -= startOfBinoculars;
                } else if (equip.getType().equals(EquipmentBase.TYPE_CAMERA)) {
                    arrayIndex -= startOfCameras;
                } else if (equip.getType().equals(EquipmentBase.TYPE_BARLOW_REDUCER)) {
                    arrayIndex -= startOfBarlowsReducers;
                }

                UserData.currentUserData().getEquipmentArrayMgr().
                        moveLoadedObject(equip, arrayIndex + 1);
                reloadData();
                return true;
            }
        }

        return false;
    }

    /**
     * The index must point to an Equipment row, because the cast has no type check. It returns
     * true at once; the row only disappears when the asynchronous delete reports success and
     * reloadData runs.
     */
    @Override
    public boolean deleteItem(int index) {
        Equipment equip = (Equipment)items.get(index);

        // Items already flagged as deleted are skipped, so no second delete request or spinner is
        // started.
        if (!equip.getDeleted()) {
            SkySafariActivity.currentInstance.showActivity(true);

            UserData.currentUserData().removeObject(equip, new DeleteCallback() {
                @Override
                public void done(ParseException e) {
                    SkySafariActivity.currentInstance.showActivity(false);
                    if (e == null) {
                        reloadData();
                    } else {
                        String title = getString(R.string.setscopeequipment_deleteEquipment);
                        String msg = getString(R.string.setscopeequipment_unableToDeleteEquipment);
                        msg += "\n\n" + e.getLocalizedMessage();
                        Utility.showAlert(getActivity(), title, msg, null);
                    }
                }
            });
        }

        return true;
    }

    /**
     * Serves rows straight from items. String entries become section headings, Equipment entries
     * are inflated rows, and View entries are returned as they are.
     */
    private class ListAdapter extends BaseAdapter {
        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int pos) {
            Object item = items.get(pos);
            // Only String rows are treated as non-selectable. The add-cell rows stay enabled.
            return !(item instanceof String);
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
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position, so callers use items rather than this adapter to
            // get a row's object.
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
        public View getView(int position, View view, ViewGroup parent) {
            Object item = items.get(position);
            LayoutInflater inflater = getActivity().getLayoutInflater();

            if (item instanceof String) {
                view = inflater.inflate(R.layout.list_section_heading, null, true);
                TextView tv = (TextView)view.findViewById(R.id.listSection_mainText);
                tv.setText((String)item);
            } else if (item instanceof Equipment) {
                Equipment e = (Equipment)item;
                // A fresh row is inflated on every call, and the recycled view passed in is
                // ignored.
                view = inflater.inflate(R.layout.equipment_row, null, true);
                TextView mainText = (TextView)view.findViewById(R.id.equipmentRow_mainText);
                String make = e.getMake();
                String name = e.getName();

                // An empty make would otherwise leave a leading space, so the name is shown alone.
                if (make.length() > 0) {
                    mainText.setText(make + " " + name);
                } else {
                    mainText.setText(name);
                }

                TextView subText = (TextView)view.findViewById(R.id.equipmentRow_subText);
                String detailText = e.getDetailText();
                subText.setText(detailText);
            }  else if (item instanceof View) {
                view = (View)item;
            } else {
                view = null;
            }

            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        /**
         * The value -1 is ListView's ignore type, so rows are never put into the recycler. This
         * matters because the add-cell Views are single fixed instances that would be corrupted if
         * reused for other positions.
         */
        @Override
        public int getItemViewType(int position) {
            return -1;
        }

        @Override
        public boolean isEmpty() {
            // Always reports the list as non-empty, since the five add rows are always present.
            return false;
        }
    }

    /**
     * Taps on add rows are ignored here, because their buttons handle clicks. Only equipment rows
     * are forwarded.
     */
    @Override
    public void onItemClick(AdapterView<?> listView, View view,
                            int index, long id) {
        Object item = items.get(index);

        if (item instanceof Equipment) {
            handleEquipmentSelected((Equipment)item);
        }
    }

    /**
     * In picker mode, the chosen item is reported to the listener and this screen is popped.
     * Otherwise an editor for that item is pushed into this fragment's container.
     */
    public void handleEquipmentSelected(Equipment e) {
        if(equipmentPickerListener != null){
            equipmentPickerListener.equipmentPicked(e);
            CommonFragment.popFragment();
        } else {
            EquipmentFragment frag = new EquipmentFragment();
            frag.currentEquipment = e;
            CommonFragment.addFragment(frag, this.containerResourceID);
        }
    }

    /**
     * Each add button opens the add screen preset to its group's type. The edit toggle switches
     * the list into reorder/delete mode.
     */
    @Override
    public void onClick(View v) {
        if (v == addTelescopeBtn) {
            AddEquipmentFragment frag = new AddEquipmentFragment();
            frag.equipmentType = EquipmentBase.TYPE_TELESCOPE;
            CommonFragment.addFragment(frag, this.containerResourceID);
        } else if (v == addEyepieceBtn) {
            AddEquipmentFragment frag = new AddEquipmentFragment();
            frag.equipmentType = EquipmentBase.TYPE_EYEPIECE;
            CommonFragment.addFragment(frag, this.containerResourceID);
        } else if (v == addBinocularOrFinderBtn) {
            AddEquipmentFragment frag = new AddEquipmentFragment();
            frag.equipmentType = EquipmentBase.TYPE_BINOCULARS;
            CommonFragment.addFragment(frag, this.containerResourceID);
        } else if (v == addCameraBtn) {
            AddEquipmentFragment frag = new AddEquipmentFragment();
            frag.equipmentType = EquipmentBase.TYPE_CAMERA;
            CommonFragment.addFragment(frag, this.containerResourceID);
        } else if (v == addBarlowOrReducerBtn) {
            AddEquipmentFragment frag = new AddEquipmentFragment();
            frag.equipmentType = EquipmentBase.TYPE_BARLOW_REDUCER;
            CommonFragment.addFragment(frag, this.containerResourceID);
        } else if (v == editBtn) {
            // The toggle's checked state drives editing mode. The add buttons are disabled while
            // editing, so no new screen opens mid-edit.
            boolean enable = editBtn.isChecked();
            editableList.setEditing(enable);
            addTelescopeBtn.setEnabled(!enable);
            addEyepieceBtn.setEnabled(!enable);
            addBinocularOrFinderBtn.setEnabled(!enable);
            addCameraBtn.setEnabled(!enable);
            addBarlowOrReducerBtn.setEnabled(!enable);
        }
    }

    /**
     * Other data keys are ignored, so only equipment updates rebuild the list.
     */
    @Override
    public void handleDataEvent(String eventKey) {
        if (eventKey.equals(Equipment.getDataUpdateKey())) {
            reloadData();
        }
    }

    /**
     * Reloads the current user's data. usespinner chooses between the activity spinner and the
     * swipe indicator. The callback only ends the progress display, and it does so whether or not
     * the load failed.
     */
    public void refresh(final boolean usespinner) {
        if (usespinner) SkySafariActivity.currentInstance.showActivity(true);

        UserData.loadCurrentUserData(false, new CountCallback() {
            @Override
            public void done(int i, ParseException e) {
                if (usespinner) {
                    SkySafariActivity.currentInstance.showActivity(false);
                } else {
                    swipeLayout.setRefreshing(false);
                }
            }
        });
    }
}
