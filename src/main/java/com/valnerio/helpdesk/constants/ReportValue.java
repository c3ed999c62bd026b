package com.valnerio.helpdesk.constants;

/**
 * Axis labels of the report charts, in the order of the buckets the server sends.
 */
public class ReportValue {
    /** Ticket response and solve times: 1M, 3M, 5M, 10M, 30M, 1H, 4H, 8H, 24H, 48H, 72H, 72H+. */
    public static final String[] TIME_DISTRIBUTION = {"1分钟", "3分钟", "5分钟", "10分钟", "30分钟", "1小时",
            "4小时", "8小时", "24小时", "48小时", "72小时", "72小时以上"};
    /** Chat response times: <15s, 15s-30s, 30s-45s, 45s-1m, >1m. */
    public static final String[] CHAT_RESPONSE_TIME_DISTRIBUTION = {"15秒内", "15-30秒", "30-45秒", "45-60秒", "60秒以上"};
    /** Chat solve times: <5m, 5m-10m, 10m-30m, 30m-1h, >1h. */
    public static final String[] CHAT_SOLVED_TIME_DISTRIBUTION = {"5分钟内", "5-10分钟", "10-30分钟", "30分钟-1小时", "1小时以上"};
    /** The hours of a day. */
    public static final String[] HOURS_DISTRIBUTION = {"0:00", "1:00", "2:00", "3:00", "4:00", "5:00", "6:00", "7:00",
            "8:00", "9:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00",
            "20:00", "21:00", "22:00", "23:00"};
}
