/*
 * Checks, under Robolectric, that tapping a quake row in the list starts the single-quake map
 * screen. That screen draws one marker with the quake's position, texts and colored or grey icon,
 * centers the camera on it, and closes on the up arrow. A tap while offline shows the text_nonet
 * toast instead. The helpers tap, assertEdgeToEdge and grey are static so the other tests can
 * reuse them.
 */
package com.bridaro.earthquake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A tapped quake on the map. */
@RunWith(RobolectricTestRunner.class)
public class ElementMapActivityTest {

    @Rule
    public Feed feed = new Feed();

    static void tap(ListView list, int row) {
        // Calls getView directly so the row exists without a layout pass, then clicks it with the
        // row number as both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    /** The map of the screen that a tap on the row opens, which the up arrow then closes. */
    private static GoogleMap mapAfterTap(ProgramActivity program, int row) {
        tap(program.findViewById(R.id.lv_items), row);
        // The shadow pops each started intent from its queue, so every call of this helper sees
        // only the intent of its own tap.
        Intent started = shadowOf(program).getNextStartedActivity();
        assertEquals(ElementMapActivity.class.getName(), started.getComponent().getClassName());
        ElementMapActivity screen = Robolectric.buildActivity(ElementMapActivity.class, started).setup().get();
        assertEdgeToEdge(screen);
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).map;
    }

    /** From API 29 in day mode: edge to edge, with dark navigation bar icons. */
    static void assertEdgeToEdge(Activity screen) {
        // The whole visibility value is compared, so exactly these four flags must be set and no
        // others.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, screen.getWindow().getDecorView().getSystemUiVisibility());
    }

    /** Whether the marker's icon is the grey one of an older quake. */
    static boolean grey(Marker marker) {
        Bitmap icon = marker.options.icon.bitmap;
        // Samples the center pixel. A grey icon has equal red and blue, while the colored icon of
        // a recent quake does not.
        int pixel = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
        return Color.red(pixel) == Color.blue(pixel);
    }

    @Test
    public void tapShowsThatQuakeOnTheMap() throws Exception {
        feed.serve(Feed.xml(30, 300, 400, 500));
        ProgramActivity program = Robolectric.buildActivity(ProgramActivity.class).setup().get();

        // Row 4 lies past the ad slot at row 3, so it shows element 3 of Feed.xml: 500 minutes
        // old, magnitude 6.5, depth 13, at 43.5 N, 23.5 E.
        GoogleMap map = mapAfterTap(program, 4);
        assertEquals(1, map.markers.size());
        Marker marker = map.markers.get(0);
        assertEquals(43.5, marker.options.position.latitude, 0);
        assertEquals(23.5, marker.options.position.longitude, 0);
        assertEquals(program.getSharedPreferences("PREFS", 0).getString("date", null), marker.getTitle());
        assertEquals("Magnitude: 6.5\nDepth: 13 km", marker.getSnippet());
        // Magnitude 6.5 is at least 5, which gives the largest icon, 120 pixels wide.
        assertEquals(120, marker.options.icon.bitmap.getWidth());
        assertTrue(grey(marker));
        assertEquals(43.5, map.camera.target.latitude, 0);
        assertEquals(6, map.camera.zoom, 0);
        LinearLayout contents = (LinearLayout) map.infoWindowAdapter.getInfoContents(marker);
        assertEquals(marker.getTitle(), ((TextView) contents.getChildAt(0)).getText().toString());
        assertEquals(marker.getSnippet(), ((TextView) contents.getChildAt(1)).getText().toString());

        // Row 0 is the quake that is 30 minutes old, at 40.5 N, recent enough for the colored
        // icon.
        Marker recent = mapAfterTap(program, 0).markers.get(0);
        assertEquals(40.5, recent.options.position.latitude, 0);
        assertFalse(grey(recent));
    }

    @Test
    public void tapWithoutNetworkToasts() throws Exception {
        feed.serve(Feed.xml(30, 300));
        ProgramActivity program = Robolectric.buildActivity(ProgramActivity.class).setup().get();
        // The network is removed only after the list has loaded, so the connection check happens
        // at tap time.
        shadowOf((ConnectivityManager) program.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(program.findViewById(R.id.lv_items), 0);
        assertEquals(program.getString(R.string.text_nonet), ShadowToast.getTextOfLatestToast());
    }
}
