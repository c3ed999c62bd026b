package com.valnerio.helpdesk.entity.report;

import java.io.Serializable;

/**
 * SLA返回对象;
 */
public class ReportTicketSla implements Serializable {

    //SLA名称
    public String slaName;

    //SLA序号 Integer，可以为空
    public Integer slaId;

    //SLA达成工单数
    public int qualifiedCount;

    //响应达标工单数
    public int respondQualifiedCount;

    //SLA达成率
    public float qualifiedRate;

    //响应未达标工单数
    public int respondNotQualifiedCount;

    //解决达标工单数
    public int solvedQualifiedCount;

    //响应达标率
    public float respondQualifiedRate;

    //解决未达标工单数
    public int solvedNotQualifiedCount;

    //工单数
    public int ticketCount;

    //解决达标率
    public float solvedQualifiedRate;
}
