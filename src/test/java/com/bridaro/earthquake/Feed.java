/*
 * A JUnit rule that each test declares with @Rule. Before a test it makes AsyncTask work run
 * inline; after it, it stops any server that serve started. Tests call serve before building
 * activities, and call idle after actions that post to the main thread.
 */
package com.bridaro.earthquake;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import feed.FeedServer;

/**
 * Serves feed XML through the replacement server in stubs/, at the port of the app's feed setting
 * (the build sets it), and runs the app's loaders at once, on the main thread.
 */
public class Feed extends ExternalResource {

    public FeedServer server;

    /** Feed XML in the feed's own shape: quake i is minutesAgo[i] old, magnitude i+3.5, depth 1i, at 4i.5 N, 2i.5 E. */
    public static String xml(int... minutesAgo) {
        // Times are written in UTC, so each quake's age in minutes holds whatever the default zone
        // is.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder xml = new StringBuilder("<markers>\n<markers>\n");
        for (int i = 0; i < minutesAgo.length; i++) {
            // For i = 2 this writes mag 5.5, depth 12, lat 42.5, lon 22.5 and label Place 2.
            xml.append(String.format(Locale.US, "<marker time=\"%s\" mag=\"%d.5\" depth=\"1%d\" lat=\"4%d.5\" lon=\"2%d.5\" label=\"Place %d\"/>\n>\n",
                    utc.format(new Date(System.currentTimeMillis() - minutesAgo[i] * 60000L)), i + 3, i, i, i, i));
        }
        return xml.append("</markers>\n").toString();
    }

    public void serve(String xml) throws Exception {
        // Listens on the port of WEBSITE_URL so the app's own requests reach this server; a test
        // may later replace server.xml to change what the next load reads.
        server = new FeedServer(new URL(new VariablesData().WEBSITE_URL).getPort(), xml);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    protected void before() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Override
    protected void after() {
        if (server != null)
            server.stop();
    }
}
