/*
 * Robolectric tests of GeneralWebActivity. It loads the url extra, offers the points rules from
 * its menu, and shares a knowledge article to Weibo; a share reported by broadcast earns points on
 * TestServer. web builds the screen and waits until its WebView has loaded the url, and points
 * reads the user's points from the server.
 */
package com.norrivo.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.GeneralWebActivity;
import com.norrivo.app.activity.LoadingActivity;
import com.norrivo.app.activity.ask_doctor.ShowIntegralActivity;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.User;


import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Web pages: the page given is opened; the points rules, sharing, and the points a share earns. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
    private static int phones = 0;
    private User user;

    @Before
    public void setUp() throws Exception {
        // phones is static, so each test signs in a new user: 13940000000, then 13940000001.
        user = TestServer.signIn("1394000" + String.format("%04d", phones++), "网页读者");
    }

    private static GeneralWebActivity web(String title, String url) throws Exception {
        // as GeneralWebActivity.startThisActivity makes it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneralWebActivity.class)
                .putExtra("title", title).putExtra("url", url);
        final GeneralWebActivity web = Robolectric.buildActivity(GeneralWebActivity.class, intent).setup().get();
        // The wait compares the WebView's last loaded URL, so a finished setup alone does not
        // count as the page being open.
        TestServer.idleUntil(() -> url.equals(shadowOf(page(web)).getLastLoadedUrl()));
        return web;
    }

    private static WebView page(GeneralWebActivity web) {
        return (WebView) web.findViewById(R.id.web_view);
    }

    /** The user's points as the server has them. */
    private int points() throws Exception {
        String info = TestServer.call("GET", WebParams.APP_SERVICER_URL + "/Patient/PatientInfo/" + user.getPatientid(), user.getToken(), null, null);
        // Reads content.integral from the PatientInfo JSON; if a field is missing, the call throws
        // and the test fails.
        return JsonParser.parseString(info).getAsJsonObject().getAsJsonObject("content").get("integral").getAsInt();
    }

    @Test
    public void opensThePageAndThePointsRules() throws Exception {
        GeneralWebActivity web = web("签到", "http://pages.example/checkin?userid=" + user.getPatientid());
        TextView menu = (TextView) web.findViewById(R.id.menu_text);
        assertEquals("积分规则", menu.getText().toString());
        menu.performClick();
        assertEquals(ShowIntegralActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void knowledgeArticleIsSharedAndTheShareEarnsPoints() throws Exception {
        // the points a knowledge share earns, as the start loads the points rules
        Robolectric.setupActivity(LoadingActivity.class);
        final GeneralWebActivity web = web("知识库", "http://knowledge.example/article?a=101&categoryid=11&id=101");
        final String link = "http://knowledge-host.example:8180/patientwordpress?userid=" + user.getPatientid() + "&token=0&articleid=101";
        // Hands the link to the page's WebViewClient as a navigation the page requested, and the
        // wait shows it was loaded into the same WebView.
        shadowOf(page(web)).getWebViewClient().shouldOverrideUrlLoading(page(web), link);
        TestServer.idleUntil(() -> link.equals(shadowOf(page(web)).getLastLoadedUrl()));

        web.findViewById(R.id.menu_image).performClick();
        // The share panel opens from menu_image, and tapping Weibo leaves a request with the Weibo
        // SDK.
        assertEquals(android.view.View.VISIBLE, web.findViewById(R.id.ll_share).getVisibility());
        web.findViewById(R.id.share_weibo).performClick();
        assertNotNull(WeiboShareSDK.lastRequestForTest());

        // WeChat reports a finished share by this broadcast
        int before = points();
        web.sendBroadcast(new Intent("com.norrivo.share_wechat"));
        // For example, with 10 points before, the wait ends at 13, and the share panel is then
        // hidden.
        TestServer.idleUntil(() -> points() == before + 3);
        assertEquals(android.view.View.GONE, web.findViewById(R.id.ll_share).getVisibility());
    }

    @Test
    public void theSharedKnowledgeLinkLeavesOutTheUserAndTheToken() throws Exception {
        final GeneralWebActivity web = web("知识库", "http://knowledge.example/article?a=101&categoryid=11&id=101");
        // This link carries the user's real token, unlike the token=0 link in the test above.
        final String link = "http://knowledge-host.example:8180/patientwordpress?userid=" + user.getPatientid() + "&token=" + user.getToken() + "&articleid=101";
        shadowOf(page(web)).getWebViewClient().shouldOverrideUrlLoading(page(web), link);
        TestServer.idleUntil(() -> link.equals(shadowOf(page(web)).getLastLoadedUrl()));
        web.findViewById(R.id.menu_image).performClick();
        web.findViewById(R.id.share_weibo).performClick();
        // The shared text ends with the article link rebuilt without userid and token, keeping
        // articleid and adding inapp=0.
        assertTrue(WeiboShareSDK.lastRequestForTest().multiMessage.textObject.text
                .endsWith("http://knowledge-host.example:8180/patientwordpress?articleid=101&inapp=0"));
    }
}
