/*
 * Same grouping shape as HandlerData but typed, with one ServiceDesk header and Engineer children,
 * so callers need no casts. The no-children flag is kept apart from the list contents.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HandlerMoreData implements Serializable {
    // Group类对象
    public ServiceDesk groupData;

    // Item类对象
    public List<Engineer> childrenData = new ArrayList<>();

    // 是否没有Child
    private boolean isNoNeedChildren;

    public HandlerMoreData(ServiceDesk groupData) {
        super();
        this.groupData = groupData;
    }

    public int size() {
        return childrenData == null ? 0 : childrenData.size();
    }

    /**
     * Returns null when the list is null; an index outside 0..size()-1 throws.
     */
    public Engineer get(int idx) {
        return childrenData == null ? null : childrenData.get(idx);
    }

    public boolean isNoNeedChild() {
        return isNoNeedChildren;
    }

    public void setNoNeedChild(boolean isNoNeedChildren) {
        this.isNoNeedChildren = isNoNeedChildren;
    }

    /**
     * Requires childrenData to be non-null, whereas size and get check for null. The noNeedChild
     * flag is not consulted.
     */
    public boolean isHasChild() {
        return !childrenData.isEmpty();
    }
}
