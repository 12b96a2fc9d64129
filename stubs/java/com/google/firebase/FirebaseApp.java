package com.google.firebase;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

/**
 * Stand-in for the Firebase core, which is not served here: one default app, always ready.
 * Only the members that the app calls.
 */
public class FirebaseApp {

    private static final FirebaseApp DEFAULT = new FirebaseApp();

    /**
     * Firebase throws IllegalStateException here when uninitialized; this never does.
     */
    public static FirebaseApp getInstance() {
        return DEFAULT;
    }

    /** The app's components; of these the app asks only for in-app messaging. */
    public <T> T get(Class<T> type) {
        return type == FirebaseInAppMessaging.class ? type.cast(FirebaseInAppMessaging.getInstance()) : null;
    }
}
