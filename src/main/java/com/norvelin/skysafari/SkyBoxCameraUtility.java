/*
 * Stacks many short camera preview frames into one long exposure and, in tracking mode,
 * plate-solves the result against the sky. stackExposure schedules timed callbacks on a Handler.
 * Each callback runs captureStackFrame, which starts a StackThread that reads the TextureView and
 * adds its pixels into stackedImage. When one frame past the needed count arrives,
 * processStackedImage restores the preview exposure. It then either posts the stacked bitmap for
 * display or builds a native sky image, identifies stars, updates the camera-to-gyro calibration
 * and keeps the last good image in pSkyImage. When a camera fragment exists it restarts stacking,
 * so the cycle repeats until stopHandler clears the pending callbacks.
 */
package com.norvelin.skysafari;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.TextureView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SkyBoxCameraUtility  implements CameraController.CameraCallback{
    private static final String TAG = "SkyBoxCameraUtility";
    
    /**
     * Worker that handles one preview frame. A new instance is started for every accepted frame,
     * and only the latest one is kept in stackThread.
     */
    private class StackThread extends Thread{
    	TextureView textureView;
    	
    	/**
    	 * Keeps the view so the frame is read on this thread rather than in the Handler callback.
    	 */
    	StackThread(TextureView textureView){
    		this.textureView = textureView;
    	}
    	
    	/**
    	 * Reads the frame, then counts it and either stacks it or finishes the stack while holding
    	 * the utility's lock.
    	 */
    	@Override
    	public void run() {
    		// get image data which has been set with any skybox settings
    		Log.d(TAG, "Processing single stack frame");
    		// The width argument is resolution.height and the height is resolution.width, so a
    		// 1920x1080 resolution gives a bitmap 1080 wide and 1920 tall. This first bitmap only
    		// supplies the size and config.
    		Bitmap bitmap = textureView.getBitmap(resolution.height, resolution.width);
    		int bWidth = bitmap.getWidth();
    		int bHeight = bitmap.getHeight();
    		Bitmap.Config bConfig = bitmap.getConfig();
    		// Reads the view a second time to get the pixels that are actually stacked.
    		Bitmap bitmapTemp = Bitmap.createBitmap(textureView.getBitmap(resolution.height, resolution.width));
    		// This runs on a new thread for every frame and updates exposuresTaken and
    		// stackedImage under a lock on this utility, since frame threads can overlap.
    		synchronized (SkyBoxCameraUtility.this) {
    		// Counts the frame before the threshold test, so the frame that triggers processing
    		// also advances the counter.
    		exposuresTaken ++;
    		Log.d(TAG,"Exposures taken: " + exposuresTaken + " needed: " +exposuresNeeded);
    		
    		// The frame after the last needed one is not stacked and only triggers processing.
    		// With exposuresNeeded 50, frames 1 to 50 are stacked and the 51st processes; later ones are ignored.
    		if (exposuresTaken == exposuresNeeded + 1){
    			Log.d(TAG,"Stacking complete");
    			// processStackedImage runs on this worker thread while the lock is held, so
    			// overlapping frame threads wait until solving and the restart of stacking are
    			// done.
    			processStackedImage(bWidth, bHeight, bConfig, textureView);
    		}else if (exposuresTaken <= exposuresNeeded) {
    		
    			// The buffer is sized from the first bitmap, which has the same dimensions as
    			// bitmapTemp because both come from the same getBitmap size.
    			int[] buffer = new int[bWidth * bHeight];
    		
    		    bitmapTemp.getPixels(buffer, 0, bitmapTemp.getWidth(), 0, 0, bitmapTemp.getWidth(), bitmapTemp.getHeight());
    		    // Adds this frame's ARGB pixels into the running stackedImage array.
    		    SkyBox.stackImageBuffers(buffer, bWidth, bHeight, stackedImage);
    		}
    		}
    	}
    }
    
    private static final int kMessageTextureViewVisibility = 400;
    /**
     * Message code for passing a stacked bitmap from the worker thread to the Handler, which
     * updates the image view.
     */
    private static final int kMessageStackedBitmap = 401;
	
	/**
	 * Value for mode. In align mode the stacked result is only displayed. In tracking mode it is
	 * plate-solved.
	 */
	static final int kModeAlign = 0;
    static final int kModeTracking = 1;
    
    /**
     * Values for status, which moves from stacking to solving and back to idle during a cycle.
     */
    static final int kSkyBoxIdle = 0;
    
    static final int kSkyBoxNotReady = 1;
    
    private static final int kSkyBoxStacking = 2;
    private static final int kSkyBoxSolving = 3;
    
    private int mode;
    private String appVersion;
    private SkyBox  skyBox;
    private CameraController cameraController;
    /**
     * Wall-clock time in milliseconds of the last accepted or rejected frame, used to measure
     * frame spacing.
     */
    private long lastStackFrameTimestamp;
    
    public int status;
    public File logFolder;
    /**
     * Native handle of the last successfully solved sky image, where 0 means none. This object
     * owns it and destroys it before replacing it.
     */
    public long pSkyImage = 0;
    /**
     * Time from System.currentTimeMillis of the last failed or aborted solve.
     */
    public long failTime;
    
    /**
     * Gyro orientation in radians, as the code converts it with Math.toDegrees when logging.
     */
    MutableDouble gyroAzm = new MutableDouble();
    MutableDouble gyroAlt = new MutableDouble();
    MutableDouble gyroRot = new MutableDouble();
    
    /**
     * Flattened 3x3 matrices. cameraGyroMatrix starts with the second diagonal term negated and is
     * rewritten by SkyChart.findCameraGyroMatrix after each real solve.
     */
    double[] gyroMatrix = {1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0};
    double[] cameraGyroMatrix = {1.0, 0.0, 0.0, 0.0, -1.0, 0.0, 0.0, 0.0, 1.0};
    double[] calibrationVector = {1.0, 0.0, 0.0};
    MutableDouble calibrationAzm = new MutableDouble();
    MutableDouble calibrationAlt = new MutableDouble();
    
    /**
     * Checked before stacking a frame, before solving and after star identification. Any of these
     * checks ends the cycle early.
     */
    boolean abortPlateSolve;
    boolean fakePlateSolve = false;
    boolean continualPlateSolve = false;
    boolean autoAdjustCameraSettings=false;
    
    private Handler handler;
    private CameraController.CameraCallback cameraCallback;
    CameraController.Size resolution;

    /**
     * Accumulator for the current stack. A new array is made on every stackExposure call, and the
     * scheduled callbacks compare against it to tell whether their stack is still current.
     */
    private int[] stackedImage;
    /**
     * Largest camera view angle in radians, or 0 when no controller is set.
     */
    private float largestFOV;
    /**
     * Per-frame exposure in nanoseconds. It also serves as the frame spacing in stackExposure and
     * is restored on the camera after each stack.
     */
    private long exposure;
    private long stackDuration; //nanosec
    
    private long stackingStartTime;
    /**
     * Computed as the ceiling of stackDuration divided by the frame exposure.
     */
    private int exposuresNeeded; //number of exposures
    private int exposuresTaken;
    private long stackingExposureTime; //nanosec
    
    //once everything has been stacked, it's time to determine if a plate solve
    // should be run. Additionally, determine if the image should be stored even
    // if a plate solve isn't run.
    private boolean saveStackedImage;
    /**
     * Set only by processStackedImage. A true value lets the next cycle predict the image center
     * from pSkyImage.
     */
    private boolean plateSolveSucceeded;
    /**
     * These counters are reset by createCameraController. Ten failures with no success changes
     * behavior in processStackedImage.
     */
    private int plateSolveSuccessCount;
    private int plateSolveFailCount;

    private StackThread stackThread;
    
    SkyBoxCameraUtility(int mode, SkyBox skyBox, CameraController.CameraCallback cameraCallback){
    	appVersion = null;
    	status = kSkyBoxNotReady;
    	failTime = 0;
    	fakePlateSolve = false;
    	continualPlateSolve = false;
    	autoAdjustCameraSettings = false;
    	largestFOV = 0;
    	// Default per-frame exposure is 1,000,000 ns, which is 1 ms.
    	exposure = 1000000000/1000;
    	stackDuration = 0;
    	stackingStartTime = 0;
    	exposuresNeeded = 0;
    	exposuresTaken = 0;
    	stackingExposureTime = 0;
    	plateSolveSucceeded = false;
    	plateSolveSuccessCount = 0;
    	plateSolveFailCount = 0;
    	
    	this.mode = mode;
    	this.skyBox = skyBox;
    	this.cameraCallback = cameraCallback;
    	// The no-argument Handler binds to the Looper of the thread that builds this utility.
    	// Posted runnables and the stacked-bitmap message therefore run there, even when they are
    	// sent from a StackThread.
    	handler = new Handler(){
    		@Override
            public void handleMessage(Message msg)
            {
                if (msg.what == kMessageStackedBitmap) {
                	Log.d(TAG, "Message (Stacked bitmap) received");
                	
                	
                	// If no camera fragment is showing, the stacked bitmap is simply dropped.
                	if (SkyBoxCameraFragment.currentInstance != null){
                		ImageView longExposureImageView = (ImageView)SkyBoxCameraFragment.currentInstance.mainView.findViewById(R.id.skyBoxCamera_longExposureImageView);
                		if (longExposureImageView != null){
                			longExposureImageView.setImageBitmap((Bitmap) msg.obj);
                		}else {
                			Log.e(TAG, "No such view skyBoxCamera_longExposureImageView");
                		}
                	}
                }
            }
    	};
    	
    	// Preferences can turn on fake plate solving, which uses the gyro pose as the solution,
    	// and continual plate solving.
    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
    	fakePlateSolve = sharedPrefs.getBoolean ("SkyBoxFakePlateSolveKey", false);
    	continualPlateSolve = sharedPrefs.getBoolean("SkyBoxContinualPlateSolveKey", false);
    }
    
   
    
    
    /**
     * Runs from each scheduled Handler callback. It decides whether this tick becomes a stacked
     * frame and, if so, starts a StackThread.
     */
    private void captureStackFrame(final TextureView textureView){
    	if (cameraController == null){return;}
    	
    	
    	Log.d(TAG, "Exposure time is " + cameraController.getExposureTime());
    	
    	// On motion abort, pending callbacks are cancelled and the preview exposure is restored,
    	// so stacking stops until stackExposure is called again.
    	if (abortPlateSolve){
    		stopHandler();
    		cameraController.setExposureTime(exposure);
    		this.status = kSkyBoxIdle;
    		showStatus(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityMotionDetectedMessage));
    		return;
    	}
    	
    	// Measures how far the real spacing departs from one frame length. With a 1 ms exposure, a
    	// last time of 1000 and a current time of 1050, the delay is |1050-1000-1| = 49, which is
    	// accepted. A current time of 1202 gives 201, which is rejected.
    	long stackFrameDelay = Math.abs(System.currentTimeMillis() - lastStackFrameTimestamp - stackingExposureTime/1000000);
    	// The first frame is never rejected, since it has no earlier frame to measure from.
    	if (stackFrameDelay > 100 && exposuresTaken !=0){
    		Log.d(TAG, String.format("Too Much Stack delay! %d", stackFrameDelay));
    		Log.d(TAG, String.format("Current time %d", System.currentTimeMillis()));
    		Log.d(TAG, String.format("Last stack frame timestamp %d", lastStackFrameTimestamp));
    		Log.d(TAG, String.format("Time diff %d", System.currentTimeMillis() - lastStackFrameTimestamp));
    		
    		// A rejected tick resets the timestamp so the next tick is measured from now.
    		// exposuresTaken does not advance, so the stack needs one more tick.
    		lastStackFrameTimestamp = System.currentTimeMillis();
    		return;
    	}
    	
    	// The last frame is shortened to fill the remaining duration. With a 2.5 s stack of 1 s
    	// frames, 3 are needed, and when 2 have been taken the last frame is set to 2.5 - 2 = 0.5
    	// s.
    	if( exposuresTaken == exposuresNeeded - 1){
    		long remainingTime = stackDuration - ( exposuresTaken * stackingExposureTime);
    		cameraController.setExposureTime(remainingTime);
    	}
    	
    	if (exposuresTaken == 0){
    		Log.d(TAG, "Acceptable Stack delay (first stack frame");
    		Log.d(TAG, String.format(String.format("Stacking exposure %d of %d: %d nanosec", exposuresTaken+1, exposuresNeeded, cameraController.getExposureTime())));
    	}else {
    		Log.d(TAG, String.format("Acceptable Stack delay %d", stackFrameDelay));
    		Log.d(TAG, String.format("Time diff %d", System.currentTimeMillis() - lastStackFrameTimestamp));
    		Log.d(TAG,String.format(String.format("Stacking exposure %d of %d: %d nanosec", exposuresTaken+1, exposuresNeeded, cameraController.getExposureTime())));
    	}
    	
    	
    	lastStackFrameTimestamp = System.currentTimeMillis();
    	
    	
    	
    	// The check comes after the timestamp update, so an unavailable view costs a tick without
    	// counting a frame.
    	if (!textureView.isAvailable()){
    		Log.d(TAG, "Texture view not yet available");
    		return;
    	}
    	
    	stackThread = new StackThread(textureView);
    	stackThread.start();
    }
    
    /**
     * Returns true only when both camera and fine-location access are already granted. Otherwise
     * it starts a request for both and returns false, and the answer arrives later through
     * handlePermissionsCheckResult.
     */
    static boolean checkPermissions(Activity activity)
    {
        Log.d(TAG, "Checking Permissions for Camera/Storage/Location use...");
        
        int cameraPermissionResult = ActivityCompat.checkSelfPermission( activity, Manifest.permission.CAMERA);
        int writePermissionResult  = ActivityCompat.checkSelfPermission( activity, Manifest.permission.ACCESS_FINE_LOCATION);
        
        if ((cameraPermissionResult == PackageManager.PERMISSION_GRANTED) && (writePermissionResult == PackageManager.PERMISSION_GRANTED)) {
            return true;
        }
        
        Log.d(TAG, "User has not yet given permission: requesting");
        ActivityCompat.requestPermissions( activity, new String[] {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION}, SkySafariApp.PERMISSIONS_REQUEST_CAMERA);
        
        return false;
    }
    
    /**
     * Acts only on request code 202. It returns true when any granted result is paired with the
     * camera permission. Otherwise it shows a dialog that cannot be dismissed by cancelling, and
     * it returns false for every other outcome and every other code.
     */
    static boolean handlePermissionsCheckResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        String dlgMessage;
        
        switch (requestCode) {
            case 202: {
                boolean cameraPermissionGranted = false;
                
                if (grantResults.length != 0) {
                    // Results are matched with permission names by index, and the bounds check
                    // skips results that have no matching name.
                    for (int i = 0; i < grantResults.length; i++ ) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            if (i < permissions.length) {
                                if (permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA)) {
                                    cameraPermissionGranted = true;
                                }
                            }
                        }
                    }
                }
                
                if (cameraPermissionGranted) {
                    // At this point the permission request has succeeded. Do nothing.
                    return true;
                }
                
                if (!cameraPermissionGranted) {
                    dlgMessage = activity.getString(R.string.splashScreen_cantAccessCamera);
                }
                else {
                    dlgMessage = activity.getString(R.string.splashScreen_cantWrite);
                }
                
                SSAlertDialogBuilder dlgBuilder = new SSAlertDialogBuilder(activity);
                dlgBuilder.setMessage(dlgMessage);
                
                // With SKY_BOX set, the dialog's only button exits the process. Otherwise it
                // reports to SkyBoxDeviceCompatibility that the device is not capable.
                if (SkySafariApp.SKY_BOX) {
                    dlgBuilder.setNeutralButton( R.string.generic_app_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(-1);
                        }
                    }
                    );
                }
                else {
                    dlgBuilder.setNeutralButton( R.string.generic_app_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SkyBoxDeviceCompatibility.runDeviceCapabilityCallback(false);
                        }
                    }
                    );
                }
                
                AlertDialog dlg = dlgBuilder.create();
                dlg.setCancelable(false);
                dlg.show();
                Utility.colorizeDialog(dlg);
            }
        }
        
        return false;
    }
    
    /**
     * Finishes a stack on the StackThread that counted the final frame. It cancels pending ticks,
     * restores the per-frame exposure, then displays or solves the result. If a camera fragment is
     * present it finally starts the next stack.
     */
    private void processStackedImage(int width, int height, Bitmap.Config config, TextureView textureView){
    	this.stopHandler();
    	// With no controller, it returns before the status reset and the restart, so the cycle
    	// ends here.
    	if (cameraController== null){return;}
    	
    	cameraController.setExposureTime(exposure);
    	
    	if (mode == kModeAlign) {
    		Bitmap bitmap = Bitmap.createBitmap(stackedImage, width, height, config);
    		// The bitmap is handed to the Handler because views must be updated on its Looper
    		// thread, not on this worker.
    		Message stackedBitmapMessage = handler.obtainMessage(kMessageStackedBitmap, bitmap);
            stackedBitmapMessage.sendToTarget();
    	}
    	
    	if (skyBox != null && mode == kModeTracking) {
    		// A motion abort in tracking mode returns before the restart at the end, leaving
    		// status idle and no ticks scheduled.
    		if (abortPlateSolve) {
	    			this.status = kSkyBoxIdle;
	    			showStatus(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityMotionDetectedMessage));
	    		return;
    		}
	    		
    		this.status = kSkyBoxSolving;
    		
    		try {
    			long skyImageObject;
    			
    			double  imageWidth;
    			
    			MutableDouble  centerAzmRef = new MutableDouble();
    	        MutableDouble  centerAltRef = new MutableDouble();
    	        MutableDouble  centerRotRef = new MutableDouble();
    	        
    			// The field width starts as the camera's largest view angle in radians.
    			imageWidth = largestFOV;
    			double  minStarAlt = Math.toRadians(15.0);    // minimum altitude of stars for inference algorithm
    			
	    		// Until the first success, listed device models use a fixed 61.5 degree width
	    		// instead of the reported angle.
	    		if (plateSolveSucceeded != true) {
	    			String deviceInfo = Build.MANUFACTURER + " " + Build.MODEL;
	    			if (deviceInfo.equals("Google Pixel 10 Pro") || deviceInfo.equals("Google Pixel 10")
                            || deviceInfo.equals("Google Pixel 8 Pro") || deviceInfo.equals("Google Pixel 8")
                            || deviceInfo.equals("Google Pixel 7 Pro") || deviceInfo.equals("Google Pixel 7")
                            || deviceInfo.equals("Google Pixel 6 Pro") || deviceInfo.equals("Google Pixel 6")) {
	    				
	    				imageWidth = Math.toRadians(61.5);
    				}
	    		}
	    			
	    		// Chooses the predicted center. Fake mode takes the gyro pose. After a success
	    		// with a kept image, it is predicted from that image and the gyro matrices, which
	    		// also supplies a new field width. Otherwise infinite values mark no prediction,
	    		// which the log reports as a blind solution.
	    		if (fakePlateSolve) {
	    			centerAzmRef.value = gyroAzm.value;
	    			centerAltRef.value = gyroAlt.value;
	    			centerRotRef.value = gyroRot.value;
	    		} else if (pSkyImage != 0 && plateSolveSucceeded == true) {
	    			MutableDouble tmpAzm = new MutableDouble();
	    			MutableDouble tmpAlt = new MutableDouble();
	    			MutableDouble tmpRot = new MutableDouble();
                    MutableDouble tmpImgWidth = new MutableDouble();
	    			
	    			SkyChart.guessSkyImageField(pSkyImage, cameraGyroMatrix, gyroMatrix, gyroAzm.value, gyroAlt.value, gyroRot.value,
	    					tmpAzm, tmpAlt, tmpRot, tmpImgWidth);
	    			
	    			centerAzmRef.value = tmpAzm.value;
	    			centerAltRef.value = tmpAlt.value;
	    			centerRotRef.value = tmpRot.value;
	    			imageWidth = tmpImgWidth.value;
	    		} else {
	    			centerAzmRef.value = centerAltRef.value = centerRotRef.value = Double.POSITIVE_INFINITY;
	    		}
	    		
	    		String imageName = "IMG_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault()).format(new Date()) + ".png";
	            
	            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
	            // Saving stacked images needs both the preference and an astrometry log file name.
	            saveStackedImage = sp.getBoolean("SkyBoxSaveImagesKey", false);
	            
	            if (skyBox.astrometryLogFileName == null) {
	            	saveStackedImage = false;
	    		}

	            // Converts nanoseconds to seconds, so 2,500,000,000 ns becomes 2.5 s.
	            float exposSec = (float)stackDuration/1000000000.0f;
	            int iso = cameraController.getISO();
	            
	            
	            float focDist = cameraController.getFocusDistance();
	            if(saveStackedImage && mode == kModeTracking){
	            	// When saving, the native image also writes the log and the PNG under
	            	// logFolder. Otherwise both paths are null.
	            	skyImageObject = SkyChart.createSkyImage(width, height, 4, imageWidth, centerAzmRef.value, centerAltRef.value, centerRotRef.value,
	            			stackedImage, false, true, false, logFolder.getPath()+"/"+skyBox.astrometryLogFileName,
	            			logFolder.getPath() + "/" + imageName, exposSec, iso);
	            } else {
	            	skyImageObject = SkyChart.createSkyImage(width, height, 4, imageWidth, centerAzmRef.value, centerAltRef.value, centerRotRef.value,
	            			stackedImage, false, true, false, null, null, exposSec, iso);
	            }
	            
	            
	            // A zero handle means the sky image could not be created, so all analysis and
	            // auto-adjusting are skipped for this cycle.
	            if (skyImageObject != 0) {
	            	// The version header is logged once per utility instance, because appVersion
	            	// is cached after the first image.
	            	if (appVersion == null) {
	            		String appName = SkySafariApp.appName();
	            		String version = "8.0.2.0";
	            		appVersion = String.format("%s version %s on %s %s\n", appName, version, Build.MANUFACTURER, Build.MODEL);
	            		SkyBox.astrometryLog(skyImageObject, appVersion + "\n");
	            	}
	            	
	            	// The focus distance is logged as its reciprocal, which the format labels in
	            	// metres.
	            	SkyBox.astrometryLog(skyImageObject, String.format("Exposure %.1f sec, ISO %d, Focus %.2f m\n", exposSec, iso, 1.0/focDist));
	            	SkyBox.astrometryLog(skyImageObject, String.format("Created new sky image at long %+.3f, lat %+.3f, gyro azm %.3f, alt %.3f, rot %.3f; fov %.3f\n",
	            			Math.toDegrees(SkyBox.getSkyImageLongitude(skyImageObject)),
	            			Math.toDegrees(SkyBox.getSkyImageLatitude(skyImageObject)),
	            			Math.toDegrees(gyroAzm.value),
	            			Math.toDegrees(gyroAlt.value),
	            			Math.toDegrees(-gyroRot.value),
	            			Math.toDegrees(imageWidth)));
	        
	                if (Double.isInfinite(centerAzmRef.value) || Double.isInfinite(centerAltRef.value)) {
	                	SkyBox.astrometryLog(skyImageObject, "No predicted image center; will attempt blind solution.\n");
	                } else {
	                	SkyBox.astrometryLog(skyImageObject, String.format("Predicted image center is azm %.3f, alt %.3f, rot %.3f\n",
	        					Math.toDegrees(centerAzmRef.value),
	        					Math.toDegrees(centerAltRef.value),
	        					Math.toDegrees(centerRotRef.value)));
	                }
	                boolean attemptSolution = false;
	                
	                int nObjects = 0;
	                SkyImageStats imageStats = new SkyImageStats();
	                // Solving is attempted only when at least 6 objects are found, or in fake
	                // mode. If fewer are found, nObjects stays 0, which later counts as too few
	                // objects for auto-adjusting.
	                if (SkyChart.findSkyImageObjects(skyImageObject, minStarAlt, gyroAlt.value, -gyroRot.value, imageStats) >= 6 || fakePlateSolve) {
	                	// The image diagonal in pixels, for example about 2202.9 for 1920x1080,
	                	// used to turn the image scale into an angle.
	                	double gyroFOV = (Math.hypot((double)resolution.height, (double)resolution.width));
	        			double estimatedFOV = SkyBox.convertSkyImageScaleToAngle(skyImageObject, SkyBox.getSkyImageScale(skyImageObject), gyroFOV);
	        			// Stars are identified only above the lower edge of the field, with a
	        			// floor of 15 degrees. With gyro altitude 40 degrees and a 60 degree
	        			// field, 40 - 30 = 10 is raised to 15.
	        			minStarAlt = gyroAlt.value - (estimatedFOV / 2.0);
		                	
	        			if (minStarAlt < Math.toRadians(15.0)) {
	        				minStarAlt = Math.toRadians(15.0);
	        			}
	        			
	        			SkyBox.astrometryLog(skyImageObject, String.format("Identifying objects above altitude %.3f...\n", Math.toDegrees(minStarAlt)));
	        	    	nObjects = SkyChart.identifySkyImageObjects(skyImageObject, minStarAlt);
	        		    	if (nObjects > 0) {
	        		    		attemptSolution = true;
	        			}
	        		} else {
	        			SkyBox.astrometryLog(skyImageObject, "Fewer than 6 stars found, not attempting plate solve.\n");
	        		}
	                // If StarSense mode ended during identification, the image is freed and the
	                // method returns. Status then stays at solving and no new stack is started.
	                if (SkySafariActivityStarSense.isStarSenseModeActive() == false) {
	                		SkyChart.destroySkyImage(skyImageObject);
	                		return;
	                }
	                // A motion abort discards this image but keeps any earlier pSkyImage.
	                if (abortPlateSolve) {
	                	SkyBox.astrometryLog(skyImageObject,  "Motion detected during starfield identification; discarding image and solution.\n");
	                	showStatus(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityMotionDetectedMessage));
	                	SkyChart.destroySkyImage(skyImageObject);
	                	failTime = System.currentTimeMillis();
	                } else {
	                	if (fakePlateSolve) {
	                		plateSolveSucceeded = true;
	                		plateSolveSuccessCount++;
	                		SkyBox.astrometryLog(skyImageObject,  String.format("Total successes: %d failures: %d\n\n", plateSolveSuccessCount, plateSolveFailCount));
	                	
	                		calibrationAzm.value = gyroAzm.value;
	                		calibrationAlt.value = gyroAlt.value;
	                		SkyBox.astrometryLog(skyImageObject, String.format("Fake plate solve assumes image center was found at azm %.3f, alt %.3f\n",
	                				Math.toDegrees(calibrationAzm.value),
	                				Math.toDegrees(calibrationAlt.value)));
	                		
	                		SkyChart.showSelectedObjectLeader(true);
	                		showStatus(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityScopePositionFoundMessage));
	                		
	                		// Only one solved image is kept. The old handle is destroyed before
	                		// the new one takes its place.
	                		if (pSkyImage != 0) {
	                			SkyChart.destroySkyImage(pSkyImage);
	                		}
	                		pSkyImage = skyImageObject;
	        			} else if (attemptSolution) { // else (not fake plate solve)
	        					plateSolveSucceeded = true;
	        					plateSolveSuccessCount++;
	        					SkyBox.astrometryLog(skyImageObject, String.format("Total successes: %d failures: %d\n\n", plateSolveSuccessCount, plateSolveFailCount));
	        					
	        					float skyImageX = SkyBox.getSkyImageCenterX(skyImageObject);
	        					float skyImageY = SkyBox.getSkyImageCenterY(skyImageObject);
	        					
	        					// Subtracts the skyBox offsets from the solved image center before
	        					// computing the camera-to-gyro matrix and calibration angles.
	        					float xCalibration = skyImageX - skyBox.xOffset;
	        					float yCalibration = skyImageY - skyBox.yOffset;
	                		
	        					SkyChart.showSelectedObjectLeader(true);
	        					showStatus(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityScopePositionFoundMessage));
	        					
	        					SkyChart.findCameraGyroMatrix(skyImageObject, xCalibration, yCalibration, calibrationVector, gyroMatrix, cameraGyroMatrix, calibrationAzm, calibrationAlt);
	                		
	        					if (pSkyImage != 0) {
	        						SkyChart.destroySkyImage(pSkyImage);
	        					}
	        					pSkyImage = skyImageObject;
	        					
	        					// The first success while auto-adjusting saves the settings that
	        					// worked, converting exposure from nanoseconds to seconds, and
	        					// then leaves auto-adjust mode.
	        					if (autoAdjustCameraSettings) {
	        						autoAdjustCameraSettings = false;
	        						SharedPreferences.Editor editor = sp.edit();
	        						editor.putFloat("SkyBoxCameraExposureSec", (float)(skyBox.exposureTime)/1000000000.0f);
	        						editor.putInt("SkyBoxCameraGainISO", skyBox.gain);
	        						editor.commit();
	        					}
	    					}else { // plateSolvefailed
	    						plateSolveSucceeded = false;
	        					plateSolveFailCount++;
	        					SkyBox.astrometryLog(skyImageObject, String.format("Total successes: %d failures: %d\n\n", plateSolveSuccessCount, plateSolveFailCount));
	        					
	        					// A failed image is freed right away and never becomes pSkyImage.
	        					SkyChart.destroySkyImage(skyImageObject);
	        					if (autoAdjustCameraSettings) {
	        						showStatus(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityAutoAdjustingSettingsMessage));
	        					} else {
	        						showStatus(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityPointToClearSkyMessage));
	        					}
	        					failTime = System.currentTimeMillis();
	        				}
	        		}
	                
	                // With ideal device settings, 10 failures and no successes stop tracking. The
	                // message depends on whether the compatibility level is 1.
	                if(SkyBoxDeviceCompatibility.hasIdealSettings() && plateSolveFailCount >= 10 && plateSolveSuccessCount == 0) {
	            		if (SkyBoxDeviceCompatibility.getCompatibilityLevel() == 1) {
	        				SkySafariActivity.currentInstance.stopSkyBoxTracking(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityShouldWorkButIsntMessage), "https://www.support.example/pages/technical-support");
	        			} else {
	        				SkySafariActivity.currentInstance.stopSkyBoxTracking(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityPhoneNotSupportedMessage), "https://www.support.example/pages/technical-support");
	            		}
	                }
	                
	            	if (autoAdjustCameraSettings) {
	            		// Autoexposure heuristics: lower gain for bright images, lengthen exposure when too few objects are found.
	            		if (imageStats.fMedian > 127.0f) {
	            			if (skyBox.gain <= 100) {
	            				if (SkyBoxDeviceCompatibility.getCompatibilityLevel() == 1){
	            					SkySafariActivity.currentInstance.stopSkyBoxTracking(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityShouldWorkButIsntMessage), "https://www.support.example/pages/technical-support");
		                        } else {
		                           SkySafariActivity.currentInstance.stopSkyBoxTracking(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityPhoneNotSupportedMessage), "https://www.support.example/pages/technical-support");
	                        }
	            			} else {
	            				skyBox.gain = Math.max(skyBox.gain / 2, 100);
	            			}
	            		} else if (nObjects < 5) {
	            			if (skyBox.exposureTime >= 8000000000L) {
	            				if (SkyBoxDeviceCompatibility.getCompatibilityLevel() == 1) {
	                        		SkySafariActivity.currentInstance.stopSkyBoxTracking(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityShouldWorkButIsntMessage), "https://www.support.example/pages/technical-support");
	                        	} else {
	                        		SkySafariActivity.currentInstance.stopSkyBoxTracking(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityPhoneNotSupportedMessage), "https://www.support.example/pages/technical-support");
	                        	}
	            			} else {
	            				skyBox.exposureTime = Math.min(skyBox.exposureTime * 2, 8000000000L);
	            			}
	            		}
	            	}
	            	
	            	// Without ideal settings, 10 failures and no successes start auto-adjusting
	            	// from gain 1600 and a 2 s stack. The flag check keeps this from resetting an
	            	// adjustment already in progress.
	            	if (SkyBoxDeviceCompatibility.hasIdealSettings() == false && plateSolveFailCount >= 10 && plateSolveSuccessCount == 0 && autoAdjustCameraSettings == false) {
	            		autoAdjustCameraSettings = true;
	            		skyBox.gain = 1600;
	            		skyBox.exposureTime = 2000000000;
	            	} 
	            	
	            	// The adjusted gain goes to the camera now, and the stack duration applies to
	            	// the next stackExposure.
	            	if (autoAdjustCameraSettings) {
	            		cameraController.setManualISO(true, skyBox.gain);
	            		setStackDuration(skyBox.exposureTime);
	            	}
	        	} // if (skyImageObject != 0)
	            
	        } catch(Exception e){
	        	e.printStackTrace();
	    	}
    	}
    
    
    this.status = kSkyBoxIdle;
    SkyBoxCameraFragment scf = SkyBoxCameraFragment.currentInstance;
    if (scf != null) {
        // In the advanced camera's mode 0, a separate native image is analysed with no predicted
        // center, and its statistics and object counts are formatted into the fragment's status
        // text. That image is then freed.
        if (scf.advancedCamera && scf.getCurrentMode() == 0) {
            long skyImageObject = SkyChart.createSkyImage(resolution.height, resolution.width, 4, largestFOV, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY,
                    stackedImage, false, true, false, null, null, (float)(stackDuration)/1000000000.0f, cameraController.getISO());
            
            if (skyImageObject != 0) {
                StringBuilder textStatus = new StringBuilder();
                int[] histogramArray =new int[256];
                int histogramSize = 256;
                
                Object[] statusArgumentsArray = new Object[8];
                SkyImageStats  stats = new SkyImageStats();
                int nObjects = SkyChart.findSkyImageObjects(skyImageObject, Math.toRadians(15.0), Math.toRadians(90.0), 0.0, stats);
                
                int nStars = 0;
                nStars = SkyChart.identifySkyImageObjects(skyImageObject, Math.toRadians(15.0));
                
                statusArgumentsArray[0] = stats.fMin;
                statusArgumentsArray[1] = stats.fMax;
                statusArgumentsArray[2] = stats.fMean;
                statusArgumentsArray[3] = stats.fStdDev;
                statusArgumentsArray[4] = stats.fMedian;
                statusArgumentsArray[5] = stats.fMode;
                statusArgumentsArray[6] = nObjects;
                statusArgumentsArray[7] = nStars;
                
                textStatus = textStatus.append(String.format(SkySafariActivity.currentInstance.getString(R.string.skyBox_autoAdjustDisplay), statusArgumentsArray));
                
                SkyChart.destroySkyImage(skyImageObject);
                
                for (int i = 0; i < histogramSize; i++) {
                    histogramArray[i] = stats.nHistogram[i];
                }
                
                scf.updateAutoAdjustStatus(0.0f, 0, textStatus);
            }
        }
        
        // Starts the next stack from this worker thread. stackExposure skips its status messages
        // off the main Looper and posts its ticks through the Handler.
        this.stackExposure(textureView);
    }
    }
    
    /**
     * Every assignment of the controller goes through here, so largestFOV always matches the
     * current controller.
     */
    private void setCameraController(CameraController cameraController){
    	this.cameraController = cameraController;
        if( cameraController == null ) {
            this.largestFOV = 0.0f;
        }
        else {
            largestFOV = (float)Math.toRadians(cameraController.getCameraFeatures().getLargestViewAngleDeg());
        }
    }
    
    /**
     * Routes the message to the activity's on-screen status display.
     */
    static void showStatusWithDemoMode(String message, boolean fakePlateSolve){
    	SkySafariActivity.currentInstance.showOnScreenStatus(message);
    }
    
    
    
	/**
	 * Opens the device's usable camera with this utility as the camera callback. If none is
	 * usable, the exception is printed and the controller ends up null. The success and failure
	 * counters restart from zero either way.
	 */
	void createCameraController(){
    	CameraController cController = null;
    	try {
    		CameraController.ErrorCallback error_cb = new CameraController.ErrorCallback() {
    			public void onError() {
    				Log.w(TAG, "cameraErrorCallback.onError");
    				// A camera error drops the controller, which later makes captureStackFrame and
    				// processStackedImage return early.
    				if (cameraController != null) { // if camera_controller is null, we have already handled the error
    					setCameraController(null);
    				}
    			}
    		};
    		if (SkyBoxDeviceCompatibility.hasUseableCamera() == false) {
    			throw new CameraControllerException("Can't open camera; useable camera not found");
    		}
    		CameraController.ErrorCallback preview_error_cb = new CameraController.ErrorCallback() {
    			public void onError() {
    				Log.w(TAG, "previewErrorCallback.onError");
	        	}
	        };
	        cController = new CameraController(SkySafariApp.getInstance(), SkyBoxDeviceCompatibility.getUseableCameraId(), preview_error_cb, error_cb, this);
	        
    	} catch (CameraControllerException e) {
    		e.printStackTrace();
    	}
	    plateSolveFailCount = 0;
	    plateSolveSuccessCount = 0;
	    setCameraController(cController);
    }
    
    
    /**
     * Sets logFolder to an "Images & Logs" folder in the external files directory. A failed mkdirs
     * is only logged, and logFolder is still set.
     */
    void createImageGallery(Activity activity){
        File extFilesDir = Utility.getExternalFilesDirFromActivity(SkySafariActivity.currentInstance);
        logFolder = new File(extFilesDir, "Images & Logs");
        if (logFolder.exists() == false) {
            if (logFolder.mkdirs() == false) {
            	Log.e(TAG, "Failed to create directories");
            }
        }
        
    }
    
    void destroyCameraController(){
    // Plate-solve statistics are reported only when a controller exists and at least one solve was
    // attempted.
    int nAstrometryAttempts = plateSolveFailCount + plateSolveSuccessCount;
    if (cameraController!= null && nAstrometryAttempts > 0) {
		SkyBoxDeviceCompatibility.postPlateSolveInfo(cameraController.getISO(), exposure, plateSolveSuccessCount, nAstrometryAttempts);
	}
    
	CameraController cameraControllerLocal = getCameraController();
	if (cameraControllerLocal != null) {
		Log.d(TAG, "Closing camera");
		// The preview is stopped on the calling thread, and the release then runs on its own
		// thread so the caller does not wait for it.
		cameraControllerLocal.stopPreview(); 
	    final CameraController cameraControllerFinal = cameraControllerLocal;
	    new Thread() {
	    public void run() {
	    	cameraControllerFinal.release();
	    	}
	    }.start();
	}
	
	// The reference is cleared right away, even though the release may still be running.
	setCameraController(null);
    }

	
    /**
     * Frees the kept native sky image when this object is collected.
     */
    protected void finalize() throws Throwable {
    	super.finalize();
    	
    if (pSkyImage != 0) {
		SkyChart.destroySkyImage(pSkyImage);
	}
    pSkyImage = 0;
    }
    
    CameraController getCameraController(){
    	return this.cameraController;
    }
    
    public long getExposure(){
    	return this.exposure;
    }
      

	/**
	 * Only the configured event is passed on to the wrapped callback. The other events are just
	 * logged.
	 */
	@Override
	public void onConfigured() {
		Log.d(TAG, "onConfigured");
		if (cameraCallback!= null){
			cameraCallback.onConfigured();
		}
	}

	@Override
	public void onDisconnected() {
		Log.d(TAG, "onDisconnected");
	}

	@Override
	public void onError() {
		Log.w(TAG, "onError");
	}

	@Override
	public void onOpened() {
		Log.d(TAG, "onOpened");
	}
	
	public void setExposure(long exposure){
		this.exposure = exposure;
	}
    
    public void setResolution(CameraController.Size resolution){
    	this.resolution = resolution;
    }
    
    
    /**
     * Total stack length in nanoseconds. It takes effect at the next stackExposure, where it sets
     * the frame count.
     */
    void setStackDuration(long duration){
    	stackDuration = duration;
    }
    
    void showStatus(String message){
    	showStatusWithDemoMode(message, this.fakePlateSolve);
    }
    
    
    
    
    /**
     * Starts a new stack. It allocates a fresh accumulator, computes the frame count and schedules
     * the capture ticks.
     */
    void stackExposure(final TextureView textureView){
    	this.status = kSkyBoxStacking;
    	
    	SkySafariActivity activity = SkySafariActivity.currentInstance;
    	// Status messages and the daylight check run only on the main Looper. Restarts from a
    	// StackThread skip them and always schedule ticks.
    	if (Looper.myLooper() == Looper.getMainLooper()){
    		if (SkySafariActivityStarSense.isStarSenseModeActive()){
    			// Unless fake solving is on, ticks are scheduled only when the reported sun
    			// altitude is below -6.0. Otherwise the daylight message is shown and nothing is
    			// scheduled.
    			if (this.fakePlateSolve || SkyChart.getSunAltitude() < -6.0) {
    				if (autoAdjustCameraSettings){
    					showStatus(String.format(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityExposingMessage), (float)(skyBox.exposureTime)/1000000000.0f, skyBox.gain));
    				}else {
    					showStatus(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityFindingPositionMessage));
    				}
    			} else {
    				showStatus(SkySafariActivity.currentInstance.getString(R.string.SkyBoxCameraUtilityDaylightMessage));
    				return;
    			}
    		}
    	}
    	
    	// If the view has no bitmap yet, nothing is scheduled and status stays at stacking.
    	Bitmap bitmap = textureView.getBitmap(resolution.height, resolution.width);
    	if (bitmap != null){
    		int bWidth = bitmap.getWidth();
    		int bHeight = bitmap.getHeight();
    		
    		stackedImage = new int[bWidth * bHeight];
    		
    		stackingExposureTime = exposure;
    		long totalExposure = stackDuration;
    		exposuresTaken = 0;
    		// Ceiling division: 2,500,000,000 ns in 1,000,000,000 ns frames gives (2.5e9 + 1e9 -
    		// 1) / 1e9 = 3. A zero duration gives 0, so the first frame triggers processing of an
    		// empty stack.
    		exposuresNeeded = (int)((totalExposure + stackingExposureTime - 1)/stackingExposureTime);
    		
    		// Captures this stack's array so each tick can tell whether a newer stackExposure has
    		// replaced it.
    		final int[] stackImage = stackedImage;
    		for(int  index = 0; index < 100; index++){
    			final boolean lastPosted = index == 99;
    			long delay;
    			
    			
    			// Callbacks are spaced one frame length apart. With the default 1 ms exposure they
    			// fire at 0 to 99 ms. 100 are posted, and the last reposts itself one frame length
    			// apart while this stack is current. stopHandler cancels any still pending.
    			delay = stackingExposureTime * index /1000000;
    			handler.postDelayed(new Runnable() {
    				@Override
    				public void run() {
    					// The repost requires the same accumulator array, an available view, and
    					// align mode or active StarSense tracking. Otherwise the chain ends.
    					if (lastPosted && stackedImage == stackImage && textureView.isAvailable()
    							&& (mode == kModeAlign || (mode == kModeTracking && SkySafariActivityStarSense.isStarSenseModeActive()))){
    						handler.postDelayed(this, stackingExposureTime/1000000);
    					}
    					// In tracking mode, ticks do nothing while StarSense mode is inactive.
    					if (mode == kModeTracking){
    						if (SkySafariActivityStarSense.isStarSenseModeActive()){    				
    							captureStackFrame(textureView);
    						}
    					}else if (mode == kModeAlign){
    						captureStackFrame(textureView);
    					}
    				}
    			}, delay);
    		}
    	}
    }
    
    /**
     * Drops every pending tick and message on this Handler, including the self-reposting last
     * tick.
     */
    void stopHandler(){
    	handler.removeCallbacksAndMessages(null);
    }
}
