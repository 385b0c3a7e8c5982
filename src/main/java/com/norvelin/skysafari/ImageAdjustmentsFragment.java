/*
 * Lets the user adjust the brightness, contrast, saturation and sharpening of one bitmap and crop
 * it. The result can then be written back over the image's media-store entry, saved as a new copy,
 * or shared. Callers set imageBitmap and skyObjectImage before the view is created, because
 * onCreateView reads imageBitmap once to seed every other bitmap field. Slider moves become filter
 * values at once, but filtering is debounced on a main-looper handler. Each run filters the
 * current crop or a downsampled preview on one worker thread and posts the result back to the
 * ImageView. Overwrite, export and share re-run the same filters on the full-size source instead
 * of reusing the preview result.
 */
package com.norvelin.skysafari;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.slider.Slider;
import com.parse.ParseGeoPoint;
import com.norvelin.skysafari.scparse.SkyObjectImage;

import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The fragment is the change listener for all four sliders, so onValueChange tells them apart by
 * comparing slider references.
 */
public class ImageAdjustmentsFragment extends CommonFragment implements Slider.OnChangeListener {
    private static final String TAG = "ImageAdjustments";
    /**
     * Each slider change inside this window cancels the pending run and restarts the wait, so only
     * the last change in a burst triggers filtering.
     */
    private static final long FILTER_DEBOUNCE_MS = 300; // 300ms debounce for slider changes

    // UI Elements
    private ImageView imageView;
    /**
     * All four sliders run from 0 to 100. onValueChange and the double-tap reset convert a
     * position into the matching float field below.
     */
    private Slider brightnessSlider;
    private Slider contrastSlider;
    private Slider saturationSlider;
    private Slider sharpeningSlider;
    /**
     * Besides showing text, each label is a double-tap target that resets its slider; see
     * setupDoubleTapReset.
     */
    private TextView brightnessLabel;
    private TextView contrastLabel;
    private TextView saturationLabel;
    private TextView sharpeningLabel;
    /**
     * Revert and overwrite are switched together by updateButtonStates. They are off at start, on
     * reset and when a drag begins, and on after a filter result lands or a crop returns.
     */
    private SSButton revertButton;
    private SSButton overwriteButton;
    private SSButton exportButton;
    /**
     * Visible while a background job runs and hidden again by posts to the main thread.
     */
    private ProgressBar progressBar;

    // Image data
    public String rootFragmentName;
    /**
     * Input set by the caller before onCreateView. It is read only there, where it seeds
     * originalUncropppedBitmap, originalBitmap and previewBitmap.
     */
    public Bitmap imageBitmap;
    /**
     * Its plate-solve fields decide whether cropping shows a warning, and its media ID names the
     * target of an overwrite. When it is null, cropping skips the warning and overwrite is refused
     * with a toast.
     */
    public SkyObjectImage skyObjectImage;
    /**
     * Replaced by every crop result, including a full-size one returned when a crop is undone. The
     * save and share paths read it when croppedBitmap is null.
     */
    private Bitmap originalBitmap;  // The bitmap we started with (possibly already cropped)
    /**
     * The only bitmap handed to the crop screen, and the reference that handleCroppedBitmapResult
     * compares sizes against to detect an undone crop.
     */
    private Bitmap originalUncropppedBitmap;  // The absolute original, NEVER modified (for re-cropping)
    /**
     * Built from the input and rebuilt from each crop result. Live filtering reads it only when
     * croppedBitmap is null.
     */
    private Bitmap previewBitmap;   // Downsampled for live preview
    /**
     * Set by a crop and cleared when a crop is undone. While it is set, both live filtering and
     * saving read it instead of previewBitmap or originalBitmap.
     */
    private Bitmap croppedBitmap;
    /**
     * Latest live filter result shown in the ImageView. The previous one is recycled when a new
     * one arrives, unless it is the same object as the preview or crop bitmap.
     */
    private Bitmap filteredBitmap;

    // Filter state
    private float brightnessValue = 0.0f;     // -0.5 to 0.5
    /**
     * These defaults equal what the conversions in onValueChange give for the starting slider
     * positions 50, 50, 50 and 0.
     */
    private float contrastValue = 1.0f;       // 0.5 to 1.5
    private float saturationValue = 1.0f;     // 0.5 to 1.5
    private float sharpeningValue = 0.0f;     // 0.0 to 1.0

    /**
     * Lets handleCroppedBitmapResult tell an undone crop (a full-size bitmap after a crop) from a
     * crop screen closed with no change.
     */
    private boolean hasBeenCropped = false;   // Track if user applied any crop
    /**
     * Replaced by the rectangle reported with each new crop and cleared when a crop is undone, so
     * the next crop screen starts without a hint.
     */
    private Rect lastCropRect = null;  // Last crop rect from CropImageFragment (hint for redefining crop)

    // Threading
    private ExecutorService filterExecutor = Executors.newSingleThreadExecutor();
    /**
     * Main-looper handler used both for the debounce delay and for posting worker results back to
     * the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the last posted debounce runnable so the next change, or onDestroyView, can remove it
     * before it fires.
     */
    private Runnable pendingFilterTask;
    /**
     * Read and written only on the main thread, in applyFiltersAsync and its posted callbacks, so
     * it stops live runs overlapping without locking. Save and share jobs neither check nor set
     * it.
     */
    private boolean isFilteringInProgress = false;

    /**
     * Inflates the layout, seeds the bitmap fields from imageBitmap and shows the preview. It puts
     * every slider at its default, wires the listeners and leaves revert and overwrite disabled.
     * No filter runs until the user moves a slider, double-taps a label or a crop returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView: Starting");
        mainView = inflater.inflate(R.layout.image_adjustments, container, false);

        // Initialize UI elements
        imageView = (ImageView) mainView.findViewById(R.id.imageAdjust_imageView);
        progressBar = (ProgressBar) mainView.findViewById(R.id.imageAdjust_progressBar);
        brightnessLabel = (TextView) mainView.findViewById(R.id.imageAdjust_brightnessLabel);
        brightnessSlider = (Slider) mainView.findViewById(R.id.imageAdjust_brightnessSlider);
        contrastLabel = (TextView) mainView.findViewById(R.id.imageAdjust_contrastLabel);
        contrastSlider = (Slider) mainView.findViewById(R.id.imageAdjust_contrastSlider);
        saturationLabel = (TextView) mainView.findViewById(R.id.imageAdjust_saturationLabel);
        saturationSlider = (Slider) mainView.findViewById(R.id.imageAdjust_saturationSlider);
        sharpeningLabel = (TextView) mainView.findViewById(R.id.imageAdjust_sharpeningLabel);
        sharpeningSlider = (Slider) mainView.findViewById(R.id.imageAdjust_sharpeningSlider);

        // Hide the title bar text
        View doneTitle = mainView.findViewById(R.id.doneTitleBar_title);
        doneTitle.setVisibility(View.GONE);

        SSButton doneButton = (SSButton) mainView.findViewById(R.id.doneTitleBar_doneButton);
        revertButton = (SSButton) mainView.findViewById(R.id.imageAdjust_revertBtn);
        overwriteButton = (SSButton) mainView.findViewById(R.id.imageAdjust_overwriteBtn);
        exportButton = (SSButton) mainView.findViewById(R.id.imageAdjust_exportBtn);
        SSButton cropButton = (SSButton) mainView.findViewById(R.id.imageAdjust_cropBtn);

        // Set up the image - display downsampled preview for fast load
        if (imageBitmap != null) {
            originalUncropppedBitmap = imageBitmap;  // Store the ORIGINAL (never modified) for re-cropping
            // Both fields start as the same object. The cleanup checks in onDestroyView and
            // resetAdjustments compare against originalBitmap before recycling croppedBitmap or
            // previewBitmap.
            originalBitmap = imageBitmap;            // Keep reference to original full-res (for overwrite)
            previewBitmap = ImageFilterUtils.createPreviewBitmap(imageBitmap);  // Downsampled for live preview

            // The ImageView shows the downsampled preview, not the full-size input, until a filter
            // result replaces it.
            imageView.setImageBitmap(previewBitmap);
            Log.i(TAG, "Set preview bitmap in ImageView (" + previewBitmap.getWidth() + "x" + previewBitmap.getHeight() + ")");
        } else {
            // With no input, previewBitmap stays null, so applyFiltersAsync returns without
            // filtering and the crop button shows a toast.
            Log.w(TAG, "imageBitmap is null - no image to display");
        }

        // Set slider ranges (0-100 display, converted to actual values)
        brightnessSlider.setValueFrom(0);
        brightnessSlider.setValueTo(100);
        // setValue reaches onValueChange with fromUser false, which returns at once, so setting
        // these defaults schedules no filter run.
        brightnessSlider.setValue(50); // Center position

        contrastSlider.setValueFrom(0);
        contrastSlider.setValueTo(100);
        contrastSlider.setValue(50); // Center position

        saturationSlider.setValueFrom(0);
        saturationSlider.setValueTo(100);
        saturationSlider.setValue(50); // Center position

        sharpeningSlider.setValueFrom(0);
        sharpeningSlider.setValueTo(100);
        // Position 0 converts to sharpening 0.0, which matches the field's default.
        sharpeningSlider.setValue(0); // Start at 0

        // Set up slider listeners
        brightnessSlider.addOnChangeListener(this);
        contrastSlider.addOnChangeListener(this);
        saturationSlider.addOnChangeListener(this);
        sharpeningSlider.addOnChangeListener(this);

        // Disable buttons during drag - re-enabled when the filter completes
        brightnessSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                updateButtonStates(false);
            }
            @Override
            public void onStopTrackingTouch(Slider slider) {
                // Buttons will be enabled when filter completes
            }
        });

        // Same drag handling as the brightness slider; drag end does nothing because the filter
        // result re-enables the buttons.
        contrastSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                updateButtonStates(false);
            }
            @Override
            public void onStopTrackingTouch(Slider slider) {
            }
        });

        saturationSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                updateButtonStates(false);
            }
            @Override
            public void onStopTrackingTouch(Slider slider) {
            }
        });

        sharpeningSlider.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(Slider slider) {
                updateButtonStates(false);
            }
            @Override
            public void onStopTrackingTouch(Slider slider) {
            }
        });

        // Set up double-tap to reset gestures on labels
        setupDoubleTapReset(brightnessLabel, brightnessSlider, 50, "brightness");
        // The default positions passed here match the starting values set above, so a double tap
        // returns a slider to its opening state.
        setupDoubleTapReset(contrastLabel, contrastSlider, 50, "contrast");
        setupDoubleTapReset(saturationLabel, saturationSlider, 50, "saturation");
        setupDoubleTapReset(sharpeningLabel, sharpeningSlider, 0, "sharpening");

        // Buttons start disabled until an adjustment is applied
        updateButtonStates(false);

        // Button listeners
        doneButton.setOnClickListener(v -> handleClose());
        // Revert clears all slider adjustments in one step and shows the preview again.
        revertButton.setOnClickListener(v -> resetAdjustments());

        overwriteButton.setOnClickListener(v -> handleOverwrite());
        exportButton.setOnClickListener(v -> handleExport());

        // Crop may first show a plate-solve warning; see handleCrop.
        cropButton.setOnClickListener(v -> handleCrop());

        Log.i(TAG, "onCreateView: Successfully created view");
        return mainView;
    }

    /**
     * Removes the pending debounce, recycles derived bitmaps and shuts down the worker, which
     * still finishes any job already queued. Each recycle is guarded by identity checks so a
     * bitmap still shared with another field is left alone. After a crop, for example,
     * croppedBitmap and originalBitmap are the same object, so the crop bitmap is not recycled
     * here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancel pending tasks
        if (pendingFilterTask != null) {
            // This stops a delayed filter run from firing after the bitmaps below are recycled.
            mainHandler.removeCallbacks(pendingFilterTask);
        }

        // Clean up bitmaps
        if (filteredBitmap != null && filteredBitmap != previewBitmap && filteredBitmap != croppedBitmap) {
            filteredBitmap.recycle();
        }
        if (croppedBitmap != null && croppedBitmap != originalBitmap) {
            croppedBitmap.recycle();
        }
        if (previewBitmap != null && previewBitmap != originalBitmap) {
            previewBitmap.recycle();
        }
        // originalBitmap is not recycled here

        // Shutdown executor
        filterExecutor.shutdown();
    }

    /**
     * Converts the 0–100 position into the matching field and restarts the debounce. The fields
     * change at once; only the filtering waits. For example, brightness at 75 gives (75-50)/100 =
     * 0.25, contrast or saturation at 75 gives 0.5+0.75 = 1.25, and sharpening at 30 gives 0.30.
     */
    @Override
    public void onValueChange(Slider slider, float value, boolean fromUser) {
        // Changes made through setValue arrive with fromUser false and stop here. The reset paths
        // set the fields themselves.
        if (!fromUser) return; // Ignore programmatic changes

        // Update the appropriate filter value
        if (slider == brightnessSlider) {
            // Convert 0-100 to -0.5 to 0.5 (default 50 = 0.0)
            brightnessValue = (value - 50) / 100.0f;
        } else if (slider == contrastSlider) {
            // Convert 0-100 to 0.5 to 1.5 (default 50 = 1.0)
            contrastValue = 0.5f + (value / 100.0f);
        } else if (slider == saturationSlider) {
            // Convert 0-100 to 0.5 to 1.5 (default 50 = 1.0)
            saturationValue = 0.5f + (value / 100.0f);
        } else if (slider == sharpeningSlider) {
            // Convert 0-100 to 0.0 to 1.0
            sharpeningValue = value / 100.0f;
        }

        // Debounced filter application
        scheduleFilterUpdate();
    }

    /**
     * Trailing-edge debounce: each call removes the previous runnable and posts a fresh one.
     * Changes at 0, 100 and 250 ms therefore give a single run at 550 ms that uses the values from
     * the 250 ms change.
     */
    private void scheduleFilterUpdate() {
        // Cancel any pending filter task
        if (pendingFilterTask != null) {
            mainHandler.removeCallbacks(pendingFilterTask);
        }

        // Schedule new filter task after debounce delay
        pendingFilterTask = () -> applyFiltersAsync();
        // Posted on the main looper, so applyFiltersAsync runs on the UI thread and reads the
        // fields the sliders write.
        mainHandler.postDelayed(pendingFilterTask, FILTER_DEBOUNCE_MS);
    }

    /**
     * Runs on the main thread when the debounce fires. If a job is still running, this call
     * returns without filtering and reschedules itself after another debounce delay.
     */
    private void applyFiltersAsync() {
        // Rescheduling instead of dropping the request means the latest values are still applied
        // after the running job ends. The check repeats every 300 ms until the flag clears.
        if (isFilteringInProgress) {
            Log.d(TAG, "applyFiltersAsync: Filter already in progress, skipping");
            scheduleFilterUpdate();
            return;
        }

        // Null only when the fragment was created without an input bitmap.
        if (previewBitmap == null) {
            Log.w(TAG, "applyFiltersAsync: previewBitmap is null");
            return;
        }

        // Set before the job is queued. It is cleared only inside main-thread posts, on both the
        // success path and the exception path.
        isFilteringInProgress = true;
        showProgress(true);

        // Capture current filter values
        final Bitmap sourceBitmap = (croppedBitmap != null) ? croppedBitmap : previewBitmap;
        // The source is the crop when one is held, otherwise the preview. Copying the values into
        // finals fixes this run's inputs; later slider moves schedule another run instead of
        // changing this one.
        final float brightness = brightnessValue;
        final float contrast = contrastValue;
        final float saturation = saturationValue;
        final float sharpening = sharpeningValue;

        // Runs on the single worker thread, so it waits behind any overwrite, export or share job
        // already queued.
        filterExecutor.execute(() -> {
            try {
                Log.d(TAG, "applyFiltersAsync: Applying filters - B:" + brightness +
                      " C:" + contrast + " S:" + saturation + " SH:" + sharpening);

                // Apply all filters
                Bitmap result = ImageFilterUtils.applyAllAdjustments(
                    sourceBitmap, brightness, contrast, saturation, sharpening);

                // Update UI on main thread
                mainHandler.post(() -> {
                    // A null result leaves the displayed image and the button states unchanged,
                    // but the busy flag below is still cleared.
                    if (result != null) {
                        // Recycle old filtered bitmap if it exists
                        if (filteredBitmap != null && filteredBitmap != previewBitmap &&
                            filteredBitmap != croppedBitmap) {
                            // The old result is recycled only when it is not also the preview or
                            // crop bitmap, since those are still used as filter sources.
                            filteredBitmap.recycle();
                        }

                        // Buttons are enabled only once a real result is shown, so they stay off
                        // for the whole of a drag and its debounce.
                        filteredBitmap = result;
                        imageView.setImageBitmap(filteredBitmap);
                        updateButtonStates(true);  // Re-enable buttons

                        Log.d(TAG, "applyFiltersAsync: Filter applied successfully");
                    }

                    // Cleared for every posted outcome so the next debounced run can start.
                    isFilteringInProgress = false;
                    showProgress(false);
                });

            } catch (Exception e) {
                // A failure only logs and clears the flag; the image and button states stay as
                // they were.
                Log.e(TAG, "applyFiltersAsync: Error applying filters", e);

                mainHandler.post(() -> {
                    isFilteringInProgress = false;
                    showProgress(false);
                });
            }
        });
    }

    /**
     * Puts sliders and fields back to defaults, drops the filtered result, shows previewBitmap and
     * disables revert and overwrite. The sliders are moved with setValue, which onValueChange
     * ignores, so this method schedules no filter run. hasBeenCropped, lastCropRect,
     * originalBitmap and previewBitmap are not changed here.
     */
    private void resetAdjustments() {
        Log.i(TAG, "resetAdjustments: Resetting all adjustments to defaults");

        // Reset sliders to center/default positions
        brightnessSlider.setValue(50);
        contrastSlider.setValue(50);
        saturationSlider.setValue(50);
        sharpeningSlider.setValue(0);

        // Reset filter values
        brightnessValue = 0.0f;
        contrastValue = 1.0f;
        saturationValue = 1.0f;
        sharpeningValue = 0.0f;

        // Reset cropped bitmap
        if (croppedBitmap != null && croppedBitmap != originalBitmap) {
            croppedBitmap.recycle();
            croppedBitmap = null;
        }

        // Reset filtered bitmap
        if (filteredBitmap != null && filteredBitmap != previewBitmap) {
            filteredBitmap.recycle();
        }
        // Nulled even when it was not recycled, so the next filter result has no old bitmap to
        // recycle.
        filteredBitmap = null;

        // Show preview bitmap
        imageView.setImageBitmap(previewBitmap);

        // Disable save buttons
        updateButtonStates(false);
    }

    /**
     * Calls popToFragmentNamed for the gallery screen and then popFragment. The same pair runs,
     * 500 ms after the success toast, once an overwrite succeeds.
     */
    private void handleClose() {
        // Pop back to photo gallery
        CommonFragment.popToFragmentNamed(PhotoGalleryFragment.class.getName());
        CommonFragment.popFragment();
    }

    /**
     * Shows a warning first when the image carries plate-solve data; otherwise it opens the crop
     * screen at once. A missing activity stops before either.
     */
    private void handleCrop() {
        Log.i(TAG, "============================================");
        Log.i(TAG, "=== CROP/ROTATE BUTTON TAPPED ===");
        Log.i(TAG, "============================================");

        Activity activity = getActivity();
        if (activity == null) {
            Log.w(TAG, "handleCrop: Activity is null, cannot proceed");
            return;
        }

        // Check if we have plate-solve data
        Log.i(TAG, "handleCrop: skyObjectImage = " + (skyObjectImage != null ? "NOT NULL" : "NULL"));

        // hasPlatesolveData already returns false for a null image, so the null check here only
        // short-circuits the call.
        if (skyObjectImage != null && hasPlatesolveData()) {
            // Image has plate-solve data - show warning
            Log.i(TAG, "handleCrop: Image has plate-solve data, showing warning");
            showCropWarningDialog();
        } else {
            // No plate-solve data - allow cropping without warning
            Log.i(TAG, "handleCrop: No plate-solve data detected, proceeding directly to crop");
            showCropRotateView();
        }
    }

    /**
     * True only when a centre position is present and both angular sizes are strictly positive; a
     * width or height of zero or less counts as unsolved. For example, a centre set with width
     * 0.01 rad and height 0 gives false.
     */
    private boolean hasPlatesolveData() {
        if (skyObjectImage == null) {
            Log.d(TAG, "hasPlatesolveData: skyObjectImage is null -> false");
            return false;
        }

        // Each value is read once and then both logged and tested below.
        ParseGeoPoint centerJ2000 = skyObjectImage.getCenterJ2000();
        double widthRadians = skyObjectImage.getWidthRadians();
        double heightRadians = skyObjectImage.getHeightRadians();

        Log.i(TAG, "=== PLATE-SOLVE DATA CHECK ===");
        Log.i(TAG, "skyObjectImage UUID: " + (skyObjectImage.getUUID() != null ? skyObjectImage.getUUID() : "null"));
        Log.i(TAG, "centerJ2000: " + centerJ2000);
        if (centerJ2000 != null) {
            Log.i(TAG, "  - Latitude (Dec): " + centerJ2000.getLatitude());
            Log.i(TAG, "  - Longitude (RA): " + centerJ2000.getLongitude());
        }
        Log.i(TAG, "widthRadians: " + widthRadians);
        Log.i(TAG, "heightRadians: " + heightRadians);

        // Image has plate-solve data if it has valid position and dimensions
        boolean hasData = (centerJ2000 != null && widthRadians > 0 && heightRadians > 0);
        Log.i(TAG, "HAS PLATE-SOLVE DATA: " + hasData);
        Log.i(TAG, "==============================");

        return hasData;
    }

    /**
     * Confirm opens the crop screen. Cancel is given a null listener, so the dialog just closes
     * and no state changes. A missing activity logs and returns without a dialog.
     */
    private void showCropWarningDialog() {
        Log.i(TAG, "=== SHOWING CROP WARNING DIALOG ===");

        Activity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "showCropWarningDialog: Activity is null, cannot show dialog");
            return;
        }

        Log.i(TAG, "showCropWarningDialog: Activity available, loading strings");
        String title = getString(R.string.crop_warning_title);
        String message = getString(R.string.crop_warning_message);
        String positiveButton = getString(R.string.crop_rotate_anyway);
        String negativeButton = getString(R.string.generic_app_cancel);

        Log.i(TAG, "Dialog strings loaded:");
        Log.i(TAG, "  Title: " + title);
        Log.i(TAG, "  Message: " + message);
        Log.i(TAG, "  Positive: " + positiveButton);
        Log.i(TAG, "  Negative: " + negativeButton);

        new SSAlertDialogBuilder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveButton, (dialog, which) -> {
                // User wants to crop anyway
                showCropRotateView();
            })
            .setNegativeButton(negativeButton, null)
            .show();
    }

    /**
     * Hands the crop screen the first input bitmap as both its source and its true original, plus
     * the last crop rectangle. Each crop is therefore redone from full size rather than stacked on
     * the previous crop. The result returns through the listener into handleCroppedBitmapResult.
     */
    private void showCropRotateView() {
        // Always use the ORIGINAL uncropped bitmap as the source (ignore current crop state!)
        // The lastCropRect provides a hint/default for redefining the crop
        if (originalUncropppedBitmap == null) {
            // Null only when the fragment was created without an input bitmap.
            Log.e(TAG, "showCropRotateView: No original bitmap available to crop");
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "No image available to crop", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        Bitmap cropSource = originalUncropppedBitmap;
        Log.i(TAG, "showCropRotateView: Using original uncropped bitmap (" +
              cropSource.getWidth() + "x" + cropSource.getHeight() +
              "), hasCropRect=" + (lastCropRect != null));

        // Launch CropImageFragment with the ORIGINAL bitmap
        CropImageFragment cropFragment = new CropImageFragment();
        cropFragment.originalBitmap = cropSource;  // Pass original UNCROPPPED bitmap
        cropFragment.trueOriginalBitmap = originalUncropppedBitmap;
        cropFragment.previousCropRect = lastCropRect;  // Pass the last crop rect as a hint
        // This callback is the only way a crop result reaches the fragment; it passes the bitmap
        // and the rectangle actually used.
        cropFragment.listener = new CropImageFragment.OnUpdateBitmapListener() {
            @Override
            public void onUpdate(Bitmap bitmap, Rect usedCropRect) {
                Log.i(TAG, "onUpdate: Received bitmap from CropImageFragment with crop rect: " + usedCropRect);
                handleCroppedBitmapResult(bitmap, usedCropRect);
            }
        };

        // Show the crop/rotate fragment
        CommonFragment.addFragment(cropFragment, CommonFragment.topFragmentContainerResourceID());

        Log.d(TAG, "showCropRotateView: CropImageFragment launched successfully");
    }

    /**
     * Classifies the crop result and updates the crop state. It then rebuilds the preview from the
     * result and schedules a filter run with the current slider values, so existing adjustments
     * carry over to the new crop. A result that is the original object, or that has the original's
     * exact width and height, counts as uncropped.
     */
    private void handleCroppedBitmapResult(Bitmap newBitmap, Rect usedCropRect) {
        if (newBitmap == null) {
            Log.w(TAG, "handleCroppedBitmapResult: Received null bitmap");
            return;
        }

        Log.i(TAG, "handleCroppedBitmapResult: Processing bitmap (" +
              newBitmap.getWidth() + "x" + newBitmap.getHeight() + "), cropRect=" + usedCropRect);

        // Determine what operation was performed based on what CropImageFragment returned

        // Check if the original (uncropped) bitmap was returned
        if (newBitmap == originalUncropppedBitmap ||
            (newBitmap.getWidth() == originalUncropppedBitmap.getWidth() &&
             newBitmap.getHeight() == originalUncropppedBitmap.getHeight())) {
            // Example: with an original of 4000x3000, a 4000x3000 result after an earlier crop
            // means the crop was undone. Without an earlier crop, the same result means nothing
            // changed.
            if (hasBeenCropped) {
                // They undid a previous crop
                Log.i(TAG, "handleCroppedBitmapResult: User uncropped image (restored to original)");
                hasBeenCropped = false;
                // Clearing croppedBitmap sends later live runs back to previewBitmap, which is
                // rebuilt below from the full-size result.
                croppedBitmap = null;
                lastCropRect = null;

                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Restored to original", Toast.LENGTH_SHORT).show();
                }
            } else {
                // No crop before and none now - no change
                Log.i(TAG, "handleCroppedBitmapResult: No changes detected");
            }
        } else {
            // User applied a new crop/rotation
            Log.i(TAG, "handleCroppedBitmapResult: User applied crop");
            // Any other size counts as a new crop, including a rotation that only swaps the sides,
            // such as 4000x3000 becoming 3000x4000.
            hasBeenCropped = true;
            croppedBitmap = newBitmap;
            lastCropRect = usedCropRect;  // Store the ACTUAL crop rect used
            Log.d(TAG, "handleCroppedBitmapResult: Stored actual crop rect: " + lastCropRect);

            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Crop applied", Toast.LENGTH_SHORT).show();
            }
        }

        // Update original and preview bitmaps
        originalBitmap = newBitmap;
        // Both branches reach this point, so even an unchanged result replaces originalBitmap and
        // rebuilds the preview that live filtering reads.
        previewBitmap = ImageFilterUtils.createPreviewBitmap(newBitmap);
        imageView.setImageBitmap(previewBitmap);

        // Recycle old filtered bitmap
        if (filteredBitmap != null && filteredBitmap != previewBitmap && filteredBitmap != originalBitmap) {
            // Nulling it means the filter run scheduled below has no stale result to recycle when
            // it posts.
            filteredBitmap.recycle();
            filteredBitmap = null;
        }

        // Reapply filters with cropped bitmap (which may be null if uncropped)
        scheduleFilterUpdate();

        // Re-enable buttons
        updateButtonStates(true);

        Log.i(TAG, "handleCroppedBitmapResult: Bitmap updated, filters will be reapplied");
    }

    /**
     * Asks for confirmation before replacing the stored image. It needs an attached activity and a
     * non-null skyObjectImage; without them it logs or shows a toast and returns.
     */
    private void handleOverwrite() {
        Log.i(TAG, "=== OVERWRITE BUTTON TAPPED ===");

        Activity activity = getActivity();
        if (activity == null) {
            Log.w(TAG, "handleOverwrite: Activity is null");
            return;
        }

        if (skyObjectImage == null) {
            Log.e(TAG, "handleOverwrite: skyObjectImage is null");
            Toast.makeText(activity, "No image to overwrite", Toast.LENGTH_SHORT).show();
            return;
        }

        String message = getString(R.string.origin_adjustments_export_overwrite_msg);

        // The title and confirm label are literal text, while the message and the cancel label
        // come from string resources.
        new SSAlertDialogBuilder(activity)
            .setTitle("Overwrite")
            .setMessage(message)
            .setPositiveButton("Overwrite", (dialog, which) -> {
                Log.i(TAG, "User confirmed overwrite");
                performOverwrite();
            })
            .setNegativeButton(getString(R.string.generic_app_cancel), (dialog, which) -> {
                Log.i(TAG, "User cancelled overwrite");
                dialog.dismiss();
            })
            .show();
    }

    /**
     * Re-applies the current slider values to the full-size source on the worker thread and writes
     * the JPEG over the image's media URI. On the main thread it then refreshes the record's
     * thumbnail, saves the record and closes 500 ms later. Each failure path hides the progress
     * bar and shows a toast instead of closing.
     */
    private void performOverwrite() {
        Log.i(TAG, "performOverwrite: Starting...");

        Activity activity = getActivity();
        // Checked again because this runs from a dialog callback, after the earlier checks in
        // handleOverwrite.
        if (activity == null || skyObjectImage == null) return;

        if (activity != null) {
            Toast.makeText(activity, getString(R.string.origin_adjustments_overwriting), Toast.LENGTH_SHORT).show();
        }
        showProgress(true);

        // Queued behind any live filter job on the same single thread, so it starts only after
        // that job ends.
        filterExecutor.execute(() -> {
            try {
                Log.i(TAG, "performOverwrite: Applying filters to full-size image");

                // CRITICAL: Apply filters to full-size image, not preview
                // Use croppedBitmap if available, otherwise originalBitmap
                Bitmap sourceBitmap = (croppedBitmap != null) ? croppedBitmap : originalBitmap;

                // Null only when there is neither a crop nor an input bitmap.
                if (sourceBitmap == null) {
                    Log.e(TAG, "performOverwrite: No source bitmap available");
                    mainHandler.post(() -> {
                        showProgress(false);
                        showError("No image available to save");
                    });
                    return;
                }

                // Apply current filters using the FULL-SIZE source bitmap
                Bitmap bitmapToSave = ImageFilterUtils.applyAllAdjustments(
                    sourceBitmap,  // Full-size bitmap
                    brightnessValue,
                    contrastValue,
                    saturationValue,
                    sharpeningValue
                );

                // Nothing is written when filtering returns null; the user sees a toast instead.
                if (bitmapToSave == null) {
                    Log.e(TAG, "performOverwrite: Filter application failed");
                    mainHandler.post(() -> {
                        showProgress(false);
                        showError("Failed to apply adjustments");
                    });
                    return;
                }

                Log.i(TAG, "performOverwrite: Filters applied, saving to MediaStore");

                // Get original MediaStore URI
                String mediaID = skyObjectImage.getGoogleMediaID();
                // With no media ID there is no location to overwrite, so the job stops before
                // touching storage.
                if (mediaID == null || mediaID.isEmpty()) {
                    Log.e(TAG, "performOverwrite: Google Media ID is null or empty");
                    mainHandler.post(() -> {
                        showProgress(false);
                        showError("Cannot find original image location");
                    });
                    return;
                }

                // The stored ID is parsed as a complete URI string and used directly as the write
                // target.
                Uri originalUri = Uri.parse(mediaID);
                Log.i(TAG, "performOverwrite: Original URI: " + originalUri);

                // Overwrite the image in MediaStore
                boolean success = saveImageToUri(bitmapToSave, originalUri);

                // saveImageToUri reports every failure as false instead of throwing, so both
                // outcomes are handled here.
                if (success) {
                    Log.i(TAG, "performOverwrite: Successfully saved image");

                    mainHandler.post(() -> {
                        // Update thumbnail on SkyObjectImage with ACTUAL edited image
                        if (skyObjectImage != null) {
                            // The thumbnail is built from the same full-size bitmap that was
                            // written, so it matches the saved image.
                            skyObjectImage.setThumbnailWithBitmap(bitmapToSave);
                            skyObjectImage.saveEventually();               // Save to Parse
                        }

                        showProgress(false);

                        // Show success message
                        if (getActivity() != null) {
                            // The success toast shows first; the close is posted 500 ms later so
                            // the toast appears before the screen changes.
                            Toast.makeText(getActivity(), getString(R.string.origin_adjustments_overwrite_success), Toast.LENGTH_LONG).show();
                        }

                        // Close fragment
                        mainHandler.postDelayed(() -> handleClose(), 500);
                    });

                } else {
                    Log.e(TAG, "performOverwrite: Failed to save image");
                    mainHandler.post(() -> {
                        showProgress(false);
                        showError(getString(R.string.origin_adjustments_overwrite_failed));
                    });
                }

            } catch (Exception e) {
                // Exceptions thrown on the worker, for example by filtering or URI parsing, end
                // here and show their message in a toast.
                Log.e(TAG, "performOverwrite: Exception", e);
                mainHandler.post(() -> {
                    showProgress(false);
                    showError("Error: " + e.getMessage());
                });
            }
        });
    }

    /**
     * Writes the bitmap as a JPEG at quality 70 over the existing content at uri. The "wt" mode
     * truncates the old bytes, so a smaller new file leaves no trailing data. Returns false when
     * the stream cannot be opened, when compression fails or when any exception occurs.
     */
    private boolean saveImageToUri(Bitmap bitmap, Uri uri) {
        try {
            // Open output stream to the URI
            OutputStream outputStream = getActivity().getContentResolver().openOutputStream(uri, "wt");
            if (outputStream == null) {
                Log.e(TAG, "saveImageToUri: Failed to open output stream");
                return false;
            }

            // Compress bitmap to JPEG
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
            // Closed before the result is checked, so the stream is also released on the
            // compression-failure path.
            outputStream.close();

            if (!compressed) {
                Log.e(TAG, "saveImageToUri: Bitmap compression failed");
                return false;
            }

            Log.i(TAG, "saveImageToUri: Successfully saved bitmap to " + uri);
            return true;

        } catch (Exception e) {
            Log.e(TAG, "saveImageToUri: Exception", e);
            return false;
        }
    }

    /**
     * Offers both export routes in one dialog. Each route re-filters the full-size source, so
     * neither depends on the preview result. This button is never passed to updateButtonStates, so
     * it can be used before any adjustment is applied.
     */
    private void handleExport() {
        Log.i(TAG, "=== EXPORT COPY BUTTON TAPPED ===");

        Activity activity = getActivity();
        if (activity == null) {
            Log.w(TAG, "handleExport: Activity is null");
            return;
        }

        String title = getString(R.string.origin_adjustments_export_title);
        String message = getString(R.string.origin_adjustments_export_copy_msg);

        new SSAlertDialogBuilder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(getString(R.string.origin_adjustments_export_copy_save_to_camera), (dialog, which) -> {
                Log.i(TAG, "User chose: Save To Camera Roll");
                exportToCameraRoll();
            })
            .setNeutralButton(getString(R.string.origin_adjustments_export_copy_share), (dialog, which) -> {
                Log.i(TAG, "User chose: Share Image");
                shareEditedImage();
            })
            .setNegativeButton(getString(R.string.generic_app_cancel), (dialog, which) -> {
                Log.i(TAG, "User cancelled export");
                dialog.dismiss();
            })
            .show();
    }

    /**
     * Builds the same full-size filtered bitmap as performOverwrite, then inserts it as a new
     * media entry, leaving the original entry untouched.
     */
    private void exportToCameraRoll() {
        Log.i(TAG, "exportToCameraRoll: Starting...");

        Activity activity = getActivity();
        if (activity == null) return;

        showProgress(true);

        filterExecutor.execute(() -> {
            try {
                // Use full-size source bitmap
                Bitmap sourceBitmap = (croppedBitmap != null) ? croppedBitmap : originalBitmap;

                if (sourceBitmap == null) {
                    Log.e(TAG, "exportToCameraRoll: No source bitmap");
                    mainHandler.post(() -> {
                        showProgress(false);
                        showError("No image to export");
                    });
                    return;
                }

                // Apply current filters
                Bitmap bitmapToSave = ImageFilterUtils.applyAllAdjustments(
                    sourceBitmap,
                    brightnessValue,
                    contrastValue,
                    saturationValue,
                    sharpeningValue
                );

                if (bitmapToSave == null) {
                    Log.e(TAG, "exportToCameraRoll: Filter application failed");
                    mainHandler.post(() -> {
                        showProgress(false);
                        showError("Failed to apply adjustments");
                    });
                    return;
                }

                // Save to MediaStore as NEW image
                String filename = "SkySafari_" + System.currentTimeMillis() + ".jpg";
                // saveNewImageToMediaStore returns null on any failure and deletes the partial
                // entry it created, so null here means no new file remains.
                Uri newUri = saveNewImageToMediaStore(bitmapToSave, filename);

                if (newUri != null) {
                    Log.i(TAG, "exportToCameraRoll: Successfully saved to " + newUri);

                    // Success only hides the progress bar and shows a toast; the fragment stays
                    // open for further edits.
                    mainHandler.post(() -> {
                        showProgress(false);

                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.origin_adjustments_export_success), Toast.LENGTH_LONG).show();
                        }
                    });

                } else {
                    Log.e(TAG, "exportToCameraRoll: Failed to save new image");
                    mainHandler.post(() -> {
                        showProgress(false);
                        showError(getString(R.string.origin_adjustments_export_failed));
                    });
                }

            } catch (Exception e) {
                Log.e(TAG, "exportToCameraRoll: Exception", e);
                mainHandler.post(() -> {
                    showProgress(false);
                    showError("Error: " + e.getMessage());
                });
            }
        });
    }

    /**
     * Writes the filtered full-size image as a new media entry and passes its URI to the system
     * chooser. The save step matches exportToCameraRoll except for the file-name prefix.
     */
    private void shareEditedImage() {
        Log.i(TAG, "shareEditedImage: Starting...");

        Activity activity = getActivity();
        if (activity == null) return;

        showProgress(true);

        filterExecutor.execute(() -> {
            try {
                // Use full-size source bitmap
                Bitmap sourceBitmap = (croppedBitmap != null) ? croppedBitmap : originalBitmap;

                if (sourceBitmap == null) {
                    Log.e(TAG, "shareEditedImage: No source bitmap");
                    mainHandler.post(() -> {
                        showProgress(false);
                        showError("No image to share");
                    });
                    return;
                }

                // Apply current filters
                Bitmap bitmapToShare = ImageFilterUtils.applyAllAdjustments(
                    sourceBitmap,
                    brightnessValue,
                    contrastValue,
                    saturationValue,
                    sharpeningValue
                );

                if (bitmapToShare == null) {
                    Log.e(TAG, "shareEditedImage: Filter application failed");
                    mainHandler.post(() -> {
                        showProgress(false);
                        showError("Failed to apply adjustments");
                    });
                    return;
                }

                // Save to MediaStore temporarily to get URI for sharing
                String filename = "SkySafari_share_" + System.currentTimeMillis() + ".jpg";
                Uri tempUri = saveNewImageToMediaStore(bitmapToShare, filename);

                if (tempUri != null) {
                    Log.i(TAG, "shareEditedImage: Launching share intent with URI: " + tempUri);

                    mainHandler.post(() -> {
                        showProgress(false);

                        // Create share intent
                        try {
                            // ACTION_SEND with EXTRA_STREAM carries a single image. The
                            // read-permission flag lets the chosen app open the content URI.
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, tempUri);
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            // Wrapped in try so an exception while launching shows a toast instead
                            // of escaping the posted runnable.
                            startActivity(Intent.createChooser(shareIntent, "Share Image"));
                            Log.i(TAG, "shareEditedImage: Share intent launched");

                        } catch (Exception e) {
                            Log.e(TAG, "shareEditedImage: Failed to launch share intent", e);
                            showError("Failed to share image");
                        }
                    });

                } else {
                    Log.e(TAG, "shareEditedImage: Failed to save temp image");
                    mainHandler.post(() -> {
                        showProgress(false);
                        showError("Failed to prepare image for sharing");
                    });
                }

            } catch (Exception e) {
                Log.e(TAG, "shareEditedImage: Exception", e);
                mainHandler.post(() -> {
                    showProgress(false);
                    showError("Error: " + e.getMessage());
                });
            }
        });
    }

    /**
     * Inserts a media-store row with a display name, the JPEG MIME type and the app's relative
     * folder, then writes a JPEG at quality 70 into it. After the insert, each failure deletes the
     * row and returns null, so a non-null return means the bytes were written.
     */
    private Uri saveNewImageToMediaStore(Bitmap bitmap, String filename) {
        Uri uri = null;
        try {
            // Create ContentValues for new MediaStore entry
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // RELATIVE_PATH puts the file in the folder named by kSkySafariImagesRelativePath in
            // shared storage.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, ImagePersistenceManager.kSkySafariImagesRelativePath);

            // Insert into MediaStore
            uri = getActivity().getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values
            );

            if (uri == null) {
                Log.e(TAG, "saveNewImageToMediaStore: Failed to create MediaStore entry");
                return null;
            }

            // Open output stream and write bitmap
            OutputStream outputStream = getActivity().getContentResolver().openOutputStream(uri);
            if (outputStream == null) {
                Log.e(TAG, "saveNewImageToMediaStore: Failed to open output stream");
                getActivity().getContentResolver().delete(uri, null, null);
                return null;
            }

            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
            outputStream.close();

            if (!compressed) {
                Log.e(TAG, "saveNewImageToMediaStore: Bitmap compression failed");
                getActivity().getContentResolver().delete(uri, null, null);
                return null;
            }

            Log.i(TAG, "saveNewImageToMediaStore: Successfully saved to " + uri);
            return uri;

        } catch (Exception e) {
            Log.e(TAG, "saveNewImageToMediaStore: Exception", e);
            // uri is declared before the try so this catch can delete a row inserted before the
            // exception.
            if (uri != null) {
                getActivity().getContentResolver().delete(uri, null, null);
            }
            return null;
        }
    }

    /**
     * Makes a label reset its slider on double tap. The slider goes back to defaultValue, the
     * matching field is updated with the same formulas as onValueChange, and a filter run is
     * scheduled. For example, double-tapping the contrast label gives position 50 and
     * contrastValue 0.5+0.5 = 1.0. A null view only logs.
     */
    private void setupDoubleTapReset(View view, Slider slider, float defaultValue, String name) {
        if (view == null) {
            Log.w(TAG, "setupDoubleTapReset: view is null for " + name);
            return;
        }

        // Create GestureDetector for this specific view
        view.setClickable(true);
        view.setFocusable(true);

        GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Must return true to receive subsequent events
                return true;
            }

            // slider.setValue reports fromUser false, so onValueChange ignores it. The field is
            // therefore set here directly and the debounce started by hand.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Reset slider to default
                slider.setValue(defaultValue);

                // Update corresponding filter value
                if (slider == brightnessSlider) {
                    brightnessValue = (defaultValue - 50) / 100.0f;
                } else if (slider == contrastSlider) {
                    contrastValue = 0.5f + (defaultValue / 100.0f);
                } else if (slider == saturationSlider) {
                    saturationValue = 0.5f + (defaultValue / 100.0f);
                } else if (slider == sharpeningSlider) {
                    sharpeningValue = defaultValue / 100.0f;
                }

                // Trigger filter update
                scheduleFilterUpdate();

                return true;
            }
        });

        // Every touch goes to the detector, whose return value tells the view whether the event
        // was consumed.
        view.setOnTouchListener((v, event) -> {
            boolean consumed = gestureDetector.onTouchEvent(event);
            // performClick runs on a consumed up event, so click handling still happens while this
            // listener takes the touches.
            if (consumed && event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();
            }
            return consumed;
        });
    }

    /**
     * Switches revert and overwrite together; the null checks cover any call made before the view
     * fields are set.
     */
    private void updateButtonStates(boolean enabled) {
        if (revertButton != null) {
            revertButton.setEnabled(enabled);
        }
        if (overwriteButton != null) {
            overwriteButton.setEnabled(enabled);
        }
        // Export is always enabled
    }

    /**
     * Called only from main-thread code: directly from UI callbacks, or through mainHandler posts
     * from worker jobs.
     */
    private void showProgress(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows nothing when the fragment has no activity, for example when it closed while a job was
     * still running.
     */
    private void showError(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Upper-cases only the first character and returns null or empty input unchanged; for example,
     * "brightness" becomes "Brightness".
     */
    private String capitalizeFirst(String str) {
        if (str == null || str.isEmpty()) return str;
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }
}
