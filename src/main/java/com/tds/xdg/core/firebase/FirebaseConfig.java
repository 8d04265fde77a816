package com.tds.xdg.core.firebase;

import com.google.firebase.messaging.FirebaseMessaging;
import com.tds.xdg.architecture.utils.SP;

/**
 * The push setting of each user, kept in the SDK's store. A user who turns push on is subscribed
 * to the messaging topic named by their id, and unsubscribed when they turn it off.
 */
public class FirebaseConfig {
    private static final String KEY_PREFIX = "firebase_message_enable_";
    private static final FirebaseConfig INSTANCE = new FirebaseConfig();

    public static FirebaseConfig getInstance() {
        return INSTANCE;
    }

    public void enableFirebaseMessage(String userId, boolean enable) {
        SP.putBoolean(KEY_PREFIX + userId, enable);
        if (enable) {
            FirebaseMessaging.getInstance().subscribeToTopic(userId);
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(userId);
        }
    }

    public boolean isFirebaseMessageEnabled(String userId) {
        return SP.getBoolean(KEY_PREFIX + userId, false);
    }
}
