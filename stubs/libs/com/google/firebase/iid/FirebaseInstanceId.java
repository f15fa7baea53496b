/*
 * Stand-in for Firebase Instance ID, whose tokens come from Google's servers through Play
 * services. It issues one token of its own per process and keeps it.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = "local:" + UUID.randomUUID();
        }
        return token;
    }
}
