/*
 * CheckNewVersionTask compares the installed version name with the one the server publishes. It
 * then shows a dialog that either offers the update or says the app is current. check publishes a
 * version with a file and runs the task, then returns the dialog once one exists. Accepting the
 * offer starts DownloadAppService with the file's URL. The test runs that service itself and
 * checks the progress notification, the toast and that no apk is left in the app directory.
 */
package com.norrivo.asyntasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.norrivo.R;
import com.norrivo.TestServer;
import com.norrivo.app.service.DownloadAppService;
import com.norrivo.constant.IWebParams;
import com.norrivo.utils.SDCardHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    /**
     * A plain Activity hosts the dialogs and records the services started from it.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        activity = Robolectric.setupActivity(Activity.class);
    }

    private Dialog check(String serverVersion) throws Exception {
        // The published file is 200 * 1024 = 204800 bytes.
        TestServer.get().publishVersion(serverVersion, new byte[200 * 1024]);
        new CheckNewVersionTask(activity, true).execute(IWebParams.GET_VERSION);
        // Waits until any dialog exists, then returns the latest one.
        TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerServerVersionOffersTheDownloadWhichKeepsOnlyTheAppsOwnApk() throws Exception {
        Dialog offer = check("9.0");
        assertEquals("检测到新版本V9.0,是否现在更新?", ((TextView) offer.findViewById(R.id.dialog_text_content)).getText().toString());
        offer.findViewById(R.id.dialog_text_confirm).performClick();

        // The confirm button starts the download service instead of downloading in place.
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadAppService.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getStringExtra("appUrl").startsWith(IWebParams.SERVER_URL + "/files/"));
        // Robolectric only records started services, so the recorded Intent is run by hand here.
        Robolectric.buildService(DownloadAppService.class, download).create().startCommand(0, 1);
        TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download progress is posted under notification id 1.
        Notification progress = shadowOf(manager).getNotification(1);
        assertTrue(progress.tickerText.toString().startsWith("已下载"));
        // the stand-in's file is no apk signed like the app: it is refused and removed
        assertEquals("获取不到app文件", ShadowToast.getTextOfLatestToast());
        // The refused file must be deleted from the app directory.
        assertFalse(new File(SDCardHelper.getAppDir(activity), "Aiding.apk").exists());
    }

    @Test
    public void aPartGrownToTwoDigitsIsANewerVersion() throws Exception {
        // The installed version is set to 1.9 and the server's is 1.10. Compared part by part as
        // numbers, 10 > 9 makes 1.10 newer, whereas a plain string comparison would rank it older.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.9";
        Dialog offer = check("1.10");
        assertEquals("检测到新版本V1.10,是否现在更新?", ((TextView) offer.findViewById(R.id.dialog_text_content)).getText().toString());
    }

    @Test
    public void sameVersionOnlyTellsTheUserItIsTheLatest() throws Exception {
        // The published version 1.0 is taken as the installed one, so the dialog only reports the
        // latest version.
        Dialog latest = check("1.0");
        assertEquals("已是最新版本", ((TextView) latest.findViewById(R.id.dialog_text_content)).getText().toString());
        // No download service was started.
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
