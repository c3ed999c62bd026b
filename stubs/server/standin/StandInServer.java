// Stand-in helpdesk server (the real one can't be had): a small working replacement run on loopback by the
// start and the tests. It answers the endpoints that the app calls from an in-memory store (Store), in the
// server's {status, result} envelope, with the CometD-like socket at /cometd and the cloud upload form.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class StandInServer extends org.junit.rules.ExternalResource {
    /** The name the main host goes by; the hosts setting maps it to loopback. */
    public static final String DOMAIN = "helpdesk.example";

    public interface Routes {
        /** The result to wrap in the envelope, a ready response, or null when the route is not this module's. */
        Object handle(Req r, StandInServer s);
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final Store store = new Store();
    public final Cometd cometd = new Cometd();
    /** Runs what the server does by itself later (a waiting chat's time-out warning); stopped with the server. */
    public final java.util.Timer timer = new java.util.Timer(true);
    private final MockWebServer mServer = new MockWebServer();
    private final List<Routes> mRoutes = new ArrayList<>();

    public StandInServer() {
        java.util.logging.Logger.getLogger(MockWebServer.class.getName()).setLevel(java.util.logging.Level.WARNING);
        mRoutes.addAll(Arrays.<Routes>asList(new AccountRoutes(), new FileRoutes(), new TicketRoutes(),
                new ChatRoutes(), new ClientRoutes(), new EngineerRoutes(), new AssetRoutes(), new ReportRoutes(),
                new NoticeRoutes(), new PersonalRoutes()));
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(new Req(request));
            }
        });
    }

    /** Starts on loopback at the port (80 unless -Dstandin.port says otherwise). */
    public StandInServer start() throws IOException {
        mServer.start(InetAddress.getByName("127.0.0.1"), Integer.getInteger("standin.port", 80));
        return this;
    }

    public void shutdown() throws IOException {
        timer.cancel();
        mServer.shutdown();
    }

    /** As a test's rule: started before each test, shut down after it. */
    @Override
    protected void before() throws IOException {
        start();
    }

    @Override
    protected void after() {
        try {
            shutdown();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What a user types as the helpdesk address. */
    public String address() {
        return mServer.getPort() == 80 ? DOMAIN : DOMAIN + ":" + mServer.getPort();
    }

    /** Routes that answer ahead of the server's own. */
    public void addRoutes(Routes routes) {
        mRoutes.add(0, routes);
    }

    private MockResponse answer(Req r) {
        if (r.is("GET", "/cometd")) {
            return cometd.upgrade();
        }
        String token = r.raw.getHeader("_token");
        if (token == null) {
            token = r.query("_token");
        }
        r.userId = token == null ? null : store.tokens.get(token);
        boolean open = r.path.equals("/api/login") || r.path.equals("/api/v1/token")
                || r.path.equals("/api/v1/request_provider_logo") || r.path.startsWith("/api/attachment/")
                || r.path.equals("/api/app/captcha.jpg") || r.path.equals("/api2/OpenAccountApi.getVerifyCodeNew")
                || r.path.equals("/api2/OpenAccountApi.resetPassword")
                || r.path.equals("/api2/OpenProviderApi.providerSmsInfo") || r.path.equals("/api/UserApi.loginForApp");
        if (r.userId == null && !open && (r.path.startsWith("/api/") || r.path.startsWith("/api2/"))) {
            return error("invalid_token", "授权失败，请重新登录");
        }
        try {
            for (Routes routes : mRoutes) {
                Object result;
                synchronized (store) {
                    result = routes.handle(r, this);
                }
                if (result instanceof MockResponse) {
                    return (MockResponse) result;
                }
                if (result != null) {
                    return json(envelope("0", result));
                }
            }
            return new MockResponse().setResponseCode(404);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return new MockResponse().setResponseCode(500);
        }
    }

    public static JsonObject envelope(String status, Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.add("result", result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result));
        return o;
    }

    public static MockResponse json(JsonElement body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setHeader("Cache-Control", "no-store").setBody(GSON.toJson(body));
    }

    /** An error envelope as the app reads it: {status:"1", result:{error, error_description}}. */
    public static MockResponse error(String error, String description) {
        JsonObject e = new JsonObject();
        e.addProperty("error", error);
        e.addProperty("error_description", description);
        return json(envelope("1", e));
    }

    public static MockResponse bytes(byte[] data, String contentType) {
        return new MockResponse().setHeader("Content-Type", contentType).setBody(new Buffer().write(data));
    }

    /** The /api/v1 page: {_total, _page, _count, name: [...]}, paged by _page (1-based) and _count. */
    public static JsonObject page(Req r, String name, List<JsonObject> items) {
        int pageNo = Math.max(1, r.queryInt("_page", 1));
        int count = r.queryInt("_count", 20);
        JsonObject o = new JsonObject();
        o.addProperty("_total", items.size());
        o.addProperty("_page", pageNo);
        o.addProperty("_count", count);
        o.add(name, slice(items, pageNo, count));
        return o;
    }

    /** The /api2 page: {list:[...], recordCount, empty}, paged by page.pageNumber and page.pageSize of the body. */
    public static JsonObject list(Req r, List<JsonObject> items) {
        JsonObject p = r.obj().has("page") ? r.obj().getAsJsonObject("page") : new JsonObject();
        int pageNo = p.has("pageNumber") ? p.get("pageNumber").getAsInt() : 1;
        int size = p.has("pageSize") ? p.get("pageSize").getAsInt() : Integer.MAX_VALUE;
        JsonObject o = new JsonObject();
        o.add("list", slice(items, pageNo, size));
        o.addProperty("recordCount", items.size());
        o.addProperty("empty", items.isEmpty());
        return o;
    }

    private static JsonArray slice(List<JsonObject> items, int pageNo, int size) {
        JsonArray a = new JsonArray();
        long from = (long) (Math.max(1, pageNo) - 1) * size;
        for (long i = from; i < items.size() && i < from + size; i++) {
            a.add(items.get((int) i));
        }
        return a;
    }
}
