/*
 * Per-day average response minutes with a grab count for the response-trend report.
 */
package com.valnerio.helpdesk.entity.report;

import java.io.Serializable;

/**
 * 服务响应趋势
 */
public class ReportResponse implements Serializable {

    public int averageResponseMinutes;

    //日期
    public String days;

    public int grabCount;
}
