/*
 * Fixes the order in which a screen is built: after GeneralActivity's onCreate, initView, initData
 * and setListener run in turn. initView is where setContentView belongs, so views exist when data
 * and listeners use them. startLoading and stopLoading show and animate, or hide and stop, the
 * loading_flipper in the screen's layout.
 */
package com.norrivo.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

import com.norrivo.R;

/**
 * Screen with the title bar and a loading animation; it is built in three steps: views, data,
 * listeners.
 */
public abstract class CommonActivity extends GeneralActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        setListener();
    }

    public abstract void initView();

    public abstract void initData();

    public abstract void setListener();

    public void startLoading() {
        // Looked up on each call; the layout must contain loading_flipper, or this cast yields
        // null.
        ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.loading_flipper);
        viewFlipper.setVisibility(View.VISIBLE);
        viewFlipper.startFlipping();
    }

    public void stopLoading() {
        ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.loading_flipper);
        viewFlipper.setVisibility(View.GONE);
        viewFlipper.stopFlipping();
    }
}
