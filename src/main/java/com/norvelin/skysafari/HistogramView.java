/*
 * Draws a bar histogram of an int array. updateData stores the array and asks for a new layout and
 * a redraw. onDraw scales the bars so the largest bin reaches fullHeight, spreads the bins across
 * 90% of the view width, centred, and labels every 51st bin below the bars. onSizeChanged sets the
 * plot width that onDraw depends on. onMeasure reserves room for the bars plus the label row.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

public class HistogramView extends View {

    private Paint paint;

    /**
     * Bin counts, one vertical line each. updateData stores the caller's array reference.
     */
    int[] data;

    private int plotWidth;
    private int plotHeight;

    /**
     * Height of the bar area in pixels. Bars rise from y = fullHeight, and label baselines sit 40
     * px below it.
     */
    int fullHeight = 400;

    public HistogramView(Context context) {
        super(context);
        initialize();
    }

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public HistogramView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public HistogramView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }



    private void initialize()
    {
        paint = new Paint();

        Context context = getContext();

        int textColor = ContextCompat.getColor(context, R.color.text_primary_celestron);

        paint.setColor(textColor);
        paint.setStrokeWidth(1);
        paint.setTextSize(48);
        paint.setTextAlign(Paint.Align.CENTER);
    }



    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Nothing is drawn when data is null or empty, so a view without data stays blank.
        if (data == null || data.length == 0) return;

        // If every bin is 0, max stays 0. Each height then becomes 0f/0, which is NaN and casts to
        // int 0, so no bar shows.
        int max = -1;

        for (int j = 0; j < data.length; j++)
        {
            if (data[j] > max) max = data[j];
        }

        for (int i = 0; i < data.length; i++)
        {
            // Example: a width of 1000 gives plotWidth 900 and a left margin of 50. With 256 bins,
            // bin 128 lands at 50 + 450 = 500.
            int xpos =(int) ((getWidth() - plotWidth) / 2.0f) + (int)(i * 1.0f / data.length * plotWidth);

            // Example: a bin of 30 with max 120 gives a height of 100, so the line runs from y =
            // 300 down to y = 400.
            int lineHeight = (int)(fullHeight * 1.0f * data[i] / max);

            int topRef = fullHeight - lineHeight;

            canvas.drawLine(xpos, topRef, xpos, fullHeight, paint);
        }

        // axis labels every 51 bins, drawn below the bars
        for (int i = 0; i < data.length; i += 51)
        {
            int xpos =(int) ((getWidth() - plotWidth) / 2.0f) + (int)(i * 1.0f / data.length * plotWidth);

            int ypos = fullHeight + 40;

            // With 256 bins, the labels read 0, 51, 102, 153, 204 and 255, each centred on its
            // bar.
            canvas.drawText(""+i, xpos, ypos, paint);
        }

    }



    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
        // 400 for the bars, 40 for the label baseline and 20 of room below it gives 460, plus
        // vertical padding.
        int desiredHeight = fullHeight + 40 + 20 + getPaddingTop() + getPaddingBottom();

        int myWidth = resolveSizeAndState(desiredWidth, widthMeasureSpec, 0);
        int myHeight = resolveSizeAndState(desiredHeight, heightMeasureSpec, 0);

        setMeasuredDimension(myWidth, myHeight);

    }



    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The plot spans 90% of the current width. onDraw centres it using half of the remaining
        // 10% on each side.
        plotWidth = (int)(getWidth() * 0.9f);
        plotHeight = (int)(getHeight() * 0.9f);

    }


    public void updateData(int[] histData)
    {
        data = histData;

        // requestLayout re-runs onMeasure, and invalidate schedules onDraw with the new data.
        requestLayout();
        invalidate();
    }
}
