/*
 * Signs a test user in through TestServer under a fresh phone number and sets the stored
 * first-time-login flag to false; start builds a screen and runs its whole Robolectric lifecycle
 * setup.
 */
package com.norrivo.messages;

import android.app.Activity;
import android.content.Intent;

import com.norrivo.TestServer;
import com.norrivo.entity.User;
import com.norrivo.utils.SharedPreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A user of these tests, registered on the stand-in and stored as signed in. */
final class Users {
    private static int next;

    private Users() {
    }

    static User signIn(String name) throws Exception {
        // next is shared by all callers and fills four digits, so the numbers run 13700000000,
        // then 13700000001.
        String phone = "1370000" + String.format("%04d", next++);
        User user = TestServer.signIn(phone, name);
        SharedPreferenceHelper.getInstance().setFirstTimeLogin(false);
        return user;
    }

    /** Starts a screen. */
    static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup();
    }
}
