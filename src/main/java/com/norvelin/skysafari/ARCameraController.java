package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.util.Collections;

/**
 * Shows the back camera's live preview in a TextureView, for the simple AR mode. Opening waits
 * for the view's surface if it is not ready yet. Camera work runs on its own thread; the listener
 * is called on the main thread.
 *
 * @see Camera2Utils for camera selection utilities
 * @see ARSimpleRenderStrategy for the render strategy that uses it
 */
public class ARCameraController {

    private static final String TAG = "ARCameraController";

    /**
     * Preferred preview height. Sizes are picked close to the view's aspect ratio within the
     * bounds below.
     */
    private static final int TARGET_HEIGHT = 1080;
    private static final int MAX_WIDTH = 1920;
    private static final int MAX_HEIGHT = 1440;

    /**
     * Called on the main thread. onCameraReady comes once the preview is running, onCameraError
     * when the camera cannot be opened or configured, onCameraClosed after closeCamera.
     */
    public interface Listener {
        void onCameraReady();
        void onCameraError(String error);
        void onCameraClosed();
    }

    private final CameraManager cameraManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Listener listener;
    private TextureView textureView;

    private HandlerThread cameraThread;
    private Handler cameraHandler;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private Surface previewSurface;

    /** True from openCamera until closeCamera; callbacks arriving after a close are dropped. */
    private volatile boolean isOpen;

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (isOpen && textureView != null) {
                textureView.setSurfaceTextureListener(null);
                startCamera();
            }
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
    };

    private final CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice device) {
            synchronized (ARCameraController.this) {
                if (!isOpen) {
                    // closeCamera ran while the device was opening.
                    device.close();
                    return;
                }
                cameraDevice = device;
                createPreviewSession();
            }
        }

        @Override
        public void onDisconnected(CameraDevice device) {
            Log.d(TAG, "Camera device disconnected");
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

    public ARCameraController(Context context) {
        this.cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Opens the back camera and shows its preview in the view. A second call while open is
     * ignored.
     */
    public void openCamera(TextureView textureView) {
        if (isOpen) {
            Log.w(TAG, "Camera already open");
            return;
        }
        this.textureView = textureView;
        isOpen = true;

        cameraThread = new HandlerThread("ARCameraPreview");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());

        if (textureView.isAvailable()) {
            startCamera();
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    /**
     * Stops the preview and releases the camera. Does nothing when it is not open.
     */
    public synchronized void closeCamera() {
        if (!isOpen) {
            return;
        }
        isOpen = false;

        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
        }

        try {
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (previewSurface != null) {
                previewSurface.release();
                previewSurface = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error closing camera", e);
        } finally {
            if (cameraThread != null) {
                cameraThread.quitSafely();
                cameraThread = null;
                cameraHandler = null;
            }
        }

        mainHandler.post(() -> {
            if (listener != null) {
                listener.onCameraClosed();
            }
        });
    }

    private void startCamera() {
        Handler handler = cameraHandler;
        if (handler != null) {
            handler.post(this::openBackCamera);
        }
    }

    private void openBackCamera() {
        if (!isOpen) {
            return;
        }
        if (cameraManager == null) {
            notifyError("No camera service");
            return;
        }
        try {
            String cameraId = Camera2Utils.findBackCamera(cameraManager);
            if (cameraId == null) {
                notifyError("No back-facing camera found");
                return;
            }

            // The preview buffer gets a size close to the view's shape, so the picture is not
            // distorted more than it must be.
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            SurfaceTexture texture = textureView.getSurfaceTexture();
            if (texture == null) {
                notifyError("Camera preview surface unavailable");
                return;
            }
            if (map != null) {
                Size[] sizes = map.getOutputSizes(SurfaceTexture.class);
                if (sizes != null && sizes.length > 0) {
                    int w = Math.max(textureView.getWidth(), textureView.getHeight());
                    int h = Math.min(textureView.getWidth(), textureView.getHeight());
                    float aspect = (w > 0 && h > 0) ? (float) w / h : 16f / 9f;
                    Size size = Camera2Utils.chooseBestAspectSize(sizes, aspect, TARGET_HEIGHT, MAX_WIDTH, MAX_HEIGHT);
                    if (size != null) {
                        texture.setDefaultBufferSize(size.getWidth(), size.getHeight());
                    }
                }
            }
            previewSurface = new Surface(texture);

            cameraManager.openCamera(cameraId, deviceStateCallback, cameraHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "Failed to open camera", e);
            notifyError("Failed to access camera: " + e.getMessage());
        } catch (SecurityException e) {
            Log.e(TAG, "Camera permission denied", e);
            notifyError("Camera permission denied");
        } catch (RuntimeException e) {
            Log.e(TAG, "Failed to open camera", e);
            notifyError("Failed to open camera: " + e.getMessage());
        }
    }

    private void createPreviewSession() {
        try {
            final CaptureRequest.Builder requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            requestBuilder.addTarget(previewSurface);
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);

            cameraDevice.createCaptureSession(Collections.singletonList(previewSurface),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // closeCamera may run before configuration completes.
                            if (cameraDevice == null || !isOpen) {
                                session.close();
                                return;
                            }
                            captureSession = session;
                            try {
                                captureSession.setRepeatingRequest(requestBuilder.build(), null, cameraHandler);
                                mainHandler.post(() -> {
                                    if (isOpen && listener != null) {
                                        listener.onCameraReady();
                                    }
                                });
                            } catch (CameraAccessException e) {
                                Log.e(TAG, "Failed to start preview", e);
                                notifyError("Failed to start preview");
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            notifyError("Failed to configure preview session");
                        }
                    },
                    cameraHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "Failed to create preview session", e);
            notifyError("Failed to create preview session");
        }
    }

    private void notifyError(final String message) {
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onCameraError(message);
            }
        });
    }
}
