/*
 * Receives purchase updates from the billing manager. On a zero response code with a non-null
 * list, each purchase goes to GPBLManager.handlePurchase, and then the manager is reset once; any
 * other result only logs a failure.
 */
package com.norvelin.skysafari;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.norvelin.skysafari.gpbl.GPBLManager;

import java.util.List;

class SkySafariActivity$24 implements GPBLManager.OnGPBLManagerListener {
    final SkySafariActivity this$0;

    SkySafariActivity$24(final SkySafariActivity activity) {
        this.this$0 = activity;
    }

    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A non-zero code or a null list returns here, before any purchase is handled or the
        // manager is reset.
        if (billingResult.getResponseCode() != 0 || purchases == null) {
            Log.d("SKY_BILLING", "[PURCHASE] FAILED");
            return;
        }
        for (Purchase purchase : purchases) {
            GPBLManager.handlePurchase(purchase);
        }
        // The reset runs once after the whole list, even when the list is empty.
        GPBLManager.resetGPBLAfterPurchase();
        Log.d("SKY_BILLING", "[PURCHASE] OK");
    }
}
