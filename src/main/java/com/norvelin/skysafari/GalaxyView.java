package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;

import java.util.ArrayList;

/**
 * One pane of the galaxy view: the Milky Way seen face-on (from the north galactic pole) or
 * edge-on (from within the plane, looking along the line from the Sun to the galactic centre).
 * It marks the Sun, the selected object and, on request, the objects of the highlighted observing
 * list.
 * <p>
 * Positions are galactocentric, in light years: x points toward galactic longitude 90 degrees, y
 * from the Sun toward the galactic centre (so the Sun is at y = -SUN_DISTANCE_LY) and z toward the
 * north galactic pole. Both panes centre on (galacticCenterOffsetX, galacticCenterOffsetY) and show
 * fieldWidth light years across; the face-on pane draws x and y, the edge-on pane x and z.
 */
public class GalaxyView extends View {

    public static final int FACE_ON = 0;
    public static final int EDGE_ON = 1;

    /** Distance from the Sun to the galactic centre. */
    static final double SUN_DISTANCE_LY = 26000.0;
    /** Radius of the visible disk. */
    static final double DISK_RADIUS_LY = 50000.0;
    /** Half thickness of the disk, as drawn edge-on. */
    static final double DISK_HALF_THICKNESS_LY = 1000.0;
    /** Radius of the central bulge. */
    static final double BULGE_RADIUS_LY = 6000.0;
    /** Astronomical units in one light year. */
    static final double AU_PER_LIGHT_YEAR = 63241.077;

    /** Smallest and largest field the automatic zoom goes to. */
    static final double MIN_FIELD_WIDTH_LY = 10.0;
    static final double MAX_FIELD_WIDTH_LY = 2.0e10;

    /** Pitch of the logarithmic spiral arms. */
    private static final double ARM_PITCH_RADIANS = Math.toRadians(12.0);
    /** Angle (in the face-on plane, from the +x axis) at which each arm crosses ARM_START_RADIUS. */
    private static final double[] ARM_START_ANGLES = { Math.toRadians(20), Math.toRadians(110), Math.toRadians(200), Math.toRadians(290) };
    private static final int[] ARM_NAMES = {
            R.string.galaxyview_arm_perseus,
            R.string.galaxyview_arm_normaOuter,
            R.string.galaxyview_arm_scutumCentaurus,
            R.string.galaxyview_arm_sagittariusCarina
    };
    private static final double ARM_START_RADIUS = 10000.0;
    /** The local spur in which the Sun lies, drawn as a short arc around the Sun. */
    private static final double SPUR_LENGTH_LY = 10000.0;

    /** Galactic longitude width of one constellation sector, in degrees. */
    private static final int SECTOR_DEGREES = 30;

    /** Width of the field in light years. */
    public double fieldWidth = 100000;
    /** Galactocentric x and y of the centre of the pane. */
    public double galacticCenterOffsetX;
    public double galacticCenterOffsetY;

    public GalaxyViewFragment galaxyViewFragment;
    /** The other pane; both show the same region. */
    public GalaxyView otherView;

    /** Whether the selected object lies outside, or well inside, the field of this pane. */
    public boolean selectedObjectNeedsZoomIn;
    public boolean selectedObjectNeedsZoomOut;

    /** Draws the objects of the highlighted observing list. */
    public boolean showHighlightedList;

    private int orientation = FACE_ON;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public GalaxyView(Context context) {
        this(context, null);
    }

    public GalaxyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(12 * density);
        textPaint.setColor(Color.WHITE);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        invalidate();
    }

    public double getFieldWidth() {
        return fieldWidth;
    }

    public void centerOnGalaxy() {
        galacticCenterOffsetX = 0;
        galacticCenterOffsetY = 0;
    }

    public void centerOnSun() {
        galacticCenterOffsetX = 0;
        galacticCenterOffsetY = -SUN_DISTANCE_LY;
    }

    /**
     * Centres on the selected object. Without a selected object at a known distance nothing
     * changes.
     */
    public void centerOnSelectedObject() {
        double[] position = selectedObjectPosition();
        if (position != null) {
            galacticCenterOffsetX = position[0];
            galacticCenterOffsetY = position[1];
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Positions
    // ---------------------------------------------------------------------------------------------

    /**
     * Galactocentric position of an object at the given galactic longitude and latitude (radians)
     * and distance from the Sun (light years).
     */
    static double[] galactocentricPosition(double lon, double lat, double distanceLY) {
        double x = distanceLY * Math.cos(lat) * Math.sin(lon);
        double y = distanceLY * Math.cos(lat) * Math.cos(lon) - SUN_DISTANCE_LY;
        double z = distanceLY * Math.sin(lat);
        return new double[] { x, y, z };
    }

    /**
     * Galactocentric position of an engine object, or null when its distance is unknown (zero,
     * negative or not finite).
     */
    static double[] positionOfObject(SkyObject object) {
        if (object == null || object.cSkyObjectPtr == 0)
            return null;
        MutableDouble x = new MutableDouble();
        MutableDouble y = new MutableDouble();
        MutableDouble z = new MutableDouble();
        MutableDouble lon = new MutableDouble();
        MutableDouble lat = new MutableDouble();
        MutableDouble radius = new MutableDouble();
        double distanceAU;
        ChartView.skyDataLock.lock();
        try {
            SkyChart.computeObjectEphemeris(object.cSkyObjectPtr);
            object.getDirection(object.cSkyObjectPtr, x, y, z);
            distanceAU = object.getDistance(object.cSkyObjectPtr);
            SkyChart.fundamental2Galactic(x.value, y.value, z.value, lon, lat, radius);
        } finally {
            ChartView.skyDataLock.unlock();
        }
        if (!(distanceAU > 0) || Double.isInfinite(distanceAU))
            return null;
        return galactocentricPosition(lon.value, lat.value, distanceAU / AU_PER_LIGHT_YEAR);
    }

    private double[] selectedObjectPosition() {
        return positionOfObject(SkyChart.getSelectedObject());
    }

    /** Horizontal pixels per light year. */
    private double scale() {
        return (fieldWidth > 0) ? getWidth() / fieldWidth : 0;
    }

    private float screenX(double x) {
        return (float) (getWidth() / 2.0 + (x - galacticCenterOffsetX) * scale());
    }

    /** Face-on, y grows toward the galactic centre, drawn upward; edge-on, z is drawn upward. */
    private float screenY(double[] position) {
        double v = (orientation == FACE_ON) ? position[1] - galacticCenterOffsetY : position[2];
        return (float) (getHeight() / 2.0 - v * scale());
    }

    /**
     * Sets the zoom flags for a position: zoom out while it lies outside 90% of either half of the
     * field, zoom in while it lies within 45% of both and the field is above its minimum.
     */
    void updateZoomFlags(double[] position) {
        selectedObjectNeedsZoomIn = false;
        selectedObjectNeedsZoomOut = false;
        if (position == null || getWidth() <= 0 || getHeight() <= 0)
            return;
        double halfWidth = fieldWidth / 2.0;
        double halfHeight = halfWidth * getHeight() / getWidth();
        double dx = Math.abs(position[0] - galacticCenterOffsetX);
        double dy = Math.abs((orientation == FACE_ON) ? position[1] - galacticCenterOffsetY : position[2]);
        selectedObjectNeedsZoomOut = (dx > 0.9 * halfWidth || dy > 0.9 * halfHeight) && fieldWidth < MAX_FIELD_WIDTH_LY;
        selectedObjectNeedsZoomIn = dx < 0.45 * halfWidth && dy < 0.45 * halfHeight && fieldWidth > MIN_FIELD_WIDTH_LY;
    }

    // ---------------------------------------------------------------------------------------------
    // Drawing
    // ---------------------------------------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.BLACK);
        if (getWidth() <= 0 || getHeight() <= 0 || fieldWidth <= 0)
            return;

        if (orientation == FACE_ON) {
            drawFaceOnGalaxy(canvas);
            if (galaxyViewFragment != null && galaxyViewFragment.showSectors)
                drawConstellationSectors(canvas);
            if (galaxyViewFragment != null && galaxyViewFragment.labelArms)
                drawArmLabels(canvas);
        } else {
            drawEdgeOnGalaxy(canvas);
        }

        if (showHighlightedList)
            drawHighlightedList(canvas);

        // The galactic centre and the Sun
        double[] center = { 0, 0, 0 };
        drawMarker(canvas, center, Color.rgb(255, 230, 180), 3, getContext().getString(R.string.galaxyview_galacticCenter));
        double[] sun = { 0, -SUN_DISTANCE_LY, 0 };
        drawMarker(canvas, sun, Color.YELLOW, 4, getContext().getString(R.string.galaxyview_sun));

        // The selected object, and whether it needs a zoom to fit
        double[] selected = selectedObjectPosition();
        updateZoomFlags(selected);
        if (selected != null) {
            SkyObjectID selectedID = SkyChart.getSelectedObjectID();
            String name = (selectedID != null) ? SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), selectedID, SkyObject.kObjectNameStyleCommonThenCatalog) : null;
            drawMarker(canvas, selected, Color.RED, 5, name);
        }
    }

    private void drawFaceOnGalaxy(Canvas canvas) {
        double s = scale();
        float cx = screenX(0);
        float cy = screenY(new double[] { 0, 0, 0 });

        // Disk: a soft glow fading toward the rim
        float diskRadius = (float) (DISK_RADIUS_LY * s);
        if (diskRadius > 1) {
            fillPaint.setShader(new RadialGradient(cx, cy, diskRadius,
                    new int[] { Color.argb(200, 255, 240, 210), Color.argb(90, 170, 170, 210), Color.argb(0, 80, 80, 140) },
                    new float[] { 0f, 0.35f, 1f }, Shader.TileMode.CLAMP));
            canvas.drawCircle(cx, cy, diskRadius, fillPaint);
            fillPaint.setShader(null);
        }

        // Spiral arms: logarithmic spirals r = r0 * e^(k * (a - a0)) out to the disk's rim
        linePaint.setColor(Color.argb(140, 190, 200, 255));
        linePaint.setStrokeWidth(Math.max(1f, (float) (1500 * s)));
        double k = Math.tan(ARM_PITCH_RADIANS);
        for (double startAngle : ARM_START_ANGLES) {
            Path path = new Path();
            boolean first = true;
            for (double a = 0; ; a += Math.toRadians(3)) {
                double r = ARM_START_RADIUS * Math.exp(k * a);
                if (r > DISK_RADIUS_LY)
                    break;
                double angle = startAngle + a;
                double[] p = { r * Math.cos(angle), r * Math.sin(angle), 0 };
                if (first) {
                    path.moveTo(screenX(p[0]), screenY(p));
                    first = false;
                } else {
                    path.lineTo(screenX(p[0]), screenY(p));
                }
            }
            canvas.drawPath(path, linePaint);
        }

        // The local spur through the Sun, tangent to the Sun's orbit
        Path spur = new Path();
        double[] a = { -SPUR_LENGTH_LY / 2, -SUN_DISTANCE_LY, 0 };
        double[] b = { SPUR_LENGTH_LY / 2, -SUN_DISTANCE_LY + SPUR_LENGTH_LY * 0.2, 0 };
        spur.moveTo(screenX(a[0]), screenY(a));
        spur.lineTo(screenX(b[0]), screenY(b));
        canvas.drawPath(spur, linePaint);

        // Bulge
        float bulgeRadius = (float) (BULGE_RADIUS_LY * s);
        if (bulgeRadius > 1) {
            fillPaint.setShader(new RadialGradient(cx, cy, bulgeRadius,
                    new int[] { Color.argb(255, 255, 245, 220), Color.argb(0, 255, 220, 160) },
                    null, Shader.TileMode.CLAMP));
            canvas.drawCircle(cx, cy, bulgeRadius, fillPaint);
            fillPaint.setShader(null);
        }
    }

    private void drawEdgeOnGalaxy(Canvas canvas) {
        double s = scale();
        float cx = screenX(0);
        float cy = getHeight() / 2f;

        // Thin disk
        float halfLength = (float) (DISK_RADIUS_LY * s);
        float halfThickness = Math.max(1f, (float) (DISK_HALF_THICKNESS_LY * s));
        fillPaint.setShader(new RadialGradient(cx, cy, Math.max(1f, halfLength),
                new int[] { Color.argb(200, 255, 240, 210), Color.argb(90, 170, 170, 210), Color.argb(0, 80, 80, 140) },
                new float[] { 0f, 0.35f, 1f }, Shader.TileMode.CLAMP));
        canvas.drawOval(new RectF(cx - halfLength, cy - halfThickness, cx + halfLength, cy + halfThickness), fillPaint);

        // Bulge, flattened
        float bulgeX = (float) (BULGE_RADIUS_LY * s);
        float bulgeY = (float) (BULGE_RADIUS_LY * 0.7 * s);
        if (bulgeX > 1) {
            fillPaint.setShader(new RadialGradient(cx, cy, bulgeX,
                    new int[] { Color.argb(255, 255, 245, 220), Color.argb(0, 255, 220, 160) },
                    null, Shader.TileMode.CLAMP));
            canvas.drawOval(new RectF(cx - bulgeX, cy - bulgeY, cx + bulgeX, cy + bulgeY), fillPaint);
        }
        fillPaint.setShader(null);
    }

    private void drawArmLabels(Canvas canvas) {
        textPaint.setColor(Color.argb(220, 190, 200, 255));
        double k = Math.tan(ARM_PITCH_RADIANS);
        // Each arm is named part way out, where it is clear of the bulge.
        double a = Math.log(2.2) / k;
        for (int i = 0; i < ARM_START_ANGLES.length; i++) {
            double r = ARM_START_RADIUS * Math.exp(k * a);
            double angle = ARM_START_ANGLES[i] + a;
            double[] p = { r * Math.cos(angle), r * Math.sin(angle), 0 };
            canvas.drawText(getContext().getString(ARM_NAMES[i]), screenX(p[0]), screenY(p), textPaint);
        }
        double[] spur = { SPUR_LENGTH_LY / 2, -SUN_DISTANCE_LY + SPUR_LENGTH_LY * 0.2, 0 };
        canvas.drawText(getContext().getString(R.string.galaxyview_arm_orionSpur), screenX(spur[0]), screenY(spur), textPaint);
        textPaint.setColor(Color.WHITE);
    }

    /**
     * Lines from the Sun every SECTOR_DEGREES of galactic longitude, each sector named by the
     * constellation that lies in the plane at its middle.
     */
    private void drawConstellationSectors(Canvas canvas) {
        double[] sun = { 0, -SUN_DISTANCE_LY, 0 };
        float sunX = screenX(sun[0]);
        float sunY = screenY(sun);
        float reach = (float) Math.hypot(getWidth(), getHeight());

        linePaint.setColor(Color.argb(110, 120, 255, 120));
        linePaint.setStrokeWidth(density);
        textPaint.setColor(Color.argb(200, 120, 255, 120));
        for (int lonDeg = 0; lonDeg < 360; lonDeg += SECTOR_DEGREES) {
            double lon = Math.toRadians(lonDeg);
            // Longitude 0 points up (toward the centre), 90 to the right.
            canvas.drawLine(sunX, sunY, sunX + reach * (float) Math.sin(lon), sunY - reach * (float) Math.cos(lon), linePaint);

            double mid = Math.toRadians(lonDeg + SECTOR_DEGREES / 2.0);
            String name = constellationAtGalacticLongitude(mid);
            if (name != null && name.length() > 0) {
                float labelDistance = Math.min(getWidth(), getHeight()) * 0.4f;
                canvas.drawText(name, sunX + labelDistance * (float) Math.sin(mid), sunY - labelDistance * (float) Math.cos(mid), textPaint);
            }
        }
        textPaint.setColor(Color.WHITE);
    }

    private static String constellationAtGalacticLongitude(double lon) {
        XYZ galactic = new XYZ(Math.cos(lon), Math.sin(lon), 0);
        XYZ fundamental = new XYZ();
        ChartView.skyDataLock.lock();
        try {
            SkyChart.convertCoordinatesXYZ(Constants.kGalactic, Constants.kFundamental, galactic, fundamental);
            return SkyDatabase.getConstellationNameAt(fundamental);
        } finally {
            ChartView.skyDataLock.unlock();
        }
    }

    private void drawHighlightedList(Canvas canvas) {
        ObservingList list = ObservingListsMgr.getHighLightedList();
        if (list == null)
            return;
        ArrayList<SkyObjectHashMap> objects = list.getSkyObjectsList();
        if (objects == null)
            return;
        fillPaint.setColor(Color.CYAN);
        for (SkyObjectHashMap hashMap : objects) {
            SkyObjectID id = hashMap.getSkyObjectID();
            if (id == null)
                continue;
            double[] position = positionOfObject(SkyDatabase.getSkyObject(id));
            if (position != null)
                canvas.drawCircle(screenX(position[0]), screenY(position), 2.5f * density, fillPaint);
        }
    }

    private void drawMarker(Canvas canvas, double[] position, int color, float radiusDp, String label) {
        float x = screenX(position[0]);
        float y = screenY(position);
        fillPaint.setColor(color);
        canvas.drawCircle(x, y, radiusDp * density, fillPaint);
        if (label != null && label.length() > 0) {
            textPaint.setColor(color);
            canvas.drawText(label, x + (radiusDp + 3) * density, y - (radiusDp + 3) * density, textPaint);
            textPaint.setColor(Color.WHITE);
        }
    }
}
