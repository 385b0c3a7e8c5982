package com.norvelin.skysafari;

import com.parse.ParseException;
import com.parse.SaveCallback;

class SkySafariActivity$38$1
  implements SaveCallback
{
  final SkySafariActivity$38 outer;

  SkySafariActivity$38$1(final SkySafariActivity$38 outer)
  {
    this.outer = outer;
  }

  /**
   * A non-null error is passed as true. Chart buttons are repositioned either way.
   */
  public void done(ParseException e)
  {
    outer.activity.updateUIForSkyCastState(e != null);
    outer.activity.positionChartButtons();
  }
}
