/*
 * Handles taps in the Observe popup menu. Each of the thirteen buttons is compared by reference
 * with the tapped view and routed to its show method on the activity, some static and some
 * instance. The popup is then dismissed.
 */
package com.norvelin.skysafari;

import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

class SkySafariActivityObserveMenuClickListener
  implements View.OnClickListener
{
  final SkySafariActivity activity;
  /**
   * A null button field never equals the tapped view, so its branch is simply never taken.
   */
  final Button eventsFinderBtn;
  final Button plannerBtn;
  final Button observingListsBtn;
  final Button observationsBtn;
  final Button sessionsBtn;
  final Button sitesBtn;
  final Button scopeDisplayBtn;
  final Button scopeConfigBtn;
  final Button cameraConfigBtn;
  final Button imageGalleryBtn;
  final Button equipmentBtn;
  final Button specialEventsBtn;
  final Button observingConditionsBtn;
  /**
   * Dismissed after every tap, even one on a view that matches no button.
   */
  final PopupWindow observeMenu;

  SkySafariActivityObserveMenuClickListener(final SkySafariActivity activity, final Button eventsFinderBtn, final Button plannerBtn, final Button observingListsBtn, final Button observationsBtn, final Button sessionsBtn, final Button sitesBtn, final Button scopeDisplayBtn, final Button scopeConfigBtn, final Button cameraConfigBtn, final Button imageGalleryBtn, final Button equipmentBtn, final Button specialEventsBtn, final Button observingConditionsBtn, final PopupWindow popupWindow)
  {
    this.activity = activity;
    this.eventsFinderBtn = eventsFinderBtn;
    this.plannerBtn = plannerBtn;
    this.observingListsBtn = observingListsBtn;
    this.observationsBtn = observationsBtn;
    this.sessionsBtn = sessionsBtn;
    this.sitesBtn = sitesBtn;
    this.scopeDisplayBtn = scopeDisplayBtn;
    this.scopeConfigBtn = scopeConfigBtn;
    this.cameraConfigBtn = cameraConfigBtn;
    this.imageGalleryBtn = imageGalleryBtn;
    this.equipmentBtn = equipmentBtn;
    this.specialEventsBtn = specialEventsBtn;
    this.observingConditionsBtn = observingConditionsBtn;
    this.observeMenu = popupWindow;
  }

  public void onClick(View view)
  {
    // Each button is a distinct view, so at most one branch runs.
    if (view == eventsFinderBtn)
      activity.showEventsFinder();
    else if (view == plannerBtn)
      SkySafariActivity.showPlanner(activity);
    else if (view == observingListsBtn)
      SkySafariActivity.showObservingLists(activity);
    else if (view == observationsBtn)
      SkySafariActivity.showObservations(activity);
    else if (view == sessionsBtn)
      SkySafariActivity.showSessions(activity);
    else if (view == sitesBtn)
      SkySafariActivity.showObservingSites(activity);
    else if (view == scopeDisplayBtn)
      SkySafariActivity.showScopeDisplay(activity);
    else if (view == scopeConfigBtn)
      SkySafariActivity.showScopeConfig(activity);
    else if (view == cameraConfigBtn)
      activity.showCameraConfig();
    else if (view == imageGalleryBtn)
    {
      // The gallery opens through the toolbar's tap handler instead of a show method. With no
      // toolbar, the tap only closes the menu.
      if (activity.toolbar != null)
        activity.toolbar.handleTapForToolbarItem(SkySafariActivityToolbar.kToolbarPhotoGallery);
    }
    else if (view == equipmentBtn)
      SkySafariActivity.showEquipment(activity);
    else if (view == specialEventsBtn)
      activity.showSpecialEvents();
    else if (view == observingConditionsBtn)
      SkySafariActivity.showObservingConditions(activity);
    // Outside the if chain, so the menu closes whichever branch ran, or if none did.
    observeMenu.dismiss();
  }
}
