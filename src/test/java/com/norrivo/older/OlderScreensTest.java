/*
 * Tests three older screens against TestServer: the guide's two buttons, binding a phone number
 * with an SMS code, and finding an account back by that number. BindPhoneActivity and
 * FindBackActivity share the bind_phone_* view ids, so requestCode and enterCode drive both.
 * requestCode waits until the server holds a new code for the phone, and the test then reads that
 * code from the server and types it. The bind test also uploads records with UploadDataService,
 * wipes the user and tables from the phone, and checks that find-back restores them along with her
 * points.
 */
package com.norrivo.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.BindPhoneActivity;
import com.norrivo.app.activity.FindBackActivity;
import com.norrivo.app.activity.InitActivity;
import com.norrivo.app.activity.MainActivity;
import com.norrivo.app.activity.daily_record.InitialInfoActivity;
import com.norrivo.app.service.UploadDataService;
import com.norrivo.db.ITable;
import com.norrivo.db.table.HormoneRecord;
import com.norrivo.db.table.IntercourseRecord;
import com.norrivo.db.table.LifeRecord;
import com.norrivo.db.table.User;
import com.norrivo.utils.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The older version's guide, bind phone and find back, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    @Before
    public void setUp() throws Exception {
        // Gets the shared TestServer before any screen makes a request.
        TestServer.get();
        // next_get_code_time is stored after each code request. Removing it lets the first
        // get-code click in a test send its request even if an earlier test left a time behind.
        SPHelper.getSP(AppContext.getInstance()).edit().remove("next_get_code_time").commit();
    }

    private static void requestCode(android.app.Activity a, String phone) throws Exception {
        // Remembers the phone's previous code, which may be null. The wait below ends only on a
        // different code, so a code left from an earlier request cannot end it early.
        String before = TestServer.get().lastCode(phone);
        ((EditText) a.findViewById(R.id.bind_phone_number)).setText(phone);
        a.findViewById(R.id.bind_phone_get_code).performClick();
        // Checks for null first, since lastCode is null until the server has sent a code to this
        // phone.
        TestServer.idleUntil(() -> TestServer.get().lastCode(phone) != null && !TestServer.get().lastCode(phone).equals(before));
    }

    private static void enterCode(android.app.Activity a, String code) {
        ((EditText) a.findViewById(R.id.bind_phone_code)).setText(code);
        // Both screens use this id for the button that submits the code.
        a.findViewById(R.id.bind_phone_bind).performClick();
    }

    @Test
    public void guideOpensInitOrFindBack() {
        InitActivity guide = Robolectric.buildActivity(InitActivity.class).setup().get();
        guide.findViewById(R.id.guide_find_back_iv).performClick();
        // The find-back button starts FindBackActivity.
        assertEquals(FindBackActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        guide.findViewById(R.id.guide_init_iv).performClick();
        // The init button starts InitialInfoActivity and sets pregnancymodel to 0 on the stored
        // user.
        assertEquals(InitialInfoActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, AppContext.getDbUser().getPregnancymodel());
        // Runs posted main-looper work, after which the guide is finishing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void boundPhoneFindsTheUserAndHerDataBack() throws Exception {
        String phone = "13912012001";
        User user = AppContext.getDbUser();
        // Gives the local user a known id, so the bound phone and the uploaded records belong to
        // the id that find-back must restore.
        user.setId("older-screens-1");
        AppContext.setUser(user);

        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        requestCode(bind, phone);
        enterCode(bind, TestServer.get().lastCode(phone));
        // The bind screen closes only after the server accepts the code.
        TestServer.idleUntil(bind::isFinishing);
        assertEquals(phone, AppContext.getDbUser().getMobilenum());

        // the user and her records go up, then the phone loses them
        IntercourseRecord sex = new IntercourseRecord();
        // Every record carries the same user id, which the count checks after find-back filter on.
        sex.setUserid("older-screens-1");
        sex.setCreatetime("2026-04-01 09:00:00");
        sex.setUpdatetime("2026-04-01 09:00:00");
        AppContext.getDbHelper().insert(ITable.INTERCOURSE_RECORD, sex);
        // records saved in the same second: the day's states and diary, two hormone days
        for (int type = 0; type < 2; type++) {
            LifeRecord life = new LifeRecord();
            life.setUserid("older-screens-1");
            life.setDate("2026-04-01");
            life.setType(type);
            life.setCreatetime("2026-04-01 09:00:00");
            life.setUpdatetime("2026-04-01 09:00:00");
            AppContext.getDbHelper().insert(ITable.LIFE_RECORD, life);
            HormoneRecord hormone = new HormoneRecord();
            hormone.setUserid("older-screens-1");
            // Gives day 1 on the first pass and day 2 on the second.
            hormone.setRecorddate("2026-04-0" + (type + 1) + " 00:00:00");
            hormone.setCreatetime("2026-04-01 09:00:00");
            hormone.setUpdatetime("2026-04-01 09:00:00");
            AppContext.getDbHelper().insert(ITable.HORMONE_RECORD, hormone);
        }
        // The upload reads primary_id as the user, and the stored intercourse_record entry is
        // removed before the service runs.
        SPHelper.getSP(AppContext.getInstance()).edit().putString("primary_id", "older-screens-1").remove("intercourse_record").commit();
        // One run of the upload service sends the user and all three kinds of record.
        Robolectric.buildService(UploadDataService.class).create().startCommand(0, 1);
        // Waits until the sex, daily and hormone save endpoints each hold this user's records for
        // that day.
        TestServer.idleUntil(() -> TestServer.get().syncRecords("SaveSexRecord", "older-screens-1").contains("2026-04-01")
                && TestServer.get().syncRecords("SaveDailyRecord", "older-screens-1").contains("2026-04-01")
                && TestServer.get().syncRecords("SaveHormoneRecord", "older-screens-1").contains("2026-04-01"));
        // Clears the local user and the three tables, so anything found later must have come back
        // from the server.
        AppContext.clearUser();
        AppContext.getDbHelper().delete(ITable.INTERCOURSE_RECORD);
        AppContext.getDbHelper().delete(ITable.LIFE_RECORD);
        AppContext.getDbHelper().delete(ITable.HORMONE_RECORD);

        // Find-back asks for a second code for the same phone, and the wait stored by the bind
        // request would otherwise still apply.
        SPHelper.getSP(AppContext.getInstance()).edit().remove("next_get_code_time").commit();
        FindBackActivity find = Robolectric.buildActivity(FindBackActivity.class).setup().get();
        requestCode(find, phone);
        enterCode(find, TestServer.get().lastCode(phone));
        // Waits until find-back starts any activity, then checks that it is MainActivity.
        TestServer.idleUntil(() -> shadowOf(find).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
        // The restored user has the original id, and the counts below equal what was uploaded: 1,
        // 2 and 2.
        assertEquals("older-screens-1", AppContext.getDbUser().getId());
        assertEquals(1, AppContext.getDbHelper().count(ITable.INTERCOURSE_RECORD, "userid=?", new String[] { "older-screens-1" }));
        assertEquals(2, AppContext.getDbHelper().count(ITable.LIFE_RECORD, "userid=?", new String[] { "older-screens-1" }));
        assertEquals(2, AppContext.getDbHelper().count(ITable.HORMONE_RECORD, "userid=?", new String[] { "older-screens-1" }));
        // her older points come with them
        assertEquals(1, AppContext.getDbHelper().count(ITable.INTEGRAL, null, null));
    }

    @Test
    public void wrongCodesAreRefused() throws Exception {
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.bind_phone_number)).setText("1391201");
        bind.findViewById(R.id.bind_phone_get_code).performClick();
        assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
        // Three characters are refused before any request, because the code must have six digits.
        enterCode(bind, "123");
        assertEquals("验证码应为6位数", ShadowToast.getTextOfLatestToast());

        String phone = "13912012002";
        requestCode(bind, phone);
        // Picks 000000 unless that is the real code, in which case it picks 111111, so the code
        // entered is always wrong.
        String wrong = TestServer.get().lastCode(phone).equals("000000") ? "111111" : "000000";
        enterCode(bind, wrong);
        TestServer.idleUntil(() -> "绑定失败".equals(ShadowToast.getTextOfLatestToast()));
        // A refused bind leaves the local user without a phone number.
        assertNull(AppContext.getDbUser().getMobilenum());

        FindBackActivity find = Robolectric.buildActivity(FindBackActivity.class).setup().get();
        ((EditText) find.findViewById(R.id.bind_phone_number)).setText(phone);
        // Find-back sends no new request here and submits the wrong code for the same phone; the
        // server refuses it with find-back's own error text.
        enterCode(find, wrong);
        TestServer.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
    }
}
