/*
 * User record built on BaseEntity with contact details, role, provider, groups, photo and custom
 * fields. The boolean getters turn null flags into false, and getPhotoUrl gives an empty string
 * when no photo is set.
 */
package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.base.entity.BaseEntity;

import java.util.List;

public class User extends BaseEntity {

    private static final long serialVersionUID = 6468132501298570111L;

    public String externalId;
    public Integer integral;
    public Boolean shared;
    public Integer status;
    public Boolean deleted;
    public Boolean valid;
    public Boolean verified;
    public String signature;

    public String type;
    public User() {

    }

    /**
     * Parses userId into the inherited id, so a null or non-numeric string throws
     * NumberFormatException; for example, "42" gives id 42.
     */
    public User(String userId, String userName) {
        id = Integer.parseInt(userId);
        name = userName;
    }

    public List<CustomerCustomField> customerCustomFields;
    public List<Tag> tags;
    public Photo photo;


    public String email;
    public String phone;

    /**
     * These flags are boxed and may be null; read them through the getter to get false instead.
     */
    public Boolean emailExamined;
    public boolean getEmailExamined() {
        return emailExamined == null ? false : emailExamined;
    }

    public boolean getShared() {
        return shared == null ? false : shared;
    }

    public String contactMobilePhone;
    public String mobilePhone;
    public String contactEmail;
    public String nickname;

    public String name;
    public String notes;
    public Role role;

    public ProviderInfo provider;
    public String lastLoginAt;

    public Boolean mobilePhoneExamined;

    public boolean getMobilePhoneExamined() {
        return mobilePhoneExamined == null ? false : mobilePhoneExamined;
    }

    public String updatedAt;
    public String createdAt;
    public List<UserGroup> relatedUserGroups;
    public UserGroup userGroup;

    /**
     * Returns photo.contentUrl unchanged, which may itself be null; only a missing photo gives an
     * empty string.
     */
    public String getPhotoUrl() {
        if (photo != null)
            return photo.contentUrl;
        return "";
    }
}
