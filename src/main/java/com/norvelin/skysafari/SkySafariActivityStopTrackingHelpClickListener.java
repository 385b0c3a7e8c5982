/*
 * Handles the stop-tracking alert's buttons by opening the runnable's help URL in a viewing
 * activity.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class SkySafariActivityStopTrackingHelpClickListener
  implements DialogInterface.OnClickListener
{
  final SkySafariActivityStopTrackingAlertRunnable outer;

  SkySafariActivityStopTrackingHelpClickListener(final SkySafariActivityStopTrackingAlertRunnable outer)
  {
    this.outer = outer;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    // The positive button carries the Help label. Cancel does nothing.
    if (which == DialogInterface.BUTTON_POSITIVE)
    {
      Uri uri = Uri.parse(outer.helpURLString);
      // Starting the view intent can throw, for example when no activity handles the URI. The
      // exception is printed and nothing else happens.
      try
      {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        SkySafariActivity.currentInstance.startActivity(intent);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
