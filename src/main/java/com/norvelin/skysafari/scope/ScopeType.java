/*
 * Describes one selectable telescope model as an int code, a connection bitmask and a display
 * name, and defines the int codes that ScopeData's lists and lookups use. The codes are spaced
 * irregularly and are compared only for equality, so each must stay unique, because getScopeName
 * returns the first entry with a matching code.
 */
package com.norvelin.skysafari.scope;

public class ScopeType {
	public static final int LAST_TELESCOPE_TYPE = 999;
	public static final int DEMO_TELESCOPE = 100;
	public static final int ASTROPHYSICS_GTO = 5;
	public static final int INDI_TELESCOPE = 1001;

	public static final int LOSMANDY_GEMINI = 6;
	public static final int LOSMANDY_DSC = 61;

	public static final int MEADE_LX200_CLASSIC = 1;
	public static final int MEADE_LX200_GPS = 2;
	public static final int MEADE_LX400_ACF = 3;
	public static final int MEADE_LX850 = 8;
	public static final int MEADE_LS = 9;
	public static final int MEADE_ETX_AUTOSTAR = 10;
	public static final int MEADE_LXD5575 = 11;
	public static final int MEADE_LXD650750 = 12;
	public static final int MEADE_LX90 = 13;
	public static final int MEADE_DS2000 = 14;
	/**
	 * Several codes, including these Magellan ones, SYNTA_GENERIC, SKYWATCHER_SYNSCANLINK and
	 * LUMICON_SKYVECTOR321, have no entry in ScopeData's lists, so a name lookup for any of them
	 * returns null.
	 */
	public static final int MEADE_MAGELLAN1 = 40;
	public static final int MEADE_MAGELLAN2 = 41;

	public static final int CELESTRON_NEXSTAR_58i = 22;
	public static final int CELESTRON_NEXSTAR_GPS = 23;
	public static final int CELESTRON_CGE = 24;
	public static final int CELESTRON_GT = 25;
	public static final int CELESTRON_CPC = 26;
	public static final int CELESTRON_AUX = 91;
	public static final int SKYWATCHER_SYNSCAN = 28;
	public static final int SKYWATCHER_SYNSCANLINK = 90;
	public static final int CELESTRON_ORIGIN_SCOPE = 92;
	public static final int CELESTRON_STARSENSE_EXPLORER = 93;

	public static final int ORION_SIRIUS = 30;
	public static final int ORION_ATLAS = 31;
	public static final int ORION_SKYVIEW = 32;
	public static final int ORION_SKYQUEST = 33;
	public static final int ORION_STARSEEKER = 34;
	public static final int ORION_HDX = 35;
	public static final int ORION_INTELLISCOPE = 56;
	public static final int ORION_SKYWIZARD = 55;

	public static final int SYNTA_GENERIC = 29;

	public static final int ZWO_AM3_AM5 = 96;
	
	public static final int IOPTRON_SMARTSTAR = 15;
	public static final int IOPTRON_MINITOWER = 16;
	public static final int IOPTRON_iEQ45 = 17;
	public static final int IOPTRON_SMARTEQ = 18;	
	public static final int IOPTRON_CEM60 = 19;
	public static final int IOPTRON_CEM120 = 20;

	public static final int VIXEN_SKYSENSOR_2000 = 7;
	public static final int VIXEN_STARBOOK = 75;
	public static final int VIXEN_SPHINX = 76;
	public static final int PEGASUS_NYX_101 = 4;

	public static final int TANGENT_BBOX = 50;
	public static final int CELESTRON_ASTROMASTER = 51;
	public static final int JMI_NGCMAX = 52;
	public static final int LUMICON_SKYVECTOR = 53;
	public static final int LUMICON_SKYVECTOR321 = 54;
	public static final int GEOPTIK_NADIRUS = 57;
	public static final int TAKAHASHI_SUPER_NAVIGATOR = 58;
	public static final int REGINATO_ENCODER_SYSTEM = 59;
	public static final int SKY_COMMANDER = 60;
	public static final int STELLARCAT_SERVOCAT = 62;
	public static final int SKYTRACKER = 63;
	public static final int SITECH_CONTROLLER = 80;
	public static final int TAKAHASHI_TEMMA2 = 70;

	public static final int BISQUE_PARAMOUNT_THESKYX = 85;
	public static final int PLANEWAVE_PWI4 = 87;
	
	public static final int ALPACA_TELESCOPE = 1000;

	/**
	 * Model code, matched by equality in ScopeData.getScopeName.
	 */
	public int type;
	/**
	 * Bitmask that is ANDed with the requested connection type when filtering; a value of 0 would
	 * never match any request.
	 */
	public int connectionType;
	/**
	 * Display label and sort key. Sorting lowercases it, so it must not be null in any list passed
	 * to the sorted getter.
	 */
	public String name;

	/**
	 * Stores the three values as given, with no range or null checks.
	 */
	public ScopeType(int type, int connectionType, String name) {
		this.type = type;
		this.connectionType = connectionType;
		this.name = name;
	}
}
