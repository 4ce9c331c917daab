/*
 * Robolectric tests of AssistBindPhoneActivity against TestServer: logging in by phone with the
 * code the server issued. A new user started with the INIT extra goes on to InitialInfoActivity.
 * In a plain start, a wrong code is refused and a right one ends the screen with RESULT_OK. login
 * types the phone, requests a code, waits for a new one, then types it or a wrong one.
 */
package com.norrivo.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.assist.AssistBindPhoneActivity;
import com.norrivo.app.activity.daily_record.InitialInfoActivity;
import com.norrivo.utils.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** AssistBindPhoneActivity: log in by phone (a new user goes on to the initial info) or bind the phone to switch to assisted mode. */
@RunWith(RobolectricTestRunner.class)
public class AssistBindPhoneTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        // The stored next_get_code_time is removed before every code request: here, and again
        // before a second screen asks for a code for the same phone.
        SPHelper.getSP(AppContext.getInstance()).edit().remove("next_get_code_time").commit();
    }

    private static void login(AssistBindPhoneActivity a, String phone, boolean rightCode) throws Exception {
        String before = TestServer.get().lastCode(phone);
        ((EditText) a.findViewById(R.id.assist_login_phone)).setText(phone);
        a.findViewById(R.id.assist_login_getcode_btn).performClick();
        // Waits for a code different from the one known before, so a code from an earlier request
        // is never used.
        TestServer.idleUntil(() -> TestServer.get().lastCode(phone) != null && !TestServer.get().lastCode(phone).equals(before));
        String code = TestServer.get().lastCode(phone);
        ((EditText) a.findViewById(R.id.assist_login_code)).setText(rightCode ? code : code.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.assist_login_btn).performClick();
    }

    @Test
    public void aNewPhoneLogsInAndGoesToTheInitialInfo() throws Exception {
        AppContext.clearUser();
        Intent intent = new Intent().putExtra(AssistBindPhoneActivity.INIT, true);
        AssistBindPhoneActivity a = Robolectric.buildActivity(AssistBindPhoneActivity.class, intent).setup().get();
        login(a, "13912012101", true);
        TestServer.idleUntil(a::isFinishing);
        assertEquals(InitialInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13912012101", AppContext.getDbUser().getMobilenum());
        assertEquals(1, AppContext.getDbUser().getPregnancymodel());
    }

    @Test
    public void bindingThePhoneSwitchesToAssistedMode() throws Exception {
        AppContext.clearUser();
        AssistBindPhoneActivity a = Robolectric.buildActivity(AssistBindPhoneActivity.class).setup().get();
        login(a, "13912012102", false);
        TestServer.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The refused code leaves pregnancymodel at 0.
        assertEquals(0, AppContext.getDbUser().getPregnancymodel());

        SPHelper.getSP(AppContext.getInstance()).edit().remove("next_get_code_time").commit();
        AssistBindPhoneActivity again = Robolectric.buildActivity(AssistBindPhoneActivity.class).setup().get();
        login(again, "13912012102", true);
        TestServer.idleUntil(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals("13912012102", AppContext.getDbUser().getMobilenum());
        assertEquals(1, AppContext.getDbUser().getPregnancymodel());
        // The first screen, whose code was refused, is not finished by the second screen's
        // success.
        assertTrue(!a.isFinishing());
    }
}
