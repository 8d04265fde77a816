/*
 * Exercises the user center for signed-in users: a guest binding and unbinding Google, a refused
 * bind, the screen closing before its answer, unbinding the entry used to sign in, and account
 * deletion that the server config can hide. Before each test the tap reset of
 * AccountSignInFragmentTest runs; signIn signs in and registers a callback that collects
 * user-status codes in statuses, and rows reads the bind rows from the screen dump. The first test
 * also checks that a stopped server shows a retry screen.
 */
package com.tds.xdg.core.component.account.view;

import android.app.DialogFragment;
import android.app.FragmentManager;

import com.tds.xdg.account.TDSGlobalAccountComponent;
import com.tds.xdg.core.TDSGlobalSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.host.Host;
import standin.server.ConfigApi;
import standin.server.StandInServer;

import static com.tds.xdg.core.component.account.view.AccountSignInFragmentTest.DIALOG;
import static com.tds.xdg.core.component.account.view.AccountSignInFragmentTest.passport;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountSafeFragmentTest {
    /**
     * Filled by the callback registered in signIn; JUnit makes a new instance for each test, so
     * each starts empty.
     */
    private final List<Integer> statuses = new ArrayList<>();
    private Host host;

    @Before
    public void tapsStartOver() throws ReflectiveOperationException {
        // Reuses the sign-in tests' reset so the SDK's last-tap time does not carry over from an
        // earlier test.
        new AccountSignInFragmentTest().tapsStartOver();
    }

    /**
     * Opens sign-in, runs the given lines plus the privacy agree tap, and requires a passport in
     * the combined output. The status callback is added only after that, so statuses holds codes
     * from later steps only.
     */
    private void signIn(String... lines) {
        host.run("TDSG_SignIn");
        passport(host.run(lines) + host.run("click tds_privacy_agree"));
        TDSGlobalSDK.addUserStatusChangeCallback((code, name) -> statuses.add(code));
    }

    /** The rows of the user center: entry and state, in order. */
    private String rows() {
        // Each bind entry and its state show as #tds_account_bind_<name> "Text" in the dump; the
        // quoted texts are joined with single spaces, e.g. Google Unbound Facebook Unbound.
        Matcher m = Pattern.compile("#tds_account_bind_\\w+ \"(\\w+)\"").matcher(host.exec("screen"));
        StringBuilder rows = new StringBuilder();
        while (m.find()) {
            rows.append(rows.length() == 0 ? "" : " ").append(m.group(1));
        }
        return rows.toString();
    }

    @Test
    public void guestBindsGoogleAndUnbindsIt() {
        host = Host.launch();
        host.run("TDSG_InitSDK 2");
        signIn("click Guest");
        // The user id is read from the SDK so the "User ID" line can be checked against it.
        long id = TDSGlobalAccountComponent.INSTANCE.getTDSUser().getId();
        String out = host.run("TDSG_UserCenter", "screen");
        assertTrue(out, out.contains("\"Signed in with Guest\"") && out.contains("\"User ID: " + id + "\""));
        assertEquals("Google Unbound Facebook Unbound", rows());

        // The result line answers the Google sign-in screen with this id token, which the bind
        // then uses.
        out = host.run("click Google", "result OK id_token=g-bind");
        assertTrue(out, out.contains("Toast Account bound\n"));
        assertEquals("Google Bound Facebook Unbound", rows());
        // Closing and reopening the user center must show the bound state again, not only the
        // state left on screen.
        host.run("back", "TDSG_UserCenter");
        assertEquals("Google Bound Facebook Unbound", rows());

        out = host.run("click Google");
        assertTrue(out, out.contains("Toast Account unbound\n"));
        assertEquals("Google Unbound Facebook Unbound", rows());
        // One code for the bind and one for the unbind, in that order.
        assertEquals(List.of(4097, 4098), statuses);

        // With the server stopped, reopening the center must show the failure text and a Retry
        // button; the server is restarted before asserting.
        StandInServer.stop();
        out = host.run("back", "TDSG_UserCenter", "screen");
        StandInServer.start();
        assertTrue(out, out.contains("\"Loading failed, please try again\"") && out.contains("\"Retry\""));
    }

    @Test
    public void aRefusedBindDropsTheLoadingAndAClosedScreenDropsTheAnswer() {
        host = Host.launch();
        host.run("TDSG_InitSDK 2");
        // g-taken first signs in its own Google user, so binding the same token to the later guest
        // is refused.
        signIn("click Google", "result OK id_token=g-taken");
        passport(host.run("TDSG_SignOut", "wait 500", "click Guest") + host.run("click tds_privacy_agree"));
        host.run("TDSG_UserCenter", "click Google", "result OK id_token=g-taken");
        // Right after the refused bind the rows are unchanged; the failure toast appears only
        // after waiting.
        assertEquals("Google Unbound Facebook Unbound", rows());
        assertTrue(host.run("wait 600").contains("Toast Binding failed"));

        // the screen closes before the bind status answers
        List<Throwable> crashes = new ArrayList<>();
        // Exceptions thrown on this thread while the late answer arrives are collected instead of
        // ending the run, then checked to be none.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        FragmentManager fragments = host.activity.getFragmentManager();
        // back closes the open user center; reopening and dismissing it at once leaves the
        // bind-status request with no screen to answer.
        host.run("back");
        host.activity.TDSG_UserCenter();
        fragments.executePendingTransactions();
        ((DialogFragment) fragments.findFragmentByTag(AccountSafeFragment.TAG)).dismiss();
        fragments.executePendingTransactions();
        host.run("wait 300");
        // The handler is cleared before asserting so it does not outlive this test.
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertEquals(List.of(), crashes);
    }

    @Test
    public void unbindingTheCurrentEntrySignsOutAndTheNextSignInReachesTheGame() {
        host = Host.launch();
        host.run("TDSG_InitSDK 2");
        signIn("click Google", "result OK id_token=g-own");
        host.run("TDSG_UserCenter");
        assertEquals("Google Bound Facebook Unbound", rows());
        String out = host.run("click Google", "screen");
        // Unbinding the Google entry that signed in signs out and shows the sign-in dialog;
        // statuses gets the unbind code and then the sign-out code.
        assertTrue(out, out.contains("Toast Signed out\n") && out.contains(DIALOG));
        assertEquals(List.of(4098, 36865), statuses);
        assertNull(TDSGlobalAccountComponent.INSTANCE.getAccessToken());
        // A new guest sign-in after that must still deliver a passport.
        passport(host.run("wait 500", "click Guest", "click tds_privacy_agree"));
    }

    @Test
    public void guestDeletesTheAccountOnlyWhereTheConfigAllows() {
        host = Host.launch();
        host.run("TDSG_InitSDK 2");
        signIn("click Guest");
        String out = host.run("TDSG_UserCenter", "click Delete account", "screen");
        // Deleting the guest account signs out the same way an unbind of the current entry does,
        // with the same two codes.
        assertTrue(out, out.contains("Toast Signed out\n") && out.contains(DIALOG));
        assertEquals(List.of(4098, 36865), statuses);
        assertNull(TDSGlobalAccountComponent.INSTANCE.getAccessToken());

        // Listing Guest in FIXED_ENTRIES makes the config hide deletion for guests.
        ConfigApi.FIXED_ENTRIES.add("Guest");
        host.run("back", "TDSG_InitSDK 2", "wait 500");
        signIn("click Guest");
        out = host.run("TDSG_UserCenter", "screen");
        // The list is cleared before asserting, so a failed assertion cannot leave the setting to
        // later tests.
        ConfigApi.FIXED_ENTRIES.clear();
        assertTrue(out, out.contains("\"Signed in with Guest\"") && !out.contains("tds_account_safe_delete"));
    }
}
