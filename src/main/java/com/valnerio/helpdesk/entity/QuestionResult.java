/*
 * Serializable page of questions with paging counters.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class QuestionResult implements Serializable {

    private static final long serialVersionUID = 8028062303043121127L;

    /**
     * _total is a primitive, so it reads 0 when unset, while _page and _count stay null.
     */
    public int _total;
    public Integer _page;
    public Integer _count;
    public List<Question> questions;

}
