/*
 * Borrows the activity's shared ChartView while resumed, shows it inside this fragment's holder in
 * graph mode, and hands it back on pause. onResume records the Julian date and installs the view;
 * onPause restores the chart bounds, graph rect and selected-object lock, returns the view, and
 * tells the activity if the date changed while graphing. Three check boxes, saved in the default
 * SharedPreferences, choose which objects fill the SkyChart graph slots: selected object, then
 * sun, then moon, with the rest up to MAX_GRAPH_OBJECTS cleared.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

public class GraphFragment extends CustomTitleFragment implements View.OnClickListener, View.OnLayoutChangeListener {
    // Constants
    private static String GRAPH_SELECTED_OBJECT_KEY = "GraphSelectedObject", GRAPH_SUN_KEY = "GraphSun",
                            GRAPH_MOON_KEY = "GraphMoon";
    /**
     * Number of graph slots written on each update; unused ones get a freshly constructed
     * SkyObjectID.
     */
    private static int MAX_GRAPH_OBJECTS = 10;
    
        // Properties
    // State info
    private double initialTime;
    /**
     * Lock state taken at install; restoreChartView sets it back only when it was true.
     */
    private boolean selectedObjectWasLocked;
    
    // ChartView stuff
    private FrameLayout chartViewHolder;
    private ChartView chartView;
    /**
     * Size and usable insets from before the chart was borrowed, used by restoreChartView to reset
     * the chart bounds.
     */
    private float oldChartWidth, oldChartHeight;
    private Rect oldChartUseableInsets;
    
    // Views
    private CheckBox selectedObjectCB, sunCB, moonCB;
    
    // Private Instance Methods
    // ChartView Methods
    private void installChartView () {
        // Read before the view is taken so the state outside graph mode is what is restored.
        this.selectedObjectWasLocked = SkyChart.getSelectedObjectLocked();
        
        this.chartView = SkySafariActivity.currentInstance.uninstallChartView();
        // Read before the view is added to the holder, so these are its sizes in the activity's
        // layout.
        this.oldChartWidth = this.chartView.getWidth();
        this.oldChartHeight = this.chartView.getHeight();
        this.oldChartUseableInsets = SkySafariActivity.currentInstance.getChartUseableInsets();
        
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Bounds are zeroed and the graph rect uses the old size until onLayoutChange supplies the
        // holder's real dimensions.
        SkyChart.setChartBounds(0, 0, 0, 0, 0, 0, 0, 0);
        SkyChart.setDrawGraph(true);
        SkyChart.setGraphRect(0, 0, chartView.getWidth(), chartView.getHeight());
        this.chartViewHolder.addView(this.chartView, params);
        
        // Keeps chart bounds and graph rect in step with the holder's layout; removed again in
        // restoreChartView.
        this.chartView.addOnLayoutChangeListener(this);
        
        this.updateGraphedObjects();
    }
    
    private void restoreChartView () {
        // The guard makes restore do nothing unless the view is still in this holder.
        if (this.chartView.getParent() == this.chartViewHolder) {
            if (this.selectedObjectWasLocked)
                SkyChart.setSelectedObjectLocked(true);
            SkyChart.setGraphRect(0, 0, 0, 0);
            SkyChart.setDrawGraph(false);
            SkyChart.setChartBounds(0, 0, this.oldChartWidth, this.oldChartHeight, this.oldChartUseableInsets.left, this.oldChartUseableInsets.top, this.oldChartUseableInsets.right, this.oldChartUseableInsets.bottom);
            
            this.chartView.removeOnLayoutChangeListener(this);
            this.chartViewHolder.removeView(this.chartView);
            SkySafariActivity.currentInstance.installChartView(this.chartView);
        }
    }
    
    private void updateGraphedObjects() {
        // The index advances only for checked boxes, so the slots are packed; e.g. with only sun
        // and moon checked, sun goes to slot 0, moon to slot 1, and slots 2 to 9 are cleared.
        int     graphObjectIndex = 0;
        SkyObjectID objectID;
        
        if (this.selectedObjectCB.isChecked()) {
                SkyChart.setGraphObjectID(graphObjectIndex, SkyChart.getSelectedObjectID());
                graphObjectIndex++;
        }
        
        if (this.sunCB.isChecked()) {
            objectID = new SkyObjectID();
            SkyObjectID.setSunSkyObjectID(objectID);
            SkyChart.setGraphObjectID(graphObjectIndex, objectID);
            graphObjectIndex++;
        }
        
        if (this.moonCB.isChecked()) {
            objectID = new SkyObjectID();
            SkyObjectID.setMoonSkyObjectID(objectID);
            SkyChart.setGraphObjectID(graphObjectIndex, objectID);
            graphObjectIndex++;
        }
        
        // Clear the remaining graph slots
        objectID = new SkyObjectID();
        // One cleared ID instance is passed for every remaining slot.
        for (; graphObjectIndex < MAX_GRAPH_OBJECTS; graphObjectIndex++)
            SkyChart.setGraphObjectID(graphObjectIndex, objectID);
        
        this.chartView.setNeedsDisplay();
    }
    
    // Public Instance Methods
    @Override
    public void onClick(View sender) {
            // Each click on any of the three boxes saves all three states and then rebuilds the
            // slots.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            editor.putBoolean(GRAPH_SELECTED_OBJECT_KEY, this.selectedObjectCB.isChecked());
            editor.putBoolean(GRAPH_SUN_KEY, this.sunCB.isChecked());
            editor.putBoolean(GRAPH_MOON_KEY, this.moonCB.isChecked());
            editor.commit();
            
            this.updateGraphedObjects();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mainView = inflater.inflate(R.layout.graph_view, container, false);
         this.installCustomTitle(this.getString(R.string.graph_tool_title));
        
        this.chartViewHolder = (FrameLayout)this.mainView.findViewById(R.id.graphView_chartViewHolder);
        
        this.selectedObjectCB = (CheckBox)this.mainView.findViewById(R.id.graphView_selectedObjectCB);
        this.sunCB = (CheckBox)this.mainView.findViewById(R.id.graphView_sunCB);
        this.moonCB = (CheckBox)this.mainView.findViewById(R.id.graphView_moonCB);
        this.selectedObjectCB.setOnClickListener(this);
        this.sunCB.setOnClickListener(this);
        this.moonCB.setOnClickListener(this);
        
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Each box defaults to checked when no saved value exists.
        this.selectedObjectCB.setChecked(preferences.getBoolean(GRAPH_SELECTED_OBJECT_KEY, true));
        this.sunCB.setChecked(preferences.getBoolean(GRAPH_SUN_KEY, true));
        this.moonCB.setChecked(preferences.getBoolean(GRAPH_MOON_KEY, true));
        
        
        // The selected-object box is labelled with that object's name, catalog name first.
        SkyObjectID objectID = SkyChart.getSelectedObjectID();
        String str = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), objectID, SkyObject.kObjectNameStyleCatalogThenCommon);
        this.selectedObjectCB.setText(str);

        return this.mainView;
    }
    
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        // Chart bounds, with zero insets, and the graph rect both follow the chart view's new
        // size.
        SkyChart.setChartBounds(0, 0, this.chartView.getWidth(), this.chartView.getHeight(), 0, 0, 0, 0);
        SkyChart.setGraphRect(0, 0, this.chartView.getWidth(), this.chartView.getHeight());
        
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        if (this.chartView.getParent() == this.chartViewHolder) {
            // Live adjust is turned off before the view goes back to the activity.
            this.chartView.setDoingLiveAdjust(false);
            
            this.restoreChartView();
            
            // Compares against the date recorded in onResume, so the activity is told only about a
            // real change.
            if (SkyChart.getJulianDate() != this.initialTime)
                SkySafariActivity.currentInstance.timeDateChanged();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // Recorded before the view is installed, as the baseline for onPause.
        this.initialTime = SkyChart.getJulianDate();
        
        this.installChartView();
        
        this.chartView.setDoingLiveAdjust(true);

    }
}
