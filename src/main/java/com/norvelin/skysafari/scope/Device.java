/*
 * Negative error codes; the focuser and telescope codes start at -400 and -200.
 */
package com.norvelin.skysafari.scope;

/**
 * Device error code constants.
 */

public class Device  {
	public final static int FOC_ERROR_START			= -400;
	public final static int TEL_ERROR_START			= -200;
	public final static int DVC_UNIMPLEMENTED_ERROR	= -101;
}
