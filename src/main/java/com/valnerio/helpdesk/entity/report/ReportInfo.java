/*
 * Builds the parameters for a report query from a date range and an optional saved filter. The
 * constructor copies the filter strings. When both are blank it substitutes an empty $and/$or
 * query. It then calls setDefaultType, which parses the filter's types JSON into a string array
 * that is never left null.
 */
package com.valnerio.helpdesk.entity.report;

import android.text.TextUtils;

import com.valnerio.helpdesk.utility.GsonUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.Serializable;

/**
 * 信息统计对象
 */
@NBSInstrumented
public class ReportInfo implements Serializable {
    /**
     * 开始时间
     */
    public String startDate;
    /**
     * 结束时间
     */
    public String endDate;

    /**
     * 过滤字符串
     */
    public String filter;

    /**
     * 客户自定义字段过滤字符串
     */
    public String customFieldFilter;

    /**
     * 服务请求归属 _t=服务台ID&_g=服务团队ID
     */
    public String[] types;

    public ReportInfo(String startDate, String endDate, ReportFilter filter) {
        this.startDate = startDate;
        this.endDate = endDate;
        // A null filter is replaced with an empty ReportFilter, so the reads below get null
        // strings instead of throwing.
        if (filter == null) {
            filter = new ReportFilter();
        }
        this.filter = filter.filter;
        this.customFieldFilter = filter.customFieldFilter;
        // The default query is used only when both strings are empty; if just customFieldFilter is
        // set, filter keeps its null or empty value.
        if (TextUtils.isEmpty(this.filter) && TextUtils.isEmpty(this.customFieldFilter)) {
            this.filter = "{\"$and\":[{\"$and\":[]},{\"$or\": []}]}";
        }
        // Runs last; until this call, types is still null.
        setDefaultType(filter.types);
    }

    /**
     * 根据默认类型拼接字段
     *
     * @param type
     */
    private void setDefaultType(String type) {
        if (!TextUtils.isEmpty(type)) {
            Gson gson = GsonUtils.getGsonUtils();
            // Parses a JSON array string such as ["a","b"] into a two-element array. When gson is
            // a Gson instance, the parse goes through the instrumentation wrapper.
            types = (String[]) (!(gson instanceof Gson) ? gson.fromJson(type, String[].class)
                    : NBSGsonInstrumentation.fromJson((Gson) gson, type, String[].class));
        }

        // Falls back to an empty array when the type string was blank, parsed to null, or held a
        // single blank element such as [""], so types is non-null afterwards.
        if (types == null || (types.length == 1 && TextUtils.isEmpty(types[0]))) {
            types = new String[0];
        }
    }
}
