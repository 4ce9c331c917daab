// Stand-in for the app's server: the endpoints of home page, cycle calendar and period settings.
package com.norrivo.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Endpoints of home page, cycle calendar and period settings, storing per user and answering from what they stored.
 * A user's periods are kept here; the latest one follows the profile's lastmensesdate, mensesduration
 * (days of bleeding) and minmenseduration (cycle length) that InitialInfoActivity sends to Patient/Update.
 * The days of a cycle follow the app's rules (MenstrualCalculator.forecastOvulate, OvulationHelper):
 * ovulation 14 days before the next period, fertile days from 3 days before to 1 day after it.
 * Banners and daily tips come from stubs/server/data/home.json (given by the back office); the
 * summary also tells of unread messages, today's topic and the stick news the other areas hold.
 */
final class HomeEndpoints {
    private static final String P = StubServer.API + "/Patient";

    private final StubServer server;
    private final Map<Integer, List<Period>> periods = new HashMap<>();
    private final JsonArray banners = new JsonArray();
    private final JsonArray tips = new JsonArray();
    /** Votes on daily tips: tip id -> patientid -> "0" (zan) or "1" (cai). */
    private final Map<Integer, Map<Integer, String>> votes = new HashMap<>();
    private int nextPeriodId = 1;

    static final class Period {
        int id;
        LocalDate start;
        /** Days of bleeding; null while it follows the user's mensesduration. */
        Integer duration;
        /** Ovulation day the user set for this cycle, or null. */
        LocalDate ovulation;
    }

    /** The days of one cycle, as PhysicalInfo names them. */
    static final class Cycle {
        LocalDate start, end, ovulation, next;

        LocalDate fertileStart() {
            return ovulation.minusDays(3);
        }

        LocalDate fertileEnd() {
            return ovulation.plusDays(1);
        }
    }

    HomeEndpoints(StubServer server) {
        this.server = server;
        JsonObject data = StubServer.data("home.json");
        banners.addAll(data.getAsJsonArray("banner"));
        tips.addAll(data.getAsJsonArray("dailytips"));
        server.route(P + "/Main/Summary", this::indexSummary);
        server.route(P + "/Main/Banner", r -> withUser(r, a -> server.ok(banners())));
        server.route(P + "/GetPhysicalPeriod", this::calendar);
        server.route(P + "/GetSinglePhysicalPeriod", this::calendarByDate);
        server.route(P + "/GetLastPhysicalPeriod", r -> withUser(r, a -> {
            List<Period> list = periods(a);
            return server.ok(list.isEmpty() ? null : physicalInfo(a, cycle(a, list.size() - 1)));
        }));
        server.route(P + "/GetOvulatoryDateInterval", r -> withUser(r, a -> {
            // the ovulation day of this cycle can be set from the day after the bleeding
            List<Period> list = periods(a);
            return server.ok(list.isEmpty() ? null : full(cycle(a, list.size() - 1).end.plusDays(1)));
        }));
        server.route(P + "/GetLastOvulatoryDate", r -> withUser(r, a -> {
            // a period start can move back to the previous cycle's ovulation day at most
            List<Period> list = periods(a);
            return server.ok(list.size() < 2 ? null : full(cycle(a, list.size() - 2).ovulation.plusDays(1)));
        }));
        server.route(P + "/UpdateLastPhysicalByOvulatoryDate", this::setOvulation);
        server.route(P + "/UpdateYjstartDate", this::setStart);
        server.route(P + "/UpdateMensesduration", r -> withUser(r, a -> setProfileDays(a, "mensesduration", r.param("mensesduration"))));
        server.route(P + "/UpdateMensesLength", r -> withUser(r, a -> setProfileDays(a, "minmenseduration", r.param("menseslength"))));
        server.route(P + "/GetMensesRecordHistory", this::history);
        server.route(P + "/GetSelectHistoryPhysical", this::historyRange);
        server.route(P + "/UpdateSelectHistoryPhysical", this::updateHistory);
        server.route(P + "/UpdateMensesState/Coming/", this::mensesStart);
        server.route(P + "/UpdateMensesState/HasGone/", this::mensesEnd);
        server.route(P + "/DailytipEvaluate/zan", r -> vote(r, "0"));
        server.route(P + "/DailytipEvaluate/cai", r -> vote(r, "1"));
    }

    private JsonObject withUser(StubServer.Req r, java.util.function.Function<StubServer.Account, JsonObject> f) {
        return server.signedIn(server.auth(r), f);
    }

    /**
     * The user's periods, oldest first. A lastmensesdate the user entered (initial info, Patient/Update)
     * later than the latest period starts a new one; an earlier or equal one moves the latest period.
     */
    List<Period> periods(StubServer.Account a) {
        List<Period> list = periods.computeIfAbsent(a.patientid, k -> new ArrayList<>());
        LocalDate last = date(string(a, "lastmensesdate"));
        if (last != null) {
            Period latest = list.isEmpty() ? null : list.get(list.size() - 1);
            if (latest == null || last.isAfter(latest.start)) {
                if (latest != null) {
                    latest.duration = bleeding(a, latest);
                }
                Period p = new Period();
                p.id = nextPeriodId++;
                p.start = last;
                list.add(p);
            } else if (!last.equals(latest.start)) {
                latest.start = last;
                latest.ovulation = null;
            }
            Cycle now = cycle(a, list.size() - 1);
            LocalDate today = LocalDate.now();
            a.profile.addProperty("mensesstate", !today.isBefore(now.start) && !today.isAfter(now.end) ? "isGone" : "isComing");
        }
        return list;
    }

    private int bleeding(StubServer.Account a, Period p) {
        if (p.duration != null) {
            return p.duration;
        }
        return number(a, "mensesduration", 5);
    }

    /**
     * Cycle i: a past cycle ends where the next period starts; the latest runs the user's cycle
     * length, or 14 days after the ovulation day the user set. Ovulation is 14 days before the next
     * period (MenstrualCalculator.forecastOvulate). When the predicted next period is already past,
     * it moves to tomorrow (OvulationHelper.createNewPeriod).
     */
    Cycle cycle(StubServer.Account a, int i) {
        List<Period> list = periods.get(a.patientid);
        Period p = list.get(i);
        Cycle c = new Cycle();
        c.start = p.start;
        c.end = p.start.plusDays(bleeding(a, p) - 1);
        if (i + 1 < list.size()) {
            c.next = list.get(i + 1).start;
            c.ovulation = c.next.minusDays(14);
        } else if (p.ovulation != null) {
            c.ovulation = p.ovulation;
            c.next = p.ovulation.plusDays(14);
        } else {
            c.next = p.start.plusDays(number(a, "minmenseduration", 28));
            c.ovulation = c.next.minusDays(14);
            LocalDate today = LocalDate.now();
            if (c.next.isBefore(today.plusDays(1))) {
                c.next = today.plusDays(1);
            }
        }
        return c;
    }

    /** The cycle that follows c when no period was marked: same length from c's next period. */
    private Cycle predicted(StubServer.Account a, Cycle c) {
        Cycle n = new Cycle();
        n.start = c.next;
        n.end = n.start.plusDays(number(a, "mensesduration", 5) - 1);
        n.next = n.start.plusDays(number(a, "minmenseduration", 28));
        n.ovulation = n.next.minusDays(14);
        return n;
    }

    /** The recorded cycles and the predicted ones up to the given day. */
    private List<Cycle> cycles(StubServer.Account a, LocalDate until) {
        List<Cycle> all = new ArrayList<>();
        List<Period> list = periods(a);
        for (int i = 0; i < list.size(); i++) {
            all.add(cycle(a, i));
        }
        while (!all.isEmpty() && !all.get(all.size() - 1).next.isAfter(until)) {
            all.add(predicted(a, all.get(all.size() - 1)));
        }
        return all;
    }

    private JsonObject physicalInfo(StubServer.Account a, Cycle c) {
        JsonObject o = new JsonObject();
        o.addProperty("userid", a.patientid);
        o.addProperty("yjstarttime", full(c.start));
        o.addProperty("yjendtime", full(c.end));
        o.addProperty("lpstarttime", full(c.end.plusDays(1)));
        o.addProperty("lpendtime", full(c.fertileStart().minusDays(1)));
        o.addProperty("plstarttime", full(c.fertileStart()));
        o.addProperty("ovulatorydate", full(c.ovulation));
        o.addProperty("plendtime", full(c.fertileEnd()));
        o.addProperty("htstarttime", full(c.fertileEnd().plusDays(1)));
        o.addProperty("htendtime", full(c.next.minusDays(1)));
        o.addProperty("yjnexttime", full(c.next));
        o.addProperty("deletestate", 0);
        return o;
    }

    /** All cycles up to two months ahead (the calendar opens on this month). */
    private JsonObject calendar(StubServer.Req r) {
        return withUser(r, a -> {
            JsonArray list = new JsonArray();
            for (Cycle c : cycles(a, LocalDate.now().plusMonths(2))) {
                list.add(physicalInfo(a, c));
            }
            return server.ok(list);
        });
    }

    /** The cycles that touch the month from monthstart to monthend. */
    private JsonObject calendarByDate(StubServer.Req r) {
        return withUser(r, a -> {
            LocalDate from = date(r.param("monthstart"));
            LocalDate to = date(r.param("monthend"));
            if (from == null || to == null) {
                return server.fail("日期格式错误");
            }
            JsonArray list = new JsonArray();
            for (Cycle c : cycles(a, to)) {
                if (!c.start.isAfter(to) && c.next.isAfter(from)) {
                    list.add(physicalInfo(a, c));
                }
            }
            return server.ok(list);
        });
    }

    /** Today's place in the cycle, as the home page shows it; null before the user entered a period. */
    String physicalText(StubServer.Account a, LocalDate day) {
        for (Cycle c : cycles(a, day)) {
            if (day.isBefore(c.start) || !day.isBefore(c.next)) {
                continue;
            }
            long n = ChronoUnit.DAYS.between(c.start, day) + 1;
            String text = "周期第" + n + "天，";
            if (!day.isAfter(c.end)) {
                return text + "月经期第" + n + "天";
            }
            if (day.equals(c.ovulation)) {
                return text + "今天是排卵日";
            }
            if (!day.isBefore(c.fertileStart()) && !day.isAfter(c.fertileEnd())) {
                return text + "易孕期" + (day.isBefore(c.ovulation)
                        ? "，距排卵日还有" + ChronoUnit.DAYS.between(day, c.ovulation) + "天" : "");
            }
            return text + "安全期，距下次月经还有" + ChronoUnit.DAYS.between(day, c.next) + "天";
        }
        return null;
    }

    private JsonObject indexSummary(StubServer.Req r) {
        return withUser(r, a -> {
            JsonObject o = new JsonObject();
            // the stand-in holds no tasks for the program's users (nothing fills the older task queue)
            o.addProperty("taskcount", 0);
            o.addProperty("physicalinfo", physicalText(a, LocalDate.now()));
            o.addProperty("hasnewmeassage", MessageEndpoints.of(server).unreadCount(a.patientid) > 0 ? 1 : 0);
            o.add("banner", banners());
            o.add("todayTopic", server.news.todayTopic(a));
            o.add("stickNews", server.news.stickList(a));
            JsonArray daily = new JsonArray();
            if (tips.size() > 0) {
                daily.add(tip(a, tips.get(LocalDate.now().getDayOfYear() % tips.size()).getAsJsonObject()));
            }
            o.add("dailytips", daily);
            return server.ok(o);
        });
    }

    /** The banners with full link addresses (this server's before a leading "/"): AdLoader opens only "http..." links. */
    private JsonArray banners() {
        JsonArray list = banners.deepCopy();
        for (JsonElement e : list) {
            String url = e.getAsJsonObject().get("url").getAsString();
            if (url.startsWith("/")) {
                e.getAsJsonObject().addProperty("url", server.url() + url);
            }
        }
        return list;
    }

    /** The cycle part of a day's summary (Data/Summary, which the records answer): bleeding or not, and the day in the cycle. */
    void addCycle(StubServer.Account a, String recorddate, JsonObject o) {
        LocalDate day = date(recorddate);
        boolean menses = false;
        for (Cycle c : cycles(a, day)) {
            menses |= !day.isBefore(c.start) && !day.isAfter(c.end);
        }
        o.addProperty("menses", menses);
        o.addProperty("physicaldescription", physicalText(a, day));
    }

    private JsonObject tip(StubServer.Account a, JsonObject t) {
        JsonObject o = t.deepCopy();
        int id = t.get("id").getAsInt();
        int zan = 0;
        int cai = 0;
        Map<Integer, String> byUser = votes.getOrDefault(id, new HashMap<>());
        for (String v : byUser.values()) {
            if ("0".equals(v)) {
                zan++;
            } else {
                cai++;
            }
        }
        o.addProperty("zan", zan);
        o.addProperty("cai", cai);
        o.addProperty("flag", byUser.getOrDefault(a.patientid, ""));
        return o;
    }

    /** One vote per user and tip. */
    private JsonObject vote(StubServer.Req r, String flag) {
        return withUser(r, a -> {
            JsonObject t = null;
            for (JsonElement e : tips) {
                if (e.getAsJsonObject().get("id").getAsString().equals(r.param("id"))) {
                    t = e.getAsJsonObject();
                }
            }
            if (t == null) {
                return server.fail("该贴士不存在");
            }
            Map<Integer, String> byUser = votes.computeIfAbsent(t.get("id").getAsInt(), k -> new HashMap<>());
            if (byUser.containsKey(a.patientid)) {
                return server.fail("您已经评价过了");
            }
            byUser.put(a.patientid, flag);
            return server.ok(tip(a, t));
        });
    }

    private JsonObject setOvulation(StubServer.Req r) {
        return withUser(r, a -> {
            List<Period> list = periods(a);
            LocalDate day = date(r.param("inputdate"));
            if (list.isEmpty()) {
                return server.fail("请先完善月经信息");
            }
            Cycle c = cycle(a, list.size() - 1);
            if (day == null || !day.isAfter(c.end) || day.isAfter(LocalDate.now())) {
                return server.fail("排卵日不在本周期内");
            }
            list.get(list.size() - 1).ovulation = day;
            return server.ok(null);
        });
    }

    /** Moves the start of the latest period (the user's last period). */
    private JsonObject setStart(StubServer.Req r) {
        return withUser(r, a -> {
            List<Period> list = periods(a);
            LocalDate day = date(r.param("inputdate"));
            if (day == null || day.isAfter(LocalDate.now())) {
                return server.fail("日期不正确");
            }
            if (list.size() > 1 && !day.isAfter(cycle(a, list.size() - 2).ovulation)) {
                return server.fail("不能早于上个周期的排卵日");
            }
            if (list.isEmpty()) {
                a.profile.addProperty("lastmensesdate", day.toString());
            } else {
                Period latest = list.get(list.size() - 1);
                latest.start = day;
                latest.ovulation = null;
                a.profile.addProperty("lastmensesdate", day.toString());
            }
            periods(a);
            return server.ok(null);
        });
    }

    /** Sets the user's days of bleeding or cycle length; the latest cycle follows them. */
    private JsonObject setProfileDays(StubServer.Account a, String key, String value) {
        int days;
        try {
            days = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return server.fail("天数不正确");
        }
        if (days < 1 || "minmenseduration".equals(key) && days < 14) {
            return server.fail("天数不正确");
        }
        a.profile.addProperty(key, days);
        List<Period> list = periods(a);
        if (!list.isEmpty()) {
            Period latest = list.get(list.size() - 1);
            if ("mensesduration".equals(key)) {
                latest.duration = null;
            } else {
                latest.ovulation = null;
            }
            periods(a);
        }
        return server.ok(null);
    }

    /** Newest period first; newest is 1 for the latest. */
    private JsonObject history(StubServer.Req r) {
        return withUser(r, a -> {
            List<Period> list = periods(a);
            JsonArray out = new JsonArray();
            for (int i = list.size() - 1; i >= 0; i--) {
                JsonObject o = new JsonObject();
                o.addProperty("id", list.get(i).id);
                o.addProperty("startdate", list.get(i).start.toString());
                o.addProperty("duration", bleeding(a, list.get(i)));
                o.addProperty("newest", i == list.size() - 1 ? 1 : 0);
                out.add(o);
            }
            return server.ok(out);
        });
    }

    private int indexOf(List<Period> list, String id) {
        for (int i = 0; i < list.size(); i++) {
            if (String.valueOf(list.get(i).id).equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** The days a past period's start may move between: after the previous bleeding, before the next period. */
    private JsonObject historyRange(StubServer.Req r) {
        return withUser(r, a -> {
            List<Period> list = periods(a);
            int i = indexOf(list, r.param("id"));
            if (i < 0) {
                return server.fail("该记录不存在");
            }
            JsonObject o = new JsonObject();
            o.addProperty("minDate", i == 0 ? null : cycle(a, i - 1).end.plusDays(1).toString());
            o.addProperty("maxDate", i + 1 < list.size() ? list.get(i + 1).start.minusDays(1).toString() : null);
            o.addProperty("selectDate", list.get(i).start.toString());
            return server.ok(o);
        });
    }

    private JsonObject updateHistory(StubServer.Req r) {
        return withUser(r, a -> {
            List<Period> list = periods(a);
            int i = indexOf(list, r.param("id"));
            LocalDate day = date(r.param("yjstartDate"));
            int days;
            try {
                days = Integer.parseInt(r.param("mensesduration"));
            } catch (NumberFormatException e) {
                return server.fail("天数不正确");
            }
            if (i < 0 || day == null) {
                return server.fail("该记录不存在");
            }
            if (i > 0 && !day.isAfter(cycle(a, i - 1).end) || i + 1 < list.size() && !day.isBefore(list.get(i + 1).start)) {
                return server.fail("日期与其他周期重叠");
            }
            Period p = list.get(i);
            p.start = day;
            p.duration = days;
            if (i == list.size() - 1) {
                a.profile.addProperty("lastmensesdate", day.toString());
            }
            periods(a);
            return server.ok(null);
        });
    }

    /** "月经来了" today: a new period starts today. */
    private JsonObject mensesStart(StubServer.Req r) {
        return withUser(r, a -> {
            List<Period> list = periods(a);
            LocalDate today = LocalDate.now();
            if (!list.isEmpty() && list.get(list.size() - 1).start.equals(today)) {
                return server.ok(null);
            }
            a.profile.addProperty("lastmensesdate", today.toString());
            periods(a);
            return server.ok(null);
        });
    }

    /** "月经走了" today: the latest period's bleeding ends today. */
    private JsonObject mensesEnd(StubServer.Req r) {
        return withUser(r, a -> {
            List<Period> list = periods(a);
            LocalDate today = LocalDate.now();
            if (list.isEmpty() || today.isBefore(list.get(list.size() - 1).start)) {
                return server.fail("还没有记录月经开始");
            }
            Period latest = list.get(list.size() - 1);
            latest.duration = (int) ChronoUnit.DAYS.between(latest.start, today) + 1;
            periods(a);
            a.profile.addProperty("mensesstate", "isComing");
            return server.ok(null);
        });
    }

    private static String string(StubServer.Account a, String key) {
        JsonElement e = a.profile.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int number(StubServer.Account a, String key, int otherwise) {
        String s = string(a, key);
        return s == null || s.isEmpty() ? otherwise : Integer.parseInt(s);
    }

    private static LocalDate date(String s) {
        if (s == null || s.length() < 10) {
            return null;
        }
        try {
            return LocalDate.parse(s.substring(0, 10));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static String full(LocalDate d) {
        return d + " 00:00:00";
    }
}
