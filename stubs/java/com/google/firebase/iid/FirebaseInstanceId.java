/*
 * Stand-in for Firebase's push-token service (com.google.firebase.iid), which can't be had here:
 * it hands out one token, made once for the life of the process. The app stores it itself.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    /**
     * A random UUID for each process here, unlike Firebase, whose token survives restarts.
     */
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
