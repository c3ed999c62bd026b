/*
 * One entry in an asset's operation history. It records the operation type, the operator and user,
 * the times, a nullable expense, an address and several free-text notes.
 */
package com.valnerio.helpdesk.entity.asset;

import com.valnerio.helpdesk.entity.User;

import java.io.Serializable;

public class AssetLog implements Serializable{
    public String content;
    public String operateType;
    public String address;
    public String remark;
    public Double expense;
    public String operaterName;
    public String createdAt;
    public String description;
    public String operatedAt;
    public User user;
    public AssetDetail asset;
    public String reason;
}
