package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that shows a blurred and darkened copy of the part of a target view that lies behind it,
 * as the backdrop of menus and bars drawn over the chart. The copy is taken again on updateBlur,
 * which a BlurUpdateSource calls whenever its content changes (the chart view after each frame).
 */
public class BlurredBackgroundView extends View {

    /** A view or screen whose content the blur views registered with it show blurred. */
    public interface BlurUpdateSource {
        /** Adds the view; it is told through updateBlur when the content changes. */
        void registerBlurView(BlurredBackgroundView blurView);

        void unregisterBlurView(BlurredBackgroundView blurView);
    }

    /** The copy is taken at 1/DOWNSCALE of the size, which also widens the blur. */
    private static final int DOWNSCALE = 8;
    /** Darkening drawn over the copy, so that text on top stays readable. */
    private static final int OVERLAY_COLOR = Color.argb(0x80, 0, 0, 0);
    private static final int DEFAULT_BLUR_RADIUS = 10;

    private View targetView;
    private int blurRadius = DEFAULT_BLUR_RADIUS;
    private Bitmap blurred;
    private int[] pixels;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect destRect = new Rect();
    private final int[] targetLocation = new int[2];
    private final int[] ownLocation = new int[2];

    public BlurredBackgroundView(Context context) {
        super(context);
    }

    public BlurredBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurredBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A backdrop takes the size its parent gives it and claims no room of its own. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    /**
     * Sets the view to blur. When it is a BlurUpdateSource this view registers with it (and leaves
     * the one before), so that it is updated as the target changes.
     */
    public void setTargetView(View target) {
        if (target == targetView)
            return;
        if (targetView instanceof BlurUpdateSource)
            ((BlurUpdateSource) targetView).unregisterBlurView(this);
        targetView = target;
        if (targetView instanceof BlurUpdateSource && isAttachedToWindow())
            ((BlurUpdateSource) targetView).registerBlurView(this);
        else
            updateBlur();
    }

    /** Blur radius in pixels of the full-size view; 0 shows the copy unblurred. */
    public void setBlurRadius(int radius) {
        blurRadius = Math.max(0, radius);
        updateBlur();
    }

    /** Takes a new copy of the target behind this view, blurs it and redraws. */
    public void updateBlur() {
        int width = getWidth(), height = getHeight();
        if (targetView == null || width <= 0 || height <= 0 || !isShown()) {
            return;
        }
        int smallWidth = Math.max(1, width / DOWNSCALE);
        int smallHeight = Math.max(1, height / DOWNSCALE);
        if (blurred == null || blurred.getWidth() != smallWidth || blurred.getHeight() != smallHeight) {
            blurred = Bitmap.createBitmap(smallWidth, smallHeight, Bitmap.Config.ARGB_8888);
            pixels = new int[smallWidth * smallHeight];
        }

        // Draws the target at the small scale, moved so that the part behind this view lands on
        // the bitmap.
        targetView.getLocationInWindow(targetLocation);
        getLocationInWindow(ownLocation);
        blurred.eraseColor(Color.BLACK);
        Canvas canvas = new Canvas(blurred);
        canvas.scale(1.0f / DOWNSCALE, 1.0f / DOWNSCALE);
        canvas.translate(targetLocation[0] - ownLocation[0], targetLocation[1] - ownLocation[1]);
        targetView.draw(canvas);

        int radius = Math.max(0, Math.round((float) blurRadius / DOWNSCALE));
        if (radius > 0) {
            blurred.getPixels(pixels, 0, smallWidth, 0, 0, smallWidth, smallHeight);
            boxBlur(pixels, smallWidth, smallHeight, radius);
            boxBlur(pixels, smallWidth, smallHeight, radius);
            blurred.setPixels(pixels, 0, smallWidth, 0, 0, smallWidth, smallHeight);
        }
        invalidate();
    }

    /** One horizontal and one vertical box blur pass of the given radius, in place. */
    private static void boxBlur(int[] px, int w, int h, int radius) {
        int[] line = new int[Math.max(w, h)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++)
                line[x] = px[y * w + x];
            blurLine(line, w, radius, px, y * w, 1);
        }
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++)
                line[y] = px[y * w + x];
            blurLine(line, h, radius, px, x, w);
        }
    }

    /** Averages each of n pixels of src with its neighbours within radius (edges repeated). */
    private static void blurLine(int[] src, int n, int radius, int[] dst, int start, int step) {
        int window = 2 * radius + 1;
        int a = 0, r = 0, g = 0, b = 0;
        for (int i = -radius; i <= radius; i++) {
            int c = src[Math.min(n - 1, Math.max(0, i))];
            a += c >>> 24; r += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF;
        }
        for (int i = 0; i < n; i++) {
            dst[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
            int out = src[Math.max(0, i - radius)];
            int in = src[Math.min(n - 1, i + radius + 1)];
            a += (in >>> 24) - (out >>> 24);
            r += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
            g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
            b += (in & 0xFF) - (out & 0xFF);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (blurred != null) {
            destRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(blurred, null, destRect, bitmapPaint);
        }
        canvas.drawColor(OVERLAY_COLOR);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBlur();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (targetView instanceof BlurUpdateSource)
            ((BlurUpdateSource) targetView).registerBlurView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (targetView instanceof BlurUpdateSource)
            ((BlurUpdateSource) targetView).unregisterBlurView(this);
        super.onDetachedFromWindow();
    }
}
