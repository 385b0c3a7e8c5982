/*
 * Draws a polar-alignment target: a fixed crosshair with rings at 1°, 2° and 3° from centre, plus
 * a small ring-and-cross marker placed by the current azimuth and altitude error. Callers pass the
 * error to setErrorOffset, which stores it and invalidates so onDraw places the marker again.
 * Colours come from theme attributes resolved once when the view is constructed.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

public class PolarAlignCrosshairView extends View {
    private Paint mainCrosshairPaint;
    private Paint mainCirclePaint;
    private Paint errorCirclePaint;
    private Paint errorCrosshairPaint;
    private Paint labelPaint;

    // az/alt error offsets in degrees
    private float azOffsetDeg = 0f;
    /**
     * Stored unclamped; clamping to ±3° happens only in onDraw.
     */
    private float altOffsetDeg = 0f;

    public PolarAlignCrosshairView(Context context) {
        super(context);
        init();
    }

    public PolarAlignCrosshairView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PolarAlignCrosshairView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called by every constructor, so all paints exist before the first draw.
     */
    private void init() {
        // Main grid paints
        mainCrosshairPaint = new Paint();
        mainCrosshairPaint.setColor(Utility.colorFromAttr(R.attr.colorOnPrimary));
        mainCrosshairPaint.setStrokeWidth(4f);
        mainCrosshairPaint.setAntiAlias(true);

        mainCirclePaint = new Paint();
        mainCirclePaint.setColor(Utility.colorFromAttr(R.attr.colorOnPrimary));
        mainCirclePaint.setStyle(Paint.Style.STROKE);
        mainCirclePaint.setStrokeWidth(4f);
        mainCirclePaint.setAntiAlias(true);

        // Error ball paints
        errorCirclePaint = new Paint();
        errorCirclePaint.setColor(Utility.colorFromAttr(R.attr.colorCustomCelestron));
        errorCirclePaint.setStyle(Paint.Style.STROKE);
        errorCirclePaint.setStrokeWidth(4f);
        errorCirclePaint.setAntiAlias(true);

        errorCrosshairPaint = new Paint();
        errorCrosshairPaint.setColor(Utility.colorFromAttr(R.attr.colorCustomCelestron));
        errorCrosshairPaint.setStrokeWidth(4f);
        errorCrosshairPaint.setAntiAlias(true);

        // Paint for labels (tied to main circles)
        labelPaint = new Paint();
        labelPaint.setColor(Utility.colorFromAttr(R.attr.colorOnPrimary));
        labelPaint.setTextSize(32f);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Equals the outer ring radius (0.9 × width / 2), so the crosshair arms end on the 3°
        // ring; the scale depends on width only.
        float radius = getWidth() * 0.45f;

        // Draw main center crosshair (independent of the error offset)
        canvas.drawLine(cx - radius, cy, cx + radius, cy, mainCrosshairPaint);
        canvas.drawLine(cx, cy - radius, cx, cy + radius, mainCrosshairPaint);

        // Draw 3 concentric circles (independent of the error offset)
        final int maxDegrees = 3;
        float diameter = getWidth() * 0.9f;
        // Pixels per degree: at a width of 600, the diameter is 540 and the step is 90, so the
        // rings sit at 90, 180 and 270 px.
        float radiusStep = (diameter / 2f) / maxDegrees;

        for (int i = 1; i <= maxDegrees; i++) {
            float r = i * radiusStep;
            canvas.drawCircle(cx, cy, r, mainCirclePaint);

            // Label each circle (+i° horizontally, +i° vertically)
            String label = i + "°";
            // The text is centre-aligned, so x is the label's middle: right of the ring on the
            // horizontal axis, and just right of the vertical axis above the ring.
            canvas.drawText(label, cx + r + 20, cy - 8, labelPaint);
            canvas.drawText(label, cx + 22, cy - r - 8, labelPaint);
        }

        // Draw error ball and crosshair
        float clampedAz = Math.max(-3, Math.min(3, azOffsetDeg));
        float clampedAlt = Math.max(-3, Math.min(3, altOffsetDeg));
        float offsetX = clampedAz * radiusStep;   // left–right
        // Screen y grows downward, so a positive altitude error moves the marker up.
        float offsetY = -clampedAlt * radiusStep; // invert up–down for screen coords

        float errX = cx + offsetX;
        float errY = cy + offsetY;

        // Fixed pixel size, independent of the view's scale.
        float ballRadius = 30f;
        canvas.drawCircle(errX, errY, ballRadius, errorCirclePaint);
        canvas.drawLine(errX - ballRadius, errY, errX + ballRadius, errY, errorCrosshairPaint);
        canvas.drawLine(errX, errY - ballRadius, errX, errY + ballRadius, errorCrosshairPaint);
    }

    /**
     * Calls invalidate, so it must run on the UI thread.
     */
    public void setErrorOffset(float azDeg, float altDeg) {
        this.azOffsetDeg = azDeg;
        this.altOffsetDeg = altDeg;
        invalidate();
    }
}
