/*
 * Form line property for client group validation, extended with the custom field it is built from.
 */
package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.widget.form.BaseLineProperty;

/**
 * @Package: com.valnerio.helpdesk.entity
 * @Description: 客户组验证构造属性对象
 */
public class ClientGroupProperty extends BaseLineProperty {
    public CustomField customField;
}
