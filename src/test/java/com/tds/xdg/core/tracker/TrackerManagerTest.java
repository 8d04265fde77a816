/*
 * Checks that each tracking call the game makes after init reaches the Adjust and Firebase
 * analytics sinks with the expected event name and parameters, and that nothing is printed for
 * AppsFlyer.
 */
package com.tds.xdg.core.tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Host;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrackerManagerTest {
    @Test
    public void eachTrackCallReachesTheTurnedOnAnalytics() {
        Host host = Host.launch();
        String out = host.run("TDSG_InitSDK 2", "TDSG_TrackEvent level_up", "TDSG_TrackAccount acc1",
                "TDSG_TrackUser role1 Hero s9 7", "TDSG_TrackAchievement", "TDSG_TrackTutorial", "TDSG_TrackCreateRole");
        // The two sinks print the role parameters in different orders, and achievement is expected
        // only on Adjust while tutorial_complete is expected only on Firebase, so each line is
        // checked on its own.
        for (String line : new String[]{"Adjust trackEvent level_up {}", "FirebaseAnalytics logEvent level_up {}",
                "Adjust trackEvent track_user {user_id=acc1}", "FirebaseAnalytics logEvent track_user {user_id=acc1}",
                "Adjust trackEvent track_role {role_id=role1, role_name=Hero, server_id=s9, level=7}",
                "FirebaseAnalytics logEvent track_role {level=7, role_id=role1, role_name=Hero, server_id=s9}",
                "Adjust trackEvent achievement {}", "FirebaseAnalytics logEvent tutorial_complete {}",
                "Adjust trackEvent create_role {}"}) {
            // The appended newline stops a longer printed line, such as one with extra parameters,
            // from passing as a prefix match.
            assertTrue(out, out.contains(line + "\n"));
        }
        assertTrue(out, !out.contains("AppsFlyer"));
    }
}
