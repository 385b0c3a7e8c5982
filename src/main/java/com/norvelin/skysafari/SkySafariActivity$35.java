package com.norvelin.skysafari;

class SkySafariActivity$35
  implements Runnable
{
  final SkySafariActivity activity;

  SkySafariActivity$35(final SkySafariActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Turns the activity indicator off when run, for use as a deferred task.
   */
  public void run()
  {
    activity.showActivity(false);
  }
}
