/*
 * Shows the settings help topics as a sectioned list and opens the chosen page in a web view.
 * onCreateView picks one of three fixed arrays by edition flag, mixing heading rows with topic
 * rows. The inner adapter renders that array by position, using a separate layout for headings. It
 * also marks headings disabled, so only topic rows reach onItemClick. There, the row's page name
 * and the theme argument from Utility form a file URL, which is loaded in a new WebViewFragment
 * added to the main content container. The array must be assigned before the adapter is set, since
 * the list reads its length straight away.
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

public class HelpSettingsFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener {

    /**
     * Set in onCreateView; onItemClick and the adapter use it only indirectly, through the
     * positions the ListView reports.
     */
    ListView mainList;

    /**
     * Rows in display order. SECTION_ENTRY rows are headings with an empty page name, and
     * ITEM_ENTRY rows carry the help file name to open.
     */
    ListEntry[] entriesList;

    /**
     * An empty public constructor, which Android needs in order to re-create the fragment.
     */
    public HelpSettingsFragment() {
    }



    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView = inflater.inflate(R.layout.help_list,container,false);

        installCustomTitle(getString(R.string.help_settingshelp));

        // The flags are tested in order, so a build with SKY_SAFARI_LITE set gets this array even
        // if SKY_PORTAL is also set.
        if (SkySafariApp.SKY_SAFARI_LITE)
        {
            // Sixteen rows: four headings and twelve topics. Position 0 is a heading and position
            // 1 opens Date & Time.html. This is the only array of the three with both a Storage
            // page and no telescope heading.
            entriesList = new ListEntry[]{

                    new ListEntry(getString(R.string.help_timecoordinates), ListEntry.SECTION_ENTRY, ""),

                    new ListEntry(getString(R.string.help_datetime), ListEntry.ITEM_ENTRY, "Date & Time.html"),
                    new ListEntry(getString(R.string.help_location), ListEntry.ITEM_ENTRY, "Location.html"),

                    new ListEntry(getString(R.string.settings_opt_displayopt), ListEntry.SECTION_ENTRY, ""),

                    new ListEntry(getString(R.string.help_appearance), ListEntry.ITEM_ENTRY, "Appearance.html"),
                    new ListEntry(getString(R.string.help_horizonsky), ListEntry.ITEM_ENTRY, "Horizon & Sky.html"),
                    new ListEntry(getString(R.string.help_solar), ListEntry.ITEM_ENTRY, "Solar System.html"),
                    new ListEntry(getString(R.string.help_stars), ListEntry.ITEM_ENTRY, "Stars.html"),
                    new ListEntry(getString(R.string.help_deepsky), ListEntry.ITEM_ENTRY, "Deep Sky.html"),
                    new ListEntry(getString(R.string.help_milkyway), ListEntry.ITEM_ENTRY, "Milky Way.html"),
                    new ListEntry(getString(R.string.help_constellations), ListEntry.ITEM_ENTRY, "Constellations.html"),

                    new ListEntry(getString(R.string.help_userdata), ListEntry.SECTION_ENTRY, ""),

                    new ListEntry(getString(R.string.help_savedsettings), ListEntry.ITEM_ENTRY, "Settings Files.html"),
                    new ListEntry(getString(R.string.help_storage), ListEntry.ITEM_ENTRY, "Storage.html"),

                    new ListEntry(getString(R.string.help_account), ListEntry.SECTION_ENTRY, ""),

                    new ListEntry(getString(R.string.help_livesky), ListEntry.ITEM_ENTRY, "Account Help.html")
            };
        }
        else if (SkySafariApp.SKY_PORTAL)
        {
            // Seventeen rows: five headings and twelve topics. It adds a telescope heading holding
            // only Scope Setup.html, and it leaves out the Storage page.
            entriesList = new ListEntry[]{

                    new ListEntry(getString(R.string.help_timecoordinates), ListEntry.SECTION_ENTRY, ""),

                    new ListEntry(getString(R.string.help_datetime), ListEntry.ITEM_ENTRY, "Date & Time.html"),
                    new ListEntry(getString(R.string.help_location), ListEntry.ITEM_ENTRY, "Location.html"),

                    new ListEntry(getString(R.string.settings_opt_displayopt), ListEntry.SECTION_ENTRY, ""),

                    new ListEntry(getString(R.string.help_appearance), ListEntry.ITEM_ENTRY, "Appearance.html"),
                    new ListEntry(getString(R.string.help_horizonsky), ListEntry.ITEM_ENTRY, "Horizon & Sky.html"),
                    new ListEntry(getString(R.string.help_solar), ListEntry.ITEM_ENTRY, "Solar System.html"),
                    new ListEntry(getString(R.string.help_stars), ListEntry.ITEM_ENTRY, "Stars.html"),
                    new ListEntry(getString(R.string.help_deepsky), ListEntry.ITEM_ENTRY, "Deep Sky.html"),
                    new ListEntry(getString(R.string.help_milkyway), ListEntry.ITEM_ENTRY, "Milky Way.html"),
                    new ListEntry(getString(R.string.help_constellations), ListEntry.ITEM_ENTRY, "Constellations.html"),

                    new ListEntry(getString(R.string.help_telescopecontrol), ListEntry.SECTION_ENTRY, ""),

                    new ListEntry(getString(R.string.help_scopesetup), ListEntry.ITEM_ENTRY, "Scope Setup.html"),

                    new ListEntry(getString(R.string.help_userdata), ListEntry.SECTION_ENTRY, ""),

                    new ListEntry(getString(R.string.help_savedsettings), ListEntry.ITEM_ENTRY, "Settings Files.html"),

                    new ListEntry(getString(R.string.help_account), ListEntry.SECTION_ENTRY, ""),

                    new ListEntry(getString(R.string.help_livesky), ListEntry.ITEM_ENTRY, "Account Help.html")
            };
        }
        else
        {
            // Twenty-five rows: five headings and twenty topics. It is used when neither
            // SKY_SAFARI_LITE nor SKY_PORTAL is set. Its extra time, display and telescope pages
            // make it the longest list.
            entriesList = new ListEntry[]{

                    new ListEntry(getString(R.string.help_timecoordinates), ListEntry.SECTION_ENTRY, ""),

                    new ListEntry(getString(R.string.help_datetime), ListEntry.ITEM_ENTRY, "Date & Time.html"),
                    new ListEntry(getString(R.string.help_location), ListEntry.ITEM_ENTRY, "Location.html"),
                    new ListEntry(getString(R.string.help_coordinates), ListEntry.ITEM_ENTRY, "Coordinates.html"),
                    new ListEntry(getString(R.string.help_procession), ListEntry.ITEM_ENTRY, "Precession.html"),
                    new ListEntry(getString(R.string.help_formats), ListEntry.ITEM_ENTRY, "Formats.html"),

                    new ListEntry(getString(R.string.settings_opt_displayopt), ListEntry.SECTION_ENTRY, ""),

                    new ListEntry(getString(R.string.help_appearance), ListEntry.ITEM_ENTRY, "Appearance.html"),
                    new ListEntry(getString(R.string.help_horizonsky), ListEntry.ITEM_ENTRY, "Horizon & Sky.html"),
                    new ListEntry(getString(R.string.help_solar), ListEntry.ITEM_ENTRY, "Solar System.html"),
                    new ListEntry(getString(R.string.help_stars), ListEntry.ITEM_ENTRY, "Stars.html"),
                    new ListEntry(getString(R.string.help_deepsky), ListEntry.ITEM_ENTRY, "Deep Sky.html"),
                    new ListEntry(getString(R.string.help_milkyway), ListEntry.ITEM_ENTRY, "Milky Way.html"),
                    new ListEntry(getString(R.string.help_constellations), ListEntry.ITEM_ENTRY, "Constellations.html"),
                    new ListEntry(getString(R.string.help_gridsreference), ListEntry.ITEM_ENTRY, "Grids & Reference.html"),
                    new ListEntry(getString(R.string.help_hrdiagram), ListEntry.ITEM_ENTRY, "HR Diagram.html"),

                    new ListEntry(getString(R.string.help_telescopecontrol), ListEntry.SECTION_ENTRY, ""),

                    new ListEntry(getString(R.string.help_scopepresets), ListEntry.ITEM_ENTRY, "Scope Presets.html"),
                    new ListEntry(getString(R.string.help_scopesettings), ListEntry.ITEM_ENTRY, "Scope Settings.html"),
                    new ListEntry(getString(R.string.help_celestronwifi), ListEntry.ITEM_ENTRY, "Celestron Wi-Fi.html"),

                    new ListEntry(getString(R.string.help_userdata), ListEntry.SECTION_ENTRY, ""),

                    new ListEntry(getString(R.string.help_savedsettings), ListEntry.ITEM_ENTRY, "Settings Files.html"),
                    new ListEntry(getString(R.string.help_storage), ListEntry.ITEM_ENTRY, "Storage.html"),

                    new ListEntry(getString(R.string.help_account), ListEntry.SECTION_ENTRY, ""),

                    new ListEntry(getString(R.string.help_livesky), ListEntry.ITEM_ENTRY, "Account Help.html")
            };
        }

        mainList = (ListView)mainView.findViewById(R.id.helpList_mainList);

        mainList.setOnItemClickListener(this);

        // The adapter is created only after entriesList is assigned. ListView.setAdapter calls
        // getCount at once, and that call reads entriesList.length.
        HelpListAdapter mainListAdapter = new HelpListAdapter();

        mainList.setAdapter(mainListAdapter);

        Utility.removeOverscroll(mainList);

        mainList.setDivider(null);

        return mainView;
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String entryUrl = String.format("file:///skysafaridata/Help/EN/%s%s", entriesList[position].urlStr, Utility.getThemeArgumentString(getActivity()));

        WebViewFragment webViewFrag = new WebViewFragment();

        webViewFrag.initializeWithTitleAndUrl(entriesList[position].title, entryUrl);

        // CommonFragment adds the page into the mainContentView container.
        CommonFragment.addFragment(webViewFrag, R.id.mainContentView);

    }



    /**
     * Reads entriesList on every call and holds no state of its own. Registered observers are not
     * stored.
     */
    private class HelpListAdapter implements ListAdapter {



        @Override
        public boolean isEmpty() {
            return false;
        }



        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the ListView check isEnabled row by row, which is what keeps
            // headings from acting as clickable items.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {

            // Headings report disabled, so a tap on one is not delivered as an item click. No URL
            // is ever built from a heading's empty page name.
            return (entriesList[position].type != ListEntry.SECTION_ENTRY);
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getCount() {
            return entriesList.length;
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
            // A value of -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so heading and topic rows are
            // never handed back for reuse.
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a new row for every call and ignores convertView. A SECTION_ENTRY gets the
            // heading layout and its text view; any other type gets the simple row layout.
            ListEntry entry = entriesList[position];

            LayoutInflater inflater = getActivity().getLayoutInflater();

            if (entry.type ==  ListEntry.SECTION_ENTRY) {

                View sectionRow = inflater.inflate(R.layout.list_section_heading, null, true);

                TextView mainText = (TextView)sectionRow.findViewById(R.id.listSection_mainText);

                mainText.setText(entriesList[position].title);

                return sectionRow;
            }
            else {

                View simpleRow = inflater.inflate(R.layout.simple_row, null, true);

                TextView mainText = (TextView)simpleRow.findViewById(R.id.simpleDisclosureRow_mainText);

                mainText.setText(entriesList[position].title);

                return simpleRow;

            }
        }
    }
}
