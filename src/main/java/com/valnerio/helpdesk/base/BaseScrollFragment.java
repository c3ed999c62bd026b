package com.valnerio.helpdesk.base;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.widget.loading.CommProgressDialog;

public abstract class BaseScrollFragment extends Fragment {

    private CommProgressDialog mLoadingDialog;


    public void showToast(String strTips) {
        ToastUtils.showToast(strTips);
    }

    /**
     * 显示等待进度框
     *
     * @param strMessage 指定的提示信息
     */
    public void showLoadingDialog(String strMessage) {
        if (getActivity().isFinishing()) {
            return;
        }

        if (mLoadingDialog == null) {
            mLoadingDialog = CommProgressDialog.createDialog(getActivity());
        }

        if (!TextUtils.isEmpty(strMessage)) {
            CommProgressDialog.setMessage(mLoadingDialog, strMessage);
        }
        mLoadingDialog.show();
        mLoadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 隐藏等待进度框
     */
    public void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
            mLoadingDialog.cancel();
        }
    }


    /**
     * 判断能否上下滚动
     *
     * @param direction the direction to be checked
     * @return {@code true} if it is possible to vertically scroll the content
     * in direction specified by direction, {@code false} otherwise.
     */
    public abstract boolean canScrollVertically(int direction);
}
