package com.valnerio.helpdesk.entity.report;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 问题解决时长分布
 */
public class ReportChatSolvedDistribution implements Serializable {

    //5分钟以内
    @SerializedName("<5m")
    public int less5M;

    //5-10分钟
    @SerializedName("5m-10m")
    public int in5M10M;

    //10-30分钟
    @SerializedName("10m-30m")
    public int in10M30M;

    //30分钟-1小时
    @SerializedName("30m-1h")
    public int in30M1H;

    //1小时以上
    @SerializedName(">1h")
    public int more1H;
}
