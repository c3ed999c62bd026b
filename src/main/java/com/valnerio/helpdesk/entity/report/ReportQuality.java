/*
 * Quality metrics are received as strings, and each getter parses one of them to a float.
 */
package com.valnerio.helpdesk.entity.report;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 质量
 */
public class ReportQuality implements Serializable {

    //一次性问题解决率
    public String onceSolvedRate;

    //SLA达成率
    public String qualifiedRate;

    //问题解决率
    public String solvedRate;

    //服务评分平均值
    public String avgScore;

    //评价率百分比
    public String evaluateRate;

    //评论数量
    public int suggestionCount;


    /**
     * Returns 0 for null or empty text and otherwise uses Float.parseFloat, so "85.5" gives 85.5f.
     * Text with a percent sign or other non-numeric characters throws NumberFormatException.
     */
    public float getOnceSolvedRate() {
        if (TextUtils.isEmpty(onceSolvedRate))
            return 0;
        return Float.parseFloat(onceSolvedRate);
    }

    /**
     * Same rule as getOnceSolvedRate: blank gives 0, otherwise the text must parse as a float.
     */
    public float getQualifiedRate() {
        if (TextUtils.isEmpty(qualifiedRate))
            return 0;
        return Float.parseFloat(qualifiedRate);
    }

    public float getSolvedRate() {
        if (TextUtils.isEmpty(solvedRate))
            return 0;
        return Float.parseFloat(solvedRate);
    }

    /**
     * Blank avgScore gives 0; "90.00" gives 90.0f.
     */
    public float getAvgScore() {
        if (TextUtils.isEmpty(avgScore))
            return 0;
        return Float.parseFloat(avgScore);
    }

    public float getEvaluateRate() {
        if (TextUtils.isEmpty(evaluateRate))
            return 0;
        return Float.parseFloat(evaluateRate);
    }

}
