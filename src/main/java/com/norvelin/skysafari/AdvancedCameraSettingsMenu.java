/*
 * Main page of the advanced camera settings. It toggles automatic or manual imaging, stored as a
 * boolean shared preference, and opens the sub-pages through the Listener. updateUI recomputes
 * each button's icon and enabled state from several sources: whether the telescope is open, the
 * cached Origin state, cached stretch values, the snapshot-mode preference and whether an imaging
 * schedule is running. It is refreshed on creation, on resume, after clicks and on each Origin
 * notification for command 21011. That listener is added in onResume and removed in onPause.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;

import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;

public class AdvancedCameraSettingsMenu extends AdvancedCameraSettingsFragmentBase implements View.OnClickListener, Origin.OnMessageListener {

    private SSButton autoBtn;
    private SSButton exposureBtn;
    private SSButton iSOBtn;
    private SSButton processBtn;
    private SSButton focusBtn;
    private SSButton snapShotModeBtn;

    /**
     * A missing key or null preferences count as automatic, so this is always the exact opposite
     * of isManualImagingMode.
     */
    public static boolean isAutomaticImagingMode() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);
        return !(sharedPreferences != null && sharedPreferences.getBoolean("KeyOriginUseManualImaging", false));
    }

    public static boolean isManualImagingMode() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);
        return (sharedPreferences != null && sharedPreferences.getBoolean("KeyOriginUseManualImaging", false));
    }

    public static void enableAutomaticImagingMode() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("KeyOriginUseManualImaging", false);
            // apply writes to disk later, but the in-memory value changes at once, so the next
            // mode check sees it.
            editor.apply();
        }
    }

    public static void enableManualImagingMode() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("KeyOriginUseManualImaging", true);
            editor.apply();
        }
    }

    private void updateUI() {

        boolean equipmentActive = Telescope.isTelescopeOpen();
        // Origin counts as busy only in the Celestron Origin build and only while the cached state
        // is imaging an object or a list.
        boolean originBusy = false;
        if (SkySafariApp.CELESTRON_ORIGIN) {
            int stateEnum = Origin.stateEnumFromCache();
            if ((stateEnum == Origin.StateEnum.IMAGING_OBJECT) || (stateEnum == Origin.StateEnum.IMAGING_LIST)) {
                originBusy = true;
            }
        }

        // In automatic mode ISO and exposure stay disabled; in manual mode they are enabled only
        // when Origin is idle and the telescope is open.
        if (isAutomaticImagingMode()) {
            autoBtn.setIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.auto_image_settings_on));
            autoBtn.setText(getActivity().getString(R.string.image_settings_auto_btn));
            autoBtn.setEnabled(!originBusy);
            iSOBtn.setEnabled(false);
            exposureBtn.setEnabled(false);
        } else {
            autoBtn.setIcon(AppCompatResources.getDrawable(getActivity(), R.drawable.auto_image_settings_off));
            autoBtn.setText(getActivity().getString(R.string.image_settings_manual_btn));
            autoBtn.setEnabled(!originBusy);
            iSOBtn.setEnabled(!originBusy && equipmentActive);
            exposureBtn.setEnabled(!originBusy && equipmentActive);
        }

        focusBtn.setEnabled(!originBusy && equipmentActive);
        // Process needs both cached stretch values, and then it is enabled only while Origin is
        // imaging.
        if (OriginApi.ImageServerGetStretchResponsePayload.getStrengthFromCache() == null ||
                OriginApi.ImageServerGetStretchResponsePayload.getBackgroundFromCache() == null) {
            processBtn.setEnabled(false);
        } else {
            processBtn.setEnabled(originBusy);
        }


        boolean snapShotModeEnabled = SnapShotModeOptionsFragment.snapShotModeFromUserPrefs();
        int resocureId = snapShotModeEnabled ? R.drawable.camera_macro_circle_filled : R.drawable.camera_macro_circle ;
        snapShotModeBtn.setIcon(AppCompatResources.getDrawable(getActivity(), resocureId));
        snapShotModeBtn.setEnabled(!originBusy && equipmentActive);

        // Runs last, so a running schedule overrides every earlier state, even enabling process
        // without cached stretch values.
        if (SkySafariApp.CELESTRON_ORIGIN && ImagingScheduleFragment.isRunningAnImagingSchedule()) {
            autoBtn.setEnabled(false);
            focusBtn.setEnabled(false);
            iSOBtn.setEnabled(false);
            exposureBtn.setEnabled(false);
            snapShotModeBtn.setEnabled(false);
            processBtn.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {

        Listener listener = getListener();

        if (view == autoBtn) {
            boolean isManual = isManualImagingMode();
            // The listener receives the mode before the toggle, so switching from automatic to
            // manual passes true.
            boolean wasAutomatic = !isManual;
            if (!isManual) {
                enableManualImagingMode();
            } else {
                enableAutomaticImagingMode();
            }
            updateUI();
            if (listener != null) {
                listener.automaticModeUpdated(wasAutomatic);
            }
        } else if (listener != null) {
            // Sub-pages open only when a listener exists; page 2 is not opened from this menu.
            if (view == exposureBtn) {
                listener.setAdvancedCameraSettingsPage(1);
            } else if (view == iSOBtn) {
                listener.setAdvancedCameraSettingsPage(3);
            } else if (view == processBtn) {
                listener.setAdvancedCameraSettingsPage(4);
            } else if (view == focusBtn) {
                listener.setAdvancedCameraSettingsPage(5);
            } else if (view == snapShotModeBtn) {
                listener.setAdvancedCameraSettingsPage(6);
            }
        }
        updateUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.advanced_camera_settings, container, false);

        setupBaseButtons();

        autoBtn = mainView.findViewById(R.id.imageCapture_cameraSettingsAutoBtn);
        exposureBtn = mainView.findViewById(R.id.imageCapture_cameraSettingsExposureBtn);
        iSOBtn = mainView.findViewById(R.id.imageCapture_cameraSettingsISOBtn);
        processBtn = mainView.findViewById(R.id.imageCapture_cameraSettingsProcessBtn);
        focusBtn = mainView.findViewById(R.id.imageCapture_cameraSettingsFocusBtn);
        snapShotModeBtn = mainView.findViewById(R.id.imageCapture_cameraSettingsSnapShotModeBtn);

        autoBtn.setOnClickListener(this);
        exposureBtn.setOnClickListener(this);
        iSOBtn.setOnClickListener(this);
        processBtn.setOnClickListener(this);
        focusBtn.setOnClickListener(this);
        snapShotModeBtn.setOnClickListener(this);

        boolean manual = isManualImagingMode();
        exposureBtn.setEnabled(manual);
        iSOBtn.setEnabled(manual);

        updateUI();

        return mainView;
    }

    @Override
    public void onOriginMessage(int messageKind, int module, int command, int errorCode, String errorMessage, String payload) {

        // 21011: the command notification this fragment listens for
        if (command == 21011) {
            updateUI();
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // Stops command notifications while the page is off screen; onResume adds the listener
        // again.
        pauseOriginMessageListening();
    }

    @Override
    public void onResume() {

        super.onResume();

        resumeOriginMessageListening();

        updateUI();
    }

    @Override
    public void pauseOriginMessageListening() {

        // Must use the same command number that resumeOriginMessageListening registers, or the
        // listener stays attached.
        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 21011);
    }

    @Override
    public void resumeOriginMessageListening() {

        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 21011);
    }
}
