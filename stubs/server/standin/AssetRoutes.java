// Stand-in helpdesk server (the real one can't be had): the asset host's endpoints, served on the stand-in's own
// address (getEweiVeHost names it), with the asset log-in that gives the asset token.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AssetRoutes implements StandInServer.Routes {

    @Override
    public Object handle(Req r, StandInServer s) {
        Store store = s.store;
        seed(store);
        if (r.is("POST", "/api2/OpenAppStoreApi.getEweiVeHost")) {
            return new JsonPrimitive(s.address());
        }
        if (!r.path.startsWith("/api/") || !r.path.contains("Api.")) {
            return null;
        }
        JsonObject b = r.obj();
        if (r.is("POST", "/api/UserApi.loginForApp")) {
            Integer userId = store.tokens.get(r.str("token"));
            if (userId == null) {
                return StandInServer.error("login_failed", "资产系统登录失败");
            }
            String token = "asset-" + UUID.randomUUID();
            store.tokens.put(token, userId);
            JsonObject user = store.get("users", userId);
            JsonObject assetUser = new JsonObject();
            assetUser.add("id", user.get("id"));
            assetUser.add("name", user.get("name"));
            assetUser.add("email", user.get("email"));
            assetUser.addProperty("role", "admin");
            assetUser.addProperty("functional", "asset_management");
            assetUser.add("providerId", store.provider().get("id"));
            JsonObject provider = new JsonObject();
            provider.add("id", store.provider().get("id"));
            provider.add("name", store.provider().get("name"));
            provider.addProperty("url", s.address());
            JsonObject o = new JsonObject();
            o.add("provider", provider);
            o.addProperty("_token", token);
            o.add("user", assetUser);
            return o;
        }
        if (r.is("POST", "/api/AssetApi.findByUuid") || r.is("POST", "/api/AssetApi.findNameAndNoByUuid")) {
            for (JsonObject a : store.all("assets")) {
                if (a.get("uuid").getAsString().equals(r.str("uuid"))) {
                    return a;
                }
            }
            return StandInServer.error("asset_not_found", "资产不存在");
        }
        if (r.is("POST", "/api/AssetCatalogApi.list")) {
            return StandInServer.list(r, store.all("asset_catalogs"));
        }
        if (r.is("POST", "/api/CustomFieldApi.listAllSystemCustomFields")) {
            return StandInServer.list(r, store.all("asset_fields"));
        }
        if (r.is("POST", "/api/AssetCustomFormApi.findByAssetType")) {
            for (JsonObject f : store.all("asset_custom_forms")) {
                if (f.get("assetType").getAsString().equals(r.str("type"))) {
                    return f;
                }
            }
            return new JsonObject();
        }
        if (r.is("POST", "/api/AssetApi.update")) {
            JsonObject sent = b.getAsJsonObject("asset");
            JsonObject a = store.get("assets", sent.get("id").getAsInt());
            if (sent.has("assetCatalog") && sent.get("assetCatalog").isJsonObject()) {
                JsonObject catalog = store.get("asset_catalogs", sent.getAsJsonObject("assetCatalog").get("id").getAsInt());
                sent.add("assetCatalog", catalog);
                sent.addProperty("catalogDsc", catalogPath(store, catalog));
            }
            if (sent.has("assetCustomFields") && sent.get("assetCustomFields").isJsonArray()) {
                int next = 1;
                for (JsonElement v : sent.getAsJsonArray("assetCustomFields")) {
                    JsonElement id = v.getAsJsonObject().get("id");
                    next = Math.max(next, id == null || id.isJsonNull() ? 0 : id.getAsInt() + 1);
                }
                for (JsonElement v : sent.getAsJsonArray("assetCustomFields")) {
                    JsonObject value = v.getAsJsonObject();
                    value.remove("asset");
                    if (!value.has("id") || value.get("id").isJsonNull()) {
                        value.addProperty("id", next++);
                    }
                }
            }
            sent.remove("uuid");
            Store.merge(a, sent);
            return new JsonObject();
        }
        if (r.is("POST", "/api/AssetLogApi.save")) {
            JsonObject log = b.getAsJsonObject("assetLog");
            JsonObject change = log.getAsJsonObject("asset");
            JsonObject a = store.get("assets", change.get("id").getAsInt());
            change.remove("uuid");
            Store.merge(a, change);
            log.remove("asset");
            log.add("assetId", a.get("id"));
            log.add("user", store.get("users", r.userId));
            store.insert("asset_logs", log);
            return new JsonObject();
        }
        if (r.is("POST", "/api/AssetLogApi.listByAssetId")) {
            return StandInServer.list(r, ofAsset(store, "asset_logs", b.get("assetId").getAsInt()));
        }
        if (r.is("POST", "/api/AssetMaintenanceLogApi.save")) {
            JsonObject log = b.getAsJsonObject("assetMaintenanceLog");
            int assetId = log.getAsJsonObject("asset").get("id").getAsInt();
            log.remove("asset");
            log.addProperty("assetId", assetId);
            log.add("user", store.get("users", r.userId));
            store.insert("asset_maintenance_logs", log);
            return new JsonObject();
        }
        if (r.is("POST", "/api/AssetMaintenanceLogApi.list")) {
            return StandInServer.list(r, ofAsset(store, "asset_maintenance_logs", b.get("assetId").getAsInt()));
        }
        if (r.is("POST", "/api/AttachmentApi.listAttachMentsByAssetId")) {
            return StandInServer.list(r, ofAsset(store, "asset_attachments", b.get("assetId").getAsInt()));
        }
        if (r.is("POST", "/api/AttachmentApi.getQiniuUrl")) {
            return new JsonPrimitive("http://" + s.address() + "/api/attachment/" + r.str("contentUrl"));
        }
        if (r.is("POST", "/api/AssetApi.listAssetRelatedTickets")) {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject rel : ofAsset(store, "asset_tickets", b.get("id").getAsInt())) {
                items.add(assetTicket(store.get("tickets", rel.get("ticketId").getAsInt())));
            }
            return StandInServer.list(r, items);
        }
        if (r.is("POST", "/api/TicketApi.listTicketsByKey")) {
            String key = r.str("key");
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject t : store.all("tickets")) {
                if (!t.get("deleted").getAsBoolean() && (t.get("subject").getAsString().contains(key) || t.get("no").getAsString().equals(key))) {
                    items.add(0, assetTicket(t));
                }
            }
            return StandInServer.list(r, items);
        }
        if (r.is("POST", "/api/AssetApi.relateTicket")) {
            if (store.get("tickets", b.get("ticketId").getAsInt()) == null) {
                return StandInServer.error("ticket_not_found", "工单不存在");
            }
            if (relation(store, b) == null) {
                JsonObject rel = new JsonObject();
                rel.add("assetId", b.get("id"));
                rel.add("ticketId", b.get("ticketId"));
                store.insert("asset_tickets", rel);
            }
            return new JsonObject();
        }
        if (r.is("POST", "/api/AssetApi.deleteRelatedTicket")) {
            JsonObject rel = relation(store, b);
            if (rel != null) {
                store.table("asset_tickets").remove(rel.get("id").getAsInt());
            }
            return new JsonObject();
        }
        if (r.is("POST", "/api/TicketApi.createTicket")) {
            JsonObject t = b.getAsJsonObject("ticket");
            if (!t.has("subject") || t.get("subject").getAsString().trim().isEmpty()) {
                return StandInServer.error("invalid_subject", "主题不能为空");
            }
            JsonObject comment = t.getAsJsonObject("ticketComment");
            t.remove("ticketComment");
            JsonObject user = store.get("users", r.userId);
            t.addProperty("no", store.table("tickets").size() + 1);
            t.addProperty("status", "new");
            t.addProperty("deleted", false);
            t.add("requester", user);
            t.add("user", user);
            t.add("serviceDesk", store.engineerOfUser(r.userId).get("defaultServiceDesk"));
            t.add("tags", new JsonArray());
            t.add("ticketMetric", new JsonObject());
            JsonObject via = new JsonObject();
            via.addProperty("channel", "mobile");
            via.addProperty("channelName", "移动端");
            t.add("via", via);
            store.insert("tickets", t);
            if (comment != null && comment.has("content") && !comment.get("content").getAsString().isEmpty()) {
                comment(store, r, t.get("id").getAsInt(), comment);
            }
            return t.get("id");
        }
        if (r.is("POST", "/api/TicketApi.saveTicketComment")) {
            JsonObject c = b.getAsJsonObject("ticketComment");
            comment(store, r, c.getAsJsonObject("ticket").get("id").getAsInt(), c);
            return new JsonObject();
        }
        return null;
    }

    /**
     * The asset data of a new helpdesk whose administrator has set up assets in the asset console (nothing in the
     * app creates an asset): catalogs, the asset fields, the custom form of one asset type, two assets with their
     * creation logs, and a document of the first.
     */
    private static void seed(Store store) {
        if (!store.table("asset_catalogs").isEmpty()) {
            return;
        }
        JsonObject it = catalog(store, "IT设备", null);
        JsonObject laptops = catalog(store, "笔记本电脑", it);
        JsonObject printers = catalog(store, "打印设备", it);
        catalog(store, "办公家具", null);

        field(store, "类型", "cascade_options", "type", true, "[{\"name\":\"电脑\",\"value\":\"computer\",\"children\":"
                + "[{\"name\":\"笔记本\",\"value\":\"laptop\"},{\"name\":\"台式机\",\"value\":\"desktop\"}]},"
                + "{\"name\":\"打印机\",\"value\":\"printer\"}]");
        // source, location and way out are kept by their names, as the app's screens store them
        field(store, "来源", "options", "source", false, "[{\"name\":\"采购\",\"value\":\"采购\"},{\"name\":\"租赁\",\"value\":\"租赁\"}]");
        field(store, "存放位置", "options", "location", true, "[{\"name\":\"总部仓库\",\"value\":\"总部仓库\"},{\"name\":\"分部仓库\",\"value\":\"分部仓库\"}]");
        field(store, "出库类型", "options", "deliverType", true, "[{\"name\":\"领用\",\"value\":\"领用\"},{\"name\":\"借用\",\"value\":\"借用\"}]");
        JsonObject memory = field(store, "内存", "text", null, true, null);
        JsonObject os = field(store, "操作系统", "options", null, false, "[{\"name\":\"Windows\",\"value\":\"win\"},{\"name\":\"Linux\",\"value\":\"linux\"}]");
        JsonObject form = new JsonObject();
        form.addProperty("assetType", "laptop");
        JsonArray formFields = new JsonArray();
        formFields.add(formField(2, os, 2));
        formFields.add(formField(1, memory, 1));
        form.add("assetCustomFormFields", formFields);
        store.insert("asset_custom_forms", form);

        JsonObject laptop = asset(store, "IT-0001", "ThinkPad X1", "laptop", laptops, "unused");
        laptop.addProperty("model", "X1 Carbon");
        laptop.addProperty("brand", "Lenovo");
        laptop.addProperty("snNo", "SN8899001");
        laptop.addProperty("source", "采购");
        laptop.addProperty("amount", 8999.5);
        laptop.addProperty("location", "总部仓库");
        JsonArray values = new JsonArray();
        values.add(value(1, memory, "16GB"));
        values.add(value(2, os, "linux"));
        laptop.add("assetCustomFields", values);
        JsonObject printer = asset(store, "IT-0002", "LaserJet M1005", "printer", printers, "inused");
        printer.addProperty("deliverType", "领用");

        JsonObject doc = new JsonObject();
        doc.addProperty("contentUrl", "asset-doc-1");
        doc.addProperty("fileName", "保修卡.txt");
        doc.addProperty("contentType", "text/plain");
        byte[] bytes = "ThinkPad X1 保修至 2029-12-31".getBytes(StandardCharsets.UTF_8);
        doc.addProperty("size", bytes.length);
        doc.add("assetId", laptop.get("id"));
        store.insert("asset_attachments", doc);
        store.files.put("asset-doc-1", bytes);
    }

    private static JsonObject catalog(Store store, String name, JsonObject parent) {
        JsonObject c = new JsonObject();
        c.addProperty("name", name);
        c.add("pid", parent == null ? null : parent.get("id"));
        return store.insert("asset_catalogs", c);
    }

    private static String catalogPath(Store store, JsonObject catalog) {
        JsonElement pid = catalog.get("pid");
        String name = catalog.get("name").getAsString();
        return pid == null || pid.isJsonNull() ? name : catalogPath(store, store.get("asset_catalogs", pid.getAsInt())) + "/" + name;
    }

    private static JsonObject field(Store store, String title, String type, String key, boolean required, String options) {
        JsonObject f = new JsonObject();
        f.addProperty("title", title);
        f.addProperty("type", type);
        f.addProperty("systemFieldKey", key);
        f.addProperty("required", required);
        f.addProperty("active", true);
        f.addProperty("customFieldOptions", options);
        return store.insert("asset_fields", f);
    }

    private static JsonObject formField(int id, JsonObject field, int position) {
        JsonObject f = new JsonObject();
        f.addProperty("id", id);
        f.addProperty("position", position);
        f.add("customField", field);
        return f;
    }

    private static JsonObject value(int id, JsonObject field, String value) {
        JsonObject v = new JsonObject();
        v.addProperty("id", id);
        JsonObject ref = new JsonObject();
        ref.add("id", field.get("id"));
        v.add("customField", ref);
        v.addProperty("value", value);
        return v;
    }

    private static JsonObject asset(Store store, String no, String name, String type, JsonObject catalog, String status) {
        JsonObject a = new JsonObject();
        a.addProperty("uuid", UUID.randomUUID().toString().replace("-", ""));
        a.addProperty("no", no);
        a.addProperty("name", name);
        a.addProperty("type", type);
        a.addProperty("status", status);
        a.add("assetCatalog", catalog);
        a.addProperty("catalogDsc", catalogPath(store, catalog));
        a.add("userName", store.get("users", 1).get("name"));
        a.addProperty("deleted", false);
        a.add("assetCustomFields", new JsonArray());
        store.insert("assets", a);
        JsonObject log = new JsonObject();
        log.add("assetId", a.get("id"));
        log.addProperty("operateType", "add");
        log.add("operaterName", a.get("userName"));
        log.add("user", store.get("users", 1));
        store.insert("asset_logs", log);
        return a;
    }

    /** The table's rows of the asset, newest first. */
    private static List<JsonObject> ofAsset(Store store, String table, int assetId) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject o : store.all(table)) {
            if (o.has("assetId") && o.get("assetId").getAsInt() == assetId) {
                items.add(0, o);
            }
        }
        return items;
    }

    private static JsonObject relation(Store store, JsonObject b) {
        for (JsonObject rel : ofAsset(store, "asset_tickets", b.get("id").getAsInt())) {
            if (rel.get("ticketId").getAsInt() == b.get("ticketId").getAsInt()) {
                return rel;
            }
        }
        return null;
    }

    /** A ticket as the asset host lists it: flat names and ids. */
    private static JsonObject assetTicket(JsonObject t) {
        JsonObject o = new JsonObject();
        o.add("id", t.get("id"));
        o.add("no", t.get("no"));
        o.add("subject", t.get("subject"));
        o.add("status", t.get("status"));
        o.add("createdAt", t.get("createdAt"));
        copy(t, "requester", o, "requester");
        copy(t, "serviceDesk", o, "serviceDesk");
        JsonElement engineer = t.get("engineer");
        if (engineer != null && engineer.isJsonObject()) {
            o.add("engineerId", engineer.getAsJsonObject().get("id"));
            o.add("engineerUserName", engineer.getAsJsonObject().getAsJsonObject("user").get("name"));
        }
        return o;
    }

    private static void copy(JsonObject t, String key, JsonObject o, String prefix) {
        JsonElement e = t.get(key);
        if (e != null && e.isJsonObject()) {
            o.add(prefix + "Id", e.getAsJsonObject().get("id"));
            o.add(prefix + "Name", e.getAsJsonObject().get("name"));
        }
    }

    /** Stores a comment on the ticket and its log entry, as the ticket's own comments are kept. */
    private static void comment(Store store, Req r, int ticketId, JsonObject c) {
        JsonObject user = store.get("users", r.userId);
        c.remove("ticket");
        c.addProperty("ticketId", ticketId);
        c.add("user", user);
        c.add("attachments", new JsonArray());
        store.insert("ticket_comments", c);
        JsonObject log = new JsonObject();
        log.addProperty("ticketId", ticketId);
        log.add("ticketComment", c);
        log.add("user", user);
        log.add("operations", new JsonArray());
        store.insert("ticket_logs", log);
    }
}
