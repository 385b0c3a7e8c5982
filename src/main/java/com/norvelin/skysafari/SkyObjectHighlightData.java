package com.norvelin.skysafari;

/**
 * Extra display data for one highlighted object, handed to SkyChart.setHilitedObjectExtraInfo.
 */
public class SkyObjectHighlightData {

	public SkyObjectHighlightData() {
	}
}
