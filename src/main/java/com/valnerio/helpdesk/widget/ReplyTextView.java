/*
 * Text view that offers a copy action on long press: each constructor installs the long-click
 * listener, and the action sheet copies the current text to the clipboard after passing it through
 * the emoji helper's systemCode2emoji, then shows a toast.
 */
package com.valnerio.helpdesk.widget;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.widget.emoji.EmojiUtils;

public class ReplyTextView extends AppCompatTextView {
    private ActionSheetDialog actionSheetDialog ;
    private EmojiUtils emojiUtils ;
    public ReplyTextView(Context context) {
        super(context);
        setOnLongClick();
    }

    public ReplyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClick();
    }

    public ReplyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnLongClick();
    }
    public void setOnLongClick(){
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCopyActionSheet();
                // Returning true consumes the long press, so no other long-click handling follows.
                return true;
            }
        });
    }

    public EmojiUtils getEmojiUtils (){
        // Created on first use and kept for later copies.
        if(emojiUtils == null){
            emojiUtils = new EmojiUtils(getContext()) ;
        }     
        return emojiUtils ;
    }

    public void showCopyActionSheet(){
        // Empty text shows no sheet.
        if(TextUtils.isEmpty(getText().toString())){
            return ;
        }
        // The sheet is built once and reused; its click handler calls getText when tapped, so it
        // copies the text at that moment, not the text at build time.
        if(actionSheetDialog == null){
            actionSheetDialog =  new ActionSheetDialog(getContext()).builder()
                    .setCanceledOnTouchOutside(true)
                    .setCancelable(true)
                    .addSheetItem("复制内容", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            ClipboardManager cm  = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setText(getEmojiUtils().systemCode2emoji(getText().toString()));
                            ToastUtils.showToast("该消息已复制");
                        }
                    });
        }
        actionSheetDialog.show() ;
    }
}
