/*
 * Shows a single earthquake on a map, read from the "PREFS" shared preferences that another screen
 * must have filled under the keys date, magnitude, deep, latitude and longitude. onCreate reads
 * those five strings before it asks the map fragment for its map, because onMapReady, called
 * later, needs them to place the marker. On Android Q and newer the window is drawn edge to edge,
 * and an insets listener pads and narrows the content so it stays clear of the system bars.
 * onMapReady adds one marker, centres the camera on it and installs an info window that shows the
 * marker's title and snippet.
 */
package com.bridaro.earthquake;

import android.app.AlarmManager;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class ElementMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    UtilsHandler utilsHandler;

    /**
     * Filled in onCreate, with an empty string for any missing key: date becomes the marker title
     * and is also turned into milliseconds, latitude and longitude are parsed as doubles, and
     * magnitude and deep are joined into the snippet.
     */
    String date, magnitude, deep, latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_element_map);

        // Only on Q and newer: the navigation bar becomes transparent and the layout flags let
        // content extend under the status and navigation bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

            // In light mode the light-navigation-bar flag is ORed onto the flags already set, so
            // the three layout flags above are kept and only dark bar icons are added.
            if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }

            // The top system inset becomes top padding of content_frame so the toolbar sits below
            // the status bar, and the left and right insets become margins. The cast needs
            // content_frame's parent to be a FrameLayout.
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    RelativeLayout relativeLayout = ElementMapActivity.this.findViewById(R.id.content_frame);
                    relativeLayout.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);

                    //Horizontal insets
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) relativeLayout.getLayoutParams();
                    params.setMargins(insets.getSystemWindowInsetLeft(), 0, insets.getSystemWindowInsetRight(), 0);
                    relativeLayout.setLayoutParams(params);

                    // Consuming the insets stops them from being passed on to child views, so they
                    // are applied only once, here.
                    return insets.consumeSystemWindowInsets();
                }
            });
        }

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // The up arrow comes back as android.R.id.home, which onOptionsItemSelected handles by
        // finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView mTitleTextView = toolbar.findViewById(R.id.my_toolbar_title);
        // The title is copied into the toolbar's own TextView, then cleared on the action bar so
        // it does not appear twice.
        mTitleTextView.setText(getSupportActionBar().getTitle());

        getSupportActionBar().setTitle(null);

        utilsHandler = new UtilsHandler(this);

        SharedPreferences sharedPreferences = getSharedPreferences("PREFS", MODE_PRIVATE);

        date = sharedPreferences.getString("date","");
        magnitude = sharedPreferences.getString("magnitude","");
        deep = sharedPreferences.getString("deep","");
        latitude = sharedPreferences.getString("latitude","");
        longitude = sharedPreferences.getString("longitude","");

        // getMapAsync calls onMapReady later, which is why the fields above must already be set at
        // this point.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        // timeToMillis turns the stored date text into epoch milliseconds so it can be compared
        // with the current time.
        long timeInMilliseconds = utilsHandler.timeToMillis(date);

        // quakes from the last two hours get the colored icon
        if (System.currentTimeMillis() - timeInMilliseconds <= AlarmManager.INTERVAL_HOUR * 2) {
            LatLng position = new LatLng (Double.parseDouble(latitude),Double.parseDouble(longitude));
            mMap.addMarker(new MarkerOptions().position(position).snippet(magnitude+"\n"+deep).title(date)
                    .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("ic_location", 120,120))));
            // Zoom level 6 centred on the quake; both branches differ only in the icon name.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position,6));
        } else {
            LatLng position = new LatLng (Double.parseDouble(latitude),Double.parseDouble(longitude));
            mMap.addMarker(new MarkerOptions().position(position).snippet(magnitude+"\n"+deep).title(date)
                    .icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("ic_location_bw", 120,120))));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position,6));
        }

        // Returning null from getInfoWindow keeps the default window frame, and getInfoContents
        // fills it with the date in bold and centred above the gray snippet, which has magnitude
        // and depth on separate lines.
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
     * Looks up the drawable by its resource name at run time, decodes it and scales it to width by
     * height pixels without filtering; for example ("ic_location", 120, 120) gives a 120x120
     * bitmap.
     */
    public Bitmap resizeMapIcons(String icon, int width, int height) {
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(icon, "drawable", getPackageName()));
        return Bitmap.createScaledBitmap(imageBitmap, width, height, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's up arrow closes this screen; any other item goes to the default handling.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

}
