/*
 * Checks that the settings switch, which starts on, writes the showNotifications preference and
 * arms or cancels the NotificationService alarm. It also checks that the list and map menus open
 * the system notification settings for this package.
 */
package com.bridaro.earthquake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.bridaro.earthquake.notifications.NotificationService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;

/** The settings screen, and the system's notification settings from API 26. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public Feed feed = new Feed();

    @Test
    public void switchFlipsNotificationsAndTheAlarm() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SharedPreferences prefs = screen.getSharedPreferences("PREFS", 0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE));
        SwitchCompat notifications = screen.findViewById(R.id.cb_notifications);
        // With nothing stored yet, the switch starts checked.
        assertTrue(notifications.isChecked());

        notifications.performClick();
        assertFalse(notifications.isChecked());
        // Each default passed to getBoolean is the opposite of the expected value, so the check
        // fails if nothing was written.
        assertFalse(prefs.getBoolean("showNotifications", true));
        notifications.performClick();
        assertTrue(prefs.getBoolean("showNotifications", false));
        // Turning notifications back on arms the alarm at once; turning them off again leaves no
        // alarm scheduled.
        assertEquals(NotificationService.class.getName(), shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        notifications.performClick();
        assertNull(alarms.peekNextScheduledAlarm());

        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void menuOpensTheSystemNotificationSettings() throws Exception {
        feed.serve(Feed.xml(30));
        // Both screens carry the settings item and must build the same intent.
        for (Class<? extends AppCompatActivity> type : Arrays.asList(ProgramActivity.class, MapActivity.class)) {
            AppCompatActivity screen = Robolectric.buildActivity(type).setup().get();
            shadowOf(screen).clickMenuItem(R.id.item_settings);
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.getAction());
            // The intent names this app's package through EXTRA_APP_PACKAGE, which the system
            // settings screen reads to know which app to show.
            assertEquals(screen.getPackageName(), started.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        }
    }
}
