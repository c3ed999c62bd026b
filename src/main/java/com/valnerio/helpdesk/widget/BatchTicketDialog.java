/*
 * Shows a non-cancelable dialog with a donut progress ring while tickets are submitted in a batch.
 * show(maxNum) records the total and resets the message and ring, then updataNowNum is called per
 * ticket to update the text and percentage. show must come first, because mMaxNum is the divisor
 * in updataNowNum. setCancelOnClick wires the cancel text, and dismiss closes the dialog.
 */
package com.valnerio.helpdesk.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.utility.Utils;
import com.github.lzyzsd.circleprogress.DonutProgress;

public class BatchTicketDialog {

    private AlertDialog alertDialog;
    private Activity context;
    private TextView mBtnCancel;
    private TextView mTvDialogMsg;
    private DonutProgress mDProgress;
    private int mMaxNum;

    public BatchTicketDialog(Activity context) {
        this.context = context;
        dialogBuilder();
    }

    private void dialogBuilder() {
        alertDialog = new AlertDialog.Builder(context).create();
        View contentView = context.getLayoutInflater().inflate(R.layout.dialog_batch_ticket, null);
        alertDialog.setView(contentView);
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_clearedittext_bk);
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        // The dialog is the display width less 160 pixels.
        int dialogWidth = Utils.getDisplayWidth(context) - 160;
        layoutParams.width = dialogWidth;
        alertDialog.getWindow().setAttributes(layoutParams);
        // Back presses and outside taps do not close it, so it closes only through dismiss.
        alertDialog.setCancelable(false);
        mBtnCancel = (TextView) contentView.findViewById(R.id.tv_dialog_cancel);
        mTvDialogMsg = (TextView) contentView.findViewById(R.id.tv_dialog_code_msg);

        mDProgress = (DonutProgress) contentView.findViewById(R.id.dp_dialog_donut_progress);
        // A maximum of 100 lets the ring take a percentage directly.
        mDProgress.setMax(100);

    }
    public void updataNowNum(int now) {
        mTvDialogMsg.setText("正在提交第 " + now + " / " + mMaxNum + " 张工单，请耐心等待...");
        // Integer division truncates, e.g. ticket 1 of 3 gives 33. mMaxNum must be positive.
        int progress = (now * 100) / mMaxNum;
        mDProgress.setProgress(progress * 1.0f);
    }

    public void show(int maxNum) {
        mMaxNum = maxNum;
        // The text starts at ticket 1 while the ring starts at 0.
        mTvDialogMsg.setText("正在提交第 1 / " + maxNum + " 张工单，请耐心等待...");
        mDProgress.setProgress(0);
        alertDialog.show();
    }

    public boolean isShow() {
        return null != alertDialog && alertDialog.isShowing();
    }

    public void setCancelOnClick(View.OnClickListener onClickListener) {
        mBtnCancel.setOnClickListener(onClickListener);
    }

    public void dismiss() {
        alertDialog.dismiss();
    }
}
