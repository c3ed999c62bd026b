/*
 * Per-day total working minutes for the service-processing report.
 */
package com.valnerio.helpdesk.entity.report;

import java.io.Serializable;

/**
 * 服务处理分布
 */
public class ReportProcess implements Serializable {

    public int totalWorkingMinutes;

    //日期
    public String days;
}
