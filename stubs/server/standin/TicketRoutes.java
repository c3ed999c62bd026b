// Stand-in helpdesk server (the real one can't be had): tickets, their comments and logs, views, types, service
// catalogs, ticket fields, templates, tags, quick replies, evaluations and workflows.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TicketRoutes implements StandInServer.Routes {
    /** The views a new helpdesk has: title, then the statuses it lists ("mine" limits it to the engineer). */
    private static final String[][] VIEWS = {{"VIEW_TITLE_TICKET_ASSIGNED_MY", "mine", "open,assigned,pending"},
            {"VIEW_TITLE_TICKET_NEW", "", "new"}, {"所有未解决的工单", "", "new,open,assigned,pending"},
            {"已解决的工单", "", "solved,closed"}, {"被隔离的工单", "", "suspended"}, {"已删除的工单", "", "deleted"}};
    /** The action of a comment URL and the status it leaves the ticket in ("" keeps it). */
    private static final String[][] ACTIONS = {{"only", ""}, {"grab", "open"}, {"grab_to_solved", "solved"},
            {"grab_to_pending", "pending"}, {"receive", "open"}, {"receive_to_solved", "solved"},
            {"receive_to_pending", "pending"}, {"reply_to_reset", "open"}, {"reply_cancel_pending", "open"},
            {"reply_to_solved", "solved"}, {"reply_to_pending", "pending"}};

    private static final java.util.Map<String, String> STATUS_NAMES = new java.util.HashMap<>();
    static {
        String[] names = {"new", "新建", "open", "处理中", "assigned", "已指派", "pending", "暂停", "solved", "已解决", "closed", "已关闭", "suspended", "已隔离"};
        for (int i = 0; i < names.length; i += 2) {
            STATUS_NAMES.put(names[i], names[i + 1]);
        }
    }
    private Cometd cometd;

    @Override
    public Object handle(Req r, StandInServer s) {
        Store store = s.store;
        cometd = s.cometd;
        seed(store);
        // views
        if (r.is("GET", "/api/v1/view_sequence/get.json")) {
            JsonObject seq = new JsonObject();
            seq.addProperty("sequence", "");
            seq.addProperty("userId", r.userId);
            JsonObject o = new JsonObject();
            o.add("viewSequence", seq);
            return o;
        }
        if (r.is("POST", "/api2/OpenViewApi.ticketViews")) {
            JsonObject o = StandInServer.list(r, store.all("views"));
            o.addProperty("dividerPosition", 2);
            return o;
        }
        if (r.is("POST", "/api2/OpenViewApi.ticketCountWithViewIds")) {
            JsonArray a = new JsonArray();
            for (JsonElement id : r.obj().getAsJsonArray("viewIds")) {
                JsonObject c = new JsonObject();
                c.addProperty("viewId", id.getAsInt());
                c.addProperty("ticketCount", inView(store, store.get("views", id.getAsInt()), r.userId).size());
                a.add(c);
            }
            return a;
        }
        if (r.is("GET", "/api/v1/views/*/tickets.json")) {
            return StandInServer.page(r, "tickets", search(inView(store, store.get("views", r.intArg(0)), r.userId), r.query("searchKey")));
        }
        // ticket lists
        if (r.is("GET", "/api/v1/tickets/multi_condition.json") || r.is("GET", "/api/v1/tickets/filter.json")) {
            // the conditions of a client group's, a service desk's or the merge target list; a chat's related
            // tickets send a _filter of the customer's tickets in some statuses
            JsonObject c = r.query("conditions") == null ? new JsonObject() : JsonParser.parseString(r.query("conditions")).getAsJsonObject();
            if (r.query("_filter") != null) {
                JsonArray and = JsonParser.parseString(r.query("_filter")).getAsJsonObject().getAsJsonArray("$and");
                JsonObject requester = new JsonObject();
                requester.add("id", and.get(0).getAsJsonObject().getAsJsonObject("$eq").get("requester.id"));
                c.add("requester", requester);
                c.add("statusIn", and.get(1).getAsJsonObject().getAsJsonObject("$in").get("status"));
            }
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject t : store.all("tickets")) {
                JsonElement requesterId = ClientRoutes.idOf(t.get("requester"));
                JsonObject requester = requesterId == null ? null : store.get("users", requesterId.getAsInt());
                if (!t.get("deleted").getAsBoolean() && named(c, t, "engineer") && named(c, t, "serviceDesk") && named(c, t, "requester")
                        && (!c.has("statusIn") || c.getAsJsonArray("statusIn").contains(t.get("status")))
                        && (!c.has("userGroupId") || requester != null && c.get("userGroupId").getAsString().equals(ClientRoutes.groupId(requester)))) {
                    items.add(t);
                }
            }
            return StandInServer.page(r, "tickets", search(items, r.query("searchKey")));
        }
        if (r.is("GET", "/api/v1/customers/*/tickets.json") || r.is("GET", "/api/v1/engineers/*/tickets.json")) {
            String key = r.path.contains("/customers/") ? "requester" : "engineer";
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject t : store.all("tickets")) {
                if (t.has(key) && t.get(key).isJsonObject() && t.getAsJsonObject(key).get("id").getAsInt() == r.intArg(0)) {
                    items.add(t);
                }
            }
            return StandInServer.page(r, "tickets", items);
        }
        if (r.is("GET", "/api/v1/tickets/subscriptions.json")) {
            JsonArray a = new JsonArray();
            for (JsonObject sub : store.all("subscriptions")) {
                if (sub.get("userId").getAsInt() == r.userId) {
                    a.add(sub);
                }
            }
            return a;
        }
        // one ticket
        if ((r.is("GET", "/api/v1/tickets/*.json") || r.is("GET", "/api/v1/tickets/accessable/*.json")) && r.arg(0).matches("\\d+")) {
            return ticketOr404(store, r.intArg(0));
        }
        if (r.is("GET", "/api/v1/ticket/*/sla_detail.json")) {
            // the targets of the ticket's SLA for its priority
            JsonObject t = store.get("tickets", r.intArg(0));
            JsonObject sla = store.get("slas", t.getAsJsonObject("ticketMetric").getAsJsonObject("sla").get("id").getAsInt());
            JsonObject target = sla.getAsJsonObject("targets").getAsJsonObject(t.get("priority").getAsString());
            JsonObject o = new JsonObject();
            o.add("planResponseMinutes", target.get("responseMinutes"));
            o.add("planSolvedMinutes", target.get("solveMinutes"));
            o.add("lastOperate", t.get("updatedAt"));
            return o;
        }
        if (r.is("POST", "/api/v1/ticket/save.json")) {
            return create(store, r);
        }
        if (r.is("GET", "/api/v1/tickets/*/ticket_log_infos.json")) {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject log : store.all("ticket_logs")) {
                if (log.get("ticketId").getAsInt() == r.intArg(0)) {
                    items.add(0, log);
                }
            }
            return StandInServer.page(r, "ticketLogs", items);
        }
        if (r.is("GET", "/api/v1/ticket_comments/*.json")) {
            return store.get("ticket_comments", r.intArg(0));
        }
        if (r.is("GET", "/api/ticket/log/*.json")) {
            return store.get("ticket_logs", r.intArg(0));
        }
        // comments and status changes
        for (String[] action : ACTIONS) {
            if (r.is("POST", "/api/v1/ticket_comment/" + action[0] + ".json")) {
                JsonObject c = r.obj();
                JsonObject t = store.get("tickets", c.getAsJsonObject("ticket").get("id").getAsInt());
                if (action[0].startsWith("grab") || action[0].startsWith("receive")) {
                    t.add("engineer", store.engineerOfUser(r.userId));
                }
                comment(store, r, t, c, action[1]);
                return new JsonObject();
            }
        }
        if (r.is("POST", "/api2/OpenTicketCommentApi.saveTicketCommentAsSolution")
                || r.is("POST", "/api2/OpenTicketCommentApi.saveTicketComment")) {
            JsonObject c = r.obj().getAsJsonObject("ticketComment");
            c.addProperty("solution", r.path.endsWith("AsSolution"));
            comment(store, r, store.get("tickets", c.getAsJsonObject("ticket").get("id").getAsInt()), c, "");
            return new JsonObject();
        }
        if (r.is("POST", "/api/v1/ticket/*/assign_to_engineer.json") || r.is("POST", "/api/v1/ticket/*/assign_to_service_desk.json")) {
            JsonObject t = store.get("tickets", r.intArg(0));
            JsonObject u = r.obj();
            if (u.has("engineerId")) {
                JsonObject e = store.get("engineers", u.get("engineerId").getAsInt());
                t.add("engineer", e);
                t.add("serviceDesk", u.has("serviceDeskId") ? store.get("service_desks", u.get("serviceDeskId").getAsInt()) : e.get("defaultServiceDesk"));
                tell(store, r, t, "assign_ticket", null);
            } else {
                t.add("engineer", null);
                t.add("serviceDesk", store.get("service_desks", u.get("serviceDeskId").getAsInt()));
            }
            comment(store, r, t, u.getAsJsonObject("ticketComment"), u.has("engineerId") ? (isMine(store, t, r.userId) ? "open" : "assigned") : "new");
            return new JsonObject();
        }
        if (r.is("POST", "/api2/OpenTicketApi.assignTicketToActivitiWorkflow")) {
            JsonObject t = store.get("tickets", r.obj().get("ticketId").getAsInt());
            t.add("workflowTemplate", store.get("workflows", r.obj().get("activitiWorkflowTemplateId").getAsInt()));
            t.add("activitiWorkflowTemplateId", r.obj().get("activitiWorkflowTemplateId"));
            t.addProperty("workflowNode", 0);
            // the first node falls to the engineer who started the workflow
            t.add("engineer", store.engineerOfUser(r.userId));
            comment(store, r, t, r.obj().getAsJsonObject("ticketComment"), "open");
            return new JsonObject();
        }
        if (r.is("POST", "/api2/OpenTicketApi.ticketWorkFlowToNext") || r.is("POST", "/api2/OpenTicketApi.ticketWorkFlowToPre")) {
            JsonObject t = store.get("tickets", r.obj().get("ticketId").getAsInt());
            int node = t.has("workflowNode") ? t.get("workflowNode").getAsInt() : 0;
            t.addProperty("workflowNode", node + (r.path.endsWith("Next") ? 1 : -1));
            comment(store, r, t, r.obj().getAsJsonObject("ticketComment"), "");
            return new JsonObject();
        }
        if (r.is("POST", "/api2/OpenTicketApi.ticketWorkFlowNodePosition")) {
            JsonObject t = store.get("tickets", r.obj().get("ticketId").getAsInt());
            if (t == null || !t.has("workflowNode")) {
                return "none";
            }
            return new String[]{"start", "middle", "end"}[Math.max(0, Math.min(2, t.get("workflowNode").getAsInt()))];
        }
        // workflows, templates, quick replies, evaluations
        if (r.is("POST", "/api2/OpenActivitiWorkflowTemplateApi.getById")) {
            return store.get("workflows", r.obj().get("id").getAsInt());
        }
        if (r.is("POST", "/api2/OpenActivitiWorkflowTemplateApi.listWorkflowTemplate")) {
            return toArray(store.all("workflows"));
        }
        if (r.is("POST", "/api2/OpenTicketTemplateApi.list")) {
            return StandInServer.list(r, store.all("ticket_templates"));
        }
        if (r.is("POST", "/api2/OpenQuickReplyApi.list")) {
            return StandInServer.list(r, search(store.all("quick_replies"), r.str("searchKey")));
        }
        if (r.is("POST", "/api2/OpenHelpCenterTicketApi.findTicketEvaluateConfig")) {
            return store.get("evaluate_configs", 1);
        }
        if (r.is("POST", "/api2/OpenTicketEvaluateApi.findByTicketId")) {
            JsonObject t = store.get("tickets", r.obj().get("ticketId").getAsInt());
            return t != null && t.has("ticketEvaluate") ? t.get("ticketEvaluate") : new JsonObject();
        }
        if (r.is("POST", "/api2/OpenTicketEvaluateApi.ticketEvaluate")) {
            JsonObject t = store.get("tickets", r.obj().get("ticketId").getAsInt());
            JsonObject e = r.obj().getAsJsonObject("ticketEvaluate");
            e.addProperty("id", String.valueOf(t.get("id").getAsInt()));
            t.add("ticketEvaluate", e);
            // the requester's signed evaluation closes the engineer's work on the ticket
            comment(store, r, t, new JsonObject(), "solved");
            return new JsonObject();
        }
        if (r.is("POST", "/api2/OpenTicketApi.reviewTicketPass")) {
            JsonObject t = store.get("tickets", r.obj().get("ticketId").getAsInt());
            JsonObject e = t.has("ticketEvaluate") ? t.getAsJsonObject("ticketEvaluate") : new JsonObject();
            // the evaluation the reviewer sends when evaluation is on
            JsonElement sent = r.obj().get("ticketEvaluate");
            if (sent != null && sent.isJsonObject()) {
                Store.merge(e, sent.getAsJsonObject());
            }
            e.add("isReviewPass", r.obj().get("isReviewPass"));
            t.add("ticketEvaluate", e);
            if (r.obj().get("isReviewPass").getAsBoolean()) {
                t.addProperty("status", "closed");
            }
            return new JsonObject();
        }
        if (r.is("POST", "/api2/OpenTicketApi.merge")) {
            JsonObject target = store.get("tickets", r.obj().get("targetId").getAsInt());
            for (JsonElement id : r.obj().getAsJsonArray("ids")) {
                JsonObject t = store.get("tickets", id.getAsInt());
                t.addProperty("deleted", true);
                t.addProperty("deleteType", "merger");
                t.addProperty("mergedTo", target.get("id").getAsInt());
                // the merged ticket's replies, with their attachments, pass to the target
                for (JsonObject log : store.all("ticket_logs")) {
                    if (log.has("ticketComment") && log.get("ticketId").getAsInt() == id.getAsInt()) {
                        log.add("ticketId", target.get("id"));
                        log.getAsJsonObject("ticketComment").add("ticketId", target.get("id"));
                    }
                }
            }
            return new JsonObject();
        }
        // subscriptions, delete, quarantine
        if (r.is("PUT", "/api/v1/tickets/*/add_subscription.json")) {
            JsonObject sub = new JsonObject();
            sub.addProperty("ticketId", r.intArg(0));
            sub.addProperty("userId", r.userId);
            store.insert("subscriptions", sub);
            return new JsonObject();
        }
        if (r.is("PUT", "/api/v1/tickets/*/cancel_subscription.json")) {
            for (JsonObject sub : store.all("subscriptions")) {
                if (sub.get("ticketId").getAsInt() == r.intArg(0) && sub.get("userId").getAsInt() == r.userId) {
                    store.table("subscriptions").remove(sub.get("id").getAsInt());
                }
            }
            return new JsonObject();
        }
        if (r.is("POST", "/api/v1/tickets/batch_delete.json")) {
            for (String id : r.str("ids").split(",")) {
                JsonObject t = store.get("tickets", Integer.parseInt(id.trim()));
                t.addProperty("deleted", true);
                t.addProperty("deleteType", "deleted");
            }
            return new JsonObject();
        }
        if (r.is("GET", "/api/v1/tickets/*/cancel_delete.json")) {
            JsonObject t = store.get("tickets", r.intArg(0));
            t.addProperty("deleted", false);
            t.add("deleteType", null);
            return new JsonObject();
        }
        if (r.is("GET", "/api/v1/tickets/remove_from_suspended.json")) {
            for (String id : r.query("ids").split(",")) {
                JsonObject t = store.get("tickets", Integer.parseInt(id.trim()));
                t.addProperty("status", t.has("engineer") && !t.get("engineer").isJsonNull() ? "open" : "new");
            }
            return new JsonObject();
        }
        // field updates
        if (r.is("PUT", "/api/v1/ticket_update/*/*.json")) {
            return update(store, store.get("tickets", r.intArg(0)), r.arg(1), r.obj());
        }
        if (r.is("DELETE", "/api/v1/ticket_comment/attachments.json")) {
            JsonObject c = store.get("ticket_comments", r.queryInt("ticketCommentId", 0));
            JsonArray kept = new JsonArray();
            for (JsonElement a : c.getAsJsonArray("attachments")) {
                if (a.getAsJsonObject().get("id").getAsInt() != r.queryInt("attachmentId", 0)) {
                    kept.add(a);
                }
            }
            c.add("attachments", kept);
            store.files.remove(r.query("contentUrl"));
            return new JsonObject();
        }
        if (r.is("POST", "/api2/OperationLogApi.saveOperationLog")) {
            return store.insert("operation_logs", r.obj());
        }
        // reference data
        if (r.is("GET", "/api/v1/ticket_types.json")) {
            return StandInServer.page(r, "ticketTypes", store.all("ticket_types"));
        }
        if (r.is("GET", "/api/v1/custom_fields.json") && "ticket".equals(r.query("scope"))) {
            JsonObject o = new JsonObject();
            o.add("customFields", toArray(store.all("ticket_fields")));
            o.addProperty("_total", store.all("ticket_fields").size());
            return o;
        }
        if (r.is("GET", "/api/v1/ticket_custom_form/get/*.json")) {
            JsonObject form = new JsonObject();
            form.add("customFormFields", new JsonArray());
            JsonObject o = new JsonObject();
            o.add("ticketCustomForm", form);
            return o;
        }
        if (r.is("GET", "/api/v1/service_catalogs/tops.json") || r.is("GET", "/api/v1/service_catalogs/*/children.json")) {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject c : store.all("service_catalogs")) {
                JsonElement parent = c.get("parent");
                boolean top = parent == null || parent.isJsonNull();
                if (r.path.endsWith("tops.json") ? top : !top && parent.getAsJsonObject().get("id").getAsInt() == r.intArg(0)) {
                    items.add(c);
                }
            }
            return StandInServer.page(r, "serviceCatalogs", items);
        }
        if (r.is("GET", "/api/v1/service_catalogs/list_name")) {
            JsonArray a = new JsonArray();
            for (JsonObject c : store.all("service_catalogs")) {
                JsonObject m = new JsonObject();
                m.add("id", c.get("id"));
                m.add("name", c.get("name"));
                m.add("parentId", c.get("parent").isJsonNull() ? null : c.getAsJsonObject("parent").get("id"));
                a.add(m);
            }
            return a;
        }
        if (r.is("GET", "/api/v1/service_catalogs/*.json")) {
            return store.get("service_catalogs", r.intArg(0));
        }
        if (r.is("GET", "/api/v1/service_desks/*.json")) {
            return store.get("service_desks", r.intArg(0));
        }
        if (r.is("GET", "/api/v1/service_desks.json")) {
            return StandInServer.page(r, "serviceDesks", store.all("service_desks"));
        }
        // tags
        if (r.is("GET", "/api/v1/tags/by_key")) {
            return StandInServer.page(r, "tags", search(store.all("tags"), r.query("key")));
        }
        if (r.is("GET", "/api/v1/tags/hot/*")) {
            return toArray(store.all("tags"));
        }
        if (r.is("POST", "/api/v1/tags.json")) {
            JsonObject tag = tagNamed(store, r.str("name"));
            return tag != null ? tag : store.insert("tags", r.obj());
        }
        if (r.is("GET", "/api/v1/tags/by_name.json")) {
            return tagNamed(store, r.query("name"));
        }
        if (r.is("DELETE", "/api/v1/tags/*.json")) {
            store.table("tags").remove(r.intArg(0));
            return new JsonObject();
        }
        return null;
    }

    /** The reference data a new helpdesk has: views, types, ticket fields, catalogs, a template, replies, a workflow, an SLA. */
    private static void seed(Store store) {
        if (!store.table("views").isEmpty()) {
            return;
        }
        for (String[] v : VIEWS) {
            JsonObject view = new JsonObject();
            view.addProperty("title", v[0]);
            view.addProperty("type", v[1]);
            view.addProperty("statuses", v[2]);
            view.addProperty("active", true);
            store.insert("views", view);
        }
        JsonArray typeOptions = new JsonArray();
        for (String name : new String[]{"故障", "咨询", "需求"}) {
            JsonObject type = new JsonObject();
            type.addProperty("name", name);
            type.addProperty("isDefault", false);
            store.insert("ticket_types", type);
            typeOptions.add(option(name, String.valueOf(type.get("id").getAsInt())));
        }
        JsonArray priorities = new JsonArray();
        priorities.add(option("低", "low"));
        priorities.add(option("普通", "normal"));
        priorities.add(option("高", "high"));
        priorities.add(option("紧急", "urgent"));
        store.insert("ticket_fields", field("优先级", "options", "priority", priorities.toString()));
        store.insert("ticket_fields", field("类型", "options", "ticket_type", typeOptions.toString()));
        JsonObject serial = field("设备编号", "text", null, null);
        serial.addProperty("sysCustomForm", true);
        store.insert("ticket_fields", serial);

        JsonObject network = new JsonObject();
        network.addProperty("name", "网络");
        network.addProperty("fullname", "网络");
        network.addProperty("bottom", false);
        network.add("parent", null);
        store.insert("service_catalogs", network);
        JsonObject wifi = new JsonObject();
        wifi.addProperty("name", "无线网络");
        wifi.addProperty("fullname", "网络/无线网络");
        wifi.addProperty("bottom", true);
        JsonObject parent = new JsonObject();
        parent.add("id", network.get("id"));
        parent.addProperty("name", "网络");
        wifi.add("parent", parent);
        store.insert("service_catalogs", wifi);

        JsonObject template = new JsonObject();
        template.addProperty("name", "网络故障");
        JsonArray ops = new JsonArray();
        ops.add(operation("subject", "网络无法连接"));
        ops.add(operation("priority", "high"));
        template.add("operations", ops);
        store.insert("ticket_templates", template);

        for (String[] q : new String[][]{{"问候", "您好，我们已收到您的问题。"}, {"结束", "问题已解决，感谢您的耐心。"}}) {
            JsonObject reply = new JsonObject();
            reply.addProperty("title", q[0]);
            reply.addProperty("content", q[1]);
            store.insert("quick_replies", reply);
        }
        JsonObject workflow = new JsonObject();
        workflow.addProperty("name", "变更审批");
        workflow.addProperty("active", true);
        store.insert("workflows", workflow);

        JsonObject evaluate = new JsonObject();
        evaluate.addProperty("open", true);
        evaluate.addProperty("signSet", "dependOnEngineer");
        JsonArray answers = new JsonArray();
        answers.add(option("已解决", "true"));
        answers.add(option("未解决", "false"));
        for (JsonElement a : answers) {
            a.getAsJsonObject().addProperty("defaultValue", "false");
        }
        evaluate.addProperty("firstQuestionOptions", answers.toString());
        store.insert("evaluate_configs", evaluate);

        // the SLA's targets for the priorities it covers: respond within, solve within (minutes)
        JsonObject sla = new JsonObject();
        sla.addProperty("name", "紧急工单SLA");
        JsonObject targets = new JsonObject();
        String[] levels = {"high", "urgent"};
        int[][] minutes = {{30, 240}, {15, 120}};
        for (int i = 0; i < levels.length; i++) {
            JsonObject target = new JsonObject();
            target.addProperty("responseMinutes", minutes[i][0]);
            target.addProperty("solveMinutes", minutes[i][1]);
            targets.add(levels[i], target);
        }
        sla.add("targets", targets);
        store.insert("slas", sla);
    }

    private static JsonObject option(String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("value", value);
        return o;
    }

    private static JsonObject operation(String type, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("value", value);
        return o;
    }

    private static JsonObject field(String title, String type, String key, String options) {
        JsonObject f = new JsonObject();
        f.addProperty("title", title);
        f.addProperty("type", type);
        f.addProperty("systemFieldKey", key);
        f.addProperty("customFieldOptions", options);
        f.addProperty("active", true);
        f.addProperty("requiredWhenCreateTicket", false);
        f.addProperty("requiredWhenSolvedTicket", false);
        return f;
    }

    /** The tickets a view lists for the engineer. */
    private static List<JsonObject> inView(Store store, JsonObject view, Integer userId) {
        List<JsonObject> items = new ArrayList<>();
        if (view == null) {
            return items;
        }
        List<String> statuses = java.util.Arrays.asList(view.get("statuses").getAsString().split(","));
        for (JsonObject t : store.all("tickets")) {
            boolean deleted = t.get("deleted").getAsBoolean();
            String status = deleted ? "deleted" : t.get("status").getAsString();
            if (statuses.contains(status) && (!"mine".equals(view.get("type").getAsString()) || isMine(store, t, userId))) {
                items.add(0, t);
            }
        }
        return items;
    }

    private static boolean isMine(Store store, JsonObject t, Integer userId) {
        JsonElement e = t.get("engineer");
        return e != null && e.isJsonObject() && e.getAsJsonObject().get("id").getAsInt() == store.engineerOfUser(userId).get("id").getAsInt();
    }

    /** Whether the ticket's engineer, service desk or requester (the key) is the one the conditions name, or they name none. */
    private static boolean named(JsonObject c, JsonObject t, String key) {
        return !c.has(key) || ClientRoutes.idOf(t.get(key)) != null && ClientRoutes.idOf(t.get(key)).getAsInt() == c.getAsJsonObject(key).get("id").getAsInt();
    }

    /** The rows whose text holds the key (all of them for an empty key). */
    private static List<JsonObject> search(List<JsonObject> items, String key) {
        if (key == null || key.isEmpty()) {
            return items;
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : items) {
            if (o.toString().contains(key)) {
                found.add(o);
            }
        }
        return found;
    }

    private static JsonArray toArray(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }

    private static Object ticketOr404(Store store, int id) {
        JsonObject t = store.get("tickets", id);
        return t == null ? StandInServer.error("not_found", "工单不存在") : t;
    }

    private static JsonObject tagNamed(Store store, String name) {
        for (JsonObject tag : store.all("tags")) {
            if (tag.get("name").getAsString().equals(name)) {
                return tag;
            }
        }
        return null;
    }

    /** The stored row for a reference {id} the app sends, or null. */
    private static JsonElement ref(Store store, String table, JsonElement o) {
        if (o == null || !o.isJsonObject() || !o.getAsJsonObject().has("id")) {
            return null;
        }
        return store.get(table, o.getAsJsonObject().get("id").getAsInt());
    }

    private Object create(Store store, Req r) {
        JsonObject t = r.obj();
        if (!t.has("subject") || t.get("subject").getAsString().trim().isEmpty()) {
            return StandInServer.error("invalid_subject", "主题不能为空");
        }
        if (t.has("engineer") && t.get("engineer").isJsonObject() && t.getAsJsonObject("engineer").has("id")
                && ref(store, "engineers", t.get("engineer")) == null) {
            return StandInServer.error("engineer_not_found", "客服不存在");
        }
        JsonObject comment = t.has("ticketComment") ? t.getAsJsonObject("ticketComment") : null;
        t.remove("ticketComment");
        t.addProperty("no", store.table("tickets").size() + 1);
        t.add("requester", ref(store, "users", t.get("requester")));
        t.add("user", t.get("requester"));
        JsonElement valid = t.get("requester").isJsonObject() ? t.getAsJsonObject("requester").get("valid") : null;
        if (valid != null && !valid.isJsonNull() && !valid.getAsBoolean()) {
            // a blacklisted customer's ticket waits in quarantine
            t.addProperty("status", "suspended");
        }
        t.add("engineer", ref(store, "engineers", t.get("engineer")));
        t.add("serviceDesk", ref(store, "service_desks", t.get("serviceDesk")));
        t.add("ticketType", ref(store, "ticket_types", t.get("ticketType")));
        t.add("serviceCatalog", ref(store, "service_catalogs", t.get("serviceCatalog")));
        if (t.has("activitiWorkflowTemplateId")) {
            t.add("workflowTemplate", store.get("workflows", t.get("activitiWorkflowTemplateId").getAsInt()));
            t.addProperty("workflowNode", 0);
            t.addProperty("status", "open");
        }
        t.add("tags", tags(store, t.get("tags")));
        t.addProperty("deleted", false);
        JsonObject via = new JsonObject();
        via.addProperty("channel", "mobile");
        via.addProperty("channelName", "移动端");
        t.add("via", via);
        if (!t.has("ticketMetric") || t.get("ticketMetric").isJsonNull()) {
            t.add("ticketMetric", new JsonObject());
        }
        sla(store, t);
        if (t.has("ticketCustomFields")) {
            for (JsonElement f : t.getAsJsonArray("ticketCustomFields")) {
                JsonObject tcf = f.getAsJsonObject();
                tcf.add("customField", ref(store, "ticket_fields", tcf.get("customField")));
            }
        }
        store.insert("tickets", t);
        if (comment == null) {
            comment = new JsonObject();
            comment.addProperty("content", "");
        }
        comment(store, r, t, comment, "");
        JsonObject o = new JsonObject();
        o.addProperty("ticketId", t.get("id").getAsInt());
        return o;
    }

    private static JsonArray tags(Store store, JsonElement sent) {
        JsonArray tags = new JsonArray();
        if (sent != null && sent.isJsonArray()) {
            for (JsonElement e : sent.getAsJsonArray()) {
                JsonObject tag = e.getAsJsonObject();
                JsonElement stored = tag.has("id") ? ref(store, "tags", tag) : tagNamed(store, tag.get("name").getAsString());
                if (stored == null) {
                    stored = store.insert("tags", tag);
                }
                tags.add(stored);
            }
        }
        return tags;
    }

    /** Stores the comment on the ticket and moves the status on (unless ""), each as a log row told to the ticket's channel. */
    private void comment(Store store, Req r, JsonObject t, JsonObject c, String status) {
        JsonObject user = store.get("users", r.userId);
        c.remove("ticket");
        // the app's own sending state
        c.remove("sendmsg");
        c.addProperty("ticketId", t.get("id").getAsInt());
        c.add("user", user);
        JsonArray attachments = new JsonArray();
        if (c.has("attachments") && c.get("attachments").isJsonArray()) {
            for (JsonElement a : c.getAsJsonArray("attachments")) {
                JsonElement stored = ref(store, "attachments", a);
                attachments.add(stored == null ? a : stored);
            }
        }
        c.add("attachments", attachments);
        if (c.has("content") && !c.get("content").getAsString().isEmpty() || attachments.size() > 0 || c.has("questionId")) {
            store.insert("ticket_comments", c);
            JsonObject log = new JsonObject();
            log.add("ticketComment", c);
            log(store, r, t, log, "ticket_comment", c);
            tell(store, r, t, "add_ticket_comment", c);
        }
        String from = t.get("status").getAsString();
        if (!status.isEmpty() && !status.equals(from)) {
            JsonObject op = new JsonObject();
            op.addProperty("type", "TYPE_TICKET_UPDATE_STATUS");
            op.addProperty("from", STATUS_NAMES.get(from));
            op.addProperty("to", STATUS_NAMES.get(status));
            JsonArray ops = new JsonArray();
            ops.add(op);
            JsonObject log = new JsonObject();
            log.add("operations", ops);
            t.addProperty("status", status);
            log(store, r, t, log, "ticket_log", null);
        }
        t.addProperty("updatedAt", Store.now());
    }

    private void log(Store store, Req r, JsonObject t, JsonObject log, String type, JsonObject comment) {
        log.addProperty("ticketId", t.get("id").getAsInt());
        log.add("user", store.get("users", r.userId));
        store.insert("ticket_logs", log);
        JsonObject push = new JsonObject();
        push.addProperty("ticketId", t.get("id").getAsInt());
        push.addProperty("userId", r.userId);
        push.addProperty("type", type);
        push.addProperty(comment == null ? "ticketLogId" : "ticketCommentId", (comment == null ? log : comment).get("id").getAsInt());
        cometd.publish("/provider/" + store.provider().get("id").getAsInt() + "/ticket/" + t.get("id").getAsInt(), push);
    }

    /**
     * Puts the helpdesk's SLA on the ticket when it has targets for the ticket's priority, with the planned completion
     * its solve target gives from the ticket's creation; else takes it off, and the completion it planned with it.
     */
    private static void sla(Store store, JsonObject t) {
        JsonObject sla = store.get("slas", 1);
        JsonElement priority = t.get("priority");
        if (priority != null && priority.isJsonPrimitive() && sla.getAsJsonObject("targets").has(priority.getAsString())) {
            JsonObject applied = new JsonObject();
            applied.add("id", sla.get("id"));
            applied.add("name", sla.get("name"));
            t.getAsJsonObject("ticketMetric").add("sla", applied);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date created = t.has("createdAt") ? format.parse(t.get("createdAt").getAsString()) : new Date();
                int minutes = sla.getAsJsonObject("targets").getAsJsonObject(priority.getAsString()).get("solveMinutes").getAsInt();
                t.getAsJsonObject("ticketMetric").addProperty("planSolvedAt", format.format(new Date(created.getTime() + minutes * 60000L)));
            } catch (ParseException e) {
                throw new IllegalStateException(e);
            }
        } else if (t.getAsJsonObject("ticketMetric").remove("sla") != null) {
            t.getAsJsonObject("ticketMetric").remove("planSolvedAt");
        }
    }

    /**
     * When another user acts on the ticket of an engineer, the message the engineer's bell lists: the assignment
     * (comment null) or the comment.
     */
    private static void tell(Store store, Req r, JsonObject t, String type, JsonObject comment) {
        JsonElement e = t.get("engineer");
        int to = e != null && e.isJsonObject() ? e.getAsJsonObject().getAsJsonObject("user").get("id").getAsInt() : r.userId;
        if (to == r.userId) {
            return;
        }
        JsonObject m = new JsonObject();
        m.addProperty("type", type);
        m.add("userName", store.get("users", r.userId).get("name"));
        m.addProperty("ticketNo", t.get("no").getAsString());
        m.add("subject", t.get("subject"));
        JsonElement desk = t.get("serviceDesk");
        if (comment == null && desk != null && desk.isJsonObject()) {
            m.add("serviceDeskName", desk.getAsJsonObject().get("name"));
        } else if (comment != null) {
            m.addProperty("content", comment.has("content") ? comment.get("content").getAsString() : "");
            m.addProperty("open", !comment.has("open") || comment.get("open").getAsBoolean());
        }
        NoticeRoutes.notifyUser(store, to, "ticket", t.get("id").getAsInt(), m);
    }

    /** A property change: PUT /api/v1/ticket_update/{id}/{what}.json. */
    private static Object update(Store store, JsonObject t, String what, JsonObject body) {
        switch (what) {
            case "subject":
                t.add("subject", body.get("subject"));
                break;
            case "requester":
                t.add("requester", store.get("users", body.get("requester_id").getAsInt()));
                t.add("user", t.get("requester"));
                break;
            case "ticket_type":
                t.add("ticketType", store.get("ticket_types", body.get("ticket_type_id").getAsInt()));
                break;
            case "priority":
                t.add("priority", body.get("priority"));
                sla(store, t);
                break;
            case "service_catalog":
                t.add("serviceCatalog", store.get("service_catalogs", body.get("service_catalog_id").getAsInt()));
                break;
            case "tags":
                t.add("tags", tags(store, body.get("tags")));
                break;
            case "ccs":
                t.add("ccs", body.get("ccs"));
                break;
            case "plan_solved_at":
                t.getAsJsonObject("ticketMetric").add("planSolvedAt", body.get("planSolvedAt"));
                break;
            case "custom_field":
                JsonArray fields = t.has("ticketCustomFields") ? t.getAsJsonArray("ticketCustomFields") : new JsonArray();
                JsonObject found = null;
                for (JsonElement f : fields) {
                    JsonElement cf = f.getAsJsonObject().get("customField");
                    if (cf != null && cf.isJsonObject() && cf.getAsJsonObject().get("id").getAsInt() == body.get("custom_field_id").getAsInt()) {
                        found = f.getAsJsonObject();
                    }
                }
                if (found == null) {
                    found = new JsonObject();
                    found.add("customField", store.get("ticket_fields", body.get("custom_field_id").getAsInt()));
                    fields.add(found);
                }
                found.add("value", body.get("value"));
                t.add("ticketCustomFields", fields);
                break;
            default:
                return null;
        }
        t.addProperty("updatedAt", Store.now());
        return new JsonObject();
    }
}
