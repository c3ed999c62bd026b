/*
 * Serializable record of one event on a question, with its type string, the acting user, a
 * timestamp and the question itself.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class QuestionDynamicLog implements Serializable {


    private static final long serialVersionUID = 1900334653151860113L;

    public Integer id;
    public String type;
    public User user;
    public String createdAt;
    public Question question;

}
