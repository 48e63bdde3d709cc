/*
 * Checks the quake list built from the served feed. It covers the row texts and plate images, the
 * empty ad slot at row 3, and the newest quake stored in the PREFS preferences along with a widget
 * update broadcast. It also covers the toasts for an empty or unreadable feed.
 */
package com.bridaro.earthquake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridaro.earthquake.widget.EarthWidget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The quake list. */
@RunWith(RobolectricTestRunner.class)
public class ProgramActivityTest {

    @Rule
    public Feed feed = new Feed();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsQuakesAroundTheAdSlotAndStoresTheNewest() throws Exception {
        feed.serve(Feed.xml(30, 300, 400, 500));
        ListView list = Robolectric.buildActivity(ProgramActivity.class).setup().get().findViewById(R.id.lv_items);

        // Four quakes give five rows: the ad slot sits at row 3 and pushes Place 3 down to row 4.
        assertEquals(5, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Magnitude: 3.5", text(first, R.id.tv_magnitude));
        assertEquals("Depth: 10 km", text(first, R.id.tv_deep));
        assertEquals("Latitude: 40.5° N", text(first, R.id.tv_latitude));
        assertEquals("Longitude: 20.5° E", text(first, R.id.tv_longitude));
        assertEquals("Location: Place 0", text(first, R.id.tv_location));
        // Row 0 is quake 0: 30 minutes old, magnitude 3.5, depth 10, at 40.5 N, 20.5 E. Its plate
        // uses the color image, while the quake in row 1, 300 minutes old, gets the black and
        // white one.
        assertEquals("3.5", text(first, R.id.tv_plate));
        assertEquals(R.drawable.ic_plate, shadowOf(((ImageView) first.findViewById(R.id.iv_plate)).getDrawable()).getCreatedFromResId());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals(R.drawable.ic_plate_bw, shadowOf(((ImageView) second.findViewById(R.id.iv_plate)).getDrawable()).getCreatedFromResId());
        // The ad slot is a bare View, so it has no date field.
        assertNull(list.getAdapter().getView(3, null, list).findViewById(R.id.tv_date));
        assertEquals("Location: Place 3", text(list.getAdapter().getView(4, null, list), R.id.tv_location));

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", 0);
        assertEquals("3.5", prefs.getString("magnitude", null));
        assertEquals("Depth: 10 km", prefs.getString("deep", null));
        // The date shown in row 0 is the stored date with a prefix, so the stored date is the
        // newest quake's.
        assertEquals("Date: " + prefs.getString("date", null), text(first, R.id.tv_date));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The first broadcast asks EarthWidget to update.
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, broadcasts.get(0).getAction());
        assertEquals(EarthWidget.class.getName(), broadcasts.get(0).getComponent().getClassName());
    }

    @Test
    public void emptyFeedToastsAndRowsWithoutAQuakeOpenNothing() throws Exception {
        feed.serve(Feed.xml(30));
        ProgramActivity program = Robolectric.buildActivity(ProgramActivity.class).setup().get();
        ListView list = program.findViewById(R.id.lv_items);
        // With a single quake, row 1 holds the blank element, and tapping it must start nothing.
        ElementMapActivityTest.tap(list, 1);
        feed.server.xml = Feed.xml();
        shadowOf(program).clickMenuItem(R.id.item_refresh);
        Feed.idle();
        // An empty feed after a refresh shows the text_nothing toast.
        assertEquals(program.getString(R.string.text_nothing), ShadowToast.getTextOfLatestToast());
        ElementMapActivityTest.tap(list, 0);
        // The shadow pops started intents, so null here means that neither tap started anything:
        // not the one on row 1 before the refresh, nor the one on row 0 after it.
        assertNull(shadowOf(program).getNextStartedActivity());
    }

    @Test
    public void unreadableFeedToastsNothing() throws Exception {
        // A page that is not feed XML gives the same toast as an empty feed.
        feed.serve("<html>down for maintenance");
        Robolectric.buildActivity(ProgramActivity.class).setup();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.text_nothing), ShadowToast.getTextOfLatestToast());
    }
}
