/*
 * Serializable custom field definition holding its visibility and required flags, order, type,
 * default value, validation regex, current value, options and timestamps.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * @Package: com.valnerio.helpdesk.entity
 * @Description: 自定义字段
 */
public class CustomField implements Serializable {

    public Integer id;
    public boolean required;//客户界面设置必填
    public Boolean active;//只有激活的字段，客户才能看到。
    public Integer orderKey;//排序
    public Boolean requiredWhenCreateTicket;//新建工单必填显示
    public Boolean requiredWhenSolvedTicket;//解决工单必填显示
    public String notes;
    public String title;
    public String type;
    public String defaultValue;
    public String regexpForValidation;
    /**
     * Both flags are ints that default to 1, so a field counts as editable and visible unless it
     * is set to 0.
     */
    public int edit_able = 1; //是否可以编辑
    public int scan_able = 1; //是否可以查看
    public String value;
    public String url;
    public String createdAt;
    public String updatedAt;
    public boolean sysCustomForm;
    public String systemFieldKey;
    public String customFieldOptions;

    /**
     * Any non-zero scan_able counts as visible: 2 gives true, and only 0 gives false.
     */
    public boolean getScanAble() {
        return scan_able != 0;
    }

    private static final long serialVersionUID = 3107947392563923564L;

}
