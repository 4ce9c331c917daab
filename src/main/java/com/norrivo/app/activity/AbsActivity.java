package com.norrivo.app.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens without the title bar (the main tabs, the camera).
 */
public class AbsActivity extends FragmentActivity {
}
