/*
 * Sets up the title bar with a back button and title, then puts a TreatmentDirFragment into
 * events_dir_container. replace swaps out any fragment already in the container.
 */
package com.norrivo.app.activity.assist;

import android.os.Bundle;

import com.norrivo.R;
import com.norrivo.app.activity.GeneralActivity;
import com.norrivo.app.fragment.TreatmentDirFragment;

/**
 * 诊疗记录：the grid of treatment events (TreatmentDirFragment) under the title bar; choosing one
 * opens its history list.
 */
public class EventsDirActivity extends GeneralActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_dir);
        setBack();
        setTitle("诊疗记录");
        // Added only on the first creation; after a restore the fragment manager brings it back.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.events_dir_container, TreatmentDirFragment.newInstance())
                    .commit();
        }
    }
}
