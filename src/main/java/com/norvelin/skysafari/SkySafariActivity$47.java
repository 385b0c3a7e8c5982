/*
 * Receives the customer info returned by the RevenueCat purchases library and passes its
 * entitlements to the activity, together with a showResults flag captured when the callback was
 * built.
 */
package com.norvelin.skysafari;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

class SkySafariActivity$47 implements ReceiveCustomerInfoCallback {
    final SkySafariActivity activity;
    final boolean showResults;

    SkySafariActivity$47(final SkySafariActivity activity, final boolean showResults) {
        this.activity = activity;
        this.showResults = showResults;
    }

    public void onError(PurchasesError purchasesError) {
    }

    public void onReceived(CustomerInfo customerInfo) {
        // The showResults flag is fixed per callback instance, so each request decides up front
        // whether results are shown.
        this.activity.lockOrUnlockFeaturesForRevenueCatEntitlements(customerInfo.getEntitlements(), this.showResults);
    }
}
