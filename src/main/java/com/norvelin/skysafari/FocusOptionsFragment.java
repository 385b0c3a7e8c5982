/*
 * Provides the focus controls for an Origin telescope: fine and rough step buttons, a manual-entry
 * dialog for the focuser position, and an autofocus button. All of these pass a clamped target
 * value to the settings listener from the base class and do not move the focuser themselves.
 * updateUI reads the cached Origin state, focuser limits and position, and sets the step sizes,
 * labels and enabled buttons from them. updateUI runs when the view is created and again whenever
 * an Origin notification for commands 9006 or 21011 arrives. The listener for those commands is
 * registered in onResume and removed in onPause.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;

public class FocusOptionsFragment extends AdvancedCameraSettingsFragmentBase
    implements View.OnClickListener,
               Origin.OnMessageListener
{
    /**
     * Step sizes for the fine and rough buttons. In snapshot mode both are multiplied by
     * SNAPSHOT_MODE_FOCUS_MULTIPLIER.
     */
    private final int DEFAULT_FOCUS_FINE_AMOUNT = 10;
    private final int DEFAULT_FOCUS_ROUGH_AMOUNT = 100;
    private final int SNAPSHOT_MODE_FOCUS_MULTIPLIER = 10;

    private int focusFineAmount;
    private int focusRoughAmount;
    /**
     * Set by updateUI from the cached position limits, falling back to 1000 and 35000 when the
     * cache has none. Every value sent out is clamped to this range.
     */
    private int focuserMinimum;
    private int focuserMaximum;

    /*** === Views ===*/
    private SSTextView focuserPositionLabel;
    private SSTextView increaseFineButton;
    private SSTextView increaseRoughButton;
    private SSTextView reduceFineButton;
    private SSTextView reduceRoughButton;
    private SSTextView focusValueBox;
    private SSTextView runAutoFocusLabel;

    // Value is the current focuser label in the UI, not the current focuser position.
    private int value;

    /**
     * Clamps the requested value and passes it to the listener. It does not change value or the
     * label; those follow later from the cached position in updateUI. Without a listener the
     * request is dropped.
     */
    void clampAndUpdateValue(int newValue)
    {
        newValue = clampFocuserValue(newValue);

        if (getListener() != null)
        {
            getListener().focusValueUpdated(newValue);
        }
    }

    /**
     * Limits the value to the focuser range. For example, with limits 1000 to 35000, 950 becomes
     * 1000, 36000 becomes 35000, and 20000 is unchanged.
     */
    int clampFocuserValue(int newValue)
    {
        int nv;

        if (newValue < focuserMinimum)
        {
            nv = focuserMinimum;
        }
        else if (newValue > focuserMaximum)
        {
            nv = focuserMaximum;
        }
        else
        {
            nv = newValue;
        }

        return nv;
    }

    /**
     * Manual entry is allowed only while the cached Origin state is IDLE. In any other state the
     * user gets an explanation and no dialog is shown.
     */
    void currentFocuserValueTapped()
    {
        // when scope isn't idle this is wrong
        // put up alert saying why wrong
        // return
        int state = Origin.stateEnumFromCache();
        if (state != Origin.StateEnum.IDLE)
        {
            String alertTitle = getString(R.string.origin_is_busy_title);
            String alertMessage = getString(R.string.focus_cannot_be_set_unless_origin_is_idle);
            Utility.showAlert(SkySafariActivity.currentInstance, alertTitle, alertMessage, null);
            return;
        }

        // put up dialog asking for new value with discussion the range
        // keep track of the value

        String alertTitle = getString(R.string.manually_set_focuser_title);
        String alertMessage = getString(R.string.if_you_believe_your_origin_to_be_far_out_of_focus_you_can_manually_set_a_new_value_here_between_d_and_d, focuserMinimum, focuserMaximum);
        SSAlertDialogBuilder builder = new SSAlertDialogBuilder(SkySafariActivity.currentInstance);
        builder.setTitle(alertTitle);
        builder.setMessage(alertMessage);

        LayoutInflater inflater = SkySafariActivity.currentInstance.getLayoutInflater();
        View alertView = inflater.inflate(R.layout.alert_with_ssedittext, null);
        final SSEditText input = alertView.findViewById(R.id.alert_ssedittext_sse);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint(R.string.focus_value);
        // The entry field starts with the position currently shown in the label.
        input.setText(focusValueBox.getText().toString());
        builder.setView(alertView);

        builder.setPositiveButton(R.string.set_focuser, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                Editable val = input.getText();
                if (val != null)
                {
                    String valS = val.toString();
                    try
                    {
                        // Text that does not parse as an int is ignored: the dialog closes and
                        // nothing is sent.
                        int value = Integer.parseInt(valS);
                        int newCappedValue = clampFocuserValue(value);
                        // An out-of-range entry is clamped before it is sent. The field is also
                        // rewritten with the clamped number; for example, 50000 with a maximum of
                        // 35000 shows and sends 35000.
                        if (newCappedValue != value)
                        {
                            input.setText(String.format("%d", newCappedValue));
                            clampAndUpdateValue(newCappedValue);
                        }
                        else
                        {
                            clampAndUpdateValue(value);
                        }
                    }
                    catch (NumberFormatException nfe)
                    {
                        // Discard
                    }
                }

                // The keyboard is hidden after a short delay so the dialog can close first. Cancel
                // does the same.
                Utility.runAfterDelay(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Utility.hideKeyboard(FocusOptionsFragment.this);
                    }
                }, 100);

            }
        });
        builder.setNegativeButton(R.string.generic_app_cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                Utility.runAfterDelay(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Utility.hideKeyboard(FocusOptionsFragment.this);
                    }
                }, 100);
            }
        });
        builder.show();
    }

    /**
     * Each step works from the last position shown, not from a pending request. For example, with
     * value 1050 and a rough step of 100, the request is 950, which is clamped to 1000.
     */
    void decreaseFineButtonTapped()
    {
        clampAndUpdateValue(value - focusFineAmount);
    }

    void decreaseRoughButtonTapped()
    {
        clampAndUpdateValue(value - focusRoughAmount);
    }

    void increaseFineButtonTapped()
    {
        clampAndUpdateValue(value + focusFineAmount);
    }

    void increaseRoughButtonTapped()
    {
        clampAndUpdateValue(value + focusRoughAmount);
    }

    @Override
    public void onClick(View i)
    {
        // All taps are ignored unless a telescope connection is open.
        if (Telescope.isTelescopeOpen())
        {
            if (i == reduceRoughButton)
            {
                decreaseRoughButtonTapped();
            }
            else if (i == reduceFineButton)
            {
                decreaseFineButtonTapped();
            }
            else if (i == increaseFineButton)
            {
                increaseFineButtonTapped();
            }
            else if (i == increaseRoughButton)
            {
                increaseRoughButtonTapped();
            }
            else if (i == runAutoFocusLabel)
            {
                runAutoFocusLabelTapped();
            }
            else if (i == focusValueBox)
            {
                currentFocuserValueTapped();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Reset so that a step tap before any cached position is known works from 0 and is then
        // clamped to the minimum.
        value = 0;
        mainView = inflater.inflate(R.layout.focus_options, container, false);

        setupBaseButtons();

        focuserPositionLabel = mainView.findViewById(R.id.focusOptions_focusPositionLabel);
        reduceRoughButton = mainView.findViewById(R.id.focusOptions_focusPositionReduceRough);
        reduceFineButton = mainView.findViewById(R.id.focusOptions_focusPositionReduceFine);
        focusValueBox = mainView.findViewById(R.id.focusOptions_focusPosition);
        increaseFineButton = mainView.findViewById(R.id.focusOptions_focusPositionIncreaseFine);
        increaseRoughButton = mainView.findViewById(R.id.focusOptions_focusPositionIncreaseRough);
        runAutoFocusLabel = mainView.findViewById(R.id.focusOptions_autoFocus);

        reduceRoughButton.setOnClickListener(this);
        reduceFineButton.setOnClickListener(this);
        focusValueBox.setOnClickListener(this);
        increaseFineButton.setOnClickListener(this);
        increaseRoughButton.setOnClickListener(this);
        runAutoFocusLabel.setOnClickListener(this);

        updateUI();
        return mainView;
    }

    @Override
    public void onOriginMessage(int messageKind, int module, int command, int errorCode, String errorMessage, String payload)
    {
        // Only these two commands refresh the screen. They are the same two command numbers
        // registered in resumeOriginMessageListening.
        if (command != 9006 &&
            command != 21011)
        {
            return;
        }
        updateUI();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        pauseOriginMessageListening();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        resumeOriginMessageListening();
    }

    /**
     * Must remove the same commands that resumeOriginMessageListening adds, so that no
     * notifications reach this fragment after it pauses.
     */
    @Override
    public void pauseOriginMessageListening()
    {
        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 9006);
        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 21011);
    }

    @Override
    public void resumeOriginMessageListening()
    {
        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 9006);
        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 21011);
    }

    /**
     * Autofocus is started from the currently shown position.
     */
    void runAutoFocusLabelTapped()
    {
        if (getListener() != null)
        {
            getListener().runAutofocusButtonTapped(value);
        }
    }

    void updateUI()
    {
        int state = Origin.stateEnumFromCache();

        if (state == Origin.StateEnum.FOCUSING)
        {
            String status = SkySafariActivity.currentInstance.getString(R.string.origin_status_focusing) + "\u2026";
            focuserPositionLabel.setText(status);
        }
        else
        {
            focuserPositionLabel.setText(R.string.origin_focus_position_label);
        }

        boolean snapShot = SnapShotModeOptionsFragment.snapShotModeFromUserPrefs();
        // For example, in snapshot mode the fine step becomes 10 × 10 = 100 and the rough step
        // becomes 100 × 10 = 1000, and the button labels show these values.
        focusFineAmount = snapShot ? DEFAULT_FOCUS_FINE_AMOUNT * SNAPSHOT_MODE_FOCUS_MULTIPLIER : DEFAULT_FOCUS_FINE_AMOUNT;
        focusRoughAmount = snapShot ? DEFAULT_FOCUS_ROUGH_AMOUNT * SNAPSHOT_MODE_FOCUS_MULTIPLIER : DEFAULT_FOCUS_ROUGH_AMOUNT;

        Integer minObj = OriginApi.FocuserGetPositionLimitsResponsePayload.getMinFromCache();
        Integer maxObj = OriginApi.FocuserGetPositionLimitsResponsePayload.getMaxFromCache();
        focuserMinimum = minObj != null ? minObj.intValue() : 1000;
        focuserMaximum = maxObj != null ? maxObj.intValue() : 35000;

        reduceRoughButton.setText(String.format("-%d", focusRoughAmount));
        reduceFineButton.setText(String.format("-%d", focusFineAmount));
        increaseRoughButton.setText(String.format("+%d", focusRoughAmount));
        increaseFineButton.setText(String.format("+%d", focusFineAmount));

        // If no position is cached, value and the label keep their previous contents.
        Integer valObj = OriginApi.FocuserGetStatusResponseNotificationPayload.getPositionFromCache();
        if (valObj != null)
        {
            int v = valObj.intValue();
            // A cached position outside the limits is shown, and used for stepping, as its clamped
            // value.
            v = clampFocuserValue(v);
            value = v;

            focusValueBox.setText(Integer.toString(value));
        }


        // The step and autofocus buttons are enabled only when the cached state is 0. The position
        // label stays tappable, and that path checks for IDLE itself.
        if (state == 0)
        {
            reduceRoughButton.setEnabled(true);
            reduceFineButton.setEnabled(true);
            increaseRoughButton.setEnabled(true);
            increaseFineButton.setEnabled(true);
            runAutoFocusLabel.setEnabled(true);
        }
        else
        {
            reduceRoughButton.setEnabled(false);
            reduceFineButton.setEnabled(false);
            increaseRoughButton.setEnabled(false);
            increaseFineButton.setEnabled(false);
            runAutoFocusLabel.setEnabled(false);
        }


    }
}
