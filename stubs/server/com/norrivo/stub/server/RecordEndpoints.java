// Stand-in for the app's server: the endpoints of daily records.
package com.norrivo.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Endpoints of daily records, storing per user and answering from what they stored. */
final class RecordEndpoints {
    private static final String DATA = StubServer.API + "/Patient/Data";
    /** The kinds of Patient/Data/{code} and the Summary key of each. */
    private static final String[] KINDS = {"temperature", "ovulatory", "bultrasonicinspection", "leukorrhea",
            "daily", "doctoradvice", "sex"};
    /** Hormone records come through SaveHormoneRecord, one a day. */
    private static final String HORMONE = "hormone";

    private final StubServer server;
    /** Records by user id, then kind, in the order they were added. */
    private final Map<String, Map<String, List<JsonObject>>> records = new HashMap<>();
    /** Periods by patient id: {start, end} dates (yyyy-MM-dd), end null while the period lasts. */

    RecordEndpoints(StubServer server) {
        this.server = server;
        server.route(DATA + "/Summary", r -> server.signedIn(server.owner(r, r.param("patientid")), a -> summary(r, a)));
        server.route(DATA + "/", this::data);
        server.route(StubServer.API + "/SaveHormoneRecord", r -> server.signedIn(server.auth(r), a -> saveHormone(r, a)));
    }


    // ---- Patient/Data/{code}[/uuid=..|/uuid] ----

    private JsonObject data(StubServer.Req r) {
        String method = r.exchange.getRequestMethod();
        String[] parts = r.rest.split("/", 2);
        String kind = parts[0];
        if (!isKind(kind)) {
            return server.fail("未知记录类型: " + kind);
        }
        String uuid = parts.length > 1 ? parts[1] : null;
        if (uuid != null && uuid.startsWith("uuid=")) {
            uuid = uuid.substring(5);
        }
        switch (method) {
            case "GET":
                return list(r, kind);
            case "POST":
                return add(r, kind);
            case "PUT":
                return update(r, kind, uuid);
            case "DELETE":
                return delete(r, kind, uuid);
            default:
                return server.fail("不支持的请求");
        }
    }

    private JsonObject list(StubServer.Req r, String kind) {
        String userid = r.param("userid");
        if (userid == null || !tokenMatches(r, userid)) {
            return server.fail("登录已失效，请重新登录");
        }
        String date = r.param("recorddate");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject record : of(userid, kind)) {
            if (date == null || date.equals(day(record))) {
                found.add(record);
            }
        }
        newestFirst(found);
        int offset = r.param("offset") == null ? 0 : Integer.parseInt(r.param("offset"));
        int limit = r.param("limit") == null ? found.size() : Integer.parseInt(r.param("limit"));
        JsonArray page = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + limit; i++) {
            page.add(found.get(i).deepCopy());
        }
        JsonObject content = new JsonObject();
        content.addProperty("total", found.size());
        content.add("list", page);
        return server.ok(content);
    }

    private JsonObject add(StubServer.Req r, String kind) {
        JsonObject record = body(r);
        if (record == null) {
            return server.fail("数据格式错误");
        }
        String userid = string(record, "userid");
        if (userid == null || day(record) == null || !tokenMatches(r, userid)) {
            return server.fail("记录不完整");
        }
        String uuid = UUID.randomUUID().toString().replace("-", "");
        record.addProperty("uuid", uuid);
        of(userid, kind).add(record);
        return saved(uuid);
    }

    private JsonObject update(StubServer.Req r, String kind, String uuid) {
        JsonObject sent = body(r);
        if (sent == null) {
            return server.fail("数据格式错误");
        }
        String userid = string(sent, "userid");
        JsonObject record = userid == null ? null : find(of(userid, kind), uuid);
        if (record == null || !tokenMatches(r, userid)) {
            return server.fail("记录不存在");
        }
        for (Map.Entry<String, JsonElement> e : sent.entrySet()) {
            if (!e.getKey().equals("uuid") && !e.getKey().equals("userid")) {
                record.add(e.getKey(), e.getValue());
            }
        }
        return saved(uuid);
    }

    /** The app may send the record as the body; the uuid in the path picks it among the owner's records. */
    private JsonObject delete(StubServer.Req r, String kind, String uuid) {
        JsonObject sent = body(r);
        String userid = sent == null ? null : string(sent, "userid");
        for (Map.Entry<String, Map<String, List<JsonObject>>> user : records.entrySet()) {
            List<JsonObject> list = user.getValue().get(kind);
            JsonObject record = list == null ? null : find(list, uuid);
            if (record != null) {
                if ((userid != null && !userid.equals(user.getKey())) || !tokenMatches(r, user.getKey())) {
                    return server.fail("无权删除该记录");
                }
                list.remove(record);
                return server.ok(null);
            }
        }
        return server.fail("记录不存在");
    }

    // ---- one day ----

    /** One day's records of every kind (patientid and recorddate from the form). */
    private JsonObject summary(StubServer.Req r, StubServer.Account a) {
        String date = r.param("recorddate");
        if (date == null) {
            return server.fail("日期不能为空");
        }
        String userid = String.valueOf(a.patientid);
        JsonObject content = new JsonObject();
        for (String kind : KINDS) {
            List<JsonObject> day = new ArrayList<>();
            for (JsonObject record : of(userid, kind)) {
                if (date.equals(day(record))) {
                    day.add(record.deepCopy());
                }
            }
            if (day.isEmpty()) {
                continue;
            }
            newestFirst(day);
            if (kind.equals("ovulatory")) {
                JsonArray list = new JsonArray();
                day.forEach(list::add);
                content.add(kind, list);
            } else {
                content.add(kind, day.get(0));
            }
        }
        for (JsonObject record : of(userid, HORMONE)) {
            if (date.equals(day(record))) {
                content.add(HORMONE, record.deepCopy());
            }
        }
        server.home.addCycle(a, date, content);
        return server.ok(content);
    }

    /** SaveHormoneRecord: {"content":[record]}; a day keeps one hormone record, the last saved. */
    private JsonObject saveHormone(StubServer.Req r, StubServer.Account a) {
        JsonObject sent = body(r);
        if (sent == null || !sent.has("content") || !sent.get("content").isJsonArray()) {
            return server.fail("数据格式错误");
        }
        String userid = String.valueOf(a.patientid);
        List<JsonObject> list = of(userid, HORMONE);
        for (JsonElement e : sent.getAsJsonArray("content")) {
            JsonObject record = e.getAsJsonObject();
            if (!userid.equals(string(record, "userid")) || day(record) == null) {
                return server.fail("记录不完整");
            }
            list.removeIf(old -> day(old).equals(day(record)));
            list.add(record);
        }
        return server.ok(null);
    }


    // ---- helpers ----


    private static boolean isKind(String kind) {
        for (String k : KINDS) {
            if (k.equals(kind)) {
                return true;
            }
        }
        return false;
    }

    private List<JsonObject> of(String userid, String kind) {
        return records.computeIfAbsent(userid, k -> new HashMap<>()).computeIfAbsent(kind, k -> new ArrayList<>());
    }

    /** A token, where the request sends one, must belong to the record's user. */
    private boolean tokenMatches(StubServer.Req r, String userid) {
        if (r.header("token") == null) {
            return true;
        }
        return server.owner(r, userid) != null;
    }

    /** The day of a record: recorddate, or for intercourse its recordtime. */
    private static String day(JsonObject record) {
        String day = string(record, "recorddate");
        if (day == null) {
            day = string(record, "recordtime");
        }
        return day == null || day.length() < 10 ? day : day.substring(0, 10);
    }

    private static void newestFirst(List<JsonObject> list) {
        list.sort(Comparator.comparing((JsonObject o) -> day(o))
                .thenComparing(o -> string(o, "createtime") == null ? "" : string(o, "createtime")).reversed());
    }

    private static JsonObject find(List<JsonObject> list, String uuid) {
        for (JsonObject record : list) {
            if (uuid != null && uuid.equals(string(record, "uuid"))) {
                return record;
            }
        }
        return null;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject body(StubServer.Req r) {
        try {
            JsonElement e = JsonParser.parseString(r.body);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JsonObject saved(String uuid) {
        JsonObject content = new JsonObject();
        content.addProperty("uuid", uuid);
        content.addProperty("success", true);
        return server.ok(content);
    }
}
