/*
 * After OneSky mode is turned off, clears the highlighted list and refreshes the observing-status
 * UI and chart buttons. In SkyBox builds it also re-highlights the SkyBox object list. This runs
 * whether or not the save failed.
 */
package com.norvelin.skysafari;

import com.parse.ParseException;
import com.parse.SaveCallback;

class SkySafariActivityOneSkyOffCallback
  implements SaveCallback
{
  final SkySafariActivity activity;

  SkySafariActivityOneSkyOffCallback(final SkySafariActivity activity)
  {
    this.activity = activity;
  }

  public void done(ParseException e)
  {
    activity.setHighlightedList(null);
    activity.updateUIForObservingStatusStatistics();
    activity.positionChartButtons();
    if (SkySafariApp.SKY_BOX)
      activity.highlightSkyBoxObjectList(true);
  }
}
