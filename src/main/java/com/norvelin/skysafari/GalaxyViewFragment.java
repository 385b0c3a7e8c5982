/*
 * Shows a face-on and an edge-on GalaxyView of the same region and keeps the two panels on a
 * shared centre and field width. For each re-centring, the face-on view computes the new centre
 * and the fragment copies its offsets to the edge-on view before redrawing both. Auto zoom is a
 * Handler-posted runnable that calls zoom() every AUTO_ZOOM_MILLIS and scales both field widths by
 * ZOOM_PERCENT per step until the views' selectedObjectNeedsZoomOut / selectedObjectNeedsZoomIn
 * flags end it. A popup menu toggles two display flags saved in the default SharedPreferences,
 * re-centres, or resets, and field-width and layout changes refresh the field-of-view label
 * through fovChanged().
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.text.NumberFormat;

public class GalaxyViewFragment extends CustomTitleFragment implements View.OnClickListener, PopupMenu.OnMenuItemClickListener,
        View.OnLayoutChangeListener {
    // Constants
    private static final float     ZOOM_PERCENT                = 0.075f;
    /**
     * Delay between auto-zoom steps; with ZOOM_PERCENT of 0.075 each step multiplies the field
     * width by 1.075 when zooming out or 0.925 when zooming in.
     */
    private static final int       AUTO_ZOOM_MILLIS            = 10;
    /**
     * Menu item ids given to the popup in handleMoreBtn and matched again in onMenuItemClick.
     */
    private static final int       TOGGLE_SPIRAL_ARM_LABELS    = 101;
    private static final int       TOGGLE_CONSTELLATION_SECTORS    = 102;
    private static final int       CENTER_ON_SUN               = 103;
    private static final int       CENTER_ON_SELECTED_OBJECT   = 104;
    private static final int       RESET                       = 105;
    /**
     * Preference keys for the two display toggles, read in onCreateView and written in
     * onMenuItemClick.
     */
    private static final String LABEL_ARMS_KEY    = "LabelArms";
    private static final String    SHOW_SECTORS_KEY        = "ShowConstellationSectors";
    
    // Properties
    // Views
    LinearLayout viewHolder;
    /**
     * The two views are linked to each other through otherView and back to this fragment in
     * onCreateView.
     */
    GalaxyView faceOnGalaxyView, edgeOnGalaxyView;
    View         viewSeparator;
    
    Button moreBtn;
    Button autoZoomBtn;
    
    // Field of view label
    TextView fovLabel;
    
    // State
    boolean labelArms, showSectors;

    /**
     * While true, the runnable keeps calling zoom() and reposting itself.
     */
    private boolean doingAutoZoom;
    /**
     * False means the next zoom() step only chooses the direction and does not change the field
     * width.
     */
    private boolean autoZoomInited;
    private Handler autoZoomHandler;
    private Runnable autoZoomRunnable;
    /**
     * Direction picked once per auto-zoom run on its first step and kept until the run ends.
     */
    private boolean zoomingOut;
    
    /**
     * Copied to both views in onCreateView, so it must be set before the view is created.
     */
    boolean showHighlightedList;
    
    // Private Instance Methods
    // Central Button Methods
    private void centerOnGalaxy() {
        // The face-on view computes the centre; the edge-on view only takes its offsets, so both
        // panels stay aligned.
        faceOnGalaxyView.centerOnGalaxy();
        edgeOnGalaxyView.galacticCenterOffsetX = this.faceOnGalaxyView.galacticCenterOffsetX;
        edgeOnGalaxyView.galacticCenterOffsetY = this.faceOnGalaxyView.galacticCenterOffsetY;
        faceOnGalaxyView.invalidate();
        edgeOnGalaxyView.invalidate();
    }
    
    /**
     * Same pattern as centerOnGalaxy, with the face-on view choosing the selected object as the
     * centre.
     */
    private void centerOnSelectedObject () {
        faceOnGalaxyView.centerOnSelectedObject();
        edgeOnGalaxyView.galacticCenterOffsetX = this.faceOnGalaxyView.galacticCenterOffsetX;
        edgeOnGalaxyView.galacticCenterOffsetY = this.faceOnGalaxyView.galacticCenterOffsetY;
        faceOnGalaxyView.invalidate();
        edgeOnGalaxyView.invalidate();
    }
    
    /**
     * Also used as the starting position for every auto-zoom run.
     */
    private void centerOnSun () {
        faceOnGalaxyView.centerOnSun();
        edgeOnGalaxyView.galacticCenterOffsetX = this.faceOnGalaxyView.galacticCenterOffsetX;
        edgeOnGalaxyView.galacticCenterOffsetY = this.faceOnGalaxyView.galacticCenterOffsetY;
        faceOnGalaxyView.invalidate();
        edgeOnGalaxyView.invalidate();
    }
    
    private void handleMoreBtn() {
        Context context = getActivity();
        PopupMenu popupMenu = new PopupMenu(context, moreBtn);
        
        // The first two titles depend on the current state, so the item shows the action it
        // performs, e.g. "hide" while arms are labelled.
        popupMenu.getMenu().add(Menu.NONE, TOGGLE_SPIRAL_ARM_LABELS, Menu.NONE, labelArms ? context.getString(R.string.galaxyview_hidespiralarm) : context.getString(R.string.galaxyview_showspiralarms));
        popupMenu.getMenu().add(Menu.NONE, TOGGLE_CONSTELLATION_SECTORS, Menu.NONE, (showSectors) ? context.getString(R.string.galaxyview_hideconstellatiionssectors) : context.getString(R.string.galaxyview_showconstallationssectors));
        popupMenu.getMenu().add(Menu.NONE, CENTER_ON_SUN, Menu.NONE, R.string.galaxyview_centeronsun);
        popupMenu.getMenu().add(Menu.NONE, CENTER_ON_SELECTED_OBJECT, Menu.NONE, R.string.galaxyview_centeronselectedobject);
        popupMenu.getMenu().add(Menu.NONE, RESET, Menu.NONE, R.string.generic_app_reset);
        
        // Item clicks go to onMenuItemClick on this fragment.
        popupMenu.setOnMenuItemClickListener(this);
        
        popupMenu.show();
    }
    
    private void reset() {
        // Both views get the same width of 100000 so their scales match, then the centre and the
        // label are updated.
        edgeOnGalaxyView.fieldWidth = faceOnGalaxyView.fieldWidth = 100000;
        centerOnGalaxy();
        
        fovChanged();
    }
    
    // Auto Zoom Methods
    private void startAutoZoom () {
        // The guard keeps a second click from starting a second runnable chain.
        if (!doingAutoZoom) {
            centerOnSun();
            doingAutoZoom = true;
            // Makes the first step sample the direction instead of zooming.
            autoZoomInited = false;
            autoZoomHandler.postDelayed(autoZoomRunnable, AUTO_ZOOM_MILLIS);
        }
    }
    
    private void stopAutoZoom () {
        if (doingAutoZoom) {
            doingAutoZoom = false;
            // Cancels the pending step so no further zoom() call runs.
            autoZoomHandler.removeCallbacks(autoZoomRunnable);
        }
    }
    
    private void zoom () {
        if (!autoZoomInited) {
            // Zoom out if either view reports that the selected object needs it; otherwise this
            // run zooms in.
            zoomingOut = faceOnGalaxyView.selectedObjectNeedsZoomOut || edgeOnGalaxyView.selectedObjectNeedsZoomOut;
            autoZoomInited = true;
            faceOnGalaxyView.invalidate();
            edgeOnGalaxyView.invalidate();
        } else {
            if (zoomingOut) {
                // Zooming out continues while either view still flags the object and stops once
                // neither does.
                if (!faceOnGalaxyView.selectedObjectNeedsZoomOut && !edgeOnGalaxyView.selectedObjectNeedsZoomOut) {
                    // The runnable still reposts once after this step; that run sees doingAutoZoom
                    // false and ends the chain.
                    doingAutoZoom = false;
                    stopAutoZoom();
                } else {
                    // Example: a width of 100000 becomes 107500 after one step.
                    faceOnGalaxyView.fieldWidth *= (1.0 + ZOOM_PERCENT);
                    edgeOnGalaxyView.fieldWidth *= (1.0 + ZOOM_PERCENT);
                    faceOnGalaxyView.invalidate();
                    edgeOnGalaxyView.invalidate();
                    fovChanged();
                }
            } else {
                // Zooming in continues only while both views flag it; example: 100000 becomes
                // 92500 after one step.
                if (faceOnGalaxyView.selectedObjectNeedsZoomIn && edgeOnGalaxyView.selectedObjectNeedsZoomIn) {
                    faceOnGalaxyView.fieldWidth *= (1.0 - ZOOM_PERCENT);
                    edgeOnGalaxyView.fieldWidth *= (1.0 - ZOOM_PERCENT);
                    faceOnGalaxyView.invalidate();
                    edgeOnGalaxyView.invalidate();
                    fovChanged();
                } else {
                    doingAutoZoom = false;
                    stopAutoZoom();
                }
            }
        }
    }
    
    // Public Instance Methods
    public void fovChanged () {
        // Field width of the face-on view as a grouped integer, e.g. 100000 shows as "100,000" in
        // a US locale.
        String str = NumberFormat.getIntegerInstance().format(faceOnGalaxyView.getFieldWidth());
        // View width divided by the chart scale factor; a zero width before layout leaves the
        // label empty, and values above 400 pick the longer field-of-view format over the short
        // field format.
        float newVerticalFOV = mainView.getWidth() / SkySafariActivity.currentInstance.chartView.getScaleFactor();
        if (newVerticalFOV > 0) {
            if (newVerticalFOV > 400)
                str = String.format(getString(R.string.galaxyview_fieldofviewformat), str);
            else
                str = String.format(getString(R.string.galaxyview_fieldformat), str);
        } else
            str = "";
        
        fovLabel.setText(str);
    }
    
    @Override
    public void onClick(View sender) {
        if (sender == moreBtn)
            handleMoreBtn();
        else if (sender == autoZoomBtn)
            startAutoZoom();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape puts the panels side by side with a vertical separator one scaled unit wide;
        // the panels get zero width and full height.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewHolder.setOrientation(LinearLayout.HORIZONTAL);
            ViewGroup.LayoutParams params = viewSeparator.getLayoutParams();
            params.width = Math.round(1 * SkySafariActivity.currentInstance.chartView.getScaleFactor());
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            viewSeparator.setLayoutParams(params);
            
            params = faceOnGalaxyView.getLayoutParams();
            params.width = 0;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            faceOnGalaxyView.setLayoutParams(params);
            
            params = edgeOnGalaxyView.getLayoutParams();
            params.width = 0;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            edgeOnGalaxyView.setLayoutParams(params);
        } else {
            // Portrait stacks the panels with a horizontal separator one scaled unit high; the
            // panels get zero height and full width.
            viewHolder.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.LayoutParams params = viewSeparator.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = Math.round(1 * SkySafariActivity.currentInstance.chartView.getScaleFactor());
            viewSeparator.setLayoutParams(params);
            
            params = faceOnGalaxyView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = 0;
            faceOnGalaxyView.setLayoutParams(params);
            
            params = edgeOnGalaxyView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = 0;
            edgeOnGalaxyView.setLayoutParams(params);
        }
        
        // The panel size changed, so the label is recomputed.
        fovChanged();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.helpFilename = "Object Info.html#GalaxyView";
        
        this.mainView = inflater.inflate(R.layout.galaxy_view, container, false);
        
        this.installCustomTitle(getString(R.string.galaxyview_title));
        
        this.faceOnGalaxyView = (GalaxyView)this.mainView.findViewById(R.id.galaxyView_faceOnView);
        this.edgeOnGalaxyView = (GalaxyView)this.mainView.findViewById(R.id.galaxyView_edgeOnView);
        
        this.viewHolder = (LinearLayout)this.mainView.findViewById(R.id.galaxyView_viewHolder);
        this.viewSeparator = this.mainView.findViewById(R.id.galaxyView_viewSeparator);
        
        this.moreBtn = (Button)this.mainView.findViewById(R.id.galaxyView_moreBtn);
        this.autoZoomBtn = (Button)this.mainView.findViewById(R.id.galaxyView_autoZoomBtn);
        
        this.fovLabel = (TextView)this.mainView.findViewById(R.id.galaxyView_fovLabel);
        
        this.moreBtn.setOnClickListener(this);
        this.autoZoomBtn.setOnClickListener(this);
        
        // Each view is told which projection it draws.
        this.faceOnGalaxyView.setOrientation(GalaxyView.FACE_ON);
        this.edgeOnGalaxyView.setOrientation(GalaxyView.EDGE_ON);
        
        this.faceOnGalaxyView.galaxyViewFragment = this;
        this.edgeOnGalaxyView.galaxyViewFragment = this;
        
        this.faceOnGalaxyView.otherView = this.edgeOnGalaxyView;
        this.edgeOnGalaxyView.otherView = this.faceOnGalaxyView;
        
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
        this.labelArms = preferences.getBoolean(LABEL_ARMS_KEY, false);
        this.showSectors = preferences.getBoolean(SHOW_SECTORS_KEY, false);
        
        // Both views get the same highlighted-list flag that was set on this fragment.
        this.faceOnGalaxyView.showHighlightedList = this.edgeOnGalaxyView.showHighlightedList = this.showHighlightedList;
        
        autoZoomHandler = new Handler();
        // Reposts itself every AUTO_ZOOM_MILLIS only while doingAutoZoom is set.
        autoZoomRunnable = new Runnable() {
            @Override
            public void run() {
                if (doingAutoZoom) {
                    zoom();
                    autoZoomHandler.postDelayed(autoZoomRunnable, AUTO_ZOOM_MILLIS);
                }
            }
        };
        
        // Applies the layout for the current orientation right away, using the same code as later
        // orientation changes.
        onConfigurationChanged(getResources().getConfiguration());
        
        // Reruns fovChanged after each layout, covering the zero width the view has at creation.
        this.mainView.addOnLayoutChangeListener(this);
        
        // Sets the starting field width of 100000 and centres on the galaxy.
        reset();
        
        return this.mainView;
    }
    
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        fovChanged();
    }
    
    @Override
    public void onDestroyView() {
        // Ends any auto-zoom run so no queued step touches views that are being torn down.
        doingAutoZoom = false;
        if (autoZoomHandler != null)
            autoZoomHandler.removeCallbacks(autoZoomRunnable);
        super.onDestroyView();
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case TOGGLE_SPIRAL_ARM_LABELS:
                this.labelArms = !this.labelArms;
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance).edit();
                editor.putBoolean(LABEL_ARMS_KEY, this.labelArms);
                // commit writes the toggle to disk synchronously before the redraw.
                editor.commit();
                // Only the face-on view is redrawn for this toggle.
                this.faceOnGalaxyView.invalidate();
                break;
                
            case TOGGLE_CONSTELLATION_SECTORS:
                this.showSectors = !this.showSectors;
                editor = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance).edit();
                editor.putBoolean(SHOW_SECTORS_KEY, this.showSectors);
                editor.commit();
                this.faceOnGalaxyView.invalidate();
                break;
                
            case CENTER_ON_SUN:
                centerOnSun();
                break;
                
            case CENTER_ON_SELECTED_OBJECT:
                centerOnSelectedObject();
                break;
                
            case RESET:
                reset();
                break;
        }
        // Returns false for every item, including handled ones.
        return false;
    }
}
