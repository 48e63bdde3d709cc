/*
 * Lets the user turn the app's own quake notifications on or off with a single switch;
 * ProgramActivity opens this screen only below Android 8. The switch reads and writes the
 * "showNotifications" flag in "PREFS", the same flag ProgramActivity checks on resume. Each change
 * sets or cancels the alarm through AlarmHandler straight away. On Android 10 and later the screen
 * is drawn edge to edge and shifts its content clear of the system bars.
 */
package com.bridaro.earthquake;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.bridaro.earthquake.notifications.AlarmHandler;

public class SettingsActivity extends AppCompatActivity {

    SwitchCompat cb_notifications;
    boolean showNotifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // A transparent navigation bar and these layout flags let the window run behind the system
        // bars; the insets listener below moves the content back out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO)
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR); // light navigation bar in day mode

            // The top inset becomes padding and the side insets become margins on content_frame;
            // returning consumed insets leaves none for the views further down.
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    LinearLayout linearLayout = findViewById(R.id.content_frame);
                    linearLayout.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
                    layoutParams.setMargins(insets.getSystemWindowInsetLeft(), 0, insets.getSystemWindowInsetRight(), 0);
                    linearLayout.setLayoutParams(layoutParams);
                    return insets.consumeSystemWindowInsets();
                }
            });
        }

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView titleText = toolbar.findViewById(R.id.my_toolbar_title);
        titleText.setText(getSupportActionBar().getTitle());
        getSupportActionBar().setTitle(null);

        SharedPreferences appPrefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        showNotifications = appPrefs.getBoolean("showNotifications", true);


        cb_notifications = findViewById(R.id.cb_notifications);
        cb_notifications.setChecked(showNotifications);

        // The field is flipped and pushed back into the switch, so the field, the switch and the
        // stored flag all hold the same value.
        cb_notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotifications = !showNotifications;
                cb_notifications.setChecked(showNotifications);
                SharedPreferences appPrefs = getSharedPreferences("PREFS", MODE_PRIVATE);
                SharedPreferences.Editor editor = appPrefs.edit();
                editor.putBoolean("showNotifications", showNotifications);
                editor.apply();
                if (showNotifications) {
                    new AlarmHandler(getApplicationContext()).setAlarmManager();
                } else {
                    new AlarmHandler(getApplicationContext()).cancelAlarmManager();
                }
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The up arrow only closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
