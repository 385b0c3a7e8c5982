/*
 * Shows the search screen: a text field with a button that runs a name search over the sky
 * database, and below it a list of predefined object lists under one section heading. Tapping a
 * list row opens that list in an ObjectListFragment. A search shows an alert for no hits, opens
 * the object info screen for one hit, and opens an ObjectListFragment of results for several. Both
 * choosing flags and observingListToEdit are copied onto every child fragment opened from here so
 * it keeps the same selection context, and the scroll position is carried from onPause to the next
 * onCreateView through static fields.
 */
package com.norvelin.skysafari;

import android.content.res.AssetFileDescriptor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.norvelin.skysafari.scparse.ObservingList;

import java.io.IOException;

public class SearchFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener, View.OnClickListener, TextView.OnEditorActionListener
    {
    /**
     * Set true at the end of onCreateView and cleared again in onPause.
     */
    boolean                             justCreated;
    /**
     * Titles of the predefined lists, filled in onCreateView; the adapter's row count, getView and
     * onItemClick all index into it, with list row n showing titlesOfLists[n-1].
     */
    String                              titlesOfLists[];
    SearchListAdapter                   listAdapter;
    public static final String          SEARCH_ROW = "SearchRow";
    /**
     * Static so the scroll position outlives this fragment instance: onPause writes the first
     * visible row and its top offset, and the next instance's onCreateView restores them.
     */
    protected static int                lastSearchVisiblePos=0, lastSearchTop=0;
    
    // used when searching for a new object to observe
    public boolean                      choosingObjectForNewObservation;
    /**
     * Changes the screen title and is passed to every fragment opened from here, so it must be set
     * before the view is created.
     */
    public boolean                      choosingObjectForImageImport = false;
    /**
     * Handed unchanged to child fragments; it stays null unless a caller assigns it.
     */
    public ObservingList                observingListToEdit;
    ListView                            mainList;
    EditText                            searchTF;
    Button                              searchBtn;
    
    private static final String TAG = "SearchFragment";
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
        {
        Log.d(TAG, "=== SearchFragment.onCreateView ===");
        Log.d(TAG, "choosingObjectForImageImport: " + choosingObjectForImageImport);
        
        helpFilename = null; // no help document here
        // Inflated without attaching to the container; the returned view is attached by the
        // fragment machinery.
        mainView = inflater.inflate(R.layout.search,container,false);
        
        // Debug: Check if custom title will be applied
        if (choosingObjectForImageImport) {
            Log.d(TAG, "Setting title for image import mode");
            // The title is chosen once here, so setting choosingObjectForImageImport after the
            // view exists does not change it.
            installCustomTitle(getString(R.string.choose_image_target_title));
        } else {
            installCustomTitle(getString(R.string.searchfrag_search));
        }
        
        // handle the imaging List item
        View imagingListSection = mainView.findViewById(R.id.imagingList_section);
        // The imaging list row is shown only when CELESTRON_ORIGIN is set; its tap opens a
        // PlannerFragment in the activity's main content view rather than in this fragment's own
        // container.
        if (SkySafariApp.CELESTRON_ORIGIN) {
            imagingListSection.setVisibility(View.VISIBLE);
            SecondarySettingsView imagingListSettingsView = (SecondarySettingsView)mainView.findViewById(R.id.imagingList_planner);
            imagingListSettingsView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    PlannerFragment plannerFragment = new PlannerFragment();
                    CommonFragment.addFragment(plannerFragment, R.id.mainContentView);
                }
            });
        } else    // Hide imaging list section if coming from other than Celestron
            imagingListSection.setVisibility(View.GONE);
        
        // Must be loaded before the adapter is created, because getCount, getView and onItemClick
        // all read this array.
        titlesOfLists = ObjectListMgr.getTitlesOfLists();
        
        // grab views
        mainList    = mainView.findViewById(R.id.search_mainList);
        searchTF    = mainView.findViewById(R.id.search_searchTF);
        searchBtn   = mainView.findViewById(R.id.search_searchBtn);
        
        // configure
        searchBtn.setOnClickListener(this);
        searchTF.setOnEditorActionListener(this);
        
        mainList.setOnItemClickListener(this);
        listAdapter = new SearchListAdapter();
        mainList.setAdapter(listAdapter);

        // configure list
        Utility.removeOverscroll(mainList);
        
        // hide hint if in night vision
        if (SkySafariActivity.isNightVision())
            searchTF.setHint("");

        // scroll to last position
        mainList.setSelectionFromTop(lastSearchVisiblePos, lastSearchTop);
            
        // Set last, once every view is configured; onPause resets it.
        this.justCreated = true;
        return mainView;
        }

    /**
     * Maps a list title to a bundled icon asset path and decodes it into a Bitmap; titles that
     * match no branch leave imageName null.
     */
    private Bitmap findSearchIconImageForList(String listTitle)
        {
        // Called before the title constants are compared, in the same way as in
        // loadSearchIconDrawableForList.
        ObjectListMgr.loadIndividualListTitles();
        String imageName = null;
        if (listTitle.equals(ObjectListMgr.kHistoryList))
            imageName = "Icons/Generic/generic_history.png";
        else if (listTitle.equals(ObjectListMgr.kTonightsBestList))
            imageName = "Icons/Generic/generic_tonightsBest.png";
        else if (listTitle.equals(ObjectListMgr.kPlanetList))
            imageName = "Icons/Generic/generic_planet.png";
        else if (listTitle.equals(ObjectListMgr.kMoonList))
            imageName = "Icons/Generic/generic_moon.png";
        else if (listTitle.equals(ObjectListMgr.kAsteroidList))
            imageName = "Icons/Generic/generic_minorplanet.png";
        else if (listTitle.equals(ObjectListMgr.kCometList))
            imageName = "Icons/Generic/generic_comet.png";
        else if (listTitle.equals(ObjectListMgr.kSatelliteList) || 
                   listTitle.equals(ObjectListMgr.kGPSSatelliteList) || 
                   listTitle.equals(ObjectListMgr.kGeostationarySatelliteList)) 
            {
            imageName = "Icons/Generic/generic_satellite.png";
            }
        else if (listTitle.equals(ObjectListMgr.kNamedStarList))
            imageName = "Icons/Generic/generic_star.png";
        else if (listTitle.equals(ObjectListMgr.kBrightStarList))
            imageName = "Icons/Generic/generic_star.png";
        else if (listTitle.equals(ObjectListMgr.kNearbyStarList))
            imageName = "Icons/Generic/generic_star.png";
        else if (listTitle.equals(ObjectListMgr.kDoubleStarList))
            imageName = "Icons/Generic/generic_doublestar.png";
        else if (listTitle.equals(ObjectListMgr.kVariableStarList))
            imageName = "Icons/Generic/generic_variablestar.png";
        else if (listTitle.equals(ObjectListMgr.kNamedDeepSkyList))
            imageName = "Icons/Generic/generic_galaxy.png";
        else if (listTitle.equals(ObjectListMgr.kMessierList))
            imageName = "Icons/Generic/generic_messier.png";
        else if (listTitle.equals(ObjectListMgr.kCaldwellList))
            imageName = "Icons/Generic/generic_caldwell.png";
        else if (listTitle.equals(ObjectListMgr.kNGCICList)) {
            imageName = "Icons/Generic/generic_galaxy.png";
        } else if (listTitle.equals(ObjectListMgr.kConstellationList)) {
            imageName = "Icons/Generic/generic_constellation.png";
        } else if (listTitle.equals(ObjectListMgr.kAsterismList)) {
            imageName = "Icons/Generic/generic_asterism.png";
        } else if (listTitle.equals(ObjectListMgr.kMeteorShowerList)) {
            imageName = "Icons/Generic/generic_meteorshower.png";
        }
        // The null path for an unmatched title is passed on as is; the method returns null when no
        // descriptor comes back or when BitmapFactory cannot decode the stream.
        AssetFileDescriptor assetFD = Utility.getAssetFileDescriptor(imageName);
        Bitmap bitmap = null;
        if (assetFD != null) {
            try {
                bitmap = BitmapFactory.decodeStream(assetFD.createInputStream());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Closed in its own try, so the descriptor is released even when opening the stream or
            // decoding threw.
            try {
                assetFD.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Picks the drawable resource for a list row by comparing the title with each ObjectListMgr
     * title constant in turn; the first exact, case-sensitive match wins, and listTitle must not
     * be null.
     */
    private int loadSearchIconDrawableForList(String listTitle)
        {
        ObjectListMgr.loadIndividualListTitles();
        // Default for any title that matches no branch below; named, bright and variable star
        // lists also end up with this drawable.
        int id = R.drawable.baseline_star_24;
        if (listTitle.equals(ObjectListMgr.kHistoryList))
            id = R.drawable.history;
        else if (listTitle.equals(ObjectListMgr.kTonightsBestList))
            id = R.drawable.tonight_search;
        else if (listTitle.equals(ObjectListMgr.kPlanetList))
            id = R.drawable.planets;
        else if (listTitle.equals(ObjectListMgr.kMoonList))
            id = R.drawable.moons;
        else if (listTitle.equals(ObjectListMgr.kAsteroidList))
            id = R.drawable.asteroids;
        else if (listTitle.equals(ObjectListMgr.kCometList))
            id = R.drawable.comets;
        else if (listTitle.equals(ObjectListMgr.kSatelliteList) ||
                   listTitle.equals(ObjectListMgr.kGPSSatelliteList) ||
                   listTitle.equals(ObjectListMgr.kGeostationarySatelliteList))
            {
            id = R.drawable.satellites;
            }
        else if (listTitle.equals(ObjectListMgr.kNamedStarList))
            id = R.drawable.baseline_star_24;
        else if (listTitle.equals(ObjectListMgr.kBrightStarList))
            id = R.drawable.baseline_star_24;
        else if (listTitle.equals(ObjectListMgr.kNearbyStarList))
            id = R.drawable.stars_default;
        else if (listTitle.equals(ObjectListMgr.kDoubleStarList))
            id = R.drawable.double_stars;
        else if (listTitle.equals(ObjectListMgr.kVariableStarList))
            id = R.drawable.baseline_star_24;
        else if (listTitle.equals(ObjectListMgr.kNamedDeepSkyList))
            id = R.drawable.deep_sky_objects;
        else if (listTitle.equals(ObjectListMgr.kMessierList))
            id = R.drawable.messier_objects;
        else if (listTitle.equals(ObjectListMgr.kCaldwellList))
            id = R.drawable.caldwell_objects;
        else if (listTitle.equals(ObjectListMgr.kNGCICList))
            id = R.drawable.galaxy_default;
        else if (listTitle.equals(ObjectListMgr.kConstellationList)) {
            id = R.drawable.constellations;
        } else if (listTitle.equals(ObjectListMgr.kAsterismList)) {
            id = R.drawable.asterisms;
        } else if (listTitle.equals(ObjectListMgr.kMeteorShowerList)) {
            id = R.drawable.meteor_showers;
        }
        return id;
        }

    //-----------------------------------------------------------------------------------------
    //  The Adapter for the main list
    //-----------------------------------------------------------------------------------------
    private class SearchListAdapter extends BaseAdapter
        {
        /**
         * Returning false makes ListView ask isEnabled row by row, which is how the heading row is
         * made untappable.
         */
        @Override
        public boolean areAllItemsEnabled() 
            {
            return false;
            }
        
        @Override
        public boolean isEnabled(int position) 
            {
            // Row 0 is the section heading and is disabled, so onItemClick never receives it; list
            // rows 1 through n are enabled.
            return position != 0 && position != titlesOfLists.length + 1;
            }
        
        /**
         * Example: with 20 titles the list has 21 rows, the heading at 0 and the lists at 1
         * through 20.
         */
        @Override
        public int getCount()
            {
            // number of entries plus one list header.
            return(titlesOfLists.length+1);
            }       

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int arg0) 
            {
            // No item objects are kept; rows are built from titlesOfLists by position, and clicks
            // use only the position.
            return(null);
            }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position)
            {
            // The id is just the row position; with hasStableIds false it carries no meaning
            // beyond the current order.
            return position;
            }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItemViewType(int)
         */
        @Override
        public int getItemViewType(int arg0) 
            {
            // -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so ListView does not recycle these rows;
            // getView builds a fresh view every time and never uses convertView.
            return(-1);
            }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        @SuppressWarnings("resource")
        public View getView(int position, View convertView, ViewGroup parent) 
            {
            // The fragment must be attached, since getActivity supplies both the inflater and the
            // resources for the icons.
            LayoutInflater  inflator = getActivity().getLayoutInflater();
            View v = null;
            int lists = titlesOfLists.length;
            
            // "Advanced Search"
            if (position < 0) {
                v = inflator.inflate(R.layout.simple_row,null,true);
                TextView  tv = v.findViewById(R.id.simpleDisclosureRow_mainText);
                tv.setText(R.string.searchfrag_searchadvanced);
            } 
            // "Common Objects"
            else if (position == 0) {
                // Position 0 is the "Common Objects" section heading.
                v = inflator.inflate(R.layout.list_section_heading,null,true);
                TextView  tv = v.findViewById(R.id.listSection_mainText);
                tv.setText(R.string.searchfrag_commonobj);
            } 
            // Search for Lists
            else if (position < lists + 1) {
                // Rows 1 through n show titlesOfLists[position-1]; for example, position 3 shows
                // the title at index 2, with the icon chosen by loadSearchIconDrawableForList.
                v = inflator.inflate(R.layout.simple_row_with_icon,null,true);
                TextView  tv = v.findViewById(R.id.simpleDisclosureRowWithIcon_mainText);
                SSButton  ssb = v.findViewById(R.id.simpleDisclosureRowWithIcon_iconView);
                
                String title = titlesOfLists[position-1];
                tv.setText(title);
                int drawable_id = loadSearchIconDrawableForList(title);
                
                Drawable drawable = ResourcesCompat.getDrawable(getActivity().getResources(), drawable_id, null);
                ssb.setIcon(drawable);
            }
            
            return(v);
            }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getViewTypeCount()
         */
        @Override
        public int getViewTypeCount() 
            {
            // One type is enough because every row reports the ignored type and is never recycled.
            return(1);
            }

        /* (non-Javadoc)
         * @see android.widget.Adapter#hasStableIds()
         */
        @Override
        public boolean hasStableIds() 
            {
            return(false);
            }

        /* (non-Javadoc)
         * @see android.widget.Adapter#isEmpty()
         */
        @Override
        public boolean isEmpty() 
            {
            // Reports non-empty even with no titles, because the heading row is always counted.
            return(false);
            }

        /**
         * Observers are not stored, so notifyDataSetChanged in onResume reaches no ListView; the
         * invalidateViews call there is what makes the rows rebuild.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver arg0)
            {
            }

        @Override
        public void unregisterDataSetObserver(DataSetObserver arg0)
            {
            }
        } //===== end class SearchListAdapter =====//
    

    /**
     * When a row is tapped in the search main list.
     */
    public void onItemClick(AdapterView<?> l, View v, int position, long id) 
        {
        position--; // take into account the section heading row
        // Since row 0 is disabled, the index here starts at 0; for example, a tap on row 1 opens
        // titlesOfLists[0].
        if (position < titlesOfLists.length)
            {
            // Normal list
            ObjectList listToShow = ObjectListMgr.getList(titlesOfLists[position], SkySafariActivity.currentInstance.settings);
            // An empty list opens nothing; a short toast is shown instead.
            if (listToShow.count != 0)
                {
                ObjectListFragment  olf = new ObjectListFragment();
                olf.objectList = listToShow;
                olf.showSettings = true;
                olf.choosingObjectForNewObservation = choosingObjectForNewObservation;
                olf.choosingObjectForImageImport = choosingObjectForImageImport;
                // Propagate the observingListToEdit so child fragments know the context
                olf.observingListToEdit = observingListToEdit;
                // The keyboard is hidden before the child opens in this fragment's own
                // search_mainContentView, whereas a single search hit opens in the activity's
                // mainContentView.
                Utility.hideKeyboard(this);
                CommonFragment.addFragment(olf, R.id.search_mainContentView);
                }
            else
                Toast.makeText(SkySafariActivity.currentInstance, R.string.searchfrag_noobjectstodisplay, Toast.LENGTH_SHORT).show();
            }
         }

    /**
     * Runs a name search for the typed text and routes the outcome by hit count; every path that
     * reaches the query ends by hiding the keyboard.
     */
    private void doSearch(String objsToSearchFor)
        {
        // make sure some text has been entered
        if (objsToSearchFor.length() == 0)
            {
            Utility.showAlert(getActivity(), getString(R.string.searchfrag_searchnotfound), 
            	    getString(R.string.searchfrag_searchenterobjectname),null);
            // Returns before the database is touched and without hiding the keyboard.
            return;
            }
        
        // search
        SkyDatabase.setFindDuplicates(true);
        // Both are static calls on SkyDatabase made before the query, not arguments to it.
        SkyDatabase.clearAllFilters();
        SkyObjectID[]   result;
        // The buffer comes from ObjectListMgr; findSkyObjects writes ids into it and returns how
        // many, and only the first count entries are used below.
        result = ObjectListMgr.getSkyObjectIDs();
        int count = 0;
        // The query runs while holding the shared ChartView.skyDataLock, and the finally releases
        // the lock even if the search throws.
        ChartView.skyDataLock.lock();
        try {
            count = SkyDatabase.findSkyObjects(objsToSearchFor, result, 10000);
        } finally {
            ChartView.skyDataLock.unlock();
        }
        // Sorting happens after the lock is released and covers only the first count entries.
        SkyChart.sortSearchResults(result, count, 3);
        
        // show alert if nothing found
        if (count==0)
            {
            Utility.showAlert(getActivity(), getString(R.string.searchfrag_searchnotfound), 
            	    getString(R.string.searchfrag_noresultsfound),null);
            }
        // show info for single object
        else if (count==1)
            {
            // A single hit skips the results list and opens the object's info screen directly.
            showObjectInfo(result[0]);
            }
        // show list
        else
            {
            ObjectList resultList = new ObjectList();
            // The list is given the result array itself, with count marking how many entries are
            // valid.
            resultList.skyObjectIDs = result;
            resultList.count = count;
            resultList.title = getString(R.string.searchfrag_searchresultstitle);
            // Search results are shown unindexed and with common names, and searchResults tells
            // the list fragment where the list came from.
            resultList.indexed = false;
            resultList.showCommonName = true;
            ObjectListFragment  olf = new ObjectListFragment();
            olf.objectList = resultList;
            olf.searchResults = true;
            olf.showSettings = true;
            olf.choosingObjectForNewObservation = choosingObjectForNewObservation;
            olf.choosingObjectForImageImport = choosingObjectForImageImport;
            // Propagate the observingListToEdit so child fragments know the context
            olf.observingListToEdit = observingListToEdit;
            CommonFragment.addFragment(olf, R.id.search_mainContentView);
            }

        // hide keyboard
        Utility.hideKeyboard(this);
        }
    
    /* (non-Javadoc)
     * @see android.app.Fragment#onResume()
     */
    @Override
    public void onResume()
        {
        super.onResume();
        // Undoes the hiding done in onPause.
        searchTF.setVisibility(View.VISIBLE);
        listAdapter.notifyDataSetChanged();
        // Forces every visible row to be rebuilt through getView, which also refreshes each row's
        // title and icon.
        mainList.invalidateViews();
        }
    
    /* (non-Javadoc)
     * @see android.app.Fragment#onPause()
     */
    @Override
    public void onPause()
        {
        super.onPause();
        // Hidden while paused and shown again in onResume.
        searchTF.setVisibility(View.INVISIBLE);
        
        justCreated = false;
        // For example, if row 7 is the first visible row and sits 30 px above the top, getTop
        // gives -30, and setSelectionFromTop(7, -30) in onCreateView puts it back.
        lastSearchVisiblePos= mainList.getFirstVisiblePosition();
        View v = mainList.getChildAt(0);
        // When the list has no children, getChildAt(0) is null and the offset falls back to 0.
        lastSearchTop = (v == null) ? 0 : v.getTop();
        }
        
    /**
     * An Enter key-down or a search/done IME action triggers a search. Enter key-up and other
     * actions return false and are left to default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionID, KeyEvent event)
        {
        // if the enter key was pressed, search
        if (actionID == EditorInfo.IME_ACTION_SEARCH || actionID == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
            {
            doSearch(searchTF.getText().toString());
            return true;
            }
        return false;
        }
    
    /**
     * Makes the object the chart's selected object and stores it in the defaults, then opens
     * ObjectInfoFragment in the activity's main content view, carrying the observing list and both
     * choosing flags.
     */
    private void showObjectInfo(SkyObjectID skyObjectID)
        {
        // Debug logging
        Log.d(TAG, "=== showObjectInfo ===");
        Log.d(TAG, "skyObjectID: " + skyObjectID);
        Log.d(TAG, "choosingObjectForImageImport: " + choosingObjectForImageImport);
        
        // The selection is set and saved before the info fragment is built and added.
        SkyChart.setSelectedObject(skyObjectID);
        Settings.updateSelectedObjectInDefaults();

        ObjectInfoFragment objectInfoFragment = new ObjectInfoFragment();
        objectInfoFragment.initializeWithSkyObjectID(skyObjectID);
        objectInfoFragment.initializeWithObservingListAndChoosingObject(observingListToEdit, choosingObjectForNewObservation);
        objectInfoFragment.initializeWithChoosingObjectForImageImport(choosingObjectForImageImport);
        
        Log.d(TAG, "Adding ObjectInfoFragment with choosingObjectForImageImport=" + choosingObjectForImageImport);
        CommonFragment.addFragment(objectInfoFragment, R.id.mainContentView);
        }
    
    // implementation of OnClickListener
    @Override
    public void onClick(View v)
        {
        // Only the search button starts a search; clicks from any other view are ignored.
        if (v == searchBtn)
            doSearch(searchTF.getText().toString());
        }

    } //===== end class SearchFragment =====//
