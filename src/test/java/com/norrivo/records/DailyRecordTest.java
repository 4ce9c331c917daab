/*
 * Exercises the daily record screens against TestServer: the day overview, each record editor, the
 * period and intercourse switches, and the history lists. Every test signs in with a new phone
 * number, so records never carry over between tests. overview(day) builds DailyRecordActivity for
 * a date given in epoch milliseconds and waits until its loading flipper is gone. After a save the
 * tests build a fresh overview instead of rereading the old one, so each check shows what the
 * server returned. Editors are built from the intent the overview started, saves are awaited
 * through their toasts, and post() puts records straight onto the server for the history tests.
 */
package com.norrivo.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.TestPaperCameraActivity;
import com.norrivo.app.activity.daily_record.DailyRecordActivity;
import com.norrivo.app.activity.daily_record.DailyRecordAddTemperatureActivity;
import com.norrivo.app.activity.daily_record.DailyRecordDoctorAdviceActivity;
import com.norrivo.app.activity.daily_record.DailyRecordDrawBloodActivity;
import com.norrivo.app.activity.daily_record.DailyRecordRecordActivity;
import com.norrivo.app.activity.daily_record.DailyRecordUltrasonicActivity;
import com.norrivo.app.activity.daily_record.DailyRecordWhiteActivity;
import com.norrivo.app.activity.daily_record.ShowKnowledgeActivity;
import com.norrivo.app.activity.daily_record.historyrecord.BUltraRecordHistory;
import com.norrivo.app.activity.daily_record.historyrecord.DailyRecordHistory;
import com.norrivo.app.activity.daily_record.historyrecord.DoctorAdviceHistory;
import com.norrivo.app.activity.daily_record.historyrecord.TemperatureHistory;
import com.norrivo.app.activity.daily_record.historyrecord.TestPaperRecordHistory;
import com.norrivo.app.activity.daily_record.historyrecord.WhiteRecordHistory;
import com.norrivo.app.views.AdListView;
import com.norrivo.app.views.CustomDialog;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.HormoneRecord;
import com.norrivo.entity.Temperature;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DailyRecordTest {
    /**
     * Incremented on every setUp, so each test in a run signs in with its own number.
     */
    private static int nextPhone = 0;
    /**
     * The fixed day that most records are saved for and read back from.
     */
    private static final String DAY = "2026-03-10";

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        // Seven fixed digits plus the counter zero-padded to four, so counter 3 gives a suffix of
        // 0003 and an eleven-digit number.
        User user = TestServer.signIn("1370000" + String.format("%04d", nextPhone++), "小丽");
    }

    @Test
    public void temperatureIsSavedAndShownOnTheDay() throws Exception {
        DailyRecordActivity overview = overview(DAY);
        // With no temperature yet, tapping the row starts the temperature editor with the day in
        // its intent.
        overview.findViewById(R.id.daily_record_temperature_layout).performClick();
        Intent intent = shadowOf(overview).getNextStartedActivity();
        DailyRecordTemperatureActivity screen = Robolectric.buildActivity(DailyRecordTemperatureActivity.class, intent).setup().get();
        ((TextView) screen.findViewById(R.id.temperature_tv)).setText("36.8");
        screen.findViewById(R.id.temperature_save).performClick();
        // Waits for the toast, which the editor shows only after the server saved the value.
        TestServer.idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        // A fresh overview loads the day again from the server and shows the saved value.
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
        // setup alone does not give the window focus, so windowFocusChanged(true) is delivered as
        // well.
        TestPaperCameraActivity camera = Robolectric.buildActivity(TestPaperCameraActivity.class, cameraIntent)
                .setup().windowFocusChanged(true).get();
        // the device creates the preview surface; here the surface view's holder tells its callbacks
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) camera.findViewById(R.id.test_paper_camera_surfaceview)).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that adds or removes callbacks while it runs cannot
        // break the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // The shutter press finishes the camera screen at once.
        camera.findViewById(R.id.test_paper_camera_btn).performClick();
        assertTrue(camera.isFinishing());
        // Hands the camera's result intent back to the add screen under the original request
        // intent.
        shadowOf(add).receiveResult(cameraIntent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        // The add screen handles the picture asynchronously; its private uri field is set once the
        // picture is ready.
        TestServer.idleUntil(() -> ReflectionHelpers.getField(add, "uri") != null);

        // Type 0 with normal result 3 is shown on the overview as a positive result.
        add.findViewById(R.id.test_paper_type0).performClick();
        add.findViewById(R.id.test_paper_normal_result3).performClick();
        add.findViewById(R.id.test_paper_time).performClick();
        // The time picker dialog is the latest one shown; it is set to 8:30 and confirmed.
        Dialog timeDialog = ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) timeDialog.findViewById(R.id.pop_date_picker);
        picker.setCurrentHour(8);
        picker.setCurrentMinute(30);
        timeDialog.findViewById(R.id.pop_date_confirm).performClick();
        add.findViewById(R.id.test_paper_save).performClick();
        TestServer.idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        overview = overview(DAY);
        assertEquals("阳性", text(overview, R.id.daily_record_test_paper));
        // With a record now stored, the same tap opens the day's list rather than the add screen.
        overview.findViewById(R.id.daily_record_test_paper_layout).performClick();
        Intent listIntent = shadowOf(overview).getNextStartedActivity();
        assertEquals(DailyRecordTestPaperActivity.class.getName(), listIntent.getComponent().getClassName());
        DailyRecordTestPaperActivity list = Robolectric.buildActivity(DailyRecordTestPaperActivity.class, listIntent).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.daily_record_test_paper_list);
        // Waits until the single saved record's row has been laid out.
        TestServer.idleUntil(() -> listView.getChildCount() == 1);
        View row = listView.getChildAt(0);
        // The saved time is shown as two-digit hours and minutes.
        assertEquals("08:30", ((TextView) row.findViewById(R.id.test_paper_time)).getText().toString());
        row.findViewById(R.id.test_paper_delete).performClick();
        TestServer.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));

        // After the delete, a fresh overview shows nothing for test paper.
        assertEquals("", text(overview(DAY), R.id.daily_record_test_paper));
    }

    @Test
    public void ultrasoundFolliclesAndEndometriumAreSavedAndShownAgain() throws Exception {
        DailyRecordActivity overview = overview(DAY);
        overview.findViewById(R.id.daily_record_ultrasonic_layout).performClick();
        Intent intent = shadowOf(overview).getNextStartedActivity();
        DailyRecordUltrasonicActivity screen = Robolectric.buildActivity(DailyRecordUltrasonicActivity.class, intent).setup().get();
        // The left button opens a dialog that holds both the left and the right ovary fields.
        screen.findViewById(R.id.daily_record_bul_left).performClick();
        Dialog ovary = ShadowDialog.getLatestDialog();
        ((EditText) ovary.findViewById(R.id.bul_value_left_0)).setText("20");
        ((EditText) ovary.findViewById(R.id.bul_right_value_0)).setText("18");
        ovary.findViewById(R.id.bul_sure).performClick();
        // The endometrium dialog uses the same confirm button id.
        screen.findViewById(R.id.daily_record_bul_inter).performClick();
        Dialog intima = ShadowDialog.getLatestDialog();
        ((EditText) intima.findViewById(R.id.inter_value)).setText("9");
        intima.findViewById(R.id.bul_sure).performClick();
        screen.findViewById(R.id.daily_record_save).performClick();
        TestServer.idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The editor closes itself after a successful save.
        assertTrue(screen.isFinishing());

        overview = overview(DAY);
        // The icon becomes visible once the day has an ultrasound record.
        assertEquals(View.VISIBLE, overview.findViewById(R.id.daily_record_ultrasonic_iv).getVisibility());
        overview.findViewById(R.id.daily_record_ultrasonic_layout).performClick();
        screen = Robolectric.buildActivity(DailyRecordUltrasonicActivity.class, shadowOf(overview).getNextStartedActivity()).setup().get();
        // Reopened, the ovary values show as left*right, and the endometrium as the value entered.
        assertEquals("20*18", text(screen, R.id.daily_record_bul_left_value));
        assertEquals("9", text(screen, R.id.daily_record_bul_inter_value));
    }

    @Test
    public void overviewShowsTheDaysRecordsOfEachKindAndNotOtherDays() throws Exception {
        DailyRecordActivity overview = overview(DAY);
        overview.findViewById(R.id.daily_record_white_layout).performClick();
        DailyRecordWhiteActivity white = Robolectric.buildActivity(DailyRecordWhiteActivity.class,
                shadowOf(overview).getNextStartedActivity()).setup().get();
        // Saving with nothing chosen is refused before any request is sent.
        white.findViewById(R.id.daily_record_save).performClick();
        assertEquals("您的信息不完整", ShadowToast.getTextOfLatestToast());
        // The stick choice is the one the overview later shows as the fourth entry of
        // whites_states.
        white.findViewById(R.id.daily_record_whites_stick).performClick();
        white.findViewById(R.id.daily_record_save).performClick();
        TestServer.idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()) && white.isFinishing());

        overview.findViewById(R.id.daily_physical_condition_layout).performClick();
        DailyRecordRecordActivity record = Robolectric.buildActivity(DailyRecordRecordActivity.class,
                shadowOf(overview).getNextStartedActivity()).setup().get();
        ViewGroup states = (ViewGroup) record.findViewById(R.id.lift_states_check_box);
        ((CheckBox) states.getChildAt(0)).setChecked(true);
        ((CheckBox) states.getChildAt(1)).setChecked(true);
        ((EditText) record.findViewById(R.id.record_content)).setText("有点累");
        // Clears the earlier success toast, so the wait below ends only on this save's toast.
        ShadowToast.reset();
        record.findViewById(R.id.daily_record_save).performClick();
        TestServer.idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()) && record.isFinishing());

        overview.findViewById(R.id.daily_record_doctors_layout).performClick();
        DailyRecordDoctorAdviceActivity adviceScreen = Robolectric.buildActivity(DailyRecordDoctorAdviceActivity.class,
                shadowOf(overview).getNextStartedActivity()).setup().get();
        adviceScreen.findViewById(R.id.add_image).performClick();
        // The photo choice starts a camera intent that carries EXTRA_OUTPUT, the file the picture
        // should go to.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick();
        Intent photo = shadowOf(adviceScreen).getNextStartedActivity();
        Uri output = photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 40 × 30 JPEG to that file, as a camera app would; the result data is null
        // because the picture is already in the output file.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(adviceScreen).receiveResult(photo, Activity.RESULT_OK, null);
        ViewGroup images = (ViewGroup) adviceScreen.findViewById(R.id.image_layout);
        // Waits until the picture is added and the image row reaches two children; reopened, the
        // advice shows the same two.
        TestServer.idleUntil(() -> images.getChildCount() == 2);
        ((EditText) adviceScreen.findViewById(R.id.daily_record_advice_content)).setText("多休息");
        ShadowToast.reset();
        adviceScreen.findViewById(R.id.daily_record_save).performClick();
        TestServer.idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()) && adviceScreen.isFinishing());

        // Clearing the dialogs makes getLatestDialog refer to the one the switch tap shows; the
        // wait ends when that dialog is hidden after the save.
        ShadowDialog.reset();
        overview.findViewById(R.id.daily_record_has_make_love).performClick();
        TestServer.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        overview = overview(DAY);
        String[] whites = overview.getResources().getStringArray(R.array.whites_states);
        String[] conditions = overview.getResources().getStringArray(R.array.daily_record_state_help_preg);
        assertEquals(whites[3], text(overview, R.id.daily_record_white));
        assertEquals(conditions[0] + "," + conditions[1], text(overview, R.id.daily_physical_condition));
        assertEquals(View.VISIBLE, overview.findViewById(R.id.daily_record_doctors_iv).getVisibility());
        // Reads the switch's private isSwithOn field to see whether the saved intercourse mark
        // loaded.
        assertTrue((Boolean) ReflectionHelpers.getField(overview.findViewById(R.id.daily_record_has_make_love), "isSwithOn"));
        overview.findViewById(R.id.daily_record_doctors_layout).performClick();
        DailyRecordDoctorAdviceActivity advice = Robolectric.buildActivity(DailyRecordDoctorAdviceActivity.class,
                shadowOf(overview).getNextStartedActivity()).setup().get();
        assertEquals("多休息", text(advice, R.id.daily_record_advice_content));
        assertEquals(2, ((ViewGroup) advice.findViewById(R.id.image_layout)).getChildCount());

        // The next day shows none of these records.
        DailyRecordActivity nextDay = overview("2026-03-11");
        assertEquals("", text(nextDay, R.id.daily_record_white));
        assertEquals("", text(nextDay, R.id.daily_physical_condition));
        assertEquals(View.GONE, nextDay.findViewById(R.id.daily_record_doctors_iv).getVisibility());
    }

    @Test
    public void periodSwitchStartsAndEndsThePeriodToday() throws Exception {
        // Uses the real current date, since the period switch acts on today.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        DailyRecordActivity overview = overview(today);
        // The cycle-day text is hidden until a period is recorded.
        assertEquals(View.GONE, overview.findViewById(R.id.daily_menstruation_days_tv).getVisibility());
        confirmPeriodSwitch(overview);
        // The first confirm starts the period, after which the stored user's mensesstate is
        // isGone.
        TestServer.idleUntil(() -> "isGone".equals(AppContext.getInstance().getUser_2().getMensesstate()));

        overview = overview(today);
        assertEquals(View.VISIBLE, overview.findViewById(R.id.daily_menstruation_days_tv).getVisibility());
        // On the day it starts, it is cycle day 1 and period day 1.
        assertEquals("周期第1天，月经期第1天", text(overview, R.id.daily_menstruation_days_tv));
        confirmPeriodSwitch(overview);
        // The second confirm ends it, setting isComing; ended on the same day, today still counts
        // as period day 1.
        TestServer.idleUntil(() -> "isComing".equals(AppContext.getInstance().getUser_2().getMensesstate()));
        assertEquals("周期第1天，月经期第1天", text(overview(today), R.id.daily_menstruation_days_tv));
        // 86,400,000 ms is 24 hours, so this is tomorrow's date; the period ended today, so
        // tomorrow shows no period day.
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        assertFalse(text(overview(tomorrow), R.id.daily_menstruation_days_tv).contains("月经期"));
    }

    @Test
    public void drawBloodNeedsOneValueThenSavesAndShowsAgain() throws Exception {
        // Mode 7 opens the blood form; here the date is passed as a string, while overview()
        // passes milliseconds.
        Intent intent = new Intent().putExtra("selectedDate", DAY).putExtra("mode", 7);
        intent.setClass(AppContext.getInstance(), DailyRecordDrawBloodActivity.class);
        DailyRecordDrawBloodActivity blood = Robolectric.buildActivity(DailyRecordDrawBloodActivity.class, intent).setup().get();
        blood.findViewById(R.id.daily_record_save).performClick();
        // With no value filled in, saving is refused.
        assertEquals("信息没有填完!", ShadowToast.getTextOfLatestToast());
        ((EditText) blood.findViewById(R.id.draw_blood_fsh)).setText("6.5");
        ((EditText) blood.findViewById(R.id.draw_blood_lh)).setText("4.2");
        blood.findViewById(R.id.daily_record_save).performClick();
        TestServer.idleUntil(blood::isFinishing);
        // The result intent reports the save with isFinished set to true.
        assertTrue(shadowOf(blood).getResultIntent().getBooleanExtra("isFinished", false));

        DailyRecordActivity overview = overview(DAY);
        // Takes the hormone record the overview loaded and passes it as value to reopen the form
        // in edit mode.
        intent.putExtra("value", (HormoneRecord) ReflectionHelpers.getField(overview, "hormoneRecord"));
        blood = Robolectric.buildActivity(DailyRecordDrawBloodActivity.class, intent).setup().get();
        assertEquals("6.5", text(blood, R.id.draw_blood_fsh));
        assertEquals("4.2", text(blood, R.id.draw_blood_lh));
        // The field left empty comes back as 0.0.
        assertEquals("0.0", text(blood, R.id.draw_blood_e2));
    }

    @Test
    public void drawBloodWithALoneDecimalPointIsRefused() throws Exception {
        Intent intent = new Intent().putExtra("selectedDate", DAY).putExtra("mode", 7);
        intent.setClass(AppContext.getInstance(), DailyRecordDrawBloodActivity.class);
        DailyRecordDrawBloodActivity blood = Robolectric.buildActivity(DailyRecordDrawBloodActivity.class, intent).setup().get();
        ((EditText) blood.findViewById(R.id.draw_blood_fsh)).setText(".");
        blood.findViewById(R.id.daily_record_save).performClick();
        assertEquals("请输入有效的数字!", ShadowToast.getTextOfLatestToast());
        assertFalse(blood.isFinishing());
    }

    @Test
    public void makeLoveSwitchTappedAfterTheDayFailedToLoadIsSaved() throws Exception {
        User user = AppContext.getInstance().getUser_2();
        // Swaps the stored token for one the server refuses, so the overview's load for the day
        // fails.
        SharedPreferenceHelper.getInstance().setSecurityHeader("expired", user.getUuid(), "1.0", "norrivo");
        DailyRecordActivity failed = overview(DAY);
        // Restores the real token before the tap, so the switch's save is accepted.
        SharedPreferenceHelper.getInstance().setSecurityHeader(user.getToken(), user.getUuid(), "1.0", "norrivo");
        failed.findViewById(R.id.daily_record_has_make_love).performClick();
        TestServer.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A fresh overview loads the intercourse mark that was saved.
        assertTrue((Boolean) ReflectionHelpers.getField(overview(DAY).findViewById(R.id.daily_record_has_make_love), "isSwithOn"));
    }

    @Test
    public void addTemperatureScreenChecksItsFieldsAndListsWhatItAdded() throws Exception {
        // The code extra is the overview's TEMPERATURE constant.
        Intent intent = new Intent().putExtra("selectedDate", DAY).putExtra("code", DailyRecordActivity.TEMPERATURE);
        intent.setClass(AppContext.getInstance(), DailyRecordAddTemperatureActivity.class);
        DailyRecordAddTemperatureActivity add = Robolectric.buildActivity(DailyRecordAddTemperatureActivity.class, intent).setup().get();
        ((TextView) add.findViewById(R.id.setting_date_tv)).setText(DAY);
        add.findViewById(R.id.daily_setting_btn).performClick();
        // An empty temperature is refused before anything is saved.
        assertEquals("体温不能为空！", ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.setting_temperature_tv)).setText("36.6");
        add.findViewById(R.id.daily_setting_btn).performClick();
        ListView list = (ListView) add.findViewById(R.id.daily_add_temperature_list_view);
        // The added record is listed on the add screen itself.
        TestServer.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("36.6", text(overview(DAY), R.id.daily_record_temperature));
    }

    @Test
    public void failedSaveKeepsTheScreenAndSaysSo() throws Exception {
        // A temperature whose uuid the server has no record of.
        Temperature gone = new Temperature(AppContext.getInstance().getUser_2().getPatientid() + "", DAY + " 08:00:00",
                DAY + " 08:00:00", DAY, 36.5f);
        gone.setUuid("deleted-before");
        // Mode 1 with a value opens the editor on that record, so the save updates a record that
        // does not exist.
        Intent intent = new Intent().putExtra("selectedDate", DAY).putExtra("mode", 1)
                .putExtra("code", DailyRecordActivity.TEMPERATURE).putExtra("value", gone);
        intent.setClass(AppContext.getInstance(), DailyRecordTemperatureActivity.class);
        DailyRecordTemperatureActivity screen = Robolectric.buildActivity(DailyRecordTemperatureActivity.class, intent).setup().get();
        screen.findViewById(R.id.temperature_save).performClick();
        TestServer.idleUntil(() -> "保存失败！".equals(ShadowToast.getTextOfLatestToast()));
        // A failed save keeps the editor open and the day shows no temperature.
        assertFalse(screen.isFinishing());
        assertEquals("", text(overview(DAY), R.id.daily_record_temperature));
    }

    @Test
    public void temperatureHistoryListsNewestFirstLoadsMoreAndDeletes() throws Exception {
        String userid = AppContext.getInstance().getUser_2().getPatientid() + "";
        // Sixteen days with temperatures of 36 + day/10, so day 16 is 37.6; all share one create
        // time.
        for (int day = 1; day <= 16; day++) {
            Temperature t = new Temperature(userid, "2026-01-01 08:00:00", "2026-01-01 08:00:00",
                    String.format("2026-01-%02d", day), 36f + day / 10f);
            // Goes straight to the server's data endpoint, as the record screens do.
            post("/temperature", new Gson().toJson(t));
        }
        Intent intent = new Intent().putExtra("mode", 1).putExtra("code", DailyRecordActivity.TEMPERATURE);
        intent.setClass(AppContext.getInstance(), TemperatureHistory.class);
        TemperatureHistory history = Robolectric.buildActivity(TemperatureHistory.class, intent).setup().get();
        AdListView.AdLoadMoreListView list = (AdListView.AdLoadMoreListView) history.findViewById(R.id.list_view);
        // The first page holds 15 rows, counted without the load-more footer.
        TestServer.idleUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 15);
        // Newest record date first.
        assertEquals("2026-01-16", ((Temperature) list.getAdapter().getItem(0)).getRecorddate());

        // Scrolls down one list height at a time, at most 10 times, until the last row shows; an
        // idle scroll state then triggers loading more.
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight());
        }
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestServer.idleUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 16);
        // The sixteenth, oldest record is last, at index 15.
        assertEquals("2026-01-01", ((Temperature) list.getAdapter().getItem(15)).getRecorddate());

        // Scrolls back to the top, so child 0 is the newest row.
        for (int i = 0; i < 10 && list.getFirstVisiblePosition() > 0; i++) {
            list.scrollListBy(-list.getHeight());
        }
        // A long press opens a popup window whose delete button removes that record.
        list.getChildAt(0).findViewById(R.id.item_layout).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_del_btn).performClick();
        TestServer.idleUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 15);
        // After the delete, the newest left is day 15, and its overview shows no temperature.
        assertEquals("2026-01-15", ((Temperature) list.getAdapter().getItem(0)).getRecorddate());
        assertEquals("", text(overview("2026-01-16"), R.id.daily_record_temperature));
    }

    @Test
    public void eachHistoryListShowsTheSavedRecordsOfItsKind() throws Exception {
        String userid = AppContext.getInstance().getUser_2().getPatientid() + "";
        // The record codes, each paired by index with a JSON body left open and with its history
        // screen.
        String[] codes = {"ovulatory", "bultrasonicinspection", "leukorrhea", "daily", "doctoradvice"};
        String[] bodies = {"{\"recordvalue\":\"阳性\",\"recordvaluetwo\":\"-1\",\"recordtime\":\"" + DAY + " 08:30:00\"",
                "{\"leftovary\":\"20*18\",\"intima\":\"9\"", "{\"value\":\"2\"", "{\"value\":\"0,1\",\"comment\":\"累\"",
                "{\"content\":\"多休息\",\"photos\":\"\""};
        Class<?>[] screens = {TestPaperRecordHistory.class, BUltraRecordHistory.class, WhiteRecordHistory.class,
                DailyRecordHistory.class, DoctorAdviceHistory.class};
        for (int i = 0; i < codes.length; i++) {
            // Completes each body with user, date and times, then closes the object.
            post("/" + codes[i], bodies[i] + ",\"userid\":\"" + userid + "\",\"recorddate\":\"" + DAY
                    + "\",\"createtime\":\"" + DAY + " 09:00:00\",\"updatetime\":\"" + DAY + " 09:00:00\"}");
            // Modes 2 to 6 for the five kinds.
            Intent intent = new Intent().putExtra("mode", i + 2).putExtra("code", codes[i]);
            intent.setClass(AppContext.getInstance(), screens[i]);
            Activity history = Robolectric.buildActivity((Class<Activity>) screens[i], intent).setup().get();
            ListView list = (ListView) history.findViewById(R.id.list_view);
            // Each list shows exactly its one record, footer not counted.
            TestServer.idleUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        }
    }

    @Test
    public void knowledgeTipsOpenFromTheRecordScreens() throws Exception {
        Intent intent = new Intent().putExtra("selectedDate", DAY).putExtra("mode", 1);
        intent.setClass(AppContext.getInstance(), DailyRecordTemperatureActivity.class);
        DailyRecordTemperatureActivity screen = Robolectric.buildActivity(DailyRecordTemperatureActivity.class, intent).setup().get();
        // The info icon opens ShowKnowledgeActivity, whose image comes from the temperature tip's
        // drawable.
        screen.findViewById(R.id.info_temperature).performClick();
        Intent tips = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowKnowledgeActivity.class.getName(), tips.getComponent().getClassName());
        ShowKnowledgeActivity knowledge = Robolectric.buildActivity(ShowKnowledgeActivity.class, tips).setup().get();
        assertEquals(R.drawable.knowledge_tem1, shadowOf(((ImageView) knowledge.findViewById(R.id.show_image)).getDrawable()).getCreatedFromResId());
    }

    /** Shows the period switch's confirm dialog on the overview (the host's listener) and confirms it. */
    private static void confirmPeriodSwitch(DailyRecordActivity overview) {
        // Shows the dialog through the overview's fragment manager, since the overview is the host
        // whose listener acts on the answer.
        CustomDialog.newInstance("经期", "确认吗？", "确定", "取消").show(overview.getSupportFragmentManager(), "menses");
        // Runs the pending fragment transaction, so the dialog is showing before its button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Adds a record as the app's record screens do (POST Patient/Data/{code}). */
    private static void post(String path, String json) throws Exception {
        // The path is appended to the data endpoint and the body is sent as UTF-8 JSON.
        TestServer.call("POST", WebParams.DAILY_RECORD_DATA + path, null, "application/json; charset=UTF-8", json);
    }

    /** Starts the day's overview and waits for its summary. */
    private static DailyRecordActivity overview(String day) throws Exception {
        // The date is parsed in the default time zone and passed as epoch milliseconds.
        Intent intent = new Intent().putExtra("selectedDate", new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime());
        intent.setClass(AppContext.getInstance(), DailyRecordActivity.class);
        DailyRecordActivity activity = Robolectric.buildActivity(DailyRecordActivity.class, intent).setup().get();
        View flipper = activity.findViewById(R.id.loading_flipper);
        // The flipper is hidden once the day's summary has loaded, so callers read loaded values.
        TestServer.idleUntil(() -> flipper.getVisibility() == View.GONE);
        return activity;
    }

    private static String text(android.app.Activity activity, int id) {
        // Returns the view's current text, which is empty when nothing was set.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
