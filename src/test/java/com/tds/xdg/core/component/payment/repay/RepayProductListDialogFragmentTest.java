/*
 * Checks that a pending refund keeps sign-in behind the repay list and that paying it lets sign-in
 * finish. While BillingClient.paid is unset the Pay tap ends in "Payment cancelled" and the repay
 * screen stays; once it is set, Pay succeeds, the passport reaches Unity and the screen closes.
 */
package com.tds.xdg.core.component.payment.repay;

import com.android.billingclient.api.BillingClient;
import com.tds.xdg.account.TDSGlobalAccountComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Host;
import standin.server.AccountApi;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RepayProductListDialogFragmentTest {
    @Test
    public void payingTheRefundedOrderFromTheListResumesSignIn() {
        Host host = Host.launch();
        host.run("TDSG_InitSDK 2", "TDSG_SignIn", "click Guest", "click Agree");
        AccountApi.addRefund(TDSGlobalAccountComponent.INSTANCE.getTDSUser().getId(), "com.belnoro.gem60", "Gems");
        String out = host.run("TDSG_SignIn", "click Pay", "screen");
        assertTrue(out, out.contains("Toast Payment cancelled\n") && out.contains("#tds_repay_title")
                && out.contains("\"Gems\"") && !out.contains("TDSGDidPassport"));

        // Setting this static flag makes the next purchase succeed.
        BillingClient.paid = true;
        out = host.run("click Pay", "screen");
        assertTrue(out, out.contains("Toast Payment successful\n") && out.contains("UnitySendMessage TDSG TDSGDidPassport ")
                && !out.contains("#tds_repay_title"));
    }
}
