/*
 * Schedules and cancels a one-shot alarm that broadcasts to NotificationService two hours after
 * the call. Both methods build the same PendingIntent, with request code 2 and the same explicit
 * intent, so cancel matches what set registered. Setting again with a matching PendingIntent
 * replaces the earlier alarm instead of adding a second one.
 */
package com.bridaro.earthquake.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AlarmHandler {

    private final Context context;

    public AlarmHandler(Context context) {
        this.context = context;
    }

    public void setAlarmManager() {
        Intent intent = new Intent(context, NotificationService.class);
        PendingIntent pendingIntent;

        // FLAG_IMMUTABLE exists only from API 23 on, so older versions pass no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, 2,
                    intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 2,
                    intent, 0);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Despite its name this is the trigger time: a call at 10:00 wall time schedules the
        // broadcast for 12:00.
        long currentTime = System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR * 2;

        if (alarmManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Lets the alarm fire even while the device idles in Doze; RTC_WAKEUP wakes the
                // device at that wall-clock time.
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        currentTime, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP,
                        currentTime, pendingIntent);
            }
        }
    }

    public void cancelAlarmManager() {
        Intent intent = new Intent(context, NotificationService.class);
        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, 2,
                    intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 2,
                    intent, 0);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }
}
