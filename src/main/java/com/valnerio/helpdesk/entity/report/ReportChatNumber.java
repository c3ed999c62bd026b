/*
 * Per-day chat totals for reports: requests, replies, remote assists, cancellations, conversions
 * to tickets and actual responders.
 */
package com.valnerio.helpdesk.entity.report;

import java.io.Serializable;

/**
 * 微信数量汇总model
 */
public class ReportChatNumber implements Serializable {

    public String day;

    //请求微信数量
    public int requestCount;

    //回复微信数量
    public int responseCount;

    //远程协助
    public int remoteCount;

    //取消
    public int cancelCount;

    //转化工单
    public int ticketCount;

    //微信真实回复人数
    public int realResponseCount;

}
