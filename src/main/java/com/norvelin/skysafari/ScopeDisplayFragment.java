/*
 * Lists the current user's field-of-view indicators with an on/off switch per row, and lets the
 * user add, edit, reorder, delete and refresh them, toggle the Telrad overlay, and open further
 * display settings. The inner adapter reads row data live from UserData, while deletes and moves
 * go through FOVIndicatorArrayMgr, and reloadFOVIndicators redraws the list after changes arrive.
 * A map from row views to indicators lets the shared click handler find which indicator a row
 * switch belongs to. onResume loads settings and registers for FOV data events, and onPause
 * unregisters and pushes changes to the chart. New indicators come from the bottom-sheet picker,
 * which calls back into this fragment to open the editor.
 */
package com.norvelin.skysafari;

import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.norvelin.skysafari.scparse.FOVIndicator;
import com.norvelin.skysafari.scparse.FOVIndicatorArrayMgr;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.util.HashMap;

public class ScopeDisplayFragment extends CustomTitleFragment implements Constants,
    View.OnClickListener, AdapterView.OnItemClickListener, EditableListListener, UserDataListener
{
    private Settings settings;				// settings
    private ListAdapter listAdapter;		// adapter for list
    private ListView mainList;				// main list
    private EditableListView editableList;
    private Button addFOVBtn;				// add FOV "button"
    private MaterialSwitch telradOnCB;					// telrad on checkbox
    /**
     * Filled by getView, which removes an indicator's older entry before adding the new row, so
     * each indicator has at most one entry; onClick uses it to map a tapped row switch back to its
     * indicator through the switch's parent view.
     */
    private HashMap<View,FOVIndicator> rowViewToFOVMap = new HashMap<>(); // Associate rows with FOV's
    private SwipeRefreshLayout swipeLayout;

    /**
     * Create a new circular FOV indicator.
     */
    private void createNewCircularFOV()
    {
        FOVIndicator fovIndicator = FOVIndicator.create();
        // A new circular indicator starts with a custom field of 1 and switched off, so it is not
        // drawn until the user turns it on.
        fovIndicator.setCustomFOV( 1.f );
        fovIndicator.setUseCustomFOV( true );
        fovIndicator.setFOVOn( false );
        displayEditorForNewFOVIndicator( fovIndicator );
    }

    /**
     * Create a new equipment FOV indicator.
     */
    private void createNewEquipmentFOV()
    {
        FOVIndicator fovIndicator = FOVIndicator.create();
        // Unlike the circular and rectangular cases, no custom size is set here, and useCustomFOV
        // is false so the custom size is not used.
        fovIndicator.setUseCustomFOV( false );
        fovIndicator.setFOVOn( false );
        displayEditorForNewFOVIndicator( fovIndicator );
    }

    /**
     * Create a new rectangular FOV indicator.
     */
    private void createNewRectangularFOV()
    {
        FOVIndicator fovIndicator = FOVIndicator.create();
        fovIndicator.setCustomFOV( 1.f );
        // The only difference from the circular case is this added custom height, which also
        // starts at 1.
        fovIndicator.setCustomFOVHeight( 1.f );
        fovIndicator.setUseCustomFOV( true );
        fovIndicator.setFOVOn( false );
        displayEditorForNewFOVIndicator( fovIndicator );
    }

    /**
     * Display an editor for a new FOV indicator.
     * @param fovIndicator	indicator to edit
     */
    private void displayEditorForNewFOVIndicator( FOVIndicator fovIndicator )
    {
        ScopeDisplayEditFragment scopeDisplayEditFragment = new ScopeDisplayEditFragment();
        // The indicator is assigned before addFragment, so the editor already holds it when it is
        // shown.
        scopeDisplayEditFragment.fovIndicator = fovIndicator;
        CommonFragment.addFragment( scopeDisplayEditFragment, containerResourceID );
    }

    /**
     * Delete an item from the list.
     * @param rowNum	row to delete
     * @return success?
     */
    public boolean deleteItem( int rowNum )
    {
        // The row number indexes the manager's loaded objects directly, so rows must be in the
        // same order as that list.
        FOVIndicatorArrayMgr arrayMgr = FOVIndicatorArrayMgr.getArrayMgrForUser( null );
        FOVIndicator indicator = arrayMgr.getLoadedObjects().get( rowNum );
        // Indicators already marked deleted are skipped without any message.
        if ( null != indicator & !indicator.getDeleted() )
        {
            // The activity indicator is shown here and hidden again in the callback, whether the
            // delete succeeds or fails.
            SkySafariActivity.currentInstance.showActivity( true );
            arrayMgr.removeLoadedObject(indicator, new DeleteCallback() {
                @Override
                public void done(ParseException e) {
                    SkySafariActivity.currentInstance.showActivity( false );
                    if (e == null) {
                        // On success the list is redrawn so the removed row disappears; on failure
                        // an alert shows the fixed message followed by the localized error text.
                        reloadFOVIndicators();
                    } else {
                        String title = ScopeDisplayFragment.this.getString(R.string.setscopedisplay_deleteFOVFailureTitle );
                        String msg = ScopeDisplayFragment.this.getString(R.string.setscopedisplay_deleteFOVFailureMsg) + "\n\n" +
                                e.getLocalizedMessage();
                        Utility.showAlert( ScopeDisplayFragment.this.getActivity(), title, msg, null );
                    }
                }
            });
        }
        // Returns true whenever called; the outcome of the delete is reported only through the
        // callback.
        return true;
    }

    // UserDataListener

    public void handleDataEvent(String dataEvent )
    {
        // Only the FOV update key triggers a reload; any other event is ignored.
        if ( dataEvent.equals( FOVIndicator.getDataUpdateKey() ) )
            reloadFOVIndicators();
    }

    // EditableListListener

    /**
     * Get the list adapter.
     * @return list adapter
     */
    public BaseAdapter getListAdapter()
    {
        return listAdapter;
    }

    /**
     * An item has been moved down
     * @param num original position
     */
    @Override
    public boolean listItemMoveDown(int num)
    {
        boolean ret;
        int count = listAdapter.getCount();
        // Moving down needs a row below: with 3 rows, num 1 moves to 2 and returns true, while num
        // 2 returns false and nothing moves.
        if ( ret = num < count - 1 )
        {
            FOVIndicatorArrayMgr arrayMgr = FOVIndicatorArrayMgr.getArrayMgrForUser( null );
            arrayMgr.moveLoadedObject( num, num + 1 );
        }
        return ret;
    }

    /**
     * An item has been moved up
     * @param num original position
     */
    @Override
    public boolean listItemMoveUp(int num)
    {
        boolean ret;
        // Row 0 cannot move up and returns false; num 2 moves to 1 and returns true.
        if ( ret = num >= 1 )
        {
            FOVIndicatorArrayMgr arrayMgr = FOVIndicatorArrayMgr.getArrayMgrForUser( null );
            arrayMgr.moveLoadedObject( num, num - 1 );
        }
        return ret;
    }

    // View.OnClickListener

    public void onClick(View v)
    {
        if (v == editBtn)
        {
            // Edit mode hides the add button; invalidateViews redraws the rows to reflect the new
            // mode.
            boolean editing = editBtn.isChecked();
            editableList.setEditing( editing );
            addFOVBtn.setVisibility( ( editing ? View.GONE : View.VISIBLE ) );
            mainList.invalidateViews();
        }
        else if ( v == addFOVBtn )
        {
            CreateFOVTypePickerMenu createFOVTypePickerMenu = new CreateFOVTypePickerMenu();
            createFOVTypePickerMenu.setScopeDisplayFragment( ScopeDisplayFragment.this );
            // The picker keeps a reference back to this fragment and calls one of the createNew
            // methods when an item is tapped.
            createFOVTypePickerMenu.show(((FragmentActivity)getActivity() ).getSupportFragmentManager(), CreateFOVTypePickerMenu.TAG);
        }
        else if ( v == telradOnCB )
        {
            settings.setScopeDrawTelrad( telradOnCB.isChecked() );
        }
        else if ( v == filterBtn )
        {
            CommonFragment.addFragment(new ScopeDisplaySettingsFragment(), containerResourceID );
        }
        else if ( v instanceof MaterialSwitch )
        {
            MaterialSwitch checkbox = (MaterialSwitch)v;
            // The switch's parent is the row view stored by getView, so the switch must sit
            // directly under the inflated row root for the lookup to find its indicator.
            View parent = (View)checkbox.getParent();
            FOVIndicator fovIndicator = rowViewToFOVMap.get( parent );
            fovIndicator.setFOVOn( checkbox.isChecked() );
            // The new on/off state is persisted for the user and applied to the settings at once,
            // not deferred to onPause.
            fovIndicator.persistForUserData(null );
            settings.applyFOVs();
        }
        // Runs after every click, whichever branch matched.
        SettingsMainFragment.updateIfNeeded();
    }

    /**********************************************************************************************************************************
     * 																							   Fragment methods
     **********************************************************************************************************************************/

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        helpFilename = "Scope Display.html";	// set help file
        // instantiate the main view
        mainView = inflater.inflate(R.layout.scope_display, container, false );
        installCustomTitle( getString( R.string.setscopedisplay_title) );
        editableList = (EditableListView)mainView.findViewById( R.id.settingsScopeDisplay_editableList );
        mainList = (ListView)mainView.findViewById( R.id.editableList_mainList );
        // The refresh layout is looked up inside the editable list view rather than in mainView.
        swipeLayout = (SwipeRefreshLayout) editableList.findViewById( R.id.swipeRefresh );
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe passes false, so when loading ends the swipe spinner is stopped instead
                // of the activity indicator.
                refresh( false );
            }
        });
        editableList.setEditableListListener( this );
        editBtn.setVisibility( View.VISIBLE );
        editBtn.setOnClickListener( this );
        // set up list
        mainList.setAdapter( listAdapter = new ListAdapter() );
        mainList.setOnItemClickListener(this);
        addFOVBtn = (Button)mainView.findViewById( R.id.settingsScopeDisplay_addFOVBtn );
        telradOnCB = (MaterialSwitch)mainView.findViewById(R.id.settingsScopeDisplay_telradOn );

        Drawable drawable = SkySafariActivity.currentInstance.getResources().getDrawable(R.drawable.settings_outline);
        filterBtn.setIcon(drawable);
        filterBtn.setVisibility(View.VISIBLE);
        filterBtn.setOnClickListener(this);
        // set up click actions
        addFOVBtn.setOnClickListener( this );
        telradOnCB.setOnClickListener( this );
        return mainView;						// done!
    }

    /**
     * Open the editor for the tapped FOV indicator.
     * @param av
     * @param view
     * @param position
     * @param id
     */
    public void onItemClick(AdapterView<?> av, View view, int position, long id)
    {
        ScopeDisplayEditFragment scopeDisplayEditFragment = new ScopeDisplayEditFragment();
        // Reads from the same UserData list the adapter counts, so the position matches the tapped
        // row.
        scopeDisplayEditFragment.fovIndicator = UserData.currentUserData().getFOVIndicators().get( position );
        CommonFragment.addFragment( scopeDisplayEditFragment, containerResourceID );
    }

    @Override
    public void onPause()
    {
        // Removes the listener added in onResume so data events stop reaching the paused fragment,
        // then applies FOV changes and marks the chart for redraw.
        super.onPause();
        // Remove listener
        UserData.currentUserData().removeFetchedDataListenerForKey( this, FOVIndicator.getDataUpdateKey() );
        // Update indicators
        SkySafariActivity.currentInstance.settings.applyFOVs();
        SkySafariActivity.currentInstance.chartView.setNeedsDisplay();
    }

    public void onResume()
    {
        // settings is only assigned here, so click handlers that use it depend on onResume having
        // run first.
        super.onResume();
        // set the UI to match our current settings
        settings = SkySafariActivity.currentInstance.settings;
        telradOnCB.setChecked( settings.isScopeDrawTelrad() );
        mainView.requestLayout();					// guarantee correct height
        // The list is reloaded before the listener is registered, so it shows current data even if
        // no event arrives.
        reloadFOVIndicators();
        // Register listener
        UserData.currentUserData().addFetchedDataListenerForKey( this, FOVIndicator.getDataUpdateKey() );
    }


    public void refresh(final boolean showActivity)
    {
        // showActivity decides which indicator the callback clears; the callback runs on success
        // and failure alike and ignores both the count and the exception.
        if ( showActivity )
            SkySafariActivity.currentInstance.showActivity( true );
        UserData.loadCurrentUserData( false, new CountCallback() {
            @Override
            public void done(int i, ParseException e) {
                if ( showActivity )
                    SkySafariActivity.currentInstance.showActivity( false );
                else
                    swipeLayout.setRefreshing( false );
            }
        } );
    }

    /**
     * Reload the FOV list.
     */
    public void reloadFOVIndicators()
    {
        // This tells the list the count may have changed; invalidateViews redraws the rows.
        listAdapter.notifyDataSetChanged();
        mainList.invalidateViews();
    }

    /**********************************************************************************************************************************
     * 																	simple ListAdapter class
     **********************************************************************************************************************************/

    private class ListAdapter extends BaseAdapter
    {
        public boolean areAllItemsEnabled()
        {
            return true;
        }

        public int getCount()
        {
            // The count is read live from UserData on every call, so notifyDataSetChanged picks up
            // added or removed indicators with no cached copy to update.
            return UserData.currentUserData().getFOVIndicators().size();
        }

        public Object getItem(int position)
        {
            return null;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public int getItemViewType(int position)
        {
            return -1;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            FOVIndicator fovIndicator = UserData.currentUserData().getFOVIndicators().get( position );
            // A fresh row is inflated on every call; convertView is never reused.
            View v = getActivity().getLayoutInflater().inflate(R.layout.fov_settings_row, null, true );
            TextView mainText = (TextView)v.findViewById( R.id.fovRow_mainText );
            TextView subText = (TextView)v.findViewById( R.id.fovRow_subText );
            MaterialSwitch mz = (MaterialSwitch)v.findViewById( R.id.fovRow_checkBox );
            mainText.setText( fovIndicator.getDescriptionText() );
            subText.setText( fovIndicator.getDetailText() );
            mz.setChecked( fovIndicator.getFOVOn() );
            // All row switches share the fragment's onClick, which tells them apart through
            // rowViewToFOVMap.
            mz.setOnClickListener( ScopeDisplayFragment.this );
            // Drops any older row mapped to this indicator before adding the new one, so each
            // indicator keeps a single entry.
            rowViewToFOVMap.values().remove( fovIndicator );
            rowViewToFOVMap.put( v, fovIndicator );
            return v;
        }

        public int getViewTypeCount()
        {
            return 1;
        }

        public boolean hasStableIds()
        {
            return false;
        }

        public boolean isEmpty()
        {
            return false;
        }

        public boolean isEnabled(int position)
        {
            return true;
        }

        public void registerDataSetObserver(DataSetObserver observer)
        {
            super.registerDataSetObserver( observer );
        }

        public void unregisterDataSetObserver(DataSetObserver observer)
        {
            super.unregisterDataSetObserver( observer );
        }
    }

    /**********************************************************************************************************************************
     * 																	CreateFOVTypePickerMenu
     **********************************************************************************************************************************/
    public static class CreateFOVTypePickerMenu extends SSBottomSheetDialogFragment
        implements View.OnClickListener
    {
        /**
         * Tag passed to the fragment manager when the sheet is shown.
         */
        public static final String TAG = "CreateFOVTypePickerMenu";
        private ScopeDisplayFragment fovsFragment;

        /**
         * Must be called before the sheet is shown, because handleMenuItem calls into the fragment
         * set here.
         */
        void setScopeDisplayFragment( ScopeDisplayFragment fovsFragment )
        {
            this.fovsFragment = fovsFragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.scopedisplay_create_type_picker_actions, container, false);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            view.findViewById(R.id.createFOVTypePickerSelectedMenuEquipment).setOnClickListener(this);
            view.findViewById(R.id.createFOVTypePickerSelectedMenuCircular).setOnClickListener(this);
            view.findViewById(R.id.createFOVTypePickerSelectedMenuRectangular).setOnClickListener(this);
        }

        void handleMenuItem(int menuID )
        {
            // Picks the creation method by the tapped view's id; an id matching none of the three
            // does nothing.
            if ( menuID == R.id.createFOVTypePickerSelectedMenuCircular )
                fovsFragment.createNewCircularFOV();
            else if ( menuID == R.id.createFOVTypePickerSelectedMenuRectangular )
                fovsFragment.createNewRectangularFOV();
            else if ( menuID == R.id.createFOVTypePickerSelectedMenuEquipment )
                fovsFragment.createNewEquipmentFOV();
        }

        @Override
        public void onClick(View v) {
            handleMenuItem( v.getId() );
            // The chosen editor is added before the sheet is dismissed.
            dismiss();
        }
    }
}
