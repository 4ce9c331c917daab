/*
 * Drives the login screens against the StubServer. The cases cover quick login with a sent code
 * for a known and a new phone, a wrong code, password login with empty and wrong fields, and
 * password login reached from quick login. They also cover a first login by a user made with
 * registerOldVersion, and log-out followed by a new start. Each test starts logged out, and
 * results are read from AppContext's user, the stored security header, toasts and the next started
 * activity.
 */
package com.norrivo.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.LoadingActivity;
import com.norrivo.app.activity.MainActivity;
import com.norrivo.app.activity.person_info.SettingActivity;
import com.norrivo.app.activity.sign_login.LogInNewUserActivity;
import com.norrivo.app.activity.sign_login.LoginActivity;
import com.norrivo.app.activity.sign_login.QuickLoginActivity;
import com.norrivo.entity.User;
import com.norrivo.stub.server.StubServer;
import com.norrivo.utils.SharedPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Quick log-in with a verify code, log-in with a password (from the login screen the start shows) and log-out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Kept from setUp so tests can register users and read the codes the server sent.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        // as the program's start (LoadingActivity) does: the app version and channel the requests send
        SharedPreferenceHelper.getInstance().setSecurityHeader(RuntimeEnvironment.getApplication());
        // the user database outlives a test: start logged out
        AppContext.getInstance().setUser((User) null);
    }

    @Test
    public void quickLoginOfAKnownPhoneOpensTheMainTabs() throws Exception {
        server.register("13977000001", "123456", "小美");
        // A null code makes quickLogin enter the code the server actually sent.
        QuickLoginActivity quick = quickLogin("13977000001", null);

        Intent next = next(quick, MainActivity.class);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The stored user's phone and the header's token must both come from the log-in answer.
        assertEquals("13977000001", AppContext.getInstance().getUser_2().getMobilenum());
        assertEquals(AppContext.getInstance().getUser_2().getToken(),
                SharedPreferenceHelper.getInstance().getSecurityHeader().getToken());
    }

    @Test
    public void quickLoginOfANewPhoneSignsUpThenOpensTheMainTabs() throws Exception {
        QuickLoginActivity quick = quickLogin("13977000002", null);
        Intent next = next(quick, LogInNewUserActivity.class);
        // An unknown phone goes to sign-up and carries the number along as the phone extra.
        assertEquals("13977000002", next.getStringExtra("phone"));

        LogInNewUserActivity newUser = Robolectric.buildActivity(LogInNewUserActivity.class, next).setup().get();
        ((EditText) newUser.findViewById(R.id.register_et_nickname)).setText("新妈妈");
        newUser.findViewById(R.id.register_bt_sure).performClick();

        next(newUser, MainActivity.class);
        assertEquals("新妈妈", AppContext.getInstance().getUser_2().getRealname());
        // Signing up must also have given the new phone an invite code on the server.
        assertNotNull(server.inviteCode("13977000002"));
    }

    @Test
    public void quickLoginWithAWrongCodeShowsTheServersMessageAndStoresNoUser() throws Exception {
        server.register("13977000003", "123456", "小美");
        // Read before the attempt, to prove the failed log-in leaves the header token as it was.
        String token = SharedPreferenceHelper.getInstance().getSecurityHeader().getToken();
        QuickLoginActivity quick = quickLogin("13977000003", "0000000");

        // Waits until the server's error text is the latest toast, rather than waiting a fixed
        // delay.
        TestServer.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AppContext.getInstance().getUser_2());
        assertEquals(token, SharedPreferenceHelper.getInstance().getSecurityHeader().getToken());
        assertNull(shadowOf(quick).getNextStartedActivity());
    }

    @Test
    public void passwordLoginNeedsBothFieldsAndTheRightPassword() throws Exception {
        server.register("13977000004", "123456", "小美");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.findViewById(R.id.bt_login).performClick();
        // Both fields empty, and then an empty password alone, must each give the same not-empty
        // toast.
        assertEquals(login.getString(R.string.toast_login_not_empty), ShadowToast.getTextOfLatestToast());
        type(login, "13977000004", "");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals(login.getString(R.string.toast_login_not_empty), ShadowToast.getTextOfLatestToast());

        type(login, "13977000004", "654321");
        login.findViewById(R.id.bt_login).performClick();
        // A wrong password is answered by the server, whose error text arrives as a toast through
        // the main looper.
        TestServer.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AppContext.getInstance().getUser_2());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void passwordLoginFromTheQuickLoginScreenStoresTheUserAndOpensTheMainTabs() throws Exception {
        server.register("13977000005", "123456", "小美");
        QuickLoginActivity quick = Robolectric.buildActivity(QuickLoginActivity.class).setup().get();
        // The menu text on the quick login screen opens LoginActivity, and its intent is reused to
        // build that screen.
        quick.findViewById(R.id.menu_text).performClick();
        Intent intent = shadowOf(quick).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        type(login, "13977000005", "123456");
        login.findViewById(R.id.bt_login).performClick();

        next(login, MainActivity.class);
        assertEquals("13977000005", AppContext.getInstance().getUser_2().getMobilenum());
        String token = SharedPreferenceHelper.getInstance().getSecurityHeader().getToken();
        assertEquals(AppContext.getInstance().getUser_2().getToken(), token);
        assertEquals(AppContext.getInstance().getUser_2().getUuid(),
                SharedPreferenceHelper.getInstance().getSecurityHeader().getUuid());
        // Reaching the main tabs also finishes the login screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void firstLogInFromTheOldVersionSendsThePlainPasswordThenResetsItSilently() throws Exception {
        server.registerOldVersion("13977000006", "123456", "老用户");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = (EditText) login.findViewById(R.id.et_login_phone);
        phone.setText("13977000006");
        // The phone field takes focus first, so moving focus to the password field gives it the
        // focus loss that triggers the query.
        phone.requestFocus();
        // leaving the phone field asks the server which version the user last ran
        login.findViewById(R.id.et_login_password).requestFocus();
        // There is nothing visible to wait on, so about half a second of idling, 25 rounds of 20
        // ms, lets the version answer return before typing.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.bt_login).performClick();

        Intent main = next(login, MainActivity.class);
        // The first log-in for this user must mark the main intent with isFirst.
        assertTrue(main.getBooleanExtra("isFirst", false));
        // MainActivity is built from that intent so it sees the flag. The retry below builds a
        // fresh login screen on each try and counts false as not yet, for up to ten seconds.
        Robolectric.buildActivity(MainActivity.class, main).setup();

        // after MainActivity's silent reset the new app's md5 log-in works
        TestServer.idleUntil(() -> logsIn("13977000006", "123456"));
    }

    @Test
    public void logOutClearsTheUserClosesTheMainTabsAndTheNextStartShowsTheLoginScreen() throws Exception {
        User user = TestServer.signIn("13977000007", "小美");
        // With the flag off, a start with a user would open the main tabs, so the final
        // LoadingActivity check shows that log-out really cleared the user.
        SharedPreferenceHelper.getInstance().setFirstTimeLogin(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_info).performClick();
        // Runs the tab's fragment transaction now, so its requests are queued before settle looks
        // at the queue.
        main.getSupportFragmentManager().executePendingTransactions();
        // the tabs' own requests (the user's info) are answered before the log-out
        TestServer.settle();
        main.findViewById(R.id.bt_setting).performClick();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, next(main, SettingActivity.class))
                .setup().get();

        setting.findViewById(R.id.bt_exit).performClick();
        // Idles so any work the exit posted runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppContext.getInstance().getUser_2());
        assertEquals(QuickLoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // Log-out must also finish the main tabs that opened the settings screen.
        assertTrue(main.isFinishing());

        LoadingActivity loading = Robolectric.setupActivity(LoadingActivity.class);
        Intent start = shadowOf(loading).getNextStartedActivity();
        assertEquals(QuickLoginActivity.class.getName(), start.getComponent().getClassName());
    }

    /** Starts the quick login screen, asks for a code for the phone and enters it (or the given one). */
    private QuickLoginActivity quickLogin(String phone, String code) throws Exception {
        QuickLoginActivity quick = Robolectric.buildActivity(QuickLoginActivity.class).setup().get();
        ((EditText) quick.findViewById(R.id.login_et_phone)).setText(phone);
        // The code stored before the click; the new one must differ, which shows this click sent a
        // fresh code.
        String before = server.lastCode(phone);
        quick.findViewById(R.id.login_bt_verify_code).performClick();
        // The sure button becoming enabled is taken as the sign that the code request was
        // answered.
        TestServer.idleUntil(() -> quick.findViewById(R.id.login_bt_sure).isEnabled());
        String sent = server.lastCode(phone);
        assertTrue(sent != null && !sent.equals(before));
        ((EditText) quick.findViewById(R.id.login_et_verify_code)).setText(code == null ? sent : code);
        quick.findViewById(R.id.login_bt_sure).performClick();
        return quick;
    }

    private static void type(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
    }

    /** Logs in with the password from a fresh login screen; true when it opens the main tabs. */
    static boolean logsIn(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, phone, password);
        // Clears toasts from earlier tries so an old message cannot end the wait below.
        ShadowToast.reset();
        login.findViewById(R.id.bt_login).performClick();
        TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                || shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        // A screen other than MainActivity, or no screen, counts as a failed log-in.
        return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
    }

    /** Waits for the activity to start the given screen and returns its intent. */
    static Intent next(Activity from, Class<?> screen) throws Exception {
        // peek does not consume the intent, but getNextStartedActivity then takes it, so a second
        // call waits for a further screen.
        TestServer.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
