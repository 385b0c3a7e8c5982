/*
 * Shows and edits the date and time held by SkyChart, whose Julian date is the one value every
 * control reads and writes. Each input path builds a Julian date, hands it to setJulianDate, then
 * calls updateTimeLabels, which reads the chart's date back and rewrites every label and field.
 * The input paths are the held plus/minus buttons, the typed fields, the Julian date field, the
 * date picker, the rise/set buttons and the half-second real-time timer. Real-time mode is a
 * Handler loop that reposts itself, started and stopped together with the settings flag. Two
 * flags, updatingFields and textChanged, tell programmatic field writes apart from user edits,
 * which are committed on focus loss or pause.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.tabs.TabLayout;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Allow configuration of time and date, including real-time clock mode, and moving by intervals on time and date.
 */

public class SettingsTimeDateFragment extends CustomTitleFragment implements Constants,
    View.OnClickListener, View.OnTouchListener, View.OnFocusChangeListener, TextWatcher,
    TextView.OnEditorActionListener, DatePicker.OnDateChangedListener {

  /**
   * Used both for the first tick after startRealTime and between later ticks, since the task
   * reposts itself with this delay.
   */
  static final int REAL_TIME_TIMER_DELAY = 500;   // Every half second.

  private ToggleButton adBCBtn;
  private Button dayMinusBtn;
  private Button dayPlusBtn;
  private EditText dayTF;
  private DatePicker datePicker;
  private Button hourMinusBtn;
  private Button hourPlusBtn;
  private EditText hourTF;
  private EditText julianDateTF;
  private View julianDateView;
  private ToggleButton amPMBtn;
  private TextView autoDSTLabel;
  private SwitchCompat autoDSTSwitch;
  private TextView lstLabel;
  private Button minuteMinusBtn;
  private Button minutePlusBtn;
  private EditText minuteTF;
  private Button monthMinusBtn;
  private Button monthPlusBtn;
  private EditText monthTF;
  private Button secondMinusBtn;
  private Button secondPlusBtn;
  private EditText secondTF;
  private Button timeDawnStartButton;
  private Button timeDuskEndButton;
  private Button timeMoonriseButton;
  private Button timeMoonsetButton;
  private Button timeNowButton;
  private Button timeSunriseButton;
  private Button timeSunsetButton;
  private TextView timeLabel;
  private Button yearMinusBtn;
  private Button yearPlusBtn;
  private EditText yearTF;
  private SwitchCompat useActualTimeCheckBox;
  private TextView utcLabel;

  /**
   * Runs realTimeTimerTask on the thread that created it in onCreateView. The task reposts itself
   * each tick, so removing its callbacks is the only way the loop ends.
   */
  private Handler realTimeTimer;
  private Runnable realTimeTimerTask;
  /**
   * Drives repeatTask, which calls handleButtonRepeat, and that method posts repeatTask again.
   */
  private Handler repeatHandler;
  private Runnable repeatTask;
  /**
   * onTouch sets it to 500 before the first step, so the first repeat comes after 500 ms and each
   * later one after 250 ms.
   */
  private int repeatDelay;                // In milliseconds.
  /**
   * The plus/minus button being held. Setting it to null makes any pending repeat return at once,
   * which ends the loop.
   */
  private Button repeatingButton;
  private boolean textChanged;            // True when user has made modifications to the manual time fields.
  private boolean updatingFields;         // True when code is programmatically setting the advanced time fields.
  /**
   * Assigned only in onResume. startRealTime and stopRealTime dereference it.
   */
  private Settings settings;
  private TabLayout tabLayout;
  /**
   * The listener on tabLayout shows one of these two layouts and hides the other.
   */
  private LinearLayout tabOneLl;
  private LinearLayout tabTwoLl;


  // Translate a 'BCE' formatted date so the translated days of the week are properly BCE instead of CE.
  private String fixDateDayName(String defaultDateTime) {
    // Strings without "BC" are returned unchanged. A parse failure is logged and also returns the
    // input unchanged.
    Date jDate;
    try {
      // Check the date string to see if it is marked as BC.
      if (defaultDateTime.contains("BC") ) {
        // Strip the 'BC' before parsing.
        String strippedDateTime = new String(defaultDateTime).replace("BC", "");
        // The stripped string must match this pattern or parse throws. The original string is then
        // returned as is.
        SimpleDateFormat defaultdf = new SimpleDateFormat("EEE MMM d, yyyy HH:mm:ss a");
        jDate = defaultdf.parse(strippedDateTime);
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTime(jDate);
        // Forcing the BC era makes the calendar work out the weekday for the BCE year, not for the
        // CE year of the same number.
        calendar.set(GregorianCalendar.ERA, GregorianCalendar.BC);
        SimpleDateFormat dateFmtDayName = new SimpleDateFormat("EEE");
        String localDayName = dateFmtDayName.format(calendar.getTime());
        // Replaces the first three characters with the locale's short day name and keeps the rest
        // of the original text.
        defaultDateTime = localDayName + defaultDateTime.substring(3);
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return defaultDateTime;
  }


  // Handle repeating the hour/minute/second/etc add / subtract actions.
  private void handleButtonRepeat() {
    // onTouch clears repeatingButton on release or drag-out, so a repeat already posted does
    // nothing and is not reposted.
    if (repeatingButton == null)
      return;
    // When the switch was on, unchecking it fires its listener, which re-enters stopRealTime
    // through toggleRealTime. The nested setChecked(false) changes nothing, so the re-entry stops
    // there.
    stopRealTime();
    if (useActualTimeCheckBox.isChecked()) {
      useActualTimeCheckBox.setChecked(false);
      toggleRealTime(false);
    }
    // A field that does not parse counts as 1 (see parseIntFrom). A blank day field therefore acts
    // as day 1.
    long theYear = parseIntFrom(yearTF);
    short theMonth = (short) parseIntFrom(monthTF);
    double theDay = parseIntFrom(dayTF);
    int theHour = (short) parseIntFrom(hourTF);
    short theMinute = (short) parseIntFrom(minuteTF);
    double theSecond = parseIntFrom(secondTF);
    boolean theAMPM = amPMBtn.isChecked();
    // Converts 12-hour to 24-hour, with a checked amPMBtn meaning PM. For example, 12 AM becomes
    // 0, 3 PM becomes 15 and 12 PM stays 12.
    if (!theAMPM && theHour == 12)
      theHour = (short) (theHour - 12);
    else if (theAMPM && theHour != 12)
      theHour = (short) (theHour + 12);
    boolean theADBC = adBCBtn.isChecked();
    // A checked adBCBtn means AD. A BC year becomes an astronomical year, so 1 BC becomes 0 and 44
    // BC becomes -43.
    if (!theADBC)                                   // BC.
      theYear = 1 - theYear;
    // Exactly one field moves by one, with no range check here. For example, month 12 plus one is
    // handed to AADateTimeToJD as 13.
    if (repeatingButton == yearPlusBtn)
      theYear++;
    else if (repeatingButton == yearMinusBtn)
      theYear--;
    else if (repeatingButton == monthPlusBtn)
      theMonth++;
    else if (repeatingButton == monthMinusBtn)
      theMonth--;
    else if (repeatingButton == dayPlusBtn)
      theDay++;
    else if (repeatingButton == dayMinusBtn)
      theDay--;
    else if (repeatingButton == hourPlusBtn)
      theHour++;
    else if (repeatingButton == hourMinusBtn)
      theHour--;
    else if (repeatingButton == minutePlusBtn)
      theMinute++;
    else if (repeatingButton == minuteMinusBtn)
      theMinute--;
    else if (repeatingButton == secondPlusBtn)
      theSecond++;
    else if (repeatingButton == secondMinusBtn)
      theSecond--;
    // Check timezone / DST.
    final boolean isDst = SkyChart.isDaylightTime();
    // The zone offset is in days, so daylight time adds one hour as 1/24.
    double zoneHours = (isDst ? +1.0/24.0 : 0.0);
    double timeZone = SkyChart.getTimeZone() + zoneHours;
    double julianDate = AstroLib.AADateTimeToJD(theYear, theMonth, theDay, (short) theHour, theMinute, theSecond, timeZone);
    setJulianDate(julianDate);
    updateTimeLabels();
    // Run this again after a shorter delay.
    repeatHandler.postDelayed(repeatTask, repeatDelay);
    repeatDelay = 250;
  }


  /**
   * Integer.parseInt accepts an optional sign, so "-5" parses. Empty or non-numeric text gives 1
   * and does not throw.
   */
  private int parseIntFrom(EditText textField) {
    int parsedValue;
    try {
      parsedValue = Integer.parseInt(textField.getText().toString());
    } catch (NumberFormatException e) {
      parsedValue = 1;
    }
    return parsedValue;
  }


  /**
   * Every date change passes through here to reach the sky chart, the telescope and the main
   * settings screen. It does not refresh this fragment's labels, so callers follow it with
   * updateTimeLabels.
   */
  private void setJulianDate(double julianDate) {
    SkyChart.setJulianDate(julianDate);
    Telescope.setJulianDate(julianDate);
    SettingsMainFragment.updateIfNeeded();
  }


  // Enable Real Time mode.
  private void startRealTime() {
    // If the switch was off, checking it fires its listener and runs toggleRealTime(true), which
    // also sets the chart to the system clock.
    useActualTimeCheckBox.setChecked(true);
    settings.setRealTime(true);
    updateTimeLabels();
    // Labels are refreshed right away. The first clock tick comes REAL_TIME_TIMER_DELAY later.
    realTimeTimer.postDelayed(realTimeTimerTask, REAL_TIME_TIMER_DELAY);
  }


  // Disable Real Time mode.
  private void stopRealTime() {
    useActualTimeCheckBox.setChecked(false);
    settings.setRealTime(false);
    // Removes every pending post of the task, so the self-reposting loop stops.
    realTimeTimer.removeCallbacks(realTimeTimerTask);
  }


  /**
   * Rebuilds the Julian date from the six fields and the two toggles, using the same conversions
   * as handleButtonRepeat but with no step.
   */
  private void timeChangedViaAdvancedFields() {
    if (useActualTimeCheckBox.isChecked()) {
      useActualTimeCheckBox.setChecked(false);
      toggleRealTime(false);
    }
    final long theYear = parseIntFrom(yearTF);
    final short theMonth = (short) parseIntFrom(monthTF);
    final double theDay = parseIntFrom(dayTF);
    int theHour = (short) parseIntFrom(hourTF);
    final short theMinute = (short) parseIntFrom(minuteTF);
    final double theSecond = parseIntFrom(secondTF);
    boolean theAMPM = amPMBtn.isChecked();
    if (!theAMPM && theHour == 12)
      theHour = (short) (theHour  - 12);
    else if (theAMPM && theHour != 12)
      theHour = (short) (theHour  + 12);
    final double timeZone = (SkyChart.isDaylightTime() ? +1.0/24.0 : 0.0) + SkyChart.getTimeZone();
    // Swap around signs if set to BC.
    boolean theADBC = adBCBtn.isChecked();
    // Astronomical year numbering, as in handleButtonRepeat: 1 BC becomes year 0.
    final long zYear = (!theADBC ? 1 - theYear : theYear);
    final double julianDate = AstroLib.AADateTimeToJD(zYear, theMonth, theDay, (short) theHour, theMinute, theSecond, timeZone);
    setJulianDate(julianDate);
    // Rewrites the fields with normalized values while updatingFields is set, so those writes
    // leave textChanged alone.
    updateTimeLabels();
    // Clears the pending-edit flag so that onPause and later commits do not apply the same text
    // again.
    textChanged = false;
  }


  // Toggle Real Time mode.
  private void toggleRealTime(boolean onOff) {
    if (onOff) {
      startRealTime();
      // The clock's UTC is applied at once, so the display does not show the old date until the
      // first tick.
      final double julianDate = AstroLib.AACurrentUTC();      // Get the current date / time from the system clock.
      setJulianDate(julianDate);                              // Loads the telescope's and sky chart's date.
    } else {
        stopRealTime();
    }
    // Called again after setJulianDate has already called it, so the main screen also sees the
    // real-time flag change.
    SettingsMainFragment.updateIfNeeded();
  }


  /**
   * Works the reverse way from timeChangedViaAdvancedFields: it turns the chart's Julian date into
   * local calendar fields.
   */
  private void updateAdvancedFields() {
    // Marks the setText calls below as programmatic so that onTextChanged does not set
    // textChanged.
    updatingFields = true;
    final double julianDate = SkyChart.getJulianDate();
    final double timeZone = SkyChart.getTimeZone();
    // Daylight time is judged at the chart's Julian date using the chart's DST rule, not at the
    // current clock time.
    final double zoneHours = (AstroLib.AADaylightSavingsTime(julianDate, timeZone,
        (short) SkyChart.getDaylightTimeRule()) ? + 1.0/24.0 : 0.0);
    DateTime dateTime = AstroLib.AAJDToDateTime(julianDate, timeZone + zoneHours);
    long theYear = dateTime.year;
    short theMonth = dateTime.month;
    double theDay = dateTime.day;
    int theHour = dateTime.hour;
    short theMinute = dateTime.minute;
    double theSecond = dateTime.second;
    // Use minute boundaries if within half a second of the next minute.
    final double HALF_SECOND_IN_DAYS = 0.5/86400.0;
    // Stops flooring from showing a minute early. For example, 10:14:59.7 would show as 10:14:59,
    // but converting again half a second later gives 10:15:00.2, shown as 10:15:00, with the day,
    // month and year carried over the same way.
    if (theSecond > 59.5) {
      dateTime = AstroLib.AAJDToDateTime(julianDate + HALF_SECOND_IN_DAYS, timeZone + zoneHours);
      theYear = dateTime.year;
      theMonth = dateTime.month;
      theDay = dateTime.day;
      theHour = dateTime.hour;
      theMinute = dateTime.minute;
      theSecond = dateTime.second;
    }
    // The day comes back with a fraction. Only the whole day is shown.
    theDay = Math.floor(theDay);
    // Astronomical year 0 shows as 1 BC and -43 as 44 BC, with adBCBtn unchecked. Years of 1 and
    // above check it for AD.
    if (theYear <= 0){                          // Swap around signs if it is BC.
      adBCBtn.setChecked(false);
      theYear = 1 - theYear;
    } else
      adBCBtn.setChecked(true);
    yearTF.setText(String.format("%d", theYear));
    monthTF.setText(String.format("%d", theMonth));
    dayTF.setText(String.format("%.0f", theDay));
    // Converts 24-hour to 12-hour with a checked amPMBtn meaning PM. For example, 0 shows as 12
    // AM, 12 as 12 PM and 13 as 1 PM.
    boolean isAM = (theHour < 12);
    amPMBtn.setChecked(!isAM);
    if (isAM && theHour == 0)
      theHour += 12;
    else if (theHour > 12 )
      theHour -= 12;
    // Seconds are floored so that the %.0f format cannot round 59.6 up to 60.
    theSecond = Math.floor(theSecond);
    hourTF.setText(String.format("%d", (short) theHour));
    minuteTF.setText(String.format("%d", theMinute));
    secondTF.setText(String.format("%.0f", theSecond));
    // Julian date.
    julianDateTF.setText(String.format("%.6f", SkyChart.getJulianDate()));
    // Universal time.
    String defaultClockDateTime = SkyChart.formatUniversalDateTime();   // UTC date & time.
    // The UTC string gets the same BCE weekday correction as the local time label.
    defaultClockDateTime = fixDateDayName(defaultClockDateTime);
    final String universalFormatter = getString(R.string.SettingsDateTimeFragmentUniversalTimeLabel);
    utcLabel.setText(String.format("%s%s", universalFormatter, defaultClockDateTime));
    updatingFields = false;
  }


  /**
   * The label stays blank when automatic daylight time is off.
   */
  private void updateDSTLabel() {
    if (autoDSTSwitch.isChecked()) {
      autoDSTLabel.setText(getString(SkyChart.isDaylightTime() ? R.string.generic_daylightsavingtime
          : R.string.generic_standardtime));
    } else
      autoDSTLabel.setText("");
  }


  // Update Local Sidereal Time.
  private void updateLSTLabel() {
    // The sidereal time is in radians and is turned into hours, minutes and seconds.
    final double currentSiderealTime = SkyChart.getSiderealTime();
    // Equals 12/π, about 3.8197, so π/2 radians becomes 6.0 hours.
    final double RADIANS_TO_HOURS = 3.8197186342064526;
    double theHour = currentSiderealTime * RADIANS_TO_HOURS;    // 12.0 / Math.PI.
    // Splits off each whole unit in turn. For example, 6.5125 h gives 6 h, then 0.5125 × 60 =
    // 30.75 gives 30 min, then 0.75 × 60 = 45.0 s.
    int iHour = (int) Math.floor(theHour);
    double theMinute =  (theHour - iHour) * 60.0;
    int iMinute = (int) Math.floor(theMinute);
    double theSecond = (theMinute - iMinute) * 60.0;
    // Display.
    final String currentFormatter = getString(R.string.SettingsTimeDateFragmentLSTLabel);
    // Seconds are passed as a double, so the localized format string sets how precise they appear.
    lstLabel.setText(String.format(currentFormatter, iHour, iMinute, theSecond));
  }


  /**
   * Everything here reads SkyChart's current Julian date, so it must run after setJulianDate.
   */
  private void updateTimeLabels() {
    // Update local time.
    String defaultTimeString = SkyChart.formatLocalDateTime(SkyChart.getJulianDate());
    defaultTimeString = fixDateDayName(defaultTimeString);
    timeLabel.setText(defaultTimeString);
    updateLSTLabel();
    updateDSTLabel();
    updateAdvancedFields();
  }


  @Override
  public void afterTextChanged(Editable editable) {}


  @Override
  public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}


  @Override
  public void onClick(View v) {
    // Flipping AM/PM or AD/BC takes effect at once, using whatever the six fields hold.
    if (v == adBCBtn || v == amPMBtn) {
      timeChangedViaAdvancedFields();
    }
    else if (v == timeNowButton) {
      // Stops real time first so a clock tick cannot overwrite the date that is chosen here.
      stopRealTime();
      final double julianDate = AstroLib.AACurrentUTC();
      setJulianDate(julianDate);
      updateTimeLabels();
    }
    else if (v == timeSunsetButton) {
      stopRealTime();
      final int planetSun = 0;
      final short SET = 1;
      // Looks up the next event from the sun/moon id, the rise or set direction and the horizon
      // value, and returns a Julian date.
      double newJulianDate = Utility.getRiseSetTime(planetSun, SET, 0.0);
      // An infinite result means no event was found. The chart date then stays the same, and the
      // labels are still refreshed.
      if (Double.isInfinite(newJulianDate))
        Toast.makeText(getActivity().getBaseContext(), getString(R.string.SettingsTimeDateFragmentNoEventPopup),
            Toast.LENGTH_LONG).show();
      else
        setJulianDate(newJulianDate);
      updateTimeLabels();
    }
    else if (v == timeSunriseButton) {
      stopRealTime();
      final int planetSun = 0;
      final short RISE = -1;
      double newJulianDate = Utility.getRiseSetTime(planetSun, RISE, 0.0);
      if (Double.isInfinite(newJulianDate))
        Toast.makeText(getActivity().getBaseContext(), getString(R.string.SettingsTimeDateFragmentNoEventPopup),
            Toast.LENGTH_LONG).show();
      else
        setJulianDate(newJulianDate);
      updateTimeLabels();
    }
    else if (v == timeMoonsetButton) {
      stopRealTime();
      final int planetMoon = 301;
      final short SET = 1;
      // Same lookup as the sunset case, but with the moon's id.
      double newJulianDate = Utility.getRiseSetTime(planetMoon, SET, 0.0);
      if (Double.isInfinite(newJulianDate))
        Toast.makeText(getActivity().getBaseContext(), getString(R.string.SettingsTimeDateFragmentNoEventPopup),
            Toast.LENGTH_LONG).show();
      else
        setJulianDate(newJulianDate);
      updateTimeLabels();
    }
    else if (v == timeMoonriseButton) {
      stopRealTime();
      final int planetMoon = 301;
      final short RISE = -1;
      double newJulianDate = Utility.getRiseSetTime(planetMoon, RISE, 0.0);
      if (Double.isInfinite(newJulianDate))
        Toast.makeText(getActivity().getBaseContext(), getString(R.string.SettingsTimeDateFragmentNoEventPopup),
            Toast.LENGTH_LONG).show();
      else
        setJulianDate(newJulianDate);
      updateTimeLabels();
    }
    else if (v == timeDuskEndButton) {
      stopRealTime();
      final int planetNote = 0;
      final short DUSK = 1;
      // Same body id as the sun cases, but with this non-zero horizon value in place of 0.0.
      double horizon = -1080.0;
      double newJulianDate = Utility.getRiseSetTime(planetNote, DUSK, horizon);
      if (Double.isInfinite(newJulianDate))
        Toast.makeText(getActivity().getBaseContext(), getString(R.string.SettingsTimeDateFragmentNoEventPopup),
            Toast.LENGTH_LONG).show();
      else
        setJulianDate(newJulianDate);
      updateTimeLabels();
    }
    else if (v == timeDawnStartButton) {
      stopRealTime();
      final int planetNote = 0;
      final short DAWN = -1;
      double horizon = -1080.0;
      double newJulianDate = Utility.getRiseSetTime(planetNote, DAWN, horizon);
      if (Double.isInfinite(newJulianDate))
        Toast.makeText(getActivity().getBaseContext(), getString(R.string.SettingsTimeDateFragmentNoEventPopup),
            Toast.LENGTH_LONG).show();
      else
        setJulianDate(newJulianDate);
      updateTimeLabels();
    }
    else if (v == yearTF || v == monthTF || v == dayTF ||
        v == hourTF || v == minuteTF || v == secondTF) {
      EditText textField = (EditText) v;
      // Selects the whole field so that typing replaces the old value.
      textField.selectAll();
    }
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Give help subclass the name of the appropriate documentation file.
    helpFilename = "Date & Time.html";
    // Inflate the layout for this fragment.
    mainView = inflater.inflate(R.layout.settings_timedate, container, false);
    // The custom action bar title.
    installCustomTitle(getString(R.string.settings_opt_datetime));
    // Background processing.
    realTimeTimer = new Handler();
    // Runs on the main thread through realTimeTimer. Each run reads the system clock, refreshes
    // the display and reposts itself.
    realTimeTimerTask = new Runnable() {
      public void run() {
        // Update the date / time from the system clock and refresh the on-screen display.
        double julianDate = AstroLib.AACurrentUTC();    // Get the current date / time from the system clock.
        setJulianDate(julianDate);
        updateTimeLabels();
        // Ask to be run again after the specified delay.
        realTimeTimer.postDelayed(this, REAL_TIME_TIMER_DELAY);
      }
    };
    // Visual elements.
    tabLayout = mainView.findViewById(R.id.tabLayout);
    tabOneLl = mainView.findViewById(R.id.taboneLl);
    tabTwoLl = mainView.findViewById(R.id.tabtwoLl);
    timeLabel = mainView.findViewById(R.id.settingsTimeDate_timeLabel);
    autoDSTLabel = mainView.findViewById(R.id.settingsTimeDate_autoDSTLabel);
    julianDateView = mainView.findViewById(R.id.settingsTimeDate_julianDateView);
    timeNowButton = mainView.findViewById(R.id.settingsTimeDate_timeNow);
    timeSunsetButton = mainView.findViewById(R.id.settingsTimeDate_timeSunset);
    timeSunriseButton = mainView.findViewById(R.id.settingsTimeDate_timeSunrise);
    timeMoonsetButton = mainView.findViewById(R.id.settingsTimeDate_timeMoonset);
    timeMoonriseButton = mainView.findViewById(R.id.settingsTimeDate_timeMoonrise);
    timeDuskEndButton = mainView.findViewById(R.id.settingsTimeDate_timeDuskEnd);
    timeDawnStartButton = mainView.findViewById(R.id.settingsTimeDate_timeDawnStart);
    yearTF = mainView.findViewById(R.id.settingsTimeDate_advancedTimeYearTF);
    monthTF = mainView.findViewById(R.id.settingsTimeDate_advancedTimeMonthTF);
    dayTF = mainView.findViewById(R.id.settingsTimeDate_advancedTimeDayTF);
    hourTF = mainView.findViewById(R.id.settingsTimeDate_advancedTimeHourTF);
    minuteTF = mainView.findViewById(R.id.settingsTimeDate_advancedTimeMinuteTF);
    secondTF = mainView.findViewById(R.id.settingsTimeDate_advancedTimeSecondTF);
    amPMBtn = mainView.findViewById(R.id.settingsTimeDate_advancedTimeAMPMBtn);
    adBCBtn = mainView.findViewById(R.id.settingsTimeDate_advancedTimeADBCBtn);
    julianDateTF = mainView.findViewById(R.id.settingsTimeDate_julianDateTF);
    utcLabel = mainView.findViewById(R.id.settingsTimeDate_UTC);
    // Sub-elements.
    View subView = mainView.findViewById(R.id.settingsTimeDate_YearBtns);
    // Each sub-layout reuses the same plus/minus ids, so the lookup has to be scoped to its
    // container.
    yearPlusBtn = subView.findViewById(R.id.advancedTime_PlusBtn);
    yearMinusBtn = subView.findViewById(R.id.advancedTime_MinusBtn);
    subView = mainView.findViewById(R.id.settingsTimeDate_MonthBtns);
    monthPlusBtn = subView.findViewById(R.id.advancedTime_PlusBtn);
    monthMinusBtn = subView.findViewById(R.id.advancedTime_MinusBtn);
    subView = mainView.findViewById(R.id.settingsTimeDate_DayBtns);
    dayPlusBtn = subView.findViewById(R.id.advancedTime_PlusBtn);
    dayMinusBtn = subView.findViewById(R.id.advancedTime_MinusBtn);
    subView = mainView.findViewById(R.id.settingsTimeDate_HourBtns);
    hourPlusBtn = subView.findViewById(R.id.advancedTime_PlusBtn);
    hourMinusBtn = subView.findViewById(R.id.advancedTime_MinusBtn);
    subView = mainView.findViewById(R.id.settingsTimeDate_MinuteBtns);
    minutePlusBtn = subView.findViewById(R.id.advancedTime_PlusBtn);
    minuteMinusBtn = subView.findViewById(R.id.advancedTime_MinusBtn);
    subView = mainView.findViewById(R.id.settingsTimeDate_SecondBtns);
    secondPlusBtn = subView.findViewById(R.id.advancedTime_PlusBtn);
    secondMinusBtn = subView.findViewById(R.id.advancedTime_MinusBtn);
    useActualTimeCheckBox = mainView.findViewById(R.id.settingsTimeDate_useActualTime);
    autoDSTSwitch = mainView.findViewById(R.id.settingsTimeDate_autoDST);
    lstLabel = mainView.findViewById(R.id.settingsTimeDate_localSiderealTime);
    datePicker = mainView.findViewById(R.id.settingsTimeDate_datePicker);
    // These variants hide the sidereal time, UTC and Julian date displays.
    if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL) {
      lstLabel.setVisibility(View.GONE);
      utcLabel.setVisibility(View.GONE);
      julianDateView.setVisibility(View.GONE);
    }
    if (SkySafariApp.CELESTRON_ORIGIN) {
      // Hide advanced date & time screen.
      mainView.findViewById(R.id.settingsDateTime_tabLayoutHolder).setVisibility(View.GONE);
      datePicker.setVisibility(View.GONE);
      useActualTimeCheckBox.setVisibility(View.GONE);
      timeNowButton.setVisibility(View.GONE);
      timeSunsetButton.setVisibility(View.GONE);
      timeSunriseButton.setVisibility(View.GONE);
      timeMoonsetButton.setVisibility(View.GONE);
      timeMoonriseButton.setVisibility(View.GONE);
      timeDuskEndButton.setVisibility(View.GONE);
      timeDawnStartButton.setVisibility(View.GONE);
    }
    // Listeners.
    timeNowButton.setOnClickListener(this);
    timeSunsetButton.setOnClickListener(this);
    timeSunriseButton.setOnClickListener(this);
    timeMoonsetButton.setOnClickListener(this);
    timeMoonriseButton.setOnClickListener(this);
    timeDuskEndButton.setOnClickListener(this);
    timeDawnStartButton.setOnClickListener(this);
    amPMBtn.setOnClickListener(this);
    adBCBtn.setOnClickListener(this);
    // The plus/minus buttons use touch rather than click so that holding a button can repeat.
    yearPlusBtn.setOnTouchListener(this);
    yearMinusBtn.setOnTouchListener(this);
    monthPlusBtn.setOnTouchListener(this);
    monthMinusBtn.setOnTouchListener(this);
    dayPlusBtn.setOnTouchListener(this);
    dayMinusBtn.setOnTouchListener(this);
    hourPlusBtn.setOnTouchListener(this);
    hourMinusBtn.setOnTouchListener(this);
    minutePlusBtn.setOnTouchListener(this);
    minuteMinusBtn.setOnTouchListener(this);
    secondPlusBtn.setOnTouchListener(this);
    secondMinusBtn.setOnTouchListener(this);
    // Losing focus commits an edit (see onFocusChange). Gaining focus stops real time.
    yearTF.setOnFocusChangeListener(this);
    monthTF.setOnFocusChangeListener(this);
    dayTF.setOnFocusChangeListener(this);
    hourTF.setOnFocusChangeListener(this);
    minuteTF.setOnFocusChangeListener(this);
    secondTF.setOnFocusChangeListener(this);
    julianDateTF.setOnFocusChangeListener(this);
    // The watcher marks user edits through onTextChanged. Writes inside updateAdvancedFields are
    // ignored.
    yearTF.addTextChangedListener(this);
    monthTF.addTextChangedListener(this);
    dayTF.addTextChangedListener(this);
    hourTF.addTextChangedListener(this);
    minuteTF.addTextChangedListener(this);
    secondTF.addTextChangedListener(this);
    julianDateTF.addTextChangedListener(this);
    // The Done key on the Julian date field commits it through onEditorAction.
    julianDateTF.setOnEditorActionListener(this);
    // Date / time tabs.
    tabLayout.addTab(tabLayout.newTab().setText(R.string.time_and_date));
    // The advanced tab exists only outside these two variants. With a single tab, tabTwoLl is
    // never shown by the listener.
    if (!SkySafariApp.CELESTRON_ORIGIN && !SkySafariApp.SKY_PORTAL)
      tabLayout.addTab(tabLayout.newTab().setText(R.string.advanced));
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        // Hide any active IME.
        if (tabLayout.getSelectedTabPosition() == 0) {
          // Hides the soft keyboard before going back to the first tab, so it does not stay open
          // over the hidden fields.
          View v = tabTwoLl.getRootView().findFocus();
          if (v != null) {
            InputMethodManager imm =
                (InputMethodManager) SkySafariActivity.currentInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
          }
          tabTwoLl.setVisibility(View.GONE);
          tabOneLl.setVisibility(View.VISIBLE);
        }
        else {
          tabOneLl.setVisibility(View.GONE);
          tabTwoLl.setVisibility(View.VISIBLE);
        }
      }
      @Override
      public void onTabUnselected(TabLayout.Tab tab) {}
      @Override
      public void onTabReselected(TabLayout.Tab tab) {}
    });
    // If Celestron Origin, real-time toggle is not hooked up.
    if (!SkySafariApp.CELESTRON_ORIGIN) {
      // Without this listener, changing the switch does not start or stop the clock.
      useActualTimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          toggleRealTime(isChecked);
        }
      });
    }
    autoDSTSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The local time shifts when daylight time turns on or off, so every label and field is
        // redrawn.
        SkyChart.doAutoDaylightTime(isChecked);
        updateDSTLabel();
        updateTimeLabels();             // Adjust for daylight / standard time change.
      }
    });
    // Used to handle repeat behavior on the +/- buttons.
    repeatHandler = new Handler();
    // Its only job is to call handleButtonRepeat, which reposts it.
    repeatTask = new Runnable() {
      @Override
      public void run() {
        handleButtonRepeat();
      }
    };

    // Hide the date picker's header view.
    if (datePicker.getChildAt(0) instanceof ViewGroup)
      ((ViewGroup)datePicker.getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
    // The picker starts at the current local date from the system clock, not at the chart's date.
    DateTime dateTime = Utility.convertJDToDateTime(AstroLib.AACurrentUTC(), null);  // Local time.
    // DatePicker months are zero-based, hence month - 1. Passing this routes later changes to
    // onDateChanged.
    datePicker.init((int) dateTime.year, dateTime.month - 1, (int) dateTime.day, this);

    return mainView;
  }


  @Override
  public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
      // Takes the picker's date with the hour, minute and second from the fields. Picker months
      // are zero-based, hence month + 1 below.
      stopRealTime();
      // Convert the 12-hour field to a 24-hour value.
      int theHour = (short) parseIntFrom(hourTF);
      boolean theAMPM = amPMBtn.isChecked();
      if (!theAMPM && theHour == 12)
          theHour = (short) (theHour - 12);
      else if (theAMPM && theHour != 12)
          theHour = (short) (theHour + 12);
      // The time zone comes from Utility.getAdjustedTimeZone at the current clock time, not from
      // SkyChart's zone and DST flag.
      double julianDate = AstroLib.AADateTimeToJD(year, (short) (month + 1), dayOfMonth, (short) theHour,
              (short) parseIntFrom(minuteTF), parseIntFrom(secondTF), Utility.getAdjustedTimeZone(AstroLib.AACurrentUTC(), null));
      setJulianDate(julianDate);
      updateTimeLabels();
  }


  @Override
  public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
      // The text is parsed with the default locale's NumberFormat, so the decimal separator
      // follows the locale. Text that does not parse is logged and the date stays the same.
      if (actionId == EditorInfo.IME_ACTION_DONE) {
          try {
              setJulianDate(NumberFormat.getInstance().parse(julianDateTF.getText().toString()).doubleValue());
              updateTimeLabels();
              textChanged = false;
          }
          catch (ParseException e) {
              e.printStackTrace();
          }
          // Returns false in both branches, so the action is not consumed and the default Done
          // handling still runs.
          return false;
      }
      return false;
  }


  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    // Losing focus commits the field. The Julian date field is parsed on its own, and any other
    // field rebuilds the date from all six date fields.
    if (!hasFocus){
      if (v == julianDateTF) {
          try {
              setJulianDate(NumberFormat.getInstance().parse(julianDateTF.getText().toString()).doubleValue());
              updateTimeLabels();
              textChanged = false;
          }
          catch (ParseException e) {
              e.printStackTrace();
          }
          return;
      }
      timeChangedViaAdvancedFields();
    } else {
      // Stops the clock so that ticks do not overwrite a field while it is being edited.
      stopRealTime();
    }
  }


  @Override
  public void onPause() {
    super.onPause();
    // Commits edits that were typed but not yet applied by a focus change or the Done key.
    if (textChanged)
      timeChangedViaAdvancedFields();
    // Only stops the ticking. The real-time setting is kept, so onResume restarts the clock if it
    // was on.
    realTimeTimer.removeCallbacks(realTimeTimerTask);
  }


  @Override
  public void onResume() {
     super.onResume();

      // Must be assigned before the start/stop calls below, because both call
      // settings.setRealTime.
      settings = SkySafariActivity.currentInstance.settings;
      // Real-time clock.
      if (settings.isRealTime())
          startRealTime();
      else
          stopRealTime();

    updateTimeLabels();
    // If the state changes, its listener also pushes the value to SkyChart and redraws.
    autoDSTSwitch.setChecked(SkyChart.doAutoDaylightTime());
    if (autoDSTSwitch.isChecked()) {
        autoDSTLabel.setText(getString(SkyChart.isDaylightTime() ? R.string.generic_daylightsavingtime
                : R.string.generic_standardtime));
        }
    else
        autoDSTLabel.setText("");
  }


  @Override
  public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    // Only user typing counts. Writes made by updateAdvancedFields are skipped.
    if (!updatingFields)
      textChanged = true;
  }


  @Override
  public boolean onTouch(View v, MotionEvent event) {
    int actionType = event.getAction();
    if (actionType == MotionEvent.ACTION_DOWN) {
      // On press, any pending repeat is cancelled and one step runs at once. Later steps follow
      // with repeatDelay.
      v.invalidate();
      repeatHandler.removeCallbacks(repeatTask);
      repeatingButton = (Button) v;
      repeatDelay = 500;
      repeatTask.run();
    }
    else if (actionType == MotionEvent.ACTION_UP || actionType == MotionEvent.ACTION_CANCEL) {
      // Releasing or cancelling ends the loop. Clearing the button also stops a step that is
      // already posted.
      repeatHandler.removeCallbacks(repeatTask);
      repeatingButton = null;
    }
    else if (actionType == MotionEvent.ACTION_MOVE) {
      final int x = (int) event.getX();
      final int y = (int) event.getY();
      // Dragging outside the button's bounds ends the repeat, as a release would.
      if (x < 0 || y < 0 || x > v.getWidth() || y > v.getHeight()) {
        repeatHandler.removeCallbacks(repeatTask);
        repeatingButton = null;
      }
    }
    return false;   // False lets onClick fire as well.
  }

}
