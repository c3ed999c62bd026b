/*
 * Describes one push notice with display text, sender and ticket details, sound and vibration
 * switches, and a list of ticket IDs; type holds "solo" or "multi".
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class MultiPush implements Serializable {

    public String serviceDeskName;
    public String ticketNo;
    public String description;
    public String type;                 // solo | multi
    public String changeType;
    public String operatName;
    public String createdAt;
    public int showNumber;
    public int id;
    public int userId;
    public int providerId;
    public boolean vibrateOn;           // 是否震动
    public boolean soundOn;
    /**
     * Has no initializer, so it is null unless filled.
     */
    public List<Integer> ticketIds;
    public int targetId;
}
