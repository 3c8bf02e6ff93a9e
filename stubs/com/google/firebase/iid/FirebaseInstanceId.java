/*
 * Stand-in for Firebase Instance ID (firebase-iid), which no registry here serves.
 * Sign-in tokens are a service that is not rebuilt: the token is a random UUID-based string made
 * once per process and kept, so every caller in the process sees the same token.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString().replace("-", "");

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
