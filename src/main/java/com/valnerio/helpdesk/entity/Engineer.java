/*
 * Engineer record built on BaseEntity, with a nested user, role, provider, service desks and
 * per-platform login and online flags. The user getters fall back to empty text or null when no
 * user is set. setOnlineInfo turns integer status codes into these booleans.
 */
package com.valnerio.helpdesk.entity;

import com.valnerio.helpdesk.base.entity.BaseEntity;

import java.util.List;

/**
 * @Package: com.valnerio.helpdesk.entity
 * @Description: 坐席
 */
public class Engineer extends BaseEntity {
    public User user;
    public String nickname;
    public Boolean isCreator;
    public Role role;
    public Double axisX;
    public Double axisY;
    public Integer countChat;
    public Integer countTicket;
    public ProviderInfo provider;
    public ServiceDesk defaultServiceDesk;
    public List<ServiceDesk> serviceDesks;

    /***************当前坐席在线状态***************/
    public Boolean iosLogin;
    public Boolean iosOnline;
    public Boolean androidLogin;
    public Boolean androidOnline;
    public Boolean webLogin;
    public Boolean webOnline;

    /**
     * Empty string when there is no user or the user has no photo.
     */
    public String getPhotoUrl() {
        if (user != null && user.photo != null)
            return user.photo.contentUrl;
        return "";
    }

    public String getUserName() {
        return user != null ? user.name : "";
    }

    public String getUserEmail() {
        return user != null ? user.email : "";
    }

    /**
     * Null, not 0, when no user is set.
     */
    public Integer getUserId() {
        return user != null ? user.id : null;
    }

    /**
     * Each status becomes true only when it equals 1; null or any other value, such as 0 or 2,
     * gives false. onlineStatus is dereferenced directly, so it must not be null.
     */
    public void setOnlineInfo(EngineerOnlineStatus onlineStatus) {

        androidLogin = onlineStatus.androidLogin == null ? false
                : onlineStatus.androidLogin == 1 ? true : false;
        androidOnline = onlineStatus.androidOnline == null ? false
                : onlineStatus.androidOnline == 1 ? true : false;
        iosLogin = onlineStatus.iosLogin == null ? false
                : onlineStatus.iosLogin == 1 ? true : false;
        iosOnline = onlineStatus.iosOnline == null ? false
                : onlineStatus.iosOnline == 1 ? true : false;
        webLogin = onlineStatus.webLogin == null ? false
                : onlineStatus.webLogin == 1 ? true : false;
        webOnline = onlineStatus.webOnline == null ? false
                : onlineStatus.webOnline == 1 ? true : false;
    }
}
