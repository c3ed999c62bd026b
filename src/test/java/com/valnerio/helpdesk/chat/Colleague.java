/*
 * A second engineer, created through the app's EngineerService and then used as a separate HTTP
 * client of the same server. add saves the engineer and waits for the callback. The constructor
 * then logs in with the email and the store's engineer password, trades the returned code for a
 * token and user id, and reports itself online. call then sends any request with that token in the
 * _token header and parses the reply as a JSON object; post serves only the two login steps, which
 * carry no token.
 */
package com.valnerio.helpdesk.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valnerio.helpdesk.entity.Engineer;
import com.valnerio.helpdesk.entity.ServiceDesk;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.service.EngineerService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.start.AppDriver;

import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import standin.StandInServer;
import standin.Store;

/** A second engineer, added through the app and then working from another client against the stand-in server. */
public class Colleague {
    /**
     * The id the token endpoint returned; tests compare chat owners against it.
     */
    public final int userId;
    private final String mBase;
    private final String mToken;
    /**
     * A client of its own, so the colleague's requests never share the app's session.
     */
    private final OkHttpClient mClient = new OkHttpClient();

    /** Adds the engineer through the app's own service (the logged-in engineer invites them), then logs them in. */
    public static Colleague add(StandInServer server, String name, String email) throws Exception {
        Engineer engineer = new Engineer();
        engineer.user = new User();
        engineer.user.name = name;
        engineer.user.email = email;
        ServiceDesk desk = new ServiceDesk();
        desk.id = 1;
        engineer.serviceDesks = new ArrayList<>();
        engineer.serviceDesks.add(desk);
        // A one-slot array lets the callback pass its result out of the anonymous class;
        // AppDriver.answered is given the slot to wait on.
        final Engineer[] saved = new Engineer[1];
        EngineerService.getInstance().saveEngineer(engineer, new EweiCallBack.RequestListener<Engineer>() {
            @Override
            public void requestInfo(Engineer data, boolean isSuccess, boolean isNetwork) {
                saved[0] = data;
            }
        });
        AppDriver.answered(5000, saved);
        return new Colleague(server, email);
    }

    private Colleague(StandInServer server, String email) throws Exception {
        mBase = "http://" + server.address();
        // Login returns a one-time code under result, and the token step needs that code.
        JsonObject code = post("/api/login", new FormBody.Builder().add("email", email)
                .add("password", Store.ENGINEER_PASSWORD).build()).getAsJsonObject("result");
        JsonObject token = post("/api/v1/token", new FormBody.Builder()
                .add("code", code.get("code").getAsString()).build()).getAsJsonObject("result");
        mToken = token.get("token").getAsString();
        // The constructor fails here if the token reply lacks token or user_id, so a Colleague
        // always has both.
        userId = token.get("user_id").getAsInt();
        // the colleague's app reports itself online
        call("POST", "/api2/OpenUserOnlineApi.findByLoginChannelAndUserId", "{}");
    }

    /** Calls the server as this engineer; returns the envelope. */
    public JsonObject call(String method, String path, String json) throws Exception {
        // A null json gives a null body, which OkHttp requires for GET; other methods get the JSON
        // body.
        RequestBody body = json == null ? null : RequestBody.create(MediaType.parse("application/json"), json);
        return send(new Request.Builder().url(mBase + path).header("_token", mToken).method(method, body).build());
    }

    private JsonObject post(String path, RequestBody body) throws Exception {
        return send(new Request.Builder().url(mBase + path).post(body).build());
    }

    private JsonObject send(Request request) throws Exception {
        // The whole body is read as text whatever the HTTP status, and getAsJsonObject throws if
        // the reply is not a JSON object.
        String text = mClient.newCall(request).execute().body().string();
        JsonElement e = JsonParser.parseString(text);
        return e.getAsJsonObject();
    }
}
