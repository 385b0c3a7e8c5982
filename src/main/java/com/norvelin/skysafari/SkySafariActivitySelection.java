/*
 * Builds and runs the menus shown for the object selected on the sky chart. A radial circle menu
 * is built from a list of drawable ids. Edition flags, a preference and audio state decide which
 * ids go in, and a tapped index is later looked up in the same list to choose the activity action.
 * So the list order and the buttons passed to the menu must stay in step. The circle menu is
 * centred on the selection marker after layout and is hidden after any button click. Two popup
 * menus are inflated from layouts; each uses one click listener that dispatches by view identity
 * and dismisses the popup, and each is anchored above a view by a negative vertical offset. The
 * menu-building methods reach the activity through the reference stored by onCreate, so onCreate
 * must run first.
 */
package com.norvelin.skysafari;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ramotion.circlemenu.CircleMenuView;
import com.norvelin.skysafari.scparse.ImagingSchedule;
import com.norvelin.skysafari.scparse.SkyObjectHashMap;

import java.util.ArrayList;

// Adds methods to SkySafariActivity that have to do with a selection.
// SkySafariActivity will call these.
public class SkySafariActivitySelection implements SkySafariActivityExtension {

    /**
     * Host activity, set by onCreate and null until then.
     */
    private SkySafariActivity skySafariActivity;
    /**
     * True from showOnScreenSelectionMenu until hideOnScreenSelectionMenu;
     * positionOnScreenSelectionMenu does nothing while it is false.
     */
    private boolean onScreenSelectionMenuShowing;
    /**
     * Drawable ids of the circle menu buttons in display order, rebuilt on every show; the click
     * listener reads the tapped index from here, so it must match the list given to setButtons.
     */
    private ArrayList<Integer> onScreenSelectionMenuBtnIds;
    /**
     * Found lazily in the current activity instance on first show and then cached; stays null if
     * the layout has no such view, which each method checks before use.
     */
    private CircleMenuView onScreenSelectionMenu;


    /**
     * Stores the activity used by the menu-building methods.
     */
    public void onCreate( SkySafariActivity activity) {

        skySafariActivity = activity;
    }

    // tints the circle menu buttons with the current theme colours
    public void adjustOnScreenSelectionMenuColor() {

        if ( onScreenSelectionMenu != null ) {

            // Colours are read from the current theme on each call, so calling again after a theme
            // change re-tints the buttons.
            int kIconColor = Utility.colorFromAttr(R.attr.colorCustomIconPrimary);
            int kBgColor = Utility.colorFromAttr(R.attr.colorCustomSurfaceElevatedHigh);
            ColorStateList fabIconTint = ColorStateList.valueOf(kIconColor);
            ColorStateList fabBgTint = ColorStateList.valueOf(kBgColor);

            int menuChildrenCount = onScreenSelectionMenu.getChildCount();

            // skip over the menu button, hence starting at 1
            for( int i=1; i<menuChildrenCount; i++ ) {

                View childView = onScreenSelectionMenu.getChildAt(i);
                // Only FloatingActionButton children are tinted; any other child view is left as
                // it is.
                if( childView instanceof FloatingActionButton ) {

                    FloatingActionButton circleMenuBtn = (FloatingActionButton) childView;
                    circleMenuBtn.setBackgroundTintList(fabBgTint);
                    // SRC_IN draws the tint colour only where the background has alpha, so the
                    // button keeps its shape but takes the theme colour.
                    circleMenuBtn.setBackgroundTintMode(PorterDuff.Mode.SRC_IN);
                    circleMenuBtn.setImageTintList(fabIconTint);
                }
            }
        }
    }

    public void hideOnScreenSelectionMenu() {

        // No-op if the menu view was never found.
        if ( onScreenSelectionMenu != null ) {

            // close with no animation
            onScreenSelectionMenu.close(false);
            // Clearing the flag stops later positioning calls from moving a hidden menu.
            onScreenSelectionMenuShowing = false;
            onScreenSelectionMenu.setVisibility(View.INVISIBLE);
        }
    }

    // centres the circle menu on the selection marker
    public void positionOnScreenSelectionMenu() {

        // Skipped before the menu is shown and after it is hidden.
        if ( onScreenSelectionMenu != null && onScreenSelectionMenuShowing ) {

            ViewParent parentView = onScreenSelectionMenu.getParent();
            if( parentView instanceof ViewGroup ) {

                float x = SkyChart.getSelectionMarkerH();
                float y = SkyChart.getSelectionMarkerV();

                ViewGroup parentViewGroup = (ViewGroup)parentView;
                // Casts assume the parent is laid out in a FrameLayout and the menu in a
                // RelativeLayout; the parent's margins are subtracted to move the marker position
                // into the parent's coordinates.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)parentViewGroup.getLayoutParams();
                int leftMarginToAlign = lp.leftMargin;
                int topMarginToAlign = lp.topMargin;

                // Half the measured size is subtracted so the menu's centre lands on the marker:
                // marker at (500, 800), parent margins (20, 100) and a 300 by 300 menu give left
                // 500-20-150 = 330 and top 800-100-150 = 550.
                int finalTop = (int)y - topMarginToAlign - onScreenSelectionMenu.getMeasuredHeight() / 2;
                int finalLeft = (int)x - leftMarginToAlign - onScreenSelectionMenu.getMeasuredWidth() / 2;

                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) onScreenSelectionMenu.getLayoutParams();
                // Placement is done only through left and top margins; right and bottom are
                // zeroed.
                rlp.setMargins(finalLeft, finalTop, 0, 0);
                onScreenSelectionMenu.setLayoutParams(rlp);
            }
        }
    }

    public void showOnScreenSelectionMenu() {

        // Feature flag; when off, nothing is looked up or changed.
        if( !SkySafariApp.DOES_ON_SCREEN_SELECTION_MENU )
            return;

        if( onScreenSelectionMenu == null )
            onScreenSelectionMenu = (CircleMenuView) SkySafariActivity.currentInstance.findViewById(R.id.onScreenSelectionMenu);

        if( onScreenSelectionMenu == null )
            return;

        // A new list on each show, so buttons from a previous selection never carry over.
        onScreenSelectionMenuBtnIds = new ArrayList<Integer>();

        if( SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO ) {

            // show object info
            if( !PreferenceManager.getDefaultSharedPreferences(skySafariActivity).getBoolean(Constants.DISPLAY_ONSCREEN_INFO_BUTTON_KEY, true) ) {

                onScreenSelectionMenuBtnIds.add(R.drawable.information_circle_default);
            }

            // center object
            onScreenSelectionMenuBtnIds.add(R.drawable.center_outline);
            // orbit object
            onScreenSelectionMenuBtnIds.add(R.drawable.orbit_rocket_default);
            // add to observing list
            onScreenSelectionMenuBtnIds.add(R.drawable.add_to_list);
            // create new observation
            onScreenSelectionMenuBtnIds.add(R.drawable.create_observation);
            // show observations for selected object
            onScreenSelectionMenuBtnIds.add(R.drawable.check_list_default);
            // measure from selected object
            onScreenSelectionMenuBtnIds.add(R.drawable.measure);

        } else {

            // center object
            onScreenSelectionMenuBtnIds.add(R.drawable.center_outline);
            // orbit object
            onScreenSelectionMenuBtnIds.add(R.drawable.orbit_rocket_default);
            // show in galaxy view
            onScreenSelectionMenuBtnIds.add(R.drawable.galaxy_default);
            // pronounce object
            if( SkySafariAudio.getInstance().hasPronunciationForCurrentObject() )
                onScreenSelectionMenuBtnIds.add(R.drawable.btn_pronounce);
        }

        // The audio button always goes last. The mute icon is used when the tour now playing
        // belongs to this object; otherwise the speaker icon is shown, and audio for some other
        // object is stopped first.
        if( SkySafariAudio.getInstance().hasAudioTourForCurrentObject() ) {

            SkyObjectID currentObjID = SkyChart.getSelectedObjectID();
            boolean skyAudioIsForCurrentSelection = SkySafariAudio.getInstance().isCurrentAudioForObject(currentObjID);

            if( skyAudioIsForCurrentSelection && SkySafariAudio.getInstance().isAudioTourPlaying() ) {

                onScreenSelectionMenuBtnIds.add(R.drawable.volume_mute_02_default);
            } else {

                if( !skyAudioIsForCurrentSelection )
                    SkySafariAudio.getInstance().stopAudio();

                onScreenSelectionMenuBtnIds.add(R.drawable.volume_high_default);
            }
        }

        // One background colour per button, all the same theme colour; the list length must match
        // the id list.
        ArrayList<Integer> selectionMenuBgColors = new ArrayList<Integer>();
        for ( int i=0; i<onScreenSelectionMenuBtnIds.size(); i++ ) {
            selectionMenuBgColors.add( Utility.colorResFromAttr(R.attr.colorCustomSurfaceElevatedHigh) );
        }

        float scale = skySafariActivity.getResources().getDisplayMetrics().density;
        // 48 density-independent pixels converted to pixels, e.g. density 2.0 gives 96 px.
        int kBtnSize = (int) (scale * 48.0f);
        onScreenSelectionMenu.setButtonSize(kBtnSize);

        onScreenSelectionMenu.setButtons( SkySafariActivity.currentInstance, onScreenSelectionMenuBtnIds, selectionMenuBgColors );

        final int btnCount = onScreenSelectionMenuBtnIds.size();
        // Buttons fan out from 359 toward an end angle that moves back 40 degrees for each extra
        // button: 7 buttons give 360-6*40 = 120, 3 buttons give 280, and 1 button gives 360.
        onScreenSelectionMenu.setStartAngle(359);
        onScreenSelectionMenu.setEndAngle(360 - (btnCount-1)*40 );
        onScreenSelectionMenu.setEventListener(new CircleMenuView.EventListener() {

            // The index is looked up in the current id list, so each action follows the icon
            // rather than the position. Both audio icons lead to playAudioTour, which handles play
            // and stop.
            public void onButtonClickAnimationEnd(@NonNull CircleMenuView view, int index) {

                int btnId = onScreenSelectionMenuBtnIds.get(index);
                if( btnId == R.drawable.information_circle_default ) {
                    skySafariActivity.showObjectInfo();
                } else if( btnId == R.drawable.center_outline) {
                    skySafariActivity.centerSelectedObject();
                } else if( btnId == R.drawable.orbit_rocket_default) {
                    skySafariActivity.orbitModeTapped();
                } else if( btnId == R.drawable.add_to_list) {
                    skySafariActivity.addToObservingList();
                } else if( btnId == R.drawable.check_list_default ) {
                    skySafariActivity.showObservationsForSelectedObject();
                } else if( btnId == R.drawable.create_observation) {
                    skySafariActivity.createNewObservation();
                } else if( btnId == R.drawable.measure ) {
                    skySafariActivity.toggleMeasureFrom();
                } else if( btnId == R.drawable.galaxy_default ) {
                    skySafariActivity.showInGalaxyView();
                } else if( btnId == R.drawable.btn_pronounce ) {
                    skySafariActivity.pronounceObject();
                } else if( btnId == R.drawable.volume_high_default || btnId == R.drawable.volume_mute_02_default ) {
                    skySafariActivity.playAudioTour();
                }

                // Every click ends by closing the menu without animation and clearing the showing
                // flag.
                hideOnScreenSelectionMenu();
            }

            // Keeps the central menu button hidden once the menu has closed, so only the fan
            // buttons are ever seen.
            public void onMenuCloseAnimationEnd(@NonNull CircleMenuView view) {
                onScreenSelectionMenu.hideMenuButton();
            }
        });

        // Runs after setButtons so the newly set buttons get the theme tint.
        adjustOnScreenSelectionMenuColor();

        // Haptic tick on the chart view as the menu appears.
        skySafariActivity.chartView.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);

        // Set before posting because positionOnScreenSelectionMenu, called inside the post,
        // returns early unless this is true.
        onScreenSelectionMenuShowing = true;

        // position and open the menu once the view has been laid out
        onScreenSelectionMenu.post(() -> {

            // Positioning needs the measured size, which is why it waits for the posted run
            // instead of running here.
            positionOnScreenSelectionMenu();
            onScreenSelectionMenu.setVisibility(View.VISIBLE);
            onScreenSelectionMenu.open(true);
            onScreenSelectionMenu.hideMenuButton();
        } );
    }

    void showSelectionMenu() {

        // If hideFragments reports true, this call only closes those fragments and no menu opens.
        if( skySafariActivity.hideFragments() )
            return;

        skySafariActivity.hideMainMenu();

        // Dismissing the popup notifies the activity through its dismiss listener.
        final PopupWindow pw = new SSPopupWindow(skySafariActivity);
        pw.setOnDismissListener(skySafariActivity);
        LayoutInflater inflater = (LayoutInflater) skySafariActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent; its size comes from the measure call further down.
        View menuView = inflater.inflate(R.layout.origin_selection_menu, null);
        SSTextView selectionName = (SSTextView)menuView.findViewById(R.id.objectinfo_menu_objectname);
        ImageView closeBtn = (ImageView) menuView.findViewById(R.id.objectinfo_menu_closebtn);
        SecondarySettingsView objectInfoBtn = (SecondarySettingsView)menuView.findViewById(R.id.objectinfo_menu_objectinfo);
        SecondarySettingsView centerObjBtn = (SecondarySettingsView)menuView.findViewById(R.id.objectinfo_menu_centerobject);
        SecondarySettingsView addToImagingScheduleBtn = (SecondarySettingsView)menuView.findViewById(R.id.objectinfo_menu_addtoschedule);

        // The title repeats the text of the selection name button.
        selectionName.setText(skySafariActivity.selectionNameInfoButton.getText().toString());

        View.OnClickListener menuListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Taps on the name label or the close button match no branch and only dismiss the
                // popup.
                if ( view == objectInfoBtn ) {
                    skySafariActivity.showObjectInfo();
                } else if( view == centerObjBtn ) {
                    // Slews the telescope to the selection; this button is only enabled while a
                    // telescope is open.
                    SkySafariActivity.scopeControl.slewScope();
                } else if( view == addToImagingScheduleBtn ) {

                    // With no schedule for tonight, nothing is added but the popup is still
                    // dismissed.
                    ImagingSchedule schedule = ImagingScheduleFragment.imagingScheduleForTonightView();
                    if( schedule != null ) {

                        SkyObjectID srcObjId = SkyChart.getSelectedObjectID();
                        SkyObjectHashMap skyObj = SkyObjectHashMap.createWithSkyObjectID( srcObjId );
                        schedule.addSkyObject( skyObj, true );
                    }
                }

                pw.dismiss();
            }
        };

        selectionName.setOnClickListener(menuListener);
        closeBtn.setOnClickListener(menuListener);
        objectInfoBtn.setOnClickListener(menuListener);
        centerObjBtn.setOnClickListener(menuListener);
        addToImagingScheduleBtn.setOnClickListener(menuListener);

        centerObjBtn.setEnabled( Telescope.isTelescopeOpen() );

        pw.setContentView(menuView);
        pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setFocusable(true);
        pw.setBackgroundDrawable( skySafariActivity.getResources().getDrawable(R.drawable.rounded_corner_main_menu_sub,skySafariActivity.getTheme()) );
        skySafariActivity.adjustViewVisibilityForMenu(0.0f);
        // measure(0,0) passes UNSPECIFIED specs, so the view reports its natural height for the
        // offset below.
        menuView.measure(0,0);
        int menuHeight = menuView.getMeasuredHeight();

        // place the menu above the object info container if there is one
        LinearLayout objectInfoFragment = skySafariActivity.mainContentView.findViewById(R.id.origin_objectInfo_containerView);
        // showAsDropDown places the popup below its anchor, so a negative offset of popup height
        // plus anchor height lifts the popup's bottom to the anchor's top: a 400 px menu over a
        // 120 px container gives an offset of -520.
        if( objectInfoFragment != null ) {

            menuHeight += objectInfoFragment.getMeasuredHeight();
            pw.showAsDropDown(objectInfoFragment, 0, -menuHeight, Gravity.TOP);
        } else {

        // otherwise above the selection name button
        menuHeight += skySafariActivity.selectionNameInfoButton.getMeasuredHeight();
        pw.showAsDropDown( skySafariActivity.selectionNameInfoButton, 0, -menuHeight, Gravity.TOP );
        }
    }

    /**
     * Has no toggle state; each call opens a fresh popup.
     */
    void toggleSelectionMenu() {

        showSelectionMenu();
    }

    public void showSelectionMenuMore() {

        // As with the other popup, open fragments are closed instead of showing the menu.
        if( skySafariActivity.hideFragments() )
            return;

        skySafariActivity.hideMainMenu();

        final PopupWindow pw = new SSPopupWindow(skySafariActivity);
        pw.setOnDismissListener(skySafariActivity);
        LayoutInflater inflater = (LayoutInflater) skySafariActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        View menuView = inflater.inflate(R.layout.selection_menu, null);
        final Button infoButton = (Button) menuView.findViewById(R.id.selectionMenu_infoBtn),
                     centerBtn = (Button) menuView.findViewById(R.id.selectionMenu_centerBtn),
                         graphBtn = (Button) menuView.findViewById(R.id.selectionMenu_graphBtn),
                          orbitBtn = (Button) menuView.findViewById(R.id.selectionMenu_orbitBtn),
                  galaxyViewButton = (Button) menuView.findViewById(R.id.selectionMenu_galaxyViewBtn),
            pronounceBtn = (Button) menuView.findViewById(R.id.selectionMenu_pronounceBtn),
            audioTourBtn = (Button) menuView.findViewById(R.id.selectionMenu_audioTourBtn),
            measureFromBtn = (Button) menuView.findViewById(R.id.selectionMenu_measureFromBtn);
        View separatorView = menuView.findViewById(R.id.selectionMenu_separator);
        Button addToObservingListBtn = (Button) menuView.findViewById(R.id.selectionMenu_addToObservingListBtn),
                createNewObservationBtn = (Button) menuView.findViewById(R.id.selectionMenu_createNewObservationBtn),
                showObservationsBtn = (Button) menuView.findViewById(R.id.selectionMenu_showObservationsBtn),
            gotoBtn = (Button) menuView.findViewById(R.id.selectionMenu_ScopeBtn);

        // The label reads "locate" while the compass is on and "center" otherwise; both lead to
        // centerSelectedObject.
        centerBtn.setText(skySafariActivity.compassOn ? skySafariActivity.getString(R.string.skysafari_locateObject) : skySafariActivity.getString(R.string.skysafari_centerObject));

        // Visible by default; the Plus and Pro check below can hide it again.
        orbitBtn.setVisibility(View.VISIBLE);
        SkyObjectID currentObjID = SkyChart.getSelectedObjectID();
        // The mute icon is shown only when the playing tour is for this object. Any audio for a
        // different object is stopped as soon as the menu opens.
        boolean skyAudioIsForCurrentSelection = SkySafariAudio.getInstance().isCurrentAudioForObject(currentObjID);
        if( skyAudioIsForCurrentSelection ) {
            if( SkySafariAudio.getInstance().isAudioTourPlaying() ) {
                audioTourBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.volume_mute_02_default, 0, 0, 0);
            }
        } else {
            SkySafariAudio.getInstance().stopAudio();
        }

        // Lite and SkyPortal builds hide the graph, measure, observing and telescope buttons along
        // with the separator.
        if( SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL ) {
            graphBtn.setVisibility(View.GONE);
            measureFromBtn.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);
            addToObservingListBtn.setVisibility( View.GONE );
            createNewObservationBtn.setVisibility( View.GONE );
            showObservationsBtn.setVisibility( View.GONE );
            gotoBtn.setVisibility( View.GONE );
        }
        // SkySafari Plus/Pro .. show the orbit toggle button option in the selection menu ONLY IF telescope isn't connected
        if( (SkySafariApp.SKY_SAFARI_PLUS) || (SkySafariApp.SKY_SAFARI_PRO) ) {

            // Orbit and GoTo are mutually exclusive: orbit shows without a telescope, GoTo with
            // one.
            orbitBtn.setVisibility( (Telescope.isTelescopeOpen()==false) ? View.VISIBLE : View.GONE );
            gotoBtn.setVisibility( Telescope.isTelescopeOpen() ? View.VISIBLE : View.GONE );
        }
        // The label reflects whether measuring from the selected object is already on, so the same
        // button starts and cancels it.
        measureFromBtn.setText( SkyChart.measureFromSelectedObject() ?
                                    skySafariActivity.getString(R.string.skysafari_cancelMeasureFrom) : skySafariActivity.getString(R.string.skysafari_measureFrom) );

        View.OnClickListener menuListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if ( view == infoButton ) {
                    skySafariActivity.showObjectInfo();
                } else if( view == centerBtn ) {
                    skySafariActivity.centerSelectedObject();
                } else if( view == graphBtn ) {
                    skySafariActivity.showGraph();
                } else if( view == orbitBtn ) {
                    skySafariActivity.orbitModeTapped();
                } else if( view == gotoBtn ) {
                    // GoTo is ignored when no scope control controller exists.
                    if( skySafariActivity.scopeControlViewController != null )
                        skySafariActivity.scopeControlViewController.goToTouched();
                } else if( view == measureFromBtn ) {
                    skySafariActivity.toggleMeasureFrom();
                } else if( view == galaxyViewButton ) {
                    skySafariActivity.showInGalaxyView();
                } else if( view == pronounceBtn ) {
                    skySafariActivity.pronounceObject();
                } else if( view == audioTourBtn ) {
                    skySafariActivity.playAudioTour();
                } else if( view == addToObservingListBtn ) {
                    skySafariActivity.addToObservingList();
                } else if( view == createNewObservationBtn ) {
                    skySafariActivity.createNewObservation();
                } else if( view == showObservationsBtn ) {
                    skySafariActivity.showObservationsForSelectedObject();
                } else {
                    skySafariActivity.notImplemented();
                }

                pw.dismiss();
            }
        };

        infoButton.setOnClickListener(menuListener);
        centerBtn.setOnClickListener(menuListener);
        graphBtn.setOnClickListener(menuListener);
        orbitBtn.setOnClickListener(menuListener);
        galaxyViewButton.setOnClickListener(menuListener);
        pronounceBtn.setOnClickListener(menuListener);
        audioTourBtn.setOnClickListener(menuListener);
        measureFromBtn.setOnClickListener(menuListener);
        addToObservingListBtn.setOnClickListener(menuListener);
        createNewObservationBtn.setOnClickListener(menuListener);
        showObservationsBtn.setOnClickListener(menuListener);
        gotoBtn.setOnClickListener(menuListener);

        // Only Lite loads sound files here; the audio tour and pronounce buttons are enabled only
        // when the matching file path was found.
        if( SkySafariApp.SKY_SAFARI_LITE ) {
            skySafariActivity.getSoundFilesForSelectedObject();

            audioTourBtn.setEnabled( (skySafariActivity.audioTourFilePath != null) );
            pronounceBtn.setEnabled( (skySafariActivity.pronounceFilePath != null) );
        }

        pw.setContentView(menuView);
        pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setFocusable(true);

        menuView.measure(0,0);
        int menuHeight = menuView.getMeasuredHeight();
        // The toolbar's selection button is the anchor; its measured height is used in the offset
        // below.
        Button selectionToolbarBtn = skySafariActivity.toolbar.buttonForTag(SkySafariActivityToolbar.kToolbarSelection);
        int buttonHeight = selectionToolbarBtn.getMeasuredHeight();

        skySafariActivity.adjustViewVisibilityForMenu(0.0f);

        Drawable popupBG = skySafariActivity.getResources().getDrawable(R.drawable.v7_observe_bg, skySafariActivity.getTheme());
        pw.setBackgroundDrawable( popupBG );
        // The offset lifts the popup's bottom edge to the top of the toolbar button, as in the
        // other popup menu.
        pw.showAsDropDown(selectionToolbarBtn, 0, -(menuHeight+buttonHeight), Gravity.TOP);
    }

}
