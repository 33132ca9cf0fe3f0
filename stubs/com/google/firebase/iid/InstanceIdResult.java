/*
 * Stand-in for Firebase's InstanceIdResult (Firebase is not on Maven Central).
 */
package com.google.firebase.iid;

/**
 * No getId here, unlike Firebase.
 */
public interface InstanceIdResult {
    String getToken();
}
