/*
 * A message dialog whose whole content is one title TextView, plus Confirm and Cancel buttons. It
 * is configured through chained setters that each return this. Cancel dismisses by default, and
 * Confirm has no handler until one of the confirm setters installs it. String titles go through
 * setMaxEcplise, so the text only appears on the next layout pass, cut to a line limit.
 * onlyShowMessage combines hiding Cancel, setting the title and a dismiss-only Confirm, then shows
 * the dialog.
 */
package com.valnerio.helpdesk.widget.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerio.helpdesk.R;

/**
 * 单独使用一个TextView
 * 有些Dialog可能只会使用一个TextView来显示整体内容
 */

public class ComAlertDialog extends AlertDialog {
    private TextView tvCancel;
    private TextView tvConfirm;
    private TextView tvTitle;
    /**
     * Hide and show act on this container rather than on the Cancel text itself.
     */
    private LinearLayout mLLCancel;

    public ComAlertDialog(Context context) {
        super(context);
        new AlertDialog.Builder(context).create();
        initView(context);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.dialog_only_title, null);
        setView(view);
        tvTitle = view.findViewById(R.id.tv_dlg_title);
        tvCancel = view.findViewById(R.id.tv_dlg_cancel);
        tvConfirm = view.findViewById(R.id.tv_dlg_confirm);
        mLLCancel = view.findViewById(R.id.ll_dlg_cancel);
        // Cancel's default is to dismiss. setCancelClick replaces it, so a custom listener must
        // dismiss on its own.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComAlertDialog.this.dismiss();
            }
        });
    }

    public ComAlertDialog setTitleName(String content) {
        // Uses a default limit of two lines.
        return setTitleName(2, content);
    }

    public ComAlertDialog setTitleName(int maxCount, String content) {
        setMaxEcplise(tvTitle, maxCount, content);
        return this;
    }

    public ComAlertDialog setTitleName(int resId) {
        // The resource-id variant sets the text at once, with no line limit.
        tvTitle.setText(resId);
        return this;
    }

    public ComAlertDialog setConfirmText(String text) {
        tvConfirm.setText(text);
        return this;
    }

    public ComAlertDialog setCancelText(String text) {
        tvCancel.setText(text);
        return this;
    }

    public ComAlertDialog hideCancelText() {
        mLLCancel.setVisibility(View.GONE);
        return this;
    }

    public ComAlertDialog showCancelText() {
        mLLCancel.setVisibility(View.VISIBLE);
        return this;
    }

    public ComAlertDialog removeConfirmClick() {
        // With no listener, tapping Confirm does nothing and the dialog stays open.
        tvConfirm.setOnClickListener(null);
        return this;
    }

    public ComAlertDialog setConfirmClick(final View.OnClickListener onClickListener) {
        tvConfirm.setOnClickListener(onClickListener);
        // The wrapper replaces the listener set on the line above. It runs the given listener if
        // one was passed, then always dismisses.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                dismiss();
            }
        });
        return this;
    }

    public ComAlertDialog setCancelClick(View.OnClickListener onClickListener) {
        tvCancel.setOnClickListener(onClickListener);
        return this;
    }

    public ComAlertDialog setConfirmClickDismiss() {
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return this;
    }


    public ComAlertDialog onlyShowMessage(String message) {
        // Returns early while visible, so a shown dialog's message and listeners are left
        // unchanged.
        if (isShowing()) return this;
        hideCancelText();
        setTitleName(message);
        setConfirmClickDismiss();
        show();
        return this;
    }


    /**
     * Sets the full text inside a global-layout callback, where line counts are valid. If it needs
     * more than maxLines lines, the text is cut at the end offset of line maxLines-1, minus one
     * character, and "..." is added. For example, with maxLines 2 and the second line ending at
     * offset 40, the first 39 characters plus "..." are shown. maxLines must be at least 1.
     */
    private void setMaxEcplise(final TextView mTextView, final int maxLines, final String content) {
        //通过一套完整的View测量机制。当View可见时，ViewTree将被初始化，一旦完成初始化，我们便可以得到View的真实尺寸。
        //如果需要在Activity初始化时获取某个View的尺寸，可以通过mTextView.getViewTreeObserver().addOnGlobalLayoutListener()
        ViewTreeObserver treeObserver = mTextView.getViewTreeObserver();
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mTextView.setText(content);
                if (mTextView.getLineCount() > maxLines) {
                    int lineEndIndex = mTextView.getLayout().getLineEnd(maxLines - 1);
                    // The listener goes with this pass: another would set the full text again.
                    String text = content.subSequence(0, lineEndIndex - 1) + "...";
                    mTextView.setText(text);
                }
                removeGlobalOnLayoutListener(mTextView.getViewTreeObserver(), this);
            }
        });
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private void removeGlobalOnLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (observer == null) {
            return;
        }
        // Below API 16 only removeGlobalOnLayoutListener exists. The annotations silence the lint
        // and deprecation warnings for the two branches.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            observer.removeGlobalOnLayoutListener(listener);
        } else {
            observer.removeOnGlobalLayoutListener(listener);
        }
    }


}
