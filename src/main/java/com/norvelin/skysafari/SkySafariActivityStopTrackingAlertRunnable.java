/*
 * Disconnects the telescope, then alerts the user. With no help URL it shows a plain alert.
 * Otherwise it shows an alert with Help and Cancel buttons whose listener opens that URL.
 */
package com.norvelin.skysafari;

class SkySafariActivityStopTrackingAlertRunnable
  implements Runnable
{
  final SkySafariActivity activity;
  final String helpURLString;
  final String alertMsg;

  SkySafariActivityStopTrackingAlertRunnable(final SkySafariActivity activity, final String helpURLString, final String alertMsg)
  {
    this.activity = activity;
    this.helpURLString = helpURLString;
    this.alertMsg = alertMsg;
  }

  public void run()
  {
    // The disconnect runs first, whichever alert follows.
    SkySafariActivity.scopeControl.disconnectScope();
    if (helpURLString == null)
    {
      Utility.showAlert(SkySafariActivity.currentInstance, alertMsg, null);
      return;
    }
    // The listener reads helpURLString through this runnable, so on this path it is non-null.
    SkySafariActivityStopTrackingHelpClickListener helpListener = new SkySafariActivityStopTrackingHelpClickListener(this);
    Utility.showAlertOKCancel(SkySafariActivity.currentInstance, null, alertMsg, activity.getString(R.string.menu_help), activity.getString(R.string.generic_app_cancel), helpListener);
  }
}
