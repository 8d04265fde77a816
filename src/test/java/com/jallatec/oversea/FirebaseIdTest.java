/*
 * Checks that two GetFBID commands each log a token and that the two tokens are equal, then that
 * pausing and resuming the activity prints the Adjust pause and resume lines in that order.
 */
package com.jallatec.oversea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FirebaseIdTest {
    @Test
    public void getFbidLogsOneTokenAndAdjustHearsPauseAndResume() {
        Host host = Host.launch();
        Matcher token = Pattern.compile("E/FCMDemo: token: (\\S+)\n").matcher(host.run("GetFBID", "GetFBID"));
        assertTrue(token.find());
        String first = token.group(1);
        assertTrue(token.find());
        assertEquals(first, token.group(1));

        // System.out is swapped for a buffer only around the lifecycle calls and restored at once,
        // so only their output is checked.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        host.controller.pause().resume();
        System.setOut(old);
        // (?s) lets .* span line breaks, so other output may come before, between or after the two
        // lines.
        assertTrue(out.toString(), out.toString().matches("(?s)Adjust onPause\n.*Adjust onResume\n.*"));
    }
}
