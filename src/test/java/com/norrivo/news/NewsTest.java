/*
 * Robolectric tests of the news screens against TestServer: the home page's stick news, the news
 * list, a news detail with its favourite star and share, and the favourites list. Helpers open the
 * list and wait for its rows, tap a row and build the detail screen from the intent it started,
 * and favour an item until the success toast appears. ArticleTest reuses settle, which idles for
 * half a second.
 */
package com.norrivo.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.MainActivity;
import com.norrivo.app.activity.home.ArticalListActivity;
import com.norrivo.app.activity.home.SticCollectNewsActivity;
import com.norrivo.app.activity.home.StickNewDetailWebView;
import com.norrivo.app.activity.home.StickNewsListActivity;
import com.norrivo.entity.User;
import com.norrivo.stub.server.MessageEndpoints;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** News: the list, opening one (marked read), favourites and removing one from them. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private static int phones = 0;
    private User user;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        // phones is static, so each test signs in under a new number: 13910000000, then
        // 13910000001.
        String phone = "1391000" + String.format("%04d", phones++);
        user = TestServer.signIn(phone, "新闻读者");
    }

    /** Answers still on their way (the home page stores the user it fetches) must not reach the next test. */
    @After
    public void tearDown() {
        // The predicate accepts every request, so the whole queue is cancelled, not a single tag.
        AppContext.getInstance().getRequestQueue().cancelAll(request -> true);
    }

    /** Opens the news list and waits for its rows. */
    static StickNewsListActivity newsList() throws Exception {
        final StickNewsListActivity list = Robolectric.buildActivity(StickNewsListActivity.class).setup().get();
        final ListView lv = (ListView) list.findViewById(R.id.lv_news_list);
        // Header and footer views count in the adapter, so the wait ends only once at least one
        // real news row is there.
        TestServer.idleUntil(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
        return list;
    }

    /** Taps the star of a news item that is not a favourite yet. */
    static void favour(StickNewDetailWebView detail) throws Exception {
        detail.findViewById(R.id.iv_select).performClick();
        // The wait reads only the latest toast text, so a stale success toast would end it at
        // once.
        TestServer.idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lets the requests in flight come back. */
    static void settle() throws Exception {
        // This is a wall-clock deadline: idleUntil keeps idling until 500 ms have passed, whatever
        // arrives in the meantime.
        long end = System.currentTimeMillis() + 500;
        TestServer.idleUntil(() -> System.currentTimeMillis() > end);
    }

    static String text(ListView lv, int position, int id) {
        ListAdapter adapter = lv.getAdapter();
        // A new row view is built on each call with nothing to recycle, so the text reflects the
        // adapter's current data.
        View row = adapter.getView(position, null, lv);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps row position and opens the detail screen it starts. */
    static StickNewDetailWebView open(android.app.Activity from, ListView lv, int position) {
        // Only the position matters here, since the view passed is null. getNextStartedActivity
        // removes the intent it returns, so later calls see only activities started after it.
        lv.performItemClick(null, position, 0);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(StickNewDetailWebView.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StickNewDetailWebView.class, intent).setup().get();
    }

    @Test
    public void homePageShowsStickNewsAndOpensTheListsOfThisArea() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView stick = (ListView) main.findViewById(R.id.lv_health_infor);
        TestServer.idleUntil(() -> stick.getAdapter().getCount() == 2);
        assertEquals("叶酸怎么补才科学", text(stick, 0, R.id.tv_title));
        // open asserts that row 1 starts the detail screen and consumes that intent, so the two
        // checks below read the intents of the next taps.
        open(main, stick, 1);

        main.findViewById(R.id.ll_more_news).performClick();
        assertEquals(StickNewsListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ll_more_artical).performClick();
        assertEquals(ArticalListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listOpenMarksReadAndFavours() throws Exception {
        StickNewsListActivity list = newsList();
        ListView lv = (ListView) list.findViewById(R.id.lv_news_list);
        assertEquals("排卵试纸的正确用法", text(lv, 0, R.id.tv_title));
        // This is the views text before the read, compared below with a freshly fetched list after
        // the detail screen was opened.
        String before = text(lv, 0, R.id.tv_views);

        final StickNewDetailWebView detail = open(list, lv, 0);
        assertEquals("http://news.example/articles/4.html", shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
        View star = detail.findViewById(R.id.iv_select);
        assertFalse(star.isSelected());
        favour(detail);
        assertTrue(star.isSelected());

        // a fresh list counts the read and knows the favourite
        StickNewsListActivity again = newsList();
        ListView lv2 = (ListView) again.findViewById(R.id.lv_news_list);
        // A new list fetches the rows again, so the views text differs from the value taken before
        // the read.
        assertNotEquals(before, text(lv2, 0, R.id.tv_views));
        assertEquals("1人浏览", text(lv2, 0, R.id.tv_views));
        assertTrue(open(again, lv2, 0).findViewById(R.id.iv_select).isSelected());
    }

    @Test
    public void favouritesListAndRemoveOne() throws Exception {
        StickNewsListActivity list = newsList();
        ListView lv = (ListView) list.findViewById(R.id.lv_news_list);
        for (int i = 0; i < 2; i++) {
            favour(open(list, lv, i));
            // Without this reset, the second favour would find the first one's success toast and
            // stop waiting before its own request answers.
            ShadowToast.reset();
        }
        // menu_text is only checked to start the favourites screen, which is then built directly
        // without that intent.
        list.findViewById(R.id.menu_text).performClick();
        assertEquals(SticCollectNewsActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        SticCollectNewsActivity collect = Robolectric.buildActivity(SticCollectNewsActivity.class).setup().get();
        final ListView favs = (ListView) collect.findViewById(R.id.swipe_list_view);
        TestServer.idleUntil(() -> favs.getAdapter().getCount() == 2);
        // Row 0 is not the news list's row 0, which is the favourite left after the removal below,
        // so the later favourite, news row 1, comes first.
        assertEquals("基础体温曲线怎么看", text(favs, 0, R.id.tv_title));

        favs.getAdapter().getView(0, null, favs).findViewById(R.id.item_back).performClick();
        TestServer.idleUntil(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // On the same screen, the count drops to one as soon as the success toast appears, without
        // reloading.
        assertEquals(1, favs.getAdapter().getCount());
        assertEquals("排卵试纸的正确用法", text(favs, 0, R.id.tv_title));

        SticCollectNewsActivity reopened = Robolectric.buildActivity(SticCollectNewsActivity.class).setup().get();
        final ListView favs2 = (ListView) reopened.findViewById(R.id.swipe_list_view);
        TestServer.idleUntil(() -> favs2.getAdapter().getCount() == 1);
        assertEquals(View.GONE, reopened.findViewById(R.id.notification_empty).getVisibility());
    }

    @Test
    public void favouringTwiceKeepsOneFavourite() throws Exception {
        StickNewsListActivity list = newsList();
        ListView lv = (ListView) list.findViewById(R.id.lv_news_list);
        // Both detail screens of row 1 are built before either tap, so both start with the star
        // unselected, and the second tap asks to favour the same news again.
        StickNewDetailWebView first = open(list, lv, 1);
        StickNewDetailWebView second = open(list, lv, 1);
        favour(first);
        ShadowToast.reset();
        second.findViewById(R.id.iv_select).performClick();
        settle();

        SticCollectNewsActivity collect = Robolectric.buildActivity(SticCollectNewsActivity.class).setup().get();
        final ListView favs = (ListView) collect.findViewById(R.id.swipe_list_view);
        // Waits for any row, then requires exactly one, so a duplicate favourite would show as
        // two.
        TestServer.idleUntil(() -> favs.getAdapter().getCount() > 0);
        assertEquals(1, favs.getAdapter().getCount());
        // The reset cleared the first favour's toast, so null means the second tap showed no
        // toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewsShareCancelledInQQSaysSoAndEarnsNothing() throws Exception {
        StickNewsListActivity list = newsList();
        StickNewDetailWebView detail = open(list, (ListView) list.findViewById(R.id.lv_news_list), 0);
        detail.findViewById(R.id.iv_share).performClick();
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.shareAllGridView);
        // Grid position 3 hands the share to Tencent, and its last share carries the news title.
        grid.performItemClick(null, 3, 0);
        assertEquals("排卵试纸的正确用法", Tencent.lastShareForTest().getString("title"));
        // A null answer counts as cancelled: it only shows a toast, and after settle the user
        // still has 0 points on the server.
        Tencent.answerForTest(null);
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(0, MessageEndpoints.of(TestServer.get()).points(user.getPatientid()));
    }
}
