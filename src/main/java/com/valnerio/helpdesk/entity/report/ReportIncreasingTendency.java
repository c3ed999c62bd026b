package com.valnerio.helpdesk.entity.report;

import java.io.Serializable;
import java.util.List;

/**
 * 报表增长趋势
 */
public class ReportIncreasingTendency implements Serializable {

    //用户列表
    public List<ReportRequestTime> userList;

    //分组人员列表
    public List<ReportRequestTime> userGroupList;

    //请求工单列表
    public List<ReportRequestTime> ticketList;

    //满意度列表
    public List<ReportRequestTime> scoreList;

    //满意度评价列表
    public List<ReportRequestTime> evaluateList;
}
