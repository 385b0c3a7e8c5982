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

/**
 * Lists web sites that go with the app's features: the image archive behind the picture of the
 * day and image import, the Night Sky Network of local astronomy events, and the clear sky charts.
 * Tapping a row opens the site in a WebViewFragment pushed into the main content view.
 */
public class LinksListFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener {

    ListView mainList;
    /**
     * The row position is used as the array index, so the order here is the on-screen order. It is
     * filled in onCreateView, before the adapter is attached.
     */
    ListEntry[] entriesList;


    //----------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.help_list, container, false);

        installCustomTitle(getString(R.string.help_links));

        //
        // Create the list entries
        //

        entriesList = new ListEntry[] {
                new ListEntry(getString(R.string.links_astrobin), ListEntry.ITEM_ENTRY, PictureOfTheDay.ASTROBIN_ROOT_PATH),
                new ListEntry(getString(R.string.nightsky_network), ListEntry.ITEM_ENTRY, "https://nightsky.jpl.nasa.gov/"),
                new ListEntry(getString(R.string.help_clear_sky_chart), ListEntry.ITEM_ENTRY, "https://www.cleardarksky.com/")
        };

        //
        // Finish the setup
        //

        mainList = (ListView) mainView.findViewById(R.id.helpList_mainList);
        mainList.setOnItemClickListener(this);

        LinksListAdapter adapter = new LinksListAdapter();
        mainList.setAdapter(adapter);
        Utility.removeOverscroll(mainList);
        mainList.setDivider(null);

        return mainView;
    }

    //----------------------------------------------------------------------------------------------
    // ListAdapter implementation
    //----------------------------------------------------------------------------------------------

    private class LinksListAdapter implements ListAdapter {

        @Override
        public boolean areAllItemsEnabled() {
            return true;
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
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListEntry info = entriesList[position];
            View view;
            LayoutInflater mInflater = getActivity().getLayoutInflater();

            if(info.type == ListEntry.SECTION_ENTRY) {
                view = mInflater.inflate(R.layout.list_section_heading, null, true);

                TextView sectionText = (TextView) view.findViewById(R.id.listSection_mainText);
                sectionText.setText(info.title);

            } else {    // default to a simple disclosure row
                view = mInflater.inflate(R.layout.simple_row, null, true);
                TextView textView = (TextView) view.findViewById(R.id.simpleDisclosureRow_mainText);
                textView.setText(info.title);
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

        WebViewFragment fragment = new WebViewFragment();
        fragment.initializeWithTitleAndUrl(info.title, info.urlStr);
        addFragment(fragment, R.id.mainContentView);
    }
}
