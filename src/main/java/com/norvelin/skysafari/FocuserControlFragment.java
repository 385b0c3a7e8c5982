package com.norvelin.skysafari;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.WarwickWestonWright.HGDialV2.HGDialInfo;
import com.WarwickWestonWright.HGDialV2.HGDialV2;

import java.text.NumberFormat;

/**
 * Screen for driving the telescope's focus motor. It shows the status and absolute position, and
 * lets the user calibrate, type a target, nudge by 1 or 10, or turn a knob. Move controls work
 * only when a motor is present, calibrated and not calibrating.
 */
public class FocuserControlFragment extends CustomTitleFragment implements View.OnClickListener {
    public static final int FOCUS_KNOB_TICKS_PER_CIRCLE = 1000;  // focuser ticks per full rotation of the knob
    public static final int DEFAULT_FOCUS_KNOB_POSITION = -9999; // used to indicate no initial position is known

    private SkySafariActivity skySafari;
    private TextView focuserStatusValue;
    private TextView focuserAbsolutePositionValue;
    private Button reCalibrateFocusMotorBtn;
    private HGDialV2 focuserKnob;
    private Drawable focusKnobDrawable;  // handle for focuser knob foreground drawable
    private Drawable focusKnobDrawableBackground; // handle for focuser knob background drawable
    private EditText moveToPositionText;
    private Button moveToPositionBtn;
    private Button plusOneFineAdjustBtn;
    private Button plusTenFineAdjustBtn;
    private Button minusOneFineAdjustBtn;
    private Button minusTenFineAdjustBtn;
    private double focusKnobStartPosition = DEFAULT_FOCUS_KNOB_POSITION; // start angle of knob

    /**
     * Clamps to the selected scope's [min, max] motor range. For example, with max 1000, 1200
     * becomes 1000. The min check runs last, so if min exceeds max the result is min.
     */
    private int constrainMoveToPosition(int position) {
        int max = skySafari.getSelectedScopeSettings().getScopeFocusMotorPositionMax();
        int min = skySafari.getSelectedScopeSettings().getScopeFocusMotorPositionMin();

        if (position > max) {
            position = max;
        }
        if (position < min) {
            position = min;
        }
        return position;
    }

    /**
     * Parses the text box with the default locale's NumberFormat, so grouped input such as "1,234"
     * is accepted and fractions are truncated by intValue. Empty or unparseable text falls back to
     * the motor's current position, and the result is always clamped.
     */
    private int getConstrainedMoveToPositionFromText() {
        int result;

        NumberFormat format = NumberFormat.getInstance(); // for parsing moveToPosition text string
        String moveToPositionTextValue = moveToPositionText.getText().toString().trim();
        int currentPosition = skySafari.getSelectedScopeSettings().getScopeFocusMotorPosition();

        try {
            result = format.parse(moveToPositionTextValue).intValue();
        }
        catch (Exception ignored) {
            result = skySafari.getSelectedScopeSettings().getScopeFocusMotorPosition(); // default to current position
        }

        return constrainMoveToPosition(result);
    }

    /**
     * Every handler returns early while calibrating, so the knob cannot queue moves during
     * calibration.
     */
    private HGDialV2.IHGDial getDialEventHandlers() {
        // this code sets up the event handler for moving the focus knob
        return new HGDialV2.IHGDial() {

            @Override
            public void onDown(HGDialInfo data) {
                if (Telescope.celestronAuxFocuserIsCalibrating()) {
                    return; // do not process gestures while calibrating
                }
                // store the angle of the initial DOWN event
                focusKnobStartPosition = data.getGestureAngle();
            }

            @Override
            public void onMove(HGDialInfo data) {
                if (Telescope.celestronAuxFocuserIsCalibrating()) {
                    return; // do not process gestures while calibrating
                }
                // figure out how far the focuser knob has moved away from the initial DOWN event's angle
                double offset = focusKnobStartPosition - data.getGestureAngle();

                // offset value is in units of rotations; so multiply by the number of ticks in a circle to get intended positional difference
                int positionDiff = (int)Math.floor(offset * FOCUS_KNOB_TICKS_PER_CIRCLE);

                // The base is the motor position reported at this event. The knob only previews a
                // target in the text box; nothing moves until UP.
                int newPosition = skySafari.getSelectedScopeSettings().getScopeFocusMotorPosition() + positionDiff;

                // Set text box, so motion will end in the position the text box displays.
                setMoveToPositionTextConstrained(newPosition);
            }

            @Override
            public void onUp(HGDialInfo data) {
                if (Telescope.celestronAuxFocuserIsCalibrating()) {
                    return; // do not process gestures while calibrating
                }

                // Move to the constrained position shown in the text box
                int newPosition = getConstrainedMoveToPositionFromText();
                // Invoke the move function.
                moveToPosition(newPosition);
            }

            // Multi-pointer gestures are not relevant.
            @Override
            public void onPointerDown(HGDialInfo data) {}
            @Override
            public void onPointerUp(HGDialInfo data) {}
        };
    }

    /**
     * Does nothing, and leaves the text box alone, unless a motor is present, calibrated and idle.
     * This is the same condition that enables the move controls in reloadData.
     */
    private void moveToPosition(int position) {
        // Always constrain to the minimum and maximum motor positions
        if (Telescope.doesFocusMotor() && Telescope.celestronAuxFocuserIsCalibrated() && !Telescope.celestronAuxFocuserIsCalibrating()) {
            position = constrainMoveToPosition(position);
            setMoveToPositionTextConstrained(position);
            Telescope.celestronAuxFocuserMoveToPosition(position);
        }
    }

    private void reloadData() {
        // Fetch current position and status
        int currentAbsolutePosition = skySafari.getSelectedScopeSettings().getScopeFocusMotorPosition();
        String statusText = getString(R.string.focuser_no_connection);
        String calibrateButtonText = getString(R.string.focuser_no_connection);

        if (Telescope.doesFocusMotor()) {

            calibrateButtonText = getString(R.string.focuser_calibrate_motor);
            // The button text checks calibrating before calibrated, as does the status below.
            if (Telescope.celestronAuxFocuserIsCalibrating()) {
                // While calibrating, offer a cancel option
                calibrateButtonText = getString(R.string.focuser_cancel_calibration);
            }
            else if (Telescope.celestronAuxFocuserIsCalibrated()) {
                // If we are already calibrated, then we offer the ability to recalibrate
                calibrateButtonText = getString(R.string.focuser_recalibrate_motor);
            }

            // Out-parameter that receives the move target. It starts at the current position.
            MutableInt targetPos = new MutableInt(currentAbsolutePosition);
            // If we are calibrating, give the percentage complete
            if (Telescope.celestronAuxFocuserIsCalibrating()) {
                // Out-parameter filled with the calibration percentage.
                MutableInt percentComplete = new MutableInt(0);
                Telescope.celestronAuxFocuserGetCalibrationPercentage(percentComplete);
                statusText = String.format(getString(R.string.focuser_calibration_completeness), percentComplete.value);
            }
            // If we are not calibrating, we should be moving or ready
            else if (!Telescope.celestronAuxFocuserIsCalibrated()) {
                statusText = getString(R.string.focuser_calibration_required);
            }
            else if (Telescope.celestronAuxFocuserIsMoving(targetPos)) {
                statusText = String.format(getString(R.string.focuser_moving_to), targetPos.value);
            }
            else {
                statusText = getString(R.string.focuser_ready);
            }
        }
        // Set the status dialog
        focuserStatusValue.setText(statusText);
        reCalibrateFocusMotorBtn.setText(calibrateButtonText);
        reCalibrateFocusMotorBtn.setEnabled(Telescope.doesFocusMotor());
        // Set the absolute position
        focuserAbsolutePositionValue.setText(String.format("%d", currentAbsolutePosition));

        // Must match the guard in moveToPosition so enabled controls always produce a move.
        boolean moveControlsEnabled = Telescope.doesFocusMotor() && Telescope.celestronAuxFocuserIsCalibrated() && !Telescope.celestronAuxFocuserIsCalibrating();
        moveToPositionBtn.setEnabled(moveControlsEnabled);
        plusOneFineAdjustBtn.setEnabled(moveControlsEnabled);
        plusTenFineAdjustBtn.setEnabled(moveControlsEnabled);
        minusOneFineAdjustBtn.setEnabled(moveControlsEnabled);
        minusTenFineAdjustBtn.setEnabled(moveControlsEnabled);
        focuserKnob.setEnabled(moveControlsEnabled);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every other method reads scope settings through this reference, so it must be set before
        // reloadData runs.
        skySafari = SkySafariActivity.currentInstance;

        mainView = inflater.inflate(R.layout.fragment_focuser_control, container, false);

        installCustomTitle(getString(R.string.focuser_control_view));

        focuserStatusValue = (TextView)mainView.findViewById(R.id.focuserControl_focuserStatusValue);
        focuserAbsolutePositionValue = (TextView)mainView.findViewById(R.id.focuserControl_focuserAbsolutionPositionValue);

        reCalibrateFocusMotorBtn = (Button)mainView.findViewById(R.id.focuserControl_reCalibrateFocusMotorBtn);
        reCalibrateFocusMotorBtn.setOnClickListener(this);

        focuserKnob = (HGDialV2) mainView.findViewById(R.id.focuserControl_knob);
        focusKnobDrawable = getResources().getDrawable(R.drawable.knob_celestron_highlighted);
        focusKnobDrawableBackground = getResources().getDrawable(R.drawable.knob_celestron_background);

        focuserKnob.setDrawable(focusKnobDrawable);
        // The background is applied only if the resource resolved.
        if (focusKnobDrawableBackground != null) {
            focuserKnob.setBackground(focusKnobDrawableBackground);
        }
        focuserKnob.registerCallback(getDialEventHandlers());

        moveToPositionText = (EditText)mainView.findViewById(R.id.focuserControl_moveToAbsolutePositionText);
        // Seeding the box with the current position means a knob release without motion targets
        // where the motor already is.
        moveToPositionText.setText(String.format("%d", skySafari.getSelectedScopeSettings().getScopeFocusMotorPosition()));
        moveToPositionBtn = (Button)mainView.findViewById(R.id.focuserControl_moveBtn);
        moveToPositionBtn.setOnClickListener(this);

        plusOneFineAdjustBtn = (Button)mainView.findViewById(R.id.focuserControl_plusOneBtn);
        plusTenFineAdjustBtn = (Button)mainView.findViewById(R.id.focuserControl_plusTenBtn);
        minusOneFineAdjustBtn= (Button)mainView.findViewById(R.id.focuserControl_minusOneBtn);
        minusTenFineAdjustBtn= (Button)mainView.findViewById(R.id.focuserControl_minusTenBtn);
        plusOneFineAdjustBtn.setOnClickListener(this);
        plusTenFineAdjustBtn.setOnClickListener(this);
        minusOneFineAdjustBtn.setOnClickListener(this);
        minusTenFineAdjustBtn.setOnClickListener(this);

        // Needs every view looked up above, so it must stay after them.
        reloadData();

        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the activity's static reference to this fragment so nothing keeps reaching it
        // after destruction.
        SkySafariActivity.focuserControlFragment = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Default target for every button. Fine adjustments are relative to the motor's position,
        // not the text box. A failed parse on Move re-targets the current position.
        int position = skySafari.getSelectedScopeSettings().getScopeFocusMotorPosition();
        if (view == reCalibrateFocusMotorBtn) {
            // Calibrating stops the calibration. Both the calibrated and uncalibrated states start
            // a new one.
            if (Telescope.celestronAuxFocuserIsCalibrating()) {
                Telescope.celestronAuxFocuserStopCalibration();
            }
            else if (Telescope.celestronAuxFocuserIsCalibrated()) {
                Telescope.celestronAuxFocuserStartCalibration();
            }
            else {
                Telescope.celestronAuxFocuserStartCalibration();
            }
        }
        else if (view == moveToPositionBtn) {
            NumberFormat format = NumberFormat.getInstance(); // for parsing moveToPosition text string
            String moveToPositionTextValue = moveToPositionText.getText().toString().trim();

            try {
                int tempPosition = format.parse(moveToPositionTextValue).intValue();
                position = tempPosition;
            } catch (Exception ignored) {
            }
            moveToPosition(position);
        }
        else if (view == plusOneFineAdjustBtn) { position += 1;  moveToPosition(position); }
        else if (view == plusTenFineAdjustBtn) { position += 10; moveToPosition(position); }
        else if (view == minusOneFineAdjustBtn) { position -= 1; moveToPosition(position); }
        else if (view == minusTenFineAdjustBtn) { position -= 10; moveToPosition(position); }
    }

    /**
     * Entry point for updates from outside the fragment. It re-reads all state from Telescope.
     */
    public void refresh() {
        reloadData();
    }

    private void setMoveToPositionTextConstrained(int position) {
        moveToPositionText.setText(String.format("%d", constrainMoveToPosition(position)));
    }
}
