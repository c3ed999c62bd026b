/*
 * Defines the server permission keys as string constants and keeps the current user's Permission
 * object in three places: a static field, a JSON file cache, and a fetch timestamp in shared
 * preferences. setPermission fills the field and the file cache, and setPermissionTime stamps the
 * preference. isHasPermission() needs both a Permission and a stamp younger than the limit. The
 * single-key isHasPermission looks in memory, then the file cache, then asks ConfigService for a
 * fresh copy whose callback feeds setPermission. getPermission instead refreshes from the server
 * when memory already holds data, and falls back to the cache only when it does not.
 */
package com.valnerio.helpdesk.application;

import android.text.TextUtils;

import com.valnerio.helpdesk.entity.Permission;
import com.valnerio.helpdesk.service.ConfigService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.CacheUtils;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.utility.GsonUtils;

import java.util.Iterator;

/**
 * All members are static, so the permission state is shared process-wide and there is no instance
 * state.
 */
public class EweiPermission {

    /**
     * File cache name and path. setPermission writes the Permission JSON here, and getPermission
     * and isHasPermission(String) read it back.
     */
    private static final String PERMISSION_CACHE_NAME = "EweiPermission";
    private static final String PERMISSION_CACHE_PATH = "/ewei_permission";
    /** 模块权限时限 */
    private static final int MAX_PERMISSION_TIME = 12 * 60 * 60 * 1000;

    /** 工单创建权限 */
    public static final String TICKET_CREATE = "ticket_create";

    /** 工单批量创建权限 */
    public static final String TICKET_BATCH_CREATE = "batch_ticket_create";

    /** 工单视图管理权限 */
    public static final String TICKET_VIEW_MANAGE = "ticket_view_manage";

    /** 工单工作流管理权限 */
    public static final String TICKET_PUBLIC_WORKFLOW = "ticket_public_workflow";

    /** 工单公共回复模板管理权限 */
    public static final String TICKET_PUBLIC_TEMPLATE = "ticket_public_template";

    /** 工单公共快速回复模板管理权限 */
    public static final String TICKET_PUBLIC_QUICK_REPLY = "ticket_public_quick_reply";

    /** 工单待定管理权限 */
    public static final String TICKET_SUSPENDED_MANAGE = "ticket_suspended_manage";

    /** 工单已删除管理权限 */
    public static final String TICKET_DELETED_MANAGE = "ticket_deleted_manage";

    /** 工单数据导出权限 */
    public static final String TICKET_EXPORT = "ticket_export";

    /**工单合并 权限*/
    public static final String TICKET_MERGE = "ticket_merge";
    /**工单删除合并 权限*/
    public static final String TICKET_DELETE_MERGE = "ticket_delete_merge";
    /**工单公共回复 权限*/
    public static final String TICKET_PUBLIC_REPLY = "ticket_public_reply";
    /**工单私有回复 权限*/
    public static final String TICKET_PRIVATE_REPLY = "ticket_private_reply";
    /**工单通过回复过的实时会话的客服中心授权的员工受理工单 权限*/
    public static final String TICKET_CHAT_ASSIGN = "ticket_chat_assign";
    /**工单删除 权限*/
    public static final String TICKET_DELETE = "ticket_delete";
    /**工单审核 权限*/
    public static final String TICKET_REVIEW = "ticket_review";
    /**工单回复 权限*/
    public static final String TICKET_REPLY = "ticket_reply";
    /**工单更新 权限*/
    public static final String TICKET_UPDATE = "ticket_update";

    /**我回复过的工单解决 权限*/
    public static final String TICKET_REPLY_SOLVED = "ticket_reply_solved";

    /**我回复过的工单待定 权限*/
    public static final String TICKET_REPLY_PENDING = "ticket_reply_pending";

    /**可能存在A员工空闲分配M工单给A的情况 权力*/
    public static final String TICKET_FORCE_HANDLE = "ticket_force_handle";

    /**工单回复过的实时会话员工强拉员工进实时会话 权限*/
    public static final String TICKET_FORCE_JOIN_CHAT = "ticket_force_join_chat";

    /**通过实时会话创建工单关联的实时会话转接权限*/
    public static final String CHAT_TRANSFER = "chat_transfer";

    /**通过实时会话创建工单关联的实时会话信息*/
    public static final String CHAT_RECEPTION = "chat_reception";

    /**拥有转接权限的条件下 实时会话客服中心授权的员工强制转接给坐席已经是忙碌状态的其他员工*/
    public static final String CHAT_FORCE_TRANSFER = "chat_force_transfer";

    /**坐席中显示忙碌的员工*/
    public static final String CHAT_SHOWS_BUSY = "chat_shows_busy";

    /**通过工单创建的实时会话:被邀请员工通过此权限邀请其他员工进入实时会话*/
    public static final String CHAT_INVITE = "chat_invite";

    /**工单操作日志权限*/
    public static final String TICKET_OPERATE_LOG = "ticket_operate_log";

    /**自定义统计报表权限*/
    public static final String CUSTOM_STATISTICS_REPORT = "custom_statistics_report";

    /** 统计模块-工单统计权限 */
    public static final String STATISTICS_TICKET_STATISTICS = "statistics_ticket_statistics";
    /** 统计模块-客户统计权限 */
    public static final String STATISTICS_CUSTOMER_STATISTICS = "statistics_customer_statistics";
    /** 统计模块-客服绩效权限 */
    public static final String STATISTICS_ENGINEER_PERFORMANCE = "statistics_engineer_performance";
    /** 统计模块-实时会话统计权限 */
    public static final String STATISTICS_CHAT_STATISTICS = "statistics_chat_statistics";
    /** 统计模块-工单分单统计权限*/
    public static final String TICKET_DISTRIBUTED_STATISTICS = "ticket_distributed_statistics";
    /** 统计模块-工单绩效统计权限*/
    public static final String TICKET_PERFORMANCE_STATISTICS = "ticket_performance_statistics";
    /** 统计模块-导出权限*/
    public static final String STATISTICS_EXPORT = "statistics_export";

    /** 客户管理-客户分析统计权限 */
    public static final String CUSTOMER_ANALYZE_STATISTICS = "customer_analyze_statistics";
    /** 客户管理-黑名单管理权限 */
    public static final String CUSTOMER_BLACKLIST_MANAGE = "customer_blacklist_manage";
    /** 客户管理-视图管理权限 */
    public static final String CUSTOMER_VIEW_MANAGE = "customer_view_manage";
    /** 客户管理-客户分组创建权限 */
    public static final String CUSTOMER_GROUP_CREATE = "customer_group_create";
    /** 客户管理-客户分组修改权限 */
    public static final String CUSTOMER_GROUP_UPDATE = "customer_group_update";
    /** 客户管理-客户分组删除权限 */
    public static final String CUSTOMER_GROUP_DELETE = "customer_group_delete";
    /** 客户管理-客户创建权限 */
    public static final String CUSTOMER_CREATE = "customer_create";
    /** 客户管理-客户理删除权限 */
    public static final String CUSTOMER_DELETE = "customer_delete";
    /** 客户管理-客户修改权限 */
    public static final String CUSTOMER_UPDATE = "customer_update";
    /** 客户管理-导出客户权限 */
    public static final String CUSTOMER_EXPORT = "customer_export";
    /** 客户管理-导入客户权限 */
    public static final String CUSTOMER_IMPORT = "customer_import";
    /** 客户管理-客户字段管理权限 */
    public static final String CUSTOMER_SETTING_CUSTOMFIELD = "customer_setting_customfield";
    /** 客户管理-客户分组字段管理权限 */
    public static final String CUSTOMER_GROUP_SETTING_CUSTOMFIELD = "customer_group_setting_customfield";
    /** 客户合并 权限*/
    public static final String CUSTOMER_MERGE = "customer_merge";
    /** 客户删除合并 权限*/
    public static final String CUSTOMER_DELETE_MERGE = "customer_delete_merge";

    /**系统设置-域名管理权限*/
    public static final String SYSTEM_SETTING_DOMAIN = "system_setting_domain";

    /**系统设置-工单评价权限*/
    public static final String SYSTEM_SETTING_TICKET_EVALUATE = "system_setting_ticket_evaluate";

    /**系统设置-标签权限*/
    public static final String SYSTEM_SETTING_TAGS = "system_setting_tags";

    /**系统设置-操作日志权限*/
    public static final String SYSTEM_SETTING_OPERATION_LOG = "system_setting_operation_log";

    /**系统设置-邮件设置权限*/
    public static final String SYSTEM_SETTING_EMAIL = "system_setting_email";

    /**系统设置-应用市场设置权限*/
    public static final String SYSTEM_SETTING_APP_MARKET = "system_setting_app_market";

    /**系统设置-帮助中心自定义与品牌展示设置权限*/
    public static final String SYSTEM_SETTING_HELPCENTER_CUSTOM = "system_setting_helpcenter_custom";

    /**系统设置-帮助中心控制权限设置权限*/
    public static final String SYSTEM_SETTING_HELPCENTER_ACCESS_CONTROL = "system_setting_helpcenter_access_control";

    /**系统设置-帮助中心单点登录设置权限*/
    public static final String SYSTEM_SETTING_HELPCENTER_SSO = "system_setting_helpcenter_sso";

    /**系统设置-WebHooks设置权限*/
    public static final String SYSTEM_SETTING_WEBHOOK = "system_setting_webhook";

    /**系统设置-帮助中心友情内容提供商设置权限*/
    public static final String SYSTEM_SETTING_HELPCENTER_FRIEND_PROVIDER = "system_setting_helpcenter_friend_provider";

    /**系统设置-OEM品牌管理权限*/
    public static final String SYSTEM_SETTING_OEM = "system_setting_oem";

    /**系统设置-logo管理权限*/
    public static final String SYSTEM_SETTING_LOGO = "system_setting_logo";

    /**系统设置-我的账号权限*/
    public static final String SYSTEM_SETTING_MY_ACCOUNT = "system_setting_my_account";

    /**系统设置-企业账号权限*/
    public static final String SYSTEM_SETTING_COMPANY_ACCOUNT = "system_setting_company_account";

    /**工单打印权限*/
    public static final String TICKET_PRINT = "ticket_print";

    /**工单设置-时区与工作时间设置权限*/
    public static final String TICKET_SETTING_WORK_TIME = "ticket_setting_work_time";

    /**工单设置-工单业务规则设置权限*/
    public static final String TICKET_SETTING_BUSINESS_RULES = "ticket_setting_business_rules";

    /**工单设置-工单触发规则设置权限*/
    public static final String TICKET_SETTING_TICKET_TRIGGER = "ticket_setting_ticket_trigger";

    /**工单设置-工单自动规则设置权限*/
    public static final String TICKET_SETTING_AUTOMATION = "ticket_setting_automation";

    /**工单设置-工单自定义字段设置权限*/
    public static final String TICKET_SETTING_CUSTOMFIELD = "ticket_setting_customfield";

    /**工单设置-工单服务目录与工单事件设置权限*/
    public static final String TICKET_SETTING_SERVICE_CATALOG = "ticket_setting_service_catalog";

    /** 工单设置-工单工单渠道来源设置权限 */
    public static final String TICKET_SETTING_VIA = "ticket_setting_via";

    /** 客户字段设置url加密权限 */
    public static final String CUSTOMER_SETTING_CUSTOMFIELD_URL_SECRET = "customer_setting_customfield_url_secret";

    /** 客服绩效-客服创建权限 */
    public static final String ENGIEER_CREATE = "engieer_create";
    /** 客服绩效-客服修改权限 */
    public static final String ENGIEER_UPDATE = "engieer_update";
    /** 客服绩效-客服删除权限 */
    public static final String ENGIEER_DELETE = "engieer_delete";
    /** 客服绩效-客服角色管理权限 */
    public static final String ROLE_MANAGE = "role_manage";
    /** 客服绩效-客服导入权限 */
    public static final String ENGINEER_IMPORT = "engineer_import";
    /** 客服绩效-客服导出权限 */
    public static final String ENGINEER_EXPORT = "engineer_export";

    /** 服务部门-服务部门创建权限 */
    public static final String SERVICE_DESK_CREATE = "service_desk_create";
    /** 服务部门-服务部门修改权限 */
    public static final String SERVICE_DESK_UPDATE = "service_desk_update";
    /** 服务部门-服务部门删除权限 */
    public static final String SERVICE_DESK_DELETE = "service_desk_delete";

    /** 实时会话-实时会话发起权限 */
    public static final String CHAT_CREATE = "chat_create";
    /** 实时会话-实时会话列表权限 */
    public static final String CHAT_LIST = "chat_list";
    /** 实时会话-实时会话删除权限 */
    public static final String CHAT_DELETE = "chat_delete";
    /** 实时会话-远程呼出权限 */
    public static final String CHAT_CALL_OUT = "chat_call_out";

    /**
     * In-memory copy shared by every method here. It stays null until setPermission runs or cached
     * JSON is parsed, and it may hold an empty list, which every reader treats the same as null.
     */
    private static Permission eweiPermission;


    /**
     * @desc 设置模块权限信息
     */
    public static void setPermission(Permission permission) {
        eweiPermission = permission;
        // The cache is rewritten on every call, so it mirrors the last Permission passed in. The
        // timestamp is not touched here, so callers also need setPermissionTime before
        // isHasPermission() can pass.
        CacheUtils.writeToCache(GsonUtils.toJson(permission), PERMISSION_CACHE_NAME, PERMISSION_CACHE_PATH);
    }

    public static boolean isHasPermission() {
        // getPermission runs first and may start a server refresh as a side effect; checkTime then
        // rejects data whose stamp is missing or older than MAX_PERMISSION_TIME.
        return getPermission() != null
                && checkTime();
    }

    /**
     * @desc 获取权限信息
     */
    public static Permission getPermission() {
        // When memory already holds a non-empty list, that value is returned and a refresh is
        // requested for the current engineer with the first flag set to true. The caller gets
        // whatever is in memory when this method returns.
        if (eweiPermission != null && eweiPermission.permission != null
                && eweiPermission.permission.size() != 0) {
            //获取模块权限
            ConfigService.getInstance().getUserPermissions(true, EweiDeskInfo.getEngineerID(),new EweiCallBack.RequestListener<Permission>() {
                @Override
                public void requestInfo(Permission data, boolean succ, boolean fromCache) {
                    // Replies with a null or empty list are ignored, so an empty fetch never
                    // replaces a non-empty copy.
                    if(data != null && data.permission != null && !data.permission.isEmpty()){
                        //存入内存
                        setPermission(data);
                        eweiPermission = data;
                    }
                }
            });
        } else {
            // 权限获取结果为空,尝试使用缓存权限
            String jsonString = CacheUtils.getCache(PERMISSION_CACHE_NAME, PERMISSION_CACHE_PATH);
            // This branch consults only the cache and sends no server request; if the cache is
            // empty, the null or empty value already in memory is returned.
            if(!TextUtils.isEmpty(jsonString)){
                // Whatever the parser returns replaces the static field, so later calls see the
                // cached copy without reading the file again.
                eweiPermission = GsonUtils.parsingHttpToT(jsonString, Permission.class);
            }
        }
        return eweiPermission;
    }

    public static void setPermissionTime() {
        // Stored under the class's simple name with DateUtils.getNow() as the value; checkTime
        // reads it back through getPermissionTime.
        EweiDeskInfo.getmSharedPrefs().setParam(EweiPermission.class.getSimpleName(),
                DateUtils.getNow());
    }

    public static String getPermissionTime() {
        // Defaults to an empty string when no stamp was ever stored, and checkTime treats that as
        // expired.
        return (String) EweiDeskInfo.getmSharedPrefs().getParam(
                EweiPermission.class.getSimpleName(), "");
    }

    /**
     *
     * @desc 当前时间与之前存入时间的时差小于12小时 true 否则 false
     */
    private static boolean checkTime() {
        String time = getPermissionTime();
        // MAX_PERMISSION_TIME is 12 × 60 × 60 × 1000 = 43,200,000 and is compared directly with
        // DateUtils.compareSecondForNow(time). An empty stamp short-circuits to false before any
        // date is parsed.
        return !TextUtils.isEmpty(time) && DateUtils.compareSecondForNow(time) < MAX_PERMISSION_TIME;
    }

    /**
     * @desc 判断是否含有该权限
     * @param permission    权限标识
     */
    public static boolean isHasPermission(String permission) {
        // Lookup order is memory, then the file cache, then the server. Example: on a first start
        // with no cache the call returns false and starts a fetch; once its callback has run
        // setPermission, later calls find the key in memory.
        if (eweiPermission != null && eweiPermission.permission != null
                && eweiPermission.permission.size() != 0) {
            return isHasPer(permission);
        } else {
            String jsonString = CacheUtils.getCache(PERMISSION_CACHE_NAME, PERMISSION_CACHE_PATH);
            if(!TextUtils.isEmpty(jsonString)){
                // Loading from the cache fills the static field, so following calls take the first
                // branch directly.
                eweiPermission = GsonUtils.parsingHttpToT(jsonString, Permission.class);
            }

            if (eweiPermission != null && eweiPermission.permission != null
                    && eweiPermission.permission.size() != 0) {
                return isHasPer(permission);
            } else {
                //获取模块权限
                ConfigService.getInstance().getUserPermissions(true, EweiDeskInfo.getEngineerID(), new EweiCallBack.RequestListener<Permission>() {
                    @Override
                    public void requestInfo(Permission data, boolean succ, boolean fromCache) {
                        // setPermission also assigns the static field, so a non-empty reply
                        // becomes visible to the next call through memory.
                        if (data != null && data.permission != null && !data.permission.isEmpty()) {
                            //存入内存
                            setPermission(data);
                        }
                    }
                });
                // This call answers false regardless of what the request later returns. Every call
                // that reaches this point sends another request until one of them stores a
                // non-empty list.
                return false;
            }
        }
    }

    /**
     * Linear scan that compares each granted key with equals, so matching is exact and
     * case-sensitive; a null argument matches nothing and returns false.
     */
    private static boolean isHasPer(String permission) {
        if (eweiPermission != null && eweiPermission.permission != null) {
            Iterator<String> iterator = eweiPermission.permission.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().equals(permission)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }
}
