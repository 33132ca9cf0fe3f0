/*
 * Stand-in for Firebase's FirebaseInstanceId (Firebase is not on Maven Central; the push service
 * is not rebuilt): the token is made once per process. While serviceError is set, as when the
 * push service can't be reached, its tasks fail with it.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();
    public Exception serviceError;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    public Task<InstanceIdResult> getInstanceId() {
        InstanceIdResult result = () -> token;
        return serviceError == null ? new Task<>(result, null) : new Task<>(null, serviceError);
    }
}
