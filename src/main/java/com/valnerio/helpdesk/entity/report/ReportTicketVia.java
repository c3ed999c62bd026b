package com.valnerio.helpdesk.entity.report;

import java.io.Serializable;

/**
 * 渠道返回格式
 * {
 * "channel": "app_push",
 * "countRequester": 1,
 * "created_at": "2016/06/01",
 * "channel_name": "APP推送",
 * "viaRepetitionRate": "1.0",
 * "countTicket": 1
 * }
 */
public class ReportTicketVia implements Serializable {

    //渠道名
    public String channel;

    //请求人数
    public int countRequester;

    //创建时间
    public String created_at;

    //渠道名称
    public String channel_name;

    //重复率
    public String viaRepetitionRate;

    //新增工单数
    public int countTicket;

}
