/*
 * Lets the user pick a begin date and an end date and returns them as one string joined by "-".
 * When updateData receives a changed field, its value is split on "-" into two parts, and
 * initDatePicker parses each one with a date-time pattern, then a date-only pattern, and falls
 * back to today. Confirm reads both pickers, shows a toast when DateUtils.compareDate returns
 * false, and otherwise reports the joined text to returnListener and closes. initViewHolder
 * creates the pickers, so it must run before updateData or setOnlyShow.
 */
package com.valnerio.helpdesk.widget.customfielddialog;

import android.text.TextUtils;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.CustomField;
import com.valnerio.helpdesk.utility.DateUtils;
import com.valnerio.helpdesk.utility.ReportDateTimePicker;
import com.valnerio.helpdesk.utility.ToastUtils;

import java.util.Date;

/**
 * <p>从哪天到哪天</p>
 */
public class ReportDateToDateDialog extends AbstractCustomFieldDialog {
    public static final String TAG = ReportDateToDateDialog.class.getSimpleName();

    private ReportDateTimePicker dtpBegin;
    private ReportDateTimePicker dtpEnd;

    public ReportDateToDateDialog(BaseActivity activity) {
        super(activity);
    }

    private void initDialog() {

        int year = DateUtils.getToYear();
        int month = DateUtils.getToMonth();
        int day = DateUtils.getToday();

        // An empty value starts both pickers on today's date.
        if (TextUtils.isEmpty(customField.value)) {
            dtpBegin.initPicker(getContext(), year, month, day);
            dtpEnd.initPicker(getContext(), year, month, day);
        } else {

            // The stored text is expected as begin and end joined by "-", as in
            // "yyyy/MM/dd-yyyy/MM/dd"; the parse patterns use "/" inside a date, so "-" only
            // separates the two dates.
            String[] range = customField.value.split("-");

            initDatePicker(dtpBegin, range[0]);
            initDatePicker(dtpEnd, range[1]);
        }

    }

    /**
     * Empty text, or text that matches neither pattern, leaves the picker on today's date.
     */
    private void initDatePicker(ReportDateTimePicker picker, String value) {
        int year = DateUtils.getToYear();
        int month = DateUtils.getToMonth();
        int day = DateUtils.getToday();

        if (!TextUtils.isEmpty(value)) {
            // The longer pattern is tried first so a value that carries a time still yields its
            // date; date-only text is handled by the second pattern.
            Date dt = DateUtils.stringtoDate(value, "yyyy/MM/dd HH:mm");

            if (dt == null) {
                dt = DateUtils.stringtoDate(value, "yyyy/MM/dd");
            }

            if (dt != null) {
                year = DateUtils.getYear(dt);
                month = DateUtils.getMonth(dt);
                day = DateUtils.getDay(dt);
            }
        }
        picker.initPicker(getContext(), year, month, day);
    }

    @Override
    public void updateData(CustomField field) {
        if (equalsData(field)) {
            return;
        }

        super.updateData(field);

        initDialog();
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_ticket_customfield_datetodate;
    }

    /**
     * <br /> Function   : 设置是否可以操作.
     */
    public void setOnlyShow(boolean isOnlyShow) {
        setCancelConfirm(!isOnlyShow);

        // Disabling both pickers keeps the shown range fixed in read-only mode.
        dtpBegin.setEnabled(!isOnlyShow);
        dtpEnd.setEnabled(!isOnlyShow);
    }

    @Override
    protected void initViewHolder(View layout) {
        View vBegin = layout.findViewById(R.id.tv_cf_data1);
        View vEnd = layout.findViewById(R.id.tv_cf_data2);
        dtpBegin = new ReportDateTimePicker(vBegin);
        dtpEnd = new ReportDateTimePicker(vEnd);

        setConfirmListener(new ConfirmonClickListener() {

            @Override
            public void confirmClick(View v) {
                // The result is joined with "-" in the same begin-then-end order that initDialog
                // splits.
                String dateTop = dtpBegin.getDateTime() + "-" + dtpEnd.getDateTime();
                // When compareDate returns false, the toast is shown and the dialog stays open,
                // since dismiss is called only in the else branch.
                if (!DateUtils.compareDate(dtpBegin.getDateTime(), dtpEnd.getDateTime())) {
                    ToastUtils.showToast("结束时间不能在开始时间之前");
                } else {

                    if (null != returnListener) {
                        returnListener.returnResult(dateTop);
                    }
                dismiss();
                }
            }
        });
    }

}
