/*
 * Tests the home-screen widget end to end under Robolectric, with the Feed rule serving quake XML.
 * The first test checks the widget after it is added and again after the hourly alarm fires with
 * new XML. It then checks that a tap opens SplashActivity and that disabling the widget cancels
 * the alarm. The second test starts with no network, expects error placeholders, and then expects
 * the values put into the "PREFS" preferences to be drawn on the next alarm. Both tests read the
 * widget's text views, and the expected date always comes from the stored "date" preference.
 */
package com.bridaro.earthquake.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.bridaro.earthquake.Feed;
import com.bridaro.earthquake.R;
import com.bridaro.earthquake.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class EarthWidgetTest {

    @Rule
    public Feed feed = new Feed();

    /**
     * JUnit makes a new test instance for every test, so the application and both shadows are
     * fetched again for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * The cast throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /** Fires the armed hourly alarm, after checking that it is set for WidgetService. */
    private void fireAlarm() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(WidgetService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The alarm must be due one hour (3,600,000 ms) from now, within a minute either way; a
        // trigger 3,599,500 ms away passes.
        assertEquals(3600000L, alarm.triggerAtTime - System.currentTimeMillis(), 60000);
        // The callers read the widget views right after this method returns, so the work the alarm
        // starts is run through Feed.idle() before it returns.
        alarms.fireAlarm(alarm);
        Feed.idle();
    }

    @Test
    public void addedWidgetShowsTheNewestQuake() throws Exception {
        feed.serve(Feed.xml(30, 300));
        int id = widgets.createWidget(EarthWidget.class, R.layout.earth_widget);
        Feed.idle();
        View widget = widgets.getViewFor(id);
        assertEquals("3.5", text(widget, R.id.tv_magnitude));
        // The shown date is compared with what was stored under "date" in "PREFS", not with a
        // fixed text, so the test does not depend on date formatting.
        assertEquals(app.getSharedPreferences("PREFS", 0).getString("date", null), text(widget, R.id.tv_date));
        assertEquals("Depth: 10 km", text(widget, R.id.tv_deep));

        String first = text(widget, R.id.tv_date);
        // New XML is served before the alarm so that the refreshed date has to differ from the
        // first one.
        feed.server.xml = Feed.xml(10);
        fireAlarm();
        assertNotEquals(first, text(widgets.getViewFor(id), R.id.tv_date));
        assertEquals(app.getSharedPreferences("PREFS", 0).getString("date", null), text(widgets.getViewFor(id), R.id.tv_date));

        widgets.getViewFor(id).findViewById(R.id.layout).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Disabling the widget must leave no alarm scheduled, so no hourly updates go on after it.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, EarthWidget.class));
        Feed.idle();
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void offlineRedrawsWhatIsStored() {
        // With no active network the first update cannot fetch the feed, which is why "?" and the
        // error text are expected.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int id = widgets.createWidget(EarthWidget.class, R.layout.earth_widget);
        Feed.idle();
        assertEquals("?", text(widgets.getViewFor(id), R.id.tv_magnitude));
        assertEquals(app.getString(R.string.text_error), text(widgets.getViewFor(id), R.id.tv_date));
        assertEquals(app.getString(R.string.text_error), text(widgets.getViewFor(id), R.id.tv_deep));

        // The preferences are written while still offline, so the next alarm can only draw these
        // stored values.
        app.getSharedPreferences("PREFS", 0).edit().putString("magnitude", "4.2").putString("date", "01.12.2026, 06:12").apply();
        fireAlarm();
        assertEquals("4.2", text(widgets.getViewFor(id), R.id.tv_magnitude));
        assertEquals("01.12.2026, 06:12", text(widgets.getViewFor(id), R.id.tv_date));
    }
}
