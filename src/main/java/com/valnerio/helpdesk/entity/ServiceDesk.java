/*
 * Service desk record built on BaseEntity that lists its engineers, joint desks and provider.
 */
package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.base.entity.BaseEntity;

import java.util.List;

public class ServiceDesk extends BaseEntity {

    private static final long serialVersionUID = 785773538010609816L;

    public String name;
    public int engineerCount;
    public Boolean isDefault;
    public Boolean deleted;
    public List<ServiceDesk> jointServiceDesks;
    public String createdAt;
    public String updatedAt;
    public List<Engineer> engineers;
    public ProviderInfo provider;

    /**
     * Maps a null isDefault to false, so callers never get null from this getter.
     */
    public Boolean getDefault() {
        return isDefault == null ? false : isDefault;
    }

    /**
     * Unlike getDefault, this returns deleted unchanged, so the result may be null.
     */
    public Boolean getDeleted() {
        return deleted;
    }
}
