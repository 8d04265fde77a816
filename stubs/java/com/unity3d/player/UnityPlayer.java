/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine is not rebuilt). It holds the
 * current activity and, for UnitySendMessage, prints the message and keeps it for the tests.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String object, String method, String message) {
        String line = "UnitySendMessage " + object + " " + method + " " + message;
        synchronized (messages) {
            messages.add(line);
        }
        System.out.println(line);
    }
}
