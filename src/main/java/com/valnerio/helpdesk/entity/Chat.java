/*
 * Serializable chat session record. It carries the linked user, engineer, ticket, service desk and
 * catalog, along with status and timing strings, reply counters, tags and the visitor's browser,
 * location and IP details.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @Package: com.valnerio.helpdesk.entity
 * @Description: 聊天对象
 */
public class Chat implements Serializable {
    public Integer id;
    public String uid;
    public User user;
    public Engineer engineer;
    public Ticket ticket;
    public ServiceDesk serviceDesk;
    public ServiceCatalog serviceCatalog;
    public String ruleUid;
    public String viaChannelUid;
    public String viaChannelType;
    public int providerId; // EWeiProvider.id
    /**
     * These primitive ids read 0 when unset, unlike the nullable Integer id above.
     */
    public int engineerId;
    public int engineerUserId;
    public int userId; // User.id
    public String userName;
    public int serviceDeskId; // ServiceDesk.id
    public String userType;
    public String clientType; // 聊天渠道
    public String status; // 聊天状态
    public boolean autoClose;
    public boolean iquit;
    public boolean deleted;
    public String cancelAt;
    public String responseAt;
    public boolean isTopping; // 是否置顶
    public String firstMessage; // 客户端发来的第一条消息
    public String customInfo; // 自定义信息
    public String lastReplyMessage; // 最后一条回复的消息
    public String lastReplyTime; // 最后一次回复的时间
    public int replyNum = 0; // 回复消息的条数
    public String customerLastReply; // 客户最后一次回复的时间
    public String closedAt; // 结束时间
    public String createdAt; // 创建时间
    public String myRoleName; // 管理员 | 组长 | 坐席
    public String preTime; // 预留时间
    public String warningBegin; // 排队报警
    public String nowTime; // 当前服务器时间
    public List<Tag> tags; // 标签

    public String location;  // 城市
    public String ip;   // ip

    public String browser;//浏览器
    public String os;//操作系统
    public String useragent;
    public Via via;
    public String requestMode; // 谁发起的聊天

    public String fromUserAgent; // 访客请求的useragent
    public String fromLocation;// 访客请求的地址信息
    public String fromProvince;// 客户所在省份
    public String fromCity; // 客户所在市
    public String fromIp;// 来源ip

    private static final long serialVersionUID = -6400099629238140036L;

    /**
     * Returns the engineer's user id, not the userId field, and null when no engineer is attached.
     */
    public Integer getUserId() {
        return engineer != null ? engineer.getUserId() : null;
    }

    /**
     * Likewise reads the engineer's user name rather than the userName field, returning an empty
     * string when no engineer is attached.
     */
    public String getUserName(){
        return engineer != null ? engineer.getUserName() : "";
    }
}
