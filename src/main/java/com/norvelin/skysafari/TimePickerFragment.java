package com.norvelin.skysafari;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

/**
 * Dialog that picks a time of day. Set initialHour, initialMinute and listener before show(); the
 * chosen hour (0-23) and minute go to the listener's onTimeSet. A listener that is a fragment also
 * sets itself as the target fragment (setTargetFragment), so that a dialog rebuilt after a restart
 * still finds it.
 */
public class TimePickerFragment extends DialogFragment {

    public int initialHour;
    public int initialMinute;
    public TimePickerDialog.OnTimeSetListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A rebuilt dialog has lost its fields: the listener is the target fragment, and the dialog
        // restores the hour and minute the user had set.
        if (listener == null)
            listener = (TimePickerDialog.OnTimeSetListener) getTargetFragment();
        // The clock follows the device's 12/24 hour setting.
        return new TimePickerDialog(getActivity(), listener, initialHour, initialMinute,
                DateFormat.is24HourFormat(getActivity()));
    }
}
