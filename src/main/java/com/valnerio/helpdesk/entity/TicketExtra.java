package com.valnerio.helpdesk.entity;

import java.io.Serializable;

/**
 * The asset card of a ticket reply (type 8), kept as JSON in TicketComment.extra.
 */
public class TicketExtra implements Serializable {
    public String title;
    public String subTitle;
    public String url;

    public TicketExtra(String title, String subTitle, String url) {
        this.title = title;
        this.subTitle = subTitle;
        this.url = url;
    }
}
