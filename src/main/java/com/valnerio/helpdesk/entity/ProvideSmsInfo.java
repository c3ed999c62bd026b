/*
 * Holds SMS quota figures and the notification switch, all primitive so they default to 0 and
 * false.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class ProvideSmsInfo implements Serializable {
    // 总记录数
    public int totalSmsCount;
    // 可用总记录数
    public int availableSmsCount;
    // 是否开启了短信通知
    public boolean isOpenSmsNotify;
}
