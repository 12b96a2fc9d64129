package com.google.firebase.inappmessaging;

/**
 * Stand-in for Firebase In-App Messaging, which is not served here: it shows no messages and
 * only keeps the suppression switch. Only the members that the app calls.
 */
public class FirebaseInAppMessaging {

    private static final FirebaseInAppMessaging INSTANCE = new FirebaseInAppMessaging();

    private boolean messagesSuppressed;

    public static FirebaseInAppMessaging getInstance() {
        return INSTANCE;
    }

    public void setMessagesSuppressed(Boolean suppressed) {
        messagesSuppressed = suppressed;
    }
}
