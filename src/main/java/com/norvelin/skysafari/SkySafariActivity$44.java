/*
 * Wraps a caller's LogInCallback. On success it first registers the current Parse user's email
 * with the shared Purchases instance, if that user is verified, then passes the result on. Errors
 * pass straight through. A null completion means results are dropped after the email step.
 */
package com.norvelin.skysafari;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.LogInCallback;
import com.norvelin.skysafari.scparse.SCParseUser;

class SkySafariActivity$44
  implements LogInCallback
{
  final SkySafariActivity activity;
  final LogInCallback completion;

  SkySafariActivity$44(final SkySafariActivity activity, final LogInCallback completion)
  {
    this.activity = activity;
    this.completion = completion;
  }

  public void onError(PurchasesError error)
  {
    if (completion != null)
      completion.onError(error);
  }

  public void onReceived(CustomerInfo customerInfo, boolean created)
  {
    // The email is set only for verified users, and before the completion runs.
    if (SCParseUser.currentUser().isVerified())
      Purchases.getSharedInstance().setEmail(SCParseUser.currentUser().getEmail());
    if (completion != null)
      completion.onReceived(customerInfo, created);
  }
}
