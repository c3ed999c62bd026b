/*
 * Asset provider account that builds on BaseEntity, adding its own uuid, creation time, name and
 * URL.
 */
package com.valnerio.helpdesk.entity.asset;

import com.valnerio.helpdesk.base.entity.BaseEntity;

public class AssetProvider extends BaseEntity {
    private static final long serialVersionUID = 6468132501298570111L;

    public String suuid;
    public String createdAt;
    public String name;
    public String url;
}
