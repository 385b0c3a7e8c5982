/*
 * Builds the top-level help menu and sends each tap to the matching help page, sub-list or action.
 * onCreateView builds the row list once from build flags on SkySafariApp and a few other checks.
 * These are whether the nearest known location to the chart position is in the "United States"
 * group, whether SkyInfo assets are downloaded, and the installed package version. Each ListEntry
 * has a type. HelpListAdapter draws section types as headings and every other type as a disclosure
 * row. onItemClick branches on the type to push a fragment into mainContentView, open a browser,
 * or call a Utility action.
 */
package com.norvelin.skysafari;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class HelpMainFragment extends CustomTitleFragment implements AdapterView.OnItemClickListener {

    /**
     * Rebuilt in full on each onCreateView. Its order is the display order, and the list position
     * is the index shared by the adapter and onItemClick.
     */
    ArrayList<ListEntry> entries;
    ListView mainList;

    /**
     * Privacy page chosen in onItemClick when SKY_BOX or SKY_PORTAL is set.
     */
    public static final String CELESTRON_PRIVACY_POLICY_URL = "https://www.partner-vendor.example/pages/legal-and-privacy-notices";
    /**
     * Privacy page used by every other build that shows the privacy row.
     */
    public static final String SKYSAFARI_PRIVACY_POLICY_URL = "https://www.app-vendor.example/privacy.html";

    //----------------------------------------------------------------------------------------------

    private static final int PLUS_ONE_REQUEST_CODE = 345678;

    //----------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to
        // container.
        mainView = inflater.inflate(R.layout.help_list, container, false);

        // The title string takes the app name as a format argument.
        installCustomTitle(getString(R.string.help_title, SkySafariApp.appName()));

        Settings settings = SkySafariActivity.currentInstance.settings;

        //
        // Create the list entries
        //

        entries = new ArrayList<ListEntry>();

        // A one-element array serves as an out parameter, and findNearestLocation writes the match
        // into slot 0.
        UserLocation[] userLocation = new UserLocation[1];
        LocationData.findNearestLocation(SkyChart.getLongitude(), SkyChart.getLatitude(), userLocation, true);
        // Putting the literal first keeps the comparison false rather than throwing when group is
        // null. The result decides whether the local astronomy events row appears.
        boolean isUS = "United States".equals(userLocation[0].group);

        String appName = SkySafariApp.appName();
        // Stays null if the package lookup fails, and then the version heading is left out of
        // either branch below.
        String appVersion = null;
        try {
            Activity mActivity = getActivity();
            PackageInfo pinfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            appVersion = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only logged, and the menu is still built without the version line.
            Log.d("HelpMainFragment", "NameNotFoundException: " + e.toString());
        }

        // SKY_PORTAL builds get their own shorter menu, with Scope Setup and Compass & Gyro pages
        // instead of the wider general and gallery topics.
        if(SkySafariApp.SKY_PORTAL) {
            entries.add(new ListEntry(getString(R.string.help_introduction), ListEntry.ITEM_ENTRY, "Introduction.html"));
            entries.add(new ListEntry(getString(R.string.help_quickstart), ListEntry.ITEM_ENTRY, "Quick Start.html"));
            entries.add(new ListEntry(getString(R.string.help_links), ListEntry.LINKS_ENTRY, ""));
            entries.add(new ListEntry(getString(R.string.help_appspecific), ListEntry.SECTION_ENTRY, ""));
            entries.add(new ListEntry(getString(R.string.help_scopesetup), ListEntry.ITEM_ENTRY, "Scope Setup.html"));
            entries.add(new ListEntry(getString(R.string.help_skychart), ListEntry.ITEM_ENTRY, "Sky Chart.html"));
            entries.add(new ListEntry(getString(R.string.help_search), ListEntry.ITEM_ENTRY, "Search.html"));
            entries.add(new ListEntry(getString(R.string.help_selection), ListEntry.SELECTION_ENTRY, ""));
            entries.add(new ListEntry(getString(R.string.help_settings), ListEntry.SETTINGS_ENTRY, ""));
            entries.add(new ListEntry(getString(R.string.help_timeflow), ListEntry.ITEM_ENTRY, "Time Flow.html"));
            entries.add(new ListEntry(getString(R.string.help_compass), ListEntry.ITEM_ENTRY, "Compass & Gyro.html"));
            entries.add(new ListEntry(getString(R.string.help_nightvision), ListEntry.ITEM_ENTRY, "Night Vision.html"));
            if(appVersion != null && appName != null) {
                // The version appears as a section heading, "<name>, ver <version>", so isEnabled
                // makes it unclickable.
                entries.add(new ListEntry(appName + ", ver " + appVersion, ListEntry.SECTION_ENTRY, ""));
            }
            entries.add(new ListEntry(getString(R.string.help_privacypolicy), ListEntry.PRIVACY_POLICY_ENTRY, ""));
            entries.add(new ListEntry(getString(R.string.help_emaillogfile), ListEntry.EMAIL_LOG_FILE_ENTRY, ""));
        } else {
            entries.add(new ListEntry(getString(R.string.help_general), ListEntry.SECTION_ENTRY, ""));
            if(SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO) {
                entries.add(new ListEntry(getString(R.string.help_dataMigration), ListEntry.ITEM_ENTRY, "Data Migration Android.html"));
            }
            entries.add(new ListEntry(getString(R.string.help_introduction), ListEntry.ITEM_ENTRY, "Introduction.html"));
            // The basic concepts sub-list opens pages from the SkyInfo folder, so its row is
            // offered only once those assets report as downloaded.
            if(SkySafariData.getInstance().assetsDownloadedForPartialPath("SkyInfo")) {
                 entries.add(new ListEntry(getString(R.string.help_basicconcepts), ListEntry.BASIC_CONCEPTS_ENTRY, ""));
            }
            // isUS was computed above from the nearest location's group.
            if (isUS) {
                entries.add(new ListEntry(getString(R.string.help_localastroevents), ListEntry.NIGHT_SKY_NETWORK_ENTRY, ""));
            }
            entries.add(new ListEntry(getString(R.string.help_links), ListEntry.LINKS_ENTRY, ""));

            // The sky chart forecast row is offered only in PLUS or PRO builds.
            if(SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.SKY_SAFARI_PLUS) {
                entries.add(new ListEntry(getString(R.string.help_clear_sky_chart), ListEntry.CLEAR_SKY_CHART_ENTRY, ""));
            }

            entries.add(new ListEntry(getString(R.string.help_appspecific), ListEntry.SECTION_ENTRY, ""));
            entries.add(new ListEntry(getString(R.string.help_skychart), ListEntry.ITEM_ENTRY, "Sky Chart.html"));
            entries.add(new ListEntry(getString(R.string.help_search), ListEntry.ITEM_ENTRY, "Search.html"));
            entries.add(new ListEntry(getString(R.string.help_selection), ListEntry.SELECTION_ENTRY, ""));
            entries.add(new ListEntry(getString(R.string.help_settings), ListEntry.SETTINGS_ENTRY, ""));
            if(SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO) {
                entries.add(new ListEntry(getString(R.string.help_observe), ListEntry.OBSERVE_ENTRY, ""));
            }
            entries.add(new ListEntry(getString(R.string.help_timeflow), ListEntry.ITEM_ENTRY, "Time Flow.html"));
            // Every build except LITE gets the scope control page.
            if(!SkySafariApp.SKY_SAFARI_LITE) {
                entries.add(new ListEntry(getString(R.string.help_scopecontrol), ListEntry.ITEM_ENTRY, "Scope Control.html"));
            }
            // The gallery page appears if either image import or camera control is supported,
            // while camera configuration below needs camera control.
            if(SkySafariApp.DOES_IMAGE_IMPORT || SkySafariApp.DOES_CAMERA_CONTROL) {
                entries.add(new ListEntry(getString(R.string.help_image_gallery), ListEntry.ITEM_ENTRY, "Image Gallery.html"));
            }
            if(SkySafariApp.DOES_CAMERA_CONTROL) {
                entries.add(new ListEntry(getString(R.string.help_camera_configuration), ListEntry.ITEM_ENTRY, "Camera Configuration.html"));
            }
            entries.add(new ListEntry(getString(R.string.help_tonightataglance), ListEntry.ITEM_ENTRY, "Tonight at a Glance.html"));
            entries.add(new ListEntry(getString(R.string.help_compass_ar), ListEntry.ITEM_ENTRY, "Compass & AR.html"));
            entries.add(new ListEntry(getString(R.string.help_nightvision), ListEntry.ITEM_ENTRY, "Night Vision.html"));
            entries.add(new ListEntry(getString(R.string.help_calendar), ListEntry.ITEM_ENTRY, "Calendar.html"));
            entries.add(new ListEntry(getString(R.string.help_socialstargazing), ListEntry.ITEM_ENTRY, "Social Stargazing Help.html"));
            if(appVersion != null && appName != null) {
                entries.add(new ListEntry(appName + ", ver " + appVersion, ListEntry.SECTION_ENTRY, ""));
            }
            // The rating, forums and mailing-list rows share this three-flag test. The privacy row
            // also allows SKY_BOX.
            if(SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO) {
                entries.add(new ListEntry(getString(R.string.help_rateongoogleplay), ListEntry.RATE_ON_GOOGLE_PLAY_ENTRY, ""));
            }
            if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO) {
                entries.add(new ListEntry(getString(R.string.help_communityforums), ListEntry.COMMUNITY_FORUMS_ENTRY, ""));
            }
            if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.SKY_BOX) {
                entries.add(new ListEntry(getString(R.string.help_privacypolicy), ListEntry.PRIVACY_POLICY_ENTRY, ""));
            }
            if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO) {
                entries.add(new ListEntry(getString(R.string.help_joinemaillist), ListEntry.JOIN_EMAIL_LIST_ENTRY, ""));
            }
            // The log-file row is added in every non-portal build and always comes last.
            entries.add(new ListEntry(getString(R.string.help_emaillogfile), ListEntry.EMAIL_LOG_FILE_ENTRY, ""));

        }
        //
        // Finish the setup
        //

        mainList = (ListView) mainView.findViewById(R.id.helpList_mainList);
        mainList.setOnItemClickListener(this);

        // The adapter reads entries from the fragment, so entries must be complete before
        // setAdapter.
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
            return true;
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            // Nothing reads items through the adapter; onItemClick looks the entry up in entries
            // by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // -1 is the framework's ignore view type, so rows are not recycled, and getView
            // inflates a new view every time without using convertView.
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ListEntry info = entries.get(position);
            View view;

            LayoutInflater mInflater = getActivity().getLayoutInflater();

            if(info.type == ListEntry.SECTION_ENTRY) {
                view = mInflater.inflate(R.layout.list_section_heading, null, true);
                TextView sectionHead = (TextView) view.findViewById(R.id.listSection_mainText);
                // Forces a normal typeface on the heading text whatever style the heading layout
                // sets, so group labels and the version line draw unemphasized.
                sectionHead.setTypeface(null, Typeface.NORMAL);
                sectionHead.setText(info.title);
            }
            else {    // default to a simple disclosure row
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
            // A menu built by either branch always has rows, so this is never true.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            ListEntry info = entries.get(position);
            // Section rows, such as the group labels and the version heading, are disabled, so
            // taps reach onItemClick only for actionable types.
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
        ListEntry info = entries.get(position);

        // For urlStr "Search.html" this gives the Help/EN folder path ending in "Search.html",
        // with the theme argument from Utility appended. Unlike the basic concepts pages, no theme
        // folder is passed.
        if (info.type == ListEntry.ITEM_ENTRY) {
            String filename = "file:///skysafaridata/Help/EN/" + info.urlStr + Utility.getThemeArgumentString(getActivity());

            WebViewFragment fragment = new WebViewFragment();
            fragment.initializeWithTitleAndUrl(info.title, filename);
            addFragment(fragment, R.id.mainContentView);
        } else if(info.type == ListEntry.BASIC_CONCEPTS_ENTRY) {
            HelpBasicConceptsFragment fragment = new HelpBasicConceptsFragment();
            addFragment(fragment, R.id.mainContentView);
        } else if(info.type == ListEntry.LINKS_ENTRY) {
            LinksListFragment fragment = new LinksListFragment();
            addFragment(fragment, R.id.mainContentView);
        } else if(info.type == ListEntry.CLEAR_SKY_CHART_ENTRY) {
            // SkyChart holds latitude and longitude in radians, and these are converted to degrees
            // for the query. Locale.US keeps a dot as the decimal separator on any device, so
            // 0.698132 rad becomes "40.000006" and not "40,000006".
            String url =  String.format(java.util.Locale.US, "https://www.cleardarksky.com/cgi-bin/find_chart.py?type=llmap&Mn=apochromatic&olat=%f&olong=%f&olatd=&olatm=&olongd=&olongm=&unit=1", AstroLib.RAD_TO_DEG(SkyChart.getLatitude()), AstroLib.RAD_TO_DEG(SkyChart.getLongitude()) );
            WebViewFragment fragment = new WebViewFragment();
            fragment.initializeWithTitleAndUrl(getString(R.string.help_clear_sky_chart), url);
            // A white page background is set only outside night vision; in night vision the
            // WebViewFragment keeps its default background.
            if(!SkySafariActivity.isNightVision()) {
                fragment.initializeWithBackgroundColor(getActivity().getResources().getColor(R.color.white));
            }
            addFragment(fragment, R.id.mainContentView);
        } else if(info.type == ListEntry.SETTINGS_ENTRY) {
            HelpSettingsFragment fragment = new HelpSettingsFragment();
            addFragment(fragment, R.id.mainContentView);
        } else if(info.type == ListEntry.SELECTION_ENTRY) {
            HelpSelectionFragment fragment = new HelpSelectionFragment();
            addFragment(fragment, R.id.mainContentView);
        } else if(info.type == ListEntry.OBSERVE_ENTRY) {
            HelpObserveFragment fragment = new HelpObserveFragment();
            addFragment(fragment, R.id.mainContentView);
        } else if(info.type == ListEntry.NIGHT_SKY_NETWORK_ENTRY) {
            NightSkyNetworkFragment fragment = new NightSkyNetworkFragment();
            addFragment(fragment, R.id.mainContentView);
        } else if(info.type == ListEntry.EMAIL_LOG_FILE_ENTRY) {
            // Both rows run a Utility action against the activity instead of pushing a fragment.
            Utility.emailLogFile(getActivity());
        } else if (info.type == ListEntry.RATE_ON_GOOGLE_PLAY_ENTRY) {
            Utility.rateApp(getActivity());
        } else if (info.type == ListEntry.COMMUNITY_FORUMS_ENTRY) {
            // ACTION_VIEW hands the forum page to an outside browser app, so the user leaves this
            // app.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.app-maker.example/hc/en-us/community/topics"));
            startActivity(browserIntent);
        } else if(info.type == ListEntry.PRIVACY_POLICY_ENTRY) {
            String url;
            // Both SKY_BOX and SKY_PORTAL builds get the first policy page; every other build gets
            // the second.
            if (SkySafariApp.SKY_BOX || SkySafariApp.SKY_PORTAL) {
                url = CELESTRON_PRIVACY_POLICY_URL;
            } else {
                url = SKYSAFARI_PRIVACY_POLICY_URL;
            }
            WebViewFragment fragment = new WebViewFragment();
            // A null title is passed here and for the mailing list page, unlike the help pages,
            // which reuse the row title.
            fragment.initializeWithTitleAndUrl(null, url);
            addFragment(fragment, R.id.mainContentView);
        } else if (info.type == ListEntry.JOIN_EMAIL_LIST_ENTRY) {
            // The sign-up page depends on which of the three flavors is built. The row is only
            // added when one of these flags is set, so url is normally found.
            String url = null;
            if (SkySafariApp.SKY_SAFARI_LITE) {
                url = "https://www.mailinglist-host.example/mailinglist/android/basic";
            } else if (SkySafariApp.SKY_SAFARI_PLUS) {
                url = "https://www.mailinglist-host.example/mailinglist/android/plus";
            } else if (SkySafariApp.SKY_SAFARI_PRO) {
                url = "https://www.mailinglist-host.example/mailinglist/android/pro";
            }

            // If none of the flavor flags match, url stays null and the tap does nothing.
            if (url != null) {
                WebViewFragment fragment = new WebViewFragment();
                fragment.initializeWithTitleAndUrl(null, url);
                addFragment(fragment, R.id.mainContentView);
            }
        }
    }

}
