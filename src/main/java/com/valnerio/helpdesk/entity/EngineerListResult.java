/*
 * Serializable page of engineers with total, page and count as primitive ints.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @Package: com.valnerio.helpdesk.entity
 * @Description: 坐席组
 */
public class EngineerListResult implements Serializable {
    public int _total;
    public int _page;
    public int _count;
    public List<Engineer> engineers;

    private static final long serialVersionUID = -1691948479881109856L;
}
