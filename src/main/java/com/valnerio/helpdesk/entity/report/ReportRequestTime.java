package com.valnerio.helpdesk.entity.report;

import java.io.Serializable;

/**
 * 报表请求工单单位时间
 */
public class ReportRequestTime implements Serializable {

    //名称
    public String name;

    //数值
    public int value;
}
