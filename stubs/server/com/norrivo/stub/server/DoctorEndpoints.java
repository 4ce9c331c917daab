// Stand-in for the app's server: the endpoints of ask-a-doctor questions and chats.
package com.norrivo.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Endpoints of ask-a-doctor questions and chats, storing per user and answering from what they stored.
 * The doctor is on the server's side: {@link #answer} and {@link #close} stand in for the doctor's app.
 * The comment labels, the points rules and the knowledge the hints point to are the back office's
 * data, read from stubs/server/data/doctor.json.
 */
public final class DoctorEndpoints {
    private static final String QUESTION = StubServer.API + "/Question";
    /** How long HttpBind waits for a message before it answers 408 and the app asks again. */
    private static final long BIND_WAIT_MS = 10000;
    /** A question closes by itself a day after it was asked (the chat screen tells the user so). */
    private static final long OPEN_MS = 24L * 60 * 60 * 1000;
    private static final Map<StubServer, DoctorEndpoints> BY_SERVER = new WeakHashMap<>();

    static class Message {
        int questionid;
        int role;
        int type;
        int status;
        String content;
        String avator;
        String createtime;
    }

    static class Question {
        int id;
        int patientid;
        String content;
        String createtime;
        long created;
        boolean closed;
        /** A doctor's message came after the patient last opened the question. */
        boolean unread;
        boolean answered;
        final List<Message> messages = new ArrayList<>();
        String ratestars;
        String ratecomment;
        String ratelabels;
    }

    private final StubServer server;
    private final Map<Integer, Question> questions = new LinkedHashMap<>();
    /** Per patient: the doctors' messages HttpBind has not handed on yet. */
    private final Map<Integer, List<Message>> undelivered = new LinkedHashMap<>();
    private final JsonObject data;
    private int nextId = 1;

    DoctorEndpoints(StubServer server) {
        this.server = server;
        data = StubServer.data("doctor.json");
        server.route(QUESTION + "/Patient/ActiveQuestionList/", r -> server.signedIn(server.owner(r, r.rest), a -> activeList(r, a)));
        server.route(QUESTION + "/Patient/ClosedQuestionList/", r -> server.signedIn(server.owner(r, r.rest), a -> closedList(r, a)));
        server.route(QUESTION + "/Patient/AddQuestion", r -> server.signedIn(server.owner(r, r.param("patientid")), a -> addQuestion(r, a)));
        server.route(QUESTION + "/Patient/PostQuestion", this::postMessage);
        server.route(QUESTION + "/Patient/Command/read", r -> server.signedIn(own(server.auth(r), r.param("questionid")), q -> read(r, q)));
        server.route(QUESTION + "/GetQuestionDetail/", r -> server.signedIn(own(server.auth(r), r.rest), q -> detail(r, q)));
        server.route(StubServer.PROJECT + "/HttpBind/Patient/", r -> server.signedIn(server.owner(r, r.rest), a -> bind(r, a)));
        server.route(QUESTION + "/Patient/Question/GetAllCommentLabel", r -> server.ok(data.get("commentlabels")));
        server.route(QUESTION + "/Patient/RateQuestion", r -> server.signedIn(own(server.auth(r), r.param("questionid")), q -> rate(r, q)));
        server.route(QUESTION + "/Patient/RateInfo/", r -> server.signedIn(own(server.auth(r), r.rest), this::rateInfo));
        server.route(StubServer.API + "/GetIntegralConfig", r -> server.ok(data.get("integralconfig")));
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, this);
        }
    }

    /** The ask-a-doctor part of this stand-in, for the doctor's side. */
    public static DoctorEndpoints of(StubServer server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
    }

    // ---- the doctor's side ----

    /** A doctor answers the question with a text; it reaches the patient's chat through HttpBind. */
    public void answer(int questionId, String content) {
        synchronized (server) {
            Question q = questions.get(questionId);
            if (q == null || isClosed(q)) {
                throw new IllegalStateException("no open question " + questionId);
            }
            Message m = message(q, 2, 0, content);
            q.unread = true;
            q.answered = true;
            undelivered.computeIfAbsent(q.patientid, k -> new ArrayList<>()).add(m);
            server.notifyAll();
        }
    }

    /** A doctor closes the question: it leaves the open list for the history and can be rated. */
    public void close(int questionId) {
        synchronized (server) {
            questions.get(questionId).closed = true;
        }
    }

    /** The ids of the patient's open questions, newest first. */
    public List<Integer> openQuestions(int patientid) {
        synchronized (server) {
            List<Integer> ids = new ArrayList<>();
            for (Question q : newestFirst(patientid, false)) {
                ids.add(q.id);
            }
            return ids;
        }
    }

    // ---- endpoints ----

    private JsonObject activeList(StubServer.Req r, StubServer.Account a) {
        JsonArray list = new JsonArray();
        for (Question q : newestFirst(a.patientid, false)) {
            list.add(listItem(q));
        }
        return server.ok(list);
    }

    private JsonObject closedList(StubServer.Req r, StubServer.Account a) {
        List<Question> closed = newestFirst(a.patientid, true);
        int offset = number(r.param("offset"), 0);
        int limit = number(r.param("limit"), 10);
        JsonArray list = new JsonArray();
        for (int i = offset; i < closed.size() && i < offset + limit; i++) {
            list.add(listItem(closed.get(i)));
        }
        JsonObject page = new JsonObject();
        page.addProperty("total", closed.size());
        page.add("list", list);
        return server.ok(page);
    }

    private JsonObject addQuestion(StubServer.Req r, StubServer.Account a) {
        String content = r.param("content");
        if (content == null || content.trim().isEmpty()) {
            return server.fail("问题不能为空");
        }
        Question q = new Question();
        q.id = nextId++;
        q.patientid = a.patientid;
        q.content = content;
        q.created = System.currentTimeMillis();
        q.createtime = format(new Date(q.created));
        questions.put(q.id, q);
        String avator = a.profile.has("icon") ? a.profile.get("icon").getAsString() : null;
        message(q, 1, 0, content).avator = avator;
        for (String photo : split(r.param("photo"))) {
            message(q, 1, 1, photo).avator = avator;
        }
        for (String record : split(r.param("record"))) {
            message(q, 1, 2, record).avator = avator;
        }
        message(q, 1, 3, server.gson.toJson(hint(content)));
        JsonObject answer = new JsonObject();
        answer.addProperty("questionid", q.id);
        return server.ok(answer);
    }

    private JsonObject postMessage(StubServer.Req r) {
        StubServer.Account a = server.auth(r);
        Question q = own(a, r.param("questionid"));
        if (q == null || !String.valueOf(a.patientid).equals(r.param("patientid"))) {
            return server.fail("登录已失效，请重新登录");
        }
        if (isClosed(q)) {
            return server.fail("该问题已关闭");
        }
        String content = r.param("content");
        if (content == null || content.isEmpty()) {
            return server.fail("信息不能为空");
        }
        Message m = message(q, 1, number(r.param("type"), 0), content);
        if (a.profile.has("icon")) {
            m.avator = a.profile.get("icon").getAsString();
        }
        return server.ok(null);
    }

    private JsonObject read(StubServer.Req r, Question q) {
        q.unread = false;
        return server.ok(null);
    }

    /** One page of the chat, newest first; the first page also hands over what HttpBind still held for it. */
    private JsonObject detail(StubServer.Req r, Question q) {
        int offset = number(r.param("offset"), 0);
        int limit = number(r.param("limit"), 10);
        String until = offset == 0 || r.param("lastupdatetime") == null ? format(new Date()) : r.param("lastupdatetime");
        List<Message> upTo = new ArrayList<>();
        for (Message m : q.messages) {
            if (m.createtime.compareTo(until) <= 0) {
                upTo.add(0, m);
            }
        }
        if (offset == 0 && undelivered.containsKey(q.patientid)) {
            undelivered.get(q.patientid).removeIf(m -> m.questionid == q.id && upTo.contains(m));
        }
        JsonArray list = new JsonArray();
        for (int i = offset; i < upTo.size() && i < offset + limit; i++) {
            list.add(server.gson.toJsonTree(upTo.get(i)));
        }
        JsonObject page = new JsonObject();
        page.addProperty("total", upTo.size());
        page.add("list", list);
        page.add("user", new JsonObject());
        page.addProperty("lastupdatetime", until);
        return server.ok(page);
    }

    /** The wait for new messages: answers the next doctor's message for the patient, or 408 after a while. */
    private JsonObject bind(StubServer.Req r, StubServer.Account a) {
        long end = System.currentTimeMillis() + BIND_WAIT_MS;
        List<Message> waiting = undelivered.computeIfAbsent(a.patientid, k -> new ArrayList<>());
        while (waiting.isEmpty()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                r.code = 408;
                return server.fail("没有新消息");
            }
            try {
                server.wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                r.code = 408;
                return server.fail("没有新消息");
            }
        }
        JsonObject content = new JsonObject();
        content.add("payload", server.gson.toJsonTree(waiting.remove(0)));
        return server.ok(content);
    }

    private JsonObject rate(StubServer.Req r, Question q) {
        if (!isClosed(q)) {
            return server.fail("问题关闭后才能评价");
        }
        if (q.ratestars != null) {
            return server.fail("该问题已评价过了");
        }
        int stars = number(r.param("ratestars"), 0);
        if (stars < 1 || stars > 5) {
            return server.fail("请选择满意度");
        }
        q.ratestars = String.valueOf(stars);
        q.ratecomment = r.param("ratecomment");
        q.ratelabels = r.param("ratelabels");
        return server.ok(null);
    }

    private JsonObject rateInfo(Question q) {
        JsonObject info = new JsonObject();
        info.addProperty("questionid", q.id);
        info.addProperty("ratestars", q.ratestars);
        info.addProperty("ratecomment", q.ratecomment);
        info.addProperty("ratelabels", q.ratelabels);
        return server.ok(info);
    }

    // ---- state ----

    private Message message(Question q, int role, int type, String content) {
        Message m = new Message();
        m.questionid = q.id;
        m.role = role;
        m.type = type;
        m.content = content;
        m.createtime = format(new Date());
        q.messages.add(m);
        return m;
    }

    /** The question of this id if it belongs to the account, else null. */
    private Question own(StubServer.Account a, String id) {
        Question q = questions.get(number(id, -1));
        return a == null || q == null || q.patientid != a.patientid ? null : q;
    }

    private boolean isClosed(Question q) {
        return q.closed || System.currentTimeMillis() - q.created >= OPEN_MS;
    }

    private List<Question> newestFirst(int patientid, boolean closed) {
        List<Question> list = new ArrayList<>();
        for (Question q : questions.values()) {
            if (q.patientid == patientid && isClosed(q) == closed) {
                list.add(0, q);
            }
        }
        return list;
    }

    /** newmessage: 0 no answer yet, 2 an answer not read yet, 1 answers all read (ChatListAdapter's icons). */
    private JsonObject listItem(Question q) {
        JsonObject item = new JsonObject();
        item.addProperty("id", q.id);
        item.addProperty("content", q.content);
        item.addProperty("createtime", q.createtime);
        item.addProperty("newmessage", !q.answered ? 0 : q.unread ? 2 : 1);
        return item;
    }

    /** The first knowledge entry one of whose words the question holds, or the plain hint to the knowledge base. */
    private JsonObject hint(String content) {
        JsonObject hint = new JsonObject();
        for (JsonElement e : data.getAsJsonArray("knowledge")) {
            JsonObject article = e.getAsJsonObject();
            for (JsonElement word : article.getAsJsonArray("words")) {
                if (content.contains(word.getAsString())) {
                    hint.addProperty("title", article.get("title").getAsString());
                    hint.addProperty("url", server.url() + article.get("url").getAsString());
                    hint.addProperty("matchcontent", word.getAsString());
                    return hint;
                }
            }
        }
        return hint;
    }

    private static List<String> split(String text) {
        List<String> parts = new ArrayList<>();
        if (text != null) {
            for (String part : text.split(",")) {
                if (!part.trim().isEmpty()) {
                    parts.add(part.trim());
                }
            }
        }
        return parts;
    }

    private static int number(String text, int otherwise) {
        try {
            return text == null ? otherwise : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }
}
