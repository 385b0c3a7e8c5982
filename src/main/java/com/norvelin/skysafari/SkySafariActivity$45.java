/*
 * After a save, records any active entitlements with the current user's client-info manager and
 * then writes the user summary to shared preferences. The error argument is never inspected.
 */
package com.norvelin.skysafari;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.revenuecat.purchases.EntitlementInfos;
import com.norvelin.skysafari.scparse.UserClientInfoArrayMgr;

class SkySafariActivity$45
  implements SaveCallback
{
  final SkySafariActivity activity;
  final EntitlementInfos entitlements;

  SkySafariActivity$45(final SkySafariActivity activity, final EntitlementInfos entitlements)
  {
    this.activity = activity;
    this.entitlements = entitlements;
  }

  public void done(ParseException e)
  {
    // With at least one active entitlement, the summary write waits for the nested callback after
    // addEntitlements finishes. The return keeps it from also running here.
    if (entitlements.getActive().size() > 0)
    {
      // Only the keys of the active map are passed, not the entitlement details.
      UserClientInfoArrayMgr.getArrayMgrForCurrentUser().addEntitlements(entitlements.getActive().keySet(), new SkySafariActivity$45$1(this));
      return;
    }
    activity.writeSCParseUserSummaryToSharedPrefs();
  }
}
