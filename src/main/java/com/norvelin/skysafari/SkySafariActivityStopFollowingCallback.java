/*
 * After following stops, refreshes the SkyCast state display, passing true when stopping failed,
 * and repositions the chart buttons in either case.
 */
package com.norvelin.skysafari;

import com.parse.ParseException;
import com.parse.SaveCallback;

class SkySafariActivityStopFollowingCallback
  implements SaveCallback
{
  final SkySafariActivityStopFollowingClickListener outer;

  SkySafariActivityStopFollowingCallback(final SkySafariActivityStopFollowingClickListener outer)
  {
    this.outer = outer;
  }

  public void done(ParseException e)
  {
    outer.activity.updateUIForSkyCastState(e != null);
    outer.activity.positionChartButtons();
  }
}
