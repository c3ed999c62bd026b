/*
 * Keeps a Bayeux (CometD) push session open over a WebSocket for clients that bind to this Android
 * service. connect() opens the socket, and onOpen sends the handshake. A successful handshake
 * reply stores the client id, starts a 25-second heartbeat, registers the id through
 * AccountService and notifies the listener. Clients then add per-channel Handlers; subscribe and
 * unsubscribe replies keep mSubscriptions in step, and any other channel's payload goes to that
 * channel's Handler. onClose schedules retries with growing delays, and EventBus type 1006 events
 * start or stop the whole cycle; onBind must run first because it sets wsUri and registers for
 * those events.
 */
package com.valnerio.helpdesk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiSettingConfig;
import com.valnerio.helpdesk.entity.CometdInfo;
import com.valnerio.helpdesk.entity.CometdRsp;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.autobahn.WebSocket;
import com.valnerio.helpdesk.widget.autobahn.WebSocketConnection;
import com.valnerio.helpdesk.widget.autobahn.WebSocketConnectionHandler;
import com.valnerio.helpdesk.widget.autobahn.WebSocketException;
import com.valnerio.helpdesk.widget.autobahn.WebSocketOptions;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * websocket 推送服务通信类
 */
@NBSInstrumented
public class WebSocketService extends Service {
    private static final String TAG = "WebSocketService";
    /**
     * Bayeux meta channels; onTextMessage switches on these to tell control replies apart from
     * pushed data.
     */
    private static final String CHATCHANNEL_HANDSHAKE = "/meta/handshake";
    private static final String CHATCHANNEL_CONNECT = "/meta/connect";
    private static final String CHATCHANNEL_SUBSCRIBE = "/meta/subscribe";
    private static final String CHATCHANNEL_UNSUBSCRIBE = "/meta/unsubscribe";
    /**
     * Limit on quick retries in onClose: reconnectNum values 0 through 20 pass, so there are 21
     * quick retries before onClose falls back to one 60-second retry.
     */
    private static final int MAX_RECONNECT = 20;
    /**
     * Single-thread heartbeat scheduler, created on handshake success; shut down and nulled on
     * close or disconnect, so each session gets a new one.
     */
    public ScheduledExecutorService scheduExec;
    /**
     * Every message arrives as a JSON array, so replies are parsed as a list and only element 0 is
     * read.
     */
    private static final TypeToken<List<CometdInfo>> TT_COMETDINFO = new TypeToken<List<CometdInfo>>() {
    };
    /**
     * Client id from the last successful handshake, sent with every subscribe, unsubscribe and
     * heartbeat, and cleared in disconnect. It is volatile because the heartbeat thread reads it.
     */
    private static volatile String mClientId;
    private final Binder mBinder = new LocalBinder();
    private WebSocket mConnection;
    /**
     * Maps a channel name to the Handler that gets raw payloads pushed on that channel; only
     * onDestroy clears it.
     */
    private Map<String, Handler> mSubscribeHandler = new HashMap<String, Handler>();
    /**
     * Channels taken as subscribed. Entries are added when a subscribe is sent and again when the
     * server confirms one, and removed on unsubscribe; sentUnsubscribe skips any channel not
     * listed here.
     */
    private volatile List<String> mSubscriptions = new ArrayList<>();
    private String wsUri;
    private WebSocketOptions wso;
    private List<CometdInfo> cometdInfos;
    /**
     * Shared message object. sentHandshake replaces it, and the subscribe and unsubscribe senders
     * overwrite only channel, clientId and subscription, so fields set by the handshake stay on
     * later messages.
     */
    private CometdRsp ciHandshake = new CometdRsp();
    private CometdRsp ciHeartbeat;
    /**
     * Last serialised message, written by every send method.
     */
    private String msgStr;
    private WebSocketListener mWebSocketListener;

    /**
     * True after a deliberate stop (onDestroy or a 1006 event with false); every reconnect path
     * checks it so a deliberate close is not reopened.
     */
    private boolean isClose = false;
    /**
     * True while a long-delay retry is pending; it blocks more scheduling in onClose and on
     * /meta/connect failure, and it suppresses the reply heartbeat in onTextMessage.
     */
    private volatile boolean isReconnect = false;
    //是否握手成功
    private boolean onHandShakeSuccess = false;
    /**
     * Count of quick retries; only reTyrRunnable resets it.
     */
    private int reconnectNum = 0;

    /**
     * Runs after a long wait. It clears the pending flag and the retry count so the quick-retry
     * ladder can start again, then connects unless a close was requested.
     */
    private Runnable reTyrRunnable = new Runnable() {
        @Override
        public void run() {
            isReconnect = false;
            reconnectNum = 0;
            if (!isClose) {
                connect();
            }
        }
    };

    public interface WebSocketListener {
        void onHandShakeSuccess();
    }

    /**
     * websocket 连接监听回调
     */
    WebSocketConnectionHandler connectionHandler = new WebSocketConnectionHandler() {
        // websocket建立连接成功
        @Override
        public void onOpen() {
            LogUtils.i(TAG, "onOpen()");
            // A fresh open clears isClose; the handshake has to be the first message on the
            // socket.
            isClose = false;
            sentHandshake();
        }

        // websocket关闭连接
        @Override
        public void onClose(int code, String reason) {
            LogUtils.i(TAG, "onClose():" + code + ",reason" + reason);
            // The session is gone, so subscribe gating and the heartbeat timer stop, and nothing
            // more is sent on the dead socket.
            onHandShakeSuccess = false;
            stopHeartBeatRunnable();
            // For close code 7 this branch only posts the 1004 notice and forgets the
            // subscriptions; it schedules no reconnect.
            if (code == 7) {
                EventBusNotify eventBusNotify = new EventBusNotify();
                eventBusNotify.type = 1004;
                EventBus.getDefault().post(eventBusNotify);
                LogUtils.i(TAG, "重连进行中...");
                mSubscriptions.clear();

            } else if (!isClose && !isReconnect && reconnectNum <= MAX_RECONNECT) {
                EventBusNotify eventBusNotify = new EventBusNotify();
                eventBusNotify.type = 1004;
                EventBus.getDefault().post(eventBusNotify);
                reconnectNum++;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!isClose) {
                            connect();
                        }
                    }

                }, reconnectNum * 1000 + 1);
            } else {
                // Once the ladder is used up, a single retry runs after 60 s; setting isReconnect
                // stops later closes from stacking more retries.
                if (!isClose && !isReconnect) {
                    EventBusNotify eventBusNotify = new EventBusNotify();
                    eventBusNotify.type = 1004;
                    EventBus.getDefault().post(eventBusNotify);
                    isReconnect = true;
                    Handler handler = new Handler();
                    handler.postDelayed(reTyrRunnable, 60 * 1000);

                }
            }
        }

        @Override
        public void onTextMessage(String payload) {
            LogUtils.i(TAG, "onTextMessage(): " + payload);
            // Reset before parsing, so a malformed payload leaves null and the method returns
            // instead of acting on the previous reply.
            cometdInfos = null;
            try {
                cometdInfos = GsonUtils.getGsonUtils().fromJson(payload, TT_COMETDINFO.getType());
            } catch (Exception e) {
                LogUtils.i(TAG, "Exception: " + e.toString());
            }
            if (cometdInfos == null) {
                return;
            }

            // Only the first array element decides how the message is handled.
            String channel = cometdInfos.get(0).channel;
            String subscription = cometdInfos.get(0).subscription;
            boolean successful = cometdInfos.get(0).successful;
            if (TextUtils.isEmpty(channel)) {
                return;
            }
            switch (channel) {
                case CHATCHANNEL_HANDSHAKE:
                    if (!successful) {
                        break;
                    }
                    // The client id must be set before the timer starts and before createLongConn
                    // runs: the timer's first run is immediate and checks the id, and
                    // createLongConn returns early if the id is empty.
                    mClientId = cometdInfos.get(0).clientId;
                    onHandShakeSuccess = true;

                    starHeartBeatRunnable();
                    createLongConn();
                    if (mWebSocketListener != null) {
                        mWebSocketListener.onHandShakeSuccess();
                    }
                    break;
                case CHATCHANNEL_CONNECT:
                    // A failed connect reply drops the socket and retries after 20 s; the
                    // isReconnect flag keeps repeated failures from scheduling more retries.
                    if (!successful && !isReconnect) {
                        isReconnect = true;
                        disconnect();
                        Handler handler = new Handler();
                        handler.postDelayed(reTyrRunnable, 20 * 1000);
                    }
                    break;
                case CHATCHANNEL_SUBSCRIBE:
                    // A confirmation may repeat what sentSubscribe already recorded, and the
                    // contains check keeps the list free of duplicates.
                    if (successful && !mSubscriptions.contains(subscription)) {
                        mSubscriptions.add(subscription);
                    }
                    break;
                case CHATCHANNEL_UNSUBSCRIBE:
                    if (successful && mSubscriptions.contains(subscription)) {
                        mSubscriptions.remove(subscription);
                    }
                    break;
                default:
                    // Any other channel carries pushed data. The whole raw payload reaches that
                    // channel's Handler as a what=0 Message, so the Handler parses it itself.
                    if (mSubscribeHandler != null && mSubscribeHandler.containsKey(channel)) {
                        Handler subHandler = mSubscribeHandler.get(channel);
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = payload;
                        if (subHandler != null) {
                            subHandler.sendMessage(msg);
                        }
                    }
                    break;
            }
            // Every reply received triggers another /meta/connect on top of the 25-second timer,
            // except while a long-delay retry is pending.
            if (!isReconnect) {
                sentHeartBeat();
            }
        }

        // 接收到原始文本消息
        @Override
        public void onRawTextMessage(byte[] payload) {
            super.onRawTextMessage(payload);
        }

        // 接收到二进制消息
        @Override
        public void onBinaryMessage(byte[] payload) {
            super.onBinaryMessage(payload);
        }

    };

    /**
     * This listener is called after each successful handshake and cleared in onDestroy.
     */
    public void setWebSocketListener(WebSocketListener became) {
        mWebSocketListener = became;
    }

    // 添加订阅
    public void addSubscribeHandler(String channel, Handler handler) {
        // An empty channel or null handler is ignored. A known channel has its handler replaced,
        // and then a subscribe is sent, which is silently dropped if the socket is closed or the
        // handshake has not succeeded.
        if (TextUtils.isEmpty(channel) || handler == null) {
            return;
        }
        if (mSubscribeHandler.containsKey(channel)) {
            setSubscribeHandler(channel, handler);
        } else {
            mSubscribeHandler.put(channel, handler);
        }
        sentSubscribe(channel);
    }

    // 取消订阅
    public void removeSubscribeHandler(String channel) {
        // The unsubscribe goes out before the handler is dropped; the entry is removed even when
        // nothing could be sent.
        if (mSubscribeHandler.containsKey(channel)) {
            sentUnsubscribe(channel);
            mSubscribeHandler.remove(channel);
        }
    }

    // 更新订阅
    public void setSubscribeHandler(String channel, Handler handler) {
        // Only replaces the handler of a channel already present; an unknown channel is ignored.
        if (mSubscribeHandler.containsKey(channel)) {
            mSubscribeHandler.remove(channel);
            mSubscribeHandler.put(channel, handler);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.i(TAG, "onBind()");
        // wsUri is only set here, so connect() depends on a prior bind.
        wsUri = EweiSettingConfig.getEweiPushUrls();
        if (mSubscribeHandler == null) {
            mSubscribeHandler = new HashMap<>();
        }
        if (mSubscriptions == null) {
            mSubscriptions = new ArrayList<>();
        }
        // Registration lets 1006 events start or stop the connection; onDestroy unregisters.
        EventBus.getDefault().register(this);
        return mBinder;
    }

    public class LocalBinder extends Binder {
        public WebSocketService getService() {
            return WebSocketService.this;
        }
    }

    /**
     * Options are built once and reused on every connect: 64 KiB frame and message limits, a
     * 6-second socket connect timeout, and masked client frames.
     */
    public WebSocketOptions getWsOptions() {
        if (wso == null) {
            wso = new WebSocketOptions();
            wso.setMaxFramePayloadSize(64 * 1024);
            wso.setMaxMessagePayloadSize(64 * 1024);
            wso.setReceiveTextMessagesRaw(false);
            wso.setTcpNoDelay(true);
            wso.setSocketConnectTimeout(6000);
            wso.setValidateIncomingUtf8(true);
            wso.setMaskClientFrames(true);
            wso.setReconnectInterval(5000);
        }

        return wso;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to restart the service if it is killed.
        return START_STICKY;
    }

    /**
     * One connection object is reused for every attempt. Each call sends Origin and Referer set to
     * the host plus a device-info User-Agent; a WebSocketException thrown here is only logged, and
     * later outcomes arrive through connectionHandler.
     */
    public void connect() {
        if (mConnection == null) {
            mConnection = new WebSocketConnection();
        }
        try {
            List<BasicNameValuePair> headers = new ArrayList<>();
            headers.add(new BasicNameValuePair("Origin", EweiDeskInfo.getmHost()));
            headers.add(new BasicNameValuePair("Referer", EweiDeskInfo.getmHost()));
            headers.add(new BasicNameValuePair("User-Agent", Utils.getAndroidSystemInfo(this)));
            mConnection.connect(wsUri, connectionHandler, getWsOptions(), headers);
            LogUtils.i(TAG, "wsUri: " + wsUri);
        } catch (WebSocketException e) {
            LogUtils.i(TAG, "connect(): " + e.toString());
        }
    }

    private void disconnect() {
        // This runs before mClientId is nulled because it needs the id to unregister it.
        removLongConn();
        stopHeartBeatRunnable();
        if (mConnection != null) {
            mClientId = null;

            mConnection.disconnect();
            LogUtils.i(TAG, "disconnect()");
        }
    }

    /**
     * 发送握手请求
     */
    private void sentHandshake() {
        // If the socket is not connected, it reconnects instead, and a later onOpen will send the
        // handshake.
        if (!mConnection.isConnected()) {
            connect();
        } else {
            //重新握手，应该是第一次发向服务器发送的请求
            onHandShakeSuccess = false;

            // A new object each handshake keeps clientId and subscription left by earlier
            // subscribe messages out of it. parseInt throws NumberFormatException if the user or
            // provider id is not numeric.
            ciHandshake = new CometdRsp();
            ciHandshake.channel = CHATCHANNEL_HANDSHAKE;
            ciHandshake.user = new CometdRsp.UserBean(Integer.parseInt(EweiDeskInfo.getUserId()),Integer.parseInt(EweiDeskInfo.getProviderID()));
            msgStr = GsonUtils.getGsonUtils().toJson(ciHandshake);
            mConnection.sendTextMessage("[" + msgStr + "]");
            LogUtils.i(TAG, "sentHandshake(): [" + msgStr + "]");
        }
    }

    /**
     * 发送订阅
     */
    private synchronized void sentSubscribe(String channel) {
        // Subscribing needs a live socket and a completed handshake, since the message carries
        // mClientId.
        if (channel == null || mConnection == null || !mConnection.isConnected() || !onHandShakeSuccess) {
            return;
        }
        ciHandshake.channel = CHATCHANNEL_SUBSCRIBE;
        ciHandshake.clientId = mClientId;
        ciHandshake.subscription = channel;
        msgStr = GsonUtils.getGsonUtils().toJson(ciHandshake);
        mConnection.sendTextMessage("[" + msgStr + "]");
        LogUtils.i(TAG, "sentSubscribe(): [" + msgStr + "]");
        // The channel is recorded as soon as it is sent, before the server confirms.
        if (!mSubscriptions.contains(channel)) {
            mSubscriptions.add(channel);
        }
    }

    /**
     * 取消订阅
     */
    private synchronized void sentUnsubscribe(String channel) {
        // An unsubscribe is only sent for a channel listed in mSubscriptions, which is also
        // removed right away.
        if (channel == null || mConnection == null || !mConnection.isConnected()) {
            return;
        }
        if (mSubscriptions.contains(channel)) {
            ciHandshake.channel = CHATCHANNEL_UNSUBSCRIBE;
            ciHandshake.clientId = mClientId;
            ciHandshake.subscription = channel;
            msgStr = GsonUtils.getGsonUtils().toJson(ciHandshake);
            mConnection.sendTextMessage("[" + msgStr + "]");
            LogUtils.i(TAG, "sentUnsubscribe(): [" + msgStr + "]");
            mSubscriptions.remove(channel);
        }
    }

    /**
     * Called from both the timer thread and the socket callback; synchronized with the other
     * senders because they share msgStr. It reads mClientId fresh each time.
     */
    private synchronized void sentHeartBeat() {
        if (ciHeartbeat == null) {
            ciHeartbeat = new CometdRsp();
            ciHeartbeat.channel = CHATCHANNEL_CONNECT;
        }
        ciHeartbeat.clientId = mClientId;
        msgStr = GsonUtils.getGsonUtils().toJson(ciHeartbeat);
        mConnection.sendTextMessage("[" + msgStr + "]");
        LogUtils.i(TAG, "sentHeartBeat(): [" + msgStr + "]");
    }


    @Override
    public void onDestroy() {
        mSubscribeHandler.clear();
        mSubscriptions.clear();
        // isClose is set before disconnect, so the onClose that follows schedules no reconnect.
        isClose = true;
        msgStr = null;
        onHandShakeSuccess = false;

        mWebSocketListener = null;
        disconnect();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        LogUtils.i(TAG, "onDestroy()");

    }

    /**
     * The first run is immediate, then each run starts 25 s after the previous one ends; a run
     * only sends while the handshake holds and a client id exists.
     */
    private void starHeartBeatRunnable() {
        if (scheduExec == null) {
            ThreadFactory threadFactory = new ThreadFactoryBuilder().setNameFormat("websocket-pool-%d").build();
            scheduExec = new ScheduledThreadPoolExecutor(1, threadFactory);
        }
        scheduExec.scheduleWithFixedDelay(new Runnable() {

            @Override
            public void run() {
                if (onHandShakeSuccess && !TextUtils.isEmpty(mClientId)) {
                    sentHeartBeat();
                    LogUtils.i(TAG, "TimerRun().....");
                }
            }
        }, 0, 25000, TimeUnit.MILLISECONDS);


    }

    private void stopHeartBeatRunnable() {
        if (scheduExec != null) {
            // shutdown lets a running beat finish but starts no new ones, and nulling the field
            // makes the next handshake create a new executor.
            scheduExec.shutdown();
            scheduExec = null;
        }
    }

    private void removLongConn() {
        // Skipped without a client id or user id, since the server call needs the id.
        if (TextUtils.isEmpty(mClientId) || TextUtils.isEmpty(EweiDeskInfo.getUserId())) {
            return;
        }
        AccountService.getInstance().removLongConn(mClientId);
    }

    private void createLongConn() {
        if (TextUtils.isEmpty(mClientId) || TextUtils.isEmpty(EweiDeskInfo.getUserId())) {
            return;
        }
        // Posts a 1003 notice with obj false before registering the client id and user id with
        // AccountService.
        EventBusNotify eventBusNotify = new EventBusNotify();
        eventBusNotify.type = 1003;
        eventBusNotify.obj = false;
        EventBus.getDefault().post(eventBusNotify);
        AccountService.getInstance().createLongConn(mClientId, EweiDeskInfo.getUserId(), null);
    }

    /***
     * 根据通知启动或关闭推送连接
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(EventBusNotify eventBusNotify) {
        // Runs on an EventBus background thread. For type 1006, obj must be a Boolean: true clears
        // isClose and connects, and false sets it and disconnects.
        switch (eventBusNotify.type) {
            case 1006://判断是否启动
                if ((Boolean) eventBusNotify.obj) {
                    isClose = false;
                    connect();
                } else {
                    isClose = true;
                    disconnect();
                }
                break;
            default:
                break;
        }
    }

}
