/*
 * Turns raw push JSON into app actions for the logged-in user. resolveInfo converts system emoji
 * codes, parses a MultiPush, drops pushes meant for other users, then routes by type. Ticket
 * events set a refresh toggle and post EventBus notices, and ticket changes post the changed ids.
 * Chat events are passed on only while the app is in the foreground: doChatPush maps them into a
 * PushProvider for ChatHandle. One eager singleton holds a lazily built EmojiUtils that is reused
 * across calls.
 */
package com.valnerio.helpdesk.push;

import android.content.Context;
import android.text.TextUtils;

import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.chat.ChatHandle;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.entity.MultiPush;
import com.valnerio.helpdesk.entity.PushProvider;
import com.valnerio.helpdesk.entity.User;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.emoji.EmojiUtils;

import org.greenrobot.eventbus.EventBus;

public class PushMessageDao {

    private static final String TAG = "PushMessageDao";
    /**
     * Created at class load; the private constructor keeps this the only instance.
     */
    private static final PushMessageDao OUR_INSTANCE = new PushMessageDao();

    public static PushMessageDao getInstance() {
        return OUR_INSTANCE;
    }

    private PushMessageDao() {
    }

    /**
     * Built from the context of the first resolveInfo call and reused for every later message.
     */
    private EmojiUtils emojiUtils;

    //数据处理
    public void resolveInfo(Context mContext, String msgJson) {
        if (TextUtils.isEmpty(msgJson) || mContext == null) return;
        LogUtils.i(TAG, "数据: " + msgJson);

        if (emojiUtils == null) {
            emojiUtils = new EmojiUtils(mContext);
        }

        // Emoji conversion runs on the whole JSON string before parsing, so converted text reaches
        // every parsed field.
        String emoji2SysMsg = emojiUtils.systemCode2emoji(msgJson);
        final MultiPush info = GsonUtils.parsingHttpToT(emoji2SysMsg, MultiPush.class);

        // userId is compared as a string with the logged-in id, so a push whose userId is 42 is
        // handled only when getUserId() returns "42".
        if (info == null || TextUtils.isEmpty(info.type) || !EweiDeskInfo.getUserId().equals(String.valueOf(info.userId)))
            return;//收到的推送，用户id不相等

        // Trimming comes after the emptiness check, so a type made only of spaces becomes empty
        // here and falls to the default branch.
        info.type = info.type.trim();//去除type前后的空格字符串

        switch (info.type) {
            case "ticket_assign_to_engineer":
            case "ticket_assign_to_service_desk":
            case "ticket_receive_to_engineer":
            case "ticket_receive_to_service_desk":
            case "ticket_comment":

            case "ticket_pending":
            case "ticket_solved": {
                //告诉刷新界面
                EweiDeskInfo.setNotifyToggle(true);

                // All seven ticket types share this branch: each sets the notify toggle and posts
                // an event with type 5001.
                EventBusNotify en = new EventBusNotify();
                en.type = 5001;
                EventBus.getDefault().post(en);
                break;
            }
            case "ticket_change": {
                // Only an update with a non-empty id list posts event 20011 carrying the ids;
                // other change types or missing ids do nothing.
                if (!TextUtils.isEmpty(info.changeType) && info.ticketIds != null && info.ticketIds.size() > 0) {
                    if ("update".equals(info.changeType)) {
                        EventBusNotify en = new EventBusNotify();
                        en.type = 20011;
                        en.obj = info.ticketIds;
                        EventBus.getDefault().post(en);
                    }
                }
                break;
            }

            //IM 推送过来的新的聊天消息
            case "chat_request"://对话请求
            case "chat_message":
            case "chat_warning":
            case "chat_assign":
            case "chat_invite":
            case "chat_transfer": {
                // Chat pushes that arrive while the app is in the background are dropped here.
                if (Utils.isForeground(EweiDeskInfo.getDeskApplication())) {
                    doChatPush(mContext, info);
                }
                break;
            }


            default:
                break;
        }


    }


    /**
     * 聊天推送进来需要处理的逻辑
     */
    private void doChatPush(Context context, MultiPush info) {
        // Nothing is forwarded unless the main activity exists.
        if (!Utils.isHasMainActivity(context)) return;
        PushProvider ppPro = new PushProvider();
        ppPro.chatId = info.targetId;
        ppPro.description = info.description;

        ppPro.user = new User();

        // Maps push types to the type names ChatHandle.doPush receives. For invite and transfer,
        // the user id written is the one resolveInfo already matched to the logged-in user.
        switch (info.type) {
            case "chat_request":
                ppPro.type = "request_chat";
                ppPro.usableChatCount = 0;//标记是新增加的一个用户请求
                break;
            case "chat_message":
                ppPro.type = "chat_message";
                break;
            case "chat_warning":
                ppPro.type = "chat_time_out_warning";
                break;
            case "chat_assign":
                ppPro.type = "pre_chat_assign";
                break;
            case "chat_invite":
                ppPro.type = "chat_invite";
                ppPro.inviteChatMode = "invite";
                ppPro.invitedUserIds = String.valueOf(info.userId);
                break;
            case "chat_transfer":
                ppPro.type = "chat_transfer";
                ppPro.inviteChatMode = "transfer";
                ppPro.invitedUserIds = String.valueOf(info.userId);
                break;
            default:
                ppPro.type = info.type;
                break;
        }

        ChatHandle.getInstance().doPush(context, ppPro);//交给统一的IM事件的处理类
    }


}
