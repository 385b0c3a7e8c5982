package com.norvelin.skysafari;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Fragment that provides a UI for importing an image from AstroBin.
 * User enters a hash (or URL containing a hash) and starts the import.
 */
public class ImportFromAstroBinHelperFragment extends CustomTitleFragment implements BackPressInterceptor {

    private static final String TAG = "ImportFromAstroBinHelperFragment";
    private static final String DEFAULT_ASTROBIN_HASH = "uwl8xl";
    private static final String ASTROBIN_TOS_URL = "https://welcome.astrobin.com/terms-of-service";


    private EditText hashInputField;
    private SSButton importButton;
    private ProgressBar progressBar;
    private TextView statusText;
    private TextView tosLink;
    private boolean isImporting;

    public ImportFromAstroBinHelperFragment() {
        super();
        isImporting = false;
    }

    /**
     * Initializes this fragment with a pre-filled hash value.
     * @param prefilledHash The initial hash value to populate in the input field
     */
    public void initializeWithPrefilledHash(String prefilledHash) {
        // Existing arguments are reused so other entries survive. Call this before the view is
        // created, because onCreateView reads "prefilled_hash" only once.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putString("prefilled_hash", prefilledHash);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = layoutInflater.inflate(R.layout.fragment_astrobin_import, container, false);
        installCustomTitle(getString(R.string.image_import_helper_title));

        // Initialize UI components
        hashInputField = mainView.findViewById(R.id.astrobin_hash_input);
        importButton = mainView.findViewById(R.id.astrobin_import_button);
        progressBar = mainView.findViewById(R.id.astrobin_progress);
        statusText = mainView.findViewById(R.id.astrobin_status_text);
        tosLink = mainView.findViewById(R.id.astrobin_tos_link);

        // If a pre-filled hash was provided, populate the hash field; otherwise use default
        String prefilledHash = getArguments() != null ? getArguments().getString("prefilled_hash") : null;
        // A missing argument bundle or a null hash falls back to the default hash.
        hashInputField.setText(prefilledHash != null ? prefilledHash : DEFAULT_ASTROBIN_HASH);
        // Position cursor at end of text
        hashInputField.setSelection(hashInputField.getText().length());

        // Set initial enable state based on whether there's any text
        importButton.setEnabled(hashInputField.getText().toString().trim().length() > 0);

        // Add text watcher for hash input field
        hashInputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString().trim();
                // Any non-blank text enables the button, even if no hash can be extracted.
                // startImport rejects such input later.
                String extractedHash = AstroBinHashExtractor.extractHash(text);
                // Simply enable/disable button based on whether there's any text
                boolean hasHash = !text.isEmpty();
                importButton.setEnabled(hasHash);

                // Show hash detection feedback if the text differs from what was detected
                if (extractedHash != null && !extractedHash.isEmpty() && !text.equals(extractedHash)) {
                    statusText.setText(getString(R.string.astrobin_hash_detected, extractedHash));
                    statusText.setVisibility(View.VISIBLE);
                } else {
                    statusText.setVisibility(View.GONE);
                }
            }
        });

        // Set up Import button
        importButton.setOnClickListener(v -> startImport());

        // Set up Done button
        if (doneBtn != null) {
            doneBtn.setOnClickListener((view) -> {
                // Done runs the same back-press check, so an import in progress asks before
                // leaving.
                if (!handleBackPress()) {
                    CommonFragment.popToFragmentNamed(rootFragmentName);
                }
            });
        }

        // Set up Terms of Service link
        tosLink.setOnClickListener(v -> {
            // The fragment may already be detached when the link is tapped.
            if (getActivity() != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ASTROBIN_TOS_URL));
                getActivity().startActivity(intent);
            }
        });

        return mainView;
    }

    @Override
    public boolean handleBackPress() {
        Log.d(TAG, "ImportBackPress: handleBackPress called, isImporting=" + isImporting);
        // If import is in progress, show exit warning
        if (isImporting) {
            showExitWarning();
            // Returning true consumes the press, so the caller does not pop this fragment.
            return true; // We handled it
        }
        // Otherwise, let the caller handle it
        return false;
    }

    /**
     * Shows a friendly warning dialog when user tries to exit during import
     */
    private void showExitWarning() {
        new SSAlertDialogBuilder(getActivity())
                .setMessage(R.string.image_not_imported_message)
                .setPositiveButton(R.string.abandon_import, (dialog, which) -> {
                    // Only this fragment is popped. A later import callback is dropped by the
                    // isAdded checks.
                    CommonFragment.popFragment();
                })
                .setNegativeButton(R.string.continue_import, null)
                .show();
    }

    private void startImport() {
        String hashOrUrl = hashInputField.getText().toString().trim();

        // Extract hash from URL if needed
        String hash = AstroBinHashExtractor.extractHash(hashOrUrl);

        // Validate extracted hash
        if (hash == null || hash.isEmpty()) {
            // Input stays enabled here, so the user can correct the text and try again.
            statusText.setText(R.string.astrobin_invalid_hash);
            statusText.setVisibility(View.VISIBLE);
            return;
        }

        Log.d(TAG, "Starting import for hash: " + hash);

        // Disable input during fetch
        hashInputField.setEnabled(false);
        importButton.setEnabled(false);
        // This is set before the request starts, so a back press during the fetch shows the
        // warning instead of leaving silently.
        isImporting = true;

        // Show progress
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(R.string.astrobin_fetching);
        statusText.setVisibility(View.VISIBLE);

        // Start the import controller to fetch preview model from AstroBin
        AstroBinImportController importController = new AstroBinImportController();
        // Callbacks may arrive off the UI thread, so each one posts its UI work to the UI thread.
        importController.startImport(hash, getActivity(), new AstroBinImportController.PreviewCallback() {
            @Override
            public void onSuccess(PreviewModel previewModel) {
                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        // This is checked again because the fragment can be detached between
                        // posting and running.
                        if (isAdded() && getActivity() != null) {
                            // This is cleared before navigating, so back presses on the next
                            // screen are not intercepted by this fragment.
                            isImporting = false;
                            progressBar.setVisibility(View.GONE);
                            statusText.setVisibility(View.GONE);
                            // Navigate to the preview fragment
                            ImportAstroBinImageFragment fragment = new ImportAstroBinImageFragment();
                            fragment.preview = previewModel;
                            fragment.initializeWithRootFragmentName(rootFragmentName);
                            CommonFragment.addFragment(fragment, R.id.mainContentView);
                            // Re-enable input fields in case user navigates back for another import
                            hashInputField.setEnabled(true);
                            importButton.setEnabled(true);
                        }
                    });
                }
            }

            @Override
            public void onError(ImportError error, String message) {
                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        if (isAdded() && getActivity() != null) {
                            isImporting = false;
                            progressBar.setVisibility(View.GONE);
                            String errorMessage;
                            // HTTP_STATUS always shows the not-found text, whatever the status
                            // code. DUPLICATE and UNKNOWN fall to the default branch.
                            switch (error) {
                                case NETWORK:
                                    errorMessage = getString(R.string.astrobin_error_network);
                                    break;
                                case HTTP_STATUS:
                                    errorMessage = getString(R.string.astrobin_error_not_found);
                                    break;
                                case PARSE:
                                    errorMessage = getString(R.string.astrobin_error_parse);
                                    break;
                                case MISSING_FIELDS:
                                    errorMessage = getString(R.string.astrobin_error_missing_coords);
                                    break;
                                case IMAGE_DOWNLOAD:
                                    errorMessage = getString(R.string.astrobin_error_download_failed);
                                    break;
                                default:
                                    // The default branch uses the controller's message, or the
                                    // enum name when the message is null.
                                    errorMessage = getString(R.string.astrobin_error_generic,
                                            message != null ? message : error.name());
                                    break;
                            }
                            statusText.setText(errorMessage);
                            statusText.setVisibility(View.VISIBLE);
                            // Input is restored after any error, so the user can retry or edit the
                            // hash.
                            hashInputField.setEnabled(true);
                            importButton.setEnabled(true);
                        }
                    });
                }
            }
        });
    }
}
