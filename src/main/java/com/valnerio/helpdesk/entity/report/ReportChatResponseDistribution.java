package com.valnerio.helpdesk.entity.report;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 响应时长分布
 */
public class ReportChatResponseDistribution implements Serializable {

    //15秒以内
    @SerializedName("<15s")
    public int less15s;

    //15-30秒
    @SerializedName("15s-30s")
    public int in15S30S;

    //30-45秒
    @SerializedName("30s-45s")
    public int in30S45S;

    //45-60秒
    @SerializedName("45s-1m")
    public int in45S1M;

    //60秒以上
    @SerializedName(">1m")
    public int more1M;
}
