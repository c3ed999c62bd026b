/*
 * Holds the request paths for the server's endpoints as public static final String constants, with
 * no methods and no mutable state, so callers read them directly and no call order applies. Each
 * value begins with a slash and has no scheme or host, so it only becomes a full address once
 * joined to a base address. Tokens in braces such as {ticketId} stay literal in the string and
 * have to be replaced by the caller. Values ending in '=' or '?' expect a value or a query string
 * appended to them.
 */
package com.valnerio.helpdesk.application;

/**
 * Every member is a compile-time String constant, so any change here takes effect only after the
 * classes that read it are rebuilt.
 */
public class EweiHttpAddress {
    /**
     * Like most /api paths here, the .json suffix is part of the stored string and is not added
     * anywhere in this class.
     */
    public static final String EWEI_ADMIN_PROVIDER_URLS = "/api_admin_list_provider.json";

    /**
     * Ends at 'uid=' with no value, so the caller concatenates the identifier onto it and must
     * URL-encode it if it can hold reserved characters.
     */
    public static final String EWEI_REG_GET_ADMIN_CAPTCHA_CODE = "/app/admin_captcha.jpg?uid=";
    /**
     * Sits under /app/ while the check path that follows does not, so the registration paths
     * differ in prefix as well as name and cannot be derived from one another.
     */
    public static final String EWEI_REG_GET_VERIFICATION_CODE = "/app/api_admin_get_register_verification_code.json";
    public static final String EWEI_REG_CHECK_VERIFICATION_CODE = "/api_admin_check_register_verification_code.json";
    /**
     * Has no .json suffix, unlike the other registration paths, so each constant must carry the
     * exact form the server expects.
     */
    public static final String EWEI_REG_ADMIN_PROVIDER = "/api_admin_new_provider_register";

    /**
     * The phone variant uses the /api2/Name.method style while the email variant below uses
     * /api/v1/... .json, so the two reset channels go to differently shaped endpoints.
     */
    public static final String EWEI_RESET_VERFCODE_PHONE = "/api2/OpenAccountApi.getVerifyCodeNew";
    public static final String EWEI_RESET_VERFCODE_EMAIL = "/api/v1/reset_password/send_email.json";
    /**
     * Also in the /api2/Name.method style, and holds no account or code token, so whatever
     * identifies the reset is not part of the path.
     */
    public static final String EWEI_RESET_PWD = "/api2/OpenAccountApi.resetPassword";

    public static final String EWEI_IS_FIRST_LOGIN = "/api/v1/users/isFirstLogin.json";
    public static final String EWEI_CHECK_BINDING_EMAIL = "/api/v1/binding_email.json";
    /**
     * Ends without .json, unlike the email binding check just above it.
     */
    public static final String EWEI_CHECK_BINDING_PHONE = "/api/v1/engineers/binding_phone";

    public static final String EWEI_VERFCODE_BINDING_PHONE = "/api2/OpenUserApi.sendSmsCodeForBindUserPhone";
    /**
     * Pairs with the SMS binding path above, which uses the /api2 style; the two codes for binding
     * are requested from differently shaped endpoints.
     */
    public static final String EWEI_VERFCODE_BINDING_EMAIL = "/api/v1/send_binding_user_email_email.json";

    /**
     * A fixed path with no provider token, so the provider it acts on is not part of the path.
     */
    public static final String EWEI_UPDATE_DOMAIN = "/api/v1/provider/subDomain.json";

    /**---- Connections ------ */
    public static final String EWEI_CONNECTIONS_CHAT = "/provider/{providerId}/chat/{chatId}";
    public static final String EWEI_CONNECTIONS_SERVICEDESK = "/provider/{providerId}/serviceDesk/{servicedeskId}";
    public static final String EWEI_CONNECTIONS_TICKET = "/provider/{providerId}/ticket/{ticketId}";
    /**
     * The shared prefix of the connection paths above: each of them is this value followed by a
     * resource segment and its id token, so changing the prefix means editing all four strings.
     */
    public static final String EWEI_CONNECTIONS_PROVIDER = "/provider/{providerId}";
    /**---- Connections ------ */

    public static final String EWEI_PASSWORD_GET_CAPTCHA_CODE = "/captcha.jpg?verifyCodeNo=";

    public static final String EWEI_PROVIDER_LICENSE = "/api2/OpenProviderApi.providerLicenseCheck";

    public static final String EWEI_APP_ACTIVE = "/api/v1/user_online/app_active.json";

    public static final String EWEI_COMPLETED_PROVIDER_INFO = "/api2/OpenProviderApi.completedProviderInfo";

    public static final String EWEI_PROVIDER_SMS_INFO = "/api2/OpenProviderApi.providerSmsInfo";

    /**
     * One of the few paths under /api/v1 with neither a suffix nor a token.
     */
    public static final String EWEI_TOKEN = "/api/v1/token";

    /**
     * Under /api with no v1 segment and no suffix, unlike the token path just above.
     */
    public static final String EWEI_LOGIN = "/api/login";

    /**
     * Ends at 'uid=' like the admin captcha path, but under /api/app/ rather than /app/, so the
     * two captcha constants are not interchangeable.
     */
    public static final String EWEI_REG_GET_CAPTCHA_CODE = "/api/app/captcha.jpg?uid=";

    /*围脖*/
    public static final String EWEI_ARTICLE_LIST = "/api/v1/articles/multi_condition.json";
    /**
     * {articleId} sits directly before .json, so the substituted value is followed immediately by
     * the suffix.
     */
    public static final String EWEI_ARTICLE_DETAIL = "/api/v1/articles/{articleId}.json";

    /**
     * Pairs with EWEI_LOGOUT further down, which uses /api/offline.json under the same prefix.
     */
    public static final String EWEI_ONLINE = "/api/online.json";

    public static final String EWEI_CHAT_LOG_LIST = "/api2/ChatLogApi.listChatLog";
    public static final String EWEI_CHAT_GET_TIP_NUM = "/api2/ChatLogApi.countNewMessage";

    public static final String EWEI_QUICK_REPLY_LIST = "/api2/OpenQuickReplyApi.list";
    /**
     * Contains {engrId}; EWEI_ENGINEER_LIST_RANGE reuses the same final file name without this
     * token.
     */
    public static final String EWEI_ENGINEER_LOCATION = "/api/v1/engineers/{engrId}/user_position.json";

    public static final String EWEI_LOGOUT = "/api/offline.json";
    /**
     * Has no /api prefix and no suffix, as does the matching patch path near the end of the class.
     */
    public static final String EWEI_ANDROID_APP_NEWEST_VERSION = "/android_app_latest_release";

    /**
     * {tagType} closes the path with no suffix, so the substituted value is the last segment
     * exactly as given.
     */
    public static final String EWEI_TAG_HOT_LIST = "/api/v1/tags/hot/{tagType}";
    public static final String EWEI_TAG_BY_NAME = "/api/v1/tags/by_name.json";
    /**
     * The same shape as the tag list path below with /{tagId} inserted before .json.
     */
    public static final String EWEI_DEL_TAG = "/api/v1/tags/{tagId}.json";
    public static final String EWEI_TAG_LIST_NEW = "/api/v1/tags.json";

    public static final String EWEI_PROVIDER_LOGO = "/api/v1/request_provider_logo";
    public static final String EWEI_COMMUNITY_DYNAMIC_LIST = "/api/v1/question_dynamic_log.json";


    public static final String EWEI_ENGINEERS_SAVE = "/api/v1/engineer/save";
    /**
     * Uses the singular /engineer/ segment, as does EWEI_ENGINEERS_SAVE, while several other
     * engineer paths use /engineers/; the two forms occur side by side and must be copied exactly.
     */
    public static final String EWEI_ENGINEERS_ENABLE = "/api/v1/engineer/{engrId}/enable.json";

    /**
     * An /api2 service-method name with no token, so the user's id is not part of the path.
     */
    public static final String EWEI_USER_INFO_DETAIL = "/api2/OpenUserApi.findById";


    /*围脖ICON*/
    public static final String EWEI_ARTICLE_URL = "/new/#/article/detail/{id}";

    /*论坛ICON*/
    public static final String EWEI_QUESTION_URL = "/new/#/forum/detail/{id}";

    /* 工单解决方案 */
    public static final String EWEI_TICKET_REPLY_AS_SOLUTION = "/api2/OpenTicketCommentApi.saveTicketCommentAsSolution";

    // 获取日志信息
    public static final String EWEI_TICKET_LOG_LIST = "/api/v1/tickets/{ticketId}/ticket_log_infos.json";

    /**
     * Uses the singular /ticket/ segment, while the log path above uses /tickets/; both forms
     * occur in this class.
     */
    public static final String EWEI_TICKET_ASSIGN_TO_SERVICEDESK = "/api/v1/ticket/{ticketId}/assign_to_service_desk.json";

    public static final String EWEI_TICKET_ASSIGN_TO_ENGINEER = "/api/v1/ticket/{ticketId}/assign_to_engineer.json";

    /**
     * The ticket_comment paths from here through reply_to_reset share /api/v1/ticket_comment/ and
     * carry no ticket id. Their last segment is either an action (reply, grab, receive) joined to
     * _to_solved or _to_pending, or one of only, reply_cancel_pending and reply_to_reset, which
     * stand alone.
     */
    public static final String EWEI_TICKET_REPLY_ONLY = "/api/v1/ticket_comment/only.json";

    public static final String EWEI_TICKET_REPLY_GRAB = "/api/v1/ticket_comment/grab.json";

    public static final String EWEI_TICKET_REPLY_RECEIVE = "/api/v1/ticket_comment/receive.json";

    public static final String EWEI_TICKET_REPLY_TO_SOLVED = "/api/v1/ticket_comment/reply_to_solved.json";

    public static final String EWEI_TICKET_REPLY_GRAB_TO_SOLVED = "/api/v1/ticket_comment/grab_to_solved.json";

    public static final String EWEI_TICKET_REPLY_RECEIVE_TO_SOLVED = "/api/v1/ticket_comment/receive_to_solved.json";

    public static final String EWEI_TICKET_REPLY_CANCEL_PENDING = "/api/v1/ticket_comment/reply_cancel_pending.json";

    public static final String EWEI_TICKET_REPLY_TO_PENDING = "/api/v1/ticket_comment/reply_to_pending.json";

    public static final String EWEI_TICKET_REPLY_GRAB_TO_PENDING = "/api/v1/ticket_comment/grab_to_pending.json";

    public static final String EWEI_TICKET_REPLY_RECEIVE_TO_PENDING = "/api/v1/ticket_comment/receive_to_pending.json";

    public static final String EWEI_TICKET_REPLY_TO_RESET = "/api/v1/ticket_comment/reply_to_reset.json";

    /**
     * Field updates share the form /api/v1/ticket_update/{ticketId}/<field>.json, as do the
     * subject, type, catalog, priority, planned-solve, custom-field and requester paths further
     * down.
     */
    public static final String EWEI_TICKET_UPDATE_TAGS = "/api/v1/ticket_update/{ticketId}/tags.json";

    public static final String EWEI_TICKET_UPDATE_CCS = "/api/v1/ticket_update/{ticketId}/ccs.json";

    /**
     * Carries no {ticketId} token, unlike the cancel-delete path, so the tickets it acts on are
     * not named in the path.
     */
    public static final String EWEI_TICKET_REMOVE_SUSPENDED = "/api/v1/tickets/remove_from_suspended.json";

    public static final String EWEI_LONG_CONNECTIONS = "/api/v1/long_connections.json";

    /**
     * The delete variant ends without .json, while the path just above keeps the suffix.
     */
    public static final String EWEI_LONG_CONNECTIONS_DELETE = "/api/v1/long_connections/delete";

    public static final String EWEI_MERGE_TICKET = "/api2/OpenTicketApi.merge";

    public static final String EWEI_CHAT_REPLY_UL = "/api2/TalkApi.sendChatMessage";

    public static final String EWEI_CHAT_WAIT = "/api/v1/chats/waiting_chat.json";
    public static final String EWEI_CHAT_ACCEPT_WARNING = "/api/v1/chats/{chatId}/accept_warning.json";
    /**
     * The accept, transfer, invite, assign and reject paths in this block share
     * /api/v1/chats/{chatId}/ and each needs the chat id filled in before use.
     */
    public static final String EWEI_CHAT_ACCEPT = "/api/v1/chats/{chatId}/accept.json";
    public static final String EWEI_CHAT_ACCEPT_TRANSFER = "/api/v1/chats/{chatId}/accept_transfer.json";
    public static final String EWEI_CHAT_ACCEPT_INVITE = "/api/v1/chats/{chatId}/accept_invite.json";
    /**
     * Has no {chatId} token, unlike the accept paths around it.
     */
    public static final String EWEI_CHAT_FROM_PRE_CHATLIST = "/api/v1/get_chat_from_pre_chatlist.json";
    public static final String EWEI_CHAT_ONLINE = "/api/v1/user_online/chat_online.json";
    public static final String EWEI_CHAT_TO_TICKET = "/api2/OpenWebChatApi.chatToTicket";
    public static final String EWEI_CHAT_DETAIL = "/api2/OpenWebChatApi.getChatById";
    public static final String EWEI_CHAT_FINISH = "/api2/OpenWebChatApi.closeChat";
    public static final String EWEI_CHAT_TRANSFER = "/api/v1/chats/{chatId}/transfer.json";
    public static final String EWEI_CHAT_FORCE_TRANSFER = "/api/v1/chats/{chatId}/force_transfer.json";
    public static final String EWEI_CHAT_ASSIGN = "/api/v1/chats/{chatId}/assign_chat.json";
    public static final String EWEI_CHAT_FORCE_JOIN = "/api/v1/chats/{chatId}/force_join_chat.json";
    public static final String EWEI_CHAT_INVITE = "/api/v1/chats/{chatId}/invite.json";
    public static final String EWEI_CHAT_REJECT_TRANSFER = "/api/v1/chats/{chatId}/reject_transfer.json";
    public static final String EWEI_CHAT_REJECT_INVITE = "/api/v1/chats/{chatId}/reject_invite.json";
    public static final String EWEI_CHAT_NOTIFICATION = "/api/v1/chats/notification.json";
    public static final String EWEI_CHAT_MONITOR_LIST = "/api/v1/chats/other_people.json";
    /**
     * The /api2 chat paths in this block take no token, so the chat they act on is not part of the
     * path.
     */
    public static final String EWEI_CHAT_MY_LIST = "/api2/OpenWebChatApi.participatedChats";
    public static final String EWEI_CHAT_CONFIG = "/api2/OpenChatConfigApi.getChatConfig";
    /**
     * Already holds the query string onlyOnline=true, so extra parameters must be joined with '&';
     * a builder that adds its own '?' would produce two question marks.
     */
    public static final String EWEI_CHAT_ONLINE_ENGINEER_LIST = "/api/v1/user_online/user_online_status.json?onlyOnline=true";
    public static final String EWEI_CHAT_PARTICIPANT_LIST = "/api/v1/chats/{chatId}/chat_participants.json";
    /**
     * Names its token {engineerId} while other engineer paths use {engrId}; the caller must
     * replace the exact token text each path contains.
     */
    public static final String EWEI_CHAT_CONCURRENT_NUMBER = "/api/v1/engineer/{engineerId}/concurrent_chat_number.json";
    public static final String EWEI_CHAT_UPDATE_SERVICECATALOG = "/api2/OpenWebChatApi.updateServiceCatalog";
    public static final String EWEI_CHAT_TAG_UPDATE_RELATION = "/api2/OpenWebChatApi.updateChatTagsRelation";
    public static final String EWEI_CHAT_DO_TOPPING = "/api2/OpenWebChatApi.doTopping";

    public static final String EWEI_CHAT_LOG_DELETE_BY_UID = "/api2/ChatLogApi.deleteByUid";
    // 在线工程师使用
    public static final String EWEI_CHAT_GET_APP_ONLINE = "/api2/OpenUserOnlineApi.findByLoginChannelAndUserId";
    /**
     * The update counterpart of the lookup path above; both use the /api2/OpenUserOnlineApi
     * service.
     */
    public static final String EWEI_CHAT_UPDATE_APP_ONLINE = "/api2/OpenUserOnlineApi.updateAppOnline";

    // 根据一个或多个user_id返回用户的最新登录动态
    public static final String EWEI_USER_ONLINE_BY_IDS = "/api2/OpenUserOnlineApi.listByUserIds";

    // 获取工程师列表
    public static final String EWEI_ENGINEER_LIST = "/api/v1/engineers/multi_condition.json";

    /**
     * The same file name as EWEI_ENGINEER_LOCATION but without the /{engrId} segment, so no single
     * engineer is named in it.
     */
    public static final String EWEI_ENGINEER_LIST_RANGE = "/api/v1/engineers/user_position.json";

    //限制范围工程师
    public static final String EWEI_ENGINEER_UNUSUAL = "/api/v1/engineers/unusual";

    // 获取当个工程师信息
    public static final String EWEI_USER_INFO = "/api/v1/engineers/{engrId}.json";

    /**
     * Uses {engineerId}, while EWEI_USER_INFO addresses the same engineers collection with
     * {engrId}.
     */
    public static final String EWEI_ENGINEER_TICKET_LIST = "/api/v1/engineers/{engineerId}/tickets.json";
    public static final String EWEI_ENGINEER_TICKET_COUNT = "/api2/OpenTicketApi.countByEngineerIds";
    public static final String EWEI_ENGINEER_CHAT_COUNT = "/api2/OpenChatApi.countByEngineerIds";

    // 获取工单关注信息
    public static final String EWEI_GET_TICKETS_SUBSCRIPTIONS = "/api/v1/tickets/subscriptions.json";

    // 添加／取消工单关注
    public static final String EWEI_TICKETS_SUBSCRIPTIONS_ADD = "/api/v1/tickets/{ticketId}/add_subscription.json";
    /**
     * Identical to the add path except for its final segment, and both need {ticketId} filled in.
     */
    public static final String EWEI_TICKETS_SUBSCRIPTIONS_CANCEL = "/api/v1/tickets/{ticketId}/cancel_subscription.json";

    // 获取视图sequence
    public static final String EWEI_GET_TICKET_VIEW_SEQUENCE = "/api/v1/view_sequence/get.json";

    /**
     * 消息通知相关
     **/
    public static final String EWEI_NEW_CLIENT = "/api/v1/customers.json";
    /**
     * Under /api with no v1 segment, unlike most notification paths in this block.
     */
    public static final String EWEI_DELETE_NOTIFY = "/api/notify_log/{notifyId}.json";

    public static final String EWEI_NOTIFY_LOG = "/api2/OpenNotifyLogApi.listForAppByUserId";
    // 设置是否通知
    public static final String EWEI_NOTICE_CONFIG = "/api/user_notice_config.json";
    // 手机设置通知状态
    public static final String EWEI_USER_MOBILE_CONFIG = "/api/v1/users/{userId}/user_mobile_notify_config.json?os=android";

    /**
     * ----------------         自定义统计首页看板-------------------
     */

    public static final String EWEI_HOMEPAGE_CUSTOM_VIEW = "/api/v1/console_shortcuts.json";
    /**
     * /api2 view paths take no view id in the path, unlike EWEI_VIEW_TICKET_LIST further down,
     * which carries {viewId}.
     */
    public static final String EWEI_TICKET_VIEW_COUNT_WITHIDS = "/api2/OpenViewApi.ticketCountWithViewIds";
    public static final String EWEI_ALL_VIEWS = "/api2/OpenViewApi.ticketViews";

    /**
     * ----------------         自定义统计首页看板-------------------
     */

    /**
     * ----------------          图表接口-------------------
     */

    public static final String EWEI_REPOORT_GROUP_INCREASING_TENDENCY = "/api2/OpenReportApi.countIncreasingTendency";
    /**
     * The chart paths in this block are /api2/ service-method names with no tokens, so any filter
     * or date range is not part of the path.
     */
    public static final String EWEI_REPOORT_TICKET_VIA_COUNT = "/api2/OpenReportApi.countTicketVia";
    public static final String EWEI_REPOORT_TICKET_QUALITY_COUNT = "/api2/OpenReportApi.countTicketQualityForApp";
    public static final String EWEI_REPOORT_TICKET_SLA_STATISTICS = "/api2/OpenTicketReportApi.slaStatistics";
    public static final String EWEI_REPOORT_CLIENT_EVALUATE_APP = "/api2/OpenReportApi.countTicketByEvaluateForApp";
    public static final String EWEI_REPOORT_TICKET_NUMBER_COUNT = "/api2/OpenReportApi.countTicketNumber";
    public static final String EWEI_REPOORT_REQUESTER_COUNT = "/api2/OpenReportApi.countTicketByRequesterForApp";
    public static final String EWEI_REPOORT_ENGINEER_PROCESSPERFORMANCE = "/api2/OpenPerformanceApi.listEngineerProcessPerformanceStatistics";
    public static final String EWEI_REPOORT_ENGINEER_PERFORMANCESTATISTICS = "/api2/OpenPerformanceApi.listEngineerResponsePerformanceStatistics";
    public static final String EWEI_REPOORT_SERVICEDESK_PERFORMANCESTATISTICS = "/api2/OpenPerformanceApi.listServiceDeskPerformanceStatistics";
    public static final String EWEI_REPOORT_TICKET_SLA_RESPONSE_COUNT = "/api2/OpenReportApi.countTicketSlaResponseDistribution";
    public static final String EWEI_REPOORT_TICKET_SLA_SOLVED_COUNT = "/api2/OpenReportApi.countTicketSlaSolvedDistribution";
    public static final String EWEI_REPOORT_TICKET_REQUEST_TIME = "/api2/OpenReportApi.countTicketRequestTimeDistribution";

    public static final String EWEI_REPOORT_CHAT_QUALITY = "/api2/OpenReportApi.countChatQualityForApp";
    public static final String EWEI_REPOORT_USERGROUP_COUNT = "/api2/OpenReportApi.countTicketByUserGroupForApp";
    public static final String EWEI_REPOORT_CHAT_REQUEST_TIME = "/api2/OpenReportApi.countChatRequestTimeDistribution";
    public static final String EWEI_REPOORT_CHAT_RESPONSE = "/api2/OpenReportApi.countChatResponseDistribution";
    public static final String EWEI_REPOORT_CHAT_SOLVED = "/api2/OpenReportApi.countChatSlaSolvedDistribution";
    public static final String EWEI_REPOORT_CHAT_VIA_COUNT = "/api2/OpenReportApi.countChatVia";
    public static final String EWEI_REPOORT_TICKET_TYPE_COUNT = "/api2/OpenReportApi.countTicketType";
    public static final String EWEI_REPOORT_TICKET_PRIORITY_COUNT = "/api2/OpenTicketReportApi.priorityStatistics";
    public static final String EWEI_REPOORT_CHAT_SERVICE_CATALOG = "/api2/OpenChatReportApi.serviceCatalogStatistics";
    public static final String EWEI_REPOORT_TICKET_SERVICE_CATALOG = "/api2/OpenTicketReportApi.serviceCatalogStatistics";
    public static final String EWEI_REPOORT_CHAT_COUNT = "/api2/OpenChatReportApi.chatCountReport";
    /**
     * The service name is spelled OpenReportFilterCondirionApi here and must stay exactly so for
     * the path to match.
     */
    public static final String EWEI_REPOORT_FILTER_CONDIRION = "/api2/OpenReportFilterCondirionApi.list";


    /**
     * ----------------          图表接口-------------------
     */


    /**
     * ----------------          工单-------------------
     */
    public static final String EWEI_TICKET_LOG = "/api/ticket/log/{commentId}.json";
    public static final String EWEI_SEARCH_TICKET_LIST = "/api/v1/tickets/multi_condition.json";   // 搜索列表
    public static final String EWEI_VIEW_TICKET_LIST = "/api/v1/views/{viewId}/tickets.json";   // 视图模式列表
    public static final String EWEI_TICKET_FILTER_LIST = "/api/v1/tickets/filter.json";         // 过滤模式列表

    /**
     * A batch path with no token, while the cancel-delete path below acts on one {ticketId}.
     */
    public static final String EWEI_TICKET_DELETE = "/api/v1/tickets/batch_delete.json";

    public static final String EWEI_TICKET_CANCEL_DELETE = "/api/v1/tickets/{ticketId}/cancel_delete.json";

    public static final String EWEI_TICKET_DETAIL = "/api/v1/tickets/{ticketId}.json";
    /**
     * The same as EWEI_TICKET_DETAIL with /accessable/ inserted before the id, so both paths need
     * {ticketId} filled in.
     */
    public static final String EWEI_TICKET_DETAIL_ACCESSABLE = "/api/v1/tickets/accessable/{ticketId}.json";
    /**
     * {contentUrl} is the final segment with no suffix; a substituted value holding '/' or '?'
     * changes the path's structure unless it is encoded first.
     */
    public static final String EWEI_TICKET_ATTACHMENT = "/api/attachment/{contentUrl}";
    public static final String EWEI_TICKET_COMMENT = "/api/v1/ticket_comments/{commentId}.json";
    // 新建工单
    public static final String EWEI_CREATE_TICKET = "/api/v1/ticket/save.json";

    public static final String EWEI_TICKET_TYPE_LIST = "/api/v1/ticket_types.json";
    public static final String EWEI_CUSTOMFIELD_LIST = "/api/v1/custom_fields.json";
    /**
     * Takes {ticketTypeId}, not {ticketId}, so the form is looked up by ticket type.
     */
    public static final String EWEI_TICKET_CUSTOMFIELD_LIST = "/api/v1/ticket_custom_form/get/{ticketTypeId}.json";

    public static final String EWEI_SAVE_ATTACHMENT_FILE = "/api/v1/attachments/save.json";
    /**
     * Fetches an upload token; the attachment save path above it is a separate call.
     */
    public static final String EWEI_QINIU_TOKEN = "/api/v1/qiniu_token.json";
    // 更新 主题
    public static final String EWEI_TICKET_UPDATE_SUBJECT = "/api/v1/ticket_update/{ticketId}/subject.json";
    // 更新 服务类型
    public static final String EWEI_TICKET_UPDATE_TYPE = "/api/v1/ticket_update/{ticketId}/ticket_type.json";
    // 更新 服务目录
    public static final String EWEI_TICKET_UPDATE_SERVICECATALOG = "/api/v1/ticket_update/{ticketId}/service_catalog.json";
    // 更新 优先级
    public static final String EWEI_TICKET_UPDATE_PRIORITY = "/api/v1/ticket_update/{ticketId}/priority.json";
    // 更新 预计完成时间
    public static final String EWEI_TICKET_UPDATE_PLAN_SOLVED = "/api/v1/ticket_update/{ticketId}/plan_solved_at.json";
    // 更新自定义字段
    public static final String EWEI_TICKET_UPDATE_CUSTOMFIELD = "/api/v1/ticket_update/{ticketId}/custom_field.json";
    // 更新 请求人
    public static final String EWEI_TICKET_UPDATE_REQUESTER = "/api/v1/ticket_update/{ticketId}/requester.json";

    /**
     * An /api2 path whose service name, OperationLogApi, has no Open prefix, unlike most /api2
     * paths here.
     */
    public static final String EWEI_TICKET_BATCH_LOG = "/api2/OperationLogApi.saveOperationLog";

    public static final String EWEI_TICKET_EVALUATE_GET = "/api2/OpenTicketEvaluateApi.findByTicketId";

    // 工单评价
    public static final String EWEI_V2_EVALUATE_CONFIG = "/api2/OpenHelpCenterTicketApi.findTicketEvaluateConfig";
    public static final String EWEI_V2_EVALUATE_REVIEW = "/api2/OpenTicketApi.reviewTicketPass";
    public static final String EWEI_V2_TICKET_EVALUATE = "/api2/OpenTicketEvaluateApi.ticketEvaluate";

    /**
     * Saves a ticket comment through /api2, while ASSET_SAVE_TICKETCOMMENT further down uses a
     * different /api path with the same method name.
     */
    public static final String EWEI_TICKET_REPLY_ASSET = "/api2/OpenTicketCommentApi.saveTicketComment";

    /**
     * Uses the same {contentUrl} token as EWEI_TICKET_ATTACHMENT but under /api/v1/attachments/
     * and followed by .json.
     */
    public static final String EWEI_DL_ATTACHMENT_FILE  =  "/api/v1/attachments/{contentUrl}.json";
    public static final String EWEI_COPY_ATTACHMENT_FILE = "/api2/OpenAttachmentApi.copyAttachment";
    public static final String EWEI_BATCH_COPY_ATTACHMENT_FILE = "/api2/OpenAttachmentApi.batchCopyAttachment";

    /**
     * Ends with '?', so the caller appends the query string without its own '?'; appending nothing
     * leaves a trailing '?' in the address.
     */
    public static final String EWEI_DL_TICKET_ATTACHMENT_FILE = "/api/v1/ticket_comment/attachments.json?";

    /**
     * ----------------           工单-------------------
     */

    /**
     * ------------管理员---------------
     */
    public static final String EWEI_ENTERPRISE_INFO = "/api/v1/provider.json";
    /**
     * Holds the same string as EWEI_ENTERPRISE_INFO; they are separate constants, so editing one
     * leaves the other unchanged.
     */
    public static final String EWEI_PROVIDER_INFO = "/api/v1/provider.json";
    public static final String EWEI_TAG_LIST_BY_KEY = "/api/v1/tags/by_key";
    public static final String EWEI_CUSTOMERS_BY_IDS = "/api/v1/customers/by_ids.json";

    public static final String EWEI_CLIENT_MERGE = "/api/v1/customers/merge.json";

    /**
     * ------------管理员---------------
     */

    /**
     * -----------------服务台---------------
     */
    public static final String EWEI_SERVICEDESK_LIST = "/api/v1/service_desks.json";
    /**
     * Uses the {svcdeskId} token; EWEI_SERVICE_DESK_INFO further down holds this same path with
     * the token named {id}.
     */
    public static final String EWEI_SERVICEDESK_DETAIL = "/api/v1/service_desks/{svcdeskId}.json";
    /**
     * -----------------服务台---------------
     */

    /**
     * -----------------服务类型---------------
     */
    public static final String EWEI_SERVICECATALOG_MAP_LIST_NAME = "/api/v1/service_catalogs/list_name";
    /**
     * -----------------服务类型---------------
     */

    /**
     * -----------------意见反馈---------------
     */
    public static final String EWEI_FEEDBACK_INFO = "/api/v1/feedback.json";
    /**
     * -----------------意见反馈---------------
     */

    /**
     * ------------  Flash 在线配置-------------------
     */
    public static final String EWEI_PROVIDER_OEM_CONFIG = "/api/v1/provider/oem_config";
    /**
     * ------------  Flash 在线配置-------------------
     */

    /**
     * ------------  工程师操作功能列表、用户权限相关   -------------------
     */
    // 获取权限信息
    public static final String EWEI_USER_PERMISSIONS = "/api/v1/permissions.json";
    public static final String EWEI_USER_SIMPLE_LIST = "/api/v1/users/engineer_customer_simple.json";
    // 获取角色列表
    public static final String EWEI_ROLE_LIST = "/api/v1/role.json";
    /**
     * ------------  工程师操作功能列表 、用户权限相关  -------------------
     */


    /**
     * ------------  用户列表   -------------------
     */
    public static final String EWEI_CLIENT_NEW_LIST = "/api/v1/customers/new_customers.json";
    public static final String EWEI_CLIENT_LIST = "/api/v1/customers/multi_condition.json";
    public static final String EWEI_CLIENT_DETAIL = "/api/v1/customers/{userId}.json";
    /**
     * Has no .json suffix, unlike the customer detail path above, which carries the same {userId}
     * token.
     */
    public static final String EWEI_CLIENT_DETAIL_ACCESSABLE = "/api/v1/customers/accessable/{userId}";
    public static final String EWEI_CLIENT_RESET_PWD = "/api2/OpenAccountApi.updateCustomerPassword";
    public static final String EWEI_CLIENT_TICKET_LIST = "/api/v1/customers/{userId}/tickets.json";
    public static final String EWEI_CLIENT_CHAT_LIST = "/api/v1/chats/customer/{userId}.json";
    /**
     * Holds {userId} like the other customer paths in this block, each of which needs it replaced
     * before use.
     */
    public static final String EWEI_CLIENT_BLACKLIST = "/api/v1/customers/{userId}/valid.json";
    public static final String EWEI_CLIENT_COORDINATION_LIST = "/api/v1/customers/coordination_group/{userId}.json";

    // 用户组
    public static final String EWEI_NEW_CLIENTGROUP = "/api/v1/user_groups.json";
    public static final String EWEI_SEARCH_CLIENTGROUP_LIST = "/api/v1/user_groups/search.json";
    /**
     * The detail path takes {userGroupId} in the path, while the accessable variant below is an
     * /api2 name with no token.
     */
    public static final String EWEI_CLIENTGROUP_DETAIL = "/api/v1/user_groups/{userGroupId}.json";
    public static final String EWEI_CLIENTGROUP_DETAIL_ACCESSABLE = "/api2/OpenUserGroupApi.findByIdAccessable";
    public static final String EWEI_CLIENTGROUP_BATCH_UPDATE = "/api2/OpenUserGroupApi.batchUpdateUserGroup";


    /**
     * Also uses {engrId}, like EWEI_USER_INFO and EWEI_ENGINEERS_ENABLE.
     */
    public static final String EWEI_UPDATE_PWD = "/api/v1/engineers/{engrId}/password.json";

    /**
     * Uses the singular /ticket/ segment, like the assignment paths.
     */
    public static final String EWEI_TICKET_SLA_DETAIL = "/api/v1/ticket/{ticketId}/sla_detail.json";

    public static final String EWEI_ANDROID_APP_LATEST_PATCH = "/android_app_latest_patch";

    // 服务目录相关
    public static final String EWEI_SERVICE_CATALOG_LIST = "/api/v1/service_catalogs/tops.json"; // 获取一级服务目录


    /**
     * The child lookup takes {svcCtgId}, while the single-catalog path below uses {id} under the
     * same /api/v1/service_catalogs/ prefix.
     */
    public static final String EWEI_SUB_SERVICE_CATALOG_LIST = "/api/v1/service_catalogs/{svcCtgId}/children.json"; // 获取二、三级服务目录
    public static final String EWEI_SERVICE_CATALOG_INFO = "/api/v1/service_catalogs/{id}.json"; // 获取某一个目录信息

    /**
     * Holds the same string as EWEI_SERVICEDESK_LIST; the two are independent constants.
     */
    public static final String EWEI_SERVICE_DESK = "/api/v1/service_desks.json"; // 获取客服列表
    public static final String EWEI_SERVICE_DESK_INFO = "/api/v1/service_desks/{id}.json"; // 获取某一客服信息
    /**
     * The same as EWEI_SERVICE_DESK_INFO with /detail/ inserted before {id}.
     */
    public static final String EWEI_SERVICE_DESK_DETAIL = "/api/v1/service_desks/detail/{id}.json"; // 获取某一客服详细信息


    /*----------------获取工单重点事项信息-------------*/
    public static final String EWEI_PIE_CHART = "/api/ticket_state_pie_chart.json";

    /*----------------获取工单重点事项信息-------------*/

    // engineer
    public static final String EWEI_ENGINEERS_DELETE = "/api/v1/engineers/batch_delete.json";

    /*--------------Asset相关（资源接口）----------------*/

    // 获取系统自定义字段
    public static final String ASSET_SYSTEM_CUSTOMFIELDS = "/api/CustomFieldApi.listAllSystemCustomFields";
    // 获取资产详情信息
    public static final String ASSET_DETAIL_INFO = "/api/AssetApi.findByUuid";

    /**
     * The ASSET_ paths use /api/Name.method with no v1 and no /api2, so they follow a third path
     * style from the rest of the class.
     */
    public static final String ASSET_DETAIL_INFO_NAME_NO = "/api/AssetApi.findNameAndNoByUuid";
    // 获取资产分类信息
    public static final String ASSET_GET_ASSET_CATALOG = "/api/AssetCatalogApi.list";

    public static final String ASSET_SAVE_TICKETCOMMENT = "/api/TicketApi.saveTicketComment";

    public static final String ASSET_LIST_ATTACHMENT = "/api/AttachmentApi.listAttachMentsByAssetId";

    public static final String ASSET_GET_ATTACHMENT_QINIUURL = "/api/AttachmentApi.getQiniuUrl";
    // 获取资产操作信息
    public static final String ASSET_LOG_BY_ASSETID = "/api/AssetLogApi.listByAssetId";
    //保养记录
    public static final String ASSET_LIST_MAINTENANCE = "/api/AssetMaintenanceLogApi.list";
    //保存保养工单
    public static final String ASSET_SAVE_MAINTENANCE = "/api/AssetMaintenanceLogApi.save";
    // 资产操作 插入操作信息
    public static final String ASSET_UPDATE_OPERATE = "/api/AssetLogApi.save";
    // 资产详情获取资产相关的工单
    public static final String ASSET_LIST_RELATED_TICKET = "/api/AssetApi.listAssetRelatedTickets";

    /**
     * The relate and delete-relation paths take no asset or ticket token, so both ids sit outside
     * the path.
     */
    public static final String ASSET_RELATE_TICKET = "/api/AssetApi.relateTicket";

    public static final String ASSET_RELATE_DELETE_TICKET = "/api/AssetApi.deleteRelatedTicket";

    public static final String ASSET_LIST_RELATED_TICKET_BYKEY = "/api/TicketApi.listTicketsByKey";
    // 提交问题
    public static final String ASSET_SAVE_TICKET = "/api/AssetApi.createAndRelateTicket";
    // 提交问题
    public static final String ASSET_CREATE_TICKET = "/api/TicketApi.createTicket";
    // 更新资产详细信息
    public static final String ASSET_UPDATE_ASSET_DETAIL = "/api/AssetApi.update";
    // 请求自定义表单信息
    public static final String ASSET_CUSTOMFORM_BY_TYPE = "/api/AssetCustomFormApi.findByAssetType";

    //返回资产域名
    public static final String EWEI_CONFIG_ASSET_DOMAIN = "/api2/OpenAppStoreApi.getEweiVeHost";

    /**
     * A login path in the asset style, separate from EWEI_LOGIN, which is a plain /api/login.
     */
    public static final String ASSET_LOGIN_FOR_APP = "/api/UserApi.loginForApp";


    /*--------------资源接口----------------*/

    /*------------ticket template -------------*/

    public static final String EWEI_TICKET_TEMPLATE_LIST = "/api2/OpenTicketTemplateApi.list";
    /*------------- ticket template -------------*/

    /*------------ 获取工作流信息-------------*/
    public static final String EWEI_WORKFLOW_LIST = "/api2/OpenActivitiWorkflowTemplateApi.listWorkflowTemplate";

    public static final String EWEI_WORKFLOW_DETAIL = "/api2/OpenActivitiWorkflowTemplateApi.getById";

    /**
     * The workflow ticket paths all use the /api2/OpenTicketApi service and take no ticket token.
     */
    public static final String EWEI_TICKET_ASSIGN_TO_WORKFLOW = "/api2/OpenTicketApi.assignTicketToActivitiWorkflow";

    public static final String EWEI_TICKET_WORKFLOW_TO_PRE = "/api2/OpenTicketApi.ticketWorkFlowToPre";

    /**
     * The forward step mirrors the backward path above, differing only in Pre versus Next in the
     * method name.
     */
    public static final String EWEI_TICKET_WORKFLOW_TO_NEXT = "/api2/OpenTicketApi.ticketWorkFlowToNext";

    public static final String EWEI_TICKET_WORKFLOW_NODE_POSITION = "/api2/OpenTicketApi.ticketWorkFlowNodePosition";

    /*------------ 获取工作流信息-------------*/
}
