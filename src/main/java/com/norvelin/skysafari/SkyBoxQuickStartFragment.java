/*
 * Shows a paged quick-start tutorial. onCreateView picks the page count and title from
 * CELESTRON_ORIGIN, then gives the pager an adapter whose getItem builds each page. Most pages
 * load a numbered HTML help file in a web fragment. In Origin mode, pages 3 and 4 are native
 * connect fragments, and pages 5 and 6 load help files 7 and 8. When inStartupMode is set,
 * destroying the fragment runs the post-download tasks.
 */
package com.norvelin.skysafari;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class SkyBoxQuickStartFragment extends ViewPagerWithArrows
{
    /**
     * Static and lowered to 7 in Origin mode before the adapter is built, so both getCount and the
     * arrow bounds in getItem read the adjusted value.
     */
    static private int NUM_PAGES = 12;

    private static final String TAG = "SkyBoxQuickStartFrag";

    public static final int kDirectConnectPage = 3;
    public static final int kNetworkConnectPage = 4;

    private static class SkyBoxQuickStartAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Static, so each new adapter overwrites it; getItem uses it only to get the activity for
         * the theme argument.
         */
        private static SkyBoxQuickStartFragment quickStartFragment;
        public SkyBoxQuickStartAdapter(FragmentManager fragmentManager, SkyBoxQuickStartFragment aSkyBoxQuickStartFragment)
        {
            super(fragmentManager);
            quickStartFragment = aSkyBoxQuickStartFragment;
        }

        public int getCount()
        {
            return NUM_PAGES;
        }

        public Fragment getItem(int position)
        {
            // Chooses the help file number. Example: in Origin mode, position 5 becomes 7 and
            // loads QuickStart7.html; otherwise the position is used unchanged.
            int uniquePosition = position;

            SSPagedFragment fragmentToUse = null;
            if (SkySafariApp.CELESTRON_ORIGIN)
            {
                if (position == kDirectConnectPage)
                {
                    fragmentToUse = new OriginDirectConnectFragment();
                    uniquePosition = position;
                }
                else if (position == kNetworkConnectPage)
                {
                    fragmentToUse = new OriginNetworkConnectFragment();

                    uniquePosition = position;
                }
                else if (position == 5)
                {
                    uniquePosition = 7;
                }
                else if (position == 6)
                {
                    uniquePosition = 8;
                }

                // Native connect pages get only their position and return before any URL or arrow
                // setup.
                if (fragmentToUse != null)
                {
                    fragmentToUse.initializeWithPagePosition(position);
                    return fragmentToUse;
                }
            }

            String strURL = "file:///skysafaridata/Help/EN/QuickStart" + uniquePosition + ".html";
            strURL += Utility.getThemeArgumentString(quickStartFragment.getActivity());
            SSPagedWebViewFragment webFragment = new SSPagedWebViewFragment();

            // Left arrow when a page precedes this one, right arrow when one follows. Example:
            // with 7 pages, position 6 has no right arrow.
            webFragment.initializeWithPageLeftRightAvailability((position > 0), (position < (NUM_PAGES - 1)));
            webFragment.initializeWithPagePosition(position);
            webFragment.initializeWithURL(strURL);

            return webFragment;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView = inflater.inflate(R.layout.skybox_quickstart, container, false);

        if (SkySafariApp.CELESTRON_ORIGIN)
        {
            NUM_PAGES = 7;
            installCustomTitle(getString(R.string.origin_quickstart_title));
        }
        else
            installCustomTitle(getString(R.string.SkyBoxQuickStartFragmentTitle));

        SkyBoxQuickStartAdapter adapter =
                new SkyBoxQuickStartAdapter(getChildFragmentManager(), this);

        viewPager = (ViewPager)mainView.findViewById(R.id.skyboxQuickStart_viewPager);
        viewPager.setAdapter(adapter);

        return mainView;
    }

    public boolean inStartupMode = false;

    public void onDestroy()
    {
        super.onDestroy();
        // Set by the opener when the tutorial runs during startup, so closing it continues with
        // the post-download work.
        if (inStartupMode)
        {
            SkySafariActivity.currentInstance.doPostDownloadSkyBoxTasks();
        }
    }

}
