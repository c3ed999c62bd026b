/*
 * Wraps six wheels (year, month, day, hour, minute, second) found in a given view and turns their
 * selected indices into numbers and formatted strings. One of the init methods must run before any
 * values are read. Each one creates NumericWheelAdapters lazily and reuses them on later calls,
 * sets ranges and labels, shows or hides wheels and selects the starting indices. Wheel indices
 * are offsets: year index 0 is 1950, month and day index 0 are 1, and hour, minute and second
 * indices are the values themselves. A shared scroll listener on the year and month wheels
 * rebuilds the day range when scrolling stops, so the number of days follows the chosen month.
 */
package com.valnerio.helpdesk.utility;

import android.content.Context;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.widget.datetimeview.NumericWheelAdapter;
import com.valnerio.helpdesk.widget.datetimeview.OnWheelScrollListener;
import com.valnerio.helpdesk.widget.datetimeview.WheelView;

public class DateTimePicker {

    private WheelView mWvYear;  // 年指示器
    private WheelView mWvMonth, mWvDay, mWvHour, mWvMinute, mWvSecond;
    private NumericWheelAdapter nwAdapterYear, nwAdapterMonth,
            nwAdapterDay, nwAdapterHour, nwAdapterMinute, nwAdapterSecond;

    /**
     * Set true by initDatePicker, or by initPicker when all three date wheels are hidden; nothing
     * here sets it back to false. It decides which format getDateTime uses.
     */
    private boolean mIsDate = false; // 日期或时间确定标志

    /**
     * 构造函数获取Time各个指示器
     */
    public DateTimePicker(View view) {
        mWvYear = view.findViewById(R.id.year);
        mWvMonth = view.findViewById(R.id.month);
        mWvDay = view.findViewById(R.id.day);

        mWvHour = view.findViewById(R.id.hour);
        mWvMinute = view.findViewById(R.id.min);
        mWvSecond = view.findViewById(R.id.sec);
    }

    /**
     * 判断是日期还是日期和时间
     */
    public boolean IsDate() {
        return mIsDate;
    }

    /**
     * 获得日期时间字符串
     */
    public String getDateTime() {
        // Example: year index 73, month index 0 and day index 4 give "2023/01/05" in date mode;
        // otherwise " HH:mm" from the hour and minute wheels is appended. Seconds are never
        // included in this string.
        if (mIsDate)
            return String.format("%1$d/%2$02d/%3$02d", getYear(), getMonth(),
                    getDay());
        else
            return String.format("%1$d/%2$02d/%3$02d %4$02d:%5$02d", getYear(),
                    getMonth(), getDay(), getHour(), getMinute());
    }

    /**
     * 获得时间字符串
     */
    public String getTime() {
        // Uses dashes and always includes seconds, whatever mIsDate is.
        return String.format("%1$d-%2$02d-%3$02d %4$02d:%5$02d:%6$02d", getYear(),
                getMonth(), getDay(), getHour(), getMinute(), getSecond());
    }

    // 获得选中的年月日时分秒
    public int getYear() {
        // The 1950 offset must match the start passed to setValue in the init methods and the one
        // used in scrollListener; changing one means changing all of them.
        return mWvYear.getCurrentItem() + 1950;
    }

    public int getMonth() {
        // Index 0..11 maps to month 1..12.
        return mWvMonth.getCurrentItem() + 1;
    }

    public int getDay() {
        return mWvDay.getCurrentItem() + 1;
    }

    /**
     * The hour range starts at 0, so the index is the hour itself; the same holds for minutes and
     * seconds.
     */
    public int getHour() {
        return mWvHour.getCurrentItem();
    }

    public int getMinute() {
        return mWvMinute.getCurrentItem();
    }

    public int getSecond() {
        return mWvSecond.getCurrentItem();
    }

    // 初始化指示器设置无秒
    public void initTimeWithOutSecPicker(Context context, int hour, int minute) {

        // Configures only the hour and minute wheels; it hides no other wheel and leaves mIsDate
        // unchanged. The hour and minute arguments are used directly as indices.
        if (nwAdapterHour == null)
            nwAdapterHour = new NumericWheelAdapter(context);

        if (nwAdapterMinute == null)
            nwAdapterMinute = new NumericWheelAdapter(context);
        // 时分显示
        mWvHour.setVisibility(View.VISIBLE);
        mWvMinute.setVisibility(View.VISIBLE);

        nwAdapterHour.setData(0, 23, "%02d");
        nwAdapterHour.setLabel("时");
        mWvHour.setViewAdapter(nwAdapterHour);
        mWvHour.setCurrentItem(hour);
        nwAdapterMinute.setData(0, 59, "%02d");
        nwAdapterMinute.setLabel("分");
        mWvMinute.setViewAdapter(nwAdapterMinute);
        mWvMinute.setCurrentItem(minute);
    }

    // 初始化指示器设置时分秒
    public void initDateTimePicker(Context context, int hour, int minute, int second) {

        // Configures hour, minute and second only; the date wheels keep whatever state they had,
        // and mIsDate is unchanged.
        if (nwAdapterHour == null)
            nwAdapterHour = new NumericWheelAdapter(context);

        if (nwAdapterMinute == null)
            nwAdapterMinute = new NumericWheelAdapter(context);

        if (nwAdapterSecond == null)
            nwAdapterSecond = new NumericWheelAdapter(context);
        // 时分秒显示
        mWvHour.setVisibility(View.VISIBLE);
        mWvMinute.setVisibility(View.VISIBLE);
        mWvSecond.setVisibility(View.VISIBLE);

        nwAdapterHour.setData(0, 23, "%02d");
        nwAdapterHour.setLabel("时");
        mWvHour.setViewAdapter(nwAdapterHour);
        mWvHour.setCurrentItem(hour);
        nwAdapterMinute.setData(0, 59, "%02d");
        nwAdapterMinute.setLabel("分");
        mWvMinute.setViewAdapter(nwAdapterMinute);
        mWvMinute.setCurrentItem(minute);
        nwAdapterSecond.setData(0, 59, "%02d");
        nwAdapterSecond.setLabel("秒");
        mWvSecond.setViewAdapter(nwAdapterSecond);
        mWvSecond.setCurrentItem(second);
    }

    /**
     * Null checks cover wheels that are absent from the layout passed in; the init methods do no
     * such check.
     */
    public void setEnabled(boolean enable) {
        if (mWvYear != null) {
            mWvYear.setEnabled(enable);
        }
        if (mWvMonth != null) {
            mWvMonth.setEnabled(enable);
        }
        if (mWvDay != null) {
            mWvDay.setEnabled(enable);
        }
        if (mWvHour != null) {
            mWvHour.setEnabled(enable);
        }
        if (mWvMinute != null) {
            mWvMinute.setEnabled(enable);
        }
        if (mWvSecond != null) {
            mWvSecond.setEnabled(enable);
        }
    }

    // 初始化指示器设置日期
    public void initDatePicker(Context context, int year, int month, int day) {

        if (nwAdapterYear == null)
            nwAdapterYear = new NumericWheelAdapter(context);

        if (nwAdapterMonth == null)
            nwAdapterMonth = new NumericWheelAdapter(context);

        if (nwAdapterDay == null)
            nwAdapterDay = new NumericWheelAdapter(context);
        // 年月日显示
        mWvYear.setVisibility(View.VISIBLE);
        mWvMonth.setVisibility(View.VISIBLE);
        mWvDay.setVisibility(View.VISIBLE);

        // A zero year, month or day hides that wheel instead of setting it up. Otherwise the index
        // is year minus 1950; for example, 2020 selects index 70.
        if (0 != year) {
            nwAdapterYear.setValue(1950, 2050);
            nwAdapterYear.setLabel("年");
            mWvYear.setViewAdapter(nwAdapterYear);
            mWvYear.addScrollingListener(scrollListener);
            mWvYear.setCurrentItem(year - 1950);
        } else {
            mWvYear.setVisibility(View.GONE);
        }

        if (0 != month) {
            nwAdapterMonth.setData(1, 12, "%02d");
            nwAdapterMonth.setLabel("月");
            mWvMonth.setViewAdapter(nwAdapterMonth);
            mWvMonth.addScrollingListener(scrollListener);
            mWvMonth.setCurrentItem(month - 1);
        } else {
            mWvMonth.setVisibility(View.GONE);
        }

        if (0 != day) {
            // initDay resets the day selection to index 0, so setCurrentItem must come after it. A
            // month of 0 falls through to a 30-day range in getDay.
            initDay(year, month);
            mWvDay.setCurrentItem(day - 1);
        } else {
            mWvDay.setVisibility(View.GONE);
        }

        // Date mode is forced here even when some date wheels were hidden by zero arguments.
        mIsDate = true; // 日期确定
        // 隐藏时分秒
        mWvHour.setVisibility(View.GONE);
        mWvMinute.setVisibility(View.GONE);
        mWvSecond.setVisibility(View.GONE);

    }

    // 初始化指示器设置全日期
    public void initPicker(Context context, int year, int month, int day, int hour,
                           int minute, int second) {

        if (nwAdapterYear == null)
            nwAdapterYear = new NumericWheelAdapter(context);

        if (nwAdapterMonth == null)
            nwAdapterMonth = new NumericWheelAdapter(context);

        if (nwAdapterDay == null)
            nwAdapterDay = new NumericWheelAdapter(context);

        if (nwAdapterHour == null)
            nwAdapterHour = new NumericWheelAdapter(context);

        if (nwAdapterMinute == null)
            nwAdapterMinute = new NumericWheelAdapter(context);

        if (nwAdapterSecond == null)
            nwAdapterSecond = new NumericWheelAdapter(context);

        // 年月日时分秒显示
        mWvYear.setVisibility(View.VISIBLE);
        mWvMonth.setVisibility(View.VISIBLE);
        mWvDay.setVisibility(View.VISIBLE);

        mWvHour.setVisibility(View.VISIBLE);
        mWvMinute.setVisibility(View.VISIBLE);
        mWvSecond.setVisibility(View.VISIBLE);

        if (0 != year) {

            nwAdapterYear.setValue(1950, 2050);
            nwAdapterYear.setLabel("年");
            mWvYear.setViewAdapter(nwAdapterYear);
            mWvYear.addScrollingListener(scrollListener);
            mWvYear.setCurrentItem(year - 1950);
        } else {
            mWvYear.setVisibility(View.GONE);
        }

        if (0 != month) {
            nwAdapterMonth.setData(1, 12, "%02d");
            nwAdapterMonth.setLabel("月");
            mWvMonth.setViewAdapter(nwAdapterMonth);
            mWvMonth.addScrollingListener(scrollListener);
            mWvMonth.setCurrentItem(month - 1);
        } else {
            mWvMonth.setVisibility(View.GONE);
        }

        if (0 != day) {
            initDay(year, month);
            mWvDay.setCurrentItem(day - 1);
        } else {
            mWvDay.setVisibility(View.GONE);
        }

        // The time wheels are always configured here, whatever the date arguments were.
        nwAdapterHour.setData(0, 23, "%02d");
        nwAdapterHour.setLabel("时");
        mWvHour.setViewAdapter(nwAdapterHour);
        mWvHour.setCurrentItem(hour);
        mWvHour.setVisibility(View.VISIBLE);

        nwAdapterMinute.setData(0, 59, "%02d");
        nwAdapterMinute.setLabel("分");
        mWvMinute.setViewAdapter(nwAdapterMinute);
        mWvMinute.setCurrentItem(minute);
        mWvMinute.setVisibility(View.VISIBLE);

        nwAdapterSecond.setData(0, 59, "%02d");
        nwAdapterSecond.setLabel("秒");
        mWvSecond.setViewAdapter(nwAdapterSecond);
        mWvSecond.setCurrentItem(second);
        // mIsDate becomes true only when every date wheel was hidden by zero arguments; otherwise
        // it keeps its earlier value.
        if (mWvYear.getVisibility() == View.GONE
                && mWvMonth.getVisibility() == View.GONE
                && mWvDay.getVisibility() == View.GONE)
            mIsDate = true;

    }

    /**
     * Rebuilds the day range as 1..n for the given year and month and moves the selection to the
     * first day. Because the scroll listener calls this too, a user's day choice returns to 1
     * whenever year or month scrolling stops.
     */
    private void initDay(int arg1, int arg2) {
        nwAdapterDay.setData(1, getDay(arg1, arg2), "%02d");
        nwAdapterDay.setLabel("日");
        mWvDay.setViewAdapter(nwAdapterDay);
        mWvDay.setCurrentItem(0);
    }

    /**
     * Returns 31 for months 1, 3, 5, 7, 8, 10 and 12. For month 2 it returns 29 when the year
     * divides by 4 and 28 otherwise, and 30 for every other value, including 0. Example: year
     * 2024, month 2 gives 2024 % 4 == 0, so 29.
     */
    private int getDay(int year, int month) {
        int day = 30;
        boolean flag = false;
        switch (year % 4) {
            case 0:
                flag = true;
                break;
            default:
                flag = false;
                break;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                day = flag ? 29 : 28;
                break;
            default:
                day = 30;
                break;
        }
        return day;
    }

    // 添加监听事件
    private OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // Reads both wheels even if only one was scrolled, applying the same 1950 and 1
            // offsets as getYear and getMonth.
            int n_year = mWvYear.getCurrentItem() + 1950;// 先获得年份
            int n_month = mWvMonth.getCurrentItem() + 1;// 月
            initDay(n_year, n_month);// 初始化日
        }
    };
}
