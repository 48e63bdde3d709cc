/*
 * Shows a refreshable list of earthquakes downloaded as XML, and hands quake data on to the map
 * screens, a home-screen widget and the notification alarm. refreshData starts a Loader that
 * fetches and parses the feed on a background thread into two parallel lists. elements holds
 * labelled row text and elementsData holds raw values at the same indices. When loading ends, the
 * rows get their icons and plates, the adapter is replaced, and the first quake is written to the
 * "PREFS" preferences before widgets are told to update. The same preferences carry the
 * notification switch, the first-run permission flag and the quake picked for the detail map.
 */
package com.bridaro.earthquake;

import android.Manifest;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.ump.UserMessagingPlatform;
import com.bridaro.earthquake.notifications.AlarmHandler;
import com.bridaro.earthquake.notifications.NotificationHandler;
import com.bridaro.earthquake.widget.EarthWidget;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ProgramActivity extends AppCompatActivity {

    /**
     * Parsed feed, written by the background task and read in onPostExecute, where null means the
     * download or parse failed.
     */
    Document document;
    /**
     * Row texts with label prefixes and units, plus one blank entry at the end once shown; index i
     * pairs with elementsData index i.
     */
    List<Element> elements;
    /**
     * Raw values per quake (local date, magnitude, depth, latitude, longitude, label) in feed
     * order.
     */
    List<Element> elementsData;
    CustomListViewAdapter adapter;
    ListView lv_items;
    SwipeRefreshLayout swipeRefreshLayout;
    String link = new VariablesData().WEBSITE_URL;
    /**
     * Last started load; refreshData checks its status so only one runs at a time.
     */
    Loader loadingTask;
    UtilsHandler utilsHandler;
    /**
     * Mirror of the "showNotifications" preference, refreshed on every resume.
     */
    boolean showNotifications;

    int bottomPadding;


    /**
     * Brings the notification flag in line with the system and re-arms the alarm each time the
     * screen comes back, including after the permission dialog from onCreate closes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences appPrefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        showNotifications = appPrefs.getBoolean("showNotifications", true);

        // On Android 13 and later the POST_NOTIFICATIONS grant decides the value and overwrites
        // the stored one; on 8 to 12 it is forced to true; below 8 the stored value, default true,
        // is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 >=
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                showNotifications = true;
                SharedPreferences.Editor editor = appPrefs.edit();
                editor.putBoolean("showNotifications", showNotifications);
                editor.apply();
            } else {
                showNotifications = false;
                SharedPreferences.Editor editor = appPrefs.edit();
                editor.putBoolean("showNotifications", showNotifications);
                editor.apply();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 8 <= Android < 13
            showNotifications = true;
            SharedPreferences.Editor editor = appPrefs.edit();
            editor.putBoolean("showNotifications", showNotifications);
            editor.apply();
        }

        // The alarm is cancelled and set again only while notifications are on; turning it off is
        // left to SettingsActivity.
        if (showNotifications) {
            AlarmHandler alarmHandler = new AlarmHandler(getApplicationContext());
            alarmHandler.cancelAlarmManager();
            alarmHandler.setAlarmManager();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        // The toolbar's own TextView shows the title, and the action bar title is cleared so it is
        // not drawn twice.
        TextView titleText = toolbar.findViewById(R.id.my_toolbar_title);
        titleText.setText(getSupportActionBar().getTitle());
        getSupportActionBar().setTitle(null);

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Marks the list tab as current; choosing it again does nothing.
        bottomNavigationView.setSelectedItemId(R.id.item_list);
        bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (item.getItemId() == R.id.item_list) {
                    return true;
                } else if (item.getItemId() == R.id.item_map) {
                    if (playServicesAvailable()) {
                        startActivity(new Intent(getApplicationContext(), MapActivity.class));
                        overridePendingTransition(0, 0);
                        finish();
                    } else {
                        Toast.makeText(ProgramActivity.this, R.string.text_no_services, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                return true;
            }
        });

        // Post notifications check
        SharedPreferences appPrefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        // The flag is cleared before asking, so the permission request is made at most once, on a
        // first launch on Android 13 or later with notifications off; onResume picks up the
        // answer.
        boolean firstRun = appPrefs.getBoolean("firstRunNotificationsCheck", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && firstRun) {
            SharedPreferences.Editor editor = appPrefs.edit();
            editor.putBoolean("firstRunNotificationsCheck", false);
            editor.apply();

            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            if (!notificationManagerCompat.areNotificationsEnabled()) {
                String[] permissions = new String[]{Manifest.permission.POST_NOTIFICATIONS};
                requestPermissions(permissions, 1000);
            }
        }

        // Opening the list clears the app's notification through NotificationHandler.
        NotificationHandler notificationHandler = new NotificationHandler(getApplicationContext());
        notificationHandler.cancelNotification();

        lv_items = findViewById(R.id.lv_items);
        bottomPadding = lv_items.getPaddingBottom();

        // A tap hands the chosen quake to ElementMapActivity through the "PREFS" preferences,
        // since the intent carries no extras.
        lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Position 3 is not tied to a quake and is ignored, and later positions sit one
                // past their data index, so position 5 reads index 4.
                if (i != 3) {
                    if (i > 3)
                        i -= 1;
                    // No quake behind the row: the blank last row of a short feed, or old rows after a failed reload.
                    if (i >= elementsData.size())
                        return;
                    SharedPreferences appPrefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                    SharedPreferences.Editor editor = appPrefs.edit();
                    editor.putString("date", elementsData.get(i).getDate());
                    editor.putString("magnitude", elements.get(i).getMagnitude());
                    editor.putString("deep", elements.get(i).getDeep());
                    editor.putString("latitude", elementsData.get(i).getLatitude());
                    editor.putString("longitude", elementsData.get(i).getLongitude());
                    editor.apply();
                    // Without a network a toast is shown and this activity finishes.
                    if (ConnectionDetector.isNetworkAvailable(getApplicationContext())) {
                        if (playServicesAvailable()) {
                            Intent intent = new Intent(getApplicationContext(), ElementMapActivity.class);
                            startActivity(intent);
                        } else Toast.makeText(ProgramActivity.this, R.string.text_no_services, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ProgramActivity.this, R.string.text_nonet, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        });

        utilsHandler = new UtilsHandler(ProgramActivity.this);

        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Pull-to-refresh and the menu's refresh item both go through refreshData.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        refreshData();

    }

    private void refreshData() {
        // A load still running fills the lists itself; a second one would add to them too.
        if (loadingTask != null && loadingTask.getStatus() != AsyncTask.Status.FINISHED)
            return;
        // Fresh lists mean the background thread never appends to the list the current adapter
        // shows, so old rows stay on screen until a load succeeds.
        elements = new ArrayList<>();
        elementsData = new ArrayList<>();
        loadingTask = new Loader();
        loadingTask.execute();
    }

    /**
     * Uses the colour plate icon when a quake is at most two hours old (AlarmManager.INTERVAL_HOUR
     * * 2 = 7,200,000 ms) and the _bw icon otherwise. For example, a quake 90 minutes back is
     * 5,400,000 ms old and gets colour. A date that fails to parse becomes 0 ms and always counts
     * as old.
     */
    private void setImages() {
        for (int i = 0; i < elementsData.size(); i++) {
            long millis = utilsHandler.timeToMillis(elementsData.get(i).getDate());
            if (System.currentTimeMillis() - millis <= AlarmManager.INTERVAL_HOUR * 2)
                elements.get(i).setImage(R.drawable.ic_plate);
            else
                elements.get(i).setImage(R.drawable.ic_plate_bw);
        }
    }

    /**
     * Sets each row's plate from the raw magnitude in elementsData, not the labelled text that
     * elements carries.
     */
    private void setPlates() {
        for (int i = 0; i < elementsData.size(); i++) {
            elements.get(i).setMagnitudePlate(elementsData.get(i).getMagnitude());
        }
    }

    /**
     * True only when Google Play services report SUCCESS; both map screens are opened only in that
     * case.
     */
    private boolean playServicesAvailable() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        return (result == ConnectionResult.SUCCESS);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu, menu);
        // The map entry is hidden here because the bottom navigation already offers it.
        menu.findItem(R.id.item_map).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item_policy) {
            String url = "https://appmaker.example/Documents/privacy.html";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        }

        // Resetting stored consent and restarting SplashActivity makes the consent flow run again
        // from the start.
        if (item.getItemId() == R.id.item_consent) {

            UserMessagingPlatform.getConsentInformation(this).reset();
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            startActivity(intent);
            finish();

            return true;
        } else if (item.getItemId() == R.id.item_refresh) {
            refreshData();
            return true;
        } else if (item.getItemId() == R.id.item_help) {
            Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.item_about) {
            Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.item_map) {
            // Without a network a toast is shown and this activity finishes.
            if (ConnectionDetector.isNetworkAvailable(getApplicationContext())) {
                if (playServicesAvailable()) {
                    Intent intent = new Intent(getApplicationContext(), MapActivity.class);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(ProgramActivity.this, R.string.text_nonet, Toast.LENGTH_SHORT).show();
                finish();
            }
            return true;
        } else if (item.getItemId() == R.id.item_settings) {

            // From Android 8, notifications are managed on the system settings page for this
            // package; older versions use SettingsActivity's own switch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName()));
            } else {
                Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches and parses the feed off the main thread; its String parameters and result carry
     * nothing, and its output travels through document, elements and elementsData.
     */
    private class Loader extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is shown for every load, whether from a swipe, the menu or onCreate, and
            // is hidden again in onPostExecute.
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected String doInBackground(String... args) {
            // On failure getSiteString gives "", which then fails to parse and leaves document
            // null. The replacements fold a doubled "<markers>" opening into one and drop every
            // line break directly followed by ">".
            String xml = utilsHandler.getSiteString(link).replace("<markers>\n<markers>", "<markers>").replace("\n>", "");
            document = utilsHandler.convertStringToDocument(xml);
            if (document != null) {
                // For each marker, the time, mag, depth, lat, lon and label attributes are read
                // once for the labelled row and again raw; in both lists the time goes through
                // getDate, which turns UTC into local "dd.MM.yyyy, HH:mm".
                NodeList nl = document.getElementsByTagName("marker");
                for (int i = 0; i < nl.getLength(); i++) {
                    elements.add(new Element(
                            getString(R.string.text_date) + utilsHandler.getDate(document.getElementsByTagName("marker").item(i).getAttributes().getNamedItem("time").getNodeValue()),
                            getString(R.string.text_magnitude) + document.getElementsByTagName("marker").item(i).getAttributes().getNamedItem("mag").getNodeValue(),
                            getString(R.string.text_deep) + document.getElementsByTagName("marker").item(i).getAttributes().getNamedItem("depth").getNodeValue() + getString(R.string.text_deep_units),
                            getString(R.string.text_latitude) + document.getElementsByTagName("marker").item(i).getAttributes().getNamedItem("lat").getNodeValue() + getString(R.string.text_latitude_units),
                            getString(R.string.text_longitude) + document.getElementsByTagName("marker").item(i).getAttributes().getNamedItem("lon").getNodeValue() + getString(R.string.text_longitude_units),
                            getString(R.string.text_location) + document.getElementsByTagName("marker").item(i).getAttributes().getNamedItem("label").getNodeValue()));
                    elementsData.add(new Element(
                            utilsHandler.getDate(document.getElementsByTagName("marker").item(i).getAttributes().getNamedItem("time").getNodeValue()),
                            document.getElementsByTagName("marker").item(i).getAttributes().getNamedItem("mag").getNodeValue(),
                            document.getElementsByTagName("marker").item(i).getAttributes().getNamedItem("depth").getNodeValue(),
                            document.getElementsByTagName("marker").item(i).getAttributes().getNamedItem("lat").getNodeValue(),
                            document.getElementsByTagName("marker").item(i).getAttributes().getNamedItem("lon").getNodeValue(),
                            document.getElementsByTagName("marker").item(i).getAttributes().getNamedItem("label").getNodeValue()));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            swipeRefreshLayout.setRefreshing(false);

            // A feed with no markers is handled like a failure: a toast is shown and the previous
            // rows stay.
            if (document != null && !elementsData.isEmpty()) {

                // These calls must come before the blank row is appended, while both lists still
                // pair up index by index.
                setImages();
                setPlates();

                // Appended after the last quake, so it has no matching elementsData entry.
                elements.add(new Element("", "", "", "", "", ""));
                adapter = new CustomListViewAdapter(ProgramActivity.this, R.layout.element, elements);
                lv_items.setAdapter(adapter);

                SharedPreferences appPrefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor = appPrefs.edit();
                // The first quake in feed order is stored in "PREFS". Then an update broadcast
                // naming every placed EarthWidget id is sent; with no widgets placed, the id array
                // is empty.
                editor.putString("magnitude", elementsData.get(0).getMagnitude());
                editor.putString("date", elementsData.get(0).getDate());
                editor.putString("deep", elements.get(0).getDeep());
                editor.apply();

                Intent intent = new Intent(getApplicationContext(), EarthWidget.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

                int[] ids = AppWidgetManager.getInstance(getApplicationContext()).getAppWidgetIds(new ComponentName(getApplicationContext(), EarthWidget.class));
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

                sendBroadcast(intent);

            } else {
                Toast.makeText(ProgramActivity.this, R.string.text_nothing, Toast.LENGTH_SHORT).show();
            }

        }
    }
}
