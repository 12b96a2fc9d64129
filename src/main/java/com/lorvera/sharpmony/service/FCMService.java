package com.lorvera.sharpmony.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;

import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;

import app.exercise.media.NotificationChannels;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorvera.sharpmony.MainActivity;
import com.lorvera.sharpmony.R;

/**
 * Shows each incoming FCM message that has a notification payload as a local notification that
 * opens MainActivity. Data-only messages fall through without any effect.
 */
public class FCMService extends FirebaseMessagingService {

  @Override
  public void onMessageReceived(RemoteMessage message) {
    if (message.getNotification() != null) {
      String notificationChannel = null;
      String channel = message.getNotification().channelId;
      // Only the three channel ids known to the app are accepted. A missing or unknown id leaves
      // notificationChannel null, and the general channel is used instead.
      if (channel != null && (channel.equals(getString(R.string.ntf_alerts_channel_id)) || channel.equals(getString(R.string.ntf_updates_channel_id)) || channel.equals(getString(R.string.ntf_general_channel_id)))) {
        notificationChannel = channel;
      }
      Bundle bundle = new Bundle();
      // When the data map has not been built yet, it is filled from the raw bundle. Only String
      // values are copied.
      if (message.data == null) {
        Bundle data = message.bundle;
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        for (String key : data.keySet()) {
          Object value = data.get(key);
          if (value instanceof String) {
            String value2 = (String) value;
            // Keys reserved by FCM are dropped so that only the sender's own keys remain. These
            // are the "google." and "gcm." prefixes, plus from, message_type and collapse_key.
            if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
              arrayMap.put(key, value2);
            }
          }
        }
        message.data = arrayMap;
      }
      // The "url" extra is null when the payload has no "url" key.
      bundle.putString("url", message.data.get("url"));
      NotificationChannels notificationChannels = new NotificationChannels(this);
      String title = message.getNotification().title;
      String body = message.getNotification().body;
      Intent intent = new Intent(notificationChannels, MainActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtras(bundle);
      PendingIntent pendingIntent = PendingIntent.getActivity(notificationChannels, 0, intent, PendingIntent.FLAG_ONE_SHOT);
      String channelId = (notificationChannel == null) ? notificationChannels.getString(R.string.ntf_general_channel_id) : notificationChannel;
      NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(notificationChannels, channelId);
      notificationBuilder.mContentTitle = NotificationCompat.Builder.limitCharSequenceLength(title);
      notificationBuilder.mContentText = NotificationCompat.Builder.limitCharSequenceLength(body);
      notificationBuilder.mPriority = 0;
      notificationBuilder.setStyle(new b.j.b.j_2());
      notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
      notificationBuilder.mNotification.icon = R.drawable.ic_notification;
      notificationBuilder.mColor = notificationChannels.getResources().getColor(R.color.colorPrimary);
      notificationBuilder.setAutoCancel(true);
      notificationBuilder.mContentIntent = pendingIntent;
      // Nothing is posted when no NotificationManager is available.
      if (notificationChannels.getNotificationManager() != null) {
        notificationChannels.getNotificationManager().notify(
                    0, notificationBuilder.build());
      }
    }
  }
}
