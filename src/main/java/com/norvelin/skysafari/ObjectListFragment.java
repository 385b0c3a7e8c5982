/*
 * Shows the objects of an ObjectList in a ListView and opens an object info screen when a row is
 * tapped; when showSettings is set, a settings row comes first. onCreateView copies the list's IDs
 * and display flags, builds the adapter and the settings row, and restores the saved scroll
 * position. Each onResume reloads the IDs from the list, then filters them to objects visible
 * tonight and re-sorts them when the settings screen changed those choices. The fragment is the
 * settings screen's ListSettingsDelegate, so sortBy and tonightOnlyCheckboxChanged only record
 * choices that the next resume applies. onPause saves the scroll position under searchRow in
 * ObjectListScrollPoints.
 */
package com.norvelin.skysafari;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.norvelin.skysafari.scparse.ObservingList;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;

public class ObjectListFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener, View.OnClickListener, ListSettingsDelegate, Constants {

    /**
     * Working copy of the list's IDs. After filtering it holds only visible objects, and only the
     * first numObjects entries are ever shown.
     */
    private SkyObjectID objectIDs[];
    /**
     * Count of entries shown. Before filtering it is the number of leading non-null IDs.
     */
    private int numObjects;
    /**
     * Times matched to objectIDs by index. When non-null, the first description line shows this
     * time instead of the object's description text.
     */
    private double[] objectTimes;
    private String title;
    private boolean indexed;
    private boolean showCommonName;
    /**
     * Sort type the list had when the view was built. loadObjectList re-sorts only when
     * objectList.sortType no longer equals it.
     */
    private int originalSortType;
    public boolean choosingObjectForImageImport;
    public boolean choosingObjectForNewObservation;
    public ObservingList observingListToEdit;
    boolean wantsTonightOnlyFilter = true;
    /**
     * Set by the settings screen through tonightOnlyCheckboxChanged and applied on the next
     * loadObjectList.
     */
    private boolean tonightOnly = false;
    /**
     * When true, adapter position 0 is the settings row and each object row sits one position
     * lower.
     */
    boolean showSettings;
    private MaterialSwitch highlightObjectsInSkyChartSwitch;
    private ListView mainList;
    private Button makeObservingListBtn;

    private View settingsRowView;
    private ObjectListAdapter listAdapter;
    /**
     * When true, the title shows the number found, and the settings row hides its subtext and
     * highlight switch.
     */
    boolean searchResults;
    /**
     * Slot in ObjectListScrollPoints where this list's scroll position is saved and restored.
     */
    int searchRow;

    ObjectList objectList;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.object_list, container, false);

        // A placeholder list keeps the field reads below from dereferencing null.
        if( objectList == null ) {
            objectList = new ObjectList();
            objectList.title = "Null ObjectList";
        }

        title = objectList.title;
        indexed = objectList.indexed;
        showCommonName = objectList.showCommonName;
        originalSortType = objectList.sortType;
        // Runs before the title is built so numObjects is ready for the search-results count.
        reloadSkyObjectIDs();

        if( searchResults ) {
            installCustomTitle(String.format(getString(R.string.objectlist_numFound), numObjects));
        } else {
            installCustomTitle(objectList.title);
        }

        // History lists get the settings row, unless the object-picking check below turns it off
        // again.
        if(objectList.isHistory) {
            showSettings = true;
        }

        // When the list is used to pick an object for an observing list, a new observation or an
        // image import, neither the settings row nor the filter button is shown.
        if (observingListToEdit != null || choosingObjectForNewObservation || choosingObjectForImageImport) {
            showSettings = false;
        }

        mainList = (ListView) mainView.findViewById(R.id.objectList_mainList);
        // numObjects here is the unfiltered count, so fast scroll depends on the list's full size.
        if (numObjects > 100) {
            mainList.setFastScrollEnabled(true);
        }
        mainList.setOnItemClickListener(this);

        listAdapter = new ObjectListAdapter();
        mainList.setAdapter(listAdapter);

        Utility.removeOverscroll(mainList);
        
        // Inflated once; the adapter returns this same view for the settings position every time.
        settingsRowView = inflater.inflate(R.layout.object_list_row_settings, null, true);
        if (settingsRowView != null) {
            highlightObjectsInSkyChartSwitch = (MaterialSwitch) settingsRowView.findViewById(R.id.objectList_settingsRow_highlightSwitch);
            if (highlightObjectsInSkyChartSwitch != null) {
                if (SkySafariApp.SKY_BOX) {
                    highlightObjectsInSkyChartSwitch.setVisibility(View.GONE);
                } else {
                    highlightObjectsInSkyChartSwitch.setOnClickListener(this);
                    highlightObjectsInSkyChartSwitch.setChecked(SkySafariActivity.isListHighlighted(objectList.title));
                }
            }
            makeObservingListBtn = (Button) settingsRowView.findViewById(R.id.objectList_settingsRow_makeObservingListBtn);
            if (makeObservingListBtn != null) {
                makeObservingListBtn.setOnClickListener(this);
                if (SkySafariApp.CELESTRON_ORIGIN || SkySafariApp.SKY_BOX || SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL) {
                    makeObservingListBtn.setVisibility(View.GONE);
                }
            }
        }

        // Restores the position that onPause saved for this searchRow as list type 0. The store
        // returns 0 when nothing was saved, when it is not initialized, or when the row is out of
        // range.
        mainList.setSelectionFromTop(ObjectListScrollPoints.getInstance().getLastSubSearchVisiblePos(searchRow, 0), 
                                     ObjectListScrollPoints.getInstance().getLastSubSearchTop(searchRow, 0));
        return mainView;
    }

    /**
     * Counts leading non-null IDs, stopping at objectList.count. For example, with a count of 5
     * and a null at index 3, it returns 3.
     */
    private int getNumValidObjectIDS() {
        int index = 0;
        while (index < objectList.count) {
            if (objectIDs[index] == null) {
                break;
            }
            index++;
        }
        return index;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Save our last-visible position in the list
        ObjectListScrollPoints.getInstance().setLastSubSearchVisiblePos(searchRow, mainList.getFirstVisiblePosition(), 0);
        // For scroll position, save the top of the first visible element:
        View view = mainList.getChildAt(0);
        // With no child view visible, the saved top offset is 0.
        int top = (view == null) ? 0 : view.getTop();
        ObjectListScrollPoints.getInstance().setLastSubSearchTop(searchRow, top, 0);
    }
    
    /**
     * Resets objectIDs and objectTimes to fresh copies of the list's arrays, which undoes any
     * earlier filter or sort. Because clone() copies the array, sorting objectIDs in place leaves
     * objectList.skyObjectIDs in its original order. If the list has no IDs, the old values are
     * kept.
     */
    private void reloadSkyObjectIDs() {
        if (objectList == null || objectList.skyObjectIDs == null) {
            return;
        }
        
        objectIDs = objectList.skyObjectIDs.clone();

        numObjects = getNumValidObjectIDS();
        if (objectList.objectTimes != null) {
            objectTimes = objectList.objectTimes.clone();
        } else {
            objectTimes = null;
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs before adjustSettingsRowView so the subtext describes the sort and filter that were
        // just applied.
        loadObjectList();
        if (showSettings) {
            filterBtn.setVisibility(View.VISIBLE);
            filterBtn.setOnClickListener(this);
        } else {
            filterBtn.setVisibility(View.GONE);
        }
        adjustSettingsRowView();
    }

    /**
     * Runs on every resume. Filtering comes before sorting, so only the visible objects are
     * sorted. With no filter and an unchanged sort type, the list's own order is shown. The
     * list is redrawn either way.
     */
    private void loadObjectList() {
        reloadSkyObjectIDs();
        
        if (tonightOnly || objectList.sortType != originalSortType) {
            if (tonightOnly) {
                filterObjectList();
            }
            if (objectList.sortType != originalSortType) {
                sortObjectList();
            }
            listAdapter.notifyDataSetChanged();
            mainList.invalidateViews();
            adjustSettingsRowView();
        } else {
            listAdapter.notifyDataSetChanged();      
            mainList.invalidateViews();
        }
    }

    
    private void filterObjectList() {
        if (!tonightOnly) {
            return;
        }

        double reboundThresholdAngle = 0;
        int i, j;

        // Called right after reloadSkyObjectIDs, so this counts the list's own IDs in their
        // original order.
        int last = getNumValidObjectIDS();
        boolean visible[] = new boolean[last];
        int numVisible = 0;

        // The first pass marks and counts the visible objects so the arrays can be sized exactly;
        // the second pass copies them in order. For example, with 5 objects of which the 1st and
        // 3rd are visible, objectIDs becomes those 2 and numObjects becomes 2.
        for (i = 0; i < last; i++) {
            visible[i] = SkyChart.skyObjectIsVisibleTonight(objectList.skyObjectIDs[i], reboundThresholdAngle);
            if (visible[i]) {
                numVisible++;
            }
        }

        numObjects = numVisible;
        objectIDs = new SkyObjectID[numVisible];
        // objectTimes is rebuilt only when the list has times. Otherwise it stays null from the
        // reload, and rows keep showing description text.
        if (objectList.objectTimes != null) {
            objectTimes = new double[numObjects];
        }
        for (i = j = 0; i < last; i++) {
            if (visible[i]) {
                if (j >= numObjects) {
                    break;
                }
                objectIDs[j] = objectList.skyObjectIDs[i];
                if (objectTimes != null) {
                    objectTimes[j] = objectList.objectTimes[i];
                }
                j++;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == makeObservingListBtn) {
            makeIntoObservingList();
        } else if (v == highlightObjectsInSkyChartSwitch) {
            highlightList(highlightObjectsInSkyChartSwitch.isChecked());
        } else if (v == filterBtn) {
            showListSettings();
        }
    }

    /**
     * Search results hide both the subtext and the highlight switch. Otherwise the subtext names
     * the sort type, and adds the visible-tonight note while the filter is on.
     */
    private void adjustSettingsRowView() {
        TextView subTextView = (TextView) settingsRowView.findViewById(R.id.objectList_settingsRow_subText);
        if (searchResults) {
            subTextView.setVisibility(View.GONE);
            highlightObjectsInSkyChartSwitch.setVisibility(View.GONE);
        } else if (tonightOnly) {
            subTextView.setText(String.format("( %s %s, %s )", getString(R.string.generic_app_sortedby),
                    ListSettingsFragment.stringForSortType(objectList.sortType),
                    getString(R.string.generic_app_visibletonight)));
        } else {
            subTextView.setText(String.format("( %s %s )", getString(R.string.generic_app_sortedby),
                    ListSettingsFragment.stringForSortType(objectList.sortType)));
        }
    }
    
    private void sortObjectList() {
        int sortType = objectList.sortType;
        Settings settings = SkySafariActivity.currentInstance.settings;

        // Only sort type 6 on a list whose settings method is setTonightsBestSort sets a global
        // Sun RA for the native sort to use. The Sun's rise/set times are computed at -18 degrees
        // before its coordinates are read. Every other sort clears that value to 0.
        if (sortType == 6 && objectList.settingsSortTypeMethodName != null && objectList.settingsSortTypeMethodName.equals("setTonightsBestSort")) {
            // Our sort key is based on Sun RA:
            Planet sun = SkyDatabase.getPlanet( 0, SkyChart.getCSkyChartPtr() );
            SkyChart.computeObjectRiseSetTime( sun.cSkyObjectPtr, (short) -1, AstroLib.DEG_TO_RAD(-18.));
            SkyChart.computeObjectRiseSetTime( sun.cSkyObjectPtr, (short) 1, AstroLib.DEG_TO_RAD(-18.));
            MutableDouble sunRA = new MutableDouble();
            MutableDouble sunDec = new MutableDouble();
            if( SkyChart.getObjectCoordinates( sun.cSkyObjectPtr, 0, sunRA, sunDec ) ) {
                SkyChart.setGSunRA( sunRA.value );
            }
        } else {
            SkyChart.setGSunRA( 0.0 );
        }

        // sortType of 0 means we didn't set an explicit sort type for this list
        if (objectList.sortType == 0) {
            // The resolved default is written back into the list, so the subtext and the settings
            // screen show the sort type actually used.
            sortType = ObjectListMgr.defaultSortTypeForList(objectList.title);
            objectList.sortType = sortType;
            SkyChart.sortSearchResults(objectIDs, numObjects, objectList.sortType);
        } else {
            SkyChart.sortSearchResults(objectIDs, numObjects, objectList.sortType);
        }

        // Cleared after sorting so the Sun RA does not carry over into later sorts.
        SkyChart.setGSunRA(0.0);

        // Saves the sort type by calling, through reflection, the Settings method the list names,
        // passing one int. Failures are only printed, and the sort already done stays in place.
        if (objectList.settingsSortTypeMethodName != null) {
            try {
                Method sortTypeMethod = settings.getClass().getMethod(objectList.settingsSortTypeMethodName, int.class);
                sortTypeMethod.invoke(settings, objectList.sortType);
            } catch (NoSuchMethodException e) {
                System.out.println("Could not look up Settings method: " + objectList.settingsSortTypeMethodName);
            } catch (IllegalArgumentException e) {
                System.out.println("IllegalArgumentException invoking settingsSortTypeMethod");
            } catch (IllegalAccessException e) {
                System.out.println("IllegalAccessException invoking settingsSortTypeMethod");
            } catch (InvocationTargetException e) {
                System.out.println("InvocationTargetException invoking settingsSortTypeMethod");
            }
        }
    }
    
    /**
     * Each object row inflates a new view, with convertView not reused, and fills in the icon, the
     * name and up to two description lines.
     */
    private class ObjectListAdapter extends BaseAdapter {
        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public int getCount() {
            // One extra position for the settings row when it is shown.
            return (showSettings) ? 1 + numObjects : numObjects;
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
        public int getItemViewType(int position) {
            // ListView does not recycle rows of this type, so the shared settingsRowView is never
            // passed back as convertView.
            return IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // With the settings row shown, position 0 becomes -1 and returns that row, and
            // position 3 becomes objectIDs[2].
            if (showSettings) {
                --position;
            }
            if (position < 0) {
                return settingsRowView;
            }

            View view = getActivity().getLayoutInflater().inflate(R.layout.object_list_row, null, true);
            Bitmap bitmap;
            ImageView iconImageView;
            TextView mainTextView, descriptionRow1TextView, descriptionRow2TextView;
            String skyObjectName, descriptions[];

            iconImageView = (ImageView) view.findViewById(R.id.objectListRow_image);
            mainTextView = (TextView) view.findViewById(R.id.objectListRow_mainText);
            descriptionRow1TextView = (TextView) view.findViewById(R.id.objectListRow_subText1);
            descriptionRow2TextView = (TextView) view.findViewById(R.id.objectListRow_subText2);

            bitmap = Utility.findIconFor(objectIDs[position]);
            iconImageView.setImageBitmap(bitmap);

            // showCommonName decides whether the common name or the catalog name comes first.
            skyObjectName = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), objectIDs[position],
                    showCommonName ? SkyObject.kObjectNameStyleCommonThenCatalog
                            : SkyObject.kObjectNameStyleCatalogThenCommon);

            descriptions = new String[1];
            // When the description lookup fails, all three texts are drawn disabled, but
            // descriptions[0] is still split and shown below.
            if (!SkyChart.getSkyObjectDescription(objectIDs[position], descriptions, true, false, true)) {
                mainTextView.setEnabled(false);
                descriptionRow1TextView.setEnabled(false);
                descriptionRow2TextView.setEnabled(false);
            }
            // The first line goes in row 1 unless times exist; the second line goes in row 2; any
            // further lines are not shown.
            String descriptionRows[] = descriptions[0].split("\n");

            mainTextView.setText(skyObjectName);
            if( objectTimes == null )
                descriptionRow1TextView.setText(descriptionRows[0]);
            else {
                descriptionRow1TextView.setText(SkyChart.formatLocalDateTime(getString(R.string.objectlist_visibleat), objectTimes[position]));
            }
            if (descriptionRows.length > 1) {
                descriptionRow2TextView.setText(descriptionRows[1]);
            } else {
                descriptionRow2TextView.setText("");
            }

            return view;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return (getCount() == 0);
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Applies the same position shift as getView, so a tap on the settings row opens the
        // settings screen.
        if (showSettings) {
            --position;
        }
        if (position < 0) {
            showListSettings();
            return;
        }

        // The tapped object becomes the global selection, and the activity and stored defaults are
        // updated before the info screen opens.
        SkyChart.setSelectedObject(objectIDs[position]);
        SkySafariActivity.currentInstance.updateSelectedObject();
        Settings.updateSelectedObjectInDefaults();

        ObjectInfoFragment objectInfoFragment = new ObjectInfoFragment();
        // Passes the picking-mode flags so the info screen can act for the observing list,
        // observation or image import in progress.
        objectInfoFragment.initializeWithObservingListAndChoosingObject(observingListToEdit, choosingObjectForNewObservation);
        objectInfoFragment.initializeWithChoosingObjectForImageImport(choosingObjectForImageImport);
        CommonFragment.addFragment(objectInfoFragment, R.id.mainContentView);
    }
    
    /**
     * Only records the choice. loadObjectList sorts on the next resume, and only if this differs
     * from originalSortType.
     */
    @Override
    public void sortBy(int sortType) {
        objectList.sortType = sortType;
    }

    @Override
    public void highlightList(boolean highlighListInSkyChart) {
        // A null title turns highlighting off. The callback unchecks the switch when it receives
        // false.
        String listTitle = null;
        if (highlighListInSkyChart) {
            listTitle = objectList.title;
        }
        SkySafariActivity.currentInstance.setHighlightedListWithBlock(listTitle, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean skyChartHasSelectedObject) {
                if (!skyChartHasSelectedObject) {
                    highlightObjectsInSkyChartSwitch.setChecked(false);
                }
            }
        });
    }

    @Override
    public void makeIntoObservingList() {
        ObservingListsMgr.makeIntoObservingList(objectList);
    }

    @Override
    public void downloadDSSImages() {
    }

    /**
     * Stored only; filtering happens in the next loadObjectList.
     */
    @Override
    public void tonightOnlyCheckboxChanged(boolean b) {
        tonightOnly = b;
    }

    @Override
    public boolean wantsTonightOnlyCheckbox() {
        return wantsTonightOnlyFilter;
    }

    private void showListSettings() {
        // The baseline stays the list's own order, so on return any other sort type is re-applied.
        ListSettingsFragment listSettingsFragment = new ListSettingsFragment();
        listSettingsFragment.listSettingsDelegate = this;
        listSettingsFragment.sortType = objectList.sortType;
        listSettingsFragment.tonightOnly = tonightOnly;
        listSettingsFragment.listTitle = title;
        // The meteor-shower flag comes from the list naming setMeteorShowersSort as its settings
        // method.
        listSettingsFragment.isMeteorShowerList = (objectList.settingsSortTypeMethodName != null) ? objectList.settingsSortTypeMethodName.equals("setMeteorShowersSort") : false;
        CommonFragment.addFragment(listSettingsFragment, containerResourceID);
    }

    @Override
    public ObservingList getObservingList() {
        return null;
    }

}
