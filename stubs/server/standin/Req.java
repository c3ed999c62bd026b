// Stand-in helpdesk server (the real one can't be had): one request as the routes read it.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

public class Req {
    public final String method;
    public final String host;
    public final String path;
    public final HttpUrl url;
    public final String body;
    public final byte[] bytes;
    public final RecordedRequest raw;
    /** The engineer's user id that the token belongs to, or null. */
    public Integer userId;
    private final List<String> mArgs = new ArrayList<>();
    private Map<String, String> mForm;
    private JsonElement mJson;

    Req(RecordedRequest request) {
        raw = request;
        method = request.getMethod();
        url = request.getRequestUrl();
        path = url.encodedPath();
        String h = request.getHeader("Host");
        host = h == null ? "" : h.replaceAll(":\\d+$", "");
        bytes = request.getBody().readByteArray();
        body = new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** True when the method is the same and the path matches the pattern; each * takes one path segment. */
    public boolean is(String m, String pattern) {
        if (!method.equals(m)) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        String[] pieces = pattern.split("\\*", -1);
        for (int i = 0; i < pieces.length; i++) {
            regex.append(i == 0 ? "" : "([^/]+?)").append(java.util.regex.Pattern.quote(pieces[i]));
        }
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile(regex.toString()).matcher(path);
        if (!matcher.matches()) {
            return false;
        }
        mArgs.clear();
        for (int i = 1; i <= matcher.groupCount(); i++) {
            mArgs.add(matcher.group(i));
        }
        return true;
    }

    public String arg(int i) {
        return mArgs.get(i);
    }

    public int intArg(int i) {
        return Integer.parseInt(mArgs.get(i));
    }

    public String query(String name) {
        return url.queryParameter(name);
    }

    public int queryInt(String name, int dflt) {
        String v = query(name);
        return v == null || v.isEmpty() ? dflt : (int) Double.parseDouble(v);
    }

    public String form(String name) {
        if (mForm == null) {
            mForm = new HashMap<>();
            for (String pair : body.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    try {
                        mForm.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                    } catch (java.io.UnsupportedEncodingException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return mForm.get(name);
    }

    public JsonElement json() {
        if (mJson == null) {
            mJson = body.trim().isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(body);
        }
        return mJson;
    }

    public JsonObject obj() {
        return json().isJsonObject() ? json().getAsJsonObject() : new JsonObject();
    }

    public String str(String name) {
        JsonElement e = obj().get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
