package com.norvelin.skysafari;

import android.content.DialogInterface;

import com.norvelin.skysafari.scparse.UserObservingStatus;

class SkySafariActivityStopSkyCastClickListener
  implements DialogInterface.OnClickListener
{
  final SkySafariActivity activity;
  final UserObservingStatus userObservingStatus;

  SkySafariActivityStopSkyCastClickListener(final SkySafariActivity activity, final UserObservingStatus userObservingStatus)
  {
    this.activity = activity;
    this.userObservingStatus = userObservingStatus;
  }

  /**
   * Positive stops SkyCasting. Neutral shares the SkyCast link instead. Any other button
   * does nothing.
   */
  public void onClick(DialogInterface dialog, int which)
  {
    if (which == DialogInterface.BUTTON_POSITIVE)
    {
      userObservingStatus.stopSkyCasting(new SkySafariActivityStopSkyCastCallback(this));
      return;
    }
    if (which == DialogInterface.BUTTON_NEUTRAL)
      activity.displaySkyCastLinkShare();
  }
}
