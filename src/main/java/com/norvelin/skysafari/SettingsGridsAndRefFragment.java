/*
 * Builds the settings screen that controls which coordinate grids, reference lines, tick marks,
 * poles and markers the sky chart draws. onCreateView inflates the layout, looks up every control
 * and registers this fragment as the single click listener for all of them. onResume copies the
 * current SkyChart drawing flags into the controls, and onClick writes each clicked control's
 * state straight back to SkyChart, so the fragment keeps no drawing state of its own. onCreateView
 * must run before onResume or onClick, because those methods use the control fields it assigns.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.google.android.material.materialswitch.MaterialSwitch;

public class SettingsGridsAndRefFragment extends CustomTitleFragment implements Constants, View.OnClickListener
{
    /**
     * Re-read from SkySafariActivity.currentInstance on every resume.
     */
    private Settings settings;

    /**
     * Master grid switch: its checked state decides, through enableButtons, whether the four
     * coordinate radio buttons can be changed.
     */
    private MaterialSwitch showGridSwitch;

    /**
     * Choose which single coordinate system the grid uses; onClick sets the clicked one true and
     * the other three false in SkyChart.
     */
    private RadioButton withHorizonCoordsRB;
    private RadioButton withEquatorialCoordsRB;
    private RadioButton withEclipticCoordsRB;
    private RadioButton withGalacticCoordsRB;

    /**
     * The line, tick, pole and marker switches below each map one-to-one onto a single SkyChart
     * draw flag.
     */
    private MaterialSwitch showCelestialEquatorSwitch;
    private MaterialSwitch showGalacticEquatorSwitch;
    private MaterialSwitch showEclipticPathSwitch;
    private MaterialSwitch showMeridianLineSwitch;

    private MaterialSwitch showCelestialEquatorTicksSwitch;
    private MaterialSwitch showEclipticTicksSwitch;
    private MaterialSwitch showMeridianTicksSwitch;

    private MaterialSwitch showCelestialPolesSwitch;
    private MaterialSwitch showGalacticPolesSwitch;
    private MaterialSwitch showEclipticPolesSwitch;
    private MaterialSwitch showZenithAndNadirSwitch;

    private MaterialSwitch showEquinoxMarkersSwitch;
    private MaterialSwitch showSolsticeMarkersSwitch;

    // ---------------------------------------------------------------

    private void enableButtons()
    {
        // The radio buttons keep their checked state while disabled, so the chosen system still
        // shows even when grids are off.
        boolean enableLabelCB = showGridSwitch.isChecked();

        withHorizonCoordsRB.setEnabled(enableLabelCB);
        withEquatorialCoordsRB.setEnabled(enableLabelCB);
        withEclipticCoordsRB.setEnabled(enableLabelCB);
        withGalacticCoordsRB.setEnabled(enableLabelCB);
    }

    // ---------------------------------------------------------------

    @Override
    public void onClick(View v)
    {
        // Dispatch is by identity against the stored controls; a click from any other view matches
        // no branch and does nothing.
        if (v == showGridSwitch)
        {
            // enableButtons runs here as well as in onResume so the radio buttons grey out or come
            // back at once, without waiting for the next resume.
            SkyChart.setDrawGrids(showGridSwitch.isChecked());
            SettingsMainFragment.updateIfNeeded();
            enableButtons();
        }
        else if ((v == withHorizonCoordsRB) || (v == withEquatorialCoordsRB) || (v == withEclipticCoordsRB) || (v == withGalacticCoordsRB))
        {
            // Worked case: clicking the equatorial button sends false, true, false, false in that
            // order, so this path leaves exactly one grid system flagged.
            SkyChart.setDrawHorizonGrid(v == withHorizonCoordsRB);
            SkyChart.setDrawEquatorialGrid(v == withEquatorialCoordsRB);
            SkyChart.setDrawEclipticGrid(v == withEclipticCoordsRB);
            SkyChart.setDrawGalacticGrid(v == withGalacticCoordsRB);

            // Only the grid branches call updateIfNeeded; the line, tick, pole and marker branches
            // below only set their SkyChart flag.
            SettingsMainFragment.updateIfNeeded();
        }
        else if (v == showCelestialEquatorSwitch)
        {
            SkyChart.setDrawCelestialEquator(showCelestialEquatorSwitch.isChecked());
        }
        else if (v == showGalacticEquatorSwitch)
        {
            SkyChart.setDrawGalacticEquator(showGalacticEquatorSwitch.isChecked());
        }
        else if (v == showEclipticPathSwitch)
        {
            SkyChart.setDrawEclipticLine(showEclipticPathSwitch.isChecked());
        }
        else if (v == showMeridianLineSwitch)
        {
            SkyChart.setDrawMeridianLine(showMeridianLineSwitch.isChecked());
        }
        else if (v == showCelestialPolesSwitch)
        {
            SkyChart.setDrawCelestialPoles(showCelestialPolesSwitch.isChecked());
        }
        else if (v == showGalacticPolesSwitch)
        {
            SkyChart.setDrawGalacticPoles(showGalacticPolesSwitch.isChecked());
        }
        else if (v == showEclipticPolesSwitch)
        {
            SkyChart.setDrawEclipticPoles(showEclipticPolesSwitch.isChecked());
        }
        else if (v == showZenithAndNadirSwitch)
        {
            SkyChart.setDrawZenithNadir(showZenithAndNadirSwitch.isChecked());
        }
        else if (v == showCelestialEquatorTicksSwitch)
        {
            SkyChart.setDrawCelestialEquatorTicks(showCelestialEquatorTicksSwitch.isChecked());
        }
        else if (v == showEclipticTicksSwitch)
        {
            SkyChart.setDrawEclipticTicks(showEclipticTicksSwitch.isChecked());
        }
        else if (v == showMeridianTicksSwitch)
        {
            SkyChart.setDrawMeridianTicks(showMeridianTicksSwitch.isChecked());
        }
        else if (v == showEquinoxMarkersSwitch)
        {
            SkyChart.setDrawEquinoxMarkers(showEquinoxMarkersSwitch.isChecked());
        }
        else if (v == showSolsticeMarkersSwitch)
        {
            SkyChart.setDrawSolsticeMarkers(showSolsticeMarkersSwitch.isChecked());
        }
    }

    // ---------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // helpFilename and mainView are not declared here, so they are fields of the base class,
        // which reads them.
        helpFilename = "Grids & Reference.html";
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        mainView = inflater.inflate(R.layout.settings_gridsandreference, container, false);

        installCustomTitle(getString(R.string.setgrid_title));

        showGridSwitch               =  mainView.findViewById(R.id.settingsGridsAndReference_showGrid);

        withHorizonCoordsRB          = (RadioButton)mainView.findViewById(R.id.settingsGridsAndReference_withHorizonCoords);
        withEquatorialCoordsRB       = (RadioButton)mainView.findViewById(R.id.settingsGridsAndReference_withEquatorialCoords);
        withEclipticCoordsRB         = (RadioButton)mainView.findViewById(R.id.settingsGridsAndReference_withEclipticCoords);
        withGalacticCoordsRB         = (RadioButton)mainView.findViewById(R.id.settingsGridsAndReference_withGalacticCoords);

        showCelestialEquatorSwitch   =  mainView.findViewById(R.id.settingsGridsAndReference_showCelestialEquator);
        showGalacticEquatorSwitch    =  mainView.findViewById(R.id.settingsGridsAndReference_showGalacticEquator);
        showEclipticPathSwitch       =  mainView.findViewById(R.id.settingsGridsAndReference_showEclipticPath);
        showMeridianLineSwitch       =  mainView.findViewById(R.id.settingsGridsAndReference_showMeridianLine);

        showCelestialEquatorTicksSwitch = mainView.findViewById(R.id.settingsGridsAndReference_showCelestialEquatorTicks);
        showEclipticTicksSwitch         = mainView.findViewById(R.id.settingsGridsAndReference_showEclipticTicks);
        showMeridianTicksSwitch         = mainView.findViewById(R.id.settingsGridsAndReference_showMeridianTicks);

        showCelestialPolesSwitch     =  mainView.findViewById(R.id.settingsGridsAndReference_showCelestialPoles);
        showGalacticPolesSwitch      =  mainView.findViewById(R.id.settingsGridsAndReference_showGalacticPoles);
        showEclipticPolesSwitch      =  mainView.findViewById(R.id.settingsGridsAndReference_showEclipticPoles);
        showZenithAndNadirSwitch     =  mainView.findViewById(R.id.settingsGridsAndReference_showZenithAndNadir);

        showEquinoxMarkersSwitch     = mainView.findViewById(R.id.settingsGridsAndReference_showEquinoxMarkers);
        showSolsticeMarkersSwitch    = mainView.findViewById(R.id.settingsGridsAndReference_showSolsticeMarkers);

        // The meridian line can't be changed while in orbit mode.
        if (SkyChart.inOrbitMode())
        {
            // The switches still get a listener and still show their SkyChart state in onResume;
            // they just cannot be toggled.
            showMeridianLineSwitch.setEnabled(false);
            showMeridianTicksSwitch.setEnabled(false);
        }

        // Each of the eighteen controls routes to the same onClick, which tells them apart by
        // reference.
        showGridSwitch.setOnClickListener(this);
        withHorizonCoordsRB.setOnClickListener(this);
        withEquatorialCoordsRB.setOnClickListener(this);
        withEclipticCoordsRB.setOnClickListener(this);
        withGalacticCoordsRB.setOnClickListener(this);
        showCelestialEquatorSwitch.setOnClickListener(this);
        showGalacticEquatorSwitch.setOnClickListener(this);
        showEclipticPathSwitch.setOnClickListener(this);
        showMeridianLineSwitch.setOnClickListener(this);
        showCelestialEquatorTicksSwitch.setOnClickListener(this);
        showEclipticTicksSwitch.setOnClickListener(this);
        showMeridianTicksSwitch.setOnClickListener(this);
        showEquinoxMarkersSwitch.setOnClickListener(this);
        showSolsticeMarkersSwitch.setOnClickListener(this);
        showCelestialPolesSwitch.setOnClickListener(this);
        showGalacticPolesSwitch.setOnClickListener(this);
        showEclipticPolesSwitch.setOnClickListener(this);
        showZenithAndNadirSwitch.setOnClickListener(this);

        // Outside the pro build only the horizon and equatorial choices remain visible, though
        // onResume still sets the checked state of the hidden two.
        if (!SkySafariApp.SKY_SAFARI_PRO)
        {
            withEclipticCoordsRB.setVisibility(View.GONE);
            withGalacticCoordsRB.setVisibility(View.GONE);
        }

        return mainView;
    }

    // ---------------------------------------------------------------

    @Override
    public void onPause()
    {
        // Nothing to save here, because every click has already been written to SkyChart.
        super.onPause();
    }

    // ---------------------------------------------------------------

    @Override
    public void onResume()
    {
        super.onResume();

        settings = SkySafariActivity.currentInstance.settings;

        // Re-reading SkyChart on each resume shows changes made elsewhere while this screen was
        // paused; setChecked does not fire the click listener, so none of this is written back.
        showGridSwitch.setChecked(SkyChart.getDrawGrids());

        withHorizonCoordsRB.setChecked(SkyChart.getDrawHorizonGrid());
        withEquatorialCoordsRB.setChecked(SkyChart.getDrawEquatorialGrid());
        withEclipticCoordsRB.setChecked(SkyChart.getDrawEclipticGrid());
        withGalacticCoordsRB.setChecked(SkyChart.getDrawGalacticGrid());

        showCelestialEquatorSwitch.setChecked(SkyChart.getDrawCelestialEquator());
        showGalacticEquatorSwitch.setChecked(SkyChart.getDrawGalacticEquator());
        showEclipticPathSwitch.setChecked(SkyChart.getDrawEclipticLine());
        showMeridianLineSwitch.setChecked(SkyChart.getDrawMeridianLine());

        showCelestialEquatorTicksSwitch.setChecked(SkyChart.getDrawCelestialEquatorTicks());
        showEclipticTicksSwitch.setChecked(SkyChart.getDrawEclipticTicks());
        showMeridianTicksSwitch.setChecked(SkyChart.getDrawMeridianTicks());

        showEquinoxMarkersSwitch.setChecked(SkyChart.getDrawEquinoxMarkers());
        showSolsticeMarkersSwitch.setChecked(SkyChart.getDrawSolsticeMarkers());

        showCelestialPolesSwitch.setChecked(SkyChart.getDrawCelestialPoles());
        showGalacticPolesSwitch.setChecked(SkyChart.getDrawGalacticPoles());
        showEclipticPolesSwitch.setChecked(SkyChart.getDrawEclipticPoles());
        showZenithAndNadirSwitch.setChecked(SkyChart.getDrawZenithNadir());

        // Must follow the setChecked on showGridSwitch, since enableButtons reads that switch's
        // state.
        enableButtons();
    }
}
