/*
 * Stand-in for Play billing's ConsumeResponseListener (billing 4 API as GameSDK calls it).
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
