package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's message, which is not served here. It reads the FCM
 * bundle: the notification part from the gcm.n.* keys, the data from the sender's own keys.
 */
public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Notification getNotification() {
        if (bundle.getString("gcm.n.title") == null && bundle.getString("gcm.n.body") == null) {
            return null;
        }
        return new Notification(bundle);
    }

    public Map<String, String> getData() {
        // A new map on every call, while FCM builds the data map once and returns that same map
        // afterwards.
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public static class Notification {

        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        public String getTitle() {
            return bundle.getString("gcm.n.title");
        }

        public String getBody() {
            return bundle.getString("gcm.n.body");
        }

        public String getChannelId() {
            return bundle.getString("gcm.n.android_channel_id");
        }
    }
}
