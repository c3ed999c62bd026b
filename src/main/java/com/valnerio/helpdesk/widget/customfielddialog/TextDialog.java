/*
 * Edits a custom field's value as free text, with the keyboard type and hint chosen from
 * customField.type. initDialog sets the input type, picks a hint that customField.notes overrides,
 * and loads the stored value; updateData runs it only for a changed field. For the phone and
 * mobile_phone types the dialog registers itself as the edit field's paste callback, and onPaste
 * reduces the field's text to its digits; every other type removes the callback. Confirm passes
 * the typed text to the inherited validationResult.
 */
package com.valnerio.helpdesk.widget.customfielddialog;

import android.annotation.SuppressLint;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.CustomField;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.widget.PasteEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class TextDialog extends AbstractCustomFieldDialog implements PasteEditText.IClipCallback {

    public static final String TAG = TextDialog.class.getSimpleName();
    private PasteEditText etContent;

    public TextDialog(BaseActivity activity) {
        super(activity);
    }

    private void initDialog() {

        // This default hint, built from the field title, stays in place for an empty or
        // unrecognised type, and both of those get plain text input.
        String hint = "请输入" + this.customField.title;
        if (!TextUtils.isEmpty(customField.type)) {
            switch (this.customField.type) {
                case "number":
                    hint = "请输入数字";
                    etContent.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // Every non-phone branch removes the paste callback, so a callback set for an
                    // earlier phone field does not carry over when the dialog is reused.
                    etContent.removeClipCallback();
                    break;
                case "text":
                    etContent.setInputType(InputType.TYPE_CLASS_TEXT);
                    hint = "请输入文本";
                    etContent.removeClipCallback();
                    break;
                case "url":
                    etContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                    hint = "请输入URL链接";
                    etContent.removeClipCallback();
                    break;
                case "email":
                    etContent.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    hint = "请输入Email地址";
                    etContent.removeClipCallback();
                    break;
                case "phone":
                    etContent.setInputType(InputType.TYPE_CLASS_PHONE);
                    hint = "请输入电话号码";
                    etContent.addClipCallback(this);
                    break;
                case "currency":
                    etContent.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    hint = "请输入浮点数";
                    etContent.removeClipCallback();
                    break;
                case "ip":
                    etContent.setInputType(InputType.TYPE_CLASS_PHONE);
                    hint = "请输入IP地址";
                    etContent.removeClipCallback();
                    break;
                case "mobile_phone":
                    etContent.setInputType(InputType.TYPE_CLASS_NUMBER);
                    hint = "请输入手机号码";
                    etContent.addClipCallback(this);
                    break;
                default:
                    etContent.setInputType(InputType.TYPE_CLASS_TEXT);
                    etContent.removeClipCallback();
                    break;
            }
        } else {
            etContent.setInputType(InputType.TYPE_CLASS_TEXT);
            etContent.removeClipCallback();
        }

        // Notes, when present, replace any type-based hint.
        if (!TextUtils.isEmpty(customField.notes)) {
            etContent.setHint(customField.notes);
        } else {
            etContent.setHint(hint);
        }
        etContent.setText(customField.value);
    }

    @Override
    public void updateData(CustomField field) {
        if (equalsData(field)) {
            return;
        }

        super.updateData(field);
        initDialog();
    }

    /**
     * <br /> Function   : 设置是否可以操作.
     */
    public void setOnlyShow(boolean isOnlyShow) {
        setCancelConfirm(!isOnlyShow);
        etContent.setEnabled(!isOnlyShow);
    }

    @Override
    protected int getLayout() {
        return R.layout.dialog_ticket_customfield_text;
    }

    @Override
    protected void initViewHolder(View layout) {

        // etContent is set here, and both initDialog and setOnlyShow use it, so this method must
        // run before them.
        etContent = (PasteEditText) layout.findViewById(R.id.et_cf_content);

        setConfirmListener(new ConfirmonClickListener() {

            @Override
            public void confirmClick(View v) {
                // The raw, untrimmed text goes to validationResult; this handler does not dismiss
                // the dialog itself.
                String value = etContent.getText().toString();
                validationResult(value);
            }
        });

    }

    /**
     * 粘贴
     */
    @Override
    public void onPaste() {
        // This reads the field's whole text, not only the pasted part, so everything already typed
        // is filtered as well.
        String result = etContent.getText().toString();
        LogUtils.i(TAG, "onPaste");
        // The pattern matches runs of digits, and joining every match keeps only the digits; for
        // example, "+86 (10) 5" matches "86", "10" and "5" and becomes "86105".
        String regEx = "[0-9]\\d*";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(result);

        String inStr = "";

        while (m.find()) {
            inStr += m.group();

        }
        // Text with no digits at all becomes empty.
        etContent.setText(inStr);

    }

}
