/*
 * Value of one custom field on one asset, pairing the field definition with the stored text value.
 */
package com.valnerio.helpdesk.entity.asset;

import com.valnerio.helpdesk.entity.CustomField;

import java.io.Serializable;

public class AssetFieldsValue implements Serializable{
    public CustomField customField;
    public AssetDetail asset;
    public Integer id;
    public String value;
}
