/*
 * Serializable value of one custom field for a customer group, carrying its own id.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * @Package: com.valnerio.helpdesk.entity
 * @Description: 客户组自定义字段
 */
public class CustomerCustomField implements Serializable {
    public CustomField customField;
    public Integer id;
    public String value;

    private static final long serialVersionUID = -1139067462366393110L;

}
