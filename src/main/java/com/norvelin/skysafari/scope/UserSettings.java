package com.norvelin.skysafari.scope;

/**
 * The user settings stored in a Celestron mount, read with Telescope.loadCelestronUserSettings
 * and written back with Telescope.storeCelestronUserSettings.
 */
public class UserSettings {
	/** The mount's telescope model number. */
	public int telescopeModel;

	/** Backlash correction per axis, 0 to 99. */
	public int backlashAzm;
	public int backlashAlt;
	/** Approach a target from the other side on each axis. */
	public boolean reverseApproachDirectionAzm;
	public boolean reverseApproachDirectionAlt;

	/** Autoguide rates in percent of sidereal. */
	public int guideRateRa;
	public int guideRateDec;

	/** RA slew limits in degrees, applied when enabled. */
	public boolean raLimitsEnabled;
	public int raLimitMin;
	public int raLimitMax;

	/** Custom fast slew rate in degrees per second, up to the mount's maximum. */
	public boolean fastSlewRateEnabled;
	public float fastSlewRate;
	public float fastSlewRateMax;

	/** CEVO mounts: USB charge port mode (0 automatic, 1 always on). */
	public int cevoChargePortMode;
	/** CEVO mounts: tray and mount light brightness. */
	public int cevoTrayLighting;
	public int cevoMountlighting;
	/** CEVO mounts: largest current drawn from external power, in amps. */
	public float cevoMaxCurrent;
}
