/*
 * Stand-in for Firebase's FirebaseMessaging (Firebase is not on Maven Central; the push service is
 * not rebuilt): topic requests succeed at once.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return new Task<>(null, null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return new Task<>(null, null);
    }
}
