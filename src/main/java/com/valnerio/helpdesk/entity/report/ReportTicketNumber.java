package com.valnerio.helpdesk.entity.report;

import java.io.Serializable;

/**
 * 返回工单数量分布
 * {
 * "name": "2016/06/01",
 * "newTicketCount": "4",
 * "solvedTicketCount": "0",
 * "deletedTicketCount": "0"
 * }
 */
public class ReportTicketNumber implements Serializable {

    //日期
    public String name;

    //新建工单数量
    public int newTicketCount;

    //已解决工单数量
    public int solvedTicketCount;

    //删除工单数量
    public int deletedTicketCount;
}
