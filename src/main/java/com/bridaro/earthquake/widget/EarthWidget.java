/*
 * Draws the home-screen widget from values cached in the "PREFS" shared preferences and keeps its
 * hourly refresh alarm going. WidgetService writes those values and then broadcasts an update,
 * which reaches onUpdate and redraws every widget. Each redraw also re-arms the alarm that fires
 * WidgetService again an hour later. Placing the first widget triggers an immediate fetch, and
 * removing the last one cancels the alarm.
 */
package com.bridaro.earthquake.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.bridaro.earthquake.R;
import com.bridaro.earthquake.SplashActivity;

public class EarthWidget extends AppWidgetProvider {

    void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                         int appWidgetId) {

        PendingIntent pendingIntent;

        SharedPreferences sharedPreferences = context
                .getSharedPreferences("PREFS", Context.MODE_PRIVATE);

        // These defaults show until WidgetService has stored a first result: "?" for magnitude and
        // the error text for date and depth.
        String magnitude = sharedPreferences.getString("magnitude", "?");
        String date = sharedPreferences.getString("date", context.getString(R.string.text_error));
        String deep = sharedPreferences.getString("deep", context.getString(R.string.text_error));

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.earth_widget);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, SplashActivity.class), PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0,
                    new Intent(context, SplashActivity.class), 0);
        }

        views.setOnClickPendingIntent(R.id.layout, pendingIntent);

        views.setTextViewText(R.id.tv_magnitude, magnitude);
        views.setTextViewText(R.id.tv_date, date);
        views.setTextViewText(R.id.tv_deep, deep);

        appWidgetManager.updateAppWidget(appWidgetId, views);

        WidgetAlarmHandler alarmHandler = new WidgetAlarmHandler(context);
        // Cancel then set leaves one pending alarm timed an hour from this redraw; with several
        // widgets the last loop iteration sets the time.
        alarmHandler.cancelAlarmManager();
        alarmHandler.setAlarmManager();

        Log.d("WIDGET", "Widget updated!");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Runs when the first instance is added; the explicit broadcast starts a fetch now instead
        // of waiting for an alarm.
        Intent intent = new Intent(context, WidgetService.class);
        context.sendBroadcast(intent);
    }

    @Override
    public void onDisabled(Context context) {
        WidgetAlarmHandler alarmHandler = new WidgetAlarmHandler(context);
        alarmHandler.cancelAlarmManager();
        Log.d("WIDGET", "Widget removed!");
    }
}
