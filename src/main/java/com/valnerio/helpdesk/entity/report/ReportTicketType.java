package com.valnerio.helpdesk.entity.report;

import java.io.Serializable;

/**
 * 返回工单类型
 */
public class ReportTicketType implements Serializable {

    //类型
    public int id;

    //值
    public int value;

    //名称
    public String name;

}
