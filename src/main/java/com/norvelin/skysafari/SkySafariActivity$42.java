package com.norvelin.skysafari;

class SkySafariActivity$42
  implements Runnable
{
  final SkySafariActivity activity;

  SkySafariActivity$42(final SkySafariActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Refreshes the HUD when run, so it can be scheduled as a task.
   */
  public void run()
  {
    activity.updateHUD();
  }
}
