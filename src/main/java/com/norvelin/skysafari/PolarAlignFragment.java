package com.norvelin.skysafari;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;

/**
 * Polar-alignment screen: shows the cached altitude and azimuth errors and moves the crosshair
 * whenever a listened notification arrives or the telescope connection changes.
 */
public class PolarAlignFragment extends CustomTitleFragment implements
        View.OnClickListener,
        Origin.OnMessageListener,
        TelescopeConnectionListener {

    private static final String TAG = "PolarAlignFragment";

    ConstraintLayout controlsBar;
    SSButton endPolarAlignButton;
    SSTextView polarAlignErrorsTv;
    SSTextView mainTitleTv;
    SSTextView instructionsTv;
    PolarAlignCrosshairView crosshairView;

    @Override
    public void onClick(View targetView) {
        if (targetView == endPolarAlignButton) {
            endPolarAlignButtonTouched();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.polar_align, container, false);
        mainView = v;

        // --- Main title
        mainTitleTv = (SSTextView) v.findViewById(R.id.polarAlign_mainTitle);
        mainTitleTv.setText(getString(R.string.polaralign_title));

        // --- Instructions
        instructionsTv = (SSTextView) v.findViewById(R.id.polarAlign_instructions);
        instructionsTv.setText(getString(R.string.polaralign_instructions));

        // --- Error title
        polarAlignErrorsTv = (SSTextView) v.findViewById(R.id.polarAlign_errors);

        // --- Crosshair view
        crosshairView = v.findViewById(R.id.polarAlign_drawingView);

        // --- Bottom controls
        endPolarAlignButton =v.findViewById(R.id.polarAlign_endPolarAlignBtn);
        controlsBar = (ConstraintLayout) v.findViewById(R.id.polarAlign_imageControlButtonBar);
        endPolarAlignButton.setOnClickListener(this);
        endPolarAlignButton.setText(getString(R.string.polaralign_startimaging));

        return v;
    }

    // --- Origin Message listener
    // Refreshes the UI on command notifications 21011 and 16005.
    //
    @Override
    public void onOriginMessage(int messageKind, int module, int command, int errorCode, String errorMessage, String payload) {
        // Only category 1 messages count; any other category, or an ID not listed, is ignored.
        if (messageKind == SkySafariAppOrigin.ORIGIN_MESSAGE_NOTIFICATION) {
            switch (command) {
                case 21011:
                    updateUI();
                    break;

                case 16005:
                    updateUI();
                    break;
            }
        }
    }

    // --- Local methods
    // Handles the end-polar-align button.
    //
    void endPolarAlignButtonTouched() {
        // The confirm-and-halt path runs only while the scope is open and the cached state is 12.
        // Otherwise the screen just closes, with nothing halted or saved.
        if (Telescope.isTelescopeOpen() && (Origin.stateEnumFromCache() == Origin.StateEnum.POLAR_ALIGNING)) {
            // -- We can have error info or null here; if available, store the
            //    last error values in the shared preferences.
            OriginApi.PolarAlignInfoType readings = OriginApi.TaskControllerGetStatusResponseNotificationPayload.getPolarAlignInfoFromCache();
            if (null != readings) {
                double altError = readings.getAltitudeError();
                double azError = readings.getAzimuthError();

                // The stored values are the cached errors as read, in radians rather than the
                // degrees shown on screen, narrowed from double to float.
                float errorValueAlt = (float) altError;
                float errorValueAz = (float) azError;

                Context context = SkySafariActivity.currentInstance;
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putFloat("OriginPolarAlignmentLastAltError", errorValueAlt);
                editor.putFloat("OriginPolarAlignmentLastAzError", errorValueAz);
                // The errors are saved before the dialog appears, so they persist whatever the
                // user then answers.
                editor.apply();
            }

            // -- Tell user 'the tool will reset if you stop now'. If they confirm, halt the tasks,
            //    then pop the polaralign UI fragment.
            Context ctx = SkySafariActivity.currentInstance;
            String title = getString(R.string.polaralign_re_initialize);
            String body = getString(R.string.polaralign_re_initialize_msg);

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // -- Halt tasks, then pop this fragment
                    OriginApi.send_TaskControllerHaltTasks();
                    CommonFragment.popFragment();
                }
            };

            Utility.showAlert(ctx, title, body, listener);

        } else {
            CommonFragment.popFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // These registrations are mirrored in onPause. Adding an ID here without removing it there
        // would keep delivering notifications to a paused fragment.
        resumeOriginMessageListening();
        SkySafariActivity.scopeControl.addTelescopeConnectionListener(this);

        // Refresh once on resume so the screen matches the current cache without waiting for the
        // next notification.
        updateUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseOriginMessageListening();
        SkySafariActivity.scopeControl.removeTelescopeConnectionListener(this);
    }

    @Override
    public void pauseOriginMessageListening() {
        // -- As we leave focus, we no longer need to hear these notifications.
        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 21011);
        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 16005);
    }

    void refreshButtons() {
        updateUI();
    }

    @Override
    public void resumeOriginMessageListening() {
        // -- As we get focus, we start to hear these notifications so we can update our UI.
        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 21011);
        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 16005);
    }

    @Override
    public void telescopeConnectionClosed(boolean canReconnect) {
        // When reconnection is possible the screen stays open; only a final close pops it.
        if (canReconnect) {
            // -- Just update the UI so it doesn't do stuff when there's no scope.
            updateUI();
        } else {
            // -- Pop this fragment, as we can't do anything w/o a scope.
            CommonFragment.popFragment();
        }
    }

    @Override
    public void telescopeConnectionFailedWithError(int err) {
        // -- Just update the UI so it doesn't do stuff when there's no scope.
        updateUI();
    }

    @Override
    public void telescopeConnectionOpened() {
        // -- Just update the UI so we have buttons going.
        updateUI();
    }

    @Override
    public void telescopeConnectionOpening() {
        // -- Just update the UI so we have buttons going.
        updateUI();
    }

    void updateUI() {
        // Callbacks can arrive while the fragment is detached, and getString would throw then, so
        // they are skipped.
        if (getActivity() == null) return;

        // With no open scope, or a state other than 12, the last shown text and crosshair offset
        // are left unchanged.
        if (!Telescope.isTelescopeOpen() || (Origin.stateEnumFromCache() != Origin.StateEnum.POLAR_ALIGNING)) {
            return;
        }

        OriginApi.PolarAlignInfoType readings = OriginApi.TaskControllerGetStatusResponseNotificationPayload.getPolarAlignInfoFromCache();
        // With no cached readings only the text changes; the crosshair keeps its previous offset.
        if (null == readings) {
            polarAlignErrorsTv.setText(getString(R.string.polaralign_errorsTemplateNone));
        } else {
            double altError = readings.getAltitudeError();
            double azError = readings.getAzimuthError();

            // The cached errors are radians; for example, 0.01 rad becomes about 0.573 degrees.
            float altErrorDegrees = (float) AstroLib.RAD_TO_DEG(altError);
            float azErrorDegrees = (float) AstroLib.RAD_TO_DEG(azError);
            // When both errors are exactly zero, the please-wait text replaces the values, but the
            // crosshair is still set to 0, 0.
            if ((0 == altErrorDegrees) && (0 == azErrorDegrees)) {
                polarAlignErrorsTv.setText(getString(R.string.polaralign_errorsPleaseWait));
            } else {
                // The template takes azimuth first, then altitude; this order must match the
                // string resource.
                polarAlignErrorsTv.setText(String.format(getString(R.string.polaralign_errorsTemplate), azErrorDegrees, altErrorDegrees));
            }
            crosshairView.setErrorOffset(azErrorDegrees, altErrorDegrees);
        }

    }
}
