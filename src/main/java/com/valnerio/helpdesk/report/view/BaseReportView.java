/*
 * Supplies the shared plumbing for the report chart fragments: x-axis and y-axis label formatters
 * for MPAndroidChart, a set of unit and colour constants, and the choice of a time unit for a
 * given number of minutes. The unit that doAnalysisTimeData returns is one of the values that
 * getAxisYTimeValueFormatter switches on, so a caller can pick a unit from the data and then label
 * the axis with it. Each fragment is registered with the default EventBus from onCreate until
 * onDestroy, so its @Subscribe methods only receive events in that window.
 */
package com.valnerio.helpdesk.report.view;

import android.os.Bundle;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.constants.ReportValue;
import com.valnerio.helpdesk.report.BaseReportActivity;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * 报表视图基类
 */
public abstract class BaseReportView extends BaseFragment {

    /**最长只显示三位 */
    protected static final int MAX_STR_LENGTH = 3;
    /**转换时间单位时使用的倍数 */
    protected static final int COEFFICIENT_MAX = 10;
    /**转换时间使用
     * COEFFICIENT_ONESELF: 不超过10小时单位为分钟
     * COEFFICIENT_HOUR：不超过10天单位为小时
     * COEFFICIENT_DAY：不超过10年单位为天
     * COEFFICIENT_YEAR：超过10年单位为年
     */
    protected static final int COEFFICIENT_ONESELF = 1;
    /**
     * Each coefficient is the number of minutes in one unit: 60 per hour, 1440 per day and 525600
     * per 365-day year.
     */
    protected static final int COEFFICIENT_HOUR = 60;
    protected static final int COEFFICIENT_DAY = 60 * 24;
    protected static final int COEFFICIENT_YEAR = 60 * 24 * 365;

    /**
     * Not referenced by the shown methods.
     */
    protected static final int COEFFICIENT_NUMBER = 1000;
    /** 用户格式化Float型 */
    protected static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");

    /** 图标颜色 */
    protected static final int[] COLOR_RED = new int[] {R.color.ticket_quality_score_1, R.color.ticket_quality_score_2};
    /**
     * Each pair names two colour resources, not resolved colour ints, so they must be resolved
     * through Resources before a chart can use them.
     */
    protected static final int[] COLOR_YELLOW = new int[] {R.color.ticket_quality_evaluation_1,    R.color.ticket_quality_evaluation_2};
    protected static final int[] COLOR_BLUE = new int[] {R.color.ticket_quality_solve_1, R.color.ticket_quality_solve_2};
    protected static final int[] COLOR_LIGHT_YELLOW = new int[] {R.color.ticket_quality_solution_1, R.color.ticket_quality_solution_2};
    protected static final int[] COLOR_LIGHT_RED = new int[] {R.color.ticket_quality_sla_1, R.color.ticket_quality_sla_2};

    /**
     * Both formatters are created on first use and then reused, since they capture nothing per
     * call.
     */
    protected IAxisValueFormatter axisValueFormatter;
    protected IAxisValueFormatter axisTimeValueFormatter;

    public IAxisValueFormatter getAxisValueFormatter() {
        if (axisValueFormatter == null) {
            axisValueFormatter = new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // The float x value is truncated and wrapped into the shared date list's
                    // range. A negative remainder is clamped to 0. For example, with 5 dates, 7
                    // maps to index 2 and -1 maps to index 0.
                    int valueInt = (int) value % BaseReportActivity.dateListInfo.size();
                    if (valueInt < 0) {
                        valueInt = 0;
                    }
                    String valueStr = BaseReportActivity.dateListInfo.get(valueInt);
                    // Dates from the current year are shortened to MM/dd, and other years keep
                    // yyyy/MM/dd. A string that does not parse as yyyy-MM-dd is returned as it
                    // stands.
                    Date formatDate = DateUtils.stringtoDate(valueStr, "yyyy-MM-dd");
                    if (formatDate != null) {
                        if (Utils.equals(DateUtils.getYear(formatDate), DateUtils.getToYear())) {
                            valueStr = DateUtils.dateToString(formatDate, "MM/dd");
                        } else {
                            valueStr = DateUtils.dateToString(formatDate, "yyyy/MM/dd");
                        }
                    }
                    return valueStr;
                }
            };
        }
        return axisValueFormatter;
    }

    public IAxisValueFormatter getAxisTimeValueFormatter() {
        if (axisTimeValueFormatter == null) {
            axisTimeValueFormatter = new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Maps the x index onto the fixed TIME_DISTRIBUTION labels, wrapping past the
                    // end, so index 25 over 24 labels shows the label at 1.
                    int valueInt = (int) value % ReportValue.TIME_DISTRIBUTION.length;
                    return ReportValue.TIME_DISTRIBUTION[valueInt];
                }
            };
        }
        return axisTimeValueFormatter;
    }

    /**
     * A new formatter is built on each call because it captures typeMinutes. The expected values
     * are the ones doAnalysisTimeData returns.
     */
    public IAxisValueFormatter getAxisYTimeValueFormatter(int typeMinutes) {
        IAxisValueFormatter axisYTimeFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                Float valueFloat = value;
                switch (typeMinutes) {
                    case 1:
                        return valueFloat.intValue() + "M";
                    case 60:
                        return valueFloat.intValue() + "H";
                    case 1440:
                        return valueFloat.intValue() + "D";
                    case 525600:
                        return valueFloat.intValue() + "Y";
                }
                // Any unit not matched above falls back to minutes, and the label is always the
                // value truncated to an int.
                return valueFloat.intValue() + "M";
            }
        };

        return axisYTimeFormatter;
    }

    /**
     * Also built per call, because the suffix choice is captured. The value itself is only
     * truncated, so 12.7 shows as "12K" or "12".
     */
    public IAxisValueFormatter getAxisYNumberValueFormatter(boolean isShorthandNumber) {
        IAxisValueFormatter axisYTimeFormatter = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                Float valueFloat = value;
                if (isShorthandNumber) {
                    return valueFloat.intValue() + "K";
                } else {
                    return valueFloat.intValue() + "";
                }
            }
        };
        return axisYTimeFormatter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with unregister in onDestroy, so a destroyed fragment is not left
        // holding a subscription.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * 将分析的时间转换为规定单位。
     * 分析结果可能是分钟、小时、天、年
     * @param time 待分析的时间(分钟)
     * @return 分析后的结果。
     */
    protected int doAnalysisTimeData(int time) {
        // The limits are ten of each unit: 600 minutes, 14400 minutes and 5256000 minutes. For
        // example, 700 returns 60 (hours), 600 returns 1 because the test is strict, and 20000
        // returns 1440 (days).
        if (time > (COEFFICIENT_YEAR * COEFFICIENT_MAX)) {
            return COEFFICIENT_YEAR;
        } else if (time > (COEFFICIENT_DAY * COEFFICIENT_MAX)) {
            return COEFFICIENT_DAY;
        } else if (time > (COEFFICIENT_HOUR * COEFFICIENT_MAX)) {
            return COEFFICIENT_HOUR;
        }
        return COEFFICIENT_ONESELF;
    }

}
