/*
 * Runs a camera screen: it binds its buttons when the view is created, and on resume it takes the
 * shared camera connection from the activity's camera control, registers itself as a connection
 * listener and installs status, image and plate-solve callbacks, which onPause removes again. Each
 * button handler that changes camera state first marks the connection as waiting for the expected
 * next device state and refreshes the buttons, then makes an asynchronous camera call whose error
 * callback shows an alert and refreshes again. updateUI sets labels and enabled flags from
 * stateForUI, the connection status and the waiting flag, while updateImagingButtonsAnimated sets
 * which buttons are visible. Snapshots are saved directly, or downloaded first and then saved and
 * opened in a detail view. Plate solving gathers an approximate RA/Dec and a focal length, and on
 * success offers to align the telescope or to recenter the chart.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.parse.ParseException;
import com.norvelin.skysafari.scparse.FOVIndicator;
import com.norvelin.skysafari.scparse.FOVIndicatorArrayMgr;
import com.norvelin.skysafari.scparse.SkyObjectImage;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;

public class CameraFragment extends ImageFragment implements SkySafariAppCamera.CameraConnectionListener {
    /**
     * Passed as the exposure argument of every plate-solve request made in this class.
     */
    public static final float DEFAULT_PLATESOLVE_EXPOSURE_TIME = 5.0f;
    /**
     * Passed as the timeout argument of every plate-solve request made in this class.
     */
    public static final float DEFAULT_PLATESOLVE_TIMEOUT_TIME = 10.0f;
    /**
     * Preference key under which the last accepted focal length is stored as a float; it seeds the
     * focal-length dialog when no FOV indicator gives a value.
     */
    private static final String PLATE_SOLVE_FOCAL_LENGTH_KEY = "PlateSolveFocalLength";

    private static final float EXPAND_COLLAPSE_BUTTON_BOTTOM_CONSTRAINT_COLLAPSED = 0;
    private static final float EXPAND_COLLAPSE_BUTTON_BOTTOM_CONSTRAINT_EXPANDED = 64;
    private static final float OPTIONS_TABBAR_BOTTOM_CONSTRAINT_DISPLAYED = 0;
    private static final float OPTIONS_TABBAR_BOTTOM_CONSTRAINT_HIDDEN = -64;
    private Button expandCollapseButton;

    //view variables

    private Button disconnectButton;
    private SSButton platesolveButton;
    private SSButton cameraSettingsButton;
    private SSButton snapShotImageButton;
    private SSButton startStopImagingButton;
    private SSButton connectPauseResumeButton;
    private SSButton photoGalleryButton;
    private TextView statusString;
    private ProgressBar plateSolveActivity;
    private View crosshairView;
    private View imagingSummaryBox;
    private TextView manualSettingsLabel;
    /**
     * Null until onResume or cameraConnectionOpening fetches it from the camera control; updateUI
     * checks for null, but the button handlers assume it is set.
     */
    private CameraProtocol cameraConnection;

    /**
     * Expects IDLE as the next state and updates the buttons before sending the cancel, so
     * controls are locked while the request is pending; on error it also clears the displayed
     * image.
     */
    private void cancelImageCapture() {
        cameraConnection.startWaitingForNextDeviceState(ConnectedDevice.DeviceState.IDLE);
        updateImagingButtonsAnimated(true);
        updateUI();
        cameraConnection.cancelCapture(e -> {
            showCameraError(e, SkySafariApp.retrieveString(R.string.camerafragment_error_while_cancelling));
            setImage(null);
            updateImagingButtonsAnimated(false);
            updateUI();
        });
    }

    /**
     * The solve callback is only cleared when the camera can solve, matching setCameraCallbacks,
     * which only installs it in that case.
     */
    private void clearCameraCallbacks() {
        cameraConnection.setCameraStatusCallback(null);
        cameraConnection.setCameraImageCallback(null);
        if (cameraConnection.cameraCanAstrometrySolve()) {
            cameraConnection.setCameraImageSolveCallback(null);
        }
    }

    /**
     * Returns early when already connected or connecting, so repeated taps on the Connect button
     * never start a second connection attempt.
     */
    private void connectToCamera() {
        if (cameraConnection.isConnected()
                || cameraConnection.getNextDeviceState() == ConnectedDevice.DeviceState.CONNECTING) {
            return;
        }
        SkySafariActivity.getCameraControl().connectToCameraShowingFeedback(true);
        updateUI();
    }

    private void disconnectFromCamera() {
        // Callbacks are removed before the disconnect, so status or image callbacks fired during
        // teardown no longer reach this fragment.
        clearCameraCallbacks();
        SkySafariActivity.getCameraControl().disconnectCamera();
    }

    /**
     * Shows the activity indicator and leaves it up until the save callback hides it, on both
     * success and error; the image is tagged with the current telescope RA/Dec from SkyChart, with
     * the remaining numeric arguments passed as zero.
     */
    private void displayAndSaveImage(Bitmap image, String imageUUID, HashMap<String, Object> imageExifMetadata) {
        //show activity indicator
        SkySafariActivity.currentInstance.showActivity(true);
        //save image
        SkySafariActivityImaging imaging = new SkySafariActivityImaging();
        imaging.saveImage(image,
                SkyChart.getTelescopeRA(), SkyChart.getTelescopeDec(),
                0, 0, 0, 0,
                0, null,
                imageExifMetadata,
                imageUUID, (image1, e) -> {
                    // An error only shows an alert; on success the saved image opens in an
                    // ImageDetailFragment in the main content view.
                    if (e != null) {
                        showCameraError(e, getString(R.string.camerafragment_unable_to_save_image));
                    } else {
                        ImageDetailFragment fragment = new ImageDetailFragment();
                        fragment.initializeWithSkyObjectImage(image1);
                        CommonFragment.addFragment(fragment, R.id.mainContentView);
                    }
                    SkySafariActivity.currentInstance.showActivity(false);
                });

    }

    /**
     * The caller has already shown the activity indicator, so each path here must either hide it
     * or hand off to displayAndSaveImage, which hides it later.
     */
    private void downloadImageFromURL(URL imageURL, String imageUUID, HashMap<String, Object> imageExifMetadata) {
        if (imageURL != null) {
            SkySafariActivity.currentInstance.showActivity(true);
            ImageDownloadAndDecode downloader = new ImageDownloadAndDecode() {
                @Override
                protected void onPostExecute(Bitmap image) {
                    super.onPostExecute(image);
                    // A null bitmap means the download or decode failed; no alert is shown, and
                    // the indicator is simply hidden.
                    if (image != null) {
                        //save image
                        displayAndSaveImage(image, imageUUID, imageExifMetadata);
                    } else {
                        SkySafariActivity.currentInstance.showActivity(false);
                    }
                    updateUI();
                }
            };
            // 60 * 1000 gives a 60000 ms timeout, which is one minute for the whole download.
            downloader.setTimeoutMs(60 * 1000);
            downloader.execute(Uri.parse(imageURL.toString()));
        } else {
            // A null URL ends the operation without an alert, but the indicator still has to be
            // hidden.
            SkySafariActivity.currentInstance.showActivity(false);
        }
    }

    private void expandCollapseButtonTapped() {
    }

    /**
     * Ends stacking through cancelCapture while expecting IMAGE_STACKING as the next state; unlike
     * cancelImageCapture, its error path leaves the current image on screen.
     */
    private void finishImageCapture() {
        cameraConnection.startWaitingForNextDeviceState(ConnectedDevice.DeviceState.IMAGE_STACKING);
        updateImagingButtonsAnimated(true);
        updateUI();
        cameraConnection.cancelCapture(e -> {
            showCameraError(e, getString(R.string.camerafragment_error_while_cancelling));
            updateImagingButtonsAnimated(false);
            updateUI();
        });
    }

    /**
     * Takes the telescope focal length from the first loaded FOV indicator that has data, a valid
     * equipment combination, is switched on and has a telescope. For example, if the first
     * indicator is off and the second qualifies with a 1000 mm telescope, the result is 1000. If
     * none qualifies it returns -1, which requestCameraPlatesolve treats as having no guess.
     */
    private double getApproximateFocalLengthMM() {
        double focalLength = -1.0;
        for (FOVIndicator indicator : FOVIndicatorArrayMgr.getArrayMgrForCurrentUser().getLoadedObjects()) {
            if (!indicator.isDataAvailable() || !indicator.hasValidEquipmentCombination() || !indicator.getFOVOn() || indicator.getTelescope() == null) {
                continue;
            } else {
                focalLength = indicator.getTelescope().getFocalLength();
                break;
            }
        }
        return focalLength;
    }

    /**
     * Returns {RA, Dec} in degrees. The source is the open telescope's position, otherwise the
     * selected object's coordinates, otherwise a fixed fallback point; the first two sources give
     * radians and are converted before being returned.
     */
    private double[] getPlatesolveApproximateRAAndDec() {
        double[] approximateRAAndDec = new double[2];
        if (Telescope.isTelescopeOpen()) {
            approximateRAAndDec[0] = AstroLib.RAD_TO_DEG(Telescope.getTelescopeRA());
            approximateRAAndDec[1] = AstroLib.RAD_TO_DEG(Telescope.getTelescopeDec());
        } else {
            SkyObject selectedObject = SkyChart.getSelectedObject();
            MutableDouble raDoubleRef = new MutableDouble();
            MutableDouble decDoubleRef = new MutableDouble();
            // The fallback also covers a selected object whose coordinates cannot be resolved, not
            // only the case where nothing is selected.
            if (selectedObject == null || !SkyChart.getObjectCoordinates(selectedObject.cSkyObjectPtr, 0, raDoubleRef, decDoubleRef)) {
                //fall back to a fixed point at 90 degrees
                SkyChart.convertCoordinates(2, 0, 0.0, AstroLib.DEG_TO_RAD(90.0), raDoubleRef, decDoubleRef);
            }
            // Both branches leave radians in the MutableDouble holders, so a single conversion
            // here serves both.
            approximateRAAndDec[0] = AstroLib.RAD_TO_DEG(raDoubleRef.value);
            approximateRAAndDec[1] = AstroLib.RAD_TO_DEG(decDoubleRef.value);
        }
        return approximateRAAndDec;
    }

    /**
     * ra and dec arrive in degrees and are converted to radians both for formatting and for the
     * align and center calls. With a telescope open, the user can align only, align and go to the
     * selected object, or skip; without one, the only offer is to recenter the chart.
     */
    private void handleSuccessfulPlatesolveWithRA(double ra, double dec) {
        String formattedRa = SkyChart.formatRightAscension(AstroLib.DEG_TO_RAD(ra));
        String formattedDec = SkyChart.formatDeclination(AstroLib.DEG_TO_RAD(dec));
        if (Telescope.isTelescopeOpen()) {
            SkyObjectID currentObjectID = SkyChart.getSelectedObjectID();
            // The object name is read when the dialog is built and is only used in the label of
            // the align-and-goto button.
            String objectName = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(),
                    currentObjectID, SkyObject.kObjectNameStyleCommonThenCatalog);
            String formattedMessage = String.format(
                    getString(R.string.camerafragment_align_scope_message),
                    formattedRa, formattedDec);
            (new SSAlertDialogBuilder(SkySafariActivity.currentInstance))
                    .setTitle(R.string.camerafragment_plate_solve_successful)
                    .setMessage(formattedMessage)
                    .setPositiveButton(R.string.camerafragment_align_telescope, (dialog, which) -> {
                        //align only
                        Telescope.alignTelescope(Math.toRadians(ra), Math.toRadians(dec));
                    })
                    .setNeutralButton(
                            String.format(getString(R.string.camerafragment_align_telescope_and_goto),
                                    objectName),
                            (dialog, which) -> {
                                //align and slew
                                Telescope.alignTelescope(Math.toRadians(ra), Math.toRadians(dec));
                                // The slew is scheduled 500 ms after the align call rather than
                                // running right after it.
                                Utility.runAfterDelay(new Runnable() {
                                    public void run() {
                                        SkySafariActivity.scopeControl.slewScope();
                                    }
                                }, 500);
                            })
                    .setNegativeButton(R.string.camerafragment_dont_align, null)
                    .show();
        } else {
            String formattedMessage = String.format(
                    getString(R.string.camerafragment_center_coordinates_message),
                    formattedRa, formattedDec);
            (new SSAlertDialogBuilder(SkySafariActivity.currentInstance))
                    .setTitle(R.string.camerafragment_plate_solve_successful)
                    .setMessage(formattedMessage)
                    .setPositiveButton(R.string.camerafragment_center_coordinates, (dialog, which) -> {
                        // Only recenters the chart; no telescope command is sent on this path.
                        SkyChart.setChartCenter(AstroLib.DEG_TO_RAD(ra), AstroLib.DEG_TO_RAD(dec));
                    })
                    .setNegativeButton(R.string.camerafragment_cancel, null)
                    .show();
        }
    }

    /**
     * One button does double duty. When disconnected it acts as Connect, which is the label
     * updateUI gives it. When connected, it resumes or pauses depending on the state; states other
     * than IDLE and IMAGE_STACKING do nothing.
     */
    private void pauseResumeImagingTouched() {
        ConnectedDevice.DeviceState remoteState = cameraConnection.stateForUI();
        if (cameraConnection.isConnected() ||
                remoteState == ConnectedDevice.DeviceState.CONNECTING) {
            // Cameras without pause/resume ignore this button when connected;
            // updateImagingButtonsAnimated also hides it for them.
            if (cameraConnection.cameraAllowsPauseResume()) {
                if (cameraConnection.stateForUI() == ConnectedDevice.DeviceState.IDLE) {
                    //start imaging
                    if (cameraConnection.cameraCanResumeCapture()) {
                        cameraConnection.startWaitingForNextDeviceState(ConnectedDevice.DeviceState.IMAGE_STACKING);
                        updateImagingButtonsAnimated(true);
                        updateUI();
                        cameraConnection.resumeCapture(e -> {
                            showCameraError(e, getString(R.string.camerafragment_error_while_resuming));
                            updateImagingButtonsAnimated(false);
                            updateUI();
                        });
                    } else {
                        // When the camera cannot resume, a tap in IDLE starts a new capture,
                        // exactly as the start button does.
                        startStopImagingTouched();
                    }
                } else if (cameraConnection.stateForUI() == ConnectedDevice.DeviceState.IMAGE_STACKING) {
                    // Pausing expects IDLE as the next state, so the buttons stay disabled until
                    // the camera reports it or the pause fails.
                    cameraConnection.startWaitingForNextDeviceState(ConnectedDevice.DeviceState.IDLE);
                    updateImagingButtonsAnimated(true);
                    updateUI();
                    cameraConnection.pauseCapture(e -> {
                        showCameraError(e, getString(R.string.camerafragment_error_while_pausing));
                        updateImagingButtonsAnimated(false);
                        updateUI();
                    });
                }
            }
        } else {
            connectToCamera();
        }
    }

    private void photoGalleryButtonTapped() {
        CommonFragment.addFragment(new PhotoGalleryFragment(), R.id.mainContentView);
    }

    /**
     * The approximate coordinates are captured at tap time, before any dialog, so the dialog path
     * sends those values even if the telescope moves while the dialog is open. A negative session
     * focal length means none has been chosen yet this session; in that case a dialog asks for
     * one, and later solves reuse the stored value without asking.
     */
    private void requestCameraPlatesolve() {
        double[] cameraApproximateRA = getPlatesolveApproximateRAAndDec();
        double astrometryApproximateRA = cameraApproximateRA[0];
        double astrometryApproximateDec = cameraApproximateRA[1];
        if (SkySafariActivity.getCameraControl().plateSolveFocalLengthForSession < 0) {
            //check preferences
            //first get focal length guess from FOV indicator equipment
            double currentFocalLength = getApproximateFocalLengthMM();
            if (currentFocalLength < 0) {
                //display shared preference version
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
                // If no indicator gave a guess and nothing has been stored yet, the dialog is
                // prefilled with 600.
                currentFocalLength = settings.getFloat(PLATE_SOLVE_FOCAL_LENGTH_KEY, 600.0f);
            }
            View dialogBoxView = getLayoutInflater().inflate(R.layout.dialog_focal_length, null);
            final EditText dialogBoxInput = (EditText) dialogBoxView.findViewById(R.id.focalLengthEdit);
            dialogBoxInput.setText(String.valueOf(currentFocalLength));
            (new SSAlertDialogBuilder(SkySafariActivity.currentInstance))
                    .setTitle(R.string.camerafragment_telescope_focal_length_required)
                    .setMessage(R.string.camerafragment_focal_length_required_message)
                    .setView(dialogBoxView)
                    .setPositiveButton(R.string.camerafragment_request_solve, (dialog, which) -> {
                        String input = dialogBoxInput.getText().toString();
                        // Empty input closes the dialog without solving and leaves the session
                        // focal length unset, so the next solve asks again.
                        if (!input.isEmpty()) {
                            try {
                                // If parsing fails, it throws before any state changes, and the
                                // catch below turns the tap into a no-op.
                                SkySafariActivity.getCameraControl().plateSolveFocalLengthForSession = Double.parseDouble(input);
                                //confirm plating solving
                                cameraConnection.startWaitingForNextDeviceState(ConnectedDevice.DeviceState.SOLVING);
                                updateUI();
                                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
                                SharedPreferences.Editor editor = settings.edit();
                                // The accepted value is stored as a float so that the dialog in a
                                // later session starts from it.
                                editor.putFloat(PLATE_SOLVE_FOCAL_LENGTH_KEY,
                                        (float) SkySafariActivity.getCameraControl().plateSolveFocalLengthForSession);
                                editor.apply();
                                //tell camera to solve
                                updateImagingButtonsAnimated(true);
                                cameraConnection.astrometrySolveWithApproximateRA(astrometryApproximateRA,
                                        astrometryApproximateDec,
                                        SkySafariActivity.getCameraControl().plateSolveFocalLengthForSession,
                                        DEFAULT_PLATESOLVE_EXPOSURE_TIME, DEFAULT_PLATESOLVE_TIMEOUT_TIME);
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    })
                    .setNegativeButton(R.string.camerafragment_cancel, null)
                    .show();
        } else {
            //confirm plating solving
            cameraConnection.startWaitingForNextDeviceState(ConnectedDevice.DeviceState.SOLVING);
            updateUI();
            updateImagingButtonsAnimated(true);
            cameraConnection.astrometrySolveWithApproximateRA(astrometryApproximateRA,
                    astrometryApproximateDec, SkySafariActivity.getCameraControl().plateSolveFocalLengthForSession,
                    DEFAULT_PLATESOLVE_EXPOSURE_TIME, DEFAULT_PLATESOLVE_TIMEOUT_TIME);
        }
    }

    /**
     * takeSnapshot reports either a bitmap or a download URL. An error, or a response with
     * neither, hides the indicator and alerts; a bitmap is saved directly; a URL is downloaded
     * first. Snapshot alerts pass false, so timeouts are reported here instead of being ignored.
     */
    private void saveImageTouched() {
        //get image from camera, save locally
        //show activity indicator
        SkySafariActivity.currentInstance.showActivity(true);
        //ask to provide image
        // capture image
        cameraConnection.takeSnapshot((resultImage, downloadImageURL, imageUUID, imageExifMetadata, e) -> {
            if ((resultImage == null && downloadImageURL == null) || e != null) {
                SkySafariActivity.currentInstance.showActivity(false);
                // With no exception but no usable result, the message itself carries the
                // save-failure text and the title stays empty.
                if (e == null) {
                    //internal error
                    showCameraError(new Exception(getString(R.string.camerafragment_unable_to_save_image)),
                            null, false);
                } else {
                    showCameraError(e, getString(R.string.camerafragment_unable_to_save_image), false);
                }
            } else if (resultImage != null) {
                //we have an image, update image
                displayAndSaveImage(resultImage, imageUUID, imageExifMetadata);
            } else {
                try {
                    // A malformed URL string is reported as a download failure, and the indicator
                    // is hidden here because downloadImageFromURL is never reached.
                    URL imageDownloadURL = new URL(downloadImageURL);
                    //we need to download the image
                    downloadImageFromURL(imageDownloadURL, imageUUID, imageExifMetadata);
                } catch (MalformedURLException urlException) {
                    SkySafariActivity.currentInstance.showActivity(false);
                    showCameraError(urlException, getString(R.string.camerafragment_unable_to_download_image), false);
                }
            }
            updateUI();
        });
    }

    private void setCameraCallbacks() {
        // Status changes only alert on error and then refresh; the new state itself is read back
        // later through stateForUI in updateUI.
        cameraConnection.setCameraStatusCallback((newDeviceState, e) -> {
            if (e != null) {
                showCameraError(e, null);
            }
            updateUI();
        });
        cameraConnection.setCameraImageCallback((resultImage, e) -> {
            if (e != null) {
                showCameraError(e, null);
            }
            //update image if available
            setImage(resultImage);
            updateUI();
        });
        if (cameraConnection.cameraCanAstrometrySolve()) {
            // The buttons are refreshed before any other check so that controls locked for SOLVING
            // are released on every outcome. After that, an error alerts, a cancellation by the
            // user returns silently, and only a real result opens the success dialog; the rotation
            // angle is not used.
            cameraConnection.setCameraImageSolveCallback((plateSolveRA, plateSolveDec, rotationAngle,cancelledByUser, e) -> {
                //update buttons
                updateImagingButtonsAnimated(true);
                if (e != null) {
                    showCameraError(e, SkySafariActivity.currentInstance.getString(R.string.camerafragment_unable_to_solve_image));
                    return;
                }
                if (cancelledByUser) {
                    return;
                }
                handleSuccessfulPlatesolveWithRA(plateSolveRA, plateSolveDec);
            });
        }
    }

    private void settingsButtonTouched() {
        // Only these two connection types have a settings screen; for any other type a tap does
        // nothing.
        if (cameraConnection instanceof SmartEyeCamera) {
            ((SmartEyeCamera) cameraConnection).showSettingsWebPage(CameraFragment.class.getName());
        } else if (cameraConnection instanceof AlpacaCamera) {
            ((AlpacaCamera) cameraConnection).showSettingsFromActivity(getActivity(), CameraFragment.class.getName());
        }
    }

    /**
     * The two-argument form suppresses socket timeouts; only the snapshot paths pass false to have
     * them reported.
     */
    private void showCameraError(Exception error, String details) {
        showCameraError(error, details, true);
    }

    private void showCameraError(Exception error, String details, boolean ignoreTimeouts) {
        // A null error is a no-op, which lets the async error callbacks call this without checking
        // first.
        if (error == null || (ignoreTimeouts && error instanceof SocketTimeoutException)) {
            return;
        }
        // Uses the exception message when there is one, otherwise the exception's toString text.
        String errorMessage = error.getMessage() != null ? error.getMessage() : error.toString();
        if (errorMessage == null) {
            errorMessage = getString(R.string.camera_fragment_unknown_error);
        }
        // Reached with a timeout only when ignoreTimeouts is false; it then shows a generic
        // timed-out message rather than the exception text.
        String finalMessage = (error instanceof SocketTimeoutException) ? getString(R.string.connected_device_request_timed_out) : errorMessage;
        (new SSAlertDialogBuilder(getContext()))
                .setTitle(details == null ? "" : details)
                .setMessage(finalMessage)
                .setPositiveButton(R.string.generic_app_ok, null)
                .show();
        // An unknown-host error means the device cannot be reached, so after the alert the
        // fragment disconnects and resets its buttons to the disconnected layout.
        if (error instanceof UnknownHostException) {
            disconnectFromCamera();
            updateImagingButtonsAnimated(true);
            updateUI();
        }
    }

    private void solveImageTouched() {
        // Ignores taps when the camera cannot solve or a solve is already running, so a second
        // request is never queued.
        if (!cameraConnection.cameraCanAstrometrySolve() || cameraConnection.stateForUI() == ConnectedDevice.DeviceState.SOLVING) {
            return;
        }
        requestCameraPlatesolve();
    }

    /**
     * In IDLE it starts a capture; during stacking it ends the capture, but only when the camera
     * allows stopping. Any other state is ignored.
     */
    private void startStopImagingTouched() {
        //are we idle or stacking?
        if (cameraConnection.stateForUI() == ConnectedDevice.DeviceState.IDLE) {
            //start imaging state
            cameraConnection.startWaitingForNextDeviceState(ConnectedDevice.DeviceState.IMAGE_STACKING);
            updateImagingButtonsAnimated(true);
            updateUI();
            // Unlike the other error paths, this one only calls updateUI and leaves visibility as
            // it was.
            cameraConnection.beginCapture(e -> {
                showCameraError(e, getString(R.string.camerafragment_error_while_starting));
                updateUI();
            });
        } else if (cameraConnection.cameraAllowsStop() && cameraConnection.stateForUI() == ConnectedDevice.DeviceState.IMAGE_STACKING) {
            finishImageCapture();
        }
    }

    /**
     * Sets only visibility; updateUI handles enabled state and labels. While connected or
     * connecting, buttons appear according to camera capabilities. Stacking hides the settings and
     * expand controls. When disconnected, only the connect button remains visible.
     */
    private void updateImagingButtonsAnimated(boolean useAnimation) {
        ConnectedDevice.DeviceState remoteState = cameraConnection.stateForUI();
        if (cameraConnection.isConnected() ||
                remoteState == ConnectedDevice.DeviceState.CONNECTING) {
            snapShotImageButton.setVisibility(cameraConnection.cameraAllowsSnapshot() ? View.VISIBLE : View.GONE);
            connectPauseResumeButton.setVisibility(cameraConnection.cameraAllowsPauseResume() ? View.VISIBLE : View.GONE);
            //can we plate solve?
            platesolveButton.setVisibility(cameraConnection.cameraCanAstrometrySolve() ? View.VISIBLE : View.GONE);
            disconnectButton.setVisibility(View.VISIBLE);
            startStopImagingButton.setVisibility(View.VISIBLE);
            if (remoteState == ConnectedDevice.DeviceState.IMAGE_STACKING) {
                cameraSettingsButton.setVisibility(View.GONE);
                expandCollapseButton.setEnabled(false);
                expandCollapseButton.setVisibility(View.GONE);
                imagingSummaryBox.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.iconbar_bg_tertiary));
            } else {
                cameraSettingsButton.setVisibility(View.VISIBLE);
                // supportsAdvancedCameraSettings returns false here, so outside stacking the
                // expand button stays hidden and disabled unless a subclass overrides it.
                expandCollapseButton.setEnabled(supportsAdvancedCameraSettings());
                expandCollapseButton.setVisibility(!supportsAdvancedCameraSettings() ? View.GONE : View.VISIBLE);
                imagingSummaryBox.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.iconbar_bg_tertiary));
            }
        } else {
            startStopImagingButton.setVisibility(View.GONE);
            connectPauseResumeButton.setVisibility(View.VISIBLE);
            platesolveButton.setVisibility(View.GONE);
            disconnectButton.setVisibility(View.GONE);
            snapShotImageButton.setVisibility(View.GONE);
            cameraSettingsButton.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the label from the stack count and exposure time. For example, a count of 10 with
     * 2.5 s gives the combined text, a count of 1 with 2.5 s gives the exposure-only text, and a
     * count of 1 with a negative exposure gives an empty label that is still visible while
     * connected.
     */
    private void updateManualSettingsLabel(boolean isDisconnected) {
        String labelText = "";
        if (!isDisconnected) {
            int stackCount = cameraConnection.getStackCount();
            float exposureTimeSecs = cameraConnection.getExposureTimeInSecs();
            // A negative exposure time is treated as unknown, and a stack count of 1 or less is
            // not shown.
            if (stackCount > 1 && exposureTimeSecs >= 0) {
                labelText = getString(R.string.camerafragment_stackcount_and_exposure, stackCount, exposureTimeSecs);
            } else if (stackCount > 1) {
                labelText = getString(R.string.camerafragment_stackcount, stackCount);
            } else if (exposureTimeSecs >= 0) {
                labelText = getString(R.string.camerafragment_exposure_time, exposureTimeSecs);
            }
        }
        manualSettingsLabel.setVisibility(isDisconnected ? View.GONE : View.VISIBLE);
        manualSettingsLabel.setText(labelText);
    }

    /**
     * Returns when the fragment is detached, because the label and icon lookups need the activity.
     * With no connection, every control except the gallery button is disabled.
     */
    private void updateUI() {
        if (getActivity() == null) {
            return;
        }
        photoGalleryButton.setEnabled(true);
        if (cameraConnection == null) {
            cameraSettingsButton.setEnabled(false);
            startStopImagingButton.setEnabled(false);
            connectPauseResumeButton.setEnabled(false);
            disconnectButton.setEnabled(false);
            snapShotImageButton.setEnabled(false);
            platesolveButton.setEnabled(false);
            expandCollapseButton.setEnabled(false);
            return;
        }
        ConnectedDevice.DeviceState remoteState = cameraConnection.stateForUI();
        statusString.setText(cameraConnection.statusStringForDeviceState(remoteState));
        boolean waitingForUpdatedState = cameraConnection.isWaitingForNextDeviceState();
        // A connection still in the middle of connecting counts as connected for the layout, so
        // the disconnect button is available while a connection is pending.
        boolean isDisconnected = !cameraConnection.isConnected() && remoteState != ConnectedDevice.DeviceState.CONNECTING;
        disconnectButton.setVisibility(isDisconnected ? View.GONE : View.VISIBLE);
        disconnectButton.setEnabled(!isDisconnected);
        // Only the branches that apply to the current state relabel the buttons. For example,
        // while stacking, start/stop keeps its icon from earlier unless the camera allows
        // stopping.
        if (isDisconnected) {
            connectPauseResumeButton.setText(R.string.camerafragment_connect);
            connectPauseResumeButton.setIcon(getActivity().getDrawable(R.drawable.wave_3_up_circle));
        } else if (remoteState == ConnectedDevice.DeviceState.IMAGE_STACKING) {
            if (cameraConnection.cameraAllowsPauseResume()) {
                connectPauseResumeButton.setText(R.string.camerafragment_pause_imaging);
                connectPauseResumeButton.setIcon(getActivity().getDrawable(R.drawable.pause_default));
            }
            if (cameraConnection.cameraAllowsStop()) {
                startStopImagingButton.setText(R.string.camerafragment_end_imaging);
                startStopImagingButton.setIcon(getActivity().getDrawable(R.drawable.stop_circle_default));
            }
        } else if (remoteState == ConnectedDevice.DeviceState.BUSY_INTERRUPTIBLE) {
            startStopImagingButton.setIcon(getActivity().getDrawable(R.drawable.stop_circle_default));
            String baseStopString = getString(R.string.camerafragment_stop);
            String friendlyStatus = cameraConnection.busyStatusForUI();
            if (friendlyStatus != null) {
                baseStopString = getString(R.string.camerafragment_stop_with_status, friendlyStatus);
            }
            startStopImagingButton.setText(baseStopString);
        } else {
            startStopImagingButton.setIcon(getActivity().getDrawable(R.drawable.smart_eye));
            startStopImagingButton.setText(R.string.imagecapture_startimaging);
            connectPauseResumeButton.setIcon(getActivity().getDrawable(R.drawable.forward_01_default));
            connectPauseResumeButton.setText(R.string.camerafragment_resume);
        }
        boolean enableStartStop = (remoteState == ConnectedDevice.DeviceState.IDLE || (remoteState == ConnectedDevice.DeviceState.IMAGE_STACKING && cameraConnection.cameraAllowsStop()));
        // All the state-changing buttons also require that no device state change is pending,
        // which blocks double taps until the camera confirms the expected state.
        startStopImagingButton.setEnabled(!isDisconnected && !waitingForUpdatedState && enableStartStop);
        boolean enablePauseResume = cameraConnection.cameraAllowsPauseResume() && ((remoteState == ConnectedDevice.DeviceState.IDLE && cameraConnection.cameraCanResumeCapture()) || remoteState == ConnectedDevice.DeviceState.IMAGE_STACKING);
        connectPauseResumeButton.setEnabled(!isDisconnected && !waitingForUpdatedState && enablePauseResume);
        // enablePauseResume is false when disconnected, so this override keeps the button usable
        // as Connect.
        if (isDisconnected) {
            connectPauseResumeButton.setEnabled(true);
        }
        boolean enableSnapshot = cameraConnection.cameraAllowsSnapshot() && cameraConnection.cameraSnapShotAvailable();
        snapShotImageButton.setEnabled(!isDisconnected && !waitingForUpdatedState && enableSnapshot);
        boolean enableSolve = (remoteState == ConnectedDevice.DeviceState.IDLE && cameraConnection.cameraCanAstrometrySolve());
        platesolveButton.setEnabled(!isDisconnected && !waitingForUpdatedState && enableSolve);
        // The progress bar is tied only to the SOLVING state; any other state hides it and clears
        // its animation.
        if (cameraConnection.stateForUI() == ConnectedDevice.DeviceState.SOLVING) {
            plateSolveActivity.setVisibility(View.VISIBLE);
        } else {
            plateSolveActivity.setVisibility(View.GONE);
            plateSolveActivity.clearAnimation();
        }
        // Camera settings are only editable while the camera is idle and not in transition.
        cameraSettingsButton.setEnabled(!isDisconnected && !waitingForUpdatedState && remoteState == ConnectedDevice.DeviceState.IDLE);
        updateManualSettingsLabel(isDisconnected);
    }

    /**
     * Listener events are posted to the UI thread because the handlers below touch views.
     */
    @Override
    public void cameraConnectionClosed(boolean intentional) {
        // Closing the connection, whether intentional or not, gets the same handling here:
        // callbacks are cleared and the buttons return to the disconnected layout.
        SkySafariActivity.currentInstance.runOnUiThread(new Runnable() {
            public void run() {
                //clear camera handlers
                clearCameraCallbacks();
                updateImagingButtonsAnimated(true);
                updateUI();
            }
        });
    }

    @Override
    public void cameraConnectionFailed(Exception error) {
        // The failure exception is not shown here; this only resets callbacks and buttons.
        SkySafariActivity.currentInstance.runOnUiThread(new Runnable() {
            public void run() {
                //clear camera handlers
                clearCameraCallbacks();
                updateImagingButtonsAnimated(true);
                updateUI();
            }
        });
    }

    @Override
    public void cameraConnectionOpened() {
        // Callbacks are already installed in cameraConnectionOpening, so an open only refreshes
        // the controls.
        SkySafariActivity.currentInstance.runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                updateImagingButtonsAnimated(true);
                                                                updateUI();
                                                            }
                                                        }
        );
    }

    @Override
    public void cameraConnectionOpening() {
        SkySafariActivity.currentInstance.runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                // Takes the connection from the camera control,
                                                                // replacing the one onResume stored, and installs
                                                                // the callbacks on it before the connection finishes
                                                                // opening.
                                                                cameraConnection = SkySafariActivity.getCameraControl().getCameraConnection();
                                                                setCameraCallbacks();
                                                                updateImagingButtonsAnimated(true);
                                                                updateUI();
                                                            }
                                                        }
        );
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds each button to its handler here. updateUI needs all of these fields, and before
        // onResume supplies a connection it takes the all-disabled path.
        mainView = inflater.inflate(R.layout.fragment_camera_view, container, false);
        initializeImageView();
        cameraSettingsButton = (SSButton) mainView.findViewById(R.id.cameraSettingsButton);
        startStopImagingButton = (SSButton) mainView.findViewById(R.id.startStopImagingButton);
        connectPauseResumeButton = (SSButton) mainView.findViewById(R.id.connectPauseResumeButton);
        snapShotImageButton = (SSButton) mainView.findViewById(R.id.saveImageButton);
        disconnectButton = (Button) mainView.findViewById(R.id.cameraDisconnectButton);
        photoGalleryButton = (SSButton) mainView.findViewById(R.id.photoGalleryButton);
        imagingSummaryBox = mainView.findViewById(R.id.imagingSummaryBox);
        statusString = (TextView) mainView.findViewById(R.id.statusString);
        platesolveButton = (SSButton) mainView.findViewById(R.id.imaging_plateSolve);
        plateSolveActivity = (ProgressBar) mainView.findViewById(R.id.image_imageProgress);
        manualSettingsLabel = (TextView) mainView.findViewById(R.id.manualSettingsLabel);
        expandCollapseButton = (Button) mainView.findViewById(R.id.expandCollapseButton);
        statusString.setText("");
        cameraSettingsButton.setOnClickListener(view -> settingsButtonTouched());
        startStopImagingButton.setOnClickListener(view -> startStopImagingTouched());
        connectPauseResumeButton.setOnClickListener(view -> pauseResumeImagingTouched());
        snapShotImageButton.setOnClickListener(view -> saveImageTouched());
        disconnectButton.setOnClickListener(view -> disconnectFromCamera());
        photoGalleryButton.setOnClickListener(view -> photoGalleryButtonTapped());
        platesolveButton.setOnClickListener(view -> solveImageTouched());
        expandCollapseButton.setOnClickListener(view -> expandCollapseButtonTapped());
        return mainView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops listening and removes the callbacks so that camera events arriving while paused
        // cannot update this fragment's views; the null check covers a resume that found no
        // camera.
        SkySafariActivity.getCameraControl().removeCameraConnectionListener(this);
        if (cameraConnection != null) {
            clearCameraCallbacks();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null result means the configured camera type is not recognized; that case only shows
        // an alert and registers no listener.
        cameraConnection = SkySafariActivity.getCameraControl().getOrCreateCameraConnection();
        if (cameraConnection == null) {
            Utility.showAlert(getContext(), getString(R.string.camera_fragment_unrecognize_camera_error_title),
                    getString(R.string.camera_fragment_unrecognized_camera_message), null);
        } else {
            // The callbacks are installed here only for a connection that is already live or in
            // progress; otherwise cameraConnectionOpening installs them when a connection starts.
            if (cameraConnection.isConnected() || cameraConnection.isConnecting()) {
                setCameraCallbacks();
            }
            SkySafariActivity.getCameraControl().addCameraConnectionListener(this);
            updateUI();
            updateImagingButtonsAnimated(true);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On first creation cameraConnection has not been set yet, so this leaves the controls
        // disabled until onResume refreshes them.
        updateUI();
    }

    @Override
    void refreshButtons() {
        // Called by the ImageFragment base class; it only delegates to updateUI, so visibility is
        // not changed here.
        updateUI();
    }

    /**
     * Returning false keeps the expand/collapse button hidden and disabled in
     * updateImagingButtonsAnimated; the method is non-final and package-private, so a subclass can
     * enable it.
     */
    boolean supportsAdvancedCameraSettings() {
        return false;
    }
}
