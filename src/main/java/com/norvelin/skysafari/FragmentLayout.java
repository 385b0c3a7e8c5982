/*
 * Paints its own background and, when drawFrame is true, an outline plus a downward triangle in
 * the bottom padding strip, centred on triangleCenter. The constructors all run init, which copies
 * a plain colour background into backgroundColor and turns drawing on. onDraw then rebuilds every
 * shape on each pass, and all touches are consumed.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

public class FragmentLayout extends FrameLayout {
    public int triangleCenter;
    public int backgroundColor = 0xFF000000; // default to opaque black
    public boolean drawFrame;
    private PorterDuffColorFilter colorFilter;


    public FragmentLayout(Context context) {
        super(context);
        init();
    }

    public FragmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FragmentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void drawTriangle(int x, int y, int width, int height,
                              boolean isPointingDown, Paint color, Canvas canvas) {
        Point p1 = new Point(x, y);
        // The apex sits half the width to the right of the base's left end, at height pixels below
        // or above y.
        Point p2 = new Point(x + width / 2, isPointingDown ? y + height : y - height);
        Point p3 = new Point(x + width, y);
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);
        path.close();
        canvas.drawPath(path, color);
    }

    private void init() {
        Drawable background = getBackground();
        if (background instanceof ColorDrawable) {
            // OR-ing in 0xFF000000 forces full alpha, so a colour such as 0x00336699 becomes
            // 0xFF336699 and the fill is always opaque.
            backgroundColor = 0xFF000000 | ((ColorDrawable)background).getColor();
        }

        drawFrame = true;
        // FrameLayout skips onDraw by default, so without this call nothing below would be
        // painted.
        setWillNotDraw(false);
        invalidate();
    }


    @Override protected void onDraw(Canvas canvas) {
        int bottomPadding = 0;

        if (drawFrame) {
            bottomPadding = getResources().getDimensionPixelSize(R.dimen.fragment_padding_bottom);
            // The fill stops bottomPadding pixels above the bottom edge, leaving a strip where the
            // triangle is drawn; e.g. a padding of 10 gives a 9-pixel strip.
            bottomPadding -= 1;
        }

        RectF r = new RectF(0.0f,0.0f, getWidth(), getHeight() - bottomPadding);

        Paint color = new Paint();
        color.setStyle(Paint.Style.FILL);
        color.setColor(backgroundColor);
        canvas.drawRect(r, color);

        // The outline is inset by one pixel on the right and bottom so the stroke stays inside the
        // view.
        r.set(0.0f, 0.0f, getWidth() - 1, getHeight() - bottomPadding - 1);

        if (drawFrame && (AppActivity.currentActivity != null)) {
            color.setStyle(Paint.Style.STROKE);

            int colorRes = Utility.colorResFromAttr(R.attr.colorOutline);
            if ((colorRes != -1)  && (AppActivity.currentActivity != null)) {
                // If the attribute does not resolve, the paint keeps backgroundColor, so the
                // outline and triangle use the fill colour.
                color.setColor(ContextCompat.getColor(AppActivity.currentActivity, colorRes));
            }
            canvas.drawRect(r, color);

            color.setStyle(Paint.Style.FILL);
            color.setAntiAlias(true);

            // Width is 1.6 times the strip height, made odd; e.g. a strip of 9 gives (int)14.4 =
            // 14, bumped to 15.
            int width = (int)(bottomPadding * 1.6);
            if (width % 2 == 0) {
                // Use an odd triangle width
                width++;
            }

            // The base lies on the fill's bottom edge and the tip reaches the view's bottom; with
            // width 15 it starts 7 pixels left of triangleCenter.
            drawTriangle(triangleCenter - (width / 2), getHeight() - bottomPadding, width, bottomPadding, true, color, canvas);
        }
    }


    @Override public boolean onTouchEvent(MotionEvent event) {
        // Returning true whatever the superclass did keeps touches from reaching views underneath.
        super.onTouchEvent(event);
        return true;
    }
}
