/*
 * Runs each menu action on both the list and the map screen and checks where it leads. Help and
 * about open screens that close on the up arrow, the policy opens as a browser intent, consent
 * goes back to the splash, and refresh reloads the list. choose builds the screen, clicks the item
 * and returns the started intent, and it keeps the screen in a field for later checks.
 */
package com.bridaro.earthquake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The menu of the list and of the map: help, about, privacy policy, consent and refresh. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Each test of the shared menu loops over these two screens.
     */
    private static final List<Class<? extends AppCompatActivity>> SCREENS = Arrays.asList(ProgramActivity.class, MapActivity.class);

    @Rule
    public Feed feed = new Feed();

    private AppCompatActivity screen;

    /** Starts the screen on a feed, checks that its menu hides Map, chooses the item and returns the intent it starts. */
    private Intent choose(Class<? extends AppCompatActivity> type, int item) throws Exception {
        // Serves two quakes only when the test has not already served its own feed, so a test can
        // serve first to control the data.
        if (feed.server == null)
            feed.serve(Feed.xml(30, 300));
        screen = Robolectric.buildActivity(type).setup().get();
        assertFalse(shadowOf(screen).getOptionsMenu().findItem(R.id.item_map).isVisible());
        shadowOf(screen).clickMenuItem(item);
        // Idles the main looper so work that the item posts, such as a refresh load, finishes
        // before the started intent is read.
        Feed.idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String title(AppCompatActivity activity) {
        return ((TextView) activity.findViewById(R.id.my_toolbar_title)).getText().toString();
    }

    @Test
    public void helpShowsTheHelpTextAndItsUpArrowCloses() throws Exception {
        for (Class<? extends AppCompatActivity> type : SCREENS) {
            // The intent that choose returns is started as a HelpActivity, which must be edge to
            // edge and carry its title in the toolbar.
            HelpActivity help = Robolectric.buildActivity(HelpActivity.class, choose(type, R.id.item_help)).setup().get();
            ElementMapActivityTest.assertEdgeToEdge(help);
            assertEquals(help.getString(R.string.item_help), title(help));
            ScrollView scrollView = help.findViewById(R.id.scrollView);
            assertEquals(help.getString(R.string.text_help), ((TextView) scrollView.getChildAt(0)).getText().toString());
            shadowOf(help).clickMenuItem(android.R.id.home);
            assertTrue(help.isFinishing());
        }
    }

    @Test
    public void aboutShowsTheAboutScreen() throws Exception {
        for (Class<? extends AppCompatActivity> type : SCREENS) {
            AboutActivity about = Robolectric.buildActivity(AboutActivity.class, choose(type, R.id.item_about)).setup().get();
            assertEquals(about.getString(R.string.item_about), title(about));
            shadowOf(about).clickMenuItem(android.R.id.home);
            assertTrue(about.isFinishing());
        }
    }

    @Test
    public void privacyPolicyOpensThePageInTheBrowser() throws Exception {
        for (Class<? extends AppCompatActivity> type : SCREENS) {
            Intent view = choose(type, R.id.item_policy);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // Only the scheme and the end of the path are checked, so the host may be anything.
            assertEquals("https", view.getData().getScheme());
            assertTrue(view.getData().getPath().endsWith("/privacy.html"));
        }
    }

    @Test
    public void consentStartsTheSplashAgain() throws Exception {
        for (Class<? extends AppCompatActivity> type : SCREENS) {
            assertEquals(SplashActivity.class.getName(), choose(type, R.id.item_consent).getComponent().getClassName());
            // screen still holds the activity that choose just built, which must finish after
            // starting the splash.
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void refreshReloadsTheList() throws Exception {
        feed.serve(Feed.xml(30, 300));
        choose(ProgramActivity.class, R.id.item_refresh);
        // The adapter counts one more row than the quakes served: two quakes give 3, three give 4.
        assertEquals(3, ((ListView) screen.findViewById(R.id.lv_items)).getAdapter().getCount());
        feed.server.xml = Feed.xml(30, 300, 400);
        shadowOf(screen).clickMenuItem(R.id.item_refresh);
        Feed.idle();
        assertEquals(4, ((ListView) screen.findViewById(R.id.lv_items)).getAdapter().getCount());
        // a second Refresh while the first still loads
        shadowOf(screen).clickMenuItem(R.id.item_refresh);
        shadowOf(screen).clickMenuItem(R.id.item_refresh);
        Feed.idle();
        // Two refreshes back to back still end at 4 rows, so reloading replaces the rows rather
        // than adding to them.
        assertEquals(4, ((ListView) screen.findViewById(R.id.lv_items)).getAdapter().getCount());
    }
}
