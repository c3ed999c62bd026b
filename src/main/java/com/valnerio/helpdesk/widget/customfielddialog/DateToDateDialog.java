/*
 * Lets the user pick a date range for a custom field using two date-only pickers, and returns both
 * dates joined by "-". The stored value is split on "-" to preset the two pickers, falling back to
 * today for both. On confirm the range is checked so that the end is not before the start. Only a
 * valid range is sent to returnListener, and the dialog is then closed.
 */
package com.valnerio.helpdesk.widget.customfielddialog;

import android.text.TextUtils;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.CustomField;
import com.valnerio.helpdesk.utility.DateTimePicker;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.utility.ToastUtils;

import java.util.Date;

/**
 * @description:日期区间选择器
 */

public class DateToDateDialog extends AbstractCustomFieldDialog {
    public static final String TAG = "DateToDateDialog";
    private DateTimePicker dtpBegin;
    private DateTimePicker dtpEnd;

    public DateToDateDialog(BaseActivity activity) {
        super(activity);
    }

    /**
     * An empty value, or one that does not split into exactly two parts, sets both pickers to
     * today. The value "yyyy/MM/dd-yyyy/MM/dd" splits into two parts. A value written with "-"
     * inside each date would split into more parts and also fall back to today.
     */
    private void initDialog() {
        int year = DateUtils.getToYear();
        int month = DateUtils.getToMonth();
        int day = DateUtils.getToday();
        if (TextUtils.isEmpty(customField.value)) {
            dtpBegin.initDatePicker(getContext(), year, month, day);
            dtpEnd.initDatePicker(getContext(), year, month, day);
            return;
        }
        String[] tmp = customField.value.split("-");
        if (tmp.length == 2) {
            initDatePicker(dtpBegin, tmp[0]);
            initDatePicker(dtpEnd, tmp[1]);
        } else {
            dtpBegin.initDatePicker(getContext(), year, month, day);
            dtpEnd.initDatePicker(getContext(), year, month, day);
        }
    }

    /**
     * Tries "yyyy/MM/dd HH:mm" first and then "yyyy/MM/dd". Only the year, month and day reach the
     * picker, so any time part is dropped. An unparseable part leaves that picker on today.
     */
    private void initDatePicker(DateTimePicker datePicker, String time) {
        int year = DateUtils.getToYear();
        int month = DateUtils.getToMonth();
        int day = DateUtils.getToday();
        if (!TextUtils.isEmpty(time)) {
            Date date = DateUtils.stringtoDate(time, "yyyy/MM/dd HH:mm");
            if (date == null) {
                date = DateUtils.stringtoDate(time, "yyyy/MM/dd");
            }
            if (date != null) {
                year = DateUtils.getYear(date);
                month = DateUtils.getMonth(date);
                day = DateUtils.getDay(date);
            }
        }
        datePicker.initDatePicker(getContext(), year, month, day);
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
        // The two views in the layout hold the begin picker and the end picker.
        View data1 = convertView.findViewById(R.id.tv_cf_data1);
        View data2 = convertView.findViewById(R.id.tv_cf_data2);
        dtpBegin = new DateTimePicker(data1);
        dtpEnd = new DateTimePicker(data2);
        setConfirmListener(new ConfirmonClickListener() {
            @Override
            public void confirmClick(View v) {
                // The joined string uses "-" with no spaces, which matches the split in
                // initDialog, so a confirmed value loads back into the two pickers.
                String message = dtpBegin.getDateTime() + "-" + dtpEnd.getDateTime();
                // When compareDate returns false, a toast is shown and the handler returns early.
                // The dialog stays open and nothing is sent to a listener.
                if (!DateUtils.compareDate(dtpBegin.getDateTime(), dtpEnd.getDateTime())) {
                    ToastUtils.showToast("结束时间不能在开始时间之前");
                    return;
                }

                if (returnListener != null) {
                    returnListener.returnResult(message);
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
