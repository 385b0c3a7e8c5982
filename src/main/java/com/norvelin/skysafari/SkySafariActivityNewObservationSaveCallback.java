/*
 * Finishes saving a new observation. It always calls showActivity(false) first. On success it
 * opens an ObservationFragment for the observation in the main content view, and refreshes the
 * highlighted list if the observation's list is the highlighted one. On failure it shows an alert
 * naming the sky object in catalog-then-common style, followed by the error's localized message.
 */
package com.norvelin.skysafari;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.ObservingList;
import com.norvelin.skysafari.scparse.SkyObjectObservation;

class SkySafariActivityNewObservationSaveCallback
  implements SaveCallback
{
  final SkySafariActivity activity;
  final SkyObjectObservation observation;
  final ObservingList listForObservation;
  final SkyObjectID skyObjectID;

  SkySafariActivityNewObservationSaveCallback(final SkySafariActivity activity, final SkyObjectObservation skyObjectObservation, final ObservingList observingList, final SkyObjectID skyObjectID)
  {
    this.activity = activity;
    this.observation = skyObjectObservation;
    this.listForObservation = observingList;
    this.skyObjectID = skyObjectID;
  }

  public void done(ParseException e)
  {
    // Placed before the branch so the same call runs on success and on failure.
    activity.showActivity(false);
    if (e == null)
    {
      ObservationFragment observationFragment = new ObservationFragment();
      observationFragment.initializeWithObservation(observation);
      CommonFragment.addFragment(observationFragment, R.id.mainContentView);
      // A null listForObservation skips the refresh. The refresh goes through the static
      // currentInstance, not the captured activity.
      if ((listForObservation != null) && (SkySafariActivity.isListHighlighted(listForObservation.getListName())))
        SkySafariActivity.currentInstance.refreshHighlightedList();
      return;
    }
    String title = activity.getString(R.string.observingList_createObservationAlertTitle);
    // The object name fills the format's placeholder, and the exception text follows after a blank
    // line.
    String message = String.format(activity.getString(R.string.observingList_cantCreateObservation), new Object[] { SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), skyObjectID, SkyObject.kObjectNameStyleCatalogThenCommon) }) + "\n\n" + e.getLocalizedMessage();
    Utility.showAlert(activity, title, message, null);
  }
}
