/*
 * Receives the alarm that AlarmHandler schedules, downloads the earthquake feed and posts a
 * notification when the first quake in the feed is at most two hours old. onReceive takes the wake
 * lock and stores the context in fields that the inner Loader task reads. Loader parses on a
 * background thread and decides on the main thread. Every run that gets to its end re-arms the
 * two-hour alarm and releases the wake lock, which keeps the polling cycle going.
 */
package com.bridaro.earthquake.notifications;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.bridaro.earthquake.ConnectionDetector;
import com.bridaro.earthquake.Element;
import com.bridaro.earthquake.R;
import com.bridaro.earthquake.UtilsHandler;
import com.bridaro.earthquake.VariablesData;
import com.bridaro.earthquake.WakeLocker;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class NotificationService extends BroadcastReceiver {

    Context context;
    Intent intent;
    Document document;
    UtilsHandler utilsHandler;
    String link = new VariablesData().WEBSITE_URL;

    ConnectionDetector cd;
    Boolean isInternetPresent;
    List<Element> elements, elementsData;

    /**
     * onReceive returns before Loader finishes, so the wake lock taken here is what keeps the CPU
     * awake for the fetch; onPostExecute releases it.
     */
    public void onReceive(Context context, Intent intent) {
        WakeLocker.acquire(context);
        this.context = context;
        this.intent = intent;
        utilsHandler = new UtilsHandler(context);
        isInternetPresent = ConnectionDetector.isNetworkAvailable(context);

        if (isInternetPresent) {
            new Loader().execute();
        } else {
            AlarmHandler alarmHandler = new AlarmHandler(context);
            alarmHandler.setAlarmManager();
            WakeLocker.release();
        }
    }

    private class Loader extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            elements = new ArrayList<>();
            elementsData = new ArrayList<>();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = utilsHandler.getSiteString(link);
            // Clean up the duplicated root tag and stray line breaks in the feed
            result = result.replace("<markers>\n" +
                    "<markers>", "<markers>").replace("\n>", "");
            // A feed that fails to parse gives a null document, which leaves both lists empty.
            document = utilsHandler.convertStringToDocument(result);
            if (document != null) {
                // Every marker must carry time, mag, depth, lat, lon and label attributes;
                // getNamedItem returns null for a missing one and the chained getNodeValue would
                // then throw.
                NodeList nodeList = document.getElementsByTagName("marker");
                for (int i = 0; i < nodeList.getLength(); i++) {
                    // Display form: each value sits between its localized label and, for depth,
                    // latitude and longitude, a units string; the time goes through getDate first.
                    elements.add(new Element(context.getString(R.string.text_date)
                            + utilsHandler.getDate(document.getElementsByTagName("marker")
                            .item(i).getAttributes().getNamedItem("time").getNodeValue()),
                            context.getString(R.string.text_magnitude)
                            + document.getElementsByTagName("marker")
                            .item(i).getAttributes().getNamedItem("mag").getNodeValue(),
                            context.getString(R.string.text_deep)
                            + document.getElementsByTagName("marker")
                            .item(i).getAttributes().getNamedItem("depth").getNodeValue()
                            + context.getString(R.string.text_deep_units),
                            context.getString(R.string.text_latitude)
                            + document.getElementsByTagName("marker")
                            .item(i).getAttributes().getNamedItem("lat").getNodeValue()
                            + context.getString(R.string.text_latitude_units),
                            context.getString(R.string.text_longitude)
                            + document.getElementsByTagName("marker")
                            .item(i).getAttributes().getNamedItem("lon").getNodeValue()
                            + context.getString(R.string.text_longitude_units),
                            context.getString(R.string.text_location)
                            + document.getElementsByTagName("marker")
                            .item(i).getAttributes().getNamedItem("label").getNodeValue()));
                    // Bare form of the same six values, added in the same iteration so index i
                    // matches across both lists.
                    elementsData.add(new Element(utilsHandler.getDate(document.getElementsByTagName("marker")
                            .item(i).getAttributes().getNamedItem("time").getNodeValue()),
                            document.getElementsByTagName("marker")
                            .item(i).getAttributes().getNamedItem("mag").getNodeValue(),
                            document.getElementsByTagName("marker")
                            .item(i).getAttributes().getNamedItem("depth").getNodeValue(),
                            document.getElementsByTagName("marker")
                            .item(i).getAttributes().getNamedItem("lat").getNodeValue(),
                            document.getElementsByTagName("marker")
                            .item(i).getAttributes().getNamedItem("lon").getNodeValue(),
                            document.getElementsByTagName("marker")
                            .item(i).getAttributes().getNamedItem("label").getNodeValue()));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null document or an empty feed skips the notification but still falls through to
            // re-arming the alarm.
            if (document != null && !elementsData.isEmpty()) {
                long timeNow = System.currentTimeMillis();
                // Only the first marker's date is compared; timeToMillis turns the getDate string
                // back into epoch milliseconds.
                long timeEarthquake = utilsHandler.timeToMillis(elementsData.get(0).getDate());
                long timeDiff = timeNow - timeEarthquake;
                // Two hours is 7,200,000 ms, the same span as the alarm period: a quake 90 minutes
                // old (5,400,000 ms) notifies, while one 3 hours old (10,800,000 ms) does not.
                if (timeDiff <= AlarmManager.INTERVAL_HOUR * 2) {
                    NotificationHandler notificationHandler = new NotificationHandler(context);
                    notificationHandler.showNotification();
                }
            }
            // Runs whether or not a notification was shown, so the next check is scheduled after
            // each completed fetch.
            AlarmHandler alarmHandler = new AlarmHandler(context);
            alarmHandler.setAlarmManager();
            WakeLocker.release();
        }
    }
}
