/*
 * Holds one page of system notifications with paging totals. The totals are boxed Integers, so
 * they read null rather than 0 when missing.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class NotificationResult implements Serializable {

    /**
     * 【List<Notifications>】notifications:系统通知
     * 【Integer】_total:总记录数
     * 【Integer】_count:总页数
     * 【Integer】_page:页码
     */
    private static final long serialVersionUID = 266909098457357790L;
    public List<Notifications> notifications;
    public Integer _total;
    public Integer _count;
    public Integer _page;

}
