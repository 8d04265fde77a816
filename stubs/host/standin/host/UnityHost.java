/*
 * The start: runs the Unity host stand-in (Host) under Robolectric, the Android host, on the
 * game's calls read from the file that the system property "calls" names, one call a line.
 * Selected by name (mvn test -Dtest=UnityHost -Dcalls=FILE); with no file it does nothing.
 */
package standin.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls", "");
        if (calls.isEmpty()) {
            return;
        }
        Host host = Host.launch();
        for (String line : Files.readAllLines(Paths.get(calls))) {
            host.exec(line);
        }
    }
}
