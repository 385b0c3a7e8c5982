package com.norvelin.skysafari;

/**
 * Pixel statistics of a sky image, filled in by SkyChart.findSkyImageObjects: minimum, maximum,
 * mean, standard deviation, median and mode of the pixel values, and a 256-bin histogram.
 */
public class SkyImageStats {

	public static final int HISTOGRAM_SIZE = 256;

	public float fMin;
	public float fMax;
	public float fMean;
	public float fStdDev;
	public float fMedian;
	public float fMode;
	public int[] nHistogram = new int[HISTOGRAM_SIZE];

	public SkyImageStats() {
	}
}
