/*
 * A screen for picking the date range of a report, offered as presets (today, yesterday, last 7 or
 * 30 days, this week, month or quarter) or as a custom range from a date-to-date dialog. The
 * activity reads an incoming type code and optional "yyyy-MM-dd" start and end strings, checks the
 * matching radio button and computes the range. Radio changes then recompute the shared
 * startTimeDate, endTimeDate and type fields, and setTimeStr mirrors those fields into the two
 * text views. Pressing the confirm button returns the type and both Date values to the caller;
 * lifecycle overrides only report events to the tracing instrumentation.
 */
package com.valnerio.helpdesk.report;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.CustomField;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.widget.customfielddialog.AbstractCustomFieldDialog;
import com.valnerio.helpdesk.widget.customfielddialog.ReportDateToDateDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.Calendar;
import java.util.Date;

@NBSInstrumented
public class ReportFilterTimeActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    public NBSTraceUnit _nbs_trace;
    private RadioGroup mRgFilterTime;
    private RadioButton mRbToday, mRbYesterday, mRbSeven, mRbThirty, mRbWeek, mRbMonth, mRbQuarterly, mRbCustomize;
    private TextView mTvStartTime, mTvEndTime;

    /**
     * The type code is the only record of which preset is active; setChecked maps it back to a
     * radio button, and it is returned to the caller unchanged.
     */
    private int type = 0;//1今天，2昨天，3近7天，4近30天，5本月，6本季度，7自定义天数,8本周
    /**
     * Captured once when the activity is created, so every relative preset (today, yesterday, 7
     * and 30 days) counts from that moment and not from the time of confirming.
     */
    private Date nowDate = Calendar.getInstance().getTime();
    private Date startTimeDate, endTimeDate;//开始时间和结束时间


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_filter_time);
        initControl();
        initData();
        // The listener is attached only after initData has checked the initial radio, so restoring
        // the caller's choice neither opens the custom dialog nor recomputes the range.
        mRgFilterTime.setOnCheckedChangeListener(this);
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        this.initTitle("选择时间段","finish");
        this.setFinishClick("确定",this);

        mRgFilterTime = (RadioGroup)findViewById(R.id.rg_report_filter);
        mRbToday = (RadioButton)findViewById(R.id.rb_report_filter_today);
        mRbYesterday = (RadioButton)findViewById(R.id.rb_report_filter_yesterday);
        mRbSeven = (RadioButton)findViewById(R.id.rb_report_filter_seven);
        mRbThirty = (RadioButton)findViewById(R.id.rb_report_filter_thirty);
        mRbWeek = (RadioButton)findViewById(R.id.rb_report_filter_week);
        mRbMonth = (RadioButton)findViewById(R.id.rb_report_filter_month);
        mRbQuarterly = (RadioButton)findViewById(R.id.rb_report_filter_quarterly);
        mRbCustomize = (RadioButton)findViewById(R.id.rb_report_filter_customize);
        mTvStartTime = (TextView)findViewById(R.id.tv_report_filter_start);
        mTvEndTime = (TextView)findViewById(R.id.tv_report_filter_end);
        mTvStartTime.setOnClickListener(this);
        mTvEndTime.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_common_finish:
                // The caller's own intent is reused as the result, so the "start" and "end" keys,
                // which arrived as strings, go back as Date extras.
                getIntent().putExtra("time_type",type);
                getIntent().putExtra("start",startTimeDate);
                getIntent().putExtra("end",endTimeDate);
                setResult(RESULT_OK,getIntent());
                finish();
                break;
            case R.id.tv_report_filter_start:
            case R.id.tv_report_filter_end:
                //是自定义的，可以点击修改开始结束时间
                if (mRbCustomize.isChecked()) {
                    // The text views are only editable in custom mode; for presets a tap is
                    // ignored.
                    showTimePicke();
                }
                break;
            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.rb_report_filter_today://今天
                type = 1;
                setTodayData();
                break;
            case R.id.rb_report_filter_yesterday://昨天
                type = 2;
                setYesterdayData();
                break;
            case R.id.rb_report_filter_seven://近7天
                type = 3;
                setSevenData();
                break;
            case R.id.rb_report_filter_thirty://近30天
                type = 4;
                setThirtyData();
                break;
            case R.id.rb_report_filter_week://本周
                type = 8;
                setWeekyData();
                break;
            case R.id.rb_report_filter_month://当月
                type = 5;
                setMonthData();
                break;
            case R.id.rb_report_filter_quarterly://当季
                type = 6;
                setQuarterly();
                break;
            case R.id.rb_report_filter_customize://自定义时间段
                // Type is deliberately not changed here; it becomes 7 only when the dialog returns
                // a valid range, otherwise dismissing the dialog restores the previous preset.
                showTimePicke();

                break;
            default:
                break;
        }
        setTimeStr();
    }

    //初始化数据，包括设置radio的check，
    private void initData() {
        String  s = getIntent().getStringExtra("start");
        String  e = getIntent().getStringExtra("end");
        if(!TextUtils.isEmpty(e)) {
            // Incoming dates are expected as "yyyy-MM-dd", the same format setTimeStr displays.
            endTimeDate = DateUtils.stringtoDate(e,"yyyy-MM-dd");
        } else {
            endTimeDate = nowDate;
        }

        if(!TextUtils.isEmpty(s)) {
            startTimeDate = DateUtils.stringtoDate(s,"yyyy-MM-dd");
        } else {
            // Without a start, the fallback is a week before the end date; this and the incoming
            // dates survive only when the type is 7, because the other types are recomputed in
            // setChecked.
            startTimeDate = DateUtils.nextDay(endTimeDate,-7);
        }

        // Falls back to 3 (last 7 days) when the caller passes no type.
        type =  getIntent().getIntExtra("time_type",3);
        setChecked();
    }
    /**
     * Re-checks the radio for the current type and clears the rest. It is also called after the
     * custom dialog closes or rejects its input, and then a real change in the checked button also
     * fires onCheckedChanged, which recomputes the same range again. Unknown codes behave like 3.
     */
    private void setChecked() {
        switch (type) {
            case 1:
                mRbToday.setChecked(true);
                mRbYesterday.setChecked(false);
                mRbSeven.setChecked(false);
                mRbWeek.setChecked(false);
                mRbThirty.setChecked(false);
                mRbMonth.setChecked(false);
                mRbQuarterly.setChecked(false);
                mRbCustomize.setChecked(false);
                setTodayData();
                break;
            case 2:
                mRbYesterday.setChecked(true);
                mRbToday.setChecked(false);
                mRbSeven.setChecked(false);
                mRbWeek.setChecked(false);
                mRbThirty.setChecked(false);
                mRbMonth.setChecked(false);
                mRbQuarterly.setChecked(false);
                mRbCustomize.setChecked(false);
                setYesterdayData();
                break;
            case 3:
                mRbSeven.setChecked(true);
                mRbToday.setChecked(false);
                mRbYesterday.setChecked(false);
                mRbThirty.setChecked(false);
                mRbWeek.setChecked(false);
                mRbMonth.setChecked(false);
                mRbQuarterly.setChecked(false);
                mRbCustomize.setChecked(false);
                setSevenData();
                break;
            case 4:
                mRbThirty.setChecked(true);
                mRbToday.setChecked(false);
                mRbYesterday.setChecked(false);
                mRbSeven.setChecked(false);
                mRbWeek.setChecked(false);
                mRbMonth.setChecked(false);
                mRbQuarterly.setChecked(false);
                mRbCustomize.setChecked(false);
                setThirtyData();
                break;
            case 5:
                mRbMonth.setChecked(true);
                mRbToday.setChecked(false);
                mRbYesterday.setChecked(false);
                mRbSeven.setChecked(false);
                mRbWeek.setChecked(false);
                mRbThirty.setChecked(false);
                mRbQuarterly.setChecked(false);
                mRbCustomize.setChecked(false);
                setMonthData();
                break;
            case 6:
                mRbQuarterly.setChecked(true);
                mRbToday.setChecked(false);
                mRbYesterday.setChecked(false);
                mRbSeven.setChecked(false);
                mRbWeek.setChecked(false);
                mRbThirty.setChecked(false);
                mRbMonth.setChecked(false);
                mRbCustomize.setChecked(false);
                setQuarterly();
                break;
            case 7:
                // No range is computed for the custom case: the dates already in the fields stay
                // as they are.
                mRbCustomize.setChecked(true);
                mRbToday.setChecked(false);
                mRbYesterday.setChecked(false);
                mRbSeven.setChecked(false);
                mRbWeek.setChecked(false);
                mRbThirty.setChecked(false);
                mRbMonth.setChecked(false);
                mRbQuarterly.setChecked(false);
                break;
            case 8:
                mRbMonth.setChecked(false);
                mRbToday.setChecked(false);
                mRbYesterday.setChecked(false);
                mRbSeven.setChecked(false);
                mRbWeek.setChecked(true);
                mRbThirty.setChecked(false);
                mRbQuarterly.setChecked(false);
                mRbCustomize.setChecked(false);
                setWeekyData();
                break;
            default:
                mRbSeven.setChecked(true);
                mRbToday.setChecked(false);
                mRbYesterday.setChecked(false);
                mRbThirty.setChecked(false);
                mRbWeek.setChecked(false);
                mRbMonth.setChecked(false);
                mRbQuarterly.setChecked(false);
                mRbCustomize.setChecked(false);
                setSevenData();
                break;
        }
        setTimeStr();
    }

    /**
     * Null fields leave the text view showing its previous text.
     */
    private void setTimeStr() {
        if (startTimeDate!=null){
            mTvStartTime.setText(DateUtils.dateToString(startTimeDate,"yyyy-MM-dd"));
        }
        if (endTimeDate!=null){
            mTvEndTime.setText(DateUtils.dateToString(endTimeDate,"yyyy-MM-dd"));
        }
    }

    //当天
    private void setTodayData() {
        // Start and end share the same Date object, which is harmless because these methods only
        // ever replace the fields, never mutate the dates.
        startTimeDate = nowDate;
        endTimeDate = nowDate;

    }

    //昨天
    private void setYesterdayData() {
        startTimeDate = DateUtils.nextDay(nowDate,-1);
        endTimeDate = startTimeDate;

    }

    //近7天
    private void setSevenData() {
        endTimeDate = nowDate;
        // Minus 6, not 7, because both ends count: with today as the end, 6 days back gives a
        // 7-day range. The 30-day preset uses minus 29 likewise.
        startTimeDate = DateUtils.nextDay(endTimeDate,-6);
    }

    //近30天
    private void setThirtyData() {
        endTimeDate = nowDate;
        startTimeDate = DateUtils.nextDay(endTimeDate,-29);
    }

    //本周
    private void setWeekyData() {
        Calendar cal = Calendar.getInstance();
        // Calendar numbers Sunday as 1 through Saturday as 7; the remap makes Monday 1 and Sunday
        // 7. Example: Wednesday gives 4, remapped to 3, so the start is nowDate minus 2 days, the
        // Monday. On a Sunday, 1 becomes 7 and the start is 6 days back.
        int day=cal.get(Calendar.DAY_OF_WEEK);
        if (day==1){
            day = 7;
        } else {
            day = day -1;
        }
        //本周星期一
        startTimeDate = DateUtils.nextDay(nowDate,-(day-1));
        endTimeDate = nowDate;
    }

    //当月
    private void setMonthData() {
        Calendar cal = Calendar.getInstance();
        // The start keeps the current clock time, since only the day of month is reset; only the
        // date part is shown or compared in this screen.
        cal.set(Calendar.DAY_OF_MONTH,1);
        startTimeDate = cal.getTime();
        endTimeDate = nowDate;

    }

    //查询当季
    private void setQuarterly() {
        // The switch treats this month as 1 to 12, while Calendar.MONTH is zero-based, so each
        // case sets the first month of its quarter as 0, 3, 6 or 9. Example: May (5) sets MONTH to
        // 3, April.
        int month = DateUtils.getToMonth();
        Calendar cal = Calendar.getInstance();
        // Fixing the day to 1 keeps a day such as the 31st from rolling over into the next month
        // once the month field is changed.
        cal.set(Calendar.DAY_OF_MONTH,1);
        switch (month) {
            case 1:
            case 2:
            case 3:
                cal.set(Calendar.MONTH,0);
                break;
            case 4:
            case 5:
            case 6:
                cal.set(Calendar.MONTH,3);
                break;
            case 7:
            case 8:
            case 9:
                cal.set(Calendar.MONTH,6);
                break;
            case 10:
            case 11:
            case 12:
                cal.set(Calendar.MONTH,9);
                break;
        }
        startTimeDate = cal.getTime();
        endTimeDate = nowDate;
    }

    private ReportDateToDateDialog dialogManage;
    private CustomField mCfData;//自定义模型

    /**
     * Builds the dialog and its listeners once, then on every call reloads it with the current
     * range so it opens on the dates already shown.
     */
    private void showTimePicke() {
        if (dialogManage==null) {
            dialogManage = new ReportDateToDateDialog(this);
            dialogManage.setOnlyShow(false);
            dialogManage.setReturnListener(new AbstractCustomFieldDialog.ReturnListener() {
                @Override
                public void returnResult(String result) {
                    if (!TextUtils.isEmpty(result)){
                        // The dialog value has the form "yyyy/MM/dd-yyyy/MM/dd"; slashes inside
                        // the dates leave the dash as the only separator, so index 0 is the start
                        // and 1 the end.
                        String[] time = result.split("-");
                        // Three checks run in order: the end against today, the start against a
                        // fixed earliest date, then the start against the end. The first failure
                        // shows its message and restores the previous preset, leaving the range
                        // fields untouched.
                        if (!DateUtils.compareDate(time[1], DateUtils.dateToString(nowDate,"yyyy/MM/dd"))) {
                            showToast("结束日期不能超过今天");
                            setChecked();
                            return;
                        }
                        if (DateUtils.compareDate(time[0], "2017/8/1")) {
                            showToast("开始日期不能小于2017/8/1");
                            setChecked();
                            return;
                        }
                        if (!DateUtils.compareDate(time[0], time[1])) {
                            showToast("开始时间不能超过结束日期");
                            setChecked();
                            return;
                        }

                        // Only a range that passes all checks switches the type to custom and
                        // replaces both fields.
                        type = 7;
                        startTimeDate = DateUtils.stringtoDate(time[0],"yyyy/MM/dd");
                        endTimeDate = DateUtils.stringtoDate(time[1],"yyyy/MM/dd");
                        setTimeStr();
                    }
                }
            });
            // Dismissing always re-syncs the radio buttons with type, so cancelling a custom pick
            // puts the check back on the preset that was active before.
            dialogManage.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setChecked();
                }
            });
        }
        if (mCfData==null) {
            mCfData = new CustomField();
            // The type string selects the date-to-date form of the shared custom-field model that
            // the dialog renders.
            mCfData.type = "date_to_date";
        }
        // When either date is missing, the value from the previous opening is kept.
        if (startTimeDate!=null && endTimeDate!=null) {
            mCfData.value = DateUtils.dateToString(startTimeDate,"yyyy/MM/dd") + "-" + DateUtils.dateToString(endTimeDate,"yyyy/MM/dd");
        }
        dialogManage.updateData(mCfData);
        dialogManage.showDialog();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Each lifecycle override below only notifies the tracing instrumentation around the
        // normal superclass call.
        NBSAppInstrumentation.onPostCreateEvent(getClass().getName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        NBSAppInstrumentation.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
