/*
 * Drives the anti-fraud SDK through the Host activity's command interface and checks when it
 * produces a device id. Before init, and while the current process name is not the app's main one,
 * GetSmDeviceID answers empty and DeviceApi records no posted map. Once the name matches, the
 * answer is the id DeviceApi derives from the posted map, with the expected entries, and a
 * repeated init gives the same id. With StandInServer stopped the answer is empty again and no
 * exception is printed.
 */
package com.ishumei.smantifraud;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import standin.host.Host;
import standin.server.DeviceApi;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmAntiFraudTest {
    /**
     * Points the SDK at the local server's profile endpoint on StandInServer.PORT; the other
     * arguments are fixed test values.
     */
    private static final String INIT = "initSmsdk http://127.0.0.1:" + StandInServer.PORT + "/v3/profile/android org1 app1 key1 ainfo1";

    @Test
    public void deviceIdIsMadeFromThePostedMap() {
        Host host = Host.launch();
        assertTrue(host.run("GetSmDeviceID").endsWith("=> \n"));
        // An entry with this test's pid but a ":remote" name makes the current process look like a
        // secondary one.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.belnoro.romNAg:remote", Process.myPid(), null);
        ActivityManager manager = (ActivityManager) host.activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(other));
        // The wait leaves time for the SDK's background work; still no id and nothing posted.
        assertTrue(host.run(INIT, "wait 300", "GetSmDeviceID").endsWith("=> \n"));
        assertNull(DeviceApi.lastPosted);
        // Renaming the same entry in place turns it into the main process name for the next run.
        other.processName = "com.belnoro.romNAg";

        String out = host.run(INIT, "wait 500", "GetSmDeviceID");
        JsonObject map = DeviceApi.lastPosted;
        assertTrue(out, out.endsWith("=> " + DeviceApi.idOf(map) + "\n"));
        assertEquals("app1", map.get("9e8f8fb69b").getAsString());
        assertEquals("android", map.get("908c").getAsString());
        assertEquals("md5", map.get("8f8d96899e9c86").getAsString());
        assertTrue(map.get("9e9b969b").getAsString().matches("[0-9a-f]{32}"));
        assertTrue(map.has("9d90908b"));
        // A second init must not change the id: the new output must end with the same "=> id"
        // tail.
        assertTrue(host.run(INIT, "wait 500", "GetSmDeviceID").endsWith(out.substring(out.lastIndexOf("=> "))));

        StandInServer.stop();
        // The finally restarts the server even when the run throws, so later tests find it
        // running.
        try {
            out = host.run(INIT, "wait 500", "GetSmDeviceID");
        } finally {
            StandInServer.start();
        }
        assertTrue(out, out.endsWith("=> \n") && !out.contains("\nException"));
    }
}
