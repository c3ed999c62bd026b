/*
 * Builds the loading dialog: createDialog applies the style, sets the layout and centres the
 * window, and setMessage then fills in the message text.
 */
package com.valnerio.helpdesk.widget.loading;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.valnerio.helpdesk.R;

/**
 * 居中的加载对话框，内容为 comm_progress_dialog 布局，提示语在 tv_loading_msg 中
 */
public class CommProgressDialog extends Dialog {

    /**
     * Private, so every instance goes through the setup in createDialog.
     */
    private CommProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CommProgressDialog createDialog(Context context) {
        CommProgressDialog dialog = new CommProgressDialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(R.layout.comm_progress_dialog);
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }

    /**
     * Shows the message in the dialog; an empty message keeps the layout's own text.
     */
    public static void setMessage(CommProgressDialog dialog, String message) {
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_loading_msg);
        // A layout without tv_loading_msg is skipped rather than failing.
        if (tvMsg != null && !TextUtils.isEmpty(message)) {
            tvMsg.setText(message);
        }
    }
}
