package com.norvelin.skysafari;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

/**
 * Dialog that picks a time of day. Set initialHour, initialMinute and listener before show(); the
 * chosen hour (0-23) and minute go to the listener's onTimeSet.
 */
public class TimePickerFragment extends DialogFragment {

    public int initialHour;
    public int initialMinute;
    public TimePickerDialog.OnTimeSetListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The clock follows the device's 12/24 hour setting.
        return new TimePickerDialog(getActivity(), listener, initialHour, initialMinute,
                DateFormat.is24HourFormat(getActivity()));
    }
}
