// Stand-in for the app's server: the endpoints of the older version's upload and sync calls, version check and download.
package com.norrivo.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Endpoints of the older version's API (IWebParams), storing per user and answering from what they stored. */
final class SyncEndpoints {
    private static final String APP = "/AppWebService/2";
    private final StubServer server;
    private String versionNumber;
    private String versionPath;
    /** The records each user uploaded, per kind (the Save... path) and user id. */
    private final Map<String, Map<String, List<JsonObject>>> records = new HashMap<>();
    /** The doctor's answers in the older ask-a-doctor chat, per user, oldest first. */
    private final Map<String, List<JsonObject>> doctorAnswers = new HashMap<>();
    /** The users' messages to the doctor in the older ask-a-doctor chat, per user, oldest first. */
    private final Map<String, List<JsonObject>> userMessages = new HashMap<>();
    /** Height and weight the back office measured, per user, newest first; the couple's labels. */
    private final Map<String, List<JsonObject>> bmiRecords = new HashMap<>();
    private final Map<String, JsonObject> labels = new HashMap<>();
    /** The knowledge books' articles the back office wrote, per directory id, in order. */
    private final Map<String, List<JsonObject>> articles = new HashMap<>();
    /** The older version's users as UpdateAppUser last sent them, and their channels, by user id. */
    private final Map<String, JsonObject> users = new HashMap<>();
    private final Map<String, String> channels = new HashMap<>();
    /** The older version's task libraries and points settings (data/older.json); each user's older points. */
    private final JsonObject library = StubServer.data("older.json");
    private final Map<String, Integer> points = new HashMap<>();
    /** Save path -> its Find path: the kinds of record the older version uploads and finds back. */
    private static final String[][] KINDS = {
            { "SaveOvulatoryRecord", "FindOvulatoryRecord" }, { "SaveSexRecord", "FindSexRecord" },
            { "SaveMensesRecord", "FindMensesRecord" }, { "SaveDailyRecord", "FindDailyRecord" },
            { "SaveEmotionRecord", "FindEmotionRecord" }, { "SavePhyLabelRecord", "FindPhyLabelRecord" },
            { "SaveTaskHistory", "FindTaskHistory" }, { "SaveTaskStateRecord", "FindTaskState" },
            { "SaveTaskActionRecord", "FindTaskAction" }, { "SaveBUltrasonicInspection", "FindBUltrasonicInspectionRecord" },
            { "SaveHormoneRecord", "FindHormoneRecord" }, { "SavePregnancyHistoryRecord", "FindPregnancyHistoryRecord" },
            { "SavePregnancyRecord", "FindPregnancyRecord" }, { "SaveTreatmentHistoryRecord", "FindTreatmentHistoryRecord" },
            { "SaveFeedback", null }, { null, "FindTaskQueue" } };
    /** GetMaxUpdateTime's table names -> the kind of record they stand for. */
    private static final String[][] TABLES = {
            { "ovulatory", "SaveOvulatoryRecord" }, { "sex", "SaveSexRecord" }, { "emotion", "SaveEmotionRecord" },
            { "feedback", "SaveFeedback" }, { "menses", "SaveMensesRecord" }, { "phylabel", "SavePhyLabelRecord" },
            { "taskhistory", "SaveTaskHistory" }, { "taskstate", "SaveTaskStateRecord" },
            { "taskaction", "SaveTaskActionRecord" }, { "dailyrecord", "SaveDailyRecord" },
            { "bultrasonicinspection", "SaveBUltrasonicInspection" } };

    SyncEndpoints(StubServer server) {
        this.server = server;
        server.route(APP + "/GetVersion", this::getVersion);
        server.route(APP + "/GetMaxUpdateTime", this::getMaxUpdateTime);
        server.route(APP + "/getDoctorMsg", this::getDoctorMsg);
        server.route(APP + "/UpdateAppUser", this::updateAppUser);
        server.route(APP + "/recordChannelUser", this::recordChannelUser);
        server.route(APP + "/validateSMSCode", this::validateSMSCode);
        server.route(APP + "/GetAppUserByMobile", this::getAppUserByMobile);
        server.route(APP + "/savePregnancyMsg", this::savePregnancyMsg);
        server.route(APP + "/FindBMIRecord", this::findBmiRecord);
        server.route(APP + "/GetUserLabels", this::getUserLabels);
        server.route(APP + "/getKnowledgeArticles", this::getKnowledgeArticles);
        server.route(APP + "/GetSettingIntegral", r -> withState(library.getAsJsonObject("integralsetting")));
        server.route(APP + "/UpdateIntegral", this::updateIntegral);
        server.route(APP + "/GetTaskQueue", this::getTaskQueue);
        server.route(APP + "/getFeedbacks", this::getFeedbacks);
        String[][] libraries = { { "GetTask", "tasks" }, { "GetTaskComponent", "checktasks" },
                { "GetChildComponent", "childtasks" }, { "GetSlipComponent", "sliptasks" },
                { "GetSpreadAngel", "angels" }, { "getTaskList", "taskstrings" } };
        for (String[] l : libraries) {
            server.route(APP + "/" + l[0], r -> after(library.getAsJsonArray(l[1]), "updatetime", r.param("maxupdatetime")));
        }
        for (String[] kind : KINDS) {
            final String save = kind[0] != null ? kind[0] : kind[1];
            if (kind[0] != null) {
                server.route(APP + "/" + kind[0], r -> save(save, r));
            }
            if (kind[1] != null) {
                server.route(APP + "/" + kind[1], r -> find(save, r));
            }
        }
    }

    void publishVersion(String number, String path) {
        versionNumber = number;
        versionPath = path;
    }

    /** The latest published version, in the older API's shape (status "0", number, url). */
    private JsonObject getVersion(StubServer.Req r) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", versionNumber == null ? "1" : "0");
        answer.addProperty("number", versionNumber);
        answer.addProperty("url", versionPath);
        return answer;
    }

    /** A record's own key: its type and record date (by the kind's field names) with its createtime. */
    private static final String[] KEY = { "type", "date", "recorddate", "recordtime", "createtime" };

    /**
     * An upload {"content":[records]}: each record is kept under its userid; one with the same
     * key as a kept one replaces it (the same record, updated on the phone).
     */
    private JsonObject save(String kind, StubServer.Req r) {
        JsonElement body;
        try {
            body = JsonParser.parseString(r.body);
        } catch (RuntimeException e) {
            return state("1");
        }
        if (!body.isJsonObject() || !body.getAsJsonObject().has("content")
                || !body.getAsJsonObject().get("content").isJsonArray()) {
            return state("1");
        }
        for (JsonElement e : body.getAsJsonObject().getAsJsonArray("content")) {
            JsonObject record = e.getAsJsonObject();
            if (!record.has("userid") || record.get("userid").getAsString().isEmpty()) {
                return state("1");
            }
            List<JsonObject> kept = records.computeIfAbsent(kind, k -> new HashMap<>())
                    .computeIfAbsent(record.get("userid").getAsString(), k -> new ArrayList<>());
            kept.removeIf(old -> old.has("createtime") && sameKey(old, record));
            kept.add(record);
        }
        return state("0");
    }

    private static boolean sameKey(JsonObject a, JsonObject b) {
        for (String field : KEY) {
            if (!java.util.Objects.equals(a.get(field), b.get(field))) {
                return false;
            }
        }
        return true;
    }

    /** Find...: every record the user (form param userid) uploaded of that kind. */
    private JsonObject find(String kind, StubServer.Req r) {
        String userid = r.param("userid");
        if (userid == null || userid.isEmpty()) {
            return state("1");
        }
        return list(userRecords(kind, userid));
    }

    /** The newest updatetime among the user's records of a table ("0" when there are none). */
    private JsonObject getMaxUpdateTime(StubServer.Req r) {
        String userid = r.param("userid");
        String kind = null;
        for (String[] table : TABLES) {
            if (table[0].equals(r.param("tablename"))) {
                kind = table[1];
            }
        }
        if (userid == null || userid.isEmpty() || kind == null) {
            return state("1");
        }
        String max = "0";
        for (JsonObject record : userRecords(kind, userid)) {
            if (record.has("updatetime") && record.get("updatetime").getAsString().compareTo(max) > 0) {
                max = record.get("updatetime").getAsString();
            }
        }
        JsonObject answer = state("0");
        answer.addProperty("updatetime", max);
        return answer;
    }

    /** UpdateAppUser: the user's profile (JSON body), kept under its id. */
    private JsonObject updateAppUser(StubServer.Req r) {
        JsonObject user;
        try {
            user = JsonParser.parseString(r.body).getAsJsonObject();
        } catch (RuntimeException e) {
            return state("1");
        }
        if (!user.has("id") || user.get("id").getAsString().isEmpty()) {
            return state("1");
        }
        users.put(user.get("id").getAsString(), user);
        return state("0");
    }

    /** recordChannelUser: the channel (adnumber) a user came from. */
    private JsonObject recordChannelUser(StubServer.Req r) {
        String userid = r.param("userid");
        if (userid == null || userid.isEmpty()) {
            return state("1");
        }
        channels.put(userid, r.param("adnumber"));
        return state("0");
    }

    /** validateSMSCode (bind phone): the code sent to the mobile, each code good once. */
    private JsonObject validateSMSCode(StubServer.Req r) {
        return state(server.takeOldCode(r.param("mobile"), r.param("code")) ? "0" : "1");
    }

    /**
     * GetAppUserByMobile (find back): with the code sent to the mobile, the user whose profile
     * (as UpdateAppUser last sent it) has that mobilenum; status 2 a new user, 3 a wrong code.
     */
    private JsonObject getAppUserByMobile(StubServer.Req r) {
        String mobile = r.param("mobile");
        if (!server.takeOldCode(mobile, r.param("code"))) {
            return state("3");
        }
        for (JsonObject user : users.values()) {
            if (user.has("mobilenum") && user.get("mobilenum").getAsString().equals(mobile)) {
                JsonObject answer = state("0");
                answer.add("content", user);
                return answer;
            }
        }
        return state("2");
    }

    /** The back office's doctor answers a user: type 1 is text, any other an image address; stamped now. */
    void answer(String userid, int type, String answer) {
        JsonObject a = new JsonObject();
        a.addProperty("type", type);
        a.addProperty("answer", answer);
        a.addProperty("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        doctorAnswers.computeIfAbsent(userid, k -> new ArrayList<>()).add(a);
    }

    /** savePregnancyMsg: a user's message to the doctor (type 1 text, 2 a Base64 picture). */
    private JsonObject savePregnancyMsg(StubServer.Req r) {
        String userid = r.param("userid");
        String content = r.param("content");
        if (userid == null || userid.isEmpty() || content == null || content.isEmpty()) {
            return state("1");
        }
        JsonObject m = new JsonObject();
        m.addProperty("type", r.param("type"));
        m.addProperty("content", content);
        userMessages.computeIfAbsent(userid, k -> new ArrayList<>()).add(m);
        return state("0");
    }

    void measure(String userid, float height, float weight) {
        JsonObject bmi = new JsonObject();
        bmi.addProperty("height", height);
        bmi.addProperty("weight", weight);
        bmiRecords.computeIfAbsent(userid, k -> new ArrayList<>()).add(0, bmi);
    }

    void label(String userid, List<String> male, List<String> female) {
        JsonObject l = new JsonObject();
        l.add("male", new com.google.gson.Gson().toJsonTree(male));
        l.add("female", new com.google.gson.Gson().toJsonTree(female));
        labels.put(userid, l);
    }

    /** FindBMIRecord: the user's height and weight records, newest first. */
    private JsonObject findBmiRecord(StubServer.Req r) {
        String userid = r.param("userid");
        if (userid == null || userid.isEmpty()) {
            return state("1");
        }
        return list(bmiRecords.getOrDefault(userid, new ArrayList<>()));
    }

    /** GetUserLabels: the man's and the woman's labels (empty lists before any were given). */
    private JsonObject getUserLabels(StubServer.Req r) {
        String userid = r.param("userid");
        if (userid == null || userid.isEmpty()) {
            return state("1");
        }
        JsonObject none = new JsonObject();
        none.add("male", new JsonArray());
        none.add("female", new JsonArray());
        JsonObject answer = state("0");
        answer.add("content", labels.getOrDefault(userid, none));
        return answer;
    }

    void article(String directoryid, String title, String content, String thumb) {
        JsonObject a = new JsonObject();
        a.addProperty("title", title);
        a.addProperty("content", content);
        a.addProperty("thumb", thumb);
        articles.computeIfAbsent(directoryid, k -> new ArrayList<>()).add(a);
    }

    /** getKnowledgeArticles: the articles of a book (directoryid). */
    private JsonObject getKnowledgeArticles(StubServer.Req r) {
        String directoryid = r.param("directoryid");
        if (directoryid == null || directoryid.isEmpty()) {
            return state("1");
        }
        return list(articles.getOrDefault(directoryid, new ArrayList<>()));
    }

    List<JsonObject> messages(String userid) {
        return userMessages.getOrDefault(userid, new ArrayList<>());
    }

    /** getDoctorMsg: the user's answers given after maxupdatetime. */
    private JsonObject getDoctorMsg(StubServer.Req r) {
        String userid = r.param("userid");
        String after = r.param("maxupdatetime");
        if (userid == null || userid.isEmpty() || after == null) {
            return state("1");
        }
        return after(doctorAnswers.getOrDefault(userid, new ArrayList<>()), "time", after);
    }

    /** status "0" and the rows whose field (updatetime, replytime, time) is later than after (the phone's newest). */
    private static JsonObject after(Iterable<? extends JsonElement> rows, String field, String after) {
        List<JsonElement> newer = new ArrayList<>();
        for (JsonElement row : rows) {
            JsonObject o = row.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().compareTo(after == null ? "" : after) > 0) {
                newer.add(o);
            }
        }
        return list(newer);
    }

    /** status "0" and the rows as its content. */
    private static JsonObject list(Iterable<? extends JsonElement> rows) {
        JsonArray content = new JsonArray();
        for (JsonElement row : rows) {
            content.add(row);
        }
        JsonObject answer = state("0");
        answer.add("content", content);
        return answer;
    }

    private static JsonObject withState(JsonObject row) {
        JsonObject answer = row.deepCopy();
        answer.addProperty("status", "0");
        return answer;
    }

    /** UpdateIntegral: the points earned on the phone since (integral) added to the user's older points; answers the total. */
    private JsonObject updateIntegral(StubServer.Req r) {
        if (r.param("userid") == null) {
            return state("1");
        }
        int total;
        try {
            total = points.merge(r.param("userid"), Integer.parseInt(r.param("integral")), Integer::sum);
        } catch (NumberFormatException e) {
            return state("1");
        }
        JsonObject answer = state("0");
        answer.addProperty("updatedintegral", 0);
        answer.addProperty("totalintegral", total);
        return answer;
    }

    /** GetTaskQueue: on init the model's queue (data/older.json), else the user's queue as FindTaskQueue holds it. */
    private JsonObject getTaskQueue(StubServer.Req r) {
        String model = r.param("model");
        if (model == null) {
            return after(userRecords("FindTaskQueue", r.param("userid")), "updatetime", r.param("maxupdatetime"));
        }
        JsonArray queue = new JsonArray();
        for (JsonElement row : library.getAsJsonArray("taskqueue")) {
            if (model.equals(row.getAsJsonObject().get("model").getAsString())) {
                queue.add(row);
            }
        }
        return after(queue, "updatetime", "");
    }

    /** The back office replies to the user's feedback uploaded with that createtime; stamped now. */
    boolean reply(String userid, String createtime, String reply) {
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        for (JsonObject feedback : userRecords("SaveFeedback", userid)) {
            if (createtime.equals(feedback.get("createtime").getAsString())) {
                feedback.addProperty("reply", reply);
                feedback.addProperty("replytime", now);
                feedback.addProperty("updatetime", now);
                return true;
            }
        }
        return false;
    }

    /** getFeedbacks: the user's feedback replied to after updatetime (her newest reply). */
    private JsonObject getFeedbacks(StubServer.Req r) {
        return after(userRecords("SaveFeedback", r.param("userid")), "replytime", r.param("updatetime"));
    }

    List<JsonObject> userRecords(String kind, String userid) {
        Map<String, List<JsonObject>> byUser = records.get(kind);
        List<JsonObject> kept = byUser == null ? null : byUser.get(userid);
        return kept == null ? new ArrayList<>() : kept;
    }

    private static JsonObject state(String status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer;
    }
}
