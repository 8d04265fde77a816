/*
 * Checks that a promotion waiting on the server for the signed-in user and product turns TryPay
 * into a claim dialog instead of a purchase. Before OK nothing reaches Unity and the server has no
 * order for the promotion token; after OK Unity hears TDSGPaySuccess with an empty argument and
 * the stored order carries the game's order id, the product and the promotion flag.
 */
package com.tds.xdg.core.component.payment.repay.view;

import com.google.gson.JsonObject;
import com.tds.xdg.account.TDSGlobalAccountComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Host;
import standin.server.PayApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PromotionExchangeDialogTest {
    @Test
    public void waitingPromotionIsClaimedOnConfirm() {
        Host host = Host.launch();
        host.run("TDSG_InitSDK 2", "TDSG_SignIn", "click Guest", "click Agree");
        String token = PayApi.putPromotion(TDSGlobalAccountComponent.INSTANCE.getTDSUser().getId(), "com.belnoro.gem60");
        // order1 and the product id must come back in the stored order below.
        String out = host.run("TDSG_TryPay order1 com.belnoro.gem60 0.99 USD ext", "screen");
        assertTrue(out, out.contains("\"Claim your item\""));
        assertFalse(out, out.contains("TDSGPay"));
        // The order is only created on confirm.
        assertNull(PayApi.order(token));

        out = host.run("click OK");
        assertTrue(out, out.contains("UnitySendMessage TDSG TDSGPaySuccess \n"));
        assertTrue(out, out.contains("Toast Payment successful\n"));
        JsonObject order = PayApi.order(token);
        assertEquals("order1", order.get("order_id").getAsString());
        assertEquals("com.belnoro.gem60", order.get("product_id").getAsString());
        assertTrue(order.get("promotion").getAsBoolean());
    }
}
