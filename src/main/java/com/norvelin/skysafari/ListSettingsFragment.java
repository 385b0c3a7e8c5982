/*
 * Drives a settings screen for a list of sky objects: a tonight-only checkbox, radio buttons that
 * filter an observing list by observed state, and radio buttons that pick a sort order. The owner
 * sets tonightOnly, sortType, isMeteorShowerList and listSettingsDelegate before the view is
 * built, since onCreateView and onResume read them to preset the controls. onCreateView inflates
 * the layout and makes this fragment the click listener; onClick then records each choice in the
 * fields and passes it to the delegate, while filter choices are written straight into the
 * delegate's observing list. onResume hides options that do not apply and checks the buttons that
 * match the current state. Two static helpers translate between sort-key display names and sort
 * constants through matching orderings.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.norvelin.skysafari.scparse.ObservingList;

import java.util.ArrayList;

public class ListSettingsFragment extends CustomTitleFragment implements Constants, View.OnClickListener
{
    private SSCheckBox visibleTonightCheckbox;
    /**
     * Whether only objects visible tonight are wanted; set before onCreateView to preset the
     * checkbox, then kept in step with it by onClick.
     */
    public boolean tonightOnly = false;
    /**
     * Current SkyDatabase sort constant; onClick overwrites it when a sort button is pressed and
     * onResume checks the matching radio button. A value that matches no case in onResume leaves
     * every sort button unchecked by that switch.
     */
    public int sortType = 0;
    /**
     * When false, onResume hides the date sort button, so date ordering is offered only for lists
     * flagged as meteor shower lists.
     */
    public boolean isMeteorShowerList = false;

    private RadioButton defaultOrderRB;
    private RadioButton properNameRB;
    private RadioButton catalogNumberRB;
    private RadioButton numberThenNameRB;
    private RadioButton visualMagnitudeRB;
    private RadioButton distanceRB;
    private RadioButton constellationRB;
    private RadioButton riseTimeRB;
    private RadioButton transitTimeRB;
    private RadioButton setTimeRB;
    private RadioButton rightAscensionRB;
    private RadioButton declinationRB;
    private RadioButton azimuthRB;
    private RadioButton dateRB;

    /**
     * Heading above the filter options; onResume hides it along with the checkbox and shows it
     * again when there is an observing list.
     */
    private SSTextView filterBySectionHeader;

    private RadioButton altitudeRB;

    /**
     * Container for the four observing-list filter buttons; onCreateView hides it as a whole when
     * there is no observing list.
     */
    private View observingListFilters;
    private SSRadioButton showAll;
    private SSRadioButton showObservedInThisList;
    private SSRadioButton showUnobservedInThisList;
    private SSRadioButton showUnobservedInAnyList;

    /**
     * Source of the observing list and receiver of every change. It may be null, in which case
     * sort and checkbox changes stay in this fragment's fields.
     */
    ListSettingsDelegate listSettingsDelegate;

    /**
     * Title for the custom title bar; onCreateView replaces it with the observing list's title
     * when there is one, otherwise a value set beforehand is kept.
     */
    String listTitle;

    // Sort type for each entry of getSortKeyNames(), in the same order
    private static int sortTypes[] = {
            SkyDatabase.kSortByNone,
            SkyDatabase.kSortByProperName,
            SkyDatabase.kSortByCatalogNumber,
            SkyDatabase.kSortByNumberThenName,
            SkyDatabase.kSortByMagnitude,
            SkyDatabase.kSortByDistance,
            SkyDatabase.kSortByConstellation,
            SkyDatabase.kSortByRiseTime,
            SkyDatabase.kSortByTransitTime,
            SkyDatabase.kSortBySetTime,
            SkyDatabase.kSortByRA,
            SkyDatabase.kSortByDec,
            SkyDatabase.kSortByAzm,
            SkyDatabase.kSortByAlt,
            SkyDatabase.kSortByDate };
    /**
     * Returns a new list of the sort-key display names, read from string resources on every call.
     * Position i names sortTypes[i], so a new sort key must go in at the same index in both
     * places, or sortTypeForString and stringForSortType will pair names with the wrong constants.
     */
    public static ArrayList<String> getSortKeyNames()
    {
        ArrayList<String> ret = new ArrayList<String>();

        String defaultOrderStr = SkySafariApp.retrieveString(R.string.sortby_defaultorder);
        String properNameStr = SkySafariApp.retrieveString(R.string.sortby_propername);
        String catalogNumberStr = SkySafariApp.retrieveString(R.string.sortby_catalognumber);
        String numberThenNameStr = SkySafariApp.retrieveString(R.string.sortby_numberthenname);
        String visualMagnitudeStr = SkySafariApp.retrieveString(R.string.sortby_visualmagnitude);
        String distanceStr = SkySafariApp.retrieveString(R.string.sortby_distance);
        String constellationStr = SkySafariApp.retrieveString(R.string.sortby_constellation);
        String riseTimeStr = SkySafariApp.retrieveString(R.string.sortby_risetime);
        String transitTimeStr = SkySafariApp.retrieveString(R.string.sortby_transittime);
        String setTimeStr = SkySafariApp.retrieveString(R.string.sortby_settime);
        String rightAscensionStr = SkySafariApp.retrieveString(R.string.sortby_rightascension);
        String declinationStr = SkySafariApp.retrieveString(R.string.sortby_declination);
        String azimuthStr = SkySafariApp.retrieveString(R.string.sortby_azimuth);
        String altitudeStr = SkySafariApp.retrieveString(R.string.sortby_altitude);
        String dateStr = SkySafariApp.retrieveString(R.string.sortby_date);

        ret.add(defaultOrderStr);
        ret.add(properNameStr);
        ret.add(catalogNumberStr);
        ret.add(numberThenNameStr);
        ret.add(visualMagnitudeStr);
        ret.add(distanceStr);
        ret.add(constellationStr);
        ret.add(riseTimeStr);
        ret.add(transitTimeStr);
        ret.add(setTimeStr);
        ret.add(rightAscensionStr);
        ret.add(declinationStr);
        ret.add(azimuthStr);
        ret.add(altitudeStr);
        ret.add(dateStr);

        return ret;
    }

    /**
     * Passes the request on to the delegate; without a delegate nothing happens.
     */
    private void makeIntoObservingList()
    {
        if (listSettingsDelegate != null)
            listSettingsDelegate.makeIntoObservingList();
    }

    /**
     * Maps a display name back to its sort constant by scanning the names in order and returning
     * the constant at the first exact, case-sensitive match. For example, a str equal to the name
     * at index 2 yields sortTypes[2], kSortByCatalogNumber. A string that matches no name returns
     * 0. str must not be null, since equals is called on it.
     */
    public static int sortTypeForString(String str)
    {
        int matchedSortType = 0;
        // The loop is bounded by sortTypes, so getSortKeyNames must return at least as many names
        // as there are sort types.
        int count = sortTypes.length;
        ArrayList<String> sortKeyNames = getSortKeyNames();

        for (int i=0; i<count; i++)
        {
            if (str.equals(sortKeyNames.get(i)))
            {
                matchedSortType = sortTypes[i];
                break;
            }
        }

        return matchedSortType;
    }

    /**
     * Inverse of sortTypeForString: finds the first index whose constant equals sortType and
     * returns the name at that index, or an empty string when none matches. For example,
     * kSortByAlt sits at index 13, so it yields the fourteenth name.
     */
    public static String stringForSortType(int sortType)
    {
        String ret = "";
        ArrayList<String> sortKeyNames = getSortKeyNames();

        for (int i=0; i<sortTypes.length; i++)
        {
            if (sortTypes[i] == sortType)
            {
                ret = sortKeyNames.get(i);
                break;
            }
        }

        return ret;
    }

    /**
     * Finds the clicked control by comparing identities, and ignores a view that matches none.
     * Sort buttons store the new constant in sortType before notifying the delegate, so onResume
     * can restore the selection even when no delegate is set.
     */
    public void onClick(View v)
    {
        if (v == visibleTonightCheckbox)
        {
            tonightOnly = visibleTonightCheckbox.isChecked();
            if (listSettingsDelegate != null)
                listSettingsDelegate.tonightOnlyCheckboxChanged(tonightOnly);
        }
        else if (v == showAll)
        {
            // The filter buttons get this listener only when onCreateView obtained an observing
            // list from the delegate, so the delegate was set at that point. The choice is stored
            // in the list itself rather than in a field here, and onResume reads it back from the
            // list.
            ObservingList observingList = listSettingsDelegate.getObservingList();
            if (observingList != null)
            {
                observingList.setFilterType(ObservingList.OBSERVING_LIST_FILTER_ALL);
            }
        }
        else if (v == showObservedInThisList)
        {
            ObservingList observingList = listSettingsDelegate.getObservingList();
            if (observingList != null)
            {
                observingList.setFilterType(ObservingList.OBSERVING_LIST_FILTER_OBSERVED);
            }
        }
        else if (v == showUnobservedInThisList)
        {
            ObservingList observingList = listSettingsDelegate.getObservingList();
            if (observingList != null)
            {
                observingList.setFilterType(ObservingList.OBSERVING_LIST_FILTER_UNOBSERVED);
            }
        }
        else if (v == showUnobservedInAnyList)
        {
            ObservingList observingList = listSettingsDelegate.getObservingList();
            if (observingList != null)
            {
                observingList.setFilterType(ObservingList.OBSERVING_LIST_FILTER_UNOBSERVED_ANY);
            }
        }
        else if (v == defaultOrderRB)
        {
            // Like every sort branch below, the constant is recorded first and then passed to
            // sortBy only if a delegate exists.
            sortType = SkyDatabase.kSortByNone;

            if (listSettingsDelegate != null)
                listSettingsDelegate.sortBy(sortType);
        }
        else if (v == properNameRB)
        {
            sortType = SkyDatabase.kSortByProperName;

            if (listSettingsDelegate != null)
                listSettingsDelegate.sortBy(sortType);
        }
        else if (v == catalogNumberRB)
        {
            sortType = SkyDatabase.kSortByCatalogNumber;

            if (listSettingsDelegate != null)
                listSettingsDelegate.sortBy(sortType);
        }
        else if (v == numberThenNameRB)
        {
            sortType = SkyDatabase.kSortByNumberThenName;

            if (listSettingsDelegate != null)
                listSettingsDelegate.sortBy(sortType);
        }
        else if (v == visualMagnitudeRB)
        {
            sortType = SkyDatabase.kSortByMagnitude;

            if (listSettingsDelegate != null)
                listSettingsDelegate.sortBy(sortType);
        }
        else if (v == distanceRB)
        {
            sortType = SkyDatabase.kSortByDistance;

            if (listSettingsDelegate != null)
                listSettingsDelegate.sortBy(sortType);
        }
        else if (v == constellationRB)
        {
            sortType = SkyDatabase.kSortByConstellation;

            if (listSettingsDelegate != null)
                listSettingsDelegate.sortBy(sortType);
        }
        else if (v == riseTimeRB)
        {
            sortType = SkyDatabase.kSortByRiseTime;

            if (listSettingsDelegate != null)
                listSettingsDelegate.sortBy(sortType);
        }
        else if (v == transitTimeRB)
        {
            sortType = SkyDatabase.kSortByTransitTime;

            if (listSettingsDelegate != null)
                listSettingsDelegate.sortBy(sortType);
        }
        else if (v == setTimeRB)
        {
            sortType = SkyDatabase.kSortBySetTime;

            if (listSettingsDelegate != null)
                listSettingsDelegate.sortBy(sortType);
        }
        else if (v == rightAscensionRB)
        {
            sortType = SkyDatabase.kSortByRA;

            if (listSettingsDelegate != null)
                listSettingsDelegate.sortBy(sortType);
        }
        else if (v == declinationRB)
        {
            sortType = SkyDatabase.kSortByDec;

            if (listSettingsDelegate != null)
                listSettingsDelegate.sortBy(sortType);
        }
        else if (v == azimuthRB)
        {
            sortType = SkyDatabase.kSortByAzm;

            if (listSettingsDelegate != null)
                listSettingsDelegate.sortBy(sortType);
        }
        else if (v == altitudeRB)
        {
            sortType = SkyDatabase.kSortByAlt;

            if (listSettingsDelegate != null)
                listSettingsDelegate.sortBy(sortType);
        }
        else if (v == dateRB)
        {
            sortType = SkyDatabase.kSortByDate;

            if (listSettingsDelegate != null)
                listSettingsDelegate.sortBy(sortType);
        }
    }

    /**
     * Builds the view and makes this fragment the click listener for its controls. The delegate's
     * observing list is fetched once here: it supplies the title and decides whether the filter
     * group is shown and listened to. onResume relies on the controls found here.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView = inflater.inflate(R.layout.list_settings, container, false);

        ObservingList observingList = null;

        if (listSettingsDelegate != null)
        {
            observingList = listSettingsDelegate.getObservingList();
        }

        if (observingList != null)
        {
            listTitle = observingList.getTitle();
        }

        // Falls back to the generic objects-filters title when neither the observing list nor the
        // caller supplied a title.
        installCustomTitle(listTitle != null ? listTitle : getString(R.string.objectsfilters_title));

        filterBySectionHeader = (SSTextView) mainView.findViewById(R.id.listSettings_filterBySectionHeader);

        visibleTonightCheckbox = (SSCheckBox) mainView.findViewById(R.id.listSettings_visibleTonightCB);
        visibleTonightCheckbox.setOnClickListener(this);
        visibleTonightCheckbox.setChecked(tonightOnly);

        observingListFilters = mainView.findViewById(R.id.listSettings_observingListFilters);
        showAll = (SSRadioButton) mainView.findViewById(R.id.listSettings_observingListShowAllRB);
        showObservedInThisList = (SSRadioButton) mainView.findViewById(R.id.listSettings_observingListShowObservedInThisListRB);
        showUnobservedInThisList = (SSRadioButton) mainView.findViewById(R.id.listSettings_observingListShowUnobservedInThisListRB);
        showUnobservedInAnyList = (SSRadioButton) mainView.findViewById(R.id.listSettings_observingListShowObservedInAnyListRB);

        // Without an observing list the filter group is removed from the layout (GONE) and its
        // buttons get no listener, so the filter branches of onClick cannot run.
        if (observingList == null)
        {
            observingListFilters.setVisibility(View.GONE);
        }
        else
        {
            showAll.setOnClickListener(this);
            showObservedInThisList.setOnClickListener(this);
            showUnobservedInThisList.setOnClickListener(this);
            showUnobservedInAnyList.setOnClickListener(this);
        }

        defaultOrderRB = (RadioButton) mainView.findViewById(R.id.listSettings_defaultOrderRB);
        properNameRB = (RadioButton) mainView.findViewById(R.id.listSettings_properNameRB);
        catalogNumberRB = (RadioButton) mainView.findViewById(R.id.listSettings_catalogNumberRB);
        numberThenNameRB = (RadioButton) mainView.findViewById(R.id.listSettings_numberThenNameRB);
        visualMagnitudeRB = (RadioButton) mainView.findViewById(R.id.listSettings_visualMagnitudeRB);
        distanceRB = (RadioButton) mainView.findViewById(R.id.listSettings_distanceRB);
        constellationRB = (RadioButton) mainView.findViewById(R.id.listSettings_constellationRB);
        riseTimeRB = (RadioButton) mainView.findViewById(R.id.listSettings_riseTimeRB);
        transitTimeRB = (RadioButton) mainView.findViewById(R.id.listSettings_transitTimeRB);
        setTimeRB = (RadioButton) mainView.findViewById(R.id.listSettings_setTimeRB);
        rightAscensionRB = (RadioButton) mainView.findViewById(R.id.listSettings_rightAscensionRB);
        declinationRB = (RadioButton) mainView.findViewById(R.id.listSettings_declinationRB);
        azimuthRB = (RadioButton) mainView.findViewById(R.id.listSettings_azimuthRB);
        altitudeRB = (RadioButton) mainView.findViewById(R.id.listSettings_altitudeRB);
        dateRB = (RadioButton) mainView.findViewById(R.id.listSettings_dateRB);

        // All fifteen sort buttons are wired here, including the date button that onResume may
        // hide.
        defaultOrderRB.setOnClickListener(this);
        properNameRB.setOnClickListener(this);
        catalogNumberRB.setOnClickListener(this);
        numberThenNameRB.setOnClickListener(this);
        visualMagnitudeRB.setOnClickListener(this);
        distanceRB.setOnClickListener(this);
        constellationRB.setOnClickListener(this);
        riseTimeRB.setOnClickListener(this);
        transitTimeRB.setOnClickListener(this);
        setTimeRB.setOnClickListener(this);
        rightAscensionRB.setOnClickListener(this);
        declinationRB.setOnClickListener(this);
        azimuthRB.setOnClickListener(this);
        altitudeRB.setOnClickListener(this);
        dateRB.setOnClickListener(this);

        return mainView;
    }

    public void onPause()
    {
        super.onPause();
    }

    /**
     * Visibility and checked state are reapplied from the fields and the delegate on every resume,
     * so changes made while the screen was away are shown.
     */
    public void onResume()
    {
        super.onResume();

        // For lists not flagged as meteor shower lists the date key is hidden.
        if (!isMeteorShowerList)
            dateRB.setVisibility(View.GONE);

        if (listSettingsDelegate != null)
        {
            // The header and the checkbox are hidden together when the delegate does not want the
            // tonight-only option.
            if (!listSettingsDelegate.wantsTonightOnlyCheckbox())
            {
                filterBySectionHeader.setVisibility(View.GONE);
                visibleTonightCheckbox.setVisibility(View.GONE);
            }

            if (listSettingsDelegate.getObservingList() != null)
            {
                // Runs after the hide above, so when there is an observing list the header is
                // visible even if the tonight-only checkbox is hidden.
                filterBySectionHeader.setVisibility(View.VISIBLE);

                int filterType =  listSettingsDelegate.getObservingList().getFilterType();

                // Checks the filter button that matches the list's stored filter; an unrecognized
                // filter type checks none.
                switch (filterType)
                {
                    case ObservingList.OBSERVING_LIST_FILTER_ALL:
                        showAll.setChecked(true);
                        break;
                    case ObservingList.OBSERVING_LIST_FILTER_OBSERVED:
                        showObservedInThisList.setChecked(true);
                        break;
                    case ObservingList.OBSERVING_LIST_FILTER_UNOBSERVED:
                        showUnobservedInThisList.setChecked(true);
                        break;
                    case ObservingList.OBSERVING_LIST_FILTER_UNOBSERVED_ANY:
                        showUnobservedInAnyList.setChecked(true);
                        break;
                }
            }
        }

        // Case labels must be compile-time constants, so the SkyDatabase sort values are
        // constants. A sortType that matches no case checks no sort button. This switch runs even
        // without a delegate.
        switch (sortType)
        {
            case SkyDatabase.kSortByNone:
                defaultOrderRB.setChecked(true);
                break;
            case SkyDatabase.kSortByProperName:
                properNameRB.setChecked(true);
                break;
            case SkyDatabase.kSortByCatalogNumber:
                catalogNumberRB.setChecked(true);
                break;
            case SkyDatabase.kSortByNumberThenName:
                numberThenNameRB.setChecked(true);
                break;
            case SkyDatabase.kSortByMagnitude:
                visualMagnitudeRB.setChecked(true);
                break;
            case SkyDatabase.kSortByDistance:
                distanceRB.setChecked(true);
                break;
            case SkyDatabase.kSortByConstellation:
                constellationRB.setChecked(true);
                break;
            case SkyDatabase.kSortByRiseTime:
                riseTimeRB.setChecked(true);
                break;
            case SkyDatabase.kSortByTransitTime:
                transitTimeRB.setChecked(true);
                break;
            case SkyDatabase.kSortBySetTime:
                setTimeRB.setChecked(true);
                break;
            case SkyDatabase.kSortByRA:
                rightAscensionRB.setChecked(true);
                break;
            case SkyDatabase.kSortByDec:
                declinationRB.setChecked(true);
                break;
            case SkyDatabase.kSortByAzm:
                azimuthRB.setChecked(true);
                break;
            case SkyDatabase.kSortByAlt:
                altitudeRB.setChecked(true);
                break;
            case SkyDatabase.kSortByDate:
                dateRB.setChecked(true);
        }
    }
}
