// Plain stand-in for the circle menu library (com.ramotion.circlemenu.CircleMenuView), with only
// the members this app calls (SkySafariActivitySelection). It replaces the served AAR, whose
// version lacks setButtons, setButtonSize, setStartAngle, setEndAngle and hideMenuButton.
// A frame holding a round menu button (child 0) at its centre and one round button per item
// (children 1..n) on an arc around it, from the start angle to the end angle (degrees, 0 = right,
// growing clockwise on screen). Opening shows the items, a tap on an item plays a short animation
// and then reports its index, and closing hides the items and reports the close.
package com.ramotion.circlemenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class CircleMenuView extends FrameLayout {

    private static final long ANIMATION_MS = 200;
    private static final float RING_RADIUS_IN_BUTTONS = 1.6f; // ring radius over button size

    /** Menu events; override the ones wanted. */
    public static class EventListener {
        /** An item was tapped and its animation has ended; the items are closed by then. */
        public void onButtonClickAnimationEnd(@NonNull CircleMenuView view, int index) {}

        /** The menu has closed. */
        public void onMenuCloseAnimationEnd(@NonNull CircleMenuView view) {}
    }

    private final FloatingActionButton menuButton;
    private final List<FloatingActionButton> buttons = new ArrayList<>();
    private int buttonSize;
    private float startAngle = 0f;
    private float endAngle = 90f;
    private boolean opened;
    private boolean animating;
    private EventListener listener;

    public CircleMenuView(Context context) {
        this(context, null);
    }

    public CircleMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buttonSize = Math.round(56 * getResources().getDisplayMetrics().density);
        menuButton = newButton(context);
        // The library's menu icon, as a plain placeholder: a solid square.
        ShapeDrawable menuIcon = new ShapeDrawable(new RectShape());
        menuIcon.setIntrinsicWidth(buttonSize / 3);
        menuIcon.setIntrinsicHeight(buttonSize / 3);
        menuIcon.getPaint().setColor(Color.WHITE);
        menuButton.setImageDrawable(menuIcon);
        menuButton.setOnClickListener(v -> {
            if (opened) close(true);
            else open(true);
        });
        addView(menuButton);
    }

    /**
     * Replaces the items: one button per icon drawable id, with the background colour of the same
     * position (a colour resource id, or else a colour value). The items start closed.
     */
    public void setButtons(Context context, List<Integer> icons, List<Integer> colors) {
        for (FloatingActionButton b : buttons) {
            removeView(b);
        }
        buttons.clear();
        opened = false;
        for (int i = 0; i < icons.size(); i++) {
            final int index = i;
            FloatingActionButton b = newButton(context);
            b.setImageResource(icons.get(i));
            b.setBackgroundTintList(ColorStateList.valueOf(resolveColor(context, colors.get(i))));
            b.setVisibility(GONE);
            b.setOnClickListener(v -> onItemClick(b, index));
            buttons.add(b);
            addView(b);
        }
    }

    /** Diameter of every button, in pixels. */
    public void setButtonSize(int size) {
        buttonSize = size;
        menuButton.setCustomSize(size);
        for (FloatingActionButton b : buttons) {
            b.setCustomSize(size);
        }
        requestLayout();
    }

    public void setStartAngle(int degrees) {
        startAngle = degrees;
        requestLayout();
    }

    public void setEndAngle(int degrees) {
        endAngle = degrees;
        requestLayout();
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void hideMenuButton() {
        menuButton.setVisibility(INVISIBLE);
    }

    /** Shows the items, growing them from nothing when animated. */
    public void open(boolean animate) {
        opened = true;
        for (FloatingActionButton b : buttons) {
            b.animate().cancel();
            b.setAlpha(1f);
            b.setVisibility(VISIBLE);
            if (animate) {
                b.setScaleX(0f);
                b.setScaleY(0f);
                b.animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_MS).start();
            } else {
                b.setScaleX(1f);
                b.setScaleY(1f);
            }
        }
    }

    /** Hides the items (shrinking them when animated), then reports the close. */
    public void close(boolean animate) {
        opened = false;
        if (!animate || buttons.isEmpty()) {
            hideItems();
            if (listener != null) listener.onMenuCloseAnimationEnd(this);
            return;
        }
        for (int i = 0; i < buttons.size(); i++) {
            ViewPropertyAnimator shrink = buttons.get(i).animate().scaleX(0f).scaleY(0f).setDuration(ANIMATION_MS);
            if (i == buttons.size() - 1) {
                shrink.withEndAction(() -> {
                    hideItems();
                    if (listener != null) listener.onMenuCloseAnimationEnd(this);
                });
            }
            shrink.start();
        }
    }

    private void onItemClick(FloatingActionButton button, int index) {
        if (!opened || animating) {
            return;
        }
        animating = true;
        button.animate().scaleX(1.3f).scaleY(1.3f).alpha(0f).setDuration(ANIMATION_MS)
                .withEndAction(() -> {
                    animating = false;
                    opened = false;
                    hideItems();
                    if (listener != null) listener.onButtonClickAnimationEnd(this, index);
                }).start();
    }

    private void hideItems() {
        for (FloatingActionButton b : buttons) {
            b.setVisibility(GONE);
            b.setScaleX(1f);
            b.setScaleY(1f);
            b.setAlpha(1f);
        }
    }

    private FloatingActionButton newButton(Context context) {
        FloatingActionButton b = new FloatingActionButton(context);
        b.setCustomSize(buttonSize);
        b.setUseCompatPadding(false);
        return b;
    }

    private static int resolveColor(Context context, int colorResOrValue) {
        try {
            return ContextCompat.getColor(context, colorResOrValue);
        } catch (Resources.NotFoundException e) {
            return colorResOrValue;
        }
    }

    private int ringRadius() {
        return Math.round(buttonSize * RING_RADIUS_IN_BUTTONS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = 2 * ringRadius() + buttonSize;
        int childSpec = MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        setMeasuredDimension(resolveSize(side, widthMeasureSpec), resolveSize(side, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int cx = (right - left) / 2, cy = (bottom - top) / 2;
        place(menuButton, cx, cy);
        int n = buttons.size();
        for (int i = 0; i < n; i++) {
            double angle = Math.toRadians(n == 1 ? startAngle : startAngle + (endAngle - startAngle) * i / (n - 1));
            place(buttons.get(i), cx + (int) Math.round(ringRadius() * Math.cos(angle)),
                    cy + (int) Math.round(ringRadius() * Math.sin(angle)));
        }
    }

    private static void place(View child, int centreX, int centreY) {
        int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
        child.layout(centreX - w / 2, centreY - h / 2, centreX - w / 2 + w, centreY - h / 2 + h);
    }
}
