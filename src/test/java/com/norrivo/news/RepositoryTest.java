/*
 * Robolectric tests of the knowledge repository screen: category tabs from TestServer, the article
 * cards of the pages the ViewPager holds, opening an article in GeneralWebActivity, editing the
 * tabs in the navigation popup, and reloading after the screen is recreated. open builds the
 * screen and waits for tabs. tabs and cards read the pager's state back as one line of titles and
 * as a title-to-card map.
 */
package com.norrivo.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.GeneralWebActivity;
import com.norrivo.app.activity.person_info.RepositoryActivity;
import com.norrivo.entity.User;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Knowledge repository: categories as tabs, each tab's articles, and the tabs the user sets are kept. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

    @Before
    public void setUp() throws Exception {
        User user = TestServer.signIn("13930000001", "知识读者");
    }

    private static RepositoryActivity open() throws Exception {
        final RepositoryActivity repository = Robolectric.buildActivity(RepositoryActivity.class).setup().get();
        final ViewPager pager = (ViewPager) repository.findViewById(R.id.view_pager);
        TestServer.idleUntil(() -> pager.getAdapter().getCount() > 0);
        return repository;
    }

    private static String tabs(RepositoryActivity repository) {
        PagerAdapter adapter = ((ViewPager) repository.findViewById(R.id.view_pager)).getAdapter();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.append(adapter.getPageTitle(i)).append(' ');
        }
        // Titles are joined by single spaces and trim drops the trailing one, so six tabs read as
        // six words.
        return titles.toString().trim();
    }

    /** The article cards of the pages the pager holds, by title. */
    private static Map<String, View> cards(ViewGroup pager) {
        Map<String, View> cards = new HashMap<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Only pages the pager has built as children are searched, and a child without the
            // flow layout gives null and is skipped.
            ViewGroup flow = (ViewGroup) pager.getChildAt(i).findViewById(R.id.repository_flow_layout);
            for (int j = 0; flow != null && j < flow.getChildCount(); j++) {
                View card = flow.getChildAt(j);
                // Cards are keyed by title, so when two cards share a title only the last one is
                // kept.
                cards.put(((TextView) card.findViewById(R.id.article_title_tv)).getText().toString(), card);
            }
        }
        return cards;
    }

    @Test
    public void categoriesAsTabsWithTheirArticlesAndTheTabsSetAreKept() throws Exception {
        RepositoryActivity repository = open();
        assertEquals("备孕常识 月经周期 排卵监测 孕前检查 饮食营养 试管婴儿", tabs(repository));

        // the pager holds the first two tabs' pages, each with its category's article cards
        final ViewGroup pager = (ViewGroup) repository.findViewById(R.id.view_pager);
        // The wait is on the card count because the pages load their articles after the tabs
        // appear.
        TestServer.idleUntil(() -> cards(pager).size() == 3);
        // The TreeSet sorts the titles, since HashMap order is unspecified.
        assertEquals("[备孕多久算正常, 怀孕的基本过程, 月经周期的四个阶段]",
                new TreeSet<>(cards(pager).keySet()).toString());
        cards(pager).get("备孕多久算正常").findViewById(R.id.cardview).performClick();
        Intent web = shadowOf(repository).getNextStartedActivity();
        assertEquals(GeneralWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://knowledge.example/article?a=102&categoryid=11&id=102", web.getStringExtra("url"));

        // the tabs the user sets are kept (the categories are stored on the device, one set for the app)
        repository.findViewById(R.id.navigation_all_ibtn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View nav = popup.getContentView();
        GridView hidden = (GridView) nav.findViewById(R.id.other_grid_view);
        GridView shown = (GridView) nav.findViewById(R.id.grid_view);
        // the hidden category becomes a tab; in edit mode a tab is taken off
        hidden.performItemClick(null, 0, 0);
        nav.findViewById(R.id.state_change_btn).performClick();
        // Row 1 of the shown grid is the second tab, removed while edit mode is on. Starting from
        // the six tabs asserted above, the second is gone and the added category comes last, as
        // asserted next.
        shown.getAdapter().getView(1, null, shown).findViewById(R.id.icon_del_iv).performClick();
        nav.findViewById(R.id.state_change_btn).performClick();
        popup.dismiss();
        TestServer.idleUntil(() -> true);
        assertEquals("备孕常识 排卵监测 孕前检查 饮食营养 试管婴儿 心理调节", tabs(repository));

        // A second screen built by open shows the edited tabs, so the set outlives the screen that
        // edited it.
        assertEquals("备孕常识 排卵监测 孕前检查 饮食营养 试管婴儿 心理调节", tabs(open()));
    }

    /** The system re-creates the screen (a rotation): its pages load their articles again. */
    @Test
    public void aRecreatedScreenLoadsItsArticlesAgain() throws Exception {
        ActivityController<RepositoryActivity> c = Robolectric.buildActivity(RepositoryActivity.class).setup();
        TestServer.idleUntil(() -> cards((ViewGroup) c.get().findViewById(R.id.view_pager)).size() == 3);
        // recreate destroys the screen and builds a new one, so c.get returns the new instance and
        // its pager is searched afresh.
        c.recreate();
        TestServer.idleUntil(() -> cards((ViewGroup) c.get().findViewById(R.id.view_pager)).size() == 3);
    }
}
