/*
 * Shows the about layout under a toolbar that serves as the action bar, and closes the screen when
 * the up arrow is pressed.
 */
package com.bridaro.earthquake;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Static about screen: the toolbar shows the title, the up arrow closes it.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The action bar's title comes from the activity label. It is copied into the toolbar's
        // own TextView and then cleared, so the text appears once, in the custom view.
        TextView titleText = toolbar.findViewById(R.id.my_toolbar_title);
        titleText.setText(getSupportActionBar().getTitle());
        getSupportActionBar().setTitle(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home; every other item goes to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
