// Stand-in helpdesk server (the real one can't be had): clients (customers), client groups and custom fields.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClientRoutes implements StandInServer.Routes {

    @Override
    public Object handle(Req r, StandInServer s) {
        Store store = s.store;
        if (r.is("GET", "/api/v1/customers/multi_condition.json")) {
            JsonObject c = r.query("conditions") == null ? new JsonObject()
                    : JsonParser.parseString(r.query("conditions")).getAsJsonObject();
            boolean valid = !c.has("valid") || c.get("valid").getAsBoolean();
            String group = c.has("userGroupId") ? c.get("userGroupId").getAsString() : null;
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : customers(store, r.query("searchKey"))) {
                if (valid == isValid(u) && (group == null || group.equals(groupId(u)))) {
                    out.add(u);
                }
            }
            return StandInServer.page(r, "customers", out);
        }
        if (r.is("GET", "/api/v1/customers/new_customers.json")) {
            // the newest first; every row of the stand-in is within the last thirty days
            List<JsonObject> out = customers(store, null);
            Collections.reverse(out);
            return StandInServer.page(r, "customers", out);
        }
        if (r.is("GET", "/api/v1/customers/coordination_group/*.json")) {
            JsonArray a = new JsonArray();
            for (JsonObject u : customers(store, null)) {
                if (r.arg(0).equals(groupId(u))) {
                    a.add(u);
                }
            }
            return a;
        }
        if ((r.is("GET", "/api/v1/customers/*.json") || r.is("GET", "/api/v1/customers/accessable/*")
                || r.is("PUT", "/api/v1/customers/*.json") || r.is("DELETE", "/api/v1/customers/*.json")
                || r.is("PUT", "/api/v1/customers/*/valid.json")) && r.arg(0).matches("\\d+")) {
            JsonObject u = customer(store, r.intArg(0));
            if (u == null) {
                return StandInServer.error("not_found", "客户不存在");
            }
            if (r.method.equals("DELETE")) {
                store.table("users").remove(r.intArg(0));
            } else if (r.path.endsWith("/valid.json")) {
                u.add("valid", r.obj().get("valid"));
            } else if (r.method.equals("PUT")) {
                JsonObject patch = r.obj();
                String taken = taken(store, patch, u);
                if (taken != null) {
                    return StandInServer.error("duplicate", taken);
                }
                Store.merge(u, patch);
            } else {
                return view(store, u);
            }
            return new JsonObject();
        }
        if (r.is("POST", "/api/v1/customers.json")) {
            JsonObject u = r.obj();
            if (AccountRoutes.str(u, "name") == null) {
                return StandInServer.error("invalid_name", "客户姓名不能为空");
            }
            String taken = taken(store, u, null);
            if (taken != null) {
                return StandInServer.error("duplicate", taken);
            }
            u.remove("id");
            u.addProperty("valid", true);
            return view(store, store.insert("users", u));
        }
        if (r.is("POST", "/api2/OpenAccountApi.updateCustomerPassword")) {
            JsonObject u = customer(store, r.obj().get("userId").getAsInt());
            if (u == null) {
                return StandInServer.error("not_found", "客户不存在");
            }
            store.passwords.put(u.get("id").getAsInt(), r.str("password"));
            return new JsonObject();
        }
        if (r.is("POST", "/api/v1/customers/merge.json")) {
            JsonObject source = customer(store, Integer.parseInt(r.str("sourceId")));
            String key = r.str("targetIdOrEmail");
            JsonObject target = null;
            for (JsonObject u : customers(store, null)) {
                if (key.equals(AccountRoutes.str(u, "id")) || key.equals(AccountRoutes.str(u, "email"))) {
                    target = u;
                }
            }
            if (source == null || target == null || source.get("id").equals(target.get("id"))) {
                return StandInServer.error("not_found", "目标客户不存在");
            }
            // the source's tickets and chats pass to the target, then the source goes
            for (JsonObject t : store.all("tickets")) {
                if (source.get("id").equals(idOf(t.get("requester")))) {
                    t.add("requester", target);
                }
            }
            for (JsonObject c : store.all("chats")) {
                if (source.get("id").equals(idOf(c.get("user")))) {
                    c.add("user", target);
                    c.add("userId", target.get("id"));
                }
            }
            store.table("users").remove(source.get("id").getAsInt());
            return new JsonObject();
        }
        if (r.is("GET", "/api/v1/users/engineer_customer_simple.json")) {
            return StandInServer.page(r, "users", matching(store.all("users"), r.query("key")));
        }
        if (r.is("GET", "/api/v1/user_groups/search.json")) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : matching(store.all("user_groups"), r.query("searchKey"))) {
                out.add(group(store, g));
            }
            return StandInServer.page(r, "userGroups", out);
        }
        if (r.is("POST", "/api2/OpenUserGroupApi.findByIdAccessable")) {
            JsonObject g = store.get("user_groups", r.obj().get("userGroupId").getAsInt());
            return g == null ? StandInServer.error("not_found", "客户组不存在") : group(store, g);
        }
        if (r.is("POST", "/api/v1/user_groups.json")) {
            JsonObject g = r.obj();
            String taken = groupTaken(store, g, null);
            if (taken != null) {
                return StandInServer.error("duplicate", taken);
            }
            g.remove("id");
            return group(store, store.insert("user_groups", g));
        }
        if (r.is("PUT", "/api/v1/user_groups/*.json") || r.is("DELETE", "/api/v1/user_groups/*.json")) {
            JsonObject g = store.get("user_groups", r.intArg(0));
            if (g == null) {
                return StandInServer.error("not_found", "客户组不存在");
            }
            if (r.method.equals("DELETE")) {
                store.table("user_groups").remove(r.intArg(0));
                for (JsonObject u : store.all("users")) {
                    if (r.arg(0).equals(groupId(u))) {
                        u.remove("userGroup");
                    }
                }
            } else {
                String taken = groupTaken(store, r.obj(), g);
                if (taken != null) {
                    return StandInServer.error("duplicate", taken);
                }
                Store.merge(g, r.obj());
            }
            return new JsonObject();
        }
        if (r.is("POST", "/api2/OpenUserGroupApi.batchUpdateUserGroup")) {
            JsonObject g = store.get("user_groups", r.obj().get("userGroupId").getAsInt());
            if (g == null) {
                return StandInServer.error("not_found", "客户组不存在");
            }
            for (JsonElement id : r.obj().getAsJsonArray("ids")) {
                JsonObject u = customer(store, id.getAsInt());
                if (u != null) {
                    u.add("userGroup", g);
                }
            }
            return new JsonPrimitive(true);
        }
        if (r.is("GET", "/api/v1/custom_fields.json")) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject f : store.all("custom_fields")) {
                if (r.query("scope").equals(AccountRoutes.str(f, "scope"))) {
                    out.add(f);
                }
            }
            JsonObject o = StandInServer.page(r, "customFields", out);
            if (r.queryInt("_count", 0) == 0) {
                // a count of 0 asks for them all
                o.add("customFields", StandInServer.GSON.toJsonTree(out));
            }
            return o;
        }
        return null;
    }

    /** The users that are no engineer's, in the order made, whose name, e-mail or phones hold the key. */
    static List<JsonObject> customers(Store store, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : matching(store.all("users"), key)) {
            if (store.engineerOfUser(u.get("id").getAsInt()) == null) {
                out.add(view(store, u));
            }
        }
        return out;
    }

    static JsonObject customer(Store store, int id) {
        JsonObject u = store.get("users", id);
        return u == null || store.engineerOfUser(id) != null ? null : u;
    }

    private static List<JsonObject> matching(List<JsonObject> rows, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : rows) {
            boolean hit = key == null || key.isEmpty();
            for (String f : new String[]{"name", "nickname", "email", "mobilePhone", "phone", "contactEmail", "contactMobilePhone"}) {
                String v = AccountRoutes.str(o, f);
                hit = hit || v != null && v.toLowerCase().contains(key.toLowerCase());
            }
            if (hit) {
                out.add(o);
            }
        }
        return out;
    }

    /** The user as read: the groups it names as they now are. */
    private static JsonObject view(Store store, JsonObject u) {
        JsonObject o = u.deepCopy();
        String gid = groupId(u);
        JsonObject g = gid == null ? null : store.get("user_groups", Integer.parseInt(gid));
        if (g == null) {
            o.remove("userGroup");
        } else {
            o.add("userGroup", g);
        }
        if (u.has("relatedUserGroups") && u.get("relatedUserGroups").isJsonArray()) {
            JsonArray related = new JsonArray();
            for (JsonElement e : u.getAsJsonArray("relatedUserGroups")) {
                JsonObject rg = store.get("user_groups", e.getAsJsonObject().get("id").getAsInt());
                if (rg != null) {
                    related.add(rg);
                }
            }
            o.add("relatedUserGroups", related);
        }
        return o;
    }

    /** The group with the count of its clients. */
    private static JsonObject group(Store store, JsonObject g) {
        int n = 0;
        for (JsonObject u : customers(store, null)) {
            n += g.get("id").getAsString().equals(groupId(u)) ? 1 : 0;
        }
        JsonObject o = g.deepCopy();
        o.addProperty("countUser", n);
        return o;
    }

    static String groupId(JsonObject u) {
        JsonElement g = u.get("userGroup");
        return g == null || !g.isJsonObject() ? null : AccountRoutes.str(g.getAsJsonObject(), "id");
    }

    static JsonElement idOf(JsonElement o) {
        return o != null && o.isJsonObject() ? o.getAsJsonObject().get("id") : null;
    }

    private static boolean isValid(JsonObject u) {
        return !u.has("valid") || u.get("valid").isJsonNull() || u.get("valid").getAsBoolean();
    }

    /** Why the account e-mail or phone of the user can't be had (another user holds it), or null. */
    private static String taken(Store store, JsonObject u, JsonObject self) {
        for (String f : new String[]{"email", "mobilePhone"}) {
            String v = AccountRoutes.str(u, f);
            Integer holder = v == null || v.isEmpty() ? null : AccountRoutes.findUser(store, v);
            if (holder != null && (self == null || holder != self.get("id").getAsInt())) {
                return v + " 已被其他用户使用";
            }
        }
        return null;
    }

    private static String groupTaken(Store store, JsonObject g, JsonObject self) {
        String name = AccountRoutes.str(g, "name");
        for (JsonObject o : store.all("user_groups")) {
            if (o != self && name != null && name.equals(AccountRoutes.str(o, "name"))) {
                return "客户组名称已存在";
            }
        }
        return null;
    }
}
