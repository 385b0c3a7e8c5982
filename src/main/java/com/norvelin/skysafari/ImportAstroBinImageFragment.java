/*
 * Shows a preview of one AstroBin image that is about to be imported. It fills a thumbnail, a
 * license icon, a row of basic stats and a detail card from the preview's metadata, then lets the
 * user import the image or replace an existing copy. The caller must assign preview before the
 * activity-created callback runs. That callback sets up the title bar and the Done button, leaves
 * if preview or its metadata is null, and otherwise calls initializeViews to fill the views and
 * wire the import flow. Imports and replacements report through ImagePersistenceManager callbacks,
 * which hop to the UI thread and then either show the image in the sky chart and pop to the root
 * fragment, or show a toast and re-enable the button.
 */
package com.norvelin.skysafari;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.norvelin.skysafari.scparse.SkyObjectImage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Implements BackPressInterceptor so that handleBackPress can take over the back key; mainView,
 * doneBtn and rootFragmentName are inherited rather than declared here.
 */
public class ImportAstroBinImageFragment extends CustomTitleFragment implements BackPressInterceptor {

    private static final String TAG = "ImportAstroBinImage";

    /**
     * Set by whoever creates this fragment and read for metadata, thumbnail and the duplicate
     * flag; if it or its metadata is null when the activity is created, the fragment pops itself.
     */
    public PreviewModel preview;
    /**
     * Looked up in initializeViews; its enabled state is the only thing that keeps a second import
     * from starting while one is running.
     */
    private SSButton importBtn;
    /**
     * True from the moment an import or replace starts until an error callback clears it; the
     * back-press paths only log it.
     */
    private boolean isImporting = false;

    // ============ HELPER: FORMAT COORDS ============

    private String formatDecDegToDMS(double decDeg) {
        // Splits the absolute value into whole degrees, arcminutes and arcseconds by truncation
        // and puts the sign back in front; for -12.5125 this gives d=12, mFrac=30.75, m=30,
        // s=45.0, printed as -12° 30' 45.0". Locale.US keeps the decimal point a dot.
        String sign = (decDeg >= 0) ? "+" : "-";
        double a = Math.abs(decDeg);
        int d = (int) a;
        double mFrac = (a - d) * 60.0;
        int m = (int) mFrac;
        double s = (mFrac - m) * 60.0;
        // %02d pads degrees and minutes to two digits and %04.1f pads seconds to four characters,
        // so 5.3 arcseconds prints as 05.3.
        return String.format(Locale.US, "%s%02d° %02d' %04.1f\"", sign, d, m, s);
    }

    /**
     * Converts degrees to hours at 15 degrees per hour, then truncates to hours and minutes;
     * 83.82208 gives hours 5.588139, h=5, mFrac 35.28833, m=35, s 17.3, printed as 05h 35m 17.3s.
     * No sign is written.
     */
    private String formatRADegToHMS(double raDeg) {
        double hours = raDeg / 15.0;
        int h = (int) hours;
        double mFrac = (hours - h) * 60.0;
        int m = (int) mFrac;
        double s = (mFrac - m) * 60.0;
        return String.format(Locale.US, "%02dh %02dm %04.1fs", h, m, s);
    }

    /**
     * Initialize all views and populate with data
     */
    private void initializeViews() {
        // Every lookup goes through mainView, so this method must run after onCreateView has
        // inflated the layout.
        ImageView thumbnailView = mainView.findViewById(R.id.astrobin_preview_thumbnail);
        ImageView licenseIcon = mainView.findViewById(R.id.astrobin_preview_license_icon);
        TextView titleView = mainView.findViewById(R.id.astrobin_preview_title);
        TextView userView = mainView.findViewById(R.id.astrobin_preview_user);
        TextView dateLabel = mainView.findViewById(R.id.astrobin_preview_date_label);
        TextView viewsLabel = mainView.findViewById(R.id.astrobin_preview_views_label);
        TextView sizeLabel = mainView.findViewById(R.id.astrobin_preview_size_label);
        TextView likesLabel = mainView.findViewById(R.id.astrobin_preview_likes_label);

        // Detail card containers
        View detailCard = mainView.findViewById(R.id.astrobin_preview_details_card);
        View coordsRow = mainView.findViewById(R.id.astrobin_preview_coords_row);
        View orientationRow = mainView.findViewById(R.id.astrobin_preview_orientation_row);
        View pixScaleRow = mainView.findViewById(R.id.astrobin_preview_pixscale_row);
        View subjectsRow = mainView.findViewById(R.id.astrobin_preview_subjects_row);
        View camerasRow = mainView.findViewById(R.id.astrobin_preview_cameras_row);
        View telescopesRow = mainView.findViewById(R.id.astrobin_preview_telescopes_row);

        // Detail labels
        TextView coordsLabel = mainView.findViewById(R.id.astrobin_preview_coords_label);
        TextView orientationLabel = mainView.findViewById(R.id.astrobin_preview_orientation_label);
        TextView pixScaleLabel = mainView.findViewById(R.id.astrobin_preview_pixscale_label);
        TextView subjectsLabel = mainView.findViewById(R.id.astrobin_preview_subjects_label);
        TextView camerasLabel = mainView.findViewById(R.id.astrobin_preview_cameras_label);
        TextView telescopesLabel = mainView.findViewById(R.id.astrobin_preview_telescopes_label);

        importBtn = mainView.findViewById(R.id.astrobin_preview_import_button);

        // onActivityCreated has already checked preview.metadata for null before calling this
        // method.
        AstroBinImageMetadata metadata = preview.metadata;

        // Set title
        if (metadata.title != null) {
            titleView.setText(metadata.title);
        } else {
            // A missing title falls back to a fixed resource string and keeps the view, unlike the
            // user line below, which is hidden when empty.
            titleView.setText(getString(R.string.skysafari_notImplemented));
        }

        // Set user
        if (metadata.user != null && !metadata.user.isEmpty()) {
            userView.setText(metadata.user);
        } else {
            userView.setVisibility(View.GONE);
        }

        // Set thumbnail
        if (preview.thumbnail != null) {
            thumbnailView.setImageBitmap(preview.thumbnail);
        }

        // Set license icon
        if (metadata.licenseName != null && !metadata.licenseName.isEmpty()) {
            // licenseIconName maps the license to a drawable name. getIdentifier returns 0 when no
            // drawable has that name; in that case the icon keeps its layout visibility and only a
            // warning is logged.
            String iconName = AstroBinUtils.licenseIconName(metadata.licenseName);
            Log.d(TAG, "License: " + metadata.licenseName + " -> icon: " + iconName);
            if (iconName != null && getActivity() != null) {
                int resId = getActivity().getResources().getIdentifier(
                    iconName,
                    "drawable",
                    getActivity().getPackageName()
                );
                Log.d(TAG, "Icon resource ID: " + resId);
                if (resId != 0) {
                    licenseIcon.setImageResource(resId);
                    licenseIcon.setVisibility(View.VISIBLE);
                    Log.d(TAG, "License icon displayed");
                } else {
                    Log.w(TAG, "License icon not found: " + iconName);
                }
            }
        } else {
            Log.d(TAG, "No license name in metadata");
        }

        // Populate top info row
        populateBasicInfoRow(metadata, dateLabel, viewsLabel, sizeLabel, likesLabel);

        // Populate detail card
        populateDetailCard(metadata, detailCard, coordsRow, orientationRow, pixScaleRow,
                subjectsRow, camerasRow, telescopesRow,
                coordsLabel, orientationLabel, pixScaleLabel, subjectsLabel,
                camerasLabel, telescopesLabel);

        // For a duplicate, show a confirmation dialog; in this path the import
        // button is disabled — user must confirm in modal
        if (preview.duplicate) {
            // For a duplicate, the button starts disabled and the dialog decides. Replace calls
            // replaceExistingImage. Cancel, or dismissing the cancelable dialog by back or an
            // outside touch, leaves the button disabled, because nothing on those paths re-enables
            // it.
            importBtn.setEnabled(false);
            AlertDialog dlg = new SSAlertDialogBuilder(getActivity())
                .setTitle(R.string.astrobin_duplicate_dialog_title)
                .setMessage(R.string.astrobin_duplicate_dialog_message)
                .setPositiveButton(R.string.astrobin_duplicate_replace, (dialog, which) -> {
                    // Disable import button while replacing
                    importBtn.setEnabled(false);

                    // Replace follows the same callback pattern as the normal import below. On
                    // error the button is re-enabled, and a later tap then runs the importImage
                    // click handler rather than another replace.
                    isImporting = true;
                    ImagePersistenceManager persistenceManager = new ImagePersistenceManager();
                    persistenceManager.replaceExistingImage(getActivity(), preview, new ImagePersistenceManager.Callback() {
                        @Override
                        public void onSuccess(SkyObjectImage skyObjectImage) {
                            // The callback may arrive off the main thread and after the fragment
                            // has detached. Attachment is therefore checked before posting and
                            // again inside the runnable, since the fragment can be removed between
                            // the two.
                            if (!isAdded() || getActivity() == null) return;
                            getActivity().runOnUiThread(() -> {
                                if (!isAdded() || getActivity() == null) return;
                                SkySafariActivityUserImages.displaySkyObjectImageInSkyChart(skyObjectImage);
                                CommonFragment.popToFragmentNamed(ImportAstroBinImageFragment.this.rootFragmentName);
                            });
                        }

                        @Override
                        public void onError(String message) {
                            if (!isAdded() || getActivity() == null) return;
                            getActivity().runOnUiThread(() -> {
                                if (!isAdded() || getActivity() == null) return;
                                Toast.makeText(getActivity(), message != null ? message : getString(R.string.generic_app_applicationerror), Toast.LENGTH_LONG).show();
                                isImporting = false;
                                importBtn.setEnabled(true);
                            });
                        }
                    });
                })
                .setNegativeButton(R.string.generic_app_cancel, (dialog, which) -> {
                    dialog.dismiss();
                    importBtn.setEnabled(false);
                })
                .setCancelable(true)
                .show();
            try {
                // getButton returns a button only after show() has built the dialog, which is why
                // the red tint is applied here; any failure is swallowed so that styling never
                // blocks the prompt.
                Button posBtn = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
                if (posBtn != null) {
                    posBtn.setTextColor(Color.RED);
                }
            } catch (Throwable ignored) {}
        } else {
            // Enable/disable import button based on required fields
            boolean canImport = metadata.hasRequiredForImport();
            // hasRequiredForImport decides whether a non-duplicate image may be imported at all;
            // when it is false the button stays disabled and the click listener below never fires.
            importBtn.setEnabled(canImport);
        }

        // The listener is attached in both branches; for a duplicate it becomes reachable only
        // after a failed replace re-enables the button.
        importBtn.setOnClickListener(v -> {
            // Disable button and mark importing
            importBtn.setEnabled(false);
            // Disabling the button first keeps a second tap from starting another import while the
            // asynchronous one runs.
            isImporting = true;

            ImagePersistenceManager persistenceManager = new ImagePersistenceManager();
            persistenceManager.importImage(getActivity(), preview, new ImagePersistenceManager.Callback() {
                @Override
                public void onSuccess(SkyObjectImage skyObjectImage) {
                    if (!isAdded() || getActivity() == null) return;
                    getActivity().runOnUiThread(() -> {
                        if (!isAdded() || getActivity() == null) return;
                        SkySafariActivityUserImages.displaySkyObjectImageInSkyChart(skyObjectImage);
                        // Pop back to the root fragment after successful import
                        CommonFragment.popToFragmentNamed(ImportAstroBinImageFragment.this.rootFragmentName);
                    });
                }

                @Override
                public void onError(String message) {
                    if (!isAdded() || getActivity() == null) return;
                    getActivity().runOnUiThread(() -> {
                        if (!isAdded() || getActivity() == null) return;
                        Toast.makeText(getActivity(), message != null ? message : getString(R.string.generic_app_applicationerror), Toast.LENGTH_LONG).show();
                        // Re-enable button on error
                        isImporting = false;
                        importBtn.setEnabled(true);
                    });
                }
            });
        });
    }

    /**
     * Each of the four labels gets either a formatted value or a single dash when its metadata
     * field is null, so the row always shows four entries.
     */
    private void populateBasicInfoRow(AstroBinImageMetadata metadata, TextView dateLabel,
                                      TextView viewsLabel, TextView sizeLabel, TextView likesLabel) {
        // Date (published date)
        if (metadata.publishedRaw != null && !metadata.publishedRaw.isEmpty()) {
            try {
                // The pattern covers date and time to the second only. parse(String) reads from
                // the start and ignores trailing text such as fractional seconds or a zone suffix,
                // and it reads the time in the device's default time zone. Any parse failure falls
                // back to a dash.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                Date date = sdf.parse(metadata.publishedRaw);
                if (date != null) {
                    // The locale's short date style controls the output, so the order of day,
                    // month and year follows device settings.
                    java.text.DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
                    dateLabel.setText(df.format(date));
                } else {
                    dateLabel.setText("-");
                }
            } catch (Exception e) {
                dateLabel.setText("-");
            }
        } else {
            dateLabel.setText("-");
        }

        // Views
        if (metadata.views != null) {
            // The format string comes from resources and is filled using the default locale, so
            // the digits of the count follow device settings.
            viewsLabel.setText(String.format(Locale.getDefault(), getString(R.string.astrobin_views_format), metadata.views));
        } else {
            viewsLabel.setText("-");
        }

        // Size
        if (metadata.widthPixels != null && metadata.heightPixels != null) {
            // %.0f drops any fraction, so floating values 4096.0 and 2731.0 print as 4096x2731.
            sizeLabel.setText(String.format(Locale.getDefault(), "%.0fx%.0f", metadata.widthPixels, metadata.heightPixels));
        } else {
            sizeLabel.setText("-");
        }

        // Likes
        if (metadata.likes != null) {
            likesLabel.setText(String.format(Locale.getDefault(), getString(R.string.astrobin_likes_format), metadata.likes));
        } else {
            likesLabel.setText("-");
        }
    }

    /**
     * Each of the six detail entries shows its icon and label when its metadata is present and
     * hides both when it is absent; visibility is applied to each entry's icon and label.
     */
    private void populateDetailCard(AstroBinImageMetadata metadata, View detailCard,
                                    View coordsRow, View orientationRow, View pixScaleRow,
                                    View subjectsRow, View camerasRow, View telescopesRow,
                                    TextView coordsLabel, TextView orientationLabel, TextView pixScaleLabel,
                                    TextView subjectsLabel, TextView camerasLabel, TextView telescopesLabel) {

        // Becomes true when any entry is shown. The card is only ever hidden here and never set
        // visible, so when data exists it relies on its layout default.
        boolean hasData = false;

        // Get icon views
        ImageView coordsIcon = mainView.findViewById(R.id.astrobin_preview_coords_icon);
        ImageView orientationIcon = mainView.findViewById(R.id.astrobin_preview_orientation_icon);
        ImageView pixScaleIcon = mainView.findViewById(R.id.astrobin_preview_pixscale_icon);
        ImageView subjectsIcon = mainView.findViewById(R.id.astrobin_preview_subjects_icon);
        ImageView camerasIcon = mainView.findViewById(R.id.astrobin_preview_cameras_icon);
        ImageView telescopesIcon = mainView.findViewById(R.id.astrobin_preview_telescopes_icon);

        // Coordinates
        if (metadata.raDeg != null && metadata.decDeg != null) {
            // Right ascension and declination go on two lines, using the two format helpers above.
            String coordsText = formatRADegToHMS(metadata.raDeg) + "\n" + formatDecDegToDMS(metadata.decDeg);
            coordsLabel.setText(coordsText);
            if (coordsIcon != null) coordsIcon.setVisibility(View.VISIBLE);
            coordsLabel.setVisibility(View.VISIBLE);
            hasData = true;
        } else {
            if (coordsIcon != null) coordsIcon.setVisibility(View.GONE);
            coordsLabel.setVisibility(View.GONE);
        }

        // Orientation
        if (metadata.orientationDeg != null) {
            // Orientation and pixel scale are formatted with the default locale, so the decimal
            // separator may be a comma, unlike the Locale.US coordinate text.
            orientationLabel.setText(String.format(Locale.getDefault(), "%.1f°", metadata.orientationDeg));
            if (orientationIcon != null) orientationIcon.setVisibility(View.VISIBLE);
            orientationLabel.setVisibility(View.VISIBLE);
            hasData = true;
        } else {
            if (orientationIcon != null) orientationIcon.setVisibility(View.GONE);
            orientationLabel.setVisibility(View.GONE);
        }

        // Pix scale
        if (metadata.pixScaleArcsecPerPixel != null) {
            pixScaleLabel.setText(String.format(Locale.getDefault(), "%.2f\"/px", metadata.pixScaleArcsecPerPixel));
            if (pixScaleIcon != null) pixScaleIcon.setVisibility(View.VISIBLE);
            pixScaleLabel.setVisibility(View.VISIBLE);
            hasData = true;
        } else {
            if (pixScaleIcon != null) pixScaleIcon.setVisibility(View.GONE);
            pixScaleLabel.setVisibility(View.GONE);
        }

        // Subjects (join first 2)
        if (metadata.subjects != null && !metadata.subjects.isEmpty()) {
            // Only the first two subjects are shown, one per line. For [M42, NGC 1976, Trapezium]
            // the label reads M42 then NGC 1976, and the third is dropped; cameras and telescopes
            // below work the same way.
            StringBuilder subjectsText = new StringBuilder();
            subjectsText.append(metadata.subjects.get(0));
            if (metadata.subjects.size() > 1) {
                subjectsText.append("\n").append(metadata.subjects.get(1));
            }
            subjectsLabel.setText(subjectsText.toString());
            if (subjectsIcon != null) subjectsIcon.setVisibility(View.VISIBLE);
            subjectsLabel.setVisibility(View.VISIBLE);
            hasData = true;
        } else {
            if (subjectsIcon != null) subjectsIcon.setVisibility(View.GONE);
            subjectsLabel.setVisibility(View.GONE);
        }

        // Cameras (join first 2)
        if (metadata.cameras != null && !metadata.cameras.isEmpty()) {
            StringBuilder camerasText = new StringBuilder();
            camerasText.append(metadata.cameras.get(0));
            if (metadata.cameras.size() > 1) {
                camerasText.append("\n").append(metadata.cameras.get(1));
            }
            camerasLabel.setText(camerasText.toString());
            if (camerasIcon != null) camerasIcon.setVisibility(View.VISIBLE);
            camerasLabel.setVisibility(View.VISIBLE);
            hasData = true;
        } else {
            if (camerasIcon != null) camerasIcon.setVisibility(View.GONE);
            camerasLabel.setVisibility(View.GONE);
        }

        // Telescopes (join first 2)
        if (metadata.telescopes != null && !metadata.telescopes.isEmpty()) {
            StringBuilder telescopesText = new StringBuilder();
            telescopesText.append(metadata.telescopes.get(0));
            if (metadata.telescopes.size() > 1) {
                telescopesText.append("\n").append(metadata.telescopes.get(1));
            }
            telescopesLabel.setText(telescopesText.toString());
            if (telescopesIcon != null) telescopesIcon.setVisibility(View.VISIBLE);
            telescopesLabel.setVisibility(View.VISIBLE);
            hasData = true;
        } else {
            if (telescopesIcon != null) telescopesIcon.setVisibility(View.GONE);
            telescopesLabel.setVisibility(View.GONE);
        }

        // Hide entire card if no data
        if (!hasData) {
            detailCard.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Stores the inflated view in the inherited mainView, which every later lookup uses.
        mainView = inflater.inflate(R.layout.fragment_astrobin_preview, container, false);
        return mainView;
    }

    private void showExitWarning() {
        // Abandon pops only this fragment, not all the way to the root fragment as a finished
        // import does.
        new SSAlertDialogBuilder(getActivity())
            .setMessage(R.string.image_not_imported_message)
            .setPositiveButton(R.string.abandon_import, (dialog, which) -> {
                CommonFragment.popFragment();
            })
            .setNegativeButton(R.string.continue_import, null) // Cancel - dismiss dialog, stay here
            .show();
    }

    @Override
    public boolean handleBackPress() {
        // Returns true in every case, so the caller never performs its default back navigation,
        // and the warning appears even while an import is running.
        Log.d(TAG, "ImportBackPress: handleBackPress called, isImporting=" + isImporting);
        showExitWarning();
        return true; // Always intercept the back press, show warning instead
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title bar is set up before the preview check, so it exists even if the fragment pops
        // itself right after.
        initializeTitlebar(getString(R.string.confirm_import_title));

        if (doneBtn != null) {
            doneBtn.setOnClickListener(v -> {
                Log.d(TAG, "ImportBackPress: doneBtn clicked, isImporting=" + isImporting);
                // Because handleBackPress returns true, a Done tap always shows the exit warning
                // and returns here.
                if (handleBackPress()) {
                    return; // Interceptor will handle navigation
                }
                CommonFragment.popToFragmentNamed(ImportAstroBinImageFragment.this.rootFragmentName);
            });
        }

        // Without preview data there is nothing to show, so the fragment removes itself before
        // initializeViews would dereference preview.metadata.
        if (preview == null || preview.metadata == null) {
            CommonFragment.popFragment();
            return;
        }

        initializeViews();
    }
}
