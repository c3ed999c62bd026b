/*
 * Holds one page of engineers with paging totals. The totals are boxed Integers, so they stay null
 * rather than 0 when the source omits them.
 */
package com.valnerio.helpdesk.entity;

import java.io.Serializable;
import java.util.List;

public class EnginnerListResult implements Serializable{

	/**
     * 【List<Engineer>】enginners：工程师
     * 【Integer】_total：总记录数
     * 【Integer】_count：总页数
     * 【Integer】_page：页码
     */
	private static final long serialVersionUID = 2855522265645866776L;
	public Integer _total;
	public Integer _count;
	public Integer _page;
	public List<Engineer> enginners;
}
