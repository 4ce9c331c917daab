package com.norrivo.records;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.daily_record.DailyRecordActivity;
import com.norrivo.app.activity.daily_record.DailyRecordTemperatureActivity;
import com.norrivo.entity.User;
import com.norrivo.utils.SharedPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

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
