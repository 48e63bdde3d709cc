/*
 * Checks the app start. On a network, the splash hands over to the quake list, shown here on the
 * sample feed in stubs/feed. Offline, it shows the text_nonet toast and closes.
 */
package com.bridaro.earthquake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** The start: the splash screen opens the quake list. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public Feed feed = new Feed();

    @Test
    public void opensTheListOfTheSampleFeed() throws Exception {
        // Reads the sample feed by a relative path, so the test expects to run from the module
        // root.
        feed.serve(new String(Files.readAllBytes(Paths.get("stubs/feed/sample.xml")), "UTF-8"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper clock by one second, so any step the splash delays up to that
        // time runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(ProgramActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ListView list = Robolectric.buildActivity(ProgramActivity.class, started).setup().get().findViewById(R.id.lv_items);
        // The sample feed yields four rows. Rows 0 to 2 are only printed for inspection, not
        // asserted.
        assertEquals(4, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            TextView date = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_date);
            TextView location = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_location);
            System.out.println("row " + i + ": " + date.getText() + " | " + location.getText());
        }
    }

    @Test
    public void withoutNetworkToastsAndFinishes() {
        Context context = RuntimeEnvironment.getApplication();
        // The network is removed before the splash starts, so its first check already sees the
        // device offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(context.getString(R.string.text_nonet), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }
}
