/*
 * Builds and shows a floating panel beside the field-of-view label where the user picks a chart
 * field angle, toggles up to three field-of-view indicator rings and chooses how the chart is
 * mirrored. showRightPopupPanel inflates a fresh dialog on every call, binds the button fields,
 * attaches three listeners and then calls updateRingBtns and updateFlipBtns. Both helpers read
 * those fields, so they must only run after the fields are bound. Field-angle and flip changes go
 * straight to SkyChart, ring changes go through FOVIndicator flags and settings.applyFOVs, and
 * each path ends by asking chartView to redraw.
 */
package com.norvelin.skysafari;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;
import com.norvelin.skysafari.scparse.FOVIndicator;
import com.norvelin.skysafari.scparse.UserData;

import java.util.ArrayList;

public class RightPopupController {

    /**
     * Owning activity, used as the dialog context and for locating fovLabel when the panel is
     * placed.
     */
    private SkySafariActivity skySafari;
    private ChartView chartView;
    private Settings settings;
    /**
     * Replaced by a new dialog on each showRightPopupPanel call.
     */
    private Dialog dialog;
    /**
     * Buttons 1 to 5 set fixed field angles and 6 to 8 follow the first three FOV indicators; all
     * are looked up again each time the panel is shown.
     */
    private Button fovBtn1;
    private Button fovBtn2;
    private Button fovBtn3;
    private Button fovBtn4;
    private Button fovBtn5;
    private Button fovBtn6;
    private Button fovBtn7;
    private Button fovBtn8;
    /**
     * Tab positions encode the mirroring: 0 none, 1 horizontal, 2 vertical, 3 both.
     */
    private TabLayout flipTabLayout;
    /**
     * Ring buttons for the first three FOV indicators; their text doubles as state, showing the
     * lowercase on string when the ring is drawn and a dash otherwise.
     */
    private Button wideRingBtn;
    private Button mediumRingBtn;
    private Button narrowRingBtn;

    /**
     * Chart view and settings are cached from the activity at construction, so a later change to
     * those activity fields is not seen here.
     */
    public RightPopupController(SkySafariActivity skySafari) {
        this.skySafari = skySafari;
        this.chartView = skySafari.chartView;
        this.settings = skySafari.settings;
    }

    /**
     * Maps the saved flip flags to a tab position and selects it, e.g. horizontal only gives 1 and
     * both give 3. Because the tab listener is attached first, selecting a different tab also
     * reapplies the flip to SkyChart, while reselecting the current tab reaches the empty
     * onTabReselected.
     */
    private void updateFlipBtns() {
        int selected = 0;
        boolean flipH = settings.isDisplayFlippedHorizontally();
        boolean flipV = settings.isDisplayFlippedVertically();
        if (flipH && flipV) {
            selected = 3;
        }
        else if (flipH) {
            selected = 1;
        }
        else if (flipV) {
            selected = 2;
        }
        // getTabAt returns null when the layout has fewer tabs than the position, and then nothing
        // is selected.
        TabLayout.Tab tab = flipTabLayout.getTabAt(selected);
        if (tab != null)
            flipTabLayout.selectTab(tab);
    }

    /**
     * A ring reads as on only when its indicator flag is set and rings are actually drawn, which
     * means the telescope is open or drawing while disconnected is enabled. With the telescope
     * closed and that setting off, every ring shows a dash even if its flag is set, and indicators
     * past the end of the list also show a dash.
     */
    private void updateRingBtns() {
        boolean scopeOpen = Telescope.isTelescopeOpen();
        ArrayList<FOVIndicator> fovIndicators = UserData.currentUserData().getFOVIndicators();
        if (fovIndicators.size() > 0) {
            boolean drawWide = fovIndicators.get(0).getFOVOn() && (settings.isScopeDrawWhenDisconnected() || scopeOpen);
            wideRingBtn.setText(drawWide ? SkySafariApp.retrieveString(R.string.generic_app_on_lowercase) : "-");
        }
        else
            wideRingBtn.setText("-");
        if (fovIndicators.size() > 1) {
            boolean drawMedium = fovIndicators.get(1).getFOVOn() && (settings.isScopeDrawWhenDisconnected() || scopeOpen);
            mediumRingBtn.setText(drawMedium ? SkySafariApp.retrieveString(R.string.generic_app_on_lowercase) : "-");
        }
        else
            mediumRingBtn.setText("-");
        if (fovIndicators.size() > 2) {
            boolean drawNarrow = fovIndicators.get(2).getFOVOn() && (settings.isScopeDrawWhenDisconnected() || scopeOpen);
            narrowRingBtn.setText(drawNarrow ? SkySafariApp.retrieveString(R.string.generic_app_on_lowercase) : "-");
        }
        else
            narrowRingBtn.setText("-");
    }

    public void showRightPopupPanel() {
        dialog = new Dialog(skySafari);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Resolves the tapped button to an angle in degrees; fov stays 0 when a custom indicator
        // is missing, and the chart is then left untouched.
        View.OnClickListener onFOVClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float fov = 0;
                boolean isCustomFOV = false;
                if (v == fovBtn1) {
                    fov = 180;
                    fovBtn1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }
                else if (v == fovBtn2) {
                    fov = 90;
                    fovBtn2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }
                else if (v == fovBtn3) {
                    fov = 45;
                    fovBtn3.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }
                else if (v == fovBtn4) {
                    fov = 20;
                    fovBtn4.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }
                else if (v == fovBtn5) {
                    fov = 10;
                    fovBtn5.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }
                else if (v == fovBtn6) {
                    // If the list has no entry at this index, the exception is caught and fov
                    // stays 0, so the tap does nothing.
                    try {
                        ArrayList<FOVIndicator> fovIndicators = UserData.currentUserData().getFOVIndicators();
                        fov = (float) fovIndicators.get(0).getFOV();
                        fovBtn6.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        isCustomFOV = true;
                    }
                    catch (Exception e) {}
                }
                else if (v == fovBtn7) {
                    try {
                        ArrayList<FOVIndicator> fovIndicators = UserData.currentUserData().getFOVIndicators();
                        fov = (float) fovIndicators.get(1).getFOV();
                        fovBtn7.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        isCustomFOV = true;
                    }
                    catch (Exception e) {}
                }
                else if (v == fovBtn8) {
                    try {
                        ArrayList<FOVIndicator> fovIndicators = UserData.currentUserData().getFOVIndicators();
                        fov = (float) fovIndicators.get(2).getFOV();
                        fovBtn8.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        isCustomFOV = true;
                    }
                    catch (Exception e) {}
                }
                // Custom indicator angles use the variant that respects the chart's useable
                // insets, while presets set the raw angle; both take radians, e.g. 45 degrees
                // becomes about 0.785.
                if (fov > 0) {
                    if (isCustomFOV) {
                        SkyChart.setFieldAngleRespectingUseableInsets(AstroLib.DEG_TO_RAD(fov));
                    }
                    else
                        SkyChart.setFieldAngle(AstroLib.DEG_TO_RAD(fov));
                    // The activity is told the field angle changed before the redraw is requested.
                    skySafari.fovChanged();
                    chartView.setNeedsDisplay();
                }
            }
        };
        // Toggles one of the first three rings, taking the button's current text as its prior
        // state.
        View.OnClickListener onRingBtnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<FOVIndicator> fovIndicators = UserData.currentUserData().getFOVIndicators();
                boolean scopeOpen = Telescope.isTelescopeOpen();
                String onTxt = SkySafariApp.retrieveString(R.string.generic_app_on_lowercase);
                boolean isOn = false;
                if (v == wideRingBtn)
                    isOn = wideRingBtn.getText().equals(onTxt);
                else if (v == mediumRingBtn)
                    isOn = mediumRingBtn.getText().equals(onTxt);
                else if (v == narrowRingBtn)
                    isOn = narrowRingBtn.getText().equals(onTxt);
                // With the telescope closed and disconnected drawing off, rings flagged on are
                // hidden but still flagged. Before a hidden ring is switched on, the first three
                // flags are cleared, so that when disconnected drawing is enabled below only the
                // tapped ring appears rather than every stale flag.
                if (!scopeOpen) {
                    if (!settings.isScopeDrawWhenDisconnected() && !isOn) {
                        if (fovIndicators != null) {
                            int count = Math.min(fovIndicators.size(), 3);
                            for (int i = 0; i < count; i++) {
                                FOVIndicator f = fovIndicators.get(i);
                                if (f != null)
                                    f.setFOVOn(false);
                            }
                        }
                        settings.applyFOVs();
                    }
                }
                // Flips the visible state: a dash button becomes on and an on button becomes off.
                isOn = !isOn;
                if (v == wideRingBtn) {
                    if (fovIndicators != null && fovIndicators.size() > 0) {
                        FOVIndicator f = fovIndicators.get(0);
                        f.setFOVOn(isOn);
                        settings.applyFOVs();
                    }
                }
                else if (v == mediumRingBtn) {
                    if (fovIndicators != null && fovIndicators.size() > 1) {
                        FOVIndicator f = fovIndicators.get(1);
                        f.setFOVOn(isOn);
                        settings.applyFOVs();
                    }
                }
                else if (v == narrowRingBtn) {
                    if (fovIndicators != null && fovIndicators.size() > 2) {
                        FOVIndicator f = fovIndicators.get(2);
                        f.setFOVOn(isOn);
                        settings.applyFOVs();
                    }
                }
                // While disconnected, drawing when disconnected follows whether any indicator in
                // the whole list is on or Telrad drawing is set; e.g. turning off the last lit
                // ring with Telrad drawing off switches it off.
                if (!scopeOpen) {
                    boolean drawWhenDisconnected = false;
                    for (int i = 0; i < fovIndicators.size(); i++) {
                        boolean fovOn = fovIndicators.get(i).getFOVOn();
                        drawWhenDisconnected |= fovOn;
                    }
                    if (drawWhenDisconnected || settings.isScopeDrawTelrad())
                        settings.setScopeDrawWhenDisconnected(true);
                    else
                        settings.setScopeDrawWhenDisconnected(false);
                }
                // All three labels are refreshed, since the step above can change what every ring
                // shows.
                updateRingBtns();
                chartView.setNeedsDisplay();
            }
        };
        // Writes the flip combination for the tab position to SkyChart, the reverse of the mapping
        // in updateFlipBtns.
        TabLayout.OnTabSelectedListener onFlipOnTabSelectedListener = new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                switch (index) {
                    case 0:
                        SkyChart.setHorizontalFlip(false);
                        SkyChart.setVerticalFlip(false);
                        break;
                    case 1:
                        SkyChart.setHorizontalFlip(true);
                        SkyChart.setVerticalFlip(false);
                        break;
                    case 2:
                        SkyChart.setHorizontalFlip(false);
                        SkyChart.setVerticalFlip(true);
                        break;
                    case 3:
                        SkyChart.setHorizontalFlip(true);
                        SkyChart.setVerticalFlip(true);
                        break;
                }
                chartView.setNeedsDisplay();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        // Inflated without a parent and then made the dialog's content; the dialog closes on a
        // touch outside it.
        LinearLayout linearLayout = (LinearLayout) skySafari.getLayoutInflater().inflate(R.layout.right_popup_panel, null, false);
        dialog.setContentView(linearLayout);
        dialog.setCanceledOnTouchOutside(true);
        fovBtn1 = dialog.findViewById(R.id.rightPopupBtn1);
        fovBtn2 = dialog.findViewById(R.id.rightPopupBtn2);
        fovBtn3 = dialog.findViewById(R.id.rightPopupBtn3);
        fovBtn4 = dialog.findViewById(R.id.rightPopupBtn4);
        fovBtn5 = dialog.findViewById(R.id.rightPopupBtn5);
        fovBtn6 = dialog.findViewById(R.id.rightPopupBtn6);
        fovBtn7 = dialog.findViewById(R.id.rightPopupBtn7);
        fovBtn8 = dialog.findViewById(R.id.rightPopupBtn8);
        fovBtn1.setOnClickListener(onFOVClickListener);
        fovBtn2.setOnClickListener(onFOVClickListener);
        fovBtn3.setOnClickListener(onFOVClickListener);
        fovBtn4.setOnClickListener(onFOVClickListener);
        fovBtn5.setOnClickListener(onFOVClickListener);
        fovBtn6.setOnClickListener(onFOVClickListener);
        fovBtn7.setOnClickListener(onFOVClickListener);
        fovBtn8.setOnClickListener(onFOVClickListener);
        // Custom buttons show their indicator's angle to two decimals plus a trailing sign
        // character, e.g. 1.5 becomes 1.50 followed by the sign; missing indicators show the none
        // string.
        ArrayList<FOVIndicator> indicators = UserData.currentUserData().getFOVIndicators();
        if (indicators.size() > 0) {
            FOVIndicator f1 = indicators.get(0);
            fovBtn6.setText(String.format("%.2f%s", f1.getFOV(), "\u00BA"));
        }
        else
            fovBtn6.setText(R.string.generic_none);
        if (indicators.size() > 1) {
            FOVIndicator f2 = indicators.get(1);
            fovBtn7.setText(String.format("%.2f%s", f2.getFOV(), "\u00BA"));
        }
        else
            fovBtn7.setText(R.string.generic_none);
        if (indicators.size() > 2) {
            FOVIndicator f3 = indicators.get(2);
            fovBtn8.setText(String.format("%.2f%s", f3.getFOV(), "\u00BA"));
        }
        else
            fovBtn8.setText(R.string.generic_none);
        // In orbit mode the 180 degree preset is disabled.
        if (SkyChart.inOrbitMode())
            fovBtn1.setEnabled(false);
        wideRingBtn = linearLayout.findViewById(R.id.rightPopupWideRingBtn);
        mediumRingBtn = linearLayout.findViewById(R.id.rightPopupMediumRingBtn);
        narrowRingBtn = linearLayout.findViewById(R.id.rightPopupNarrowRingBtn);
        wideRingBtn.setOnClickListener(onRingBtnClickListener);
        mediumRingBtn.setOnClickListener(onRingBtnClickListener);
        narrowRingBtn.setOnClickListener(onRingBtnClickListener);
        // Called only after the three ring fields are bound, since it writes their text.
        updateRingBtns();
        flipTabLayout = linearLayout.findViewById(R.id.rightPopupFlipTabLayout);
        flipTabLayout.addOnTabSelectedListener(onFlipOnTabSelectedListener);
        updateFlipBtns();
        // Places the panel 20 pixels below the bottom edge of the FOV label on screen. Charts
        // narrower than 500 pixels get top gravity only, and wider ones anchor top right with a 25
        // pixel inset from the right edge. A dimAmount of 0 keeps the chart behind the panel
        // undimmed.
        WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
        int[] fovView = new int[2];
        skySafari.fovLabel.getLocationOnScreen(fovView);
        windowParams.y = fovView[1] + skySafari.fovLabel.getHeight() + 20;
        if (chartView.getWidth() < 500) {
            windowParams.gravity = Gravity.TOP;
        }
        else {
            windowParams.gravity = Gravity.TOP | Gravity.RIGHT;
            windowParams.x = 25;
        }
        windowParams.dimAmount = 0f;
        dialog.getWindow().setAttributes(windowParams);
        dialog.show();
    }
}
