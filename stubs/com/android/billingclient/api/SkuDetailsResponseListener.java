/*
 * Stand-in for Play billing's SkuDetailsResponseListener (billing 4 API as GameSDK calls it).
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
