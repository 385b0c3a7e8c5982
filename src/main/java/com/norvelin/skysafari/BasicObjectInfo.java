package com.norvelin.skysafari;

/**
 * Summary of one sky object filled in by the engine (SkyChart.getBasicPlanetInfo and the
 * tonight's-best lists): its ID, display texts and the rise and flare times used for alarms.
 * Empty texts mean "none" (e.g. an empty rise means the object does not rise).
 */
public class BasicObjectInfo {

	public SkyObjectID objectID;
	public String mag = "";
	public String type = "";
	public String constellation = "";
	public String dist = "";
	public String rise = "";
	public String set = "";
	/** 1 viewable from the city, 2 viewable from a dark sky, anything else unknown. */
	public int viewability;
	public double riseJD;
	public double flareJD;
	/** Azimuth and altitude of a satellite flare, in degrees. */
	public double flareazm;
	public double flarealt;

	public BasicObjectInfo() {
		objectID = new SkyObjectID();
	}
}
