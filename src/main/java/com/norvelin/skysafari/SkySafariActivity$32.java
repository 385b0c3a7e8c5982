package com.norvelin.skysafari;

class SkySafariActivity$32
  implements Runnable
{
  final SkySafariActivity activity;

  SkySafariActivity$32(final SkySafariActivity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    // Advances the status bar only while it is showing the info label.
    if (activity.statusBar.getCurrentView() == activity.statusInfoLabel)
      activity.statusBar.showNext();
  }
}
