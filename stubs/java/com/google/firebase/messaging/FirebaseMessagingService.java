package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's service, which is not served here: no messages arrive
 * from a server; a message handed to onMessageReceived is handled as FCM would hand it on.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Firebase's service returns a binder here, not null.
        return null;
    }
}
