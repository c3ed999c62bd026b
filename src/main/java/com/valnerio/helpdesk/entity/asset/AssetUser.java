/*
 * Account of a user in the asset system. It holds login and contact data, role, timestamps, the
 * owning provider id, and flags for access to all asset catalogs and all host catalogs.
 */
package com.valnerio.helpdesk.entity.asset;

import com.valnerio.helpdesk.base.entity.BaseEntity;

public class AssetUser extends BaseEntity {
    private static final long serialVersionUID = 6468132501298570111L;

    public String name;
    public String password;
    public boolean deleted;
    public String role;
    public String functional;
    public String updatedAt;
    public String createdAt;
    public String loginAt;
    public String origin;
    public String email;
    public String mobilePhone;
    public boolean authority;
    public int providerId;
    public boolean allAssetCatalog;
    public boolean allHostCatalog;
}
