package com.norvelin.skysafari;

import android.content.DialogInterface;

import com.norvelin.skysafari.scparse.UserObservingStatus;

class SkySafariActivityStopFollowingClickListener
  implements DialogInterface.OnClickListener
{
  final SkySafariActivity activity;
  final UserObservingStatus userObservingStatus;

  SkySafariActivityStopFollowingClickListener(final SkySafariActivity activity, final UserObservingStatus userObservingStatus)
  {
    this.activity = activity;
    this.userObservingStatus = userObservingStatus;
  }

  /**
   * Only the positive button stops following the observing status. The result then updates
   * the SkyCast state display.
   */
  public void onClick(DialogInterface dialog, int which)
  {
    if (which == DialogInterface.BUTTON_POSITIVE)
      userObservingStatus.stopFollowingObservingStatus(new SkySafariActivityStopFollowingCallback(this));
  }
}
