package com.google.firebase.iid;

import java.security.SecureRandom;

/**
 * Stand-in for Firebase's instance id (com.google.firebase:firebase-iid): no registry serves a
 * version that still has FirebaseInstanceIdService, and there is no Firebase backend here. The
 * token is generated once per process and then kept, like the real one until it is refreshed.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            byte[] bytes = new byte[24];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder("stub-fcm-");
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            token = sb.toString();
        }
        return token;
    }
}
