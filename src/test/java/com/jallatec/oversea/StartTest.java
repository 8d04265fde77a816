package com.jallatec.oversea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Host;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchedActivityAnswersTheGame() {
        Host host = Host.launch();
        String out = host.run("GetPackageName", "IsEmulator");
        assertTrue(out, out.contains("=> com.belnoro.romNAg\n"));
        assertTrue(out, out.matches("(?s).*=> (true|false)\n.*"));
    }
}
