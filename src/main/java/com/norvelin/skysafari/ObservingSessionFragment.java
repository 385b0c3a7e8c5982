/*
 * Edits a single observing session: its name, comments, start and end times and site, and can
 * delete it. The session must be assigned to observingSession before onCreateView runs, because
 * onCreateView reads it at once. Text edits only raise a flag, and onPause copies them back and
 * persists them. Site changes and deletion act immediately. A time edit goes through a date-time
 * dialog whose picker callbacks rebuild editingJD; on dismiss, jdChanged applies that value to the
 * start or end chosen by doingStart and keeps start no later than end.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.norvelin.skysafari.scparse.ObservingSession;
import com.norvelin.skysafari.scparse.ObservingSessionArrayMgr;
import com.norvelin.skysafari.scparse.ObservingSite;

public class ObservingSessionFragment extends CustomTitleFragment  implements View.OnClickListener, TextWatcher, TimePicker.OnTimeChangedListener, DatePicker.OnDateChangedListener, ObservingSitePickedListener {

    private EditText nameText;
    private EditText commentsText;
    private Button startTimeBtn;
    private Button endTimeBtn;
    private Button observingSiteBtn;
    private Button clearObservingSiteBtn;
    private Button deleteSessionBtn;
    /**
     * Set by the creating code before the view is built, as the summary screen does when its
     * header is tapped.
     */
    ObservingSession observingSession;
    /**
     * Set by any edit to either text field; onPause then writes both fields back, not just the one
     * that was edited.
     */
    private boolean textHasChanged;
    /**
     * Set whenever a time dialog is dismissed; onPause persists the session when it is true.
     */
    private boolean timesHaveChanged;
    /**
     * Chosen in onClick before the dialog opens and read by jdChanged on dismiss, so it decides
     * which end of the session the picked time lands on.
     */
    private boolean doingStart;
    private DatePicker datePicker;
    private TimePicker timePicker;
    /**
     * Working Julian date for the open dialog: seeded with the current start or end, replaced on
     * every picker change, applied on dismiss.
     */
    private double editingJD;


    /**
     * Applies the value to one end and drags the other end along when the two would cross, so
     * start never ends up after end. Example: with start 10.0 and end 12.0, editing start to 13.0
     * also sets end to 13.0; editing end to 9.0 instead also sets start to 9.0.
     */
    private void jdChanged(double jd) {
        if (doingStart) {
            observingSession.setStartJD(jd);
            if (observingSession.getEndJD() < jd)
                observingSession.setEndJD(jd);
        }
        else {
            observingSession.setEndJD(jd);
            if (observingSession.getStartJD() > jd)
                observingSession.setStartJD(jd);
        }
        updateStartEndTimes();
        timesHaveChanged = true;
    }


    private void updateObservingSite() {
        if (observingSession.getSite() != null)
            observingSiteBtn.setText(observingSession.getSite().getName());
        else
            observingSiteBtn.setText(R.string.observingSession_siteUndefined);
    }


    /**
     * Both times are shown in the local time of the session's site, which may be null when no site
     * is set.
     */
    private void updateStartEndTimes() {
        String st = Utility.formatLocalDateTime(observingSession.getStartJD(), observingSession.getSite());
        startTimeBtn.setText(st);
        String end = Utility.formatLocalDateTime(observingSession.getEndJD(), observingSession.getSite());
        endTimeBtn.setText(end);
    }


    public void afterTextChanged(Editable s) {
        textHasChanged = true;
    }


    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }


    /**
     * Shows the activity indicator, asks the array manager to remove the session, and hides the
     * indicator in the callback whether or not removal failed. On success the fragment is popped;
     * on failure an alert shows the failure text followed by the exception's localized message.
     */
    public void deleteSession() {
        ObservingSessionArrayMgr arrayMgr = ObservingSessionArrayMgr.getArrayMgrForUser(null);
        SkySafariActivity.currentInstance.showActivity(true);
        arrayMgr.removeLoadedObject(observingSession, new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                SkySafariActivity.currentInstance.showActivity(false);
                if (e == null) {
                    CommonFragment.popFragment();
                    return;
                }
                String title = getString(R.string.sessionFrag_deleteSession);
                String msg = getString(R.string.sessionFrag_deleteSessionFailed);
                msg += "\n\n" + e.getLocalizedMessage();
                Utility.showAlert(getActivity(), title, msg, null);
            }
        });
}


    /**
     * Callback from the sites list opened in onClick; the site is saved right away rather than
     * waiting for onPause.
     */
    @Override
    public void observingSitePicked(ObservingSite site) {
        observingSession.setSite(site);
        observingSession.persistForUserData(null);
        updateObservingSite();
    }


    @Override public void onClick(View v) {
        int titleID = 0;
        double jdToEdit = 0;

        if (v == startTimeBtn) {
            doingStart = true;
            jdToEdit = observingSession.getStartJD();
            titleID =  R.string.observingSession_pickStartingTime;
        }
        else if (v == endTimeBtn) {
            doingStart = false;
            jdToEdit = observingSession.getEndJD();
            titleID =  R.string.observingSession_pickEndingTime;
        }

        // The dismiss listener always calls jdChanged, so dismissing without touching the pickers
        // reapplies the seeded editingJD and still marks the times as changed.
        if (v == startTimeBtn || v == endTimeBtn) {
            editingJD = jdToEdit;
            DateTimeDialogHelper.DateTimeDialogResult result = DateTimeDialogHelper.showDateTimeDialog(
                                    getActivity(), titleID, jdToEdit, observingSession.getSite(),
                                    this, this, new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(DialogInterface dialog) {
                    jdChanged(editingJD);
                }
            });
            // Both pickers are kept because each picker's change callback reads the other picker's
            // current value to build a full date and time.
            timePicker = result.timePicker;
            datePicker = result.datePicker;
            return;
        }

        if (v == deleteSessionBtn) {
            deleteSession();
            return;
        }
        if (v == clearObservingSiteBtn) {
            observingSession.setSite(null);
            observingSession.persistForUserData(null);
            updateObservingSite();
            return;
        }
        if (v == observingSiteBtn) {
            ObservingSitesFragment sitesFragment = new ObservingSitesFragment();
            sitesFragment.locationGroup = 0;
            sitesFragment.observingSitePickedListener = this;
            CommonFragment.addFragment(sitesFragment, R.id.mainContentView);
        }
    }


    /**
     * The fields are filled before the text watchers are attached, so the initial setText calls do
     * not raise textHasChanged.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.session, container, false);
        installCustomTitle(observingSession.getName());

        nameText = (EditText)mainView.findViewById(R.id.session_nameText);
        startTimeBtn = (Button)mainView.findViewById(R.id.session_startTimeButton);
        endTimeBtn = (Button)mainView.findViewById(R.id.session_endTimeButton);
        observingSiteBtn = (Button)mainView.findViewById(R.id.session_siteButton);
        clearObservingSiteBtn = (Button)mainView.findViewById(R.id.session_clearObservingSiteButton);
        deleteSessionBtn = (Button)mainView.findViewById(R.id.session_deleteSessionBtn);
        commentsText = (EditText)mainView.findViewById(R.id.session_commentsText);

        nameText.setText(observingSession.getName());
        commentsText.setText(observingSession.getComments());
        updateObservingSite();
        updateStartEndTimes();

        nameText.addTextChangedListener(this);
        commentsText.addTextChangedListener(this);
        startTimeBtn.setOnClickListener(this);
        endTimeBtn.setOnClickListener(this);
        deleteSessionBtn.setOnClickListener(this);
        observingSiteBtn.setOnClickListener(this);
        clearObservingSiteBtn.setOnClickListener(this);

        return mainView;
    }


    /**
     * DatePicker months are zero-based, hence the +1. The hour and minute come from the time
     * picker and seconds are zero. The time zone is looked up at the previous editingJD, before
     * that value is replaced.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        double timeZone = Utility.getAdjustedTimeZone(editingJD, observingSession.getSite());
        editingJD = AstroLib.AADateTimeToJD(year, (short)(month + 1), day, (short)timePicker.getCurrentHour().intValue(), (short)timePicker.getCurrentMinute().intValue(), 0, timeZone);
    }


    /**
     * Name and comments are copied back only when text changed; a time change alone just persists
     * the session that jdChanged already updated.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (textHasChanged) {
            observingSession.setName(nameText.getText().toString());
            observingSession.setComments(commentsText.getText().toString());
            observingSession.persistForUserData(null);
        }
        if (timesHaveChanged)
            observingSession.persistForUserData(null);
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Mirror of onDateChanged: the date comes from the date picker, with the same +1 month shift
     * and zero seconds.
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        double timeZone = Utility.getAdjustedTimeZone(editingJD, observingSession.getSite());
        editingJD = AstroLib.AADateTimeToJD(datePicker.getYear(), (short)(datePicker.getMonth() + 1), datePicker.getDayOfMonth(), (short)hourOfDay, (short)minute, 0, timeZone);
    }
}
