package com.norvelin.skysafari;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.parse.ParseGeoPoint;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectImage;
import com.norvelin.skysafari.scparse.UserData;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Import fragment for both PhotoLibrary and LocalFile import sources.
 * Loads the image and its metadata, lets the user choose a target, and saves the image.
 * 
 * The import button behavior:
 * - If a target is set, asks for confirmation (and whether to plate solve) before importing
 * - Otherwise, shows the create metadata dialog
 */
public class ImportImageFragment extends CustomTitleFragment 
    implements BackPressInterceptor, ImageSolveListener {
    private static final String TAG = "ImportImageFragment";

    private static final String ARG_IMAGE_URI = "arg_image_uri";
    private static final String ARG_SOURCE_TYPE = "arg_source_type";

    // Image data passed from parent fragment
    public Uri imageUri;
    public ImportSourceType sourceType = ImportSourceType.PHOTO_LIBRARY;

    private boolean isImporting = false;

    // Target selection results
    private SkyObjectID selectedTargetId;
    private String selectedTargetName;

    // UI elements
    private TextView step1Label;
    private SSShapeableImageView thumbnailImageView;
    private TextView sizeLabel;
    private TextView subjectsLabel;
    private Button chooseTargetButton;
    private Button importButton;

    // Image processing
    private Bitmap selectedBitmap;
    private Map<String, Object> imageMetadata;
    private String imageUUID;

    // Flag to track if we've already shown the target selection success toast
    // Ensures the success toast is only shown once
    private boolean showedTargetSelectionSuccess = false;

    // The SkyObjectID of the currently importing image's target
    private SkyObjectID currentlyImportingImageTarget;

    /**
     * A single thread runs both the image load and the import, in submission order. An import
     * queued while the load is still running waits for it to finish. selectedBitmap and
     * imageMetadata are written on this thread and read on the main thread.
     */
    private final Executor backgroundExecutor = Executors.newSingleThreadExecutor();

    /**
     * Set image parameters after fragment creation.
     * This allows the fragment to be instantiated without arguments but still configured properly.
     * Automatically persists arguments so they survive fragment recreation.
     */
    public void initializeWithImageUriAndSourceType(Uri imageUri, ImportSourceType sourceType) {
        this.imageUri = imageUri;
        if (sourceType != null) {
            this.sourceType = sourceType;
        }
        
        // Save to arguments for fragment recreation
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        // Written to the arguments so restoreArgsOrState can rebuild imageUri and sourceType after
        // recreation. A null sourceType is stored as null, and the restore then keeps the default.
        args.putString(ARG_IMAGE_URI, imageUri != null ? imageUri.toString() : null);
        args.putString(ARG_SOURCE_TYPE, sourceType != null ? sourceType.name() : null);
    }

    /**
     * Applied to the selection on the next onResume.
     */
    public void setCurrentlyImportingImageTarget(SkyObjectID currentlyImportingImageTarget) {
        this.currentlyImportingImageTarget = currentlyImportingImageTarget;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_image_confirm, container, false);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialize titlebar
        initializeTitlebar(getString(R.string.confirm_import_title));

        // Override the Done button to call our handleBackPress
        if (doneBtn != null) {
            doneBtn.setOnClickListener(v -> {
                Log.d(TAG, "ImportBackPress: doneBtn clicked, isImporting=" + isImporting);
                boolean handled = handleBackPress();
                if (!handled) {
                    CommonFragment.popToFragmentNamed(rootFragmentName);
                }
            });
        }

        if (imageUri == null) {
            Log.e(TAG, "No image URI provided");
            CommonFragment.popFragment();
            return;
        }
        
        // Generate UUID for this import
        imageUUID = UUID.randomUUID().toString();
        imageMetadata = new HashMap<>();

        initializeViews();

        // Validate file type for LocalFile sources
        if (sourceType == ImportSourceType.LOCAL_FILE && !isSupportedFileType(imageUri)) {
            Log.e(TAG, "Unsupported file type: " + imageUri);
            Toast.makeText(getActivity(), R.string.import_unrecognizedfiletype, Toast.LENGTH_LONG).show();
            // Posted: this runs inside the transaction that adds this fragment, where a pop throws.
            new android.os.Handler(android.os.Looper.getMainLooper()).post(CommonFragment::popFragment);
            return;
        }

        loadImageAndMetadata();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore from arguments or savedInstanceState
        restoreArgsOrState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Solve callbacks reach this fragment only between onResume and onPause. A solution that
        // finishes while it is paused does not update imageMetadata.
        SkySafariAppAstrometry.getInstance().addImageSolveListener(this);

        // Apply a target that was chosen while this fragment was not showing
        if (currentlyImportingImageTarget != null) {
            onTargetSelected(currentlyImportingImageTarget);
            currentlyImportingImageTarget = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        SkySafariAppAstrometry.getInstance().removeImageSolveListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Always save the arguments to ensure our data is preserved
        outState.putString(ARG_IMAGE_URI, imageUri != null ? imageUri.toString() : null);
        outState.putString(ARG_SOURCE_TYPE, sourceType != null ? sourceType.name() : null);

    }

    /**
     * Restores the image URI and source type from the arguments or the saved state.
     */
    private void restoreArgsOrState(Bundle bundle) {
        String uriString = null;
        String sourceTypeString = null;

        // Try to restore from arguments
        Bundle args = getArguments();
        if (args != null) {
            uriString = args.getString(ARG_IMAGE_URI);
            sourceTypeString = args.getString(ARG_SOURCE_TYPE);
        }

        // Override with savedInstanceState if available
        if (bundle != null) {
            String savedUriString = bundle.getString(ARG_IMAGE_URI);
            String savedSourceTypeString = bundle.getString(ARG_SOURCE_TYPE);

            // Saved-state values replace argument values only when they are non-null.
            if (savedUriString != null) {
                uriString = savedUriString;
            }
            if (savedSourceTypeString != null) {
                sourceTypeString = savedSourceTypeString;
            }
        }

        // Apply restored values
        if (uriString != null) {
            imageUri = Uri.parse(uriString);
        }
        if (sourceTypeString != null) {
            try {
                // An unknown name leaves sourceType at its PHOTO_LIBRARY default.
                sourceType = ImportSourceType.valueOf(sourceTypeString);
            } catch (IllegalArgumentException e) {
                // Invalid source type, keep default
            }
        }

    }

    @Override
    public boolean handleBackPress() {
        Log.d(TAG, "ImportBackPress: handleBackPress called, isImporting=" + isImporting);
        // always show import warning
        showExitWarning();
        // Always returns true, so both back and the Done button go through the exit warning.
        // Leaving happens only through "abandon" in that dialog.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued work still runs to completion; the worker thread ends afterwards.
        ((java.util.concurrent.ExecutorService) backgroundExecutor).shutdown();
        
        // Clean up cached import files
        if (imageUri != null && "file".equals(imageUri.getScheme())) {
            String path = imageUri.getPath();
            if (path != null && path.contains("image_import/import_")) {
                File cachedFile = new File(path);
                if (cachedFile.exists()) {
                    boolean deleted = cachedFile.delete();
                    Log.d(TAG, "Cleaned up cached import file: " + deleted);
                }
            }
        }
        
        // Release persistable URI permissions for LocalFile imports
        if (sourceType == ImportSourceType.LOCAL_FILE && imageUri != null && "content".equals(imageUri.getScheme())) {
            // A SecurityException here means no persistable permission was held for this URI.
            try {
                getActivity().getContentResolver().releasePersistableUriPermission(imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Log.d(TAG, "Released persistable URI permission for: " + imageUri);
            } catch (SecurityException e) {
                // URI may not have had persistable permissions, which is fine
                Log.d(TAG, "No persistable URI permission to release");
            }
        }
    }

    /**
     * Initialize UI elements with click handlers
     */
    private void initializeViews() {
        step1Label = mainView.findViewById(R.id.step1_label);
        thumbnailImageView = mainView.findViewById(R.id.thumbnail_image);
        sizeLabel = mainView.findViewById(R.id.size_label);
        subjectsLabel = mainView.findViewById(R.id.subjects_label);
        chooseTargetButton = mainView.findViewById(R.id.choose_target_button);
        importButton = mainView.findViewById(R.id.import_button);

        // Set up button click handlers
        chooseTargetButton.setOnClickListener(v -> onChooseTargetClicked());
        importButton.setOnClickListener(v -> onImportClicked());

        // Initialize labels
        subjectsLabel.setText(R.string.choose_a_target_label);
    }

    /**
     * Validate if the file is a supported image file for local file imports
     */
    private boolean isSupportedFileType(Uri uri) {
        // Check if this is a FITS file first
        if (FITSUtils.isFITSFile(uri, getActivity())) {
            return true;
        }
        
        // Get MIME type from content resolver
        String mimeType = getActivity().getContentResolver().getType(uri);
        boolean isImageMimeType = mimeType != null && mimeType.startsWith("image/");
        
        // Also check file extension for JPG and other image formats
        String path = uri.toString().toLowerCase();
        boolean hasValidExtension = path.endsWith(".jpg") || path.endsWith(".jpeg") || 
                                  path.endsWith(".png") || path.endsWith(".webp") ||
                                  path.endsWith(".heic") || path.endsWith(".heif");
        
        return isImageMimeType || hasValidExtension;
    }

    /**
     * Load image bitmap and extract metadata based on file type
     */
    private void loadImageAndMetadata() {
        // Start background processing
        backgroundExecutor.execute(() -> {
            try {
                // Safety check: if fragment is being destroyed, abort
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                
                // BitmapFactory has no FITS decoder, so FITS files go through FITSImageConverter,
                // which supplies both the bitmap and the metadata.
                if (FITSUtils.isFITSFile(imageUri, getActivity())) {
                    loadFITSFile();
                    return;
                }

                loadStandardImageFile();

            } catch (Exception e) {
                Log.e(TAG, "Error loading image", e);
                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        Toast.makeText(getActivity(), R.string.error_loading_image, Toast.LENGTH_SHORT).show();
                        CommonFragment.popFragment();
                    });
                }
            }
        });
    }

    /**
     * Load FITS file, handling conversion and metadata extraction
     */
    private void loadFITSFile() {
        FITSImageConverter.FITSLoadResult result = FITSImageConverter.loadFITSImage(imageUri, getActivity());
        if (result == null) {
            throw new RuntimeException("Failed to load FITS file");
        }
        
        selectedBitmap = result.bitmap;
        // This replaces the empty map created in onActivityCreated with the FITS metadata.
        imageMetadata = result.metadataMap;
        
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                updateUI();
            });
        }
    }

    /**
     * Load standard image file (JPG, PNG, etc.)
     */
    private void loadStandardImageFile() {
        ContentResolver contentResolver = getActivity().getContentResolver();

        // Load the bitmap based on the URI scheme
        if ("file".equals(imageUri.getScheme())) {
            selectedBitmap = Utility.decodeBitmapFromFile(new File(imageUri.getPath()));
        } else {
            // Content URI
            try (InputStream inputStream = contentResolver.openInputStream(imageUri)) {
                selectedBitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                throw new RuntimeException("Failed to open input stream", e);
            }
        }
        
        // Both decodeFile and decodeStream return null rather than throwing when the data cannot
        // be decoded.
        if (selectedBitmap == null) {
            throw new RuntimeException("Failed to decode bitmap");
        }
        
        // Extract simple EXIF metadata if available
        extractExifMetadata();

        // Apply EXIF orientation rotation to the bitmap
        selectedBitmap = applyExifOrientation(selectedBitmap);

        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                updateUI();
            });
        }
    }

    /**
     * Extract simple EXIF metadata if available (e.g., GPS coordinates)
     * Note: Orientation is handled separately by applyExifOrientation()
     */
    private void extractExifMetadata() {
        try {
            // Use ExifInterface library which handles both file:// and content:// URIs
            androidx.exifinterface.media.ExifInterface exif;

            if ("file".equals(imageUri.getScheme())) {
                String path = imageUri.getPath();
                if (path == null) return;
                exif = new androidx.exifinterface.media.ExifInterface(path);
            } else {
                // For content:// URIs, use InputStream
                ContentResolver contentResolver = getActivity().getContentResolver();
                try (InputStream inputStream = contentResolver.openInputStream(imageUri)) {
                    // Without a stream, EXIF is skipped and loading continues.
                    if (inputStream == null) return;
                    exif = new androidx.exifinterface.media.ExifInterface(inputStream);
                }
            }

            // Extract GPS coordinates if available
            float[] latLong = new float[2];
            // The coordinates are only logged. Nothing is added to imageMetadata here.
            if (exif.getLatLong(latLong)) {
                Log.d(TAG, "Found GPS coordinates: " + latLong[0] + ", " + latLong[1]);
            }

            // Just log EXIF orientation for debugging - we read it again in applyExifOrientation()
            int orientation = exif.getAttributeInt(androidx.exifinterface.media.ExifInterface.TAG_ORIENTATION,
                    androidx.exifinterface.media.ExifInterface.ORIENTATION_NORMAL);
            Log.d(TAG, "EXIF orientation: " + orientation);
        } catch (Exception e) {
            Log.w(TAG, "Could not extract EXIF metadata", e);
        }
    }

    /**
     * Apply EXIF orientation to bitmap pixels based on camera orientation metadata.
     * This handles rotation/flipping that the camera recorded in the EXIF metadata.
     */
    private Bitmap applyExifOrientation(Bitmap original) {
        try {
            androidx.exifinterface.media.ExifInterface exif;

            if ("file".equals(imageUri.getScheme())) {
                String path = imageUri.getPath();
                if (path == null) return original;
                exif = new androidx.exifinterface.media.ExifInterface(path);
            } else {
                ContentResolver contentResolver = getActivity().getContentResolver();
                try (InputStream inputStream = contentResolver.openInputStream(imageUri)) {
                    // For content URIs the stream is opened again, because the decode and the EXIF
                    // read above consumed their own streams.
                    if (inputStream == null) return original;
                    exif = new androidx.exifinterface.media.ExifInterface(inputStream);
                }
            }

            int orientation = exif.getAttributeInt(androidx.exifinterface.media.ExifInterface.TAG_ORIENTATION,
                    androidx.exifinterface.media.ExifInterface.ORIENTATION_NORMAL);

            // Build transformation matrix based on EXIF orientation
            Matrix matrix = new Matrix();

            switch (orientation) {
                case androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
                case androidx.exifinterface.media.ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.postScale(-1, 1);
                    break;
                case androidx.exifinterface.media.ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    matrix.postScale(1, -1);
                    break;
                case androidx.exifinterface.media.ExifInterface.ORIENTATION_TRANSPOSE:
                    // postScale is applied after the rotation, so transpose is rotate 90 then
                    // mirror left-right. Transverse is the same with 270.
                    matrix.postRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                case androidx.exifinterface.media.ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.postRotate(270);
                    matrix.postScale(-1, 1);
                    break;
                default:
                    // ORIENTATION_NORMAL or ORIENTATION_UNDEFINED - no transformation needed
                    return original;
            }

            // Create transformed bitmap
            Bitmap transformed = Bitmap.createBitmap(
                    original, 0, 0, original.getWidth(), original.getHeight(),
                    matrix, true
            );

            // Recycle original if we created a new bitmap
            if (transformed != original) {
                original.recycle();
            }

            return transformed;

        } catch (Exception e) {
            // Any EXIF failure keeps the unrotated bitmap instead of aborting the load.
            Log.w(TAG, "Could not apply EXIF orientation", e);
            return original;
        }
    }

    /**
     * Update the UI with loaded image and metadata
     */
    private void updateUI() {
        if (!isAdded() || getActivity() == null) return;

        // Load and display the image using Glide
        Glide.with(this)
                .load(selectedBitmap != null ? selectedBitmap : imageUri)
                .centerCrop()
                .into(thumbnailImageView);
        
        // Update size label with bitmap dimensions
        if (selectedBitmap != null) {
            // Locale.US keeps the digits ASCII whatever the device locale is.
            String sizeText = String.format(Locale.US, "%d x %d", 
                selectedBitmap.getWidth(), selectedBitmap.getHeight());
            sizeLabel.setText(sizeText);
        }
    }

    /**
     * Handle Choose Target button click
     */
    private void onChooseTargetClicked() {
        if (!isAdded() || getActivity() == null) return;

        SearchFragment searchFragment = new SearchFragment();
        // Tells the search screen that the chosen object is a target for this import.
        searchFragment.choosingObjectForImageImport = true;
        CommonFragment.addFragment(searchFragment, R.id.mainContentView);
    }

    /**
     * Store the chosen target and show its name
     */
    private void onTargetSelected(SkyObjectID targetId) {
        // The selection is stored before the isAdded check, so the chosen target survives even
        // when the view updates below are skipped.
        selectedTargetId = targetId;

        // Prefer the common name, fall back to the catalog name
        String targetName = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), targetId,
                SkyObject.kObjectNameStyleCommonOnly);
        if (targetName == null || targetName.isEmpty()) {
            targetName = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), targetId,
                    SkyObject.kObjectNameStyleCatalogOnly);
        }
        selectedTargetName = targetName;

        if (!isAdded() || getActivity() == null) return;

        if (targetName != null && !targetName.isEmpty()) {
            subjectsLabel.setText(targetName);
        } else {
            subjectsLabel.setText(R.string.choose_a_target_label);
        }

        // Only the first selection shows a toast. Later re-selections update the label silently.
        if (!showedTargetSelectionSuccess) {
            showedTargetSelectionSuccess = true;
            String message = getString(R.string.target_selection_success, targetName);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handle Import button click
     */
    private void onImportClicked() {
        // The load may still be running or may have failed.
        if (selectedBitmap == null) {
            Toast.makeText(getActivity(), R.string.error_loading_image, Toast.LENGTH_SHORT).show();
            return;
        }

        // Check if we have target metadata (center, size, rotation)
        boolean hasTarget = selectedTargetId != null;
        // All four keys (centerJ2000, widthRadians, heightRadians, rotationRadians) must be
        // present to skip the plate-solve prompt. They come from the FITS metadata map or from a
        // solution handled in imageSolving. flippedHorizontally is not required.
        boolean hasCenter = imageMetadata.containsKey("centerJ2000");
        boolean hasRadiusWidth = imageMetadata.containsKey("widthRadians") && imageMetadata.containsKey("heightRadians");
        boolean hasRotation = imageMetadata.containsKey("rotationRadians");
        boolean hasFullMetadata = hasCenter && hasRadiusWidth && hasRotation;

        if (hasTarget && hasFullMetadata) {
            // We have target and full metadata - show confirmation dialog
            new SSAlertDialogBuilder(getActivity())
                    .setTitle(R.string.import_image_confirm_title)
                    .setMessage(R.string.import_image_confirm_message)
                    .setPositiveButton(R.string.step2_complete_import, (dialog, which) -> {
                        performImport(false); // false = don't platesolve
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else if (hasTarget) {
            // We have target confirm whether we should platesolve
            new SSAlertDialogBuilder(getActivity())
                    .setTitle(R.string.attempt_platesolve_title)
                    .setMessage(R.string.attempt_platesolve_message)
                    .setPositiveButton(R.string.step2_import_and_platesolve, (dialog, which) -> {
                        performImport(true); // true = do platesolve
                    })
                    .setNegativeButton(R.string.import_without_platesolve, (dialog, which) -> {
                        performImport(false); // false = don't platesolve
                    })
                    .setNeutralButton(android.R.string.cancel, null)
                    .show();
        } else {
            // No target - show create metadata dialog
            showCreateMetadataDialog();
        }
    }

    /**
     * Perform the actual import
     * @param shouldPlatesolve Whether to solve the image for WCS
     */
    private void performImport(boolean shouldPlatesolve) {
        if (!isAdded() || getActivity() == null) return;

        // Show progress
        Toast.makeText(getActivity(), R.string.importing_image, Toast.LENGTH_SHORT).show();
        // Disabling the button blocks a second import. It is re-enabled only on error, because
        // success pops to the root fragment.
        importButton.setEnabled(false);
        isImporting = true;

        // Perform import in background thread
        final SkyObjectID importTarget = selectedTargetId; // Capture target in scope
        backgroundExecutor.execute(() -> {
            try {
                ImagePersistenceManager persistenceManager = new ImagePersistenceManager();

                // Callbacks may arrive off the main thread, so every UI change is posted with
                // runOnUiThread.
                ImagePersistenceManager.Callback callback = new ImagePersistenceManager.Callback() {
                    @Override
                    public void onSuccess(SkyObjectImage image) {
                        // Image saved but not yet associated with target
                        if (importTarget != null) {
                            applyTargetToImage(image, importTarget, shouldPlatesolve);
                        } else {
                            // No target - just show success on main thread
                            if (isAdded() && getActivity() != null) {
                                getActivity().runOnUiThread(() -> showSuccessDialog(false));
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Log.e(TAG, "Error importing image: " + error);
                        if (isAdded() && getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                Toast.makeText(getActivity(), R.string.error_importing_image, Toast.LENGTH_SHORT).show();
                                isImporting = false;
                                importButton.setEnabled(true);
                            });
                        }
                    }
                };

                // Route to appropriate save method based on source type
                if (sourceType == ImportSourceType.LOCAL_FILE) {
                    persistenceManager.saveImageFromLocalFile(getActivity(), selectedBitmap, imageUri, imageMetadata, imageUUID, callback);
                } else {
                    persistenceManager.saveImageFromPhotoLibraryAsync(getActivity(), selectedBitmap, imageUri, importTarget, imageMetadata, imageUUID, callback);
                }
                
            } catch (Exception e) {
                Log.e(TAG, "Error importing image", e);
                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        Toast.makeText(getActivity(), R.string.error_importing_image, Toast.LENGTH_SHORT).show();
                        isImporting = false;
                        importButton.setEnabled(true);
                    });
                }
            }
        });
    }

    /**
     * Associate the saved image with its target, and optionally plate solve
     */
    private void applyTargetToImage(SkyObjectImage image, SkyObjectID targetId, boolean shouldPlatesolve) {
        // The target must be set before pinAndSave so it is persisted with the image.
        image.setSkyObjectHashMap(SkyObjectHashMap.createWithSkyObjectID(targetId));
        image.pinAndSave(e -> {
            if (e != null) {
                Log.e(TAG, "Failed to save image target", e);
                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        Toast.makeText(getActivity(), R.string.error_importing_image, Toast.LENGTH_SHORT).show();
                        isImporting = false;
                        importButton.setEnabled(true);
                    });
                }
                return;
            } else {
                // Notifies listeners registered for the image data key only after a successful
                // save.
                UserData.currentUserData().callDataListenersForKey(SkyObjectImage.getDataUpdateKey());
            }
            // Solve if requested
            if (shouldPlatesolve) {
                // The result returns through imageSolving while this fragment is registered as a
                // listener.
                SkySafariAppAstrometry.getInstance().solveSkyObjectImage(image);
            }
            // Show success dialog on main thread
            if (isAdded() && getActivity() != null) {
                getActivity().runOnUiThread(() -> showSuccessDialog(shouldPlatesolve));
            }
        });
    }

    /**
     * Show the create metadata dialog
     */
    private void showCreateMetadataDialog() {
        new SSAlertDialogBuilder(getActivity())
                .setTitle(R.string.create_image_metadata_title)
                .setMessage(R.string.create_image_metadata_message)
                .setPositiveButton(R.string.step1_choose_target, (dialog, which) -> {
                    // Open target selection
                    onChooseTargetClicked();
                })
                .setNegativeButton(R.string.import_without_metadata, (dialog, which) -> {
                    // Import without metadata (no platesolve)
                    performImport(false);
                })
                .setNeutralButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Show exit warning dialog
     */
    private void showExitWarning() {
        new SSAlertDialogBuilder(getActivity())
                .setMessage(R.string.image_not_imported_message)
                .setPositiveButton(R.string.abandon_import, (dialog, which) -> {
                    CommonFragment.popFragment();
                })
                .setNegativeButton(R.string.continue_import, null)
                .show();
    }

    /**
     * Show success dialog and return to the root fragment
     */
    private void showSuccessDialog(boolean plateSolved) {
        if (!isAdded() || getActivity() == null) return;
        
        // Use single dialog with message that matches what's happening
        int messageId = plateSolved ? R.string.import_success_platesolve_message : R.string.import_success_message;
        
        new SSAlertDialogBuilder(getActivity())
                .setTitle(R.string.import_success_title)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    CommonFragment.popToFragmentNamed(rootFragmentName);
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void imageSolving(String imageName, ImageSolveListener.Solution solution, Exception error) {
        if (isAdded() && getActivity() != null) {
            SkySafariAppAstrometry instance = SkySafariAppAstrometry.getInstance();
            // The name is looked up from the astrometry state for the image being solved and
            // passed to reportSolution.
            String sanitizedFilename = (String) instance.imageBeingPlateSolvedObjectForKey(imageName, "imageName");

            if (solution != null && solution.solved) {
                // Update imageMetadata with solution data so that we can open the image
                // centered on its target later on.
                if (imageMetadata != null) {
                    // ParseGeoPoint takes latitude in [-90, 90] and longitude in [-180, 180], so
                    // declination goes in as latitude and RA is shifted by -180 degrees to fit.
                    // For example, RA of pi/2 rad (90 degrees) is stored as longitude -90, and RA
                    // of 0 is stored as -180. Readers of centerJ2000 must add 180 to recover RA.
                    ParseGeoPoint center = new ParseGeoPoint(
                            AstroLib.RAD_TO_DEG(solution.decRad),
                            AstroLib.RAD_TO_DEG(solution.raRad) - 180
                    );
                    // These keys are the ones onImportClicked checks to decide whether the image
                    // already has full metadata. Renaming any of them makes a solved image look
                    // unsolved.
                    imageMetadata.put("centerJ2000", center);
                    imageMetadata.put("widthRadians", solution.fieldWidthRad);
                    imageMetadata.put("heightRadians", solution.fieldHeightRad);
                    imageMetadata.put("rotationRadians", solution.orientationRad);
                    imageMetadata.put("flippedHorizontally", solution.imageShouldBeFlippedHorizontally);
                }
                getActivity().runOnUiThread(() -> {
                    instance.reportSolution(getActivity(), solution, error, sanitizedFilename);
                    updateUI();
                });
            } else {
                getActivity().runOnUiThread(() -> {
                    // Show solution failure dialog, but only if the additional index files alert wasn't shown
                    if (!instance.showAdditionalIndexFilesAlertIfNeeded(getActivity(), null)) {
                        instance.reportSolution(getActivity(), solution, error, sanitizedFilename);
                    }
                    updateUI();
                });
            }
        }
    }
}
