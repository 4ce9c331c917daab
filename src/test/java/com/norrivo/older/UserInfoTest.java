/*
 * Checks what UserInfoActivity shows: the cycle, last period and time trying taken from the stored
 * user, then the BMI and partner labels it fetches from TestServer. user() stores the id under
 * primary_id and installs a user with a 28–32 day cycle whose trying time began 27 months ago. The
 * first test plants two measurements and labels on the server, and the second plants none. Each
 * test waits with idleUntil for the fetched fields before checking them.
 */
package com.norrivo.older;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.assist.UserInfoActivity;
import com.norrivo.db.table.User;
import com.norrivo.utils.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

/** UserInfoActivity: the stored cycle, the BMI from the back office's measures and the doctors' labels. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
    }

    private static String text(UserInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * id becomes primary_id and the user's id; regular is the raw ismensesregular flag.
     */
    private static void user(String id, String regular) {
        SPHelper.getSP(AppContext.getInstance()).edit().putString("primary_id", id).commit();
        Calendar c = Calendar.getInstance();
        // 27 months back is shown as 2 years 3 months, since 27 = 2 × 12 + 3.
        c.add(Calendar.MONTH, -27);
        User user = AppContext.getDbUser();
        user.setId(id);
        // With 0 the screen shows regular and the minimum only, 28 days; with 1 it shows irregular
        // and the 28-32 range.
        user.setIsmensesregular(regular);
        user.setMinmenseduration("28");
        user.setMaxmenseduration("32");
        user.setLastmensestime("2026-11-20 00:00:00");
        user.setPregnancyalreadytime(new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
        AppContext.setUser(user);
    }

    @Test
    public void showsTheCycleTheBmiAndTheLabels() throws Exception {
        user("older-info-1", "0");
        // Two measurements are planted; the second, newer one is the one the BMI uses.
        TestServer.get().measureOldUser("older-info-1", 158f, 50f);
        TestServer.get().measureOldUser("older-info-1", 160f, 60f);
        // One label for the man and two for the woman; the woman's two are joined by two tabs and
        // a space.
        TestServer.get().labelOldUser("older-info-1", Arrays.asList("少精"), Arrays.asList("多囊", "输卵管通畅"));

        UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("规律\t28天", text(a, R.id.assist_user_menses));
        assertEquals("2026-11-20", text(a, R.id.assist_user_last_menses));
        assertEquals("2年3个月", text(a, R.id.assist_user_unpregnancy_time));
        // Waits until both fetched fields are filled, so the checks don't run on empty text.
        TestServer.idleUntil(() -> text(a, R.id.assist_user_info_women).length() > 0 && text(a, R.id.assist_user_bmi).length() > 0);
        // the newest measure: 60 / 1.6² = 23.44
        assertEquals("23.44 kg/m²", text(a, R.id.assist_user_bmi));
        assertEquals("少精", text(a, R.id.assist_user_info_men));
        assertEquals("多囊\t\t 输卵管通畅", text(a, R.id.assist_user_info_women));
    }

    @Test
    public void irregularCycleAndNoLabels() throws Exception {
        user("older-info-2", "1");
        UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("不规律\t28-32天", text(a, R.id.assist_user_menses));
        // The women's field gets text even when there are no labels, so this wait also ends for a
        // user without any.
        TestServer.idleUntil(() -> text(a, R.id.assist_user_info_women).length() > 0);
        // With no label the men's field shows the placeholder.
        assertEquals("暂无", text(a, R.id.assist_user_info_men));
        // With no measurement the BMI field stays empty.
        assertEquals("", text(a, R.id.assist_user_bmi));
    }
}
