package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;

/**
 * Button that can draw a bar in the tint colour under its text, e.g. to show which of two
 * controls is the active one. The bar is drawn by default.
 */
public class UnderlinedButton extends SSButton {
    private boolean drawUnderline = true;
    private final Paint underlinePaint = new Paint();

    public UnderlinedButton(Context context) {
        super(context);
    }

    public UnderlinedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnderlinedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawUnderline(boolean drawUnderline) {
        this.drawUnderline = drawUnderline;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Layout layout = getLayout();
        if (!drawUnderline || !isEnabled() || layout == null || layout.getLineCount() == 0)
            return;

        // The bar spans the text of the last line, 2 dp thick, just below its baseline and
        // descent.
        int lastLine = layout.getLineCount() - 1;
        float density = getResources().getDisplayMetrics().density;
        float lineWidth = 2.0f * density;
        float left = getCompoundPaddingLeft() + layout.getLineLeft(lastLine) - getScrollX();
        float right = getCompoundPaddingLeft() + layout.getLineRight(lastLine) - getScrollX();
        float top = getExtendedPaddingTop() + layout.getLineBottom(lastLine) + density;
        if (top + lineWidth > getHeight())
            top = getHeight() - lineWidth;

        underlinePaint.setStyle(Paint.Style.FILL);
        underlinePaint.setColor(AppActivity.getTintColor());
        canvas.drawRect(left, top, right, top + lineWidth, underlinePaint);
    }
}
