/*
 * Tests the game activity's device-facing commands: saving a PNG into MediaStore through two
 * command paths, a missing file answering false, the back key being sent to Unity, and
 * AndroidNativeKill asking "Exit Game?" before finishing the activity.
 */
package com.jallatec.oversea;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import standin.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TDSGActivityDeviceTest {
    @Test
    public void picturesLandInMediaStore() throws Exception {
        Host host = Host.launch();
        File png = new File(host.activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The unusual 12x7 size lets the query below pick out exactly the images these
            // commands saved.
            Bitmap.createBitmap(12, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first two commands save the same existing file; the third names a file that does not
        // exist and must answer false.
        String out = host.run("savePicToDcim " + png, "com.zenlelix.RODevelop.UnitySavePicActivity.savePictureFileToDCIM " + png,
                "com.zenlelix.RODevelop.UnitySavePicActivity.savePictureFileToDCIM " + png + ".missing");
        // Both saves must answer true, the last must answer false, and nothing may throw.
        assertTrue(out, out.contains("=> true\n") && out.endsWith("=> false\n") && !out.contains("Exception"));
        ContentResolver resolver = host.activity.getContentResolver();
        int pictures = 0;
        try (Cursor rows = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.RELATIVE_PATH}, null, null, null)) {
            while (rows.moveToNext()) {
                // all in the shared folder, none in a folder of its own
                assertFalse(rows.getString(1), rows.getString(1).contains("RO-"));
                try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.getLong(0)))) {
                    Bitmap saved = BitmapFactory.decodeStream(in);
                    // Rows that fail to decode or have other sizes are skipped instead of failing
                    // the test.
                    if (saved != null && saved.getWidth() == 12 && saved.getHeight() == 7) {
                        pictures++;
                    }
                }
            }
        }
        // Exactly two matches: one per successful save, none from the missing file.
        assertEquals(2, pictures);
    }

    @Test
    public void backIsReportedAndExitAsksFirst() {
        Host host = Host.launch();
        assertTrue(host.run("back").contains("UnitySendMessage TDSG TDSGKeyDownBack"));
        // Cancel must close the prompt and leave the activity running; only OK on a second prompt
        // finishes it.
        String out = host.run("AndroidNativeKill", "screen", "click Cancel");
        assertTrue(out, out.contains("\"Exit Game?\""));
        assertFalse(host.activity.isFinishing());
        host.run("AndroidNativeKill", "click OK");
        assertTrue(host.activity.isFinishing());
    }
}
