// Plain stand-in for the HGDialV2 dial library (HGDialV2), with only the members this app calls
// (FocuserControlFragment). A view that draws its drawable turned by the dial's angle and turns
// touch gestures around its centre into that angle, reporting each step to the IHGDial callback.
package com.WarwickWestonWright.HGDialV2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HGDialV2 extends View {

    /** Gesture callbacks; each gets the dial's state after the event. */
    public interface IHGDial {
        void onDown(HGDialInfo data);
        void onPointerDown(HGDialInfo data);
        void onMove(HGDialInfo data);
        void onPointerUp(HGDialInfo data);
        void onUp(HGDialInfo data);
    }

    private final HGDialInfo info = new HGDialInfo();
    private IHGDial callback;
    private Drawable drawable;
    private double lastTouchTurns; // direction of the last touch from the centre, in turns

    public HGDialV2(Context context) {
        super(context);
    }

    public HGDialV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HGDialV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void registerCallback(IHGDial callback) {
        this.callback = callback;
    }

    /** The dial face, drawn centred and square, turned by the dial's angle. */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable == null) {
            return;
        }
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        int size = Math.min(w, h);
        int left = getPaddingLeft() + (w - size) / 2;
        int top = getPaddingTop() + (h - size) / 2;
        drawable.setBounds(left, top, left + size, top + size);
        canvas.save();
        canvas.rotate((float) (info.gestureAngle * 360.0), left + size / 2f, top + size / 2f);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Screen y grows downwards, so atan2 grows clockwise.
        double turns = Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f) / (2 * Math.PI);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchTurns = turns;
                if (callback != null) callback.onDown(info);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (callback != null) callback.onPointerDown(info);
                break;
            case MotionEvent.ACTION_MOVE:
                double step = turns - lastTouchTurns;
                // Crossing the left side wraps atan2 from +0.5 to -0.5 turns: take the short way.
                step -= Math.rint(step);
                lastTouchTurns = turns;
                info.gestureAngle += step;
                invalidate();
                if (callback != null) callback.onMove(info);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (callback != null) callback.onPointerUp(info);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (callback != null) callback.onUp(info);
                if (event.getActionMasked() == MotionEvent.ACTION_UP) performClick();
                break;
        }
        return true;
    }
}
