package com.valnerio.helpdesk.widget.autobahn;

/**
 * Options of a WebSocketConnection. The connection uses the connect timeout, the reconnect interval, raw text
 * delivery and the maximum message size; the frame settings are kept for reference, as the socket layer always
 * masks client frames and checks UTF-8.
 */
public class WebSocketOptions {
    private int mMaxFramePayloadSize = 128 * 1024;
    private int mMaxMessagePayloadSize = 128 * 1024;
    private boolean mReceiveTextMessagesRaw;
    private boolean mTcpNoDelay = true;
    private int mSocketConnectTimeout = 6000;
    private boolean mValidateIncomingUtf8 = true;
    private boolean mMaskClientFrames = true;
    private int mReconnectInterval;

    public void setMaxFramePayloadSize(int size) {
        mMaxFramePayloadSize = size;
    }

    public int getMaxMessagePayloadSize() {
        return mMaxMessagePayloadSize;
    }

    public void setMaxMessagePayloadSize(int size) {
        mMaxMessagePayloadSize = size;
    }

    public boolean getReceiveTextMessagesRaw() {
        return mReceiveTextMessagesRaw;
    }

    public void setReceiveTextMessagesRaw(boolean raw) {
        mReceiveTextMessagesRaw = raw;
    }

    public void setTcpNoDelay(boolean tcpNoDelay) {
        mTcpNoDelay = tcpNoDelay;
    }

    /** Milliseconds. */
    public int getSocketConnectTimeout() {
        return mSocketConnectTimeout;
    }

    public void setSocketConnectTimeout(int millis) {
        mSocketConnectTimeout = millis;
    }

    public void setValidateIncomingUtf8(boolean validate) {
        mValidateIncomingUtf8 = validate;
    }

    public void setMaskClientFrames(boolean mask) {
        mMaskClientFrames = mask;
    }

    /** Milliseconds; 0 turns automatic reconnects off. */
    public int getReconnectInterval() {
        return mReconnectInterval;
    }

    public void setReconnectInterval(int millis) {
        mReconnectInterval = millis;
    }
}
