/*
 * setContentView is overridden so every subclass layout is inflated into general_content inside
 * one shared title-bar layout. The bar's views (title, home, menu_text, menu_image) are then found
 * by id. setBack, addItem and removeItem only set these views' content and visibility, so they
 * work only after setContentView.
 */
package com.norrivo.app.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivo.R;

/**
 * Screen with the app's title bar: back button, title, and one menu item (a text or an image).
 * The screen's own layout goes below the bar.
 */
public class GeneralActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        // Each call installs the wrapper layout anew, replacing any earlier content.
        super.setContentView(R.layout.activity_general);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.general_content), true);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        TextView titleView = (TextView) findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setBack() {
        View home = findViewById(R.id.home);
        home.setVisibility(View.VISIBLE);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The text and image items are separate views, so calling both overloads shows both.
     */
    public void addItem(String text) {
        TextView menuText = (TextView) findViewById(R.id.menu_text);
        menuText.setText(text);
        menuText.setVisibility(View.VISIBLE);
    }

    public void addItem(int resId) {
        ImageView menuImage = (ImageView) findViewById(R.id.menu_image);
        menuImage.setImageResource(resId);
        menuImage.setVisibility(View.VISIBLE);
    }

    public void removeItem() {
        findViewById(R.id.menu_text).setVisibility(View.GONE);
        findViewById(R.id.menu_image).setVisibility(View.GONE);
    }
}
