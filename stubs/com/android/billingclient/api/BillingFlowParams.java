/*
 * Stand-in for Play billing's BillingFlowParams (billing 4 API as GameSDK calls it).
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    String obfuscatedAccountId = "";
    String obfuscatedProfileId = "";
    SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            params.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            params.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        /**
         * There is no check here, while the real build() throws when no SkuDetails was set.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
