/*
 * Serializable page of tags whose boxed paging counters stay null when absent.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class TagListResult implements Serializable {

    private static final long serialVersionUID = 415958231214609231L;

    public List<Tag> tags;
    public Integer _total;
    public Integer _page;
    public Integer _count;
}
