/*
 * Lets the user pick a date-time range for asset fields using two full date-time pickers. The
 * field value is read as a JSON array of two strings, one string for each picker, and anything
 * else sets both pickers to the current time. On confirm the range is checked so that the end is
 * not before the start. A display string "begin - end" then goes to returnListener, and the JSON
 * array of both times goes to valueListener.
 */
package com.valnerio.helpdesk.widget.customfielddialog;

import android.text.TextUtils;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.CustomField;
import com.valnerio.helpdesk.utility.DateTimePicker;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.utility.GsonUtils;
import com.valnerio.helpdesk.utility.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @description:日期区间选择器(资产专用)
 */

public class DateToDateForAssetDialog extends AbstractCustomFieldDialog {
    public static final String TAG = "DateToDateForAssetDialog";
    private DateTimePicker dtpBegin;
    private DateTimePicker dtpEnd;

    public DateToDateForAssetDialog(BaseActivity activity) {
        super(activity);
    }

    /**
     * Defaults, including seconds, come from the current local time. The month is shifted from
     * Calendar's zero-based value.
     */
    private void initDialog() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minuts = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        if (TextUtils.isEmpty(customField.value)) {
            dtpBegin.initPicker(getContext(), year, month, day, hour, minuts
                    ,second);
            dtpEnd.initPicker(getContext(), year, month, day, hour, minuts,second);
            return;
        }
        // The value must parse as a JSON array of exactly two strings. A null result or any other
        // size sends both pickers to the current time.
        List<String> tmp = GsonUtils.parsingToListT(customField.value, String[].class);
        if (tmp != null && tmp.size() == 2) {
            initDatePicker(dtpBegin, tmp.get(0));
            initDatePicker(dtpEnd, tmp.get(1));
        } else {
            dtpBegin.initPicker(getContext(), year, month, day, hour, minuts,second);
            dtpEnd.initPicker(getContext(), year, month, day, hour, minuts,second);
        }
    }

    /**
     * Tries "yyyy-MM-dd HH:mm:ss" first and then the date-only "yyyy-MM-dd". If both fail, this
     * picker keeps the current time set above.
     */
    private void initDatePicker(DateTimePicker datePicker, String time) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minuts = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        if (!TextUtils.isEmpty(time)) {
            Date date = DateUtils.stringtoDate(time, "yyyy-MM-dd HH:mm:ss");
            if (date == null) {
                date = DateUtils.stringtoDate(time, "yyyy-MM-dd");
            }
            if (date != null) {
                year = DateUtils.getYear(date);
                month = DateUtils.getMonth(date);
                day = DateUtils.getDay(date);
                hour = date.getHours();
                minuts = date.getMinutes();
                second = date.getSeconds();
            }
        }
        datePicker.initPicker(getContext(), year, month, day, hour, minuts,second);
    }

    @Override
    public void updateData(CustomField field) {
        if (!equalsData(field)) {
            super.updateData(field);
            initDialog();
        }
    }


    /**
     * @param enable     只能查看或可编辑
     */
    public void setOnlyShow(boolean enable) {
        setCancelConfirm(!enable);
        dtpBegin.setEnabled(!enable);
        dtpEnd.setEnabled(!enable);
    }

    @Override
    protected void initViewHolder(View convertView) {
        View data1 = convertView.findViewById(R.id.tv_cf_data1);
        View data2 = convertView.findViewById(R.id.tv_cf_data2);
        dtpBegin = new DateTimePicker(data1);
        dtpEnd = new DateTimePicker(data2);
        setConfirmListener(new ConfirmonClickListener() {
            @Override
            public void confirmClick(View v) {
                // The display string uses " - " with spaces. initDialog only accepts a JSON array,
                // so the value that loads back correctly is the JSON given to valueListener, not
                // this string.
                String message = dtpBegin.getTime() + " - " + dtpEnd.getTime();
                // The explicit pattern tells compareDate how to read both getTime strings. On
                // failure a toast is shown, the dialog stays open and neither listener is called.
                if (!DateUtils.compareDate(dtpBegin.getTime(), dtpEnd.getTime(), "yyyy-MM-dd HH:mm:ss")) {
                    ToastUtils.showToast("结束时间不能在开始时间之前");
                    return;
                }

                if (returnListener != null) {
                    returnListener.returnResult(message);
                }

                // When both listeners are set, both fire: returnListener first, then
                // valueListener. valueListener gets the same display string plus the two times as
                // a JSON array.
                if (valueListener != null) {
                    List<String> list = new ArrayList<>();
                    list.add(dtpBegin.getTime());
                    list.add(dtpEnd.getTime());
                    valueListener.returnResult(message, GsonUtils.toJson(list));
                }

                dismiss();
            }
        });

    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_ticket_customfield_datetodate;
    }

}
