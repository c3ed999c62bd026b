package com.valnerio.helpdesk.entity.asset;

import com.valnerio.helpdesk.entity.CustomField;

import java.io.Serializable;

/**
 * "name": "备注",
 "type": "text",
 "required": true,
 "notes": "哈哈",
 "content": "a|b|c",
 "id": "9234534534534435345",
 */
public class AssetProperty implements Serializable{
    /**
     * Shows one asset field; editable defaults to 1 and systemFieldKey defaults to an empty
     * string.
     */
    private static final long serialVersionUID = -57140279565468293L;

    public String name;
    public int editable = 1;
    public String type;
    //旧版C资产自定义字段
    public String content;
    //类型
    public String systemFieldKey = "";
    public boolean required;

    public Integer id;
    public String notes;
    public CustomField obj;
}
