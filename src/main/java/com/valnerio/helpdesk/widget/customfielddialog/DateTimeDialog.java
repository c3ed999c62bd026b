/*
 * Lets the user pick one date and time for a custom field and returns the picker's time string
 * when the dialog is confirmed. initViewHolder creates the single picker and the confirm handler.
 * updateData then loads the field into it, and setOnlyShow switches between view-only and
 * editable. The picker starts at the field's stored value when that value can be parsed, otherwise
 * at the current time.
 */
package com.valnerio.helpdesk.widget.customfielddialog;

import android.text.TextUtils;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.CustomField;
import com.valnerio.helpdesk.utility.DateTimePicker;
import com.valnerio.helpdesk.utility.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * @description:日期选择器
 */

public class DateTimeDialog extends AbstractCustomFieldDialog {
    public static final String TAG = "DateTimeDialog";
    /**
     * Created in initViewHolder, so that step must run before updateData or setOnlyShow, which
     * both use it.
     */
    private DateTimePicker dtp;

    public DateTimeDialog(BaseActivity activity) {
        super(activity);
    }

    /**
     * Starts from the current local time. Calendar.MONTH is zero-based, so March reads 2 and
     * becomes 3 here.
     */
    private void initDialog() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minuts = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // Three patterns are tried in order, and the first non-null parse wins. If the value is
        // empty or no pattern matches, the current time set above is kept.
        if (!TextUtils.isEmpty(customField.value)) {
            Date date = DateUtils.stringtoDate(customField.value, "yyyy年MM月dd日 HH:mm:ss");
            if (date == null) {
                date = DateUtils.stringtoDate(customField.value, "yyyy-MM-dd HH:mm:ss");
            }
            if (date == null) {
                date = DateUtils.stringtoDate(customField.value, "yyyy/MM/dd HH:mm:ss");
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
        dtp.initPicker(getContext(), year, month, day, hour, minuts, second);
    }


    @Override
    public void updateData(CustomField field) {
        // The picker is only reset when equalsData reports a different field. Reopening the same
        // field leaves the picker as it was.
        if (!equalsData(field)) {
            super.updateData(field);
            initDialog();
        }
    }

    /**
     * @param enable 只显示不能进行编辑
     */
    public void setOnlyShow(boolean enable) {
        setCancelConfirm(!enable);
        dtp.setEnabled(!enable);
    }

    @Override
    protected void initViewHolder(View convertView) {
        dtp = new DateTimePicker(convertView);
        setConfirmListener(new ConfirmonClickListener() {
            @Override
            public void confirmClick(View v) {
                // Only returnListener receives the result. The dialog is dismissed even when no
                // listener is set.
                String message = dtp.getTime();
                if (returnListener != null) {
                    returnListener.returnResult(message);
                }
                dismiss();
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_ticket_customfield_datetime;
    }

}
