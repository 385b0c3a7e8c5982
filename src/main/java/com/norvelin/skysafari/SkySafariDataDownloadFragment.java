/*
 * Shows the download list of data locations with a progress bar for each row, plus pause and
 * resume buttons. The inner Adapter signs up as a download listener on the shared data singleton
 * while it is attached to the RecyclerView, and signs off when detached. onPreExecuteAllFiles
 * hands it a map of locations keyed by file path, which it sorts into filePaths by download order.
 * onProgress updates the visible rows, and onPostExecuteAllFiles switches the buttons. Each row's
 * item id equals its position, so progress updates find the rows with findViewHolderForItemId.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

/*
    Displays download progress for the SkyData and Image files
 */

public class SkySafariDataDownloadFragment extends CustomTitleFragment implements View.OnClickListener {
    private static final String TAG = "EquipmentSettingsListFragment";
    /**
     * Created once in onCreateView with stable ids turned on; the fragment's clicks and the
     * adapter's callbacks both act on the same button fields.
     */
    private Adapter adapter;
    private SSButton pauseBtn;
    private SSButton resumeBtn;
    private RecyclerView mainList;

    @Override
    public void onClick(View v) {
        // Pausing cancels the asset download and shows only the resume button;
        // onPostExecuteAllFiles may switch the buttons again later.
        if (v == pauseBtn) {
            SkySafariData.getInstance().assetDownloadCancel();
            pauseBtn.setVisibility(View.GONE);
            resumeBtn.setVisibility(View.VISIBLE);
        } else if (v == resumeBtn) {
            // Clearing the adapter calls onDetachedFromRecyclerView, which removes it as a
            // listener, while the restart is requested. Setting it back re-registers it and stores
            // the RecyclerView again.
            mainList.setAdapter(null);
            SkySafariData.getInstance().assetDownloadStartIfNecessary(true);
            mainList.setAdapter(adapter);
            resumeBtn.setVisibility(View.GONE);
            pauseBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Row view that adds a progress bar to the inherited text, detailText and rightIcon views;
     * inError records whether the last progress update for this row reported an error.
     */
    private class DownloadViewHolder extends SSViewHolder {
        public boolean inError = false;
        public final LinearProgressIndicator progress;

        public DownloadViewHolder(View itemView) {

            super(itemView);
            this.progress = itemView.findViewById(R.id.datadownloadviewholder_progress);

        }

        /**
         * Redraws a row from its location's state alone and always hides the progress bar, so any
         * progress shown earlier is cleared.
         */
        public void setupViewsForSSDL(SkySafariDataLocation ssdl) {
            this.text.setText(ssdl.getDisplayName());
            this.text.setEnabled(ssdl.isReady());
            if (ssdl.isReady()) {
                this.detailText.setVisibility(View.GONE);
                this.rightIcon.setVisibility(View.VISIBLE);
            } else {
                // A negative size means the size is not known yet, for example a location whose
                // background size lookup has not finished, so the detail line is left blank.
                if (ssdl.getFileSize() < 0) {
                    this.detailText.setText("");
                    this.detailText.setVisibility(View.VISIBLE);
                    this.detailText.setEnabled(false);
                    this.rightIcon.setVisibility(View.INVISIBLE);
                } else {
                    // Shows whole megabytes using integer division, so 5,500,000 bytes gives 5 and
                    // any size under 1,048,576 bytes gives 0.
                    String pendingTxt = String.format(getActivity().getString(R.string.assetupdater_amountpending),
                            ssdl.getFileSize() / (1024 * 1024));
                    this.detailText.setText(pendingTxt);
                    this.detailText.setVisibility(View.VISIBLE);
                    this.detailText.setEnabled(false);
                    this.rightIcon.setVisibility(View.INVISIBLE);
                }
            }
            this.progress.setVisibility(View.GONE);
        }

    }

    private class Adapter extends RecyclerView.Adapter<DownloadViewHolder> implements SkySafariData.SkySafariDataDownloadListener {
        RecyclerView recyclerView;
        /**
         * Locations keyed by file path, replaced as a whole on each onPreExecuteAllFiles;
         * filePaths holds the same keys in display order.
         */
        HashMap<String, SkySafariDataLocation> files;
        String[] filePaths;

        @Override
        public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View cellView = inflater.inflate(R.layout.datadownload_viewholder, parent, false);

            return new DownloadViewHolder(cellView);
        }

        @Override
        public void onBindViewHolder(DownloadViewHolder holder, int position) {
            // Before the first onPreExecuteAllFiles, filePaths is null and getItemCount reports 0,
            // so this guard only matters if the array changes between count and bind.
            if (this.filePaths != null && this.filePaths.length > position) {
                String filePath = this.filePaths[position];
                SkySafariDataLocation fileLoc = this.files.get(filePath);
                holder.setupViewsForSSDL(fileLoc);
            }
        }

        @Override
        public int getItemCount() {
            return this.filePaths == null ? 0 : this.filePaths.length;
        }

        /**
         * Returning the position as the id lets onProgress look up holders by index, which only
         * works because setHasStableIds(true) is set before the adapter is attached.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            SkySafariData.getInstance().addListener(this);
            this.recyclerView = recyclerView;
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            SkySafariData.getInstance().removeListener(this);
            // Clears the stored view only when it is the one being detached, so detaching from
            // another RecyclerView leaves the current one in place.
            if (recyclerView == this.recyclerView) {
                this.recyclerView = null;
            }
        }

        @Override
        public void onPreExecuteAllFiles(HashMap<String, SkySafariDataLocation> files) {
            // Replaces the data, sorts it again and rebinds every row; requestLayout runs only
            // while the adapter is attached.
            this.files = files;
            setFilePathsFromFiles();
            this.notifyDataSetChanged();
            if (this.recyclerView != null) this.recyclerView.requestLayout();
        }


        /**
         * Walks every position on each call. Visible rows whose location is ready are redrawn as
         * finished, and only the row for filePath gets the byte counts. Rows that are off screen
         * have no holder and are skipped.
         */
        @Override
        public void onProgress(String filePath, long bytesProcessed, long changeInBytes, long totalBytes, long period) {
            // filePath is the key to the relevant ViewHolder
            if (this.recyclerView == null || this.filePaths == null || this.files == null || getActivity() == null) {
                return;
            }
            for (int i = 0; filePaths != null && i < filePaths.length; i++) {
                DownloadViewHolder holder = (DownloadViewHolder)this.recyclerView.findViewHolderForItemId(i);
                if (holder != null) {
                    SkySafariDataLocation fileLoc = this.files.get(filePaths[i]);
                    if (fileLoc.isReady()) {
                        holder.setupViewsForSSDL(fileLoc);
                    } else if (this.filePaths[i] == filePath) {
                        long totalFileSize = fileLoc.getFileSize();
                        // Once the byte count reaches a known size, the location is asked to
                        // finish setup: for example, 1000 of 1000 bytes calls initialize. A size
                        // of -1 never triggers it.
                        if (bytesProcessed >= totalFileSize && totalFileSize >= 0) {
                            // the file is done downloading, so initialize it
                            fileLoc.initialize();
                        }
                        if (bytesProcessed >= 0) {
                            long bytesProcessedMb = bytesProcessed / (1024 * 1024);
                            String amountDownloadedTxt;
                            // When the size is 0 or unknown, the text without a total is used, so
                            // the format never divides by an unknown size.
                            if (totalFileSize > 0) {
                                amountDownloadedTxt = String.format(getActivity().getString(R.string.assetupdater_amountdownloaded),
                                        bytesProcessedMb, totalFileSize / (1024 * 1024));
                            } else {
                                amountDownloadedTxt = String.format(getActivity().getString(R.string.assetupdater_amountdownloadednototal),
                                        bytesProcessedMb);
                            }
                            holder.detailText.setText(amountDownloadedTxt);
                            holder.progress.setVisibility(View.VISIBLE);
                            // Multiplies before dividing to keep precision: 3,000,000 of
                            // 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25 percent. An
                            // unknown size shows 0.
                            holder.progress.setProgress(totalFileSize > 0 ? (int)(bytesProcessed * 100 / totalFileSize) : 0);
                            holder.inError = false;
                            holder.setEnabled(true);
                        } else {
                            // negative numbers mean an error happened
                            holder.detailText.setTextColor(Utility.colorFromAttr(R.attr.colorOnError));
                            holder.detailText.setText("Error Downloading");
                            holder.inError = true;
                            holder.progress.setVisibility(View.GONE);
                            holder.setEnabled(true);
                        }
                    }
                }
            }
        }

        @Override
        public void onPostExecuteAllFiles(Boolean success) {
            // On failure the resume button is offered. On success no button is left, because
            // nothing remains to pause or resume.
            if (!success) {
                // show resume button
                resumeBtn.setVisibility(View.VISIBLE);
                pauseBtn.setVisibility(View.GONE);
            } else {
                // Runs the row loop once with zero progress, so each visible row whose location is
                // now ready is redrawn by setupViewsForSSDL.
                onProgress("", 0, 0, 0, 0);
                // hide both buttons
                resumeBtn.setVisibility(View.GONE);
                pauseBtn.setVisibility(View.GONE);
            }
        }

        /**
         * Must run only after files is set; it copies the keys and sorts them by download order,
         * so a location with order -1 is listed before one with order 16.
         */
        public void setFilePathsFromFiles() {
            ArrayList<String> keyList = new ArrayList<>(this.files.keySet());
            // sort the keys
            keyList.sort(new SortByDownloadStatusAndName());
            this.filePaths = new String[keyList.size()];
            this.filePaths = keyList.toArray(this.filePaths);
        }

        /**
         * Sorts in ascending download order. ArrayList.sort is stable, so ties keep the HashMap
         * key order, which is not defined.
         */
        class SortByDownloadStatusAndName implements Comparator<String> {
            @Override
            public int compare(String file1, String file2) {
                SkySafariDataLocation loc1 = Adapter.this.files.get(file1);
                SkySafariDataLocation loc2 = Adapter.this.files.get(file2);
                return loc1.getDownloadOrder() - loc2.getDownloadOrder();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.skysafaridatadownload, container, false);

        installCustomTitle(getString(R.string.assetupdater_downloadingdata));

        mainList = mainView.findViewById(R.id.equipmentSettingsList_mainList);

        pauseBtn = mainView.findViewById(R.id.skySafariDataDownload_pauseBtn);
        resumeBtn = mainView.findViewById(R.id.skySafariDataDownload_resumeBtn);
        pauseBtn.setOnClickListener(this);
        resumeBtn.setOnClickListener(this);
        // Both buttons start from the download state: while assets are downloading, pause is shown
        // and resume is hidden, and otherwise the reverse.
        pauseBtn.setVisibility(SkySafariData.getInstance().isDownloadingAssets() ? View.VISIBLE : View.GONE);
        resumeBtn.setVisibility(SkySafariData.getInstance().isDownloadingAssets() ? View.GONE : View.VISIBLE);

        mainList = mainView.findViewById(R.id.skySafariDataDownload_mainList);
        LinearLayoutManager layoutMgr = new LinearLayoutManager(getActivity());
        mainList.setLayoutManager(layoutMgr);
        this.adapter =  new Adapter();
        // RecyclerView does not allow stable ids to be switched once an adapter has observers, so
        // this must come before setAdapter.
        this.adapter.setHasStableIds(true);
        mainList.setAdapter(this.adapter);

        return mainView;
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter unregisters it from the download singleton, so no progress
        // callbacks reach views that are being destroyed.
        if (mainList != null) mainList.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
