/*
 * Stand-in for Play billing's SkuDetails (billing 4 API as GameSDK calls it): one product of the
 * store stand-in, which keeps no prices.
 */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Always empty here; Play billing gives the formatted price.
     */
    public String getPrice() {
        return "";
    }
}
