/*
 * Checks SDK initialisation, language switching and store review through the activity's commands.
 * Init reports failed to Unity when the server is down and when the client is missing from
 * ConfigApi.CLIENTS, and success once it is listed again; the loading dialog, whose content is a
 * ProgressBar, must be closed afterwards. The language number given to init or SetLang picks the
 * Chinese or English toast and button texts.
 */
package com.tds.xdg.core;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.host.Host;
import standin.server.ConfigApi;
import standin.server.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TDSGlobalCoreTest {
    /**
     * The client id the server must know; removing it from ConfigApi.CLIENTS makes init be
     * refused.
     */
    private static final String CLIENT = "tdsg-standin-client";

    @Test
    public void initThroughTheActivityAnswersUnity() {
        Host host = Host.launch();
        // Init runs once with the server stopped; the server is restarted at once so the later
        // runs can reach it.
        StandInServer.stop();
        String down = host.run("TDSG_InitSDK 2");
        StandInServer.start();
        ConfigApi.CLIENTS.remove(CLIENT);
        String refused = host.run("TDSG_InitSDK 2");
        // The client is put back before the next run so the shared list is as other tests expect
        // it.
        ConfigApi.CLIENTS.add(CLIENT);
        String out = host.run("TDSG_InitSDK 2");
        assertTrue(down, down.contains("UnitySendMessage TDSG TDSGInitResult failed\n"));
        assertTrue(refused, refused.contains("UnitySendMessage TDSG TDSGInitResult failed\n"));
        assertTrue(out, out.contains("UnitySendMessage TDSG TDSGInitResult success\n"));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(((ViewGroup) loading.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar);
        assertFalse(loading.isShowing());
    }

    @Test
    public void setLangSwitchesTheSdkTexts() {
        Host host = Host.launch();
        // Language 0 gives the Chinese texts, 2 the English ones; SetLang 0 switches back to
        // Chinese.
        String zh = host.run("TDSG_InitSDK 0", "TDSG_SignOut", "screen");
        String en = host.run("TDSG_SetLang 2", "TDSG_SignOut", "screen");
        String again = host.run("TDSG_SetLang 0", "TDSG_SignOut");
        assertTrue(zh, zh.contains("Toast 已退出登录\n") && zh.contains("\"登录\""));
        assertTrue(en, en.contains("Toast Signed out\n") && en.contains("\"Sign in\""));
        assertTrue(again, again.contains("Toast 已退出登录\n"));
    }

    @Test
    public void storeReviewOpensThePlayStoreApp() {
        String out = Host.launch().run("TDSG_InitSDK 2", "TDSG_StoreReview");
        // Expects a VIEW intent on the market URL for the app's package, addressed to the Play
        // Store package.
        assertTrue(out, out.contains("Intent android.intent.action.VIEW market://details?id=com.belnoro.romNAg com.android.vending\n"));
    }
}
