/*
 * Serializable page of custom fields; every paging field is a nullable Integer.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @Package: com.valnerio.helpdesk.entity
 * @Description: 自定义字段
 */
public class CustomFieldResult implements Serializable {
    public Integer _total;
    public Integer _count;
    public Integer _page;
    public List<CustomField> customFields;

    private static final long serialVersionUID = -5333231046297396590L;

}
