// Stand-in for Firebase instance id: the app instance's id, made on first use and dropped by
// deleteInstanceId (the next getId makes a new one).
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private String id;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null)
            instance = new FirebaseInstanceId();
        return instance;
    }

    public synchronized String getId() {
        if (id == null)
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
        return id;
    }

    /**
     * The SDK declares IOException and refuses the main thread; the stand-in has no network to
     * wait for, so it does neither, as the caller expects.
     */
    public synchronized void deleteInstanceId() {
        id = null;
    }
}
