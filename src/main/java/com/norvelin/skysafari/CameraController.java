/*
 * Drives one Camera2 device to show a live preview on a SurfaceTexture, and lets callers switch
 * exposure, ISO and focus between automatic and manual. initialize builds the device state
 * callback. The caller then starts the background thread, supplies the texture and preview size,
 * and calls openCamera, because onOpened at once runs startPreview, which reads those values.
 * startPreview creates a capture session whose onConfigured stores the session and starts a
 * repeating preview request. The setters store their values and call updatePreview, which rebuilds
 * and resubmits the repeating request once both device and session exist; stopPreview closes
 * session and device, and release stops the background thread.
 */
package com.norvelin.skysafari;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import androidx.core.app.ActivityCompat;

import java.util.Collections;

public class CameraController {
    private static final String TAG = "CameraController";
	private SurfaceTexture surfaceTexture;
	private Surface previewSurface;
	private BitmapData pictureSize;
	private BitmapData previewSize;
	private TextureView textureView;
	private double resolution;
	/**
	 * Built in initialize from the context and camera id, and returned unchanged by
	 * getCameraFeatures.
	 */
	private SkyBoxDeviceCompatibility.CameraFeatures cameraFeatures;
	/**
	 * Called when session configuration fails; both error callbacks are also passed to
	 * CameraControllerException, which calls them when it is created.
	 */
	private ErrorCallback previewErrorCallback;
	private ErrorCallback cameraErrorCallback;
	private CameraCallback cameraCallback;


	/**
	 * Set in onOpened and cleared whenever the device disconnects, errors or closes; updatePreview
	 * and onConfigured check it for null to detect a closed device.
	 */
	private CameraDevice cameraDevice = null;
	/**
	 * Set only in onConfigured, so it stays null until the first session finishes configuring.
	 */
	private CameraCaptureSession cameraCaptureSession = null;
	private CameraManager cameraManager = null;
	private CameraDevice.StateCallback stateCallback = null;
	private CaptureRequest.Builder captureRequestBuilder = null;
	private CaptureRequest captureRequest = null;
	private String cameraId;

	/**
	 * The manual flags and values are kept here even without an open session, so later requests
	 * can apply them.
	 */
	private boolean manualGain;
	private boolean manualFocus;
	private long exposure;
	private int gain;
	private float focus;

	/**
	 * Created by openBackgroundThread; device and session callbacks and repeating requests are
	 * delivered on its thread.
	 */
	private Handler backgroundHandler  = null;
	private HandlerThread backgroundThread  = null;

	/**
	 * Same as the full constructor, but with no callbacks.
	 */
	public CameraController(Context context, String cameraId ) {
        this.cameraId = cameraId;
		initialize( context, cameraId, null, null, null );
	}

	public CameraController(Context context, String cameraId,
							ErrorCallback previewErrorCallback,
							ErrorCallback cameraErrorCallback,
							CameraCallback cameraCallback ) {
        initialize( context, cameraId, previewErrorCallback, cameraErrorCallback, cameraCallback );
	}

	/**
	 * Non-static inner class, so each instance holds its enclosing controller; it copies width and
	 * height at construction, so later setPictureSize calls don't change it.
	 */
	class Size {
		public Size( BitmapData bitmapData ) {
			height = bitmapData.height;
			width = bitmapData.width;
		}
		int height;
		int width;
	}

    public void clearFocusAndMetering()
    {

    }

    public SkyBoxDeviceCompatibility.CameraFeatures getCameraFeatures()
    {
        return cameraFeatures;
    }

    /**
     * Integer.parseInt throws NumberFormatException when the stored id is not a decimal integer.
     */
    public int getCameraId() {
        return Integer.parseInt(cameraId);
    }

    // in nano seconds
    public long getExposureTime() {
        return exposure;
    }

    public float getFocusDistance()
    {
        return focus;
    }

    public int getISO()
    {
        return gain;
    }

    /**
     * Needs setPictureSize to have run first, since it reads pictureSize's fields.
     */
    public Size getPictureSize() {
        return new Size(pictureSize);
    }

    public BitmapData getPreviewSize() {
        return previewSize;
    }

	/**
	 * Only prepares objects; no camera is opened until openCamera hands stateCallback to
	 * CameraManager.
	 */
	public void initialize(Context context, String cameraId,
						   ErrorCallback previewErrorCallback,
						   ErrorCallback cameraErrorCallback,
						   CameraCallback cameraCallback) {
		cameraManager = (CameraManager) context.getSystemService( Context.CAMERA_SERVICE );
		this.cameraId = cameraId;
		this.cameraCallback = cameraCallback;
		this.previewErrorCallback = previewErrorCallback;
		this.cameraErrorCallback = cameraErrorCallback;
		cameraFeatures = new SkyBoxDeviceCompatibility.CameraFeatures( context, cameraId );
		stateCallback = new CameraDevice.StateCallback() {
			@Override
			public void onOpened(CameraDevice device) {
				Log.d( "CameraController", "CameraDevice.StateCallback.onOpened");
				// Stored before startPreview because startPreview creates its request and session
				// from this field.
				cameraDevice = device;
				try {
					startPreview();
                } catch (CameraControllerException e) {
                    e.printStackTrace();
                }
			    cameraCallback.onOpened();
			}
			@Override
			public void onDisconnected(CameraDevice device) {
				Log.d( "CameraController", "CameraDevice.StateCallback.onDisconnected");
                cameraCallback.onDisconnected();
				// Closing and clearing the field lets updatePreview and onConfigured see that no
				// device is available.
				device.close();
				cameraDevice = null;
			}
			@Override
			public void onError(CameraDevice device, int i) {
				Log.w( "CameraController", "CameraDevice.StateCallback.onError: error = " + i );
				// Only logged: the device passed in is closed either way.
				if (device != cameraDevice)
					Log.w( "CameraController", "CameraDevice.StateCallback.onError: called on device other than cameraController.cameraDevice ");
			    cameraCallback.onError();
			    device.close();
				cameraDevice = null;
			}
            @Override
            public void onClosed(CameraDevice camera) {
                Log.d( "CameraController", "CameraDevice.StateCallback.onClosed");
                cameraDevice = null;
            }
        };
    }

    private void updatePreview() {
        try {
            // Setters may run before the camera opens or after it stops; the values stay stored
            // and this call just logs and returns.
            if( cameraDevice == null || cameraCaptureSession == null ) {
                Log.d(TAG, "updatePreview: couldn't create CaptureRequest because " + ( cameraDevice == null ? "cameraDevice == null " : "" ) + " " + ( cameraCaptureSession == null ? "cameraCaptureSession == null" : "" ));
                return;
            }

            // A fresh builder from the preview template each time means settings not set below
            // fall back to the template's defaults, e.g. with manualFocus false the AF mode is
            // whatever the template gives.
            captureRequestBuilder = cameraDevice.createCaptureRequest( CameraDevice.TEMPLATE_PREVIEW );
            captureRequestBuilder.addTarget( previewSurface );
            // For example, setManualISO(true, 800) with exposure 500000000 gives AE off,
            // sensitivity 800 and a 0.5 s exposure; with manualGain false, gain and exposure are
            // ignored and auto exposure is on.
            if( manualGain ) {
                captureRequestBuilder.set( CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_OFF);
                captureRequestBuilder.set( CaptureRequest.SENSOR_SENSITIVITY, gain);
                captureRequestBuilder.set( CaptureRequest.SENSOR_EXPOSURE_TIME, exposure);
            } else {
                captureRequestBuilder.set( CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
            }
            // With manual focus, autofocus is turned off and the stored focus distance is applied.
            if( manualFocus ) {
                captureRequestBuilder.set( CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF );
                captureRequestBuilder.set( CaptureRequest.LENS_FOCUS_DISTANCE, focus);
            }
            captureRequest = captureRequestBuilder.build();
            // Replacing the repeating request makes the new settings apply to the following
            // preview frames.
            cameraCaptureSession.setRepeatingRequest( captureRequest, null, backgroundHandler );
            Log.d(TAG, "updatePreview: CaptureRequest creation succeeded");
        } catch (CameraAccessException e) {
            e.printStackTrace();
            Log.d(TAG, "updatePreview: CaptureRequest creation failed, CameraAccessException " + e.getMessage() );
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Log.d(TAG, "updatePreview: CaptureRequest creation failed, IllegalArgumentException " + e.getMessage() );
        }
    }

	public void openBackgroundThread() {
		// Must run before openCamera, whose callbacks and requests use backgroundHandler.
		backgroundThread = new HandlerThread( "camera_background_thread" );
		backgroundThread.start();
		backgroundHandler = new Handler( backgroundThread.getLooper() );
	}


	@SuppressLint("MissingPermission")
    public void openCamera() {
		try {
			// Without the camera permission it returns without opening or notifying anyone.
			if (ActivityCompat.checkSelfPermission( SkySafariActivity.currentInstance, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			// Opening is asynchronous: the result arrives through stateCallback on the background
			// thread.
			cameraManager.openCamera( cameraId, stateCallback, backgroundHandler );
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * quitSafely lets messages already due finish before the looper stops.
	 */
	public void release() {
		if (backgroundHandler != null) {
			backgroundThread.quitSafely();
			backgroundThread = null;
			backgroundHandler = null;
		}
	}

    public void setDisplayOrientation(int degrees) {
    }

    public void setExposureTime(long exposureTimeNanos) {
		this.exposure = exposureTimeNanos;
		updatePreview();
	}

	public void setFocusDistance(float m) {
		this.focus = m;
		updatePreview();
	}

	public void setManualFocus(boolean manual) {
        this.manualFocus = manual;
		updatePreview();
	}

	public void setManualISO(boolean manual, int gain) {
        this.manualGain = manual;
        this.gain = gain;
		updatePreview();
	}

    public void setPictureSize(int width, int height) {
		pictureSize = new BitmapData();
		pictureSize.height = height;
		pictureSize.width = width;
	}

	/**
	 * Each call creates a new BitmapData, so objects returned earlier by getPreviewSize keep their
	 * old values.
	 */
	public void setPreviewSize(int width, int height) {
		previewSize = new BitmapData();
		previewSize.height = height;
		previewSize.width = width;
	}

	/**
	 * Must be set before the camera opens, because startPreview runs from onOpened and reads it.
	 */
	public void setPreviewTexture(SurfaceTexture st) {
		surfaceTexture = st;
	}
	public void startPreview() throws CameraControllerException {
		try {
		    // Sizing the buffer before creating the Surface makes the camera produce frames at
		    // previewSize.
		    surfaceTexture.setDefaultBufferSize( previewSize.width, previewSize.height );
		    // Each call makes a new Surface, so the old one is released first.
		    if( previewSurface != null )
		        previewSurface.release();
		    previewSurface = new Surface( surfaceTexture );
	        captureRequestBuilder = cameraDevice.createCaptureRequest( CameraDevice.TEMPLATE_PREVIEW );
	        captureRequestBuilder.addTarget( previewSurface );
            // Only gain and exposure are applied here; focus settings reach the camera through
            // updatePreview.
            if( manualGain ) {
                captureRequestBuilder.set( CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_OFF);
                captureRequestBuilder.set( CaptureRequest.SENSOR_SENSITIVITY, gain);
                captureRequestBuilder.set( CaptureRequest.SENSOR_EXPOSURE_TIME, exposure);
            } else {
                captureRequestBuilder.set( CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
            }
	        // The session lists only previewSurface, so its requests may target no other surface.
	        cameraDevice.createCaptureSession(
	        	Collections.singletonList( previewSurface ),
				new CameraCaptureSession.StateCallback() {
	                @Override
	                public void onConfigured(CameraCaptureSession session) 	{
	                    // The device can be closed while the session is configuring; then no
	                    // request is started.
	                    if( cameraDevice == null ) {
	                        Log.d(TAG, "startPreview: CameraCaptureSession.onConfigured: cameraDevice is null");
	                        return;
	                    }
	                    Log.d(TAG, "startPreview: CameraCaptureSession.onConfigured");

	                    try {
                            // The request is built only now, after the session exists, from the
                            // builder filled in above.
                            captureRequest = captureRequestBuilder.build();
                            cameraCaptureSession = session;
							cameraCaptureSession.setRepeatingRequest( captureRequest, null, backgroundHandler );
							cameraCallback.onConfigured();
	                    } catch (CameraAccessException e) 	{
	                        e.printStackTrace();
	                    }
	                }
	                @Override
	                public void onConfigureFailed(CameraCaptureSession session) {
	                    Log.d(TAG, "startPreview: CameraCaptureSession.onConfigureFailed");
	                    if( previewErrorCallback != null )
	                        previewErrorCallback.onError();
	                }
	            }, backgroundHandler);
		} catch (CameraAccessException e) {
			e.printStackTrace();
            // Creating this exception calls both error callbacks before it is thrown.
            throw new CameraControllerException( "CameraAccessException " + e.getMessage(), previewErrorCallback, cameraErrorCallback);
		}
	}

	public void stopPreview() {

	    // stopRepeating runs before close; any access or state error is ignored and the field is
	    // still cleared, so a second call does nothing.
	    if( cameraCaptureSession != null ) {
	        try {
                cameraCaptureSession.stopRepeating();
                cameraCaptureSession.close();
            } catch (CameraAccessException | IllegalStateException e) {
            }
            cameraCaptureSession = null;
        }
        // Closing the device also leads to onClosed, which clears the same field.
        if(cameraDevice != null){
            cameraDevice.close();
            cameraDevice = null;
        }
    }
    /**
     * onOpened follows each preview start attempt, and onConfigured follows the first repeating
     * request of a session.
     */
    interface CameraCallback {
	    void onOpened();
	    void onDisconnected();
	    void onError();
	    void onConfigured();
    }
    /**
     * onError logs a warning by default; subclasses override it for their own handling.
     */
    abstract static class ErrorCallback {
		public ErrorCallback() {};
		public void onError() { Log.w( "CameraController", "ErrorCallback, onError");};
	}
}
