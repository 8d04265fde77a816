/*
 * Exercises payment and product queries from the game through Host. A purchase before init is
 * cancelled without a toast. After a guest sign-in, product queries report prices for known ids
 * only. A purchase the billing client does not pay is cancelled with a toast and dismisses the
 * loading dialog, and a paid one succeeds and tracks the purchase revenue.
 */
package com.tds.xdg.pay;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TDSGlobalPaymentComponentTest {
    private static final String PAY = "TDSG_TryPay order1 com.belnoro.gem60 0.99 USD ext";

    @Test
    public void payAndQueryProductsFromTheGame() {
        Host host = Host.launch();
        String out = host.run(PAY);
        assertTrue(out, out.contains("UnitySendMessage TDSG TDSGPayCancel \n") && !out.contains("Toast"));

        out = host.run("TDSG_InitSDK 2", "TDSG_SignIn", "click Guest", "click Agree",
                "TDSG_QueryProducts com.belnoro.gem60,com.belnoro.gem300",
                "TDSG_QueryProducts com.belnoro.gem980,nope", "TDSG_QueryProducts nope");
        // Each result lists products as |id|price with # between entries, and unknown ids are
        // dropped.
        assertTrue(out, out.contains("TDSGProductResult |com.belnoro.gem60|$0.99#|com.belnoro.gem300|$4.99\n"));
        assertTrue(out, out.contains("TDSGProductResult |com.belnoro.gem980|$14.99\n"));
        // lastIndexOf("> ") cuts the output down to the last script line, the query for only an
        // unknown id, which must send an empty result.
        assertTrue(out, out.substring(out.lastIndexOf("> ")).contains("UnitySendMessage TDSG TDSGProductResult \n"));

        out = host.run(PAY);
        assertTrue(out, out.contains("UnitySendMessage TDSG TDSGPayCancel \n"));
        assertTrue(out, out.contains("Toast Payment cancelled\n"));
        Dialog loading = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The loading indicator is the shown dialog whose content's first child is a
            // ProgressBar. It must exist and be hidden once the cancel is reported.
            if (((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar) {
                loading = dialog;
            }
        }
        assertNotNull("loading indicator", loading);
        assertFalse(loading.isShowing());

        // The static paid flag on BillingClient makes the next purchase succeed.
        BillingClient.paid = true;
        out = host.run(PAY);
        assertTrue(out, out.contains("UnitySendMessage TDSG TDSGPaySuccess \n"));
        assertTrue(out, out.contains("Toast Payment successful\n"));
        assertTrue(out, out.matches("(?s).*Adjust trackEvent purchase \\{order_id=GPA\\.[^,]*, product_id=com\\.belnoro\\.gem60,"
                + " revenue=0\\.99, currency=USD, quantity=1} revenue=0\\.99 USD.*"));
    }
}
