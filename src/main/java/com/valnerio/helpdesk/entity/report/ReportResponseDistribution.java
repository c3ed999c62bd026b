package com.valnerio.helpdesk.entity.report;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 响应时长分布对象
 */
public class ReportResponseDistribution implements Serializable {

    //1分钟以内
    @SerializedName("1M")
    public int _1M;

    //3分钟以内
    @SerializedName("3M")
    public int _3M;

    //5分钟以内
    @SerializedName("5M")
    public int _5M;

    //10分钟以内
    @SerializedName("10M")
    public int _10M;

    //30分钟以内
    @SerializedName("30M")
    public int _30M;

    //1小时以内
    @SerializedName("1H")
    public int _1H;

    //4小时以内
    @SerializedName("4H")
    public int _4H;

    //8小时以内
    @SerializedName("8H")
    public int _8H;

    //24小时以内
    @SerializedName("24H")
    public int _24H;

    //48小时以内
    @SerializedName("48H")
    public int _48H;

    //72小时以内
    @SerializedName("72H")
    public int _72H;

    //72小时以上
    @SerializedName("72H+")
    public int _72HMore;
}
