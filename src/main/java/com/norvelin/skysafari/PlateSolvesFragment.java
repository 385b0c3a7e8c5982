/*
 * Lists every plate solve held by the shared astrometry singleton, one row per solve, with its
 * thumbnail, name, status, progress and cancel or remote-solve buttons. While resumed, the
 * fragment is registered as an image-solve listener. Each progress or completion callback pulls
 * the whole solve map again, rebuilds the id list from its keys and redraws the adapter. Rows read
 * each solve's values from a string-keyed map by fixed keys such as "complete", "solved",
 * "cancelled", "progress" and "maxProgress". Cancelled or failed solves open a dialog that starts
 * either a remote solve (premium only) or another on-device attempt.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.norvelin.skysafari.scparse.SkyObjectImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlateSolvesFragment extends CustomTitleFragment implements ImageSolveListener {

    private RecyclerView mainList;
    private View emptyText;
    /**
     * Row order for the adapter: position i shows solveData's entry for solveIds.get(i), so the
     * two fields must always be replaced together.
     */
    private List<String> solveIds = new ArrayList<>();
    /**
     * Keyed by the same ids that are passed to imageBeingPlateSolvedObjectForKey and
     * cancelPlateSolve; each value holds one solve's state under string keys.
     */
    private HashMap<String, HashMap<String, Object>> solveData = new HashMap<>();
    private Adapter adapter;

    public PlateSolvesFragment() {}
    
    /**
     * Replaces both fields instead of editing them, and redraws every row because no per-item
     * change is known; does nothing when the singleton is null, so the previous list stays shown.
     */
    private void refreshData() {
        SkySafariAppAstrometry appAstrometry = SkySafariAppAstrometry.getInstance();
        if (appAstrometry == null) {
            return;
        }
        solveData = appAstrometry.getImageSolveData();
        solveIds = new ArrayList<>(solveData.keySet());
        // The adapter is null until onCreateView, so callbacks arriving earlier only update the
        // data.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateEmptyState();
    }

    /**
     * The value is a solve id; the image to solve again is the object stored under
     * "skyObjectImage" for that id, and without it only an error alert is shown.
     */
    private void showRemoteSolveDialog(String value) {
        if (getActivity() == null) {
            return;
        }
        SkyObjectImage skyObjectImage = (SkyObjectImage) SkySafariAppAstrometry.getInstance().imageBeingPlateSolvedObjectForKey(value, "skyObjectImage");
        if (skyObjectImage == null) {
            Utility.showAlert(getActivity(), getString(R.string.plate_solves_starpx_error_title), getString(R.string.plate_solves_starpx_image_not_found), null);
            return;
        }
        new SSAlertDialogBuilder(getActivity())
                .setTitle(R.string.plate_solves_starpx_dialog_title)
                .setMessage(R.string.plate_solves_starpx_dialog_message)
                .setPositiveButton(R.string.plate_solves_starpx_try_remote,
                        (dialog, which) -> {
                            // Premium status is checked at click time, not when the dialog is
                            // built.
                            boolean isPremium = SubscriptionsFragment.hasPremiumSubscription();
                            if (!isPremium) {
                                Utility.showAlert(getActivity(), getString(R.string.plate_solves_starpx_premium_title), getString(R.string.plate_solves_starpx_premium_message), null);
                            } else {
                                // Solve remotely.
                                SkySafariAppAstrometry.getInstance().remoteSolveSkyObjectImage(skyObjectImage);
                            }
                        })
                .setNegativeButton(R.string.plate_solves_starpx_retry_on_device,
                        (dialog, which) -> {
                            // Solve on device.
                            SkySafariAppAstrometry.getInstance().solveSkyObjectImage(skyObjectImage);
                        }
                )
                .show();
    }

    /**
     * Exactly one of the empty text and the list is visible; before the views are inflated this
     * does nothing.
     */
    private void updateEmptyState() {
        if ((emptyText == null) || (mainList == null)) {
            return;
        }
        boolean isEmpty = solveIds.isEmpty();
        emptyText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        mainList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * Stage, total and message are ignored here; the rows read the same values back from the
     * refreshed map.
     */
    @Override
    public void imageSolving(String filename, int stage, int totalStages, String statusMessage) {
        refreshData();
    }

    /**
     * Completion callback: refreshes first so the row shows its final state before any alert
     * appears.
     */
    @Override
    public void imageSolving(String filename, ImageSolveListener.Solution solution, Exception e) {
        refreshData();
        // If failed solve, notify user unless it was cancelling solving on purpose.
        if ((solution != null) && !solution.solved && !solution.cancelled && isAdded() && (getActivity() != null)) {
            SkySafariAppAstrometry appAstrometry = SkySafariAppAstrometry.getInstance();
            String errorMsg = (e != null) ? e.getLocalizedMessage() : null;
            // The index-files alert takes precedence; only when it reports it was not shown is the
            // generic result report given, using the image name stored under the filename key.
            if (!appAstrometry.showAdditionalIndexFilesAlertIfNeeded(getActivity(), errorMsg)) {
                String imageName = (String) appAstrometry.imageBeingPlateSolvedObjectForKey(filename, "imageName");
                appAstrometry.reportSolution(getActivity(), solution, e, imageName);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_plate_solves, container, false);
        installCustomTitle(getString(R.string.plate_solves_title));

        mainList = mainView.findViewById(R.id.plateSolves_mainList);
        emptyText = mainView.findViewById(R.id.plateSolves_emptyText);

        mainList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new Adapter();
        mainList.setAdapter(adapter);
        mainList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Runs after the adapter is attached, so the first fill also sets the empty state.
        refreshData();

        return mainView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop listening for changes in plate solves.
        SkySafariAppAstrometry.getInstance().removeImageSolveListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listen for changes in plate solves.
        SkySafariAppAstrometry.getInstance().addImageSolveListener(this);
        // Catches solves that changed while the listener was removed during the pause.
        refreshData();
    }

    /**
     * Caches the row's child views so binding does not repeat findViewById.
     */
    static class PlateSolveViewHolder extends RecyclerView.ViewHolder {
        final SSImageView thumbnail;
        final TextView nameText;
        final TextView statusText;
        final CircularProgressIndicator plateSolveActivity;
        final ProgressBar progressBar;
        final SSButton cancelButton;
        final SSButton remoteSolveButton;

        PlateSolveViewHolder(View container) {
            super(container);
            thumbnail = container.findViewById(R.id.plateSolveItem_thumbnail);
            nameText = container.findViewById(R.id.plateSolveItem_name);
            statusText = container.findViewById(R.id.plateSolveItem_status);
            plateSolveActivity = container.findViewById(R.id.plateSolveItem_progress);
            progressBar = container.findViewById(R.id.plateSolveItem_progressBar);
            cancelButton = container.findViewById(R.id.plateSolveItem_cancelButton);
            remoteSolveButton = container.findViewById(R.id.plateSolveItem_solveRemoteButton);
        }
    }

    /**
     * Reads the fragment's solveIds and solveData directly, so it sees new data only after
     * refreshData swaps them and notifies it.
     */
    class Adapter extends RecyclerView.Adapter<PlateSolveViewHolder> {

        private Adapter() {}

        @Override
        public int getItemCount() {
            return solveIds.size();
        }

        @Override
        public void onBindViewHolder(@NonNull PlateSolveViewHolder holder, int position) {
            String solveId = solveIds.get(position);
            HashMap<String, Object> solve = solveData.get(solveId);
            // An id with no map entry leaves the holder as it was last bound.
            if (solve == null) {
                return;
            }

            // Find name to use for plate solve.
            String remoteSolveJobID = (String) solve.get("remoteSolveJobID");
            // A non-empty "remoteSolveJobID" marks a remote solve, whose title replaces any image
            // name; an empty string counts as on-device.
            boolean isRemote = (remoteSolveJobID != null) && !remoteSolveJobID.isEmpty();
            String imageName = (String) solve.get("imageName");
            if (isRemote) {
                holder.nameText.setText(R.string.plate_solves_solving_at_starpx);
            } else {
                if (imageName != null) {
                    holder.nameText.setText(imageName);
                } else {
                    holder.nameText.setText(R.string.plate_solves_on_device_solve);
                }
            }
            // If there is a thumbnail image then display.
            Bitmap thumbnail = (Bitmap) solve.get("imageThumbnail");
            if (thumbnail != null) {
                holder.thumbnail.setImageBitmap(thumbnail);
            } else {
                // Clearing the bitmap matters because recycled holders would otherwise keep the
                // previous row's thumbnail.
                holder.thumbnail.setImageBitmap(null);
            }
            // Set status.
            Boolean complete = (Boolean) solve.get("complete"); // Nullable
            Boolean solved = (Boolean) solve.get("solved"); // Nullable
            Boolean cancelled = (Boolean) solve.get("cancelled"); // Nullable
            // Each flag may be absent; a null Boolean is treated as false.
            if ((complete != null) && complete) {
                // Plate solve is complete.
                holder.progressBar.setVisibility(View.GONE);
                holder.plateSolveActivity.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.GONE);
                // Cancelled is checked before solved, so an entry with both true is shown as
                // cancelled.
                if ((cancelled != null) && cancelled) {
                    // Plate solve was cancelled.
                    holder.statusText.setText(R.string.plate_solve_cancelled);
                    holder.remoteSolveButton.setVisibility(View.VISIBLE);
                    holder.statusText.setText(String.format("%s %s", getString(R.string.plate_solve_cancelled), getString(R.string.click_remote_solve_to_attempt_a_plate_solve_with_starpx)));
                } else if ((solved != null) && solved) {
                    // Plate solve was successful.
                    holder.remoteSolveButton.setVisibility(View.GONE);
                    // With no image name, the success text takes the name line and the hint goes
                    // to the status; otherwise the name stays and both texts are joined in the
                    // status.
                    if (imageName == null) {
                        holder.nameText.setText(R.string.plates_solves_plate_solve_success);
                        holder.statusText.setText(R.string.plate_solves_check_new_image_metadata_via_the_image_gallery);
                    } else {
                        String text = String.format("%s %s", getString(R.string.plates_solves_plate_solve_success), getString(R.string.plate_solves_check_new_image_metadata_via_the_image_gallery));
                        holder.statusText.setText(text);
                    }
                } else {
                    // Plate solve failed.
                    holder.remoteSolveButton.setVisibility(View.VISIBLE);
                    // Failure replaces the name line; the status shows the stored exception's
                    // message when it is non-empty, otherwise the remote-solve hint.
                    holder.nameText.setText(R.string.plate_solves_plate_solve_failed);
                    Exception exception = (Exception) solve.get("error");
                    if ((exception != null) && (exception.getMessage() != null) && !exception.getMessage().isEmpty()) {
                        holder.statusText.setText(exception.getMessage());
                    } else {
                        holder.statusText.setText(getString(R.string.click_remote_solve_to_attempt_a_plate_solve_with_starpx));
                    }
                }
                // Set in all three completed cases, but the button is visible only after a cancel
                // or a failure.
                holder.remoteSolveButton.setOnClickListener((ignored) -> {
                    showRemoteSolveDialog(solveId);
                });
            } else {
                String status = (String) solve.get("status");
                if (status != null) {
                    holder.statusText.setText(status);
                } else {
                    holder.statusText.setText(R.string.plate_solving);
                }
                Integer progress = (Integer) solve.get("progress");
                Integer maxProgress = (Integer) solve.get("maxProgress");
                // Determinate only when both values exist and the maximum is positive: progress 2
                // of 5 fills 40%; anything else shows an indeterminate bar.
                if ((progress != null) && (maxProgress != null) && (maxProgress > 0)) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setMax(maxProgress);
                    holder.progressBar.setProgress(progress);
                    holder.progressBar.setIndeterminate(false);
                } else {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setIndeterminate(true);
                }
                holder.plateSolveActivity.setVisibility(View.VISIBLE);
                holder.cancelButton.setVisibility(View.VISIBLE);
                // Re-enabled on every bind because a recycled holder may have been disabled by an
                // earlier cancel click.
                holder.cancelButton.setEnabled(true);
                // Set cancel button to allow plate solve to be cancelled.
                holder.cancelButton.setOnClickListener((ignored) -> {
                    // Cancel/stop plate solve process.
                    SkySafariAppAstrometry.getInstance().cancelPlateSolve(solveId);
                    // Update GUI to immediately reflect cancel attempt.
                    holder.cancelButton.setEnabled(false);
                    // These changes give immediate feedback only; the next refresh rebinds the row
                    // from the map.
                    holder.statusText.setText(R.string.plate_solves_cancelling_solve);
                    holder.progressBar.setProgress(0, true);
                    holder.plateSolveActivity.setVisibility(View.GONE);
                });
                // Hides the remote button that a recycled completed row may have left visible.
                holder.remoteSolveButton.setVisibility(View.GONE);
            }
        }

        @NonNull
        @Override
        public PlateSolveViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // Inflated against the parent for layout params but not attached; the RecyclerView
            // adds it itself.
            View container = layoutInflater.inflate(R.layout.plate_solve_item, parent, false);
            return new PlateSolveViewHolder(container);
        }
    }
}
