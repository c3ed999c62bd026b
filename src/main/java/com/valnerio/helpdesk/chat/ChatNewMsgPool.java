package com.valnerio.helpdesk.chat;

import com.valnerio.helpdesk.entity.Chat;
import com.valnerio.helpdesk.entity.Notifications;
import com.valnerio.helpdesk.utility.DateUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 会话新消息池：当前打开的会话、各会话未读数及最后离开时间、已提示的待接通会话和通知
 */
public class ChatNewMsgPool {

    private static String sNowChatId;
    private static final Map<String, Integer> sTipNums = new HashMap<>();
    private static final Map<String, String> sTipNumTimes = new HashMap<>();
    private static final Set<String> sWaitChats = new HashSet<>();
    private static final Set<String> sNotifies = new HashSet<>();

    public static synchronized void setNowChatId(String chatId) {
        sNowChatId = chatId;
    }

    public static synchronized String getNowChatId() {
        return sNowChatId;
    }

    public static synchronized void clearChatId() {
        sNowChatId = null;
    }

    public static synchronized void setTipNum(String uid, int num) {
        sTipNums.put(uid, num);
    }

    /**
     * Records now as the time the engineer last read the chat; its unread count starts over.
     */
    public static synchronized void setTipNumTime(String uid) {
        sTipNumTimes.put(uid, DateUtils.getNow());
        sTipNums.remove(uid);
    }

    /**
     * The time set by setTipNumTime, or "" for a chat not read since the app started.
     */
    public static synchronized String getTipNumTime(String uid) {
        String time = sTipNumTimes.get(uid);
        return time != null ? time : "";
    }

    public static synchronized void setTipWaitChat(String uid) {
        sWaitChats.add(uid);
    }

    public static synchronized void setTipNotify(String id) {
        sNotifies.add(id);
    }

    /**
     * Forgets waiting chats that are no longer waiting.
     */
    public static synchronized void checkWaitChat(List<Chat> chats) {
        Set<String> uids = new HashSet<>();
        if (chats != null) {
            for (Chat chat : chats) {
                uids.add(chat.uid);
            }
        }
        sWaitChats.retainAll(uids);
    }

    /**
     * Forgets notifications that are no longer listed.
     */
    public static synchronized void checkNotifyChat(List<Notifications> notifications) {
        Set<String> ids = new HashSet<>();
        if (notifications != null) {
            for (Notifications notify : notifications) {
                ids.add(notify.id + "");
            }
        }
        sNotifies.retainAll(ids);
    }
}
