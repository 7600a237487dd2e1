/*
 * Stand-in for Play billing's PurchaseHistoryResponseListener (billing 4 API as GameSDK calls it).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list);
}
