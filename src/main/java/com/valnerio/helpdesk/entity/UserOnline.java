/*
 * Serializable record of one user session: session id, owning user id, flags for which clients are
 * online or active, creation time and the last login channel.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class UserOnline implements Serializable{
    /**
     *  当前会话ID
     */
    public int id;

    /**
     *  会话创建者
     */
    public int userId;

    /**
     *  是否微信、电脑端登陆
     */
    public boolean chatOnline;

    /**
     *  是否app登录
     */
    public boolean appOnline;

    public boolean appActive;

    /**
     * 创建时间 UTC+0
     */
    public String createdAt;

    /**
     * 最后的登陆渠道（android、ios、pc、mobile、weixin、other）可带备注，如weixin:卧龙
     */
    public String loginChannel;
}
