/*
 * Captures YUV_420_888 frames from the back camera through Camera2 and hands each frame's Y, U and
 * V planes to SkyChart.processARCameraFrame, which fills a direct ARGB buffer that is then copied
 * into a Bitmap and shown in an ImageView. start() creates a camera thread and a frame-processing
 * thread, then runs openCamera on the camera thread; openCamera picks the capture size, creates
 * the ImageReader and buffer, and opens the device, whose onOpened callback builds the repeating
 * capture session. The image listener runs on the camera thread and hands at most one frame at a
 * time to the processing thread, dropping frames while one is in flight. stop() closes the session
 * and device, joins both threads, then closes the reader and frees the buffers before reporting
 * onStopped.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.ImageView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;

/**
 * Handles per-frame camera capture with AR C++ processing for Processed mode.
 * <p>
 * Per-frame work is kept small:
 * <ul>
 *   <li>No Java-side color conversion - YUV planes passed directly to C++</li>
 *   <li>Pre-allocated buffers reused across frames</li>
 *   <li>Direct ByteBuffers for YUV planes avoid JNI array copies</li>
 * </ul>
 * <p>
 * Supports:
 * <ul>
 *   <li>Back-facing cameras only</li>
 *   <li>Camera sensor orientation compensation via rotation parameter</li>
 * </ul>
 *
 * @see Camera2Utils for camera selection utilities
 * @see ARProcessedRenderStrategy for the render strategy wrapper
 * @see SkyChart#processARCameraFrame for the native processing entry point
 */
public class ARCameraFrameProcessor {

    private static final String TAG = "ARCameraFrameProcessor";

    /**
     * Target capture height (480px).
     */
    private static final int TARGET_HEIGHT = 480;

    /**
     * Maximum capture dimensions for sensor.
     */
    private static final int MAX_WIDTH = 1280;
    /**
     * Passed together with TARGET_HEIGHT to Camera2Utils.chooseBestAspectSize when choosing among
     * the sensor's YUV sizes.
     */
    private static final int MAX_HEIGHT = 960;

    /**
     * onStarted and onError are posted through uiHandler, but onStopped is called directly from
     * stop() on whatever thread called it.
     */
    public interface Listener {
        void onStarted();
        void onError(String message);
        void onStopped();
    }

    private final CameraManager cameraManager;
    private final Handler uiHandler;

    private Listener listener;
    /**
     * Volatile because it is written by start/stop and read on the camera, processing and UI
     * threads.
     */
    private volatile boolean isRunning = false;

    // Camera components
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private ImageReader frameReader;
    private String cameraId;
    private Size captureSize;

    // Threading
    private HandlerThread cameraThread;
    private Handler cameraHandler;

    // Frame processing handler (separate thread)
    private HandlerThread frameProcessorThread;
    private Handler frameProcessorHandler;

    // Throttling
    private volatile boolean isFrameInProgress = false;
    /**
     * Filled in openCamera, falling back to 0 when the characteristic is absent;
     * getEffectiveRotation combines it with the display rotation.
     */
    private int sensorOrientation = 0;

    // Pre-allocated buffers for frame processing
    private ByteBuffer argbBuffer;
    /**
     * Recreated whenever the output dimensions change; the replaced bitmap is recycled on the UI
     * thread after the view has switched.
     */
    private Bitmap processedBitmap;
    private ImageView outputView;

    // Frame processor callback
    private final ImageReader.OnImageAvailableListener frameAvailableListener = reader -> {
        // Skipped frames must still be acquired and closed, otherwise the reader's three image
        // slots fill up and the camera stops delivering; acquireLatestImage also drops any older
        // queued images.
        if (!isRunning || isFrameInProgress) {
            // Drain frame if we're stopping or still processing previous
            Image image = reader.acquireLatestImage();
            if (image != null) {
                image.close();
            }
            return;
        }

        Image image = reader.acquireLatestImage();
        if (image == null) {
            return;
        }

        // Set on the camera thread before posting, so the next callback on that thread already
        // sees the frame as busy.
        isFrameInProgress = true;

        frameProcessorHandler.post(() -> {
            try {
                processFrame(image);
            } finally {
                // Closing in finally returns the image to the reader and clears the busy flag even
                // if processFrame throws.
                image.close();
                isFrameInProgress = false;
            }
        });
    };

    // Device state callback
    private final CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice device) {
            Log.d(TAG, "Camera device opened");
            // The device is stored before the session is built, since createCaptureSession reads
            // cameraDevice.
            cameraDevice = device;
            createCaptureSession();
        }

        @Override
        public void onDisconnected(CameraDevice device) {
            Log.d(TAG, "Camera device disconnected");
            // A disconnect closes and forgets the device without informing the listener; only
            // onError reports a failure.
            device.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice device, int error) {
            Log.e(TAG, "Camera device error: " + error);
            device.close();
            cameraDevice = null;
            notifyError("Camera error code: " + error);
        }
    };

    public ARCameraFrameProcessor(CameraManager cameraManager,
                                  Handler uiHandler) {
        this.cameraManager = cameraManager;
        this.uiHandler = uiHandler;
    }

    /**
     * Sets the listener for camera events.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts the camera and frame processing for AR Processed mode.
     */
    public void start(ImageView outputView) {
        // A second start while running is ignored, so threads and camera are never opened twice.
        if (isRunning) {
            Log.w(TAG, "Processor already running");
            return;
        }

        this.outputView = outputView;
        // Set before the camera opens so that frame callbacks and the session's onConfigured
        // accept work from this run.
        isRunning = true;

        startThreads();

        // Runs on the camera thread so camera setup and all Camera2 callbacks share one thread.
        cameraHandler.post(() -> openCamera());
    }

    /**
     * Stops the camera and frame processing.
     */
    public void stop() {
        // Cleared first so that incoming frames are drained, queued processFrame calls return
        // early, and a late onConfigured ignores its session.
        isRunning = false;

        try {
            if (captureSession != null) {
                try {
                    // stopRepeating can throw when the device is already gone; the error is logged
                    // and the session is still closed.
                    captureSession.stopRepeating();
                } catch (Exception e) {
                    Log.e(TAG, "Error stopping repeating request", e);
                }
                captureSession.close();
                captureSession = null;
            }

            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error stopping processor", e);
        } finally {
            // The threads are joined before the reader is closed and buffers released, so no frame
            // work is still touching them.
            stopThreads();
            if (frameReader != null) {
                frameReader.close();
                frameReader = null;
            }
            releaseBuffers();
        }

        // Reported after teardown, on the caller's thread.
        if (listener != null) {
            listener.onStopped();
        }
    }

    private void startThreads() {
        cameraThread = new HandlerThread("ARCamera");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());

        frameProcessorThread = new HandlerThread("ARFrameProcessor");
        frameProcessorThread.start();
        frameProcessorHandler = new Handler(frameProcessorThread.getLooper());
    }

    private void stopThreads() {
        if (cameraThread != null) {
            // quitSafely lets messages already due run before the looper ends, and join blocks
            // until the thread has finished; on interruption the references are still cleared.
            cameraThread.quitSafely();
            try {
                cameraThread.join();
            } catch (InterruptedException e) {
                Log.e(TAG, "Interrupted stopping camera thread", e);
            }
            cameraThread = null;
            cameraHandler = null;
        }

        if (frameProcessorThread != null) {
            frameProcessorThread.quitSafely();
            try {
                frameProcessorThread.join();
            } catch (InterruptedException e) {
                Log.e(TAG, "Interrupted stopping frame processor thread", e);
            }
            frameProcessorThread = null;
            frameProcessorHandler = null;
        }
    }

    private void openCamera() {
        try {
            // Prefer BACK-facing camera (rear)
            cameraId = Camera2Utils.findBackCamera(cameraManager);

            // Without a back camera, the error is reported and neither the reader nor the device
            // is created.
            if (cameraId == null) {
                notifyError("No back-facing camera found");
                return;
            }

            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            // With a map, the size comes from the sensor's YUV output sizes; without one, width is
            // TARGET_HEIGHT times the aspect, truncated, e.g. 16/9 gives 853x480, which is not
            // checked against the sensor.
            if (map != null) {
                // Choose capture size based on device aspect ratio
                float deviceAspect = getDeviceAspectRatio();
                Size[] yuvSizes = map.getOutputSizes(ImageFormat.YUV_420_888);
                captureSize = Camera2Utils.chooseBestAspectSize(
                        yuvSizes, deviceAspect, TARGET_HEIGHT, MAX_WIDTH, MAX_HEIGHT);
                Log.d(TAG, "Capture size: " + captureSize.getWidth() + "x" + captureSize.getHeight() +
                        " (device aspect: " + String.format("%.2f", deviceAspect) + ")");
            } else {
                float deviceAspect = getDeviceAspectRatio();
                captureSize = new Size((int) (TARGET_HEIGHT * deviceAspect), TARGET_HEIGHT);
            }

            // Get sensor orientation for rotation compensation
            Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            sensorOrientation = orientation != null ? orientation : 0;
            Log.d(TAG, "Sensor orientation: " + sensorOrientation + " degrees");

            // Create ImageReader for YUV frames
            frameReader = ImageReader.newInstance(
                    captureSize.getWidth(), captureSize.getHeight(),
                    ImageFormat.YUV_420_888, 3);
            // The listener runs on cameraHandler, so the busy-flag check and set always happen on
            // the camera thread.
            frameReader.setOnImageAvailableListener(frameAvailableListener, cameraHandler);

            // Allocate processing buffers
            allocateBuffers(captureSize.getWidth(), captureSize.getHeight());

            cameraManager.openCamera(cameraId, deviceStateCallback, cameraHandler);

        } catch (CameraAccessException e) {
            Log.e(TAG, "Failed to open camera", e);
            notifyError("Failed to access camera: " + e.getMessage());
        } catch (SecurityException e) {
            Log.e(TAG, "Camera permission denied", e);
            notifyError("Camera permission denied");
        }
    }

    /**
     * Pre-allocates native-compatible buffers once instead of per-frame.
     */
    private void allocateBuffers(int width, int height) {
        // For example, 640x480 needs 640*480*4 = 1,228,800 bytes, in native byte order for the
        // native code.
        int bufferSize = width * height * 4;  // ARGB8888 for output
        argbBuffer = ByteBuffer.allocateDirect(bufferSize);
        argbBuffer.order(ByteOrder.nativeOrder());
    }

    /**
     * Releases pre-allocated buffers.
     */
    private void releaseBuffers() {
        // Called from stop after both threads are joined; the direct buffer is simply dropped,
        // while the bitmap is recycled explicitly.
        argbBuffer = null;
        if (processedBitmap != null) {
            processedBitmap.recycle();
            processedBitmap = null;
        }
    }

    private void createCaptureSession() {
        try {
            CaptureRequest.Builder requestBuilder = cameraDevice.createCaptureRequest(
                    CameraDevice.TEMPLATE_PREVIEW);
            // The reader is the only target, so the image that is shown comes solely from
            // processed frames.
            requestBuilder.addTarget(frameReader.getSurface());

            // Auto-focus and auto-exposure for general use
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);

            final CaptureRequest captureRequest = requestBuilder.build();

            // The session's surface list must contain every surface the request targets, here just
            // the reader's.
            cameraDevice.createCaptureSession(
                    Collections.singletonList(frameReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // stop may run while the session is still configuring; in that case
                            // the new session is not used.
                            if (cameraDevice == null || !isRunning) {
                                return;
                            }

                            captureSession = session;

                            try {
                                // Repeats the same request with no per-capture callback until
                                // stopRepeating in stop.
                                captureSession.setRepeatingRequest(
                                        captureRequest, null, cameraHandler);
                                Log.d(TAG, "Capture session started");

                                if (listener != null) {
                                    uiHandler.post(() -> listener.onStarted());
                                }
                            } catch (CameraAccessException e) {
                                Log.e(TAG, "Failed to start capture", e);
                                notifyError("Failed to start capture");
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            notifyError("Failed to configure capture session");
                        }
                    },
                    cameraHandler);

        } catch (CameraAccessException e) {
            Log.e(TAG, "Failed to create capture session", e);
            notifyError("Failed to create capture session");
        }
    }

    /**
     * Processes a single frame through the AR C++ code.
     * Runs on frame processor thread.
     */
    private void processFrame(Image image) {
        // A frame posted just before stop can still arrive here and is ignored.
        if (!isRunning) {
            return;
        }

        int format = image.getFormat();
        if (format != ImageFormat.YUV_420_888) {
            Log.e(TAG, "Unexpected image format: " + format);
            return;
        }

        int width = image.getWidth();
        int height = image.getHeight();

        // Calculate effective orientation
        int rotation = getEffectiveRotation();

        // Calculate output dimensions (swap for 90/270 rotation)
        int outputWidth = width;
        int outputHeight = height;
        // For example, sensor 90 with display ROTATION_0 gives rotation 90, so a 640x480 frame
        // becomes a 480x640 output.
        if (rotation == 90 || rotation == 270) {
            outputWidth = height;
            outputHeight = width;
        }

        // Allocate buffers if needed (dimensions may change on first frame)
        int outputBufferSize = outputWidth * outputHeight * 4;
        if (argbBuffer == null || argbBuffer.capacity() < outputBufferSize) {
            argbBuffer = ByteBuffer.allocateDirect(outputBufferSize);
            argbBuffer.order(ByteOrder.nativeOrder());
        }

        // The old bitmap is kept until the UI thread has shown the new one, then recycled there.
        Bitmap oldBitmap = null;
        if (processedBitmap == null ||
                processedBitmap.getWidth() != outputWidth ||
                processedBitmap.getHeight() != outputHeight) {
            oldBitmap = processedBitmap;
            processedBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
        }

        // Extract YUV planes as direct ByteBuffers
        Image.Plane[] planes = image.getPlanes();

        // In YUV_420_888, plane 0 is Y and planes 1 and 2 are U and V; U and V share row and pixel
        // strides, so only plane 1's strides are passed.
        ByteBuffer yPlane = planes[0].getBuffer();
        ByteBuffer uPlane = planes[1].getBuffer();
        ByteBuffer vPlane = planes[2].getBuffer();

        int yRowStride = planes[0].getRowStride();
        int uvRowStride = planes[1].getRowStride();
        // Row stride may exceed the width and pixel stride is 1 for planar or 2 for interleaved
        // chroma, so the native code needs both to index samples.
        int uvPixelStride = planes[1].getPixelStride();

        // Call native method to process frame
        argbBuffer.rewind();
        SkyChart.processARCameraFrame(
                yPlane, uPlane, vPlane,
                yRowStride, uvRowStride, uvPixelStride,
                width, height,
                argbBuffer, rotation);

        // Copy result to bitmap and update UI on main thread
        argbBuffer.rewind();
        processedBitmap.copyPixelsFromBuffer(argbBuffer);

        final Bitmap replacedBitmap = oldBitmap;

        uiHandler.post(() -> {
            if (outputView != null && isRunning) {
                outputView.setImageBitmap(processedBitmap);
            }
            // Recycle the replaced bitmap only once the view no longer shows it
            if (replacedBitmap != null) {
                replacedBitmap.recycle();
            }
        });
    }

    /**
     * Gets the device display aspect ratio.
     */
    private float getDeviceAspectRatio() {
        WindowManager wm = (WindowManager) SkySafariApp.getInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The ratio is long side over short side, so it is at least 1 in either orientation; for
        // example, 2400x1080 gives about 2.22, and a zero size falls back to 16/9.
        if (size.x > 0 && size.y > 0) {
            return (float) Math.max(size.x, size.y) / (float) Math.min(size.x, size.y);
        }
        return 16f / 9f;
    }

    /**
     * Calculates effective rotation based on display rotation and sensor orientation.
     */
    private int getEffectiveRotation() {
        WindowManager wm = (WindowManager) SkySafariApp.getInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        int displayRotation = wm.getDefaultDisplay().getRotation();

        int degrees = 0;
        // Any value other than the four Surface constants leaves degrees at 0.
        switch (displayRotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        // Calculate relative rotation
        return (sensorOrientation - degrees + 360) % 360;
    }

    /**
     * Logs the error, then delivers it on the UI thread when a listener is set.
     */
    private void notifyError(String message) {
        Log.e(TAG, message);
        if (listener != null) {
            uiHandler.post(() -> listener.onError(message));
        }
    }
}
