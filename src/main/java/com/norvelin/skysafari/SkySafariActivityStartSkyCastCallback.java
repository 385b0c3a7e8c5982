/*
 * Completes starting SkyCast. It tells updateUIForSkyCastState whether the start failed, and
 * shares the SkyCast link only on success.
 */
package com.norvelin.skysafari;

import com.parse.ParseException;
import com.parse.SaveCallback;

class SkySafariActivityStartSkyCastCallback
  implements SaveCallback
{
  final SkySafariActivityStartSkyCastClickListener outer;

  SkySafariActivityStartSkyCastCallback(final SkySafariActivityStartSkyCastClickListener outer)
  {
    this.outer = outer;
  }

  public void done(ParseException e)
  {
    // The flag is true on error; a null exception passes false.
    outer.activity.updateUIForSkyCastState(e != null);
    if (e == null)
      outer.activity.displaySkyCastLinkShare();
  }
}
