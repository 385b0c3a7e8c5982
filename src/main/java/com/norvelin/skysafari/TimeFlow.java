/*
 * Runs the sky chart's simulated clock from a toolbar view. The view lets the user run time
 * forward or backward, step it once, pause it, return to real time, pick a date, or type a step
 * multiplier. A Handler-driven timer calls flowTime every TIME_FLOW_MILLIS. Each tick reads the
 * unit index and multiplier from chartView.settings, turns them into a step in Julian days and
 * moves SkyChart's Julian date by that step times timeFlowSign. SkyChart is touched while holding
 * ChartView.skyDataLock. setChartView must be called before most paths do anything, because many
 * of them return early or skip work while chartView is null.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Compound view that is both the click handler for the date button and the toggle group's checked
 * listener. It also receives typed characters and unit choices from the units picker, which is why
 * it implements the units listener.
 */
@SuppressWarnings("unused")
public class TimeFlow extends LinearLayout implements Constants, View.OnClickListener, MaterialButtonToggleGroup.OnButtonCheckedListener,
        TimeFlowUnitsController.OnTimeFlowUnitsChangedListener {

    /**
     * Timer period in milliseconds: 20 ticks per second, so a step of one hour per tick moves the
     * chart about 20 hours per real second.
     */
    public static final int TIME_FLOW_MILLIS = 50;

    /**
     * Values of timeFlowSign; flowTime multiplies the step by the sign, so these must stay +1, 0
     * and -1.
     */
    public static final int FLOW_FORWARD = 1;
    public static final int FLOW_NONE = 0;
    public static final int FLOW_BACKWARD = -1;

    private static final String TAG = "TimeFlow";

    /**
     * Listener for TimeFlow onJulianDateChanged Events.
     **/
    @SuppressWarnings("unused")
    public interface OnJulianDateChangedListener {
        void onJulianDateChanged(double jd);
    }

    public interface OnTimeFlowChangedListener {
        void onTimeFlowChanged(boolean isFlowing);
    }

    /**
     * Slots in timeFlowActionBtns, used to match a clicked button by identity. They are array
     * positions, not positions in the layout.
     */
    private static final int TIMEFLOW_BACKWARD_INDEX = 0;
    private static final int TIMESTEP_BACKWARD_INDEX = 1;
    private static final int TIMEFLOW_NOW_INDEX = 2;
    private static final int TIMEFLOW_PAUSE_INDEX = 3;
    private static final int TIMESTEP_FORWARD_INDEX = 4;
    private static final int TIMEFLOW_FORWARD_INDEX = 5;
    private static final int TIMEFLOW_NUM_BUTTONS = 6;

    private UnderlinedButton timeFlowMultiplierBtn;
    private MaterialButtonToggleGroup timeFlowActionGroup;
    /**
     * Filled in initialize; a slot stays null when its button id is absent from the inflated
     * layout, and every later use checks for null first.
     */
    private Button[] timeFlowActionBtns;
    public SelectableTimeLabel timeFlowTimeLabel;
    private Button timeflowDateTime;

    /**
     * Direction of flow; starts as forward, but nothing moves until startTimeFlowTimer runs the
     * task.
     */
    private int timeFlowSign = FLOW_FORWARD;
    private double timeFlowStepSizeDays;
    /**
     * Wall-clock seconds at the previous real-time step calculation; 0 means no earlier sample, so
     * the first real-time step is zero.
     */
    private double lastTimeFlowTime;
    /**
     * Loop bounds in Julian days; looping in flowTime is active only while both are greater than
     * zero, so the default 0 disables it.
     */
    private double timeFlowLoopToJD = 0;
    private double timeFlowLoopAtJD = 0;

    /**
     * True right after the units picker opens, so the first typed character replaces the shown
     * multiplier instead of being appended.
     */
    private boolean firstChar = true;
    /**
     * Formats the stored multiplier with up to eight fraction digits and no trailing zeros, e.g.
     * 2.0f becomes "2" and 0.5f becomes "0.5".
     */
    private final DecimalFormat multiplierFormatter;
    /**
     * Decimal separator of the default locale, read once at construction; typed input accepts this
     * character only once.
     */
    private final char decimalSeparator;

    /**
     * Guards against posting the timer task twice and lets the posted task end itself once the
     * flag turns false.
     */
    private boolean timeFlowTimerRunning;
    private Handler timeFlowTimer;
    private Runnable timeFlowTimerTask;

    /**
     * Non-null only while the units picker is shown; toggleTimeFlowUnitsView creates it on show
     * and clears it on hide.
     */
    TimeFlowUnitsController timeFlowUnitsController;

    private ChartView chartView;
    private OnJulianDateChangedListener onJulianDateChangedListener;
    private OnTimeFlowChangedListener onTimeFlowChangedListener;

    /**
     * All four constructors do the same setup; child views are looked up later in onFinishInflate,
     * after inflation has added them.
     */
    public TimeFlow(Context context) {
        super(context);
        timeFlowActionBtns = new Button[TIMEFLOW_NUM_BUTTONS];
        multiplierFormatter = new DecimalFormat("#.########");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        decimalSeparator = dfs.getDecimalSeparator();
    }

    public TimeFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        timeFlowActionBtns = new Button[TIMEFLOW_NUM_BUTTONS];
        multiplierFormatter = new DecimalFormat("#.########");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        decimalSeparator = dfs.getDecimalSeparator();
    }

    public TimeFlow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        timeFlowActionBtns = new Button[TIMEFLOW_NUM_BUTTONS];
        multiplierFormatter = new DecimalFormat("#.########");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        decimalSeparator = dfs.getDecimalSeparator();
    }

    public TimeFlow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        timeFlowActionBtns = new Button[TIMEFLOW_NUM_BUTTONS];
        multiplierFormatter = new DecimalFormat("#.########");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        decimalSeparator = dfs.getDecimalSeparator();
    }

    /**
     * Advances the chart by one signed step; a no-op when paused or when the chart view or its
     * renderer is missing.
     */
    private void flowTime() {
        if (!isFlowing())
            return;

        ChartView cv = chartView;
        if (cv == null || cv.renderer == null)
            return;

        ChartView.skyDataLock.lock();
        try {
            // The step is recomputed on every tick, so changing units or multiplier while running
            // takes effect on the next tick.
            setTimeFlowStepSizeDays(currentTimeStepInJulianDays());
            // Example: sign -1, step 1/24 day and date 2460000.5 give 2460000.4583, one hour
            // earlier.
            double dt = (SkyChart.getJulianDate() + ((double) timeFlowSign) * timeFlowStepSizeDays);
            // setJulianDate takes skyDataLock again while this method already holds it, so the two
            // lock calls are nested.
            setJulianDate(dt);
            // Wraps at the ends of the loop. With loop-to 100 and loop-at 200, a forward run that
            // reaches 200.5 jumps back to 100, and a backward run that falls below 100 jumps to
            // 200. In that case setJulianDate runs twice in one tick and the listener fires twice.
            if (timeFlowLoopAtJD > 0 && timeFlowLoopToJD > 0) {
                if (SkyChart.getJulianDate() > timeFlowLoopAtJD && isRunningForward()) {
                    setJulianDate(timeFlowLoopToJD);
                } else if (SkyChart.getJulianDate() < timeFlowLoopToJD && isRunningBackward()) {
                    setJulianDate(timeFlowLoopAtJD);
                }
            }
        } finally {
            ChartView.skyDataLock.unlock();
        }
    }

    /**
     * Reads string resources through the view's Context, since a View has no getString of its own.
     */
    private String getString(int resId) {
        return getContext().getString(resId);
    }

    /**
     * Looks up the child views and wires their listeners. Every lookup is null-checked, so layouts
     * that leave out some buttons still work.
     */
    private void initialize() {
        // Default step of one second expressed in days, used until a timer start or step
        // recomputes it from settings.
        timeFlowStepSizeDays = 1.0f / 86400;

        // The casts assume these ids resolve to these view types in the layout; a different type
        // would fail here at inflate time.
        timeFlowMultiplierBtn = (UnderlinedButton) findViewById(R.id.timeflow_multiplier_button);
        timeFlowTimeLabel = (SelectableTimeLabel) findViewById(R.id.timeflow_selectableTimeLabel);
        if (timeFlowTimeLabel != null) {
            timeFlowTimeLabel.setTimeFlowUnitsChangedListener(this);
        }

        timeflowDateTime = (Button) findViewById(R.id.timeflow_dateTime);
        if (timeflowDateTime != null) timeflowDateTime.setOnClickListener(this);

        TimeFlowActionListener tfal = new TimeFlowActionListener();
        if (timeFlowMultiplierBtn != null) {
            timeFlowMultiplierBtn.setHapticFeedbackEnabled(true);
            timeFlowMultiplierBtn.setOnClickListener(tfal);
        }

        // The group listener only handles highlighting; the actual time actions come from the
        // per-button click listener set below.
        timeFlowActionGroup = findViewById(R.id.timeflow_buttongroup);
        if (timeFlowActionGroup != null) {
            timeFlowActionGroup.addOnButtonCheckedListener(this);
            timeFlowActionBtns[TIMEFLOW_BACKWARD_INDEX] = timeFlowActionGroup.findViewById(R.id.timeflow_flow_back_button);
            timeFlowActionBtns[TIMESTEP_BACKWARD_INDEX] = timeFlowActionGroup.findViewById(R.id.timeflow_step_back_button);
            timeFlowActionBtns[TIMEFLOW_NOW_INDEX] = timeFlowActionGroup.findViewById(R.id.timeflow_now_button);
            timeFlowActionBtns[TIMEFLOW_PAUSE_INDEX] = timeFlowActionGroup.findViewById(R.id.timeflow_pause_button);
            timeFlowActionBtns[TIMESTEP_FORWARD_INDEX] = timeFlowActionGroup.findViewById(R.id.timeflow_step_forward_button);
            timeFlowActionBtns[TIMEFLOW_FORWARD_INDEX] = timeFlowActionGroup.findViewById(R.id.timeflow_flow_forward_button);
            // Every present button gets the same TimeFlowActionListener, which tells them apart by
            // comparing against the array slots.
            for (int tabIndex = 0; tabIndex < timeFlowActionBtns.length; ++tabIndex) {
                if (timeFlowActionBtns[tabIndex] != null) {
                    timeFlowActionBtns[tabIndex].setHapticFeedbackEnabled(true);
                    timeFlowActionBtns[tabIndex].setOnClickListener(tfal);
                }
            }
        }
    }

    /**
     * Static entry point for other code that moves the chart without a TimeFlow instance; it uses
     * an animation time step of 1.0.
     */
    public static void setSkyChartToJulianDate(double jd) {
        setSkyChartToJulianDateWithTimeStep(jd, false, 1.0);
    }

    /**
     * Sets the date, marks the chart for recomputation and refreshes object paths, all under
     * skyDataLock so rendering never sees a half-updated state.
     */
    private static void setSkyChartToJulianDateWithTimeStep(double jd, boolean showTransition, double timeStep) {
        ChartView.skyDataLock.lock();
        try {
            SkyChart.setJulianDate(jd);
            SkyChart.setNeedsComputation(true);
            SkyChart.setAnimationTimeStep(timeStep);
            SkyChart.updateObjectPaths(true);
        } finally {
            ChartView.skyDataLock.unlock();
        }
    }

    @Override
    public void onButtonChecked(MaterialButtonToggleGroup toggleButton, int checkedId, boolean isChecked) {
        // Cast to SSButton assumes every button in the group is that type; the lookup is by the id
        // the group reports.
        SSButton checkedBtn = toggleButton.findViewById(checkedId);
        // Checked buttons get the accent colour and unchecked ones turn transparent. The pause
        // button is not in this list, so it keeps its own background.
        if ((checkedId == R.id.timeflow_flow_back_button) ||
                (checkedId == R.id.timeflow_step_back_button) ||
                (checkedId == R.id.timeflow_now_button) ||
                (checkedId == R.id.timeflow_step_forward_button) ||
                (checkedId == R.id.timeflow_flow_forward_button)) {
            if (isChecked) {
                checkedBtn.setBackgroundColor(Utility.colorFromAttr(R.attr.colorCustomSurfaceAccent));
            } else {
                checkedBtn.setBackgroundColor(getContext().getResources().getColor(R.color.key_background_transparent));
            }
        }
        Log.d("TimeFlow", "onButtonChecked");
        // Step buttons are cleared as soon as they are checked, so they act as one-shot push
        // buttons and never stay selected.
        if ((checkedId == R.id.timeflow_step_back_button) ||
                (checkedId == R.id.timeflow_step_forward_button)) {
            if (isChecked) {
                toggleButton.clearChecked();
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Only the date button is handled here; the action buttons use TimeFlowActionListener
        // instead.
        if (v == timeflowDateTime) {
            MaterialDatePicker<Long> datePicker = MaterialDatePicker.Builder.datePicker()
                    .setTitleText("Select date")
                    .setSelection(MaterialDatePicker.todayInUtcMilliseconds())
                    .build();
            datePicker.addOnPositiveButtonClickListener(
                    new MaterialPickerOnPositiveButtonClickListener<Long>() {
                        @Override
                        public void onPositiveButtonClick(Long selection) {
                            // The picker returns midnight UTC in milliseconds. Subtracting the
                            // local zone offset makes the Date's local getters read the chosen
                            // day: with UTC-5, adding five hours turns 19:00 of the previous local
                            // day into local midnight of the selected day.
                            int gmtOffSet = TimeZone.getDefault().getOffset(selection);
                            Date date = new Date(selection - gmtOffSet);
                            // Starts from the chart's current date and time, so only year, month
                            // and day change and the time of day is kept.
                            DateTime currentDateTime = Utility.convertJDToDateTime(SkyChart.getJulianDate());
                            // The older Date getters return the year minus 1900 and a zero-based
                            // month, hence the +1900 and +1.
                            currentDateTime.year = date.getYear() + 1900;
                            currentDateTime.month = (short) (date.getMonth() + 1);
                            currentDateTime.day = date.getDate();
                            double newJulianDate = Utility.convertDateTimeToJD(currentDateTime);
                            // Real time is switched off before the new date is set.
                            chartView.settings.setRealTime(false);
                            setJulianDate(newJulianDate);
                            // Hides the soft keyboard using the picker's window token once the
                            // date is applied.
                            InputMethodManager imm = (InputMethodManager) SkySafariActivity.currentInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(datePicker.getView().getWindowToken(), 0);
                        }
                    });
            datePicker.show(SkySafariActivity.currentInstance.getSupportFragmentManager(), "Tag");
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views declared in XML exist only after inflation finishes, so initialize must run here
        // and not in the constructors.
        initialize();
    }

    /**
     * Edits the multiplier text one key at a time. The text is then parsed with the default
     * locale's NumberFormat and stored in settings. Example with '.' as separator: keys 2, '.', 5
     * build "2", "2.", "2.5" and set the multiplier to 2.5. A second '.' only beeps.
     */
    @Override
    public void onTimeFlowCharacterPressed(char ch) {
        String mult = getTimeFlowMultiplierStr();
        boolean beep = false;

        // Character code 8 (backspace) drops the last character; on an empty string it plays the
        // interface sound and leaves the text empty.
        if (((int) ch) == 0x8) {
            firstChar = false;
            if (mult.length() == 0) {
                if (chartView.settings != null) SkySafariAudio.getInstance().playInterfaceSound(getContext(),
                        R.raw.select_object, 1.0f, chartView.settings);
            } else
                mult = mult.substring(0, mult.length() - 1);
        } else {
            // The first key after the picker opens replaces the whole value, e.g. "10" followed by
            // key 3 becomes "3", not "103".
            if (firstChar) {
                mult = String.format("%c", ch);
                firstChar = false;
            } else {
                // Only the locale's own separator is limited to one occurrence; other characters
                // are appended unchecked.
                String decimalSep = String.format("%c", decimalSeparator);
                if (ch == decimalSeparator) {
                    if (!mult.contains(decimalSep)) {
                        mult += ch;
                    } else
                        beep = true;
                } else
                    mult += ch;
            }
        }

        if (beep) {
            if (chartView != null) SkySafariAudio.getInstance().playInterfaceSound(getContext(),
                    R.raw.select_object, 1.0f, chartView.settings);
        }

        // A string that does not parse, such as an empty one after backspacing, throws
        // ParseException and leaves the stored multiplier as it was. Parsing stops at the first
        // invalid character, so "2.5x" stores 2.5.
        if (chartView != null) {
            NumberFormat format = NumberFormat.getInstance();
            Number number;
            try {
                number = format.parse(mult);
                chartView.settings.setTimeFlowMultiplier(number.floatValue());
            } catch (ParseException ignored) {
            }
        }

        // The button shows the raw typed text, not the parsed value, so the user sees exactly what
        // was entered.
        updateTimeFlowUnitsBtn(mult);
        timeFlowAmtChanged();
    }

    /**
     * Called when the user picks a unit; stores the index under skyDataLock and refreshes the
     * button label and the animation step.
     */
    @Override
    public void onTimeFlowUnitsChanged(int index) {
        if (chartView == null) {
            return;
        }
        // In these builds the multiplier is forced back to 1 whenever the unit changes.
        if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL) {
            if (chartView.settings.getTimeFlowMultiplier() != 1.0f) {
                chartView.settings.setTimeFlowMultiplier(1.0f);
            }
        }
        ChartView.skyDataLock.lock();
        try {
            chartView.settings.setTimeFlowIndex(index);
            updateTimeFlowUnitsBtn();
            SkyChart.setAnimationTimeStep(currentTimeStepInJulianDays());
            if (chartView != null) chartView.setNeedsDisplay();
        } finally {
            ChartView.skyDataLock.unlock();
        }
    }


    /**
     * Refreshes the multiplier button label from the current state; see updateTimeFlowUnitsBtn.
     */
    public void adjustTimeFlowUnits() {
        updateTimeFlowUnitsBtn();
    }

    public void adjustTimeFlowBtns() {
        // Checks go in order: backward, then forward, then paused. Because the sign is always one
        // of the three values, the final branch is reached when the matching button is absent
        // from the layout, or when paused in real-time mode.
        if (isRunningBackward() && timeFlowActionBtns[TIMEFLOW_BACKWARD_INDEX] != null) {
            timeFlowActionGroup.check(R.id.timeflow_flow_back_button);
        } else if (isRunningForward() && timeFlowActionBtns[TIMEFLOW_FORWARD_INDEX] != null) {
            timeFlowActionGroup.check(R.id.timeflow_flow_forward_button);
        } else if (!isFlowing() && !(chartView != null && chartView.settings.isRealTime())
                && timeFlowActionBtns[TIMEFLOW_PAUSE_INDEX] != null) {
            timeFlowActionGroup.check(R.id.timeflow_pause_button);
        } else {
            adjustToRealTime();
        }
    }

    /**
     * Checks the Now button only when the chart is in real-time mode and that button exists;
     * otherwise the group is left unchanged.
     */
    public void adjustToRealTime() {
        if (chartView != null && chartView.settings.isRealTime() && timeFlowActionBtns[TIMEFLOW_NOW_INDEX] != null) {
            timeFlowActionGroup.check(R.id.timeflow_now_button);
        }
    }

    /**
     * Converts a unit index and multiplier to days per step. Example: hours with multiplier 2
     * gives 2 × 1/24 ≈ 0.0833 days. The named astronomical units use the constants inherited from
     * Constants. An index matching no case leaves the step at 0, so the result is 0 whatever the
     * multiplier.
     */
    public double calculateTimeStepForUnitsAndMultiplier(int timeFlowIndex, float timeflowMultiplier) {
        double timeStepInJulianDays = 0;
        switch (timeFlowIndex) {
            case kTimeFlowYears: {
                timeStepInJulianDays = 1;
                timeStepInJulianDays *= 365;
                break;
            }
            case kTimeFlowMonths: {
                timeStepInJulianDays = 1;
                timeStepInJulianDays *= 30;
                break;
            }
            case kTimeFlowDays: {
                timeStepInJulianDays = 1;
                timeStepInJulianDays *= 1;
                break;
            }
            case kTimeFlowHours: {
                timeStepInJulianDays = 1;
                timeStepInJulianDays *= (1.0f / 24.0f);
                break;
            }
            case kTimeFlowMinutes: {
                timeStepInJulianDays = 1;
                timeStepInJulianDays *= (1.0f / 1440.0f);
                break;
            }
            case kTimeFlowSeconds: {
                timeStepInJulianDays = 1;
                timeStepInJulianDays *= (1.0f / 86400.0f);
                break;
            }
            case kTimeFlowSiderealDays: {
                timeStepInJulianDays = DAY_PER_SIDEREAL_DAY;
                break;
            }
            case kTimeFlowSiderealMonths: {
                timeStepInJulianDays = DAY_PER_SIDEREAL_MONTH;
                break;
            }
            case kTimeFlowSynodicMonths: {
                timeStepInJulianDays = DAY_PER_SYNODIC_MONTH;
                break;
            }
            case kTimeFlowLunarYears: {
                timeStepInJulianDays = DAY_PER_LUNAR_YEAR;
                break;
            }
            case kTimeFlowJulianYears: {
                timeStepInJulianDays = DAY_PER_JYEAR;
                break;
            }
            case kTimeFlowSiderealYears: {
                timeStepInJulianDays = DAY_PER_SIDEREAL_YEAR;
                break;
            }
            case kTimeFlowSaros: {
                timeStepInJulianDays = DAY_PER_SAROS;
                break;
            }
            // Every call in this case updates lastTimeFlowTime. Any caller, such as
            // timeFlowAmtChanged or onTimeFlowUnitsChanged, therefore resets the reference point
            // for the next timer tick.
            case kTimeFlowXRealTime: {
                // real time: step by the wall-clock time elapsed since the previous call
                double secondsSinceLastUpdate = 0;
                final double currentTimeInSeconds = Utility.currentTimeInSeconds();
                // Example: samples at 100.00 s and then 100.05 s give 0.05 s, divided by
                // SEC_PER_DAY to get days.
                if (lastTimeFlowTime > 0)
                    secondsSinceLastUpdate = currentTimeInSeconds - lastTimeFlowTime;
                lastTimeFlowTime = currentTimeInSeconds;
                timeStepInJulianDays = (secondsSinceLastUpdate / SEC_PER_DAY);
                break;
            }
        }
        // In real-time mode the multiplier scales elapsed wall time, so 10 makes the chart run ten
        // times faster than the clock.
        timeStepInJulianDays *= timeflowMultiplier;
        return timeStepInJulianDays;
    }

    /**
     * Returns 0 while chartView or its settings are missing, so a timer tick or step then leaves
     * the date in place.
     */
    public double currentTimeStepInJulianDays() {
        if (chartView != null && chartView.settings != null) {
            return calculateTimeStepForUnitsAndMultiplier(chartView.settings.getTimeFlowIndex(),
                    chartView.settings.getTimeFlowMultiplier());
        }
        return 0.0;
    }

    /**
     * Takes the text before the first space of the button label, e.g. "2 hours" gives "2". In all
     * other builds it returns an empty string.
     */
    public String getTimeFlowMultiplierStr() {
        if (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO) {
            String btnStr = timeFlowMultiplierBtn.getText().toString();
            String[] fields = btnStr.split(" ");
            if (fields != null && fields.length > 0) {
                return fields[0];
            }
        }
        return "";
    }

    public int getTimeFlowSign() {
        return timeFlowSign;
    }

    /**
     * Running and paused are told apart only by the sign; the timer flag is separate, so a running
     * timer with sign NONE moves nothing.
     */
    public boolean isFlowing() {
        return (timeFlowSign != FLOW_NONE);
    }

    public boolean isRunningBackward() {
        return (timeFlowSign == FLOW_BACKWARD);
    }

    public boolean isRunningForward() {
        return (timeFlowSign == FLOW_FORWARD);
    }

    public boolean isTimeFlowTimerRunning() {
        return timeFlowTimerRunning;
    }

    /**
     * True only while a picker exists and its view is visible; a hidden or never-created picker
     * counts as not visible.
     */
    public boolean isTimeFlowUnitsViewVisible() {
        return (timeFlowUnitsController != null &&
                timeFlowUnitsController.getTimeFlowUnitsView().getVisibility() == View.VISIBLE);
    }

    public void runBackward() {
        timeFlowSign = FLOW_BACKWARD;
    }

    public void runForward() {
        timeFlowSign = FLOW_FORWARD;
    }

    void setChartView(ChartView val) {
        chartView = val;
    }

    /**
     * Moves the chart and refreshes the time label, then reports the requested date to the
     * listener. A call from a loop wrap therefore reports the wrapped date.
     */
    public void setJulianDate(final double jd) {
        // The signed step becomes the chart's animation time step, e.g. -1/24 while running
        // backward by hours.
        setSkyChartToJulianDateWithTimeStep(jd, true, timeFlowSign * timeFlowStepSizeDays);
        updateTimeFlowString();
        if (onJulianDateChangedListener != null) {
            onJulianDateChangedListener.onJulianDateChanged(jd);
        }
    }

    void setOnJulianDateChangedListener(
            OnJulianDateChangedListener listener) {
        onJulianDateChangedListener = listener;
    }

    void setOnTimeFlowChangedListener(
            OnTimeFlowChangedListener listener) {
        onTimeFlowChangedListener = listener;
    }

    /**
     * Both loop bounds must be set above zero before flowTime wraps; setting only one has no
     * effect.
     */
    public void setTimeFlowLoopAtJD(double jd) {
        timeFlowLoopAtJD = jd;
    }

    @SuppressWarnings("unused")
    public void setTimeFlowLoopToJD(double jd) {
        timeFlowLoopToJD = jd;
    }


    /**
     * Normalises any int to the three flow constants, e.g. 7 becomes FLOW_FORWARD and -3 becomes
     * FLOW_BACKWARD.
     */
    public void setTimeFlowSign(int sign) {
        if (sign > 0)
            timeFlowSign = FLOW_FORWARD;
        else if (sign < 0)
            timeFlowSign = FLOW_BACKWARD;
        else
            timeFlowSign = FLOW_NONE;
    }

    public void setTimeFlowStepSizeDays(double daysPerStep) {
        timeFlowStepSizeDays = daysPerStep;
    }

    /**
     * Starts the repeating tick unless it is already running, so repeated presses never post the
     * task twice. The listener is told first, and fast drawing is switched on last.
     */
    protected void startTimeFlowTimer() {
        if (!isTimeFlowTimerRunning()) {
            if (onTimeFlowChangedListener != null) {
                onTimeFlowChangedListener.onTimeFlowChanged(true);
            }
            // In real-time mode the step is not precomputed here; flowTime recomputes it on each
            // tick anyway.
            if (chartView != null && !chartView.settings.isRealTime()) {
                setTimeFlowStepSizeDays(currentTimeStepInJulianDays());
            }
            // Handler and task are built once and reused across start and stop cycles. The
            // no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one, such as the UI thread.
            if (timeFlowTimer == null || timeFlowTimerTask == null) {
                timeFlowTimer = new Handler();
                // The task re-posts itself only while the flag is set, so clearing the flag ends
                // the loop even if a post is already queued.
                timeFlowTimerTask = new Runnable() {
                    @Override
                    public void run() {
                        if (isTimeFlowTimerRunning()) {
                            flowTime();
                            timeFlowTimer.postDelayed(timeFlowTimerTask, TIME_FLOW_MILLIS);
                        }
                    }
                };
            }
            timeFlowTimerRunning = true;
            timeFlowTimer.postDelayed(timeFlowTimerTask, TIME_FLOW_MILLIS);
            SkyChart.setDrawFast(true);
        }
    }

    /**
     * Performs one backward step by setting the sign for a single flowTime call, then leaves time
     * paused with sign NONE.
     */
    public void stepBackward() {
        timeFlowSign = FLOW_BACKWARD;
        flowTime();
        timeFlowSign = FLOW_NONE;
    }

    public void stepForward() {
        timeFlowSign = FLOW_FORWARD;
        flowTime();
        timeFlowSign = FLOW_NONE;
    }

    public void stop() {
        timeFlowSign = FLOW_NONE;
    }

    /**
     * Clears the flag and removes the queued task, which stops both the pending tick and any
     * re-post. It then tells the listener and turns fast drawing off.
     */
    protected void stopTimeFlowTimer() {
        if (isTimeFlowTimerRunning()) {
            timeFlowTimerRunning = false;
            if (timeFlowTimer != null) {
                // Handler may be null if the timer was never started; the flag check above already
                // covers that case.
                timeFlowTimer.removeCallbacks(timeFlowTimerTask);
            }
            if (onTimeFlowChangedListener != null) {
                onTimeFlowChangedListener.onTimeFlowChanged(false);
            }
            SkyChart.setDrawFast(false);
        }
    }

    /**
     * Syncs the toggle group, the animation step and the time label after the multiplier or units
     * change; the label update happens only when chartView is set.
     */
    public void timeFlowAmtChanged() {
        adjustTimeFlowBtns();
        SkyChart.setAnimationTimeStep(currentTimeStepInJulianDays());
        if (chartView != null) {
            chartView.setNeedsDisplay();
            timeFlowTimeLabel.setSelectedTimeUnit(chartView.settings.getTimeFlowIndex());
        }
    }

    /**
     * Opens or closes the units picker. The underline moves to the multiplier button while the
     * picker is open and back to the time label when it closes.
     */
    public void toggleTimeFlowUnitsView() {
        if (isTimeFlowUnitsViewVisible()) {
            timeFlowMultiplierBtn.setDrawUnderline(false);
            timeFlowTimeLabel.setDrawUnderline(true);
            timeFlowUnitsController.hideTimeFlowUnitsView();
            // Dropping the controller makes isTimeFlowUnitsViewVisible false; a fresh one is
            // created on the next open.
            timeFlowUnitsController = null;
        } else {
            timeFlowMultiplierBtn.setDrawUnderline(true);
            timeFlowTimeLabel.setDrawUnderline(false);
            // Reset so the first key typed in the new picker session replaces the current value.
            firstChar = true;
            timeFlowUnitsController = new TimeFlowUnitsController(SkySafariActivity.currentInstance);
            timeFlowUnitsController.showTimeFlowUnitsView((ViewGroup) this.getParent());
            timeFlowUnitsController.setTimeFlowUnitsChangedListener(this);
        }
    }

    /**
     * Redraws the time label from the chart's current date; timeFlowTimeLabel must have been found
     * in the layout.
     */
    void updateTimeFlowString() {
        timeFlowTimeLabel.updateTimeFlow();
    }

    /**
     * While the picker is open, the label shows the text being typed; otherwise it shows the
     * formatted stored multiplier. mult is null only when chartView is null, and the overload then
     * returns without using it.
     */
    public void updateTimeFlowUnitsBtn() {
        String mult = null;
        if (timeFlowUnitsController != null && timeFlowUnitsController.getTimeFlowUnitsView().getVisibility() == View.VISIBLE) {
            // timeFlowUnitsController visible, use what user typed in
            mult = getTimeFlowMultiplierStr();
        } else {
            // timeFlowUnitsController not visible, so query chartview
            if (chartView != null) {
                float mult_f = chartView.settings.getTimeFlowMultiplier();
                mult = multiplierFormatter.format(mult_f);
            }
        }
        updateTimeFlowUnitsBtn(mult);
    }

    /**
     * Builds the multiplier button text from a number string and the current unit, then selects
     * that unit on the time label. Nothing happens until chartView is set.
     */
    public void updateTimeFlowUnitsBtn(String mult) {

        if (chartView != null) {
            int timeFlowIndex = chartView.settings.getTimeFlowIndex();
            // Both '.' and ',' count as a fraction, so locales with either decimal separator take
            // the fractional branch.
            boolean floatingPt = mult.contains(".") || mult.contains(",");

            if (timeFlowMultiplierBtn != null) {
                if (timeFlowIndex == kTimeFlowXRealTime) {
                    mult = String.format(
                            getString(R.string.skysafari_realtimeformat), mult);
                    timeFlowMultiplierBtn.setText(mult);
                } else {
                    if (!floatingPt) { // unit is singular or plural, depending on the numeric value before it!
                        NumberFormat format = NumberFormat.getInstance();
                        // If parsing fails, multInt stays 0 and the plural form is chosen, e.g. ""
                        // gives a plural unit while "1" gives a singular one.
                        int multInt = 0;
                        try {
                            multInt = format.parse(mult).intValue();
                        } catch (Exception ignored) {
                        }
                        String units = "";
                        if (timeFlowIndex == kTimeFlowYears) {
                            units = getString(multInt == 1 ? R.string.generic_year : R.string.generic_years);
                        } else if (timeFlowIndex == kTimeFlowMonths) {
                            units = getString(multInt == 1 ? R.string.generic_month : R.string.generic_months);
                        } else if (timeFlowIndex == kTimeFlowDays) {
                            units = getString(multInt == 1 ? R.string.generic_day : R.string.generic_days);
                        } else if (timeFlowIndex == kTimeFlowHours) {
                            units = getString(multInt == 1 ? R.string.generic_hour : R.string.generic_hours);
                        } else if (timeFlowIndex == kTimeFlowMinutes) {
                            units = getString(multInt == 1 ? R.string.generic_minute : R.string.generic_minutes);
                        } else if (timeFlowIndex == kTimeFlowSeconds) {
                            units = getString(multInt == 1 ? R.string.generic_second : R.string.generic_seconds);
                        } else if (timeFlowIndex == kTimeFlowSiderealDays) {
                            units = getString(multInt == 1 ? R.string.generic_siderealday : R.string.generic_siderealdays);
                        } else if (timeFlowIndex == kTimeFlowSiderealMonths) {
                            units = getString(multInt == 1 ? R.string.generic_siderealmonth : R.string.generic_siderealmonths);
                        } else if (timeFlowIndex == kTimeFlowSynodicMonths) {
                            units = getString(multInt == 1 ? R.string.generic_synodicmonth : R.string.generic_synodicmonths);
                        } else if (timeFlowIndex == kTimeFlowLunarYears) {
                            units = getString(multInt == 1 ? R.string.generic_lunaryear : R.string.generic_lunaryyears);
                        } else if (timeFlowIndex == kTimeFlowJulianYears) {
                            units = getString(multInt == 1 ? R.string.generic_julianyear : R.string.generic_julianyears);
                        } else if (timeFlowIndex == kTimeFlowSiderealYears) {
                            units = getString(multInt == 1 ? R.string.generic_siderealyear : R.string.generic_siderealyears);
                        } else if (timeFlowIndex == kTimeFlowSaros) {
                            units = getString(multInt == 1 ? R.string.generic_saros : R.string.generic_saroses);
                        }
                        // Example: mult "3" with the hours index produces "3" plus a space and the
                        // plural hours string.
                        mult += " " + units;
                        timeFlowMultiplierBtn.setText(mult);
                    } else { // fractional multiplier: English puts the unit label after the number
                        String units = TimeFlowUnitsController.unitLabelForTimeFlowIndex(chartView.settings.getTimeFlowIndex());
                        // For non-English locales the number goes through the unitsperstep format
                        // string with an empty second argument instead of appending the unit
                        // label.
                        if (Locale.getDefault().getLanguage().equals("en")) {
                            mult += " " + units;
                        } else {
                            mult = String.format(
                                    this.getString(R.string.skysafari_unitsperstep), mult, "");
                        }
                        timeFlowMultiplierBtn.setText(mult);
                    }
                }
            }
            // Keeps the label's selected unit in step with settings even when the multiplier
            // button is absent.
            if (timeFlowTimeLabel != null) {
                timeFlowTimeLabel.setSelectedTimeUnit(timeFlowIndex);
            }
        }
    }

    /**
     * Handles every action button and the multiplier button. Any press leaves real-time mode
     * first, then the action runs, and the toggle group is resynced at the end.
     */
    private class TimeFlowActionListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            Button b = (Button) v;
            b.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            // Every press turns off real time and clears the saved startup direction; the Now
            // branch below turns real time back on.
            if (chartView != null) {
                chartView.settings.setRealTime(false);
                chartView.settings.setTimeFlowSignStartup(FLOW_NONE);
            }
            // Flow buttons toggle: pressing backward while already running backward stops the
            // timer instead of restarting it.
            if (b == timeFlowActionBtns[TIMEFLOW_BACKWARD_INDEX]) {
                if (!isRunningBackward()) {
                    runBackward();
                    startTimeFlowTimer();
                    timeFlowActionGroup.check(R.id.timeflow_flow_back_button);
                } else {
                    stop();
                    stopTimeFlowTimer();
                }
            } else if (b == timeFlowActionBtns[TIMESTEP_BACKWARD_INDEX]) {
                // The step size is refreshed from settings before stepping, so a single step uses
                // the current unit and multiplier.
                setTimeFlowStepSizeDays(currentTimeStepInJulianDays());
                stepBackward();
            } else if (b == timeFlowActionBtns[TIMEFLOW_PAUSE_INDEX]) {
                // Pause clears the sign and stops a running timer.
                stop();
                stopTimeFlowTimer();
            } else if (b == timeFlowActionBtns[TIMEFLOW_NOW_INDEX]) {
                // Stopping and entering real time happen under skyDataLock, so a render never sees
                // the flow stopped but real time still off. The adjustTimeFlowBtns call below then
                // ends in adjustToRealTime, which checks the Now button.
                if (chartView != null) {
                    ChartView.skyDataLock.lock();
                    try {
                        stop();
                        stopTimeFlowTimer();
                        chartView.settings.setRealTime(true);
                    } finally {
                        ChartView.skyDataLock.unlock();
                    }
                }
            } else if (b == timeFlowActionBtns[TIMESTEP_FORWARD_INDEX]) {
                setTimeFlowStepSizeDays(currentTimeStepInJulianDays());
                stepForward();
            } else if (b == timeFlowActionBtns[TIMEFLOW_FORWARD_INDEX]) {
                if (!isRunningForward()) {
                    runForward();
                    startTimeFlowTimer();
                    timeFlowActionGroup.check(R.id.timeflow_flow_forward_button);
                } else {
                    stop();
                    stopTimeFlowTimer();
                }
            } else if (b == timeFlowMultiplierBtn) {
                toggleTimeFlowUnitsView();
            }
            // Runs after every action so the checked button matches the new sign and real-time
            // state.
            adjustTimeFlowBtns();

            // In guide settings the resulting direction is saved as the startup sign, replacing
            // the NONE written at the start of the click.
            if (Settings.isGuideSettings() && chartView != null) {
                chartView.settings.setTimeFlowSignStartup(getTimeFlowSign());
            }
        }
    }
}
