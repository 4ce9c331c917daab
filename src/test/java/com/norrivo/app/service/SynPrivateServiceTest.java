/*
 * Tests SynPrivateService through the ovulation table. Records are inserted locally for the user
 * stored under primary_id, the service is started, and what the server holds under
 * SaveOvulatoryRecord is read back as JSON. The second run shows the rule: only records whose
 * update time is after the newest one the server already has are sent. An older record edited
 * without a later update time therefore keeps its first value on the server.
 */
package com.norrivo.app.service;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrivo.AppContext;
import com.norrivo.TestServer;
import com.norrivo.db.ITable;
import com.norrivo.db.table.TestPaperRecord;
import com.norrivo.utils.SPHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** SynPrivateService sends the local records newer than the newest the server holds. */
@RunWith(RobolectricTestRunner.class)
public class SynPrivateServiceTest {
    private static final String USER = "older-sync-1";

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        SPHelper.getSP(AppContext.getInstance()).edit().putString("primary_id", USER).commit();
    }

    /**
     * Create and update time are the same timestamp, and the record date is its first ten
     * characters, the yyyy-MM-dd part.
     */
    private static TestPaperRecord paper(String updated, String value) {
        TestPaperRecord r = new TestPaperRecord();
        r.setUserid(USER);
        r.setRecorddate(updated.substring(0, 10));
        r.setRecordvalue(value);
        r.setCreatetime(updated);
        r.setUpdatetime(updated);
        return r;
    }

    private static JsonArray onServer() throws Exception {
        // Fetches and parses the server's stored records for this user as a JSON array.
        return JsonParser.parseString(TestServer.get().syncRecords("SaveOvulatoryRecord", USER)).getAsJsonArray();
    }

    /**
     * Returns the value of the server record with that create time, or null when there is none.
     * onServer is called anew for each index, so each look makes a fresh request.
     */
    private static String value(String created) throws Exception {
        for (int i = 0; i < onServer().size(); i++) {
            JsonObject r = onServer().get(i).getAsJsonObject();
            if (created.equals(r.get("createtime").getAsString())) {
                return r.get("recordvalue").getAsString();
            }
        }
        return null;
    }

    @Test
    public void sendsOnlyTheRecordsNewerThanTheServersNewest() throws Exception {
        AppContext.getDbHelper().insert(ITable.OVULATION_RECORD, paper("2026-03-05 08:00:00", "1"));
        AppContext.getDbHelper().insert(ITable.OVULATION_RECORD, paper("2026-03-06 08:00:00", "2"));
        // The first run sends both records, so the server then holds two.
        Robolectric.buildService(SynPrivateService.class).create().startCommand(0, 1);
        TestServer.idleUntil(() -> onServer().size() == 2);

        // an older record edited without a newer update time, and a new one
        AppContext.getDbHelper().update(ITable.OVULATION_RECORD, paper("2026-03-05 08:00:00", "3"),
                "createtime=?", new String[] { "2026-03-05 08:00:00" });
        // This record's update time is later than the server's newest, so it alone qualifies on
        // the next run.
        AppContext.getDbHelper().insert(ITable.OVULATION_RECORD, paper("2026-03-07 08:00:00", "4"));
        Robolectric.buildService(SynPrivateService.class).create().startCommand(0, 2);
        // Three records on the server means the new one was added and the edited one was not
        // resent.
        TestServer.idleUntil(() -> onServer().size() == 3);
        assertEquals("4", value("2026-03-07 08:00:00"));
        // The edited record still shows its first value, because its unchanged update time was not
        // newer than the server's newest.
        assertEquals("1", value("2026-03-05 08:00:00"));
    }
}
