/*
 * One maintenance note on an asset: the user who wrote it, its content, its creation time and the
 * asset.
 */
package com.valnerio.helpdesk.entity.asset;

import com.valnerio.helpdesk.entity.User;

import java.io.Serializable;

public class AssetMaintenanceLog implements Serializable{
    public Integer id;
    public User user;
    public String content;
    public String createdAt;
    public AssetDetail asset;

}
