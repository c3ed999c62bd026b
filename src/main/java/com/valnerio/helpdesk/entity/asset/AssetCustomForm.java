/*
 * Custom form for one asset type, with creation and update times and its field entries, each of
 * which carries a position.
 */
package com.valnerio.helpdesk.entity.asset;

import java.io.Serializable;
import java.util.List;

/**
 * 自定义表单model
 */
public class AssetCustomForm implements Serializable{
    public int id;
    public String assetType;
    public String createdAt;
    public String updatedAt;
    public List<AssetCustomFormFields> assetCustomFormFields;
}
