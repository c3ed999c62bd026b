// Stand-in helpdesk server (the real one can't be had): the CometD-like socket at /cometd. It answers the
// handshake and subscriptions, swallows heartbeats and publishes data frames on the channels clients subscribed to.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

public class Cometd {
    private static class Session {
        WebSocket socket;
        String clientId;
        final Set<String> channels = new HashSet<>();
    }

    private final List<Session> mSessions = new ArrayList<>();

    MockResponse upgrade() {
        final Session session = new Session();
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                session.socket = webSocket;
                synchronized (mSessions) {
                    mSessions.add(session);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                receive(session, text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
                drop(session);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                drop(session);
            }
        });
    }

    private void drop(Session session) {
        synchronized (mSessions) {
            mSessions.remove(session);
        }
    }

    private void receive(Session session, String text) {
        JsonObject frame = JsonParser.parseString(text).getAsJsonArray().get(0).getAsJsonObject();
        String channel = frame.get("channel").getAsString();
        JsonObject reply = new JsonObject();
        reply.addProperty("channel", channel);
        reply.addProperty("successful", true);
        // A Bayeux server's handshake reply also carries version and supportedConnectionTypes, and
        // can refuse the handshake; this stub sends only channel, successful and clientId, and
        // accepts every handshake.
        if ("/meta/handshake".equals(channel)) {
            session.clientId = UUID.randomUUID().toString();
            reply.addProperty("clientId", session.clientId);
        } else if ("/meta/subscribe".equals(channel) || "/meta/unsubscribe".equals(channel)) {
            String subscription = frame.get("subscription").getAsString();
            synchronized (mSessions) {
                if ("/meta/subscribe".equals(channel)) {
                    session.channels.add(subscription);
                } else {
                    session.channels.remove(subscription);
                }
            }
            reply.addProperty("clientId", session.clientId);
            reply.addProperty("subscription", subscription);
        } else {
            // heartbeats are swallowed: each reply would make the client send the next one at once
            return;
        }
        send(session, reply);
    }

    private void send(Session session, JsonObject message) {
        JsonArray frame = new JsonArray();
        frame.add(message);
        session.socket.send(StandInServer.GSON.toJson(frame));
    }

    /** Sends {channel, data} to every client subscribed to the channel; returns how many got it. */
    public int publish(String channel, JsonElement data) {
        JsonObject message = new JsonObject();
        message.addProperty("channel", channel);
        message.add("data", data);
        int sent = 0;
        synchronized (mSessions) {
            for (Session session : mSessions) {
                if (session.channels.contains(channel)) {
                    send(session, message);
                    sent++;
                }
            }
        }
        return sent;
    }

    /** The channels that clients are subscribed to. */
    public Set<String> subscriptions() {
        Set<String> all = new HashSet<>();
        synchronized (mSessions) {
            for (Session session : mSessions) {
                all.addAll(session.channels);
            }
        }
        return all;
    }
}
