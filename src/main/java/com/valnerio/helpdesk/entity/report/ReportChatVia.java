/*
 * Per-day chat statistics for one channel: channel id, key and name, user and chat counts, and a
 * repeat rate held as text.
 */
package com.valnerio.helpdesk.entity.report;

import java.io.Serializable;

/**
 * 渠道
 */
public class ReportChatVia implements Serializable {

    public String created_at;

    public int channel_id;

    public String channel;

    public String channel_name;

    public int countUser;

    public int countChat;

    public String viaRepetitionRate;

}
