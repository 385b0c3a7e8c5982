/*
 * Shows the connected scope's model, software version, update channel and automatic-update
 * setting, and lets the user start a software update. On resume it registers for module 20
 * responses and notifications and sends requests for each of these values. The replies arrive in
 * onOriginMessage, which redraws through updateUI. updateUI reads every value from OriginApi
 * caches, never from the message payload, so it can run at any point after onCreateView. The
 * cached update status (0 downloading, 1 installing) drives the swipe spinner, the status text and
 * whether the action button is enabled.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;
import com.norvelin.skysafari.scope.ScopeType;

/**
 * Serves as the click listener for the switch, button and notes row, and as the message listener
 * between onResume and onPause.
 */
public class ScopeOriginVersionFragment extends CustomTitleFragment implements Constants, View.OnClickListener,
		Origin.OnMessageListener {

	// Origin keys
	public static final String ORIGIN_DEVICES_KEY = "SystemGetVersionDevices";
	/**
	 * Read in updateUI as the fallback model text from default shared preferences when no model
	 * reply is cached.
	 */
	public static final String ORIGIN_MODEL_KEY = "SystemGetModelValue";
	/**
	 * Read in updateUI as the fallback version text when no version reply is cached.
	 */
	public static final String ORIGIN_VERSION_KEY = "SystemGetVersionVersion";

	// User interface components
	private SSButton actionButton;
	/**
	 * Its checked state is reset from the cached automatic-updates flag in onCreateView and on
	 * every updateUI.
	 */
	private MaterialSwitch automaticUpdatesSwitch;
	/**
	 * Null until onCreateView runs, which is why showRefreshControl and hideRefreshControl check
	 * it first.
	 */
	private SwipeRefreshLayout refreshControl;
	private SecondarySettingsView showNotesRow;

	/**
	 * Software download progress
	 *
	 * @return boolean
	 */
	public static boolean isOriginDownloadingAnUpdate() {
		// Without an open connection the cached status is not consulted, so a disconnected scope
		// never counts as downloading.
		if (!Telescope.isTelescopeOpen()) {
			return false;
		}

		// status 0: downloading
		return 0 == OriginApi.SystemUpdateStatusNotificationPayload.getStatusFromCache();
	}

	/**
	 * Software installation progress
	 *
	 * @return boolean
	 */
	public static boolean isOriginInstallingAnUpdate() {
		if (!Telescope.isTelescopeOpen()) {
			return false;
		}

		Integer percentComplete =
				OriginApi.SystemUpdateStatusNotificationPayload.getPercentCompleteFromCache();

		if (percentComplete != null) {
			percentComplete.intValue();
		}

		// status 1: installing
		return 1 == OriginApi.SystemUpdateStatusNotificationPayload.getStatusFromCache();
	}

	/**
	 * Called when action button is touched
	 */
	void actionButtonTouched() {
		// Does nothing for other scope types or while a download or install is running; both are
		// read from cached status.
		if (Telescope.getTelescopeType() == ScopeType.CELESTRON_ORIGIN_SCOPE &&
				!updateInProgress()) {
			boolean isNewerVersionOfOriginCoreAvailableForUpdate =
					SkySafariAppOrigin.getInstance().isNewerVersionOfOriginCoreAvailableForUpdate();

			new OriginApi.SystemHasUpdateAvailableResponsePayload().initializeFromCache();

			// A null cached value counts the same as false, so a scope whose connectivity is
			// unknown is treated as offline.
			boolean hasInternetConnection = Boolean.TRUE.equals(OriginApi.NetworkHasInternetConnectionResponsePayload.getValueFromCache());

			// If either check fails, no dialog is shown and nothing is sent to the scope.
			if (isNewerVersionOfOriginCoreAvailableForUpdate &&
					hasInternetConnection) {     // Let's get the update...

				String okOption = getString(R.string.scope_origin_version_start_update_now);
				String cancelOption = getString(R.string.generic_app_cancel);

				String title = getString(R.string.scope_origin_version_restart_warning_title);

				String message = String.format(
						getString(R.string.scope_origin_version_restart_warning_msg),
						"Origin",
						SkySafariApp.appName(),
						180);

				Utility.showAlertOKCancel(
						getContext(),
						title,
						message,
						okOption, cancelOption, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int buttonID) {
								// Only the positive button sends the update command; cancelling
								// leaves the scope untouched.
								if (buttonID == DialogInterface.BUTTON_POSITIVE) {
									OriginApi.SystemUpdateCommandPayload update =
											new OriginApi.SystemUpdateCommandPayload();

									// Asks the scope to reboot as part of the update.
									update.setReboot(true);
									update.send();

									// The spinner starts at once; later status notifications call
									// updateRefreshControl, which hides it once the cached status
									// is neither downloading nor installing.
									showRefreshControl();
								}
							}
						});
			}
		}
	}

	/**
	 * Called when automatic updates switch is toggled
	 *
	 * @param aSwitch the automatic updates switch
	 */
	void automaticUpdatesSwitchToggled(MaterialSwitch aSwitch) {
		// When disconnected nothing is sent, and the switch keeps its new position only until the
		// next updateUI resets it from the cache.
		if (Telescope.isTelescopeOpen()) {
			OriginApi.send_SystemSetAutomaticUpdates(aSwitch.isChecked());
		}
	}

	/**
	 * Hides swipe refresh control
	 */
	void hideRefreshControl() {
		if (refreshControl != null) {
			refreshControl.setRefreshing(false);
		}
	}

	@Override
	public void onClick(View aView) {
		// Matches by identity against the views stored in onCreateView, so those fields must be
		// set before any click arrives.
		if (aView == automaticUpdatesSwitch) {
			automaticUpdatesSwitchToggled(automaticUpdatesSwitch);
		} else if (aView == actionButton) {
			actionButtonTouched();
		} else if (aView == showNotesRow) {
			showReleaseNotes();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mainView is stored here and later read by updateUI, so updateUI cannot run before this
		// method.
		mainView = inflater.inflate(R.layout.settings_origin_version, container, false);

		installCustomTitle(getString(R.string.origin_settings_version_updates));

		// switch
		automaticUpdatesSwitch = mainView.findViewById(R.id.origin_settings_version_automatic_switch);
		automaticUpdatesSwitch.setOnClickListener(this);
		// A null cached flag shows the switch as off.
		automaticUpdatesSwitch.setChecked(Boolean.TRUE.equals(OriginApi.SystemGetAutomaticUpdatesResponsePayload.getEnabledFromCache()));

		// button
		actionButton = mainView.findViewById(R.id.origin_settings_version_download_btn);
		actionButton.setOnClickListener(this);

		// refresh control
		refreshControl =  mainView.findViewById(R.id.swipeRefresh);
		// Pull-to-refresh sends a fresh availability request, or reconnects if closed. It then
		// sets the spinner from cached status, so the spinner stops at once unless an update is
		// already running.
		refreshControl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				updateSoftwareUpdateInfoFromScope();
				updateRefreshControl();
			}
		});

		// show release notes
		showNotesRow = mainView.findViewById(R.id.origin_settings_version_notes);
		showNotesRow.setOnClickListener(this);

		// Fills the screen from whatever is already cached, before any reply to the onResume
		// requests arrives.
		updateUI();
		return mainView;
	}

	@Override
	public void onOriginMessage(int messageKind, int module, int command, int errorCode, String errorMessage, String payload) {
		//	Update status notification: refresh, and close when the update has finished
		if (20018 == command) {
			// Status notifications keep the spinner and the progress text in step with the scope.
			updateRefreshControl();
			updateUI();

			// When the install reports status 1 at 100 percent or more, the screen closes itself
			// by clicking the done button.
			if (updateComplete()) {
				doneBtn.callOnClick();
			}
		}

		if (20006 == command) {
			updateUI();
			return;
		}

		if (20007 == command) {
			// Passes the model and version to the app singleton before redrawing.
			SkySafariAppOrigin.getInstance().storeCelestronOriginModelAndVersion();
			updateUI();
			return;
		}

		if (20005 == command) {
			SkySafariAppOrigin.getInstance().storeCelestronOriginModelAndVersion();
			updateUI();
			return;
		}

		if (20013 == command) {
			// This message gets no redraw of its own. Instead it requests the automatic-updates
			// flag again, and the reply to that request triggers the change on screen.
			OriginApi.send_SystemGetAutomaticUpdates();
			return;
		}

		if (20003 == command) {
			updateUI();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Unregisters first so no message can redraw the view while the fragment is paused.
		pauseOriginMessageListening();

		updateRefreshControl();
	}

	@Override
	public void onResume() {
		super.onResume();

		// register for origin messages
		resumeOriginMessageListening();


		// These requests are sent only after registering, so replies that come back quickly are
		// not missed.
		OriginApi.send_SystemGetVersion();
		OriginApi.send_SystemGetUpdateChannel();
		OriginApi.send_SystemGetModel();
		OriginApi.send_SystemHasUpdateAvailable(false, false);
		OriginApi.send_SystemGetAutomaticUpdates();

		updateRefreshControl();
	}

	@Override
	public void pauseOriginMessageListening() {
		// The module number must match the one used in resumeOriginMessageListening, or the
		// listener stays registered.
		SkySafariAppOrigin.getInstance().removeOriginModuleResponseListener(this, 20);
		SkySafariAppOrigin.getInstance().removeOriginModuleNotificationListener(this, 20);
	}

	@Override
	public void resumeOriginMessageListening() {
		SkySafariAppOrigin.getInstance().addOriginModuleResponseListener(this, 20);
		SkySafariAppOrigin.getInstance().addOriginModuleNotificationListener(this, 20);
	}

	/**
	 * Shows swipe refresh control
	 */
	void showRefreshControl() {
		if (refreshControl != null) {
			refreshControl.setRefreshing(true);
		}
	}

	/**
	 * Shows release notes for the Origin update channel to which user has subscribed
	 */
	void showReleaseNotes() {
		// The channel may be null if no reply has been cached. It is passed on unchanged.
		String channel = OriginApi.SystemGetUpdateChannelResponsePayload.getValueFromCache();

		String releaseNotes = SkySafariAppOrigin.getInstance().releaseNotesOfOriginCoreForChannel(channel);
		Utility.showAlert(getActivity(), releaseNotes, null);
	}

	/**
	 * Returns true when update is installed
	 *
	 * @return boolean
	 */
	boolean updateComplete() {
		// A null percentage is treated as 0. For example, status 1 with 100 percent gives true,
		// status 1 with null gives false, and status 0 with 100 gives false.
		Integer percentComplete =
				OriginApi.SystemUpdateStatusNotificationPayload.getPercentCompleteFromCache();

		if (percentComplete == null) {
			percentComplete = 0;
		}

		return 1 == OriginApi.SystemUpdateStatusNotificationPayload.getStatusFromCache() &&
				percentComplete >= 100;
	}

	/**
	 * Returns true while update is in progress
	 *
	 * @return boolean
	 */
	boolean updateInProgress() {
		// Both checks return false when disconnected, so this never blocks the button on a closed
		// connection.
		return isOriginDownloadingAnUpdate() || isOriginInstallingAnUpdate();
	}

	/**
	 * Updates swipe refresh control
	 */
	void updateRefreshControl() {
		if (updateInProgress()) {
			showRefreshControl();
		} else {
			hideRefreshControl();
		}
	}

	/**
	 * Causes app to get latest software information from Origin
	 */
	void updateSoftwareUpdateInfoFromScope() {
		// When the connection is closed it starts a connection instead, and no availability
		// request is sent.
		if (Telescope.isTelescopeOpen()) {
			boolean fSendFalse = false;
			boolean fSyncToScope = false;
			OriginApi.send_SystemHasUpdateAvailable(fSendFalse, fSyncToScope);
		} else {
			SkySafariActivity.scopeControl.connectOrigin();
		}
	}

	/**
	 * Updates UI with current status of Origin
	 */
	void updateUI() {
		// Supplies the stored model and version used when the caches are empty.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		SecondarySettingsView appVers = mainView.findViewById(R.id.origin_settings_version_about_mobileapp);
		if (null != appVers && null != appVers.detailTv) {
			String formatStr = getString(R.string.origin_version);
			String v = String.format(formatStr, SkySafariApp.appName(), "8.0.2.0");
			appVers.detailTv.setText(v);
		}

		SecondarySettingsView model = mainView.findViewById(R.id.origin_settings_version_model);
		if (null != model && null != model.detailTv) {
			String value = OriginApi.SystemGetModelResponsePayload.getValueFromCache();
			// Falls back from the cache to the stored preference, then to the generic unknown
			// string.
			if (null == value) {
				value = prefs.getString(ORIGIN_MODEL_KEY, getString(R.string.origin_unknown));
			}
			model.detailTv.setText(value);
		}

		SecondarySettingsView version = mainView.findViewById(R.id.origin_settings_version_version);
		if (null != version && null != version.detailTv) {
			String value = OriginApi.SystemGetVersionResponsePayload.getNumberFromCache();
			if (null == value) {
				value = prefs.getString(ORIGIN_VERSION_KEY, getString(R.string.origin_unknown));
			}

			// Newlines are replaced with spaces so the version fits on one line; for example
			// "1.2\nbeta" is shown as "1.2 beta".
			value = value.replace('\n', ' ');
			version.detailTv.setText(value);
		}

		SecondarySettingsView channel = mainView.findViewById(R.id.origin_settings_version_channel);
		if (null != channel && null != channel.detailTv) {
			String storedChannelValue = OriginApi.SystemGetUpdateChannelResponsePayload.getValueFromCache();
			// A null or empty cached channel is shown as "stable".
			if (storedChannelValue != null && storedChannelValue.length() > 0) {
				channel.detailTv.setText(storedChannelValue);
			} else {
				channel.detailTv.setText("stable");
			}
		}

		//	Get values from cache
		automaticUpdatesSwitch.setChecked(Boolean.TRUE.equals(OriginApi.SystemGetAutomaticUpdatesResponsePayload.getEnabledFromCache()));

		// Called before the availability, status and progress values below are read.
		new OriginApi.SystemHasUpdateAvailableResponsePayload().initializeFromCache();

		boolean isNewerVersionOfOriginCoreAvailableForUpdate = SkySafariAppOrigin.getInstance().isNewerVersionOfOriginCoreAvailableForUpdate();
		boolean originIsDownloadingAnUpdate = isOriginDownloadingAnUpdate();
		boolean originIsInstallingAnUpdate = isOriginInstallingAnUpdate();
		Integer percentComplete = OriginApi.SystemUpdateStatusNotificationPayload.getPercentCompleteFromCache();
		Boolean hasInternetConnection = OriginApi.NetworkHasInternetConnectionResponsePayload.getValueFromCache();

		SecondarySettingsView softwareStatus = mainView.findViewById(R.id.origin_settings_version_status);
		if (null != softwareStatus && null != softwareStatus.detailTv) {
			// Starts with the not-connected text, which is replaced only while the connection is
			// open.
			softwareStatus.detailTv.setText(R.string.generic_app_notconnected);

			if (Telescope.isTelescopeOpen()) {
				if (Boolean.TRUE.equals(hasInternetConnection)) {
					if (originIsDownloadingAnUpdate) {
						// A percentage of 0 or null shows the plain downloading text. A value such
						// as 42 is formatted into the progress string instead.
						if (percentComplete != null && percentComplete.intValue() > 0) {
							String downloadingProgressFormat = getString(R.string.origin_settings_version_status_downloadingupdate_pct);
							String downloadingProgress = String.format(downloadingProgressFormat, percentComplete);
							softwareStatus.detailTv.setText(downloadingProgress);
						} else {
							softwareStatus.detailTv.setText(R.string.origin_settings_version_status_downloadingupdate);
						}
					} else if (originIsInstallingAnUpdate) {
						if (percentComplete != null && percentComplete.intValue() > 0) {
							String installingProgressFormat = getString(R.string.origin_settings_version_status_installingupdate_pct);
							String installingProgress = String.format(installingProgressFormat, percentComplete);
							softwareStatus.detailTv.setText(installingProgress);
						} else {
							softwareStatus.detailTv.setText(R.string.origin_settings_version_status_installingupdate);
						}
					} else {
						// When no remote version is known, the generic latest-version string takes
						// its place in the message.
						if (isNewerVersionOfOriginCoreAvailableForUpdate) {
							String remoteVersionOfOriginCoreAvailableForUserChosenChannel =
									SkySafariAppOrigin.getInstance().remoteVersionOfOriginCoreAvailableForUserChosenChannel();
							if (remoteVersionOfOriginCoreAvailableForUserChosenChannel == null) {
								remoteVersionOfOriginCoreAvailableForUserChosenChannel =
										getString(R.string.origin_version_latest_version);
							}
							String availableFormat = getString(R.string.origin_settings_version_status_updateavailable);
							String availableMsg = String.format(availableFormat, remoteVersionOfOriginCoreAvailableForUserChosenChannel);
							softwareStatus.detailTv.setText(availableMsg);
						} else {
							softwareStatus.detailTv.setText(R.string.origin_settings_version_status_uptodate);
						}
					}
				} else {
					softwareStatus.detailTv.setText(R.string.origin_settings_version_status_nointernetconnection);
				}
			}
		}


		// The button is enabled only when connected, idle, known to be online, and a newer
		// version exists.
		if (!Telescope.isTelescopeOpen()) {
			actionButton.setText(R.string.generic_app_notconnected);
			actionButton.setEnabled(false);
		} else {
			// The checks run in priority order, so a running download or install hides the
			// no-internet text even when the scope is offline.
			if (originIsDownloadingAnUpdate) {
				actionButton.setText(R.string.origin_settings_version_status_downloadingupdate);
				actionButton.setEnabled(false);
			} else if (originIsInstallingAnUpdate) {
				actionButton.setText(R.string.origin_settings_version_status_installingupdate);
				actionButton.setEnabled(false);
			} else if (!Boolean.TRUE.equals(hasInternetConnection)) {
				actionButton.setText(R.string.origin_settings_version_status_nointernetconnection);
				actionButton.setEnabled(false);
			} else if (isNewerVersionOfOriginCoreAvailableForUpdate) {
				actionButton.setText(R.string.origin_settings_version_download_btn);
				actionButton.setEnabled(true);
			} else {
				actionButton.setText(R.string.origin_settings_version_noupdatesavailable_btn);
				actionButton.setEnabled(false);
			}
		}
	}
}
