/*
 * Renders the sky chart on the GL thread of a GLSurfaceView and passes work between that thread
 * and the UI thread. Each frame takes the shared sky-data lock and, once the surface has been
 * sized, draws through the static chart calls. It then moves the on-screen info button beside the
 * chart's cached label and drains runnables queued to run under that lock. After releasing the
 * lock it can copy the frame into a Bitmap, posts UI-thread runnables queued with addRunnable, and
 * schedules compass or gyro updates so frames keep coming. onSurfaceChanged must run before
 * drawing starts, because it records the size used for pixel capture and sets readyToDraw.
 */
package com.norvelin.skysafari;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ChartViewRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = "ChartViewRenderer";

    /**
     * Zero means shaders are not set up yet; onDrawFrame initializes them lazily, and
     * releaseShaders resets this to force that again on the next drawn frame.
     */
    private int shadersID;

    private SkySafariActivity skySafari;
    private ChartView chartView;

    private long lastTime = System.currentTimeMillis();
    private long thisTime;

    /**
     * Posted after frames, compassUpdater while the compass is on and skyBoxUpdater in the
     * alternative sensor mode, so the chart keeps updating from sensor data.
     */
    private Runnable compassUpdater;
    private Runnable skyBoxUpdater;

    /**
     * Last frame captured on request; null until a capture succeeds, and set to null if the pixel
     * read throws a GLException.
     */
    private Bitmap bmpCache;
    /**
     * Surface size from onSurfaceChanged; starting at 1 keeps the capture arrays non-empty before
     * the first size is known.
     */
    private int widthCache = 1, heightCache = 1;

    private int drawCnt;

    /**
     * Drained on the GL thread while skyDataLock is held; the concurrent queue lets any thread add
     * without extra locking.
     */
    private final ConcurrentLinkedQueue<Runnable> glThreadMutexProtectedRunnables = new ConcurrentLinkedQueue<>();
    /**
     * Guarded by this renderer's monitor, which both addRunnable and the posting loop in
     * onDrawFrame use.
     */
    private final ArrayList<Runnable> runnables = new ArrayList<>();

    /**
     * Set from any caller by buildBitmapCache, and cleared by the GL thread after one capture
     * attempt, whether or not it succeeded.
     */
    private boolean requestBitmap = false;

    private static final int INFO_BTN_SIZE = 18;
    Button infoButton;

    /**
     * Last margins posted to the UI thread; -1 differs from the -1000 off-screen value, so the
     * first frame without a label still posts a layout update.
     */
    private int cachedLeftMargin = -1;
    private int cachedTopMargin = -1;
    /**
     * Out-parameters filled by getCachedLabelRect; allocated only when the info-button flag is on,
     * and read only under the same flag.
     */
    private MutableFloat cachedLabelX;
    private MutableFloat cachedLabelY;
    private MutableFloat cachedLabelWidth;
    private MutableFloat cachedLabelHeight;

    /**
     * Set by onSurfaceChanged; until then onDrawFrame draws nothing but still drains the queues.
     */
    public boolean readyToDraw;

    public ChartViewRenderer(SkySafariActivity skySafari, ChartView chartView) {
        this.skySafari = skySafari;
        this.chartView = chartView;
        compassUpdater = new Runnable() {
            @Override
            public void run() {
                ChartViewRenderer.this.skySafari.updateForCompass();
            }
        };
        skyBoxUpdater = new Runnable() {
            @Override
            public void run() {
                ChartViewRenderer.this.skySafari.updateForGyros();
            }
        };
        if (SkySafariApp.DOES_ON_SCREEN_INFO_BUTTON) {
            cachedLabelX = new MutableFloat();
            cachedLabelY = new MutableFloat();
            cachedLabelWidth = new MutableFloat();
            cachedLabelHeight = new MutableFloat();
        }
    }

    /**
     * Copies the current framebuffer into an ARGB Bitmap; it allocates two int arrays of width ×
     * height, so a large surface can throw OutOfMemoryError, which onDrawFrame catches.
     */
    private Bitmap createBitmapFromGLSurface(GL10 gl) throws OutOfMemoryError {
        int w = widthCache;
        int h = heightCache;
        int bitmapBuffer[] = new int[w * h];
        int bitmapSource[] = new int[w * h];
        IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
        ((Buffer) intBuffer).position(0);
        try {
            // GL's origin is the bottom-left, so each source row i is written to row h-i-1; with h
            // = 3, row 0 becomes row 2.
            gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);
            int offset1, offset2;
            for (int i = 0; i < h; i++) {
                offset1 = i * w;
                offset2 = ((h - i - 1) * w);
                for (int j = 0; j < w; j++) {
                    int texturePixel = bitmapBuffer[offset1 + j];
                    // Swaps bits 0-7 and 16-23 to turn the RGBA bytes as read into Bitmap's ARGB
                    // order; for example, 0xFF332211 gives blue 0x33, red 0x110000 and pixel
                    // 0xFF112233.
                    int blue = (texturePixel >> 16) & 0xff;
                    int red = (texturePixel << 16) & 0x00ff0000;
                    int pixel = (texturePixel & 0xff00ff00) | red | blue;
                    bitmapSource[offset2 + j] = pixel;
                }
            }
        } catch (GLException e) {
            // A failed read yields null rather than a partly filled image.
            return null;
        }
        return Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.ARGB_8888);
    }

    private int createTextureFromBitmapData(BitmapData image) {
        // Zero is returned for no image, the same value GL uses for no texture.
        if (image == null)
            return 0;
        int textureRef = 0;
        textureRef = GUILib.bitmapToGImageToGLTexture(image.bytes, image.width, image.height);
        Log.d(TAG, "createTextureFromBitmapData: textureRef = " + textureRef);
        return textureRef;
    }

    private void initShaders() {
        shadersID = SkyChart.initShaders();
    }

    public void addGLThreadMutexProtectedRunnable(Runnable runnable) {
        glThreadMutexProtectedRunnables.add(runnable);
    }

    public synchronized void addRunnable(Runnable runnable) {
        runnables.add(runnable);
    }

    public void buildBitmapCache() {
        requestBitmap = true;
    }

    public Bitmap getBitmapCache() {
        return bmpCache;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The lock covers both drawing and the queued runnables, so sky data can't change
        // mid-frame; the finally block releases it even if drawing throws.
        ChartView.skyDataLock.lock();
        try {
            // Drawing waits for a sized surface and, when an activity is attached, for a valid
            // location.
            if (readyToDraw && chartView != null && (skySafari == null || skySafari.validLocation)) {
                if (shadersID == 0) {
                    initShaders();
                }

                Rect chartUseableInsets;
                if (skySafari != null)
                    chartUseableInsets = skySafari.getChartUseableInsets();
                else
                    chartUseableInsets = new Rect();
                // Bounds are set on every frame, so view resizes and changing insets take effect
                // without a separate callback.
                SkyChart.setChartBounds(
                    0, 0, chartView.getWidth(), chartView.getHeight(),
                    chartUseableInsets.left, chartUseableInsets.top,
                    chartUseableInsets.right, chartUseableInsets.bottom
                );

                SkyChart.drawSkyChart();
                if (skySafari != null) {
                    if (SkySafariApp.DOES_ON_SCREEN_INFO_BUTTON) {
                        // -1000 keeps the button off-screen when the chart reports no label, which
                        // it signals with coordinates of -1.
                        int newLeftMargin = -1000, newTopMargin = -1000;
                        SkyChart.getCachedLabelRect(cachedLabelX, cachedLabelY, cachedLabelWidth, cachedLabelHeight);

                        if (cachedLabelX.value != -1 && cachedLabelY.value != -1) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) skySafari.onScreenInfoBtn.getLayoutParams();
                            // Place the info button just right of the label, vertically centered on it.
                            newTopMargin = (int) (cachedLabelY.value + cachedLabelHeight.value / 2) + 2 - (params.height / 2);
                            // Example: a label at x 100, y 50, sized 60 × 20, with a 30-pixel-high
                            // button gives top (int)(50 + 10) + 2 - 15 = 47 and left 160 + 14 =
                            // 174.
                            newLeftMargin = (int) (cachedLabelX.value + cachedLabelWidth.value) + 14;
                        }

                        // Layout changes are posted only when a margin moves, which avoids a
                        // UI-thread layout pass on every frame.
                        if (newLeftMargin != cachedLeftMargin || newTopMargin != cachedTopMargin) {
                            cachedLeftMargin = newLeftMargin;
                            cachedTopMargin = newTopMargin;
                            final int finalTopMargin = newTopMargin;
                            final int finalLeftMargin = newLeftMargin;
                            skySafari.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) skySafari.onScreenInfoBtn.getLayoutParams();
                                    params.leftMargin = finalLeftMargin;
                                    params.topMargin = finalTopMargin;
                                    skySafari.onScreenInfoBtn.setLayoutParams(params);
                                }
                            });
                        }
                    }

                    // Tells the UI to refresh the HUD once a chart has been drawn; the flag is set
                    // inside the UI runnable.
                    if (!skySafari.haveDrawnChart) {
                        skySafari.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                skySafari.updateHUDAfterDraw();
                                skySafari.haveDrawnChart = true;
                            }
                        });
                    }
                }
            }

            Runnable currentRunnable = glThreadMutexProtectedRunnables.poll();
            // Runnables added while draining also run in this frame, because poll keeps going
            // until the queue is empty.
            while (currentRunnable != null) {
                currentRunnable.run();
                currentRunnable = glThreadMutexProtectedRunnables.poll();
            }
        } finally {
            ChartView.skyDataLock.unlock();
        }

        // Capture runs after drawing, so glReadPixels reads the frame just rendered. Errors are
        // logged and requestBitmap is cleared either way, so a failed capture is not retried.
        if (requestBitmap) {
            try {
                bmpCache = createBitmapFromGLSurface(gl);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }

            requestBitmap = false;
        }

        synchronized (this) {
            // Each runnable goes to the view's message queue and runs on the UI thread after this
            // frame; clearing under the same monitor keeps concurrent additions from being lost.
            for (int i = 0, size = runnables.size(); i < size; ++i) {
                chartView.post(runnables.get(i));
            }
            runnables.clear();
        }

        // Reposting with a 1 ms delay on each frame keeps sensor-driven updates running for as
        // long as the mode stays on.
        if ((skySafari != null) && skySafari.compassOn) {
            chartView.postDelayed(compassUpdater, 1);
        } else if (SkySafariActivityStarSense.isStarSenseModeActive()) {
            chartView.postDelayed(skyBoxUpdater, 1);
        }
        chartView.notifyBlurViewsOfUpdate();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        Log.i(TAG, "onSurfaceChanged: width = " + w + ", height = " + h);
        // Stored for createBitmapFromGLSurface, which reads exactly this many pixels.
        widthCache = w;
        heightCache = h;
        SkyChart.nativeResize(w, h);
        if (skySafari != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            skySafari.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Chart scale follows the display's scaled density, which includes the user's font
            // size setting.
            SkyChart.setScale(metrics.scaledDensity);
        }
        // Set last, so onDrawFrame draws only after the chart knows its size and scale.
        readyToDraw = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        SkyChart.setReloadTextures(false);
        SkySafariActivityUserImages.addUserImageDataLoadCallback();
    }

    public void releaseShaders() {
        shadersID = 0;
    }
}
