/*
 * Checks in-app payment against the test billing client. SDKHelper.pay replies to its Lua function
 * with the purchase fields when the next flow is marked paid. It replies with a failure when the
 * flow is not paid or businessId is missing. A purchase made outside pay and left in the store is
 * reported once to the global onPayResult by queryPayPurchases.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * A second client on the same activity, used only to look at the store's purchases; its
     * listener ignores updates.
     */
    private static BillingClient store(AppActivity activity) {
        return BillingClient.newBuilder(activity).setListener((result, purchases) -> { }).build();
    }

    @Test
    public void paidUnpaidAndBadParams() throws Exception {
        AppActivity activity = Game.launch(true);
        Game.lua();
        // A long message with separators, checked to come back whole as params.
        String markMsg = "order-7|role-42|" + "z".repeat(60) + "|end";
        // Marks only the next flow as paid; the pay call for function 10 sets no mark and fails.
        BillingClient.setNextFlowPaid(true);
        SDKHelper.pay("{\"businessId\":\"gem_100\",\"markMsg\":\"" + markMsg + "\"}", 9);
        Game.assertHas(Game.reply(Game.lua(), 9), "code=0.0", "packageName='com.jibao.slg'", "orderId='GPA.",
                "productId='gem_100'", "purchaseToken='", "sign='", "params='" + markMsg + "'");
        // No in-app purchase is left in the store after a paid pay call.
        assertTrue(store(activity).queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty());

        // A quote, a backslash and a line break in the mark message reach Lua escaped.
        BillingClient.setNextFlowPaid(true);
        SDKHelper.pay("{\"businessId\":\"gem_100\",\"markMsg\":\"O'Neil\\\\\\nline 2\"}", 12);
        Game.assertHas(Game.reply(Game.lua(), 12), "params='O\\'Neil\\\\\\nline 2'");

        // With no paid mark, the same product ends in code 1.0 with an error field.
        SDKHelper.pay("{\"businessId\":\"gem_100\",\"markMsg\":\"m1\"}", 10);
        Game.assertHas(Game.reply(Game.lua(), 10), "code=1.0", "msg='支付失败'", "error='");

        SDKHelper.pay("{\"markMsg\":\"m1\"}", 11);
        // With businessId missing, the reply is exactly this table, fields in this order.
        assertEquals("{msg='支付失败',error='json error',code=1.0,}", Game.reply(Game.lua(), 11));
    }

    @Test
    public void purchasePaidButNeverConsumedReachesOnPayResultOnce() throws Exception {
        AppActivity activity = Game.launch(true);
        BillingClient store = store(activity);
        // Buys gem_5 directly through the store, bypassing SDKHelper.pay, with mark-5 as the
        // account id.
        store.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(List.of("gem_5"))
                .setType(BillingClient.SkuType.INAPP).build(), (result, details) -> {
                    BillingClient.setNextFlowPaid(true);
                    store.launchBillingFlow(activity, BillingFlowParams.newBuilder().setObfuscatedAccountId("mark-5")
                            .setObfuscatedProfileId("").setSkuDetails(details.get(0)).build());
                });
        // Runs the query callback and the flow, and discards whatever they sent to Lua.
        Game.lua();

        SDKHelper.queryPayPurchases();
        List<String> calls = Game.lua();
        assertEquals(calls.toString(), 1, calls.size());
        // The account id comes back as params.
        Game.assertHas(calls.get(0), "lua global onPayResult <- ", "productId='gem_5'", "params='mark-5'", "code=0.0");
        SDKHelper.queryPayPurchases();
        // A second query sends nothing, so the purchase is reported only once.
        assertEquals(List.of(), Game.lua());
    }
}
