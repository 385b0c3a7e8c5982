/*
 * Lists the image directories stored on a connected Origin telescope and lets the user copy them
 * to a flash drive, fetch a stacked master, or delete them. Requests go out through OriginApi send
 * calls. Responses and notifications come back through onOriginMessage, which reloads cached
 * payloads into the ImageDirectoryAdaptor and the status labels. Message listening runs only
 * between onResume and onPause, and the telescope connection callbacks refresh the same views.
 * Tapping a row opens RemoteImageDirectorySelectionMenu, which calls back into this fragment for
 * the chosen action, and the swipe-refresh spinner stays visible while a request or transfer is
 * pending.
 */
package com.norvelin.skysafari;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;

import java.util.ArrayList;

/**
 * Listens for clicks on its two buttons, for Origin messages from modules 11, 21 and 4, and for
 * telescope connection events.
 */
public class RemoteFilesManagerFragment extends CustomTitleFragment implements Constants,
		View.OnClickListener, Origin.OnMessageListener, TelescopeConnectionListener {

	/**
	 * While a transfer is running, updateSpaceAndStatusLabels relabels the copy-all button as a
	 * cancel button and disables delete-all.
	 */
	SSButton
		flashDriveCopyAllButton,
		deleteAllButton;

	/**
	 * Holds the directory names currently shown; cacheAvailableDirectories replaces its whole
	 * array.
	 */
	ImageDirectoryAdaptor imageDirectoryAdaptor;

	SSTextView
		statusLabel,
		instructionsLabel,
		freeDiskSpaceLabel;

	private RecyclerView imageDirectoriesRV;
	private SwipeRefreshLayout refreshControl;

	/**
	 * Reads the directory list from the OriginApi cache rather than asking the scope, and drops
	 * null and empty names so no blank row appears. For example, a cached list of "A", "", null,
	 * "B" becomes "A", "B". With the telescope closed, the list is set to null, which getItemCount
	 * turns into zero rows. Callers must call notifyDataSetChanged afterwards for the RecyclerView
	 * to redraw.
	 */
	void cacheAvailableDirectories() {
		if (Telescope.isTelescopeOpen()) {
			String result[] = OriginApi.ImageServerGetListOfAvailableDirectoriesResponsePayload.getDirectoryListFromCache();
			if (result != null) {
				ArrayList<String> clean_names = new ArrayList<String>();
				for (String str : result) {
					if (str != null && str.length() > 0) {
						clean_names.add(str);
					}
				}
				result = clean_names.toArray(new String[0]);
			}
			imageDirectoryAdaptor.setRemoteImageDirectories(result);
		} else {
			imageDirectoryAdaptor.setRemoteImageDirectories(null);
		}
	}

	void cacheAvailableOrphanImages() {
		if (Telescope.isTelescopeOpen()) {
			OriginApi.ImageServerGetAvailableStackedMastersResponsePayload.getAvailableStackedMastersFromCache();
		}
	}

    /**
     * Finds the views and wires the listeners, and creates the adapter before the first
     * updateDirectoriesFromScope so that cached names have a place to land.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.remote_files_management, container, false);

		installCustomTitle(getString(R.string.origin_settings_manage_files));

		flashDriveCopyAllButton = (SSButton) mainView.findViewById(R.id.remoteFilesManagement_copyAllToUSB);
		flashDriveCopyAllButton.setOnClickListener(this);

		deleteAllButton = (SSButton) mainView.findViewById(R.id.remoteFilesManagement_deleteAllImageDirectories);
		deleteAllButton.setOnClickListener(this);

		instructionsLabel = (SSTextView) mainView.findViewById(R.id.remoteFilesManagement_desc);
		statusLabel = (SSTextView) mainView.findViewById(R.id.remoteFilesManagement_statusValue);
		freeDiskSpaceLabel = (SSTextView) mainView.findViewById(R.id.remoteFilesManagement_freeDiskSpaceValue);

		// Refresh control
		refreshControl = (SwipeRefreshLayout) mainView.findViewById(R.id.swipeRefresh);
		refreshControl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// With no open telescope, no response will arrive to stop the spinner, so it is
				// stopped here; updateDirectoriesFromScope then does nothing.
				if (!Telescope.isTelescopeOpen()) {
					refreshControl.setRefreshing(false);
				}
				updateDirectoriesFromScope();
			}
		});

		// setup list view
		imageDirectoriesRV = (RecyclerView) mainView.findViewById(R.id.remoteFilesManagement_imageDirectoriesRV);
		imageDirectoryAdaptor = new ImageDirectoryAdaptor();
		imageDirectoriesRV.setAdapter(imageDirectoryAdaptor);
		imageDirectoriesRV.setLayoutManager(new LinearLayoutManager(getActivity()));

		updateDirectoriesFromScope();

        return mainView;
    }

	/**
	 * A tap during a transfer halts tasks instead of starting another copy, which matches the
	 * cancel label the button shows at that time. Otherwise the copy is sent only when the cached
	 * Origin state is IDLE and the telescope is open.
	 */
	void copyAllDirectoriesTouched() {
		if (currentlyTransferringFiles()) {
			OriginApi.send_TaskControllerHaltTasks();
			return;
		}

		if (Origin.stateEnumFromCache() != Origin.StateEnum.IDLE) {
			String title = getString(R.string.origin_is_busy_title);
			String message = getString(R.string.this_feature_can_only_be_used_while_origin_is_idle);
			Utility.showAlert(SkySafariActivity.currentInstance, title, message, null);
			return;
		}

		if (Telescope.isTelescopeOpen()) {
			OriginApi.send_TaskControllerCopyAllDirectoriesToFlashDrive();
		}

	}

	/**
	 * Ignores null or empty names, and sends nothing while the telescope is closed.
	 */
	void copyDirectoryToFlashDrive(String name) {
		if (name == null || name.length() == 0) {
			return;
		}

		if (Telescope.isTelescopeOpen()) {
			OriginApi.send_TaskControllerCopyDirectoryToFlashDrive(name);
		}

	}

	/**
	 * True only when the cached percentage is strictly between 0 and 100. A value of 42 gives
	 * true, while 0, 100 and null all give false.
	 */
	boolean currentlyTransferringFiles() {
		new OriginApi.TaskControllerFileTransferStatusNotificationPayload();
		Integer percent_complete = OriginApi.TaskControllerFileTransferStatusNotificationPayload.getPercentageCompleteFromCache();
		return percent_complete != null && percent_complete > 0 && percent_complete < 100;
	}

	/**
	 * Refused with an alert unless the cached state is IDLE. After confirmation, the spinner is
	 * shown, the delete is sent, and the list is requested again after 500 ms; a later list
	 * response stops the spinner.
	 */
	void deleteAllDirectoriesTouched() {
		if (Origin.stateEnumFromCache() != Origin.StateEnum.IDLE) {
			String title = getString(R.string.origin_is_busy_title);
			String message = getString(R.string.this_feature_can_only_be_used_while_origin_is_idle);
			Utility.showAlert(SkySafariActivity.currentInstance, title, message, null);
			return;
		}

		if (Telescope.isTelescopeOpen()) {
			String title = getString(R.string.origin_files_are_you_sure_you_want_to_delete_all_images_data_from_s, "Origin");
            String message = "This action is highly destructive and cannot be undone.";
			Utility.showAlertOKCancel(SkySafariActivity.currentInstance, title, message, getString(R.string.generic_app_cancel),
                    getString(R.string.generic_app_delete), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The delete runs on BUTTON_NEGATIVE here, with the labels passed cancel first
					// and delete second. deleteDirectoryWithConfirmation passes them the other way
					// round and tests BUTTON_POSITIVE.
					if (which == DialogInterface.BUTTON_NEGATIVE) {
						showRefreshControl();
						OriginApi.send_ImageServerDeleteAllImageDirectories();
						Utility.runAfterDelay(new Runnable() {
							@Override public void run() {
								updateDirectoriesFromScope();
							}
						}, 500);
					}
				}
			});
		}

	}

	/**
	 * dirName is final because the dialog listener captures it. The list is requested again 200 ms
	 * after the delete is sent, so the removed row drops out once the list response refreshes the
	 * adapter.
	 */
	void deleteDirectoryWithConfirmation(final String dirName) {
		if (dirName == null || dirName.length() == 0) {
			return;
		}
		if (Telescope.isTelescopeOpen()) {
            String title = String.format(getString(R.string.remote_file_manager_confirm_delete_title), dirName);
            String message = getString(R.string.remote_file_manager_confirm_delete_message);
			Utility.showAlertOKCancel(SkySafariActivity.currentInstance, title, message,
                    getString(R.string.generic_app_delete), getString(R.string.generic_app_cancel),
                    new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						OriginApi.send_ImageServerDeleteImageDirectory(dirName);
						showRefreshControl();
						Utility.runAfterDelay(new Runnable() {
							@Override public void run() {
								updateDirectoriesFromScope();
							}
						}, 200);
					}
				}
			});
		}
	}

	/**
	 * Only sends the request; onOriginMessage shows an alert when a 11006 response reports that
	 * the file does not exist.
	 */
	void getStackedMasterFromDirectory(String name) {
		if (name == null || name.length() == 0) {
			return;
		}
		if (Telescope.isTelescopeOpen()) {
			OriginApi.send_ImageServerGetStackedMasterFromDirectory(name);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == flashDriveCopyAllButton) {
			copyAllDirectoriesTouched();
		} else if (view == deleteAllButton) {
			deleteAllDirectoriesTouched();
		}
	}

	/**
	 * Dispatches on kind, module and command. 0x15 and 0x0B are 21 and 11, the modules registered
	 * in resumeOriginMessageListening; module 4 is registered for notifications only. Responses
	 * that deliver a directory list reload it from cache, notify the adapter and stop the spinner.
	 */
	public void onOriginMessage(int messageKind, int module, int command, int errorCode, String errorMessage, String json_payload) {
		// messageKind 1: notification, messageKind 2: response
		if (messageKind == SkySafariAppOrigin.ORIGIN_MESSAGE_NOTIFICATION) {
			if (module == 0x15) {
				if (command == 21009) {
					updateSpaceAndStatusLabels();
				} else if (command == 21032) {
					// The spinner is stopped before the list is requested again, and the next list
					// response stops it anyway.
					refreshControl.setRefreshing(false);
					updateDirectoriesFromScope();
                }
			} else if (module == 0x0B) {
				if (command == 11000) {
					// Reloads orphan images before asking for a fresh list.
					cacheAvailableOrphanImages();
					updateDirectoriesFromScope();
				}
			} else if (module == 4) {
				// Any module 4 notification refreshes the labels, whatever its command.
				updateSpaceAndStatusLabels();
			}
		} else if (messageKind == SkySafariAppOrigin.ORIGIN_MESSAGE_RESPONSE) {
			if (module == 0x0B) {
				// Commands 11008, 11007 and 11002 are handled identically.
				if (command == 11008) {
					cacheAvailableDirectories();
					imageDirectoryAdaptor.notifyDataSetChanged();
					imageDirectoriesRV.requestLayout();
					refreshControl.setRefreshing(false);
				} else if (command == 11007) {
					cacheAvailableDirectories();
					imageDirectoryAdaptor.notifyDataSetChanged();
					imageDirectoriesRV.requestLayout();
					refreshControl.setRefreshing(false);
				} else if (command == 11002) {
					cacheAvailableDirectories();
					imageDirectoryAdaptor.notifyDataSetChanged();
					imageDirectoriesRV.requestLayout();
					refreshControl.setRefreshing(false);
				} else if (command == 11006) {
					// This is the only branch that parses json_payload; every other branch reads
					// from caches.
					OriginApi.ImageServerGetStackedMasterFromDirectoryResponsePayload payload = new OriginApi.ImageServerGetStackedMasterFromDirectoryResponsePayload(json_payload);
					boolean file_exists = payload.getFileExists();
					if (!file_exists) {
						String text = getString(R.string.origin_files_final_stacked_master_does_not_exist_cannot_download);
						Utility.showAlert(SkySafariActivity.currentInstance, text, null);
					}
				}
			} else if (module == 0x15) {
				if (command == 21007) {
					updateSpaceAndStatusLabels();
				} else if (command == 21008) {
					updateSpaceAndStatusLabels();
				} else if (command == 21012) {
					// Calls Origin.clearCachedState with 21009, the same number as the
					// notification handled above, before rebuilding the labels.
					Origin.clearCachedState(21009);
					updateSpaceAndStatusLabels();
					refreshControl.setRefreshing(false);
				}
			}

		}
	}

	/**
	 * Removes both listeners so that no callbacks reach the views while paused. The removals match
	 * the additions in onResume, module for module.
	 */
	@Override
	public void onPause() {
		super.onPause();

		SkySafariActivity.scopeControl.removeTelescopeConnectionListener(this);
		pauseOriginMessageListening();

	}

	/**
	 * Shows the cached list at once. If connected, it then asks the scope for fresh directories,
	 * orphan images and disk status, and those replies arrive through onOriginMessage. The labels
	 * are drawn from cache before any reply arrives.
	 */
	@Override
	public void onResume() {
		super.onResume();

		SkySafariActivity.scopeControl.addTelescopeConnectionListener(this);
		resumeOriginMessageListening();

		cacheAvailableDirectories();
		imageDirectoryAdaptor.notifyDataSetChanged();
		imageDirectoriesRV.requestLayout();

		if (Telescope.isTelescopeOpen()) {
			OriginApi.send_ImageServerGetListOfAvailableDirectories();
			cacheAvailableOrphanImages();
			SkySafariActivity.originController.queryForOrphanedImages();
			OriginApi.send_DiskGetStatus();
		}

		updateSpaceAndStatusLabels();
		OriginApi.send_DiskGetStatus();

	}

	@Override
	public void pauseOriginMessageListening() {
		// Modules 11, 21 and 4 match the branches in onOriginMessage, and module 4 has no response
		// listener, here or in the matching add calls.
		SkySafariAppOrigin.getInstance().removeOriginModuleNotificationListener(RemoteFilesManagerFragment.this, 11);
		SkySafariAppOrigin.getInstance().removeOriginModuleResponseListener(RemoteFilesManagerFragment.this, 11);
		SkySafariAppOrigin.getInstance().removeOriginModuleNotificationListener(RemoteFilesManagerFragment.this, 21);
		SkySafariAppOrigin.getInstance().removeOriginModuleResponseListener(RemoteFilesManagerFragment.this, 21);
		SkySafariAppOrigin.getInstance().removeOriginModuleNotificationListener(RemoteFilesManagerFragment.this, 4);
	}
	@Override
	public void resumeOriginMessageListening() {
		SkySafariAppOrigin.getInstance().addOriginModuleNotificationListener(RemoteFilesManagerFragment.this, 11);
		SkySafariAppOrigin.getInstance().addOriginModuleResponseListener(RemoteFilesManagerFragment.this, 11);
		SkySafariAppOrigin.getInstance().addOriginModuleNotificationListener(RemoteFilesManagerFragment.this, 21);
		SkySafariAppOrigin.getInstance().addOriginModuleResponseListener(RemoteFilesManagerFragment.this, 21);
		SkySafariAppOrigin.getInstance().addOriginModuleNotificationListener(RemoteFilesManagerFragment.this, 4);
	}

	void showRefreshControl() {
		refreshControl.setRefreshing(true);
	}

	/**
	 * Stops the spinner that telescopeConnectionOpening started, then requests the same data that
	 * onResume requests.
	 */
	public void telescopeConnectionOpened() {
		refreshControl.setRefreshing(false);
		cacheAvailableDirectories();
		OriginApi.send_ImageServerGetListOfAvailableDirectories();
		cacheAvailableOrphanImages();
		SkySafariActivity.originController.queryForOrphanedImages();
		updateSpaceAndStatusLabels();
		OriginApi.send_DiskGetStatus();

		imageDirectoryAdaptor.notifyDataSetChanged();
		imageDirectoriesRV.requestLayout();

	}

	/**
	 * After a close or a failure the telescope is not open, so cacheAvailableDirectories clears
	 * the list and the adapter redraws with zero rows.
	 */
	public void telescopeConnectionClosed(boolean b) {
		cacheAvailableDirectories();
		updateSpaceAndStatusLabels();
		refreshControl.setRefreshing(false);
		imageDirectoryAdaptor.notifyDataSetChanged();
		imageDirectoriesRV.requestLayout();
	}

	public void telescopeConnectionFailedWithError(int i) {
		cacheAvailableDirectories();
		updateSpaceAndStatusLabels();
		refreshControl.setRefreshing(false);
		imageDirectoryAdaptor.notifyDataSetChanged();
		imageDirectoriesRV.requestLayout();
	}

	/**
	 * The spinner stays on until the opened, closed or failed callback stops it.
	 */
	public void telescopeConnectionOpening() {
		showRefreshControl();
	}

	/**
	 * Shows whatever the cache holds right away, then sends a request whose response refreshes the
	 * adapter. Does nothing when the telescope is closed, and leaves any running spinner to the
	 * caller.
	 */
	void updateDirectoriesFromScope() {
		if (Telescope.isTelescopeOpen()) {
			cacheAvailableDirectories();
			OriginApi.send_ImageServerGetListOfAvailableDirectories();
		}
	}

	/**
	 * Rebuilds the status text, the free-space text and the button states from cached payloads
	 * only; it sends nothing to the scope.
	 */
	void updateSpaceAndStatusLabels() {
		// update the status message
        String copy_all_button_text = getString(R.string.copy_all_to_usb);
        new OriginApi.TaskControllerFileTransferStatusNotificationPayload().initializeFromCache();
		Integer percent_complete = OriginApi.TaskControllerFileTransferStatusNotificationPayload.getPercentageCompleteFromCache();
        boolean currently_transferring_files = false;
		int percent_complete_value;
		// With no cached percentage the value is treated as 100, so no transfer is shown. Only 1
		// through 99 counts as transferring here. For example, 50 shows the copying text at 50%
		// and turns the copy-all button into a cancel button.
		if (percent_complete != null) {
            percent_complete_value = percent_complete;
            if ((percent_complete_value > 0) && (percent_complete_value < 100)) {
                currently_transferring_files = true;
            }
		} else {
			percent_complete_value = 100;
		}
		// Level 1 selects the low-space text; every other level shows the OK text.
		int disk_fullness_level = OriginApi.DiskGetStatusResponseNotificationPayload.getLevelFromCache();
        String status_text;
		if (currently_transferring_files) {
            status_text = String.format(getString(R.string.remote_file_manager_file_copying_percent), percent_complete_value);
			copy_all_button_text = getString(R.string.cancel_file_copy);
		} else {
			// level 1: disk space is low
			if (disk_fullness_level == 1) {
				status_text = getString(R.string.remote_file_manager_disk_space_low);
			} else {
				status_text = getString(R.string.remote_file_manager_disk_space_ok);
			}
		}
		statusLabel.setText(status_text);

		// update the free space
		Double free_bytes = OriginApi.DiskGetStatusResponseNotificationPayload.getFreeBytesFromCache();
        String free_disk_space_text;
		if (free_bytes != null) {
			// Counts decimal gigabytes, so 2,500,000,000 bytes shows as "2.50 GB". With no cached
			// value, the label shows a dash.
			double free_gb = free_bytes / 1000000.0 / 1000.0;
			free_disk_space_text = String.format("%.2f GB", free_gb);
		} else {
			free_disk_space_text = "-";
		}
		freeDiskSpaceLabel.setText(free_disk_space_text);

		// The copy-all button becomes a cancel button while transferring
		flashDriveCopyAllButton.setText(copy_all_button_text);

		// Delete-all is disabled during a transfer, and the spinner follows the same transfer
		// state.
		deleteAllButton.setEnabled(!currently_transferring_files);

		if (currently_transferring_files) {
			showRefreshControl();
		} else {
			refreshControl.setRefreshing(false);
		}
	}


	/**
	 * Bottom sheet of actions for one directory. Both setters must be called before show, because
	 * onViewCreated reads the directory name and handleMenuItem calls into the fragment.
	 */
	public static class RemoteImageDirectorySelectionMenu extends SSBottomSheetDialogFragment implements View.OnClickListener {
		public static final String TAG = "RemoteImageDirectorySelectionMenu";
		String remoteImageDirectory;
		RemoteFilesManagerFragment filesManagerFragment;

		/**
		 * Ids that match no action, such as the cancel button, only dismiss; onClick dismisses
		 * again afterwards for every tap.
		 */
		void handleMenuItem(int itemId) {
			if (itemId == R.id.remoteImageDirectoryList_deleteImageDirectory) {
				filesManagerFragment.deleteDirectoryWithConfirmation(remoteImageDirectory);
			} else if (itemId == R.id.remoteImageDirectoryList_downloadStackedMaster) {
				filesManagerFragment.getStackedMasterFromDirectory(remoteImageDirectory);
			} else if (itemId == R.id.remoteImageDirectoryList_copyFolderToUSB) {
				filesManagerFragment.copyDirectoryToFlashDrive(remoteImageDirectory);
			} else {
				this.dismiss();
			}
		}

		@Override
		public void onClick(View view) {
			// With no directory set, any tap only dismisses the sheet.
			if (remoteImageDirectory != null) {
				handleMenuItem(view.getId());
			}
			this.dismiss();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = super.onCreateDialog(savedInstanceState);
			Utility.colorizeDialog(dialog);
			return dialog;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.remote_file_manager_list_actions, container, false);
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			// Prime the menu
			TextView title = view.findViewById(R.id.remoteImageDirectoryList_SelectedMenuTitle);
			title.setText(remoteImageDirectory);

			View button = view.findViewById(R.id.remoteImageDirectoryList_deleteImageDirectory);
			button.setOnClickListener(this);

			button = view.findViewById(R.id.remoteImageDirectoryList_downloadStackedMaster);
			button.setOnClickListener(this);

			button = view.findViewById(R.id.remoteImageDirectoryList_copyFolderToUSB);
			button.setOnClickListener(this);

			button = view.findViewById(R.id.cancel_button);
			button.setOnClickListener(this);
		}

		public void setFilesManagerFragment(RemoteFilesManagerFragment fragment) {
			filesManagerFragment = fragment;
		}

		void setRemoteImageDirectory(String dir) {
			remoteImageDirectory = dir;
		}
	}

	/**
	 * An inner class, so row clicks can reach the fragment's getString, getActivity and
	 * currentlyTransferringFiles.
	 */
	public class ImageDirectoryAdaptor extends RecyclerView.Adapter<SSViewHolder> {

		private String remoteImageDirectories[];

		@Override
		public int getItemCount() {
			return remoteImageDirectories != null ? remoteImageDirectories.length : 0;
		}

		@Override
		public void onBindViewHolder(final SSViewHolder holder, int position) {
			// Skips setting the text when the position is past the array, which can happen after
			// the array is replaced but before rebinding.
			if (remoteImageDirectories != null && remoteImageDirectories.length > position) {
				holder.text.setText(remoteImageDirectories[position]);
			}

			// The position is read at tap time instead of captured at bind time, since rows may
			// have moved; a stale or removed position returns without action.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int position = holder.getBindingAdapterPosition();
					if (remoteImageDirectories == null || position < 0 || position >= remoteImageDirectories.length) {
						return;
					}

					// Blocks the menu while Origin is not IDLE or a transfer is in progress, the
					// same conditions the buttons check.
					if (Origin.stateEnumFromCache() != Origin.StateEnum.IDLE ||
							currentlyTransferringFiles()) {
						String title = getString(R.string.origin_is_busy_title);
						String message = getString(R.string.this_feature_can_only_be_used_while_origin_is_idle);
						Utility.showAlert(SkySafariActivity.currentInstance, title, message, null);
						return;
					}

					RemoteImageDirectorySelectionMenu returnMenu = new RemoteImageDirectorySelectionMenu();
					returnMenu.setRemoteImageDirectory(remoteImageDirectories[position]);
					returnMenu.setFilesManagerFragment(RemoteFilesManagerFragment.this);
					// Casts getActivity to FragmentActivity to reach its support fragment manager.
					returnMenu.show(((FragmentActivity) getActivity()).getSupportFragmentManager(),
							RemoteImageDirectorySelectionMenu.TAG);
				}
			});
		}

		@Override
		public SSViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return SSViewHolder.create(parent, R.layout.secondary_settings_row);
		}

		/**
		 * Stores the array reference without notifying the adapter; callers call
		 * notifyDataSetChanged themselves.
		 */
		void setRemoteImageDirectories(String[] remoteImageDirectories) {
			this.remoteImageDirectories = remoteImageDirectories;
		}
	}


}
