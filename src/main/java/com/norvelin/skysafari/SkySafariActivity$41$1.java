package com.norvelin.skysafari;

import com.parse.ParseException;
import com.parse.SaveCallback;

class SkySafariActivity$41$1
  implements SaveCallback
{
  final SkySafariActivity$41 outer;

  SkySafariActivity$41$1(final SkySafariActivity$41 outer)
  {
    this.outer = outer;
  }

  /**
   * The share link is offered only after SkyCasting started without error.
   */
  public void done(ParseException e)
  {
    outer.activity.updateUIForSkyCastState(e != null);
    if (e == null)
      outer.activity.displaySkyCastLinkShare();
  }
}
