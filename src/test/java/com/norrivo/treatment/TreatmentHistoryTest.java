/*
 * Robolectric tests of the treatment and pregnancy event forms and their history lists. Each test
 * signs in a new user; form() builds a form with the event name and code at a grid position, and
 * saved() clicks save, waits for the form to finish and checks the success toast. history() and
 * openFromHistory() then build a fresh ShowHistoryActivity, so rows and reopened forms come from a
 * new request. Setting an expired security header makes the server refuse saves, loads or deletes,
 * and confirmDelete waits on the request queue for the Remove request to finish.
 */
package com.norrivo.treatment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.garvinia.net_utils.ResponseEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.assist.EventsDirActivity;
import com.norrivo.app.activity.assist.PregnancyEventActivity;
import com.norrivo.app.activity.assist.ShowHistoryActivity;
import com.norrivo.app.activity.assist.ShowPregnancyHistoryActivity;
import com.norrivo.app.activity.assist.TreatmentETActivity;
import com.norrivo.app.activity.assist.TreatmentIUIActivity;
import com.norrivo.app.activity.assist.TreatmentIVFActivity;
import com.norrivo.app.activity.assist.TreatmentMedOvuActivity;
import com.norrivo.app.activity.assist.TreatmentOtherActivity;
import com.norrivo.constant.WebParams;
import com.norrivo.entity.TreatmentHistoryBrief;
import com.norrivo.entity.TreatmentHistoryContent;
import com.norrivo.entity.TreatmentHistoryRecord;
import com.norrivo.entity.User;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.SharedPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TreatmentHistoryTest {

    /**
     * Static, so it keeps counting across the tests of this class; each test signs in with a new
     * phone number and none sees another test's records.
     */
    private static int nextPhone = 0;
    private User user;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        // %04d pads the counter to four digits, so the first test signs in as 13877000000 and the
        // next as 13877000001.
        user = TestServer.signIn("1387700" + String.format("%04d", nextPhone++), "小美");
    }

    @Test
    public void directoryGridOpensEachKindsHistoryAndForm() {
        EventsDirActivity dir = Robolectric.buildActivity(EventsDirActivity.class).setup().get();
        GridView grid = (GridView) dir.findViewById(R.id.assist_event_gridview);
        String[] codes = dir.getResources().getStringArray(R.array.assist_treatment_event_code);
        // Positions 0 to 3 each have their own form, and positions 4 to 8 all open
        // TreatmentOtherActivity; the grid must have exactly these nine items.
        Class<?>[] forms = {TreatmentMedOvuActivity.class, TreatmentIUIActivity.class, TreatmentIVFActivity.class,
                TreatmentETActivity.class, TreatmentOtherActivity.class, TreatmentOtherActivity.class,
                TreatmentOtherActivity.class, TreatmentOtherActivity.class, TreatmentOtherActivity.class};
        assertEquals(forms.length, grid.getAdapter().getCount());
        for (int i = 0; i < forms.length; i++) {
            // Clicking item i must open the history with the code at index i of the code array;
            // that history's add button then opens the form for the same kind.
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            Intent history = shadowOf(dir).getNextStartedActivity();
            assertEquals(ShowHistoryActivity.class.getName(), history.getComponent().getClassName());
            assertEquals(codes[i], history.getStringExtra("eventcode"));
            ShowHistoryActivity list = Robolectric.buildActivity(ShowHistoryActivity.class, history).setup().get();
            list.findViewById(R.id.daily_record_test_paper_add).performClick();
            Intent form = shadowOf(list).getNextStartedActivity();
            assertEquals(forms[i].getName(), form.getComponent().getClassName());
            // The unchecked cast lets buildActivity take a class chosen at run time from the forms
            // array.
            Activity screen = Robolectric.buildActivity((Class<Activity>) forms[i], form).setup().get();
            // The form's title is the event extra of the history intent, handed on through the add
            // button's intent.
            assertEquals(history.getStringExtra("event"), screen.getTitle().toString());
        }
    }

    @Test
    public void eachKindIsRecordedAndOpensFromTheHistory() throws Exception {
        // A row shows the date its record was saved, so each reopened row is compared with today.
        String today = DateUtil.formatDate(new Date());

        TreatmentMedOvuActivity med = form(TreatmentMedOvuActivity.class, 0);
        ((RadioButton) med.findViewById(R.id.assist_event_method_rb1)).setChecked(true);
        ((RadioButton) med.findViewById(R.id.assist_event_result_rb2)).setChecked(true);
        saved(med);
        // The form saved above has finished, so the record is checked in a new form opened from a
        // new history.
        med = (TreatmentMedOvuActivity) openFromHistory(0, today);
        final TreatmentMedOvuActivity medShown = med;
        // The form fills its fields only after the record loads, so the test waits on one field
        // before asserting the others.
        TestServer.idleUntil(() -> ((RadioButton) medShown.findViewById(R.id.assist_event_result_rb2)).isChecked());
        assertTrue(((RadioButton) med.findViewById(R.id.assist_event_method_rb1)).isChecked());

        TreatmentIUIActivity iui = form(TreatmentIUIActivity.class, 1);
        iui.findViewById(R.id.assist_event_result_rb2).performClick();
        saved(iui);
        final Activity iuiShown = openFromHistory(1, today);
        TestServer.idleUntil(() -> ((RadioButton) iuiShown.findViewById(R.id.assist_event_result_rb2)).isChecked());

        TreatmentIVFActivity ivf = form(TreatmentIVFActivity.class, 2);
        ivf.findViewById(R.id.assist_event_method_rb3).performClick();
        ((EditText) ivf.findViewById(R.id.assist_event_ivf_egg)).setText("12");
        ((EditText) ivf.findViewById(R.id.assist_event_ivf_embryo)).setText("4");
        saved(ivf);
        final Activity ivfShown = openFromHistory(2, today);
        TestServer.idleUntil(() -> "12".equals(text(ivfShown, R.id.assist_event_ivf_egg)));
        assertEquals("4", text(ivfShown, R.id.assist_event_ivf_embryo));
        assertTrue(((RadioButton) ivfShown.findViewById(R.id.assist_event_method_rb3)).isChecked());

        TreatmentETActivity et = form(TreatmentETActivity.class, 3);
        ((EditText) et.findViewById(R.id.assist_event_et_embryo)).setText("2");
        saved(et);
        final Activity etShown = openFromHistory(3, today);
        TestServer.idleUntil(() -> "2".equals(text(etShown, R.id.assist_event_et_embryo)));

        // Position 8 is the last kind, one of the five that use TreatmentOtherActivity, which
        // accepts a free name, a result and pictures.
        TreatmentOtherActivity other = form(TreatmentOtherActivity.class, 8);
        ((EditText) other.findViewById(R.id.assist_event_name)).setText("宫颈检查");
        ((EditText) other.findViewById(R.id.assist_event_result_text)).setText("未见异常");
        pickFromGallery(other, scanPicture());
        // the picture is uploaded while its progress dialog shows
        TestServer.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The save comes only after the upload dialog has closed, so the record holds the uploaded
        // picture.
        saved(other);
        final TreatmentOtherActivity opened = (TreatmentOtherActivity) openFromHistory(8, today);
        TestServer.idleUntil(() -> "未见异常".equals(text(opened, R.id.assist_event_result_text)));
        assertEquals("宫颈检查", text(opened, R.id.assist_event_name));
        // The saved picture appears in the first image slot of the reopened form.
        assertEquals(android.view.View.VISIBLE, opened.findViewById(R.id.assist_event_img0).getVisibility());
    }

    /** A 40x40 PNG in the cache folder, as a gallery picture. */
    private static File scanPicture() throws Exception {
        // Always the same file in the cache folder, so each call overwrites the previous picture.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scan.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality value of 100 has no effect on the written bytes.
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /** Taps add, chooses the gallery and gives back the picture. */
    private static void pickFromGallery(TreatmentOtherActivity other, File picture) {
        // The add tap shows an AlertDialog whose tv_sel_from_gallery item starts the pick;
        // getLatestDialog assumes no other dialog opened after it.
        other.findViewById(R.id.assist_event_img_add).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().findViewById(R.id.tv_sel_from_gallery).performClick();
        // The picture's file URI goes back as the OK result of the started pick, as a gallery
        // would return it.
        shadowOf(other).receiveResult(shadowOf(other).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void galleryPicturesStayAsTheyWereAndTheAddButtonHidesWhenAllFourSlotsFill() throws Exception {
        TreatmentOtherActivity other = form(TreatmentOtherActivity.class, 8);
        File picture = scanPicture();
        // Bytes read before any pick, so the form can be shown not to have rewritten the file it
        // was given.
        byte[] original = java.nio.file.Files.readAllBytes(picture.toPath());
        for (int i = 0; i < 5; i++) {
            // On the fifth pass all four slots are full; the click on assist_event_img0_text is
            // made before that pass's pick.
            if (i == 4) {
                other.findViewById(R.id.assist_event_img0_text).performClick();
            }
            pickFromGallery(other, picture);
            // Waits for each upload's progress dialog to close before the next pick, so the
            // uploads run one at a time.
            TestServer.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        assertTrue(java.util.Arrays.equals(original, java.nio.file.Files.readAllBytes(picture.toPath())));
        // After all the picks the add button is GONE.
        assertEquals(android.view.View.GONE, other.findViewById(R.id.assist_event_img_add).getVisibility());
    }

    @Test
    public void aSecondPictureAddedDuringTheFirstUploadAndASaveDuringTheUploadsKeepBothPictures() throws Exception {
        TreatmentOtherActivity other = form(TreatmentOtherActivity.class, 8);
        File picture = scanPicture();
        // the main looper is not idled: the first upload's answer arrives after the second picture is added
        for (int i = 0; i < 2; i++) {
            pickFromGallery(other, picture);
        }
        // a save while the uploads run is not sent; waits until the tasks queued before a marker are delivered
        other.findViewById(R.id.assist_event_save).performClick();
        // The latch's countDown is queued last on AsyncTask's serial executor, so it runs only
        // after every task queued before it has run.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        TestServer.idleUntil(() -> done.getCount() == 0);
        // Those tasks have finished, and idling the main looper now delivers their results to the
        // form.
        shadowOf(Looper.getMainLooper()).idle();
        // The save clicked while the uploads ran did not close the form.
        assertFalse(other.isFinishing());
        // This save, made after both uploads, is the one sent to the server.
        saved(other);
        final ListView rows = (ListView) history(8).findViewById(R.id.daily_record_test_paper_list);
        TestServer.idleUntil(() -> rows.getAdapter().getCount() == 1);
        // Fetches the full record from the server by the uuid of the history's single row, using
        // the user's token.
        String answer = TestServer.call("GET", WebParams.GET_TREATMENT + "/" + ((TreatmentHistoryBrief) rows.getAdapter().getItem(0)).getUuid(),
                user.getToken(), null, null);
        // TypeToken keeps the generic type, since ResponseEntity<TreatmentHistoryRecord> cannot be
        // written as a class literal.
        ResponseEntity<TreatmentHistoryRecord> record = new Gson().fromJson(answer, new TypeToken<ResponseEntity<TreatmentHistoryRecord>>() {}.getType());
        java.util.List<String> files = new java.util.ArrayList<>();
        for (TreatmentHistoryContent c : record.getContent().getValues()) {
            // Only values whose code is TreatmentOtherActivity.FILE are picture entries.
            if (TreatmentOtherActivity.FILE.equals(c.getCode())) {
                files.add(c.getValue());
            }
        }
        assertEquals(2, files.size());
        // The two file values differ, so each picture kept its own upload and neither one replaced
        // the other.
        assertEquals(2, new java.util.HashSet<>(files).size());
    }

    @Test
    public void anEmbryoCountTypedBeforeTheRecordLoadsIsSaved() throws Exception {
        TreatmentETActivity et = form(TreatmentETActivity.class, 3);
        ((EditText) et.findViewById(R.id.assist_event_et_embryo)).setText("1");
        saved(et);
        ShowHistoryActivity list = history(3);
        final ListView listView = (ListView) list.findViewById(R.id.daily_record_test_paper_list);
        TestServer.idleUntil(() -> listView.getAdapter().getCount() == 1);
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        // the server refuses the record, so only its local copy, without the contents, is shown
        SharedPreferenceHelper.getInstance().setSecurityHeader("expired", user.getUuid(), "1.0", "norrivo");
        // The form is built while the header is expired, so the server refuses its record request.
        Activity slow = Robolectric.buildActivity(TreatmentETActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Settling lets that refusal arrive before the valid token is put back.
        TestServer.settle();
        // The valid token is back, so the save below reaches the server.
        SharedPreferenceHelper.getInstance().setSecurityHeader(user.getToken(), user.getUuid(), "1.0", "norrivo");
        ((EditText) slow.findViewById(R.id.assist_event_et_embryo)).setText("3");
        saved(slow);
        final Activity shown = openFromHistory(3, DateUtil.formatDate(new Date()));
        // The reopened record shows 3, the value typed into a form that never loaded its contents.
        TestServer.idleUntil(() -> "3".equals(text(shown, R.id.assist_event_et_embryo)));
    }

    @Test
    public void historyOpensARecordToEditAndDeletesIt() throws Exception {
        TreatmentIUIActivity iui = form(TreatmentIUIActivity.class, 1);
        iui.findViewById(R.id.assist_event_result_rb0).performClick();
        saved(iui);
        final Activity shown = openFromHistory(1, DateUtil.formatDate(new Date()));
        TestServer.idleUntil(() -> ((RadioButton) shown.findViewById(R.id.assist_event_result_rb0)).isChecked());
        shown.findViewById(R.id.assist_event_result_rb3).performClick();
        // The form opened from the history is saved again with rb3 in place of rb0.
        saved(shown);

        // openFromHistory expects exactly one row, so the edit changed the existing record and did
        // not add a second one.
        final Activity again = openFromHistory(1, DateUtil.formatDate(new Date()));
        TestServer.idleUntil(() -> ((RadioButton) again.findViewById(R.id.assist_event_result_rb3)).isChecked());

        ShowHistoryActivity list = history(1);
        final ListView listView = (ListView) list.findViewById(R.id.daily_record_test_paper_list);
        TestServer.idleUntil(() -> listView.getAdapter().getCount() == 1);
        confirmDelete(list, listView, "delete_treatment_dialog");
        // The row is gone from the adapter as soon as the server has answered.
        assertEquals(0, listView.getAdapter().getCount());
        final ListView afterRestart = (ListView) history(1).findViewById(R.id.daily_record_test_paper_list);
        // A new start of the history also finds no rows, so the server deleted the record.
        TestServer.idleUntil(() -> afterRestart.getAdapter().getCount() == 0);
    }

    @Test
    public void aDeleteConfirmedAfterTurningTheScreenDeletesTheChosenRow() throws Exception {
        for (int i = 0; i < 2; i++) {
            TreatmentIUIActivity iui = form(TreatmentIUIActivity.class, 1);
            iui.findViewById(R.id.assist_event_result_rb0).performClick();
            saved(iui);
        }
        org.robolectric.android.controller.ActivityController<ShowHistoryActivity> controller =
                Robolectric.buildActivity(ShowHistoryActivity.class, history(1).getIntent()).setup();
        final ListView listView = (ListView) controller.get().findViewById(R.id.daily_record_test_paper_list);
        TestServer.idleUntil(() -> listView.getAdapter().getCount() == 2);
        // Settling first delivers the list answers, so none can arrive after the delete tap and
        // show rows again.
        TestServer.settle();
        // Row 0 is the one kept; row 1 is the one chosen for deletion.
        String kept = ((TreatmentHistoryBrief) listView.getAdapter().getItem(0)).getUuid();
        listView.getAdapter().getView(1, null, listView).findViewById(R.id.event_delete).performClick();
        // recreate destroys and rebuilds the activity, and the dialog fragment comes back under
        // its tag, so the confirmation must still delete row 1.
        ShowHistoryActivity turned = controller.recreate().get();
        TestServer.settle();
        // Runs the restore transactions so that findFragmentByTag finds the rebuilt dialog.
        turned.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("delete_treatment_dialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.settle();
        ListView after = (ListView) turned.findViewById(R.id.daily_record_test_paper_list);
        assertEquals(1, after.getAdapter().getCount());
        // The one row left is the one that was not chosen.
        assertEquals(kept, ((TreatmentHistoryBrief) after.getAdapter().getItem(0)).getUuid());
    }

    @Test
    public void aDeleteTheServerRefusesComesBackOnTheNextStart() throws Exception {
        TreatmentETActivity et = form(TreatmentETActivity.class, 3);
        ((EditText) et.findViewById(R.id.assist_event_et_embryo)).setText("1");
        saved(et);
        ShowHistoryActivity list = history(3);
        final ListView listView = (ListView) list.findViewById(R.id.daily_record_test_paper_list);
        TestServer.idleUntil(() -> listView.getAdapter().getCount() == 1);

        // With an expired header the server refuses the Remove request.
        SharedPreferenceHelper.getInstance().setSecurityHeader("expired", user.getUuid(), "1.0", "norrivo");
        confirmDelete(list, listView, "delete_treatment_dialog");
        // The row leaves the list at once, even though the server refused the delete.
        assertEquals(0, listView.getAdapter().getCount());

        SharedPreferenceHelper.getInstance().setSecurityHeader(user.getToken(), user.getUuid(), "1.0", "norrivo");
        final ListView afterRestart = (ListView) history(3).findViewById(R.id.daily_record_test_paper_list);
        // A new start reads the list from the server, which still has the record, so the row comes
        // back.
        TestServer.idleUntil(() -> afterRestart.getAdapter().getCount() == 1);
    }

    @Test
    public void ivfNeedsAMethodAndARefusedSaveKeepsTheForm() throws Exception {
        TreatmentIVFActivity ivf = form(TreatmentIVFActivity.class, 2);
        Button save = (Button) ivf.findViewById(R.id.assist_event_save);
        // One click on rb1 enables save; a second click on the same button disables it, and
        // choosing rb2 enables it again.
        ivf.findViewById(R.id.assist_event_method_rb1).performClick();
        assertTrue(save.isEnabled());
        ivf.findViewById(R.id.assist_event_method_rb1).performClick();
        assertFalse(save.isEnabled());
        ivf.findViewById(R.id.assist_event_method_rb2).performClick();
        assertTrue(save.isEnabled());

        // A save refused by the server shows the failure toast, and the form stays open with what
        // was entered.
        SharedPreferenceHelper.getInstance().setSecurityHeader("expired", user.getUuid(), "1.0", "norrivo");
        save.performClick();
        TestServer.idleUntil(() -> "保存失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ivf.isFinishing());
    }

    @Test
    public void pregnancyHistoryAddsListsOpensAndDeletes() throws Exception {
        // The pregnancy history is started with its own event name and code, not with values from
        // the treatment arrays.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ShowPregnancyHistoryActivity.class);
        start.putExtra("event", "自然流产");
        start.putExtra("eventcode", "miscarriage");
        ShowPregnancyHistoryActivity list = Robolectric.buildActivity(ShowPregnancyHistoryActivity.class, start).setup().get();
        list.findViewById(R.id.daily_record_test_paper_add).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        PregnancyEventActivity event = Robolectric.buildActivity(PregnancyEventActivity.class, add).setup().get();
        assertEquals("自然流产", event.getTitle().toString());
        Button save = (Button) event.findViewById(R.id.assist_event_save);
        // Save stays disabled until a date has been picked.
        assertFalse(save.isEnabled());
        ListView dates = (ListView) event.findViewById(R.id.assist_event_pregnancy_list);
        dates.getAdapter().getView(0, null, dates).findViewById(R.id.pregnancy_time).performClick();
        // DatePicker months count from zero, so month 2 is March and the row below shows
        // 2024-03-05.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.pop_date_picker)).updateDate(2024, 2, 5);
        picker.findViewById(R.id.pop_date_confirm).performClick();
        assertTrue(save.isEnabled());
        saved(event);

        // A new start with the same intent reads the saved event back from the server.
        ShowPregnancyHistoryActivity again = Robolectric.buildActivity(ShowPregnancyHistoryActivity.class, start).setup().get();
        final ListView rows = (ListView) again.findViewById(R.id.daily_record_test_paper_list);
        TestServer.idleUntil(() -> rows.getAdapter().getCount() == 1);
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("2024-03-05", ((TextView) row.findViewById(R.id.event_time)).getText().toString());
        rows.performItemClick(row, 0, 0);
        Intent open = shadowOf(again).getNextStartedActivity();
        PregnancyEventActivity opened = Robolectric.buildActivity(PregnancyEventActivity.class, open).setup().get();
        final ListView openedDates = (ListView) opened.findViewById(R.id.assist_event_pregnancy_list);
        // The opened event shows the saved date in its first date row once the record has loaded.
        TestServer.idleUntil(() -> "2024-03-05".equals(((TextView) openedDates.getAdapter().getView(0, null, openedDates)
                .findViewById(R.id.pregnancy_time)).getText().toString()));

        confirmDelete(again, rows, "delete_pregnancy_dialog");
        // After the delete, a third start finds no rows.
        ShowPregnancyHistoryActivity third = Robolectric.buildActivity(ShowPregnancyHistoryActivity.class, start).setup().get();
        final ListView none = (ListView) third.findViewById(R.id.daily_record_test_paper_list);
        TestServer.idleUntil(() -> none.getAdapter().getCount() == 0);
    }

    /**
     * Taps the row's delete icon and confirms; waits until the server has answered. The list the
     * screen asked for on its start is delivered first: the local copy fills the row at once, and a
     * list answer arriving after the tap would show the deleted row again.
     */
    private static void confirmDelete(AppCompatActivity list, ListView listView, String tag) throws Exception {
        TestServer.settle();
        final AtomicBoolean answered = new AtomicBoolean();
        // Added to the app's shared RequestQueue; it sets answered when any request whose URL
        // contains /Remove/ finishes, whether the server accepted it or refused it.
        AppContext.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().contains("/Remove/")) {
                answered.set(true);
            }
        });
        // The delete icon of row 0 is always the one tapped, so callers need the row to delete at
        // the top.
        listView.getAdapter().getView(0, null, listView).findViewById(R.id.event_delete).performClick();
        // Runs the pending transaction that shows the dialog fragment, so it can be found by its
        // tag.
        list.getSupportFragmentManager().executePendingTransactions();
        // Clicking the dialog's positive button confirms the delete.
        DialogFragment dialog = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.idleUntil(answered::get);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Builds a form as the history's add button would: the event name and code come from the two
     * string arrays at the given position, and show_time is true. The position must lie inside
     * both arrays.
     */
    private <T extends Activity> T form(Class<T> cls, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        String[] events = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.assist_treatment_event);
        String[] codes = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.assist_treatment_event_code);
        intent.putExtra("event", events[position]);
        intent.putExtra("eventcode", codes[position]);
        intent.putExtra("show_time", true);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void saved(final Activity form) throws Exception {
        form.findViewById(R.id.assist_event_save).performClick();
        // A form finishes only after a save that succeeds, and the success toast must be the
        // latest one shown.
        TestServer.idleUntil(form::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Uses the same extras as form(), plus position, so a history opened here matches the one the
     * grid opens.
     */
    private ShowHistoryActivity history(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowHistoryActivity.class);
        String[] events = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.assist_treatment_event);
        String[] codes = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.assist_treatment_event_code);
        intent.putExtra("event", events[position]);
        intent.putExtra("eventcode", codes[position]);
        intent.putExtra("show_time", true);
        intent.putExtra("position", position);
        return Robolectric.buildActivity(ShowHistoryActivity.class, intent).setup().get();
    }

    /** A new start of the history of that kind; waits for its one row, checks its date and opens it. */
    private Activity openFromHistory(int position, String date) throws Exception {
        ShowHistoryActivity list = history(position);
        final ListView listView = (ListView) list.findViewById(R.id.daily_record_test_paper_list);
        TestServer.idleUntil(() -> listView.getAdapter().getCount() == 1);
        android.view.View row = listView.getAdapter().getView(0, null, listView);
        assertEquals(date, ((TextView) row.findViewById(R.id.event_time)).getText().toString());
        listView.performItemClick(row, 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The form class comes from the intent that the row click started, so callers get
        // whichever form the history opens for that kind.
        return Robolectric.buildActivity((Class<Activity>) classOf(intent), intent).setup().get();
    }

    private static Class<?> classOf(Intent intent) throws ClassNotFoundException {
        // Loads the class named in the intent's component, which the unchecked cast in
        // openFromHistory relies on.
        return Class.forName(intent.getComponent().getClassName());
    }
}
