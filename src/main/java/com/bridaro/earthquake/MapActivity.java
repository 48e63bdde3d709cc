/*
 * Downloads a feed of earthquake markers and shows each one on a map, with an icon whose size
 * grows with magnitude and whose colour marks quakes from the last two hours. onCreate starts the
 * background Loader. Loader fetches the text, patches it, parses it into a DOM and fills two
 * parallel lists from each marker element. Then, on the main thread, Loader either asks the map
 * fragment for its map or shows a message and closes. onMapReady reads those lists by index to add
 * the markers. The refresh menu item repeats the whole load, and the bottom navigation swaps this
 * screen for the list screen.
 */
package com.bridaro.earthquake;

import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback {

    UtilsHandler utilsHandler;
    /**
     * Entries with label text and units added, used for the snippet; index i matches
     * elementsData's entry i for the same marker.
     */
    List<Element> elements;
    /**
     * The same attributes without labels, so date, lat, lon and mag can be parsed as times and
     * numbers.
     */
    List<Element> elementsData;
    String link = new VariablesData().WEBSITE_URL;
    /**
     * document and list are written by Loader on its background thread and read afterwards in
     * onPostExecute and onMapReady.
     */
    Document document;
    GoogleMap mMap;
    NodeList list;
    Loader loadingTask;
    /**
     * Indeterminate and not cancelable; shown in onPreExecute and dismissed in onPostExecute, so
     * the screen is blocked while loading.
     */
    ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        TextView mTitleTextView = toolbar.findViewById(R.id.my_toolbar_title);
        mTitleTextView.setText(getSupportActionBar().getTitle());

        getSupportActionBar().setTitle(null);

        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        // The map item is selected before the listener is attached, so this selection does not
        // trigger navigation.
        bottomNavigationView.setSelectedItemId(R.id.item_map);
        bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // Opens the list screen with no transition animation and finishes this one, so the
                // two screens replace each other instead of stacking. Returning true for every
                // item marks it as selected.
                if (item.getItemId() == R.id.item_list) {
                    startActivity(new Intent(getApplicationContext(), ProgramActivity.class));
                    overridePendingTransition(0,0);
                    finish();

                    return true;
                }

                return true;
            }
        });

        utilsHandler = new UtilsHandler(this);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.text_loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // The lists must exist before the task starts, because doInBackground adds to them.
        elements = new ArrayList<>();
        elementsData = new ArrayList<>();

        loadingTask = new Loader();
        loadingTask.execute();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        // A refresh brings the map back here: the markers of the last load go first.
        mMap.clear();

        // Runs once per marker node from the last load; entry i of both lists comes from the same
        // node.
        for (int i = 0; i < list.getLength(); i++){

            long timeInMilliseconds = utilsHandler.timeToMillis(elementsData.get(i).getDate());

            // quakes from the last two hours get the colored icon
            if (System.currentTimeMillis() - timeInMilliseconds <= AlarmManager.INTERVAL_HOUR * 2) {
                LatLng position = new LatLng (Double.parseDouble(elementsData.get(i).getLatitude()),Double.parseDouble(elementsData.get(i).getLongitude()));
                // Position and icon size come from the raw values, the snippet comes from the
                // labelled text, and the date is the title.
                mMap.addMarker(new MarkerOptions().position(position).snippet(elements.get(i).getMagnitude()+"\n"+elements.get(i).getDeep()).title(elementsData.get(i).getDate())
                        .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("ic_location", elementsData.get(i).getMagnitude()))));
            } else {
                LatLng position = new LatLng (Double.parseDouble(elementsData.get(i).getLatitude()),Double.parseDouble(elementsData.get(i).getLongitude()));
                mMap.addMarker(new MarkerOptions().position(position).snippet(elements.get(i).getMagnitude()+"\n"+elements.get(i).getDeep()).title(elementsData.get(i).getDate())
                        .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("ic_location_bw", elementsData.get(i).getMagnitude()))));
            }

        }

        // The camera moves to the first marker at zoom 6 only when there is data; with an empty
        // feed it stays where it is.
        if (!elementsData.isEmpty()) {
            LatLng position = new LatLng (Double.parseDouble(elementsData.get(0).getLatitude()),Double.parseDouble(elementsData.get(0).getLongitude()));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position,6));
        }

        // A null from getInfoWindow keeps the default frame, and getInfoContents puts the bold,
        // centred date above the gray magnitude and depth lines.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Nullable
            @Override
            public View getInfoWindow(@NonNull Marker marker) {
                return null;
            }

            @Nullable
            @Override
            public View getInfoContents(@NonNull Marker marker) {

                LinearLayout linearLayout = new LinearLayout(getApplicationContext());
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                TextView title = new TextView(getApplicationContext());
                title.setTextColor(Color.BLACK);
                title.setGravity(Gravity.CENTER);
                title.setTypeface(null, Typeface.BOLD);
                title.setText(marker.getTitle());

                TextView snippet = new TextView(getApplicationContext());
                snippet.setTextColor(Color.GRAY);
                snippet.setText(marker.getSnippet());

                linearLayout.addView(title);
                linearLayout.addView(snippet);

                return linearLayout;
            }
        });

    }

    /**
     * Picks the pixel size from the parsed magnitude: below 3 gives 60, 3 to under 4 gives 80, 4
     * to under 5 gives 100, and 5 or more gives 120. For example, "4.2" gives a 100x100 icon.
     * value must be numeric text.
     */
    public Bitmap resizeMapIcons(String icon, String value) {
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(icon, "drawable", getPackageName()));

        if (Double.parseDouble(value) < 3) {
            return Bitmap.createScaledBitmap(imageBitmap, 60, 60, false);
        } else if (Double.parseDouble(value) < 4 && Double.parseDouble(value) >= 3) {
            return Bitmap.createScaledBitmap(imageBitmap, 80, 80, false);
        } else if (Double.parseDouble(value) < 5 && Double.parseDouble(value) >= 4) {
            return Bitmap.createScaledBitmap(imageBitmap, 100, 100, false);
        } else {
            return Bitmap.createScaledBitmap(imageBitmap, 120, 120, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        // The menu is shared with other screens; the map item is hidden here because this is the
        // map screen.
        menu.findItem(R.id.item_map).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.item_policy) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/Documents/privacy.html")));
        } else if (item.getItemId() == R.id.item_consent) {
            // Clears the stored consent choice and restarts SplashActivity, closing this screen.
            UserMessagingPlatform.getConsentInformation(this).reset();
            startActivity(new Intent(getApplicationContext(), SplashActivity.class));
            finish();
        } else if (item.getItemId() == R.id.item_refresh) {
            // New lists are created so the next load does not append to the old entries. A new
            // Loader is needed because an AsyncTask instance can be executed only once.
            elements = new ArrayList<>();
            elementsData = new ArrayList<>();
            loadingTask = new Loader();
            loadingTask.execute();
        } else if (item.getItemId() == R.id.item_help) {
            startActivity(new Intent(getApplicationContext(),HelpActivity.class));
        } else if (item.getItemId() == R.id.item_about) {
            startActivity(new Intent(getApplicationContext(),AboutActivity.class));
        } else if (item.getItemId() == R.id.item_map) {

        } else if (item.getItemId() == R.id.item_settings) {
            // On O and newer this opens the system notification settings for this app; on older
            // versions it opens the app's own SettingsActivity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName()));
            } else {
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
            }
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Does the download and parsing off the main thread; its parameter, progress and result types
     * go unused, and the result is always null.
     */
    private class Loader extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... urls) {

            String response = utilsHandler.getSiteString(link);
            // The raw text is patched before parsing: a doubled opening markers tag becomes one,
            // and every newline directly before a '>' is removed.
            response = response.replace("<markers>\n<markers>", "<markers>");
            response = response.replace("\n>", "");

            // document can be null; then no lists are filled, and onPostExecute shows a message
            // and closes the screen.
            document = utilsHandler.convertStringToDocument(response);

            if (document != null) {

                list = document.getElementsByTagName("marker");

                for (int i = 0; i < list.getLength(); i++) {

                    // Reads the attributes time, mag, depth, lat, lon and label. Each value gets a
                    // label string in front, and depth, lat and lon also get a units string after
                    // them. time is first converted by getDate.
                    elements.add(new Element(
                            getString(R.string.text_date) + utilsHandler.getDate(document.getElementsByTagName("marker").item(i).getAttributes().getNamedItem("time").getNodeValue()),
                            getString(R.string.text_magnitude) + document.getElementsByTagName("marker").item(i).getAttributes().getNamedItem("mag").getNodeValue(),
                            getString(R.string.text_deep) + document.getElementsByTagName("marker").item(i).getAttributes().getNamedItem("depth").getNodeValue() + getString(R.string.text_deep_units),
                            getString(R.string.text_latitude) + document.getElementsByTagName("marker").item(i).getAttributes().getNamedItem("lat").getNodeValue() + getString(R.string.text_latitude_units),
                            getString(R.string.text_longitude) + document.getElementsByTagName("marker").item(i).getAttributes().getNamedItem("lon").getNodeValue() + getString(R.string.text_longitude_units),
                            getString(R.string.text_location) + document.getElementsByTagName("marker").item(i).getAttributes().getNamedItem("label").getNodeValue()));

                    // The same six attributes without labels or units; getDate is applied to time
                    // here too, so both lists hold the same date text.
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
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before doInBackground starts.
            mProgressDialog.show();

        }

        @Override
        protected void onPostExecute(String file_url) {

            mProgressDialog.dismiss();

            // On success the map is requested, and onMapReady runs; a refresh reaches onMapReady
            // again through this same call. With no document, a short message is shown and the
            // activity finishes.
            if (document!=null ) {
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                mapFragment.getMapAsync(MapActivity.this);
            } else {
                Toast.makeText(MapActivity.this, R.string.text_nothing, Toast.LENGTH_SHORT).show();
                finish();
            }

        }
    }

}
