/*
 * Shows a fixed list of observing help topics and opens the matching bundled help page when a row
 * is tapped. onCreateView fills the entries list and then binds it to the ListView through the
 * inner adapter, which reads that same list by position. The click handler uses the same position
 * to pick the page name and the title. Each page opens in a new WebViewFragment added to the main
 * content container.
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

import java.util.ArrayList;

public class HelpObserveFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener {

    /**
     * Rows in display order. An index here is both the ListView position and the key onItemClick
     * uses, so the list must be complete before the adapter is attached.
     */
    private ArrayList<ListEntry> entries;

    private ListView mainList;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView = inflater.inflate(R.layout.help_list,container,false);

        installCustomTitle(getString(R.string.help_settingshelp));

        // Every entry added below is an ITEM_ENTRY, so no section headings appear and isEnabled
        // returns true for every row.
        entries = new ArrayList<>();

        entries.add(new ListEntry(getString(R.string.help_planner), ListEntry.ITEM_ENTRY, "Planner Help.html"));
        entries.add(new ListEntry(getString(R.string.help_observinglists), ListEntry.ITEM_ENTRY, "Observing Lists.html"));
        entries.add(new ListEntry(getString(R.string.help_sessions), ListEntry.ITEM_ENTRY, "Sessions.html"));

        entries.add(new ListEntry(getString(R.string.help_observingsites), ListEntry.ITEM_ENTRY, "Observing Sites.html"));

        entries.add(new ListEntry(getString(R.string.help_scopedisplay), ListEntry.ITEM_ENTRY, "Scope Display.html"));
        entries.add(new ListEntry(getString(R.string.help_scopeequipment), ListEntry.ITEM_ENTRY, "Scope Equipment.html"));

        mainList = (ListView)mainView.findViewById(R.id.helpList_mainList);

        mainList.setOnItemClickListener(this);

        HelpListAdapter mainListAdapter = new HelpListAdapter();

        mainList.setAdapter(mainListAdapter);

        Utility.removeOverscroll(mainList);

        mainList.setDivider(null);

        return mainView;
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String entryUrl = String.format("file:///skysafaridata/Help/EN/%s%s", entries.get(position).urlStr, Utility.getThemeArgumentString(getActivity()));

        WebViewFragment webViewFrag = new WebViewFragment();

        webViewFrag.initializeWithTitleAndUrl(entries.get(position).title, entryUrl);

        // Hands the new page to CommonFragment, naming mainContentView as the container to place
        // it in.
        CommonFragment.addFragment(webViewFrag, R.id.mainContentView);
    }



    /**
     * Adapter with no data of its own; it reads the outer entries list on every call. Observers
     * passed to it are not stored, so the ListView receives no change notices from it.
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
            return true;
        }

        @Override
        public boolean isEnabled(int position) {

            return (entries.get(position).type != ListEntry.SECTION_ENTRY);
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getCount() {
            return entries.size();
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
            // A value of -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so the ListView keeps no
            // recycled rows for this adapter.
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Inflates a new row on each call and leaves convertView unused. Section entries get
            // the heading layout, and all other entries get the simple row layout.
            ListEntry entry = entries.get(position);

            LayoutInflater inflater = getActivity().getLayoutInflater();

            if (entry.type ==  ListEntry.SECTION_ENTRY) {

                View sectionRow = inflater.inflate(R.layout.list_section_heading, null, true);

                TextView mainText = (TextView)sectionRow.findViewById(R.id.listSection_mainText);

                mainText.setText(entries.get(position).title);

                return sectionRow;
            }
            else {

                View simpleRow = inflater.inflate(R.layout.simple_row, null, true);

                TextView mainText = (TextView)simpleRow.findViewById(R.id.simpleDisclosureRow_mainText);

                mainText.setText(entries.get(position).title);

                return simpleRow;

            }
        }
    }
}
