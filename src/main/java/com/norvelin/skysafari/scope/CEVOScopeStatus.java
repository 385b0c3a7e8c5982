package com.norvelin.skysafari.scope;

/**
 * Power state of a CEVO mount, filled by Telescope.getCEVOTelescopeStatus.
 */
public class CEVOScopeStatus {
	/** Battery level code: 0 low, 1 medium, 2 high. */
	public int batteryLevel;
	/** Battery state code: 0 discharging, 1 charging, 2 charged, 3 fault. */
	public int batteryStatus;
	/** Battery voltage in volts. */
	public float batteryVoltage;
}
