package com.norvelin.skysafari;

import com.parse.ParseException;
import com.parse.SaveCallback;

class SkySafariActivity$40$1
  implements SaveCallback
{
  final SkySafariActivity$40 outer;

  SkySafariActivity$40$1(final SkySafariActivity$40 outer)
  {
    this.outer = outer;
  }

  /**
   * Passes the error flag to the SkyCast UI, then repositions chart buttons whether or not it
   * failed.
   */
  public void done(ParseException e)
  {
    outer.activity.updateUIForSkyCastState(e != null);
    outer.activity.positionChartButtons();
  }
}
