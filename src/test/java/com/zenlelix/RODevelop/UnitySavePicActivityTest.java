/*
 * Tests the device helpers the game calls on the activity through Host: battery state from the
 * battery broadcast, screen brightness, rotation and notch detection, storage byte counts, album
 * and camera picking with cropping, packaged key values and emulator checks, and notification
 * settings. Answers come back as Host's "=> value" lines, as Unity messages, or as printed
 * intents.
 */
package com.zenlelix.RODevelop;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.DisplayCutout;
import android.view.ViewRootImpl;
import android.view.WindowInsets;

import com.zenlelix.Utils.DeviceNotchTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnitySavePicActivityTest {
    /**
     * The permission listener's printed callback starts with request code 10 and the storage
     * permission, followed by the result code.
     */
    private static final String PERMISSION = "proxy IPermissionListener.onRequestPermissionResult(10, "
            + Manifest.permission.WRITE_EXTERNAL_STORAGE + ", ";

    /**
     * Asserts that each part occurs somewhere in out, with out as the failure message.
     */
    private static void has(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out, out.contains(part));
        }
    }

    @Test
    public void batteryFollowsTheBroadcast() {
        Host host = Host.launch();
        // In BatteryManager terms status 2 is charging and 5 is full, so charging reads true, then
        // false. Level 45 of scale 100 reads as 45.
        String out = host.run("broadcast android.intent.action.BATTERY_CHANGED level=45 scale=100 status=2",
                "GetSysBatteryPct", "GetSysBatteryIsCharge",
                "broadcast android.intent.action.BATTERY_CHANGED level=45 scale=100 status=5", "GetSysBatteryIsCharge");
        has(out, "> GetSysBatteryPct\n=> 45\n> GetSysBatteryIsCharge\n=> true\n", "=> false\n");
    }

    @Test
    public void brightnessSetsTheWindowAndReadsTheSetting() {
        Host host = Host.launch();
        // 51 on the 0..255 setting reads back as 0.2, matching 51/255, while the window keeps the
        // 0.5 given to SetCurrentBrightness.
        Settings.System.putInt(host.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        has(host.run("SetCurrentBrightness 0.5", "GetSysScreenBrightness"), "=> 0.2\n");
        assertEquals(0.5f, host.activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void rotationIsSentOnceAndTheNotchComesFromTheCutout() throws Exception {
        Host host = Host.launch();
        // rotate sets the display rotation and sends a new accelerometer tilt. The first change to
        // 1 sends OnChangeOrientation 1 to SafeArea, and repeating 1 sends nothing.
        has(host.run("rotate 1"), "UnitySendMessage SafeArea OnChangeOrientation 1\n");
        String again = host.run("rotate 1", "IsNotchScreen");
        assertFalse(again, again.contains("UnitySendMessage"));
        has(again, "=> false\n");
        ViewRootImpl root = host.activity.getWindow().getDecorView().getViewRootImpl();
        // With no cutout in the insets IsNotchScreen is false. Setting ViewRootImpl's private
        // mLastWindowInsets to one with an 80-pixel top cutout makes CheckIsNotchScreen find a
        // notch.
        Field last = ViewRootImpl.class.getDeclaredField("mLastWindowInsets");
        last.setAccessible(true);
        last.set(root, new WindowInsets.Builder().setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0),
                null, new Rect(140, 0, 180, 80), null, null)).build());
        assertTrue(DeviceNotchTools.CheckIsNotchScreen(host.activity.getWindow()));
    }

    @Test
    public void storageFiguresAreByteCounts() {
        Host host = Host.launch();
        for (String volume : new String[]{"Data", "Internal", "External"}) {
            // For each volume the four calls print total, free, available and busy, and the first
            // four "=> n" values are read in that order.
            Matcher m = Pattern.compile("=> (\\d+)").matcher(host.run("total" + volume + "Memory", "free" + volume + "Memory",
                    "available" + volume + "Memory", "busy" + volume + "Memory"));
            long[] v = new long[4];
            for (int i = 0; i < 4 && m.find(); i++) {
                v[i] = Long.parseLong(m.group(1));
            }
            // Host registers every volume with the temp disk's figures. Busy must equal total
            // minus free, so total 100 and free 40 give busy 60.
            assertTrue(v[0] > 0 && v[1] <= v[0] && v[2] <= v[1]);
            assertEquals(v[0] - v[1], v[3]);
        }
        host.run("externalStorageState");
        // externalStorageState logs its answer under the AndroidNative tag, and with the media
        // Host marked as mounted it must report read and write.
        assertEquals("read and write", ShadowLog.getLogsForTag("AndroidNative").get(0).msg);
    }

    @Test
    public void albumAsksForStorageAndTellsTheListener() {
        Host host = Host.launch();
        // The proxy listener prints its callbacks. When the permission is denied, OpenAlbum asks
        // for it, the listener gets -1, and no pick intent starts.
        String out = host.run("setPermissionRequestCallback proxy", "OpenAlbum 256 256", "permissions DENIED");
        has(out, "Intent android.content.pm.action.REQUEST_PERMISSIONS", PERMISSION + "-1)");
        assertFalse(out, out.contains("action.PICK"));
        // Once the permission is granted, the listener gets 0 and the pick intent for the media
        // images Uri must appear.
        out = host.run("OpenAlbum 256 256", "permissions GRANTED", "OpenAlbum 256 256");
        has(out, PERMISSION + "0)", "Intent android.intent.action.PICK content://media/external/images/media null");
    }

    @Test
    public void pickedImagesAreCroppedAndTheCropReachesUnity() throws Exception {
        Host host = Host.launch();
        has(host.run("OpenCamera", "result OK content://media/external/images/media/8"),
                "Intent android.media.action.IMAGE_CAPTURE", "Intent com.android.camera.action.CROP content://media/external/images/media/8");
        // OpenCamera crops the captured image to an outputX of 128.
        assertEquals(128, shadowOf(host.activity).peekNextStartedActivity().getIntExtra("outputX", 0));
        // The camera gets a content Uri (a file Uri may not leave the app), writes there and
        // may return no Intent.
        host.run("OpenCamera");
        Uri photo = shadowOf(host.activity).peekNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        // A camera result with no data crops the Uri that was passed as EXTRA_OUTPUT.
        has(host.run("result OK"), "Intent com.android.camera.action.CROP " + photo + " ");
        Application app = RuntimeEnvironment.getApplication();
        // With storage already granted, OpenAlbum picks without a permission round, and its 300 by
        // 200 become the crop's outputX and outputY.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        has(host.run("OpenAlbum 300 200", "result OK content://media/external/images/media/7"),
                "Intent com.android.camera.action.CROP content://media/external/images/media/7");
        Intent crop = shadowOf(host.activity).peekNextStartedActivity();
        assertEquals(300, crop.getIntExtra("outputX", 0));
        assertEquals(200, crop.getIntExtra("outputY", 0));
        File png = new File(app.getCacheDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // None of these may reach ChooseComplete or throw: a cancelled crop even with a bitmap, a
        // crop result with no data, and one with only an aspectX extra.
        String none = host.run("result CANCELED bitmap=" + png, "OpenAlbum 300 200", "result OK content://m/1", "result OK",
                "OpenAlbum 300 200", "result OK content://m/3", "result OK aspectX=1");
        assertFalse(none, none.contains("ChooseComplete") || none.contains("Exception"));
        host.run("OpenAlbum 300 200", "result OK content://m/2");
        // The crop result carries the 30x20 PNG as the data extra. Unity gets it base64 on
        // ImageCrop ChooseComplete, and the pattern also allows the line breaks Base64.DEFAULT
        // inserts.
        Matcher m = Pattern.compile("ImageCrop ChooseComplete ([\\w+/=\n]+)").matcher(host.run("result OK bitmap=" + png));
        assertTrue(m.find());
        byte[] jpeg = Base64.decode(m.group(1), Base64.DEFAULT);
        // 0xFF 0xD8 is the JPEG start marker, so the image reaches Unity as a JPEG that keeps its
        // width of 30.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertEquals(30, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    @Test
    public void apkConfigAndDeviceFacts() {
        Host host = Host.launch();
        // The key values are expected as alternating keys and values joined by commas.
        has(host.run("GetAllKeyValueFromApkToolWriting", "IsEmulator", "GetPackageName"),
                "=> channel,google,version,1.0.0\n", "IsEmulator\n=> false\n", "=> com.belnoro.romNAg\n");
        // The brand generic alone leaves IsEmulator false, and it turns true only once the device
        // is also generic_x86.
        ShadowBuild.setBrand("generic");
        has(host.run("IsEmulator"), "=> false\n");
        ShadowBuild.setDevice("generic_x86");
        has(host.run("IsEmulator"), "=> true\n");
    }

    @Test
    public void notificationStateAndSettings() {
        Host host = Host.launch();
        // goToNtfSettingView opens the app notification settings with the package name as
        // EXTRA_APP_PACKAGE, and isNtfEnable follows the notification manager's enabled state.
        has(host.run("isNtfEnable", "goToNtfSettingView"), "=> true\n", "Intent android.settings.APP_NOTIFICATION_SETTINGS");
        assertEquals("com.belnoro.romNAg", shadowOf(host.activity).peekNextStartedActivity().getStringExtra(Settings.EXTRA_APP_PACKAGE));
        shadowOf((NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        has(host.run("isNtfEnable"), "=> false\n");
    }
}
