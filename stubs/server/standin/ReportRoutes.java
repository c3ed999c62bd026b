// Stand-in helpdesk server (the real one can't be had): the home tab's figures, console shortcuts and reports, computed from the store.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReportRoutes implements StandInServer.Routes {
    /** Response and solve time buckets of tickets: the key and its upper bound in minutes (the last has none). */
    private static final String[] TICKET_KEYS = {"1M", "3M", "5M", "10M", "30M", "1H", "4H", "8H", "24H", "48H", "72H", "72H+"};
    private static final long[] TICKET_BOUNDS = {1, 3, 5, 10, 30, 60, 240, 480, 1440, 2880, 4320};
    /** Chat response buckets in seconds, chat solve buckets in minutes. */
    private static final String[] CHAT_RESPONSE_KEYS = {"<15s", "15s-30s", "30s-45s", "45s-1m", ">1m"};
    private static final long[] CHAT_RESPONSE_BOUNDS = {15, 30, 45, 60};
    private static final String[] CHAT_SOLVED_KEYS = {"<5m", "5m-10m", "10m-30m", "30m-1h", ">1h"};
    private static final long[] CHAT_SOLVED_BOUNDS = {5, 10, 30, 60};
    /** The plan that the reports hold every ticket to: respond within 30, solve within 480 minutes. */
    private static final long PLAN_RESPONSE = 30;
    private static final long PLAN_SOLVED = 480;
    /** The ticket statuses and the names that logs may give them. */
    private static final String[] STATUS_NAMES = {"new", "新建", "open", "处理中", "assigned", "已指派", "pending", "暂停",
            "solved", "已解决", "closed", "已关闭", "suspended", "已隔离"};
    private static final String[] REPORT_TYPES = {"ticket", "chat", "customer", "engineer"};

    private Store mStore;
    private String mStart;
    private String mEnd;
    private Integer mDesk;

    @Override
    public Object handle(Req r, StandInServer s) {
        mStore = s.store;
        if (r.is("GET", "/api/ticket_state_pie_chart.json")) {
            return pie();
        }
        if (r.is("GET", "/api/v1/console_shortcuts.json")) {
            return StandInServer.page(r, "shortcuts", shortcuts(r.userId));
        }
        if (r.is("POST", "/api2/OpenReportFilterCondirionApi.list")) {
            return filters(r.str("reportType"));
        }
        if (!r.method.equals("POST") || !r.path.matches("/api2/Open(Report|TicketReport|ChatReport|Performance)Api\\..+")) {
            return null;
        }
        mStart = r.str("startDate");
        mEnd = r.str("endDate");
        mDesk = null;
        if (r.obj().has("types")) {
            for (JsonElement t : r.obj().getAsJsonArray("types")) {
                if (t.getAsString().startsWith("_t=")) {
                    mDesk = Integer.valueOf(t.getAsString().substring(3));
                }
            }
        }
        List<JsonObject> tickets = ranged(tickets(), "createdAt");
        List<JsonObject> chats = ranged(rows("chats"), "createdAt");
        switch (r.path.substring(r.path.lastIndexOf('/') + 1)) {
            case "OpenReportApi.countTicketNumber":
                return ticketNumbers();
            case "OpenReportApi.countTicketQualityForApp":
                return ticketQuality(tickets);
            case "OpenReportApi.countTicketType":
                return ticketTypes(tickets);
            case "OpenTicketReportApi.priorityStatistics":
                return priorities(tickets);
            case "OpenReportApi.countTicketRequestTimeDistribution":
                return hours(tickets, false);
            case "OpenTicketReportApi.serviceCatalogStatistics":
                return catalogs(tickets, "ticketCount");
            case "OpenTicketReportApi.slaStatistics":
                return sla(tickets);
            case "OpenReportApi.countTicketVia":
                return via(tickets, "countTicket", "countRequester");
            case "OpenReportApi.countTicketSlaResponseDistribution":
                return ticketTimes(tickets, true);
            case "OpenReportApi.countTicketSlaSolvedDistribution":
                return ticketTimes(tickets, false);
            case "OpenReportApi.countTicketByUserGroupForApp":
                return requesters(true);
            case "OpenReportApi.countTicketByRequesterForApp":
                return requesters(false);
            case "OpenReportApi.countIncreasingTendency":
                return tendency();
            case "OpenReportApi.countTicketByEvaluateForApp":
                return satisfaction(tickets);
            case "OpenChatReportApi.chatCountReport":
                return chatNumbers();
            case "OpenReportApi.countChatQualityForApp":
                return chatQuality(chats);
            case "OpenReportApi.countChatResponseDistribution":
                return chatTimes(chats, true);
            case "OpenReportApi.countChatSlaSolvedDistribution":
                return chatTimes(chats, false);
            case "OpenReportApi.countChatVia":
                return via(chats, "countChat", "countUser");
            case "OpenReportApi.countChatRequestTimeDistribution":
                return hours(chats, true);
            case "OpenChatReportApi.serviceCatalogStatistics":
                return catalogs(chats, "chatCount");
            case "OpenPerformanceApi.listServiceDeskPerformanceStatistics":
                return responses(null);
            case "OpenPerformanceApi.listEngineerResponsePerformanceStatistics":
                return responses(r.userId);
            case "OpenPerformanceApi.listEngineerProcessPerformanceStatistics":
                return process(r.userId);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- home

    private JsonObject pie() {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"news", "open", "pending", "solved", "closed", "suspended", "deleted"}) {
            o.addProperty(k, 0);
        }
        for (JsonObject t : rows("tickets")) {
            String status = bool(t, "deleted") ? "deleted" : "new".equals(str(t, "status")) ? "news"
                    : "assigned".equals(str(t, "status")) ? "open" : str(t, "status");
            if (o.has(status)) {
                o.addProperty(status, o.get(status).getAsInt() + 1);
            }
        }
        return o;
    }

    /** The shortcuts of the console: each ticket view, the client, engineer and desk lists, community, chats; with their counts. */
    private List<JsonObject> shortcuts(Integer userId) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject me = mStore.engineerOfUser(userId);
        for (JsonObject v : mStore.all("views")) {
            JsonObject s = shortcut(out, "ticket", "view", str(v, "title"), 0);
            int n = 0;
            for (JsonObject t : mStore.all("tickets")) {
                String status = bool(t, "deleted") ? "deleted" : str(t, "status");
                if (("," + str(v, "statuses") + ",").contains("," + status + ",")
                        && (!"mine".equals(str(v, "type")) || id(t.get("engineer")) == id(me))) {
                    n++;
                }
            }
            s.addProperty("count", String.valueOf(n));
            JsonObject view = new JsonObject();
            view.add("id", v.get("id"));
            view.add("title", v.get("title"));
            view.addProperty("isSystemDefault", true);
            s.add("view", view);
        }
        int all = 0, blacklisted = 0, fresh = 0;
        for (JsonObject u : customers()) {
            all++;
            blacklisted += u.has("valid") && !u.get("valid").isJsonNull() && !u.get("valid").getAsBoolean() ? 1 : 0;
            fresh += daysAgo(str(u, "createdAt")) < 30 ? 1 : 0;
        }
        shortcut(out, "user", "user_all", "所有客户", all);
        shortcut(out, "user", "user_new", "新增客户", fresh);
        shortcut(out, "user", "user_blacklist", "黑名单", blacklisted);
        shortcut(out, "user", "user_group", "客户组", mStore.table("user_groups").size());
        shortcut(out, "user", "engineer", "客服", mStore.table("engineers").size());
        shortcut(out, "user", "service_desk", "客服组", mStore.table("service_desks").size());
        int dynamics = 0;
        for (JsonObject log : mStore.all("question_dynamic_logs")) {
            dynamics += log.has("user") && id(log.get("user")) == (userId == null ? -1 : userId) ? 1 : 0;
        }
        shortcut(out, "community", "community", "社区动态", dynamics);
        int waiting = 0, closed = 0;
        for (JsonObject c : mStore.all("chats")) {
            waiting += "waiting".equals(str(c, "status")) ? 1 : 0;
            closed += "closed".equals(str(c, "status")) ? 1 : 0;
        }
        shortcut(out, "chat", "chat_waiting", "待接入的会话", waiting);
        shortcut(out, "chat", "chat_closed", "已结束的会话", closed);
        shortcut(out, "dashboard", "dashboard", "仪表盘", 0);
        return out;
    }

    private static JsonObject shortcut(List<JsonObject> out, String type, String typeKey, String name, int count) {
        JsonObject s = new JsonObject();
        s.addProperty("id", out.size() + 1);
        s.addProperty("type", type);
        s.addProperty("typeKey", typeKey);
        s.addProperty("name", name);
        s.addProperty("count", String.valueOf(count));
        s.addProperty("orderKey", out.size() + 1);
        out.add(s);
        return s;
    }

    /** The filter conditions of a report type: all of the helpdesk, then one per service desk (types "_t=id"). */
    private JsonArray filters(String reportType) {
        JsonArray a = new JsonArray();
        if (!java.util.Arrays.asList(REPORT_TYPES).contains(reportType)) {
            return a;
        }
        a.add(filter(0, "全部", "[]"));
        for (JsonObject d : mStore.all("service_desks")) {
            a.add(filter(d.get("id").getAsInt(), str(d, "name"), "[\"_t=" + d.get("id").getAsInt() + "\"]"));
        }
        a.get(0).getAsJsonObject().addProperty("isDefault", true);
        return a;
    }

    private static JsonObject filter(int id, String title, String types) {
        JsonObject f = new JsonObject();
        f.addProperty("id", id);
        f.addProperty("title", title);
        f.addProperty("filter", "");
        f.addProperty("types", types);
        f.addProperty("isDefault", false);
        f.addProperty("selected", false);
        return f;
    }

    // ---------------------------------------------------------------- tickets

    private JsonArray ticketNumbers() {
        JsonArray a = new JsonArray();
        for (String day : days()) {
            int created = 0, solved = 0, deleted = 0;
            for (JsonObject t : tickets()) {
                created += day.equals(day(str(t, "createdAt"))) ? 1 : 0;
                solved += day.equals(day(solvedAt(t))) ? 1 : 0;
                deleted += bool(t, "deleted") && day.equals(day(str(t, "updatedAt"))) ? 1 : 0;
            }
            JsonObject o = new JsonObject();
            o.addProperty("name", day);
            o.addProperty("newTicketCount", created);
            o.addProperty("solvedTicketCount", solved);
            o.addProperty("deletedTicketCount", deleted);
            a.add(o);
        }
        return a;
    }

    private JsonObject ticketQuality(List<JsonObject> tickets) {
        int solved = 0, once = 0, qualified = 0;
        for (JsonObject t : tickets) {
            String at = solvedAt(t);
            if (at != null) {
                solved++;
                once += statusChanges(t, "solved") == 1 ? 1 : 0;
            }
            long response = minutes(str(t, "createdAt"), responseAt(t));
            long solve = minutes(str(t, "createdAt"), at);
            qualified += response >= 0 && response <= PLAN_RESPONSE && solve >= 0 && solve <= PLAN_SOLVED ? 1 : 0;
        }
        JsonObject o = evaluations(tickets, solved);
        o.addProperty("solvedRate", pct(solved, tickets.size()));
        o.addProperty("onceSolvedRate", pct(once, tickets.size()));
        o.addProperty("qualifiedRate", pct(qualified, tickets.size()));
        return o;
    }

    private JsonArray ticketTypes(List<JsonObject> tickets) {
        JsonArray a = new JsonArray();
        for (JsonObject type : mStore.all("ticket_types")) {
            int n = 0;
            for (JsonObject t : tickets) {
                n += id(t.get("ticketType")) == type.get("id").getAsInt() ? 1 : 0;
            }
            JsonObject o = new JsonObject();
            o.add("id", type.get("id"));
            o.add("name", type.get("name"));
            o.addProperty("value", n);
            a.add(o);
        }
        return a;
    }

    private JsonArray priorities(List<JsonObject> tickets) {
        Map<String, Integer> counts = count(tickets, new Key() {
            @Override
            public String of(JsonObject t) {
                return str(t, "priority");
            }
        });
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("priority", e.getKey());
            o.addProperty("ticketCount", String.valueOf(e.getValue()));
            o.addProperty("rate", Math.round(e.getValue() * 10000.0 / tickets.size()) / 100.0);
            a.add(o);
        }
        return a;
    }

    private JsonArray sla(List<JsonObject> tickets) {
        int respond = 0, solved = 0, both = 0;
        for (JsonObject t : tickets) {
            long r = minutes(str(t, "createdAt"), responseAt(t));
            long s = minutes(str(t, "createdAt"), solvedAt(t));
            respond += r >= 0 && r <= PLAN_RESPONSE ? 1 : 0;
            solved += s >= 0 && s <= PLAN_SOLVED ? 1 : 0;
            both += r >= 0 && r <= PLAN_RESPONSE && s >= 0 && s <= PLAN_SOLVED ? 1 : 0;
        }
        int n = tickets.size();
        JsonObject o = new JsonObject();
        o.addProperty("slaName", "默认SLA");
        o.addProperty("ticketCount", n);
        o.addProperty("qualifiedCount", both);
        o.addProperty("qualifiedRate", Float.parseFloat(pct(both, n)));
        o.addProperty("respondQualifiedCount", respond);
        o.addProperty("respondNotQualifiedCount", n - respond);
        o.addProperty("respondQualifiedRate", Float.parseFloat(pct(respond, n)));
        o.addProperty("solvedQualifiedCount", solved);
        o.addProperty("solvedNotQualifiedCount", n - solved);
        o.addProperty("solvedQualifiedRate", Float.parseFloat(pct(solved, n)));
        JsonArray a = new JsonArray();
        if (n > 0) {
            a.add(o);
        }
        return a;
    }

    private JsonObject ticketTimes(List<JsonObject> tickets, boolean response) {
        List<Long> values = new ArrayList<>();
        for (JsonObject t : tickets) {
            values.add(minutes(str(t, "createdAt"), response ? responseAt(t) : solvedAt(t)));
        }
        return buckets(values, TICKET_KEYS, TICKET_BOUNDS);
    }

    /** Customers (those in a client group, for the group report): their counts, tickets and evaluations. */
    private JsonObject requesters(boolean grouped) {
        Set<Integer> users = new HashSet<>();
        int added = 0;
        for (JsonObject u : customers()) {
            if (!grouped || u.has("userGroup") && u.get("userGroup").isJsonObject()) {
                users.add(u.get("id").getAsInt());
                added += in(str(u, "createdAt")) ? 1 : 0;
            }
        }
        List<JsonObject> theirs = new ArrayList<>();
        int addTicket = 0;
        for (JsonObject t : tickets()) {
            if (users.contains(id(t.get("requester")))) {
                theirs.add(t);
                addTicket += in(str(t, "createdAt")) ? 1 : 0;
            }
        }
        JsonObject o = evaluations(theirs, 0);
        o.addProperty("countUser", users.size());
        o.addProperty("addUser", added);
        o.addProperty("countTicket", theirs.size());
        o.addProperty("addTicket", addTicket);
        o.addProperty("avgLoyalty", average(theirs, "loyalty"));
        o.addProperty("avgRecommend", average(theirs, "recommend"));
        return o;
    }

    /** Per day: new customers, new client groups, new tickets, evaluations and their summed scores. */
    private JsonObject tendency() {
        JsonObject o = new JsonObject();
        o.add("userList", perDay(customers(), null));
        o.add("userGroupList", perDay(rows("user_groups"), null));
        o.add("ticketList", perDay(tickets(), null));
        List<JsonObject> evaluated = new ArrayList<>();
        for (JsonObject t : tickets()) {
            if (evaluation(t) != null) {
                evaluated.add(t);
            }
        }
        o.add("evaluateList", perDay(evaluated, null));
        o.add("scoreList", perDay(evaluated, "score"));
        return o;
    }

    private JsonObject satisfaction(List<JsonObject> tickets) {
        int solved = 0;
        for (JsonObject t : tickets) {
            solved += solvedAt(t) != null ? 1 : 0;
        }
        return evaluations(tickets, solved);
    }

    /** avgScore, countEvaluate, suggestionCount and evaluateRate (of the solved count, when given) of the tickets' evaluations. */
    private JsonObject evaluations(List<JsonObject> tickets, int solved) {
        int count = 0, suggestions = 0;
        for (JsonObject t : tickets) {
            JsonObject e = evaluation(t);
            if (e != null) {
                count++;
                suggestions += str(e, "suggestion") != null && !str(e, "suggestion").isEmpty() ? 1 : 0;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("avgScore", average(tickets, "score"));
        o.addProperty("countEvaluate", count);
        o.addProperty("suggestionCount", suggestions);
        o.addProperty("evaluateRate", pct(count, solved));
        return o;
    }

    // ---------------------------------------------------------------- chats

    private JsonArray chatNumbers() {
        JsonArray a = new JsonArray();
        for (String day : days()) {
            int request = 0, response = 0, real = 0, cancel = 0, ticket = 0, remote = 0;
            for (JsonObject c : rows("chats")) {
                if (!day.equals(day(str(c, "createdAt")))) {
                    continue;
                }
                request++;
                response += str(c, "responseAt") != null ? 1 : 0;
                cancel += str(c, "responseAt") == null && "closed".equals(str(c, "status")) ? 1 : 0;
                ticket += c.has("ticket") && c.get("ticket").isJsonObject() ? 1 : 0;
                boolean replied = false, assisted = false;
                for (JsonObject log : mStore.all("chat_logs")) {
                    if (log.get("chatId").getAsInt() == c.get("id").getAsInt() && log.get("userId").getAsInt() != c.get("userId").getAsInt()) {
                        replied |= !"log".equals(str(log, "type"));
                        assisted |= "remote".equals(str(log, "type"));
                    }
                }
                real += replied ? 1 : 0;
                remote += assisted ? 1 : 0;
            }
            JsonObject o = new JsonObject();
            o.addProperty("day", day);
            o.addProperty("requestCount", request);
            o.addProperty("responseCount", response);
            o.addProperty("realResponseCount", real);
            o.addProperty("cancelCount", cancel);
            o.addProperty("ticketCount", ticket);
            o.addProperty("remoteCount", remote);
            a.add(o);
        }
        return a;
    }

    private JsonObject chatQuality(List<JsonObject> chats) {
        int closed = 0, once = 0, qualified = 0;
        for (JsonObject c : chats) {
            boolean isClosed = "closed".equals(str(c, "status"));
            closed += isClosed ? 1 : 0;
            once += isClosed && !(c.has("ticket") && c.get("ticket").isJsonObject()) ? 1 : 0;
            long seconds = seconds(str(c, "createdAt"), str(c, "responseAt"));
            qualified += seconds >= 0 && seconds <= 60 ? 1 : 0;
        }
        JsonObject o = evaluations(chats, closed);
        o.addProperty("solvedRate", pct(closed, chats.size()));
        o.addProperty("onceSolvedRate", pct(once, chats.size()));
        o.addProperty("qualifiedRate", pct(qualified, chats.size()));
        return o;
    }

    private JsonObject chatTimes(List<JsonObject> chats, boolean response) {
        List<Long> values = new ArrayList<>();
        for (JsonObject c : chats) {
            long s = seconds(str(c, "createdAt"), str(c, response ? "responseAt" : "closedAt"));
            values.add(response || s < 0 ? s : s / 60);
        }
        return response ? buckets(values, CHAT_RESPONSE_KEYS, CHAT_RESPONSE_BOUNDS) : buckets(values, CHAT_SOLVED_KEYS, CHAT_SOLVED_BOUNDS);
    }

    // ---------------------------------------------------------------- shared by tickets and chats

    /** Per hour of the day the rows were made; ticket hours are named "0", "01".."09", "10".., chat hours "00".."23". */
    private JsonArray hours(List<JsonObject> rows, final boolean chat) {
        Map<String, Integer> counts = count(rows, new Key() {
            @Override
            public String of(JsonObject o) {
                String hour = str(o, "createdAt").substring(11, 13);
                return !chat && hour.equals("00") ? "0" : hour;
            }
        });
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("name", e.getKey());
            o.addProperty("value", e.getValue());
            a.add(o);
        }
        return a;
    }

    private JsonArray catalogs(List<JsonObject> rows, String countName) {
        Map<String, Integer> counts = count(rows, new Key() {
            @Override
            public String of(JsonObject o) {
                JsonElement c = o.get("serviceCatalog");
                return c != null && c.isJsonObject() ? c.getAsJsonObject().get("id").getAsInt() + "\t" + str(c.getAsJsonObject(), "name") : null;
            }
        });
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("serviceCatalogId", Integer.parseInt(e.getKey().split("\t")[0]));
            o.addProperty("serviceCatalogName", e.getKey().split("\t")[1]);
            o.addProperty(countName, e.getValue());
            a.add(o);
        }
        return a;
    }

    /** Per channel (a ticket's via, a chat's client type): the count, the distinct requesters and the repeat rate. */
    private JsonArray via(List<JsonObject> rows, String countName, String usersName) {
        Map<String, List<JsonObject>> byChannel = new LinkedHashMap<>();
        for (JsonObject o : rows) {
            JsonObject v = o.has("via") && o.get("via").isJsonObject() ? o.getAsJsonObject("via") : null;
            String channel = v != null ? str(v, "channel") + "\t" + str(v, "channelName") : str(o, "clientType") + "\t" + str(o, "clientType");
            if (!byChannel.containsKey(channel)) {
                byChannel.put(channel, new ArrayList<JsonObject>());
            }
            byChannel.get(channel).add(o);
        }
        JsonArray a = new JsonArray();
        for (Map.Entry<String, List<JsonObject>> e : byChannel.entrySet()) {
            Set<Integer> users = new HashSet<>();
            for (JsonObject o : e.getValue()) {
                users.add(o.has("userId") ? o.get("userId").getAsInt() : id(o.get("requester")));
            }
            JsonObject o = new JsonObject();
            o.addProperty("channel", e.getKey().split("\t")[0]);
            o.addProperty("channel_name", e.getKey().split("\t")[1]);
            o.addProperty("created_at", mStart);
            o.addProperty(countName, e.getValue().size());
            o.addProperty(usersName, users.size());
            o.addProperty("viaRepetitionRate", pct(e.getValue().size() - users.size(), e.getValue().size()));
            a.add(o);
        }
        return a;
    }

    // ---------------------------------------------------------------- engineers

    /**
     * Per day: the average minutes from a ticket's creation to its first status change that day, and the tickets taken up
     * from the new pool that day; by the engineer of the user when one is given, else by anyone (the desk's).
     */
    private JsonArray responses(Integer userId) {
        JsonArray a = new JsonArray();
        for (String day : days()) {
            long total = 0;
            int responded = 0, grabs = 0;
            for (JsonObject t : tickets()) {
                JsonObject first = firstChange(t);
                if (first != null && day.equals(day(str(first, "createdAt"))) && (userId == null || id(first.get("user")) == userId)) {
                    total += minutes(str(t, "createdAt"), str(first, "createdAt"));
                    responded++;
                }
                for (JsonObject log : logs(t)) {
                    if (day.equals(day(str(log, "createdAt"))) && (userId == null || id(log.get("user")) == userId)
                            && changes(log, "new", null)) {
                        grabs++;
                    }
                }
            }
            if (responded + grabs > 0) {
                JsonObject o = new JsonObject();
                o.addProperty("days", day);
                o.addProperty("averageResponseMinutes", responded == 0 ? 0 : total / responded);
                o.addProperty("grabCount", grabs);
                a.add(o);
            }
        }
        return a;
    }

    /** Per day: the minutes from creation to solution of the engineer's tickets solved that day. */
    private JsonArray process(Integer userId) {
        int me = id(mStore.engineerOfUser(userId));
        JsonArray a = new JsonArray();
        for (String day : days()) {
            long total = 0;
            boolean any = false;
            for (JsonObject t : tickets()) {
                if (id(t.get("engineer")) == me && day.equals(day(solvedAt(t)))) {
                    total += minutes(str(t, "createdAt"), solvedAt(t));
                    any = true;
                }
            }
            if (any) {
                JsonObject o = new JsonObject();
                o.addProperty("days", day);
                o.addProperty("totalWorkingMinutes", total);
                a.add(o);
            }
        }
        return a;
    }

    // ---------------------------------------------------------------- helpers

    private interface Key {
        String of(JsonObject o);
    }

    private static Map<String, Integer> count(List<JsonObject> rows, Key key) {
        Map<String, Integer> counts = new java.util.TreeMap<>();
        for (JsonObject o : rows) {
            String k = key.of(o);
            if (k != null) {
                counts.put(k, counts.containsKey(k) ? counts.get(k) + 1 : 1);
            }
        }
        return counts;
    }

    /** Rows of the table within the chosen service desk (all when none is chosen). */
    private List<JsonObject> rows(String table) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : mStore.all(table)) {
            if (mDesk == null || id(o.get("serviceDesk")) == mDesk) {
                out.add(o);
            }
        }
        return out;
    }

    private List<JsonObject> tickets() {
        return rows("tickets");
    }

    private List<JsonObject> ranged(List<JsonObject> rows, String field) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows) {
            if (in(str(o, field)) && !bool(o, "deleted")) {
                out.add(o);
            }
        }
        return out;
    }

    private List<JsonObject> customers() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : mStore.all("users")) {
            if (mStore.engineerOfUser(u.get("id").getAsInt()) == null) {
                out.add(u);
            }
        }
        return out;
    }

    /** Per day of the range: the count of the rows made that day, or the sum of their evaluation's field. */
    private JsonArray perDay(List<JsonObject> rows, String evaluationField) {
        JsonArray a = new JsonArray();
        for (String day : days()) {
            int n = 0;
            for (JsonObject o : rows) {
                if (day.equals(day(str(o, evaluationField == null ? "createdAt" : "updatedAt")))) {
                    n += evaluationField == null ? 1 : (int) Double.parseDouble(str(evaluation(o), evaluationField));
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("name", day);
            o.addProperty("value", n);
            a.add(o);
        }
        return a;
    }

    private List<String> days() {
        List<String> out = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(mStart));
            for (int i = 0; i < 3660 && f.format(c.getTime()).compareTo(mEnd) <= 0; i++) {
                out.add(f.format(c.getTime()));
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
        return out;
    }

    private boolean in(String at) {
        return at != null && day(at).compareTo(mStart) >= 0 && day(at).compareTo(mEnd) <= 0;
    }

    private static String day(String at) {
        return at == null ? null : at.substring(0, 10);
    }

    /** The ticket's logs, oldest first (the first is its creation). */
    private List<JsonObject> logs(JsonObject t) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject log : mStore.all("ticket_logs")) {
            if (log.get("ticketId").getAsInt() == t.get("id").getAsInt()) {
                out.add(log);
            }
        }
        return out;
    }

    /** True when the log changes the status (from and to, when given); the log names statuses by key or by display name. */
    private static boolean changes(JsonObject log, String from, String to) {
        if (log.has("operations") && log.get("operations").isJsonArray()) {
            for (JsonElement e : log.getAsJsonArray("operations")) {
                JsonObject op = e.getAsJsonObject();
                if (String.valueOf(str(op, "type")).toLowerCase().contains("status")
                        && (from == null || from.equals(status(str(op, "from")))) && (to == null || to.equals(status(str(op, "to"))))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String status(String name) {
        int i = java.util.Arrays.asList(STATUS_NAMES).indexOf(name);
        return i % 2 == 1 ? STATUS_NAMES[i - 1] : name;
    }

    private int statusChanges(JsonObject t, String to) {
        int n = 0;
        for (JsonObject log : logs(t)) {
            n += changes(log, null, to) ? 1 : 0;
        }
        return n;
    }

    /** When the ticket was first taken up: the metric's time, else the time of its first status change. */
    private String responseAt(JsonObject t) {
        String at = metric(t, "responseAt");
        JsonObject log = firstChange(t);
        return at != null || log == null ? at : str(log, "createdAt");
    }

    private JsonObject firstChange(JsonObject t) {
        for (JsonObject log : logs(t)) {
            if (changes(log, null, null)) {
                return log;
            }
        }
        return null;
    }

    /** When the (solved or closed) ticket was last solved: the metric's time, else the log that set it solved. */
    private String solvedAt(JsonObject t) {
        if (bool(t, "deleted") || !"solved".equals(str(t, "status")) && !"closed".equals(str(t, "status"))) {
            return null;
        }
        String at = metric(t, "solvedAt");
        if (at != null) {
            return at;
        }
        for (JsonObject log : logs(t)) {
            at = changes(log, null, "solved") ? str(log, "createdAt") : at;
        }
        return at == null ? str(t, "updatedAt") : at;
    }

    private static String metric(JsonObject t, String field) {
        return t.has("ticketMetric") && t.get("ticketMetric").isJsonObject() ? str(t.getAsJsonObject("ticketMetric"), field) : null;
    }

    private static JsonObject evaluation(JsonObject o) {
        for (String k : new String[]{"ticketEvaluate", "evaluate"}) {
            if (o.has(k) && o.get(k).isJsonObject() && str(o.getAsJsonObject(k), "score") != null) {
                return o.getAsJsonObject(k);
            }
        }
        return null;
    }

    /** The average of the numeric evaluation field over the rows evaluated, as "0.00". */
    private static String average(List<JsonObject> rows, String field) {
        double sum = 0;
        int n = 0;
        for (JsonObject o : rows) {
            JsonObject e = evaluation(o);
            if (e != null && str(e, field) != null && !str(e, field).isEmpty()) {
                sum += Double.parseDouble(str(e, field));
                n++;
            }
        }
        return String.format(java.util.Locale.ROOT, "%.2f", n == 0 ? 0 : sum / n);
    }

    private static JsonObject buckets(List<Long> values, String[] keys, long[] bounds) {
        int[] counts = new int[keys.length];
        for (long v : values) {
            if (v >= 0) {
                int i = 0;
                while (i < bounds.length && v >= bounds[i]) {
                    i++;
                }
                counts[i]++;
            }
        }
        JsonObject o = new JsonObject();
        for (int i = 0; i < keys.length; i++) {
            o.addProperty(keys[i], counts[i]);
        }
        return o;
    }

    private static String pct(int part, int whole) {
        return String.format(java.util.Locale.ROOT, "%.2f", whole == 0 ? 0 : part * 100.0 / whole);
    }

    private static long minutes(String from, String to) {
        long s = seconds(from, to);
        return s < 0 ? -1 : s / 60;
    }

    /** Seconds between two stamps, or -1 when either is missing. */
    private static long seconds(String from, String to) {
        if (from == null || to == null) {
            return -1;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return Math.max(0, (f.parse(to).getTime() - f.parse(from).getTime()) / 1000);
        } catch (ParseException e) {
            return -1;
        }
    }

    private static long daysAgo(String at) {
        long s = seconds(at, Store.now());
        return s < 0 ? Long.MAX_VALUE : s / 86400;
    }

    private static int id(JsonElement o) {
        return o != null && o.isJsonObject() && o.getAsJsonObject().has("id") ? o.getAsJsonObject().get("id").getAsInt() : -1;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() && o.get(name).getAsBoolean();
    }
}
