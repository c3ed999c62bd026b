package com.valnerio.helpdesk.widget.customfielddialog;

import android.text.TextUtils;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.CustomField;
import com.valnerio.helpdesk.utility.DateTimePicker;
import com.valnerio.helpdesk.utility.DateUtils;

import java.util.Date;

public class DateDialog extends AbstractCustomFieldDialog {
    public static final String TAG = "DateDialog";
    private DateTimePicker dtp;

    public DateDialog(BaseActivity context) {
        super(context);
    }

    private void initDialog() {
        int year = DateUtils.getToYear();
        int month = DateUtils.getToMonth();
        int day = DateUtils.getToday();

        if (!TextUtils.isEmpty(customField.value)) {
            Date date = DateUtils.stringtoDate(customField.value, "yyyy/MM/dd HH:mm");
            if (date == null) {
                date = DateUtils.stringtoDate(customField.value, "yyyy/MM/dd");
            }
            if (date != null) {
                year = DateUtils.getYear(date);
                month = DateUtils.getMonth(date);
                day = DateUtils.getDay(date);
            }
        }

        dtp.initDatePicker(getContext(), year, month, day);
    }

    @Override
    public void updateData(CustomField data) {
        if (equalsData(data)) {
            return;
        }

        super.updateData(data);
        initDialog();
    }

    public void setOnlyShow(boolean onlyShow) {
        setCancelConfirm(!onlyShow);
        dtp.setEnabled(!onlyShow);
    }

    @Override
    protected void initViewHolder(View view) {
        dtp = new DateTimePicker(view);
        setConfirmListener(new ConfirmonClickListener() {
            @Override
            public void confirmClick(View v) {
                String str = dtp.getDateTime();
                if (returnListener != null) {
                    returnListener.returnResult(str);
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
