package com.norvelin.skysafari;

import android.content.DialogInterface;

class SkySafariActivityOneSkyTurnOnClickListener
  implements DialogInterface.OnClickListener
{
  final SkySafariActivity activity;

  SkySafariActivityOneSkyTurnOnClickListener(final SkySafariActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Turns on OneSky mode only when the positive button is chosen.
   */
  public void onClick(DialogInterface dialog, int which)
  {
    if (which == DialogInterface.BUTTON_POSITIVE)
      activity.enableOneSkyMode();
  }
}
