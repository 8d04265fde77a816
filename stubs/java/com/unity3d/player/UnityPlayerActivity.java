/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayerActivity: a plain Activity that records
 * itself as UnityPlayer.currentActivity, as the engine's activity does. No engine view is shown.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
