/*
 * Builds and runs the planner screen: checkable object-type chips, eight numeric range rows, a
 * catalog field, a constellation spinner, and two rows that open separate location and time
 * pickers. onCreateView wires every view to this fragment and seeds the ranges. onClick and
 * onEditorAction route button taps and Enter presses, and doSearch hands the work to a background
 * thread running _doSearch. _doSearch moves the shared SkyChart to the chosen site for the
 * duration of the search, loads each criterion into SkyDatabase's global filter state, and runs
 * one find per checked type into a single ID array. It then restores the chart and posts either an
 * alert or an ObjectListFragment back to the UI thread. The chart's dontFreeRegions flag acts as a
 * busy marker, so a new request is ignored while a search is running.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.norvelin.skysafari.scparse.ObservingSite;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for clicks, for Enter in the catalog field and in every range field,
 * and for chip-group changes, so onClick tells sources apart by comparing the view against the
 * stored fields.
 */
public class PlannerFragment extends CustomTitleFragment implements View.OnClickListener, Constants,
        TextView.OnEditorActionListener, ChipGroup.OnCheckedStateChangeListener {

    private Settings settings;

    /**
     * Each row's detail text shows the current location or timeframe choice, and a tap opens the
     * matching picker fragment.
     */
    private View selectedLocationRow;
    private View selectedTimefameRow;

    private ChipGroup typesContainer;

    /**
     * List order is both the chip display order and the order in which types are searched, which
     * is the order hits land in the ID array before sorting.
     */
    private ArrayList<CategoryInfo> objectTypes;
    private View altRangeView;
    private View magRangeView;
    private View sizeRangeView;
    private View raRangeView;
    private View decRangeView;
    private View azmRangeView;
    private View distRangeView;
    private View sepRangeView;

    private SSRangeSliderManager altRangeManager;
    private SSRangeSliderManager magRangeManager;
    private SSRangeSliderManager sizeRangeManager;
    private SSRangeSliderManager raRangeManager;
    private SSRangeSliderManager decRangeManager;
    private SSRangeSliderManager azmRangeManager;
    private SSRangeSliderManager distRangeManager;
    private SSRangeSliderManager sepRangeManager;

    private Button doSearchBtn;
    private Button resetSearchBtn;
    private Button selectAllNoneBtn;

    private Button showMoreFewerBtn;
    private View moreRangesView;

    private EditText catalogET;
    private Spinner constellationSpinner;

    /**
     * Null means any location, and _doSearch then leaves the chart's own location in place. When
     * non-null, its longitude and latitude in degrees and its elevation are applied to SkyChart
     * while the search runs.
     */
    public ObservingSite siteForPlanner;
    /**
     * Only chooses the label text; when true, siteForPlanner still holds the chart-location
     * snapshot taken by setSiteToCurrentLocation, and the search uses that snapshot.
     */
    private boolean useCurrentLocation = true;

    /**
     * Infinite bounds mean no explicit timeframe: the label reads any date, and the search falls
     * back to a one-day window from the chart's current Julian date. Both bounds are ignored while
     * useTonightAsDateRange is true.
     */
    public double beginJD = Double.POSITIVE_INFINITY;
    public double endJD   = Double.NEGATIVE_INFINITY;
    public boolean useTonightAsDateRange = true;

    /**
     * Each quantity has an absolute slider range and a reset default. Every default equals its
     * bound except the altitude minimum, so a reset altitude range starts at 0 even though the
     * slider can reach -90.
     */
    private static final float kMinAltitude = -90;
    private static final float kMinAltitudeDefault = 0;
    private static final float kMaxAltitude = 90;
    private static final float kMaxAltitudeDefault = 90;

    private static final float kMinMagnitude = -20;
    private static final float kMinMagnitudeDefault = -20;
    private static final float kMaxMagnitude = 40;
    private static final float kMaxMagnitudeDefault = 40;

    private static final float kMinSize = 0;
    private static final float kMinSizeDefault = 0;
    private static final float kMaxSize = 60;
    private static final float kMaxSizeDefault = 60;

    private static final float kMinRA = 0;
    private static final float kMinRADefault = 0;

    private static final float kMaxRA = 24;
    private static final float kMaxRADefault = 24;

    private static final float kMinDec = -90;
    private static final float kMinDecDefault = -90;
    private static final float kMaxDec = 90;
    private static final float kMaxDecDefault = 90;

    private static final float kMinAzimuth = 0;
    private static final float kMinAzimuthDefault = 0;
    private static final float kMaxAzimuth = 360;
    private static final float kMaxAzimuthDefault = 360;

    private static final float kMinDist = 0;
    private static final float kMinDistDefault = 0;
    private static final float kMaxDist = 9999;
    private static final float kMaxDistDefault = 9999;

    private static final float kMinSep = 0;
    private static final float kMinSepDefault = 0;
    private static final float kMaxSep = 60;
    private static final float kMaxSepDefault = 60;

    /**
     * One entry per chip; minType and maxType are the pair handed to SkyDatabase.setTypeFilter.
     * They are equal for single-type categories and differ for stars, double stars, variable stars
     * and galaxies.
     */
    private class CategoryInfo {
        String name;
        int minType;
        int maxType;
        Chip chip;

        public CategoryInfo(String name, int minType, int maxType) {
            this.name = name;
            this.minType = minType;
            this.maxType = maxType;
            // Stays null until fillTypesContainer attaches a chip, so setAllCheckBoxes and the
            // search loop depend on onCreateView having run first.
            this.chip = null;
        }

        public void setChip(Chip chip) {
            this.chip = chip;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment lifecycle runs onCreateView before onResume, so both label rows exist here.
        // Refreshing them picks up values written through the public setters and fields.
        settings = SkySafariActivity.currentInstance.settings;

        updateUIToReflectLocation();
        updateUIToReflectTime();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater,
                                          android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        helpFilename = "Planner Help.html";

        mainView = inflater.inflate(
                R.layout.planner, container, false);

        installCustomTitle(getString(R.string.plannerfrag_title));

        catalogET = (EditText) mainView.findViewById(R.id.planner_catalogET);

        // Location setting

        selectedLocationRow = mainView.findViewById(
                R.id.planner_selectedLocationRow);

        // The location row uses a generic item layout: the main text gets a fixed caption, and the
        // detail text is filled by updateUIToReflectLocation.
        TextView tv = (TextView) selectedLocationRow.findViewById(R.id.ssviewholder_item_text);
        tv.setText(getString(R.string.plannerfrag_selectedLocation));
        selectedLocationRow.setOnClickListener(this);
        // Seeds siteForPlanner with a snapshot of the chart's current position. Because this runs
        // on every view creation, it replaces any site chosen earlier by the same fragment
        // instance.
        setSiteToCurrentLocation();

        selectedTimefameRow = mainView.findViewById(R.id.planner_selectedTimeframeRow);
        selectedTimefameRow.setOnClickListener(this);

        tv = (TextView) selectedTimefameRow.findViewById(R.id.ssviewholder_item_text);
        tv.setText(getString(R.string.plannerfrag_visible));
        tv = (TextView) selectedTimefameRow.findViewById(R.id.ssviewholder_item_detail_text);

        typesContainer = (ChipGroup)mainView.findViewById(R.id.planner_typesChipGroup);

        // Rebuilt on every onCreateView, so chips from an earlier view are dropped along with
        // their checked state.
        objectTypes = new ArrayList<CategoryInfo>();
        objectTypes.add(new CategoryInfo(getString(R.string.generic_stars), SkyObject.TYPE_SINGLE_STAR, SkyObject.TYPE_NON_STAR));
        objectTypes.add(new CategoryInfo(getString(R.string.generic_doubleStars), SkyObject.TYPE_DOUBLE_STAR, SkyObject.TYPE_BIN_VAR_STAR));
        objectTypes.add(new CategoryInfo(getString(R.string.generic_variableStars), SkyObject.TYPE_DBL_VAR_STAR, SkyObject.TYPE_VARIABLE_STAR));
        objectTypes.add(new CategoryInfo(getString(R.string.generic_openClusters), SkyObject.TYPE_OPEN_CLUSTER, SkyObject.TYPE_OPEN_CLUSTER));
        objectTypes.add(new CategoryInfo(getString(R.string.generic_globularClusters), SkyObject.TYPE_GLOBULAR_CLUSTER, SkyObject.TYPE_GLOBULAR_CLUSTER));
        objectTypes.add(new CategoryInfo(getString(R.string.generic_brightNebulae), SkyObject.TYPE_BRIGHT_NEBULA, SkyObject.TYPE_BRIGHT_NEBULA));
        objectTypes.add(new CategoryInfo(getString(R.string.generic_darkNebulae), SkyObject.TYPE_DARK_NEBULA, SkyObject.TYPE_DARK_NEBULA));
        objectTypes.add(new CategoryInfo(getString(R.string.generic_planetaryNebulae), SkyObject.TYPE_PLANETARY_NEBULA, SkyObject.TYPE_PLANETARY_NEBULA));
        objectTypes.add(new CategoryInfo(getString(R.string.generic_galaxies), SkyObject.TYPE_GALAXY, SkyObject.TYPE_IRREGULAR_GALAXY));
        objectTypes.add(new CategoryInfo(getString(R.string.generic_quasars), SkyObject.TYPE_QUASAR, SkyObject.TYPE_QUASAR));
        objectTypes.add(new CategoryInfo(getString(R.string.generic_planets), SkyObject.TYPE_PLANET, SkyObject.TYPE_PLANET));
        objectTypes.add(new CategoryInfo(getString(R.string.generic_moons), SkyObject.TYPE_MOON, SkyObject.TYPE_MOON));
        objectTypes.add(new CategoryInfo(getString(R.string.generic_asteroids), SkyObject.TYPE_ASTEROID, SkyObject.TYPE_ASTEROID));
        objectTypes.add(new CategoryInfo(getString(R.string.generic_comets), SkyObject.TYPE_COMET, SkyObject.TYPE_COMET));
        objectTypes.add(new CategoryInfo(getString(R.string.generic_satellites), SkyObject.TYPE_SATELLITE, SkyObject.TYPE_SATELLITE));

        fillTypesContainer();
        typesContainer.setOnCheckedStateChangeListener((ChipGroup.OnCheckedStateChangeListener)this);

        altRangeView = mainView.findViewById(R.id.planner_altRange);
        magRangeView = mainView.findViewById(R.id.planner_magRange);
        moreRangesView = mainView.findViewById(R.id.planner_moreRanges);

        sizeRangeView = mainView.findViewById(R.id.planner_sizeRange);
        raRangeView = mainView.findViewById(R.id.planner_raRange);
        decRangeView = mainView.findViewById(R.id.planner_decRange);
        azmRangeView = mainView.findViewById(R.id.planner_azmRange);
        distRangeView = mainView.findViewById(R.id.planner_distRange);
        sepRangeView = mainView.findViewById(R.id.planner_sepRange);

        showMoreFewerBtn = (Button)mainView.findViewById(R.id.planner_showMoreFewerBtn);
        showMoreFewerBtn.setOnClickListener((View.OnClickListener)this);

        tv = (TextView) magRangeView.findViewById(R.id.searchRangeRow_mainText);
        tv.setText(getString(R.string.plannerfrag_magnitude));

        tv = (TextView) sizeRangeView.findViewById(R.id.searchRangeRow_mainText);
        tv.setText(getString(R.string.plannerfrag_sizearc));

        tv = (TextView) raRangeView.findViewById(R.id.searchRangeRow_mainText);
        tv.setText(getString(R.string.plannerfrag_aschours));

        tv = (TextView) decRangeView.findViewById(R.id.searchRangeRow_mainText);
        tv.setText(getString(R.string.plannerfrag_decldegree));

        tv = (TextView) altRangeView.findViewById(R.id.searchRangeRow_mainText);
        tv.setText(getString(R.string.plannerfrag_altdegree));

        tv = (TextView) azmRangeView.findViewById(R.id.searchRangeRow_mainText);
        tv.setText(getString(R.string.plannerfrag_azimdegree));

        tv = (TextView) distRangeView.findViewById(R.id.searchRangeRow_mainText);
        tv.setText(getString(R.string.plannerfrag_distlightyears));

        tv = (TextView) sepRangeView.findViewById(R.id.searchRangeRow_mainText);
        tv.setText(getString(R.string.plannerfrag_separcsec));


        // Enter in the min or max field of any range row starts a search through onEditorAction.
        setOnEditorActionListener(magRangeView);
        setOnEditorActionListener(sizeRangeView);
        setOnEditorActionListener(raRangeView);
        setOnEditorActionListener(decRangeView);
        setOnEditorActionListener(altRangeView);
        setOnEditorActionListener(azmRangeView);
        setOnEditorActionListener(distRangeView);
        setOnEditorActionListener(sepRangeView);


        // The search reads magnitude, size, distance and separation through these managers. RA,
        // Dec, altitude and azimuth are parsed straight from each row's text fields.
        altRangeManager = SSRangeSliderManager.managerFor(altRangeView);
        magRangeManager = SSRangeSliderManager.managerFor(magRangeView);
        sizeRangeManager = SSRangeSliderManager.managerFor(sizeRangeView);
        raRangeManager = SSRangeSliderManager.managerFor(raRangeView);
        decRangeManager = SSRangeSliderManager.managerFor(decRangeView);
        azmRangeManager = SSRangeSliderManager.managerFor(azmRangeView);
        distRangeManager = SSRangeSliderManager.managerFor(distRangeView);
        sepRangeManager = SSRangeSliderManager.managerFor(sepRangeView);

        // Only magnitude, size, distance and separation get this display flag; altitude, RA, Dec
        // and azimuth do not.
        magRangeManager.setShowsInfinityAtAbsoluteMax(true);
        sizeRangeManager.setShowsInfinityAtAbsoluteMax(true);
        distRangeManager.setShowsInfinityAtAbsoluteMax(true);
        sepRangeManager.setShowsInfinityAtAbsoluteMax(true);

        // Absolute ranges and step sizes are set first, so the defaults applied by
        // resetRangeSliders below fall within them.
        altRangeManager.setAbsoluteRange(kMinAltitude, kMaxAltitude);
        altRangeManager.setStepSize(1);

        magRangeManager.setAbsoluteRange(kMinMagnitude, kMaxMagnitude);
        magRangeManager.setStepSize((float)0.5);

        sizeRangeManager.setAbsoluteRange(kMinSize, kMaxSize);
        sizeRangeManager.setStepSize((float)0.5);

        raRangeManager.setAbsoluteRange(kMinRA, kMaxRA);
        raRangeManager.setStepSize((float)0.5);

        decRangeManager.setAbsoluteRange(kMinDec, kMaxDec);
        decRangeManager.setStepSize( 1);

        azmRangeManager.setAbsoluteRange(kMinAzimuth, kMaxAzimuth);
        azmRangeManager.setStepSize(1);

        distRangeManager.setAbsoluteRange(kMinDist, kMaxDist);
        distRangeManager.setStepSize(1);

        sepRangeManager.setAbsoluteRange(kMinSep, kMaxSep);
        sepRangeManager.setStepSize((float)0.5);

        resetRangeSliders();    // set initial defaults

        doSearchBtn = (Button)mainView.findViewById(R.id.planner_doSearchBtn);
        resetSearchBtn = (Button)mainView.findViewById(R.id.planner_resetSearchBtn);
        selectAllNoneBtn = (Button)mainView.findViewById(R.id.planner_selectAllBtn);

        doSearchBtn.setOnClickListener(this);
        resetSearchBtn.setOnClickListener(this);
        selectAllNoneBtn.setOnClickListener(this);

        catalogET.setOnEditorActionListener(this);

        constellationSpinner = (Spinner)mainView.findViewById(R.id.planner_constellationSpinner);
        // Index 0 is the all-constellations entry, and names for indexes 0 through 87 follow it.
        // Spinner position n therefore shows the name returned for index n-1.
        ArrayList<String> consteNames = new ArrayList<String>();
        consteNames.add(getString(R.string.plannerfrag_allconst));
        for (int i = 0; i < 88; i++) {
            consteNames.add(SkyDatabase.getConstellationName(i));
        }
        ArrayAdapter<String> constellationAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_row, consteNames);

        constellationSpinner.setAdapter(constellationAdapter);

        return mainView;
    }

    /**
     * Creates one checkable chip per objectTypes entry, in list order. The check icon is hidden,
     * and background and text use color state lists, so the checked state shows by color. Each
     * chip is stored back on its CategoryInfo so the search can read isChecked later.
     */
    private void fillTypesContainer() {
        for (CategoryInfo catInfo : objectTypes) {
            Chip chip = new Chip(getActivity());
            chip.setText(catInfo.name);
            chip.setChipBackgroundColor(AppCompatResources.getColorStateList(getActivity(),
                    R.color.chip_filter_background_csl));
            chip.setCloseIconVisible(false);
            chip.setCheckedIconVisible(false);
            chip.setCheckable(true);
            chip.setTextColor(AppCompatResources.getColorStateList(getActivity(), R.color.chip_filter_text_csl));
            chip.setChipStrokeColorResource(Utility.colorResFromAttr(R.attr.colorCustomBorderSubtle));
            chip.setChipStrokeWidth(2.0f);
            chip.setChipCornerRadiusResource(R.dimen.planner_chip_corner_radius);
            catInfo.setChip(chip);
            typesContainer.addView(chip);
        }
    }

    /**
     * Moves every range selection back to its default; runs once at creation and again from
     * resetSearch.
     */
    private void resetRangeSliders() {
        altRangeManager.reset(kMinAltitudeDefault, kMaxAltitudeDefault);
        magRangeManager.reset(kMinMagnitudeDefault, kMaxMagnitudeDefault);
        sizeRangeManager.reset(kMinSizeDefault, kMaxSizeDefault);
        raRangeManager.reset(kMinRADefault, kMaxRADefault);
        decRangeManager.reset(kMinDecDefault, kMaxDecDefault);
        azmRangeManager.reset(kMinAzimuthDefault, kMaxAzimuthDefault);
        distRangeManager.reset(kMinDistDefault, kMaxDistDefault);
        sepRangeManager.reset(kMinSepDefault, kMaxSepDefault);
    }

    /**
     * Clears the type chips, the ranges and the constellation choice. Catalog text, location and
     * timeframe keep their current values.
     */
    private void resetSearch() {
        setAllCheckBoxes(false);
        resetRangeSliders();

        constellationSpinner.setSelection(0);   // show all constellations
    }

    /**
     * Sets every chip at once and relabels the toggle button to offer the opposite action next.
     */
    private void setAllCheckBoxes(boolean newState) {
        for (CategoryInfo catInfo : objectTypes) {
            catInfo.chip.setChecked(newState);
        }
        selectAllNoneBtn.setText(newState ? R.string.generic_app_selectnone: R.string.generic_app_selectall);
    }

    /**
     * Runs on the UI thread before the search thread starts, so text typed into a range field but
     * not yet committed reaches each manager before its selected values are read.
     */
    private void commitPendingRangeEdits() {
        altRangeManager.commitPendingTextEdits();
        magRangeManager.commitPendingTextEdits();
        sizeRangeManager.commitPendingTextEdits();
        raRangeManager.commitPendingTextEdits();
        decRangeManager.commitPendingTextEdits();
        azmRangeManager.commitPendingTextEdits();
        distRangeManager.commitPendingTextEdits();
        sepRangeManager.commitPendingTextEdits();
    }


    private void doSearch() {
        commitPendingRangeEdits();

        // An earlier search still holds the flag, so this request is dropped.
        if (SkySafariActivity.currentInstance.chartView.dontFreeRegions)
            return;

        SkySafariActivity.currentInstance.showActivity(true);
        // Set on the UI thread before the thread starts, so a second tap arriving before _doSearch
        // begins still sees it. _doSearch clears it in its outer finally.
        SkySafariActivity.currentInstance.chartView.dontFreeRegions = true;

        Runnable r = new Runnable() {
            @Override
            public void run() {
                _doSearch();
            }
        };
        new Thread(r).start();
    }

    /**
     * Runs on a worker thread. Filters are global SkyDatabase state, so it clears them first and
     * again after the finds, on both the success path and the parse-error path. The chart's
     * location, time zone and daylight setting are saved up front and restored whenever a site was
     * applied.
     */
    private void _doSearch() {
        try {
            NumberFormat numberFormat = NumberFormat.getInstance();
            // Holds the last text handed to the parser, so when a parse throws, the alert quotes
            // the text that failed.
            String badStr = "";
            // save current location & time zone
            double oldLongitude = SkyChart.getLongitude();
            double oldLatitude = SkyChart.getLatitude();
            double oldElevation = SkyChart.getElevation();
            double oldTimeZone = SkyChart.getTimeZone();
            boolean oldDLS = SkyChart.doAutoDaylightTime();
            try {
                SkyDatabase.clearAllFilters();
                SkyDatabase.setFindDuplicates(true);

                // Site coordinates are stored in degrees and converted to radians for the chart.
                if (siteForPlanner != null) {
                    SkyChart.setLocation(AstroLib.DEG_TO_RAD(siteForPlanner.getLocation().getLongitude()),
                            AstroLib.DEG_TO_RAD(siteForPlanner.getLocation().getLatitude()),
                            siteForPlanner.getElevation());
                }

                // Tonight takes priority over explicit bounds; its window comes from the two
                // static helpers at the end of this class, computed from the chart's current date.
                if (useTonightAsDateRange) {
                    SkyDatabase.setRiseSetFilter(getDefaultTonightStartJD(), getDefaultTonightEndJD());
                    Log.i("doSearch", String.format("beginJD = %s; endJD = %s", SkyChart.formatLocalDateTime(beginJD), SkyChart.formatLocalDateTime(endJD)));
                }
                else if (!Double.isInfinite(beginJD) && !Double.isInfinite(endJD)) {
                    SkyDatabase.setRiseSetFilter(beginJD, endJD);
                    Log.i("doSearch", String.format("beginJD = %s; endJD = %s", SkyChart.formatLocalDateTime(beginJD), SkyChart.formatLocalDateTime(endJD)));
                } else {
                    // Reached when no explicit range is set: for a chart Julian date J, the window
                    // runs from J to J+1.
                    double todayJD = SkyChart.getJulianDate();

                    SkyDatabase.setRiseSetFilter(todayJD, todayJD+1.0);
                }

                // The database's current find bounds are passed as the fallback values for each
                // manager read.
                SkyDatabase.setMagnitudeFilter(magRangeManager.getSelectedMinOrDefault(SkyDatabase.getFindMagnitudeMinimum()),
                                               magRangeManager.getSelectedMaxOrDefault(SkyDatabase.getFindMagnitudeMaximum()));

                float sizeMin = sizeRangeManager.getSelectedMinOrDefault(SkyDatabase.getFindSizeMinimum());
                float sizeMax = sizeRangeManager.getSelectedMaxOrDefault(SkyDatabase.getFindSizeMaximum());


                // Sizes are chosen in arcminutes and passed in radians, so the full 60 arcminute
                // range becomes about 0.01745 rad.
                SkyDatabase.setSizeFilter(AstroLib.ARCMIN_TO_RAD(sizeMin), AstroLib.ARCMIN_TO_RAD(sizeMax));

                float raMin, raMax, declMin, declMax, altMin, altMax, azMin, distMin, distMax, sepMin, sepMax;

                // Starts from the database's find bounds, and only non-empty field text overrides
                // a bound. NumberFormat.getInstance uses the device locale, and parse throws
                // ParseException when the text does not begin with a number.
                raMin = SkyDatabase.getFindRAMinimum();
                raMax = SkyDatabase.getFindRAMaximum();

                String rangeText = getMinValue(raRangeView);
                if (rangeText.length() > 0) {
                    badStr = rangeText;
                    raMin = numberFormat.parse(rangeText).floatValue();
                }

                rangeText = getMaxValue(raRangeView);
                if (rangeText.length() > 0) {
                    badStr = rangeText;
                    raMax = numberFormat.parse(rangeText).floatValue();
                }

                // Hours become radians, so the 0 to 24 hour range maps to 0 to 2π, and 6 hours
                // maps to π/2.
                SkyDatabase.setRAFilter(AstroLib.HOUR_TO_RAD(raMin), AstroLib.HOUR_TO_RAD(raMax));


                declMin = SkyDatabase.getFindDecMinimum();
                declMax = SkyDatabase.getFindDecMaximum();

                rangeText = getMinValue(decRangeView);
                if (rangeText.length() > 0) {
                    badStr = rangeText;
                    declMin = numberFormat.parse(rangeText).floatValue();
                }

                rangeText = getMaxValue(decRangeView);
                if (rangeText.length() > 0) {
                    badStr = rangeText;
                    declMax = numberFormat.parse(rangeText).floatValue();
                }

                // Degrees become radians, so the full -90 to 90 range maps to -π/2 to π/2.
                SkyDatabase.setDecFilter(AstroLib.DEG_TO_RAD(declMin), AstroLib.DEG_TO_RAD(declMax));


                distMin = distRangeManager.getSelectedMinOrDefault(SkyDatabase.getFindDistanceMinimum());
                distMax = distRangeManager.getSelectedMaxOrDefault(SkyDatabase.getFindDistanceMaximum());

                // At the 9999 light-year top of the slider, the filter receives about 3065.7.
                SkyDatabase.setDistanceFilter(distMin/3.261563761906712, distMax/3.261563761906712);    // light-years to parsecs

                sepMin = sepRangeManager.getSelectedMinOrDefault(SkyDatabase.getFindSeparationMinimum());
                sepMax = sepRangeManager.getSelectedMaxOrDefault(SkyDatabase.getFindSeparationMaximum());

                // Separation is chosen in arcseconds and converted to radians for the filter.
                SkyDatabase.setSeparationFilter(AstroLib.ARCSEC_TO_RAD(sepMin), AstroLib.ARCSEC_TO_RAD(sepMax));


                // Altitude follows the same text-or-default pattern as RA and Dec, converted from
                // degrees.
                altMin = SkyDatabase.getFindAltitudeMinimum();
                altMax = SkyDatabase.getFindAltitudeMaximum();

                rangeText = getMinValue(altRangeView);
                if (rangeText.length() > 0) {
                    badStr = rangeText;
                    altMin = numberFormat.parse(rangeText).floatValue();
                }

                rangeText = getMaxValue(altRangeView);
                if (rangeText.length() > 0) {
                    badStr = rangeText;
                    altMax = numberFormat.parse(rangeText).floatValue();
                }

                SkyDatabase.setAltitudeFilter(AstroLib.DEG_TO_RAD(altMin), AstroLib.DEG_TO_RAD(altMax));


                // Azimuth follows the same pattern; its 0 to 360 degree range becomes 0 to 2π
                // radians.
                azMin = SkyDatabase.getFindAzimuthMinimum();
                float azMax = SkyDatabase.getFindAzimuthMaximum();

                rangeText = getMinValue(azmRangeView);
                if (rangeText.length() > 0) {
                    badStr = rangeText;
                    azMin = numberFormat.parse(rangeText).floatValue();
                }

                rangeText = getMaxValue(azmRangeView);
                if (rangeText.length() > 0) {
                    badStr = rangeText;
                    azMax = numberFormat.parse(rangeText).floatValue();
                }

                SkyDatabase.setAzimuthFilter(AstroLib.DEG_TO_RAD(azMin), AstroLib.DEG_TO_RAD(azMax));

                // The spinner position is passed unchanged, so 0 is the all-constellations entry
                // and n is the constellation at index n-1.
                SkyDatabase.setConstellationFilter(constellationSpinner.getSelectedItemPosition());
                SkyDatabase.setFindCatalogs(catalogET.getText().toString());

                // This array collects the results, and its length caps the total number of hits
                // across all checked types.
                SkyObjectID[] skyObjectIDArray = ObjectListMgr.getSkyObjectIDs();
                int found = 0;
                int totalFound = 0;
                boolean anyFound = false;

                // The lock is held for the whole loop, and the finally releases it even if a find
                // throws.
                ChartView.skyDataLock.lock();
                try {
                    for (CategoryInfo catInfo : objectTypes) {
                        // Each checked type replaces the type filter and appends its hits after
                        // those already stored, starting at index totalFound with the remaining
                        // capacity as its limit. For example, with a 1000-slot array and 300 stars
                        // found first, the next checked type writes from index 300 with at most
                        // 700 slots.
                        if (catInfo.chip.isChecked()) {
                            // Set as soon as any chip is checked, whatever that type's find
                            // returns.
                            anyFound = true;
                            SkyDatabase.setTypeFilter(catInfo.minType, catInfo.maxType);

                            int maxToFind = skyObjectIDArray.length - totalFound;

                            found = SkyChart.findSkyObjects(skyObjectIDArray, totalFound, maxToFind);

                            totalFound += found;
                        }
                    }
                } finally {
                    ChartView.skyDataLock.unlock();
                }

                // Filters are cleared as soon as the finds end, before results are built or
                // posted.
                SkyDatabase.clearAllFilters();

                // restore location

                if (siteForPlanner != null) {
                    SkyChart.setLocation(oldLongitude, oldLatitude, oldElevation);
                    SkyChart.setTimeZone(oldTimeZone);
                    SkyChart.doAutoDaylightTime(oldDLS);
                }

                // Only taken when no type chip is checked. Checked types that match nothing still
                // produce a result list with a count of zero.
                if (!anyFound) {
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            SkySafariActivity.currentInstance.showActivity(false);
                            Utility.showAlert(getActivity(), getString(R.string.plannerfrag_searchalert_title),
                                    getString(R.string.plannerfrag_searchalert_mes), null);
                        }
                    };

                    // Dialogs must be shown on the UI thread, so the alert is posted there. Its
                    // showActivity(false) ends the busy display started in doSearch.
                    getActivity().runOnUiThread(r);
                    return;
                }

                // Only the filled prefix of totalFound entries is sorted.
                SkyChart.sortSearchResults(skyObjectIDArray, totalFound, 2);

                // The list keeps the whole array, and count limits it to the filled prefix.
                final ObjectList objectList = new ObjectList();

                objectList.skyObjectIDs = skyObjectIDArray;
                objectList.count = totalFound;
                objectList.title = getString(R.string.plannerfrag_searchres);
                objectList.indexed = false;
                objectList.showCommonName = true;

                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        SkySafariActivity.currentInstance.showActivity(false);
                        // The result fragment is built and added on the UI thread and is marked as
                        // search results with its settings shown.
                        final ObjectListFragment objectListFragment = new ObjectListFragment();
                        objectListFragment.objectList = objectList;
                        objectListFragment.showSettings = true;
                        objectListFragment.searchResults = true;
                        objectListFragment.wantsTonightOnlyFilter = false;
                        CommonFragment.addFragment(objectListFragment, containerResourceID);
                    }
                };

                getActivity().runOnUiThread(r);
            }
            catch (ParseException e) {
                // Reached from any of the RA, Dec, altitude or azimuth parses. Filters and
                // location are undone exactly as on the success path before the alert names the
                // bad text.
                SkyDatabase.clearAllFilters();

                // restore location
                if (siteForPlanner != null) {
                    SkyChart.setLocation(oldLongitude, oldLatitude, oldElevation);
                    SkyChart.setTimeZone(oldTimeZone);
                    SkyChart.doAutoDaylightTime(oldDLS);
                }

                // Copied into a final local so the posted Runnable can read it.
                final String badRange = badStr;
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        SkySafariActivity.currentInstance.showActivity(false);
                        Utility.showAlert(getActivity(), getString(R.string.plannerfrag_alert_badrange) +
                                        badRange + "\"", null);
                    }
                };
                getActivity().runOnUiThread(r);
            }
        }
        finally {
            // Clears the busy flag on every exit, including the no-type return and the parse-error
            // path, so the next search is accepted.
            SkySafariActivity.currentInstance.chartView.dontFreeRegions = false;
        }
    }

    /**
     * Public setter for a named site; the location label updates at once.
     */
    public void setSiteForPlanner(ObservingSite site) {
        siteForPlanner = site;
        useCurrentLocation = false;
        updateUIToReflectLocation();
    }

    /**
     * A null site makes the search leave the chart's location untouched.
     */
    public void setSiteToAnyLocation() {
        siteForPlanner = null;
        useCurrentLocation = false;
        updateUIToReflectLocation();
    }

    public void setSiteToCurrentLocation() {
        // The chart reports radians and the site stores degrees. init takes latitude before
        // longitude, while SkyChart.setLocation takes longitude first.
        double oldLongitude = AstroLib.RAD_TO_DEG(SkyChart.getLongitude());
        double oldLatitude = AstroLib.RAD_TO_DEG(SkyChart.getLatitude());

        ObservingSite observingSite = ObservingSite.create();

        observingSite.init(oldLatitude, oldLongitude, getString(R.string.generic_app_currentlocation));
        observingSite.setElevation(SkyChart.getElevation());
        // The chart value is multiplied by 24, so a chart time zone of 0.25 is stored as 6.
        observingSite.setTimezone(SkyChart.getTimeZone() * 24.0);

        siteForPlanner = observingSite;
        useCurrentLocation = true;

        updateUIToReflectLocation();
    }

    private void updateUIToReflectLocation() {
        TextView tv = (TextView)selectedLocationRow.findViewById(R.id.ssviewholder_item_detail_text);

        // useCurrentLocation is checked first because siteForPlanner is also non-null in that
        // case.
        if (useCurrentLocation)
            tv.setText(getString(R.string.generic_app_currentlocation));
        else if (siteForPlanner != null)
            tv.setText(siteForPlanner.getName());
        else
            tv.setText(getString(R.string.generic_app_anylocation));
    }

    private void updateUIToReflectTime() {
        TextView tv = (TextView)selectedTimefameRow.findViewById(R.id.ssviewholder_item_detail_text);

        // Shows any date when either bound is infinite. Otherwise the date is taken from beginJD
        // alone and followed by the begin and end clock times, so a range ending on the next day
        // still shows only the begin date.
        if (useTonightAsDateRange)
            tv.setText(getString(R.string.generic_app_visibletonight));
        else if (Double.isInfinite(beginJD) | Double.isInfinite(endJD))
            tv.setText(getString(R.string.planner_time_settings_onanydate));
        else {
            String timeFormat = SkyChart.getLocalTimeFormat();
            String dateFormat = SkyChart.getLocalDateFormat();
            // use a 12-hour clock if the local time format has an AM/PM marker
            boolean uses12Hour = timeFormat.contains("%p");
            String beginTime = SkyChart.formatLocalDateTime(uses12Hour ? "%I:%M %p" : "%H:%M", beginJD);
            tv.setText(String.format("%s %s - %s", SkyChart.formatLocalDateTime(dateFormat, beginJD), beginTime,
                    SkyChart.formatLocalDateTime(uses12Hour ? "%I:%M %p" : "%H:%M", endJD)));
        }
    }

    @Override
    public void onCheckedChanged(ChipGroup group, List<Integer> checkedIds) {

    }

    @Override
    public void onClick(View view) {
        // Dispatches by identity against the stored buttons and rows.
        if (view == doSearchBtn) {
            doSearch();
        }
        else if (view == resetSearchBtn) {
            resetSearch();
        }
        else if (view == selectAllNoneBtn) {
            // Checks every chip when none is checked; if even one is checked, the same button
            // clears them all.
            if (typesContainer.getCheckedChipIds().isEmpty()) {
                setAllCheckBoxes(true);
            } else {
                setAllCheckBoxes(false);
            }
        }
        else if (view == selectedLocationRow) {
            // Hands the location picker this fragment and copies of the current site and flag; the
            // public site setters above update the label when called.
            final PlannerLocationSettingsFragment plannerLocationSettingsFragment = new PlannerLocationSettingsFragment();
            plannerLocationSettingsFragment.planner = this;
            plannerLocationSettingsFragment.selectedSite = siteForPlanner;
            plannerLocationSettingsFragment.useCurrentLocation = useCurrentLocation;

            CommonFragment.addFragment(plannerLocationSettingsFragment,
                    containerResourceID);
        }
        else if (view == selectedTimefameRow) {
            // The time picker gets this fragment plus copies of the tonight flag and both bounds;
            // the label is refreshed from the public fields in onResume.
            final PlannerTimeSettingsFragment plannerTimeSettingsFragment = new PlannerTimeSettingsFragment();
            plannerTimeSettingsFragment.planner = this;
            plannerTimeSettingsFragment.useTonightAsDateRange = useTonightAsDateRange;
            plannerTimeSettingsFragment.beginJD = beginJD;
            plannerTimeSettingsFragment.endJD = endJD;

            CommonFragment.addFragment(plannerTimeSettingsFragment,
                    containerResourceID);
        }
        else if (view == showMoreFewerBtn) {
            // Toggles the extra range rows and flips the button label to match.
            if (moreRangesView.getVisibility() == View.VISIBLE) {
                moreRangesView.setVisibility(View.GONE);
                showMoreFewerBtn.setText(R.string.plannerfrag_showMore);
            }
            else {
                moreRangesView.setVisibility(View.VISIBLE);
                showMoreFewerBtn.setText(R.string.plannerfrag_showFewer);
            }
        }
    }

    public void onFocusChange(View view, boolean hasFocus) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only an Enter key-down event starts a search and is consumed. IME actions that arrive
        // with a null event return false, so default handling still runs.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            Utility.hideKeyboard(this);
            doSearch();
            return true;
        }
        return false;
    }

    /**
     * Every range row uses the same IDs for its min and max fields, so this method and the getters
     * below look them up within the given row view.
     */
    private void setOnEditorActionListener(View rangeRowView) {
        EditText tf = (EditText)rangeRowView.findViewById(R.id.searchRangeRow_minTF);
        tf.setOnEditorActionListener((TextView.OnEditorActionListener) this);
        tf = (EditText)rangeRowView.findViewById(R.id.searchRangeRow_maxTF);
        tf.setOnEditorActionListener((TextView.OnEditorActionListener) this);
    }

    private void setMinValue(View rangeRowView, String str) {
        EditText tf = (EditText)rangeRowView.findViewById(R.id.searchRangeRow_minTF);
        tf.setText(str);
    }

    private void setMaxValue(View rangeRowView, String str) {
        EditText tf = (EditText)rangeRowView.findViewById(R.id.searchRangeRow_maxTF);
        tf.setText(str);
    }

    private String getMinValue(View rangeRowView) {
        EditText tf = (EditText)rangeRowView.findViewById(R.id.searchRangeRow_minTF);
        // Trimmed, so a field holding only spaces counts as empty and keeps the database default
        // in _doSearch.
        return tf.getText().toString().trim();
    }

    private String getMaxValue(View rangeRowView) {
        EditText tf = (EditText)rangeRowView.findViewById(R.id.searchRangeRow_maxTF);
        return tf.getText().toString().trim();
    }

    /**
     * Static, so it needs no planner instance. It calls computeObjectRiseSetTime for the current
     * chart date on the first object getPlanet returns, with flag 1 and an altitude of -18 degrees
     * converted to radians.
     */
    static public double getDefaultTonightStartJD()
    {
        long pPlanet = SkyDatabase.getPlanet(0, SkyChart.getCSkyChartPtr()).cSkyObjectPtr;
        short solar = 1;
        double deg = -18.0;

        double riseTime = SkyChart.computeObjectRiseSetTime(pPlanet, solar, AstroLib.DEG_TO_RAD(deg));

        return riseTime;
    }

    /**
     * Same computation with flag -1, done for the day after the chart's current date.
     */
    static public double getDefaultTonightEndJD()
    {
        final double h0 = -0.3141592653589; // -18 degrees, in radians

        long pPlanet = SkyDatabase.getPlanet(0, SkyChart.getCSkyChartPtr()).cSkyObjectPtr;
        short date = -1;
        double deg = h0;

        // save current date
        double oldJD = SkyChart.getJulianDate();

        // advance date by 1 day
        SkyChart.setJulianDate(oldJD + 1);

        // The chart's Julian date is one day ahead at this call and is put back straight after, so
        // the shared chart date changes only for the duration of the computation.
        double riseTime = SkyChart.computeObjectRiseSetTime(pPlanet, date, deg);

        // restore current date
        SkyChart.setJulianDate(oldJD);

        return riseTime;
    }
}
