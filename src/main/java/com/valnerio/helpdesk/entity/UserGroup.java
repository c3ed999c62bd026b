/*
 * User group record built on BaseEntity with domain names, tags, a service desk and custom fields;
 * shared and countUser are primitives that default to false and 0.
 */
package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.base.entity.BaseEntity;

import java.util.List;

public class UserGroup extends BaseEntity{

    private static final long serialVersionUID = 7327967785924565426L;

    public String name;
    public String notes;
    public String domainNames;
    public boolean shared;
    public List<Tag> tags;
    public ServiceDesk serviceDesk;
    public int countUser;
    public String createdAt;
    public String updatedAt;
    public List<CustomerCustomField> userGroupCustomFields;
}
