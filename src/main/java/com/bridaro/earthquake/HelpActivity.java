/*
 * Shows a static help screen that scrolls, with the same edge-to-edge handling as the other
 * screens on Android Q and newer. onCreate sets up the toolbar and saves the scroll view's
 * original bottom padding. The insets listener later adds the bottom system inset on top of that
 * saved padding, so the last part of the help text can scroll clear of the navigation bar.
 */
package com.bridaro.earthquake;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class HelpActivity extends AppCompatActivity {

    /**
     * Assigned near the end of onCreate and used by the insets listener, which runs when insets
     * are dispatched to the window.
     */
    ScrollView lay_Scroll;
    /**
     * The scroll view's bottom padding from the layout, saved once, so each inset pass adds the
     * inset to this base value rather than to padding that has already grown; for example 16 + 48
     * gives 64 every time, not 112 on a second pass.
     */
    int paddingBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

            // In light mode the light-navigation-bar flag is ORed onto the existing flags so they
            // are kept.
            if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO) {
                getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }

            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    LinearLayout linearLayout = HelpActivity.this.findViewById(R.id.content_frame);
                    linearLayout.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);

                    // Only the bottom padding changes; left, top and right keep their current
                    // values.
                    lay_Scroll.setPadding(lay_Scroll.getPaddingLeft(), lay_Scroll.getPaddingTop(), lay_Scroll.getPaddingRight(), paddingBottom + insets.getSystemWindowInsetBottom());

                    //Horizontal insets
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
                    params.setMargins(insets.getSystemWindowInsetLeft(), 0, insets.getSystemWindowInsetRight(), 0);
                    linearLayout.setLayoutParams(params);

                    // Consuming the insets keeps child views from applying them again.
                    return insets.consumeSystemWindowInsets();
                }
            });
        }

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView mTitleTextView = toolbar.findViewById(R.id.my_toolbar_title);
        mTitleTextView.setText(getSupportActionBar().getTitle());

        // The title now shows in the toolbar's own TextView, so the action bar's copy is cleared
        // to avoid a duplicate.
        getSupportActionBar().setTitle(null);

        lay_Scroll = findViewById(R.id.scrollView);
        paddingBottom = lay_Scroll.getPaddingBottom();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The up arrow finishes the activity; other items go to the default handling.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

}
