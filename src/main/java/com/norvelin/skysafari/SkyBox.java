package com.norvelin.skysafari;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The StarSense camera that finds where the phone (and the scope it sits on) points: a singleton
 * holding the camera settings used while tracking (total exposure, gain, focus) and the scope
 * alignment offset, the tracking camera itself, and the astrometry log. The sky-image and
 * telescope-model calls are engine calls into the skychart library.
 */
@SuppressWarnings("JniMissingFunction")
public class SkyBox implements CameraController.CameraCallback {
    private static final String TAG = "SkyBox";

    private static SkyBox instance;

    /**
     * Total exposure of one stacked image, in nanoseconds.
     */
    public long exposureTime = 2000000000L;
    /**
     * Camera gain as ISO.
     */
    public int gain = 1600;
    /**
     * Focus distance as the camera takes it (diopters, 1 / metres; 0 is infinity).
     */
    public float focus = 0.0f;
    /**
     * Scope alignment: where, in camera pixels, the scope points relative to the image center.
     */
    public float xOffset;
    public float yOffset;
    /**
     * Name of the astrometry log file in the camera's "Images & Logs" folder; null until
     * openLogFile.
     */
    public String astrometryLogFileName;

    private SkyBoxCameraUtility cameraUtility;
    private TextureView textureView;

    private SkyBox() {
    }

    public static synchronized SkyBox getInstance() {
        if (instance == null) {
            instance = new SkyBox();
        }
        return instance;
    }

    // Engine calls: telescope models and fields, and the sky images made by
    // SkyChart.createSkyImage from stacked camera frames.

    public static native int getNumSkyBoxModels();

    public static native void getSkyBoxModelInfoAtIndex(int index, SkyBoxModelInfo skyBoxModelInfo);

    /**
     * Sets the telescope fields drawn on the chart to those of the given model.
     */
    public static native void setSkyBoxTelescopeFields(String model);

    /**
     * Adds text to the astrometry log of a sky image (the log path given to createSkyImage).
     */
    public static native void astrometryLog(long skyImage, String text);

    /** Observer longitude of a sky image, in radians. */
    public static native double getSkyImageLongitude(long skyImage);

    /** Observer latitude of a sky image, in radians. */
    public static native double getSkyImageLatitude(long skyImage);

    /** Image scale found for a sky image. */
    public static native double getSkyImageScale(long skyImage);

    /** Field angle in radians of an image with the given scale and pixel diagonal. */
    public static native double convertSkyImageScaleToAngle(long skyImage, double scale, double imageDiagonal);

    /** Pixel position of the solved image center. */
    public static native float getSkyImageCenterX(long skyImage);

    public static native float getSkyImageCenterY(long skyImage);

    /**
     * Adds one camera frame to the stacked image, pixel by pixel and channel by channel, each
     * channel saturating at 255. Both are packed ARGB arrays of width * height; the result is
     * opaque.
     */
    public static void stackImageBuffers(int[] buffer, int width, int height, int[] stackedImage) {
        int n = Math.min(width * height, Math.min(buffer.length, stackedImage.length));
        for (int i = 0; i < n; i++) {
            int a = buffer[i];
            int s = stackedImage[i];
            int r = Math.min(((a >> 16) & 0xFF) + ((s >> 16) & 0xFF), 0xFF);
            int g = Math.min(((a >> 8) & 0xFF) + ((s >> 8) & 0xFF), 0xFF);
            int b = Math.min((a & 0xFF) + (s & 0xFF), 0xFF);
            stackedImage[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
        }
    }

    public boolean isCameraInitialized() {
        return cameraUtility != null;
    }

    /**
     * Starts the tracking camera: reads the camera settings and alignment saved by the camera
     * screen, opens the camera with a hidden preview, and starts stacking once the capture session
     * is configured. Without camera permission it asks for it and starts nothing.
     */
    public void initializeCamera() {
        final Activity activity = SkySafariActivity.currentInstance;
        if (activity == null || cameraUtility != null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        exposureTime = (long) (prefs.getFloat(SkyBoxCameraFragment.SKYBOX_CAMERA_EXPOSURE_SEC, 2.0f) * 1000000000.0);
        gain = prefs.getInt(SkyBoxCameraFragment.SKYBOX_CAMERA_GAIN_ISO, 1600);
        focus = prefs.getFloat(SkyBoxCameraFragment.SKYBOX_CAMERA_FOCUS_M, 0.0f);
        int savedX = prefs.getInt(SkyBoxCameraFragment.SKYBOX_ALIGN_OFFSET_X, Integer.MIN_VALUE);
        int savedY = prefs.getInt(SkyBoxCameraFragment.SKYBOX_ALIGN_OFFSET_Y, Integer.MIN_VALUE);
        if (savedX != Integer.MIN_VALUE && savedY != Integer.MIN_VALUE) {
            setAlignOffset(savedX, savedY);
        }

        if (!SkyBoxCameraUtility.checkPermissions(activity)) {
            return;
        }
        cameraUtility = new SkyBoxCameraUtility(SkyBoxCameraUtility.kModeTracking, this, this);
        cameraUtility.createImageGallery(activity);
        cameraUtility.createCameraController();
        final CameraController controller = cameraUtility.getCameraController();
        if (controller == null) {
            Log.w(TAG, "No useable camera; StarSense camera not started");
            cameraUtility = null;
            return;
        }

        // Frames are read from a preview surface. It must be in the window to get one, so a
        // transparent one-pixel preview is added to the activity's content.
        textureView = new TextureView(activity);
        textureView.setAlpha(0.0f);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                SkyBoxCameraUtility utility = cameraUtility;
                if (utility == null || utility.getCameraController() == null) {
                    return;
                }
                CameraController cameraController = utility.getCameraController();
                cameraController.setPreviewSize(1280, 720);
                cameraController.setPictureSize(1280, 720);
                utility.setResolution(cameraController.getPictureSize());
                cameraController.setPreviewTexture(surface);
                cameraController.openBackgroundThread();
                cameraController.openCamera();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        View content = activity.findViewById(android.R.id.content);
        if (content instanceof ViewGroup) {
            ((ViewGroup) content).addView(textureView, new FrameLayout.LayoutParams(1, 1));
        }
    }

    /**
     * Stops stacking, releases the camera and removes the hidden preview.
     */
    public void closeCamera() {
        SkyBoxCameraUtility utility = cameraUtility;
        cameraUtility = null;
        if (utility != null) {
            utility.stopHandler();
            utility.destroyCameraController();
        }
        if (textureView != null) {
            if (textureView.getParent() instanceof ViewGroup) {
                ((ViewGroup) textureView.getParent()).removeView(textureView);
            }
            textureView = null;
        }
    }

    /**
     * Starts a new astrometry log for this session, named after the current time.
     */
    public void openLogFile() {
        astrometryLogFileName = "Astrometry_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date()) + ".txt";
    }

    public void setAlignOffset(int x, int y) {
        xOffset = x;
        yOffset = y;
    }

    // CameraController.CameraCallback of the tracking camera

    /**
     * The capture session is ready: set the exposure of each frame, the gain and focus, and start
     * stacking frames for the total exposure.
     */
    @Override
    public void onConfigured() {
        final SkyBoxCameraUtility utility = cameraUtility;
        final TextureView view = textureView;
        if (utility == null || view == null || utility.getCameraController() == null) {
            return;
        }
        // The session reports from the camera thread; the stacking handler belongs to the main
        // thread.
        view.post(() -> {
            CameraController cameraController = utility.getCameraController();
            if (cameraUtility != utility || cameraController == null) {
                return;
            }
            utility.stopHandler();
            cameraController.setManualFocus(true);
            cameraController.setFocusDistance(focus);
            // Frames of 500 ms are stacked for the whole exposure time.
            utility.setExposure(500000000L);
            cameraController.setExposureTime(utility.getExposure());
            cameraController.setManualISO(true, gain);
            utility.setStackDuration(exposureTime);
            utility.status = SkyBoxCameraUtility.kSkyBoxIdle;
            utility.stackExposure(view);
        });
    }

    @Override
    public void onOpened() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onError() {
        Log.w(TAG, "StarSense camera error");
    }
}
