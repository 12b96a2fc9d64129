/*
 * Turns each incoming Firebase Cloud Messaging message that has a notification part into a local
 * notification that opens MainActivity when tapped. The message's channel id is kept only if it
 * equals one of the three channel ids in the string resources; any other or missing id falls back
 * to the general channel. The "url" entry of the data payload travels to the activity as an intent
 * extra. Data-only messages produce no notification.
 */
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

public class FCMService extends FirebaseMessagingService {

  @Override
  public void onMessageReceived(RemoteMessage message) {
    // Messages without a notification part, which are data-only, are ignored here.
    if (message.getNotification() != null) {
      String notificationChannel = null;
      String channel = message.getNotification().getChannelId();
      if (channel != null && (channel.equals(getString(R.string.ntf_alerts_channel_id)) || channel.equals(getString(R.string.ntf_updates_channel_id)) || channel.equals(getString(R.string.ntf_general_channel_id)))) {
        notificationChannel = channel;
      }
      Bundle bundle = new Bundle();
      // If the data payload has no "url" key, the extra is stored as null.
      bundle.putString("url", message.getData().get("url"));
      NotificationChannels notificationChannels = new NotificationChannels(this);
      String title = message.getNotification().getTitle();
      String body = message.getNotification().getBody();
      // The NotificationChannels instance serves as the Context for the intent, the pending
      // intent, the builder and resource lookups, so it must be a Context.
      Intent intent = new Intent(notificationChannels, MainActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtras(bundle);
      // FLAG_ONE_SHOT lets the pending intent be sent only once. FLAG_IMMUTABLE stops whoever
      // holds it from changing the intent, including the url extra.
      PendingIntent pendingIntent = PendingIntent.getActivity(notificationChannels, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
      String channelId = (notificationChannel == null) ? notificationChannels.getString(R.string.ntf_general_channel_id) : notificationChannel;
      NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(notificationChannels, channelId);
      notificationBuilder.setContentTitle(title);
      notificationBuilder.setContentText(body);
      notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
      notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
      notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
      notificationBuilder.setSmallIcon(R.drawable.ic_notification);
      notificationBuilder.setColor(notificationChannels.getResources().getColor(R.color.colorPrimary));
      notificationBuilder.setAutoCancel(true);
      notificationBuilder.setContentIntent(pendingIntent);
      if (notificationChannels.getNotificationManager() != null) {
        // The fixed id 0 means each new message replaces the notification shown for the previous
        // one instead of stacking.
        notificationChannels.getNotificationManager().notify(
                    0, notificationBuilder.build());
      }
    }
  }
}
