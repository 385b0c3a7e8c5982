/*
 * Shows a fixed, scrollable list of astronomy background topics and opens the chosen topic's page.
 * onCreateView fills entriesList once, in display order, and attaches HelpListAdapter, which draws
 * each entry as a heading or a disclosure row. onItemClick uses the same position index to find
 * the entry and builds a local file URL from its urlStr. It then pushes a WebViewFragment into
 * mainContentView. The adapter and the click handler both read entriesList directly, so it must be
 * filled before the adapter is set.
 */
package com.norvelin.skysafari;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class HelpBasicConceptsFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener {

    ListView mainList;
    /**
     * The list position is the index into this array for getView, isEnabled and onItemClick.
     * Section entries titled " " draw as blank heading rows that split the topics into groups, and
     * their empty urlStr is never used because those rows are disabled.
     */
    ListEntry[] entriesList;


    //----------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mainView is the inherited root view. attachToRoot is false because the fragment
        // framework attaches the returned view to container itself.
        mainView = inflater.inflate(R.layout.help_list, container, false);

        installCustomTitle(getString(R.string.help_basicconcepts));

        //
        // Create the list entries
        //

        entriesList = new ListEntry[] {
                new ListEntry(getString(R.string.help_astrocoordinates), ListEntry.ITEM_ENTRY, "Astronomical Coordinates.html"),
                new ListEntry(getString(R.string.help_precessionequinoxes), ListEntry.ITEM_ENTRY, "Precession of the Equinoxes.html"),
                new ListEntry(getString(R.string.help_datetime), ListEntry.ITEM_ENTRY, "Date and Time.html"),
                new ListEntry(getString(R.string.help_seasons), ListEntry.ITEM_ENTRY, "The Seasons.html"),
                new ListEntry(getString(R.string.help_phasestidesmoon), ListEntry.ITEM_ENTRY, "Phases and Tides of the Moon.html"),
                new ListEntry(getString(R.string.help_solarlunareclipse), ListEntry.ITEM_ENTRY, "Solar and Lunar Eclipses.html"),
                new ListEntry(getString(R.string.help_motionplanets), ListEntry.ITEM_ENTRY, "Motion of the Planets.html"),
                new ListEntry(getString(R.string.help_orbitalmechanics), ListEntry.ITEM_ENTRY, "Orbital Mechanics.html"),
                new ListEntry(" ", ListEntry.SECTION_ENTRY, ""),
                new ListEntry(getString(R.string.help_starnamescatalogs), ListEntry.ITEM_ENTRY, "Star Names and Catalogs.html"),
                new ListEntry(getString(R.string.help_propertiesstars), ListEntry.ITEM_ENTRY, "Properties of the Stars.html"),
                new ListEntry(getString(R.string.help_starformationevolution), ListEntry.ITEM_ENTRY, "Star Formation and Evolution.html"),
                new ListEntry(getString(R.string.help_howstarsdie), ListEntry.ITEM_ENTRY, "How Stars Die.html"),
                new ListEntry(" ", ListEntry.SECTION_ENTRY, ""),
                new ListEntry(getString(R.string.help_doublebinarystars), ListEntry.ITEM_ENTRY, "Double, Multiple, and Binary Stars.html"),
                new ListEntry(getString(R.string.help_variablestars), ListEntry.ITEM_ENTRY, "Variable Stars, Novae, and Supernovae.html"),
                new ListEntry(getString(R.string.help_deepskyobjects), ListEntry.ITEM_ENTRY, "Deep Sky Objects.html"),
                new ListEntry(getString(R.string.help_starclusters), ListEntry.ITEM_ENTRY, "Star Clusters.html"),
                new ListEntry(getString(R.string.help_nebulae), ListEntry.ITEM_ENTRY, "Nebulae.html"),
                new ListEntry(getString(R.string.help_milkyway), ListEntry.ITEM_ENTRY, "The Milky Way.html"),
                new ListEntry(getString(R.string.help_galaxies), ListEntry.ITEM_ENTRY, "Galaxies.html")
        };

        //
        // Finish the setup
        //

        mainList = (ListView) mainView.findViewById(R.id.helpList_mainList);
        // The fragment handles row taps itself, so onItemClick shares entriesList with the
        // adapter.
        mainList.setOnItemClickListener(this);

        // The adapter is an inner class that reads entriesList from the fragment, so it needs no
        // data of its own.
        HelpListAdapter adapter = new HelpListAdapter();
        mainList.setAdapter(adapter);
        Utility.removeOverscroll(mainList);
        mainList.setDivider(null);

        return mainView;
    }

    //----------------------------------------------------------------------------------------------
    // ListAdapter implementation
    //----------------------------------------------------------------------------------------------

    private class HelpListAdapter implements ListAdapter {

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes ListView call isEnabled for each row, and that is how the
            // blank section rows become unclickable.
            return false;
        }

        @Override
        public int getCount() {
            return entriesList.length;
        }

        @Override
        public Object getItem(int position) {
            // Nothing reads items through the adapter; onItemClick indexes entriesList by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // -1 is the framework's ignore view type, so ListView does not recycle these rows;
            // getView never reuses convertView and inflates a new view on every call.
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ListEntry info = entriesList[position];
            View view;
            LayoutInflater mInflater = getActivity().getLayoutInflater();

            if(info.type == ListEntry.SECTION_ENTRY) {
                // The section heading layout is inflated with no parent, so the attachToRoot flag
                // has no effect and the view is returned unattached for ListView to add.
                view = mInflater.inflate(R.layout.list_section_heading, null, true);

                TextView sectionText = (TextView) view.findViewById(R.id.listSection_mainText);
                sectionText.setText(entriesList[position].title);

            } else {    // default to a simple disclosure row
                view = mInflater.inflate(R.layout.simple_row, null, true);
                TextView textView = (TextView) view.findViewById(R.id.simpleDisclosureRow_mainText);
                textView.setText(entriesList[position].title);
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
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            ListEntry info = entriesList[position];
            // For example, positions 8 and 13 are the " " spacers, so they report disabled and a
            // tap on them never reaches onItemClick.
            return (info.type != ListEntry.SECTION_ENTRY);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) { }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) { }
    }

    //----------------------------------------------------------------------------------------------
    // AdapterView.OnItemClickListener implementation
    //----------------------------------------------------------------------------------------------

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListEntry info = entriesList[position];

        // For urlStr "Galaxies.html" this gives the BasicConcepts folder path ending in
        // "Galaxies.html", followed by whatever theme argument Utility builds for the
        // "SkyInfo/Themes" folder. Spaces and commas in the file names are concatenated as they
        // are.
        String filename = "file:///skysafaridata/SkyInfo/EN/BasicConcepts/" + info.urlStr + Utility.getThemeArgumentString(getActivity(), "SkyInfo/Themes");

        WebViewFragment fragment = new WebViewFragment();
        // The page title comes from the same localized string shown in the row.
        fragment.initializeWithTitleAndUrl(info.title, filename);
        addFragment(fragment, R.id.mainContentView);
    }
}
