/*
 * Saved report filter with a title, filter strings, a types string that ReportInfo parses as a
 * JSON array, and default and selected flags.
 */
package com.valnerio.helpdesk.entity.report;

import java.io.Serializable;

/**
 * 过滤器对象
 */
public class ReportFilter implements Serializable {

    //过滤器ID
    public int id;

    //过滤器名称
    public String title;

    //过滤器
    public String filter;

    //过滤器类型
    public String types;

    public boolean isDefault;

    public String customFieldFilter;

    public boolean selected;
}
