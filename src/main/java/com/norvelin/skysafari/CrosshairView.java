/*
 * Draws a crosshair of two bars in the tint color, one horizontal and one vertical, each as long
 * as the view's shorter side and centered on the view, but only while drawCrossHairs is true.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CrosshairView extends View {

    /**
     * Checked on each draw, and true by default.
     */
    private boolean drawCrossHairs = true;

    /**
     * These are the standard View constructors; the two-argument form is the one used when the
     * view is inflated from XML.
     */
    public CrosshairView(Context context, AttributeSet attribs) {
        super(context, attribs);
    }

    public CrosshairView(Context context) {
        super(context);
    }

    public CrosshairView(Context context, AttributeSet attribs, int defStyle) {
        super(context, attribs, defStyle);
    }

    public CrosshairView(Context context, AttributeSet attribs, int defStyle1, int defStyle2) {
        super(context, attribs, defStyle1, defStyle2);
    }

    public boolean getDrawCrossHairs() { return drawCrossHairs; }

    @Override
    public void onDraw (Canvas canvas) {
        super.onDraw(canvas);

        if( drawCrossHairs ) {
            // Bar thickness scales with the activity's scale factor: each bar is 2 units thick,
            // and it is offset 1 unit from the center line.
            float scaleFactor = AppActivity.currentActivity.getScaleFactor();

            Paint p = new Paint();
            final float thickness = 2.0f * scaleFactor;
            p.setStyle(Paint.Style.FILL);
            p.setColor(AppActivity.getTintColor());

            int height = this.getHeight();
            int width = this.getWidth();

            // The shorter side sets both bar lengths. In a 300x200 view it is 200, so the
            // horizontal bar runs from x 50 to 250 and the vertical bar from y 0 to 200.
            int circleSize = Math.min(height, width);

            // Draw the horizontal bar left and right of the circle vertically centered
            {
                // height / 2 is integer division done before the cast. With height 101 and scale
                // 1, top is 50 - 2 - 1 = 47 and bottom is 49, so the bar lies just above the
                // midline.
                float top = (float)(height / 2) - thickness - 1.0f * scaleFactor;
                float bottom = top + thickness;
                float left = (float)((width - circleSize) / 2);
                float right = (float)((width + circleSize) / 2);
                canvas.drawRect(left, top, right, bottom, p);
            }

            // Draw the vertical bar top and bottom of the circle horizontally centered
            {
                float left = (float)(width / 2) - thickness - 1.0f * scaleFactor;
                float right = left + thickness;
                float top = (float)((height - circleSize) / 2);
                float bottom = (float)((height + circleSize) / 2);
                canvas.drawRect(left, top, right, bottom, p);
            }
        }
    }

    /**
     * Takes effect on the next draw, and the setter itself does not trigger one.
     */
    public void setDrawCrossHairs( boolean _drawCrossHairs ) {
        drawCrossHairs = _drawCrossHairs;
    }
}
