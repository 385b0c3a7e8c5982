/*
 * Lets the user edit imaging settings for one sky object: start time, duration, and camera
 * settings (sub-exposure and ISO), each with an automatic or manual tab. onCreateView finds the
 * views and registers this fragment as the listener for every tab bar and both time pickers.
 * onResume copies the stored values from skyObjectHashMap into the widgets while listener
 * callbacks are suppressed. User edits then come back through onTabSelected and onTimeChanged, are
 * written to skyObjectHashMap, and updateUI refreshes which controls are enabled. Manual
 * start-time edits are debounced for one second and then checked against the minimum automatic
 * start and dusk; onPause persists the schedule.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.material.tabs.TabLayout;
import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;
import com.norvelin.skysafari.scparse.ImagingSchedule;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;

import java.util.Date;

/**
 * One instance listens to all four tab bars and both pickers, so each callback tells its sources
 * apart by comparing tab.parent or the picker reference with the fields below.
 */
public class ImageObjectSettingsFragment extends CustomTitleFragment implements View.OnClickListener, TabLayout.OnTabSelectedListener, TimePicker.OnTimeChangedListener {
    private static final String TAG = "ImageObjectSettingsFragment";
    /**
     * Holds the settings this screen reads and writes; callers must assign it before onCreateView,
     * which reads it right away.
     */
    public SkyObjectHashMap skyObjectHashMap;
    /**
     * A non-null value means the object is being edited as part of a schedule; this changes when
     * the start-time picker is enabled and is persisted in onPause.
     */
    public ImagingSchedule imagingSchedule;
    private AutoCompleteTextView imgCameraSettingsISOActv;
    private TimePicker imageDurationPicker;
    private TimePicker imageStartTimePicker;
    private TabLayout imgCameraSettingsTl;
    private TabLayout imgDurationTl;
    private TabLayout imgStartTimeTl;
    private TabLayout imgCameraSettingsSubExposureTl;
    /**
     * Set only by imageStartTimeUpdate, and only when the native sky chart exists; updateUI reads
     * it for schedule edits.
     */
    private boolean isVisibleTonight;
    /**
     * Raised while code sets picker values, so onTimeChanged can tell those changes apart from
     * user edits and does not feed them back into the model.
     */
    private boolean suppressTimeChangeListener = false;
    /**
     * Raised while onResume restores tab selections, so restoring does not re-enter the change
     * handlers.
     */
    private boolean suppressTabSelectionListener = false;
    /**
     * The pending debounced start-time check, or null when none is queued.
     */
    private Runnable validateStartTimeRunnable;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * queued validations run on that same thread.
     */
    private final Handler debounceHandler = new Handler();

    private final int kImageStartTimeSection = 0;

    private final int kImageStartTimeManualSwitchRow = 0;
    private final int kImageStartTimeRow = 1;
    private final int kImageRiseSetRow = 2;
    private final int kNumImageStartTimeRows = 3;

    private final int kImageDurationSection = 1;

    private final int kImageDurationCustomSwitchRow = 0;
    private final int kImageDurationRow = 1;
    private final int kNumImageDurationRows = 2;

    private final int kCameraSettingsSection = 2;

    private final int kManualSwitchRow = 0;
    private final int kExposureRow = 1;
    private final int KISORow = 2;
    private final int kNumCameraRows = 3;

    private final int kNumSections = 3;

    /**
     * Tab positions shared by the start-time, duration and camera-settings tab bars: position 0 is
     * automatic and position 1 is manual.
     */
    private final int kSegmentAutomaticSeg = 0;
    private final int kSegmentManualSeg = 1;

    /**
     * Positions in the sub-exposure tab bar; positions 5 and 6 exist only after onCreateView adds
     * them for wedge mounts.
     */
    private final int kSubExposure_1s_Segment = 0;
    private final int kSubExposure_5s_Segment = 1;
    private final int kSubExposure_10s_Segment = 2;
    private final int kSubExposure_15s_Segment = 3;
    private final int kSubExposure_30s_Segment = 4;
    private final int kSubExposure_45s_Segment = 5;
    private final int kSubExposure_60s_Segment = 6;

    /**
     * Seconds shown as the sub-exposure tab labels.
     */
    private final int ORIGIN_SUB_EXPOSURE_1_S = 1;
    private final int ORIGIN_SUB_EXPOSURE_5_S = 5;
    private final int ORIGIN_SUB_EXPOSURE_10_S = 10;
    private final int ORIGIN_SUB_EXPOSURE_15_S = 15;
    private final int ORIGIN_SUB_EXPOSURE_30_S = 30;
    private final int ORIGIN_SUB_EXPOSURE_45_S = 45;
    private final int ORIGIN_SUB_EXPOSURE_60_S = 60;

    /**
     * Passes 100, 200 and 2000 through unchanged; any other value, such as 400, becomes 0.
     */
    private int ISOValueEnum_AsInt(int value) {
        switch (value) {
            case 100:
                return 100;
            case 200:
                return 200;
            case 2000:
                return 2000;
            default:
                return 0;
        }
    }

    /**
     * Same mapping as ISOValueEnum_AsInt: 100, 200 and 2000 pass through, and anything else gives
     * 0.
     */
    private int ISOValueEnum_FromInt(int value) {
        switch (value) {
            case 100:
                return 100;
            case 200:
                return 200;
            case 2000:
                return 2000;
            default:
                return 0;
        }
    }

    /**
     * Removes the queued check from the handler and clears the field, so a stale hour and minute
     * are never validated after a mode change or once the view is gone.
     */
    private void cancelPendingStartTimeValidation() {
        if (validateStartTimeRunnable != null) {
            debounceHandler.removeCallbacks(validateStartTimeRunnable);
            validateStartTimeRunnable = null;
        }
    }

    private boolean isManualStartTimeSelected() {
        return imgStartTimeTl != null && imgStartTimeTl.getSelectedTabPosition() == kSegmentManualSeg;
    }

    /**
     * Returns early when the tab is already selected, so TabLayout does not fire a reselect; a
     * position with no tab leaves the selection unchanged.
     */
    private void selectTab(TabLayout tabLayout, int selectedTabPosition) {
        if (tabLayout == null || tabLayout.getSelectedTabPosition() == selectedTabPosition) {
            return;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(selectedTabPosition);
        if (tab != null) {
            tab.select();
        }
    }

    /**
     * Writes the model first, then moves the picker with the time listener suppressed, so the
     * value set here is not debounced and validated again.
     */
    private void setManualStartTimeAndUpdatePicker(int hour, int minute) {
        skyObjectHashMap.setManualStartTime24Hour(hour, minute);
        setTimePickerTime(imageStartTimePicker, hour, minute);
    }

    /**
     * The finally block lowers the flag even if setting the time throws, so later user edits are
     * still handled.
     */
    private void setTimePickerTime(TimePicker timePicker, int hour, int minute) {
        if (timePicker == null) {
            return;
        }

        suppressTimeChangeListener = true;
        try {
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        } finally {
            suppressTimeChangeListener = false;
        }
    }


    /**
     * Position 1 means manual; any other position means automatic.
     */
    void automaticCameraSettingsChanged(int newSelectedSegIndex) {
        boolean wantsManualCameraSettings = (newSelectedSegIndex == kSegmentManualSeg);
        skyObjectHashMap.setWantsManualCameraSettings(wantsManualCameraSettings);
        updateUI();
    }

    /**
     * Converts the picker's hours and minutes to seconds, e.g. 1:30 gives 3600 + 1800 = 5400. The
     * edit is dropped while duration is automatic.
     */
    void imageDurationChanged(int hour, int minute) {
        if (skyObjectHashMap.getWantsManualDuration()) {
            int durationInSeconds = hour * 60 * 60 + minute * 60;
            skyObjectHashMap.setImageManualDuration(durationInSeconds);
        }
    }

    void imageDurationCustomChanged(int newSelectedSegIndex) {
        boolean wantsManualDuration = (newSelectedSegIndex == kSegmentManualSeg);
        skyObjectHashMap.setWantsManualDuration(wantsManualDuration);
        updateUI();
    }

    /**
     * Cancels any queued check first, so a value entered in the old mode cannot be applied after
     * the switch. Switching to manual keeps an existing manual time; switching to automatic clears
     * it. The picker is then refreshed from the model's start time, and the enabled states are
     * recomputed.
     */
    void imageStartTimeAutomaticChanged(int newSelectedSegIndex) {
        cancelPendingStartTimeValidation();
        if (newSelectedSegIndex == kSegmentManualSeg) {
            if (!skyObjectHashMap.hasManualStartTime()) {
                // Seed the picker with the minimum automatic start time so that it
                // immediately reflects the earliest allowed value.
                DateTime startDateTime = Utility.convertJDToDateTime(skyObjectHashMap.getImageMinimumAutomaticStartTime());
                setManualStartTimeAndUpdatePicker(startDateTime.hour, startDateTime.minute);
            }
        } else {
            skyObjectHashMap.removeManualStartTime();
        }
        imageStartTimeUpdate();

        updateUI();
    }

    /**
     * Validates the new time immediately, with a dialog on error, when a manual time exists;
     * otherwise it makes sure no manual time is stored.
     */
    void imageStartTimeChanged(int hour, int minute) {
        if (skyObjectHashMap.hasManualStartTime()) {
            validateManualStartTimeAndSet(hour, minute, true /* showDialogOnError */);

        } else {
            skyObjectHashMap.removeManualStartTime();
        }
    }

    /**
     * Asks the native sky chart for tonight's best visibility window for the object and the
     * current manual duration, then shows the resulting start time in the picker. Nothing happens
     * when the chart pointer is 0.
     */
    void imageStartTimeUpdate() {

        MutableDouble riseTime = new MutableDouble();
        // The rise time starts at positive infinity before the native call fills it in.
        riseTime.value = Double.POSITIVE_INFINITY;
        MutableDouble transitTime = new MutableDouble();
        MutableDouble setTime = new MutableDouble();

        boolean isManualStartTime = skyObjectHashMap.hasManualStartTime();

        if (SkyChart.getCSkyChartPtr() != 0) {
            SkyObjectID objectId = skyObjectHashMap.getSkyObjectID();
            double julianDate = SkyChart.getJulianDate();
            isVisibleTonight = SkyChart.calculateBestVisibilityForSkyObject(objectId, 0.1745329251993889,
                    skyObjectHashMap.getImageManualDuration(), julianDate, riseTime, transitTime, setTime);

            // The picker is editable only when the object is visible tonight and a manual time is
            // set; updateUI later recomputes this from the tab selection.
            if (isVisibleTonight && isManualStartTime) {
                imageStartTimePicker.setEnabled(true);
            } else {
                imageStartTimePicker.setEnabled(false);
            }

            Date imageStartTime;
            if (isVisibleTonight) {
                imageStartTime = Utility.convertJDToJavaDate(skyObjectHashMap.getImageStartTime());
            } else {
                // We don't have any start time information if the object isn't visible so, arbitrarily set it to "now"
                imageStartTime = new Date();
            }

            // Date.getHours and getMinutes use the device's local time zone, and the listener is
            // suppressed so this refresh does not trigger validation.
            setTimePickerTime(imageStartTimePicker, imageStartTime.getHours(), imageStartTime.getMinutes());
        }
    }

    boolean isForSchedule() {
        return imagingSchedule != null;
    }

    void isoChanged(int selectedISOValue) {
        skyObjectHashMap.setManualISO(selectedISOValue);
    }

    /**
     * Enabled states come from the current tab selections, not from the model, so they match what
     * the user sees even while listener callbacks are suppressed.
     */
    void updateUI() {

        //Camera Settings
        boolean cameraSettingsEnabled = false;
        if (imgCameraSettingsTl.getSelectedTabPosition() == kSegmentManualSeg) {
            cameraSettingsEnabled = true;
        }
        imgCameraSettingsSubExposureTl.setEnabled(cameraSettingsEnabled);
        View gridDisabler = mainView.findViewById(R.id.imgCameraSettings_subExposureDisabler);
        if (gridDisabler != null) {
            // The disabler view is shown while camera settings are automatic and hidden when they
            // are manual.
            gridDisabler.setVisibility(cameraSettingsEnabled ? View.GONE : View.VISIBLE);
        }
        imgCameraSettingsISOActv.setEnabled(cameraSettingsEnabled);

        //Duration
        boolean durationEnabled = false;
        int selectedSegIndex = imgDurationTl.getSelectedTabPosition();
        if (selectedSegIndex == kSegmentManualSeg) {
            durationEnabled = true;
        }
        imageDurationPicker.setEnabled(durationEnabled);

        //Start Time
        boolean startTimeManual = false;
        if (imgStartTimeTl.getSelectedTabPosition() == kSegmentManualSeg) {
            startTimeManual = true;
        }

        // Outside a schedule, the manual tab alone enables the picker; for a schedule, the object
        // must also be visible tonight.
        boolean startTimeEnabled = startTimeManual && (!isForSchedule() || isVisibleTonight);
        imageStartTimePicker.setEnabled(startTimeEnabled);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_image_object_settings, container, false);
        // Requires skyObjectHashMap to be set already; the object name becomes the custom title.
        SkyObjectID objectID = skyObjectHashMap.getSkyObjectID();
        String objectName = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), objectID, SkyObject.kObjectNameStyleCatalogThenCommon);
        installCustomTitle(objectName);

        imgCameraSettingsSubExposureTl = (TabLayout) mainView.findViewById(R.id.imgCameraSettingsSubExposureTl);
        imgCameraSettingsISOActv = (AutoCompleteTextView) mainView.findViewById(R.id.imgCameraSettings_camerasettings_iso_spinner_ac);

        // The ISO menu starts at the stored manual ISO and reports each pick through isoChanged.
        ISOSettings.addISOMenuToButton(imgCameraSettingsISOActv, skyObjectHashMap.getManualISO(), new ISOSettings.ISOValueListener() {
            @Override
            public void isoValueSelected(int value) {
                isoChanged(value);
            }
        });

        imageDurationPicker = (TimePicker) mainView.findViewById(R.id.imageDurationPicker);
        imageStartTimePicker = (TimePicker) mainView.findViewById(R.id.imageStartTimePicker);

        imgCameraSettingsTl = (TabLayout) mainView.findViewById(R.id.imgCameraSettingsTl);
        imgDurationTl = (TabLayout) mainView.findViewById(R.id.imgDurationTl);
        imgStartTimeTl = (TabLayout) mainView.findViewById(R.id.imgStartTimeTl);

        // A 24-hour view lets the duration picker's hour map directly to whole hours of duration.
        imageDurationPicker.setIs24HourView(true);
        imageStartTimePicker.setIs24HourView(true);

        imageDurationPicker.setOnTimeChangedListener(this);
        imageStartTimePicker.setOnTimeChangedListener(this);

        imgCameraSettingsTl.addOnTabSelectedListener(this);
        imgDurationTl.addOnTabSelectedListener(this);
        imgStartTimeTl.addOnTabSelectedListener(this);
        imgCameraSettingsSubExposureTl.addOnTabSelectedListener(this);

        // The layout must supply at least five sub-exposure tabs; these are relabelled with their
        // second values.
        imgCameraSettingsSubExposureTl.getTabAt(0).setText(String.valueOf(ORIGIN_SUB_EXPOSURE_1_S));
        imgCameraSettingsSubExposureTl.getTabAt(1).setText(String.valueOf(ORIGIN_SUB_EXPOSURE_5_S));
        imgCameraSettingsSubExposureTl.getTabAt(2).setText(String.valueOf(ORIGIN_SUB_EXPOSURE_10_S));
        imgCameraSettingsSubExposureTl.getTabAt(3).setText(String.valueOf(ORIGIN_SUB_EXPOSURE_15_S));
        imgCameraSettingsSubExposureTl.getTabAt(4).setText(String.valueOf(ORIGIN_SUB_EXPOSURE_30_S));

        Boolean onWedgeMount = OriginApi.MountGetMountConfigResponsePayload.getOnWedgeFromCache();

        // A null cached wedge state counts as not on a wedge. Only a confirmed wedge adds the 45 s
        // and 60 s tabs at positions 5 and 6, which match the segment constants, and shrinks all
        // tab text to 8 sp.
        if (Boolean.TRUE.equals(onWedgeMount)) {
            imgCameraSettingsSubExposureTl.addTab(imgCameraSettingsSubExposureTl.newTab().setText(String.valueOf(ORIGIN_SUB_EXPOSURE_45_S)), kSubExposure_45s_Segment);
            imgCameraSettingsSubExposureTl.addTab(imgCameraSettingsSubExposureTl.newTab().setText(String.valueOf(ORIGIN_SUB_EXPOSURE_60_S)), kSubExposure_60s_Segment);

            resizeTabsText(imgCameraSettingsSubExposureTl, 8.0f);
        }
        return mainView;
    }

    /**
     * Resizes all tab text.
     *
     * @param tabLayout Tab layout to search for and resize text in
     * @param sp        the size to set the text to in sp
     */
    protected void resizeTabsText(TabLayout tabLayout, float sp) {
        // Relies on TabLayout's internal view tree: child 0 is the strip holding one view per tab.
        // Every TextView directly inside tab i gets the new size.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                ViewGroup group = (ViewGroup) ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
                for (int j = 0; j < group.getChildCount(); j++) {
                    View tabViewChild = group.getChildAt(j);
                    if (tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroyView() {
        // A check posted after this point could reach a view that no longer exists, so the pending
        // one is dropped here.
        cancelPendingStartTimeValidation();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // An edit still inside its one-second debounce window is discarded rather than validated,
        // and only then is the schedule persisted.
        cancelPendingStartTimeValidation();
        super.onPause();

        if (imagingSchedule != null) {
            imagingSchedule.persistForUserData(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // Restoring runs only in the Origin build; tab listeners are suppressed so selections made
        // here neither write back to the model nor call updateUI, which instead runs once at the
        // end.
        if (SkySafariApp.CELESTRON_ORIGIN) {
            suppressTabSelectionListener = true;
            try {
                if (isForSchedule()) {
                    // The picker is refreshed before the tab is chosen, and only schedule edits
                    // restore the start-time mode.
                    imageStartTimeUpdate();
                    int timePickerSelection = kSegmentAutomaticSeg;

                    if (skyObjectHashMap.hasManualStartTime()) {
                        timePickerSelection = kSegmentManualSeg;
                    }

                    selectTab(imgStartTimeTl, timePickerSelection);
                }

                // The cast drops any fraction of a second. For example, 5430 s gives 5430 / 3600 =
                // 1 hour and 5430 / 60 − 60 = 90 − 60 = 30 minutes, so the leftover 30 s is not
                // shown.
                int imageDuration = (int) skyObjectHashMap.getImageManualDuration();

                int durationHours = imageDuration / 3600;
                int durationMinutes = imageDuration / 60 - durationHours * 60;

                setTimePickerTime(imageDurationPicker, durationHours, durationMinutes);
                int imageDurationSegment = kSegmentAutomaticSeg;

                if (skyObjectHashMap.getWantsManualDuration()) {
                    imageDurationSegment = kSegmentManualSeg;
                }
                selectTab(imgDurationTl, imageDurationSegment);
                int cameraSettingsSegment = kSegmentAutomaticSeg;

                if (skyObjectHashMap.getWantsManualCameraSettings()) {
                    cameraSettingsSegment = kSegmentManualSeg;
                }
                selectTab(imgCameraSettingsTl, cameraSettingsSegment);

                double exposure = skyObjectHashMap.getManualSubExposureSeconds();
                // A stored exposure that matches no tab exactly is shown on the closest tab,
                // capped at 30 s when not on a wedge.
                int exposureSegment = subExposurePickerSegmentForSubExposure(exposure);
                selectTab(imgCameraSettingsSubExposureTl, exposureSegment);
            } finally {
                suppressTabSelectionListener = false;
            }

        }
        updateUI();
        if (imgCameraSettingsISOActv != null) {
            ISOSettings.resetIsoDropdownVerticalOffset(imgCameraSettingsISOActv);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (suppressTabSelectionListener) {
            return;
        }

        // Each tab bar's position goes to its own handler; tabs from any other source are ignored.
        int position = tab.getPosition();

        if (tab.parent == imgCameraSettingsTl) {
            automaticCameraSettingsChanged(position);
        } else if (tab.parent == imgDurationTl) {
            imageDurationCustomChanged(position);
        } else if (tab.parent == imgStartTimeTl) {
            imageStartTimeAutomaticChanged(position);
        } else if (tab.parent == imgCameraSettingsSubExposureTl) {
            subExposureChanged(position);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    double subExposureForSubExposurePickerSegment(int segment) {
        double subExposure;

        // An unknown position falls back to 10 s.
        switch (segment) {
            case kSubExposure_1s_Segment:
                subExposure = 1.0;
                break;
            case kSubExposure_5s_Segment:
                subExposure = 5.0;
                break;
            case kSubExposure_10s_Segment:
                subExposure = 10.0;
                break;
            case kSubExposure_15s_Segment:
                subExposure = 15.0;
                break;
            case kSubExposure_30s_Segment:
                subExposure = 30.0;
                break;
            case kSubExposure_45s_Segment:
                subExposure = 45.0;
                break;
            case kSubExposure_60s_Segment:
                subExposure = 60.0;
                break;
            default:
                subExposure = 10.0;
                break;
        }

        Boolean onWedgeMount = OriginApi.MountGetMountConfigResponsePayload.getOnWedgeFromCache();
        // Unless the mount is known to be on a wedge, with null counting as not, the value is
        // capped at the no-wedge maximum from Origin, so a 60 s tab never stores more than that
        // cap.
        if ((onWedgeMount == null || !onWedgeMount) && subExposure > Origin.ORIGIN_MAX_MANUAL_EXPOSURE_NO_WEDGE) {
            subExposure = Origin.ORIGIN_MAX_MANUAL_EXPOSURE_NO_WEDGE;
        }
        return subExposure;
    }

    int subExposurePickerSegmentForSubExposure(double subExposure) {
        int segment;
        // The thresholds sit between neighbouring tab values, so 25 s selects the 30 s tab, 2.9 s
        // the 1 s tab and 50 s the 45 s tab.
        if (subExposure >= 52.0) {
            segment = kSubExposure_60s_Segment;
        } else if (subExposure >= 37.0) {
            segment = kSubExposure_45s_Segment;
        } else if (subExposure >= 20.0) {
            segment = kSubExposure_30s_Segment;
        } else if (subExposure >= 12.5) {
            segment = kSubExposure_15s_Segment;
        } else if (subExposure >= 7.5) {
            segment = kSubExposure_10s_Segment;
        } else if (subExposure >= 3) {
            segment = kSubExposure_5s_Segment;
        } else {
            segment = kSubExposure_1s_Segment;
        }

        Boolean onWedgeMount = OriginApi.MountGetMountConfigResponsePayload.getOnWedgeFromCache();
        // Without a confirmed wedge, the 45 s and 60 s tabs do not exist, so the position is
        // clamped to the 30 s tab; in that case 50 s gives position 4 rather than 5.
        if ((onWedgeMount == null || !onWedgeMount) && segment > kSubExposure_30s_Segment) {
            return kSubExposure_30s_Segment;
        }
        return segment;
    }

    void subExposureChanged(int segment) {
        double manualSubExposureSeconds = subExposureForSubExposurePickerSegment(segment);
        skyObjectHashMap.setManualSubExposureSeconds(manualSubExposureSeconds);
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
        if (suppressTimeChangeListener) {
            return;
        }

        // Duration edits are applied at once; only start-time edits are debounced.
        if (timePicker == imageDurationPicker) {
            imageDurationChanged(hour, minute);
            return;
        }

        if (timePicker != imageStartTimePicker) {
            return;
        }

        // When the start time is automatic or has no manual value, any queued check is dropped and
        // the edit is ignored.
        if (!isManualStartTimeSelected() || !skyObjectHashMap.hasManualStartTime()) {
            cancelPendingStartTimeValidation();
            return;
        }

        // Each change replaces the queued check, so only the value that stays still for 1000 ms is
        // validated. The runnable captures that hour and minute.
        cancelPendingStartTimeValidation();
        validateStartTimeRunnable = new Runnable() {
            @Override
            public void run() {
                validateStartTimeRunnable = null;
                // By the time the check runs, the fragment may be detached or the mode may have
                // changed, so both are checked again before validating.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                if (!isManualStartTimeSelected() || !skyObjectHashMap.hasManualStartTime()) {
                    return;
                }
                validateManualStartTimeAndSet(hour, minute, true /* showDialogOnError */);
            }
        };
        debounceHandler.postDelayed(validateStartTimeRunnable, 1000);
    }

    /**
     * Accepts the time only if it falls between the minimum automatic start and dusk, with one
     * minute of slack at each end. A Julian date counts in days, so 1/(24*60) is one minute; a
     * 19:59 pick still passes a 20:00 minimum. If dusk is negative infinity, no bounds are checked
     * and every time is accepted.
     */
    void validateManualStartTimeAndSet(int hour, int minute, boolean showDialogOnError) {
        double selectedStartTimeJulian = skyObjectHashMap.manualStartTimeAsJDForHourAndMinute(hour, minute, false);
        double nowTimeJulian = SkyChart.getJulianDate();
        double minimumStartTimeJulian = skyObjectHashMap.getImageMinimumAutomaticStartTime();

        MutableDouble dawn = new MutableDouble();
        MutableDouble noon = new MutableDouble();
        MutableDouble dusk = new MutableDouble();

        SkyChart.computeSunDawnDusk(dawn, noon, dusk, 0);

        boolean validStartTime = true;
        boolean nowWithinObservingWindow = true;
        if (dusk.value != Double.NEGATIVE_INFINITY) {
            double oneMinute = 1.0 / (24 * 60);
            validStartTime = (selectedStartTimeJulian >= minimumStartTimeJulian - oneMinute) && (selectedStartTimeJulian <= dusk.value + oneMinute);
            nowWithinObservingWindow = (nowTimeJulian >= minimumStartTimeJulian - oneMinute) && (nowTimeJulian <= dusk.value + oneMinute);
        }

        // A rejected time is not stored, and the previous manual time stays in the model until the
        // replacement below is applied.
        if (!validStartTime) {
            DateTime startDateTime = Utility.convertJDToDateTime(minimumStartTimeJulian);
            DateTime nowDateTime = Utility.convertJDToDateTime(nowTimeJulian);

            if (showDialogOnError) {
                String startTimeErrorTitle = getString(R.string.imageobjectsettings_invalidStartTimeTitle);
                String startTimeErrorBody = getString(R.string.imageobjectsettings_invalidStartTimeMsg);
                String startTimeErrorOk = getString(R.string.imageobjectsettings_setToMinimumButtonTitle);
                if (nowWithinObservingWindow) {
                    startTimeErrorOk = getString(R.string.imageobjectsettings_setToNowButtonTitle);
                }
                // The flag is copied into a variable that is never reassigned because the
                // anonymous listener can only capture such variables. Its button sets the time to
                // now when now lies inside the window, and to the minimum start otherwise.
                boolean finalNowWithinObservingWindow = nowWithinObservingWindow;
                Utility.showAlertOk(getActivity(), startTimeErrorTitle, startTimeErrorBody, startTimeErrorOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finalNowWithinObservingWindow) {
                            setManualStartTimeAndUpdatePicker(nowDateTime.hour, nowDateTime.minute);
                        } else {
                            setManualStartTimeAndUpdatePicker(startDateTime.hour, startDateTime.minute);
                        }
                    }
                });
            } else {
                // Without a dialog, the minimum start time is applied at once.
                setManualStartTimeAndUpdatePicker(startDateTime.hour, startDateTime.minute);
            }
            return;
        }

        skyObjectHashMap.setManualStartTime24Hour(hour, minute);
    }
}
