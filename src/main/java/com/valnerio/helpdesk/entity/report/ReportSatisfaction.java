/*
 * Satisfaction summary whose fields start at zero values; its getters return "0" in place of null
 * or empty strings.
 */
package com.valnerio.helpdesk.entity.report;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 满意度model
 */
public class ReportSatisfaction implements Serializable {

    //"avgScore": "90.00",
    public String avgScore = "0";

    //"suggestionCount": "0",
    public int suggestionCount = 0;

    //"evaluateRate": "62%",
    public String evaluateRate = "0";

    //"countEvaluate": "18"
    public int countEvaluate = 0;

    /**
     * 返回满意度参数
     *
     * @return
     */
    public String getAvgScore() {
        // Covers avgScore being set to null or empty after construction, so callers receive "0"
        // instead.
        if (TextUtils.isEmpty(avgScore))
            return "0";
        return avgScore;
    }

    public int getSuggestionCount() {
        return suggestionCount;
    }

    public int getCountEvaluate() {
        return countEvaluate;
    }

    public String getEvaluateRate() {
        // Returns the text as stored, e.g. "62%", so any percent sign stays in the string; only
        // null or empty becomes "0".
        if (TextUtils.isEmpty(evaluateRate))
            return "0";
        return evaluateRate;
    }
}
