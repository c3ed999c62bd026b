/*
 * Plain serializable record for a question that holds its topic, tags and author as nested
 * objects; every field is an object type and may be null.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class Question implements Serializable {

    private static final long serialVersionUID = 5674279423330429604L;

    public Integer id;
    public String title;
    public Topic topic;
    public String summary;
    public List<Tag> tags;
    public User author;
    public Boolean deleted;
    public String createdAt;
    public String updatedAt;
}
