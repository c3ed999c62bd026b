/*
 * Holds paging request parameters; the no-argument constructor gives page 1 with 10 rows per page.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;

public class Page implements Serializable {
    public int pageNumber;// 页码
    public int pageSize;// 每页记录最大数目

    public Page() {
        this.pageNumber = 1;
        this.pageSize = 10;
    }

    /**
     * Values are stored unchecked, so zero or negative numbers pass straight through.
     */
    public Page(int pageNumber, int pageSize) {
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }
}
