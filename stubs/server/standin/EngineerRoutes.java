// Stand-in helpdesk server (the real one can't be had): engineers, roles, online status and service desks.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class EngineerRoutes implements StandInServer.Routes {

    @Override
    public Object handle(Req r, StandInServer s) {
        Store store = s.store;
        count(store);
        if (r.is("GET", "/api/v1/engineers/multi_condition.json")) {
            JsonObject c = r.query("conditions") == null ? new JsonObject() : JsonParser.parseString(r.query("conditions")).getAsJsonObject();
            String key = r.query("searchKey");
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject e : store.all("engineers")) {
                JsonObject u = e.getAsJsonObject("user");
                if ((!c.has("status") || c.get("status").getAsInt() == status(e))
                        && (!c.has("serviceDesk") || inDesk(e, c.getAsJsonObject("serviceDesk").get("id").getAsInt()))
                        && (key == null || key.isEmpty() || (AccountRoutes.str(u, "name") + "|" + AccountRoutes.str(u, "email")
                        + "|" + AccountRoutes.str(u, "mobilePhone") + "|" + AccountRoutes.str(e, "nickname")).contains(key))) {
                    items.add(withCounts(store, e, r.query("include_fields")));
                }
            }
            return StandInServer.page(r, "engineers", items);
        }
        if (r.is("GET", "/api/v1/engineers/unusual")) {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject e : store.all("engineers")) {
                if (status(e) != 1) {
                    items.add(withCounts(store, e, r.query("include_fields")));
                }
            }
            return StandInServer.page(r, "engineers", items);
        }
        if (r.is("GET", "/api/v1/engineers/user_position.json")) {
            double x = Double.parseDouble(r.query("axisX"));
            double y = Double.parseDouble(r.query("axisY"));
            double offset = Double.parseDouble(r.query("offset"));
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject e : store.all("engineers")) {
                if (e.has("axisX") && Math.abs(e.get("axisX").getAsDouble() - x) <= offset
                        && Math.abs(e.get("axisY").getAsDouble() - y) <= offset) {
                    items.add(e);
                }
            }
            return StandInServer.page(r, "enginners", items);
        }
        if (r.is("POST", "/api/v1/engineer/save")) {
            JsonObject body = r.obj();
            JsonObject user = body.getAsJsonObject("user");
            if (AccountRoutes.findUser(store, AccountRoutes.str(user, "email")) != null) {
                return StandInServer.error("email_exists", "该邮箱已被使用");
            }
            user.remove("id");
            store.insert("users", user);
            store.passwords.put(user.get("id").getAsInt(), Store.ENGINEER_PASSWORD);
            body.remove("id");
            JsonObject e = store.insert("engineers", setRefs(store, body, body));
            count(store);
            return e;
        }
        if (r.is("PUT", "/api/v1/engineers/*.json")) {
            JsonObject e = store.get("engineers", r.intArg(0));
            if (e == null) {
                return StandInServer.error("not_found", "客服不存在");
            }
            JsonObject body = r.obj();
            if (body.has("user")) {
                Store.merge(e.getAsJsonObject("user"), body.getAsJsonObject("user"));
                body.remove("user");
            }
            if (body.has("nickname")) {
                e.add("nickname", body.get("nickname"));
            }
            setRefs(store, e, body);
            count(store);
            return new JsonObject();
        }
        if (r.is("POST", "/api/v1/engineer/*/enable.json")) {
            for (String id : r.arg(0).split(",")) {
                store.get("engineers", Integer.parseInt(id)).getAsJsonObject("user")
                        .addProperty("status", r.obj().get("enable").getAsBoolean() ? 1 : 0);
            }
            return new JsonObject();
        }
        if (r.is("POST", "/api/v1/engineers/batch_delete.json")) {
            for (String id : r.str("ids").split(",")) {
                JsonObject e = store.table("engineers").remove(Integer.parseInt(id));
                store.table("users").remove(e.getAsJsonObject("user").get("id").getAsInt());
            }
            count(store);
            return new JsonObject();
        }
        if (r.is("GET", "/api/v1/reset_password/send_email.json")) {
            if (AccountRoutes.findUser(store, r.query("email")) == null) {
                return StandInServer.error("user_not_found", "该邮箱未注册");
            }
            JsonObject mail = new JsonObject();
            mail.addProperty("to", r.query("email"));
            return store.insert("sent_emails", mail);
        }
        if (r.is("GET", "/api/v1/role.json")) {
            List<JsonObject> roles = new ArrayList<>();
            for (JsonObject role : store.all("roles")) {
                if ("engineer".equals(AccountRoutes.str(role, "type"))) {
                    roles.add(role);
                }
            }
            return StandInServer.page(r, "roles", roles);
        }
        if (r.is("GET", "/api/v1/customers/by_ids.json")) {
            JsonObject o = new JsonObject();
            JsonArray users = new JsonArray();
            for (String id : r.query("ids").split(",")) {
                JsonObject u = store.get("users", Integer.parseInt(id.trim()));
                if (u != null) {
                    users.add(u);
                }
            }
            o.add("users", users);
            return o;
        }
        if (r.is("POST", "/api2/OpenUserOnlineApi.listByUserIds")) {
            JsonArray a = new JsonArray();
            for (JsonElement id : r.obj().getAsJsonArray("userIds")) {
                for (JsonObject on : store.all("user_online")) {
                    if (on.get("userId").getAsInt() == id.getAsInt()) {
                        JsonObject o = new JsonObject();
                        o.addProperty("userId", id.getAsInt());
                        o.addProperty("androidLogin", 1);
                        o.addProperty("androidOnline", on.get("appOnline").getAsBoolean() ? 1 : 0);
                        a.add(o);
                    }
                }
            }
            return a;
        }
        if (r.is("POST", "/api2/OpenTicketApi.countByEngineerIds") || r.is("POST", "/api2/OpenChatApi.countByEngineerIds")) {
            List<JsonObject> items = store.all(r.path.contains("Ticket") ? "tickets" : "chats");
            JsonArray a = new JsonArray();
            for (JsonElement id : r.obj().getAsJsonArray("engineerIds")) {
                JsonObject o = new JsonObject();
                o.addProperty("engineerId", id.getAsInt());
                o.addProperty("count", handled(items, id.getAsInt()));
                a.add(o);
            }
            return a;
        }
        // service desks
        if (r.is("GET", "/api/v1/service_desks.json")) {
            return StandInServer.page(r, "serviceDesks", store.all("service_desks"));
        }
        if (r.is("GET", "/api/v1/service_desks/detail/*.json")) {
            JsonObject d = store.get("service_desks", r.intArg(0));
            if (d == null) {
                return StandInServer.error("not_found", "客服组不存在");
            }
            JsonObject o = d.deepCopy();
            JsonArray engineers = new JsonArray();
            for (JsonObject e : store.all("engineers")) {
                if (inDesk(e, d.get("id").getAsInt())) {
                    engineers.add(e);
                }
            }
            o.add("engineers", engineers);
            return o;
        }
        if (r.is("POST", "/api/v1/service_desks.json") || r.is("PUT", "/api/v1/service_desks/detail/*.json")) {
            JsonObject body = r.obj();
            JsonObject d = r.method.equals("POST") ? null : store.get("service_desks", r.intArg(0));
            for (JsonObject other : store.all("service_desks")) {
                if (other != d && other.get("name").getAsString().equals(AccountRoutes.str(body, "name"))) {
                    return StandInServer.error("name_exists", "客服组名称已存在");
                }
            }
            JsonObject desk = new JsonObject();
            desk.add("name", body.get("name"));
            JsonArray joint = new JsonArray();
            for (JsonElement j : body.getAsJsonArray("jointServiceDesks")) {
                JsonObject ref = new JsonObject();
                ref.add("id", j.getAsJsonObject().get("id"));
                ref.add("name", store.get("service_desks", j.getAsJsonObject().get("id").getAsInt()).get("name"));
                joint.add(ref);
            }
            desk.add("jointServiceDesks", joint);
            d = d == null ? store.insert("service_desks", desk) : Store.merge(d, desk);
            List<Integer> chosen = new ArrayList<>();
            if (body.has("engineers")) {
                for (JsonElement e : body.getAsJsonArray("engineers")) {
                    chosen.add(e.getAsJsonObject().get("id").getAsInt());
                }
            }
            for (JsonObject e : store.all("engineers")) {
                if (chosen.contains(e.get("id").getAsInt()) && !inDesk(e, d.get("id").getAsInt())) {
                    desks(e).add(d);
                } else if (!chosen.contains(e.get("id").getAsInt()) && !isDefault(e, d)) {
                    desks(e).remove(d);
                }
            }
            count(store);
            return d;
        }
        if (r.is("DELETE", "/api/v1/service_desks/*.json")) {
            JsonObject d = store.table("service_desks").remove(r.intArg(0));
            for (JsonObject e : store.all("engineers")) {
                desks(e).remove(d);
            }
            return new JsonObject();
        }
        return null;
    }

    /** The engineer's account status: 1 active, 0 disabled, 2 waiting for activation (the seed has none: active). */
    private static int status(JsonObject e) {
        JsonObject u = e.getAsJsonObject("user");
        return u.has("status") && !u.get("status").isJsonNull() ? u.get("status").getAsInt() : 1;
    }

    /** The engineer's service desks (an empty list for one that has none). */
    private static JsonArray desks(JsonObject e) {
        if (!e.has("serviceDesks") || !e.get("serviceDesks").isJsonArray()) {
            e.add("serviceDesks", new JsonArray());
        }
        return e.getAsJsonArray("serviceDesks");
    }

    static boolean inDesk(JsonObject e, int deskId) {
        for (JsonElement d : desks(e)) {
            if (d.getAsJsonObject().get("id").getAsInt() == deskId) {
                return true;
            }
        }
        return false;
    }

    private static boolean isDefault(JsonObject e, JsonObject desk) {
        return e.has("defaultServiceDesk") && e.get("defaultServiceDesk").isJsonObject()
                && e.getAsJsonObject("defaultServiceDesk").get("id").equals(desk.get("id"));
    }

    /** Puts the role and service desks that the body names by id onto the engineer, as the stored rows. */
    private static JsonObject setRefs(Store store, JsonObject e, JsonObject body) {
        if (body.has("role") && body.getAsJsonObject("role").get("id").getAsInt() > 0) {
            e.add("role", store.get("roles", body.getAsJsonObject("role").get("id").getAsInt()));
        }
        if (body.has("serviceDesks")) {
            JsonArray desks = new JsonArray();
            for (JsonElement d : body.getAsJsonArray("serviceDesks")) {
                desks.add(store.get("service_desks", d.getAsJsonObject().get("id").getAsInt()));
            }
            e.add("serviceDesks", desks);
        }
        if (body.has("defaultServiceDesk") && body.getAsJsonObject("defaultServiceDesk").has("id")) {
            e.add("defaultServiceDesk", store.get("service_desks", body.getAsJsonObject("defaultServiceDesk").get("id").getAsInt()));
        }
        return e;
    }

    /** How many of the rows (tickets or chats) the engineer handles. */
    private static int handled(List<JsonObject> items, int engineerId) {
        int n = 0;
        for (JsonObject t : items) {
            if (t.has("engineer") && t.get("engineer").isJsonObject()
                    && t.getAsJsonObject("engineer").get("id").getAsInt() == engineerId) {
                n++;
            }
        }
        return n;
    }

    /** The engineer with the counts of its tickets and chats that the field list asks for. */
    private static JsonObject withCounts(Store store, JsonObject e, String fields) {
        List<String> asked = fields == null ? new ArrayList<String>() : java.util.Arrays.asList(fields.split(","));
        if (!asked.contains("countTicket") && !asked.contains("countChat")) {
            return e;
        }
        JsonObject o = e.deepCopy();
        if (asked.contains("countTicket")) {
            o.addProperty("countTicket", handled(store.all("tickets"), e.get("id").getAsInt()));
        }
        if (asked.contains("countChat")) {
            o.addProperty("countChat", handled(store.all("chats"), e.get("id").getAsInt()));
        }
        return o;
    }

    /** Keeps each service desk's engineerCount, which every desk list shows, in step with the engineers. */
    private static void count(Store store) {
        for (JsonObject d : store.all("service_desks")) {
            int n = 0;
            for (JsonObject e : store.all("engineers")) {
                n += inDesk(e, d.get("id").getAsInt()) ? 1 : 0;
            }
            d.addProperty("engineerCount", n);
        }
    }
}
