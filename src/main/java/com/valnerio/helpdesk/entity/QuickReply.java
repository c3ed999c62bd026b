/*
 * Serializable record of a reusable reply, holding its title, body text, and creation and update
 * timestamps as strings.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class QuickReply implements Serializable {

    private static final long serialVersionUID = 5715285523157429617L;
    public Integer id;
    public String title;
    public String content;
    public String createdAt;
    public String updatedAt;
}
