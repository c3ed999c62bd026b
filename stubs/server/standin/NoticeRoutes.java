// Stand-in helpdesk server (the real one can't be had): messages (notify logs), articles and announcements, community dynamics.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoticeRoutes implements StandInServer.Routes {
    private boolean mSeeded;

    /**
     * Logs a notification for the user, as the server does when something happens to an engineer (a ticket
     * assigned to them, a comment on their article...): type is what it opens ("ticket", "comment_article"...),
     * message the content the app shows (its own type, e.g. "assign_ticket", with userName, ticketNo, subject...).
     */
    public static JsonObject notifyUser(Store store, int userId, String type, int targetId, JsonObject message) {
        JsonObject log = new JsonObject();
        log.addProperty("userId", userId);
        log.addProperty("type", type);
        log.addProperty("targetId", targetId);
        log.addProperty("message", message.toString());
        log.addProperty("isRead", false);
        return store.insert("notify_logs", log);
    }

    @Override
    public Object handle(Req r, StandInServer s) {
        Store store = s.store;
        seed(store);
        if (r.is("POST", "/api2/OpenNotifyLogApi.listForAppByUserId")) {
            // The user's logs newer than the newest one the app holds, newest first.
            int maxId = r.obj().has("maxId") ? r.obj().get("maxId").getAsInt() : 0;
            List<JsonObject> logs = new ArrayList<>();
            for (JsonObject log : store.all("notify_logs")) {
                if (log.get("userId").getAsInt() == r.userId && log.get("id").getAsInt() > maxId) {
                    logs.add(0, log);
                }
            }
            return StandInServer.list(r, logs);
        }
        if (r.is("DELETE", "/api/notify_log/*.json")) {
            JsonObject log = store.get("notify_logs", r.intArg(0));
            if (log == null || log.get("userId").getAsInt() != r.userId) {
                return StandInServer.error("not_found", "通知不存在");
            }
            store.table("notify_logs").remove(r.intArg(0));
            return new JsonObject();
        }
        if (r.is("GET", "/api/v1/articles/multi_condition.json")) {
            JsonArray types = r.query("topicType") == null ? null : JsonParser.parseString(r.query("topicType")).getAsJsonArray();
            String access = r.query("access");
            String key = r.query("searchKey");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject a : store.all("articles")) {
                if ((types == null || types.contains(a.getAsJsonObject("topic").get("type")))
                        && (access == null || access.equals(a.get("access").getAsString()))
                        && (key == null || a.get("title").getAsString().contains(key)
                        || a.get("summary").getAsString().contains(key))) {
                    found.add(a);
                }
            }
            Collections.reverse(found);
            if (r.queryInt("_count", 20) == 0) {
                // A count of 0 asks for every match at once.
                JsonObject o = new JsonObject();
                o.addProperty("_total", found.size());
                o.add("questions", StandInServer.GSON.toJsonTree(found));
                return o;
            }
            return StandInServer.page(r, "questions", found);
        }
        if (r.is("GET", "/api/v1/articles/*.json")) {
            JsonObject a = store.get("articles", r.intArg(0));
            return a == null ? StandInServer.error("not_found", "文章不存在") : a;
        }
        if (r.is("GET", "/api/v1/question_dynamic_log.json")) {
            // The user's question activity between createdAtBegin and createdAtEnd, newest first.
            List<JsonObject> logs = new ArrayList<>();
            for (JsonObject log : store.all("question_dynamic_logs")) {
                String at = log.get("createdAt").getAsString();
                if (String.valueOf(log.getAsJsonObject("user").get("id").getAsInt()).equals(r.query("userId"))
                        && at.compareTo(r.query("createdAtBegin")) >= 0 && at.compareTo(r.query("createdAtEnd")) <= 0) {
                    logs.add(0, log);
                }
            }
            return StandInServer.page(r, "questionDynamicLogs", logs);
        }
        return null;
    }

    /** A new helpdesk's help centre: nothing in the app writes articles, so a few announcements and help articles are its data. */
    private void seed(Store store) {
        if (mSeeded) {
            return;
        }
        mSeeded = true;
        article(store, "announcement", "系统维护通知", "本周六 22:00 至 24:00 系统维护，期间暂停服务。");
        article(store, "announcement", "新版移动端上线", "移动端新增全局搜索与通知中心。");
        article(store, "announcement", "节假日服务安排", "节假日期间服务台值班时间为 9:00 至 18:00。");
        article(store, "articles", "如何重置密码", "在登录页点击忘记密码，按提示操作。");
        article(store, "questions", "工单如何转交", "在工单详情中选择转交并指定客服。");
    }

    private static void article(Store store, String topicType, String title, String summary) {
        JsonObject topic = new JsonObject();
        topic.addProperty("type", topicType);
        JsonObject author = new JsonObject();
        JsonObject user = store.get("users", 1);
        author.add("id", user.get("id"));
        author.add("name", user.get("name"));
        JsonObject a = new JsonObject();
        a.addProperty("title", title);
        a.addProperty("summary", summary);
        a.add("topic", topic);
        a.add("author", author);
        a.addProperty("access", "all_user");
        a.add("tags", new JsonArray());
        a.addProperty("deleted", false);
        store.insert("articles", a);
    }
}
