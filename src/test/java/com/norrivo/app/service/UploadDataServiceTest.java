/*
 * Tests UploadDataService, which uploads local records and keeps a last-upload time per table in
 * shared preferences. That time sits under ovulation_record for this table and under
 * intercourse_record for intercourse records. The tests clear or set that key, start the service,
 * wait until the key is written, and read what the server holds under SaveOvulatoryRecord. A
 * record is sent only when its update time is after the stored time, and a refused upload writes
 * no key, so its records are sent again next run.
 */
package com.norrivo.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrivo.AppContext;
import com.norrivo.TestServer;
import com.norrivo.db.ITable;
import com.norrivo.db.table.IntercourseRecord;
import com.norrivo.db.table.TestPaperRecord;
import com.norrivo.utils.DateUtil;
import com.norrivo.utils.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** UploadDataService sends the local records not yet sent to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadDataServiceTest {
    /**
     * The preferences the service reads the last-upload times from and writes them to.
     */
    private SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        sp = SPHelper.getSP(AppContext.getInstance());
    }

    /**
     * The record date is derived from the create timestamp. The time is fixed and value two is -1.
     */
    private static TestPaperRecord paper(String userid, String created, String value) {
        TestPaperRecord r = new TestPaperRecord();
        r.setUserid(userid);
        r.setRecorddate(DateUtil.getDateString(created));
        r.setRecordtime("08:00:00");
        r.setRecordvalue(value);
        r.setRecordvaluetwo(-1);
        r.setCreatetime(created);
        r.setUpdatetime(created);
        return r;
    }

    /**
     * Removing the key makes the service treat every record in the table as unsent.
     */
    private void upload() throws Exception {
        sp.edit().remove("ovulation_record").commit();
        Robolectric.buildService(UploadDataService.class).create().startCommand(0, 1);
    }

    private static JsonArray sent(String userid) throws Exception {
        return JsonParser.parseString(TestServer.get().syncRecords("SaveOvulatoryRecord", userid)).getAsJsonArray();
    }

    private static String value(JsonArray records, String created) {
        for (int i = 0; i < records.size(); i++) {
            JsonObject r = records.get(i).getAsJsonObject();
            if (created.equals(r.get("createtime").getAsString())) {
                return r.get("recordvalue").getAsString();
            }
        }
        return null;
    }

    @Test
    public void sendsTheRecordsChangedSinceTheLastUpload() throws Exception {
        String user = "older-upload-1";
        sp.edit().putString("primary_id", user).commit();
        AppContext.getDbHelper().insert(ITable.OVULATION_RECORD, paper(user, "2026-03-05 08:00:00", "1"));
        AppContext.getDbHelper().insert(ITable.OVULATION_RECORD, paper(user, "2026-03-06 08:00:00", "2"));

        upload();
        // The key is written only once the upload is done, so its presence is the signal to wait
        // for.
        TestServer.idleUntil(() -> sp.contains("ovulation_record"));
        String lastUpload = sp.getString("ovulation_record", null);
        assertEquals(2, sent(user).size());

        // one record changed after the upload, the other edited without a newer update time
        TestPaperRecord changed = paper(user, "2026-03-05 08:00:00", "4");
        // The update time is set one minute after the stored upload time: 60000 ms is added to the
        // parsed value and the result is reformatted. This makes the record newer than the last
        // upload.
        changed.setUpdatetime(DateUtil.formatFullDate(new Date(DateUtil.getLongFromString(lastUpload) + 60000)));
        AppContext.getDbHelper().update(ITable.OVULATION_RECORD, changed, "createtime=?", new String[] { "2026-03-05 08:00:00" });
        // This record is edited, but its update time stays the create time, which is before the
        // last upload, so it must not be resent.
        AppContext.getDbHelper().update(ITable.OVULATION_RECORD, paper(user, "2026-03-06 08:00:00", "3"),
                "createtime=?", new String[] { "2026-03-06 08:00:00" });

        // The first run's upload time is written back explicitly, so the second run compares
        // against it.
        sp.edit().putString("ovulation_record", lastUpload).commit();
        Robolectric.buildService(UploadDataService.class).create().startCommand(0, 2);
        // The wait ends when the changed value arrives. A count of still two shows the resend
        // replaced the record with the same create time.
        TestServer.idleUntil(() -> "4".equals(value(sent(user), "2026-03-05 08:00:00")));
        assertEquals(2, sent(user).size());
        assertEquals("2", value(sent(user), "2026-03-06 08:00:00"));
    }

    @Test
    public void aRefusedUploadKeepsTheRecordsToSendAgain() throws Exception {
        sp.edit().putString("primary_id", "older-upload-2").commit();
        // The record has an empty user id, and the server refuses that upload.
        AppContext.getDbHelper().insert(ITable.OVULATION_RECORD, paper("", "2026-03-07 08:00:00", "1"));
        // a valid record of another kind: its upload runs after this one (AsyncTask's serial order)
        IntercourseRecord sex = new IntercourseRecord();
        sex.setUserid("older-upload-2");
        sex.setCreatetime("2026-03-07 09:00:00");
        sex.setUpdatetime("2026-03-07 09:00:00");
        AppContext.getDbHelper().insert(ITable.INTERCOURSE_RECORD, sex);

        // Clearing this key makes the intercourse upload run and write it when done.
        sp.edit().remove("intercourse_record").commit();
        upload();
        // Once the intercourse key exists, the ovulation upload queued before it has already
        // finished.
        TestServer.idleUntil(() -> sp.contains("intercourse_record"));
        // No ovulation key was written, so the refused records stay unsent for the next run.
        assertFalse(sp.contains("ovulation_record"));
    }
}
