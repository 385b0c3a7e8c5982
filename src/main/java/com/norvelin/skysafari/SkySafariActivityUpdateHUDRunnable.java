/*
 * Runnable that calls the activity's updateHUD, so the refresh can be queued and run later.
 */
package com.norvelin.skysafari;

class SkySafariActivityUpdateHUDRunnable
  implements Runnable
{
  final SkySafariActivity activity;

  SkySafariActivityUpdateHUDRunnable(final SkySafariActivity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    activity.updateHUD();
  }
}
