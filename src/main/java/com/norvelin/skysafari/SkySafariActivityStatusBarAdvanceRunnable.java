/*
 * Advances the status bar to its next view only while the info label is current. Running it when
 * another view is showing changes nothing.
 */
package com.norvelin.skysafari;

class SkySafariActivityStatusBarAdvanceRunnable
  implements Runnable
{
  final SkySafariActivity activity;

  SkySafariActivityStatusBarAdvanceRunnable(final SkySafariActivity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    if (activity.statusBar.getCurrentView() == activity.statusInfoLabel)
      activity.statusBar.showNext();
  }
}
