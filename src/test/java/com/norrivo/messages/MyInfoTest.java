/*
 * Exercises the "my info" tab of the main activity: its profile, its entry rows, and sharing to
 * WeChat, Weibo and QQ. setUp signs in and builds MainActivity through a controller that is kept
 * for later new intents. It then waits for the home tab's first requests before any test switches
 * tabs. The share test reads each outgoing request through test hooks on the WeChat, Weibo and
 * Tencent classes, feeds back an answer, and checks the server's points after each share.
 */
package com.norrivo.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.GeneralWebActivity;
import com.norrivo.app.activity.LoadingActivity;
import com.norrivo.app.activity.MainActivity;
import com.norrivo.app.activity.person_info.FeedbackActivity;
import com.norrivo.app.activity.person_info.MyDataActivity;
import com.norrivo.app.activity.person_info.OtherActivity;
import com.norrivo.app.activity.person_info.PersonalInfoActivity;
import com.norrivo.app.activity.person_info.SettingActivity;
import com.norrivo.entity.User;
import com.norrivo.stub.server.MessageEndpoints;
import com.norrivo.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {
    private MessageEndpoints backOffice;
    private User user;
    /**
     * Kept so a test can deliver a new intent to the running activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backOffice = MessageEndpoints.of(TestServer.get());
        user = Users.signIn("小雨");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // the home tab's first requests are let finish before the tab is left
        long end = System.currentTimeMillis() + 1500;
        // With a time-only condition, idleUntil works as a 1.5 s wait.
        TestServer.idleUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void showsTheServersProfileAndOpensItsEntries() throws Exception {
        // A stale local name is stored, so the test can show that opening the tab replaces it with
        // the server's profile.
        User stale = AppContext.getInstance().getUser_2();
        stale.setRealname("旧名字");
        AppContext.getInstance().setUser(stale);
        main.findViewById(R.id.tab_info).performClick();
        // Flushes the tab switch so the profile views exist for the lookups below.
        main.getSupportFragmentManager().executePendingTransactions();
        TextView name = (TextView) main.findViewById(R.id.tv_username);
        TestServer.idleUntil(() -> "小雨".equals(name.getText().toString()));
        // The stored user is updated too, not only the text on screen.
        assertEquals("小雨", AppContext.getInstance().getUser_2().getRealname());

        // Entries and screens are paired by index, so the two arrays must keep the same length and
        // order.
        int[] entries = {R.id.ll_feedback, R.id.bt_setting, R.id.ll_others, R.id.tag_my_data, R.id.rl_toplayout,
                R.id.ll_integral_shop};
        Class<?>[] screens = {FeedbackActivity.class, SettingActivity.class, OtherActivity.class, MyDataActivity.class,
                PersonalInfoActivity.class, GeneralWebActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void sharesReachWeChatWeiboAndQQAndSuccessEarnsPoints() throws Exception {
        // the points rules, as the start loads them
        Robolectric.setupActivity(LoadingActivity.class);
        // Sets the share title, description and link on the server, and the assertions below read
        // back the description and the link.
        backOffice.setAppShare("爱丁备孕", "一起备孕", "http://share.example/app");
        main.findViewById(R.id.tab_info).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        long end = System.currentTimeMillis() + 1000;
        // A one-second wait lets the tab load the share settings it has just requested.
        TestServer.idleUntil(() -> System.currentTimeMillis() > end);

        main.findViewById(R.id.ll_share_others).performClick();
        main.findViewById(R.id.share_wechat).performClick();
        // The WeChat request must carry the description the server supplied.
        assertEquals("一起备孕", ((SendMessageToWX.Req) WXAPIFactory.lastRequestForTest()).message.description);
        // Answering OK starts WXEntryActivity, which must finish right after it handles the
        // answer.
        WXAPIFactory.answerForTest(main, BaseResp.ErrCode.ERR_OK, null);
        Intent answer = shadowOf(main).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        // The first successful share must bring the balance to 10.
        TestServer.idleUntil(() -> backOffice.points(user.getPatientid()) == 10);

        main.findViewById(R.id.share_weibo).performClick();
        assertTrue(WeiboShareSDK.lastRequestForTest().multiMessage.textObject.text.endsWith("http://share.example/app"));
        WeiboShareSDK.answerForTest(WBConstants.ErrorCode.ERR_OK);
        // The Weibo answer returns as an intent for the main activity, which the controller
        // delivers as a new intent.
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        // The second share adds another 10, bringing the balance to 20.
        TestServer.idleUntil(() -> backOffice.points(user.getPatientid()) == 20);
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.share_qq).performClick();
        assertEquals("http://share.example/app", Tencent.lastShareForTest().getString("targetUrl"));
        // Cleared so the next check can only see a toast from the QQ answer, not the earlier Weibo
        // one.
        ShadowToast.reset();
        Tencent.answerForTest(true);
        // The QQ answer shows its toast without waiting on the server.
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
    }
}
