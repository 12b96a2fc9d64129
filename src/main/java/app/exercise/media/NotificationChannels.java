/*
 * Registers three notification channels (general, updates and alerts), with IDs and names taken
 * from string resources, whenever the class is constructed on Android O or later. The general and
 * updates channels use low importance with no lights or vibration. The alerts channel uses default
 * importance and vibrates. All three hide their content on the lock screen behind
 * VISIBILITY_PRIVATE. The NotificationManager is looked up lazily and cached for the constructor
 * and for later callers.
 */
package app.exercise.media;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.lorvera.sharpmony.R;

public class NotificationChannels extends ContextWrapper
{
    public NotificationManager notificationManager;

    public NotificationChannels(Context base) {
        super(base);
        // Channels exist only from API 26. Below it, construction does nothing beyond wrapping the
        // context, and getNotificationManager still works. Creating a channel whose ID already
        // exists leaves its user settings in place, so constructing this class again is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            //Canal de notificaciones generales
            NotificationChannel notificationGeneral =
                    new NotificationChannel(getString(R.string.ntf_general_channel_id),
                            getString(R.string.ntf_general_channel_name),
                            NotificationManager.IMPORTANCE_LOW);
            notificationGeneral.enableLights(false);
            notificationGeneral.enableVibration(false);
            notificationGeneral.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            getNotificationManager().createNotificationChannel(notificationGeneral);

            //Canal de notificaciones de actualizaciones
            NotificationChannel notificationUpdate =
                    new NotificationChannel(getString(R.string.ntf_updates_channel_id),
                            getString(R.string.ntf_updates_channel_name),
                            NotificationManager.IMPORTANCE_LOW);
            notificationUpdate.enableLights(false);
            notificationUpdate.enableVibration(false);
            notificationUpdate.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            getNotificationManager().createNotificationChannel(notificationUpdate);

            //Canal de notificaciones de alertas
            NotificationChannel notificationAlert =
                    new NotificationChannel(getString(R.string.ntf_alerts_channel_id),
                            getString(R.string.ntf_alerts_channel_name),
                            NotificationManager.IMPORTANCE_DEFAULT);
            notificationAlert.enableLights(false);
            // Alerts are the only channel with vibration enabled.
            notificationAlert.enableVibration(true);
            notificationAlert.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            getNotificationManager().createNotificationChannel(notificationAlert);

        }
    }

    /**
     * The first call fetches the system service through the wrapped context, which super(base) has
     * already set; later calls return the cached instance.
     */
    public final NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        }
        return notificationManager;
    }
}
