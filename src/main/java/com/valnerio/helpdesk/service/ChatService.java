/*
 * Wraps the helpdesk chat HTTP endpoints for the app: one shared instance turns each public call
 * into a Retrofit request and hands the parsed result to a caller-supplied listener. Each method
 * builds its arguments with the inherited buildParams, gets a fresh IChatService proxy from
 * getService(), and wraps the returned Call in a callback builder. It then sets the error-message
 * and cache flags, attaches the listener and enqueues it, so the method returns at once and the
 * result arrives later. A few methods read the current user's id from EweiDeskInfo, so that user
 * data has to be in place before they are called.
 */
package com.valnerio.helpdesk.service;

import android.text.TextUtils;

import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.entity.Chat;
import com.valnerio.helpdesk.entity.ChatConcurrent;
import com.valnerio.helpdesk.entity.ChatConfig;
import com.valnerio.helpdesk.entity.ChatFinish;
import com.valnerio.helpdesk.entity.ChatHandler;
import com.valnerio.helpdesk.entity.ChatLog;
import com.valnerio.helpdesk.entity.ChatLogResult;
import com.valnerio.helpdesk.entity.ChatOperate;
import com.valnerio.helpdesk.entity.ChatParticipant;
import com.valnerio.helpdesk.entity.ChatResult;
import com.valnerio.helpdesk.entity.ChatTipNum;
import com.valnerio.helpdesk.entity.MyChatResult;
import com.valnerio.helpdesk.entity.NotificationResult;
import com.valnerio.helpdesk.entity.Page;
import com.valnerio.helpdesk.entity.UserOnline;
import com.valnerio.helpdesk.service.base.BaseService;
import com.valnerio.helpdesk.service.base.EweiCallBack.RequestListener;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 会话服务
 */
public class ChatService extends BaseService {
    
    /**
     * log tag
     **/
    private static final String TAG = "ChatService";
    
    /**
     * Created lazily by getInstance and then reused for the life of the process; it holds no
     * per-request state, so every caller shares it.
     */
    private static ChatService instance;
    
    /**
     * The method is static synchronized, so it locks on the class. Two threads racing on the first
     * call therefore cannot each build their own instance, and later calls just return the stored
     * one.
     */
    public synchronized static ChatService getInstance(){
        if (null == instance) {
            instance = new ChatService();
        }
        return instance;
    }

    /**
     * 获取所有会话
     *
     * @param listener
     */
    public void getMyChatList(RequestListener<MyChatResult> listener) {
        // Page is built as (page number, page size), as in requestChatLogList. Page 1 with
        // Integer.MAX_VALUE as the size asks for every participated chat in one response instead
        // of paging through them.
        Map<String, Object> params = buildParams("page", new Page(1, Integer.MAX_VALUE));
        Call<ResponseBody> call = getService().getMyChatList(params);
        // Untyped request-listener wiring: the body is parsed as MyChatResult, the
        // throwable-message flag is off and the cache flag is off, so each call goes to the server
        // again.
        buildCallBack(call, MyChatResult.class).setShowThrowableMsg(false).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }

    /**
     * 获取会话列表未读数
     * 
     * @param chatList
     * @param listener
     */
    public void getChatTipNum(final List<Map<String, String>> chatList, final RequestListener<List<ChatTipNum>> listener) {
        // The caller's list of string maps goes out unchanged under the single key "chats" in the
        // POST body; an empty list is sent as it is.
        Map<String, Object> params = buildParams("chats", chatList);
        Call<ResponseBody> call = getService().getChatTipNum(params);
        // The response is parsed as a ChatTipNum array and delivered to the listener as a List via
        // the list-listener setter. Unlike most calls here, the cache flag is turned on.
        buildListCallBack(call, ChatTipNum[].class).setShowThrowableMsg(false).setmUseCache(true)
                .setListRequestListener(listener).enqueue();
    }
    
    /**
     * 获取会话
     * 
     * @param listener
     */
    public void receiveMyChat(RequestListener listener) {
        // This request has no parameters at all; the GET endpoint works out which chat to hand
        // over on its own.
        Call<ResponseBody> call = getService().receiveMyChat();
        buildCallBack(call, ChatResult.class).setShowThrowableMsg(false).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }
    
    /**
     * 获取某一客户对应会话列表
     * 
     * @param customerId
     * @param page
     * @param pageSize
     * @param includeFields
     * @param listener
     */
    public void getClientChatList(String customerId, int page, int pageSize, String includeFields,
            RequestListener<ChatResult> listener) {
        // The paging keys here are "_page" and "_count", which the @QueryMap turns into URL query
        // parameters. The POST endpoints in this class use a Page object under "page" instead.
        Map<String, Object> params = buildParams("_page", page, "_count", pageSize);
        // TextUtils.isEmpty is true for both null and "", so include_fields is added only when the
        // caller actually names fields; otherwise the server applies its own field choice.
        if (!TextUtils.isEmpty(includeFields)) {
            params.put("include_fields", includeFields);
        }
        // customerId fills the {userId} path segment of the customer chats URL; the paging map
        // becomes the query string.
        Call<ResponseBody> call = getService().getClientChatList(customerId, params);
        buildCallBack(call, ChatResult.class).setShowThrowableMsg(false).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }
    
    /**
     * 获取待接入会话
     * 
     * @param page
     * @param pageSize
     * @param listener
     */
    public void getWaitForChat(int page, int pageSize, RequestListener<ChatResult> listener) {
        // Same "_page"/"_count" query-string paging as getClientChatList, sent to the waiting-chat
        // endpoint.
        Map<String, Object> params = buildParams("_page", page, "_count", pageSize);
        Call<ResponseBody> call = getService().getWaitForChat(params);
        buildCallBack(call, ChatResult.class).setShowThrowableMsg(false).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }
    
    /**
     * 获取转接记录通知，转接、邀请、警告
     * 
     * @param page
     * @param limit
     * @param listener
     */
    public void getChatNotification(int page, int limit,
            RequestListener<NotificationResult> listener) {
        // The limit argument is sent as "_count", so it works as the page size for the
        // notification list.
        Map<String, Object> params = buildParams("_page", page, "_count", limit);
        Call<ResponseBody> call = getService().getChatNotification(params);
        buildCallBack(call, NotificationResult.class).setShowThrowableMsg(false)
                .setmUseCache(false).setRequestListener(listener).enqueue();
    }
    
    /**
     * 获取我监控的会话
     * 
     * @param page
     * @param pageSize
     * @param listener
     */
    public void requestMonitorChat(int page, int pageSize, RequestListener<ChatResult> listener) {
        // Paged the same way as the other GET list calls, against the endpoint for chats the user
        // can monitor.
        Map<String, Object> params = buildParams("_page", page, "_count", pageSize);
        Call<ResponseBody> call = getService().requestMonitorChat(params);
        buildCallBack(call, ChatResult.class).setShowThrowableMsg(false).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }
    
    /**
     * 获取某一通会话记录
     * 
     * @param chatId
     * @param listener
     */
    public void getChatDetail(Integer chatId, RequestListener<Chat> listener) {
        // The chat id goes in the POST body under the key "id", not in the path. A null chatId is
        // put into the map as it is.
        Call<ResponseBody> call = getService().getChatDetail(buildParams("id", chatId));
        buildCallBack(call, Chat.class).setShowThrowableMsg(false).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }
    
    /**
     * 发送消息
     * 
     * @param chatId
     * @param chatLog
     * @param listener
     */
    public void sendChatReply(Integer chatId,ChatLog chatLog, RequestListener listener) {
        // The sender is taken from the user data held in EweiDeskInfo at call time rather than
        // from a parameter. The ChatLog object itself is serialised inside the body map under
        // "chatLog".
        Call<ResponseBody> call = getService().sendChatReply(
                buildParams("userId", EweiDeskInfo.getUserInfo().getUserId(), "chatId", chatId, "chatLog", chatLog));
        // buildCallBack is given no result class here, so the body is not parsed into a typed
        // entity and the listener stays raw.
        buildCallBack(call).setShowThrowableMsg(false).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }
    
    /**
     * 结束会话
     * 
     * @param chatId
     * @param closeAction
     * @param listener
     */
    public void requestChatFinish(final Integer chatId, final String closeAction,
            RequestListener<ChatFinish> listener) {
        // The closing user is always the current user, sent as "quitUserId", and closeAction says
        // which kind of close it is. requestChatQuit calls this with "close_chat".
        Call<ResponseBody> call = getService()
                .requestChatFinish(buildParams("quitUserId", EweiDeskInfo.getUserInfo().getUserId(), "chatId", chatId,
                        "closeAction", closeAction));
        buildCallBack(call, ChatFinish.class).setShowThrowableMsg(false).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }
    
    /**
     * 会话退出 离开会话
     * 
     * @param chatId
     * @param listener
     */
    public void requestChatQuit(Integer chatId, RequestListener<ChatFinish> listener) {
        // Leaving a chat reuses the finish request with the fixed action "close_chat", so it hits
        // the same closeChat endpoint and the listener receives a ChatFinish.
        requestChatFinish(chatId, "close_chat", listener);
    }
    
    /**
     * 指定人员接入
     * 
     * @param chatId
     * @param assignedUserId
     * @param listener
     */
    public void assignChat(String chatId, int assignedUserId, RequestListener listener) {
        // The chat id is a path segment while the target user goes in the PUT body as
        // "assignedUserId".
        Call<ResponseBody> call = getService().assignChat(chatId, buildParams("assignedUserId", assignedUserId));
        buildCallBack(call).setShowThrowableMsg(false).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }
    
    /**
     * 接单
     * 
     * @param chatId
     * @param listener
     */
    public void acceptChat(String chatId, RequestListener listener) {
        // A bare GET on the chat's accept URL; nothing is sent besides the chat id in the path.
        Call<ResponseBody> call = getService().acceptChat(chatId);
        buildCallBack(call).setShowThrowableMsg(false).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }
    
    /**
     * 接受邀请
     * 
     * @param userChatId
     * @param id
     * @param listener
     */
    public void acceptInviteChat(String userChatId, int id, RequestListener listener) {
        // userChatId fills the {chatId} path segment. The int id, sent in the body as "id", names
        // the invite record being answered.
        Call<ResponseBody> call = getService().acceptInviteChat(userChatId, buildParams("id", id));
        buildCallBack(call).setShowThrowableMsg(false).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }
    
    /**
     * 拒绝邀请
     * 
     * @param userChatId
     * @param id
     * @param listener
     */
    public void rejectInviteChat(String userChatId, int id, RequestListener listener) {
        // Same shape as acceptInviteChat: path id plus body "id", aimed at the reject_invite
        // endpoint.
        Call<ResponseBody> call = getService().rejectInviteChat(userChatId, buildParams("id", id));
        buildCallBack(call).setShowThrowableMsg(false).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }
    
    /**
     * 接受警告
     * 
     * @param userChatId
     * @param id
     * @param listener
     */
    public void acceptWarningChat(String userChatId, int id, RequestListener listener) {
        // Acknowledges a warning notification using the same path id plus body "id" pair as the
        // invite calls.
        Call<ResponseBody> call = getService().acceptWarningChat(userChatId, buildParams("id", id));
        buildCallBack(call).setShowThrowableMsg(false).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }
    
    /**
     * accept transfer chat.
     * 
     * @param chatId
     * @param id
     * @param listener
     */
    public void acceptTransferChat(String chatId, int id, RequestListener listener) {
        // chatId goes in the path and the transfer record's id in the body, mirroring the invite
        // and warning responses.
        Call<ResponseBody> call = getService().acceptTransferChat(chatId, buildParams("id", id));
        buildCallBack(call).setShowThrowableMsg(false).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }
    
    /**
     * 拒绝转接
     * 
     * @param chatId
     * @param id
     * @param listener
     */
    public void rejectTransferChat(String chatId, int id, RequestListener listener) {
        // Counterpart of acceptTransferChat with identical arguments, sent to the reject_transfer
        // URL.
        Call<ResponseBody> call = getService().rejectTransferChat(chatId, buildParams("id", id));
        buildCallBack(call).setShowThrowableMsg(false).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }
    
    /**
     * 监控直接加入会话
     * 
     * @param chatId
     * @param listener
     */
    public void forceToJoinChat(String chatId, RequestListener listener) {
        // A PUT with no body; only the chat id in the path tells the server which chat the
        // monitoring user joins.
        Call<ResponseBody> call = getService().forceToJoinChat(chatId);
        buildCallBack(call).setShowThrowableMsg(false).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }
    
    /**
     * monitor is transfer chat
     * 
     * @param chatId
     * @param chatOprt
     * @param listener
     */
    public void forceTransferChat(String chatId, ChatOperate chatOprt,
            RequestListener listener) {
        // The whole ChatOperate object is serialised as the PUT body, so which members it carries
        // is decided entirely by the caller.
        Call<ResponseBody> call = getService().forceTransferChat(chatId, chatOprt);
        buildCallBack(call).setShowThrowableMsg(false).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }
    
    /**
     * invite chat
     * 
     * @param chatId
     * @param chatOprt
     * @param listener
     */
    public void inviteChat(String chatId, ChatOperate chatOprt, RequestListener listener) {
        // Uses the same ChatOperate body as transfer and force-transfer, only the endpoint
        // differs.
        Call<ResponseBody> call = getService().inviteChat(chatId, chatOprt);
        buildCallBack(call).setShowThrowableMsg(false).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }
    
    /**
     * 转接会话
     * 
     * @param chatId
     * @param chatOprt
     * @param listener
     */
    public void transferChat(String chatId, ChatOperate chatOprt, RequestListener listener) {
        // Ordinary transfer, with the same body as forceTransferChat and a different URL.
        Call<ResponseBody> call = getService().transferChat(chatId, chatOprt);
        buildCallBack(call).setShowThrowableMsg(false).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }
    
    /**
     * 设置会话中在线状态
     * 
     * @param isOnline
     * @param listener
     */
    public void setChatOnline(boolean isOnline, RequestListener listener) {
        // The channel is fixed to "app_android" so the online flag applies to this app's login.
        // The keys here are snake_case, unlike the camelCase "loginChannel" used by the /api2
        // online-status calls below.
        Call<ResponseBody> call = getService().setChatOnline(buildParams(
                "chat_online", isOnline,
                "login_channel", "app_android"));
        buildCallBack(call).setShowThrowableMsg(false).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }
    
    /**
     * 生成工单
     * 
     * @param ticketNo
     * @param chatId
     * @param listener
     */
    public void setChatToTicket(long ticketNo, String chatId, RequestListener listener) {
        // chatId alone is always sent. ticketNo is added only when non-zero, so passing 0 leaves
        // it out and the request carries no ticket number; for example 1024 is sent as "ticketNo":
        // 1024.
        Map<String, Object> params = buildParams("chatId", chatId);
        if (ticketNo != 0) {
            params.put("ticketNo", ticketNo);
        }
        Call<ResponseBody> call = getService().setChatToTicket(params);
        buildCallBack(call).setShowThrowableMsg(false).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }
    
    /**
     * 获取会话参与人
     *
     * @param chatId
     * @param includeFields
     * @param listener
     */
    public void getChatParticipant(String chatId, String includeFields,
                                   RequestListener<List<ChatParticipant>> listener) {
        // includeFields becomes the include_fields query parameter; Retrofit leaves out a @Query
        // whose value is null, so null requests the default fields.
        Call<ResponseBody> call = getService().getChatParticipant(chatId, includeFields);
        buildListCallBack(call, ChatParticipant[].class).setShowThrowableMsg(false).setmUseCache(false)
                .setListRequestListener(listener).enqueue();
    }

    /**
     * 查询在线接入成员
     * 
     * @param listener
     */
    public void getOnlineEngineers(RequestListener<List<ChatHandler>> listener) {
        // The filter onlyOnline=true is fixed in the endpoint URL, and the JSON array is parsed as
        // ChatHandler[] into a List for the listener.
        Call<ResponseBody> call = getService().getOnlineEngineers();
        buildListCallBack(call, ChatHandler[].class).setShowThrowableMsg(false).setmUseCache(false)
                .setListRequestListener(listener).enqueue();
    }

    /**
     * 查询会话消息记录
     *
     * @param chatId
     * @param lastId
     * @param pageNum
     * @param pageSize
     * @param listener
     */
    public void requestChatLogList(String chatId, int lastId, int pageNum, int pageSize,
                               RequestListener<ChatLogResult> listener) {
        // Body holds a Page object plus chatId and ascending sort. lastId is added only when it is
        // above zero: lastId 57 sends "lastId": 57, while 0 or a negative value sends none and
        // plain page-based paging applies.
        Map<String, Object> params = buildParams("page", new Page(pageNum, pageSize), "chatId",
                chatId, "sort", "asc");
        params.put("sort", "asc");
        // 增加lastId，基于lastId向后查询；
        if (lastId > 0) {
            params.put("lastId", lastId);
        }
        Call<ResponseBody> call = getService().requestChatLogList(params);
        // Unlike most calls here, the throwable-message flag is on for the message history
        // request.
        buildCallBack(call, ChatLogResult.class).setShowThrowableMsg(true).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }

    /**
     * 更新会话服务目录
     *
     * @param chatId
     * @param svcCatalogId
     * @param listener
     */
    public void updateChatSvcCatalog(Integer chatId, Integer svcCatalogId,
            RequestListener listener) {
        // Both ids are boxed Integers and go into the POST body as "chatId" and
        // "serviceCatalogId"; a null is put in the map unchanged.
        Map<String, Object> params = buildParams("chatId", chatId, "serviceCatalogId",
                svcCatalogId);
        Call<ResponseBody> call = getService().updateChatSvcCatalog(params);
        // The throwable-message flag is switched on here, as it is for the message history
        // request.
        buildCallBack(call, ChatLogResult.class).setShowThrowableMsg(true).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }
    
    /**
     * 查询工程师接单数
     * 
     * @param engineerId
     * @param listener
     */
    public void requestConcurrent(final String engineerId,
            RequestListener<ChatConcurrent> listener) {
        // engineerId fills the path. The cache flag is on for this read, while setConcurrent,
        // which PUTs to the same URL, has it off.
        Call<ResponseBody> call = getService().requestConcurrent(engineerId);
        buildCallBack(call, ChatConcurrent.class).setShowThrowableMsg(false)
                .setmUseCache(true).setRequestListener(listener).enqueue();
    }



    /**
     * 更新工程师APP在线状态
     *
     * @param appOnline 是否在线
     * @param listener
     */
    public void updateAppOnline(boolean appOnline ,RequestListener listener) {
        // Integer.parseInt turns the stored user id string into a number for the body. A null or
        // non-numeric id throws NumberFormatException here, on the calling thread, before any
        // request is made.
        Map<String, Object> params = buildParams("userId", Integer.parseInt(EweiDeskInfo.getUserId()),
                "appOnline", appOnline,
                "loginChannel", "app_android");
        // The camelCase "loginChannel" value "app_android" ties this online flag to the Android
        // app channel.
        Call<ResponseBody> call = getService().updateAppOnline(params);
        buildCallBack(call).setShowThrowableMsg(false).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }

    /**
     * 查询app在线状态
     *
     * @param listener
     */
    public void getAppOnline(RequestListener<UserOnline> listener) {
        // Same numeric userId conversion as updateAppOnline, so the same NumberFormatException
        // applies; the pair (userId, loginChannel) selects which status record is returned.
        Map<String, Object> params = buildParams("userId", Integer.parseInt(EweiDeskInfo.getUserId()),
                "loginChannel", "app_android");
        // The Java method name differs from the endpoint wrapper name: this hits
        // findByLoginChannelAndUserId and parses the reply as UserOnline.
        Call<ResponseBody> call = getService().findByLoginChannelAndUserId(params);
        buildCallBack(call, UserOnline.class).setShowThrowableMsg(false).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }




    /**
     * 设置接入上限数
     * 
     * @param engineerId
     * @param concurrent
     * @param listener
     */
    public void setConcurrent(final String engineerId, ChatConcurrent concurrent,
            RequestListener listener) {
        // The ChatConcurrent object is serialised as the PUT body to the same path that
        // requestConcurrent reads with GET.
        Call<ResponseBody> call = getService().setConcurrent(engineerId, concurrent);
        buildCallBack(call).setShowThrowableMsg(false).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }
    
    /**
     * 删除消息
     * 
     * @param chatLogUid
     * @param listener
     */
    public void deleteLogByUid(String chatLogUid, RequestListener listener) {
        // The message is identified by its uid string in the body, not by a numeric id or a path
        // segment.
        Call<ResponseBody> call = getService().deleteLogByUid(buildParams("chatLogUid", chatLogUid));
        buildCallBack(call).setShowThrowableMsg(false).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }
    
    /**
     * 更新内容标签
     * 
     * @param tagIds
     * @param chatUid
     * @param listener
     */
    public void updateChatTagsRelation(List<Integer> tagIds, String chatUid, RequestListener listener) {

        // The tag id list and the chat uid go in one body; the list is sent as given.
        Call<ResponseBody> call = getService().updateChatTagsRelation(buildParams("tagIds", tagIds, "chatUid", chatUid));
        buildCallBack(call).setShowThrowableMsg(false).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }
    
    /**
     * 设置置顶
     * 
     * @param listener
     */
    public void doChatTop(Integer chatId, boolean isTopping, RequestListener listener) {
        // The same endpoint sets or clears pinning, chosen by the isTopping boolean in the body.
        Call<ResponseBody> call = getService().doChatTop(
                buildParams("chatId", chatId, "isTopping", isTopping));
        buildCallBack(call).setShowThrowableMsg(false).setmUseCache(false)
                .setRequestListener(listener).enqueue();
    }
    
    /**
     * 查询会话配置
     * 
     * @param listener
     */
    public void getChatConfig(RequestListener<ChatConfig> listener) {
        Call<ResponseBody> call = getService().getChatConfig();
        // Only the cache flag and the listener are set; the throwable-message flag is not touched
        // here, so it keeps whatever default the builder has.
        buildCallBack(call, ChatConfig.class).setmUseCache(true).setRequestListener(listener)
                .enqueue();
    }

    /**
     * A new proxy is created from getRetrofit() on every call instead of being stored, so each
     * request uses the Retrofit instance current at that moment.
     */
    private IChatService getService() {
        return getRetrofit().create(IChatService.class);
    }
    
    /**
     * Paths under /api/v1 are REST style: GET or PUT, ids in the path, a .json suffix and query
     * maps for GET. Paths under /api2 are POST calls whose arguments all travel in a JSON body.
     * Every path starts with "/", so Retrofit resolves it from the root of the base URL's host,
     * and any path in the base URL is dropped.
     */
    private interface IChatService {
        /** 根据条件查询会话 列表，条件为creater和assigner **/
        @POST("/api2/OpenWebChatApi.participatedChats")
        Call<ResponseBody> getMyChatList(@Body Map<String, Object> params);
        
        /** 获取会话未读数 **/
        @POST("/api2/ChatLogApi.countNewMessage")
        Call<ResponseBody> getChatTipNum(@Body Map<String, Object> params);
        
        /** 获取会话列表 **/
        @GET("/api/v1/get_chat_from_pre_chatlist.json")
        Call<ResponseBody> receiveMyChat();
        
        /** 根据条件查询 会话列表 **/
        @GET("/api/v1/chats/customer/{userId}.json")
        Call<ResponseBody> getClientChatList(@Path("userId") String userId,
                @QueryMap Map<String, Object> params);
        
        /** 查询等待接入会话 **/
        @GET("/api/v1/chats/waiting_chat.json")
        Call<ResponseBody> getWaitForChat(@QueryMap Map<String, Object> params);
        
        /** 查询转接相关消息通知记录 **/
        @GET("/api/v1/chats/notification.json")
        Call<ResponseBody> getChatNotification(@QueryMap Map<String, Object> params);
        
        /** 请求监控的所有信息(当前登录用户能监控的所有正在处理的已经分配好接入工程师的会话) **/
        @GET("/api/v1/chats/other_people.json")
        Call<ResponseBody> requestMonitorChat(@QueryMap Map<String, Object> params);
        
        /** 查询一通会话信息详情 **/
        @POST("/api2/OpenWebChatApi.getChatById")
        Call<ResponseBody> getChatDetail(@Body Map<String, Object> params);
        
        /** 接单 **/
        @GET("/api/v1/chats/{chatId}/accept.json")
        Call<ResponseBody> acceptChat(@Path("chatId") String chatId);

        /** 给会话指定接入人 **/
        @PUT("/api/v1/chats/{chatId}/assign_chat.json")
        Call<ResponseBody> assignChat(@Path("chatId") String chatId,
                @Body Map<String, Object> params);
        
        /** 接受邀请 **/
        @PUT("/api/v1/chats/{chatId}/accept_invite.json")
        Call<ResponseBody> acceptInviteChat(@Path("chatId") String chatId,
                @Body Map<String, Object> params);
        
        /** 拒绝邀请 **/
        @PUT("/api/v1/chats/{chatId}/reject_invite.json")
        Call<ResponseBody> rejectInviteChat(@Path("chatId") String chatId,
                @Body Map<String, Object> params);
        
        /** 接受警告 **/
        @PUT("/api/v1/chats/{chatId}/accept_warning.json")
        Call<ResponseBody> acceptWarningChat(@Path("chatId") String chatId,
                @Body Map<String, Object> params);
        
        /** 接受转接 **/
        @PUT("/api/v1/chats/{chatId}/accept_transfer.json")
        Call<ResponseBody> acceptTransferChat(@Path("chatId") String chatId,
                @Body Map<String, Object> params);
        
        /** 拒绝转接 **/
        @PUT("/api/v1/chats/{chatId}/reject_transfer.json")
        Call<ResponseBody> rejectTransferChat(@Path("chatId") String chatId,
                @Body Map<String, Object> params);

        /** 监控直接加入会话 **/
        @PUT("/api/v1/chats/{chatId}/force_join_chat.json")
        Call<ResponseBody> forceToJoinChat(@Path("chatId") String chatId);
        
        /** 监控转接 **/
        @PUT("/api/v1/chats/{chatId}/force_transfer.json")
        Call<ResponseBody> forceTransferChat(@Path("chatId") String chatId,
                @Body ChatOperate chatMember);
        
        /** 邀请 **/
        @PUT("/api/v1/chats/{chatId}/invite.json")
        Call<ResponseBody> inviteChat(@Path("chatId") String chatId, @Body ChatOperate chatMember);
        
        /** 转接 **/
        @PUT("/api/v1/chats/{chatId}/transfer.json")
        Call<ResponseBody> transferChat(@Path("chatId") String chatId,
                @Body ChatOperate chatMember);
        
        /** 退出会话 **/
        @POST("/api2/OpenWebChatApi.closeChat")
        Call<ResponseBody> requestChatFinish(@Body Map<String, Object> params);
        
        /** 发送消息 **/
        @POST("/api2/TalkApi.sendChatMessage")
        Call<ResponseBody> sendChatReply(@Body Map<String, Object> params);
        
        /** 设置在线状态 **/
        @PUT("/api/v1/user_online/chat_online.json")
        Call<ResponseBody> setChatOnline(@Body Map<String, Object> params);
        
        /** 聊天转工单 **/
        @POST("/api2/OpenWebChatApi.chatToTicket")
        Call<ResponseBody> setChatToTicket(@Body Map<String, Object> params);
        
        /** 查询参与人列表 **/
        @GET("/api/v1/chats/{chatId}/chat_participants.json")
        Call<ResponseBody> getChatParticipant(@Path("chatId") String chatId,
                @Query("include_fields") String includeFields);

        /** 查询在线接入成员 **/
        @GET("/api/v1/user_online/user_online_status.json?onlyOnline=true")
        Call<ResponseBody> getOnlineEngineers();

        /** 查询会话消息记录 **/
        @POST("/api2/ChatLogApi.listChatLog")
        Call<ResponseBody> requestChatLogList(@Body Map<String, Object> params);

        /** 更新工程师APP状态 **/
        @POST("/api2/OpenUserOnlineApi.updateAppOnline")
        Call<ResponseBody> updateAppOnline(@Body Map<String, Object> params);

        /** 查询工程师APP状态 **/
        @POST("/api2/OpenUserOnlineApi.findByLoginChannelAndUserId")
        Call<ResponseBody> findByLoginChannelAndUserId(@Body Map<String, Object> params);

        /** 更新会话服务目录 **/
        @POST("/api2/OpenWebChatApi.updateServiceCatalog")
        Call<ResponseBody> updateChatSvcCatalog(@Body Map<String, Object> params);
        
        /** 查询接单数 **/
        @GET("/api/v1/engineer/{engineerId}/concurrent_chat_number.json")
        Call<ResponseBody> requestConcurrent(@Path("engineerId") String engineerId);
        
        /** 设置接单数 **/
        @PUT("/api/v1/engineer/{engineerId}/concurrent_chat_number.json")
        Call<ResponseBody> setConcurrent(@Path("engineerId") String engineerId,@Body ChatConcurrent chatConcurrent);
        
        
        /** 删除日志**/
        @POST("/api2/ChatLogApi.deleteByUid")
        Call<ResponseBody> deleteLogByUid(@Body Map<String, Object> params);
        
        
        /** 更新内容标签**/
        @POST("/api2/OpenWebChatApi.updateChatTagsRelation")
        Call<ResponseBody> updateChatTagsRelation(@Body Map<String, Object> params);
        
        /** 更新置顶 **/
        @POST("/api2/OpenWebChatApi.doTopping")
        Call<ResponseBody> doChatTop(@Body Map<String, Object> params);
        
        /** 查询会话配置 **/
        @POST("/api2/OpenChatConfigApi.getChatConfig")
        Call<ResponseBody> getChatConfig();
    }
    
}
