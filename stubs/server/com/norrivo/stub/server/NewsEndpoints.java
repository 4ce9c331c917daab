// Stand-in for the app's server: the endpoints of news, articles, comments, knowledge repository.
package com.norrivo.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Endpoints of news, articles, comments, knowledge repository, storing per user and answering from what they stored.
 * The news, topics, categories and articles are given in a data file (stubs/server/data/news.json); reads,
 * favourites, answers, comments and praises are stored per user.
 */
final class NewsEndpoints {

    private final StubServer server;
    private final List<JsonObject> news = new ArrayList<>();
    private final List<JsonObject> topics = new ArrayList<>();
    private final List<JsonObject> categories = new ArrayList<>();
    private final List<JsonObject> articles = new ArrayList<>();
    private final Map<String, String> evaluteWords = new HashMap<>();
    /** news id -> patient ids that read it */
    private final Map<Integer, Set<Integer>> readers = new HashMap<>();
    /** patient id -> favoured news ids, in the order they were favoured */
    private final Map<Integer, LinkedHashSet<Integer>> favourites = new HashMap<>();
    /** topic id -> patient id -> answer */
    private final Map<Integer, Map<Integer, String>> answers = new HashMap<>();
    /** topic id -> comments, oldest first */
    private final Map<Integer, List<Comment>> comments = new HashMap<>();
    private int nextCommentId = 1;

    private static final class Comment {
        int id;
        int patientid;
        String realName;
        String icon;
        String content;
        String createtime;
        Set<Integer> praisers = new HashSet<>();
    }

    NewsEndpoints(StubServer server) {
        this.server = server;
        load(StubServer.data("news.json"));
        server.route(StubServer.PROJECT + "/TipsBlog/Patient/StickNews", this::stickNews);
        server.route(StubServer.PROJECT + "/TipsBlog/Patient/News", r -> server.signedIn(user(r), a -> newsPage(r, a)));
        server.route(StubServer.PROJECT + "/TipsBlog/Patient/AddNewsRead", r -> server.signedIn(user(r), a -> addNewsRead(r, a)));
        server.route(StubServer.PROJECT + "/TipsBlog/Patient/favorNews", r -> server.signedIn(user(r), a -> favorNews(r, a)));
        server.route(StubServer.PROJECT + "/TipsBlog/Patient/MyNews", r -> server.signedIn(user(r), a -> myNews(r, a)));
        server.route(StubServer.API + "/Topic/List", r -> server.signedIn(user(r), a -> topicList(r)));
        server.route(StubServer.API + "/Topic/Today", r -> server.signedIn(user(r), a -> today(r, a)));
        server.route(StubServer.API + "/Topic/Detail", r -> server.signedIn(user(r), a -> detail(r, a)));
        server.route(StubServer.API + "/Topic/CommitAnswer", r -> server.signedIn(user(r), a -> commitAnswer(r, a)));
        server.route(StubServer.API + "/Topic/CommentList", r -> server.signedIn(user(r), a -> commentList(r, a)));
        server.route(StubServer.API + "/Topic/CommitComment", r -> server.signedIn(user(r), a -> commitComment(r, a)));
        server.route(StubServer.API + "/Topic/PraiseComment", r -> server.signedIn(user(r), a -> praiseComment(r, a)));
        server.route(StubServer.PROJECT + "/TipsBlog/CategoryList", this::categoryList);
        server.route(StubServer.PROJECT + "/TipsBlog/ArticleList", this::articleList);
        server.route(StubServer.PROJECT + "/TipsBlog/ShareKnowledgeArticle", this::shareKnowledgeArticle);
        server.route(StubServer.API + "/Evalute/GetEvaluteShareWord/", this::evaluteShareWord);
    }

    private void load(JsonObject data) {
        addAll(data.getAsJsonArray("news"), news);
        addAll(data.getAsJsonArray("topics"), topics);
        addAll(data.getAsJsonArray("categories"), categories);
        addAll(data.getAsJsonArray("articles"), articles);
        if (data.has("evaluteWords")) {
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("evaluteWords").entrySet()) {
                evaluteWords.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }

    private static void addAll(JsonArray from, List<JsonObject> into) {
        if (from != null) {
            for (JsonElement e : from) {
                into.add(e.getAsJsonObject());
            }
        }
    }

    // ---- news ----

    /** A news item as the app's StickNews reads it, with this user's favour flag. */
    private JsonObject newsItem(JsonObject n, StubServer.Account a) {
        int id = n.get("id").getAsInt();
        JsonObject item = new JsonObject();
        for (String key : new String[] {"id", "title", "newsabstract", "originurl", "picurl", "createtime"}) {
            item.add(key, n.get(key));
        }
        Set<Integer> read = readers.get(id);
        item.addProperty("readcount", read == null ? 0 : read.size());
        item.addProperty("favour", a != null && favourites(a).contains(id) ? 1 : 0);
        return item;
    }

    private LinkedHashSet<Integer> favourites(StubServer.Account a) {
        return favourites.computeIfAbsent(a.patientid, k -> new LinkedHashSet<>());
    }

    private JsonObject findNews(String id) {
        for (JsonObject n : news) {
            if (n.get("id").getAsString().equals(id)) {
                return n;
            }
        }
        return null;
    }

    /** The news items marked stick, newest first. */
    private JsonObject stickNews(StubServer.Req r) {
        return server.ok(stickList(server.auth(r)));
    }

    /** The news items marked stick, newest first, with this user's favour flags (also the home summary's). */
    JsonArray stickList(StubServer.Account a) {
        JsonArray list = new JsonArray();
        for (int i = news.size() - 1; i >= 0; i--) {
            if (news.get(i).has("stick") && news.get(i).get("stick").getAsBoolean()) {
                list.add(newsItem(news.get(i), a));
            }
        }
        return list;
    }

    /** One page of all news, newest first: offset and limit. */
    private JsonObject newsPage(StubServer.Req r, StubServer.Account a) {
        int offset = number(r.param("offset"), 0);
        int limit = number(r.param("limit"), 10);
        JsonArray list = new JsonArray();
        for (int i = news.size() - 1 - offset; i >= 0 && list.size() < limit; i--) {
            list.add(newsItem(news.get(i), a));
        }
        return server.ok(page(list));
    }

    private JsonObject addNewsRead(StubServer.Req r, StubServer.Account a) {
        JsonObject n = findNews(r.param("newsid"));
        if (n == null) {
            return server.fail("资讯不存在");
        }
        readers.computeIfAbsent(n.get("id").getAsInt(), k -> new HashSet<>()).add(a.patientid);
        return server.ok(null);
    }

    /** order 1 adds the news item to the user's favourites, 0 removes it. */
    private JsonObject favorNews(StubServer.Req r, StubServer.Account a) {
        JsonObject n = findNews(r.param("newsid"));
        if (n == null) {
            return server.fail("资讯不存在");
        }
        int id = n.get("id").getAsInt();
        if ("1".equals(r.param("order"))) {
            if (!favourites(a).add(id)) {
                return server.fail("已经收藏过了");
            }
        } else if (!favourites(a).remove(id)) {
            return server.fail("没有收藏该资讯");
        }
        return server.ok(new JsonObject());
    }

    /** The user's favourites, the latest favoured first. */
    private JsonObject myNews(StubServer.Req r, StubServer.Account a) {
        List<Integer> ids = new ArrayList<>(favourites(a));
        JsonArray list = new JsonArray();
        for (int i = ids.size() - 1; i >= 0; i--) {
            list.add(newsItem(findNews(String.valueOf(ids.get(i))), a));
        }
        return server.ok(page(list));
    }

    // ---- topics ----

    private JsonObject findTopic(String id) {
        for (JsonObject t : topics) {
            if (t.get("id").getAsString().equals(id)) {
                return t;
            }
        }
        return null;
    }

    private Map<Integer, String> answers(JsonObject t) {
        return answers.computeIfAbsent(t.get("id").getAsInt(), k -> new LinkedHashMap<>());
    }

    /** Topics newest first, as TopicList.ListEntity reads them. */
    private JsonObject topicList(StubServer.Req r) {
        int offset = number(r.param("offset"), 0);
        int limit = number(r.param("limit"), 10);
        JsonArray list = new JsonArray();
        for (int i = topics.size() - 1 - offset; i >= 0 && list.size() < limit; i--) {
            JsonObject t = topics.get(i);
            JsonObject item = new JsonObject();
            for (String key : new String[] {"id", "title", "starttime", "typecode"}) {
                item.add(key, t.get(key));
            }
            item.addProperty("joinamount", answers(t).size());
            list.add(item);
        }
        return server.ok(page(list));
    }

    /** A topic as TopicalDetail reads it: this user's answer, and the answer statistics once answered. */
    private JsonObject topicDetail(JsonObject t, StubServer.Account a) {
        JsonObject d = new JsonObject();
        for (String key : new String[] {"id", "title", "typecode", "question", "starttime"}) {
            d.add(key, t.get(key));
        }
        Map<Integer, String> given = answers(t);
        d.addProperty("joinamount", given.size());
        String mine = given.get(a.patientid);
        d.addProperty("joined", mine != null);
        if (mine != null) {
            JsonArray answer = new JsonArray();
            answer.add(mine);
            d.add("answer", answer);
            d.add("stat", stat(t));
        }
        return d;
    }

    /** The share of the answers per option order (a true/false topic: "true" and "false"), in percent. */
    private JsonObject stat(JsonObject t) {
        Map<Integer, String> given = answers(t);
        JsonObject stat = new JsonObject();
        for (String order : orders(t)) {
            int n = 0;
            for (String answer : given.values()) {
                if (answer.equals(order)) {
                    n++;
                }
            }
            stat.addProperty(order, String.valueOf(given.isEmpty() ? 0.0 : n * 100.0 / given.size()));
        }
        return stat;
    }

    /** The answers a topic takes: its options' orders, or "true" and "false". */
    private static List<String> orders(JsonObject t) {
        List<String> orders = new ArrayList<>();
        JsonObject question = JsonParser.parseString(t.get("question").getAsString()).getAsJsonObject();
        if (question.has("options")) {
            for (JsonElement o : question.getAsJsonArray("options")) {
                orders.add(o.getAsJsonObject().get("order").getAsString());
            }
        } else {
            orders.add("true");
            orders.add("false");
        }
        return orders;
    }

    /** The latest topic. */
    private JsonObject today(StubServer.Req r, StubServer.Account a) {
        return server.ok(todayTopic(a));
    }

    /** The latest topic as this user sees it, or null (also the home summary's). */
    JsonObject todayTopic(StubServer.Account a) {
        return topics.isEmpty() ? null : topicDetail(topics.get(topics.size() - 1), a);
    }

    /** ArticalDetail: the topic and its first page of comments. */
    private JsonObject detail(StubServer.Req r, StubServer.Account a) {
        JsonObject t = findTopic(r.param("topicid"));
        if (t == null) {
            return server.fail("话题不存在");
        }
        JsonObject d = new JsonObject();
        d.add("topicDetail", topicDetail(t, a));
        d.add("commentList", comments(t, a, 0, 10));
        return server.ok(d);
    }

    /** One answer per user and topic; the reply is the statistics with it counted. */
    private JsonObject commitAnswer(StubServer.Req r, StubServer.Account a) {
        JsonObject t = findTopic(r.param("topicid"));
        if (t == null) {
            return server.fail("话题不存在");
        }
        String content = r.param("content");
        if (!orders(t).contains(content)) {
            return server.fail("请先选择答案");
        }
        if (answers(t).containsKey(a.patientid)) {
            return server.fail("您已经参与过该话题");
        }
        answers(t).put(a.patientid, content);
        JsonObject result = new JsonObject();
        result.add("stat", stat(t));
        JsonObject answer = new JsonObject();
        answer.add("commitresult", result);
        return server.ok(answer);
    }

    // ---- comments ----

    /** CommentContent: the comments newest first, from offset, with this user's praise flags. */
    private JsonObject comments(JsonObject t, StubServer.Account a, int offset, int limit) {
        List<Comment> all = comments.computeIfAbsent(t.get("id").getAsInt(), k -> new ArrayList<>());
        JsonArray list = new JsonArray();
        for (int i = all.size() - 1 - offset; i >= 0 && list.size() < limit; i--) {
            Comment c = all.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("id", c.id);
            item.addProperty("patientid", c.patientid);
            item.addProperty("realName", c.realName);
            item.addProperty("icon", c.icon);
            item.addProperty("content", c.content);
            item.addProperty("createtime", c.createtime);
            item.addProperty("amount", c.praisers.size());
            item.addProperty("hadpraised", c.praisers.contains(a.patientid) ? 1 : 0);
            list.add(item);
        }
        JsonObject content = new JsonObject();
        content.addProperty("total", all.size());
        content.add("list", list);
        return content;
    }

    private JsonObject commentList(StubServer.Req r, StubServer.Account a) {
        JsonObject t = findTopic(r.param("topicid"));
        if (t == null) {
            return server.fail("话题不存在");
        }
        return server.ok(comments(t, a, number(r.param("offset"), 0), number(r.param("limit"), 10)));
    }

    private JsonObject commitComment(StubServer.Req r, StubServer.Account a) {
        JsonObject t = findTopic(r.param("topicid"));
        if (t == null) {
            return server.fail("话题不存在");
        }
        String content = r.param("content");
        if (content == null || content.trim().isEmpty()) {
            return server.fail("评论不能为空");
        }
        Comment c = new Comment();
        c.id = nextCommentId++;
        c.patientid = a.patientid;
        c.realName = text(a.profile, "realname");
        c.icon = text(a.profile, "icon");
        c.content = content;
        c.createtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        comments.computeIfAbsent(t.get("id").getAsInt(), k -> new ArrayList<>()).add(c);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("commentid", c.id);
        return server.ok(answer);
    }

    /** A user praises a comment once. */
    private JsonObject praiseComment(StubServer.Req r, StubServer.Account a) {
        String id = r.param("commentid");
        for (List<Comment> list : comments.values()) {
            for (Comment c : list) {
                if (String.valueOf(c.id).equals(id)) {
                    JsonObject answer = new JsonObject();
                    boolean added = c.praisers.add(a.patientid);
                    answer.addProperty("success", added);
                    answer.addProperty("msg", added ? "点赞成功" : "您已经赞过了");
                    return server.ok(answer);
                }
            }
        }
        return server.fail("评论不存在");
    }

    // ---- knowledge repository ----

    private JsonObject categoryList(StubServer.Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject c : categories) {
            list.add(c.deepCopy());
        }
        return server.ok(list);
    }

    private JsonObject articleList(StubServer.Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject article : articles) {
            if (article.get("categoryid").getAsString().equals(r.param("categoryid"))) {
                JsonObject item = new JsonObject();
                for (String key : new String[] {"id", "categoryid", "title", "url", "articlecolor"}) {
                    item.add(key, article.get(key));
                }
                list.add(item);
            }
        }
        return server.ok(list);
    }

    /** ShareKnowledge: what sharing an article shows. */
    private JsonObject shareKnowledgeArticle(StubServer.Req r) {
        for (JsonObject article : articles) {
            if (article.get("id").getAsString().equals(r.param("articleid"))) {
                JsonObject share = new JsonObject();
                share.add("title", article.get("title"));
                share.add("description", article.get("description"));
                share.add("picurl", article.get("picurl"));
                return server.ok(share);
            }
        }
        return server.fail("文章不存在");
    }

    /** EvaluteWord of an evaluation: path {patientid}/{code}. */
    private JsonObject evaluteShareWord(StubServer.Req r) {
        String[] parts = r.rest.split("/");
        String word = parts.length == 2 ? evaluteWords.get(parts[1]) : null;
        if (word == null) {
            return server.fail("没有该测评");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("description", word);
        return server.ok(answer);
    }

    // ---- helpers ----

    /** The account of the token header, when the patientid sent (if any) is its own. */
    private StubServer.Account user(StubServer.Req r) {
        StubServer.Account a = server.auth(r);
        String patientid = r.param("patientid");
        if (a == null || (patientid != null && !patientid.equals(String.valueOf(a.patientid)))) {
            return null;
        }
        return a;
    }

    private static JsonObject page(JsonArray list) {
        JsonObject page = new JsonObject();
        page.add("list", list);
        return page;
    }

    private static int number(String text, int otherwise) {
        try {
            return text == null ? otherwise : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
