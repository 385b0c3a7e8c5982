/*
 * Save callback that writes the user summary to shared preferences once a save finishes, ignoring
 * any error.
 */
package com.norvelin.skysafari;

import com.parse.ParseException;
import com.parse.SaveCallback;

class SkySafariActivityUserSummaryCallback
  implements SaveCallback
{
  final SkySafariActivity activity;

  SkySafariActivityUserSummaryCallback(final SkySafariActivity activity)
  {
    this.activity = activity;
  }

  public void done(ParseException e)
  {
    activity.writeSCParseUserSummaryToSharedPrefs();
  }
}
