/*
 * Signals camera controller failures; the three-argument constructor logs the message and calls
 * each non-null callback as soon as the exception is created, even if it is never thrown.
 */
package com.norvelin.skysafari;

import android.util.Log;

public class CameraControllerException extends Exception {
	public CameraControllerException(String s) {
		super(s);
	}

	public CameraControllerException(String message, Throwable cause) {
		super(message, cause);
	}
	public CameraControllerException(String message, CameraController.ErrorCallback cameraControllerErrorCallback, CameraController.ErrorCallback cameraErrorCallback) {
		super(message);
		Log.w( "CameraControllerException", message );
		if( cameraControllerErrorCallback != null) cameraControllerErrorCallback.onError();
		if( cameraErrorCallback != null) cameraErrorCallback.onError();
	}
}
