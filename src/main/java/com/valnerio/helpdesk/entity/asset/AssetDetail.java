/*
 * Full record of one asset: ids (id, uuid, number, serial), descriptive data, monetary amounts,
 * provider, catalog, assigned user name and custom field values. Dates are kept as strings. Boxed
 * types let missing numbers and flags stay null.
 */
package com.valnerio.helpdesk.entity.asset;

import com.valnerio.helpdesk.entity.ProviderInfo;

import java.io.Serializable;
import java.util.List;

public class AssetDetail implements Serializable{
    public String no;
    public String name;
    public String model;
    public Double amount;
    public Boolean deleted;
    public ProviderInfo provider;
    public String source;
    public String status;
    public String type;
    public Integer id;
    public String uuid;
    public String location;
    public String brand;
    public String createdAt;
    public String updatedAt;
    public String expectDiscardAt;
    public String configuration;
    public String usedAt;
    public String warehousingAt;
    public String catalogDsc;
    public String supplier;
    public Double estimateAmount;
    public String deliverType;
    public String channel;
    public String address;
    public String remark;
    public String insureStartAt;
    public String insureOverAt;
    public String snNo;
    public AssetCatalog assetCatalog;
    /**
     * Each AssetFieldsValue here has its own asset field of type AssetDetail, so the two types can
     * nest inside each other.
     */
    public List<AssetFieldsValue> assetCustomFields;
    public String userName;

}
