// Stand-in for the app's server: the endpoints of notifications, feedback, sharing, points exchange.
package com.norrivo.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Endpoints of notifications, feedback, sharing, points exchange, storing per user and answering from what they stored.
 * What the back office would give (messages, the app's share text, exchanged gifts) comes in through the public methods.
 */
public final class MessageEndpoints {
    private static final Map<StubServer, MessageEndpoints> OF_SERVER = new WeakHashMap<>();

    private final StubServer server;
    /** Messages by patientid, oldest first. */
    private final Map<Integer, List<JsonObject>> messages = new HashMap<>();
    /** Feedback by patientid, as the app sent it. */
    private final Map<Integer, List<Map<String, String>>> feedback = new HashMap<>();
    /** Exchanged gifts by patientid, oldest first. */
    private final Map<Integer, List<JsonObject>> gifts = new HashMap<>();
    private JsonObject appShare;
    private int nextMessageId = 1;
    private int nextOrderNo = 1;

    MessageEndpoints(StubServer server) {
        this.server = server;
        synchronized (OF_SERVER) {
            OF_SERVER.put(server, this);
        }
        server.route(StubServer.API + "/Patient/GetSysMessageByPage", r -> server.signedIn(server.owner(r, r.param("userid")), a -> getMessages(r, a)));
        server.route(StubServer.API + "/Patient/UpdateMsgReadState", r -> server.signedIn(server.auth(r), a -> readMessage(r, a)));
        server.route(StubServer.API + "/Patient/UpdateAllMsgReadState", r -> server.signedIn(server.owner(r, r.param("patientid")), a -> readAll(r, a)));
        server.route(StubServer.API + "/SaveFeedback", r -> server.signedIn(server.owner(r, r.param("userid")), a -> saveFeedback(r, a)));
        server.route(StubServer.API + "/ShareApp/Patient", r -> server.signedIn(server.owner(r, r.param("userid")), a -> getShareInfo(r, a)));
        server.route("/dailysignin/api/user_gifts_request.php", r -> server.signedIn(server.owner(r, r.param("userid")), a -> getGifts(r, a)));
    }

    /** The message endpoints of this server (for the back office's calls from tests and the driver). */
    public static MessageEndpoints of(StubServer server) {
        synchronized (OF_SERVER) {
            return OF_SERVER.get(server);
        }
    }

    // ---- the back office ----

    /**
     * Sends the user a message; content is a text, a link or an "aiding://..." address of a screen.
     * Returns its usermsgid.
     */
    public int sendMessage(int patientid, String title, String content) {
        synchronized (server) {
            return addMessage(patientid, title, content);
        }
    }

    /** The user's unread messages. */
    public int unreadCount(int patientid) {
        synchronized (server) {
            int unread = 0;
            for (JsonObject m : list(messages, patientid)) {
                if (m.get("isread").getAsInt() == 0) {
                    unread++;
                }
            }
            return unread;
        }
    }

    /** The title, text and link the app shares for itself. */
    public void setAppShare(String title, String description, String link) {
        synchronized (server) {
            appShare = new JsonObject();
            appShare.addProperty("title", title);
            appShare.addProperty("description", description);
            appShare.addProperty("link", link);
        }
    }

    /**
     * The points shop exchanges a gift for the user: takes the points from the user's total and
     * records the order. Returns the order number, or null when the points do not suffice.
     */
    public String exchangeGift(int patientid, String giftname, String giftImgURL, int costpoints) {
        synchronized (server) {
            StubServer.Account a = server.accountById(patientid);
            int integral = points(patientid);
            if (integral < costpoints) {
                return null;
            }
            a.profile.addProperty("integral", integral - costpoints);
            JsonObject gift = new JsonObject();
            String orderno = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", nextOrderNo++);
            gift.addProperty("orderno", orderno);
            gift.addProperty("giftname", giftname);
            gift.addProperty("giftImgURL", giftImgURL);
            gift.addProperty("costpoints", costpoints);
            gift.addProperty("operatetime", now());
            gift.addProperty("status", "待发货");
            list(gifts, patientid).add(gift);
            return orderno;
        }
    }

    /** The user's points, as the points shop sees them. */
    public int points(int patientid) {
        synchronized (server) {
            StubServer.Account a = server.accountById(patientid);
            return a.profile.has("integral") ? a.profile.get("integral").getAsInt() : 0;
        }
    }

    /** What the user sent as feedback, oldest first. */
    public List<Map<String, String>> feedback(int patientid) {
        synchronized (server) {
            return new ArrayList<>(list(feedback, patientid));
        }
    }

    // ---- endpoints ----

    private JsonObject getMessages(StubServer.Req r, StubServer.Account a) {
        List<JsonObject> all = list(messages, a.patientid);
        int offset = r.param("offset") == null ? 0 : Integer.parseInt(r.param("offset"));
        int limit = r.param("limit") == null ? all.size() : Integer.parseInt(r.param("limit"));
        JsonArray page = new JsonArray();
        for (int i = all.size() - 1 - offset; i >= 0 && page.size() < limit; i--) {
            page.add(all.get(i).deepCopy());
        }
        JsonObject content = new JsonObject();
        content.addProperty("total", all.size());
        content.add("list", page);
        return server.ok(content);
    }

    private JsonObject readMessage(StubServer.Req r, StubServer.Account a) {
        for (JsonObject m : list(messages, a.patientid)) {
            if (String.valueOf(m.get("usermsgid").getAsInt()).equals(r.param("usermsgid"))) {
                m.addProperty("isread", 1);
                return server.ok(null);
            }
        }
        return server.fail("消息不存在");
    }

    private JsonObject readAll(StubServer.Req r, StubServer.Account a) {
        for (JsonObject m : list(messages, a.patientid)) {
            m.addProperty("isread", 1);
        }
        return server.ok(null);
    }

    /** Stores the feedback and answers the user with a message that it arrived. */
    private JsonObject saveFeedback(StubServer.Req r, StubServer.Account a) {
        String suggest = r.param("suggest");
        if (suggest == null || suggest.trim().isEmpty()) {
            return server.fail("反馈内容不能为空");
        }
        Map<String, String> sent = new HashMap<>(r.params);
        sent.put("time", now());
        list(feedback, a.patientid).add(sent);
        addMessage(a.patientid, "意见反馈", "我们已收到您的反馈，感谢您的支持：" + suggest);
        return server.ok(null);
    }

    private JsonObject getShareInfo(StubServer.Req r, StubServer.Account a) {
        return appShare == null ? server.fail("暂无分享信息") : server.ok(appShare);
    }

    private JsonObject getGifts(StubServer.Req r, StubServer.Account a) {
        JsonArray myGifts = new JsonArray();
        List<JsonObject> all = list(gifts, a.patientid);
        for (int i = all.size() - 1; i >= 0; i--) {
            myGifts.add(all.get(i).deepCopy());
        }
        JsonObject content = new JsonObject();
        content.add("myGifts", myGifts);
        return server.ok(content);
    }

    // ---- state ----

    private int addMessage(int patientid, String title, String content) {
        JsonObject m = new JsonObject();
        int id = nextMessageId++;
        m.addProperty("usermsgid", id);
        m.addProperty("title", title);
        m.addProperty("content", content);
        m.addProperty("updatetime", now());
        m.addProperty("isread", 0);
        list(messages, patientid).add(m);
        return id;
    }

    private static <T> List<T> list(Map<Integer, List<T>> byUser, int patientid) {
        return byUser.computeIfAbsent(patientid, k -> new ArrayList<>());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
