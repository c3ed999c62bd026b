package com.valnerio.helpdesk.entity.report;

import java.io.Serializable;

/**
 * 会话服务目录
 */
public class ReportChatServiceCatalog implements Serializable {

    //服务目录id
    public int serviceCatalogId;

    //服务目录名称
    public String serviceCatalogName;

    //数量
    public int chatCount;

}
