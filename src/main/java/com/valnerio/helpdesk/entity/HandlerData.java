/*
 * Groups one untyped header object with a list of untyped child items for two-level list data,
 * plus a flag for groups that need no children. The flag is stored separately and is not derived
 * from the list.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HandlerData implements Serializable {
    // Group类对象
    public Object groupData;

    // Item类对象
    public List<Object> childrenData = new ArrayList<>();

    // 是否没有Child
    private boolean isNoNeedChildren;

    public HandlerData(Object groupData) {
        super();
        this.groupData = groupData;
    }

    public int size() {
        return childrenData == null ? 0 : childrenData.size();
    }

    /**
     * Like size, this tolerates a null childrenData and returns null; an index outside 0..size()-1
     * on a real list still throws IndexOutOfBoundsException.
     */
    public Object get(int idx) {
        return childrenData == null ? null : childrenData.get(idx);
    }

    public boolean isNoNeedChild() {
        return isNoNeedChildren;
    }

    public void setNoNeedChild(boolean isNoNeedChildren) {
        this.isNoNeedChildren = isNoNeedChildren;
    }

    /**
     * Unlike size and get, this dereferences childrenData directly, so it requires the list to be
     * non-null. It ignores the noNeedChild flag.
     */
    public boolean isHasChild() {
        return !childrenData.isEmpty();
    }
}
