/*
 * Shows one stored sky image with its target name, capture date and time, plus buttons to
 * favorite, share, delete, edit, plate-solve, view metadata, toggle it in the sky chart and replay
 * a capture video. onClick routes each button to a handler, and most handlers read or change the
 * inherited skyObjectImage, then call refreshButtons to redraw icons, labels and visibility. Plate
 * solving goes through the SkySafariAppAstrometry singleton: the fragment registers as a solve
 * listener in onResume and unregisters in onPause. The two imageSolving callbacks act only when
 * the reported UUID matches the shown image. The DOES_IMAGE_IMPORT and CELESTRON_ORIGIN flags hide
 * or disable the solve, display and video controls.
 */
package com.norvelin.skysafari;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A Fragment subclass to display an image along with essential metadata and controls.
 */
public class ImageDetailFragment extends SkyObjectImageFragment
        implements View.OnClickListener, ImageSolveListener {
    private static final String TAG = "ImageDetailFragment";

    /**
     * Looked up in onCreateView and compared by identity in onClick, so these stay null until the
     * view has been inflated.
     */
    private SSButton mButtonFavorite;
    private SSButton mButtonShare;
    private SSButton mButtonDelete;
    private SSButton mButtonEdit;
    private SSButton mButtonSolve;
    private SSButton mButtonInfo;
    private SSButton mButtonDisplayInSky;
    private SSButton mButtonVideoReplay;
    /**
     * setSolveProgressVisible null-checks this, so calls made before onCreateView have no effect.
     */
    private CircularProgressIndicator mSolveProgress;

    /**
     * Returns false when no image is loaded rather than failing; refreshButtons and
     * toggleImageInSky use it to choose between the CLEAR and DISPLAY behaviour.
     */
    private boolean isImageCurrentlyDisplayed() {
        if (skyObjectImage == null) return false;
        return skyObjectImage.isDisplay();
    }

    /**
     * Packs the title, date, time and the bitmap into the argument bundle; the bitmap is
     * PNG-encoded, which is lossless, so the quality value 100 has no effect, and a null bitmap
     * would throw at compress.
     */
    public static ImageDetailFragment newInstance(
            String title, String date,
            String time, Bitmap bitmap) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("date", date);
        args.putString("time", time);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] bytes = stream.toByteArray();
        args.putByteArray("bitmap", bytes);
        ImageDetailFragment fragment = new ImageDetailFragment();
        // With no image set, onCreateView takes its else branch and fills in no name, date or
        // time.
        fragment.skyObjectImage = null;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * GONE rather than INVISIBLE, so the hidden indicator also gives up its layout space.
     */
    private void setSolveProgressVisible(boolean visible) {
        if (mSolveProgress != null) {
            mSolveProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The positive button calls startPlateSolve, which checks the feature flag, subscription and
     * image again before solving.
     */
    private void showUnsolvedImageDialog() {
        if (! SkySafariApp.DOES_IMAGE_IMPORT) return;

        new SSAlertDialogBuilder(getActivity())
                .setTitle(R.string.unsolved_image_title)
                .setMessage(R.string.unsolved_image_message)
                .setPositiveButton(R.string.platesolve_now,
                        (d, i) -> startPlateSolve())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Checks run in order: feature flag, premium gate for the lite build, a loaded image, no solve
     * already running for it, and an attached fragment; any failing check returns without starting
     * a solve.
     */
    private void startPlateSolve() {
        if (! SkySafariApp.DOES_IMAGE_IMPORT) return;

        if (SkySafariApp.SKY_SAFARI_LITE
                && ! SubscriptionsFragment.hasPremiumSubscription()) {
            UtilityPremium.showPremiumContentWarning();
            return;
        }
        if (skyObjectImage == null) {
            Log.e(TAG, "startPlateSolve: No image to solve");
            Toast.makeText(getActivity(), "No image to solve", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.i(TAG, "startPlateSolve: Initiating plate solve for image " + skyObjectImage.getUUID());
        // The solver is a shared singleton, so asking it whether this image is already being
        // solved keeps a second tap from queueing a duplicate solve.
        SkySafariAppAstrometry solverApp = SkySafariAppAstrometry.getInstance();

        // Check if already solving this image
        if (solverApp.currentlySolvingImage(skyObjectImage)) {
            Log.w(TAG, "startPlateSolve: Already solving this image");
            Toast.makeText(getActivity(),
                    R.string.already_solving_this_image,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // If the fragment has been detached, nothing is shown and no solve starts, with no message
        // to the user.
        if (isAdded() && getActivity() != null) {
            Utility.showAlert(getActivity(),
                    getString(R.string.plate_solve_started_title),
                    getString(R.string.plate_solve_started_message),
                    null);

            // The indicator is turned on before the solver is called; the completion callback
            // imageSolving(uuid, sol, e) turns it off again.
            setSolveProgressVisible(true);
            solverApp.solveSkyObjectImage(skyObjectImage);
        }
    }

    /**
     * Pops the back stack down to the fragment whose class name matches the photo gallery, then
     * pops one more time.
     */
    void closeImportFlowCompletely() {
        String searchedForClsStrName = PhotoGalleryFragment.class.getName();
        CommonFragment.popToFragmentNamed(searchedForClsStrName);
        CommonFragment.popFragment();
    }

    /**
     * Progress callback: the step counts and description are ignored; a matching UUID only makes
     * sure the indicator is visible.
     */
    @Override
    public void imageSolving(String imageUUID, int step, int totalSteps,
                             String description) {
        // Update UI with progress
        if (skyObjectImage != null && imageUUID != null
                && imageUUID.equals(skyObjectImage.getUUID())) {
            setSolveProgressVisible(true);
        }
    }

    /**
     * Completion callback: the UI work is posted to the UI thread and skipped entirely if the
     * fragment is detached.
     */
    @Override
    public void imageSolving(String imageUUID, Solution sol, Exception e) {
        // Update UI when solving completes
        if (skyObjectImage != null && imageUUID != null
                && imageUUID.equals(skyObjectImage.getUUID())) {
            if (isAdded() && getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    setSolveProgressVisible(false);
                    SkySafariAppAstrometry solverApp = SkySafariAppAstrometry.getInstance();
                    // A solved result is reported at once. On failure, the index-files alert gets
                    // the first chance; only when it returns false, meaning it did not show, is
                    // the failure reported. For example, sol null with an exception set first goes
                    // through the alert check.
                    if (sol != null && sol.solved) {
                        solverApp.reportSolution(getActivity(), sol, e,
                                skyObjectImage.getTargetName());
                    } else if (! solverApp.showAdditionalIndexFilesAlertIfNeeded(getActivity(), null)) {
                        solverApp.reportSolution(getActivity(), sol, e,
                                skyObjectImage.getTargetName());
                    }
                });
            }
        }
    }

    /**
     * Matches the clicked view by reference against each button field; doneBtn comes from the
     * parent class.
     */
    @Override
    public void onClick(View v) {
        if (v == mButtonFavorite) {
            if (skyObjectImage == null) return;
            // Flips the favorite flag, saves it, then refreshButtons swaps the filled and outline
            // heart icons.
            skyObjectImage.setFavorite(! skyObjectImage.isFavorite());
            skyObjectImage.pinAndSave(null);
            refreshButtons();
        } else if (v == mButtonShare) {
            // Origin builds open a separate share fragment; other builds share directly.
            if (SkySafariApp.CELESTRON_ORIGIN) {
                openShareImageFragment(null);
            } else {
                shareImage();
            }
        } else if (v == mButtonDelete) {
            deleteImage();
        } else if (v == mButtonEdit) {
            openEditImageFragment();
        } else if (v == mButtonSolve) {
            startPlateSolve();
        } else if (v == mButtonInfo) {
            showSkyObjectInfo();
        } else if (v == mButtonDisplayInSky) {
            toggleImageInSky();
        } else if (v == mButtonVideoReplay) {
            showImageCaptureReplayVideo();
        } else if (v == doneBtn) {
            closeImportFlowCompletely();
        }
    }

    /**
     * Inflates the layout and lets the parent set up the image view before the buttons are looked
     * up, then fills the text fields if an image is already present.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.image_detail, container, false);
        initializeImageView();
        setTitle("");

        mButtonFavorite = mainView.findViewById(R.id.imageDetail_favoriteBtn);
        mButtonShare = mainView.findViewById(R.id.imageDetail_shareBtn);
        mButtonDelete = mainView.findViewById(R.id.imageDetail_deleteBtn);
        mButtonEdit = mainView.findViewById(R.id.imageDetail_editBtn);
        mButtonSolve = mainView.findViewById(R.id.imageDetail_solveBtn);
        mButtonInfo = mainView.findViewById(R.id.imageDetail_infoBtn);
        mButtonDisplayInSky = mainView.findViewById(R.id.imageDetail_displayInSkyBtn);
        mButtonVideoReplay = mainView.findViewById(R.id.imageDetail_replayBtn);
        mSolveProgress = mainView.findViewById(R.id.imageDetail_solveProgress);

        // When no image is set yet, onSkyObjectImageLoaded fills in the name, date and time later.
        if (skyObjectImage != null) {
            // Assign the object name, with debug logging
            Log.d(TAG, "=== OBJECT NAME DEBUG ===");
            Log.d(TAG, "skyObjectImage UUID: " + skyObjectImage.getUUID());

            // A missing or empty target name becomes empty text while the view stays visible, so
            // the date and time rows keep their layout position.
            String targetName = skyObjectImage.getTargetName();
            Log.d(TAG, "getTargetName() returned: " + (targetName != null ? "'" + targetName + "'" : "NULL"));
            Log.d(TAG, "targetName length: " + (targetName != null ? targetName.length() : "N/A"));

            // Check if objectNameTv is null
            if (objectNameTv == null) {
                Log.e(TAG, "ERROR: objectNameTv is NULL!");
            } else {
                Log.d(TAG, "objectNameTv found: " + objectNameTv.getId());
            }

            // Assign the text, empty if there is no target name
            if (targetName != null && targetName.length() > 0) {
                objectNameTv.setText(targetName);
                Log.d(TAG, "Set objectNameTv text to: '" + targetName + "'");
            } else {
                objectNameTv.setText("");  // Set empty instead of hiding
                Log.w(TAG, "WARNING: targetName was null or empty, setting empty string");
            }

            // Force visible
            objectNameTv.setVisibility(View.VISIBLE);
            Log.d(TAG, "Set objectNameTv visibility to VISIBLE");
            Log.d(TAG, "=== END OBJECT NAME DEBUG ===");

            String localized_date = getSkyObjectImageLocalizedDateStr();
            imageDateTv.setText(localized_date);

            String localized_time = getSkyObjectImageLocalizedTimeStr();
            imageTimeTv.setText(localized_time);
        } else {
            Log.w(TAG, "skyObjectImage is NULL - cannot display object name");
        }

        mButtonFavorite.setOnClickListener(this);
        mButtonShare.setOnClickListener(this);
        mButtonDelete.setOnClickListener(this);
        mButtonEdit.setOnClickListener(this);
        mButtonSolve.setOnClickListener(this);
        mButtonInfo.setOnClickListener(this);
        mButtonDisplayInSky.setOnClickListener(this);
        mButtonVideoReplay.setOnClickListener(this);
        // doneBtn is inherited; its click closes the whole import flow.
        doneBtn.setOnClickListener(this);

        // For non-Origin builds videoReplayPath returns null, so refreshButtons also keeps this
        // button hidden.
        if (! SkySafariApp.CELESTRON_ORIGIN) {
            mButtonVideoReplay.setVisibility(View.GONE);
        }

        hideProgress();
        return mainView;
    }

    /**
     * Unregisters so solve callbacks stop while the fragment is paused; paired with the
     * registration in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (SkySafariApp.DOES_IMAGE_IMPORT)
            SkySafariAppAstrometry.getInstance().removeImageSolveListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-assert object name on resume
        if (skyObjectImage != null && objectNameTv != null) {
            // The target name can change while paused, for example after a solve, so it is set
            // again here.
            String targetName = skyObjectImage.getTargetName();
            if (targetName != null && targetName.length() > 0) {
                objectNameTv.setText(targetName);
            } else {
                objectNameTv.setText("");
            }
        }

        // A solve may finish while paused and its callback is then missed, so the indicator is
        // synced from the solver's current state instead of its last event.
        if (SkySafariApp.DOES_IMAGE_IMPORT) {
            SkySafariAppAstrometry solverApp = SkySafariAppAstrometry.getInstance();
            solverApp.addImageSolveListener(this);
            if (skyObjectImage != null) {
                setSolveProgressVisible(solverApp.currentlySolvingImage(skyObjectImage));
            }
        }
        refreshButtons();
    }

    /**
     * Runs after the parent has loaded the image. Each view is null-checked because this can
     * arrive before or after the view exists.
     */
    @Override
    void onSkyObjectImageLoaded() {
        super.onSkyObjectImageLoaded();

        // Re-assert object name when image is loaded
        if (skyObjectImage != null) {
            if (objectNameTv != null) {
                String targetName = skyObjectImage.getTargetName();
                objectNameTv.setText(targetName != null ? targetName : "");
                objectNameTv.setVisibility(View.VISIBLE);
            }
            if (imageDateTv != null) {
                imageDateTv.setText(getSkyObjectImageLocalizedDateStr());
            }
            if (imageTimeTv != null) {
                imageTimeTv.setText(getSkyObjectImageLocalizedTimeStr());
            }
            if (SkySafariApp.DOES_IMAGE_IMPORT) {
                setSolveProgressVisible(SkySafariAppAstrometry
                        .getInstance()
                        .currentlySolvingImage(skyObjectImage));
            }
        }
    }

    /**
     * Needs the activity to load drawables, so it does nothing while detached.
     */
    @Override
    void refreshButtons() {
        if (getActivity() == null) return;

        if (mButtonFavorite != null) {
            if (skyObjectImage != null && skyObjectImage.isFavorite()) {
                mButtonFavorite.setIcon(getActivity().getDrawable(
                        R.drawable.baseline_favorite_24_filled));
            } else {
                mButtonFavorite.setIcon(getActivity().getDrawable(
                        R.drawable.favorite));
            }
        }

        // A null or empty path hides the replay button. A non-empty path shows it only if the file
        // exists; if the file is missing, the visibility is left as it was.
        if (mButtonVideoReplay != null) {
            String replayVideoPath = videoReplayPath();
            if (replayVideoPath == null || replayVideoPath.length() <= 0) {
                mButtonVideoReplay.setVisibility(View.GONE);
            } else {
                Path path = Paths.get(replayVideoPath);
                if (Files.exists(path)) {
                    mButtonVideoReplay.setVisibility(View.VISIBLE);
                }
            }
        }

        // Label and icon follow the stored display flag: CLEAR with the slashed pin when shown,
        // DISPLAY with the plain pin otherwise.
        if (mButtonDisplayInSky != null && skyObjectImage != null) {
            boolean isCurrentlyDisplayed = isImageCurrentlyDisplayed();

            if (isCurrentlyDisplayed) {
                mButtonDisplayInSky.setText("CLEAR");
                mButtonDisplayInSky.setIcon(
                        getResources().getDrawable(R.drawable.mappin_slash_circle));
            } else {
                mButtonDisplayInSky.setText("DISPLAY");
                mButtonDisplayInSky.setIcon(
                        getResources().getDrawable(R.drawable.mappin_circle));
            }

            // Without image import, only enable the button if the image can be cleared or placed in the sky
            if (! SkySafariApp.DOES_IMAGE_IMPORT) {
                // With import enabled the button stays enabled, so tapping it on an unsolved image
                // reaches showUnsolvedImageDialog through toggleImageInSky.
                boolean hasEnoughInfo = skyObjectImage.hasEnoughInfoToBePlacedInTheSky();
                mButtonDisplayInSky.setEnabled(isCurrentlyDisplayed || hasEnoughInfo);
            }
        }

        // Without image import, hide the "Solve" button and progress display.
        if (! SkySafariApp.DOES_IMAGE_IMPORT) {
            // Without image import, solving is never offered here.
            if (mButtonSolve != null)
                mButtonSolve.setVisibility(View.GONE);
            setSolveProgressVisible(false);
        }
    }

    /**
     * Needs a network connection, otherwise it shows an alert and returns; the busy spinner stays
     * on until the main-thread post dismisses it.
     */
    void shareVideo() {
        if (! Utility.hasNetworkConnection(getActivity(), false)) {
            String title = getString(R.string.generic_app_nointernetconnection);
            String message = getString(R.string.generic_app_connecttoshare);
            Utility.showAlert(getActivity(), title, message, null);
            return;
        }

        SkySafariActivity.currentInstance.showActivity(true);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // 1) Get the video path
            String videoPath = videoReplayPath();
            File imageToShare = new File(videoPath);

            // 2) Generate a corresponding content:// Uri that we own
            String fileName = imageToShare.getName();
            String provider = CachedFileProvider.AUTHORITY;
            String ContentProvider = "content://" + provider + "/" + fileName;
            Uri imageUri = Uri.parse(ContentProvider);

            // 3) Bounce back to the main activity thread
            Handler handler = new Handler(Looper.getMainLooper());
            // Sharing and dismissing the spinner touch views, so they run on the main looper.
            handler.post(() -> {
                // 4) Dismiss the spinny
                SkySafariActivity.currentInstance.showActivity(false);

                // 5) Call the common "share action" code.
                if (imageUri != null) {
                    String shareMessage = "";

                    shareImage(imageUri, shareMessage, mButtonVideoReplay);
                } else {
                    Utility.showAlert(
                            SkySafariActivity.currentInstance,
                            getString(R.string.imagefragment_unable_to_create_image_to_share),
                            null);
                }
            });
        });
        // shutdown still lets the queued task run; the thread ends after it and nothing waits for
        // it.
        executor.shutdown();

        // 6) We don't have to wait for the above to finish... carry on.
    }

    /**
     * Returns silently for a null or empty path or a missing file; the player gets the raw file
     * path for playback and a content URI for sharing.
     */
    void showImageCaptureReplayVideo() {
        String videoPath = videoReplayPath();
        if (videoPath == null || videoPath.length() == 0) return;

        Path path = Paths.get(videoPath);
        if (Files.exists(path)) {
            // Generate a corresponding content:// Uri that we own
            File imageToShare = new File(videoPath);
            String fileName = imageToShare.getName();
            String provider = CachedFileProvider.AUTHORITY;
            String ContentProvider = "content://" + provider + "/" + fileName;
            Uri imageUri = Uri.parse(ContentProvider);

            VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
            videoPlayerFragment.videoUrl = String.valueOf(path);

            videoPlayerFragment.shareableVideoUri = imageUri;

            CommonFragment.addFragment(videoPlayerFragment, containerResourceID);
        }
    }

    void showSkyObjectInfo() {
        if (skyObjectImage == null) return;

        ImageMetaDataFragment imageMetaDataFragment
                = new ImageMetaDataFragment();
        // The metadata fragment gets this class name as its root and shares the same image object,
        // so its edits apply to this image too.
        imageMetaDataFragment.rootFragmentName = this.getClass().getName();
        imageMetaDataFragment.skyObjectImage = skyObjectImage;
        CommonFragment.addFragment(imageMetaDataFragment, containerResourceID);
    }

    /**
     * Safely toggles the image display state and refreshes UI.
     * Does NOT navigate away from the fragment.
     */
    void toggleImageInSky() {
        // Each guard shows a toast and returns: no image, no current activity, or no chart view.
        if (skyObjectImage == null) {
            Toast.makeText(getActivity(), "No image to display", Toast.LENGTH_SHORT).show();
            return;
        }

        SkySafariActivity activity = SkySafariActivity.currentInstance;
        if (activity == null) {
            Toast.makeText(getActivity(), "Unable to access sky chart", Toast.LENGTH_SHORT).show();
            return;
        }

        if (activity.chartView == null) {
            Toast.makeText(getActivity(), "Sky chart not available", Toast.LENGTH_SHORT).show();
            return;
        }

        boolean isCurrentlyDisplayed = isImageCurrentlyDisplayed();

        // Clearing updates the in-memory flag and the displayed-image set at once; the save runs
        // asynchronously and a failure is only logged, so the buttons already show the new state.
        if (isCurrentlyDisplayed) {
            skyObjectImage.setDisplay(false);
            skyObjectImage.persistForUserData((error) -> {
                if (error != null) {
                    Log.w(TAG, "Failed to save display state to database", error);
                }
            });
            SkySafariActivityUserImages.updateDisplayedUserImagesFromSCParseData();
            refreshButtons();
        } else {
            // An image without enough placement information cannot be shown; the user is offered a
            // plate solve instead.
            if (skyObjectImage != null && skyObjectImage.hasEnoughInfoToBePlacedInTheSky()) {
                skyObjectImage.setDisplay(true);
                skyObjectImage.persistForUserData((error) -> {
                    if (error != null) {
                        Log.w(TAG, "Failed to save display state to database", error);
                    }
                });
                refreshButtons();
            } else {
                showUnsolvedImageDialog();
            }
        }
    }

    /**
     * Always null outside Origin builds; otherwise returns the stacked master replay path held by
     * the static origin controller, which may also be null or empty.
     */
    String videoReplayPath() {
        if (! SkySafariApp.CELESTRON_ORIGIN) return null;

        SkySafariActivity origin
                = SkySafariActivity.currentInstance;
        return SkySafariActivity.originController.currentStackedMasterReplayVideoPath;
    }
}
