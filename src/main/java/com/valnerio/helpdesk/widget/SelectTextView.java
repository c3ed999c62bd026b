/*
 * A text view whose three constructors each install a long-press handler. The handler reads the
 * text shown at the moment of the press, puts it on the system clipboard and shows a toast.
 */
package com.valnerio.helpdesk.widget;

import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.valnerio.helpdesk.utility.ToastUtils;

public class SelectTextView extends AppCompatTextView {

    public SelectTextView(Context context) {
        super(context);
        setOnLongClick();
    }

    public SelectTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClick();
    }

    public SelectTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnLongClick();
    }

    /**
     * Public, so calling it again replaces the handler the constructor set, along with any other
     * long-click listener set on this view.
     */
    public void setOnLongClick() {
        // 设置长按复制功能
        setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // 获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本放到系统剪贴板里。
                cm.setText(getText().toString());
                ToastUtils.showToast("该消息已复制");
                // Returning false reports the long click as not consumed, so the framework treats
                // it as unhandled.
                return false;
            }
        });
    }
}
