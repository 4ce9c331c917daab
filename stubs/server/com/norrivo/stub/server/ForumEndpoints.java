// Stand-in for the app's server: the endpoints of forum (index.php?mod=...).
package com.norrivo.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Endpoints of forum (index.php?mod=...): boards (from stubs/server/data/forum_modules.txt) and their members,
 * threads with their posts (the first post is the thread's own text), likes and reports. Members
 * are the accounts, by their discuzuid.
 */
final class ForumEndpoints {
    static final String PATH = "/community/opendz/index.php";
    /** Posts per page of viewthread and threads per page of forumdisplay. */
    private static final int PER_PAGE = 10;

    static class Module {
        int fid;
        String name;
        String description;
        String icon;
        boolean recommended;
        Set<String> members = new HashSet<>();
    }

    static class Post {
        int pid;
        String authorid;
        String message;
        String dateline;
        List<String> attachments = new ArrayList<>();
    }

    static class Topic {
        int tid;
        int fid;
        String subject;
        String lastpost;
        /** Order of last activity: a new thread or a reply moves the thread up. */
        long active;
        int views;
        List<Post> posts = new ArrayList<>();
        Set<String> likes = new HashSet<>();
        Set<String> reports = new HashSet<>();
    }

    private final StubServer server;
    private final Map<Integer, Module> modules = new LinkedHashMap<>();
    private final Map<Integer, Topic> topics = new LinkedHashMap<>();
    private int nextTid = 1;
    private int nextPid = 1;
    private long activity;

    ForumEndpoints(StubServer server) {
        this.server = server;
        readModules();
        server.route(PATH, this::forum);
    }

    private void readModules() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                ForumEndpoints.class.getResourceAsStream("/data/forum_modules.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\t", -1);
                Module m = new Module();
                m.fid = Integer.parseInt(f[0]);
                m.name = f[1];
                m.description = f[2];
                m.icon = f[3];
                m.recommended = "1".equals(f[4]);
                modules.put(m.fid, m);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private JsonObject forum(StubServer.Req r) {
        String mod = r.param("mod");
        switch (mod == null ? "" : mod) {
            case "index":
                return server.signedIn(member(r), this::index);
            case "joinforum":
                return server.signedIn(member(r), uid -> join(r, uid, true));
            case "exitforum":
                return server.signedIn(member(r), uid -> join(r, uid, false));
            case "homepageposts":
                return homepagePosts(r);
            case "forumdisplay":
                return forumDisplay(r);
            case "viewthread":
                return viewThread(r);
            case "newthread":
                return newThread(multipart(r));
            case "newreply":
                return newReply(multipart(r));
            case "like":
                return server.signedIn(member(r), uid -> like(r, uid, true));
            case "unlike":
                return server.signedIn(member(r), uid -> like(r, uid, false));
            case "report":
                return server.signedIn(member(r), uid -> report(r, uid));
            case "space":
                return space(r);
            case "profile":
                return profile(r);
            default:
                return server.fail("未知接口: " + mod);
        }
    }

    /** The member the token speaks for, when it is the uid the app sent; else null. */
    private String member(StubServer.Req r) {
        StubServer.Account a = server.auth(r);
        String uid = a == null ? null : a.profile.get("discuzuid").getAsString();
        return uid != null && (r.param("uid") == null || uid.equals(r.param("uid"))) ? uid : null;
    }

    // ---- boards ----

    private JsonObject index(String uid) {
        JsonArray list = new JsonArray();
        for (Module m : modules.values()) {
            list.add(module(m, uid));
        }
        return server.ok(list);
    }

    private JsonObject join(StubServer.Req r, String uid, boolean join) {
        Module m = modules.get(number(r.param("fid")));
        if (m == null) {
            return server.fail("圈子不存在");
        }
        if (join && !m.members.add(uid)) {
            return server.fail("你已经加入该圈子");
        }
        if (!join && !m.members.remove(uid)) {
            return server.fail("你还没有加入该圈子");
        }
        return server.ok(join ? "加入成功" : "已退出");
    }

    private JsonObject module(Module m, String uid) {
        JsonObject o = new JsonObject();
        o.addProperty("fid", m.fid);
        o.addProperty("name", m.name);
        o.addProperty("description", m.description);
        o.addProperty("icon", m.icon);
        o.addProperty("persons", m.members.size());
        int threads = 0;
        for (Topic t : topics.values()) {
            if (t.fid == m.fid) {
                threads++;
            }
        }
        o.addProperty("threads", threads);
        o.addProperty("isjoined", m.members.contains(uid));
        o.addProperty("isrecommended", m.recommended);
        return o;
    }

    // ---- thread lists ----

    /** Threads of one board (or all, fid 0), the most recently active first. */
    private List<Topic> threads(int fid) {
        List<Topic> list = new ArrayList<>();
        for (Topic t : topics.values()) {
            if (fid == 0 || t.fid == fid) {
                list.add(t);
            }
        }
        list.sort((a, b) -> Long.compare(b.active, a.active));
        return list;
    }

    private JsonObject homepagePosts(StubServer.Req r) {
        List<Topic> all = threads(0);
        int offset = Math.min(Math.max(number(r.param("offset")), 0), all.size());
        int limit = Math.max(number(r.param("limit")), 0);
        JsonObject content = new JsonObject();
        content.add("threadlist", threadList(all.subList(offset, Math.min(offset + limit, all.size())), null));
        return server.ok(content);
    }

    private JsonObject forumDisplay(StubServer.Req r) {
        if (!modules.containsKey(number(r.param("fid")))) {
            return server.fail("圈子不存在");
        }
        List<Topic> all = threads(number(r.param("fid")));
        int pages = Math.max(1, (all.size() + PER_PAGE - 1) / PER_PAGE);
        int page = Math.max(number(r.param("page")), 1);
        int from = Math.min((page - 1) * PER_PAGE, all.size());
        JsonObject content = new JsonObject();
        content.addProperty("page", page);
        content.addProperty("pages", pages);
        content.add("threadlist", threadList(all.subList(from, Math.min(from + PER_PAGE, all.size())), null));
        return server.ok(content);
    }

    /** Threads as the lists show them; with a replier, the message is that member's last reply. */
    private JsonArray threadList(List<Topic> list, String replier) {
        JsonArray array = new JsonArray();
        for (Topic t : list) {
            Post first = t.posts.get(0);
            JsonObject o = new JsonObject();
            o.addProperty("tid", t.tid);
            o.addProperty("subject", t.subject);
            String message = first.message;
            for (Post p : t.posts.subList(1, t.posts.size())) {
                if (p.authorid.equals(replier)) {
                    message = p.message;
                }
            }
            o.addProperty("message", message);
            author(o, first.authorid);
            o.addProperty("lastpost", t.lastpost);
            o.addProperty("views", t.views);
            o.addProperty("favtimes", t.likes.size());
            o.addProperty("top", false);
            o.add("attachments", attachments(first));
            array.add(o);
        }
        return array;
    }

    private void author(JsonObject o, String uid) {
        StubServer.Account a = server.forumAccount(uid);
        String name = a.profile.has("realname") && !a.profile.get("realname").isJsonNull()
                ? a.profile.get("realname").getAsString() : uid;
        o.addProperty("author", name);
        o.addProperty("realname", name);
        o.addProperty("avatar", a.profile.has("icon") ? a.profile.get("icon").getAsString() : "");
    }

    private JsonArray attachments(Post p) {
        JsonArray array = new JsonArray();
        for (String url : p.attachments) {
            JsonObject o = new JsonObject();
            o.addProperty("url", url);
            array.add(o);
        }
        return array;
    }

    // ---- one thread ----

    private JsonObject viewThread(StubServer.Req r) {
        Topic t = topics.get(number(r.param("tid")));
        if (t == null) {
            return server.fail("帖子不存在或已被删除");
        }
        int page = Math.max(number(r.param("page")), 1);
        if (page == 1) {
            t.views++;
        }
        int from = Math.min((page - 1) * PER_PAGE, t.posts.size());
        JsonArray postlist = new JsonArray();
        for (Post p : t.posts.subList(from, Math.min(from + PER_PAGE, t.posts.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("pid", p.pid);
            o.addProperty("tid", t.tid);
            o.addProperty("authorid", Integer.parseInt(p.authorid));
            author(o, p.authorid);
            o.addProperty("dateline", p.dateline);
            o.addProperty("subject", p == t.posts.get(0) ? t.subject : "");
            o.addProperty("message", p.message);
            o.add("attachments", attachments(p));
            postlist.add(o);
        }
        JsonObject thread = new JsonObject();
        thread.addProperty("tid", t.tid);
        thread.addProperty("favtimes", t.likes.size());
        JsonObject content = new JsonObject();
        content.add("thread", thread);
        content.addProperty("page", page);
        content.addProperty("perpage", PER_PAGE);
        content.addProperty("total", t.posts.size());
        content.add("postlist", postlist);
        return server.ok(content);
    }

    private JsonObject like(StubServer.Req r, String uid, boolean like) {
        Topic t = topics.get(number(r.param("tid")));
        if (t == null) {
            return server.fail("帖子不存在或已被删除");
        }
        if (like && !t.likes.add(uid)) {
            return server.fail("你已经赞过了");
        }
        if (!like && !t.likes.remove(uid)) {
            return server.fail("你还没有赞过");
        }
        return server.ok(t.likes.size());
    }

    private JsonObject report(StubServer.Req r, String uid) {
        Topic t = topics.get(number(r.param("tid")));
        if (t == null) {
            return server.fail("帖子不存在或已被删除");
        }
        if (!t.reports.add(uid)) {
            return server.fail("你已经举报过该帖子");
        }
        return server.ok("举报成功，我们会尽快处理");
    }

    // ---- posting (multipart, from UrlConnectImp.postDiscuzz: no token, the member is "uid") ----

    /** Text fields and pictures ("pic") of a multipart body. */
    static class Form {
        Map<String, String> fields = new HashMap<>();
        List<String> names = new ArrayList<>();
        List<byte[]> files = new ArrayList<>();
    }

    private Form multipart(StubServer.Req r) {
        Form form = new Form();
        String type = r.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return form;
        }
        byte[] boundary = ("--" + type.substring(b + 9)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(r.bytes, boundary, 0);
        while (start >= 0) {
            int headStart = start + boundary.length + 2;
            int headEnd = indexOf(r.bytes, crlf2, headStart);
            int next = indexOf(r.bytes, boundary, headStart);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(r.bytes, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int end = next - 2;
            // postDiscuzz ends its last part with one more line break before the closing boundary
            if (r.bytes[next + boundary.length] == '-' && end - 2 >= headEnd + 4
                    && r.bytes[end - 2] == '\r' && r.bytes[end - 1] == '\n') {
                end -= 2;
            }
            byte[] value = Arrays.copyOfRange(r.bytes, headEnd + 4, end);
            int f = head.indexOf("filename=\"");
            int n = head.indexOf("name=\"");
            if (f >= 0) {
                form.names.add(head.substring(f + 10, head.indexOf('"', f + 10)));
                form.files.add(value);
            } else if (n >= 0) {
                form.fields.put(head.substring(n + 6, head.indexOf('"', n + 6)),
                        new String(value, StandardCharsets.UTF_8));
            }
            start = next;
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private JsonObject newThread(Form form) {
        String uid = form.fields.get("uid");
        if (uid == null || server.forumAccount(uid) == null) {
            return server.fail("登录已失效，请重新登录");
        }
        Module m = modules.get(number(form.fields.get("fid")));
        if (m == null) {
            return server.fail("圈子不存在");
        }
        String subject = form.fields.get("subject");
        if (subject == null || subject.trim().isEmpty()) {
            return server.fail("标题不能为空");
        }
        if (blank(form.fields.get("message"))) {
            return server.fail("内容不能为空");
        }
        Topic t = new Topic();
        t.tid = nextTid++;
        t.fid = m.fid;
        t.subject = html(subject);
        t.posts.add(post(uid, form));
        t.lastpost = t.posts.get(0).dateline;
        t.active = ++activity;
        topics.put(t.tid, t);
        return server.ok(t.tid);
    }

    private JsonObject newReply(Form form) {
        String uid = form.fields.get("uid");
        if (uid == null || server.forumAccount(uid) == null) {
            return server.fail("登录已失效，请重新登录");
        }
        Topic t = topics.get(number(form.fields.get("tid")));
        if (t == null) {
            return server.fail("帖子不存在或已被删除");
        }
        if (blank(form.fields.get("message"))) {
            return server.fail("回复内容不能为空");
        }
        Post p = post(uid, form);
        t.posts.add(p);
        t.lastpost = p.dateline;
        t.active = ++activity;
        return server.ok(p.pid);
    }

    private Post post(String uid, Form form) {
        Post p = new Post();
        p.pid = nextPid++;
        p.authorid = uid;
        p.message = html(form.fields.get("message"))
                .replace("[quote]", "<div class=\"quote\"><blockquote>")
                .replace("[/quote]", "</blockquote></div>")
                .replace("\n", "<br />");
        p.dateline = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (int i = 0; i < form.files.size(); i++) {
            p.attachments.add(server.url() + server.storeFile(form.names.get(i), form.files.get(i)));
        }
        return p;
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** The text as the forum stores it: markup characters escaped. */
    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- a member's page ----

    private JsonObject space(StubServer.Req r) {
        String uid = r.param("uid");
        if (server.forumAccount(uid) == null) {
            return server.fail("用户不存在");
        }
        boolean replies = "reply".equals(r.param("type"));
        List<Topic> list = new ArrayList<>();
        for (Topic t : threads(0)) {
            if (replies ? replied(t, uid) : t.posts.get(0).authorid.equals(uid)) {
                list.add(t);
            }
        }
        JsonObject content = new JsonObject();
        content.add("threadlist", threadList(list, replies ? uid : null));
        return server.ok(content);
    }

    private static boolean replied(Topic t, String uid) {
        for (Post p : t.posts.subList(1, t.posts.size())) {
            if (p.authorid.equals(uid)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject profile(StubServer.Req r) {
        String uid = r.param("uid");
        StubServer.Account a = server.forumAccount(uid);
        if (a == null) {
            return server.fail("用户不存在");
        }
        int threads = 0;
        int posts = 0;
        for (Topic t : topics.values()) {
            for (Post p : t.posts) {
                if (p.authorid.equals(uid)) {
                    if (p == t.posts.get(0)) {
                        threads++;
                    } else {
                        posts++;
                    }
                }
            }
        }
        JsonObject profile = new JsonObject();
        author(profile, uid);
        profile.remove("author");
        profile.addProperty("signature", a.profile.has("signature") ? a.profile.get("signature").getAsString() : "");
        profile.addProperty("threads", threads);
        profile.addProperty("posts", posts);
        JsonObject content = new JsonObject();
        content.add("profile", profile);
        return server.ok(content);
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
