/*
 * Edit text that can show a tinted clear icon at its end while it holds text, and that empties
 * itself when a tap is released over that icon. The icon and its text watcher are set up only from
 * layout attributes, so the context-only constructor gives a plain field.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class SSEditText extends AppCompatEditText {
    private Drawable clearDrawable;
    private boolean showClearButton = false;

    public SSEditText(Context context) {
        super(context);
    }

    public SSEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SSEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Attributes are read by styleable index: index 1 enables the icon and index 0 is an
            // optional tint, where transparent means no tint.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SSEditText);
            showClearButton = a.getBoolean(1, false);
            int tintColor = a.getColor(0, Color.TRANSPARENT);
            a.recycle();
            if (showClearButton) {
                clearDrawable = ContextCompat.getDrawable(context, R.drawable.close_circle);
                if (clearDrawable != null) {
                    // mutate keeps the tint from spreading to other users of the same drawable
                    // resource.
                    clearDrawable = DrawableCompat.wrap(clearDrawable.mutate());
                    if (tintColor != Color.TRANSPARENT)
                        DrawableCompat.setTint(clearDrawable, tintColor);
                    // 20 dp in pixels, e.g. density 2.0 gives a 40 pixel square;
                    // setCompoundDrawables needs these bounds already set.
                    int drawableSize = (int) (20 * context.getResources().getDisplayMetrics().density);
                    clearDrawable.setBounds(0, 0, drawableSize, drawableSize);
                }
                // Applies the initial state for any text set from XML, and the watcher keeps it in
                // step afterwards.
                updateClearButtonVisibility();
                addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        updateClearButtonVisibility();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {}
                });
            }
        }
    }

    private void updateClearButtonVisibility() {
        if (!showClearButton)
            return;
        // Only the end slot is swapped; left, top and bottom drawables are kept.
        Drawable[] currentDrawables = getCompoundDrawables();
        if (getText() != null && getText().length() > 0) {
            setCompoundDrawables(currentDrawables[0], currentDrawables[1], clearDrawable, currentDrawables[3]);
        }
        else {
            setCompoundDrawables(currentDrawables[0], currentDrawables[1], null, currentDrawables[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A release from the icon's left edge to the right side of the view clears the text, e.g.
        // width 400, end padding 16 and a 40 pixel icon accept x of 344 or more. The icon occupies
        // slot 2 only while text is present, so taps there on an empty field get normal handling.
        if (event.getAction() == MotionEvent.ACTION_UP && clearDrawable != null) {
            Drawable drawable = getCompoundDrawables()[2]; // Get the right-side drawable
            if (drawable != null) {
                // Calculate the area of the clear button
                int drawableStartX = getWidth() - getPaddingEnd() - drawable.getBounds().width();
                // Check if the touch is within the bounds of the clear button
                if (event.getX() >= drawableStartX) {
                    setText("");
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }
}
