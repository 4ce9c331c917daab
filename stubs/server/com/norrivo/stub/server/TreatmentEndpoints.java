// Stand-in for the app's server: the endpoints of treatment and pregnancy history, file upload.
package com.norrivo.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Endpoints of treatment and pregnancy history, file upload, storing per user and answering from what they stored. */
final class TreatmentEndpoints {
    private static final String DATA = StubServer.API + "/Patient/Data";

    private final StubServer server;
    /** Treatment records (head fields and "values") by patient id, then uuid. */
    private final Map<Integer, Map<String, JsonObject>> treatments = new HashMap<>();
    /** Pregnancy history records by patient id, then uuid. */
    private final Map<Integer, Map<String, JsonObject>> pregnancies = new HashMap<>();

    TreatmentEndpoints(StubServer server) {
        this.server = server;
        server.route(StubServer.API + "/SaveTreatmentHistoryRecord", r -> save(r, treatments, "code"));
        server.route(DATA + "/TreatmentHistory/", r -> list(r, treatments, "code"));
        // the Remove routes come before the record routes, whose prefix they share
        server.route(DATA + "/TreatmentHistoryRecord/Remove/Head/", r -> remove(r, treatments));
        server.route(DATA + "/TreatmentHistoryRecord/", r -> get(r, treatments));
        server.route(StubServer.API + "/SavePregnancyHistoryRecord", r -> save(r, pregnancies, "behavior"));
        server.route(DATA + "/PregnancyHistory/", r -> list(r, pregnancies, "behavior"));
        server.route(DATA + "/PregnancyHistoryRecord/Remove/", r -> remove(r, pregnancies));
        server.route(DATA + "/PregnancyHistoryRecord/", r -> get(r, pregnancies));
    }

    /** Body {"content":[record, ...]}: each record replaces the user's record of its uuid; deletestate 1 removes it. */
    private JsonObject save(StubServer.Req r, Map<Integer, Map<String, JsonObject>> store, String kindKey) {
        StubServer.Account a = server.auth(r);
        if (a == null) {
            return server.fail("请先登录");
        }
        JsonArray content;
        try {
            content = JsonParser.parseString(r.body).getAsJsonObject().getAsJsonArray("content");
        } catch (RuntimeException e) {
            return server.fail("数据格式错误");
        }
        if (content == null || content.size() == 0) {
            return server.fail("没有数据");
        }
        List<JsonObject> records = new ArrayList<>();
        for (JsonElement e : content) {
            JsonObject record = e.getAsJsonObject();
            if (text(record, "uuid").isEmpty() || text(record, kindKey).isEmpty() || text(record, "recordtime").isEmpty()) {
                return server.fail("记录不完整");
            }
            records.add(record);
        }
        Map<String, JsonObject> mine = store.computeIfAbsent(a.patientid, k -> new LinkedHashMap<>());
        for (JsonObject record : records) {
            record.addProperty("userid", "" + a.patientid);
            if (record.has("deletestate") && record.get("deletestate").getAsInt() == 1) {
                mine.remove(text(record, "uuid"));
            } else {
                mine.put(text(record, "uuid"), record);
            }
        }
        return server.ok(null);
    }

    /** rest = patientid/kind: the user's records of that kind as briefs, the latest record time first. */
    private JsonObject list(StubServer.Req r, Map<Integer, Map<String, JsonObject>> store, String kindKey) {
        StubServer.Account a = server.auth(r);
        String[] parts = r.rest.split("/");
        if (a == null || parts.length != 2 || !parts[0].equals("" + a.patientid)) {
            return server.fail("请先登录");
        }
        List<JsonObject> briefs = new ArrayList<>();
        for (JsonObject record : store.getOrDefault(a.patientid, new HashMap<>()).values()) {
            if (parts[1].equals(text(record, kindKey))) {
                JsonObject brief = new JsonObject();
                brief.addProperty("uuid", text(record, "uuid"));
                brief.addProperty(kindKey, parts[1]);
                brief.addProperty("recordtime", text(record, "recordtime"));
                briefs.add(brief);
            }
        }
        briefs.sort((x, y) -> text(y, "recordtime").compareTo(text(x, "recordtime")));
        JsonArray answer = new JsonArray();
        briefs.forEach(answer::add);
        return server.ok(answer);
    }

    /** rest = uuid: the user's record. */
    private JsonObject get(StubServer.Req r, Map<Integer, Map<String, JsonObject>> store) {
        StubServer.Account a = server.auth(r);
        if (a == null) {
            return server.fail("请先登录");
        }
        JsonObject record = store.getOrDefault(a.patientid, new HashMap<>()).get(r.rest);
        return record == null ? server.fail("记录不存在") : server.ok(record);
    }

    /** rest = uuid: removes the user's record; another user's or an unknown uuid is refused. */
    private JsonObject remove(StubServer.Req r, Map<Integer, Map<String, JsonObject>> store) {
        StubServer.Account a = server.auth(r);
        if (a == null) {
            return server.fail("请先登录");
        }
        JsonObject record = store.getOrDefault(a.patientid, new HashMap<>()).remove(r.rest);
        return record == null ? server.fail("记录不存在") : server.ok(null);
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
