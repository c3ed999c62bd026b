package com.valnerio.helpdesk.widget.customfielddialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.ToggleButton;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.CustomField;

public class CheckDialog extends AbstractCustomFieldDialog {
    public static final String TAG = "CheckDialog";
    private ToggleButton tbCheck;

    public CheckDialog(BaseActivity context) {
        super(context);
    }

    private void initDialog() {
        if (!TextUtils.isEmpty(customField.value) && "false".equals(customField.value)) {
            tbCheck.setChecked(false);
        } else {
            tbCheck.setChecked(true);
        }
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
        tbCheck.setEnabled(!onlyShow);
    }

    @Override
    protected void initViewHolder(View view) {
        tbCheck = (ToggleButton) view.findViewById(R.id.tb_cf_check);
        setConfirmListener(new ConfirmonClickListener() {
            @Override
            public void confirmClick(View v) {
                if (returnListener != null) {
                    returnListener.returnResult(tbCheck.isChecked() ? "true" : "false");
                }
                dismiss();
            }
        });
    }


    @Override
    protected int getLayout() {
        return R.layout.dialog_ticket_customfield_check;
    }
}
