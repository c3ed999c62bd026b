/*
 * Ticket request summary: counts of users, tickets and evaluations, plus recommendation, score and
 * loyalty figures held as strings that default to "0".
 */
package com.valnerio.helpdesk.entity.report;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 工单请求model
 */
public class ReportTicketRequest implements Serializable {

    //平均推荐率
    public String avgRecommend = "0";

    //用户数
    public int countUser = 0;

    //"avgScore": "数值",
    public String avgScore = "0";

    //引荐率
    public String avgLoyalty = "0";

    //评论数
    public int suggestionCount = 0;

    //新增用户数
    public int addUser = 0;

    //评价数
    public int countEvaluate = 0;

    //新增工单数
    public int addTicket = 0;

    //工单总数
    public int countTicket = 0;

    //平均推荐率
    public String getAvgRecommend() {
        // Null or empty text falls back to "0". getAvgScore and getAvgLoyalty below apply the same
        // rule, while the int counts have no getters.
        if (TextUtils.isEmpty(avgRecommend))
            return "0";
        return avgRecommend;
    }

    //最近5次平均分
    public String getAvgScore() {
        if (TextUtils.isEmpty(avgScore))
            return "0";
        return avgScore;
    }

    //引荐率
    public String getAvgLoyalty() {
        if (TextUtils.isEmpty(avgLoyalty))
            return "0";
        return avgLoyalty;
    }

}
