/*
 * Builds and shows the picker dialogs for choosing a date, or a date and a time, starting from a
 * Julian date converted to calendar fields for the given observing site. Edits go straight to the
 * caller's listeners, and the Now button resets the pickers to the current UTC instant. Each
 * dialog is shown, colorized, then widened to 90% of the screen. The returned DateTimeDialogResult
 * lets the caller read the pickers or dismiss the dialog.
 */
package com.norvelin.skysafari;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface.OnDismissListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.google.android.material.tabs.TabLayout;
import com.norvelin.skysafari.scparse.ObservingSite;

public class DateTimeDialogHelper {
    /**
     * Handles to a shown dialog and its pickers; timePicker is null for the date-only dialog.
     */
    public static class DateTimeDialogResult {
        public Dialog dialog;
        public DatePicker datePicker;
        public TimePicker timePicker;
    }

    public static DateTimeDialogResult showDateDialog(final Activity activity, int titleResId,
                                                      double initialDateAsJD,
                                                      ObservingSite observingSite,
                                                      DatePicker.OnDateChangedListener dateChangedListener,
                                                      OnDismissListener dismissListener) {
        final Dialog dialog = new Dialog(activity, R.style.PickerDialog);
        dialog.setContentView(R.layout.date_dialog);
        dialog.setTitle(titleResId);

        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker_datePicker);
        final Button nowBtn = (Button)dialog.findViewById(R.id.datePicker_nowBtn);
        DateTime dateTime = Utility.convertJDToDateTime(initialDateAsJD, observingSite);
        // DatePicker counts months from 0, so the month is reduced by 1; day and year are
        // truncated to int, e.g. day 14.75 selects the 14th.
        datePicker.init((int) dateTime.year, dateTime.month - 1, (int) dateTime.day, dateChangedListener);
        nowBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                double nowJD = AstroLib.AACurrentUTC();
                // The current time is converted with a null site rather than observingSite; init
                // re-registers the same date listener.
                DateTime dateTimeNow = Utility.convertJDToDateTime(nowJD, null);
                datePicker.init((int)dateTimeNow.year, dateTimeNow.month-1, (int)dateTimeNow.day, dateChangedListener);
            }
        });

        dialog.setOnDismissListener(dismissListener);
        dialog.show();
        Utility.colorizeDialog(dialog);
        // Width is set after show to 90% of the screen width, e.g. 1080 px gives 972 px; height
        // wraps the content.
        if (dialog != null && dialog.getWindow() != null) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            int width = (int)(0.9 * dm.widthPixels);
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        // Give the root view focus.
        final View rootView = dialog.findViewById(R.id.datePicker_root);
        rootView.requestFocus();

        DateTimeDialogResult dialogResult = new DateTimeDialogResult();
        dialogResult.dialog = dialog;
        dialogResult.datePicker = datePicker;
        dialogResult.timePicker = null;
        return dialogResult;
    }

    /**
     * Show date/time dialog
     * @return the dialog result, in case you want to dismiss the dialog
     */
    public static DateTimeDialogResult showDateTimeDialog(final Activity activity, int titleResId,
                                   double initialDateAsJD,
                                   ObservingSite observingSite,
                                   DatePicker.OnDateChangedListener dateChangedListener,
                                   TimePicker.OnTimeChangedListener timeChangedListener,
                                   OnDismissListener dismissListener) {
        // The date and time pickers sit on two tabs with one visible at a time, and both are
        // seeded from the same converted DateTime.
        final Dialog dialog = new Dialog(activity, R.style.PickerDialog);
        dialog.setContentView(R.layout.date_time_dialog);
        dialog.setTitle(titleResId);

        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.timeDatePicker_datePicker);
        final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timeDatePicker_timePicker);
        final Button nowBtn = (Button)dialog.findViewById(R.id.timeDatePicker_nowBtn);
        final TabLayout tabLayout = (TabLayout)dialog.findViewById(R.id.timeDatePicker_tabLayout);
        final View dateView = dialog.findViewById(R.id.timeDatePicker_dateTab);
        final View timeView = dialog.findViewById(R.id.timeDatePicker_timeTab);
        // Tab 0 is the date and tab 1 the time, matching the positions checked in the listener.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.generic_date));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.menu_time));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tabLayout.getSelectedTabPosition();
                if (pos == 0) {
                    timeView.setVisibility(View.GONE);
                    dateView.setVisibility(View.VISIBLE);
                } else {
                    View timeParent = dialog.findViewById(R.id.timeDatePicker);
                    // Before the date view is hidden, the container's current height becomes its
                    // minimum, so the dialog keeps its height when the time view shows. This is
                    // skipped while the height is still 0 before layout.
                    if (timeParent != null && timeParent.getHeight() > 0) {
                        timeParent.setMinimumHeight(timeParent.getHeight());
                    }
                    dateView.setVisibility(View.GONE);
                    timeView.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        DateTime dateTime = Utility.convertJDToDateTime(initialDateAsJD, observingSite);
        datePicker.init((int) dateTime.year, dateTime.month - 1, (int) dateTime.day, dateChangedListener);

        // The time listener is attached only after the initial hour and minute are set, so those
        // first settings aren't passed to it.
        timePicker.setCurrentHour((int) dateTime.hour);
        timePicker.setCurrentMinute((int) dateTime.minute);
        timePicker.setOnTimeChangedListener(timeChangedListener);
        boolean is24hourView = true;
        String timeFormat = SkyChart.getLocalTimeFormat();
        // The app's local time format picks 12- or 24-hour mode: an AM/PM %p specifier, as in
        // %I:%M %p, selects 12-hour.
        if (timeFormat.contains("%p")) {
            is24hourView = false;
        }
        timePicker.setIs24HourView(is24hourView);

        nowBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                double nowJD = AstroLib.AACurrentUTC();
                // Date and time come from one current-UTC conversion, so both pickers show the
                // same instant.
                DateTime dateTimeNow = Utility.convertJDToDateTime(nowJD, null);
                datePicker.init((int)dateTimeNow.year, dateTimeNow.month-1, (int)dateTimeNow.day, dateChangedListener);
                timePicker.setHour((int)dateTimeNow.hour);
                timePicker.setMinute((int)dateTimeNow.minute);
            }
        });

        dialog.setOnDismissListener(dismissListener);
        dialog.show();
        Utility.colorizeDialog(dialog);
        if (dialog != null && dialog.getWindow() != null) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            int width = (int)(0.9 * dm.widthPixels);
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        // Give the root view focus.
        final View rootView = dialog.findViewById(R.id.timeDatePicker);
        rootView.requestFocus();

        DateTimeDialogResult dialogResult = new DateTimeDialogResult();
        dialogResult.dialog = dialog;
        dialogResult.datePicker = datePicker;
        dialogResult.timePicker = timePicker;
        return dialogResult;
    }
}
