/*
 * Drives the account screens under Robolectric against the server from TestServer.get(). It covers
 * sign-up with a password, sign-up that binds an outside account, the forgotten-password reset and
 * the password change. Each test builds an activity, types into its EditTexts and clicks. It then
 * either follows the started Intent into the next screen with LoginTest.next, or polls with
 * TestServer.idleUntil until the asynchronous reply shows in a toast or a view. Every flow ends
 * with LoginTest.logsIn, so a password counts as stored only when a fresh login takes it and
 * refuses the old one. Each test uses a distinct phone number.
 */
package com.norrivo.accounts;

import static com.norrivo.accounts.LoginTest.logsIn;
import static com.norrivo.accounts.LoginTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.MainActivity;
import com.norrivo.app.activity.person_info.UpdatePasswordActivity;
import com.norrivo.app.activity.sign_login.ForgetPasswordActivity;
import com.norrivo.app.activity.sign_login.LoginActivity;
import com.norrivo.app.activity.sign_login.SignUpActivity;
import com.norrivo.app.activity.sign_login.SignUpStep1Activity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign up (with a password, or binding a third-party account), the forgotten password and the change of password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    /**
     * Used to seed accounts and to read back the verification codes and invite codes the server
     * issued.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server handle is fetched anew before every test, so the helpers below always talk to
        // the one TestServer gives.
        server = TestServer.get();
        // The security header is stored for the application context before any screen sends a
        // request.
        SharedPreferenceHelper.getInstance().setSecurityHeader(RuntimeEnvironment.getApplication());
        // With no cached user, every screen starts logged out.
        AppContext.getInstance().setUser((User) null);
    }

    @Test
    public void signUpWithAnInviteCodeThenLogInWithThePassword() throws Exception {
        // The inviter has to exist first, because its invite code is looked up further down.
        server.register("13977100001", "123456", "邀请人");
        SignUpStep1Activity step1 = Robolectric.buildActivity(SignUpStep1Activity.class).setup().get();
        ((EditText) step1.findViewById(R.id.et_sign_up_phone)).setText("13977100002");
        // Asking for a code moves on to SignUpActivity, and next returns the Intent that was
        // started, which must carry the typed phone.
        step1.findViewById(R.id.bt_sign_up_get_code).performClick();
        Intent intent = next(step1, SignUpActivity.class);
        assertEquals("13977100002", intent.getStringExtra("phone"));

        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        TextView inviteCode = (TextView) signUp.findViewById(R.id.et_sign_up_request_code);
        // A bad code is tried first, and the field text turns to the invalid label once the
        // asynchronous check replies.
        enterInviteCode(signUp, "NOSUCH");
        TestServer.idleUntil(() -> "无效邀请码".contentEquals(inviteCode.getText()));
        // The real code is given in lower case and still accepted, so the invite check does not
        // depend on letter case.
        enterInviteCode(signUp, server.inviteCode("13977100001").toLowerCase());
        TestServer.idleUntil(() -> "有效邀请码".contentEquals(inviteCode.getText()));

        ((EditText) signUp.findViewById(R.id.et_sign_up_verify_code)).setText(server.lastCode("13977100002"));
        ((EditText) signUp.findViewById(R.id.et_sign_up_username)).setText("新用户");
        ((EditText) signUp.findViewById(R.id.et_sign_up_password)).setText("abc123");
        ((EditText) signUp.findViewById(R.id.et_sign_up_verify_password)).setText("abc123");
        // The verification code is the last one the server sent to this phone. After the click the
        // app must open MainActivity with the new user's name cached.
        signUp.findViewById(R.id.bt_sign_up).performClick();
        next(signUp, MainActivity.class);
        assertEquals("新用户", AppContext.getInstance().getUser_2().getRealname());

        // A fresh login with the chosen password shows the server stored it.
        assertTrue(logsIn("13977100002", "abc123"));
    }

    @Test
    public void signUpNeedsTheFieldsAndTheCodeThatWasSent() throws Exception {
        // The phone arrives as SignUpStep1Activity would pass it, but no code was ever requested
        // for it.
        Intent intent = new Intent().putExtra("phone", "13977100003");
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        ((EditText) signUp.findViewById(R.id.et_sign_up_username)).setText("新用户");
        ((EditText) signUp.findViewById(R.id.et_sign_up_password)).setText("abc123");
        // The verification code and the confirmation are still empty, so the empty-fields toast
        // shows before any request is made.
        signUp.findViewById(R.id.bt_sign_up).performClick();
        assertEquals(signUp.getString(R.string.toast_sign_up_not_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) signUp.findViewById(R.id.et_sign_up_verify_code)).setText("0000000");
        // With the code filled but the confirmation still empty, the mismatch check fires, still
        // without a request.
        signUp.findViewById(R.id.bt_sign_up).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) signUp.findViewById(R.id.et_sign_up_verify_password)).setText("abc123");
        // All fields are now complete, so the request goes out and the server rejects the made-up
        // code.
        signUp.findViewById(R.id.bt_sign_up).performClick();
        TestServer.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // No invite code for the phone means the refused sign-up left no account behind.
        assertNull(server.inviteCode("13977100003"));
    }

    @Test
    public void bindingAPhoneToAThirdPartyAccountSignsUpWithoutAPassword() throws Exception {
        // The extras source 5 and unionaccount switch the sign-up screens into the binding mode.
        Intent start = new Intent().putExtra("source", 5).putExtra("unionaccount", "weibo-2718");
        SignUpStep1Activity step1 = Robolectric.buildActivity(SignUpStep1Activity.class, start).setup().get();
        ((EditText) step1.findViewById(R.id.et_sign_up_phone)).setText("13977100006");
        step1.findViewById(R.id.bt_sign_up_get_code).performClick();
        Intent intent = next(step1, SignUpActivity.class);

        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        // In this mode the password block is hidden, so only the code and the name are typed.
        assertEquals(View.GONE, signUp.findViewById(R.id.password_layout).getVisibility());
        ((EditText) signUp.findViewById(R.id.et_sign_up_verify_code)).setText(server.lastCode("13977100006"));
        ((EditText) signUp.findViewById(R.id.et_sign_up_username)).setText("微博用户");
        signUp.findViewById(R.id.bt_sign_up).performClick();
        next(signUp, MainActivity.class);
        assertEquals("13977100006", AppContext.getInstance().getUser_2().getMobilenum());
        // A haspassword of 0 shows the account was made without a password.
        assertEquals(0, (int) AppContext.getInstance().getUser_2().getHaspassword());
    }

    @Test
    public void forgottenPasswordReplacesTheOldOne() throws Exception {
        // Registered with the old password, which must stop working after the reset.
        server.register("13977100004", "123456", "小美");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The menu text on the login screen leads to the reset screen.
        login.findViewById(R.id.menu_text).performClick();
        Intent intent = next(login, ForgetPasswordActivity.class);
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();

        ((EditText) forget.findViewById(R.id.et_sign_phone)).setText("13977100004");
        forget.findViewById(R.id.bt_resend_code).performClick();
        // The send button disabling itself is the sign that the code request went out.
        TestServer.idleUntil(() -> !forget.findViewById(R.id.bt_resend_code).isEnabled());
        ((EditText) forget.findViewById(R.id.et_verify_code)).setText("0000000");
        ((EditText) forget.findViewById(R.id.et_forget_password)).setText("654321");
        forget.findViewById(R.id.bt_sure).performClick();
        TestServer.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the screen open so the user can try again.
        assertFalse(forget.isFinishing());

        ((EditText) forget.findViewById(R.id.et_verify_code)).setText(server.lastCode("13977100004"));
        forget.findViewById(R.id.bt_sure).performClick();
        // The correct code makes the screen finish once the server accepts the new password.
        TestServer.idleUntil(forget::isFinishing);

        // The old password is now refused with the wrong-credentials toast, and only the new one
        // logs in.
        assertFalse(logsIn("13977100004", "123456"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(logsIn("13977100004", "654321"));
    }

    @Test
    public void changePasswordNeedsTheOldOneThenOpensTheLoginScreen() throws Exception {
        // signIn creates and logs in the account. The checks below treat 123456 as its password.
        User user = TestServer.signIn("13977100005", "小美");
        UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();

        // Two different new passwords are refused locally with the not-equal toast.
        typePasswords(update, "123456", "abcdef", "abcdeg");
        assertEquals(update.getString(R.string.toast_password_not_equal), ShadowToast.getTextOfLatestToast());
        typePasswords(update, "111111", "abcdef", "abcdef");
        // A wrong old password passes the local check and is refused by the server.
        TestServer.idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        typePasswords(update, "123456", "abcdef", "abcdef");
        // With the right old password the change succeeds, and the app moves to the quick-login
        // screen with the success toast.
        next(update, QuickLoginActivity.class);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        assertFalse(logsIn("13977100005", "123456"));
        assertTrue(logsIn("13977100005", "abcdef"));
    }

    /**
     * The invite-code field opens an input dialog instead of taking typing. This helper fills the
     * latest dialog and confirms it, so it must run right after the click that opened that dialog.
     */
    private static void enterInviteCode(SignUpActivity signUp, String code) {
        signUp.findViewById(R.id.et_sign_up_request_code).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_input_et)).setText(code);
        dialog.findViewById(R.id.bt_positive).performClick();
    }

    /**
     * Fills the old, new and repeated password, then submits. Validation runs on each click, so
     * callers read the resulting toast afterwards.
     */
    private static void typePasswords(UpdatePasswordActivity update, String old, String password, String again) {
        ((EditText) update.findViewById(R.id.update_origin_password)).setText(old);
        ((EditText) update.findViewById(R.id.update_new_password)).setText(password);
        ((EditText) update.findViewById(R.id.update_verify_new_password)).setText(again);
        update.findViewById(R.id.update_sure).performClick();
    }
}
