/*
 * Dialog listener that forwards a positive-button choice to the activity's showSettings and holds
 * no other state.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;

class SkySafariActivitySettingsClickListener
  implements DialogInterface.OnClickListener
{
  final SkySafariActivity activity;

  SkySafariActivitySettingsClickListener(final SkySafariActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Opens settings only when the positive button is chosen.
   */
  public void onClick(DialogInterface dialog, int which)
  {
    if (which == DialogInterface.BUTTON_POSITIVE)
      activity.showSettings();
  }
}
