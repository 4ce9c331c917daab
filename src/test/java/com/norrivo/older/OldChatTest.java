/*
 * Robolectric tests of AskDoctorActivity, the older chat. Each test signs in, stores a user id of
 * its own under primary_id, puts 30 points on the test server, and calls TestServer.start before
 * building the chat. Text is typed and sent with the send button; a picture is fed back through a
 * pick activity registered with the shadow package manager and a Gallery provider that reports its
 * file. The doctor's answer is put on the server and brought in by starting AskDoctorMsgService.
 * Because messages travel asynchronously, the tests poll with TestServer.idleUntil on the server's
 * stored messages or on the number of list rows.
 */
package com.norrivo.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivo.AppContext;
import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.activity.AskDoctorActivity;
import com.norrivo.app.service.AskDoctorMsgService;
import com.norrivo.constant.IWebParams;
import com.norrivo.utils.SPHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;

/** The older ask-a-doctor chat: text and picture go to the stand-in, the doctor's answer comes back. */
@RunWith(RobolectricTestRunner.class)
public class OldChatTest {
    @Rule
    public TestName name = new TestName();
    private String user;

    /** The user's 30 points, earned on another phone, are on the stand-in; the start brings them down. */
    @Before
    public void setUp() throws Exception {
        TestServer.signIn("13912018818", "小美");
        // Each test method gets its own user id, so messages sent in one test never appear in
        // another test's checks.
        user = "older-chat-" + name.getMethodName();
        // Written before any activity is built, so the id is already in place when the chat
        // starts.
        SPHelper.getSP(AppContext.getInstance()).edit().putString("primary_id", user).commit();
        // The points go to the server as a plain form POST and are not written locally, so the
        // phone can learn them only from what start() fetches.
        TestServer.call("POST", IWebParams.UPDATE_INTEGRAL, null, "application/x-www-form-urlencoded", "userid=" + user + "&integral=30");
        TestServer.start();
    }

    /** The gallery's media provider: the file of each picked picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test after the provider is created; null stands for a picked picture the
         * gallery has no file for.
         */
        String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A cursor with only the DATA column; it has one row when path is set and is empty
            // otherwise.
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            if (path != null) {
                cursor.addRow(new Object[] { path });
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A gallery app that answers the chat's pick intent. */
    private static void installGallery(AskDoctorActivity chat) {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        shadowOf(chat.getPackageManager()).addResolveInfoForIntent(pick, gallery);
    }

    private static int shown(AskDoctorActivity a) {
        ListView list = (ListView) a.findViewById(R.id.online_listview);
        // Before the first message the list has no adapter, and that counts as zero rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void sendsTextAndPictureAndReceivesTheAnswer() throws Exception {
        AskDoctorActivity chat = Robolectric.buildActivity(AskDoctorActivity.class).setup().get();
        // The shadow is told the text field has focus, as it would have after a tap.
        shadowOf(chat).setCurrentFocus(chat.findViewById(R.id.online_text));
        ((EditText) chat.findViewById(R.id.online_text)).setText("月经推迟了怎么办");
        chat.findViewById(R.id.online_send).performClick();
        TestServer.idleUntil(() -> TestServer.get().oldChatMessages(user).contains("月经推迟了怎么办"));

        // a picture picked in the gallery
        installGallery(chat);
        chat.findViewById(R.id.online_send_image).performClick();
        Intent started = shadowOf(chat).getNextStartedActivityForResult().intent;
        File picture = File.createTempFile("older-chat", ".png");
        Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
        Uri uri = Uri.parse("content://media/external/images/media/7");
        Robolectric.buildContentProvider(Gallery.class).create("media").get().path = picture.getPath();
        shadowOf(chat).receiveResult(started, Activity.RESULT_OK, new Intent().setData(uri));
        // Waits for the string the stored messages hold once the three-byte picture has reached
        // the server.
        TestServer.idleUntil(() -> TestServer.get().oldChatMessages(user).contains("AQID"));
        // The text message and the picture make two rows.
        assertEquals(2, shown(chat));

        // The answer is put on the server first; the service started next fetches it, and the list
        // grows from two rows to three.
        TestServer.get().answerOldChat(user, 1, "建议先做个B超");
        ServiceController<AskDoctorMsgService> service = Robolectric.buildService(AskDoctorMsgService.class).create().startCommand(0, 1);
        TestServer.idleUntil(() -> shown(chat) == 3);
        // The answer is also stored once in the local online_message table with doctor equal to 1.
        assertEquals(1, AppContext.getDbHelper().count("online_message", "doctor=?", new String[] { "1" }));
        // The service is destroyed so it stops here and does not carry into later tests.
        service.destroy();
    }

    /** A picked picture the gallery has no file for, or whose file is gone, leaves the chat open. */
    @Test
    public void anUnreadablePictureIsNotSent() throws Exception {
        AskDoctorActivity chat = Robolectric.buildActivity(AskDoctorActivity.class).setup().get();
        shadowOf(chat).setCurrentFocus(chat.findViewById(R.id.online_text));
        installGallery(chat);
        Gallery gallery = Robolectric.buildContentProvider(Gallery.class).create("media").get();
        // Two picks in turn: with null the cursor has no row, and the absolute path names a file
        // that does not exist.
        for (String path : new String[] { null, new File("gone-picture.png").getAbsolutePath() }) {
            gallery.path = path;
            chat.findViewById(R.id.online_send_image).performClick();
            Intent started = shadowOf(chat).getNextStartedActivityForResult().intent;
            shadowOf(chat).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        }
        // only the second one is shown, as a message is before its upload
        assertEquals(1, shown(chat));
        // Neither unreadable result made the chat close.
        assertTrue(!chat.isFinishing());
    }

    @Test
    public void noPointsLeftStopsAsking() {
        // The asserts follow the clicks with no wait, so the shown balance and the locked input
        // change as soon as each question is sent.
        AskDoctorActivity chat = Robolectric.buildActivity(AskDoctorActivity.class).setup().get();
        shadowOf(chat).setCurrentFocus(chat.findViewById(R.id.online_text));
        ((EditText) chat.findViewById(R.id.online_text)).setText("第一个问题");
        chat.findViewById(R.id.online_send).performClick();
        ((EditText) chat.findViewById(R.id.online_text)).setText("第二个问题");
        chat.findViewById(R.id.online_send).performClick();
        // the free question is used, the second cost 20 of the 30 points: 10 are less than a question costs
        assertEquals("10", ((TextView) chat.findViewById(R.id.ask_doctor_integral)).getText().toString());
        assertTrue(!chat.findViewById(R.id.online_text).isEnabled());
        assertTrue(!chat.findViewById(R.id.online_send).isClickable());
    }
}
