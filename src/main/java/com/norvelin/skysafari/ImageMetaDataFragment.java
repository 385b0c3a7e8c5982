/*
 * Shows the details of one imported sky image: a summary area with center coordinates, rotation,
 * pixel size and target name, a fixed list of date, size and metadata rows, and three action
 * buttons. onCreateView binds the views, builds the list adapter, starts a background thread that
 * decodes the full image from its content URI, and then calls updateUI. updateUI refreshes the
 * labels and button states and runs again after the image loads, after a target save, when the
 * solver reports, and on every resume. The skyObjectImage field must be set before the view is
 * created, or only the bare layout is shown. A target picked elsewhere is held in
 * updatingImageTarget until the next onResume, and solver callbacks are registered only from
 * onResume to onPause.
 */
package com.norvelin.skysafari;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectImage;
import com.norvelin.skysafari.scparse.UserData;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ImageMetaDataFragment extends CustomTitleFragment implements View.OnClickListener, ImageSolveListener {

    private static final String TAG = "ImageMetaDataFragment";

    /**
     * Shows four fixed rows taken from skyObjectImage, then one row per METADATA_FIELDS entry
     * looked up in the metadata map; each row pairs a label with a value, and the value is "-"
     * when nothing is available.
     */
    private static class Adapter extends RecyclerView.Adapter<SSViewHolder> {

        private static final String[] METADATA_FIELDS = {
                "ISOSpeedRatings",
                "ImageUniqueID",
                "astroBinImageMetadata",
                "SourceImageNumberOfCompositeImage",
                "DateTimeOriginal",
                "CompositeImage",
        };

        /**
         * Fixed rows fill positions 0 to 3 and metadata rows start at 4, so position 6 maps to
         * METADATA_FIELDS[2].
         */
        private static final int FIXED_FIELDS_COUNT = 4; // Date & 3 props below it
        private static final int POS_DATE = 0;
        private static final int POS_TIME = 1;
        private static final int POS_HEIGHT = 2;
        private static final int POS_WIDTH = 3;

        private Map<String, Object> imageMetadata = null;
        private SkyObjectImage skyObjectImage = null;


        /**
         * The returned string is both the label shown on the left and, for metadata rows, the key
         * looked up in imageMetadata; any position past the last field gives an empty string.
         */
        private String keyForPosition(int position) {

            if (position < FIXED_FIELDS_COUNT) {
                if (position == POS_DATE)
                    return "Date";
                else if (position == POS_TIME)
                    return "Time (Local)";
                else if (position == POS_HEIGHT)
                    return "Height (Degs.)";
                else if (position == POS_WIDTH)
                    return "Width (Degs.)";
            } else {
                // For example, position 5 gives index 1, which is "ImageUniqueID".
                int index = position - FIXED_FIELDS_COUNT;
                if (index < METADATA_FIELDS.length)
                    return METADATA_FIELDS[index];
            }

            return "";
        }

        @Override
        public int getItemCount() {
            // Constant at 4 + 6 = 10 rows, whichever keys the metadata actually holds.
            return FIXED_FIELDS_COUNT + METADATA_FIELDS.length;
        }

        @Override
        public void onBindViewHolder(@NonNull SSViewHolder holder, int position) {
            String key = keyForPosition(position);

            holder.text.setText(key);

            // Kept when there is no image, the key is absent or the stored value is null.
            String text = "-";

            // When skyObjectImage is null, the fixed rows fall into the else branch, where their
            // display labels such as "Date" are looked up as metadata keys and normally stay "-".
            if (position < FIXED_FIELDS_COUNT && skyObjectImage != null) {
                if (position == POS_DATE)
                    text = skyObjectImage.getImageCapturedDateStr(SkyObjectImageFragment.getLocalizedDatePattern());
                else if (position == POS_TIME)
                    text = skyObjectImage.getImageCapturedDateStr(SkyObjectImageFragment.getLocalizedTimePattern());
                else if (position == POS_HEIGHT)
                    text = String.format(Locale.US, "%.1f", AstroLib.RAD_TO_DEG(skyObjectImage.getHeightRadians()));
                else if (position == POS_WIDTH)
                    text = String.format(Locale.US, "%.1f", AstroLib.RAD_TO_DEG(skyObjectImage.getWidthRadians()));
            } else {
                if (imageMetadata != null && imageMetadata.containsKey(key)) {
                    Object value = imageMetadata.get(key);
                    // This row shows blank text whenever the key is present, whatever its value.
                    if (key.equals("astroBinImageMetadata")) {
                        text = "";
                    } else if (value != null)
                        text = value.toString().replace("\n", " ");
                }
            }

            holder.detailText.setText(text);
        }

        @NonNull
        @Override
        public SSViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return SSViewHolder.create(parent, R.layout.image_metadata_viewholder);
        }

        /**
         * Copies the raw map into a String-keyed map using each key's toString(); a null argument
         * leaves an empty map, so lookups in onBindViewHolder still work. If two keys give the
         * same string, the one iterated later wins.
         */
        public void setImageMetadata(Map imageMetadata) {
            this.imageMetadata = new HashMap<>();
            if (imageMetadata != null) {
                Set keys = imageMetadata.keySet();
                for (Object keyObj : keys) {
                    String key = keyObj.toString();
                    this.imageMetadata.put(key, imageMetadata.get(keyObj));
                }
            }
        }

        public void setSkyObjectImage(SkyObjectImage skyObjectImage) {
            this.skyObjectImage = skyObjectImage;
        }

    }
    private RecyclerView mainList;

    private Adapter adapter;

    /**
     * Set by the caller before onCreateView; while null, onCreateView returns the bare layout and
     * updateUI and the button handlers do nothing.
     */
    SkyObjectImage skyObjectImage;
    /**
     * Full-resolution bitmap, written by the loader thread and read by updateUI; stays null until
     * decoding succeeds.
     */
    private Bitmap assetImage;

    private SSImageView thumbnail;

    private View summaryView;
    private SSTextView coordsLabel;
    private SSTextView orientationLabel;
    private SSTextView sizeLabel;
    private SSTextView subjectsLabel;
    private ImageView coordsIcon;
    private ImageView orientationIcon;
    private ImageView sizeIcon;
    private ImageView subjectsIcon;
    private SSButton plateSolveButton;
    private SSButton changeTargetButton;
    private SSButton showInSkyButton;
    /**
     * True while a posted width check is pending, so a second call to
     * updateChangeTargetButtonLabel does nothing until that check finishes.
     */
    private boolean isUpdatingChangeTargetButtonLabel = false;

    private SkyObjectID updatingImageTarget; // Picked target waiting to be applied; consumed in onResume

    private void applySummaryLabelSpacing() {
        if (getResources() == null) return;

        // Spacing is given in sp and converted with the current display metrics, so it scales with
        // the user's font size.
        float coordsSpacingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6f, getResources().getDisplayMetrics());
        float subjectsSpacingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4f, getResources().getDisplayMetrics());

        if (sizeLabel != null) {
            sizeLabel.setIncludeFontPadding(true);
            sizeLabel.setSingleLine(false);
            // Three lines leave room for the pixel size plus the FITS note added in updateUI.
            sizeLabel.setMaxLines(3);
            sizeLabel.setLineSpacing(coordsSpacingPx, 1f);
        }

        if (subjectsLabel != null) {
            subjectsLabel.setIncludeFontPadding(true);
            subjectsLabel.setSingleLine(false);
            subjectsLabel.setMaxLines(2);
            subjectsLabel.setLineSpacing(subjectsSpacingPx, 1f);
        }
    }

    /**
     * Only opens the search screen in target-picking mode; the chosen ID reaches this fragment
     * through setUpdatingImageTarget and is applied in onResume.
     */
    private void handleChangeTarget() {
        Log.i(TAG, "handleChangeTarget: Change target button tapped");

        if (getActivity() == null || skyObjectImage == null)
            return;

        // Push the search view, putting it in selection mode
        SearchFragment frag = new SearchFragment();
        frag.choosingObjectForImageImport = true;
        CommonFragment.addFragment(frag, R.id.mainContentView);
    }

    /**
     * Solving starts only from the dialog's positive button; cancel does nothing.
     */
    private void handlePlateSolve() {
        if (!SkySafariApp.DOES_IMAGE_IMPORT)
            return;

        Log.i(TAG, "handlePlateSolve: Plate-solve button tapped");
        if (getActivity() != null) {
            new SSAlertDialogBuilder(getActivity())
                    .setTitle(R.string.platesolve_confirmation_title)
                    .setMessage(R.string.platesolve_confirmation_message)
                    .setPositiveButton(R.string.platesolve_action, (dialog, which) -> {
                        Log.i(TAG, "handlePlateSolve: User confirmed, starting plate-solve");
                        startPlateSolve();
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Images without placement data are ignored; otherwise the image is marked for display and
     * persisted, and the persist callback pops fragments via popToFragmentNamed(null) before
     * showing the image in the chart.
     */
    private void handleShowInSky() {
        if (!SkySafariApp.DOES_IMAGE_IMPORT && !SkySafariApp.DOES_CAMERA_CONTROL)
            return;

        Log.i(TAG, "handleShowInSky: Show in sky button tapped");
        if (getActivity() == null || skyObjectImage == null)
            return;

        if (!skyObjectImage.hasEnoughInfoToBePlacedInTheSky()) {
            Log.w(TAG, "handleShowInSky: image lacks placement metadata, ignoring");
            return;
        }

        skyObjectImage.setDisplay(true);
        skyObjectImage.persistForUserData(e -> {
            CommonFragment.popToFragmentNamed(null);

            // Runs on the main looper 500 ms later, whichever thread delivers the persist
            // callback.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                SkySafariActivityUserImages.displaySkyObjectImageInSkyChart(skyObjectImage);
            }, 500);
        });
    }

    /**
     * True when the laid-out text wraps to more than one line or its only line is ellipsized;
     * false when no layout exists yet, so callers must check after layout, as
     * updateChangeTargetButtonLabel does with post.
     */
    private static boolean isButtonTextTooWide(TextView textView) {
        Layout layout = textView.getLayout();
        if (layout == null) {
            return false;
        }

        int lineCount = layout.getLineCount();
        if (lineCount > 1) {
            return true;
        }

        // With zero lines, lastLine is -1 and the result is false.
        int lastLine = lineCount - 1;
        return lastLine >= 0 && layout.getEllipsisCount(lastLine) > 0;
    }

    /**
     * Decodes the whole image on a new thread from the URI stored as the media ID, then posts
     * updateUI to the UI thread; a null or empty ID leaves the thumbnail in place, and any
     * exception is only logged.
     */
    private void loadFromSkyObjectImage() {
        if (skyObjectImage == null) {
            Log.w(TAG, "loadFromSkyObjectImage: skyObjectImage is null");
            return;
        }

        // Load the image
        new Thread(() -> {
            try {
                String mediaID = skyObjectImage.getGoogleMediaID();
                Uri uri = null;
                if (mediaID != null && !mediaID.isEmpty()) {
                    uri = Uri.parse(mediaID);
                }
                if (uri == null)
                    return;

                if (getActivity() != null) {
                    InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
                    if (inputStream != null) {
                        assetImage = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        // Checked again because the fragment may have detached while the stream
                        // was decoding.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(this::updateUI);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "loadFromSkyObjectImage: Exception loading image", e);
            }
        }).start();
    }

    /**
     * Replaces the image's target with a map built from the chosen ID, then pins and saves it;
     * UserData listeners are notified only on success, but the UI refreshes either way.
     */
    private void onTargetSelected(SkyObjectID selectedID) {
        Log.i(TAG, "onTargetSelected: Target selected: " + selectedID);

        if (skyObjectImage == null) {
            Log.w(TAG, "onTargetSelected: skyObjectImage is null");
            return;
        }

        SkyObjectHashMap skyObjectHashMap = SkyObjectHashMap.createWithSkyObjectID(selectedID);
        skyObjectImage.setSkyObjectHashMap(skyObjectHashMap);

        skyObjectImage.pinAndSave((e) -> {
            if (e != null) {
                Log.e(TAG, "onTargetSelected: Failed to save image target", e);
            } else {
                Log.i(TAG, "onTargetSelected: Target saved successfully");

                UserData.currentUserData().callDataListenersForKey(SkyObjectImage.getDataUpdateKey());
                Log.i(TAG, "onTargetSelected: Notified UserData listeners");
            }

            if (getActivity() != null) {
                getActivity().runOnUiThread(this::updateUI);
            }
        });
    }
    /**
     * Hands the image to the shared astrometry instance and refreshes 500 ms later so the button
     * can show the solving state; the result arrives through imageSolving.
     */
    private void startPlateSolve() {
        SkySafariAppAstrometry.getInstance().solveSkyObjectImage(skyObjectImage);
        new Handler(Looper.getMainLooper()).postDelayed(this::updateUI, 500);
    }

    /**
     * Sets the full label, then after layout checks whether it fits and swaps in the short label
     * if not.
     */
    private void updateChangeTargetButtonLabel() {
        if (changeTargetButton == null || !isAdded() || isUpdatingChangeTargetButtonLabel) {
            return;
        }

        isUpdatingChangeTargetButtonLabel = true;
        changeTargetButton.setText(R.string.change_target_button);
        changeTargetButton.post(() -> {
            if (!isAdded() || changeTargetButton == null) {
                isUpdatingChangeTargetButtonLabel = false;
                return;
            }

            if (isButtonTextTooWide(changeTargetButton)) {
                changeTargetButton.setText(R.string.change_target_button_short);
            }

            // The flag is cleared on both paths of the posted check, so later calls can run again.
            isUpdatingChangeTargetButtonLabel = false;
        });
    }

    /**
     * Rebuilds every summary label and button state from skyObjectImage and assetImage, so it can
     * be called any number of times; it relies on onCreateView having bound the views.
     */
    private void updateUI() {
        if (getActivity() == null || skyObjectImage == null) {
            return;
        }

        Log.d(TAG, "updateUI: Updating all fields");

        // Update image
        if (assetImage != null) {
            if (thumbnail != null) {
                thumbnail.setImageBitmap(assetImage);
                Log.d(TAG, "updateUI: Set full-resolution image (" + assetImage.getWidth() + "x" + assetImage.getHeight() + ")");
            }
        }

        // Update title
        String targetName = skyObjectImage.getTargetName();
        if (targetName != null && targetName.length() > 0) {
            setTitle(targetName);
        }

        // Update all metadata-dependent fields
        Map metadata = skyObjectImage.getImageMetadata();
        // Counts as FITS only when "fitsFile" maps to Boolean.TRUE; any other value type is
        // treated as not FITS.
        boolean isFITS = (metadata != null) && Boolean.TRUE.equals(metadata.get("fitsFile"));

        // Center coordinates; 0,0 is shown as unknown
        double ra = skyObjectImage.getCenterRaJ2000();
        double dec = skyObjectImage.getCenterDecJ2000();

        if (ra == 0.0 && dec == 0.0) {
            coordsLabel.setText("-");
        } else {
            String raStr = SkyChart.formatRightAscension(ra);
            String decStr = SkyChart.formatDeclination(dec);

            if (isFITS) {
                coordsLabel.setText("WCS: " + raStr + "\n" + decStr);
            } else {
                coordsLabel.setText(raStr + "\n" + decStr);
            }
        }

        // Orientation
        orientationLabel.setText(String.format(Locale.US, "%.1f°", AstroLib.RAD_TO_DEG(skyObjectImage.getRotationRadians())));

        // Width and height in pixels
        if (assetImage != null) {
            // For example "4000x3000", with "\n(FITS 16-bit)" appended for FITS images.
            String pixelSizeStr = String.format(Locale.US, "%dx%d",
                    assetImage.getWidth(),
                    assetImage.getHeight());

            // Append bit depth info for FITS images
            if (isFITS) {
                pixelSizeStr += "\n(FITS 16-bit)";
            }

            sizeLabel.setText(pixelSizeStr);
        } else {
            sizeLabel.setText("-");
        }

        // Update subject label
        SkyObjectHashMap hashMap = skyObjectImage.getSkyObjectHashMap();
        if (hashMap != null && hashMap.isValid()) {
            String subjectName = hashMap.createNameForObject();
            if (subjectName != null && !subjectName.isEmpty()) {
                subjectsLabel.setText(subjectName);
            } else {
                subjectsLabel.setText(R.string.choose_target_placeholder);
            }
        } else {
            subjectsLabel.setText(R.string.choose_target_placeholder);
        }

        // Plate-solve button and working state
        if (SkySafariApp.DOES_IMAGE_IMPORT) {
            // A FITS image with a nonzero center and a "pixscale" entry hides the button; the
            // solving label and disabled state apply only to non-FITS images.
            if (isFITS && metadata != null) {
                Object pixScale = metadata.get("pixscale");

                if ((ra != 0.0 || dec != 0.0) && pixScale != null) {
                    plateSolveButton.setVisibility(View.GONE);
                    Log.d(TAG, "updateUI: Hiding plate-solve button for FITS with complete WCS");
                } else {
                    plateSolveButton.setVisibility(View.VISIBLE);
                    plateSolveButton.setEnabled(true);
                }
            } else {
                plateSolveButton.setVisibility(View.VISIBLE);

                if (SkySafariAppAstrometry.getInstance().currentlySolvingImage(skyObjectImage)) {
                    plateSolveButton.setText(R.string.solving_button_label);
                    plateSolveButton.setEnabled(false);
                } else {
                    plateSolveButton.setText(R.string.platesolve_action);
                    plateSolveButton.setEnabled(true);
                }
            }
        }

        boolean canShowInSky = skyObjectImage != null && skyObjectImage.hasEnoughInfoToBePlacedInTheSky();
        showInSkyButton.setEnabled(canShowInSky);

        // When called from onCreateView, the check that call already posted is still pending, so
        // this call returns at once.
        updateChangeTargetButtonLabel();
    }

    @Override
    public void imageSolving(String imageID, ImageSolveListener.Solution solution, Exception error) {
        // The solution and error are not read here; updateUI asks the solver again whether this
        // image is still solving.
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(this::updateUI);
        }
    }

    @Override
    public void imageSolving(String imageID, int step, int numSteps, String stepDescription) {
        // Progress updates are not shown in this view.
    }

    @Override
    public void onClick(View v) {
        // Compares against the stored button references, so only these three views trigger
        // actions.
        if (v == plateSolveButton) {
            handlePlateSolve();
        } else if (v == changeTargetButton) {
            handleChangeTarget();
        } else if (v == showInSkyButton) {
            handleShowInSky();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView: Starting");

        mainView = inflater.inflate(R.layout.image_metadata_layout, container, false);

        if (skyObjectImage == null) {
            Log.w(TAG, "onCreateView: skyObjectImage is null");
            return mainView;
        }

        // Set the title
        String targetName = skyObjectImage.getTargetName();
        if (targetName != null && targetName.length() > 0) {
            initializeTitlebar(targetName);
        } else {
            initializeTitlebar(SkySafariActivity.currentInstance.getString(R.string.image_metadata_title));
        }

        // Set the thumbnail - shown immediately while full image loads
        thumbnail = mainView.findViewById(R.id.imageMetadata_thumbnail);
        if (thumbnail != null) {
            // The stored thumbnail shows until the full image is decoded and updateUI replaces it.
            thumbnail.setImageBitmap(skyObjectImage.getThumbnailAsBitmap());
        }

        // Summary view with coordinates and labels
        summaryView = mainView.findViewById(R.id.imageMetadata_summaryView);
        coordsLabel = mainView.findViewById(R.id.imageMetadata_coordsLabel);
        orientationLabel = mainView.findViewById(R.id.imageMetadata_orientationLabel);
        sizeLabel = mainView.findViewById(R.id.imageMetadata_sizeLabel);
        subjectsLabel = mainView.findViewById(R.id.imageMetadata_subjectsLabel);
        coordsIcon = mainView.findViewById(R.id.imageMetadata_coordsIcon);
        orientationIcon = mainView.findViewById(R.id.imageMetadata_orientationIcon);
        sizeIcon = mainView.findViewById(R.id.imageMetadata_sizeIcon);
        subjectsIcon = mainView.findViewById(R.id.imageMetadata_subjectsIcon);
        applySummaryLabelSpacing();

        // Plate-solve button
        plateSolveButton = mainView.findViewById(R.id.imageMetadata_plateSolveBtn);

        // Change target button
        changeTargetButton = mainView.findViewById(R.id.imageMetadata_changeTargetBtn);

        // Show in Sky button
        showInSkyButton = mainView.findViewById(R.id.imageMetadata_showInSkyBtn);

        // When image import is off, the button stays hidden, because updateUI changes its
        // visibility only inside the same flag check.
        if (!SkySafariApp.DOES_IMAGE_IMPORT) {
            plateSolveButton.setVisibility(View.GONE);
            plateSolveButton.setEnabled(false);
        }

        plateSolveButton.setOnClickListener(this);
        changeTargetButton.setOnClickListener(this);
        showInSkyButton.setOnClickListener(this);

        updateChangeTargetButtonLabel();

        // Set up the list view
        mainList = mainView.findViewById(R.id.imageMetadata_mainList);
        mainList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new Adapter();
        adapter.setSkyObjectImage(skyObjectImage);
        adapter.setImageMetadata(skyObjectImage.getImageMetadata());
        mainList.setAdapter(adapter);
        mainList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Now start loading from the skyObjectImage
        loadFromSkyObjectImage();

        // Kick off the initial UI update
        updateUI();

        Log.i(TAG, "onCreateView: Successfully created view");
        return mainView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stop listening for solver updates while not visible.
        if (SkySafariApp.DOES_IMAGE_IMPORT) {
            // Pairs with the registration in onResume, so solver updates reach this fragment only
            // while it is visible.
            SkySafariAppAstrometry.getInstance().removeImageSolveListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (SkySafariApp.DOES_IMAGE_IMPORT) {
            SkySafariAppAstrometry.getInstance().addImageSolveListener(this);
        }

        // Apply a pending target selection, if any.
        if (updatingImageTarget != null) {
            onTargetSelected(updatingImageTarget);
            updatingImageTarget = null;
        }

        updateUI();
    }

    /**
     * Only stores the ID; nothing is saved until the next onResume.
     */
    public void setUpdatingImageTarget(SkyObjectID id) {
        updatingImageTarget = id;
    }
}
