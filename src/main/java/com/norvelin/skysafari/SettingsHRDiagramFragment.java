/*
 * Builds the settings screen for the HR diagram overlay on the sky chart: whether it is shown, its
 * labels, main-sequence and gridline options, and which star properties its two axes plot.
 * onCreateView inflates the layout and registers this fragment as the click listener for all ten
 * controls; onResume loads their state from SkyChart and sets which ones are enabled. onClick
 * writes changes back to SkyChart. Turning the diagram on can also apply default settings, or move
 * its rectangle to a preset spot chosen by device type and orientation when it lies mostly off the
 * chart view.
 */
package com.norvelin.skysafari;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.google.android.material.materialswitch.MaterialSwitch;

public class SettingsHRDiagramFragment extends CustomTitleFragment implements Constants, View.OnClickListener
{
    private Settings settings;

    /**
     * Master switch: its state enables or disables the three option switches and all six radio
     * buttons.
     */
    private MaterialSwitch showHRDiagramSwitch;
    private MaterialSwitch showRegionLabelsSwitch;
    private MaterialSwitch showMainSequenceSwitch;
    private MaterialSwitch showGridLinesSwitch;

    /**
     * Colour-axis group; onClick turns whichever button is checked into one kHRProperty value.
     */
    private RadioButton colorRB;
    private RadioButton temperatureRB;
    private RadioButton spectrumRB;

    /**
     * Magnitude-axis group, read the same way as the colour-axis group.
     */
    private RadioButton absoluteMagnitudeRB;
    private RadioButton visualMagnitudeRB;
    private RadioButton luminosityRB;

    /**
     * Touches only the three option switches; onClick and onResume set the enabled state of all
     * nine dependent controls inline.
     */
    private void enableButtons()
    {
        boolean enableLabelCB = showHRDiagramSwitch.isChecked();

        showRegionLabelsSwitch.setEnabled(enableLabelCB);
        showMainSequenceSwitch.setEnabled(enableLabelCB);
        showGridLinesSwitch.setEnabled(enableLabelCB);
    }

    @Override
    public void onClick(View v)
    {
        if (v == showHRDiagramSwitch)
        {
            boolean enabled = showHRDiagramSwitch.isChecked();
            boolean needReset = false;

            // The new visibility is set first, so the two visibility queries below read the state
            // after the change.
            SkyChart.setHRDiagramVisible(enabled);

            showRegionLabelsSwitch.setEnabled(enabled);
            showMainSequenceSwitch.setEnabled(enabled);
            showGridLinesSwitch.setEnabled(enabled);

            colorRB.setEnabled(enabled);
            temperatureRB.setEnabled(enabled);
            spectrumRB.setEnabled(enabled);

            absoluteMagnitudeRB.setEnabled(enabled);
            visualMagnitudeRB.setEnabled(enabled);
            luminosityRB.setEnabled(enabled);

            // When getHRDiagramVisible reports true but isHRDiagramVisible reports false, the
            // diagram gets default settings and is marked for repositioning.
            boolean wasVisible = SkyChart.isHRDiagramVisible();
            boolean isVisible = SkyChart.getHRDiagramVisible();

            if (isVisible && !wasVisible)
            {
                // Defaults come from the current switches: luminosity class V or 0 from the
                // main-sequence switch, gridlines from the gridlines switch, and a fixed star
                // scale of 0.5.
                SkyChart.setHRDiagramLuminosityClass(showMainSequenceSwitch.isChecked() ? LUMINOSITY_CLASS_V : 0);
                SkyChart.setHRDiagramStarScale(0.5f);
                SkyChart.setHRDiagramGridlines(showGridLinesSwitch.isChecked());

                needReset = true;
            }

            // The off-screen test runs only when the diagram is being shown and no reset is
            // already pending.
            if (enabled && !needReset)
            {
                MutableFloat x = new MutableFloat();
                MutableFloat y = new MutableFloat();
                MutableFloat width = new MutableFloat();
                MutableFloat height = new MutableFloat();

                // Passing true fills the four out-parameters, which are then compared directly
                // with the chart view's width and height in pixels.
                SkyChart.getHRDiagramRect(true, x, y, width, height);

                int chartWidth = SkySafariActivity.currentInstance.chartView.getWidth();
                int chartHeight = SkySafariActivity.currentInstance.chartView.getHeight();

                // A reset is needed when less than a quarter of the diagram's width or height lies
                // inside an edge. Example with chartWidth 1080 and width 400: x of 1000 leaves 80,
                // which is under 100, so it resets; x of -320 puts the right edge at 80, which
                // also resets.
                if ((x.value + width.value) < (width.value / 4))
                    needReset = true;
                else if (((chartWidth - x.value) < (width.value / 4)))
                    needReset = true;
                else if ((y.value + height.value) < (height.value / 4))
                    needReset = true;
                else if (((chartHeight - y.value) < (height.value / 4)))
                    needReset = true;
            }

            // If the HR diagram is hidden off screen, or it needs to
            // be reconfigured again, simply position it at the top of
            // the display in whatever is the best spot for the device type
            // and orientation.
            if (needReset)
            {
                // Any orientation other than portrait, including undefined, takes the landscape
                // branch.
                int orientation = getResources().getConfiguration().orientation;

                // The false variant is given values between 0 and 1; on a phone in portrait, x
                // 0.05 plus width 0.9 ends at 0.95, which is symmetric about 0.5.
                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    // In portrait mode on a phone, position the HR diagram along the top of the display
                    if (!SkySafariActivity.isRunningOnTablet())
                        SkyChart.setHRDiagramRect(false, 0.05f, 0.15f, 0.9f, 0.30f);
                    else
                        SkyChart.setHRDiagramRect(false, 0.05f, 0.1f, 0.5f, 0.20f);
                }
                else
                {
                    // In landscape mode on a phone, position the HR diagram in the top-left corner of the display
                    if (!SkySafariActivity.isRunningOnTablet())
                        SkyChart.setHRDiagramRect(false, 0.075f, 0.15f, 0.30f, 0.30f);
                    else
                        SkyChart.setHRDiagramRect(false, 0.05f, 0.1f, 0.3f, 0.2f);
                }
            }

            SettingsMainFragment.updateIfNeeded();
        }
        else if (v == showRegionLabelsSwitch)
        {
            SkyChart.setHRDiagramRegionLabels(showRegionLabelsSwitch.isChecked());
            SettingsMainFragment.updateIfNeeded();
        }
        else if (v == showMainSequenceSwitch)
        {
            // onResume checks the switch only when the stored class equals LUMINOSITY_CLASS_V, so
            // any other stored class shows as unchecked.
            SkyChart.setHRDiagramLuminosityClass(showMainSequenceSwitch.isChecked() ? LUMINOSITY_CLASS_V : 0);
            SettingsMainFragment.updateIfNeeded();
        }
        else if (v == showGridLinesSwitch)
        {
            SkyChart.setHRDiagramGridlines(showGridLinesSwitch.isChecked());
            SettingsMainFragment.updateIfNeeded();
        }
        else
        {
            // Every other view lands here, which in practice means the six radio buttons. Both
            // groups are read on each click, falling back to colour and absolute magnitude when
            // nothing else is checked; temperature plus luminosity gives (kHRPropertyTemperature,
            // kHRPropertyLuminosity). This branch does not call updateIfNeeded.
            int starColors = kHRPropertyColor;

            if (temperatureRB.isChecked())
                starColors = kHRPropertyTemperature;
            else if (spectrumRB.isChecked())
                starColors = kHRPropertySpectrum;

            int magnitude = kHRPropertyAbsoluteMag;

            if (visualMagnitudeRB.isChecked())
                magnitude = kHRPropertyVisualMag;
            else if (luminosityRB.isChecked())
                magnitude = kHRPropertyLuminosity;

            SkyChart.setHRDiagramProperties(starColors, magnitude);
        }
    }

    // ---------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        helpFilename = "HR Diagram.html";
        mainView = inflater.inflate(R.layout.hr_diagram, container, false);

        installCustomTitle(getString(R.string.setHRDiagram_title));

        showHRDiagramSwitch = mainView.findViewById(R.id.setHRDiagram_showHRDiagramSwitch);

        showRegionLabelsSwitch = mainView.findViewById(R.id.setHRDiagram_showRegionLabelsSwitch);
        showMainSequenceSwitch = mainView.findViewById(R.id.setHRDiagram_showMainSequenceSwitch);
        showGridLinesSwitch = mainView.findViewById(R.id.setHRDiagram_showGridLinesSwitch);

        colorRB = mainView.findViewById(R.id.setHRDiagram_colorRB);
        temperatureRB = mainView.findViewById(R.id.setHRDiagram_temperatureRB);
        spectrumRB = mainView.findViewById(R.id.setHRDiagram_spectrumRB);

        absoluteMagnitudeRB = mainView.findViewById(R.id.setHRDiagram_absoluteMagnitudeRB);
        visualMagnitudeRB = mainView.findViewById(R.id.setHRDiagram_visualMagnitudeRB);
        luminosityRB = mainView.findViewById(R.id.setHRDiagram_luminosityRB);

        showHRDiagramSwitch.setOnClickListener(this);
        showRegionLabelsSwitch.setOnClickListener(this);
        showMainSequenceSwitch.setOnClickListener(this);
        showGridLinesSwitch.setOnClickListener(this);

        colorRB.setOnClickListener(this);
        temperatureRB.setOnClickListener(this);
        spectrumRB.setOnClickListener(this);

        absoluteMagnitudeRB.setOnClickListener(this);
        visualMagnitudeRB.setOnClickListener(this);
        luminosityRB.setOnClickListener(this);

        return mainView;
    }

    // ---------------------------------------------------------------

    @Override
    public void onPause()
    {
        super.onPause();
    }

    // ---------------------------------------------------------------

    @Override
    public void onResume()
    {
        super.onResume();

        settings = SkySafariActivity.currentInstance.settings;

        // Out-parameters filled by SkyChart with the current colour and magnitude properties.
        MutableInt starColors = new MutableInt();
        MutableInt magnitude = new MutableInt();
        SkyChart.getHRDiagramProperties(starColors, magnitude);

        // setChecked does not trigger the click listener, so loading state here writes nothing
        // back to SkyChart.
        showHRDiagramSwitch.setChecked(SkyChart.getHRDiagramVisible());

        showRegionLabelsSwitch.setChecked(SkyChart.getHRDiagramRegionLabels());
        showMainSequenceSwitch.setChecked(SkyChart.getHRDiagramLuminosityClass() == LUMINOSITY_CLASS_V);
        showGridLinesSwitch.setChecked(SkyChart.getHRDiagramGridlines());

        colorRB.setChecked(starColors.value == kHRPropertyColor);
        temperatureRB.setChecked(starColors.value == kHRPropertyTemperature);
        spectrumRB.setChecked(starColors.value == kHRPropertySpectrum);

        absoluteMagnitudeRB.setChecked(magnitude.value == kHRPropertyAbsoluteMag);
        visualMagnitudeRB.setChecked(magnitude.value == kHRPropertyVisualMag);
        luminosityRB.setChecked(magnitude.value == kHRPropertyLuminosity);

        // Reads the master switch just loaded above, so the enabled state matches what SkyChart
        // reports.
        boolean enabled = showHRDiagramSwitch.isChecked();

        showRegionLabelsSwitch.setEnabled(enabled);
        showMainSequenceSwitch.setEnabled(enabled);
        showGridLinesSwitch.setEnabled(enabled);

        colorRB.setEnabled(enabled);
        temperatureRB.setEnabled(enabled);
        spectrumRB.setEnabled(enabled);

        absoluteMagnitudeRB.setEnabled(enabled);
        visualMagnitudeRB.setEnabled(enabled);
        luminosityRB.setEnabled(enabled);

        // Runs the gridlines branch of onClick. It writes back the gridline flag just loaded,
        // leaving it unchanged, and calls updateIfNeeded.
        onClick(showGridLinesSwitch);
    }
}
