/*
 * Tests the bug-report web dialog: opening it with TDSG_ReportBug, reading the query string its
 * WebView loads, and returning an image through its file chooser. The first test signs in as guest
 * so a numeric user_id is sent, then traces a picked media document back to a file Uri. The second
 * test trims the server's REPORT_PARAMS and checks that empty arguments and names the page does
 * not take are left out.
 */
package com.tds.xdg.core.widget;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import standin.host.Host;
import standin.server.ConfigApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportDialogFragmentTest {
    /**
     * Runs one script line, then finds the dialog under WebViewDialogFragment's tag, casts it to
     * ReportDialogFragment and fails unless it is showing.
     */
    private static ReportDialogFragment report(Host host, String line) {
        host.run(line);
        ReportDialogFragment dialog = (ReportDialogFragment) host.activity.getFragmentManager().findFragmentByTag(WebViewDialogFragment.TAG);
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    @Test
    public void reportOpensTheConfigPageAndPicksAnImage() {
        Host host = Host.launch();
        host.run("TDSG_InitSDK 2", "TDSG_SignIn", "click Guest", "click Agree");
        ReportDialogFragment dialog = report(host, "TDSG_ReportBug s1 r1 name1");
        Uri url = Uri.parse(dialog.mWebView.getUrl());
        assertEquals("/report", url.getPath());
        assertEquals("tdsg-standin-client s1 r1 name1 US", String.join(" ", url.getQueryParameter("client_id"),
                url.getQueryParameter("server_id"), url.getQueryParameter("role_id"), url.getQueryParameter("role_name"),
                url.getQueryParameter("region")));
        assertTrue(url.toString(), url.getQueryParameter("user_id").matches("\\d+"));

        ContentResolver resolver = host.activity.getContentResolver();
        // A real 2x2 bitmap is inserted so the media provider has a row whose DATA column gives
        // the file path that the picked Uri must resolve to.
        Uri image = Uri.parse(MediaStore.Images.Media.insertImage(resolver, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), "bug", null));
        String path;
        try (Cursor row = resolver.query(image, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            path = row.getString(0);
        }
        Uri[][] picked = new Uri[1][];
        // The chooser is opened directly on the WebView's chrome client. The callback stores the
        // picked Uris so they can be read after Host delivers the result line.
        shadowOf(dialog.mWebView).getWebChromeClient().onShowFileChooser(dialog.mWebView, value -> picked[0] = value, null);
        // The result is a documents-provider Uri built from the inserted image's id, and the
        // dialog is expected to map it back to a file Uri of the DATA path.
        host.run("result OK content://com.android.providers.media.documents/document/image%3A" + image.getLastPathSegment());
        assertEquals(Uri.fromFile(new File(path)), picked[0][0]);
    }

    @Test
    public void reportQueryLeavesOutEmptyValuesAndNamesThePageLacks() {
        // These names are removed before launch, so the page no longer lists them and the query
        // must drop them.
        ConfigApi.REPORT_PARAMS.removeAll(Arrays.asList("cpu", "mem", "brand"));
        Host host = Host.launch();
        host.run("TDSG_InitSDK 0");
        // Host's split keeps each pair of quotes as an empty argument, so server id and role name
        // arrive as empty strings and must not appear in the query.
        Uri url = Uri.parse(report(host, "TDSG_ReportBug \"\" r2 \"\"").mWebView.getUrl());
        assertEquals("r2 cn Security", String.join(" ", url.getQueryParameter("role_id"),
                url.getQueryParameter("sdk_lang"), url.getQueryParameter("game_name")));
        for (String name : new String[]{"server_id", "role_name", "access_token", "cpu", "mem", "brand"}) {
            assertFalse(url.toString(), url.getQueryParameterNames().contains(name));
        }
    }
}
