/*
 * Serializable page of shortcuts whose boxed paging counters stay null when absent.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class ShortcutResult implements Serializable {

    private static final long serialVersionUID = 5105273298340278006L;

    public Integer _total;
    public Integer _page;
    public Integer _count;

    public List<Shortcut> shortcuts;

}
