// Stand-in helpdesk server (the real one can't be had): chats, their messages and participants, seats, and the customer's side of a chat.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Answers helpdesk chat requests from an in-memory JSON store: handle matches each request's
 * method and path, reads and changes rows in tables such as chats, chat_participants, chat_logs,
 * chat_notifications and tickets, and returns a JSON reply, an error object, or null when no route
 * matches. openChat and customerSays act for the customer while holding the store's lock, and
 * openChat also schedules a timer that adds warning notifications if the chat is still waiting
 * when it fires. take opens a waiting chat and removes its warnings, and handOver turns any
 * current handler into a partner before making the new user the handler. Changes are published
 * through cometd on the provider's channel and on each chat's own channel beneath it.
 */
public class ChatRoutes implements StandInServer.Routes {

    @Override
    public Object handle(Req r, StandInServer s) {
        Store store = s.store;
        Integer me = r.userId;
        if (r.is("POST", "/api2/OpenWebChatApi.participatedChats")) {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject c : chats(store, "open")) {
                if (participant(store, c, me) != null) {
                    mine.add(view(store, c, me));
                }
            }
            return StandInServer.list(r, mine);
        }
        if (r.is("POST", "/api2/ChatLogApi.countNewMessage")) {
            JsonArray counts = new JsonArray();
            for (JsonElement e : r.obj().getAsJsonArray("chats")) {
                String uid = e.getAsJsonObject().get("chat_uid").getAsString();
                String time = str(e.getAsJsonObject(), "time");
                int n = 0;
                for (JsonObject c : store.all("chats")) {
                    if (uid.equals(str(c, "uid"))) {
                        for (JsonObject log : logs(store, c.get("id").getAsInt(), 0)) {
                            if (log.get("userId").getAsInt() != me && !"log".equals(str(log, "type"))
                                    && str(log, "createdAt").compareTo(time == null ? "" : time) > 0) {
                                n++;
                            }
                        }
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("chat_uid", uid);
                o.addProperty("_count", n);
                counts.add(o);
            }
            return counts;
        }
        if (r.is("GET", "/api/v1/get_chat_from_pre_chatlist.json") || r.is("GET", "/api/v1/chats/waiting_chat.json")) {
            return StandInServer.page(r, "chats", chats(store, "waiting"));
        }
        if (r.is("GET", "/api/v1/chats/customer/*.json")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : store.all("chats")) {
                if (c.get("userId").getAsInt() == r.intArg(0)) {
                    list.add(c);
                }
            }
            return StandInServer.page(r, "chats", list);
        }
        if (r.is("GET", "/api/v1/chats/other_people.json")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : chats(store, "open")) {
                if (c.get("engineerUserId").getAsInt() != me) {
                    list.add(c);
                }
            }
            return StandInServer.page(r, "chats", list);
        }
        if (r.is("GET", "/api/v1/chats/notification.json")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject n : store.all("chat_notifications")) {
                if (n.get("userId").getAsInt() == me) {
                    list.add(n);
                }
            }
            return StandInServer.page(r, "notifications", list);
        }
        if (r.is("POST", "/api2/OpenWebChatApi.getChatById")) {
            JsonObject c = store.get("chats", r.obj().get("id").getAsInt());
            return c == null ? StandInServer.error("not_found", "会话不存在") : view(store, c, me);
        }
        if (r.is("GET", "/api/v1/chats/*/accept.json") || r.is("PUT", "/api/v1/chats/*/assign_chat.json")) {
            JsonObject c = store.get("chats", r.intArg(0));
            if (!"waiting".equals(str(c, "status"))) {
                return StandInServer.error("chat_accepted", "会话已被接入");
            }
            int to = r.obj().has("assignedUserId") ? r.obj().get("assignedUserId").getAsInt() : me;
            take(store, c, to);
            if (to != me) {
                JsonObject p = new JsonObject();
                p.addProperty("type", "pre_chat_assign");
                p.addProperty("chatId", c.get("id").getAsInt());
                s.cometd.publish(providerChannel(store), p);
            }
            return new JsonObject();
        }
        if (r.is("PUT", "/api/v1/chats/*/*.json") && r.arg(1).matches("(accept|reject)_(invite|transfer|warning)")) {
            JsonObject c = store.get("chats", r.intArg(0));
            if (c != null && r.arg(1).equals("accept_warning") && !"waiting".equals(str(c, "status"))) {
                return StandInServer.error("chat_accepted", "会话已被接入");
            }
            JsonObject n = store.table("chat_notifications").remove(r.obj().get("id").getAsInt());
            if (c == null || n == null) {
                return StandInServer.error("not_found", "通知不存在");
            }
            if (r.arg(1).startsWith("reject")) {
                log(store, c, me, "reject_chat_invite", null);
            } else if (r.arg(1).equals("accept_transfer")) {
                handOver(store, c, me);
                log(store, c, me, "join_chat", null);
            } else if (r.arg(1).equals("accept_warning")) {
                take(store, c, me);
            } else if (participant(store, c, me) == null) {
                join(store, c, me, "partner");
                log(store, c, me, "response_chat_invite", null);
            }
            return new JsonObject();
        }
        if (r.is("PUT", "/api/v1/chats/*/force_join_chat.json")) {
            JsonObject c = store.get("chats", r.intArg(0));
            if (participant(store, c, me) == null) {
                join(store, c, me, "partner");
            }
            log(store, c, me, "force_join_chat", null);
            return new JsonObject();
        }
        if (r.is("PUT", "/api/v1/chats/*/*.json") && r.arg(1).matches("force_transfer|invite|transfer")) {
            JsonObject c = store.get("chats", r.intArg(0));
            String op = r.arg(1);
            String operator = store.engineerOfUser(me).getAsJsonObject("user").get("name").getAsString();
            for (JsonElement e : r.obj().getAsJsonArray("users")) {
                int to = e.getAsJsonObject().get("userId").getAsInt();
                if (op.equals("force_transfer")) {
                    int from = c.get("engineerId").getAsInt();
                    handOver(store, c, to);
                    log(store, c, me, "transfer_chat", c.getAsJsonObject("engineer").getAsJsonObject("user").get("name").getAsString());
                    JsonObject p = new JsonObject();
                    p.addProperty("type", "chat_transfer");
                    p.addProperty("chatId", c.get("id").getAsInt());
                    p.addProperty("transferFromEngineerId", from);
                    p.addProperty("transferToEngineerId", c.get("engineerId").getAsInt());
                    p.addProperty("reason", "force_transfer");
                    s.cometd.publish(chatChannel(store, c), p);
                    continue;
                }
                JsonObject n = new JsonObject();
                n.addProperty("userId", to);
                n.addProperty("type", op);
                n.addProperty("chatId", c.get("id").getAsInt());
                n.addProperty("firstMessage", str(c, "firstMessage"));
                n.addProperty("userName", str(c, "userName"));
                n.addProperty("operatorUserName", operator);
                n.addProperty("content", str(r.obj(), "description"));
                store.insert("chat_notifications", n);
                log(store, c, me, op.equals("invite") ? "invite_join_chat" : "transfer_chat", e.getAsJsonObject().get("userName").getAsString());
                JsonObject p = new JsonObject();
                p.addProperty("id", n.get("id").getAsInt());
                p.addProperty("type", "chat_" + op);
                p.addProperty("inviteChatMode", op);
                p.addProperty("invitedUserIds", String.valueOf(to));
                p.addProperty("chatId", c.get("id").getAsInt());
                p.addProperty("description", str(r.obj(), "description"));
                s.cometd.publish(providerChannel(store), p);
            }
            return new JsonObject();
        }
        if (r.is("POST", "/api2/OpenWebChatApi.closeChat")) {
            JsonObject c = store.get("chats", r.obj().get("chatId").getAsInt());
            int quitter = r.obj().get("quitUserId").getAsInt();
            JsonObject part = participant(store, c, quitter);
            if (part == null) {
                return StandInServer.error("not_participant", "您不在此会话中");
            }
            JsonObject finish = new JsonObject();
            finish.addProperty("message", "");
            if (quitter != c.get("engineerUserId").getAsInt()) {
                part.addProperty("quitAt", Store.now());
                log(store, c, quitter, "quit_chat", null);
                return finish;
            }
            String action = str(r.obj(), "closeAction");
            if (!"close_chat".equals(action) && !c.has("ticket")) {
                c.add("ticket", ticket(store, c));
            }
            c.addProperty("status", "closed");
            c.addProperty("closedAt", Store.now());
            log(store, c, quitter, "close_chat", null);
            if (c.has("ticket")) {
                JsonObject t = store.get("tickets", c.getAsJsonObject("ticket").get("id").getAsInt());
                if ("completed".equals(action)) {
                    t.addProperty("status", "solved");
                }
                JsonObject m = new JsonObject();
                m.addProperty("chatId", c.get("id").getAsInt());
                m.addProperty("closeAction", action);
                m.addProperty("ticketId", t.get("id").getAsInt());
                m.addProperty("ticketNo", t.get("no").getAsLong());
                m.addProperty("ticketSubject", str(t, "subject"));
                m.addProperty("ticketStatus", str(t, "status"));
                finish.addProperty("message", StandInServer.GSON.toJson(m));
            }
            JsonObject p = new JsonObject();
            p.addProperty("type", "close_chat");
            p.addProperty("chatId", c.get("id").getAsInt());
            s.cometd.publish(chatChannel(store, c), p);
            s.cometd.publish(providerChannel(store), p);
            return finish;
        }
        if (r.is("POST", "/api2/OpenWebChatApi.chatToTicket")) {
            JsonObject c = store.get("chats", r.obj().get("chatId").getAsInt());
            JsonObject t = null;
            if (r.obj().has("ticketNo")) {
                for (JsonObject o : store.all("tickets")) {
                    if (o.get("no").getAsLong() == r.obj().get("ticketNo").getAsLong()) {
                        t = o;
                    }
                }
                if (t == null) {
                    return StandInServer.error("not_found", "工单不存在");
                }
            } else {
                t = ticket(store, c);
            }
            c.add("ticket", t);
            log(store, c, me, "chat_to_ticket", t.get("no").getAsString());
            return new JsonObject();
        }
        if (r.is("GET", "/api/v1/chats/*/chat_participants.json")) {
            JsonArray a = new JsonArray();
            for (JsonObject p : store.all("chat_participants")) {
                if (p.get("chatId").getAsInt() == r.intArg(0) && !p.has("quitAt")) {
                    a.add(p);
                }
            }
            return a;
        }
        if (r.is("GET", "/api/v1/user_online/user_online_status.json")) {
            JsonArray a = new JsonArray();
            for (JsonObject e : store.all("engineers")) {
                JsonObject u = e.getAsJsonObject("user");
                JsonObject online = onlineOf(store, u.get("id").getAsInt());
                if (online == null || !online.get("appOnline").getAsBoolean()) {
                    continue;
                }
                for (JsonElement d : e.getAsJsonArray("serviceDesks")) {
                    JsonObject h = new JsonObject();
                    h.addProperty("userId", u.get("id").getAsInt());
                    h.addProperty("userName", str(u, "name"));
                    h.addProperty("userEmail", str(u, "email"));
                    h.addProperty("engineeNickname", str(e, "nickname"));
                    h.addProperty("engineerId", e.get("id").getAsInt());
                    h.addProperty("servicedeskId", d.getAsJsonObject().get("id").getAsInt());
                    h.addProperty("servicedeskName", str(d.getAsJsonObject(), "name"));
                    a.add(h);
                }
            }
            return a;
        }
        if (r.is("POST", "/api2/ChatLogApi.listChatLog")) {
            int lastId = r.obj().has("lastId") ? r.obj().get("lastId").getAsInt() : 0;
            return StandInServer.list(r, logs(store, r.obj().get("chatId").getAsInt(), lastId));
        }
        if (r.is("POST", "/api2/OpenWebChatApi.updateServiceCatalog")) {
            JsonObject c = store.get("chats", r.obj().get("chatId").getAsInt());
            JsonElement id = r.obj().get("serviceCatalogId");
            // no id clears the chat's catalogue
            boolean cleared = id == null || id.isJsonNull();
            JsonObject catalog = cleared ? null : store.get("service_catalogs", id.getAsInt());
            if (catalog == null && !cleared) {
                catalog = new JsonObject();
                catalog.add("id", r.obj().get("serviceCatalogId"));
            }
            c.add("serviceCatalog", catalog);
            return StandInServer.list(r, new ArrayList<JsonObject>());
        }
        if (r.is("GET", "/api/v1/engineer/*/concurrent_chat_number.json")) {
            JsonObject o = new JsonObject();
            JsonElement n = store.get("engineers", r.intArg(0)).get("concurrentChatNumber");
            o.addProperty("number", n == null ? 5 : n.getAsInt());
            return o;
        }
        if (r.is("PUT", "/api/v1/engineer/*/concurrent_chat_number.json")) {
            store.get("engineers", r.intArg(0)).add("concurrentChatNumber", r.obj().get("number"));
            return new JsonObject();
        }
        if (r.is("POST", "/api2/ChatLogApi.deleteByUid")) {
            for (JsonObject log : store.all("chat_logs")) {
                if (log.get("uid").getAsString().equals(str(r.obj(), "chatLogUid"))) {
                    store.table("chat_logs").remove(log.get("id").getAsInt());
                    JsonObject p = new JsonObject();
                    p.addProperty("type", "chat_log_delete");
                    p.addProperty("chatId", log.get("chatId").getAsInt());
                    p.addProperty("chat_log_uid", log.get("uid").getAsString());
                    s.cometd.publish(chatChannel(store, store.get("chats", log.get("chatId").getAsInt())), p);
                }
            }
            return new JsonObject();
        }
        if (r.is("POST", "/api2/OpenWebChatApi.updateChatTagsRelation")) {
            JsonArray tags = new JsonArray();
            for (JsonElement id : r.obj().getAsJsonArray("tagIds")) {
                JsonObject tag = store.get("tags", id.getAsInt());
                if (tag != null) {
                    tags.add(tag);
                }
            }
            for (JsonObject c : store.all("chats")) {
                if (c.get("uid").getAsString().equals(str(r.obj(), "chatUid"))) {
                    c.add("tags", tags);
                }
            }
            return new JsonObject();
        }
        if (r.is("POST", "/api2/OpenWebChatApi.doTopping")) {
            store.get("chats", r.obj().get("chatId").getAsInt()).add("isTopping", r.obj().get("isTopping"));
            return new JsonObject();
        }
        if (r.is("POST", "/api2/OpenChatConfigApi.getChatConfig")) {
            if (store.get("chat_configs", 1) == null) {
                JsonObject o = new JsonObject();
                o.addProperty("providerId", store.provider().get("id").getAsInt());
                o.addProperty("serviceCatalogRequired", false);
                o.addProperty("isConnectWelcome", false);
                store.insert("chat_configs", o);
            }
            return store.get("chat_configs", 1);
        }
        if (r.is("POST", "/api2/TalkApi.sendChatMessage")) {
            JsonObject c = store.get("chats", r.obj().get("chatId").getAsInt());
            if (participant(store, c, me) == null || !"open".equals(str(c, "status"))) {
                return StandInServer.error("not_participant", "您不在此会话中");
            }
            JsonObject log = r.obj().getAsJsonObject("chatLog");
            log.remove("sendmsg");
            message(s, c, me, log);
            return new JsonObject();
        }
        return null;
    }

    // ---------------------------------------------------------------- the customer's side of a chat

    /**
     * The customer asks for a chat: a waiting chat whose first message is the given one; returns its id. A chat still
     * waiting after the seconds the system property helpdesk.chat.warning gives (300 unless set) is warned.
     */
    public static int openChat(final StandInServer s, String customer, String firstMessage) {
        synchronized (s.store) {
            Store store = s.store;
            Integer userId = null;
            for (JsonObject u : store.all("users")) {
                if (customer.equals(str(u, "name")) && store.engineerOfUser(u.get("id").getAsInt()) == null) {
                    userId = u.get("id").getAsInt();
                }
            }
            if (userId == null) {
                JsonObject u = new JsonObject();
                u.addProperty("name", customer);
                u.addProperty("type", "customer");
                userId = store.insert("users", u).get("id").getAsInt();
            }
            JsonObject desk = store.get("service_desks", 1);
            JsonObject c = new JsonObject();
            c.addProperty("uid", UUID.randomUUID().toString());
            c.add("user", store.get("users", userId));
            c.addProperty("userId", userId);
            c.addProperty("userName", customer);
            c.addProperty("providerId", store.provider().get("id").getAsInt());
            c.add("serviceDesk", desk);
            c.addProperty("serviceDeskId", desk.get("id").getAsInt());
            c.addProperty("status", "waiting");
            c.addProperty("firstMessage", firstMessage);
            c.addProperty("clientType", "web");
            c.addProperty("requestMode", "customer");
            c.addProperty("isTopping", false);
            c.add("tags", new JsonArray());
            store.insert("chats", c);
            JsonObject log = new JsonObject();
            log.addProperty("type", "text");
            log.addProperty("content", firstMessage);
            log.addProperty("isPublic", true);
            message(s, c, userId, log);
            JsonObject p = new JsonObject();
            p.addProperty("type", "request_chat");
            p.addProperty("chatId", c.get("id").getAsInt());
            p.addProperty("firstMessage", firstMessage);
            p.addProperty("usableChatCount", 1);
            s.cometd.publish(providerChannel(store), p);
            final int chatId = c.get("id").getAsInt();
            final long limit = Long.getLong("helpdesk.chat.warning", 300);
            s.timer.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    warn(s, chatId, limit);
                }
            }, limit * 1000);
            return chatId;
        }
    }

    /** The chat, if it still waits, gets a time-out warning for each engineer of its service desk, told on the socket. */
    private static void warn(StandInServer s, int chatId, long seconds) {
        synchronized (s.store) {
            Store store = s.store;
            JsonObject c = store.get("chats", chatId);
            if (!"waiting".equals(str(c, "status"))) {
                return;
            }
            for (JsonObject e : store.all("engineers")) {
                if (EngineerRoutes.inDesk(e, c.get("serviceDeskId").getAsInt())) {
                    JsonObject n = new JsonObject();
                    n.addProperty("userId", e.getAsJsonObject("user").get("id").getAsInt());
                    n.addProperty("type", "warning");
                    n.addProperty("chatId", chatId);
                    n.addProperty("firstMessage", str(c, "firstMessage"));
                    n.addProperty("userName", str(c, "userName"));
                    n.addProperty("content", "客户排队已超过" + seconds + "秒");
                    store.insert("chat_notifications", n);
                }
            }
            JsonObject p = new JsonObject();
            p.addProperty("type", "chat_time_out_warning");
            // the push's id is the chat's: each engineer's warning is found by it
            p.addProperty("id", chatId);
            p.addProperty("chatId", chatId);
            s.cometd.publish(providerChannel(store), p);
        }
    }

    /** The chat's customer sends a text message. */
    public static void customerSays(StandInServer s, int chatId, String text) {
        synchronized (s.store) {
            JsonObject c = s.store.get("chats", chatId);
            JsonObject log = new JsonObject();
            log.addProperty("type", "text");
            log.addProperty("content", text);
            log.addProperty("isPublic", true);
            message(s, c, c.get("userId").getAsInt(), log);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Stores a message of the user in the chat and pushes it to the chat's and the provider's channels. */
    private static void message(StandInServer s, JsonObject c, int userId, JsonObject log) {
        Store store = s.store;
        if (!log.has("uid")) {
            log.addProperty("uid", UUID.randomUUID().toString());
        }
        log.addProperty("chatId", c.get("id").getAsInt());
        log.addProperty("userId", userId);
        log.add("user", store.get("users", userId));
        log.remove("createdAt");
        store.insert("chat_logs", log);
        c.addProperty("lastReplyMessage", str(log, "content"));
        c.addProperty("lastReplyTime", str(log, "createdAt"));
        JsonObject p = new JsonObject();
        p.addProperty("type", "chat_message");
        p.addProperty("chatId", c.get("id").getAsInt());
        p.addProperty("chat_log_uid", str(log, "uid"));
        s.cometd.publish(chatChannel(store, c), p);
        if ("open".equals(str(c, "status"))) {
            JsonObject n = new JsonObject();
            n.addProperty("type", "chat_new_notice");
            n.addProperty("chatId", c.get("id").getAsInt());
            n.add("chatLog", log);
            n.add("user", store.get("users", userId));
            s.cometd.publish(providerChannel(store), n);
        }
    }

    /** The waiting chat is taken by the user's engineer: it opens, and the time-out warnings of it that every engineer holds go. */
    private static void take(Store store, JsonObject c, int userId) {
        c.addProperty("status", "open");
        c.addProperty("responseAt", Store.now());
        handOver(store, c, userId);
        for (JsonObject n : store.all("chat_notifications")) {
            if ("warning".equals(str(n, "type")) && n.get("chatId").getAsInt() == c.get("id").getAsInt()) {
                store.table("chat_notifications").remove(n.get("id").getAsInt());
            }
        }
        log(store, c, userId, "accept_chat", null);
    }

    /** Makes the user's engineer the chat's handler; a former handler stays as a partner. */
    private static void handOver(Store store, JsonObject c, int userId) {
        JsonObject engineer = store.engineerOfUser(userId);
        for (JsonObject p : store.all("chat_participants")) {
            if (p.get("chatId").getAsInt() == c.get("id").getAsInt() && "handler".equals(str(p, "type"))) {
                p.addProperty("type", "partner");
            }
        }
        JsonObject p = participant(store, c, userId);
        if (p == null) {
            join(store, c, userId, "handler");
        } else {
            p.addProperty("type", "handler");
        }
        c.add("engineer", engineer);
        c.addProperty("engineerId", engineer.get("id").getAsInt());
        c.addProperty("engineerUserId", userId);
    }

    private static void join(Store store, JsonObject c, int userId, String type) {
        JsonObject p = new JsonObject();
        p.addProperty("chatId", c.get("id").getAsInt());
        JsonObject chat = new JsonObject();
        chat.addProperty("id", c.get("id").getAsInt());
        p.add("chat", chat);
        p.add("user", store.get("users", userId));
        p.addProperty("type", type);
        store.insert("chat_participants", p);
    }

    /** The user's participant row in the chat while the user has not left it, or null. */
    private static JsonObject participant(Store store, JsonObject c, Integer userId) {
        for (JsonObject p : store.all("chat_participants")) {
            if (p.get("chatId").getAsInt() == c.get("id").getAsInt() && userId != null
                    && p.getAsJsonObject("user").get("id").getAsInt() == userId && !p.has("quitAt")) {
                return p;
            }
        }
        return null;
    }

    /** The chat as the user sees it: with the user's role in it. */
    private static JsonObject view(Store store, JsonObject c, Integer userId) {
        JsonObject v = c.deepCopy();
        JsonObject p = participant(store, c, userId);
        v.addProperty("myRoleName", p != null ? str(p, "type") : "open".equals(str(c, "status")) ? "leader" : null);
        return v;
    }

    private static void log(Store store, JsonObject c, int userId, String operate, String content) {
        JsonObject log = new JsonObject();
        log.addProperty("uid", UUID.randomUUID().toString());
        log.addProperty("type", "log");
        log.addProperty("operate", operate);
        log.addProperty("content", content);
        log.addProperty("chatId", c.get("id").getAsInt());
        log.addProperty("userId", userId);
        log.add("user", store.get("users", userId));
        store.insert("chat_logs", log);
    }

    /** A new ticket made from the chat, shaped like the app's Ticket. */
    private static JsonObject ticket(Store store, JsonObject c) {
        JsonObject t = new JsonObject();
        t.addProperty("subject", str(c, "firstMessage"));
        t.addProperty("description", str(c, "firstMessage"));
        t.addProperty("status", "open");
        t.add("requester", c.get("user"));
        t.add("user", c.get("user"));
        t.add("engineer", c.get("engineer"));
        t.add("serviceDesk", c.get("serviceDesk"));
        JsonObject via = new JsonObject();
        via.addProperty("channel", "chat");
        via.addProperty("channelName", "在线客服");
        t.add("via", via);
        t.add("tags", new JsonArray());
        t.add("ticketMetric", new JsonObject());
        t.addProperty("deleted", false);
        t.addProperty("no", store.table("tickets").size() + 1);
        return store.insert("tickets", t);
    }

    private static List<JsonObject> chats(Store store, String status) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : store.all("chats")) {
            if (status.equals(str(c, "status"))) {
                list.add(c);
            }
        }
        return list;
    }

    private static List<JsonObject> logs(Store store, int chatId, int lastId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject log : store.all("chat_logs")) {
            if (log.get("chatId").getAsInt() == chatId && log.get("id").getAsInt() > lastId) {
                list.add(log);
            }
        }
        return list;
    }

    private static JsonObject onlineOf(Store store, int userId) {
        for (JsonObject o : store.all("user_online")) {
            if (o.get("userId").getAsInt() == userId) {
                return o;
            }
        }
        return null;
    }

    private static String providerChannel(Store store) {
        return "/provider/" + store.provider().get("id").getAsInt();
    }

    private static String chatChannel(Store store, JsonObject c) {
        return providerChannel(store) + "/chat/" + c.get("id").getAsInt();
    }

    private static String str(JsonObject o, String name) {
        return AccountRoutes.str(o, name);
    }
}
