/*
 * One entry of an asset custom form, linking a CustomField definition to its position in the form.
 */
package com.valnerio.helpdesk.entity.asset;

import com.valnerio.helpdesk.entity.CustomField;

import java.io.Serializable;

/**
 * 自定义字段配置详细信息
 */
public class AssetCustomFormFields implements Serializable{
    public Integer id;
    //顺序
    public Integer position;
    public CustomField customField;
}
