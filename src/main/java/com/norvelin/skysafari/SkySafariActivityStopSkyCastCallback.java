/*
 * After SkyCast stops, updates the SkyCast state display with a flag that is true when the stop
 * failed, then repositions the chart buttons either way.
 */
package com.norvelin.skysafari;

import com.parse.ParseException;
import com.parse.SaveCallback;

class SkySafariActivityStopSkyCastCallback
  implements SaveCallback
{
  final SkySafariActivityStopSkyCastClickListener outer;

  SkySafariActivityStopSkyCastCallback(final SkySafariActivityStopSkyCastClickListener outer)
  {
    this.outer = outer;
  }

  public void done(ParseException e)
  {
    outer.activity.updateUIForSkyCastState(e != null);
    outer.activity.positionChartButtons();
  }
}
