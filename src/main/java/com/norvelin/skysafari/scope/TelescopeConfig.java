package com.norvelin.skysafari.scope;

/**
 * What the connected Celestron mount can do, filled by Telescope.getTelescopeConfiguration. All
 * false until it is filled.
 */
public class TelescopeConfig {
	/** German equatorial mount. */
	public boolean telIsGemB;
	/** Aligned as an equatorial mount (one more alignment step than alt-az). */
	public boolean telIsEqAlignB;
	/** A CEVO mount: battery, charge port, lighting and power settings. */
	public boolean telIsCevoB;
	/** Has index switches. */
	public boolean telHasSwitchesB;
	/** Has RA slew limits. */
	public boolean telHasRaLimitsB;
	/** Has a custom rate 9 (fast slew rate setting). */
	public boolean telHasCustomRate9B;
	/** Can be used on a wedge. */
	public boolean telCanDoWedgeB;
	/** Works with a StarSense camera. */
	public boolean telCanDoStarSenseB;
	/** Works with a StarSense autoguider. */
	public boolean telCanDoStarSenseAutoGuiderB;
}
