package com.norrivo.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.TestPaperCameraActivity;
import com.norrivo.app.activity.daily_record.DailyRecordActivity;
import com.norrivo.app.activity.daily_record.DailyRecordTestPaperActivity;
import com.norrivo.app.activity.daily_record.TestPaperAddActivity;
import com.norrivo.app.activity.daily_record.DailyRecordTemperatureActivity;
import com.norrivo.entity.User;
import com.norrivo.utils.SharedPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DailyRecordTest {
    private static int nextPhone = 0;
    private static final String DAY = "2026-03-10";

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        User user = new Gson().fromJson(TestServer.get().register("1370000" + String.format("%04d", nextPhone++), "123456", "小丽"), User.class);
        AppContext.getInstance().setUser(user);
        SharedPreferenceHelper.getInstance().setSecurityHeader(user.getToken(), user.getUuid(), "1.0", "norrivo");
    }

    @Test
    public void temperatureIsSavedAndShownOnTheDay() throws Exception {
        DailyRecordActivity overview = overview(DAY);
        overview.findViewById(R.id.daily_record_temperature_layout).performClick();
        Intent intent = shadowOf(overview).getNextStartedActivity();
        DailyRecordTemperatureActivity screen = Robolectric.buildActivity(DailyRecordTemperatureActivity.class, intent).setup().get();
        ((TextView) screen.findViewById(R.id.temperature_tv)).setText("36.8");
        screen.findViewById(R.id.temperature_save).performClick();
        TestServer.idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("36.8", text(overview(DAY), R.id.daily_record_temperature));
    }

    @Test
    public void testPaperWithPictureIsAddedListedAndDeleted() throws Exception {
        DailyRecordActivity overview = overview(DAY);
        overview.findViewById(R.id.daily_record_test_paper_layout).performClick();
        Intent addIntent = shadowOf(overview).getNextStartedActivity();
        TestPaperAddActivity add = Robolectric.buildActivity(TestPaperAddActivity.class, addIntent).setup().get();

        add.findViewById(R.id.add_image).performClick();
        Intent cameraIntent = shadowOf(add).getNextStartedActivity();
        TestPaperCameraActivity camera = Robolectric.buildActivity(TestPaperCameraActivity.class, cameraIntent)
                .setup().windowFocusChanged(true).get();
        // the device creates the preview surface; here the surface view's holder tells its callbacks
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) camera.findViewById(R.id.test_paper_camera_surfaceview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        camera.findViewById(R.id.test_paper_camera_btn).performClick();
        assertTrue(camera.isFinishing());
        shadowOf(add).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        TestServer.idleUntil(() -> ReflectionHelpers.getField(add, "uri") != null);

        add.findViewById(R.id.test_paper_type0).performClick();
        add.findViewById(R.id.test_paper_normal_result3).performClick();
        add.findViewById(R.id.test_paper_time).performClick();
        Dialog timeDialog = ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) timeDialog.findViewById(R.id.pop_date_picker);
        picker.setCurrentHour(8);
        picker.setCurrentMinute(30);
        timeDialog.findViewById(R.id.pop_date_confirm).performClick();
        add.findViewById(R.id.test_paper_save).performClick();
        TestServer.idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        overview = overview(DAY);
        assertEquals("阳性", text(overview, R.id.daily_record_test_paper));
        overview.findViewById(R.id.daily_record_test_paper_layout).performClick();
        Intent listIntent = shadowOf(overview).getNextStartedActivity();
        assertEquals(DailyRecordTestPaperActivity.class.getName(), listIntent.getComponent().getClassName());
        DailyRecordTestPaperActivity list = Robolectric.buildActivity(DailyRecordTestPaperActivity.class, listIntent).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.daily_record_test_paper_list);
        TestServer.idleUntil(() -> listView.getChildCount() == 1);
        View row = listView.getChildAt(0);
        assertEquals("08:30", ((TextView) row.findViewById(R.id.test_paper_time)).getText().toString());
        row.findViewById(R.id.test_paper_delete).performClick();
        TestServer.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("", text(overview(DAY), R.id.daily_record_test_paper));
    }

    /** Starts the day's overview and waits for its summary. */
    private static DailyRecordActivity overview(String day) throws Exception {
        Intent intent = new Intent().putExtra("selectedDate", new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime());
        intent.setClass(AppContext.getInstance(), DailyRecordActivity.class);
        DailyRecordActivity activity = Robolectric.buildActivity(DailyRecordActivity.class, intent).setup().get();
        View flipper = activity.findViewById(R.id.loading_flipper);
        TestServer.idleUntil(() -> flipper.getVisibility() == View.GONE);
        return activity;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
