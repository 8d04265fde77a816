/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging: topic subscriptions, printed.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        System.out.println("FirebaseMessaging subscribeToTopic " + topic);
        // Done at once for any topic; Firebase's task finishes after the server answers.
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        System.out.println("FirebaseMessaging unsubscribeFromTopic " + topic);
        return Tasks.forResult(null);
    }
}
