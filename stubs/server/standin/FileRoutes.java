// Stand-in helpdesk server (the real one can't be had): the cloud upload form (token, key, file) on the upload
// host, saved attachments and their bytes.
package standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

public class FileRoutes implements StandInServer.Routes {
    public static final String UPLOAD_HOST = "upload.qiniup.com";

    @Override
    public Object handle(Req r, StandInServer s) {
        Store store = s.store;
        if (r.host.equals(UPLOAD_HOST) && r.is("POST", "/")) {
            Map<String, byte[]> parts = multipart(r);
            String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
            if (!store.uploadToken.equals(token) || !parts.containsKey("file")) {
                return new MockResponse().setResponseCode(401).setBody("{\"error\":\"bad token\"}");
            }
            String key = new String(parts.get("key"), StandardCharsets.UTF_8);
            store.files.put(key, parts.get("file"));
            JsonObject o = new JsonObject();
            o.addProperty("key", key);
            o.addProperty("size", parts.get("file").length);
            return StandInServer.json(o);
        }
        if (r.is("GET", "/api/attachment/*")) {
            byte[] data = store.files.get(r.arg(0));
            return data == null ? new MockResponse().setResponseCode(404) : StandInServer.bytes(data, "application/octet-stream");
        }
        if (r.is("POST", "/api/v1/attachments/save.json")) {
            return store.insert("attachments", r.obj());
        }
        if (r.is("DELETE", "/api/v1/attachments/*.json")) {
            store.files.remove(r.arg(0));
            return new JsonObject();
        }
        return null;
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(Req r) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = r.raw.getHeader("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(r.bytes, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headEnd + 4, part.length() - 2);
            parts.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
