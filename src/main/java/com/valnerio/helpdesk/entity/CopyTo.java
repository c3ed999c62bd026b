/*
 * Serializable copy-to target: a service desk, a user, a user group or an email address. Each
 * one-argument constructor fills one field and leaves the other three null.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * @Package: com.valnerio.helpdesk.entity
 * @Description: 抄送 服务组 或者 人
 */
public class CopyTo implements Serializable {
    public ServiceDesk serviceDesk;
    public User user;
    public UserGroup userGroup;
    public String email;

    public CopyTo(ServiceDesk serviceDesk) {
        this.serviceDesk = serviceDesk;
    }

    public CopyTo(User user) {
        this.user = user;
    }

    public CopyTo(UserGroup userGroup) {
        this.userGroup = userGroup;
    }

    public CopyTo(String email) {
        this.email = email;
    }

    /**
     * Empty constructor that leaves all four targets null.
     */
    public CopyTo() {
    }

    private static final long serialVersionUID = -2507124708885294669L;
}
