/*
 * Holds registration input: name, phone, an optional boxed id, chosen industries and the password,
 * all as plain fields.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class ProviderRegisterInfo implements Serializable {
    // 商户名
    public String providerName;
    public String mobilePhone;
    public Integer id;
    // 商户行业
    public List<Industry> providerIndustry;
    // 密码
    public String password;

}
