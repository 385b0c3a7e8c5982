// Plain stand-in for the MPAndroidChart library (com.github.mikephil.charting.charts.LineChart),
// with only the members this app calls (AstroWeather, AstroWeatherSingleDayFragment,
// TonightListRowAstroWeatherVH). A view that draws its LineData on a Canvas: each data set as a
// line with a circle at each point, the x axis labels below, the left (and right) axis labels
// beside, grid lines, and the highlighted point as a cross of lines. A tap selects the nearest
// point (or nothing) and tells the OnChartValueSelectedListener. It always shows the whole range:
// it does not pan or zoom.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends View {

    private static final float GAP_DP = 4f;
    private static final float LINE_WIDTH_DP = 1.5f;
    private static final float TAP_RADIUS_DP = 32f;
    private static final int GRID_COLOR = 0x40808080;
    private static final int GRID_BACKGROUND_COLOR = 0xFFF0F0F0;
    private static final int BORDER_COLOR = 0xFF808080;

    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final RectF extraOffsets = new RectF(); // dp
    private LineData data;
    private Highlight highlighted;
    private OnChartValueSelectedListener selectionListener;
    private boolean touchEnabled = true;
    private boolean highlightPerTap = true;
    private boolean highlightPerDrag = true;
    private boolean drawGridBackground;
    private boolean drawBorders;

    // Kept from the last onDraw for the touch handling: the plot area and the axis ranges.
    private final RectF plot = new RectF();
    private float xMin, xMax, yMin, yMax;
    private float downX, downY;
    private boolean dragging;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
    }

    public LineData getData() {
        return data;
    }

    /** Shows new data; any highlight is cleared. */
    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Descriptions are not drawn. */
    public void setDescription(Description description) {
    }

    /** When off, touches go to the views below (e.g. a list row) and nothing is selected. */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** This chart never pans: the whole range is always shown. */
    public void setDragEnabled(boolean enabled) {
    }

    /** This chart never zooms. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** This chart never zooms. */
    public void setPinchZoom(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    /** When on, dragging a finger across the chart moves the highlight to the nearest point. */
    public void setHighlightPerDragEnabled(boolean enabled) {
        highlightPerDrag = enabled;
    }

    /** When on, the plot area is filled light grey. */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    /** When on, a frame is drawn around the plot area. */
    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
        invalidate();
    }

    /** Extra space around the chart inside the padding, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets.set(left, top, right, bottom);
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    /**
     * Marks the point of the highlight's data set whose x is nearest the highlight's x (within
     * 0.5), or nothing if there is none or h is null. The listener is not told.
     */
    public void highlightValue(Highlight h) {
        highlighted = h;
        invalidate();
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computeRanges();
        float gap = GAP_DP * density;
        float left = getPaddingLeft() + extraOffsets.left * density;
        float top = getPaddingTop() + extraOffsets.top * density;
        float right = getWidth() - getPaddingRight() - extraOffsets.right * density;
        float bottom = getHeight() - getPaddingBottom() - extraOffsets.bottom * density;

        float[] yValues = yLabelValues();
        float[] xValues = xLabelValues();
        // Room for half a label above the top one, and for the y labels beside the plot.
        if (axisLeft.isEnabled() || axisRight.isEnabled()) top += axisLeft.getTextSize() * density / 2f;
        if (axisLeft.isEnabled()) left += maxLabelWidth(axisLeft, yValues) + gap;
        if (axisRight.isEnabled()) right -= maxLabelWidth(axisRight, yValues) + gap;
        if (legend.isEnabled() && data != null) bottom -= 10f * density + gap;
        if (xAxis.isEnabled()) bottom -= xAxis.getTextSize() * density + gap;
        plot.set(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(GRID_BACKGROUND_COLOR);
            canvas.drawRect(plot, paint);
        }
        paint.setStrokeWidth(density);
        paint.setColor(GRID_COLOR);
        if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
            for (float v : yValues) canvas.drawLine(plot.left, pixelY(v), plot.right, pixelY(v), paint);
        }
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            for (float v : xValues) canvas.drawLine(pixelX(v), plot.top, pixelX(v), plot.bottom, paint);
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(BORDER_COLOR);
            canvas.drawRect(plot, paint);
        }

        if (axisLeft.isEnabled()) drawYLabels(canvas, axisLeft, yValues, plot.left - gap, Paint.Align.RIGHT);
        if (axisRight.isEnabled()) drawYLabels(canvas, axisRight, yValues, plot.right + gap, Paint.Align.LEFT);
        if (xAxis.isEnabled()) {
            setTextStyle(xAxis, Paint.Align.CENTER);
            for (float v : xValues) {
                // Labels at the ends are moved in so they are not cut off.
                String label = xAxis.getValueFormatter().getFormattedValue(v);
                float half = paint.measureText(label) / 2f;
                float x = Math.max(half, Math.min(pixelX(v), getWidth() - half));
                canvas.drawText(label, x, plot.bottom + gap + paint.getTextSize(), paint);
            }
        }

        if (data != null) {
            for (int s = 0; s < data.getDataSetCount(); s++) drawDataSet(canvas, data.getDataSetByIndex(s));
            drawHighlight(canvas);
            if (legend.isEnabled()) drawLegend(canvas, plot.bottom + (xAxis.isEnabled() ? xAxis.getTextSize() * density + gap : 0) + gap);
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        if (set.getEntryCount() == 0) return;
        path.reset();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (i == 0) path.moveTo(pixelX(e.getX()), pixelY(e.getY()));
            else path.lineTo(pixelX(e.getX()), pixelY(e.getY()));
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(LINE_WIDTH_DP * density);
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(pixelX(e.getX()), pixelY(e.getY()), set.getCircleRadius() * density, paint);
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getColor());
                paint.setTextSize(9f * density);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(e.getY()), pixelX(e.getX()),
                        pixelY(e.getY()) - set.getCircleRadius() * density - GAP_DP * density, paint);
            }
        }
    }

    private void drawHighlight(Canvas canvas) {
        Entry e = entryFor(highlighted);
        if (e == null) return;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(data.getDataSetByIndex(highlighted.getDataSetIndex()).getColor());
        float x = pixelX(e.getX()), y = pixelY(e.getY());
        canvas.drawLine(x, plot.top, x, plot.bottom, paint);
        canvas.drawLine(plot.left, y, plot.right, y, paint);
    }

    private void drawLegend(Canvas canvas, float top) {
        float size = 10f * density, x = plot.left;
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.LEFT);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            LineDataSet set = data.getDataSetByIndex(s);
            String label = set.getLabel() != null ? set.getLabel() : "";
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            canvas.drawRect(x, top, x + size, top + size, paint);
            paint.setColor(xAxis.getTextColor());
            canvas.drawText(label, x + size + GAP_DP * density, top + size, paint);
            x += size + 3 * GAP_DP * density + paint.measureText(label);
        }
    }

    private void drawYLabels(Canvas canvas, YAxis axis, float[] values, float x, Paint.Align align) {
        setTextStyle(axis, align);
        for (float v : values) {
            canvas.drawText(axis.getValueFormatter().getFormattedValue(v), x, pixelY(v) + paint.getTextSize() / 3f, paint);
        }
    }

    private void setTextStyle(AxisBase axis, Paint.Align align) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(axis.getTextColor());
        paint.setTextSize(axis.getTextSize() * density);
        paint.setTextAlign(align);
    }

    private float maxLabelWidth(YAxis axis, float[] values) {
        paint.setTextSize(axis.getTextSize() * density);
        float width = 0f;
        for (float v : values) width = Math.max(width, paint.measureText(axis.getValueFormatter().getFormattedValue(v)));
        return width;
    }

    // ---- scales ----

    /** The axis ranges: fixed ends where set, else the data's extent (0..1 with no data). */
    private void computeRanges() {
        float dxMin = Float.MAX_VALUE, dxMax = -Float.MAX_VALUE, dyMin = Float.MAX_VALUE, dyMax = -Float.MAX_VALUE;
        for (int s = 0; data != null && s < data.getDataSetCount(); s++) {
            LineDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                dxMin = Math.min(dxMin, e.getX());
                dxMax = Math.max(dxMax, e.getX());
                dyMin = Math.min(dyMin, e.getY());
                dyMax = Math.max(dyMax, e.getY());
            }
        }
        if (dxMin > dxMax) {
            dxMin = dyMin = 0f;
            dxMax = dyMax = 1f;
        }
        xMin = xAxis.getAxisMinimum(dxMin);
        xMax = xAxis.getAxisMaximum(dxMax);
        if (xMax <= xMin) xMax = xMin + 1f;
        yMin = axisLeft.getAxisMinimum(dyMin);
        yMax = axisLeft.getAxisMaximum(dyMax);
        if (yMax <= yMin) yMax = yMin + 1f;
    }

    private float pixelX(float x) {
        return plot.left + (x - xMin) / (xMax - xMin) * plot.width();
    }

    private float pixelY(float y) {
        return plot.bottom - (y - yMin) / (yMax - yMin) * plot.height();
    }

    private float[] xLabelValues() {
        return steppedValues(xMin, xMax, niceStep((xMax - xMin) / 6f, xAxis.getGranularity()));
    }

    private float[] yLabelValues() {
        int count = axisLeft.getLabelCount();
        if (axisLeft.isForceLabelsEnabled()) {
            float[] values = new float[count];
            for (int i = 0; i < count; i++) values[i] = yMin + (yMax - yMin) * i / (count - 1);
            return values;
        }
        return steppedValues(yMin, yMax, niceStep((yMax - yMin) / (count - 1), axisLeft.getGranularity()));
    }

    /** Multiples of step from min to max (at most 100). */
    private static float[] steppedValues(float min, float max, float step) {
        List<Float> values = new ArrayList<>();
        for (double v = Math.ceil(min / step) * step; v <= max + step * 1e-3 && values.size() < 100; v += step) {
            values.add((float) v);
        }
        float[] result = new float[values.size()];
        for (int i = 0; i < result.length; i++) result[i] = values.get(i);
        return result;
    }

    /** The 1, 2 or 5 times a power of ten at or above raw, and at least the granularity. */
    private static float niceStep(float raw, float granularity) {
        if (!(raw > 0f)) return granularity > 0f ? granularity : 1f;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double r = raw / magnitude;
        double nice = r <= 1 ? 1 : r <= 2 ? 2 : r <= 5 ? 5 : 10;
        return (float) Math.max(nice * magnitude, granularity);
    }

    // ---- selection ----

    private Entry entryFor(Highlight h) {
        if (h == null || data == null) return null;
        LineDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
        Entry best = null;
        for (int i = 0; set != null && i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (Math.abs(e.getX() - h.getX()) <= 0.5f && (best == null || Math.abs(e.getX() - h.getX()) < Math.abs(best.getX() - h.getX()))) {
                best = e;
            }
        }
        return best;
    }

    /** The point nearest the touch: by distance within the tap radius, or by x alone. */
    private Highlight nearest(float px, float py, boolean xOnly) {
        Highlight best = null;
        float bestDistance = xOnly ? Float.MAX_VALUE : TAP_RADIUS_DP * density;
        for (int s = 0; data != null && s < data.getDataSetCount(); s++) {
            LineDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float dx = pixelX(e.getX()) - px, dy = pixelY(e.getY()) - py;
                float distance = xOnly ? Math.abs(dx) : (float) Math.hypot(dx, dy);
                if (distance <= bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        return best;
    }

    private void select(Highlight h) {
        highlighted = h;
        invalidate();
        if (selectionListener == null) return;
        if (h == null) selectionListener.onNothingSelected();
        else selectionListener.onValueSelected(entryFor(h), h);
    }

    private static boolean samePoint(Highlight a, Highlight b) {
        return a != null && b != null && a.getDataSetIndex() == b.getDataSetIndex() && a.getX() == b.getX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || !(highlightPerTap || highlightPerDrag)) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                dragging |= Math.hypot(event.getX() - downX, event.getY() - downY) > slop;
                if (dragging && highlightPerDrag) {
                    Highlight h = nearest(event.getX(), event.getY(), true);
                    if (h != null && !samePoint(h, highlighted)) select(h);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging && highlightPerTap) {
                    // A tap on empty space, or on the point already marked, clears the highlight.
                    Highlight h = nearest(event.getX(), event.getY(), false);
                    select(h == null || samePoint(h, highlighted) ? null : h);
                }
                performClick();
                break;
        }
        return true;
    }
}
