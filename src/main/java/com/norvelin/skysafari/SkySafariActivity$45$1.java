/*
 * Last step after entitlements are added to the current user's client info. It writes the user
 * summary to shared preferences even if that save failed.
 */
package com.norvelin.skysafari;

import com.parse.ParseException;
import com.parse.SaveCallback;

class SkySafariActivity$45$1
  implements SaveCallback
{
  final SkySafariActivity$45 outer;

  SkySafariActivity$45$1(final SkySafariActivity$45 outer)
  {
    this.outer = outer;
  }

  public void done(ParseException e)
  {
    outer.activity.writeSCParseUserSummaryToSharedPrefs();
  }
}
