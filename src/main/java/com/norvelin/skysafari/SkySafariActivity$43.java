/*
 * Receives the result of a login request and hands the customer's entitlements to the activity,
 * which locks or unlocks features from them. An error leaves the feature state as it was.
 */
package com.norvelin.skysafari;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.LogInCallback;

class SkySafariActivity$43
  implements LogInCallback
{
  final SkySafariActivity activity;
  /**
   * Passed unchanged as the second argument of lockOrUnlockFeaturesForRevenueCatEntitlements.
   */
  final boolean showResults;

  SkySafariActivity$43(final SkySafariActivity activity, final boolean showResults)
  {
    this.activity = activity;
    this.showResults = showResults;
  }

  public void onError(PurchasesError error)
  {
  }

  public void onReceived(CustomerInfo customerInfo, boolean created)
  {
    activity.lockOrUnlockFeaturesForRevenueCatEntitlements(customerInfo.getEntitlements(), showResults);
  }
}
