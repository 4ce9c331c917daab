package com.norrivo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.adapters.IndexAdapter;
import com.norrivo.app.fragment.IndexFragment;
import com.norrivo.app.fragment.NewIndexFragment;
import com.norrivo.app.views.BannerView;
import com.norrivo.app.views.DxlImageRollView;
import com.norrivo.entity.BannerEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

/** The home page's other versions, started by the host in a FragmentActivity (nothing in the program opens them). */
@RunWith(RobolectricTestRunner.class)
public class IndexPagesTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
    }

    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity;
    }

    @Test
    public void indexFragmentShowsTheCycleDayAndBanners() throws Exception {
        CycleUser.period(CycleUser.login("13900050101"), LocalDate.now().minusDays(1), 5, 28);
        FragmentActivity page = host(IndexFragment.newInstance());
        // the row first shows the text kept from an earlier page; the stand-in's summary replaces it
        TestServer.idleUntil(() -> {
            TextView info = page.findViewById(R.id.physical_info_message);
            return info != null && "周期第2天，月经期第2天".equals(info.getText().toString());
        });
        assertEquals(3, ((DxlImageRollView) page.findViewById(R.id.home_top_image)).getImagePagerAdapter().getCount());
    }

    @Test
    public void newIndexFragmentShowsTheCycleDayBannersAndDailyTip() throws Exception {
        CycleUser.period(CycleUser.login("13900050102"), LocalDate.now().minusDays(10), 5, 28);
        FragmentActivity page = host(NewIndexFragment.newInstance());
        // the row first shows the text kept from an earlier page; the stand-in's summary replaces it
        TestServer.idleUntil(() -> {
            TextView info = page.findViewById(R.id.physical_info_message);
            return info != null && "周期第11天，安全期，距下次月经还有18天".equals(info.getText().toString());
        });
        assertEquals(3, ((DxlImageRollView) page.findViewById(R.id.home_top_image)).getImagePagerAdapter().getCount());
        // today's topic goes into its row while the row is on screen: the page's summaries come back first
        TestServer.idleUntil(() -> ((ViewGroup) page.findViewById(R.id.frame_artical)).getChildCount() > 0);
        long end = System.currentTimeMillis() + 1000;
        TestServer.idleUntil(() -> System.currentTimeMillis() > end);
        // the daily tip is the list's last row
        ListView list = page.findViewById(R.id.list_view);
        list.setSelection(list.getCount() - 1);
        TestServer.idleUntil(() -> {
            TextView like = page.findViewById(R.id.tv_index_like);
            return like != null && like.getText().length() > 0;
        });
        // the day's tip of those the back office gave the server (home.json); its votes may come from other tests' users
        JsonArray tips = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/server/data/home.json")), StandardCharsets.UTF_8), JsonObject.class).getAsJsonArray("dailytips");
        String tip = tips.get(LocalDate.now().getDayOfYear() % tips.size()).getAsJsonObject().get("content").getAsString();
        assertEquals(tip, ((TextView) page.findViewById(R.id.daily_tip_content)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.tv_index_like)).getText().toString().matches("\\d+人赞"));
    }

    @Test
    public void indexAdapterShowsTheBannersInItsFirstRow() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<BannerEntity> banners = new Gson().fromJson("[{'cover': '/files/banner_plan.png', 'url': '/static/knowledge/index.html'},"
                + " {'cover': '/files/banner_doctor.png', 'url': '/resources/weixin/utilities/index.html'}]", new TypeToken<List<BannerEntity>>() {}.getType());
        View row = new IndexAdapter(activity, Arrays.<Object>asList(banners, null, null)).getView(0, null, new ListView(activity));
        assertEquals(2, ((ViewPager) row.findViewById(R.id.viewPager1)).getAdapter().getCount());
        ((BannerView) ((ViewGroup) row).getChildAt(1)).bannerStopPlay();
    }
}
