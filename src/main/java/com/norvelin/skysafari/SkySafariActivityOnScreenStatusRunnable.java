/*
 * Routes a status message to one of two places. It goes to the scope control view unless the build
 * is SkyBox or Celestron Origin and the on-screen label exists. In that case it goes to the
 * on-screen status label, and SkyBox builds also toggle the demo label.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

class SkySafariActivityOnScreenStatusRunnable
  implements Runnable
{
  final SkySafariActivity activity;
  final String statusMsg;

  SkySafariActivityOnScreenStatusRunnable(final SkySafariActivity activity, final String statusMsg)
  {
    this.activity = activity;
    this.statusMsg = statusMsg;
  }

  public void run()
  {
    // Either flag with a non-null label takes the label path below. Otherwise the message reaches
    // the scope controller only when DOES_SCOPE is set and a controller exists.
    if ((!SkySafariApp.SKY_BOX && !SkySafariApp.CELESTRON_ORIGIN) || (activity.onScreenStatusLabel == null))
    {
      if ((SkySafariApp.DOES_SCOPE) && (activity.scopeControlViewController != null))
        activity.scopeControlViewController.setScopeStatusWithString(statusMsg);
      return;
    }
    if ((SkySafariApp.SKY_BOX) && (activity.onScreenDemoLabel != null))
    {
      // The demo label shows only when StarSense mode is active and the fake plate-solve
      // preference is on. The preference is not read when the mode is off.
      boolean demoMode = SkySafariActivityStarSense.isStarSenseModeActive();
      if (demoMode)
        demoMode = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(SkyBoxMenuFragment.SKYBOX_FAKE_PLATE_SOLVE_KEY, false);
      activity.onScreenDemoLabel.setVisibility(demoMode ? View.VISIBLE : View.GONE);
    }
    // Preferences come from the static currentInstance, not the captured activity.
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
    // Celestron Origin ignores the show-messages preference, which defaults to true. When SkyBox
    // has it off, the label is cleared and hidden.
    if (!SkySafariApp.CELESTRON_ORIGIN && !sharedPreferences.getBoolean(SkyBoxMenuFragment.SKYBOX_SHOW_STATUS_MESSAGES_KEY, true))
    {
      activity.onScreenStatusLabel.setText("");
      activity.onScreenStatusLabel.setVisibility(View.GONE);
      return;
    }
    activity.onScreenStatusLabel.setText(statusMsg);
    activity.onScreenStatusLabel.setText(statusMsg);
    // A null or empty message hides the label; for example, "" gives GONE.
    activity.onScreenStatusLabel.setVisibility((statusMsg != null) && (statusMsg.length() > 0) ? View.VISIBLE : View.GONE);
  }
}
