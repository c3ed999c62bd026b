package com.valnerio.helpdesk.entity.report;

import java.io.Serializable;

/**
 * 返回工单服务目录
 * {
 * "serviceCatalogId": "服务目录id",
 * "serviceCatalogName": "服务目录名称",
 * "ticketCount": "数量"
 * }
 */
public class ReportTicketServiceCatalog implements Serializable {

    //服务目录id
    public int serviceCatalogId;

    //服务目录名称
    public String serviceCatalogName;

    //数量
    public int ticketCount;
}
