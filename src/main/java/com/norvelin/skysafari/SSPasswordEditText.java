/*
 * Adds a tap-to-toggle visibility icon to a password field. Each constructor runs init, which
 * forces a password input type when none is set, loads two icons sized to 20dp and picks the
 * masked or visible state from the current input type. The icon sits in the right
 * compound-drawable slot. onTouchEvent treats a touch released over that slot as a toggle, and
 * togglePasswordVisibility swaps the input variation while keeping the typeface and selection.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

public class SSPasswordEditText extends SSEditText {

    private Drawable visibilityOnDrawable;
    private Drawable visibilityOffDrawable;
    private boolean passwordVisible = false;

    public SSPasswordEditText(Context context) {
        super(context);
        init(context);
    }

    public SSPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SSPasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Only the variation bits are compared, so the class bits such as TYPE_CLASS_TEXT or
     * TYPE_CLASS_NUMBER do not affect the result.
     */
    private boolean hasPasswordInputType() {
        int variation = getInputType() & InputType.TYPE_MASK_VARIATION;
        return variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                || variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
    }

    private void init(Context context) {
        if (!hasPasswordInputType()) {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // Toggle icons are 20dp square
        int iconSizePx = (int) (20 * context.getResources().getDisplayMetrics().density);

        Drawable onIcon = ContextCompat.getDrawable(context, R.drawable.password_visibility_on);
        if (onIcon != null) {
            // mutate gives this view its own drawable state, so setting bounds here does not
            // affect other users of the same resource.
            onIcon = onIcon.mutate();
            // Bounds are needed because setCompoundDrawables draws at the drawable's bounds rather
            // than its intrinsic size.
            onIcon.setBounds(0, 0, iconSizePx, iconSizePx);
            visibilityOnDrawable = onIcon;
        }

        Drawable offIcon = ContextCompat.getDrawable(context, R.drawable.password_visibility_off);
        if (offIcon != null) {
            offIcon = offIcon.mutate();
            offIcon.setBounds(0, 0, iconSizePx, iconSizePx);
            visibilityOffDrawable = offIcon;
        }

        // Only the text visible-password variation starts in the visible state; every other
        // variation starts masked.
        passwordVisible = (getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        updateToggleDrawable();
    }

    private void togglePasswordVisibility() {
        // setInputType can replace the typeface when a password variation is applied, so the
        // current one is saved and restored afterwards.
        Typeface currentTypeface = getTypeface();
        int start = getSelectionStart();
        int end = getSelectionEnd();

        int maskedVariation = InputType.TYPE_TEXT_VARIATION_PASSWORD;
        int visibleVariation = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

        int inputType = passwordVisible ? maskedVariation : visibleVariation;
        // The class and flag bits are kept and only the variation is swapped.
        setInputType((getInputType() & ~InputType.TYPE_MASK_VARIATION) | inputType);
        setTypeface(currentTypeface);

        int length = getText() == null ? 0 : getText().length();
        // Clamps the saved selection to the text length. Example: a start of -1 with 5 characters
        // becomes 0.
        setSelection(Math.max(0, Math.min(start, length)), Math.max(0, Math.min(end, length)));

        passwordVisible = !passwordVisible;
        updateToggleDrawable();
    }

    private void updateToggleDrawable() {
        Drawable target = passwordVisible ? visibilityOnDrawable : visibilityOffDrawable;
        Drawable[] existing = getCompoundDrawables();
        // Slot 2 is the right drawable; the other three slots are passed back unchanged.
        setCompoundDrawables(existing[0], existing[1], target, existing[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Drawable rightDrawable = getCompoundDrawables()[2];
            if (rightDrawable == visibilityOnDrawable || rightDrawable == visibilityOffDrawable) {
                // Example: with a width of 300, end padding of 16 and an icon 40 wide, a release
                // at x of 244 or more toggles.
                int rightSpan = getWidth() - getPaddingEnd() - rightDrawable.getBounds().width();
                if (event.getX() >= rightSpan) {
                    togglePasswordVisibility();
                    return true;
                }
            }
        }
        // Any touch that did not toggle goes to the normal text-editing handling.
        return super.onTouchEvent(event);
    }
}
