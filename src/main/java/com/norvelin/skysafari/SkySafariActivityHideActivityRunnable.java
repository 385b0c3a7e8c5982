/*
 * Runnable that calls showActivity(false) on the activity, so the call can be queued and run
 * later.
 */
package com.norvelin.skysafari;

class SkySafariActivityHideActivityRunnable
  implements Runnable
{
  final SkySafariActivity activity;

  SkySafariActivityHideActivityRunnable(final SkySafariActivity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    activity.showActivity(false);
  }
}
