package com.norrivo.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.CheckTaskActivity;
import com.norrivo.db.DBHelper;
import com.norrivo.db.table.CheckTask;
import com.norrivo.db.table.Integral;
import com.norrivo.db.table.Task;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;

/** A task of the day checked on CheckTaskActivity: the action stored, its points counted, the next task queued. */
@RunWith(RobolectricTestRunner.class)
public class CheckTaskTest {
    private final String today = DateUtil.formatDate(new Date());

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        SPHelper.getSP(AppContext.getInstance()).edit().putString("primary_id", "older-task-1").commit();
        DBHelper db = AppContext.getDbHelper();
        db.insert("task_lib", task("900", "喝水了吗？", "5"));
        db.insert("task_lib", task("902", "量体温", "3"));
        CheckTask option = new CheckTask();
        option.setId("901");
        option.setTaskid("900");
        option.setDeletestate("0");
        option.setChildtasktype("1");
        option.setOptiondescription("喝了八杯");
        option.setComments("保持每天八杯水");
        option.setNexttask("902");
        db.insert("check_task_lib", option);
        Integral integral = new Integral();
        integral.setTotalintegral(10);
        db.delete("integral");
        db.insert("integral", integral);
    }

    private static Task task(String id, String description, String integral) {
        Task t = new Task();
        t.setId(id);
        t.setDescription(description);
        t.setIntegral(integral);
        t.setValuetype("0");
        t.setTemplatetype("1");
        t.setDeletestate("0");
        t.setFrequencerepeat("1");
        t.setFrequencescheduletime("1");
        t.setFrequenceinterval("0");
        return t;
    }

    private CheckTaskActivity open() {
        Intent intent = new Intent().putExtra("task", "900").putExtra("actionDate", today);
        return Robolectric.buildActivity(CheckTaskActivity.class, intent).setup().get();
    }

    private static CheckBox option(CheckTaskActivity a) {
        LinearLayout row = (LinearLayout) ((LinearLayout) a.findViewById(R.id.check_task_group)).getChildAt(0);
        return (CheckBox) row.getChildAt(0).findViewById(R.id.check_task_item_cb);
    }

    @Test
    public void checkingATaskCountsItsPointsOncePerDay() {
        CheckTaskActivity a = open();
        assertEquals("喝水了吗？", ((TextView) a.findViewById(R.id.check_task_title_tv)).getText().toString());
        option(a).setChecked(true);
        assertEquals("保持每天八杯水\n\n", ((TextView) a.findViewById(R.id.check_task_hint_tv)).getText().toString());
        shadowOf(a).clickMenuItem(R.id.menu_save);
        assertTrue(a.isFinishing());
        assertEquals("积分+5", ShadowToast.getTextOfLatestToast());

        DBHelper db = AppContext.getDbHelper();
        assertEquals(15, db.query("integral", Integral.class, null, null).getTotalintegral());
        assertEquals(1, db.count("task_action_record", "taskid=? and componentid1=? and deletestate=?", new String[] { "900", "901", "0" }));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(1, db.count("task_queue_lib", "taskid=? and date(startdate)=?", new String[] { "902", DateUtil.formatDate(tomorrow.getTime()) }));

        // the same day again: the box comes checked, unchecking it keeps the points
        CheckTaskActivity again = open();
        assertTrue(option(again).isChecked());
        option(again).setChecked(false);
        shadowOf(again).clickMenuItem(R.id.menu_save);
        assertEquals(15, db.query("integral", Integral.class, null, null).getTotalintegral());
        assertEquals(1, db.count("task_action_record", "taskid=? and deletestate=?", new String[] { "900", "1" }));
    }
}
