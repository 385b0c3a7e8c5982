package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Lists web sites that go with the app's features: the image archive behind the picture of the
 * day and image import, the Night Sky Network of local astronomy events, and the clear sky charts.
 * It is the basic-concepts list with these rows in place of its pages, and tapping a row opens the
 * site in a WebViewFragment pushed into the main content view.
 */
public class LinksListFragment extends HelpBasicConceptsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        installCustomTitle(getString(R.string.help_links));

        // The list's adapter reads these rows, in this on-screen order.
        entriesList = new ListEntry[] {
                new ListEntry(getString(R.string.links_astrobin), ListEntry.ITEM_ENTRY, PictureOfTheDay.ASTROBIN_ROOT_PATH),
                new ListEntry(getString(R.string.nightsky_network), ListEntry.ITEM_ENTRY, "https://nightsky.jpl.nasa.gov/"),
                new ListEntry(getString(R.string.help_clear_sky_chart), ListEntry.ITEM_ENTRY, "https://www.cleardarksky.com/")
        };
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListEntry info = entriesList[position];

        WebViewFragment fragment = new WebViewFragment();
        fragment.initializeWithTitleAndUrl(info.title, info.urlStr);
        addFragment(fragment, R.id.mainContentView);
    }
}
