// Stand-in helpdesk server (the real one can't be had): the in-memory store that the app's own calls fill,
// with the small seed a new helpdesk has (one provider, one engineer account, one service desk).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
    public static final String ENGINEER_EMAIL = "engineer@helpdesk.example";
    public static final String ENGINEER_PASSWORD = "secret123";

    private final Map<String, Map<Integer, JsonObject>> mTables = new HashMap<>();
    private final Map<String, Integer> mNextIds = new HashMap<>();
    /** token -> user id */
    public final Map<String, Integer> tokens = new HashMap<>();
    /** one-time login code -> user id */
    public final Map<String, Integer> codes = new HashMap<>();
    /** user id -> password */
    public final Map<Integer, String> passwords = new HashMap<>();
    /** The token the cloud upload form takes. */
    public final String uploadToken = "upload-" + java.util.UUID.randomUUID();
    /** uploaded files by key */
    public final Map<String, byte[]> files = new HashMap<>();

    public Store() {
        JsonObject provider = new JsonObject();
        provider.addProperty("name", "示例服务平台");
        provider.addProperty("subDomain", "helpdesk");
        provider.addProperty("contactName", "Admin");
        provider.addProperty("phone", "");
        provider.addProperty("valid", true);
        insert("providers", provider);

        JsonObject desk = new JsonObject();
        desk.addProperty("name", "一线支持");
        insert("service_desks", desk);

        JsonObject role = new JsonObject();
        role.addProperty("name", "管理员");
        role.addProperty("type", "engineer");
        insert("roles", role);

        JsonObject user = new JsonObject();
        user.addProperty("name", "王工程师");
        user.addProperty("email", ENGINEER_EMAIL);
        user.addProperty("mobilePhone", "13800000001");
        insert("users", user);
        passwords.put(user.get("id").getAsInt(), ENGINEER_PASSWORD);

        JsonObject engineer = new JsonObject();
        engineer.add("user", user);
        engineer.addProperty("nickname", "王工");
        engineer.addProperty("isCreator", true);
        engineer.add("role", role);
        JsonArray desks = new JsonArray();
        desks.add(desk);
        engineer.add("serviceDesks", desks);
        engineer.add("defaultServiceDesk", desk);
        insert("engineers", engineer);
    }

    public Map<Integer, JsonObject> table(String name) {
        Map<Integer, JsonObject> t = mTables.get(name);
        if (t == null) {
            t = new LinkedHashMap<>();
            mTables.put(name, t);
        }
        return t;
    }

    /** Gives the object the next id of its table, stamps it and stores it. */
    public JsonObject insert(String tableName, JsonObject o) {
        Integer next = mNextIds.get(tableName);
        int id = next == null ? 1 : next;
        mNextIds.put(tableName, id + 1);
        o.addProperty("id", id);
        if (!o.has("createdAt")) {
            o.addProperty("createdAt", now());
        }
        o.addProperty("updatedAt", now());
        table(tableName).put(id, o);
        return o;
    }

    public JsonObject get(String tableName, int id) {
        return table(tableName).get(id);
    }

    public List<JsonObject> all(String tableName) {
        return new ArrayList<>(table(tableName).values());
    }

    public JsonObject provider() {
        return get("providers", 1);
    }

    /** The company of the user's account: the provider it was registered with, else the seed's. */
    public JsonObject provider(Integer userId) {
        JsonObject user = userId == null ? null : get("users", userId);
        return user != null && user.has("providerId") ? get("providers", user.get("providerId").getAsInt()) : provider();
    }

    /** The engineer whose user has this id. */
    public JsonObject engineerOfUser(Integer userId) {
        for (JsonObject e : all("engineers")) {
            if (userId != null && userId == e.getAsJsonObject("user").get("id").getAsInt()) {
                return e;
            }
        }
        return null;
    }

    /** Copies the fields of the patch onto the target. */
    public static JsonObject merge(JsonObject target, JsonObject patch) {
        for (Map.Entry<String, JsonElement> e : patch.entrySet()) {
            if (!"id".equals(e.getKey())) {
                target.add(e.getKey(), e.getValue());
            }
        }
        target.addProperty("updatedAt", now());
        return target;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
