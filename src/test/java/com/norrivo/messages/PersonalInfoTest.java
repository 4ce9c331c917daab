/*
 * Edits a freshly signed-up user's name, age and picture on the personal info screen, and checks
 * the changes reach the server and come back after a new start. A second test shows that a save
 * refused because of an expired security header brings no success. setUp opens the screen the way
 * the settings screen does, passing along its started intent. The edit helper drives one row's
 * edit screen and hands its result back to the personal info screen, which is how that screen
 * learns the typed value.
 */
package com.norrivo.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.MainActivity;
import com.norrivo.app.activity.person_info.GeneralUpdateInfoActivity;
import com.norrivo.app.activity.person_info.PersonalInfoActivity;
import com.norrivo.app.activity.person_info.SettingActivity;
import com.norrivo.entity.User;
import com.norrivo.utils.SharedPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {
    private User user;
    private PersonalInfoActivity screen;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        // freshly signed up, no age given yet; the screen opened from 设置
        user = Users.signIn("小花");
        SettingActivity setting = Users.start(SettingActivity.class, null).get();
        setting.findViewById(R.id.ll_setting_personal_info).performClick();
        // Started with the settings screen's own intent, so it gets whatever extras that click
        // sets.
        screen = Users.start(PersonalInfoActivity.class, shadowOf(setting).getNextStartedActivity()).get();
    }

    @Test
    public void changedNameAgeAndPictureAreSavedAndShownAfterANewStart() throws Exception {
        edit(R.id.ll_setting_username, "小蕾");
        edit(R.id.ll_setting_age, "28");
        // A 64×64 PNG written to the cache becomes the picture chosen from the gallery.
        File picture = new File(screen.getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.findViewById(R.id.ll_setting_icon).performClick();
        // The dialog's gallery item starts the gallery, whose intent is answered with the file's
        // URI.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_sel_from_gallery).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The screen then starts one more activity for the picture, and answering it OK with an
        // empty intent completes the picture step.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        // The stored user's icon is set once the upload answers.
        TestServer.idleUntil(() -> AppContext.getInstance().getUser_2().getIcon() != null);
        String icon = AppContext.getInstance().getUser_2().getIcon();

        screen.findViewById(R.id.menu_text).performClick();
        // The success toast appears only after the server accepts the save.
        TestServer.idleUntil(() -> ShadowToast.showedToast("保存成功"));

        // a new start: the stored user is the one of the sign-in, the server's copy replaces it
        AppContext.getInstance().setUser(new Gson().fromJson(new Gson().toJson(user), User.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 1500;
        // The home tab's first requests are let finish before switching tabs, as in the other
        // main-activity tests.
        TestServer.idleUntil(() -> System.currentTimeMillis() > end);
        main.findViewById(R.id.tab_info).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        TextView name = (TextView) main.findViewById(R.id.tv_username);
        TestServer.idleUntil(() -> "小蕾".equals(name.getText().toString()));
        // The icon the server returns matches the one recorded after the upload.
        assertEquals(icon, AppContext.getInstance().getUser_2().getIcon());
        PersonalInfoActivity again = Users.start(PersonalInfoActivity.class, null).get();
        assertEquals("28", ((TextView) again.findViewById(R.id.tv_setting_age)).getText().toString());
        // The age is kept as a birth year, the current year minus 28, which is why the screen
        // shows 28 again.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 28), AppContext.getInstance().getUser_2().getBirthday());
    }

    @Test
    public void aRefusedSaveShowsNoSuccessAndEarnsNoPoints() throws Exception {
        edit(R.id.ll_setting_username, "小蕾");
        // An "expired" token in the security header makes the server refuse the save.
        SharedPreferenceHelper.getInstance().setSecurityHeader("expired", user.getUuid(), "1.0", "norrivo");
        screen.findViewById(R.id.menu_text).performClick();
        // Waits for the latest dialog to close, which marks the end of the request.
        TestServer.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowToast.showedToast("保存成功"));
        // The "avatar" preference, read with a false default, must stay unset.
        assertFalse(SharedPreferenceHelper.getInstance().getSP().getBoolean("avatar", false));
    }

    /** Opens the edit screen of a row, types the value and saves it back. */
    private void edit(int row, String value) {
        screen.findViewById(row).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        // Every edited row must start an edit screen, and this check fails clearly if one does
        // not.
        assertNotNull(open);
        GeneralUpdateInfoActivity edit = Users.start(GeneralUpdateInfoActivity.class, open).get();
        ((EditText) edit.findViewById(R.id.et_variable_value)).setText(value);
        edit.findViewById(R.id.menu_text).performClick();
        // The edit screen's result code and intent are passed back by hand, because Robolectric
        // does not route results between activities itself.
        shadowOf(screen).receiveResult(open, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }
}
