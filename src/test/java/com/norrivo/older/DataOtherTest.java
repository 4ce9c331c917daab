/*
 * Fills the period and daily record tables, opens DataOtherActivity and reads the first row of
 * each of its three ViewPager tabs: cycles, life states and diaries. row takes a page's fragment
 * from the FragmentPagerAdapter and asks the list adapter for a new row view, so the check does
 * not depend on which rows are on screen.
 */
package com.norrivo.older;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.DataOtherActivity;
import com.norrivo.db.table.LifeRecord;
import com.norrivo.db.table.PhysicalPeriodRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 全部数据: cycles, life states and diaries, each on its tab. */
@RunWith(RobolectricTestRunner.class)
public class DataOtherTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
    }

    /**
     * A type 1 row carries states in value and a type 0 row carries diary text in recordContent;
     * the other field is passed as null.
     */
    private static LifeRecord life(String date, int type, String value, String content) {
        LifeRecord r = new LifeRecord();
        r.setDate(date);
        r.setType(type);
        r.setValue(value);
        r.setRecordContent(content);
        return r;
    }

    private static View row(ViewPager pager, int page, int index) {
        // The page is selected before its fragment's view is read.
        pager.setCurrentItem(page);
        ListView list = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView()
                .findViewById(R.id.data_list_listview);
        return list.getAdapter().getView(index, null, list);
    }

    @Test
    public void allDataShowsCyclesStatesAndDiaries() {
        AppContext.getDbHelper().delete("thysical_period_record");
        AppContext.getDbHelper().delete("daily_record");
        PhysicalPeriodRecord p = new PhysicalPeriodRecord();
        p.setYjstarttime("2026-10-01 00:00:00");
        p.setLpstarttime("2026-10-06 00:00:00");
        p.setYjnexttime("2026-10-29 00:00:00");
        AppContext.getDbHelper().insert("thysical_period_record", p);
        AppContext.getDbHelper().insert("daily_record", life("2026-11-02", 1, "2,6", null));
        AppContext.getDbHelper().insert("daily_record", life("2026-11-03", 0, null, "今天去医院"));

        DataOtherActivity a = Robolectric.buildActivity(DataOtherActivity.class).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());

        View menses = row(pager, 0, 0);
        assertEquals("2026-10-01", ((TextView) menses.findViewById(R.id.menses_start_time)).getText().toString());
        // Menses days come from yjstarttime to lpstarttime: 10-01 to 10-06 is 5.
        assertEquals("5", ((TextView) menses.findViewById(R.id.menses_days)).getText().toString());
        // The cycle length runs from yjstarttime to yjnexttime: 10-01 to 10-29 is 28.
        assertEquals("28", ((TextView) menses.findViewById(R.id.menses_period)).getText().toString());

        View state = row(pager, 1, 0);
        // The stored "2,6" shows as the state names "腹痛,失眠", because states are kept by their
        // place in the list of all states.
        assertEquals("腹痛,失眠", ((TextView) state.findViewById(R.id.data_other_tv_2)).getText().toString());

        View diary = row(pager, 2, 0);
        assertEquals("今天去医院", ((TextView) diary.findViewById(R.id.data_other_tv_2)).getText().toString());
    }
}
