/*
 * Confirmation dialog for dialing a number: setPhone writes the number into a text view, Confirm
 * starts an ACTION_CALL intent for "tel:" plus that trimmed text, and Cancel just dismisses. The
 * call only starts if the permission check on the application's last tracked activity passes.
 * Otherwise a toast is shown and the dialog stays open.
 */
package com.valnerio.helpdesk.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiHelpDeskApplication;
import com.valnerio.helpdesk.utility.PermissionUtils;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.Utils;

/**
 * 拨打电话提示Dialog
 */

public class CallDialog extends AlertDialog {
    private TextView tvConfirm;
    private TextView tvCancel;
    private TextView tvPhone;

    public CallDialog(Context context) {
        super(context);
        new AlertDialog.Builder(context).create();
        initView(context);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.dialog_phone_call, null);
        setView(view);
        getWindow().setBackgroundDrawableResource(R.drawable.shape_clearedittext_bk);
        // 使用WindowManager设置Dialog的宽度
        android.view.WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The window width is made 80 less than what Utils.getDisplayWidth reports, so 1080 gives
        // 1000.
        layoutParams.width = Utils.getDisplayWidth(getContext()) - 80;
        getWindow().setAttributes(layoutParams);

        tvPhone = view.findViewById(R.id.tv_phone_call_num);
        tvCancel = view.findViewById(R.id.tv_phone_cancel);
        tvConfirm = view.findViewById(R.id.tv_phone_confirm);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkCallPermission()) {
                    // The number is read from the text view at click time, so the value from the
                    // latest setPhone call is dialed.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tvPhone.getText().toString().trim()));
                    getContext().startActivity(intent);
                    // The dialog is dismissed only after the intent starts. When the check fails,
                    // control takes the toast branch and the dialog remains.
                    dismiss();
                } else ToastUtils.showToast("获取拨打电话权限失败！");

            }
        });
    }

    private boolean checkCallPermission() {
        // Permission is checked against the application's last activity, not this dialog's own
        // context.
        return PermissionUtils.checkCallPermission(EweiHelpDeskApplication.getLastActivity());
    }

    /**
     * Returns this so calls can chain, e.g. new CallDialog(ctx).setPhone(num).show().
     */
    public CallDialog setPhone(String phone) {
        tvPhone.setText(phone);
        return this;
    }
}
