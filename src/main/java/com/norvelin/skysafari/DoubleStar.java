package com.norvelin.skysafari;

/**
 * Double star record filled in by SkyData.getDoubleStarData.
 */
public class DoubleStar {

	public DoubleStar() {
	}
}
