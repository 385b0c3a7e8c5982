/*
 * Lets the user type a web address, checks it, downloads the image to a temporary file and then
 * opens the import confirmation screen with that file. A click passes a local http/https scheme
 * check, then attemptImportFromUrl locks the inputs and asks the validator. On success,
 * handleValidatedImageUrl picks a file extension from the content type and starts the download,
 * and onComplete hands the file to proceedToConfirmation. The isImporting flag spans validation
 * and download, and back or done presses read it to decide whether to warn first. The services are
 * created in onCreateView, before any click can reach them, and the temporary file lives until
 * onDestroy.
 */
package com.norvelin.skysafari;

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

import java.io.File;

public class ImportFromURLHelperFragment
        extends CustomTitleFragment
        implements BackPressInterceptor {
    private static final String TAG = "ImportFromURLHelper";

    private EditText urlTextField;
    private SSButton importButton;
    private ProgressBar progressBar;
    private TextView statusText;

    /**
     * Set when validation starts and cleared only on a validation failure or when the download
     * finishes, whether or not it succeeded.
     */
    private boolean isImporting = false;

    private RemoteImageValidator validator;
    private RemoteImageDownloadService downloadService;
    /**
     * Set only after a successful download and deleted only in onDestroy, so it survives while the
     * confirmation screen above this one reads it.
     */
    private File downloadedTempFile;

    /**
     * The field and button stay disabled from here through a successful validation, so a second
     * import cannot start while one is running.
     */
    private void attemptImportFromUrl(String urlText) {
        urlTextField.setEnabled(false);
        importButton.setEnabled(false);

        isImporting = true;
        progressBar.setVisibility(View.VISIBLE);

        statusText.setText(R.string.validating_url);
        statusText.setVisibility(View.VISIBLE);

        validator.validateImageUrl(urlText, result -> {
            // The result can arrive after the fragment is detached, when getActivity() is null, so
            // there is nothing to post to.
            if (!isAdded() || getActivity() == null)
                return;

            getActivity().runOnUiThread(() -> {
                // Checked again because the fragment can detach between posting this task and
                // running it.
                if (!isAdded() || getActivity() == null)
                    return;

                // On failure showStatus hides the progress bar and the controls are re-enabled; on
                // success they stay locked until the download completes.
                if (!result.isValid) {
                    isImporting = false;
                    showStatus(result.errorMessage);
                    urlTextField.setEnabled(true);
                    importButton.setEnabled(true);
                    return;
                }

                handleValidatedImageUrl(urlText, result.contentType);
            });
        });
    }

    /**
     * Maps a MIME content type to a file extension.
     */
    private String getExtensionForMimeType(String mimeType) {
        // A null type falls back to the generic "img" extension, as does any unlisted type such as
        // "image/gif".
        if (mimeType == null)
            return "img";
        // Lowercasing makes the match case-insensitive, so "IMAGE/PNG" gives "png".
        switch (mimeType.toLowerCase()) {
            case "image/jpeg":
            case "image/jpg":
                return "jpg";
            case "image/png":
                return "png";
            case "image/tiff":
            case "image/tif":
                return "tiff";
            case "image/fits":
            case "image/fit":
            case "application/fits":
                return "fits";
            default:
                return "img";
        }
    }

    /**
     * Progress and completion callbacks each post to the UI thread behind the same detach checks
     * as validation.
     */
    private void handleValidatedImageUrl(String urlString, String contentType) {
        String extension = getExtensionForMimeType(contentType);

        statusText.setText(R.string.downloading_image);

        downloadService.downloadImage(urlString, extension, new RemoteImageDownloadService.DownloadCallback() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
                if (!isAdded() || getActivity() == null)
                    return;
                getActivity().runOnUiThread(() -> {
                    if (!isAdded() || getActivity() == null)
                        return;

                    // An unknown total of zero or less leaves the plain text unchanged; for 512 of
                    // 2048 bytes, 51200 / 2048 gives 25%. The product is computed in long, so
                    // large files do not overflow.
                    if (totalBytes > 0) {
                        int percentage = (int) ((bytesDownloaded * 100) / totalBytes);
                        statusText.setText(getString(R.string.downloading_image) + " " + percentage + "%");
                    }
                });
            }

            @Override
            public void onComplete(RemoteImageDownloadService.DownloadResult result) {
                if (!isAdded() || getActivity() == null)
                    return;
                getActivity().runOnUiThread(() -> {
                    if (!isAdded() || getActivity() == null)
                        return;

                    // Reset before the success check, so after either outcome the back press no
                    // longer warns and the inputs work again.
                    isImporting = false;
                    progressBar.setVisibility(View.GONE);
                    urlTextField.setEnabled(true);
                    importButton.setEnabled(true);

                    if (!result.success) {
                        showStatus(result.errorMessage);
                        return;
                    }

                    statusText.setVisibility(View.GONE);

                    // Keep the temp file alive — the confirmation fragment needs it
                    downloadedTempFile = result.file;
                    proceedToConfirmation();
                });
            }
        });
    }

    /**
     * Only the scheme is checked, so "example.com/a.png", which has no scheme, and an empty string
     * both give false.
     */
    private boolean isValidUrl(String urlString) {
        try {
            Uri uri = Uri.parse(urlString);
            String scheme = uri.getScheme();
            return scheme != null && (scheme.equals("http") || scheme.equals("https"));
        } catch (Exception e) {
            return false;
        }
    }

    private void onImportButtonClicked() {
        // Trimmed first, so surrounding spaces in a pasted address do not break the scheme check.
        String urlText = urlTextField.getText().toString().trim();

        if (!isValidUrl(urlText)) {
            showStatus(getString(R.string.error_invalid_url_parse));
            return;
        }

        attemptImportFromUrl(urlText);
    }

    private void proceedToConfirmation() {
        // The file is checked again here because it may be gone from the disk even though the
        // field still holds it.
        if (downloadedTempFile == null || !downloadedTempFile.exists()) {
            showStatus(getString(R.string.error_temp_file_missing));
            return;
        }

        ImportImageFragment confirmationFragment = new ImportImageFragment();
        confirmationFragment.initializeWithImageUriAndSourceType(
                Uri.fromFile(downloadedTempFile),
                ImportSourceType.REMOTE_URL);
        confirmationFragment.initializeWithRootFragmentName(rootFragmentName);
        CommonFragment.addFragment(confirmationFragment, R.id.mainContentView);
    }

    // ── Import warning dialog ──

    private void showExitWarning() {
        // Shown only while an import is running; abandoning pops this screen, and the other button
        // gets no listener of its own.
        SSAlertDialogBuilder alertDialogBuilder = new SSAlertDialogBuilder(getActivity());
        alertDialogBuilder.setMessage(R.string.image_not_imported_message)
                .setPositiveButton(R.string.abandon_import,
                        (dialog, which) -> {
                            CommonFragment.popFragment();
                        })
                .setNegativeButton(R.string.continue_import,
                        null)
                .show();
    }

    // ── Status helper ──

    private void showStatus(String message) {
        // Used for every error, so any failure also hides the progress bar.
        progressBar.setVisibility(View.GONE);
        statusText.setText(message);
        statusText.setVisibility(View.VISIBLE);
    }

    // ── BackPressInterceptor ──

    @Override
    public boolean handleBackPress() {
        Log.d(TAG, "ImportBackPress: handleBackPress called, isImporting=" + isImporting);
        // Returning true consumes the press so the dialog replaces leaving; false lets the caller
        // handle the press normally.
        if (isImporting) {
            showExitWarning();
            return true;
        }
        return false;
    }

    // ── Fragment lifecycle ──

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_remote_url_import, container, false);

        this.installCustomTitle(getString(R.string.import_helper_title));

        // Find views
        urlTextField = mainView.findViewById(R.id.url_text_field);
        importButton = mainView.findViewById(R.id.import_button);
        progressBar = mainView.findViewById(R.id.url_progress);
        statusText = mainView.findViewById(R.id.url_status_text);

        // Disable import button initially
        importButton.setEnabled(false);

        // Enable import button when there is text
        urlTextField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty and keeps the button disabled.
                importButton.setEnabled(!s.toString().trim().isEmpty());
            }
        });

        // Import button click listener
        importButton.setOnClickListener(v -> onImportButtonClicked());

        // If user is on this fragment and taps the done button,
        // we treat this as if they pressed "back"
        if (doneBtn != null) {
            doneBtn.setOnClickListener(v -> {
                Log.d(TAG, "ImportBackPress: doneBtn clicked, isImporting=" + isImporting);
                // When not importing, this goes back to the root fragment named by
                // rootFragmentName rather than just popping this one.
                if (!handleBackPress()) {
                    CommonFragment.popToFragmentNamed(rootFragmentName);
                }
            });
        }

        // Initialize services
        validator = new RemoteImageValidator();
        downloadService = new RemoteImageDownloadService(getActivity());

        return mainView;
    }

    @Override
    public void onDestroy() {
        // The file is deleted only here, since the confirmation screen pushed on top still needs
        // it while this fragment exists.
        super.onDestroy();

        // Clean up the downloaded temp file
        if (downloadedTempFile != null) {
            RemoteImageDownloadService.deleteTempFile(downloadedTempFile);
            downloadedTempFile = null;
        }
    }
}
