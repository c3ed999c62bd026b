/*
 * List of ticket views together with a divider position.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class TicketViewResult implements Serializable {

    public List<TicketView> list;
    public Integer dividerPosition;
}
