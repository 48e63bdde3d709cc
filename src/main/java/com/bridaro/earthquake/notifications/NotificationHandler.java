/*
 * Posts a single high-priority notification that opens SplashActivity when tapped, and removes it
 * again. On Android O and later the channel "channel_main" is registered first, because the
 * builder posts to that id and a notification on an unregistered channel is not displayed. The
 * notification always uses id 1, so a second showNotification replaces the first and
 * cancelNotification clears it.
 */
package com.bridaro.earthquake.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.bridaro.earthquake.R;
import com.bridaro.earthquake.SplashActivity;

public class NotificationHandler {

    private final Context context;

    public NotificationHandler(Context context) {
        this.context = context;
    }

    public void showNotification() {

        // Creating a channel whose id already exists adds no second channel, so repeating this on
        // every call is harmless; from O on, lights and vibration come from the channel, not from
        // the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager
                    = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            CharSequence name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_description);
            NotificationChannel channel = new NotificationChannel("channel_main",
                    name, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(false);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        PendingIntent pendingIntent;
        Intent intent = new Intent(context, SplashActivity.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 0 and this intent,
            // refreshing it instead of creating another.
            pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.WearableExtender wearableExtender
                = new NotificationCompat.WearableExtender();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                "channel_main")
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.text_activity))
                .setContentIntent(pendingIntent)
                .setLights(Color.RED, 500, 5000)
                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                .extend(wearableExtender);

        // Adds the default sound; on O and later vibration stays off because the channel disables
        // it.
        builder.setDefaults(Notification.DEFAULT_SOUND);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(1, builder.build());
    }

    public void cancelNotification() {
        NotificationManagerCompat.from(context).cancel(1);
    }
}
