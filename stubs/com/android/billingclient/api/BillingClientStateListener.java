/*
 * Stand-in for Play billing's BillingClientStateListener (billing 4 API as GameSDK calls it).
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
