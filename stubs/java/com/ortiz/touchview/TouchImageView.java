// Plain stand-in for the TouchImageView library (com.ortiz.touchview), with only the members this
// app calls (through SSTouchImageView: setMaxZoom, setZoom, setZoomEnabled, and the image setters
// it inherits). An image view that fits its image in the view, and zooms it with a pinch or a
// double tap and pans it with a drag, never past the image's edges.
package com.ortiz.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {

    private static final float DOUBLE_TAP_ZOOM = 2f;

    // Set after the superclass constructor, which may already set an image (android:src).
    private Matrix matrix;
    private float zoom = 1f;     // 1 = the whole image fits the view
    private float maxZoom = 3f;
    private float panX, panY;    // image centre's offset from the view centre, in pixels
    private boolean zoomEnabled = true;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomAbout(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                panX -= distanceX;
                panY -= distanceY;
                updateMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomAbout(zoom > 1f ? 1f : Math.min(DOUBLE_TAP_ZOOM, maxZoom), e.getX(), e.getY());
                return true;
            }
        });
        updateMatrix();
    }

    /** The most the image can be enlarged over its fitted size. */
    public void setMaxZoom(float max) {
        maxZoom = Math.max(1f, max);
        if (zoom > maxZoom) {
            setZoom(maxZoom);
        }
    }

    /** Zooms about the view's centre; 1 shows the whole image. */
    public void setZoom(float scale) {
        zoomAbout(scale, getWidth() / 2f, getHeight() / 2f);
    }

    /** When off, touches pass through as on a plain image view; the current zoom stays. */
    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        zoom = 1f;
        panX = panY = 0f;
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed in, a drag pans the image rather than scrolling a parent (e.g. a pager).
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(zoom > 1f || event.getPointerCount() > 1);
        }
        return true;
    }

    /** Changes the zoom while keeping the image point under (focusX, focusY) in place. */
    private void zoomAbout(float newZoom, float focusX, float focusY) {
        newZoom = Math.max(1f, Math.min(newZoom, maxZoom));
        float factor = newZoom / zoom;
        float fx = focusX - getWidth() / 2f, fy = focusY - getHeight() / 2f;
        panX = fx - (fx - panX) * factor;
        panY = fy - (fy - panY) * factor;
        zoom = newZoom;
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable d = getDrawable();
        if (matrix == null || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float vw = getWidth(), vh = getHeight();
        float scale = Math.min(vw / d.getIntrinsicWidth(), vh / d.getIntrinsicHeight()) * zoom;
        float iw = d.getIntrinsicWidth() * scale, ih = d.getIntrinsicHeight() * scale;
        // A side larger than the view may pan up to its edges; a smaller side stays centred.
        float limitX = Math.max(0f, (iw - vw) / 2f), limitY = Math.max(0f, (ih - vh) / 2f);
        panX = Math.max(-limitX, Math.min(panX, limitX));
        panY = Math.max(-limitY, Math.min(panY, limitY));
        matrix.setScale(scale, scale);
        matrix.postTranslate((vw - iw) / 2f + panX, (vh - ih) / 2f + panY);
        setImageMatrix(matrix);
    }
}
