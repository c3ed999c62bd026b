package com.valnerio.helpdesk.widget.customfielddialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.CustomField;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.Utils;

public abstract class AbstractCustomFieldDialog extends AlertDialog  {
    protected CustomField customField;
    protected ReturnListener returnListener;
    protected ReturnValueListener valueListener;
    private TextView tvTitle;
    private TextView tvConfirm;
    private TextView tvCancel;
    private LinearLayout llconnet;
    private boolean onlyShow;
    protected abstract int getLayout();
    protected abstract void initViewHolder(View view);
    public interface ReturnListener {
        public void returnResult(String info);
    }
    public interface ReturnValueListener{
        public void returnResult(String dataInfo, String valueInfo);
    }
    public interface ConfirmonClickListener {
        public void confirmClick(View v);
    }
    public AbstractCustomFieldDialog(BaseActivity context) {
        super(context);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.create();
        initView(context);
    }
    @Override
    public void show() {
        if (customField == null) {
            return;
        }
        super.show();
    }
    protected void updateData(CustomField data) {
        if (data == null) {
            return;
        }
        this.customField = data;
        setTitle(customField.title);
    }

    @SuppressLint("InflateParams")
    private void initView(BaseActivity context) {
        View view = context.getLayoutInflater().inflate(R.layout.dialog_ticket_customfield_base, null);
        tvTitle = (TextView) view.findViewById(R.id.tv_cf_title);
        llconnet = (LinearLayout) view.findViewById(R.id.ll_cf_connet);
        tvCancel = (TextView) view.findViewById(R.id.tv_cf_cancel);
        tvConfirm = (TextView) view.findViewById(R.id.tv_cf_confirm);
        View toview = context.getLayoutInflater().inflate(getLayout(), null);
        llconnet.addView(toview, new LinearLayout.LayoutParams(-1, -1));
        setView(view);
        WindowManager.LayoutParams p = null;
        setParams(context, p);

        //隐藏键盘并关闭
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(llconnet.getWindowToken(), 0); //隐藏键盘
                dismiss();
            }
        });
        initViewHolder(view);
    }

    protected void setConfirmListener(final ConfirmonClickListener confirmListener){
        if (confirmListener != null){
            tvConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(llconnet.getWindowToken(), 0); //隐藏键盘
                    confirmListener.confirmClick(v);
                }
            });
        }
    }
    protected void setCancelConfirm(boolean onlyShow) {
        this.onlyShow = !onlyShow;
        if (onlyShow){
            tvCancel.setText("");
            tvConfirm.setVisibility(View.VISIBLE);
        } else {
            tvConfirm.setVisibility(View.GONE);
            tvCancel.setText("");
        }
    }

    protected void setTitle(String title) {
        tvTitle.setText(title);
    }


    public void setReturnListener(ReturnListener returnListener) {
        this.returnListener = returnListener;
    }

    public void setReturnValueListener(ReturnValueListener valueListener) {
        this.valueListener = valueListener;
    }

    protected void validationResult(String info) {
        if (!TextUtils.isEmpty(info) && !Utils.isValidity(info, customField.regexpForValidation)) {
            ToastUtils.showToast("");
        } else {
            if (returnListener != null) {
                returnListener.returnResult(info);
            }
            dismiss();
        }
    }

    protected boolean equalsData(CustomField dataInfo) {
        if (customField == null || dataInfo == null) {
            return false;
        }
        if (!String.valueOf(customField.id).equals(String.valueOf(dataInfo.id))) {
            return false;
        }
        if (TextUtils.isEmpty(customField.value) && TextUtils.isEmpty(dataInfo.value)) {
            return true;
        }
        return !TextUtils.isEmpty(customField.value) && customField.value.equals(dataInfo.value);
    }

    public void showDialog() {
        if (isShowing()) {
            return;
        }
        if (customField == null) {
            return;
        }
        if (onlyShow && TextUtils.isEmpty(customField.value)) {
            return;
        }
        this.show();
    }

    protected void setParams(BaseActivity context, WindowManager.LayoutParams params) {

        if (params == null){
            params = getWindow().getAttributes();
            params.width = Utils.getDisplayWidth(context) - 80;
        }
        this.setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(R.drawable.shape_clearedittext_bk);  //设置窗口背景
        getWindow().setAttributes(params);
    }
}
