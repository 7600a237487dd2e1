/*
 * Stand-in for Play billing's PurchasesUpdatedListener (billing 4 API as GameSDK calls it).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
