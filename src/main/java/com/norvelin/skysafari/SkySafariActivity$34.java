package com.norvelin.skysafari;

import com.parse.ParseException;
import com.parse.SaveCallback;

class SkySafariActivity$34
  implements SaveCallback
{
  final SkySafariActivity activity;

  SkySafariActivity$34(final SkySafariActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Runs whether or not the save failed. It clears the highlighted list and refreshes the
   * statistics UI and chart buttons either way.
   */
  public void done(ParseException e)
  {
    activity.setHighlightedList(null);
    activity.updateUIForObservingStatusStatistics();
    activity.positionChartButtons();
    if (SkySafariApp.SKY_BOX)
      activity.highlightSkyBoxObjectList(true);
  }
}
