/*
 * Schedules and cancels the one-shot alarm that broadcasts to WidgetService one hour after the
 * call. Both methods build the PendingIntent the same way, so cancel matches the alarm that set
 * registered. AlarmHandler uses request code 2 as well, but its intent names a different
 * component, so the two PendingIntents stay distinct and cancelling one leaves the other.
 */
package com.bridaro.earthquake.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class WidgetAlarmHandler {

    private final Context context;

    public WidgetAlarmHandler(Context context) {
        this.context = context;
    }

    public void setAlarmManager() {
        Intent intent = new Intent(context, WidgetService.class);
        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, 2,
                    intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 2,
                    intent, 0);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // This is the trigger time, not the current time: Calendar's wall-clock now plus 3,600,000
        // ms, so 10:00 becomes 11:00.
        long currentTime = Calendar.getInstance().getTimeInMillis() + AlarmManager.INTERVAL_HOUR;

        if (alarmManager != null) {
            // From API 23 the alarm may fire during Doze; older versions use plain set, and
            // FLAG_IMMUTABLE above is passed only where it exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        currentTime, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP,
                        currentTime, pendingIntent);
            }
        }
    }

    public void cancelAlarmManager() {
        Intent intent = new Intent(context, WidgetService.class);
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
