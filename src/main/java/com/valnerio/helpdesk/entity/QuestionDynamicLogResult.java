/*
 * Serializable page of question log entries with paging counters; the boxed counters stay null
 * when not set, unlike primitive ints.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class QuestionDynamicLogResult implements Serializable {

    private static final long serialVersionUID = -1683872838361818332L;
    public Integer _total;
    public Integer _page;
    public Integer _count;

    public List<QuestionDynamicLog> questionDynamicLogs;
}
