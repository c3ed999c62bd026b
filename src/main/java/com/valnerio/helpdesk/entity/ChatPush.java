package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * @Package: com.valnerio.helpdesk.entity
 * @Description: 聊天转移推送，socket推送的
 * {
 * "type":"transfer",
 * "transferFromEngineerId":121,
 * "transferToEngineerId":140,
 * "reason":"asdfz",
 * "chatId":1509974,
 * "chat_log_uid":"PUSH_EWEI_COPYTO_SYS_140_1465375653971"
 * }
 */
public class ChatPush implements Serializable {

    /**
     * Decides how the rest of the payload is read, for example "transfer".
     */
    public String type;// do switch for this
    public int transferFromEngineerId;
    public int transferToEngineerId;
    public int chatId;
    /**
     * The snake_case name matches the JSON key, so it must stay as it is.
     */
    public String chat_log_uid;
    public String reason;

}
