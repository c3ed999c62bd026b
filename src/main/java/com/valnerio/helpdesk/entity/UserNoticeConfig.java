/*
 * Holds a user's app-notification switches for ticket assignment and ticket replies as eight
 * public boolean flags. The no-argument constructor leaves them all false. The boolean constructor
 * sets them all to one value.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class UserNoticeConfig implements Serializable{


    /**
     * 分配工单是否APP通知
     */
    public boolean ticketAssignAPPByDefaultServiceDesk;

    public boolean ticketAssignAPPByAnyServiceDesk;

    /**
     * 分配我的工单提醒
     */
    public boolean ticketAssignAPPByMe;

    /**
     * 工单回复活动时app通知抄送人
     */
    public boolean ticketReplyAPPByCc ;

    /**
     * 工单回复时app通知提交人
     */
    public boolean ticketReplyAPPByCreator ;

    /**
     * 工单有回复时app通知处理人
     */
    public boolean ticketReplyAPPByHandler ;

    /**
     * 工单回复APP通知关注人
     */
    public boolean ticketReplyAPPBySubscriber ;

    /**
     * 服务团队下待受理工单有回复时app通知服务团队
     */
    public boolean ticketReplyAppByServicedeskNoassign;

    /**
     * Leaves every flag at Java's default of false.
     */
    public UserNoticeConfig(){

    }

    /**
     * Sets all eight flags to the same value, e.g. new UserNoticeConfig(true) turns every switch
     * on. A flag added to the class must also be assigned here, or it stays false under this
     * constructor.
     */
    public UserNoticeConfig(boolean value){
        ticketAssignAPPByDefaultServiceDesk = value;

        ticketAssignAPPByAnyServiceDesk = value;

        ticketAssignAPPByMe = value;

        ticketReplyAPPByCc = value;

        ticketReplyAPPByCreator = value;

        ticketReplyAPPByHandler = value;

        ticketReplyAPPBySubscriber = value;

        ticketReplyAppByServicedeskNoassign = value;
    }
}
