/*
 * Checks that WebPay with a server and role id opens the payment center web view on the webpay URL
 * carrying both as query parameters, and that an empty server id throws the params exception.
 */
package com.tds.xdg.core.component.payment.web;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Host;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebPayDialogFragmentTest {
    @Test
    public void webPayOpensTheWebPayUrl() {
        String out = Host.launch().run("TDSG_InitSDK 2", "com.jallatec.oversea.TDSGCore.WebPay s1 r1", "screen",
                "com.jallatec.oversea.TDSGCore.WebPay \"\" r1");
        assertTrue(out, out.contains("\"Payment center\""));
        // Either order of the two query parameters is accepted.
        assertTrue(out, out.matches("(?s).*TDSWebView #tds_web_pay_view http://127\\.0\\.0\\.1:18765/webpay\\?"
                + "(server_id=s1&role_id=r1|role_id=r1&server_id=s1)\n.*"));
        assertTrue(out, out.contains("Exception java.lang.RuntimeException: payWithWeb params exception"));
    }
}
