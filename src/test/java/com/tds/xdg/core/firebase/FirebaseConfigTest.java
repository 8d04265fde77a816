/*
 * Checks the push switch by driving the game's calls through the Host script and reading the
 * printed output. Before sign-in, turning it on makes no messaging call and it reads back false.
 * After a guest sign-in, on and off subscribe or unsubscribe a numeric topic, and after sign-out
 * it reads false again.
 */
package com.tds.xdg.core.firebase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Host;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FirebaseConfigTest {
    @Test
    public void pushSwitchIsKeptForTheSignedInUser() {
        Host host = Host.launch();
        String none = host.run("TDSG_InitSDK 2", "TDSG_SetPushServiceEnable true", "TDSG_GetPushServiceEnable");
        host.run("TDSG_SignIn", "click Guest", "click Agree");
        String on = host.run("TDSG_SetPushServiceEnable true", "TDSG_GetPushServiceEnable");
        String off = host.run("TDSG_SetPushServiceEnable false", "TDSG_GetPushServiceEnable");
        String out = host.run("TDSG_SetPushServiceEnable true", "TDSG_SignOut", "TDSG_GetPushServiceEnable");
        assertTrue(none, !none.contains("FirebaseMessaging") && none.contains("=> false\n"));
        // The pattern only requires a numeric topic, and (?s) lets .* span the lines Host prints
        // for each step.
        assertTrue(on, on.matches("(?s).*FirebaseMessaging subscribeToTopic \\d+\n.*=> true\n.*"));
        assertTrue(off, off.matches("(?s).*FirebaseMessaging unsubscribeFromTopic \\d+\n.*=> false\n.*"));
        assertTrue(out, out.contains("=> false\n"));
    }
}
