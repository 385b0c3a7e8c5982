/*
 * Builds and shows a small dialog, placed below the activity's center-coordinates label, for
 * controlling the sky chart. From it the user can turn the chart toward a compass direction, pick
 * the chart's coordinate system, step the star and deep-sky magnitude limits, and toggle overlay
 * lines with chips. Chart state is read and written through static SkyChart calls, and the chart
 * view is asked to redraw after each change. showLeftPopupPanel must run before any handler or
 * update helper, because it creates the dialog, stores every button, label and chip in fields and
 * wires the listeners. A held magnitude button drives a self-reposting Runnable on a Handler,
 * which the touch listener and the dismiss listener cancel.
 */
package com.norvelin.skysafari;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.chip.Chip;

/**
 * Acts as the single checked-change listener for all five chips, and takes kHorizon, kEquatorial,
 * kEcliptic and kGalactic unqualified from Constants.
 */
public class LeftPopupController implements CompoundButton.OnCheckedChangeListener, Constants {

    private SkySafariActivity skySafari;
    private ChartView chartView;
    private Settings settings;
    private Dialog dialog;
    /**
     * The magnitude button currently held down, or null; repeatTask compares against it to decide
     * which limit to step.
     */
    private View viewPressed;
    private Handler repeatHandler;
    private Runnable repeatTask;
    /**
     * Format templates taken from the labels' text as inflated; updateMagLimits shows the limit
     * only if that text holds a float format specifier.
     */
    private String starMagStr, dsoMagStr;
    private Button northBtn;
    private Button southBtn;
    private Button eastBtn;
    private Button westBtn;
    private TextView starMagLabel, dsoMagLabel;
    private Button starMagMinusBtn;
    private Button starMagPlusBtn;
    private Button dsoMagMinusBtn;
    private Button dsoMagPlusBtn;
    private Button horizonCoordsBtn;
    private Button equatorialCoordsBtn;
    private Button eclipticCoordsBtn;
    private Button galacticCoordsBtn;
    private Chip chipDaylight;
    private Chip chipMeridian;
    private Chip chipEcliptic;
    private Chip chipConstellations;
    private Chip chipAsterisms;

    /**
     * Copies chartView and settings from the activity at construction, so the activity must
     * already have set them; no views exist until showLeftPopupPanel runs.
     */
    public LeftPopupController(SkySafariActivity sky) {
        skySafari = sky;
        chartView = skySafari.chartView;
        settings = skySafari.settings;

        // Repeats the magnitude step every 300 ms while a +/- button is held down
        repeatHandler = new Handler();
        // Each run applies one 0.1 step to whichever limit's button is held, refreshes the labels,
        // then reposts itself. It keeps going until the touch listener or the dialog's dismissal
        // removes it. The star and
        // deep-sky checks are separate chains, but only one can match, since viewPressed holds a
        // single view.
        repeatTask = new Runnable() {
            @Override
            public void run() {
                if (viewPressed == starMagMinusBtn)
                    SkyChart.setStarMagnitudeLimit(SkyChart.getStarMagnitudeLimit() - 0.1f);
                else if (viewPressed == starMagPlusBtn)
                    SkyChart.setStarMagnitudeLimit(SkyChart.getStarMagnitudeLimit() + 0.1f);
                if (viewPressed == dsoMagMinusBtn)
                    SkyChart.setDeepSkyMagnitudeLimit(SkyChart.getDeepSkyMagnitudeLimit() - 0.1f);
                else if (viewPressed == dsoMagPlusBtn)
                    SkyChart.setDeepSkyMagnitudeLimit(SkyChart.getDeepSkyMagnitudeLimit() + 0.1f);
                updateMagLimits();
                chartView.setNeedsDisplay();
                // The first step runs at once on touch-down and the rest every 300 ms, so holding
                // a minus button for one second steps at 0, 300, 600 and 900 ms, lowering the
                // limit by about 0.4.
                repeatHandler.postDelayed(this, 300);
            }
        };
    }

    /**
     * In the monochrome styles, when night vision is off, the selected button gets black text to
     * match the monochrome background and the others get white; otherwise every button gets the
     * theme's color, whether selected or not.
     */
    private int getStateColor(boolean selected) {
        int defaultColor = Utility.colorFromAttr(R.attr.textColorWhiteBlack);

        // Color styles 1 and 2 are the monochrome styles
        int colorStyle = settings.getColorStyle();
        if (!SkySafariActivity.isNightVision() && (colorStyle == 1 || colorStyle == 2)) {
            if (selected)
                return Color.BLACK;
            else
                return Color.WHITE;
        }

        return defaultColor;
    }

    /**
     * Uses the same condition as getStateColor, so the selected button's background and text color
     * always switch together.
     */
    private Drawable getStateDrawable() {
        Drawable defaultDrawable = skySafari.getDrawable(R.drawable.v7_rounded_corner_blue);

        int colorStyle = settings.getColorStyle();
        if (!SkySafariActivity.isNightVision() && (colorStyle == 1 || colorStyle == 2)) {
            return skySafari.getDrawable(R.drawable.v7_rounded_corner_monochrome);
        }

        return defaultDrawable;
    }

    // Coordinate systems: 1 = equatorial, 2 = horizon, 3 = ecliptic, 4 = galactic
    private void updateCoordsBtns() {
        // Highlights the button for the current system and resets the others to their segment
        // shapes: horizon is the left end, galactic the right end, and equatorial sits in the
        // middle.
        int coords = SkyChart.getCoordinates();
        Drawable selectedDrawable = getStateDrawable();

        horizonCoordsBtn.setBackground(coords == kHorizon ? selectedDrawable : skySafari.getDrawable(R.drawable.v7_rounded_corner_left));
        horizonCoordsBtn.setTextColor(getStateColor(coords == kHorizon));

        equatorialCoordsBtn.setBackground(coords == kEquatorial ? selectedDrawable : skySafari.getDrawable(R.drawable.v7_background));
        equatorialCoordsBtn.setTextColor(getStateColor(coords == kEquatorial));

        // With the galactic button hidden, ecliptic becomes the right end of the row, so the hide
        // step in showLeftPopupPanel has to run before this method.
        Drawable backgroundDrawable = galacticCoordsBtn.getVisibility() == View.GONE ? skySafari.getDrawable(R.drawable.v7_rounded_corner_right) : skySafari.getDrawable(R.drawable.v7_background);
        eclipticCoordsBtn.setBackground(coords == kEcliptic ? selectedDrawable : backgroundDrawable);
        eclipticCoordsBtn.setTextColor(getStateColor(coords == kEcliptic));

        galacticCoordsBtn.setBackground(coords == kGalactic ? selectedDrawable : skySafari.getDrawable(R.drawable.v7_rounded_corner_right));
        galacticCoordsBtn.setTextColor(getStateColor(coords == kGalactic));
    }

    private void updateMagLimits() {
        // Needs the labels and templates that showLeftPopupPanel stores, so it is only safe after
        // that method has run.
        starMagLabel.setText(String.format(starMagStr, SkyChart.getStarMagnitudeLimit()));
        dsoMagLabel.setText(String.format(dsoMagStr, SkyChart.getDeepSkyMagnitudeLimit()));
    }

    // CHIP CLICK-HANDLER

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (button == chipDaylight) {
            SkyChart.setDrawDaylight(isChecked);
        } else if (button == chipMeridian) {
            SkyChart.setDrawMeridianLine(isChecked);
        } else if (button == chipEcliptic) {
            SkyChart.setDrawEclipticLine(isChecked);
        } else if (button == chipConstellations) {
            // One chip drives both the constellation drawing and the traditional constellation
            // lines, so they are always switched on or off together.
            SkyChart.setDrawConstellations(isChecked);
            SkyChart.setDrawConstellationTraditionalLines(isChecked);
        } else if (button == chipAsterisms) {
            SkyChart.setDrawAsterismLines(isChecked);
        }

        // Redraws for every chip change, including the ones fired by the setChecked calls at show
        // time.
        skySafari.chartView.setNeedsDisplay();
    }

    // LEFT POPUP SHOW METHOD

    public void showLeftPopupPanel() {
        // A new dialog is built on each call, and all view fields are overwritten with that
        // dialog's views.
        this.dialog = new Dialog(skySafari);

        // Android requires window features to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // ONTOUCH TOUCH HANDLER - MAG STAR / DSO BTNS

        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int act = event.getAction();

                if (act == MotionEvent.ACTION_DOWN) {
                    viewPressed = view;
                    // Clears any pending run first, so a second touch-down cannot start a second
                    // chain that would double the step rate.
                    repeatHandler.removeCallbacks(repeatTask);
                    repeatTask.run();
                } else if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) {
                    repeatHandler.removeCallbacks(repeatTask);
                    viewPressed = null;
                }

                // Returning false leaves the button's normal press handling in place.
                return false;
            }
        };

        // ONCLICK CLICK HANDLER - NESW BTNS

        View.OnClickListener directionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Azimuth and altitude are horizon quantities, so the view switches to horizon
                // coordinates first and refreshes the highlight.
                if (SkyChart.getCoordinates() != kHorizon) {
                    SkyChart.setCoordinates(kHorizon);
                    updateCoordsBtns();
                }

                SkyChart.setFieldAngle(AstroLib.DEG_TO_RAD(90.0f));

                // Each direction uses a 90° field centered 25° above the horizon; for example,
                // East gives azimuth 90° and altitude 25°, both converted to radians.
                float centerAlt = 25;
                float centerAz = 0;
                if (view == northBtn) centerAz = 0f;
                else if (view == eastBtn) centerAz = 90f;
                else if (view == southBtn) centerAz = 180f;
                else if (view == westBtn) centerAz = 270f;

                SkyChart.setSelectedObjectLocked(false);
                SkyChart.setChartCenter(AstroLib.DEG_TO_RAD(centerAz), AstroLib.DEG_TO_RAD(centerAlt));

                // Tells the activity that both the chart center and the field of view have
                // changed.
                skySafari.centerCoordsChanged();
                skySafari.fovChanged();

                updateMagLimits();

                chartView.setNeedsDisplay();
            }
        };

        // ONCLICK CLICK HANDLER - COORD LINE BTNS

        View.OnClickListener coordsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Defaults to horizon if the clicked view matches none of the four buttons.
                int coords = kHorizon;
                if (view == horizonCoordsBtn)
                    coords = kHorizon;
                else if (view == equatorialCoordsBtn)
                    coords = kEquatorial;
                else if (view == eclipticCoordsBtn)
                    coords = kEcliptic;
                else if (view == galacticCoordsBtn)
                    coords = kGalactic;

                SkyChart.setCoordinates(coords);

                // Refreshes the activity's overlay before the buttons show the new coordinate
                // system.
                skySafari.updateHUD();
                updateCoordsBtns();

                chartView.setNeedsDisplay();
            }
        };

        // POPULATE LEFT POPUP VIEW

        LayoutInflater inflater = skySafari.getLayoutInflater();
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.left_popup_panel, null, false);

        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(true);
        // Stops the repeat chain when the dialog closes; otherwise it would keep stepping a limit
        // if the touch-up event never arrived.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                repeatHandler.removeCallbacks(repeatTask);
                viewPressed = null;
            }
        });

        northBtn = dialog.findViewById(R.id.leftPopupNorthBtn);
        eastBtn = dialog.findViewById(R.id.leftPopupEastBtn);
        southBtn = dialog.findViewById(R.id.leftPopupSouthBtn);
        westBtn = dialog.findViewById(R.id.leftPopupWestBtn);

        northBtn.setOnClickListener(directionClickListener);
        eastBtn.setOnClickListener(directionClickListener);
        southBtn.setOnClickListener(directionClickListener);
        westBtn.setOnClickListener(directionClickListener);

        starMagLabel = dialog.findViewById(R.id.leftPopupStarMagLabel);
        dsoMagLabel = dialog.findViewById(R.id.leftPopupDSOMagLabel);

        // Read from the freshly inflated labels before updateMagLimits replaces their text, so
        // each show gets the original templates again.
        starMagStr = starMagLabel.getText().toString();
        dsoMagStr = dsoMagLabel.getText().toString();

        starMagMinusBtn = dialog.findViewById(R.id.leftPopupStarMagMinus);
        starMagPlusBtn = dialog.findViewById(R.id.leftPopupStarMagPlus);
        dsoMagMinusBtn = dialog.findViewById(R.id.leftPopupDSOMagMinus);
        dsoMagPlusBtn = dialog.findViewById(R.id.leftPopupDSOMagPlus);

        starMagMinusBtn.setOnTouchListener(touchListener);
        starMagPlusBtn.setOnTouchListener(touchListener);
        dsoMagMinusBtn.setOnTouchListener(touchListener);
        dsoMagPlusBtn.setOnTouchListener(touchListener);

        // Fills in the current limits as soon as the labels and templates are available.
        updateMagLimits();

        horizonCoordsBtn = dialog.findViewById(R.id.leftPopupHorizonBtn);
        equatorialCoordsBtn = dialog.findViewById(R.id.leftPopupEquatorialBtn);
        eclipticCoordsBtn = dialog.findViewById(R.id.leftPopupEclipticBtn);
        galacticCoordsBtn = dialog.findViewById(R.id.leftPopupGalacticBtn);

        horizonCoordsBtn.setOnClickListener(coordsClickListener);
        equatorialCoordsBtn.setOnClickListener(coordsClickListener);
        eclipticCoordsBtn.setOnClickListener(coordsClickListener);
        galacticCoordsBtn.setOnClickListener(coordsClickListener);

        // In orbit mode the coordinate and direction buttons are disabled, while the chips and
        // magnitude buttons stay active.
        if (SkyChart.inOrbitMode()) {
            horizonCoordsBtn.setEnabled(false);
            equatorialCoordsBtn.setEnabled(false);
            eclipticCoordsBtn.setEnabled(false);
            galacticCoordsBtn.setEnabled(false);

            northBtn.setEnabled(false);
            eastBtn.setEnabled(false);
            southBtn.setEnabled(false);
            westBtn.setEnabled(false);
        }

        chipDaylight = dialog.findViewById(R.id.leftPopupDaylight);
        chipMeridian = dialog.findViewById(R.id.leftPopupMeridian);
        chipEcliptic = dialog.findViewById(R.id.leftPopupEcliptic);
        chipConstellations = dialog.findViewById(R.id.leftPopupConstellations);
        chipAsterisms = dialog.findViewById(R.id.leftPopupAsterisms);

        // The listeners are attached before the chips' states are set, so any chip whose state
        // changes below runs onCheckedChanged and rewrites the same value to SkyChart.
        chipDaylight.setOnCheckedChangeListener(this);
        chipMeridian.setOnCheckedChangeListener(this);
        chipEcliptic.setOnCheckedChangeListener(this);
        chipConstellations.setOnCheckedChangeListener(this);
        chipAsterisms.setOnCheckedChangeListener(this);

        chipDaylight.setChecked(SkyChart.getDrawDaylight());
        chipMeridian.setChecked(SkyChart.getDrawMeridianLine());
        chipEcliptic.setChecked(SkyChart.getDrawEclipticLine());
        chipConstellations.setChecked(SkyChart.getDrawConstellations());
        chipAsterisms.setChecked(SkyChart.getDrawAsterismLines());

        // This build hides the galactic button and gives the other three a weight of 1.33 each so
        // they fill the row; this must happen before updateCoordsBtns chooses the end shapes.
        if (SkySafariApp.SKY_SAFARI_PLUS) {
            galacticCoordsBtn.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) horizonCoordsBtn.getLayoutParams()).weight = 1.33f;
            ((LinearLayout.LayoutParams) equatorialCoordsBtn.getLayoutParams()).weight = 1.33f;
            ((LinearLayout.LayoutParams) eclipticCoordsBtn.getLayoutParams()).weight = 1.33f;
        }

        updateCoordsBtns();

        // DETERMINE POSITION OF LEFT POPUP

        WindowManager.LayoutParams wmLayoutParams = dialog.getWindow().getAttributes();

        int position[] = new int[2];
        skySafari.centerCoordsLabel.getLocationOnScreen(position);

        // Places the popup 20 px below the label; for example, a label at screen y 100 with height
        // 40 gives y = 160.
        wmLayoutParams.y = position[1] + skySafari.centerCoordsLabel.getHeight() + 20;

        // On a chart narrower than 500 px the popup is centered at the top; otherwise it is pinned
        // 25 px from the left edge.
        if (chartView.getWidth() < 500) {
            wmLayoutParams.gravity = Gravity.TOP;
        } else {
            wmLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            wmLayoutParams.x = 25;
        }

        // A dim amount of zero leaves the chart behind the popup undimmed.
        wmLayoutParams.dimAmount = 0f;
        dialog.getWindow().setAttributes(wmLayoutParams);

        // SHOW LEFT POPUP

        dialog.show();
    }

}
