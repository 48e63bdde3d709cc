/*
 * Fetches the earthquake feed for the widget, caches the first quake's magnitude, date and depth
 * in the "PREFS" preferences, then asks EarthWidget to redraw. onReceive holds the wake lock and
 * passes work to the inner Loader task through the receiver's fields. Every path sends
 * ACTION_APPWIDGET_UPDATE and releases the wake lock, and because EarthWidget re-arms the hourly
 * alarm while redrawing, a failed fetch still leads to another attempt an hour later.
 */
package com.bridaro.earthquake.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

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

public class WidgetService extends BroadcastReceiver {

    Context context;
    Document document;
    UtilsHandler utilsHandler;
    String link = new VariablesData().WEBSITE_URL;

    Boolean isInternetPresent;
    List<Element> elements, elementsData;

    /**
     * Started by the hourly alarm or by EarthWidget.onEnabled; it returns before Loader completes,
     * so the wake lock keeps the device awake for the fetch.
     */
    public void onReceive(Context context, Intent intent) {

        WakeLocker.acquire(context);
        this.context = context;
        utilsHandler = new UtilsHandler(context);
        isInternetPresent = ConnectionDetector.isNetworkAvailable(context);

        if (isInternetPresent) {
            new Loader().execute();
        } else {
            // No network: the widget is redrawn from whatever the preferences already hold, and
            // that redraw also re-arms the alarm.
            Intent update = new Intent(context, EarthWidget.class);
            update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // Targets every placed EarthWidget id; with none placed the array is empty, onUpdate
            // loops zero times and no new alarm is set.
            update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(new ComponentName(context, EarthWidget.class)));
            context.sendBroadcast(update);
            Log.d("WIDGET", "Widget update failed!");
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
            // A feed that fails to parse gives a null document, so both lists stay empty and
            // onPostExecute takes its failure branch.
            document = utilsHandler.convertStringToDocument(result);
            if (document != null) {
                // Every marker needs all six attributes (time, mag, depth, lat, lon, label);
                // getNamedItem yields null for a missing one and the chained getNodeValue throws.
                NodeList nodeList = document.getElementsByTagName("marker");
                for (int i = 0; i < nodeList.getLength(); i++) {
                    // Labeled form: each value follows its localized prefix, and depth, latitude
                    // and longitude also get a units string.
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
                    // Bare form of the same marker, added in the same iteration so index i matches
                    // across both lists.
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
            // Both lists gain one entry per marker together, so a non-empty elements means index 0
            // also exists in elementsData.
            if (elements.size() > 0) {
                SharedPreferences sharedPreferences = context
                        .getSharedPreferences("PREFS", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Magnitude and date come from the bare list, but depth comes from the labeled
                // list, so the cached depth already carries its prefix and units when EarthWidget
                // shows it.
                editor.putString("magnitude", elementsData.get(0).getMagnitude());
                editor.putString("date", elementsData.get(0).getDate());
                editor.putString("deep", elements.get(0).getDeep());
                // apply updates the in-memory preferences at once and writes to disk later, so the
                // redraw triggered just below already reads the new values.
                editor.apply();

                Intent update = new Intent(context, EarthWidget.class);
                update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context)
                        .getAppWidgetIds(new ComponentName(context, EarthWidget.class)));
                context.sendBroadcast(update);
                Log.d("WIDGET", "Widget set to update!");
                WakeLocker.release();
            } else {
                // Empty result: nothing is stored and the widget keeps its previous or default
                // text, but the update broadcast still goes out so the alarm gets re-armed.
                Intent update = new Intent(context, EarthWidget.class);
                update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(context)
                        .getAppWidgetIds(new ComponentName(context, EarthWidget.class)));
                context.sendBroadcast(update);
                Log.d("WIDGET", "Widget update failed!");
                WakeLocker.release();
            }
        }
    }
}
