/*
 * Runs the scope's image-capture screen. It picks an imaging target near where the scope points,
 * starts, finishes or cancels long-exposure imaging or a quick snapshot, and mirrors the scope's
 * cached status in the buttons, status text, progress bar and displayed image. Scope messages,
 * file downloads and connection changes reach it through listeners that are registered in onResume
 * and removed in onPause, and most handlers end in updateUI. updateUI goes through
 * originStatusForUI to pick one of the per-status updaters. forcedTempStatusForUI is shared state
 * that lets the screen show an expected status after a command is sent, until the cached status
 * catches up. The camera-settings pager slides in and out on vertical swipes or the expand button,
 * and cameraSettingsAnimating keeps two slide animations from overlapping.
 */
package com.norvelin.skysafari;

import android.animation.Animator;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;
import com.norvelin.skysafari.scope.ScopeSlewButtonDelegate;
import com.norvelin.skysafari.scparse.ImagingSchedule;
import com.norvelin.skysafari.scparse.ImagingScheduleArrayMgr;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;

import java.util.List;

/**
 * The class listens for its own buttons, the slew pads, the camera-settings pages, scope messages,
 * downloaded files, connection changes and audio completion, so all of these callbacks work
 * through the same fields and refresh methods below.
 */
public class OriginImageCaptureFragment extends OriginImageReframeFragment implements
        ScopeSlewButtonDelegate,
        AdvancedCameraSettingsFragmentBase.Listener,
        View.OnClickListener,
        Origin.OnMessageListener, Origin.OnFileDownloadedListener, TelescopeConnectionListener, MediaPlayer.OnCompletionListener {

    private static final String TAG = "OriginImageCaptureFragment";
    SSButton audioButton;
    SplitSlewPad scopeLeftSlewPad;
    SplitSlewPad scopeRightSlewPad;
    View scopeSlewPadHolder;
    ConstraintLayout controlsBar;
    LinearLayout cameraSettingsLL;
    public NonSwipeableViewPager cameraSettingsBar;
    SSButton expandCollapseButton;
    SSButton targetInfoButton;
    SSButton skipToNextTargetButton;
    SSButton captureImageButton;
    SSTextView statusTv;
    SSTextView targetNameTv;
    SSImageView batteryLevelWarningImage;
    SSTextView batterylevelWarningTv;
    /**
     * Taken from the warning image's background the first time the battery level is critical and
     * reused after that; it stays null until then, which is why stopping it is guarded.
     */
    AnimationDrawable batteryAnimation;
    SSTextView manualSettingsTv;
    SSTextView snapShotModeTv;
    /**
     * The object the next imaging run targets, whose name, info and audio tour are shown. It can
     * hold a null sky-object ID, which updateTargetInfoAndAudioButtons treats as having no target.
     */
    private SkyObjectID imagingTargetObjectID;
    /**
     * The status to show instead of the cached scope status while a command is in flight; -1 means
     * none. originStatusForUI clears it once the cache reports the same value.
     */
    private int forcedTempStatusForUI;
    private int cachedStatusForLogging = -1;
    /**
     * Bound to the main looper, so the delayed focuser move runs on the UI thread together with
     * the fields it clears.
     */
    private final Handler focusPositionHandler = new Handler(Looper.getMainLooper());
    /**
     * The pending focuser-move runnable. It is non-null only while a move is waiting out its
     * delay, so a newer value or onPause can cancel it.
     */
    private Runnable setFocusPositionUITimer;
    /**
     * True while the settings container is sliding. Expand and collapse return early while it is
     * set, and both the end and cancel callbacks clear it so later calls are not locked out.
     */
    boolean cameraSettingsAnimating;

    /**
     * Turns RA/Dec into a unit vector and then into chart coordinates, and asks the chart for up
     * to 100 objects near that point. It then picks by priority: the first nearby object in
     * tonight's imaging schedule, else the first nearby object that is also in the best-objects
     * list, else the first deep-sky object, else the first star, else the first nearby object of
     * any kind. If the direction can't be placed on the chart, or nothing is nearby, the newly
     * built SkyObjectID is returned unchanged.
     */
    public static SkyObjectID getImagingTargetIDForRADec(double ra, double dec) {

        SkyObjectID result = new SkyObjectID();

        MutableDouble nx = new MutableDouble(), ny = new MutableDouble(), nz = new MutableDouble();
        // A radius of 1.0 makes nx, ny and nz a unit direction vector.
        AstroLib.AASphericalToXYZ(ra, dec, 1.0, nx, ny, nz);
        XYZ sky3 = new XYZ(nx.value, ny.value, nz.value);
        MutableDouble cx = new MutableDouble(), cy = new MutableDouble();
        // False means the direction has no chart position, and the empty result is returned.
        boolean bhaveDirection = SkyChart.fundamentalToChart(sky3, cx, cy);
        if (bhaveDirection) {
            SkyObjectID[] skyObjectIDList = new SkyObjectID[100];
            // The return value counts the filled slots, so only indexes below it are read; the cap
            // of 100 matches the array length.
            int numObjInVicinity = SkyChart.findObjectsNearPoint((float) cx.value, (float) cy.value, skyObjectIDList, 100);
            if (numObjInVicinity > 0) {
                for (int i = 0; i < numObjInVicinity; i++) {
                    // The inner break only leaves the schedule loop, so the null check after it is
                    // what stops the outer loop at the first scheduled match.
                    for (SkyObjectHashMap imagingScheduleObject : ImagingScheduleFragment.imagingScheduleForTonightView().getSkyObjectsList()) {
                        if (SkyObjectID.skyObjectIDsEqual(imagingScheduleObject.getSkyObjectID(), skyObjectIDList[i])) {
                            result = skyObjectIDList[i];
                            break;
                        }
                    }
                    if (!SkyObjectID.isNullSkyObjectID(result)) {
                        break;
                    }
                }
                if (SkyObjectID.isNullSkyObjectID(result)) {
                    // Runs only when no nearby object is scheduled; the 10000-slot array and limit
                    // bound how many best objects come back.
                    SkyObjectID[] bestObjectIDList = new SkyObjectID[10000];
                    int numBestInViciniity = SkyChart.findOriginBestObjects(true, bestObjectIDList, 10000);

                    // The nearby order decides which object wins. The first nearby object found
                    // anywhere in the best list is chosen, even if a later nearby object comes
                    // earlier in that list.
                    for (int i = 0; i < numObjInVicinity; i++) {
                        for (int j = 0; j < numBestInViciniity; j++) {
                            if (SkyObjectID.skyObjectIDsEqual(bestObjectIDList[j], skyObjectIDList[i])) {
                                result = skyObjectIDList[i];
                                break;
                            }
                        }
                        if (!SkyObjectID.isNullSkyObjectID(result)) {
                            break;
                        }
                    }
                }

                // Third choice: any deep-sky object near the point, in nearby-list order.
                if (SkyObjectID.isNullSkyObjectID(result)) {
                    for (int i = 0; i < numObjInVicinity; i++) {
                        if (SkyObjectID.isDeepSkyObjectID(skyObjectIDList[i])) {
                            result = skyObjectIDList[i];
                            break;
                        }
                    }
                }

                // Fourth choice: the first star near the point.
                if (SkyObjectID.isNullSkyObjectID(result)) {
                    for (int i = 0; i < numObjInVicinity; i++) {
                        if (SkyObjectID.isStarSkyObjectID(skyObjectIDList[i])) {
                            result = skyObjectIDList[i];
                            break;
                        }
                    }
                }

                // Last resort, reached only with at least one nearby object: the first-listed one
                // is taken whatever its kind. For example, a field holding only a planet returns
                // that planet.
                if (SkyObjectID.isNullSkyObjectID(result)) {
                    result = skyObjectIDList[0];
                }
            }
        }
        return result;
    }

    /**
     * One touch listener is shared by the control bar, its buttons and the settings pager, so a
     * mostly vertical swipe on any of them expands the camera settings when it goes up and
     * collapses them when it goes down.
     */
    private void installCameraOptionsSwipeGestures() {
        final View.OnTouchListener gestureListener = new View.OnTouchListener() {
            // The down position lives in the listener, so the up event can measure the drag. Every
            // view the listener is attached to shares this one pair.
            private float downX;
            private float downY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = motionEvent.getX();
                        downY = motionEvent.getY();

                        break;

                    case MotionEvent.ACTION_UP:
                        float deltaX = motionEvent.getX() - downX;
                        float deltaY = motionEvent.getY() - downY;
                        // 32 dp converted to pixels. At density 2.0, for example, the swipe must
                        // travel at least 64 px.
                        float minDeltaY = 32 * getResources().getDisplayMetrics().density;

                        // Only mostly vertical drags count. At density 2.0 a drag of 40 px
                        // sideways and 70 px up passes (70 > 40 and 70 >= 64) and expands, while
                        // 70 px up and 80 px sideways is ignored.
                        if(Math.abs(deltaY) > Math.abs(deltaX) && Math.abs(deltaY) >= minDeltaY){
                            // Screen y grows downward, so a negative delta is an upward swipe.
                            if(deltaY < 0){
                                expandCameraOptions();
                            }else{
                                collapseCameraOptions();
                            }
                        }
                        break;
                }

                // Clickable views get false, leaving the event unconsumed so taps still reach each
                // button's click handler. Other views take the down event so the up event arrives.
                return motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN && !view.isClickable();
            }
        };

        // Each button gets the listener as well, because a touch that starts on a child view is
        // sent to that child first; the listener returns false there, so the button still handles
        // its click.
        controlsBar.setOnTouchListener(gestureListener);
        cameraFilterButton.setOnTouchListener(gestureListener);
        captureImageButton.setOnTouchListener(gestureListener);
        adjustCameraCenterButton.setOnTouchListener(gestureListener);
        centerHereButton.setOnTouchListener(gestureListener);
        expandCollapseButton.setOnTouchListener(gestureListener);
        cameraSettingsLL.setOnTouchListener(gestureListener);
        cameraSettingsBar.setOnTouchListener(gestureListener);
    }

    /**
     * Loads the target's sound files into the shared audio player, then asks whether that player
     * has a tour for its current object, so the load must come first. Returns false when the
     * database has no object for the ID.
     */
    boolean hasAudioFileForImagingTargetObject() {
        SkyObject targetObject = SkyDatabase.getSkyObject(imagingTargetObjectID);
        if (targetObject == null) {
            return false;
        }
        SkySafariAudio.getInstance().getSoundFilesForObject(targetObject);
        return SkySafariAudio.getInstance().hasAudioTourForCurrentObject();
    }

    // 5 = imaging an object, 4 = imaging a list
    private boolean isImagingStatus(int scopeStatus) {
        return ((scopeStatus == Origin.StateEnum.IMAGING_OBJECT)
                || (scopeStatus == Origin.StateEnum.IMAGING_LIST));
    }

    /**
     * Clamps the requested position into the focuser's min..max range and passes it to the
     * debounced mover; a value above the max, for example, is sent as the max.
     */
    private void moveFocusTo(int focuserPosition) {
        if (focuserPosition < Origin.ORIGIN_MIN_FOCUSER_POSITION) {
            focuserPosition = Origin.ORIGIN_MIN_FOCUSER_POSITION;
        } else if (focuserPosition > Origin.ORIGIN_MAX_FOCUSER_POSITION) {
            focuserPosition = Origin.ORIGIN_MAX_FOCUSER_POSITION;
        }

        moveFocusToPositionWithTimer(focuserPosition);
    }

    /**
     * Runs after the delay. It clamps again because this is the last step before the command goes
     * out, and it sends nothing, dropping the move, when the scope connection is closed.
     */
    private void moveFocusToPositionInTimer(int focuserPosition) {
        if (Telescope.isTelescopeOpen()) {
            if (focuserPosition < Origin.ORIGIN_MIN_FOCUSER_POSITION) {
                focuserPosition = Origin.ORIGIN_MIN_FOCUSER_POSITION;
            } else if (focuserPosition > Origin.ORIGIN_MAX_FOCUSER_POSITION) {
                focuserPosition = Origin.ORIGIN_MAX_FOCUSER_POSITION;
            }
            OriginApi.send_FocuserMoveTo(focuserPosition);
        }
    }

    /**
     * Debounces focus changes. Each call cancels any pending runnable and schedules a new one 500
     * ms later, so a burst of slider updates sends only the last value: 100, 120 and 140 within
     * 300 ms give one move to 140.
     */
    private void moveFocusToPositionWithTimer(final int newFocusPosition) {
        if (setFocusPositionUITimer != null) {
            this.focusPositionHandler.removeCallbacks(setFocusPositionUITimer);
        }
        setFocusPositionUITimer = new Runnable() {
            @Override
            public void run() {
                // Cleared before sending, so the next call and onPause find no pending move to
                // cancel.
                OriginImageCaptureFragment.this.setFocusPositionUITimer = null;
                OriginImageCaptureFragment.this.moveFocusToPositionInTimer(newFocusPosition);
            }
        };
        focusPositionHandler.postDelayed(setFocusPositionUITimer, 500);
    }

    /**
     * Returns the cached scope status, or the forced status when one is set and the scope is
     * connected. Once the cache equals the forced value the override is dropped, so the call has a
     * side effect and later calls return the live cache. After a start, for example,
     * IMAGING_OBJECT is shown while the cache still says IDLE.
     */
    private int originStatusForUI() {
        // while connected, a forced temporary status overrides the cached scope status
        boolean originIsConnected = Telescope.isTelescopeOpen();
        int statusForUI = Origin.stateEnumFromCache();
        if (originIsConnected && forcedTempStatusForUI != -1) {
            statusForUI = forcedTempStatusForUI;

            if (forcedTempStatusForUI == Origin.stateEnumFromCache()) {
                // we reached the state we thought we were going to be in, so reset forcedTempStatusForUI
                forcedTempStatusForUI = -1;
            }
        }
        return statusForUI;
    }

    /**
     * A second-step confirmation. Only the negative (stop and discard) button cancels; any other
     * button leaves imaging running.
     */
    private void showDiscardImagingConfirmation() {
        Utility.showAlertOKCancel(getContext(), getString(R.string.origin_imaging_are_you_sure), getString(R.string.origin_imaging_discard_current_capture_confirmation),
                getString(R.string.origin_imaging_continue_imaging), getString(R.string.origin_imaging_stop_imaging_and_discard),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            OriginImageCaptureFragment.this.cancelImageCapture();
                        }
                    }
                });
    }

    /**
     * Asks how to end single-object imaging. The download-and-save choice appears only when a
     * stacked master exists. Negative leads to the discard confirmation, neutral finishes and
     * requests the final master, and positive keeps imaging.
     */
    private void showEndImagingObjectDialog(boolean haveCurrentStackedMasterImage) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    OriginImageCaptureFragment.this.showDiscardImagingConfirmation();
                } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                    OriginImageCaptureFragment.this.finishImageCapture();
                }
            }
        };
        if (haveCurrentStackedMasterImage) {
            // The message is empty; the title carries the question.
            Utility.showAlertOKCancelNeutral(getContext(), getString(R.string.origin_imaging_end_imaging_prompt), "",
                    getString(R.string.origin_imaging_continue_imaging), getString(R.string.origin_imaging_discard), getString(R.string.origin_imaging_download_and_save),
                    onClickListener);
        } else {
            Utility.showAlertOKCancel(getContext(), getString(R.string.origin_imaging_end_imaging_prompt), "", getString(R.string.origin_imaging_continue_imaging),
                    getString(R.string.origin_imaging_discard), onClickListener);
        }
    }

    /**
     * The confirmation for ending a schedule. Only the negative button ends it, through the same
     * cancel path used for a single object.
     */
    private void showEndImagingScheduleConfirmation() {
        Utility.showAlertOKCancel(getContext(), getString(R.string.origin_imaging_are_you_sure), getString(R.string.origin_imaging_end_schedule_confirmation),
                getString(R.string.origin_imaging_continue_imaging), getString(R.string.origin_imaging_end_imaging_now),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            OriginImageCaptureFragment.this.cancelImageCapture();
                        }
                    }
                });
    }

    /**
     * The first step of ending a schedule. Its negative button opens the confirmation instead of
     * cancelling, so ending takes two choices.
     */
    private void showEndImagingScheduleDialog() {
        Utility.showAlertOKCancel(getContext(), getString(R.string.origin_imaging_end_imaging_prompt), "",
                getString(R.string.origin_imaging_continue_imaging), getString(R.string.origin_imaging_end_schedule),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            OriginImageCaptureFragment.this.showEndImagingScheduleConfirmation();
                        }
                    }
                });
    }

    /**
     * Offers autofocus after a filter swap. The positive button sends infinity autofocus without
     * setting a starting position, and other buttons do nothing.
     */
    void askAboutAutoFocusAfterFilterChange() {
        final String titleString = getString(R.string.origin_imaging_autofocus_required_after_filter_change);
        final String messageString = getString(R.string.origin_imaging_changing_your_filter_typically_requires_your_scope_to_re_focus_would_you_like_to_run_autofocus_now);
        final String backString = getString(R.string.origin_imaging_autofocus_now_button);
        final String forwardString = getString(R.string.origin_imaging_don_t_autofocus_button);
        Utility.showAlertOKCancel(getActivity(), titleString, messageString, backString, forwardString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    new OriginApi.TaskControllerRunInfinityAutoFocusCommandPayload().send();
                }
            }
        });
    }

    /**
     * The flag is not needed here because the manual-mode state is read back from stored settings
     * by the methods called.
     */
    public void automaticModeUpdated(boolean isEnabled) {
        updateScopeWithManualCaptureParamsIfNecessary();
        updateUI();
    }

    @Override
    public void backFromExposureSettings(int previousButtonAction) {
    }

    /**
     * Returns the pager to page 1 and refreshes each exposure-settings child fragment, so it shows
     * the unit just picked; the pager's pages are this fragment's child fragments.
     */
    public void backFromExposureUnitSelector() {
        this.setAdvancedCameraSettingsPage(1);
        List<Fragment> fragments = this.getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof ExposureSettingsFragment) {
                    ((ExposureSettingsFragment) fragment).updateUI();
                }
            }
        }
    }

    /**
     * Does nothing unless the shown status is an imaging one. Otherwise it cancels through the
     * controller, clears the image and the forced status, and redraws the image and controls as
     * UNKNOWN, the generic busy layout, instead of using the cached status.
     */
    void cancelImageCapture() {
        if (!isImagingStatus(originStatusForUI())) {
            return;
        }
        SkySafariActivity currentActivity = SkySafariActivity.currentInstance;
        SkySafariActivityOrigin originController = SkySafariActivity.originController;
        originController.cancelImaging();
        setImage(null);
        forcedTempStatusForUI = -1;
        updateImagingButtonsAnimated(true);
        updateImageForScopeStatus(Origin.StateEnum.UNKNOWN);
        updateUIForScopeStatus(Origin.StateEnum.UNKNOWN);
    }

    /**
     * The capture button toggles by status. While imaging an object it opens the end-object
     * dialog, offering save only if a stacked master exists. While imaging a list it opens the
     * end-schedule dialog. In any other status it tries to start, and startImageCapture refuses
     * unless the status is IDLE.
     */
    void captureImageButtonTouched() {
        // capturing is not allowed while the scope is moving
        if (Telescope.isTelescopeSlewing()) {
            Utility.showAlert(getContext(), getString(R.string.origin_telescope_in_motion),
                    getString(R.string.origin_telescope_in_motion_message), null);
            return;
        }

        SkySafariActivity currentActivity = SkySafariActivity.currentInstance;
        SkySafariActivityOrigin originController = SkySafariActivity.originController;
        int status = originStatusForUI();
        if (status == Origin.StateEnum.IMAGING_OBJECT) {
            showEndImagingObjectDialog(originController.currentStackedMasterImage != null);
        } else if (status == Origin.StateEnum.IMAGING_LIST) {
            showEndImagingScheduleDialog();
        } else {
            startImageCapture();
        }
    }

    /**
     * Works only from a cached IDLE status with the scope connected. It forces SAMPLE_CAPTURE into
     * the UI before sending, so the busy layout disables the capture button at once. In manual
     * mode the stored exposure and ISO go with the command; otherwise the command is sent without
     * them.
     */
    void captureSnapShotImage() {
        if (Origin.stateEnumFromCache() == Origin.StateEnum.IDLE) {
            if (Telescope.isTelescopeOpen()) {
                forcedTempStatusForUI = Origin.StateEnum.SAMPLE_CAPTURE;
                updateUIForScopeStatus(forcedTempStatusForUI);

                OriginApi.TaskControllerRunSampleCaptureCommandPayload command = new OriginApi.TaskControllerRunSampleCaptureCommandPayload();
                if (AdvancedCameraSettingsMenu.isManualImagingMode()) {
                    int isoValue = ISOSettings.manualISOFromUserPreferences();
                    double exposureValue = ExposureSettingsFragment.manualExposureTimeInSecondsFromUserDefaults();
                    command.setExposureTime(exposureValue);
                    command.setISO(isoValue);
                }
                command.send();
            }
        }
    }

    /**
     * Slides the settings container down by the button-bar height and fades the pager out, making
     * the pager INVISIBLE only at the end so it keeps its space. It skips the work when already
     * collapsed or mid-animation.
     */
    @Override
    protected void collapseCameraOptions() {

        if (!isCameraOptionsVisible() || cameraSettingsAnimating)
            return;

        if (cameraSettingsLL != null) {
            cameraSettingsAnimating = true;
            // The dimension is cast to int, so the offset is a whole number of pixels.
            float translationYDelta = (int) this.getResources().getDimension(R.dimen.origin_imaging_buttonbar_hgt);
            this.cameraSettingsLL.animate().translationY(translationYDelta).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // The fade runs alongside the slide instead of after it.
                    OriginImageCaptureFragment.this.cameraSettingsBar.animate().alpha(0);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The icon is swapped at the end, so it always shows the next action.
                    OriginImageCaptureFragment.this.expandCollapseButton.setIcon(OriginImageCaptureFragment.this.getActivity().getDrawable(R.drawable.origin_expand_up));
                    OriginImageCaptureFragment.this.cameraSettingsBar.setVisibility(View.INVISIBLE);
                    cameraSettingsAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // Clearing the flag on cancel keeps an interrupted slide from blocking later
                    // expand or collapse calls.
                    cameraSettingsAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                    Log.d(TAG, "onAnimationRepeat");
                }
            });
        }
    }

    /**
     * Passes the downloaded bitmap to a save-or-delete screen added over the main content.
     */
    void displayAndSaveSnapShotImage(Bitmap rawImage) {
        SaveDeleteImageFragment fragment = new SaveDeleteImageFragment();
        fragment.rawImage = rawImage;
        CommonFragment.addFragment(fragment, R.id.mainContentView);
    }

    @Override
    public void displayExposureUnitSelector() {
        // Page 2 holds the exposure unit selector; backFromExposureUnitSelector goes back to page
        // 1.
        this.setAdvancedCameraSettingsPage(2);
    }

    /**
     * Runs only when camera control is on. It shows the activity indicator and downloads and
     * decodes the image in the background. On completion it opens the save screen, or shows a
     * short toast for a null bitmap, and both outcomes then hide progress and refresh.
     */
    void downloadSnapShotImageFromURL(Uri snapShotImageServerUri) {
        if (SkySafariApp.DOES_CAMERA_CONTROL) {
            ImageFragment.ImageDownloadAndDecode decoder = new ImageFragment.ImageDownloadAndDecode() {
                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    // The activity can be gone by the time the download ends; then nothing else
                    // runs, including hiding progress.
                    if (SkySafariActivity.currentInstance == null) {
                        return;
                    }
                    SkySafariActivity.currentInstance.showActivity(false);
                    if (bitmap != null) {
                        OriginImageCaptureFragment.this.displayAndSaveSnapShotImage(bitmap);
                    } else {
                        Toast.makeText(SkySafariActivity.currentInstance, R.string.camerafragment_unable_to_load_image_msg, Toast.LENGTH_SHORT).show();
                    }

                    OriginImageCaptureFragment.this.hideProgress();
                    OriginImageCaptureFragment.this.updateUI();
                }
            };
            // A 60000 ms timeout, so a stalled download ends after one minute.
            decoder.setTimeoutMs(60000);
            SkySafariActivity.currentInstance.showActivity(true);
            decoder.execute(snapShotImageServerUri);
        }
    }

    /**
     * The mirror of collapse: it slides the container back to offset 0 and fades the pager in,
     * skipping when already expanded or mid-animation.
     */
    void expandCameraOptions() {

        if (isCameraOptionsVisible() || cameraSettingsAnimating)
            return;

        if (cameraSettingsLL != null) {
            cameraSettingsAnimating = true;
            cameraSettingsLL.animate().translationY(0).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Alpha is zeroed before VISIBLE so the pager doesn't flash at its previous
                    // opacity before the fade.
                    OriginImageCaptureFragment.this.cameraSettingsBar.setAlpha(0);
                    OriginImageCaptureFragment.this.cameraSettingsBar.setVisibility(View.VISIBLE);
                    OriginImageCaptureFragment.this.cameraSettingsBar.animate().alpha(1);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // At the end the icon points down, the direction that collapses the settings.
                    OriginImageCaptureFragment.this.expandCollapseButton.setIcon(OriginImageCaptureFragment.this.getActivity().getDrawable(R.drawable.origin_expand_down));
                    cameraSettingsAnimating = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    cameraSettingsAnimating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        }
    }

    /**
     * Stores the unit, pushes the resulting exposure to the scope if snapshot and manual mode are
     * both on, and refreshes the manual-settings text.
     */
    @Override
    public void exposureUnitUpdated(int selectedIndex) {
        ExposureSettingsFragment.setManualExposureTimeUnit(selectedIndex);
        updateScopeWithManualCaptureParamsIfNecessary();
        updateUI();
    }

    /**
     * Same path as a unit change: store the value, update the scope if needed, then refresh.
     */
    @Override
    public void exposureValueUpdated(int unsignedShortValue) {
        ExposureSettingsFragment.setManualExposureTimeValue(unsignedShortValue);
        updateScopeWithManualCaptureParamsIfNecessary();
        updateUI();
    }

    /**
     * The filter is swapped by hand, so the app only records it. Each prompt asks the user to swap
     * it; the positive button sends the new filter name, reads it back, and offers autofocus.
     * Snapshot mode blocks switching to the nebula filter but still allows switching back to
     * clear.
     */
    void filterButtonTouched() {
        if (nebulaFilterModeActive()) {
            final String titleString = getString(R.string.origin_imaging_install_clear_filter_now);
            final String messageString = getString(R.string.origin_imaging_please_remove_the_nebula_filter_from_origin_and_reinstall_the_clear_filter_press_filter_changed_when_done);
            final String backString = getString(R.string.origin_imaging_filter_changed_button);
            final String forwardString = getString(R.string.generic_app_cancel);

            Utility.showAlertOKCancel(getActivity(), titleString, messageString, backString, forwardString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // Set is followed by get because the screen reads the filter from the
                        // response cache, which the get refreshes.
                        OriginApi.send_CameraSetFilter("Clear");
                        OriginApi.send_CameraGetFilter();

                        askAboutAutoFocusAfterFilterChange();
                    }
                }
            });
        } else if (SnapShotModeOptionsFragment.snapShotModeFromUserPrefs()) {
            final String titleString = getString(R.string.origin_imaging_snapshot_mode);
            final String messageString = getString(R.string.origin_imaging_cannot_use_nebula_filter_in_snapshot_mode_please_remove_it_if_it_is_installed);
            Utility.showAlert(getContext(), titleString, messageString, null);
        } else {
            final String titleString = getString(R.string.origin_imaging_install_nebula_filter_now);
            final String messageString = getString(R.string.origin_imaging_please_install_the_nebula_filter_into_origin_press_filter_changed_when_done);
            final String backString = getString(R.string.origin_imaging_filter_changed_button);
            final String forwardString = getString(R.string.generic_app_cancel);

            Utility.showAlertOKCancel(getActivity(), titleString, messageString, backString, forwardString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        OriginApi.send_CameraSetFilter("Nebula");
                        OriginApi.send_CameraGetFilter();

                        askAboutAutoFocusAfterFilterChange();
                    }
                }
            });
        }
    }

    /**
     * Works only while imaging. It asks the controller to finish and fetch the final stacked
     * master, then refreshes; unlike cancel, it leaves the current image in place.
     */
    void finishImageCapture() {
        if (!isImagingStatus(originStatusForUI())) {
            return;
        }
        SkySafariActivity currentActivity = SkySafariActivity.currentInstance;
        SkySafariActivityOrigin originController = SkySafariActivity.originController;
        originController.finishImagingAndRequestFinalStackedMaster();
        updateImagingButtonsAnimated(true);
        updateUI();
    }

    @Override
    public void focusValueUpdated(int unsignedShortValue) {
        moveFocusTo(unsignedShortValue);
    }

    @Override
    protected SSButton getAudioButton() {
        return audioButton;
    }

    protected ViewPager getCameraSettingsBar() {
        return cameraSettingsBar;
    }

    @Override
    protected SSButton getCaptureImageButton() {
        return captureImageButton;
    }

    @Override
    protected SSButton getExpandCollapseButton() {
        return expandCollapseButton;
    }

    @Override
    protected SSButton getTargetInfoButton() {
        return targetInfoButton;
    }

    /**
     * Called by the slew pads on press and release. When the scope is already moving, the command
     * goes out at once, so a release or direction change is not delayed.
     */
    @Override
    public void handleMoveButton(final int direction, final boolean initiate) {
        int motionDir = Telescope.getMotionDirection();
        if (motionDir == 0) {
            // the telescope is not moving: send the move command after a 50 ms delay
            Utility.runAfterDelay(new Runnable() {
                @Override
                public void run() {
                    Telescope.moveTelescope(direction, initiate);
                }
            }, 50);
        } else {
            Telescope.moveTelescope(direction, initiate);
        }
    }

    /**
     * Hiding also resets the bar to indeterminate, so the next showProgress spins until
     * updateProgressUI has a valid exposure fraction.
     */
    @Override
    void hideProgress() {
        loadingProgress.setVisibility(View.GONE);
        loadingProgress.setIndeterminate(true);
    }

    /**
     * Fades the pad out, then sets GONE and restores alpha 1, so a later direct visibility change
     * shows it fully opaque.
     */
    void hideSlewButtons() {
        scopeSlewPadHolder.animate().alpha(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                scopeSlewPadHolder.setVisibility(View.GONE);
                scopeSlewPadHolder.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Picks the image to show. It uses the in-progress stacked master while imaging, or while the
     * controller is downloading or processing a master; otherwise the final stacked master if
     * present; otherwise the live image. It returns null without a controller. In IDLE with both a
     * current and a final master, for example, the final one wins.
     */
    @Override
    Bitmap imageForScopeStatus(int scopeStatus) {
        SkySafariActivity currentActivity = SkySafariActivity.currentInstance;
        SkySafariActivityOrigin originController = SkySafariActivity.originController;
        if (originController == null) {
            return null;
        }
        if (originController.currentStackedMasterImage != null
                && (scopeStatus == Origin.StateEnum.IMAGING_OBJECT || scopeStatus == Origin.StateEnum.IMAGING_LIST || originController.isBusyDownloadingOrProcessingMasterImage())) {
            return originController.currentStackedMasterImage;
        }
        if (originController.finalStackedMasterImage != null) {
            return originController.finalStackedMasterImage;
        }
        return originController.currentLiveImage;
    }

    /**
     * False when the target ID has no database object; otherwise the angular test of
     * skyObjectWithinScopeFOV.
     */
    boolean imagingTargetWithinScopeFOV() {
        SkyObject targetObject = SkyDatabase.getSkyObject(imagingTargetObjectID);
        if (targetObject == null) {
            return false;
        }
        return skyObjectWithinScopeFOV(targetObject);
    }

    /**
     * An exact float compare works because expand animates to exactly 0 and collapse to the bar
     * height.
     */
    protected boolean isCameraOptionsVisible() {
        return this.cameraSettingsLL.getTranslationY() == 0.0f;
    }

    /**
     * The ISO argument is not used here; the value sent to the scope is read from stored
     * preferences.
     */
    @Override
    public void isoValueUpdated(int isoValue) {
        updateScopeWithManualCaptureParamsIfNecessary();
        updateUI();
    }

    /**
     * Reads the filter from the last get-filter response. A null, meaning no response yet, counts
     * as clear. As a side effect the filter button is enabled once a filter name is known.
     */
    boolean nebulaFilterModeActive() {
        String currentFilter = OriginApi.CameraGetFilterResponsePayload.getFilterFromCache();
        if (currentFilter != null) {
            cameraFilterButton.setEnabled(true);

            // An exact, case-sensitive match with the name that filterButtonTouched sends.
            return (currentFilter.equals("Nebula"));
        }
        return false;
    }

    /**
     * Sends each registered button, matched by identity, to its handler; views not listed here are
     * ignored.
     */
    public void onClick(View animButton) {
        if (animButton == expandCollapseButton) {
            if (this.isCameraOptionsVisible()) {
                this.collapseCameraOptions();
            } else {
                this.expandCameraOptions();
            }
        } else if (animButton == audioButton) {
            playAudioTouched();
        } else if (animButton == targetInfoButton) {
            targetInfoButtonTouched();
        } else if (animButton == skipToNextTargetButton) {
            setSkipToNextTargetTouched();
        } else if (animButton == adjustCameraCenterButton) {
            adjustCameraCenterButtonTouched();
        } else if (animButton == cameraFilterButton) {
            filterButtonTouched();
        } else if (animButton == captureImageButton) {
            captureImageButtonTouched();
        } else if (animButton == centerHereButton) {
            recenterCameraHereButtonTapped();
        }
    }

    /**
     * When the audio tour finishes, ambient sound is no longer ducked and the button goes back to
     * the play icon.
     */
    public void onCompletion(MediaPlayer mp) {
        AmbientSoundMgr.duck(false);
        setAudioButtonPlaying(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutForOrientation(newConfig.orientation);
    }


    /**
     * Inflates the layout, finds the views, wires the listeners and sets the starting states. The
     * slew pads report to this fragment as their delegate. The settings pager gets an adapter over
     * child fragments, with swiping turned off.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setAdaptToWindowCutoutsProgrammatically(true);
        mainView = inflater.inflate(R.layout.image_capture, container, false);
        audioButton = mainView.findViewById(R.id.imageCapture_audioBtn);
        targetInfoButton = mainView.findViewById(R.id.imageCapture_objectInfoBtn);
        statusTv = mainView.findViewById(R.id.imageCapture_statusText);
        targetNameTv = mainView.findViewById(R.id.image_targetNameTV);
        snapShotModeTv = mainView.findViewById(R.id.image_snapShotModeTV);
        batteryLevelWarningImage = mainView.findViewById(R.id.imageCapture_batteryImage);
        batterylevelWarningTv = mainView.findViewById(R.id.imageCapture_batteryTV);
        crosshairView = mainView.findViewById(R.id.imageCapture_crossHairView);
        manualSettingsTv = mainView.findViewById(R.id.imageCapture_cameraSettingsText);

        skipToNextTargetButton = mainView.findViewById(R.id.imageCapture_skipToNextBtn);
        adjustCameraCenterButton = mainView.findViewById(R.id.imageCapture_reframeBtn);
        cameraFilterButton = mainView.findViewById(R.id.imageCapture_filterBtn);
        captureImageButton = mainView.findViewById(R.id.imageCapture_imageBtn);
        centerHereButton = mainView.findViewById(R.id.imageCapture_centerHereBtn);
        controlsBar = mainView.findViewById(R.id.imageCapture_imageControlButtonBar);
        cameraSettingsLL = mainView.findViewById(R.id.imageCapture_cameraSettingsButtonBarContainer);
        cameraSettingsBar = mainView.findViewById(R.id.imageCapture_cameraSettingsButtonBar);
        expandCollapseButton = mainView.findViewById(R.id.imageCapture_cameraSettingsExpandBtn);
        scopeSlewPadHolder = mainView.findViewById(R.id.scopeSlewPadHolder);
        scopeLeftSlewPad = mainView.findViewById(R.id.scopeLeftSlewPad);
        // The flag tells the two halves of the split slew pad apart; both report to this fragment.
        scopeLeftSlewPad.isLeftPad = true;
        scopeLeftSlewPad.slewButtonsDelegate = this;
        scopeRightSlewPad = mainView.findViewById(R.id.scopeRightSlewPad);
        scopeRightSlewPad.isLeftPad = false;
        scopeRightSlewPad.slewButtonsDelegate = this;

        audioButton.setOnClickListener(this);
        targetInfoButton.setOnClickListener(this);
        skipToNextTargetButton.setOnClickListener(this);
        cameraFilterButton.setOnClickListener(this);
        adjustCameraCenterButton.setOnClickListener(this);
        captureImageButton.setOnClickListener(this);
        centerHereButton.setOnClickListener(this);
        expandCollapseButton.setOnClickListener(this);

        initializeImageView();
        touchImageView.setZoomEnabled(true);
        overdragImageView = mainView.findViewById(R.id.imageCapture_reframeImageView);
        adjustCameraCenterButton.setText(getString(R.string.imagereframe_reframe));
        captureImageButton.setText(getString(R.string.imagecapture_startimaging));
        skipToNextTargetButton.setText(getString(R.string.imagecapture_skip_to_next_target));
        // Starts outside fine adjustment with reframing off; onResume resets
        // fineAdjustingScopeCenter again.
        fineAdjustingScopeCenter = false;
        isReframingEnabled = false;

        // The background is an animation drawable; updateBatteryLevelWarningUI later casts it to
        // AnimationDrawable.
        batteryLevelWarningImage.setBackgroundResource((R.drawable.battery_animation));
        batteryLevelWarningImage.setVisibility(View.GONE);
        batterylevelWarningTv.setText(getString(R.string.imagecapture_low_battery));
        batterylevelWarningTv.setVisibility(View.GONE);

        centerHereButton.setVisibility(View.GONE);

        cameraSettingsBar.setAdapter(new AdvancedCameraSettingsPagerAdapter(getChildFragmentManager()));
        // Pages change only from code, such as setAdvancedCameraSettingsPage, and horizontal
        // swipes on the bar do not turn them.
        cameraSettingsBar.setSwipeEnabled(false);

        // This must follow the findViewById calls above, because it attaches the listener to those
        // views.
        installCameraOptionsSwipeGestures();

        return mainView;
    }

    /**
     * Refreshes the image and UI after each downloaded file, with two exceptions. During a
     * schedule, a final stacked master is skipped when one is already held, and nothing is
     * refreshed while fine adjusting the center.
     */
    public void onOriginFileDownloaded(String filePath, OriginApi.ImageServerNewImageReadyNotificationPayload imageReadyPayload) {
        int imageType = imageReadyPayload.getImageType();
        if (ImagingScheduleFragment.isRunningAnImagingSchedule()) {
            SkySafariActivity currentActivity = SkySafariActivity.currentInstance;
            SkySafariActivityOrigin originController = SkySafariActivity.originController;
            if (originController.finalStackedMasterImage != null && imageType == Origin.ImageTypeEnum.FINAL_STACKED_MASTER) {
                // keep showing the final master instead of this image
                return;
            }
        }

        if (fineAdjustingScopeCenter) {
            // ignore downloads during fine adjustment
            return;
        }
        updateImage();
        hideProgress();
        updateUI();
    }

    /**
     * Dispatches on message kind, module and command. A snapshot's new-image notification starts
     * its download, or just clears progress when there is no URL, and redraws the imaging buttons.
     * Battery notifications refresh the warning, and the 11004 response triggers a stretch
     * re-read. Every message, handled or not, ends with updateUI.
     */
    public void onOriginMessage(int messageKind, int module, int command, int errorCode, String errorMessage, String payload) {
        if (messageKind == SkySafariAppOrigin.ORIGIN_MESSAGE_NOTIFICATION && module == 11) {
            if (command == 11012) {
                // The payload is parsed as a new-image-ready notification; only snapshot images
                // are acted on here.
                OriginApi.ImageServerNewImageReadyNotificationPayload notificationPayload = new OriginApi.ImageServerNewImageReadyNotificationPayload(payload);

                if (notificationPayload.getImageType() == Origin.ImageTypeEnum.SNAPSHOT) {
                    String remoteFilePath = notificationPayload.getFileLocation();
                    Uri remoteImageURL = SkySafariAppOrigin.getInstance().originImageURLWithPath(remoteFilePath);
                    if (remoteImageURL != null) {
                        downloadSnapShotImageFromURL(remoteImageURL);
                    } else {
                        hideProgress();
                        updateUI();
                    }
                    updateImagingButtonsAnimated(true);
                }
            }
        } else if (messageKind == SkySafariAppOrigin.ORIGIN_MESSAGE_NOTIFICATION && module == 9) {
            // no action - just let the UI update at the end
        } else if (messageKind == SkySafariAppOrigin.ORIGIN_MESSAGE_NOTIFICATION && command == 16005) {
            updateBatteryLevelWarningUI();
        } else if (messageKind == SkySafariAppOrigin.ORIGIN_MESSAGE_RESPONSE && command == 11004) {
            // The stretch settings are fetched again after that response so their cache follows
            // the scope.
            OriginApi.send_ImageServerGetStretch();
        }
        updateUI();
    }

    /**
     * Undoes onResume. It drops a pending focus move, so that move is never sent, stops message,
     * download and connection callbacks, and hands audio-tour completion back to the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (setFocusPositionUITimer != null) {
            focusPositionHandler.removeCallbacks(setFocusPositionUITimer);
            setFocusPositionUITimer = null;
        }

        this.pauseOriginMessageListening();
        SkySafariAppOrigin.getInstance().removeOriginFileDownloadedListener(this);
        SkySafariActivity.scopeControl.removeTelescopeConnectionListener(this);

        SkySafariAudio.getInstance().setAudioTourCompletionListener(SkySafariActivity.currentInstance);
    }

    /**
     * Re-registers the listeners removed in onPause and clears any forced status. When connected,
     * it requests camera info, capture parameters, filter, mount config and stretch so the caches
     * read by updateUI refresh, then pushes the capture mode. The target is resolved before the
     * buttons, UI and image update, since those read imagingTargetObjectID.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateLayoutForOrientation(SkySafariActivity.currentInstance.getResources().getConfiguration().orientation);

        // clear any forced temporary status
        forcedTempStatusForUI = -1;

        this.resumeOriginMessageListening();
        SkySafariAppOrigin.getInstance().addOriginFileDownloadedListener(this);
        SkySafariActivity.scopeControl.addTelescopeConnectionListener(this);

        if (Telescope.isTelescopeOpen()) {
            OriginApi.send_CameraGetCameraInfo();
            OriginApi.send_CameraGetCaptureParameters();
            OriginApi.send_CameraGetFilter();
            OriginApi.send_MountGetMountConfig();
            OriginApi.send_ImageServerGetStretch();
            this.updateScopeWithManualCaptureParamsIfNecessary();
        }

        updateBatteryLevelWarningUI();

        showHideSlewButtons();

        setupImagingTargetObject();
        updateImagingButtonsAnimated(false);
        fineAdjustingScopeCenter = false;
        updateUI();
        updateImage();

        showHideSlewButtons();

        // If a tour is already playing, this fragment takes over its completion callback so the
        // button resets when the tour ends.
        if (SkySafariAudio.getInstance().isAudioTourPlaying()) {
            SkySafariAudio.getInstance().setAudioTourCompletionListener(this);
            setAudioButtonPlaying(true);
        } else {
            setAudioButtonPlaying(false);
        }
    }

    /**
     * Must remove exactly the notification and response registrations that
     * resumeOriginMessageListening adds, pair for pair, or a paused fragment keeps getting
     * callbacks.
     */
    @Override
    public void pauseOriginMessageListening() {
        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 21011);
        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 11012);
        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 16005);
        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 2001);
        SkySafariAppOrigin.getInstance().removeOriginCommandResponseListener(this, 2001);
        SkySafariAppOrigin.getInstance().removeOriginCommandResponseListener(this, 2003);
        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 9006);
        SkySafariAppOrigin.getInstance().removeOriginCommandResponseListener(this, 11003);
        SkySafariAppOrigin.getInstance().removeOriginCommandResponseListener(this, 11004);
    }

    /**
     * A three-way toggle: pause while playing, resume when paused, otherwise start the current
     * object's tour with this fragment as the completion listener. The icon follows the returned
     * result, so a failed start leaves the play icon.
     */
    void playAudioTouched() {
        if (SkySafariAudio.getInstance().isAudioTourPlaying()) {
            SkySafariAudio.getInstance().pauseAudioTour();
            setAudioButtonPlaying(false);
        } else if (SkySafariAudio.getInstance().isAudioTourPaused()) {
            boolean playoutStarted = SkySafariAudio.getInstance().resumePlayingAudioTour();
            setAudioButtonPlaying(playoutStarted);
        } else {
            boolean playoutStarted = SkySafariAudio.getInstance().playAudioTourWithCompletionListener(this);
            setAudioButtonPlaying(playoutStarted);
        }
    }

    @Override
    void refreshButtons() {
        super.refreshButtons();
        updateUI();
    }

    @Override
    void refreshImageView() {
        updateImage();
    }

    /**
     * Registers by command number for notifications and responses; onOriginMessage then filters
     * each one by kind, module and command.
     */
    @Override
    public void resumeOriginMessageListening() {
        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 21011);
        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 11012);
        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 16005);
        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 2001);
        SkySafariAppOrigin.getInstance().addOriginCommandResponseListener(this, 2001);
        SkySafariAppOrigin.getInstance().addOriginCommandResponseListener(this, 2003);
        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 9006);
        SkySafariAppOrigin.getInstance().addOriginCommandResponseListener(this, 11003);
        SkySafariAppOrigin.getInstance().addOriginCommandResponseListener(this, 11004);
    }

    /**
     * Works only from a cached IDLE status. With the snapshot-mode preference set, terrestrial
     * autofocus runs and targetPosition is unused; otherwise infinity autofocus starts from
     * targetPosition.
     */
    @Override
    public void runAutofocusButtonTapped(int targetPosition) {
        int scopeStatus = Origin.stateEnumFromCache();
        if (scopeStatus != Origin.StateEnum.IDLE) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);
        // A missing preference defaults to false, which means infinity autofocus.
        if (prefs != null && prefs.getBoolean("KeyOriginSnapShotMode", false)) {
            new OriginApi.TaskControllerRunTerrestrialAutoFocusCommandPayload().send();
        } else {
            OriginApi.TaskControllerRunInfinityAutoFocusCommandPayload command = new OriginApi.TaskControllerRunInfinityAutoFocusCommandPayload();
            command.setStartingPosition(targetPosition);
            command.send();
        }
    }

    boolean selectedObjectWithinScopeFOV() {
        SkyObject skyObject = SkyChart.getSelectedObject();
        return skyObjectWithinScopeFOV(skyObject);
    }

    /**
     * Changes page with animation; pages 1 and 2 are used by the exposure settings and the unit
     * selector.
     */
    @Override
    public void setAdvancedCameraSettingsPage(int pageIndex) {

        this.cameraSettingsBar.setCurrentItem(pageIndex, true);
    }

    /**
     * Does nothing when detached from an activity. While a tour plays the button shows the mute
     * icon, the action a tap will take.
     */
    void setAudioButtonPlaying(boolean isPlaying) {
        if (getActivity() == null) {
            return;
        }
        if (isPlaying) {
            audioButton.setIcon(getActivity().getDrawable(R.drawable.volume_mute_02_default));
        } else {
            audioButton.setIcon(getActivity().getDrawable(R.drawable.volume_high_default));
        }
    }

    @Override
    protected void setForcedTempStatusForUI(int tempForcedStatus) {
        forcedTempStatusForUI = tempForcedStatus;
    }

    /**
     * Does nothing when the ID equals the current one. A non-null ID becomes the target and also
     * the chart's selected object; a null one clears the current ID in place. Either way the
     * target and audio buttons are refreshed.
     */
    void setImagingTargetObjectID(SkyObjectID skyObjectID) {
        SkyObjectID previousImagingTargetObjectID = imagingTargetObjectID;
        boolean changed = !SkyObjectID.skyObjectIDsEqual(skyObjectID, previousImagingTargetObjectID);
        if (!changed) {
            return;
        }

        if (SkyObjectID.isNullSkyObjectID(skyObjectID)) {
            SkyObjectID.setNullSkyObjectID(imagingTargetObjectID);
        } else {
            imagingTargetObjectID = skyObjectID;
            // Selecting on the chart keeps the chart's selection and the activity's selected
            // object in step with the imaging target.
            SkyChart.setSelectedObject(imagingTargetObjectID);
            SkySafariActivity currentActivity = SkySafariActivity.currentInstance;
            currentActivity.updateSelectedObject();
            // redraw the chart so the new selection is shown
            currentActivity.chartView.setNeedsDisplay();
        }

        updateTargetInfoAndAudioButtons();
    }

    /**
     * Snapshot mode clears the target. Otherwise, and only while the scope is connected and not
     * slewing, it picks the best object near the scope's current RA/Dec; while slewing the target
     * is left as it was.
     */
    void setImagingTargetObjectIDAutomatically() {
        if (SnapShotModeOptionsFragment.snapShotModeFromUserPrefs()) {
            setImagingTargetObjectID(null);
            return;
        }
        SkyObjectID.setNullSkyObjectID(new SkyObjectID());
        if (Telescope.isTelescopeOpen() && !Telescope.isTelescopeSlewing()) {
            double scopeRa = Telescope.getTelescopeRA();
            double scopeDec = Telescope.getTelescopeDec();
            SkyObjectID objectIDForScopeDirection = OriginImageCaptureFragment.getImagingTargetIDForRADec(scopeRa, scopeDec);
            setImagingTargetObjectID(objectIDForScopeDirection);
        }
    }

    /**
     * Positive skips and waits for the next target's scheduled start (false); neutral skips and
     * images now (true); negative does nothing. No dialog is shown while disconnected.
     */
    void setSkipToNextTargetTouched() {
        if (Telescope.isTelescopeOpen()) {
            Utility.showAlertOKCancelNeutral(getActivity(), "Skip to Next Target?", "Skipping this object will omit it, and begin imaging the next object in your Imaging Schedule.",
                    "Skip And Wait Until Scheduled Start", "Cancel", "Skip And Image Immediately", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                OriginApi.send_TaskControllerImageNextTarget(false);
                            } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                                OriginApi.send_TaskControllerImageNextTarget(true);
                            }
                        }
                    });
        }
    }

    /**
     * Chooses the target by status. In snapshot mode there is none. While imaging, it uses the
     * object recorded for the running image's UUID, else the selected object if it is in view,
     * else an automatic pick. While centering, it uses the chart selection; otherwise it uses the
     * selection when in view, else an automatic pick.
     */
    void setupImagingTargetObject() {
        int originScopeStatus = originStatusForUI();
        boolean isImagingStatus = (originScopeStatus == Origin.StateEnum.IMAGING_OBJECT) || (originScopeStatus == Origin.StateEnum.IMAGING_LIST);
        boolean snapShotMode = SnapShotModeOptionsFragment.snapShotModeFromUserPrefs();
        boolean countdownToStartOrCapture = (originScopeStatus == Origin.StateEnum.CENTERING_TARGET);
        SkyObjectID newImagingTargetObjectID = null;
        SkySafariActivityOrigin originController = SkySafariActivity.originController;
        if (snapShotMode) {
            setImagingTargetObjectID(null);
        } else if (isImagingStatus) {
            OriginApi.ImagingInfoType imagingInfo = OriginApi.TaskControllerGetStatusResponseNotificationPayload.getImagingInfoFromCache();
            if (imagingInfo != null) {
                String imageUUID = imagingInfo.getImageUuid();
                // Asks the scope for the final stacked master of the image currently being taken.
                OriginApi.send_ImageServerGetFinalStackedMaster(imageUUID);
                newImagingTargetObjectID = originController.getStackedMasterTargetObjectIDForUUID(imageUUID);
            }
            if (originController != null && SkyObjectID.isNullSkyObjectID(newImagingTargetObjectID)) {
                if (selectedObjectWithinScopeFOV()) {
                    newImagingTargetObjectID = SkyChart.getSelectedObjectID();
                    setImagingTargetObjectID(newImagingTargetObjectID);
                } else {
                    setImagingTargetObjectIDAutomatically();
                }
            } else {
                setImagingTargetObjectID(newImagingTargetObjectID);
            }
        } else if (countdownToStartOrCapture) {
            // During centering the chart selection is taken without the field-of-view test.
            setImagingTargetObjectID(SkyChart.getSelectedObjectID());
        } else if (selectedObjectWithinScopeFOV()) {
            newImagingTargetObjectID = SkyChart.getSelectedObjectID();
            setImagingTargetObjectID(newImagingTargetObjectID);
        } else {
            setImagingTargetObjectIDAutomatically();
        }
    }

    /**
     * The pad is shown only in snapshot mode. This sets visibility directly, without a fade, so
     * updateUI can call it on every refresh.
     */
    void showHideSlewButtons() {
        boolean snapShotModeEnabled = SnapShotModeOptionsFragment.snapShotModeFromUserPrefs();
        if (this.scopeSlewPadHolder != null) {
            this.scopeSlewPadHolder.setVisibility(snapShotModeEnabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Leaves the indeterminate flag and value as they are; startProgress also resets the value to
     * 0.
     */
    void showProgress() {
        loadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Fades the pad in from 0, but only for a connected scope that can move. The null listener
     * replaces the one hideSlewButtons left on the view's animator, which would otherwise set the
     * pad GONE when this fade ends.
     */
    void showSlewButtons() {
        boolean isInitialized = Telescope.isTelescopeOpen();
        boolean doesMove = Telescope.doesMove();
        if (isInitialized && doesMove) {
            scopeSlewPadHolder.setAlpha(0f);
            scopeSlewPadHolder.setVisibility(View.VISIBLE);
            scopeSlewPadHolder.animate().alpha(1f).setListener(null);
        }
    }

    /**
     * Returns false without a native telescope or an object. Otherwise the object's direction and
     * the scope's RA/Dec both become unit vectors, and the object is in view when their angular
     * separation is below the fixed eps.
     */
    boolean skyObjectWithinScopeFOV(SkyObject skyObject) {

        if (Telescope.getCTelescopePtr() == 0) {
            return false;
        }
        if (skyObject == null) {
            return false;
        }
        MutableDouble nx = new MutableDouble(), ny = new MutableDouble(), nz = new MutableDouble();
        // sky3 copies these values before nx, ny and nz are reused for the scope vector below.
        skyObject.getDirection(skyObject.cSkyObjectPtr, nx, ny, nz);
        XYZ sky3 = new XYZ(nx.value, ny.value, nz.value);
        double scopeRa = Telescope.getTelescopeRA();
        double scopeDec = Telescope.getTelescopeDec();
        AstroLib.AASphericalToXYZ(scopeRa, scopeDec, 1.0, nx, ny, nz);
        XYZ scopePos3 = new XYZ(nx.value, ny.value, nz.value);
        double epsp = AstroLib.VectorSeparation(sky3, scopePos3);
        // maximum separation in radians
        double eps = 0.018282985074626862;
        // The compare is strict, so a separation exactly equal to eps counts as outside.
        boolean withinFOV = (epsp < eps);
        return withinFOV;
    }

    /**
     * Stores the new mode, fades the slew pad in or out, pushes manual or auto live-stream
     * settings, picks the target again (cleared in snapshot mode), and refreshes the buttons and
     * UI. The mode is saved first because each later call reads it back from preferences.
     */
    @Override
    public void snapShotModeChanged(boolean isEnabled) {
        if (Telescope.isTelescopeOpen()) {
            OriginApi.send_LiveStreamGetEnableManual();
        }
        // The live-stream state request is sent before the mode switch, and
        // updateScopeWithManualCaptureParamsIfNecessary requests it again after setting it.
        if (isEnabled) {
            SnapShotModeOptionsFragment.enableSnapShotMode();
            showSlewButtons();
        } else {
            SnapShotModeOptionsFragment.disableSnapShotMode();
            hideSlewButtons();
        }
        this.updateScopeWithManualCaptureParamsIfNecessary();
        setupImagingTargetObject();
        updateTargetInfoAndAudioButtons();
        updateImagingButtonsAnimated(true);
        updateUI();
    }

    /**
     * Works only from IDLE. Snapshot mode takes a quick sample; otherwise a target is picked if
     * missing and passed to the controller. A zero return clears the image, starts progress at 0
     * and forces IMAGING_OBJECT until the scope reports it. TEL_OUTSIDE_SLEW_LIMITS alerts only on
     * a mount that is not known to be equatorial, and other returns just refresh.
     */
    void startImageCapture() {
        if (originStatusForUI() != Origin.StateEnum.IDLE) {
            return;
        }
        if (SnapShotModeOptionsFragment.snapShotModeFromUserPrefs()) {
            captureSnapShotImage();
        } else {
            if (SkyObjectID.isNullSkyObjectID(imagingTargetObjectID)) {
                setImagingTargetObjectIDAutomatically();
            }
            SkySafariActivity currentActivity = SkySafariActivity.currentInstance;
            SkySafariActivityOrigin originController = SkySafariActivity.originController;
            int returnValue = originController.startImagingObject(imagingTargetObjectID);
            if (returnValue == 0) {
                setImage(null);
                startProgress();
                forcedTempStatusForUI = Origin.StateEnum.IMAGING_OBJECT;
                updateImage();
            } else if (returnValue == Telescope.TEL_OUTSIDE_SLEW_LIMITS) {
                // The cached value is null until the mount config arrives, and null is handled
                // like false.
                Boolean isEquatorial = OriginApi.MountGetMountConfigResponsePayload.getIsEquatorialFromCache();
                if ((isEquatorial == null) || (isEquatorial == false)) {
                    final String titleString = getString(R.string.origin_target_is_outside_imaging_limits);
                    final String messageString = String.format(getString(R.string.origin_target_is_outside_imaging_limits_message),
                            SkySafariApp.appName(),
                            0,
                            85);
                    Utility.showAlert(getContext(), titleString, messageString, null);
                }
            }
        }
        // Runs after every path that passed the IDLE check, including refused starts, so the
        // buttons match whatever status came out.
        updateImagingButtonsAnimated(true);
        updateUI();
    }

    /**
     * Unlike showProgress, this also resets the value to 0 for a new run.
     */
    void startProgress() {
        loadingProgress.setVisibility(View.VISIBLE);
        loadingProgress.setProgress(0);
    }

    /**
     * The flags choose which value the command changes: background here and strength in the next
     * method, each sending 0.0 for the value it leaves alone.
     */
    @Override
    public void stretchBackgroundValueUpdated(double sliderValue) {
        if (Telescope.isTelescopeOpen()) {
            OriginApi.send_ImageServerSetStretch(true, sliderValue, false, 0.0);
        }
    }

    @Override
    public void stretchStrengthValueUpdated(double sliderValue) {
        if (Telescope.isTelescopeOpen()) {
            OriginApi.send_ImageServerSetStretch(false, 0.0, true, sliderValue);
        }
    }

    /**
     * Opens the info screen over the main content; with no target it opens without an object set.
     */
    void targetInfoButtonTouched() {
        ObjectInfoFragment targetInfoFragment = new ObjectInfoFragment();
        if (!SkyObjectID.isNullSkyObjectID(imagingTargetObjectID)) {
            targetInfoFragment.initializeWithSkyObjectID(imagingTargetObjectID);
        }

        targetInfoFragment.rootFragmentName = this.getClass().getName();

        CommonFragment.addFragment(targetInfoFragment, R.id.mainContentView);
    }

    /**
     * A user disconnect keeps the screen and clears the forced status; any other close pops this
     * fragment.
     */
    public void telescopeConnectionClosed(boolean userInitiatedDisconnect) {
        if (userInitiatedDisconnect) {
            forcedTempStatusForUI = -1;
            updateUI();
        } else {
            CommonFragment.popFragment();
        }
    }

    /**
     * A failed connection clears the forced status so the cached status is shown again.
     */
    public void telescopeConnectionFailedWithError(int err) {
        forcedTempStatusForUI = -1;
        updateUI();
    }

    public void telescopeConnectionOpened() {
        updateUI();
    }

    public void telescopeConnectionOpening() {
        updateUI();
    }

    /**
     * Shows the animated warning only at the critical level. Any other level hides it and stops
     * the animation if it was ever started.
     */
    void updateBatteryLevelWarningUI() {
        // battery level 3 is critical
        if (OriginApi.MountGetStatusResponseNotificationPayload.getBatteryLevelFromCache() == 3) {
            batterylevelWarningTv.setText(getString(R.string.imagecapture_critical_battery));
            // The background is fetched once and reused on later calls.
            if (batteryAnimation == null) {
                batteryAnimation = (AnimationDrawable) batteryLevelWarningImage.getBackground();
            }
            batteryAnimation.start();
            batteryLevelWarningImage.setVisibility(View.VISIBLE);
            batterylevelWarningTv.setVisibility(View.VISIBLE);
        } else {
            if (batteryAnimation != null) {
                batteryAnimation.stop();
            }
            batteryLevelWarningImage.setVisibility(View.GONE);
            batterylevelWarningTv.setVisibility(View.GONE);
        }
    }

    void updateImage() {
        int scopeStatus = originStatusForUI();
        updateImageForScopeStatus(scopeStatus);
    }

    /**
     * Leaves the shown image alone while a final master is awaited, downloaded, processed or
     * saved, but only if something is already displayed, so an empty view still gets an image.
     * During fine adjustment the image is looked up but not set.
     */
    void updateImageForScopeStatus(int scopeStatus) {
        if (touchImageView != null && touchImageView.getDrawable() != null) {
            SkySafariActivity currentActivity = SkySafariActivity.currentInstance;
            SkySafariActivityOrigin originController = SkySafariActivity.originController;
            if (originController.waitingForFinalStackedMasterImage
                    || originController.downloadingFinalStackedMasterImage
                    || originController.postProcessingStackedMasterImage
                    || originController.savingFinalStackedMasterImage) {
                return;
            }
        }
        Bitmap image = imageForScopeStatus(scopeStatus);
        // while fine adjusting, the current image is left in place
        if (!fineAdjustingScopeCenter) {
            setImage(image);
        }
    }

    /**
     * While imaging, the settings collapse and the filter and reframe buttons are removed.
     * Otherwise those buttons return unless in snapshot mode, and the expand button is enabled and
     * shown.
     */
    void updateImagingButtonsAnimated(boolean animated) {
        boolean isImaging = isImagingStatus(originStatusForUI());
        if (isImaging) {
            this.collapseCameraOptions();

            // hide the camera setting buttons while imaging
            cameraFilterButton.setVisibility(View.GONE);

            adjustCameraCenterButton.setVisibility(View.GONE);
        } else {
            boolean snapShotMode = SnapShotModeOptionsFragment.snapShotModeFromUserPrefs();
            cameraFilterButton.setVisibility(snapShotMode ? View.GONE : View.VISIBLE);
            adjustCameraCenterButton.setVisibility(snapShotMode ? View.GONE : View.VISIBLE);
            expandCollapseButton.setEnabled(true);
            expandCollapseButton.setVisibility((View.VISIBLE));
        }
    }

    /**
     * Landscape puts the status box on the top row between the audio and info buttons, using the
     * parent edges for a GONE button, with width 0. Portrait puts it below the info button at full
     * width. The width marks the current arrangement, so the early returns skip layouts already
     * applied.
     */
    void updateLayoutForOrientation(int currentOrientation) {
        View statusBox = null;
        if (mainView != null) {
            statusBox = mainView.findViewById(R.id.imageCapture_statusBox);
        }
        if (statusBox == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = statusBox.getLayoutParams();
        // Only RelativeLayout params carry the rules changed below; any other parent is left
        // untouched.
        if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
            return;
        }

        // no-op if it doesn't need adjustment
        if ((currentOrientation == Configuration.ORIENTATION_PORTRAIT) && (layoutParams.width == ConstraintLayout.LayoutParams.MATCH_PARENT)) {
            return;
        }
        if ((currentOrientation == Configuration.ORIENTATION_LANDSCAPE) && (layoutParams.width != ConstraintLayout.LayoutParams.MATCH_PARENT)) {
            return;
        }

        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) layoutParams;

        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            relativeParams.removeRule(RelativeLayout.BELOW);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            if (audioButton.getVisibility() != View.GONE) {
                // A GONE audio button can't anchor the box, so it aligns to the parent's start
                // edge instead.
                relativeParams.addRule(RelativeLayout.RIGHT_OF, R.id.imageCapture_audioBtn);
            } else {
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            }
            if (targetInfoButton.getVisibility() != View.GONE) {
                relativeParams.addRule(RelativeLayout.LEFT_OF, R.id.imageCapture_objectInfoBtn);
            } else {
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            }
            // Width 0 lets the two side rules set the box's span.
            relativeParams.width = 0;
        } else {
            // Every landscape rule is removed so none conflicts with the portrait BELOW rule.
            relativeParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            relativeParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
            relativeParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            relativeParams.removeRule(RelativeLayout.RIGHT_OF);
            relativeParams.removeRule(RelativeLayout.LEFT_OF);
            relativeParams.addRule(RelativeLayout.BELOW, R.id.imageCapture_objectInfoBtn);

            relativeParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        }
        statusBox.setLayoutParams(relativeParams);
    }

    /**
     * Shows exposure progress from the cached capture parameters. Nothing changes until both
     * values exist and the total is positive, which avoids dividing by zero; the bar then turns
     * determinate. For example, 12 s elapsed of 30 s with max 100 sets 40, animated because 0.4 >
     * 0.01 and the bar is visible.
     */
    void updateProgressUI() {
        if (loadingProgress != null) {
            Double totalExposure = OriginApi.CameraGetCaptureParametersResponseNotificationPayload.getExposureFromCache();
            Double exposureElapsed = OriginApi.CameraGetCaptureParametersResponseNotificationPayload.getExposedTimeFromCache();
            if (totalExposure != null && exposureElapsed != null && totalExposure > 0) {
                boolean isIndeterminate = loadingProgress.isIndeterminate();
                if (isIndeterminate) {
                    loadingProgress.setIndeterminate(false);
                }
                float fraction = (float) (exposureElapsed / totalExposure);
                // Tiny fractions jump without animation, so a new exposure snaps back near zero
                // instead of sliding down from the last value.
                boolean animate = fraction > 0.01f && loadingProgress.getVisibility() == View.VISIBLE;
                loadingProgress.setProgress((int) (fraction * loadingProgress.getMax()), animate);
            }
        }
    }

    /**
     * Manual capture applies only in snapshot mode. When both are on, the live stream goes manual
     * and the stored exposure and ISO are sent; in every other case it goes automatic. The manual
     * flag is then read back. Nothing is sent while disconnected.
     */
    void updateScopeWithManualCaptureParamsIfNecessary() {
        if (Telescope.isTelescopeOpen()) {
            boolean snapShotMode = SnapShotModeOptionsFragment.snapShotModeFromUserPrefs();
            boolean manualCaptureMode = AdvancedCameraSettingsMenu.isManualImagingMode();
            if (snapShotMode && manualCaptureMode) {
                OriginApi.send_LiveStreamSetEnableManual();
                double manualExposureTimeInSeconds = ExposureSettingsFragment.manualExposureTimeInSecondsFromUserDefaults();
                int manualISO = ISOSettings.manualISOFromUserPreferences();

                OriginApi.CameraSetCaptureParametersCommandPayload captureParamsCommand = new OriginApi.CameraSetCaptureParametersCommandPayload();
                captureParamsCommand.setExposure(manualExposureTimeInSeconds).setISO(manualISO).send();
            } else {
                OriginApi.send_LiveStreamSetEnableAuto();
            }
            OriginApi.send_LiveStreamGetEnableManual();
        }
    }

    /**
     * Handles three cases. Snapshot mode clears the target and shows a snapshot label instead of a
     * name. With a target, its name is shown, prefixed while imaging; the info button is revealed
     * only outside fine adjustment, and audio only when a tour exists. With no target, the buttons
     * and labels are GONE.
     */
    void updateTargetInfoAndAudioButtons() {
        if (SnapShotModeOptionsFragment.snapShotModeFromUserPrefs()) {
            // Snapshot mode uses INVISIBLE, which keeps the buttons' space in the layout, while
            // the no-target case below uses GONE.
            SkyObjectID.setNullSkyObjectID(imagingTargetObjectID);
            targetInfoButton.setEnabled(false);
            targetInfoButton.setVisibility(View.INVISIBLE);
            audioButton.setEnabled(false);
            audioButton.setVisibility(View.INVISIBLE);
            String msg = "⬤  " + SkySafariApp.getInstance().getString(R.string.imagecapture_snapshot_mode);
            snapShotModeTv.setText(msg);
            snapShotModeTv.setVisibility(View.VISIBLE);
            targetNameTv.setVisibility(View.INVISIBLE);
        } else if (!SkyObjectID.isNullSkyObjectID(imagingTargetObjectID)) {
            if (!fineAdjustingScopeCenter) {
                targetInfoButton.setEnabled(true);
                targetInfoButton.setVisibility(View.VISIBLE);
            }
            String objectName = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), imagingTargetObjectID, SkyObject.kObjectNameStyleCommonThenCatalog);
            int originStatus = originStatusForUI();
            if (originStatus == Origin.StateEnum.IMAGING_OBJECT || originStatus == Origin.StateEnum.IMAGING_LIST) {
                objectName = String.format("%s: %s", SkySafariActivity.currentInstance.getString(R.string.imagecapture_imagingprefix), objectName);
            }

            // Demo mode is a connected scope whose cached status reports fake initialization. The
            // demo label then replaces the name unless imaging, and the label is shown whatever
            // the field of view.
            boolean isDemoMode = (Telescope.isTelescopeOpen() && Boolean.TRUE.equals(OriginApi.TaskControllerGetStatusResponseNotificationPayload.getIsFakeInitializedFromCache()));
            if (isDemoMode) {
                String demoMode = getString(R.string.origin_imaging_demo_mode);
                targetNameTv.setText((originStatus == Origin.StateEnum.IMAGING_OBJECT || originStatus == Origin.StateEnum.IMAGING_LIST)
                        ? objectName : demoMode);
                targetNameTv.setVisibility(View.VISIBLE);
            } else {
                targetNameTv.setText(objectName);
                // Outside demo mode the name shows only when the target is inside the scope's
                // field of view.
                targetNameTv.setVisibility(imagingTargetWithinScopeFOV() ? View.VISIBLE : View.GONE);
            }
            snapShotModeTv.setVisibility(View.GONE);
            // Audio is also hidden during fine adjustment, together with the info button kept as
            // it was above.
            if (!hasAudioFileForImagingTargetObject() || fineAdjustingScopeCenter) {

                audioButton.setEnabled(false);
                audioButton.setVisibility(View.INVISIBLE);
            } else {
                audioButton.setEnabled(true);
                audioButton.setVisibility(View.VISIBLE);
            }
        } else {
            targetInfoButton.setEnabled(false);
            targetInfoButton.setVisibility(View.GONE);
            audioButton.setEnabled(false);
            audioButton.setVisibility(View.GONE);
            targetNameTv.setText("");
            targetNameTv.setVisibility(View.GONE);
            snapShotModeTv.setVisibility(View.GONE);
        }
    }

    /**
     * The central refresh called after nearly every event; it returns when detached. It runs the
     * status-specific updater, then the manual-settings text, filter button, exposure progress and
     * slew pad.
     */
    void updateUI() {
        if (getActivity() == null) {
            return;
        }
        int scopeStatus = originStatusForUI();
        updateUIForScopeStatus(scopeStatus);
        boolean manualMode = AdvancedCameraSettingsMenu.isManualImagingMode();
        // A running schedule hides the manual-settings text even when manual mode is stored.
        if (ImagingScheduleFragment.isRunningAnImagingSchedule()) {
            manualMode = false;
        }
        if (manualSettingsTv != null) {
            if (manualMode) {
                long isoValue = ISOSettings.manualISOFromUserPreferences();
                double manualExposureInSeconds = ExposureSettingsFragment.manualExposureTimeInSecondsFromUserDefaults();
                // Picks readable units. 0.00005 s shows as 50 μs, 0.005 s as 5 ms, and 0.5 s stays
                // 0.5 s; exactly 0.0001 s falls to ms and shows 0.1.
                String units = "s";
                if (manualExposureInSeconds < 0.0001) {
                    units = "μs";
                    manualExposureInSeconds *= 1000000;
                } else if (manualExposureInSeconds < 0.01) {
                    units = "ms";
                    manualExposureInSeconds *= 1000;
                }

                manualSettingsTv.setText(String.format(getString(R.string.image_capture_manual_mode),
                        isoValue, manualExposureInSeconds, units));
            }
            manualSettingsTv.setVisibility(manualMode ? View.VISIBLE : View.GONE);
        }
        if (cameraFilterButton != null) {
            // The icon, tint, label and selected state follow the cached filter, and an unknown
            // filter shows as clear.
            if (this.nebulaFilterModeActive()) {
                cameraFilterButton.setIcon(this.getResources().getDrawable(R.drawable.nebula_filter));
                cameraFilterButton.setIconTint(ColorStateList.valueOf(Utility.colorFromAttr(R.attr.colorCustomNebulaFilter)));
                cameraFilterButton.setText(R.string.origin_imaging_nebula_filter_btn);
                cameraFilterButton.setSelected(true);
            } else {
                cameraFilterButton.setIcon(this.getResources().getDrawable(R.drawable.clear_filter));
                cameraFilterButton.setIconTint(ColorStateList.valueOf(Utility.colorFromAttr(R.attr.colorOnPrimary)));
                cameraFilterButton.setText(R.string.origin_imaging_clear_filter_btn);
                cameraFilterButton.setSelected(false);
            }
        }

        updateProgressUI();

        showHideSlewButtons();
    }

    /**
     * All busy states share the generic layout, and values not listed change nothing in the
     * switch.
     */
    void updateUIForScopeStatus(int scopeStatus) {
        switch (scopeStatus) {
            case Origin.StateEnum.UNKNOWN:
            case Origin.StateEnum.CENTERING_TARGET:
            case Origin.StateEnum.SAMPLE_CAPTURE:
            case Origin.StateEnum.INITIALIZING:
            case Origin.StateEnum.ALIGNING:
            case Origin.StateEnum.FOCUSING:
            case Origin.StateEnum.GENERATING_DARKS:
            case Origin.StateEnum.GENERATING_FLATS:
                updateUIForScopeStatusGenericBusy();
                break;
            case Origin.StateEnum.IDLE:
                updateUIForScopeStatusIdle();
                break;
            case Origin.StateEnum.IMAGING_LIST:
                updateUIForScopeStatusImagingList();
                break;
            case Origin.StateEnum.IMAGING_OBJECT:
                updateUIForScopeStatusImagingObject();
                break;

            default:
                break;
        }

        // Afterwards reframing is disabled during a schedule, or while a master is downloaded,
        // processed or saved; otherwise the per-state choice stands.
        if (ImagingScheduleFragment.isRunningAnImagingSchedule()) {
            adjustCameraCenterButton.setEnabled(false);
        } else {
            SkySafariActivity currentActivity = SkySafariActivity.currentInstance;
            SkySafariActivityOrigin originController = SkySafariActivity.originController;
            if (originController.downloadingStackedMasterImage || originController.downloadingFinalStackedMasterImage || originController.postProcessingStackedMasterImage
                    || originController.savingFinalStackedMasterImage) {
                adjustCameraCenterButton.setEnabled(false);
            }
        }
    }

    /**
     * Capture counts as enabled only when the shown status is IDLE, as when the idle updater falls
     * back here for a scope not yet initialized. Outside snapshot mode, and not in SAMPLE_CAPTURE,
     * the button is disabled and reset to its start label. The status text comes from the
     * controller when present, reframing needs IDLE plus an initialized scope, and progress is
     * hidden.
     */
    void updateUIForScopeStatusGenericBusy() {
        boolean snapShotModeMode = SnapShotModeOptionsFragment.snapShotModeFromUserPrefs();
        boolean captureEnabled = (originStatusForUI() == Origin.StateEnum.IDLE);
        if (!snapShotModeMode && originStatusForUI() != Origin.StateEnum.SAMPLE_CAPTURE) {
            captureImageButton.setEnabled(false);
            captureImageButton.setText(getString(R.string.imagecapture_startimaging));
        } else {
            captureImageButton.setEnabled(captureEnabled);
        }
        skipToNextTargetButton.setEnabled(false);
        skipToNextTargetButton.setVisibility(View.GONE);

        captureImageButton.setIcon(AppCompatResources.getDrawable(SkySafariApp.getInstance(), R.drawable.photo_camera));
        SkySafariActivity currentActivity;
        currentActivity = SkySafariActivity.currentInstance;

        SkySafariActivityOrigin originController = null;
        if (currentActivity != null) {
            currentActivity = SkySafariActivity.currentInstance;
            originController = SkySafariActivity.originController;
        }

        if (originController != null) {
            currentActivity = SkySafariActivity.currentInstance;
            originController = SkySafariActivity.originController;
            String scopeStatusString = originController.statusStringForOriginStatus(originStatusForUI());
            statusTv.setText(scopeStatusString);
        }

        boolean adjustEnabled = captureEnabled && originController != null && originController.isOriginConnectedAndInitialized();

        adjustCameraCenterButton.setEnabled(adjustEnabled);

        updateTargetInfoAndAudioButtons();

        hideProgress();
    }

    /**
     * Returns without a fragment activity, current activity or controller, and falls back to the
     * busy layout until the scope is connected and initialized. Otherwise it enables capture and
     * reframing and builds the status text.
     */
    void updateUIForScopeStatusIdle() {
        if (getActivity() == null || SkySafariActivity.currentInstance == null || SkySafariActivity.originController == null) {
            return;
        }
        if (!SkySafariActivity.originController.isOriginConnectedAndInitialized()) {
            updateUIForScopeStatusGenericBusy();
            return;
        }

        updateTargetInfoAndAudioButtons();

        adjustCameraCenterButton.setEnabled(true);

        captureImageButton.setEnabled(true);
        skipToNextTargetButton.setEnabled(false);
        skipToNextTargetButton.setVisibility(View.GONE);
        captureImageButton.setIconTint(AppActivity.getTintTextColor());
        captureImageButton.setAlpha(0.90f);

        SkySafariActivity currentActivity = SkySafariActivity.currentInstance;
        SkySafariActivityOrigin originController = SkySafariActivity.originController;
        String scopeStatus = originController.statusStringForOriginDefault();
        if (!fineAdjustingScopeCenter) {
            String captureString = getString(R.string.origin_imaging_start_imaging);
            captureImageButton.setIcon(getActivity().getDrawable(R.drawable.photo_camera));
            captureImageButton.setText(captureString);
            // A null default string from the controller means no special status, so a
            // near-real-time note is built. It carries either a motion warning or a hint naming
            // the button to tap.
            if (scopeStatus == null) {
                String description = getString(R.string.origin_imaging_near_realtime_view);
                if (Telescope.isTelescopeSlewing()) {
                    scopeStatus = String.format("%s %s", description, getString(R.string.origin_imaging_telescope_moving_images_might_appear_blurry));
                } else {
                    if (SnapShotModeOptionsFragment.snapShotModeFromUserPrefs()) {
                        String captureImageString = getString(R.string.origin_imaging_capture_image);
                        String detail = String.format(getString(R.string.origin_imaging_tap_s_to_start_a_quick_exposure), captureImageString);
                        scopeStatus = String.format("%s %s", description, detail);
                        // In snapshot mode the button label becomes the capture text, so it
                        // matches the hint.
                        captureImageButton.setText(captureImageString);
                    } else {
                        String detail = String.format(getString(R.string.origin_imaging_tap_s_to_start_a_long_exposure), captureString);
                        scopeStatus = String.format("%s %s", description, detail);
                    }
                }
            }
        }

        // During fine adjustment the reframe status replaces any text chosen above.
        if (fineAdjustingScopeCenter) {
            scopeStatus = statusStringForReFrame();
        }
        statusTv.setText(scopeStatus);

        hideProgress();
    }

    /**
     * Shows schedule progress from the cached task status. It finds the current object's entry by
     * image UUID, shows that object's progress, offers skip while objects remain, and makes the
     * schedule's object for that UUID the target.
     */
    void updateUIForScopeStatusImagingList() {
        if (getActivity() == null) {
            return;
        }

        updateTargetInfoAndAudioButtons();

        crosshairView.setVisibility(View.GONE);
        overdragImageView.setVisibility(View.GONE);
        adjustCameraCenterButton.setEnabled(false);
        captureImageButton.setEnabled(true);
        captureImageButton.setIconTint(ContextCompat.getColorStateList(getActivity(), R.color.dark_red));

        OriginApi.TaskControllerGetStatusResponseNotificationPayload taskStatus = new OriginApi.TaskControllerGetStatusResponseNotificationPayload();
        taskStatus.initializeFromCache();

        String objectImageUUID = "";
        // Without imaging info the UUID stays empty, and the progress, skip and target steps below
        // fall back to their empty cases.
        OriginApi.ImagingInfoType info = taskStatus.getImagingInfo();
        if (info != null) {
            objectImageUUID = info.getImageUuid();
        }

        OriginApi.ObjectImagingInfoType objectInfo = null;
        if (info != null) {
            OriginApi.ObjectImagingInfoType[] allInfos = info.getObjectInfoList();
            if (allInfos != null) {
                for (OriginApi.ObjectImagingInfoType nextInfo : allInfos) {
                    if (nextInfo.isUuidSet() && nextInfo.getUuid().equals(objectImageUUID)) {
                        objectInfo = nextInfo;
                        break;
                    }
                }
            }
        }

        double totalTime = (objectInfo == null || !objectInfo.isTotalTimeSet()) ? 0 : objectInfo.getTotalTime();
        double remainingTime = (objectInfo == null || !objectInfo.isRemainingTimeSet()) ? 0 : objectInfo.getRemainingTime();
        // With no remaining time or no matching entry, the bar is hidden and reset, which also
        // avoids dividing by zero.
        if (remainingTime > 0) {
            showProgress();
            // The bar shows totalTime / (totalTime + remainingTime); with total 600, remaining 200
            // and max 100, that is 75.
            loadingProgress.setProgress((int) (loadingProgress.getMax() * totalTime / (totalTime + remainingTime)));
        } else {
            hideProgress();
            loadingProgress.setProgress(0);
        }

        captureImageButton.setText(getString(R.string.imagecapture_cancel_schedule));

        int totalObjects = 0;
        int numObjectsRemaining = 0;
        if (info != null) {
            if (info.isTotalObjectsSet()) {
                totalObjects = info.getTotalObjects();
            }
            if (info.isNumObjectsRemainingSet()) {
                numObjectsRemaining = info.getNumObjectsRemaining();
            }
        }
        // The skip button appears only while objects remain after the current one.
        skipToNextTargetButton.setVisibility(numObjectsRemaining > 0 ? View.VISIBLE : View.GONE);
        skipToNextTargetButton.setEnabled(numObjectsRemaining > 0);

        // info is non-null here, since objectImageUUID becomes non-empty only from info.
        if (objectImageUUID != null && objectImageUUID.length() > 0) {

            String imagingListUUID = info.getListUuid();

            ImagingScheduleArrayMgr scheduleMgr = ImagingScheduleArrayMgr.getArrayMgrForCurrentUser();
            ImagingSchedule schedule = scheduleMgr.imagingScheduleWithUUID(imagingListUUID);
            if (schedule != null) {
                SkyObjectHashMap hashMap = schedule.skyObjectWIthImageUUID(objectImageUUID);
                if (hashMap != null) {
                    SkyObjectID skyObjectID = hashMap.getSkyObjectID();
                    if (!SkyObjectID.isNullSkyObjectID(skyObjectID)) {
                        setImagingTargetObjectID(skyObjectID);
                    }
                }
            }
        }

        SkySafariActivity currentActivity = SkySafariActivity.currentInstance;
        SkySafariActivityOrigin originController = SkySafariActivity.originController;
        String scopeStatusString = originController.statusStringForOriginStatus(Origin.StateEnum.IMAGING_LIST);
        statusTv.setText(scopeStatusString);
    }

    /**
     * Enables the red capture button and disables reframing and skip. Progress is shown, and the
     * status text is the controller's string for IMAGING_OBJECT.
     */
    void updateUIForScopeStatusImagingObject() {
        if (getActivity() == null) {
            return;
        }

        updateTargetInfoAndAudioButtons();

        adjustCameraCenterButton.setEnabled(false);
        captureImageButton.setEnabled(true);
        captureImageButton.setIconTint(ContextCompat.getColorStateList(getActivity(), R.color.dark_red));
        skipToNextTargetButton.setEnabled(false);
        skipToNextTargetButton.setVisibility(View.GONE);
        SkySafariActivity currentActivity = SkySafariActivity.currentInstance;
        SkySafariActivityOrigin originController = SkySafariActivity.originController;
        // The label reads cancel until a stacked master exists and end after that, matching the
        // end dialog, which offers saving only when a master exists.
        if (originController.currentStackedMasterImage == null) {
            captureImageButton.setText(getString(R.string.imagecapture_cancel_imaging));
        } else {
            captureImageButton.setText(getString(R.string.imagecapture_end_imaging));
        }
        showProgress();
        String scopeStatusString = originController.statusStringForOriginStatus(Origin.StateEnum.IMAGING_OBJECT);
        statusTv.setText(scopeStatusString);
    }
}
