/*
 * Shows a telescope panel with two sections, shown one at a time: one takes a right ascension and
 * declination to slew to, the other switches reversal of the north-south and east-west axes.
 * onCreateView fills the RA/Dec fields from the telescope's current position and the switches from
 * the selected scope settings. It then opens on the RA/Dec entry in Celestron Origin mode and on
 * the reverse options otherwise. onClick routes every tap. The Go To button runs goToTouched,
 * which clamps the typed values, converts them to radians, closes the fragment and hands the
 * target to goToListener if one is set.
 */
package com.norvelin.skysafari;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.tabs.TabLayout;
import com.norvelin.skysafari.scope.ScopeType;
import com.norvelin.skysafari.scparse.EquipmentSettings;

public class ScopeMoreFragment extends CommonFragment implements View.OnClickListener, View.OnLayoutChangeListener {
    TextView aspaTv;
    Button cancelBtn;
    EditText decDegreesTF;
    EditText decMinutesTF;
    TabLayout decPosNegControl;
    EditText decSecondsTF;
    TextView goToArDecTv;
    Button goToBtn;
    /**
     * Receives the target chosen in goToTouched; it may be null, and then the panel just closes
     * without passing the target on.
     */
    GoToListener goToListener;
    RelativeLayout goToRADecPanelLl;
    LinearLayout raDecLl;
    EditText raHoursTF;
    EditText raMinsTF;
    EditText raSecsTF;
    SwitchCompat reverseEWCBSc;
    SwitchCompat reverseNSCBSc;
    LinearLayout reverseOptContainerLl;

    /**
     * Callback for the Go To button; both angles arrive in radians, RA converted from decimal
     * hours and Dec from decimal degrees.
     */
    interface GoToListener {
        void goToRADec(double raRadians, double decRadians);
    }

    /**
     * Reads the six RA/Dec fields, treating any text that fails to parse, such as an empty field,
     * as zero, and clamps each part to its range: hours 0..23, minutes 0..59, seconds 0..59.99,
     * Dec degrees -90..90. For example RA 5 h 30 m 36 s becomes 5 + 30/60 + 36/3600 = 5.51 hours,
     * and a typed hour of 25 is clamped to 23.
     */
    void goToTouched() {
        float seconds;
        int parsed;
        this.raHoursTF.clearFocus();
        this.raMinsTF.clearFocus();
        this.raSecsTF.clearFocus();
        this.decDegreesTF.clearFocus();
        this.decMinutesTF.clearFocus();
        this.decSecondsTF.clearFocus();
        try {
            parsed = Integer.parseInt(this.raHoursTF.getText().toString());
        } catch (NumberFormatException e) {
            parsed = 0;
        }
        int raHours = Math.min(23, Math.max(parsed, 0));
        try {
            parsed = Integer.parseInt(this.raMinsTF.getText().toString());
        } catch (NumberFormatException e) {
            parsed = 0;
        }
        int raMinutes = Math.min(59, Math.max(parsed, 0));
        try {
            seconds = Float.parseFloat(this.raSecsTF.getText().toString());
        } catch (NumberFormatException e) {
            seconds = 0.0f;
        }
        double raDecimalHours = (double) (Math.abs(raHours) + ((float) raMinutes / 60.0f) + (Math.min(59.99f, Math.max(seconds, 0.0f)) / 3600.0f));
        try {
            parsed = Integer.parseInt(this.decDegreesTF.getText().toString());
        } catch (NumberFormatException e) {
            parsed = 0;
        }
        int decDegrees = Math.min(90, Math.max(parsed, -90));
        try {
            parsed = Integer.parseInt(this.decMinutesTF.getText().toString());
        } catch (NumberFormatException e) {
            parsed = 0;
        }
        int decMinutes = Math.min(59, Math.max(parsed, 0));
        try {
            seconds = Float.parseFloat(this.decSecondsTF.getText().toString());
        } catch (NumberFormatException e) {
            seconds = 0.0f;
        }
        // Tab 1 selects a positive declination, any other tab a negative one
        char decSign = this.decPosNegControl.getSelectedTabPosition() != 1 ? '-' : '+';
        // The magnitude uses the absolute degrees, so a minus typed in the degrees field is
        // dropped and only the selected tab sets the sign; degrees -20 with tab 1 selected gives
        // +20.
        double decDecimalDegrees = (double) (Math.abs(decDegrees) + ((float) decMinutes / 60.0f) + (Math.min(59.99f, Math.max(seconds, 0.0f)) / 3600.0f));
        if (decSign == '-') {
            decDecimalDegrees = -decDecimalDegrees;
        }
        // The panel is popped even when no listener is set; the listener, if any, is called
        // afterwards with both values converted to radians.
        popFragment();
        if (this.goToListener != null) {
            this.goToListener.goToRADec(AstroLib.HOUR_TO_RAD(raDecimalHours), AstroLib.DEG_TO_RAD(decDecimalDegrees));
        }
    }

    /**
     * Dispatches by view identity: the root view or Cancel closes the panel, and each switch
     * writes its new state straight into the selected scope settings. The ASPA item closes the
     * panel before starting ASPA, and the RA/Dec item swaps in the coordinate section.
     */
    public void onClick(View view) {
        SkySafariActivity skySafariActivity = SkySafariActivity.currentInstance;
        if (view == this.mainView || view == this.cancelBtn) {
            popFragment();
        } else if (view == this.goToBtn) {
            goToTouched();
        } else if (view == this.reverseNSCBSc) {
            skySafariActivity.getSelectedScopeSettings().setScopeReverseNS(this.reverseNSCBSc.isChecked());
        } else if (view == this.reverseEWCBSc) {
            skySafariActivity.getSelectedScopeSettings().setScopeReverseEW(this.reverseEWCBSc.isChecked());
        } else if (view == this.aspaTv) {
            popFragment();
            skySafariActivity.scopeControlViewController.startASPA();
        } else if (view == this.goToArDecTv) {
            showGotoRaDec();
        }
    }

    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * Looks up every view and registers this fragment as the click listener on each control and on
     * the root view. It then seeds the fields from the telescope's current position, so Go To
     * starts from where the scope points.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SkySafariActivity skySafariActivity = SkySafariActivity.currentInstance;
        this.prefersStatusBarHidden = true;
        this.mainView = inflater.inflate(R.layout.scope_more, container, false);
        if (this.mainView instanceof FragmentLayout) {
            ((FragmentLayout) this.mainView).backgroundColor = 16777215;
        }
        this.raHoursTF = (EditText) this.mainView.findViewById(R.id.scopeMore_RA_h_tf);
        this.raMinsTF = (EditText) this.mainView.findViewById(R.id.scopeMore_RA_m_tf);
        this.raSecsTF = (EditText) this.mainView.findViewById(R.id.scopeMore_RA_s_tf);
        this.decDegreesTF = (EditText) this.mainView.findViewById(R.id.scopeMore_Dec_D_tf);
        this.decMinutesTF = (EditText) this.mainView.findViewById(R.id.scopeMore_Dec_M_tf);
        this.decSecondsTF = (EditText) this.mainView.findViewById(R.id.scopeMore_Dec_S_tf);
        this.decPosNegControl = (TabLayout) this.mainView.findViewById(R.id.scopeMore_Dec_plusminus_tg);
        this.goToBtn = (Button) this.mainView.findViewById(R.id.scopeMore_goToBtn);
        this.cancelBtn = (Button) this.mainView.findViewById(R.id.scopeMore_cancelBtn);
        this.aspaTv = (TextView) this.mainView.findViewById(R.id.scopeMore_aspaTv);
        this.goToArDecTv = (TextView) this.mainView.findViewById(R.id.scopeMore_goToArDecTv);
        this.reverseOptContainerLl = (LinearLayout) this.mainView.findViewById(R.id.scopeMore_reverseOptContainer);
        this.raDecLl = (LinearLayout) this.mainView.findViewById(R.id.scopeMore_raDecLl);
        this.goToRADecPanelLl = (RelativeLayout) this.mainView.findViewById(R.id.goToRADec_panel);
        this.reverseNSCBSc = (SwitchCompat) this.mainView.findViewById(R.id.scopeMore_SReverseNS);
        this.reverseEWCBSc = (SwitchCompat) this.mainView.findViewById(R.id.scopeMore_SReverseEW);
        this.goToBtn.setOnClickListener(this);
        this.cancelBtn.setOnClickListener(this);
        this.aspaTv.setOnClickListener(this);
        this.mainView.setOnClickListener(this);
        this.goToArDecTv.setOnClickListener(this);
        this.reverseNSCBSc.setOnClickListener(this);
        this.reverseEWCBSc.setOnClickListener(this);
        // The ASPA item is visible only for a Celestron AUX protocol whose controller and
        // configuration are both present and whose telIsEqAlignB is set; otherwise it is removed
        // from the layout with View.GONE. The null checks stop evaluation before the configuration
        // is read.
        this.aspaTv.setVisibility(skySafariActivity.getSelectedScopeSettings().getDeviceProtocolType() == ScopeType.CELESTRON_AUX && skySafariActivity.scopeControlViewController != null && skySafariActivity.scopeControlViewController.getTelescopeConfig() != null && skySafariActivity.scopeControlViewController.getTelescopeConfig().telIsEqAlignB ? View.VISIBLE : View.GONE);
        MutableDouble raRadians = new MutableDouble();
        MutableDouble decRadians = new MutableDouble();
        // Converts the telescope's position into equatorial RA/Dec radians, written through the
        // two MutableDouble holders.
        SkyChart.fundamental2Equatorial(Telescope.getTelescopeRA(), Telescope.getTelescopeDec(), raRadians, decRadians);
        // HOUR_PER_RAD is 12/π, turning radians into hours: π rad → 12 h. This matches the
        // HOUR_TO_RAD used by goToTouched.
        double raHours = raRadians.value * AstroLib.HOUR_PER_RAD;
        double decDegrees = decRadians.value * AstroLib.DEG_PER_RAD;
        MutableInt raWholeHours = new MutableInt();
        MutableInt raMinutes = new MutableInt();
        MutableDouble raSeconds = new MutableDouble();
        // Each angle is split into whole units, minutes and seconds; RA seconds are shown with two
        // decimals and Dec seconds with one.
        AstroLib.AADecimalToDegMinSec(raHours, raWholeHours, raMinutes, raSeconds);
        this.raHoursTF.setText(String.valueOf(raWholeHours.value));
        this.raMinsTF.setText(String.valueOf(raMinutes.value));
        this.raSecsTF.setText(String.format("%.2f", (float) raSeconds.value));
        MutableInt decWholeDegrees = new MutableInt();
        MutableInt decMinutes = new MutableInt();
        MutableDouble decSeconds = new MutableDouble();
        // The returned sign character picks the tab below, matching goToTouched: '+' selects tab 1
        // and anything else tab 0, so pressing Go To without edits keeps the sign.
        char decSign = AstroLib.AADecimalToDegMinSec(decDegrees, decWholeDegrees, decMinutes, decSeconds);
        this.decDegreesTF.setText(String.valueOf(decWholeDegrees.value));
        this.decMinutesTF.setText(String.valueOf(decMinutes.value));
        this.decSecondsTF.setText(String.format("%.1f", (float) decSeconds.value));
        if (decSign == '+') {
            this.decPosNegControl.selectTab(this.decPosNegControl.getTabAt(1));
        } else {
            this.decPosNegControl.selectTab(this.decPosNegControl.getTabAt(0));
        }
        EquipmentSettings selectedScopeSettings = SkySafariActivity.currentInstance.getSelectedScopeSettings();
        this.reverseNSCBSc.setChecked(selectedScopeSettings.isScopeReverseNS());
        this.reverseEWCBSc.setChecked(selectedScopeSettings.isScopeReverseEW());
        // In Celestron Origin mode the panel is placed below the slew-to-RA/Dec button when that
        // button exists, and it opens on the coordinate section; otherwise it opens on the
        // axis-reversal switches.
        if (SkySafariApp.CELESTRON_ORIGIN) {
            if (!(SkySafariActivity.currentInstance == null || SkySafariActivity.originController == null || SkySafariActivity.originController.slewToRADecButton == null)) {
                positionMorePanelTop(SkySafariActivity.originController.slewToRADecButton.getBottom());
            }
            showGotoRaDec();
        } else {
            showReverseAxesOptions();
        }
        return this.mainView;
    }

    /**
     * Re-applies the top offset under the Origin slew button each time the observed view's layout
     * changes, so the panel follows the button.
     */
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        positionMorePanelTop(SkySafariActivity.originController.slewToRADecButton.getBottom());
    }

    /**
     * Sets the panel's bottom margin in raw units, with no scale factor, unlike
     * positionMorePanelTop.
     */
    void positionMorePanelBottom(int bottomMarginPadding) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.goToRADecPanelLl.getLayoutParams();
        lp.bottomMargin = bottomMarginPadding;
        this.goToRADecPanelLl.setLayoutParams(lp);
    }

    /**
     * Offsets the RA/Dec panel from the top by the given value times the chart view's scale
     * factor; a button bottom of 120 with a scale of 1.5 gives a top margin of 180. The cast
     * requires the panel's layout params to be FrameLayout ones.
     */
    void positionMorePanelTop(int topMarginPadding) {
        this.raDecLl.measure(0, 0);
        this.raDecLl.getMeasuredHeight();
        this.mainView.measure(0, 0);
        this.mainView.getMeasuredHeight();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.goToRADecPanelLl.getLayoutParams();
        lp.topMargin = (int) (((float) topMarginPadding) * SkySafariActivity.currentInstance.chartView.getScaleFactor());
        this.goToRADecPanelLl.setLayoutParams(lp);
    }

    /**
     * The two sections are mutually exclusive.
     */
    void showGotoRaDec() {
        this.reverseOptContainerLl.setVisibility(View.GONE);
        this.raDecLl.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the axis-reversal switches and hides the coordinate entry; onCreateView uses it
     * outside Celestron Origin mode.
     */
    void showReverseAxesOptions() {
        this.reverseOptContainerLl.setVisibility(View.VISIBLE);
        this.raDecLl.setVisibility(View.GONE);
    }
}
