/*
 * After OneSky mode is turned on, highlights the observing-status statistics list and selects the
 * most popular object on success, or clears the highlight on failure.
 */
package com.norvelin.skysafari;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.UserObservingStatusStatistics;

class SkySafariActivityOneSkyOnCallback
  implements SaveCallback
{
  final SkySafariActivity activity;

  SkySafariActivityOneSkyOnCallback(final SkySafariActivity activity)
  {
    this.activity = activity;
  }

  public void done(ParseException e)
  {
    if (e == null)
    {
      activity.setHighlightedList(UserObservingStatusStatistics.OBSERVING_STATUS_STATS_LIST_NAME);
      activity.selectMostPopularOneSkyObject();
    }
    else
    {
      activity.setHighlightedList(null);
    }
    // Shared by both branches, so the UI follows whichever highlight was just set.
    activity.updateUIForObservingStatusStatistics();
    activity.positionChartButtons();
  }
}
