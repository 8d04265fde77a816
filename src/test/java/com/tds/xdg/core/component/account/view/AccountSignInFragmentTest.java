/*
 * Tests the sign-in dialog end to end: guest sign-in only after the privacy agreement, the token
 * being reused silently even after the activity is destroyed and relaunched, sign-out reaching
 * Unity, Google and Facebook results including cancel, and a held token being dropped when the
 * user never agreed or the server revoked it, with an unpaid refund opening the repay screen
 * instead of finishing sign-in. DIALOG, passport, user and tapsStartOver are shared with
 * AccountSafeFragmentTest.
 */
package com.tds.xdg.core.component.account.view;

import com.tds.xdg.account.TDSGlobalAccountComponent;
import com.tds.xdg.core.TDSGlobalSDK;
import com.tds.xdg.core.utils.CheckClickHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.host.Host;
import standin.server.AccountApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountSignInFragmentTest {
    /**
     * The sign-in dialog's title id as it appears in the screen dump; finding it means the dialog
     * is showing.
     */
    static final String DIALOG = "#tds_sign_in_title";

    /** The Android clock starts over in each test; the SDK's last-tap time would outlast it. */
    @Before
    public void tapsStartOver() throws ReflectiveOperationException {
        // The field is private and static, so it is opened by reflection and set with a null
        // receiver.
        Field last = CheckClickHelper.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // A negative value puts the previous tap before the start of the fresh clock.
        last.setLong(null, -500);
    }

    /**
     * Finds the first TDSGDidPassport message and returns its two parts joined by |; the test
     * fails when there is none.
     */
    static String passport(String out) {
        Matcher m = Pattern.compile("TDSGDidPassport (\\w+)\\|(\\w+)\n").matcher(out);
        assertTrue(out, m.find());
        return m.group(1) + "|" + m.group(2);
    }

    static Long user(String passport) {
        // The first part of a passport is the access token; the server is asked which user id it
        // belongs to.
        return AccountApi.userIdForToken(passport.split("\\|")[0]);
    }

    @Test
    public void guestSignsInAfterAgreeingAndTheTokenOutlivesARestart() {
        Host host = Host.launch();
        String out = host.run("TDSG_InitSDK 2", "TDSG_SignIn", "screen");
        // The dialog must offer Google, Facebook and Guest and no Apple entry.
        assertTrue(out, out.contains("\"Google\"") && out.contains("\"Facebook\"")
                && out.contains("\"Guest\"") && !out.contains("Apple"));
        out = host.run("click Guest", "screen");
        // Tapping Guest only shows the privacy agreement; no passport is sent before it is
        // accepted.
        assertTrue(out, out.contains("#tds_privacy_agree") && !out.contains("TDSGDidPassport"));
        out = host.run("click tds_privacy_agree", "TDSG_GetUser");
        String passport = passport(out);
        // TDSG_GetUser must return the same passport that was sent to Unity.
        assertTrue(out, out.contains("=> " + passport + "\n"));

        // A second sign-in reuses the token: the same passport, with no dialog and no agreement.
        out = host.run("TDSG_SignIn", "screen");
        assertEquals(passport, passport(out));
        assertFalse(out, out.contains(DIALOG) || out.contains("privacy"));
        // A full teardown and a new launch must still sign in with the same passport and no
        // dialog.
        host.controller.pause().stop().destroy();
        host = Host.launch();
        out = host.run("TDSG_InitSDK 2", "TDSG_SignIn", "screen");
        assertEquals(passport, passport(out));
        assertFalse(out, out.contains(DIALOG) || out.contains("privacy"));
    }

    @Test
    public void signOutClearsTheUserAndTheGameHearsIt() {
        Host host = Host.launch();
        host.run("TDSG_InitSDK 2", "TDSG_SignIn", "click Guest", "click tds_privacy_agree");
        String out = host.run("TDSG_UpdateUserStatus", "TDSG_SignOut", "TDSG_GetUser", "screen");
        // After TDSG_UpdateUserStatus, sign-out reaches Unity as TXWYPassportUpdatedCallback 0,
        // GetUser answers empty and the dialog is back.
        assertTrue(out, out.contains("Toast Signed out\n") && out.contains("TDSG TXWYPassportUpdatedCallback 0\n")
                && out.contains("=> \n") && out.contains(DIALOG));
        assertNull(TDSGlobalAccountComponent.INSTANCE.getAccessToken());
        // Only messages after this point are compared: code 36866 must arrive as -1 and 65537 as
        // 1.
        int seen = UnityPlayer.messages.size();
        TDSGlobalSDK.getUserStatusChangeCallback().userStatusChange(36866, "");
        TDSGlobalSDK.getUserStatusChangeCallback().userStatusChange(65537, "");
        assertEquals(List.of("UnitySendMessage TDSG TXWYPassportUpdatedCallback -1",
                "UnitySendMessage TDSG TXWYPassportUpdatedCallback 1"), UnityPlayer.messages.subList(seen, seen + 2));
    }

    @Test
    public void providersSignInTheirOwnUserAndCancelKeepsTheDialog() {
        Host host = Host.launch();
        String google = passport(host.run("TDSG_InitSDK 2", "TDSG_SignIn", "click Google",
                "result OK id_token=g-1", "click tds_privacy_agree"));
        // A cancelled Facebook result shows a toast and keeps the dialog open without a passport.
        String out = host.run("TDSG_SignOut", "wait 500", "click Facebook", "result CANCELED", "screen");
        assertTrue(out, out.contains("Toast Sign-in cancelled\n") && out.contains(DIALOG) && !out.contains("TDSGDidPassport"));
        String facebook = passport(host.run("wait 500", "click Facebook",
                "result OK access_token=fb-t user_id=fb-1", "click tds_privacy_agree"));
        // Google and Facebook sign-ins must map to different users.
        assertNotEquals(user(google), user(facebook));
        // the same Google account is the same user, who has agreed already
        out = host.run("TDSG_SignOut", "wait 500", "click Google", "result OK id_token=g-1", "screen");
        assertEquals(user(google), user(passport(out)));
        // No privacy screen this time, because this user agreed on the first sign-in.
        assertFalse(out, out.contains("privacy"));
    }

    @Test
    public void storedTokenIsDroppedWhenUnagreedOrUnknownAndAnUnpaidRefundOpensRepay() {
        Host host = Host.launch();
        // Guest is tapped but the agreement never accepted, yet a token is already held.
        host.run("TDSG_InitSDK 2", "TDSG_SignIn", "click Guest");
        assertNotNull(TDSGlobalAccountComponent.INSTANCE.getAccessToken());
        host.controller.pause().stop().destroy();
        host = Host.launch();
        // After relaunch the unagreed token is dropped: the dialog shows, no passport, and the
        // token is null.
        String out = host.run("TDSG_InitSDK 2", "TDSG_SignIn", "screen");
        assertTrue(out, out.contains(DIALOG) && !out.contains("TDSGDidPassport"));
        assertNull(TDSGlobalAccountComponent.INSTANCE.getAccessToken());

        long id = user(passport(host.run("wait 500", "click Guest", "click tds_privacy_agree")));
        // Revoking on the server makes the next sign-in show "access token invalid", clear the
        // token and show the dialog.
        AccountApi.revokeTokens(id);
        out = host.run("TDSG_SignIn", "screen");
        assertTrue(out, out.contains("Toast access token invalid\n") && out.contains(DIALOG) && !out.contains("TDSGDidPassport"));
        assertNull(TDSGlobalAccountComponent.INSTANCE.getAccessToken());

        // Without an agree tap, Guest signs in the same already-agreed user, with the same id.
        assertEquals(id, (long) user(passport(host.run("wait 500", "click Guest"))));
        // A refund that is not yet paid makes sign-in open the repay screen listing it; the token
        // is kept but no passport is sent.
        AccountApi.addRefund(id, "gems", "Gem pack");
        out = host.run("TDSG_SignIn", "screen");
        assertTrue(out, out.contains("#tds_repay_title") && out.contains("\"Gem pack\"") && !out.contains("TDSGDidPassport"));
        assertNotNull(TDSGlobalAccountComponent.INSTANCE.getAccessToken());
    }
}
