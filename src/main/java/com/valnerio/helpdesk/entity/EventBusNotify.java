/*
 * Carries one notification between components. type says what happened, using an integer code
 * declared here, and obj carries whatever payload goes with it. The codes are grouped by area:
 * long-connection lifecycle (1001 to 1006), chat management (3000 to 3009 and 3011, plus
 * five-digit 300xx codes), push-notification toggling (20011), ticket status and ticket list
 * changes (2001 to 2009), system notices (5001 to 5004), and report screens (4001 to 4003 plus
 * five-digit 400xx codes). Sender and receiver must agree on the payload type for each code,
 * because obj is an untyped Object.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * All codes declared here are distinct across groups, so a receiver can tell events apart by type
 * alone. A new code must avoid every existing value, not just those in its own group. Five-digit
 * codes such as 30010 or 40011 lie outside the four-digit block their group sits in, so a range
 * test such as type >= 3000 && type < 4000 does not catch them; compare against the constants
 * themselves.
 */
public class EventBusNotify implements Serializable {

    //===================================================================================
    // WebSocket长连接操作
    /**
     * 注册监听
     */
    public static final int EBN_WS_SUBSCRIBE = 1001;
    /**
     * 创建长连接
     */
    public static final int EBN_WS_CREATELONGCONN = 1002;
    /**
     * 长连接断线警告
     */
    public static final int EBN_BREAKS_WARNING = 1003;
    /**
     * 长连接断线警告
     */
    public static final int EBN_WS_BREAKS_WARNING = 1004;
    /**
     * 重新创建长连接
     */
    public static final int EBN_WS_RE_CREATELONGCONN = 1005;
    /**
     * App激活
     */
    public static final int EBN_APP_ACTIVE = 1006;
    //===================================================================================


    //===================================================================================
    // 聊天管理
    /**
     * 刷新聊天通知(从服务端发起聊天请求)
     */
    public static final int EBN_CHAT_FREFRESH = 3000;
    /**
     * 结束操作(状态为"待处理")
     */
    public static final int EBN_CHAT_FINISH_OPERATE = 3001;
    /**
     * 退出操作(状态为"待处理")
     */
    public static final int EBN_CHAT_QUIT_OPERATE = 3002;
    /**
     * 接受邀请
     */
    public static final int EBN_CHAT_ACCEPT_INVITE = 3003;
    /**
     * 转接
     */
    public static final int EBN_CHAT_ACCEPT_TRANSFER = 3004;
    /**
     * 请求加入
     */
    public static final int EBN_CHAT_ACCEPT_WARNING = 3005;
    /**
     * 强行加入
     */
    public static final int EBN_CHAT_FORCE_JOIN = 3006;
    /**
     * 强行转接
     */
    public static final int EBN_CHAT_FORCE_TRANSFER = 3007;
    /**
     * 新消息
     */
    public static final int EBN_CHAT_NEW_MESSAGE = 3008;
    /**
     * 发起请求
     */
    public static final int EBN_CHAT_NEW_REQUEST = 3009;
    /**
     * 我的聊天的重连
     */
    public static final int EBN_CHAT_MY_CHAT = 30010;
    /**
     * 聊天详情-关闭
     */
    public static final int EBN_CHAT_CLOSE = 30011;
    /**
     * 聊天详情-修改
     */
    public static final int EBN_CHAT_UPDATE = 30012;
    /**
     * 聊天详情-邀请
     */
    public static final int EBN_CHAT_INVITE = 30013;
    /**
     * 聊天详情界面退出
     */
    public static final int EBN_CHAT_FINISH_ACTIVITY = 30014;
    /**
     * 聊天详情定时检查在线
     */
    public static final int EBN_CHAT_OFFLINE = 30018;
    /**
     * 聊天详情消息提示
     */
    public static final int EBN_CHAT_MESSAGE_TIP = 30020;
    /**
     * 聊天详情返回99屏
     */
    public static final int EBN_CHAT_RETURN_TABLE = 30021;
    /**
     * 刷新我的聊天
     */
    public static final int EBN_CHAT_FREFRESH_MY = 30022;
    /**
     * SessionId相同，结束本人的channelId
     */
    public static final int EBN_CHAT_FINISH_OPERATE_FOR_MYSELF = 3011;
    //===================================================================================


    //===================================================================================
    // 推送列表更新
    /**
     * 开启/关闭 "通知操作"
     */
    public static final int EBN_PUSH_STATUS_CHANGE = 20011;
    //===================================================================================


    //===================================================================================
    // 工单列表
    /**
     * 刷新工单列表
     */
    public static final int EBN_TICKET_LIST_REFRESH = 2002;
    /**
     * 刷新工单列表优先级
     */
    public static final int EBN_TICKET_PRIORITY_REFRESH = 2003;
    /**
     * 复制工单成功
     */
    public static final int EBN_TICKET_COPY_SUB_CLIENT = 2004;
    /**
     * 关联工单成功
     */
    public static final int EBN_TICKET_COPY_SUB_OTHER = 2005;
    /**
     * 刷新删除附件页面
     */
    public static final int EBN_REFRESH_DELETE_FILE = 2006;
    /**
     * 关闭批量设置工单页面
     */
    public static final int EBN_REFRESH_BATCH_TICKET = 2007;
    /**
     * 刷新批量设置与批量关闭工单页面
     */
    public static final int EBN_REFRESH_BATCH_TICKET_CLOSE = 2008;
    /**
     * 刷新批量设置与关闭工单失败页面
     */
    public static final int EBN_REFRESH_BATCH_TICKET_CLOSE_FAILURE = 2009;
    //===================================================================================


    //===================================================================================
    // 工单状态
    /**
     * 工单状态是否发生变化
     */
    public static final int EBN_TICKET_STATUS_CHANGE = 2001;
    //===================================================================================


    //===================================================================================
    // 系统通知
    /**
     * 收到未读消息
     */
    public static final int EBN_HAS_NOTIFY = 5001;
    /**
     * 清除未读消息
     */
    public static final int EBN_CLEAR_NOTIFY = 5002;
    /**
     * 收到客户列表刷新消息
     */
    public static final int EBN_CLIENT_LIST_REFRESH = 5003;
    /**
     * 收到客户组列表刷新消息
     */
    public static final int EBN_CLIENTGROUP_LIST_REFRESH = 5004;
    //===================================================================================


    //===============================================================================
    // 报告管理
    /**
     * 服务台排行
     */
    public static final int EBN_REPORT_SERVICEDESK = 4001;
    /**
     * 工程师排行
     */
    public static final int EBN_REPORT_ENGINEER_SPEED = 4002;
    /**
     * 工作量统计
     */
    public static final int EBN_REPORT_ENGINEER_TIME = 4003;
    //===============================================================================


    //================================================================================
    // 工单详情报告
    /**
     * 工单量变化
     */
    public static final int EBN_REPORT_TICKET_NUMBER = 40011;
    /**
     * 工单质量
     */
    public static final int EBN_REPORT_TICKET_QUALITY = 40012;
    /**
     * 客户SLA响应达成率
     */
    public static final int EBN_REPORT_TICKET_SLA_RESPONSE = 40013;
    /**
     * 问题状态
     */
    public static final int EBN_REPORT_TICKET_SOLVED = 40014;
    /**
     * 工单类型
     */
    public static final int EBN_REPORT_TICKET_TYPE = 40015;
    /**
     * 工单优先级
     */
    public static final int EBN_REPORT_TICKET_PRIORITY = 40017;
    /**
     * 工单渠道
     */
    public static final int EBN_REPORT_TICKET_VIA = 40018;
    /**
     * 工单主题分布
     */
    public static final int EBN_REPORT_TICKET_REQUEST_TIME = 40019;
    /**
     * 工单服务目录分布
     */
    public static final int EBN_REPORT_TICKET_SERVICE_CATALOG = 40020;
    /**
     * SLA达成情况
     */
    public static final int EBN_REPORT_TICKET_SLA = 40021;
    //================================================================================


    //================================================================================
    // 服务台组内工单排行
    /**
     * 坐席工单量排行
     */
    public static final int EBN_REPORT_GROUP_NUMBER = 40041;
    /**
     * 工单分组评分排行
     */
    public static final int EBN_REPORT_GROUP_SCORE = 40042;
    //================================================================================


    //================================================================================
    // 客户统计
    /**
     * 客户工单量排行
     */
    public static final int EBN_REPORT_CLIENT_NUMBER = 40043;
    /**
     * 客户分组评分排行
     */
    public static final int EBN_REPORT_CLIENT_SCORE = 40044;
    /**
     * 客户满意度
     */
    public static final int EBN_REPORT_CLIENT_SATISFACTION = 40045;
    //================================================================================


    //================================================================================
    // 聊天详情报告
    /**
     * 聊天量变化
     */
    public static final int EBN_REPORT_CHAT_NUMBER = 40030;
    /**
     * 聊天质量
     */
    public static final int EBN_REPORT_CHAT_QUALITY = 40031;
    /**
     * 客户SLA响应达成率
     */
    public static final int EBN_REPORT_CHAT_RESPONSE = 40032;
    /**
     * 问题状态
     */
    public static final int EBN_REPORT_CHAT_SOLVED = 40033;
    /**
     * 聊天渠道
     */
    public static final int EBN_REPORT_CHAT_VIA = 40034;
    /**
     * 聊天主题分布
     */
    public static final int EBN_REPORT_CHAT_REQUEST_TIME = 40035;
    /**
     * 聊天服务目录分布
     */
    public static final int EBN_REPORT_CHAT_SERVICE_CATALOG = 40036;
    //================================================================================

    private static final long serialVersionUID = -8321911779605756582L;
    /**
     * Untyped payload whose runtime type depends on type, so a receiver has to cast it. It is null
     * after the no-argument constructor. The class is Serializable but this field is declared
     * Object, so Java serialization of an event fails with NotSerializableException whenever obj
     * holds a value that is not serializable.
     */
    public Object obj;
    /**
     * One of the EBN_ codes. It stays 0 after the no-argument constructor, and no declared code
     * has that value.
     */
    public int type;

    /**
     * Creates an event with type 0 and obj null; both fields are public and can be assigned
     * afterwards.
     */
    public EventBusNotify() {
        super();
    }

    /**
     * Builds an event in one step. For example, new EventBusNotify(EBN_TICKET_LIST_REFRESH, null)
     * gives type 2002 with no payload.
     */
    public EventBusNotify(int type, Object obj) {
        this.type = type;
        this.obj = obj;
    }
}
