package com.norvelin.skysafari;

import android.content.DialogInterface;

import com.norvelin.skysafari.scparse.UserObservingStatus;

class SkySafariActivityStartSkyCastClickListener
  implements DialogInterface.OnClickListener
{
  final SkySafariActivity activity;
  final UserObservingStatus userObservingStatus;

  SkySafariActivityStartSkyCastClickListener(final SkySafariActivity activity, final UserObservingStatus userObservingStatus)
  {
    this.activity = activity;
    this.userObservingStatus = userObservingStatus;
  }

  /**
   * Only the positive button starts SkyCasting, after a real-time check. The callback then
   * updates the UI and shares the link.
   */
  public void onClick(DialogInterface dialog, int which)
  {
    if (which == DialogInterface.BUTTON_POSITIVE)
      userObservingStatus.checkForRealTimeThenStartSkyCasting(new SkySafariActivityStartSkyCastCallback(this));
  }
}
