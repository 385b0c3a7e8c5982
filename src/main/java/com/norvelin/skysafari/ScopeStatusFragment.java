/*
 * Shows an Origin telescope's current status as a read-only list of labelled rows, most of them
 * filled from values cached by OriginApi and Origin rather than from the incoming message itself.
 * onCreateView inflates the layout and runs each update routine once. onResume registers this
 * fragment for a fixed set of command numbers and sends a batch of status requests, and onPause
 * unregisters it. Each incoming message refreshes the general and network rows, and its command
 * number decides which one other section, if any, is redrawn. Most rows show "-" while their value
 * has not arrived, and rows missing from the layout are skipped.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;

// ScopeStatusFragment
// Fragment to display current status from an Origin
public class ScopeStatusFragment extends CustomTitleFragment implements Origin.OnMessageListener {
	private static final String TAG = "ScopeStatusFragment";
	
	/*********************************************************************
	 * Subroutines
	 *********************************************************************/
	private void updateAutoguiderStatus() {
		// The cached guiding flag is a nullable Boolean, and null means no autoguider status has
		// been received yet; the state row below treats that case differently from false.
		Boolean isGuiding = OriginApi.AutoguiderGetStatusResponsePayload.getIsGuidingFromCache();
		boolean isGuidingB = false;
		
		// Boolean.TRUE.equals treats null as not guiding without unboxing, so isGuidingB is false
		// both before any status arrives and when guiding is off.
		if (Boolean.TRUE.equals(isGuiding)) { isGuidingB = true; }
		
		// Autoguider State
		SecondarySettingsView v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusAutoguiderStatusSsv);
		if (v != null) {
			// A cached state string takes priority. The guiding flag is used only to pick a
			// generic guiding or idle label when no state string is cached, and the not-found
			// label appears only when neither is available.
			String state = OriginApi.AutoguiderGetStatusResponsePayload.getStateFromCache();
			if (state != null) { 
				// Autoguider state is available, use it
				v.setDetailText(state);
			} else if (isGuiding != null) {
				// Set to an appropriate state string for isGuiding case
				if (isGuidingB) {
					v.setDetailText(SkySafariActivity.currentInstance.getString(R.string.scopestatus_origin_autoguider_state_guiding));
				} else {
					v.setDetailText(SkySafariActivity.currentInstance.getString(R.string.scopestatus_origin_autoguider_state_idle));
				}
			} else {
				// Nothing has been received yet
				v.setDetailText(SkySafariActivity.currentInstance.getString(R.string.scopestatus_origin_autoguider_not_found));
			}
		}
		
		// RA Error
		v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusAutoguiderErrRASsv);
		if (v != null) {
			Double d = OriginApi.AutoguiderGetStatusResponsePayload.getRaErrorFromCache();
			// The error and star rows show a number only while isGuidingB is true; a cached value
			// still displays as "-" otherwise. For example, an RA error of 0.4567 prints as
			// "0.46".
			if (isGuidingB && d != null) {
				v.setDetailText(String.format("%.2f", d));
			} else {
				v.setDetailText("-");
			}
		}
		
		// Dec Error
		v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusAutoguiderErrDecSsv);
		if (v != null) {
			Double d = OriginApi.AutoguiderGetStatusResponsePayload.getDecErrorFromCache();
			if (isGuidingB && d != null) {
				v.setDetailText(String.format("%.2f", d));
			} else {
				v.setDetailText("-");
			}
		}
		
		// Num Stars
		v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusAutoguiderNumStarsSsv);
		if (v != null) {
			Integer i = OriginApi.AutoguiderGetStatusResponsePayload.getGuideStarsFromCache();
			// Star count and quality follow the same rule as the error rows, printing the whole
			// number only when guiding and cached.
			if (isGuidingB && i != null) {
				v.setDetailText(String.format("%d", i.intValue()));
			} else {
				v.setDetailText("-");
			}
		}
		
		// Quality
		v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusAutoguiderQualitySsv);
		if (v != null) {
			Integer i = OriginApi.AutoguiderGetStatusResponsePayload.getQualityFromCache();
			if (isGuidingB && i != null) {
				v.setDetailText(String.format("%d", i.intValue()));
			} else {
				v.setDetailText("-");
			}
		}
	}
	
	private void updateDewHeaterStatus() {
		// A new payload object is filled from the cache, and its is...Set flags report which
		// fields have been received, so each row can choose between a value and "-".
		OriginApi.DewHeaterGetStatusResponseNotificationPayload p = new OriginApi.DewHeaterGetStatusResponseNotificationPayload();
		p.initializeFromCache();
		
		// State
		SecondarySettingsView v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusDewHeaterModeSsv);
		if (v != null) {
			if (p.isModeSet()) {
				// Mode strings other than exactly "Auto" or "Manual" show "?" rather than "-",
				// which separates an unexpected value from an absent one.
				if (p.getMode().equals("Auto")) {
					v.setDetailText(SkySafariActivity.currentInstance.getString(R.string.scopestatus_origin_dewheater_mode_auto));
				} else if (p.getMode().equals("Manual")) {
					v.setDetailText(SkySafariActivity.currentInstance.getString(R.string.scopestatus_origin_dewheater_mode_manual));
				} else {
					v.setDetailText("?");
				}
			} else {
				v.setDetailText("-");
			}
		}
		
		// Manual Power Level
		v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusDewHeaterPowerLevelSsv);
		if (v != null) {
			// Power level is shown only in manual mode. The stored fraction is scaled to a
			// percentage, so 0.35 becomes "35 %".
			if (p.isManualPowerLevelSet() && p.getMode().equals("Manual")) {
				v.setDetailText(String.format("%.0f %%", p.getManualPowerLevel() * 100.0));
			} else {
				v.setDetailText("-");
			}
		}
	}
	
	private void updateEnvironmentStatus() {
		OriginApi.EnvironmentGetStatusResponseNotificationPayload p = new OriginApi.EnvironmentGetStatusResponseNotificationPayload();
		p.initializeFromCache();
		
		// Dew Point
		SecondarySettingsView v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusEnvironmentDewPointSsv);
		if (v != null) {
			if (p.isDewPointSet()) {
				// Temperatures print with two decimals and a degree Celsius suffix, so 3.456 gives
				// "3.46 °C".
				v.setDetailText(String.format("%.2f \u00B0C", p.getDewPoint()));
			} else {
				v.setDetailText("-");
			}
		}
		
		// Ambient Temperature
		v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusEnvironmentAmbientTempSsv);
		if (v != null) {
			if (p.isAmbientTemperatureSet()) {
				v.setDetailText(String.format("%.2f \u00B0C", p.getAmbientTemperature()));
			} else {
				v.setDetailText("-");
			}
		}
		
		// Humidity
		v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusEnvironmentHumiditySsv);
		if (v != null) {
			if (p.isHumiditySet()) {
				// Humidity is not scaled, so the cached value is already a percent, rounded to a
				// whole number with no space before the sign: 47.6 gives "48%".
				v.setDetailText(String.format("%.0f%%", p.getHumidity()));
			} else {
				v.setDetailText("-");
			}
		}
	}
	
	private void updateFocuserStatus() {
		OriginApi.FocuserGetStatusResponseNotificationPayload p = new OriginApi.FocuserGetStatusResponseNotificationPayload();
		p.initializeFromCache();
		
		// Position
		SecondarySettingsView v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusFocuserPositionSsv);
		if (v != null) {
			if (p.isPositionSet()) {
				v.setDetailText(String.format("%d", p.getPosition()));
			} else {
				v.setDetailText("-");
			}
		}
	}
	
	private void updateGeneral() {
		// The state enum is read once and shared by the State and Details rows, and both render it
		// through the origin controller's status string lookup.
		int status = Origin.stateEnumFromCache();
		
		// State
		SecondarySettingsView v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusGeneralStateSsv);
		if (v != null) {
			v.setDetailText(SkySafariActivity.originController.statusStringForOriginStatus(status));
		}
		
		// Details
		v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusGeneralDetailsSsv);
		if (v != null) {
			v.setDetailText(SkySafariActivity.originController.statusStringForOriginStatus(status));
		}
		
		// Free disk space
		v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusGeneralFreeDiskSpaceSsv);
		if (v != null) {
			OriginApi.DiskGetStatusResponseNotificationPayload p = new OriginApi.DiskGetStatusResponseNotificationPayload();
			p.initializeFromCache();
			if (p.isFreeBytesSet()) {
				// Free bytes are divided by 1,000,000 and then by 1,000, which gives decimal
				// gigabytes: 2,500,000,000 bytes shows as "2.50 GB".
				v.setDetailText(String.format("%.2f GB", p.getFreeBytes() / 1000000.0 / 1000.0));
			} else {
				v.setDetailText("-");
			}
		}
		
		// Charger Status
		v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusGeneralChargerStatusSsv);
		if (v != null) {
			// Charger codes 0 to 3 map to discharging, charging, fully charged and fault. Any
			// other value shows "-".
			int chargerStatus = OriginApi.MountGetStatusResponseNotificationPayload.getChargerStatusFromCache();
			switch(chargerStatus) {
			case 0:
				v.setDetailText(SkySafariActivity.currentInstance.getString(R.string.scopestatus_origin_chargerstatus_discharging));
				break;
			case 1:
				v.setDetailText(SkySafariActivity.currentInstance.getString(R.string.scopestatus_origin_chargerstatus_charging));
				break;
			case 2:
				v.setDetailText(SkySafariActivity.currentInstance.getString(R.string.scopestatus_origin_chargerstatus_fully_charged));
				break;
			case 3:
				v.setDetailText(SkySafariActivity.currentInstance.getString(R.string.scopestatus_origin_chargerstatus_fault));
				break;
			default:
				v.setDetailText("-");
			}
		}
		
		// Battery Level
		v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusGeneralBatteryLevelSsv);
		if (v != null) {
			// Battery codes are not in severity order: 3 means critically low and 0 means low.
			// Anything outside 0 to 3 shows "-". These labels come from the fragment's own
			// getString, while the rows above go through SkySafariActivity.currentInstance.
			int batteryLevel = OriginApi.MountGetStatusResponseNotificationPayload.getBatteryLevelFromCache();
			switch(batteryLevel) {
			case 0:
				v.setDetailText(getString(R.string.origin_batterylevel_low));
				break;
			case 1:
				v.setDetailText(getString(R.string.origin_batterylevel_medium));
				break;
			case 2:
				v.setDetailText(getString(R.string.origin_batterylevel_high));
				break;
			case 3:
				v.setDetailText(getString(R.string.origin_batterylevel_critically_low));
				break;
			default:
				v.setDetailText("-");
			}
		}
	}
	
	private void updateMountStatus() {
		OriginApi.MountGetStatusResponseNotificationPayload p = new OriginApi.MountGetStatusResponseNotificationPayload();
		p.initializeFromCache();
		
		// Is Aligned
		SecondarySettingsView v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusMountAlignmentSsv);
		if (v != null) {
			if (p.isIsAlignedSet()) {
				if (p.getIsAligned()) {
					v.setDetailText(SkySafariActivity.currentInstance.getString(R.string.scopestatus_origin_mount_alignment_successful));					
				} else {
					v.setDetailText(SkySafariActivity.currentInstance.getString(R.string.scopestatus_origin_mount_alignment_incomplete));						
				}
			} else {
				v.setDetailText("-");
			}
		}
		
		// RA
		v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusMountRA2000Ssv);
		if (v != null) {
			if (p.isRaSet()) {
				v.setDetailText(SkyChart.formatRightAscension(p.getRa()));
			} else {
				v.setDetailText("-");
			}
		}
		
		// Dec
		v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusMountDec2000Ssv);
		if (v != null) {
			if (p.isDecSet()) {
				v.setDetailText(SkyChart.formatDeclination(p.getDec()));
			} else {
				v.setDetailText("-");
			}
		}
		
		// Altitude
		v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusMountAltitudeSsv);
		if (v != null) {
			if (p.isAltSet()) {
				v.setDetailText(SkyChart.formatAltitude(p.getAlt()));
			} else {
				v.setDetailText("-");
			}
		}
		
		// Azimuth
		v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusMountAzimuthSsv);
		if (v != null) {
			if (p.isAzmSet()) {
				v.setDetailText(SkyChart.formatAzimuth(p.getAzm()));
			} else {
				v.setDetailText("-");
			}
		}
		
		// Latitude
		v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusMountLatitudeSsv);
		if (v != null) {
			if (p.isLatitudeSet()) {
				v.setDetailText(SkyChart.formatLatitude(p.getLatitude(), 3));
			} else {
				v.setDetailText("-");
			}
		}
		
		// Longitude
		v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusMountLongitudeSsv);
		if (v != null) {
			if (p.isLongitudeSet()) {
				v.setDetailText(SkyChart.formatLongitude(p.getLongitude(), 3));
			} else {
				v.setDetailText("-");
			}
		}
		
		// Date
		v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusMountDateSsv);
		if (v != null) {
			if (p.isDateSet()) {
				// Date, time and timezone are shown as the raw strings from the mount payload,
				// without reformatting.
				v.setDetailText(p.getDate());
			} else {
				v.setDetailText("-");
			}
		}
		
		// Time
		v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusMountTimeSsv);
		if (v != null) {
			if (p.isTimeSet()) {
				v.setDetailText(p.getTime());
			} else {
				v.setDetailText("-");
			}
		}
		
		// Timezone
		v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusMountTimezoneSsv);
		if (v != null) {
			if (p.isTimeZoneSet()) {
				v.setDetailText(p.getTimeZone());
			} else {
				v.setDetailText("-");
			}
		}
		
		// Encoder 1 (Azm)
		v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusAdvancedEncoderAzmSsv);
		if (v != null) {
			if (p.isEnc0Set()) {
				// Encoder readings reuse the coordinate formatters: the azimuth encoder is
				// formatted like a longitude and the altitude encoder like a latitude, with the
				// same argument 3 as the site position rows.
				v.setDetailText(SkyChart.formatLongitude(p.getEnc0(), 3));
			} else {
				v.setDetailText("-");
			}
		}
		
		// Encoder 2 (Alt)
		v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusAdvancedEncoderAltSsv);
		if (v != null) {
			if (p.isEnc1Set()) {
				v.setDetailText(SkyChart.formatLatitude(p.getEnc1(), 3));			
			} else {
				v.setDetailText("-");
			}
		}
	}
	
	private void updateNetworkStatus() {
		// Network Name
		SecondarySettingsView v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusNetworkNameSsv);
		if (v != null) {
			// The row is reset to "-" first, so it clears when the telescope is closed or no SSID
			// is available. It is overwritten only when both checks pass.
			v.setDetailText("-");
			if (Telescope.isTelescopeOpen()) {
				if (Utility.currentNetworkSSID() != null) {
					v.setDetailText(Utility.currentNetworkSSID());
				}
			}
		}
		
		// IP address
		v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusNetworkIPAddressSsv);
		if (v != null) {
			// The IP address comes from the selected scope settings rather than from the link, so
			// it is filled even when no telescope is open.
			v.setDetailText(SkySafariActivity.currentInstance.getSelectedScopeSettings().getDeviceCommIPAddress());
		}
		
		// Download speed
		v = (SecondarySettingsView)mainView.findViewById(R.id.scopeStatusNetworkDownloadSpeedSsv);
		if (v != null) {
			if (Telescope.isTelescopeOpen()) {
				// The controller's average image download speed is shown only while a telescope is
				// open.
				v.setDetailText(String.format("%.2f (MB/s)", SkySafariActivity.originController.getAverageImageDownloadSpeedMBpS()));
			} else {
				v.setDetailText("-");
			}
		}
	}
	
	/*********************************************************************
	 * Overrides and interfaces
	 *********************************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mainView must be assigned before the update routines run, because each of them finds its
		// rows through it.
		mainView = inflater.inflate(R.layout.scope_status, container, false);
		
		// The title's format string receives the app name as its argument.
		installCustomTitle(String.format(getString(R.string.origin_status_title), SkySafariApp.appName()));
		
		updateGeneral();
		updateAutoguiderStatus();
		updateNetworkStatus();
		updateMountStatus();
		updateFocuserStatus();
		updateDewHeaterStatus();
		updateEnvironmentStatus();
		
		return mainView;
	}

	/*
	 * OnMessageListener
	 */
	@Override
	public void onOriginMessage(int messageKind, int module, int command, int errorCode, String errorMessage, String payload) {
		// General and network rows are refreshed for every message, whatever its command. This
		// includes commands 21011 and 4000, which have no section of their own below.
		updateGeneral();
		updateNetworkStatus();
		// Each remaining section is redrawn only for its matching command number. The payload
		// argument is not read, because the update routines take their values from the cache.
		if (command == 3002) {
			updateDewHeaterStatus();
		}
		if (command == 6002) {
			updateEnvironmentStatus();
		}
		if (command == 9006) {
			updateFocuserStatus();
		}
		if (command == 16005) {
			updateMountStatus();
		}
		// Command 1000 can arrive both as a notification and as a response, because both listener
		// kinds are registered for it.
		if (command == 1000) {
			updateAutoguiderStatus();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here stops message callbacks from touching this fragment's views while it
		// is paused.
		pauseOriginMessageListening();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Listeners are registered before the requests below are sent, so any matching replies
		// reach onOriginMessage.
		resumeOriginMessageListening();
		
		// Request current information from the Origin
		OriginApi.send_AutoguiderGetStatus();
		OriginApi.send_FocuserGetPositionLimits();
		OriginApi.send_FocuserGetFocuserAdvancedSettings();
		OriginApi.send_MountGetMountConfig();
		OriginApi.send_LedRingGetBrightnessLevel();
		OriginApi.send_LampControllerGetBrightnessLevel();
		OriginApi.send_EnvironmentGetFans();
		OriginApi.send_DewHeaterGetStatus();
		OriginApi.send_SystemGetUpdateChannel();
		OriginApi.send_CameraGetCameraInfo();
	}
	
	@Override
	public void pauseOriginMessageListening() {
		// This removal list must mirror resumeOriginMessageListening, including the response
		// listener for 1000. Otherwise a registration would stay attached after pause.
		SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 21011);
		SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 16005);
		SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 9006);
		SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 3002);
		SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 6002);		
		SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 4000);
		
		SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 1000);
		SkySafariAppOrigin.getInstance().removeOriginCommandResponseListener(this, 1000);
	}
	
	@Override
	public void resumeOriginMessageListening() {
		SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 21011);		
		SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 16005);
		SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 9006);
		SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 3002);
		SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 6002);		
		SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 4000);
		
		SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 1000);
		SkySafariAppOrigin.getInstance().addOriginCommandResponseListener(this, 1000);
	}
}
