/*
 * Checks the map of all quakes that the list's bottom bar opens. It expects one marker per quake,
 * sized by magnitude and grey when older, a refresh that reloads the markers, and the bar's way
 * back to the list. An unreadable feed must toast and close the screen.
 */
package com.bridaro.earthquake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** All quakes on the map. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Rule
    public Feed feed = new Feed();

    /** The screen that the bottom bar's Map tab of the list opens. */
    private static MapActivity mapTab() {
        ProgramActivity program = Robolectric.buildActivity(ProgramActivity.class).setup().get();
        ((BottomNavigationView) program.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.item_map);
        // Switching tabs finishes the list and starts the map screen; the started intent is then
        // built into a live MapActivity.
        assertTrue(program.isFinishing());
        Intent started = shadowOf(program).getNextStartedActivity();
        return Robolectric.buildActivity(MapActivity.class, started).setup().get();
    }

    @Test
    public void mapTabShowsEveryQuakeAndListTabGoesBack() throws Exception {
        feed.serve(Feed.xml(30, 300, 400, 500));
        MapActivity screen = mapTab();
        GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).map;
        assertEquals(4, map.markers.size());
        // Magnitudes 3.5, 4.5, 5.5 and 6.5 give widths 80, 100, 120 and 120. Only the first quake,
        // 30 minutes old, keeps a colored icon.
        int[] sizes = {80, 100, 120, 120};
        for (int i = 0; i < 4; i++) {
            Marker marker = map.markers.get(i);
            assertEquals(40.5 + i, marker.options.position.latitude, 0);
            assertEquals(sizes[i], marker.options.icon.bitmap.getWidth());
            assertEquals(i > 0, ElementMapActivityTest.grey(marker));
        }
        // The camera centers on the first quake, at 40.5 N, 20.5 E.
        assertEquals(40.5, map.camera.target.latitude, 0);
        assertEquals(20.5, map.camera.target.longitude, 0);

        // Swapping the served XML and then refreshing adds a fifth quake at 44.5 N, which the last
        // marker shows after idle.
        feed.server.xml = Feed.xml(30, 300, 400, 500, 600);
        shadowOf(screen).clickMenuItem(R.id.item_refresh);
        Feed.idle();
        assertEquals(44.5, map.markers.get(map.markers.size() - 1).options.position.latitude, 0);

        ((BottomNavigationView) screen.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.item_list);
        assertEquals(ProgramActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void markerSizesChangeAtWholeMagnitudes() throws Exception {
        feed.serve(Feed.xml(30));
        MapActivity screen = mapTab();
        String[] magnitudes = {"2.99", "3", "3.99", "4", "4.99", "5"};
        // Each whole magnitude steps the width up by 20. Below 3 gives 60, from 3 to under 4 gives
        // 80, from 4 to under 5 gives 100, and 5 or more gives 120.
        int[] sizes = {60, 80, 80, 100, 100, 120};
        for (int i = 0; i < magnitudes.length; i++)
            assertEquals(sizes[i], screen.resizeMapIcons("ic_location", magnitudes[i]).getWidth());
    }

    @Test
    public void unreadableFeedToastsAndFinishes() throws Exception {
        // A cut-off tag cannot be parsed, so the map screen must toast text_nothing and finish
        // itself.
        feed.serve("<markers><marker");
        MapActivity screen = mapTab();
        assertEquals(screen.getString(R.string.text_nothing), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
