/*
 * Shows the current date and time as a label and lets the user tap one field (year, month, day,
 * hour, minute or second) to choose a time-flow unit, which is then underlined. updateTimeFlow
 * builds the text from the chart's date and time formats. onDraw measures where each field lies
 * and draws the underline. onTouchEvent maps a tap's x position onto the ranges saved by the last
 * draw and reports the chosen unit to the listener, so before the first draw every range is zero.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SelectableTimeLabel extends SSTextView implements Constants {

	/**
	 * One of the kTimeFlow constants; it picks which field's range gets underlined.
	 */
	private int selectedTimeUnit;
	private boolean drawUnderline = true;
	private boolean displayUTC = false;
	/**
	 * Horizontal pixel ranges of each field in view coordinates, rewritten on every draw and read
	 * by onTouchEvent.
	 */
	private float yearsStart, yearsEnd;
	private float monthsStart, monthsEnd;
	private float daysStart, daysEnd;
	private float hoursStart, hoursEnd;
	private float minutesStart, minutesEnd;
	private float secondsStart, secondsEnd;

	/**
	 * Receives the unit chosen by a tap; it may be null.
	 */
	TimeFlowUnitsController.OnTimeFlowUnitsChangedListener timeFlowUnitsChangedListener;

	public SelectableTimeLabel(Context context) {
		super(context);
		init();
	}

	public SelectableTimeLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SelectableTimeLabel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
	}

	public boolean isDisplayUTC() {
		return displayUTC;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float scale = SkySafariActivity.currentInstance.chartView.getScaleFactor();

		int startCount = 0, endCount = 0;
		String timeString = getText().toString();
		Paint tPaint = getPaint();
		// Per-character widths are summed into x positions; at most nine fields are recorded.
		float[] widths = new float[timeString.length()];
		float[] starts = new float[9];
		float[] ends = new float[9];
		tPaint.getTextWidths(timeString, widths);
		float currentX = getPaddingLeft();
		boolean inWord = false;
		// Record the horizontal start and end of each field between separators
		for (int i = 0; i < timeString.length() && endCount < 9; i++) {
			char c = timeString.charAt(i);
			if(c == ' ' || c == ',' || c == ':' || c == '/') {
				if (inWord) {
					ends[endCount++] = currentX;
				}
				inWord = false;
			} else if (!inWord) {
				starts[startCount++] = currentX;
				inWord = true;
			}
			// The width is added after the check, so a field starts at the x before its first
			// character and ends at the x before the next separator.
			currentX += widths[i];
		}

		// Closes the last field when the text ends without a separator.
		if (inWord) {
			ends[endCount++] = currentX;
		}

		// Get the time.  Determine the order of months, days, and years from the string
		// so need to know where the BC portion begins if it exists
		boolean bc = false;
		if (timeString.contains("BC")) {
			bc = true;
		}

		// Field 0 is the weekday, so the date parts sit at indexes 1 to 3 in the order this format
		// gives. An unmatched format leaves the previous date ranges in place.
		String dateFormat = SkyChart.getLocalDateFormat();

		if (dateFormat.equals("%a %b %d, %Y BC") || dateFormat.equals("%a %m/%d/%Y BC")) {		// MMM DD, YYYY or MM/DD/YYYY
			monthsStart = starts[1];
			monthsEnd = ends[1];
			daysStart = starts[2];
			daysEnd = ends[2];
			yearsStart = starts[3];
			yearsEnd = ends[3];
		} else if (dateFormat.equals("%a %d/%m/%Y BC")) {		// DD/MM/YYYY
			daysStart = starts[1];
			daysEnd = ends[1];
			monthsStart = starts[2];
			monthsEnd = ends[2];
			yearsStart = starts[3];
			yearsEnd = ends[3];
		} else if (dateFormat.equals("%a %Y/%d/%m BC")) {		// YYYY/DD/MM
			yearsStart = starts[1];
			yearsEnd = ends[1];
			daysStart = starts[2];
			daysEnd = ends[2];
			monthsStart = starts[3];
			monthsEnd = ends[3];
		} else if (dateFormat.equals("%a %Y/%m/%d BC") || dateFormat.equals("%a %Y, %b %d BC")) {		// YYYY/MM/DD
			yearsStart = starts[1];
			yearsEnd = ends[1];
			monthsStart = starts[2];
			monthsEnd = ends[2];
			daysStart = starts[3];
			daysEnd = ends[3];
		}

		// Position of time locations within the time string;
		if (bc) {
			hoursStart = starts[5];
			hoursEnd = ends[5];
			minutesStart = starts[6];
			minutesEnd = ends[6];
			secondsStart = starts[7];
			secondsEnd = ends[7];
		} else {
			hoursStart = starts[4];
			hoursEnd = ends[4];
			minutesStart = starts[5];
			minutesEnd = ends[5];
			secondsStart = starts[6];
			secondsEnd = ends[6];
		}

		if (drawUnderline && isEnabled()) {
			// If no unit matches, start and end stay at -1 and the rectangle has zero width.
			float start = -1, end = -1;
			if (selectedTimeUnit == kTimeFlowSeconds) {
				start = secondsStart;
				end = secondsEnd;
			} else if (selectedTimeUnit == kTimeFlowMinutes) {
				start = minutesStart;
				end = minutesEnd;
			} else if (selectedTimeUnit == kTimeFlowHours) {
				start = hoursStart;
				end = hoursEnd;
			} else if (selectedTimeUnit == kTimeFlowDays) {
				start = daysStart;
				end = daysEnd;
			} else if (selectedTimeUnit == kTimeFlowMonths) {
				start = monthsStart;
				end = monthsEnd;
			} else if (selectedTimeUnit == kTimeFlowYears) {
				start = yearsStart;
				end = yearsEnd;
			}

			Paint p = new Paint();
			float lineWidth = 2.0f * scale;
			p.setStyle(Paint.Style.FILL);
			p.setColor(AppActivity.getTintColor());
			// Places a bar lineWidth thick, one scaled pixel above the bottom edge. For example,
			// with scale 2 the bar is 4 px thick and runs from height-6 to height-2.
			float y = getHeight() - lineWidth - 1.0f * scale;
			canvas.drawRect(start, y, end, y+lineWidth, p);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		int action = event.getAction();
		int code = action & MotionEvent.ACTION_MASK;

		if (code == MotionEvent.ACTION_DOWN) {
			if (isEnabled()) {
				// Uses the first pointer's x and tests the ranges in order. The first range that
				// contains x wins. A tap between fields keeps the current unit but still notifies
				// the listener.
				float x = event.getX(0);
				if (x >= yearsStart && x <= yearsEnd) {
					selectedTimeUnit = kTimeFlowYears;
				} else if (x >= monthsStart && x <= monthsEnd) {
					selectedTimeUnit = kTimeFlowMonths;
				} else if (x >= daysStart && x <= daysEnd) {
					selectedTimeUnit = kTimeFlowDays;
				} else if (x >= hoursStart && x <= hoursEnd) {
					selectedTimeUnit = kTimeFlowHours;
				} else if (x >= minutesStart && x <= minutesEnd) {
					selectedTimeUnit = kTimeFlowMinutes;
				} else if (x >= monthsStart && x <= monthsEnd) {
					selectedTimeUnit = kTimeFlowMonths;
				} else if (x >= secondsStart && x <= secondsEnd) {
					selectedTimeUnit = kTimeFlowSeconds;
				}
				invalidate();
				if (timeFlowUnitsChangedListener != null)
					timeFlowUnitsChangedListener.onTimeFlowUnitsChanged(selectedTimeUnit);
			}
		}
		// Consuming every event keeps the gestures that follow ACTION_DOWN coming to this view.
		return true;
	}

	public void setDisplayUTC(boolean displayUTC) {
		this.displayUTC = displayUTC;
	}

	public void setDrawUnderline(boolean yes) {
		drawUnderline = yes;
		// Redraws so the underline appears or disappears at once.
		invalidate();
	}

	public void setSelectedTimeUnit(int selectedTimeUnit) {
		// No redraw is requested here, so the underline moves on the next draw.
		this.selectedTimeUnit = selectedTimeUnit;
	}

	void setTimeFlowUnitsChangedListener(
			TimeFlowUnitsController.OnTimeFlowUnitsChangedListener listener) {
		timeFlowUnitsChangedListener = listener;
	}

	public void updateTimeFlow() {
		String dateFormat = SkyChart.getLocalDateFormat();
		String timeFormat = SkyChart.getLocalTimeFormat();
		// Use HH:MM:SS for the time format
		if (timeFormat.equals("%I:%M %p"))
			timeFormat = "%I:%M:%S %p";
		else if (timeFormat.equals("%H:%M"))
			timeFormat = "%H:%M:%S";
		String format = dateFormat + " " + timeFormat;
		String timeDateStr;
		// UTC text is formatted from the chart's Julian date; local text comes from the chart's
		// local formatter.
		if (displayUTC) {
			double julianDate = SkyChart.getJulianDate();
			timeDateStr = SkyChart.formatUniversalDateTime(format, julianDate);
		} else {
			timeDateStr = SkyChart.formatLocalDateTime(format);
		}
		setText(timeDateStr);
	}
}
