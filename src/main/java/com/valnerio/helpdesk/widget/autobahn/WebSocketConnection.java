/*
 * Implements the WebSocket interface on an okhttp client. connect builds the client and request,
 * open starts a socket, and each socket gets its own Listener. mSocket and mReconnectPending are
 * guarded by this object's monitor, and mConnected is also written under it. okhttp calls the
 * listener on its own threads, and each handler call is posted to the main thread. A Listener acts
 * only while its socket is still mSocket, so events from a replaced or disconnected socket are
 * ignored. dropped chooses between scheduling a reconnect and reporting a final close code.
 */
package com.valnerio.helpdesk.widget.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.message.BasicNameValuePair;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * WebSocket over okhttp's. Only the socket opened last reports events; a socket that is dropped after it was open,
 * or whose automatic reconnect fails, is reopened after the reconnect interval when one is set.
 */
public class WebSocketConnection implements WebSocket {
    /**
     * Handler callbacks and the delayed reconnect both run through this main-looper handler.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OkHttpClient mClient;
    private Request mRequest;
    private WebSocketConnectionHandler mHandler;
    private WebSocketOptions mOptions;
    private okhttp3.WebSocket mSocket;
    /**
     * Volatile so isConnected can read it without taking the lock.
     */
    private volatile boolean mConnected;
    /**
     * True while a reconnect is scheduled; disconnect clears it, so an already queued runnable
     * then does nothing.
     */
    private boolean mReconnectPending;

    private final Runnable mReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (WebSocketConnection.this) {
                // Checked under the lock because disconnect may clear the flag after the runnable
                // was posted.
                if (mReconnectPending) {
                    mReconnectPending = false;
                    // Reconnect attempts use retry true, so a failed attempt can schedule the next
                    // one.
                    open(true);
                }
            }
        }
    };

    @Override
    public synchronized void connect(String wsUri, WebSocketConnectionHandler handler, WebSocketOptions options,
                                     List<BasicNameValuePair> headers) throws WebSocketException {
        // mSocket is set from open until a disconnect or a drop, so this rejects both opening and
        // open states. A pending reconnect alone leaves it null and is cancelled below.
        if (mSocket != null) {
            throw new WebSocketException("already connected");
        }
        Request.Builder builder;
        try {
            // okhttp's URL parser turns ws and wss into http and https and throws on other or
            // malformed input, which becomes a WebSocketException.
            builder = new Request.Builder().url(wsUri);
        } catch (RuntimeException e) {
            throw new WebSocketException("invalid uri: " + wsUri);
        }
        if (headers != null) {
            for (BasicNameValuePair header : headers) {
                try {
                    builder.header(header.getName(), header.getValue());
                } catch (RuntimeException e) {
                    // a null or non-ASCII value is left out rather than failing the connection
                }
            }
        }
        mOptions = options != null ? options : new WebSocketOptions();
        mClient = new OkHttpClient.Builder()
                .connectTimeout(mOptions.getSocketConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .build();
        mRequest = builder.build();
        mHandler = handler;
        // Clears a reconnect left from an earlier connection so it cannot open a second socket.
        mReconnectPending = false;
        mMainHandler.removeCallbacks(mReconnectRunnable);
        open(false);
    }

    private void open(boolean retry) {
        // Callers hold the monitor, so listener callbacks, which also take it, see mSocket already
        // pointing at the new socket.
        mSocket = mClient.newWebSocket(mRequest, new Listener(retry));
    }

    @Override
    public void disconnect() {
        boolean closed;
        synchronized (this) {
            // CLOSE_NORMAL is reported only when a socket or a scheduled reconnect existed, so a
            // repeated call reports nothing.
            closed = mSocket != null || mReconnectPending;
            mReconnectPending = false;
            mMainHandler.removeCallbacks(mReconnectRunnable);
            if (mSocket != null) {
                // An open socket is sent a normal close with code 1000; one still opening is
                // cancelled.
                if (mConnected) {
                    mSocket.close(1000, null);
                } else {
                    mSocket.cancel();
                }
                // With mSocket cleared, the old Listener ignores its later close or failure
                // callbacks, so no second close is reported.
                mSocket = null;
            }
            mConnected = false;
        }
        if (closed) {
            post(mHandler, WebSocketConnectionHandler.CLOSE_NORMAL, "closed");
        }
    }

    @Override
    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public synchronized void sendTextMessage(String payload) {
        // Messages sent before onOpen or after a drop are discarded, not queued.
        if (mSocket != null && mConnected) {
            mSocket.send(payload);
        }
    }

    private void post(final WebSocketConnectionHandler handler, final int code, final String reason) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onClose(code, reason);
            }
        });
    }

    private class Listener extends WebSocketListener {
        private final boolean mRetry;
        /**
         * Set in onOpen; dropped uses it to tell a lost open connection from a failed attempt.
         */
        private boolean mOpened;

        Listener(boolean retry) {
            mRetry = retry;
        }

        /** Whether ws is still the socket this connection reports for. */
        private boolean current(okhttp3.WebSocket ws) {
            synchronized (WebSocketConnection.this) {
                return ws == mSocket;
            }
        }

        /** Runs r on the main thread if ws is still current by then. */
        private void deliver(final okhttp3.WebSocket ws, final Runnable r) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, since a disconnect or drop may happen
                    // between posting and running.
                    if (current(ws)) {
                        r.run();
                    }
                }
            });
        }

        @Override
        public void onOpen(okhttp3.WebSocket ws, Response response) {
            synchronized (WebSocketConnection.this) {
                if (ws != mSocket) {
                    return;
                }
                mOpened = true;
                mConnected = true;
            }
            // The handler is captured now, so an event from this socket cannot reach a handler
            // passed to a later connect.
            final WebSocketConnectionHandler handler = mHandler;
            deliver(ws, new Runnable() {
                @Override
                public void run() {
                    handler.onOpen();
                }
            });
        }

        @Override
        public void onMessage(okhttp3.WebSocket ws, final String text) {
            final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            // The limit is on UTF-8 bytes, not chars: "é" counts as 2. An oversize message closes
            // with 1009 and counts as a drop, which may schedule a reconnect.
            if (bytes.length > mOptions.getMaxMessagePayloadSize()) {
                ws.close(1009, "message too big");
                dropped(ws, "message too big");
                return;
            }
            final WebSocketConnectionHandler handler = mHandler;
            final boolean raw = mOptions.getReceiveTextMessagesRaw();
            deliver(ws, new Runnable() {
                @Override
                public void run() {
                    if (raw) {
                        handler.onRawTextMessage(bytes);
                    } else {
                        handler.onTextMessage(text);
                    }
                }
            });
        }

        @Override
        public void onMessage(okhttp3.WebSocket ws, final ByteString bytes) {
            final WebSocketConnectionHandler handler = mHandler;
            deliver(ws, new Runnable() {
                @Override
                public void run() {
                    handler.onBinaryMessage(bytes.toByteArray());
                }
            });
        }

        @Override
        public void onClosing(okhttp3.WebSocket ws, int code, String reason) {
            // Answers the server's close with 1000 and reports the drop at once instead of waiting
            // for onClosed.
            ws.close(1000, null);
            dropped(ws, "server closed: " + code + " " + reason);
        }

        @Override
        public void onFailure(okhttp3.WebSocket ws, Throwable t, Response response) {
            dropped(ws, t.toString());
        }

        private void dropped(okhttp3.WebSocket ws, String reason) {
            int code;
            synchronized (WebSocketConnection.this) {
                if (ws != mSocket) {
                    return;
                }
                mSocket = null;
                mConnected = false;
                int interval = mOptions.getReconnectInterval();
                // A reconnect needs a positive interval and either a socket that had opened or an
                // attempt that was itself a reconnect, so a failed first connect gets
                // CLOSE_CANNOT_CONNECT. With an interval of 3000, a dropped open socket reports
                // CLOSE_RECONNECT and reopens 3 s later.
                if (interval > 0 && (mOpened || mRetry)) {
                    code = WebSocketConnectionHandler.CLOSE_RECONNECT;
                    mReconnectPending = true;
                    mMainHandler.postDelayed(mReconnectRunnable, interval);
                } else {
                    code = mOpened ? WebSocketConnectionHandler.CLOSE_CONNECTION_LOST
                            : WebSocketConnectionHandler.CLOSE_CANNOT_CONNECT;
                }
            }
            // Posted without the current-socket check used by deliver, since mSocket was just
            // cleared for this socket.
            post(mHandler, code, reason);
        }
    }
}
