/*
 * Lets the user set the planner's observing window to tonight, to any date, or to a specific begin
 * and end range edited with inline date and time pickers. beginJD and endJD hold the range as
 * Julian dates, and positive and negative infinity mean no range; tonight's defaults replace any
 * infinite value before it is shown or edited. Each begin or end button records which endpoint is
 * being edited, and the picker callbacks rewrite that endpoint, normalize the pair and relabel the
 * buttons. The choice is written back to planner only in onDestroy, so planner must be set before
 * the fragment is destroyed.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

public class PlannerTimeSettingsFragment
		extends CustomTitleFragment
		implements View.OnClickListener, TimePicker.OnTimeChangedListener,
		DatePicker.OnDateChangedListener
{
	private SSRadioButton tonightRB;
	private SSRadioButton anyDateRB;
	private SSRadioButton specificTimeRangeRB;
	private View specificTimeControls;
	private SSButton specificDateBeginBtn;
	private SSButton specificTimeBeginBtn;
	private SSButton specificDateEndBtn;
	private SSButton specificTimeEndBtn;
	private DatePicker datePicker;
	private TimePicker timePicker;

	public PlannerFragment	planner;

	/**
	 * These defaults are the "any date" sentinels; updateUIToMatchParams treats an infinite
	 * endpoint as no specific range, but only after checking useTonightAsDateRange.
	 */
	public double	beginJD = Double.POSITIVE_INFINITY, endJD = Double.NEGATIVE_INFINITY;
	public boolean 	useTonightAsDateRange = true;

	/**
	 * Selects which endpoint the pickers load and their change callbacks overwrite; the four
	 * begin/end buttons set it before a picker is shown.
	 */
	private boolean	doingBeginDateTime = true;
	/**
	 * Raised while setDateAndTimePickersTo updates the pickers, so change callbacks fired by those
	 * updates don't overwrite beginJD or endJD.
	 */
	private boolean	tempIgnoreDateTimeChangedEvents = false;

	private void rectifyTimes ()
	{
		// Drop the fractional part of the day from both begin and end times.
		double 		tzHours = Utility.getAdjustedTimeZone();
		DateTime	beginDateTime = AstroLib.AAJDToDateTime(beginJD, tzHours);
		DateTime	endDateTime = AstroLib.AAJDToDateTime(endJD, tzHours);

		beginDateTime.day = Math.floor(beginDateTime.day);
		beginJD = AstroLib.AADateTimeToJD(beginDateTime.year, beginDateTime.month, beginDateTime.day, beginDateTime.hour,
											beginDateTime.minute, beginDateTime.second, tzHours);

		endDateTime.day = Math.floor(endDateTime.day);
		endJD = AstroLib.AADateTimeToJD(endDateTime.year, endDateTime.month, endDateTime.day, endDateTime.hour,
										endDateTime.minute, endDateTime.second, tzHours);

		// Keeps end after begin by moving end one day later: begin 22:00 and end 02:00 on the same
		// date gives end 02:00 on the following date.
		if (endJD < beginJD)
			endJD = endJD + 1.0;
	}

	private void setDateAndTimePickersTo (double julianDate)
	{
		DateTime dateTime = Utility.convertJDToDateTime(julianDate);

		tempIgnoreDateTimeChangedEvents = true;

		timePicker.setCurrentHour(new Integer ((int)dateTime.hour));
		timePicker.setCurrentMinute(new Integer ((int)dateTime.minute));
		timePicker.setOnTimeChangedListener(this);
		String timeFormat = SkyChart.getLocalTimeFormat();
		// Shows the 24-hour view when the local time format has no "%p" AM/PM field.
		timePicker.setIs24HourView(!timeFormat.contains("%p"));

		// DatePicker months run from 0 to 11, so the 1-based month is reduced by one.
		datePicker.init((int)dateTime.year, ((int)dateTime.month) - 1, (int)dateTime.day, this);

		tempIgnoreDateTimeChangedEvents = false;
	}

	private void setSearchTimeBeginEnd (View view)
	{
		// Opens a date dialog that starts at the chart's current Julian date.
		double 	jd = SkyChart.getJulianDate();

		DateTimeDialogHelper.showDateDialog(getActivity(), R.string.generic_date, jd, null, this, null);
	}

	private void showDatePicker ()
	{
		timePicker.setVisibility(View.GONE);
		datePicker.setVisibility(View.VISIBLE);

		// Tonight's default start and end fill in any unset endpoint, so the picker always gets a
		// finite date to show.
		if (Double.isInfinite(beginJD))
			beginJD = PlannerFragment.getDefaultTonightStartJD();

		if (Double.isInfinite(endJD))
			endJD = PlannerFragment.getDefaultTonightEndJD();

		if (doingBeginDateTime)
			setDateAndTimePickersTo(beginJD);
		else
			setDateAndTimePickersTo(endJD);
	}

	private void showTimePicker ()
	{
		datePicker.setVisibility(View.GONE);
		timePicker.setVisibility(View.VISIBLE);

		if (Double.isInfinite(beginJD))
			beginJD = PlannerFragment.getDefaultTonightStartJD();

		if (Double.isInfinite(endJD))
			endJD = PlannerFragment.getDefaultTonightEndJD();

		if (doingBeginDateTime)
			setDateAndTimePickersTo(beginJD);
		else
			setDateAndTimePickersTo(endJD);
	}

	private void updateTimeSearchBtns ()
	{
		String	timeFormat = SkyChart.getLocalTimeFormat();
		String	dateFormat = SkyChart.getLocalDateFormat();
		boolean	using12HrTime = true;

		// 12-hour labels use "%I:%M %p" and 24-hour labels use "%H:%M", chosen by whether the
		// local format contains "%p"; dates keep the local date format.
		if (!timeFormat.contains("%p"))
		{
			using12HrTime = false;
			timeFormat = "%H:%M";
		}
		else
			timeFormat = "%I:%M %p";

		if (Double.isInfinite(beginJD))
			beginJD = PlannerFragment.getDefaultTonightStartJD();

		if (Double.isInfinite(endJD))
			endJD = PlannerFragment.getDefaultTonightEndJD();

		String	beginTime = SkyChart.formatLocalDateTime(timeFormat, beginJD);
		String	beginDate = SkyChart.formatLocalDateTime(dateFormat, beginJD);

		specificTimeBeginBtn.setText(beginTime);
		specificDateBeginBtn.setText(beginDate);

		if (using12HrTime)
			timeFormat = "%I:%M %p";
		else
			timeFormat = "%H:%M";

		String	endTime = SkyChart.formatLocalDateTime(timeFormat, endJD);
		String	endDate = SkyChart.formatLocalDateTime(dateFormat, endJD);

		specificTimeEndBtn.setText(endTime);
		specificDateEndBtn.setText(endDate);
	}

	private void updateUIToMatchParams ()
	{
		// Order matters: the tonight flag wins even when begin and end are finite, and only after
		// it does an infinite endpoint select "any date".
		if (useTonightAsDateRange)
		{
			tonightRB.setChecked(true);
			specificTimeControls.setVisibility(View.GONE);
		}
		else if (Double.isInfinite(beginJD) || Double.isInfinite(endJD))
		{
			anyDateRB.setChecked(true);
			specificTimeControls.setVisibility(View.GONE);
		}
		else
		{
			updateTimeSearchBtns();
			specificTimeRangeRB.setChecked(true);
			specificTimeControls.setVisibility(View.VISIBLE);
		}
	}

	// View.OnClickListener implementation.
	public void onClick (View view)
	{
		// Radio clicks only toggle the specific-range controls; the selection itself is read back
		// from the checked state in onDestroy.
		if (view == tonightRB)
			specificTimeControls.setVisibility(View.GONE);
		else if (view == anyDateRB)
			specificTimeControls.setVisibility(View.GONE);
		else if (view == specificTimeRangeRB)
		{
			specificTimeControls.setVisibility(View.VISIBLE);
			updateTimeSearchBtns();
		}
		else if (view == this.specificDateBeginBtn)
		{
			// The flag is set before the picker is shown because showDatePicker loads the picker
			// from the endpoint the flag selects.
			doingBeginDateTime = true;
			showDatePicker();
		}
		else if (view == this.specificTimeBeginBtn)
		{
			doingBeginDateTime = true;
			showTimePicker();
		}
		else if (view == this.specificDateEndBtn)
		{
			doingBeginDateTime = false;
			showDatePicker();
		}
		else if (view == this.specificTimeEndBtn)
		{
			doingBeginDateTime = false;
			showTimePicker();
		}
	}

    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
    	mainView = inflater.inflate(R.layout.planner_time_settings, container, false);

    	tonightRB = (SSRadioButton)mainView.findViewById(R.id.planner_time_settings_tonightRB);
    	anyDateRB = (SSRadioButton)mainView.findViewById(R.id.planner_time_settings_anyRB);
    	specificTimeRangeRB = (SSRadioButton)mainView.findViewById(R.id.planner_time_settings_specificRangeRB);

    	tonightRB.setOnClickListener(this);
    	anyDateRB.setOnClickListener(this);
    	specificTimeRangeRB.setOnClickListener(this);

    	specificTimeControls = mainView.findViewById(R.id.planner_time_settings_specificTimeControls);
    	specificDateBeginBtn = (SSButton)mainView.findViewById(R.id.planner_time_settings_dateBeginBtn);
    	specificTimeBeginBtn = (SSButton)mainView.findViewById(R.id.planner_time_settings_timeBeginBtn);
    	specificDateEndBtn = (SSButton)mainView.findViewById(R.id.planner_time_settings_dateEndBtn);
    	specificTimeEndBtn = (SSButton)mainView.findViewById(R.id.planner_time_settings_timeEndBtn);

    	specificDateBeginBtn.setOnClickListener(this);
    	specificTimeBeginBtn.setOnClickListener(this);
    	specificDateEndBtn.setOnClickListener(this);
    	specificTimeEndBtn.setOnClickListener(this);

    	datePicker = (DatePicker)mainView.findViewById(R.id.planner_time_settings_datePicker);
    	datePicker.setOnDateChangedListener(this);
    	timePicker = (TimePicker)mainView.findViewById(R.id.planner_time_settings_timePicker);
    	timePicker.setOnTimeChangedListener(this);

		installCustomTitle(getString(R.string.planner_time_settings_title));
		// Runs last because it reads the radio buttons and range controls found above.
		updateUIToMatchParams();

		return (mainView);
	}

	// TimePicker.OnTimeChangedListener implementation.
	@Override
	public void onTimeChanged (TimePicker timePicker, int newHour, int newMinute)
	{
		if (tempIgnoreDateTimeChangedEvents)
			return;

		if (doingBeginDateTime)
		{
			// The picker's date is combined with the new hour and minute at zero seconds; getMonth
			// is 0-based, hence the +1, and the adjusted time zone matches the one rectifyTimes
			// uses.
			beginJD = AstroLib.AADateTimeToJD(datePicker.getYear(), (short)(datePicker.getMonth() + 1), datePicker.getDayOfMonth(), (short)newHour,
											  (short)newMinute, 0.0, Utility.getAdjustedTimeZone());
		}
		else
		{
			endJD = AstroLib.AADateTimeToJD(datePicker.getYear(), (short)(datePicker.getMonth() + 1), datePicker.getDayOfMonth(), (short)newHour,
											(short)newMinute, 0.0, Utility.getAdjustedTimeZone());
		}

		// Normalizing after each edit keeps end after begin before the labels are redrawn.
		rectifyTimes();
		updateTimeSearchBtns();
	}

    /**
     * DatePicker.OnDateChangedListener implementation.
     *
     * @param view         The view associated with this listener.
     * @param year         The year that was set.
     * @param monthOfYear  The month that was set (0-11) for compatibility
     *                     with {@link java.util.Calendar}.
     * @param dayOfMonth   The day of the month that was set.
     */
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		if (tempIgnoreDateTimeChangedEvents)
			return;

		if (doingBeginDateTime)
		{
			// Mirrors onTimeChanged with the roles swapped: the new date comes from this callback
			// and the hour and minute come from the time picker.
			beginJD = AstroLib.AADateTimeToJD(year, (short)(monthOfYear + 1), dayOfMonth, (short)timePicker.getCurrentHour().intValue(),
											  (short)timePicker.getCurrentMinute().intValue(), 0.0, Utility.getAdjustedTimeZone());
		}
		else
		{
			endJD = AstroLib.AADateTimeToJD(year, (short)(monthOfYear + 1), dayOfMonth, (short)timePicker.getCurrentHour().intValue(),
											(short)timePicker.getCurrentMinute().intValue(), 0.0, Utility.getAdjustedTimeZone());
		}

		rectifyTimes();
		updateTimeSearchBtns();
	}

	public void onDestroy ()
	{
		super.onDestroy();

		// If no radio button is checked, planner is left unchanged. Tonight stores fresh default
		// start and end rather than this fragment's values, and any date stores the infinite
		// sentinels.
		if (tonightRB.isChecked())
		{
			planner.useTonightAsDateRange = true;
			planner.beginJD = PlannerFragment.getDefaultTonightStartJD();
			planner.endJD = PlannerFragment.getDefaultTonightEndJD();
		}
		else if (anyDateRB.isChecked())
		{
			planner.useTonightAsDateRange = false;
			planner.beginJD = Double.POSITIVE_INFINITY;
			planner.endJD = Double.NEGATIVE_INFINITY;
		}
		else if (specificTimeRangeRB.isChecked())
		{
			planner.useTonightAsDateRange = false;
			planner.beginJD = beginJD;
			planner.endJD = endJD;
		}
	}
}
