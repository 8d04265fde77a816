/*
 * Tests sharing a URL or an image from the game. Facebook sharing is answered by a script result
 * line. Channels 1 and 2 start a send intent to the installed package for that channel. Each
 * failure reaches Unity as the text of the share result message.
 */
package com.tds.xdg.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTaskTest {
    /**
     * After this prefix the payload is 1 on success, 0 on cancel, or an error text.
     */
    private static final String RESULT = "UnitySendMessage TDSG TDSGShareResult ";

    /**
     * Writes a 4x3 PNG to a temp file and returns its path, so the Facebook share can be checked
     * by its printed bitmap size.
     */
    private static String png() throws IOException {
        File file = File.createTempFile("share", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Calls the activity directly, so Host runs no settle. The success message must already be the
     * last entry of UnityPlayer.messages, and the started intent is returned.
     */
    private static Intent shared(Host host, String path, int channel) {
        host.activity.TDSG_ShareImage(path, channel);
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(RESULT + "1", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
        return intent;
    }

    @Test
    public void shareUrlAnswersWithTheFacebookResult() {
        Host host = Host.launch();
        host.run("TDSG_InitSDK 2");
        String ok = host.run("TDSG_ShareURL https://example.org hi", "result OK");
        String cancel = host.run("TDSG_ShareURL https://example.org hi", "result CANCELED");
        // With the share activity ended OK, RESULT plus 1 must be the last line printed.
        assertTrue(ok, ok.contains("FacebookShare link https://example.org hi\n") && ok.endsWith(RESULT + "1\n"));
        assertTrue(cancel, cancel.endsWith(RESULT + "0\n"));
    }

    @Test
    public void shareImageSendsTheImageToTheChannel() throws IOException {
        Host host = Host.launch();
        String png = png();
        String facebook = host.run("TDSG_InitSDK 2", "TDSG_ShareImage " + png + " 0", "result OK");
        assertTrue(facebook, facebook.contains("FacebookShare photo bitmap 4x3\n") && facebook.endsWith(RESULT + "1\n"));
        // A channel's app counts as installed only once its package is added to the shadow package
        // manager.
        shadowOf(host.activity.getPackageManager()).addPackage("com.twitter.android");
        shadowOf(host.activity.getPackageManager()).addPackage("jp.naver.line.android");
        for (int channel = 1; channel <= 2; channel++) {
            Intent intent = shared(host, png, channel);
            assertEquals(channel == 1 ? "jp.naver.line.android" : "com.twitter.android", intent.getPackage());
            assertEquals(Intent.ACTION_SEND + " image/*", intent.getAction() + " " + intent.getType());
            assertNotNull(intent.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void shareFailuresReachUnity() throws IOException {
        Host host = Host.launch();
        String png = png();
        // Each of these sends its own error: channel 2 before its app is installed, a missing file
        // on channel 0, channel 5, a URL without http or https, and an error extra returned with
        // an OK result.
        String out = host.run("TDSG_InitSDK 2", "TDSG_ShareImage " + png + " 2", "TDSG_ShareImage /no/such.png 0",
                "TDSG_ShareImage " + png + " 5", "TDSG_ShareURL notaurl hi", "TDSG_ShareURL https://example.org hi",
                "result OK error=refused");
        // Once channel 1's package is installed, a missing file there fails with the path in the
        // message.
        shadowOf(host.activity.getPackageManager()).addPackage("jp.naver.line.android");
        out += host.run("TDSG_ShareImage /no/such.png 1");
        for (String message : new String[]{"Twitter is not installed", "There is no image to share", "Unknown share channel: 5",
                "Content Url must be an http:// or https:// url", "refused", "Image file not found: /no/such.png"}) {
            assertTrue(out, out.contains(RESULT + message + "\n"));
        }
    }
}
