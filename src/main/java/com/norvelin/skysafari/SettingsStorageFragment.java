/*
 * Runs the storage settings screen: a cloud-backup checkbox, a list of locally held observing data
 * per type with counts, a manual backup button, and a seek bar for the DSS cache size kept in
 * shared preferences. onCreateView wires the views and reads the stored cache size. onResume
 * registers the fragment with UserData for fetch-finished and load-finished events, and onPause
 * removes it. A backup click sets waitingForBackup: if UserData is idle, backup() runs at once,
 * otherwise handleDataEvent starts it when the fetch finishes. backup() compares the
 * last-synchronized time before and after the server sync to choose between a failure alert and a
 * success toast.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.parse.CountCallback;
import com.parse.ParseException;
import com.norvelin.skysafari.scparse.Equipment;
import com.norvelin.skysafari.scparse.EquipmentSettings;
import com.norvelin.skysafari.scparse.FOVIndicator;
import com.norvelin.skysafari.scparse.ImagingSchedule;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.ObservingSession;
import com.norvelin.skysafari.scparse.ObservingSite;
import com.norvelin.skysafari.scparse.SCParse;
import com.norvelin.skysafari.scparse.SCParseObject;
import com.norvelin.skysafari.scparse.SCParseObjectArrayMgr;
import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.SCParseUserMgr;
import com.norvelin.skysafari.scparse.SavedSettings;
import com.norvelin.skysafari.scparse.SkyObjectImage;
import com.norvelin.skysafari.scparse.SkyObjectObservation;
import com.norvelin.skysafari.scparse.UserClientInfo;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The fragment is its own seek bar, click and user-data listener, so onClick tells the checkbox
 * and the two buttons apart by comparing the view it receives.
 */
public class SettingsStorageFragment extends CustomTitleFragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, UserDataListener {
    private CheckBox backupCB;
    private RecyclerView observingDataRV;
    private ObservingDataAdapter observingDataAdapter;
    private SeekBar dssSeekBar;
    private TextView dssValueLabel;
    private Button backupButton;
    private Button exportButton;
    /**
     * Set when the backup button is pressed and cleared when backup() starts or the fragment
     * pauses; handleDataEvent reads it to start a deferred backup.
     */
    private boolean waitingForBackup;

    /**
     * Set only when the user moves the DSS seek bar, so onPause flushes the cache only after a
     * size change.
     */
    private boolean needCacheFlush;
    /**
     * The seek bar counts in chunks of this size: progress 5 stores a cache size of 50.
     */
    final static int DSS_CACHE_SIZE_CHUNK = 10;
    /**
     * 200 chunks of 10 give a largest stored size of 2000, which is a bar maximum of 200 steps.
     */
    final static int DSS_CACHE_SIZE_MAX = 200 * DSS_CACHE_SIZE_CHUNK;

    /**
     * Set in onCreateView and cleared in onDestroy.
     */
    static private SettingsStorageFragment instance = null;

    /**
     * Turns backup on, shows the activity indicator and asks UserData to load and sync with the
     * server; the callback restores the indicator, server checker, button, date text and list
     * before reporting the outcome.
     */
    private void backup() {
        waitingForBackup = false;
        SkySafariActivity.currentInstance.showActivity(true);
        // Snapshot of the last sync time; the callback compares it to the new value to decide
        // success.
        final long lastUpdatedAtDate = UserData.currentUserData().getDataLastSynchronized();
        // Enable backup...
        SCParse.inst().setUserNotBackingUp(false);
        backupCB.setChecked(true);
        // The server checker is told to ignore during the sync and is switched back in the
        // callback, whatever the outcome.
        SCParse.inst().setParseServerCheckerIgnore(true);
        UserData.currentUserData().loadAndSyncWithServer(true, new CountCallback() {
            @Override
            public void done(int count, ParseException e) {
                SkySafariActivity.currentInstance.showActivity(false);
                SCParse.inst().setParseServerCheckerIgnore(false);
                updateBackupButton();
                updateStorageDateText();
                // Counts per type may have changed after the sync, so the list is rebound and laid
                // out again.
                observingDataAdapter.notifyDataSetChanged();
                observingDataRV.requestLayout();
                long newLastUpdatedAtDate = UserData.currentUserData().getDataLastSynchronized();
                // An unchanged timestamp is reported as a failure even when e is null. The screen
                // may have been left by now, so the strings come from the main activity.
                if (lastUpdatedAtDate == newLastUpdatedAtDate) {
                    Utility.showAlertWithoutButtons(SkySafariActivity.currentInstance, SkySafariActivity.currentInstance.getString(R.string.storage_could_not_backup), SkySafariActivity.currentInstance.getString(R.string.storage_could_not_backup_data_please_check_log_for_details), 5000);
                } else {
                    Toast.makeText(SkySafariActivity.currentInstance, R.string.storage_backup_successful, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Unchecking asks for confirmation: the positive button turns backup off, and the negative
     * button re-checks the box and keeps backup on. Checking turns backup on at once and starts an
     * automatic login.
     */
    private void backupChanged() {
        if (!backupCB.isChecked()) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            SCParse.inst().setUserNotBackingUp(true);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            backupCB.setChecked(true);
                            SCParse.inst().setUserNotBackingUp(false);
                            break;
                    }

                }
            };

            String msg = getString(R.string.setstorage_backupOffMsg);
            SSAlertDialogBuilder builder = new SSAlertDialogBuilder(getActivity());
            builder.setTitle(R.string.setstorage_turnBackupOffAlertTitle);
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.setstorage_turnBackupOff, listener);
            builder.setNegativeButton(R.string.setstorage_keepBackupOn, listener);
            builder.show();
        } else {
            SCParse.inst().setUserNotBackingUp(false);
            SCParseUserMgr.inst().autoLogin();
        }
    }

    /**
     * Builds a new list on each call, so a caller can remove entries, as the adapter does, without
     * affecting other callers. This order sets the order of rows under the list header.
     */
    public static ArrayList<Class<? extends SCParseObject>> parseTypesToSummarize() {
        ArrayList<Class<? extends SCParseObject>> parseTypes = new ArrayList<Class<? extends SCParseObject>>();
        parseTypes.add(Equipment.class);
        parseTypes.add(FOVIndicator.class);
        parseTypes.add(SavedSettings.class);
        parseTypes.add(EquipmentSettings.class);
        parseTypes.add(ObservingList.class);
        parseTypes.add(ObservingSite.class);
        parseTypes.add(ObservingSession.class);
        parseTypes.add(ImagingSchedule.class);
        parseTypes.add(SkyObjectImage.class);
        parseTypes.add(SkyObjectObservation.class);
        return parseTypes;
    }

    /**
     * Hidden in builds that are neither Pro nor Plus. It is disabled while a backup is pending or
     * UserData is loading or cancelling. Label priority: "loading" until data is loaded, then
     * "backing up" while busy, then a wording that depends on whether the current user is opaque.
     */
    private void updateBackupButton() {
        if (!SkySafariApp.SKY_SAFARI_PRO && !SkySafariApp.SKY_SAFARI_PLUS) {
            backupButton.setVisibility(View.GONE);
            return;
        }

        boolean isBusy = waitingForBackup || UserData.currentUserData().isLoading() || UserData.currentUserData().isLoadingCancelling();
        backupButton.setEnabled(!isBusy);
        if (!UserData.currentUserData().isLoaded()) {
            backupButton.setText(R.string.storage_loading);
        } else if (isBusy) {
            backupButton.setText(R.string.storage_backing_up);
        } else if (SCParseUser.currentUser().isOpaque()) {
            backupButton.setText(R.string.backup_observing_data);
        } else {
            backupButton.setText(R.string.backup_observing_data_to_livesky);
        }
    }

    /**
     * The argument is the stored cache size, already multiplied by the chunk size, not the raw bar
     * progress.
     */
    private void updateDSSValueLabel(int newProgress) {
        String cacheSizeString = String.format(getString(R.string.setstorage_cachesize), newProgress);
        dssValueLabel.setText(cacheSizeString);
    }

    /**
     * Shows the last sync time formatted in the default locale, or an unknown string when the time
     * is zero or less. The error color is used only when the last sync is over seven days old and
     * there are dirty objects.
     */
    private void updateStorageDateText() {
        TextView tv = (TextView) mainView.findViewById(R.id.settingsStorage_storageDateValue);
        if (tv != null) {
            long now = (new Date()).getTime();
            long lastTime = UserData.currentUserData().getDataLastSynchronized();
            boolean hasChanges = UserData.currentUserData().isLoaded() && (UserData.currentUserData().countDirtyObjects() > 0);
            // Seven days is 1000 × 60 × 60 × 24 × 7 = 604,800,000 ms. A sync eight days ago falls
            // below now minus that, so it counts as too old.
            boolean tooOld = lastTime < (now - 1000L * 60L * 60L * 24L * 7L);
            if (tooOld && hasChanges) {
                tv.setTextColor(Utility.colorFromAttr(R.attr.colorOnError));
            } else {
                tv.setTextColor(Utility.colorFromAttr(R.attr.colorOnPrimary));
            }

            String lastTimeString;
            if (lastTime > 0) {
                Date lastTimeDate = new Date(lastTime);
                lastTimeString = DateFormat.getDateTimeInstance().format(lastTimeDate);
            } else {
                lastTimeString = SkySafariActivity.currentInstance.getString(R.string.cpp_unknown_284840886);
            }
            tv.setText(lastTimeString);
        }
    }

    /**
     * Only DATA_FETCH_FINISHED refreshes the list and date and starts a pending backup. Every
     * event, including DATA_LOAD_FINISHED, refreshes the button.
     */
    @Override
    public void handleDataEvent(String notificationType) {
        if (notificationType.equals(UserData.DATA_FETCH_FINISHED)) {
            if (waitingForBackup) {
                // Cleared before calling backup() so that a second fetch event cannot start
                // another backup.
                waitingForBackup = false;
                backup();
            }
            observingDataAdapter.notifyDataSetChanged();
            observingDataRV.requestLayout();
            updateStorageDateText();
        }
        updateBackupButton();
    }

    @Override
    public void onClick(View v) {
        if (v == backupCB) {
            backupChanged();
        } else if (v == backupButton) {
            // The pending flag is set before the busy check, so a click made during loading is
            // carried out when handleDataEvent sees the fetch finish.
            waitingForBackup = true;
            updateBackupButton();
            if (!UserData.currentUserData().isLoading() && !UserData.currentUserData().isLoadingCancelling()) {
                backup();
            }
        } else if (v == exportButton) {
            // Asks the system document picker to create a JSON file, offering the given default
            // name.
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.setType("application/json");
            intent.putExtra(Intent.EXTRA_TITLE, "Observing Data.json"); // Default file name
            // The result goes to SkySafariActivity, not this fragment, so its handling must use
            // the same request code, RQS_CREATE_DOCUMENT.
            SkySafariActivity.currentInstance.startActivityForResult(intent, SkySafariActivity.RQS_CREATE_DOCUMENT);

        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle data) {
        // Recorded before anything else and cleared in onDestroy.
        instance = this;
        helpFilename = "Storage.html";
        mainView = inflater.inflate(R.layout.settings_storage, container, false);
        installCustomTitle(getString(R.string.setstorage_title));

        backupCB = (CheckBox) mainView.findViewById(R.id.settingsStorage_backupCB);
        // Origin builds replace the checkbox label, the free-storage message and the cloud storage
        // title with their own strings.
        if (SkySafariApp.CELESTRON_ORIGIN) {
            backupCB.setText(R.string.setstorage_backupToCloudLabel_origin);
            TextView tv = (TextView)mainView.findViewById(R.id.settingsStorage_storageFreeMsg);
            tv.setText(R.string.setstorage_cloudStorageMsg_origin);
            tv = (TextView)mainView.findViewById(R.id.settingsStorage_CloudStorageTitle);
            tv.setText(R.string.setstorage_cloudstorage_origin);
        }
        backupCB.setOnClickListener(this);
        // The box shows the inverse of the not-backing-up flag.
        backupCB.setChecked(!SCParse.inst().getUserNotBackingUp());

        observingDataAdapter = new ObservingDataAdapter();
        observingDataRV = (RecyclerView) mainView.findViewById(R.id.settingsStorage_localDataRecyclerView);
        observingDataRV.setAdapter(observingDataAdapter);
        observingDataRV.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The storage ID and last sync date are filled in only when Parse is in use; a null object
        // id is shown as an empty string.
        if (SCParse.doesParse()) {
            TextView tv = (TextView)mainView.findViewById(R.id.settingsStorage_storageIDValue);
            if (tv != null) {
                String id = SCParseUser.currentUser().getObjectId();
                if (id == null) {
                    id = "";
                }
                tv.setText(id);
            }

            updateStorageDateText();
        }

        backupButton = (Button) mainView.findViewById(R.id.settingsStorage_backupButton);
        backupButton.setOnClickListener(this);
        updateBackupButton();

        exportButton = (Button) mainView.findViewById(R.id.settingsStorage_exportButton);
        exportButton.setOnClickListener(this);
        // The export button's click listener is attached, but the button starts out hidden.
        exportButton.setVisibility(View.GONE);

        // The DSS section is hidden outside Plus and Pro builds, but the seek bar below is still
        // set up and initialised.
        if (!SkySafariApp.SKY_SAFARI_PLUS && !SkySafariApp.SKY_SAFARI_PRO) {
            View dssSection = mainView.findViewById(R.id.settingsStorage_dssSection);
            dssSection.setVisibility(View.GONE);
        }
        dssSeekBar = (SeekBar) mainView.findViewById(R.id.settingsStorage_dssSeekBar);
        dssValueLabel = (TextView) mainView.findViewById(R.id.settingsStorage_dssValueLabel);
        dssSeekBar.setOnSeekBarChangeListener(this);
        // 2000 / 10 gives a bar maximum of 200.
        dssSeekBar.setMax(DSS_CACHE_SIZE_MAX / DSS_CACHE_SIZE_CHUNK);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        // Defaults to 20 when nothing is stored, which puts the bar at 20 / 10 = 2. A stored 25
        // also gives progress 2 by integer division, while the label still shows 25.
        int dssCacheSize = prefs.getInt("DSSCacheSize", 20);
        updateDSSValueLabel(dssCacheSize);
        // setProgress fires onProgressChanged with fromUser false, so it neither rewrites the
        // preference nor sets needCacheFlush.
        dssSeekBar.setProgress(dssCacheSize / DSS_CACHE_SIZE_CHUNK);

        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flush runs only if the size was changed on this screen.
        if (needCacheFlush) {
            Utility.flushDSSCache(true);
        }
        // A pending backup is dropped when the screen pauses, and both listeners added in onResume
        // are removed.
        waitingForBackup = false;
        UserData.currentUserData().removeFetchedDataListenerForKey(this, UserData.DATA_FETCH_FINISHED);
        UserData.currentUserData().removeFetchedDataListenerForKey(this, UserData.DATA_LOAD_FINISHED);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user are saved. commit() writes the new size synchronously, and the
        // label shows the chunked value, e.g. progress 7 gives 70.
        if (fromUser) {
            int newProgress = progress * DSS_CACHE_SIZE_CHUNK;
            updateDSSValueLabel(newProgress);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("DSSCacheSize", newProgress);
            edit.commit();
            needCacheFlush = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        UserData.currentUserData().addFetchedDataListenerForKey(this, UserData.DATA_FETCH_FINISHED);
        UserData.currentUserData().addFetchedDataListenerForKey(this, UserData.DATA_LOAD_FINISHED);
        updateBackupButton();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    //
    //  A RecyclerView adapter for displaying the local storage usage
    public class ObservingDataAdapter extends RecyclerView.Adapter<ObservingDataAdapter.ViewHolder> {

        /**
         * Built on the first getItemCount or bind and kept afterwards, so a type dropped for
         * lacking an object manager is not re-added later.
         */
        private ArrayList<Class<? extends SCParseObject>> availableParseTypes;
        private void initializeAvailableParseTypes() {
            // Filter out data types that have no object manager
            availableParseTypes = parseTypesToSummarize();
            // Walking backwards keeps indices that have not yet been visited valid when an entry
            // is removed.
            for (int i = availableParseTypes.size() - 1; i >= 0; i--) {
                if (UserData.currentUserData().getObjectMgr(availableParseTypes.get(i)) == null) {
                    availableParseTypes.remove(i);
                }
            }
        }
        public ArrayList<Class<? extends SCParseObject>> getAvailableParseTypes() {
            if (availableParseTypes == null) {
                initializeAvailableParseTypes();
            }
            return availableParseTypes;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View v) {
                super(v);
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Zero rows when there is no current UserData; otherwise one header row plus one row
            // per available type.
            if (UserData.currentUserData() == null) {
                return 0;
            } else {
                if (availableParseTypes == null) {
                    initializeAvailableParseTypes();
                }
                return availableParseTypes.size() + 1;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Each position is its own view type, so only position 0 gets the header layout in
            // onCreateViewHolder, and rows are never recycled across positions.
            return position;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            if (position > 0) {
                // Position 0 is the header and is left as inflated; row p shows type p − 1.
                TextView tv = (TextView) holder.itemView.findViewById(R.id.storage_observingDataItemName);
                TextView cnt = (TextView) holder.itemView.findViewById(R.id.storage_observingDataItemCnt);
                Class<? extends SCParseObject> parseType = getAvailableParseTypes().get(position - 1);
                // The UserData name is kept only for a type that matches none of the branches
                // below.
                String displayName = UserData.currentUserData().getDisplayNameForClass(parseType);
                if (parseType == Equipment.class) {
                    displayName = getString(R.string.settings_opt_equipment);
                } else if (parseType == FOVIndicator.class) {
                    displayName = getString(R.string.storage_equipment_connection_presets);
                } else if (parseType == SavedSettings.class) {
                    displayName = getString(R.string.setsaved_title);
                } else if (parseType == EquipmentSettings.class) {
                    displayName = getString(R.string.skysafari_scopePresets);
                } else if (parseType == ObservingList.class) {
                    displayName = getString(R.string.skysafari_observingLists);
                } else if (parseType == ObservingSite.class) {
                    displayName = getString(R.string.skysafari_sites);
                } else if (parseType == ObservingSession.class) {
                    displayName = getString(R.string.skysafari_sessions);
                } else if (parseType == ImagingSchedule.class) {
                    displayName = getString(R.string.imaging_schedules);
                } else if (parseType == SkyObjectImage.class) {
                    displayName = getString(R.string.skysafari_images);
                } else if (parseType == SkyObjectObservation.class) {
                    displayName = getString(R.string.skysafari_observations);
                } else if (parseType == UserClientInfo.class) {
                    displayName = getString(R.string.skysafari_userclientinfo);
                }
                if (tv != null) {
                    tv.setText(displayName);
                }
                if (cnt != null) {
                    SCParseObjectArrayMgr mgr = UserData.currentUserData().getObjectMgr(getAvailableParseTypes().get(position - 1));
                    // "Loading" is shown while the type has no manager or UserData is not yet
                    // loaded.
                    if (mgr == null || !UserData.currentUserData().isLoaded()) {
                        cnt.setText(getString(R.string.storage_loading));
                    } else {
                        ArrayList<? extends SCParseObject> loadedObjects = mgr.getLoadedObjects();
                        int dirtyObjects = mgr.countDirtyObjects();
                        if (loadedObjects != null) {
                            // Shows non-dirty objects over total: 12 loaded objects with 3 dirty
                            // gives "9 / 12".
                            cnt.setText(String.format("%d / %d", loadedObjects.size() - dirtyObjects, loadedObjects.size()));
                        } else {
                            cnt.setText("0/0");
                        }
                    }
                }
            }
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            // create a new view
            View v;

            // Because viewType equals position, only the first row inflates the header layout.
            if (viewType == 0) {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.observing_data_header, parent, false);
            } else {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.observing_data_item, parent, false);
            }
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }
    }
}
