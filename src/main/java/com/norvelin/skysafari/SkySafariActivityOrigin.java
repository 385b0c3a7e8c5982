/*
 * Connects the sky-chart activity to the telescope and keeps the chart's telescope controls in
 * step with its cached state. onCreate looks up the buttons, status views and picture-in-picture
 * panel and registers this object as their click and touch listener. onStart and
 * handleOriginTelescopeConnectionOpened start the connection and register for telescope messages,
 * and onOriginMessage then routes each command to a handler. Nearly every path ends in
 * updateUIForOriginState, which rebuilds the status text, the buttons and the picture-in-picture
 * panel from values the Origin and OriginApi classes cache. Image and list UUIDs that may still
 * need downloading are kept as string sets in the default SharedPreferences; they are queried
 * after connecting and prompted for when the replies arrive.
 */
package com.norvelin.skysafari;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;
import com.norvelin.skysafari.scparse.ImagingSchedule;
import com.norvelin.skysafari.scparse.ImagingScheduleArrayMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the imaging activity half, whose stacked-master fields and handlers are read here. It
 * implements four listener interfaces so that one object can be registered for its own views'
 * clicks and touches, telescope messages and finished file downloads.
 */
public class SkySafariActivityOrigin extends SkySafariActivityImaging implements View.OnClickListener, View.OnTouchListener, Origin.OnFileDownloadedListener, Origin.OnMessageListener {
	private static final String TAG = "SkySafariActivityOrigin";

	public static final String ORIGIN_SHOW_HIGHLIGHTED_OBJECTS = "ShowHighlightedObjects";

	/**
	 * The view fields stay null until onCreate assigns them, and the update methods use them
	 * without checks, so onCreate must run before any of them.
	 */
	CircularProgressIndicator connectionProgressIndicator;
	SSButton cancelInitializationBtn;
	SSButton reInitializeScopeBtn;

	SSButton slewToRADecButton;
	SSButton scopeGoToBtn;
	SSButton slewRateButton;

	SSButton originStatusBtn;
	SSTextView countdownTV;

	RelativeLayout pipRl;
	ImageView originPictureInPictureView;
	SSButton pipDockBtn;
	SSButton pipUndockBtn;
	SSTextView originPictureInPictureLabel;

	/**
	 * Set on the first ACTION_MOVE of a tracked pointer and cleared when that pointer is released.
	 * While it is true, updateOriginPIP leaves the dock and undock buttons as they are.
	 */
	public boolean isPictureInPictureDragging;
	/**
	 * Set only by the dock/undock animation listener, so updateOriginPIP does not show a dock
	 * button halfway through the move.
	 */
	public boolean isPictureInPictureAnimatingMove;

	public int highlightedListRank;

	// **************************************************************
	// handle originRestartCountdownTimer
	// **************************************************************
	private Handler originRestartTimer;
	/**
	 * The repeating one-second countdown step. It is nulled along with originRestartTimer once the
	 * count reaches zero.
	 */
	private Runnable originRestartTask;

	/**
	 * Checked by the runnable before each step, so a task that has already been posted does
	 * nothing once the countdown is over.
	 */
	boolean originRestartTimerRunning;
	/**
	 * Seconds left before the delayed reconnect. Values above zero show the countdown text and the
	 * "restarting in" status, and zero or below hides them.
	 */
	int originRestartSeconds;

	// **************************************************************
	// handle Panning the PIP image
	// **************************************************************
	private ScaleGestureDetector scaleDetector;
	/**
	 * Running pinch zoom of the picture-in-picture image, kept by ScaleListener between 0.1 and
	 * 5.0.
	 */
	private float scaleFactor = 1.f;

	/**
	 * ID of the pointer that went down on the picture-in-picture view. It is reset to
	 * INVALID_POINTER_ID when that pointer is released, so later moves are ignored until the next
	 * ACTION_DOWN.
	 */
	private int pipActivePointerId;
	/**
	 * Raw screen position from the previous event. Each move translates the panel by the
	 * difference from it.
	 */
	private float pipLastTouchX;
	private float pipLastTouchY;
	/**
	 * Raw screen position where the touch began. On release it decides whether the gesture counts
	 * as a tap.
	 */
	private float pipInitialTouchX;
	private float pipInitialTouchY;
	/**
	 * Sentinel pointer ID meaning no drag is being tracked.
	 */
	private final int INVALID_POINTER_ID = -1;

	/**
	 * True after a halt request while the scope is initializing. It turns the cancel button into a
	 * disabled "cancelling" label. A new initialization clears it, and so does any state other
	 * than IDLE or INITIALIZING in updateOriginInitializeButton.
	 */
	public boolean isCancellingInitialization;

	/**
	 * These flags are static, so they hold for the whole process and not just for one activity
	 * instance: the quick start shows once, the calibration alert once, and only one
	 * undownloaded-list dialog at a time.
	 */
	static boolean quickStartAlreadyShown;
	static boolean alreadyShowedNotFactoryCalibratedMessageOnce;
	static boolean suppressWarningAboutUndownloadedImageList;

	/**
	 * Set at connection time when no filter value is cached. The first filter response then checks
	 * for the nebula filter once and clears the flag.
	 */
	boolean checkForNebulaFilterAndWarn;

	@Override
	public void onCreate(SkySafariActivity _skySafariActivity) {
		super.onCreate(_skySafariActivity);

		connectionProgressIndicator = _skySafariActivity.findViewById(R.id.connectionProgressIndicator);
		cancelInitializationBtn = _skySafariActivity.findViewById(R.id.cancelInitializationButton);
		reInitializeScopeBtn = _skySafariActivity.findViewById(R.id.reInitializeButton);

		scopeGoToBtn = _skySafariActivity.findViewById(R.id.scopeGoToButton);
		slewToRADecButton = _skySafariActivity.findViewById(R.id.origin_raDecButton);
		slewRateButton = _skySafariActivity.findViewById(R.id.origin_rateButton);

		originStatusBtn = _skySafariActivity.findViewById(R.id.statusButton);
		countdownTV = _skySafariActivity.findViewById(R.id.countdownTV);

		pipRl = _skySafariActivity.findViewById(R.id.originPIPrl);
		originPictureInPictureView = _skySafariActivity.findViewById(R.id.originPIP);
		originPictureInPictureLabel = _skySafariActivity.findViewById(R.id.originPIP_Label);
		// The picture-in-picture label is fixed to the live-image text here and is not changed by
		// the update methods in this class.
		originPictureInPictureLabel.setText(R.string.origin_pip_label_LIVE);

		pipDockBtn = _skySafariActivity.findViewById(R.id.originPIPDock);
		pipUndockBtn = _skySafariActivity.findViewById(R.id.originPIPUndock);

		// The connection ring starts hidden. updateOriginStatusButton and the start/stop ring
		// methods toggle it later.
		connectionProgressIndicator.setVisibility(View.GONE);

		// **************************************************************
		// set the click listeners
		// **************************************************************
		connectionProgressIndicator.setOnClickListener(this);
		originStatusBtn.setOnClickListener(this);

		cancelInitializationBtn.setOnClickListener(this);
		reInitializeScopeBtn.setOnClickListener(this);

		slewToRADecButton.setOnClickListener(this);
		slewRateButton.setOnClickListener(this);
		scopeGoToBtn.setOnClickListener(this);

		originPictureInPictureView.setOnClickListener(this);

		// **************************************************************
		// Let the ScaleGestureDetector inspect all events.
		// **************************************************************
		scaleDetector = new ScaleGestureDetector(_skySafariActivity, new ScaleListener());
		// The picture-in-picture view has both a click and a touch listener. onTouch consumes
		// every event, so the click only happens through its own performClick call when a release
		// counts as a tap.
		originPictureInPictureView.setOnTouchListener(this);

		pipDockBtn.setOnClickListener(this);
		pipUndockBtn.setOnClickListener(this);
	}

	/**
	 * Refreshes the UI and asks the app for the remote version. Unless a reconnect is already
	 * pending, it may highlight objects and then either show the quick start or, half a second
	 * later, try to connect.
	 */
	public void onStart() {
		updateUIForOriginState();

		SkySafariAppOrigin.getInstance().queryRemoteCelestronOriginVersion();

		if (!SkySafariActivity.scopeControl.reconnectScope) {

			SkyObjectID skyObjectID = SkyChart.getSelectedObjectID();

			// **************************************************************
			// Check to see if we need to highlight the objects
			// **************************************************************
			if (SkyObjectID.isNullSkyObjectID(skyObjectID) || SkyObjectID.isSunSkyObjectID(skyObjectID)) {
				SkySafariActivity.currentInstance.highlightSkyBoxObjectList(true);
			}

			// **************************************************************
			// show Quick Start animation if necessary
			// **************************************************************
			boolean assetsDownloaded = SkySafariData.getInstance().assetsDownloaded();

			if (assetsDownloaded) {
				// When the quick start is shown, no connection attempt is made here.
				boolean shownQuickStartAnimation = showCelestronOriginQuickStart(false);

				if (!shownQuickStartAnimation) {
					// **************************************************************
					// connect to Origin if we are not connected or connecting yet
					// **************************************************************
					Utility.runAfterDelay(new Runnable() {
						@Override
						public void run() {
							if (SkySafariActivity.currentInstance != null) {
								SkySafariActivity.currentInstance.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// It connects only if an activity exists, no telescope is
										// open, no connection or delayed reconnect is in progress,
										// and the location is valid.
										if (SkySafariActivity.currentInstance != null &&
												!Telescope.isTelescopeOpen() &&
												!SkySafariActivity.scopeControl.connectingScope &&
												!SkySafariActivity.scopeControl.delayedOriginReconnect &&
												SkySafariActivity.currentInstance.validLocation) {
											SkySafariActivity.scopeControl.connectOrigin();
										}
									}
								});
							}
						}
					}, 500);
				}
			}

		}
	}

	@Override
	public void onClick(View v) {

		if (v == connectionProgressIndicator) {

		} else if (v == cancelInitializationBtn) {
			originCancelInitializationButtonTapped();
		} else if (v == reInitializeScopeBtn) {
			originReInitializeButtonTapped();

		} else if (v == slewToRADecButton) {
			showGoToRADecButtonTapped();

		} else if (v == slewRateButton) {
			slewRateButtonTapped();

		} else if (v == scopeGoToBtn) {
			slewScopeOrCancelInProgress();

		} else if (v == originStatusBtn) {
			originStatusButtonTapped();

		} else if (v == originPictureInPictureView) {
			originPipTapped();
		} else if (v == pipDockBtn) {
			originPIPCloseButtonTapped();
		} else if (v == pipUndockBtn) {
			originPIPCloseButtonTapped();
		}
	}

	public void originPipTapped() {
		// A tap on the picture-in-picture image opens the full image-capture screen.
		showImaging();
	}

	public void originPipPanned() {
	}

	boolean isOriginConnectedAndInitialized() {
		// A cached ready flag left over from an earlier session is ignored when no telescope is
		// open.
		if (Telescope.isTelescopeOpen()) {
			return Origin.getCachedOriginIsReady();
		} else {
			return false;
		}
	}

	void showImaging() {
		// Each of these show methods pushes a new fragment into mainContentView through
		// CommonFragment.
		OriginImageCaptureFragment imagingFragment = new OriginImageCaptureFragment();
		CommonFragment.addFragment(imagingFragment, R.id.mainContentView);
	}

	void showImagingSchedules() {
		ImagingSchedulesFragment imagingSchedulesFragment = new ImagingSchedulesFragment();
		CommonFragment.addFragment(imagingSchedulesFragment, R.id.mainContentView);
	}

	void showImagingSchedule(ImagingSchedule imagingSchedule) {
		ImagingScheduleFragment imagingScheduleFragment = new ImagingScheduleFragment();
		imagingScheduleFragment.initializeWithImagingSchedule(imagingSchedule);
		CommonFragment.addFragment(imagingScheduleFragment, R.id.mainContentView);
	}

	void showTonightsImagingSchedule() {
		// Builds tonight's schedule and reuses showImagingSchedule to display it.
		ImagingSchedule imagingSchedule = ImagingScheduleFragment.imagingScheduleForTonightView();
		showImagingSchedule(imagingSchedule);
	}

	@Override
	public void resumeOriginMessageListening() {
		SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 20000);
		SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 20018);
		SkySafariAppOrigin.getInstance().addOriginCommandResponseListener(this, 11000);

		SkySafariAppOrigin.getInstance().addOriginModuleResponseListener(this, 8);
		SkySafariAppOrigin.getInstance().addOriginModuleResponseListener(this, 17);
		SkySafariAppOrigin.getInstance().addOriginModuleResponseListener(this, 2);

		SkySafariAppOrigin.getInstance().addOriginModuleNotificationListener(this, 21);
		SkySafariAppOrigin.getInstance().addOriginModuleNotificationListener(this, 11);
		SkySafariAppOrigin.getInstance().addOriginModuleNotificationListener(this, 8);
		SkySafariAppOrigin.getInstance().addOriginModuleNotificationListener(this, 9);
		SkySafariAppOrigin.getInstance().addOriginModuleNotificationListener(this, 4);
	}

	@Override
	public void pauseOriginMessageListening() {
		SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 20000);
		SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 20018);
		SkySafariAppOrigin.getInstance().removeOriginCommandResponseListener(this, 11000);

		SkySafariAppOrigin.getInstance().removeOriginModuleResponseListener(this, 8);
		SkySafariAppOrigin.getInstance().removeOriginModuleResponseListener(this, 17);
		SkySafariAppOrigin.getInstance().removeOriginModuleResponseListener(this, 2);

		SkySafariAppOrigin.getInstance().removeOriginModuleNotificationListener(this, 21);
		SkySafariAppOrigin.getInstance().removeOriginModuleNotificationListener(this, 11);
		SkySafariAppOrigin.getInstance().removeOriginModuleNotificationListener(this, 8);
		SkySafariAppOrigin.getInstance().removeOriginModuleNotificationListener(this, 9);
		SkySafariAppOrigin.getInstance().removeOriginModuleNotificationListener(this, 4);
	}
	// **************************************************************
	// OnOriginMessage interface implementation
	// **************************************************************
	@Override
	public void onOriginMessage(int messageKind, int module, int command, int errorCode, String errorMessage, String payload) {

		// 8021 is tested before the message kind, so it is handled as a notification or a response. This
		// branch never reaches the UI refresh at the end, whether or not the alert is shown.
		if (command == 8021) {
			// The payload is parsed from the JSON string. The alert is shown only when the
			// calibration field is present and false, and handleOriginNotFactoryCalibratedError
			// shows it at most once per process.
			OriginApi.FactoryCalibrationControllerGetStatusResponseNotificationPayload factoryCalibrationControllerGetStatusResponsePayload = new OriginApi.FactoryCalibrationControllerGetStatusResponseNotificationPayload(payload);
			if (factoryCalibrationControllerGetStatusResponsePayload.isIsCalibratedSet()) {
				if (!factoryCalibrationControllerGetStatusResponsePayload.getIsCalibrated()) {
					handleOriginNotFactoryCalibratedError();
					return;
				}
			}
		} else {

			// For notifications, commands 20000, 20018 and 4001 return early and skip the UI refresh
			// below. 21011 and 11012 fall through to it.
			if (messageKind == SkySafariAppOrigin.ORIGIN_MESSAGE_NOTIFICATION) {
				if (command == 20000) {
					handleOriginCriticalErrorWithMessage(payload);
					return;
				}

				if (command == 20018) {
					handleSystemUpdateStatusAndRestartIfNecessary(payload);
					return;
				}

				if (command == 4001) {
					handleOriginDiskSpaceWarningWithMessage(payload);
					return;
				}

				if (command == 21011) {
					// Only the pair INITIALIZING state with COMPLETE stage counts as finished
					// initialization. Any other status update still reaches the UI refresh at the
					// end.
					OriginApi.TaskControllerGetStatusResponseNotificationPayload taskControllerGetStatusResponsePayload = new OriginApi.TaskControllerGetStatusResponseNotificationPayload(payload);
					int unpackaged_TaskController_MainStateEnum = taskControllerGetStatusResponsePayload.getState();
					int unpackaged_TaskController_SubStateEnum = taskControllerGetStatusResponsePayload.getStage();

					if ((unpackaged_TaskController_MainStateEnum == Origin.StateEnum.INITIALIZING) &&
						(unpackaged_TaskController_SubStateEnum == Origin.StageEnum.COMPLETE)) {
						handleOriginInitializationCompleteWithMessage(payload);
					}
				}

				if (command == 11012) {
					// Hands the new-image notification to the handler in the imaging half, which
					// is where the PIP image fields are read from.
					handleNewImageReadyWithMessage(payload);
				}
			}

			else if (messageKind == SkySafariAppOrigin.ORIGIN_MESSAGE_RESPONSE) {
				// Responses are handled only for these command numbers, and each handler reads the
				// value the response left in the OriginApi caches.
				if (command == 11000) {
					// Reply to the request sent by queryForOrphanedImages.
					warnAboutUndownloadedStackedMasterImages();
				} else if (command == 2003) {
					// Reply to send_CameraGetFilter. The nebula check is done only if the
					// connection handler asked for it.
					handleOriginCameraGetFilter();
				} else if (command == 17006) {
					// A null cached password means nothing is stored.
					String wiFiPassword = OriginApi.NetworkGetDirectConnectPasswordResponsePayload.getPasswordFromCache();
					if (wiFiPassword != null) {
						// On the scope's own ad-hoc network, the password is saved under the
						// current SSID. Otherwise it is saved under the product's SSID prefix, so
						// it is on hand when the user later switches to direct connect.
						if (OriginDirectConnectFragment.isConnectedToAdHocWiFi()) {
							// **************************************************************
							// if we are in WiFi.Direct Mode, store the WiFi password
							// **************************************************************
							OriginDirectConnectFragment.storeDirectConnectWiFiPasswordForSSID(Utility.currentNetworkSSID(), wiFiPassword);
						} else {
							// **************************************************************
							// if we are NOT in WiFi.Direct Mode, store the WiFi password
							// so we can switch to WiFi.Direct Mode
							// **************************************************************
							OriginDirectConnectFragment.storeDirectConnectWiFiPasswordForSSID(Origin.ORIGIN_WIFI_FORMAT_PREFIX, wiFiPassword);
						}
					}
				} else if (command == 21010) {

					// Reply to a query from queryForCompletedLists. Without imaging info there is
					// no list UUID to check, so nothing is done.
					OriginApi.TaskControllerGetObservingListInfoResponsePayload taskControllerGetObservingListInfoResponsePayload = new OriginApi.TaskControllerGetObservingListInfoResponsePayload(payload);
					OriginApi.ImagingInfoType imagingInfoType = taskControllerGetObservingListInfoResponsePayload.getImagingInfo();
					if (imagingInfoType != null) {
						int originObservingListStatus = imagingInfoType.getListStatus();
						warnAboutUndownloadedImageList(imagingInfoType.getListUuid(), originObservingListStatus);
					}
				}
			}

			// **************************************************************
			// in case there are changes to the UI, update it
			// **************************************************************
			if (SkySafariActivity.currentInstance != null) {
				// Every notification or response that did not return early ends here, so handlers
				// only change state and leave the redraw to this call.
				SkySafariActivity.currentInstance.updateUIForOriginState();
			}
		}
	}

	// **************************************************************
	// Handle buttons click
	// **************************************************************
	public void originStatusButtonTapped() {
		if (Telescope.isTelescopeOpen()) {
			int originStateEnum = Origin.stateEnumFromCache();
			// **************************************************************
			// check to see if Origin is polar aligning
			// **************************************************************
			if (originStateEnum == Origin.StateEnum.POLAR_ALIGNING) {
				PolarAlignFragment polarAlignFragment = new PolarAlignFragment();
				CommonFragment.addFragment(polarAlignFragment, R.id.mainContentView);
			} else {
				ScopeStatusFragment scopeStatusFragment = new ScopeStatusFragment();
				CommonFragment.addFragment(scopeStatusFragment, R.id.mainContentView);
			}
		} else {
			// **************************************************************
			// check to see if we are waiting to reconnect to Origin
			// **************************************************************
			if (SkySafariActivity.currentInstance != null) {
				// The activity is read once into a local so that every string lookup below uses
				// the same instance even if the static field changes.
				SkySafariActivity currentInstanceRetainBEWARE = SkySafariActivity.currentInstance;
				if (SkySafariActivity.scopeControl != null) {
					if (SkySafariActivity.scopeControl.delayedOriginReconnect) {
						String messageTitle = currentInstanceRetainBEWARE.getString(R.string.originstatus_waiting_to_reconnect);
						String messageBody = currentInstanceRetainBEWARE.getString(R.string.originstatus_waiting_to_reconnect_msg);
						String firstButtonText = currentInstanceRetainBEWARE.getString(R.string.originstatus_attempt_to_connect_btn);
						String secondButtonText = currentInstanceRetainBEWARE.getString(R.string.generic_app_cancel);
						DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									// Only the positive button acts, and it starts the reconnect
									// at once instead of waiting for the delay.
									SkySafariActivity.scopeControl.reconnectOrigin();
								}
							}
						};
						Utility.showAlertOKCancel(SkySafariActivity.currentInstance, messageTitle, messageBody, firstButtonText, secondButtonText, onClickListener);
						return;
					}
				}

				String messageTitle = currentInstanceRetainBEWARE.getString(R.string.originstatus_no_telescope_connection);
				String messageBody = currentInstanceRetainBEWARE.getString(R.string.settings_origin_no_connection);
				String firstButtonText = currentInstanceRetainBEWARE.getString(R.string.generic_app_connect);
				String middleButtonText = currentInstanceRetainBEWARE.getString(R.string.generic_app_cancel);
				String thirdButtonText = currentInstanceRetainBEWARE.getString(R.string.origin_settings_wifi);
				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							// The positive button connects, the neutral button opens the scope
							// Wi-Fi settings, and cancel only dismisses.
							SkySafariActivity.scopeControl.connectOrigin();
						} else if (which == DialogInterface.BUTTON_NEUTRAL) {
							ScopeOriginWifiFragment scopeOriginWifiFragment = new ScopeOriginWifiFragment();
							CommonFragment.addFragment(scopeOriginWifiFragment, R.id.mainContentView);
						}
					}
				};
				Utility.showAlertOKCancelNeutral(SkySafariActivity.currentInstance, messageTitle, messageBody, firstButtonText, middleButtonText, thirdButtonText, onClickListener);
			}
		}
	}

	public void originCancelInitializationButtonTapped() {
		// Acts as a toggle. While the scope is initializing it sends a halt and marks the cancel
		// as in progress; in any other state it clears that mark and starts initialization. The
		// button is refreshed even when no telescope is open.
		if (Telescope.isTelescopeOpen()) {
			int originStateEnum = Origin.stateEnumFromCache();

			if (originStateEnum == Origin.StateEnum.INITIALIZING) {
				OriginApi.send_TaskControllerHaltTasks();
				isCancellingInitialization = true;
			} else {
				isCancellingInitialization = false;
				Telescope.celestronOriginRunInitialization();
			}
		}

		updateOriginInitializeButton();
	}

	public void originReInitializeButtonTapped() {
		// Starts initialization only when one is not already running, so repeated taps do not
		// restart it.
		if (Telescope.isTelescopeOpen()) {
			int originStateEnum = Origin.stateEnumFromCache();

			if (originStateEnum != Origin.StateEnum.INITIALIZING) {
				isCancellingInitialization = false;
				Telescope.celestronOriginRunInitialization();
			}

			updateOriginInitializeButton();
		}
	}

	public void originPIPCloseButtonTapped() {
		dockOrUndockPIP();
	}

	// handle showing or hiding Origin UI elements
	// dependent on state of Origin and app
	void updateOriginInitializeButton() {
		// Chooses the two initialization buttons from the cached state. In IDLE the cancel button
		// is hidden and re-initialize appears only if the scope is not ready. In INITIALIZING only
		// the cancel button shows, disabled as "cancelling" after a halt. Any other state, or no
		// telescope, hides both.
		if (Telescope.isTelescopeOpen()) {
			int originStateEnum = Origin.stateEnumFromCache();

			switch (originStateEnum) {
				case Origin.StateEnum.IDLE:
					cancelInitializationBtn.setVisibility(View.GONE);
					cancelInitializationBtn.setEnabled(false);

					reInitializeScopeBtn.setText(R.string.origin_reinitializescope_btntext);
					reInitializeScopeBtn.setVisibility(Origin.getCachedOriginIsReady() ? View.GONE : View.VISIBLE);
					reInitializeScopeBtn.setEnabled(Origin.getCachedOriginIsReady() ? false : true);

					break;

				case Origin.StateEnum.INITIALIZING:
					if (isCancellingInitialization) {
						cancelInitializationBtn.setText(R.string.origin_cancelling_initialization_btntext);
						cancelInitializationBtn.setEnabled(false);
					} else {
						cancelInitializationBtn.setText(R.string.origin_cancelinitialization_btntext);
						cancelInitializationBtn.setEnabled(true);
					}

					cancelInitializationBtn.setVisibility(View.VISIBLE);

					reInitializeScopeBtn.setVisibility(View.GONE);
					reInitializeScopeBtn.setEnabled(false);
					break;

				default:
					// Leaving INITIALIZING for a state other than IDLE clears the cancelling mark,
					// so the next initialization starts with an enabled cancel button.
					isCancellingInitialization = false;

					reInitializeScopeBtn.setVisibility(View.GONE);
					reInitializeScopeBtn.setEnabled(false);

					cancelInitializationBtn.setVisibility(View.GONE);
					cancelInitializationBtn.setEnabled(false);

					break;
			}
		} else {

			reInitializeScopeBtn.setVisibility(View.GONE);
			reInitializeScopeBtn.setEnabled(false);

			cancelInitializationBtn.setVisibility(View.GONE);
			cancelInitializationBtn.setEnabled(false);
		}
	}

	void showGoToRADecButtonTapped() {
		// Does nothing unless the scope-control panel exists and is visible.
		if ((SkySafariActivity.currentInstance != null) &&
				(SkySafariActivity.currentInstance.scopeControlViewController != null) &&
				SkySafariActivity.currentInstance.scopeControlsVisible()) {
			SkySafariActivity.currentInstance.scopeControlViewController.showMorePanel();
		}
	}

	void slewScopeOrCancelInProgress() {
		// Uses the same slewing-or-centering test as updateOriginScopeGoToButton, so a tap stops
		// the scope whenever the button shows the block icon and slews to the target otherwise.
		if (Telescope.isTelescopeOpen()) {
			// **************************************************************
			// check to see if we should halt the slew
			// **************************************************************
			int originStateEnum = Origin.stateEnumFromCache();
			if (Telescope.isTelescopeSlewing() || (originStateEnum == Origin.StateEnum.CENTERING_TARGET)) {
				Telescope.stopTelescope();
			} else {
				SkySafariActivity.scopeControl.slewScope();
			}
		}
		// Refreshed straight away so the icon changes without waiting for the next state message.
		updateOriginScopeGoToButton();
	}

	void slewRateButtonTapped() {
		// Like the RA/Dec button, this only toggles a panel when the scope controls are showing.
		if ((SkySafariActivity.currentInstance != null) &&
				(SkySafariActivity.currentInstance.scopeControlViewController != null) &&
				SkySafariActivity.currentInstance.scopeControlsVisible()) {
			SkySafariActivity.currentInstance.scopeControlViewController.toggleSlewRatePanel();
		}
	}

	// **************************************************************
	// reCenterOnScopeButtonTapped()
	// **************************************************************
	void reCenterOnScopeButtonTapped() {
		// The chart is locked to the telescope before centering, so it keeps following the scope
		// after this jump.
		SkyChart.setTelescopeLocked(true);
		SkyChart.centerTelescope();

		SkySafariActivity currentInstanceRetainBEWARE = SkySafariActivity.currentInstance;

		if (currentInstanceRetainBEWARE != null) {
			// The activity is told about the new center, and the chart is marked for redraw.
			currentInstanceRetainBEWARE.centerCoordsChanged();
			currentInstanceRetainBEWARE.chartView.setNeedsDisplay();
		}
	}

	// **************************************************************
	// handle Origin State by updating the UI
	// **************************************************************
	@Override
	void updateUIForOriginState() {
		// One read of the cached state drives the status text and every control below. Each
		// refresh rebuilds the whole UI instead of changing only what a message touched.
		int originStateEnum = Origin.stateEnumFromCache();
		String originStatusString = statusStringForOriginStatus(originStateEnum);

		if (SkySafariActivity.currentInstance != null) {
			SkySafariActivity.currentInstance.showOnScreenStatus(originStatusString);
		}

		// The ring is stopped for any known state first. updateOriginStatusButton, called below,
		// may start it again, but only in the UNKNOWN branch.
		if (originStateEnum != Origin.StateEnum.UNKNOWN) {
			stopOriginRingAnimation();
		}

		updateOriginInitializeButton();
		updateOriginStackedImagesBadge();

		updateOriginStatusButton();
		updateOriginPIP();
		updateOriginScopeGoToButton();
	}

	/**
	 * Set the state of the scopeGoToBtn button. This changes the buttons appearance as well as its enabled/disabled state.
	 */
	void updateOriginScopeGoToButton() {
		// Without an activity the drawables cannot be loaded, so the button keeps its previous
		// look.
		if (SkySafariActivity.currentInstance == null) {
			return;
		}

		SkySafariActivity currentInstanceRetainBEWARE = SkySafariActivity.currentInstance;

		// The target icon is the default. It is swapped for the block icon only while the scope is
		// slewing or centering, which is when a tap stops it.
		Drawable drawable = AppCompatResources.getDrawable(currentInstanceRetainBEWARE, R.drawable.origin_location_target);

		if (Telescope.isTelescopeOpen()) {
			scopeGoToBtn.setVisibility(View.VISIBLE);
			scopeGoToBtn.setEnabled(true);

			int originStateEnum = Origin.stateEnumFromCache();

			if (Telescope.isTelescopeSlewing() || (originStateEnum == Origin.StateEnum.CENTERING_TARGET)) {
				drawable = AppCompatResources.getDrawable(currentInstanceRetainBEWARE, R.drawable.origin_block);
			}
		} else {

			// INVISIBLE keeps the button's space in the layout, so nearby buttons do not shift
			// when the telescope disconnects.
			scopeGoToBtn.setVisibility(View.INVISIBLE);
			scopeGoToBtn.setEnabled(false);
		}

		scopeGoToBtn.setIcon(drawable);
	}

	/**
	 * Get the image for the Picture-in-Picture image view.
	 * The current stacked master while imaging if available, the live image otherwise.
	 *
	 * @return PIP image.
	 */
	public Bitmap getImageForPIP() {
		// During IMAGING_OBJECT or IMAGING_LIST, a stacked master that exists is preferred.
		// Otherwise the live image is returned, and it can be null, which hides the panel.
		boolean shouldUseStackedImage = false;

		int originStateEnum = Origin.stateEnumFromCache();

		if (originStateEnum == Origin.StateEnum.IMAGING_OBJECT ||
				originStateEnum == Origin.StateEnum.IMAGING_LIST) {
			shouldUseStackedImage = true;
		}

		Bitmap pipImage;
		if (currentStackedMasterImage != null && shouldUseStackedImage) {
			pipImage = currentStackedMasterImage;
		} else {
			pipImage = currentLiveImage;
		}
		return pipImage;
	}

	Rect constrainOriginPIPFrame() {
		return new Rect();
	}

	void dockOrUndockPIP() {
		// A docked panel returns to translation (0,0); any other position, including after a drag,
		// animates to the docked X offset.
		float x = 0.0f;
		float y = 0.0f;

		if (isPIPDocked()) {
			x = 0.0f;
			y = 0.0f;
		} else {
			x = pipDockedTranslationX();
			y = 0.0f;
		}

		// Both buttons are hidden during the move. onAnimationEnd calls updateOriginPIP, which
		// shows the one that fits the new position.
		pipDockBtn.setVisibility(View.GONE);
		pipUndockBtn.setVisibility(View.GONE);

		pipRl.animate().translationX(x).translationY(y).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(@NonNull Animator animation) {
				// Kept true for the whole animation so updateOriginPIP does not show a button
				// mid-move.
				isPictureInPictureAnimatingMove = true;
			}

			@Override
			public void onAnimationEnd(@NonNull Animator animation) {
				isPictureInPictureAnimatingMove = false;
				updateOriginPIP();
			}

			@Override
			public void onAnimationCancel(@NonNull Animator animation) {

			}

			@Override
			public void onAnimationRepeat(@NonNull Animator animation) {

			}
		});
	}

	/**
	 * Update the Picture-in-Picture image view.
	 * Hide the view if there is no image to show.
	 */
	public void updateOriginPIP() {
		// With no image, the whole panel is hidden. With an image, the dock/undock buttons are
		// updated only when no move or drag is under way.
		Bitmap pipImage = getImageForPIP();
		if (pipImage == null) {
			pipRl.setVisibility(View.GONE);
		} else {
			pipRl.setVisibility(View.VISIBLE);
			if (!isPictureInPictureAnimatingMove && !isPictureInPictureDragging) {
				// Exactly one of the two buttons is visible: dock when the panel is away from its
				// docked spot, undock when it is docked.
				pipDockBtn.setVisibility(isPIPDocked() ? View.GONE : View.VISIBLE);
				pipUndockBtn.setVisibility(isPIPDocked() ? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	public void updateOriginPIPImage() {
		// A null image keeps the bitmap already shown instead of clearing it. The panel's
		// visibility is still updated.
		Bitmap pipImage = getImageForPIP();
		if (pipImage != null) {
			originPictureInPictureView.setImageBitmap(pipImage);
		}
		updateOriginPIP();
	}

	public boolean isPIPDocked() {
		// Uses exact float equality, so only the position set by the dock animation counts. For
		// example, after a drag that leaves translation X at 37.5, the panel is not docked and the
		// dock button appears.
		if (pipRl.getTranslationX() == pipDockedTranslationX() &&
				pipRl.getTranslationY() == 0.0f) {
			return true;
		} else {
			return false;
		}
	}

	public float pipDockedTranslationX() {
		// The docked offset is chart_btn_size minus pip_width minus 10 pixels. For example, 96 −
		// 240 − 10 = −154 pixels. A fixed 150 is used when there is no activity to read dimensions
		// from.
		float x = 0.0f;

		if (SkySafariActivity.currentInstance != null) {
			x = SkySafariActivity.currentInstance.getResources().getDimensionPixelSize(R.dimen.chart_btn_size) - SkySafariActivity.currentInstance.getResources().getDimensionPixelSize(R.dimen.pip_width) - 10.0f;
		} else {
			x = 150.0f;
		}

		return x;
	}

	void updateOriginStackedImagesBadge() {
	}

	/**
	 * Set the state of the status button. This changes the image appearance.
	 */
	public void updateOriginStatusButton() {
		if (SkySafariActivity.currentInstance == null) {
			return;
		}
		SkySafariActivity currentInstanceRetainBEWARE = SkySafariActivity.currentInstance;

		int originStateEnum = Origin.stateEnumFromCache();
		int iconSize = SkySafariActivity.currentInstance.getResources().getDimensionPixelSize(R.dimen.normal_icn_size);

		if (originStateEnum != Origin.StateEnum.UNKNOWN) {

			switch (originStateEnum) {
				case Origin.StateEnum.POLAR_ALIGNING:
					originStatusBtn.setIcon(currentInstanceRetainBEWARE.getDrawable(R.drawable.camera_metering_multispot));
					originStatusBtn.setIconSize(iconSize);
					break;

				default:
					countdownTV.setVisibility(View.GONE);

					// **************************************************************
					// check to see if the battery level is low or critical
					// **************************************************************
					if (OriginApi.MountGetStatusResponseNotificationPayload.getBatteryLevelFromCache() == 3) {
						originStatusBtn.setIcon(currentInstanceRetainBEWARE.getDrawable(R.drawable.battery_1_bar));
						originStatusBtn.setIconSize(iconSize);
					} else if (OriginApi.MountGetStatusResponseNotificationPayload.getBatteryLevelFromCache() == 0) {
						originStatusBtn.setIcon(currentInstanceRetainBEWARE.getDrawable(R.drawable.battery_2_bar));
						originStatusBtn.setIconSize(iconSize);
					} else if (isOriginAverageBandwidthTooLow()) {
						originStatusBtn.setIcon(currentInstanceRetainBEWARE.getDrawable(R.drawable.antenna_radiowaves_left_and_right_slash));
						originStatusBtn.setIconSize(iconSize);
						// **************************************************************
						// check to see if the charger status has an error
						// **************************************************************
					} else if (OriginApi.MountGetStatusResponseNotificationPayload.getChargerStatusFromCache() == 3) {
						originStatusBtn.setIcon(currentInstanceRetainBEWARE.getDrawable(R.drawable.exclamationmark_triangle_fill));
						originStatusBtn.setIconSize(iconSize);
						// **************************************************************
						// check to see if the disk level warrants a warning
						// **************************************************************
					} else if (OriginApi.DiskGetStatusResponseNotificationPayload.getLevelFromCache() == 1) {
						originStatusBtn.setIcon(currentInstanceRetainBEWARE.getDrawable(R.drawable.exclamationmark_triangle_fill));
						originStatusBtn.setIconSize(iconSize);
					} else if (Boolean.TRUE.equals(OriginApi.AutoguiderGetStatusResponsePayload.getIsGuidingFromCache())) {
						originStatusBtn.setIcon(currentInstanceRetainBEWARE.getDrawable(R.drawable.perspective));
						originStatusBtn.setIconSize(iconSize);
					} else {
						originStatusBtn.setIcon(currentInstanceRetainBEWARE.getDrawable(R.drawable.info));
						originStatusBtn.setIconSize(iconSize);
					}
					break;
			}
		} else {
			// This first visibility setting is overwritten by whichever branch below runs.
			countdownTV.setVisibility((originRestartSeconds > 0) && SkySafariActivity.scopeControl.delayedOriginReconnect ? View.VISIBLE : View.GONE);

			// An invalid location takes priority over every connection stage and shows Wi-Fi-off
			// with no countdown.
			if (!SkySafariActivity.currentInstance.validLocation) {
				countdownTV.setVisibility(View.GONE);
				originStatusBtn.setIcon(currentInstanceRetainBEWARE.getDrawable(R.drawable.wifi_off));
				originStatusBtn.setIconSize(iconSize);
			} else if (SkySafariActivity.scopeControl.delayedOriginReconnect) {
				// **************************************************************
				// Origin telescope is not connected; we are waiting to reconnect.
				// **************************************************************
				if (originRestartSeconds <= 0) {
					countdownTV.setVisibility(View.GONE);
					originStatusBtn.setIcon(null);
				} else {
					// "%2d" pads to two characters, so 5 shows as " 5" and 12 as "12", which keeps
					// the digits in place inside the circle.
					countdownTV.setText(String.format("%2d", originRestartSeconds));
					countdownTV.setVisibility(View.VISIBLE);
					originStatusBtn.setIcon(AppCompatResources.getDrawable(currentInstanceRetainBEWARE, R.drawable.circle));
					// The circle behind the countdown uses the larger chart button size, not the
					// normal icon size.
					originStatusBtn.setIconSize(SkySafariActivity.currentInstance.getResources().getDimensionPixelSize(R.dimen.chart_btn_size));
				}
			} else if (SkySafariActivity.scopeControl.connectingScope) {
				countdownTV.setVisibility(View.GONE);
				originStatusBtn.setIcon(currentInstanceRetainBEWARE.getDrawable(R.drawable.wifi_off));
				originStatusBtn.setIconSize(iconSize);
				// The ring spins both while searching and after a connection is found, and stops
				// only in the final fallback branch.
				startOriginRingAnimation();
			} else if (SkySafariActivity.scopeControl.foundOriginConnection) {
				countdownTV.setVisibility(View.GONE);
				originStatusBtn.setIcon(currentInstanceRetainBEWARE.getDrawable(R.drawable.wifi));
				originStatusBtn.setIconSize(iconSize);
				startOriginRingAnimation();
			} else {
				countdownTV.setVisibility(View.GONE);
				originStatusBtn.setIcon(currentInstanceRetainBEWARE.getDrawable(R.drawable.wifi_exclamationmark));
				originStatusBtn.setIconSize(iconSize);
				stopOriginRingAnimation();
			}
		}
	}

	/**
	 * Show the Origin connection progress ring
	 */
	public void startOriginRingAnimation() {
		connectionProgressIndicator.setVisibility(View.VISIBLE);
	}

	/**
	 * Hide the Origin connection progress ring
	 */
	public void stopOriginRingAnimation() {
		connectionProgressIndicator.setVisibility(View.GONE);
	}

	void decrementOriginRestartCounterAndupdateUIForOriginState() {
		// Decrements and redraws once per call. At zero or below it stops the timer and nulls the
		// handler, so the null check in the runnable skips the repost.
		originRestartSeconds--;
		if (originRestartSeconds <= 0) {
			// the countdown is over, stop the timer
			originRestartTimerRunning = false;
			originRestartTimer.removeCallbacks(originRestartTask);
			originRestartTimer = null;
			originRestartTask = null;
		}
		updateUIForOriginState();
	}

	public void startCountdownAnimationWithSeconds(int inputSeconds) {
		// Starts a one-second countdown. For example, with 3 it posts a step that shows 2, then 1,
		// then reaches 0 and stops the timer, so three refreshes in total.
		originRestartSeconds = inputSeconds;
		originRestartTimerRunning = true;
		// handle Origin Restart Countdown Timer
		originRestartTimer = new Handler();
		originRestartTask = new Runnable() {
			public void run() {
				if (originRestartTimerRunning) {
					decrementOriginRestartCounterAndupdateUIForOriginState();
					// **************************************************************
					// Schedule the task to repeat in 1 second...
					// **************************************************************
					if (originRestartTimer != null) {
						// Reposts itself until the decrement above nulls the handler.
						originRestartTimer.postDelayed(originRestartTask, 1000);
					}
				}
			}
		};
		originRestartTimer.postDelayed(originRestartTask, 1000);
	}

	/**
	 * Text indicating current Origin State
	 */
	String statusStringForOriginStatusUNKNOWN() {
		// Returns the text for a scope with no known state. A pending reconnect wins over
		// connecting, which wins over searching, and the no-connection text is the default.
		if (SkySafariActivity.currentInstance == null) {
			return "";
		}
		SkySafariActivity currentInstanceRetainBEWARE = SkySafariActivity.currentInstance;

		String statusText = currentInstanceRetainBEWARE.getString(R.string.settings_origin_no_connection);

		if (SkySafariActivity.scopeControl.delayedOriginReconnect) {
			statusText = String.format(currentInstanceRetainBEWARE.getString(R.string.origin_status_restarting), Origin.ORIGIN_PRODUCT_NAME);

			if (originRestartSeconds > 0) {
				// While seconds remain, the plain "restarting" text is replaced by the version
				// that includes the seconds.
				statusText = String.format(currentInstanceRetainBEWARE.getString(R.string.origin_status_restarting_in_secs), Origin.ORIGIN_PRODUCT_NAME, originRestartSeconds);
			}
		} else if (SkySafariActivity.scopeControl.foundOriginConnection && SkySafariActivity.scopeControl.connectingScope) {
			statusText = String.format(currentInstanceRetainBEWARE.getString(R.string.origin_status_connecting), Origin.ORIGIN_PRODUCT_NAME);
		} else if (SkySafariActivity.scopeControl.connectingScope) {
			statusText = String.format(currentInstanceRetainBEWARE.getString(R.string.origin_status_searching_for), Origin.ORIGIN_PRODUCT_NAME);

			// While scanning for direct-connect networks, that message replaces the search text.
			// Otherwise the current SSID is appended when it is known and not empty.
			if (SkySafariActivity.scopeControl.searchingForOriginNetworksForAdHocConnection) {
				statusText = SkySafariActivity.currentInstance.getString(R.string.origin_scanning_for_origin_networks_for_direct_connection);
			} else {
				String currentWiFiSSID = Utility.currentNetworkSSID();
				if (currentWiFiSSID != null && currentWiFiSSID.length() > 0) {
					statusText += String.format(currentInstanceRetainBEWARE.getString(R.string.origin_connecting_on_network_named_s), currentWiFiSSID);
				}
			}

			// The ellipsis is added to either searching text, including the scanning message.
			statusText = statusText.concat("\u2026");

		} else {
			statusText = currentInstanceRetainBEWARE.getString(R.string.settings_origin_no_connection);
		}

		return statusText;
	}

	String statusStringForOriginStatusPolarAligning() {
		if (SkySafariActivity.currentInstance == null) {
			return "";
		}
		SkySafariActivity currentInstanceRetainBEWARE = SkySafariActivity.currentInstance;

		String statusString = currentInstanceRetainBEWARE.getString(R.string.origin_status_polar_align);

		OriginApi.PolarAlignInfoType polarAlignInfoType = OriginApi.TaskControllerGetStatusResponseNotificationPayload.getPolarAlignInfoFromCache();

		if (polarAlignInfoType != null) {
			// The cached errors are converted from radians to degrees before they are formatted.
			float errorAzimuth = (float) AstroLib.RAD_TO_DEG(polarAlignInfoType.getAzimuthError());
			float errorAltitude = (float) AstroLib.RAD_TO_DEG(polarAlignInfoType.getAltitudeError());

			statusString += String.format(currentInstanceRetainBEWARE.getString(R.string.origin_status_polar_align_errors), errorAzimuth, errorAltitude);
		}

		return statusString;
	}

	public String statusStringForOriginStatusGeneratingDarks() {
		if (SkySafariActivity.currentInstance == null) {
			return "";
		}
		SkySafariActivity currentInstanceRetainBEWARE = SkySafariActivity.currentInstance;

		String statusText = currentInstanceRetainBEWARE.getString(R.string.origin_status_generatingdarks);

		OriginApi.DarkGenerationInfoType darkGenerationInfoType = OriginApi.TaskControllerGetStatusResponseNotificationPayload.getDarkGenerationInfoFromCache();
		if (darkGenerationInfoType != null) {
			// For example, 42 gives " 42%", and the result is then wrapped by the ellipsis
			// template.
			statusText += String.format(" %d%%", darkGenerationInfoType.getPercentageComplete());
		}

		return String.format(currentInstanceRetainBEWARE.getString(R.string.origin_status_ellipses_suffix), statusText);
	}

	String statusStringForOriginStatusFocusing() {
		if (SkySafariActivity.currentInstance == null) {
			return "";
		}
		SkySafariActivity currentInstanceRetainBEWARE = SkySafariActivity.currentInstance;

		return currentInstanceRetainBEWARE.getString(R.string.origin_status_focusing);
	}

	String statusStringForOriginStatusCenteringTarget() {
		if (SkySafariActivity.currentInstance == null) {
			return "";
		}
		SkySafariActivity currentInstanceRetainBEWARE = SkySafariActivity.currentInstance;

		String currentState = currentInstanceRetainBEWARE.getString(R.string.origin_status_centeringtarget);

		// Get current step
		OriginApi.CenteringInfoType centeringInfoType = OriginApi.TaskControllerGetStatusResponseNotificationPayload.getCenteringInfoFromCache();
		if (centeringInfoType != null) {
			// Status 0, 1 and 2 replace the text with slewing, aligning and focusing. −1 and any
			// other value keep the generic centering text.
			switch (centeringInfoType.getCenteringStatus()) {
				case -1:
					break;
				case 0:
					currentState = currentInstanceRetainBEWARE.getString(R.string.origin_status_slewing);
					break;
				case 1:
					currentState = currentInstanceRetainBEWARE.getString(R.string.origin_status_aligning);
					break;
				case 2:
					currentState = currentInstanceRetainBEWARE.getString(R.string.origin_status_focusing);
					break;
				default:
					break;
			}
		}

		return String.format(currentInstanceRetainBEWARE.getString(R.string.origin_status_ellipses_suffix), currentState);
	}

	String statusStringForOriginStatusAligning() {
		if (SkySafariActivity.currentInstance == null) {
			return "";
		}
		SkySafariActivity currentInstanceRetainBEWARE = SkySafariActivity.currentInstance;

		String aligningText = currentInstanceRetainBEWARE.getString(R.string.origin_status_aligning);

		OriginApi.AlignmentInfoType alignmentInfoType = OriginApi.TaskControllerGetStatusResponseNotificationPayload.getAlignmentInfoFromCache();
		if (alignmentInfoType != null ) {
			int alignmentPoints = alignmentInfoType.getNumPoints();
			// With one or more points the template is returned without the trailing "...". With
			// zero points or no info, the plain text gets "..." appended.
			if (alignmentPoints > 0) {
				return String.format(currentInstanceRetainBEWARE.getString(R.string.origin_status_aligning_points), alignmentPoints);
			}
		}

		aligningText += "...";

		return aligningText;
	}

	String statusStringForOriginStatusInitializing() {
		if (SkySafariActivity.currentInstance == null) {
			return "";
		}
		SkySafariActivity currentInstanceRetainBEWARE = SkySafariActivity.currentInstance;

		String initializingTextStatus = currentInstanceRetainBEWARE.getString(R.string.origin_status_initializing);

		// Get current step
		OriginApi.TaskControllerGetStatusResponseNotificationPayload taskControllerGetStatusResponsePayload = new OriginApi.TaskControllerGetStatusResponseNotificationPayload();
		// A payload object is filled from the cache here, while the other status methods use
		// static from-cache getters.
		taskControllerGetStatusResponsePayload.initializeFromCache();
		OriginApi.InitializationInfoType initializationInfoType = taskControllerGetStatusResponsePayload.getInitializationInfo();
		if (initializationInfoType != null) {
			// Set the main step status with the % of this step.
			initializingTextStatus = String.format("%s: %d%%", initializingTextStatus, initializationInfoType.getPercentageComplete());

			// Describe the current step.
			String initializingTextStatusStep = null;
			if (initializationInfoType.getCurrentStep() == 3) {
				initializingTextStatusStep = currentInstanceRetainBEWARE.getString(R.string.origin_status_initializing_focusing);
			} else if (initializationInfoType.getCurrentStep() == 2) {
				initializingTextStatusStep = currentInstanceRetainBEWARE.getString(R.string.origin_status_initializing_aligning);
			} else if (initializationInfoType.getCurrentStep() == 1) {
				initializingTextStatusStep = currentInstanceRetainBEWARE.getString(R.string.origin_status_initializing_moving);
			}

			if(initializingTextStatusStep != null) {
				// Append the current step description
				initializingTextStatus = String.format("%s, %s\u2026", initializingTextStatus, initializingTextStatusStep);
			}
		}

		return initializingTextStatus;
	}

	String statusStringForOriginStatusImagingObject() {
		if (SkySafariActivity.currentInstance == null) {
			return "";
		}

		String imagingTextStatus = String.format("%s\u2026", SkySafariActivity.currentInstance.getString(R.string.origin_status_acquiringimage));
		OriginApi.ObjectImagingInfoType objectImagingInfo = Origin.getCachedObjectInfoForCurrentTarget();
		if (objectImagingInfo != null) {
			// The stack-depth template is used only when the depth field is set. Integration time
			// is added only on top of it, and the cast drops the fraction, so 125.8 seconds shows
			// as 125.
			if (objectImagingInfo.isStackDepthSet()) {
				imagingTextStatus = String.format(SkySafariActivity.currentInstance.getString(R.string.origin_status_acquiringimage_totalstackedimages),objectImagingInfo.getStackDepth());
				if (objectImagingInfo.isTotalTimeSet()) {
					imagingTextStatus += String.format(SkySafariActivity.currentInstance.getString(R.string.origin_status_acquiringimage_integrationtime),
							(int) objectImagingInfo.getTotalTime());
				}
			}
		}
		return imagingTextStatus;
	}

	String statusStringForOriginStatusImagingList() {
		if (SkySafariActivity.currentInstance == null) {
			return "";
		}
		SkySafariActivity currentInstanceRetainBEWARE = SkySafariActivity.currentInstance;

		String imagingListTextStatus = currentInstanceRetainBEWARE.getString(R.string.origin_status_runningimageschedule);
		// Per-object info drives the text when it exists. Otherwise the method falls back to
		// overall list progress from the cached imaging object.
		OriginApi.ObjectImagingInfoType objectImagingInfo = Origin.getCachedObjectInfoForCurrentTarget();
		boolean objectImagingInfoSet = objectImagingInfo != null;

		// Check if we have object information to present.
		if (objectImagingInfoSet) {
			String objectName = currentInstanceRetainBEWARE.getString(R.string.origin_status_imageschedule_generic_object_name);
			if (objectImagingInfo.isObjectNameSet()) {
				objectName = objectImagingInfo.getObjectName();
			}

			// Stacking status 0 to 5 choose waiting, moving, focusing-and-moving, completed,
			// imaging and failed. Any other value keeps the generic schedule text.
			int objectStatus = objectImagingInfo.getStackingStatus();
			if (objectStatus == 4) {
				imagingListTextStatus = String.format(currentInstanceRetainBEWARE.getString(R.string.origin_status_imageschedule_object_name_template), objectName);
				int totalImagingSeconds = (int) objectImagingInfo.getTotalTime();
				double secondsLeft = objectImagingInfo.getRemainingTime();

				if (objectImagingInfo.isTotalTimeSet() && objectImagingInfo.isRemainingTimeSet() && secondsLeft > 0) {
					// formatElapsedTime turns seconds into a clock string, for example 3725
					// seconds gives "1:02:05". Remaining time is shown only when both time fields
					// are set and above zero.
					String boldString = DateUtils.formatElapsedTime((long) secondsLeft);
					imagingListTextStatus += String.format("\n %s ", boldString) + currentInstanceRetainBEWARE.getString(R.string.origin_status_imageschedule_time_remaining);
				}
			} else if (objectStatus == 0) {
				imagingListTextStatus = String.format(currentInstanceRetainBEWARE.getString(R.string.origin_status_imageschedule_waiting_template), objectName);
				String startingTime = objectImagingInfo.getMinimumStartTime();
				// The start time is added only when it is a non-empty string.
				if (startingTime != null && startingTime.length() > 0) {
					imagingListTextStatus += " " + String.format(currentInstanceRetainBEWARE.getString(R.string.origin_status_imageschedule_waiting_template_at), startingTime);
				}
			} else if (objectStatus == 1) {
				imagingListTextStatus = String.format(currentInstanceRetainBEWARE.getString(R.string.origin_status_imageschedule_moving_to_template), objectName);
			} else if (objectStatus == 2) {
				imagingListTextStatus = String.format(currentInstanceRetainBEWARE.getString(R.string.origin_status_imageschedule_focusing_and_moving_to_template), objectName);
			} else if (objectStatus == 3) {
				imagingListTextStatus = String.format(currentInstanceRetainBEWARE.getString(R.string.origin_status_imageschedule_completed_imaging_template), objectName);
			} else if (objectStatus == 5) {
				imagingListTextStatus = String.format(currentInstanceRetainBEWARE.getString(R.string.origin_status_imageschedule_failed_imaging_template), objectName);
			}
		}

		// Fall back on the imaging object status.
		if (!objectImagingInfoSet) {
			OriginApi.ImagingInfoType imagingInfo = Origin.getCachedImagingObject();

			if (imagingInfo != null && imagingInfo.getImageUuid() != null && imagingInfo.getImageUuid().length() > 0) {
				if (imagingInfo.isTotalObjectsSet() && imagingInfo.isNumObjectsRemainingSet()) {
					int total = imagingInfo.getTotalObjects();
					// The position is total minus remaining; with 5 objects and 3 remaining it
					// shows 2 of 5.
					int index = total - imagingInfo.getNumObjectsRemaining();

					imagingListTextStatus = String.format(currentInstanceRetainBEWARE.getString(R.string.origin_status_imageschedule_imaging_object_index_template), index, total);
				}
			} else {
				// Without an image UUID, the generic schedule text gets an ellipsis. With a UUID
				// but no counts, it is left unchanged.
				imagingListTextStatus = String.format("%s\u2026", imagingListTextStatus);
			}
		}

		return imagingListTextStatus;
	}

	public String statusStringForOriginStatus(int originStateEnumValue) {
		// Download, processing and export progress from statusStringForOriginDefault take priority
		// over the state text. Only when that returns null is the state looked up, and a state not
		// listed here gives null.
		if (SkySafariActivity.currentInstance == null) {
			return "";
		}
		SkySafariActivity currentInstanceRetainBEWARE = SkySafariActivity.currentInstance;

		String statusText;
		String specificStatusText = null;

		specificStatusText = statusStringForOriginDefault();

		if (specificStatusText == null) {

			switch (originStateEnumValue) {

				case Origin.StateEnum.INITIALIZING:
					// Get Current State String
					specificStatusText = statusStringForOriginStatusInitializing();
					break;

				case Origin.StateEnum.IDLE:
					// For IDLE, low bandwidth is reported first, then a scope that needs
					// initialization, then ready. Demo mode adds a second line in parentheses.
					if (isOriginAverageBandwidthTooLow()) {
						specificStatusText = currentInstanceRetainBEWARE.getString(R.string.origin_status_lownetworkbandwidth);
					} else if (!Origin.getCachedOriginIsReady()) {
						specificStatusText = currentInstanceRetainBEWARE.getString(R.string.origin_status_needsinitialization);
					} else {
						specificStatusText = currentInstanceRetainBEWARE.getString(R.string.origin_status_readytoimage);
						if (Origin.getCachedOriginIsFakeInitialized()) {
							specificStatusText = String.format("%s\n(%s)", specificStatusText, currentInstanceRetainBEWARE.getString(R.string.origin_imaging_demo_mode));
						}
					}
					break;

				case Origin.StateEnum.IMAGING_LIST:
					specificStatusText = statusStringForOriginStatusImagingList();
					break;

				case Origin.StateEnum.IMAGING_OBJECT:
					specificStatusText = statusStringForOriginStatusImagingObject();
					break;

				case Origin.StateEnum.CENTERING_TARGET:
					specificStatusText = statusStringForOriginStatusCenteringTarget();
					break;

				case Origin.StateEnum.FOCUSING:
					specificStatusText = statusStringForOriginStatusFocusing();
					break;

				case Origin.StateEnum.ALIGNING:
					specificStatusText = statusStringForOriginStatusAligning();
					break;

				case Origin.StateEnum.GENERATING_DARKS:
					specificStatusText = statusStringForOriginStatusGeneratingDarks();
					break;

				case Origin.StateEnum.SAMPLE_CAPTURE:
					specificStatusText = String.format(currentInstanceRetainBEWARE.getString(R.string.origin_status_ellipses_suffix), currentInstanceRetainBEWARE.getString(R.string.origin_status_samplecapture));
					break;

				case Origin.StateEnum.GENERATING_FLATS:
					specificStatusText = String.format(currentInstanceRetainBEWARE.getString(R.string.origin_status_ellipses_suffix), currentInstanceRetainBEWARE.getString(R.string.origin_status_generatingflats));
					break;

				case Origin.StateEnum.UPDATING_SYSTEM:
					specificStatusText = String.format(currentInstanceRetainBEWARE.getString(R.string.origin_status_ellipses_suffix), currentInstanceRetainBEWARE.getString(R.string.origin_status_updatingsystem));
					break;

				case Origin.StateEnum.POLAR_ALIGNING:
					specificStatusText = statusStringForOriginStatusPolarAligning();
					break;

				case Origin.StateEnum.UNKNOWN:
					specificStatusText = statusStringForOriginStatusUNKNOWN();
					break;
			}
		}
		statusText = specificStatusText;

		return statusText;
	}

	String statusStringForOriginDefault() {
		// Returns the first active image-transfer step: waiting for the final image, processing,
		// downloading the final image, downloading a stacked image, saving, then export progress.
		// It returns null when none is active.
		if (SkySafariActivity.currentInstance == null) {
			return "";
		}
		SkySafariActivity currentInstanceRetainBEWARE = SkySafariActivity.currentInstance;

		if (waitingForFinalStackedMasterImage) {
			return currentInstanceRetainBEWARE.getString(R.string.imagecapture_requesting_final_image);
		} else if (postProcessingStackedMasterImage && (currentStackedMasterImagePayload != null)) {
			if (currentStackedMasterImagePayload.getImageType() == Origin.ImageTypeEnum.FINAL_STACKED_MASTER) {
				return currentInstanceRetainBEWARE.getString(R.string.imagecapture_processing_final_image);
			} else {
				// A non-final stacked image shows its stack depth while it is processed.
				return String.format(currentInstanceRetainBEWARE.getString(R.string.imagecapture_processing_image), currentStackedMasterImagePayload.getStackDepth());
			}
		} else if (downloadingFinalStackedMasterImage) {
			return currentInstanceRetainBEWARE.getString(R.string.imagecapture_downloading_final_image);
		} else if (downloadingStackedMasterImage && (currentStackedMasterImagePayload != null)) {
			return String.format(currentInstanceRetainBEWARE.getString(R.string.imagecapture_downloading_image), currentStackedMasterImagePayload.getStackDepth(), SkySafariActivity.originController.getAverageImageDownloadSpeedMBpS());
		} else if (savingFinalStackedMasterImage) {
			return currentInstanceRetainBEWARE.getString(R.string.imagecapture_saving_final_image);
		} else {
			Integer exportPercentage = OriginApi.TaskControllerFileTransferStatusNotificationPayload.getPercentageCompleteFromCache();
			if (exportPercentage != null) {
				// Only 0 to 99 percent is shown, so a finished export at 100 falls back to the
				// state text.
				if ((exportPercentage >= 0) && (exportPercentage <= 99)) {
					return String.format(currentInstanceRetainBEWARE.getString(R.string.imagecapture_exporting_images), exportPercentage);
				}
			}
		}

		return null;
	}

	@Override
	public void onOriginFileDownloaded(String filePath, OriginApi.ImageServerNewImageReadyNotificationPayload imageServerNewImageReadyNotificationPayload) {
		int imageType = imageServerNewImageReadyNotificationPayload.getImageType();
		if ((finalStackedMasterImage != null) && (imageType == Origin.ImageTypeEnum.FINAL_STACKED_MASTER)) {
			saveFinalStackedMasterWithPayload(imageServerNewImageReadyNotificationPayload);
		}

		updateUIForOriginState();

	}

	boolean showCelestronOriginQuickStart(boolean forceShow) {
		// Returns true when the quick start is on screen, either because it already was or because
		// it was just added. On false it checks for an announcement instead, and onStart then goes
		// on to connect.
		int currentLaunchCount = 0;

		if (SkySafariActivity.currentInstance != null) {
			currentLaunchCount = SkySafariActivity.currentInstance.currentLaunchCount();
		}

		// don't show the QuickStart animation if it's already being shown
		boolean quickStartFragmentAlreadyShowing = CommonFragment.topFragment() instanceof SkyBoxQuickStartFragment;

		// true if the QuickStart animation is showing
		boolean showedQuickStartAnimation = quickStartFragmentAlreadyShowing;

		if (!quickStartFragmentAlreadyShowing) {
			// Without forceShow it appears only in the first three launches and once per process.
			// For example, at launch 4 with no force it returns false.
			if (forceShow || ((currentLaunchCount <= 3) && !quickStartAlreadyShown)) {
				showedQuickStartAnimation = true;
				quickStartAlreadyShown = true;

				SkyBoxQuickStartFragment quickStartFragment = new SkyBoxQuickStartFragment();
				// A forced show, such as a user request, is not treated as startup mode.
				quickStartFragment.inStartupMode = !forceShow;

				CommonFragment.addFragment(quickStartFragment, R.id.mainContentView);
			}
		}

		if (!showedQuickStartAnimation) {
			if (SkySafariActivity.currentInstance != null) {
				SkySafariActivity.currentInstance.checkForAnnouncement();
			}
		}

		return showedQuickStartAnimation;
	}

	void showCelestronOriginInaccurateLocationWarning() {
		// Skipped while the location settings screen is already on top, so it does not stack on
		// the place it points to.
		if (CommonFragment.topFragment() instanceof SettingsLocationFragment)
			return;
		if (SkySafariActivity.currentInstance == null)
			return;

		String messageTitle = SkySafariActivity.currentInstance.getString(R.string.generic_location_services_imprecise_title);
		String messageBody = String.format(SkySafariActivity.currentInstance.getString(R.string.generic_location_services_imprecise_message), SkySafariApp.appName());

		String firstButtonText = SkySafariActivity.currentInstance.getString(R.string.generic_open_location_settings);
		String secondButtonText = SkySafariActivity.currentInstance.getString(R.string.generic_app_cancel);

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// The manual-location flag is set before settings open. Cancel only dismisses.
					SkySafariAppOrigin.getInstance().usingManualLocationForOrigin = true;
					SettingsLocationFragment settingsLocationFragment = new SettingsLocationFragment();
					CommonFragment.addFragment(settingsLocationFragment, R.id.mainContentView);
				}
				// in either case, simply dismiss the dialog
			}
		};

		Utility.showAlertOKCancel(SkySafariActivity.currentInstance, messageTitle, messageBody, firstButtonText, secondButtonText, onClickListener);
	}

	void showNoLocationServicesWarning() {
		// Fills the app name into the disabled-location-services message and shows it as a
		// two-button alert.
		if (SkySafariActivity.currentInstance == null)
			return;

		String messageTitle = SkySafariActivity.currentInstance.getString(R.string.generic_location_services_disabled_title);
		String messageBody = String.format(SkySafariActivity.currentInstance.getString(R.string.generic_location_services_disabled_message), SkySafariApp.appName());

		String firstButtonText = SkySafariActivity.currentInstance.getString(R.string.menu_settings);
		String secondButtonText = SkySafariActivity.currentInstance.getString(R.string.generic_app_ok);

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// dismiss the dialog
			}
		};

		Utility.showAlertOKCancel(SkySafariActivity.currentInstance, messageTitle, messageBody, firstButtonText, secondButtonText, onClickListener);
	}

	@Override
	void addImageUUIDToCachedList(String imageUUID) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SkySafariApp.getInstance());

		Set<String> existingSet = preferences.getStringSet(SkySafariActivityImaging.ORIGIN_ORPHAN_IMAGE_UUIDS, null);
		Set<String> newSet = new HashSet<>();

		if (existingSet != null && existingSet.size() > 0) {
			newSet.addAll(existingSet);
		}
		if (!newSet.contains(imageUUID)) {
			newSet.add(imageUUID);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putStringSet(SkySafariActivityImaging.ORIGIN_ORPHAN_IMAGE_UUIDS, newSet);
			editor.apply();
		}
	}

	@Override
	boolean removeImageUUIDFromCachedList(String imageUUID) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SkySafariApp.getInstance());

		Set<String> existingSet = preferences.getStringSet(SkySafariActivityImaging.ORIGIN_ORPHAN_IMAGE_UUIDS, null);
		Set<String> newSet = new HashSet<>();
		boolean removed = false;

		if (existingSet != null && existingSet.contains(imageUUID)) {
			newSet.addAll(existingSet);
			newSet.remove(imageUUID);
			removed = true;
		} else {
			return false;
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putStringSet(SkySafariActivityImaging.ORIGIN_ORPHAN_IMAGE_UUIDS, newSet);
		editor.apply();
		return removed;
	}

	/**
	 * Reads the orphan image set without copying, since nothing is changed.
	 */
	boolean isImageUUIDInCachedList(String imageUUID) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SkySafariApp.getInstance());

		Set<String> existingSet = preferences.getStringSet(SkySafariActivityImaging.ORIGIN_ORPHAN_IMAGE_UUIDS, null);

		return existingSet != null && existingSet.contains(imageUUID);
	}

	void addListUUIDToCachedList(String listUUID) {
		// A list that is already stored causes no write. Otherwise it is added to a copy of the
		// set.
		if (isListUUIDInCachedList(listUUID))
			return;

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SkySafariApp.getInstance());

		Set<String> existingSet = preferences.getStringSet(SkySafariActivityImaging.ORIGIN_ORPHAN_IMAGE_LISTS_UUIDS, null);

		Set<String> newSet;
		if (existingSet != null)
			newSet = new HashSet<>(existingSet);
		else
			newSet = new HashSet<>();

		newSet.add(listUUID);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putStringSet(SkySafariActivityImaging.ORIGIN_ORPHAN_IMAGE_LISTS_UUIDS, newSet);
		editor.apply();
	}

	void removeListUUIDFromCachedList(String listUUID) {
		// Always writes a copy of the set, even when the list UUID was not in it.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SkySafariApp.getInstance());

		Set<String> existingSet = preferences.getStringSet(SkySafariActivityImaging.ORIGIN_ORPHAN_IMAGE_LISTS_UUIDS, null);

		Set<String> newSet;
		if (existingSet != null)
			newSet = new HashSet<>(existingSet);
		else
			newSet = new HashSet<>();

		newSet.remove(listUUID);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putStringSet(SkySafariActivityImaging.ORIGIN_ORPHAN_IMAGE_LISTS_UUIDS, newSet);
		editor.apply();
	}

	boolean isListUUIDInCachedList(String listUUID) {
		// A null UUID counts as not stored.
		if (listUUID == null)
			return false;

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SkySafariApp.getInstance());

		Set<String> existingSet = preferences.getStringSet(SkySafariActivityImaging.ORIGIN_ORPHAN_IMAGE_LISTS_UUIDS, null);

		return existingSet != null && existingSet.size() > 0 && existingSet.contains(listUUID);
	}

	/**
	 * UUID of the image being captured, or null if Origin is not imaging.
	 */
	String uuidOfCurrentImage() {
		// An image UUID is reported only in IMAGING_OBJECT, so list imaging gives null here.
		if (Origin.stateEnumFromCache() == Origin.StateEnum.IMAGING_OBJECT) {
			OriginApi.ImagingInfoType imagingInfoType = OriginApi.TaskControllerGetStatusResponseNotificationPayload.getImagingInfoFromCache();
			if (imagingInfoType != null) {
				return imagingInfoType.getImageUuid();
			}
		}
		return null;
	}

	/**
	 * Get available Stacked Masters from Origin Image Server.
	 */
	void queryForOrphanedImages() {
		// Asks the image server which stored orphan UUIDs it still holds. The image being captured
		// now is left out, and no request is sent when nothing remains. The reply is handled by
		// warnAboutUndownloadedStackedMasterImages.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SkySafariApp.getInstance());

		Set<String> previousUUIDs = preferences.getStringSet(SkySafariActivityImaging.ORIGIN_ORPHAN_IMAGE_UUIDS, null);
		if (previousUUIDs == null || previousUUIDs.size() <= 0)
			return;
		Set<String> newUUIDs = new HashSet<>(previousUUIDs);
		String currentUUID = uuidOfCurrentImage();

		if (currentUUID != null) {
			newUUIDs.remove(currentUUID);
		}

		if (newUUIDs.size() > 0) {
			String[] uuids = new String[newUUIDs.size()];
			newUUIDs.toArray(uuids);
			OriginApi.send_ImageServerGetAvailableStackedMasters(uuids);
		}
	}

	void queryForCompletedLists() {
		// Sends one observing-list info request per stored list UUID. Each reply is checked in
		// warnAboutUndownloadedImageList.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SkySafariApp.getInstance());

		Set<String> previousUUIDs = preferences.getStringSet(SkySafariActivityImaging.ORIGIN_ORPHAN_IMAGE_LISTS_UUIDS, null);

		if (previousUUIDs != null && previousUUIDs.size() > 0) {
			Iterator<String> iterator = previousUUIDs.iterator();

			while(iterator.hasNext()) {
				String listUUID = iterator.next();

				OriginApi.send_TaskControllerGetObservingListInfo(listUUID);
			}
		}
	}

	void handleOriginTelescopeConnectionOpened() {
		// −1 and zero samples reset the download-speed average for the new connection, and the
		// bandwidth warning may show again.
		averageImageDownloadSpeedMBpS = -1.0;
		numberOfImageDownloadSpeedsSampled = 0;
		showedNetworkBandwidthWarning = false;

		// lock the chart on the telescope
		SkyChart.setTelescopeLocked(true);

		// Listeners are registered before the queries below, so their replies reach
		// onOriginMessage.
		resumeOriginMessageListening();

		SkySafariAppOrigin.getInstance().addOriginFileDownloadedListener(this);

		stopOriginRingAnimation();

		queryForOrphanedImages();
		queryForCompletedLists();

		// The filter is requested only when none is cached, and the flag makes its reply trigger
		// the one-time nebula check.
		if (OriginApi.CameraGetFilterResponsePayload.getFilterFromCache() == null) {
			checkForNebulaFilterAndWarn = true;
			OriginApi.send_CameraGetFilter();
		}

		// get the Origin Direct Connect Password
		OriginApi.send_NetworkGetDirectConnectPassword();

		SkySafariAppOrigin.getInstance().isNewerVersionOfOriginCoreAvailableForUpdate(true);
	}

	void handleSystemUpdateStatusAndRestartIfNecessary(String origin_SystemUpdateStatusString) {
		// Reconnects after the update-and-restart delay only when status is 1 and the percentage
		// is at least 100. A missing percentage counts as 0, so it never triggers.
		OriginApi.SystemUpdateStatusNotificationPayload systemUpdateStatusNotificationPayload = new OriginApi.SystemUpdateStatusNotificationPayload(origin_SystemUpdateStatusString);
		// once Origin has returned to an idle status (1) and
		// the update is 100% complete,
		// make a delayed connection here...

		int systemUpdatePercent = 0;

		if (systemUpdateStatusNotificationPayload.isPercentCompleteSet()) {
			systemUpdatePercent = systemUpdateStatusNotificationPayload.getPercentComplete();
		}

		if (systemUpdateStatusNotificationPayload.getStatus() == 1) {
			if (systemUpdatePercent >= 100) {
				SkySafariActivity.scopeControl.connectOriginAfterDelay(Origin.ORIGIN_UPDATE_AND_RESTART_DELAY, true);
			}
		}
	}

	/**
	 * This method should be called when CameraGetFilterResponsePayload message are received from Origin
	 */
	void handleOriginCameraGetFilter() {
		// The flag is cleared on the first non-null filter, so the alert is shown at most once per
		// connection. It appears only when the filter equals the nebula value.
		if (SkySafariActivity.currentInstance != null) {
			SkySafariActivity currentInstanceRetainBEWARE = SkySafariActivity.currentInstance;

			if (checkForNebulaFilterAndWarn) {
				String cameraGetFilterResponseString = OriginApi.CameraGetFilterResponsePayload.getFilterFromCache();

				if (cameraGetFilterResponseString != null) {
					checkForNebulaFilterAndWarn = false;

					if (cameraGetFilterResponseString.equals(Origin.ORIGIN_FILTER_NEBULA)) {
						// show an alert for the given code.
						String messageTitle = currentInstanceRetainBEWARE.getString(R.string.origin_nebula_filter_settings_enabled_title);
						String messageBody = String.format(currentInstanceRetainBEWARE.getString(R.string.origin_does_your_s_have_the_nebula_filter_installed_msg), Origin.ORIGIN_PRODUCT_NAME);
						String firstButtonText = currentInstanceRetainBEWARE.getString(R.string.origin_no_disabled_nebula_filter_settings_btn);
						String secondButtonText = currentInstanceRetainBEWARE.getString(R.string.origin_yes_nebular_filter_is_installed_btn);

						DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									// The positive choice sets the filter to "Clear" and asks for
									// it again. The flag is already false, so that reply does not
									// raise the alert again.
									OriginApi.send_CameraSetFilter("Clear");
									OriginApi.send_CameraGetFilter();
								}
							}
						};

						Utility.showAlertOKCancel(currentInstanceRetainBEWARE, messageTitle, messageBody, firstButtonText, secondButtonText, onClickListener);
					}
				}
			}
		}
	}

	void handleOriginDiskSpaceWarningWithMessage(String originCriticalErrorJSONString) {
		// Free space comes from the payload, and from the cache when the payload is missing or
		// gives zero or less. It is added in units of 10^9 bytes, so 2,500,000,000 shows as 2.5;
		// without a value the message has no amount.
		if (SkySafariActivity.currentInstance == null) {
			return;
		}
		SkySafariActivity currentInstanceRetainBEWARE = SkySafariActivity.currentInstance;

		String messageTitle = String.format(currentInstanceRetainBEWARE.getString(R.string.origin_lowdiskspaceerror_title), Origin.ORIGIN_PRODUCT_NAME);
		String messageBody = String.format(currentInstanceRetainBEWARE.getString(R.string.origin_lowdiskspaceerror_msg), Origin.ORIGIN_PRODUCT_NAME);

		Double origin_FreeBytesEnum = null;

		if (originCriticalErrorJSONString != null) {
			OriginApi.DiskLowSpaceWarningNotificationPayload criticalErrorNotificationPayload = new OriginApi.DiskLowSpaceWarningNotificationPayload(originCriticalErrorJSONString);
			origin_FreeBytesEnum = criticalErrorNotificationPayload.getFreeBytes();
		}

		if ((origin_FreeBytesEnum == null) || (origin_FreeBytesEnum <= 0)) {
			origin_FreeBytesEnum = OriginApi.DiskLowSpaceWarningNotificationPayload.getFreeBytesFromCache();
		}
		if ((origin_FreeBytesEnum != null) && (origin_FreeBytesEnum > 0)) {
			messageBody = messageBody + String.format(currentInstanceRetainBEWARE.getString(R.string.origin_lowdiskspaceerror_remaining), (double) origin_FreeBytesEnum / 1000000.0 / 1000.0);
		}

		Utility.showAlert(SkySafariActivity.currentInstance, messageTitle, messageBody, null);
	}

	void handleOriginError(int errorCode, String errorMessage) {
		if (SkySafariActivity.currentInstance == null) {
			return;
		}
		SkySafariActivity currentInstanceRetainBEWARE = SkySafariActivity.currentInstance;

		// The title names the product, and the body is the error message text as received.
		String messageTitle = String.format(currentInstanceRetainBEWARE.getString(R.string.origin_responseerror_title), Origin.ORIGIN_PRODUCT_NAME);

		Utility.showAlert(SkySafariActivity.currentInstance, messageTitle, errorMessage, null);
	}

	void handleOriginNotFactoryCalibratedError() {
		Log.d(TAG, "handleOriginNotFactoryCalibratedError");
		// The alert is shown once per process. The flag is set before it is shown, so a second
		// message during display is ignored.
		if (alreadyShowedNotFactoryCalibratedMessageOnce || SkySafariActivity.currentInstance == null) {
			return;
		}
		SkySafariActivity currentInstanceRetainBEWARE = SkySafariActivity.currentInstance;

		alreadyShowedNotFactoryCalibratedMessageOnce = true;

		String messageTitle = currentInstanceRetainBEWARE.getString(R.string.origin_factorycalibrationerror_title);
		String messageBody = currentInstanceRetainBEWARE.getString(R.string.origin_factorycalibrationerror_msg);

		Utility.showAlert(SkySafariActivity.currentInstance, messageTitle, messageBody, null);
	}

	void handleOriginCriticalErrorWithMessage(String originCriticalErrorJSONString) {
		// Uses the application context when no activity exists, so the alert strings can still be
		// loaded.
		Context applicationContext = SkySafariApp.getInstance();
		Context contextToUse = applicationContext;
		if (SkySafariActivity.currentInstance != null) {
			contextToUse = SkySafariActivity.currentInstance;
		}

		String messageTitle = String.format(contextToUse.getString(R.string.origin_criticalerror_title), Origin.ORIGIN_PRODUCT_NAME);
		String messageBody = String.format(contextToUse.getString(R.string.origin_criticalerror_msg), Origin.ORIGIN_PRODUCT_NAME);

		OriginApi.SystemCriticalErrorNotificationPayload criticalErrorNotificationPayload = new OriginApi.SystemCriticalErrorNotificationPayload(originCriticalErrorJSONString);

		// With no error text, a plain alert is shown. With text, the dialog also offers to email a
		// report.
		if (!criticalErrorNotificationPayload.isCriticalErrorMessageSet() || criticalErrorNotificationPayload.getCriticalErrorMessage().length() <= 0) {
			Utility.showAlert(contextToUse, messageTitle, messageBody, null);
			return;
		}

		String firstButtonText = contextToUse.getString(R.string.generic_app_cancel);
		String secondButtonText = contextToUse.getString(R.string.origin_email_report);

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Only the negative button builds the report: a plain-text send intent whose body
				// includes the error text.
				if (whichButton == DialogInterface.BUTTON_NEGATIVE) // Email Report
				{
					Context contextToUse = SkySafariApp.getInstance();

					if (SkySafariActivity.currentInstance != null) {
						contextToUse = SkySafariActivity.currentInstance;
					}

					String messageBody = String.format(contextToUse.getString(R.string.origin_critical_error_message_email_body), Origin.ORIGIN_PRODUCT_NAME, criticalErrorNotificationPayload.getCriticalErrorMessage());

					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@telescope.example"});
					sendIntent.putExtra(Intent.EXTRA_SUBJECT, String.format("[%s]: Critical Error", Origin.ORIGIN_PRODUCT_NAME));
					sendIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
					sendIntent.setType("text/plain");

					// **************************************************************
					// now attach the log file if there is one
					// **************************************************************
					String logFilePath = SkySafariActivity.scopeControl.scopeLogFilePath();

					// The scope log is attached only when log saving is on and the file exists. It
					// is sent as a content URI from CachedFileProvider.
					if ((SkySafariActivity.currentInstance != null) && SkySafariActivity.currentInstance.settings.isScopeSaveLogFile() && (logFilePath != null)) {
						File logFile = new File(logFilePath);
						if (logFile.exists()) {
							sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + CachedFileProvider.AUTHORITY + "/" + logFile.getName()));
						}
					}

					contextToUse.startActivity(Intent.createChooser(sendIntent, contextToUse.getString(R.string.origin_email_report)));
				}
			}
		};

		Utility.showAlertOKCancel(contextToUse, messageTitle, messageBody, firstButtonText, secondButtonText, onClickListener);
	}

	void warnAboutUndownloadedImageList(String listUUID, int status) {
		// Warns only for a stored list with status 1 whose schedule is loaded and has already been
		// run. It also needs no dialog to be open and an activity to exist.
		if (listUUID == null)
			return;

		if (!isListUUIDInCachedList(listUUID)) {
			return;
		}

		if (status != 1) {
			return;
		}

		ImagingSchedule imagingSchedule = ImagingScheduleArrayMgr.getArrayMgrForCurrentUser().findWithIdentifierInLoadedobjects(listUUID);

		if (imagingSchedule == null)
			return;

		if (!imagingSchedule.hasAlreadyBeenRun())
			return;

		if (suppressWarningAboutUndownloadedImageList)
			return;

		if (SkySafariActivity.currentInstance == null)
			return;

		SkySafariActivity currentInstanceRetainBEWARE = SkySafariActivity.currentInstance;

		// Set before showing, and cleared by every button, so only one list dialog is open at a
		// time.
		suppressWarningAboutUndownloadedImageList = true;

		String messageTitle = currentInstanceRetainBEWARE.getString(R.string.origin_image_list_available_title);
		String messageBody = currentInstanceRetainBEWARE.getString(R.string.origin_image_list_available_msg);

		String firstButtonText = currentInstanceRetainBEWARE.getString(R.string.origin_image_list_available_download_now_button);
		String secondButtonText = currentInstanceRetainBEWARE.getString(R.string.generic_app_cancel);
		String thirdButtonText = currentInstanceRetainBEWARE.getString(R.string.origin_image_list_available_dont_warn_button);

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if (whichButton == DialogInterface.BUTTON_POSITIVE) // Download Now
				{
					suppressWarningAboutUndownloadedImageList = false;

					// "Download now" drops the list from the stored set and opens its schedule.
					// "Don't warn" only drops it. Cancel keeps it, so the next connection asks
					// again.
					removeListUUIDFromCachedList(listUUID);

					showImagingSchedule(imagingSchedule);
				} else if (whichButton == DialogInterface.BUTTON_NEUTRAL) { // Don't Warn
					suppressWarningAboutUndownloadedImageList = false;
					removeListUUIDFromCachedList(listUUID);
				} else { // Cancel
					suppressWarningAboutUndownloadedImageList = false;
				}
			}
		};

		Utility.showAlertOKCancelNeutral(currentInstanceRetainBEWARE, messageTitle, messageBody, firstButtonText, secondButtonText, thirdButtonText, onClickListener);
	}

	/**
	 * Check if orphaned stacked master images are available on Origin.
	 * If we find some, propose to the user to download them.
	 */
	void warnAboutUndownloadedStackedMasterImages() {
		// Takes the stored orphan UUIDs, drops the image being captured, and keeps those whose
		// keys appear in the server's cached file map. One match offers a download, more than one
		// opens the downloads manager, and none does nothing.
		JSONObject fileNamesToSizes = OriginApi.ImageServerGetAvailableStackedMastersResponsePayload.getAvailableStackedMastersFromCache();
		if (fileNamesToSizes == null) {
			return;
		}
		if (SkySafariActivity.currentInstance == null) {
			return;
		}
		SkySafariActivity currentInstanceRetainBEWARE = SkySafariActivity.currentInstance;

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(currentInstanceRetainBEWARE);

		Set<String> previousUUIDs = preferences.getStringSet(SkySafariActivityImaging.ORIGIN_ORPHAN_IMAGE_UUIDS, null);
		Set<String> newUUIDs = null;
		if (previousUUIDs != null) {
			newUUIDs = new HashSet<>(previousUUIDs);
		}

		if (newUUIDs == null || newUUIDs.size() <= 0) {
			return;
		}

		ArrayList<String> orphanedUUIDs = new ArrayList<>(newUUIDs);
		String currentUUID = uuidOfCurrentImage();

		if (currentUUID != null) {
			orphanedUUIDs.remove(currentUUID);
		}

		ArrayList<String> validUUIDs = new ArrayList<>();

		for (String uuid : orphanedUUIDs) {
			try {
				// getString throws JSONException when the key is missing, so only UUIDs the server
				// reports reach validUUIDs.
				fileNamesToSizes.getString(uuid); // we just want to test if the uuid is in the dict.
				validUUIDs.add(uuid);
			} catch (JSONException exception) {
				// Key not found
			}
		}

		final Set<String> savedOrphanedUUIDs = newUUIDs;

		if (validUUIDs.size() == 1) {
			// Propose to the user to download the only image waiting on the disk.
			final String uuid = validUUIDs.get(0);
			Utility.showAlertOKCancelNeutral(currentInstanceRetainBEWARE,
					currentInstanceRetainBEWARE.getString(R.string.origin_image_available_for_download),
					String.format(currentInstanceRetainBEWARE.getString(R.string.origin_image_available_for_download_message), Origin.ORIGIN_PRODUCT_NAME),
					currentInstanceRetainBEWARE.getString(R.string.generic_app_downloadnow),
					currentInstanceRetainBEWARE.getString(R.string.generic_app_cancel),
					currentInstanceRetainBEWARE.getString(R.string.origin_dont_warn_about_this_image_button),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								// Download Now
								OriginApi.send_ImageServerGetFinalStackedMaster(uuid);
							} else if (which == DialogInterface.BUTTON_NEUTRAL) {
								// Don't warn
								savedOrphanedUUIDs.remove(uuid);
								SharedPreferences.Editor editor = preferences.edit();
								editor.putStringSet(SkySafariActivityImaging.ORIGIN_ORPHAN_IMAGE_UUIDS, savedOrphanedUUIDs);
								editor.apply();
							}
						}
					});
		} else if (validUUIDs.size() > 1) {
			// Propose to the user to go to the downloadable image list.
			Utility.showAlertOKCancelNeutral(currentInstanceRetainBEWARE,
					currentInstanceRetainBEWARE.getString(R.string.origin_images_available_for_download_title),
					String.format(currentInstanceRetainBEWARE.getString(R.string.origin_images_available_for_download_message), Origin.ORIGIN_PRODUCT_NAME),
					currentInstanceRetainBEWARE.getString(R.string.origin_manage_image_downloads_button),
					currentInstanceRetainBEWARE.getString(R.string.generic_app_cancel),
					currentInstanceRetainBEWARE.getString(R.string.origin_dont_warn_again_button),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								// Manage Image Downloads
								RemoteFilesManagerFragment remoteFilesManagerFragment = new RemoteFilesManagerFragment();
								CommonFragment.addFragment(remoteFilesManagerFragment, R.id.mainContentView);
							} else if (which == DialogInterface.BUTTON_NEUTRAL) {
								// Don't warn again
								savedOrphanedUUIDs.removeAll(orphanedUUIDs);
								SharedPreferences.Editor editor = preferences.edit();
								editor.putStringSet(SkySafariActivityImaging.ORIGIN_ORPHAN_IMAGE_UUIDS, savedOrphanedUUIDs);
								editor.apply();
							}
						}
					});
		}
	}

	//**************************************************************
	// Handle panning the PIP image view
	//**************************************************************
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (v == originPictureInPictureView) {
			// Let the ScaleGestureDetector inspect all events.
			scaleDetector.onTouchEvent(ev);

			final int action = ev.getActionMasked();

			switch (action) {
				case MotionEvent.ACTION_DOWN: {
					final int pointerIndex = ev.getActionIndex();
					final float x = ev.getRawX(pointerIndex);
					final float y = ev.getRawY(pointerIndex);

					// Remember where we started (for dragging)
					pipInitialTouchX = x;
					pipInitialTouchY = y;

					pipLastTouchX = x;
					pipLastTouchY = y;

					// Save the ID of this pointer (for dragging)
					pipActivePointerId = ev.getPointerId(pointerIndex);
					break;
				}

				case MotionEvent.ACTION_MOVE: {
					// Find the index of the active pointer and fetch its position
					if (pipActivePointerId != INVALID_POINTER_ID) {
						isPictureInPictureDragging = true;

						final int pointerIndex = ev.findPointerIndex(pipActivePointerId);

						final float x = ev.getRawX(pointerIndex);
						final float y = ev.getRawY(pointerIndex);

						// Calculate the distance moved
						final float dx = x - pipLastTouchX;
						final float dy = y - pipLastTouchY;

						// Moves the panel by the delta at once with a zero-duration animation. The
						// listener is cleared so the dock animation's callbacks do not fire.
						pipRl.animate().translationXBy(dx).translationYBy(dy).setDuration(0).setListener(null).start();

						// Remember this touch position for the next move event
						pipLastTouchX = x;
						pipLastTouchY = y;
					}
					break;
				}

				case MotionEvent.ACTION_UP: {
					final int pointerIndex = ev.getActionIndex();

					if (ev.getPointerId(pointerIndex) == pipActivePointerId) {
						final float dx = ev.getRawX(pointerIndex) - pipInitialTouchX;
						final float dy = ev.getRawY(pointerIndex) - pipInitialTouchY;

						// treat the touch as a tap if it barely moved
						if (!isPictureInPictureDragging || (Math.abs(dx) < 1) && (Math.abs(dy) < 1)) {
							v.performClick();
						}

						isPictureInPictureDragging = false;

						pipActivePointerId = INVALID_POINTER_ID;

					}
					break;
				}

				case MotionEvent.ACTION_CANCEL:
				// A cancel or a secondary finger lifting is handled like a release of the tracked
				// pointer, tap check included.
				case MotionEvent.ACTION_POINTER_UP: {
					final int pointerIndex = ev.getActionIndex();

					if (ev.getPointerId(pointerIndex) == pipActivePointerId) {
						final float dx = ev.getRawX(pointerIndex) - pipInitialTouchX;
						final float dy = ev.getRawY(pointerIndex) - pipInitialTouchY;

						if (!isPictureInPictureDragging || (Math.abs(dx) < 1) && (Math.abs(dy) < 1)) {
							v.performClick();
						}

						isPictureInPictureDragging = false;
						pipActivePointerId = INVALID_POINTER_ID;
					}
					break;
				}

				case MotionEvent.ACTION_POINTER_DOWN:
					break;
			}

			return true; // Indicates we processed this touch event.
		} else {
			return false;
		}
	}

	/**
	 * Multiplies the running factor by each pinch step and clamps it. For example, 4.0 × 1.5 = 6.0
	 * becomes 5.0.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			scaleFactor *= detector.getScaleFactor();

			// Don't let the object get too small or too large.
			scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));

			return true;
		}
	}
}
