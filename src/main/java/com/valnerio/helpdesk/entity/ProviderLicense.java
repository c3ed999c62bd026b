/*
 * Holds a license and usage snapshot: byte capacities as longs, a balance and counters, dates kept
 * as strings, enabled modules, and SMS quota fields.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class ProviderLicense implements Serializable {
    // 当前可用的数据容量(字节)
    public long allSize;
    public int isDeductAmount;
    /**
     * Stored as a double, so the balance carries binary floating-point rounding.
     */
    public double accountBalance;
    // 当前已用的数据容量(字节)
    public long useDataCapacity;
    // 赠送容量（永久）
    public long allSizeEnterpriseBasic19;
    // 当前剩余使用天数 99:不限制
    public Integer days;
    // 一年赠送容量
    public long yearAddDataCapacity;
    // 当前销售权的过期日期
    public String authorizeDeadline;
    public String licenseStatus;
    // 使用权的类型
    public String type;
    // 是否封存数据
    public int is_cover_data;
    // 绑定的二级域名
    public String rootDomain;
    // 可以开通的ve客服数量
    public int limit_ve_count;
    public String lasttime;
    // 当前数据容量的计算方式
    public String now;
    public String startedAt;
    // 开通的功能模块
    public String[] moduleList;
    // 工程师数量
    public int engineerCount;
    // 信息是否完善
    public boolean isInfoCompleted;
    /**
     * Boxed, unlike the other integer flags here, so it may be null.
     */
    public Integer isAuthorizeRecharge;
    // 总记录数
    public int total_sms_count;
    // 可用总记录数
    public int available_sms_count;
    // 是否开启了短信通知
    public boolean isOpenSmsNotify;
}
