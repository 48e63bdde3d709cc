/*
 * Checks the notification path from end to end. Opening the list arms a two-hour alarm for
 * NotificationService, but only once notification permission is granted. Firing that alarm posts
 * notification 1 for a quake at most two hours old, and posts nothing for an older quake or while
 * offline. In each case the alarm is armed again.
 */
package com.bridaro.earthquake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.bridaro.earthquake.notifications.NotificationHandler;
import com.bridaro.earthquake.notifications.NotificationService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Quake notifications. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    @Rule
    public Feed feed = new Feed();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadows of the test application's alarm and notification managers, read to see what the app
     * scheduled and posted.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Fires the armed two-hour alarm and checks that the receiver armed it again. */
    private void fireAlarm() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(NotificationService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The trigger time must be two hours ahead, within one minute, which allows for time spent
        // in the test.
        assertEquals(2 * 3600000L, alarm.triggerAtTime - System.currentTimeMillis(), 60000);
        alarms.fireAlarm(alarm);
        // Idles so that the service's posted work, including arming the new alarm, runs before the
        // checks.
        Feed.idle();
        assertEquals(NotificationService.class.getName(), shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void listArmsTheAlarmThatNotifiesOfAFreshQuake() throws Exception {
        // The newest quake is 118 minutes old, inside the two-hour window.
        feed.serve(Feed.xml(118, 300));
        // Without the notification permission nothing is posted, and opening the list arms no
        // alarm.
        new NotificationHandler(app).showNotification();
        Robolectric.buildActivity(ProgramActivity.class).setup();
        assertNull(notifications.getNotification(1));
        assertNull(alarms.peekNextScheduledAlarm());

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildActivity(ProgramActivity.class).setup();
        fireAlarm();
        Notification notification = notifications.getNotification(1);
        assertEquals("channel_main", notification.getChannelId());
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.text_activity), notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification must open the splash screen.
        assertEquals(SplashActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void quakeOverTwoHoursOldDoesNotNotify() throws Exception {
        // At 121 minutes the newest quake is just past two hours old.
        feed.serve(Feed.xml(121, 300));
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildActivity(ProgramActivity.class).setup();
        fireAlarm();
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void offlineOnlyArmsAgain() throws Exception {
        feed.serve(Feed.xml(30));
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildActivity(ProgramActivity.class).setup();
        // The network is removed after the list has loaded, so only the alarm's own check sees the
        // device offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fireAlarm();
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
