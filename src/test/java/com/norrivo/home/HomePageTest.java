/*
 * Drives MainActivity against TestServer with a user whose period CycleUser has set on the server,
 * then reads the home page's widgets. The first test follows the page from load to the cycle
 * summary, the banner count and today's topic. It then likes the topic twice, checks which screens
 * the button and the banners open, and finally moves the period on and pulls to refresh. The
 * second test checks that a user without a period is sent to InitialInfoActivity. Network answers
 * arrive asynchronously, so every check that depends on them waits with TestServer.idleUntil.
 */
package com.norrivo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.GeneralWebActivity;
import com.norrivo.app.activity.MainActivity;
import com.norrivo.app.activity.daily_record.CalendarActivity;
import com.norrivo.app.activity.daily_record.InitialInfoActivity;
import com.norrivo.app.views.AdSwipeRefreshLayout;
import com.norrivo.app.views.DxlImageRollView;
import com.norrivo.entity.User;
import com.norrivo.stub.server.MessageEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
    }

    @Test
    public void homePageShowsTodaysCycleAndTopicVotesTheTipOpensTheCalendarAndBannerAndRefreshes() throws Exception {
        // The period began yesterday, lasts 5 days and repeats every 28 days, so today is cycle
        // day 2 and menses day 2.
        User user = CycleUser.period(CycleUser.login("13900050001"), LocalDate.now().minusDays(1), 5, 28);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView info = main.findViewById(R.id.physical_info_message);
        TextView like = main.findViewById(R.id.tv_index_like);
        // Both texts start empty, and waiting on both keeps the assertions from reading them
        // before the summaries arrive.
        TestServer.idleUntil(() -> info.getText().length() > 0 && like.getText().length() > 0);
        assertEquals("周期第2天，月经期第2天", info.getText().toString());
        assertEquals("0人赞", like.getText().toString());
        // the banners that the back office gave the server (home.json)
        DxlImageRollView banner = main.findViewById(R.id.home_top_image);
        assertEquals(3, banner.getImagePagerAdapter().getCount());
        // today's topic (news.json's latest)
        TestServer.idleUntil(() -> "备孕期间可以喝咖啡吗？少量饮用影响不大。".equals(((TextView) main.findViewById(R.id.frame_artical).findViewById(R.id.tv_title)).getText().toString()));

        // the page asks for its summary several times at start; let the late answers land before voting
        for (int i = 0; i < 10; i++) {
            // Ten short idle passes let the start-up requests finish, so their late answers cannot
            // overwrite the like count after the vote.
            TestServer.idleUntil(() -> true);
            Thread.sleep(50);
        }
        main.findViewById(R.id.ll_index_like).performClick();
        // On failure the message includes the like text and the newest toast, which tell a refused
        // vote from a slow one.
        try {
            TestServer.idleUntil(() -> "1人赞".equals(like.getText().toString()));
        } catch (AssertionError e) {
            throw new AssertionError("赞: " + like.getText() + ", toast: " + ShadowToast.getTextOfLatestToast(), e);
        }
        // A second click is refused with a toast instead of adding a second like.
        main.findViewById(R.id.ll_index_like).performClick();
        TestServer.idleUntil(() -> "您已经评价过了".equals(ShadowToast.getTextOfLatestToast()));

        // Empties the started-activity queue so that the next getNextStartedActivity returns what
        // the button click starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the page started while loading
        }
        main.findViewById(R.id.menstruation_btn).performClick();
        assertEquals(CalendarActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The pager's first child is the banner on screen, here the first banner.
        banner.getPager().getChildAt(0).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(GeneralWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith(TestServer.get().url() + "/"));
        // A banner page on the server gets the server's base URL and the user's token in its
        // query.
        assertTrue(page.getStringExtra("url").contains("&token="));
        // an outside address gets neither the user id nor the token
        banner.getPager().setCurrentItem(2);
        banner.getPager().getChildAt(0).performClick();
        assertEquals("https://www.example.org/spring.html", shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        // the period moved on the server and a notification came: a pull to refresh shows the new day
        // (28-day cycle, ovulation on day 15) and lights the message icon
        ImageView message = main.findViewById(R.id.menu_image);
        assertEquals(R.drawable.index_message, shadowOf(message.getDrawable()).getCreatedFromResId());
        // Moving the start to 10 days ago makes today cycle day 11, and with a 28-day cycle the
        // next menses is 18 days off.
        CycleUser.period(user, LocalDate.now().minusDays(10), 5, 28);
        // The new notification is what switches the message icon to its new-message drawable after
        // the refresh.
        MessageEndpoints.of(TestServer.get()).sendMessage(user.getPatientid(), "通知", "新的通知");
        ((AdSwipeRefreshLayout) main.findViewById(R.id.refresh_layout)).autoRefresh();
        TestServer.idleUntil(() -> info.getText().toString().startsWith("周期第11天"));
        assertEquals("周期第11天，安全期，距下次月经还有18天", info.getText().toString());
        assertEquals(R.drawable.index_message_new, shadowOf(message.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aUserWithoutPeriodIsSentToInitialInfo() throws Exception {
        CycleUser.login("13900050002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView like = main.findViewById(R.id.tv_index_like);
        TestServer.idleUntil(() -> like.getText().length() > 0);
        // Without period data the page shows initial_info_no and does not show initial_info_yes.
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.initial_info_no).getVisibility());
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the page started while loading
        }
        main.findViewById(R.id.menstruation_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(InitialInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.findViewById(R.id.initial_info_yes).getVisibility() != android.view.View.VISIBLE);
    }
}
