// Stand-in helpdesk server (the real one can't be had): log in, the account, the provider and the start-up calls
// of the main screen, and the admin host's provider list.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.UUID;

public class AccountRoutes implements StandInServer.Routes {
    /** Every permission an engineer of the seed's role holds. */
    static final String[] PERMISSIONS = {"ticket_create", "batch_ticket_create", "ticket_view_manage", "ticket_public_reply",
            "ticket_private_reply", "ticket_delete", "ticket_review", "ticket_reply", "ticket_update", "ticket_reply_solved",
            "ticket_reply_pending", "ticket_force_handle", "ticket_force_join_chat", "ticket_merge", "ticket_operate_log",
            "ticket_suspended_manage", "ticket_deleted_manage", "ticket_chat_assign", "chat_transfer", "chat_reception",
            "chat_force_transfer", "chat_invite", "chat_list", "chat_create", "statistics_ticket_statistics",
            "statistics_customer_statistics", "statistics_engineer_performance", "statistics_chat_statistics",
            "customer_blacklist_manage", "customer_group_create", "customer_group_update", "customer_group_delete",
            "customer_create", "customer_delete", "customer_update", "customer_merge", "engieer_create", "engieer_update",
            "engieer_delete", "service_desk_create", "service_desk_update", "service_desk_delete", "system_setting_domain"};

    @Override
    public Object handle(Req r, StandInServer s) {
        Store store = s.store;
        if (r.is("POST", "/api/login")) {
            Integer userId = findUser(store, r.form("email"));
            if (userId == null || !r.form("password").equals(store.passwords.get(userId))) {
                return StandInServer.error("invalid_grant", "用户名或密码错误");
            }
            String code = UUID.randomUUID().toString();
            store.codes.put(code, userId);
            JsonObject o = new JsonObject();
            o.addProperty("user_id", userId);
            o.addProperty("code", code);
            return o;
        }
        if (r.is("POST", "/api/v1/token")) {
            Integer userId = store.codes.remove(r.form("code"));
            if (userId == null) {
                return StandInServer.error("invalid_code", "登录码无效");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            store.tokens.put(token, userId);
            JsonObject engineer = store.engineerOfUser(userId);
            JsonObject o = new JsonObject();
            o.addProperty("user_id", userId);
            o.addProperty("engineer_id", engineer == null ? null : engineer.get("id").getAsInt());
            o.addProperty("token", token);
            return o;
        }
        if (r.is("GET", "/api/v1/request_provider_logo")) {
            JsonObject o = new JsonObject();
            o.addProperty("name", store.provider().get("name").getAsString());
            o.addProperty("provider_name", store.provider().get("name").getAsString());
            return o;
        }
        if (r.is("GET", "/api_admin_list_provider.json")) {
            JsonObject o = new JsonObject();
            JsonArray providers = new JsonArray();
            Integer userId = findUser(store, r.query("email"));
            for (JsonObject provider : store.all("providers")) {
                // the seed's helpdesk holds every account at this server's address; another one (that a test adds)
                // names its accounts and the address it answers at
                if (userId != null && (provider.get("id").getAsInt() == 1 || provider.has("accounts")
                        && provider.getAsJsonArray("accounts").contains(new com.google.gson.JsonPrimitive(userId)))) {
                    JsonObject p = new JsonObject();
                    p.addProperty("providerId", provider.get("id").getAsInt());
                    p.addProperty("domain", provider.has("domain") ? provider.get("domain").getAsString() : s.address());
                    providers.add(p);
                }
            }
            o.addProperty("success", providers.size() > 0);
            o.add("providers", providers);
            return o;
        }
        if (r.is("GET", "/api/v1/provider/oem_config")) {
            JsonObject o = new JsonObject();
            o.addProperty("open", false);
            o.addProperty("hideCopyright", false);
            return o;
        }
        if (r.is("GET", "/api/v1/provider.json")) {
            return store.provider(r.userId);
        }
        if (r.is("GET", "/api/v1/permissions.json")) {
            JsonObject o = new JsonObject();
            JsonArray a = new JsonArray();
            for (String p : PERMISSIONS) {
                a.add(p);
            }
            o.add("permission", a);
            return o;
        }
        if (r.is("GET", "/api/v1/engineers/*.json") && r.arg(0).matches("\\d+")) {
            JsonObject e = store.get("engineers", r.intArg(0));
            return e == null ? StandInServer.error("not_found", "客服不存在") : e;
        }
        if (r.is("POST", "/api2/OpenProviderApi.providerLicenseCheck")) {
            return StandInServer.error("license_check_refused", "授权校验未通过");
        }
        if (r.is("GET", "/api/v1/qiniu_token.json")) {
            JsonObject o = new JsonObject();
            o.addProperty("qiniu_token", store.uploadToken);
            return o;
        }
        if (r.is("POST", "/api2/OpenUserOnlineApi.findByLoginChannelAndUserId")) {
            return online(store, r.userId);
        }
        if (r.is("POST", "/api2/OpenUserOnlineApi.updateAppOnline")) {
            online(store, r.userId).addProperty("appOnline", r.obj().get("appOnline").getAsBoolean());
            return new JsonObject();
        }
        if (r.is("PUT", "/api/v1/user_online/chat_online.json")) {
            online(store, r.userId).addProperty("chatOnline", r.obj().get("chat_online").getAsBoolean());
            return new JsonObject();
        }
        if (r.is("PUT", "/api/v1/user_online/app_active.json")) {
            online(store, r.userId).addProperty("appActive", r.obj().get("app_active").getAsBoolean());
            return new JsonObject();
        }
        if (r.is("POST", "/api/online.json")) {
            online(store, r.userId).addProperty("pushId", r.form("baidu_push_id"));
            return new JsonObject();
        }
        if (r.is("POST", "/api/offline.json")) {
            store.tokens.values().remove(r.userId);
            return new JsonObject();
        }
        if (r.is("POST", "/api/v1/engineers/*/user_position.json")) {
            JsonObject e = store.get("engineers", r.intArg(0));
            e.add("axisX", r.obj().get("axisX"));
            e.add("axisY", r.obj().get("axisY"));
            return new JsonObject();
        }
        if (r.is("POST", "/api/v1/long_connections.json") || r.is("POST", "/api/v1/long_connections/delete")) {
            return new JsonObject();
        }
        return null;
    }

    /** The user id of the account with this e-mail or phone. */
    static Integer findUser(Store store, String account) {
        for (JsonObject u : store.all("users")) {
            if (account != null && (account.equals(str(u, "email")) || account.equals(str(u, "mobilePhone")))) {
                return u.get("id").getAsInt();
            }
        }
        return null;
    }

    /** The user's online record, made on first use. */
    static JsonObject online(Store store, Integer userId) {
        for (JsonObject o : store.all("user_online")) {
            if (o.get("userId").getAsInt() == userId) {
                return o;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("userId", userId);
        o.addProperty("loginChannel", "app_android");
        o.addProperty("appOnline", true);
        o.addProperty("chatOnline", false);
        return store.insert("user_online", o);
    }

    static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }
}
