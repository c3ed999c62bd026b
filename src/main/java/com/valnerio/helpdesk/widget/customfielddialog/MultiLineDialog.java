/*
 * Edits a multi-line text value for a custom field in one EditText. The field's notes, or a
 * default prompt, become the hint. updateData loads the field, and setOnlyShow toggles editing. On
 * confirm the entered text is handed to the inherited validationResult.
 */
package com.valnerio.helpdesk.widget.customfielddialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.CustomField;

/**
 * @description:多行文本
 */

public class MultiLineDialog extends AbstractCustomFieldDialog {
    public static final String TAG = "MultiLineDialog";
    private EditText etContent;

    public MultiLineDialog(BaseActivity activity) {
        super(activity);
    }


    private void initDialog() {
        // The text and hint are both replaced, so nothing from a previous field remains on the
        // reused view.
        etContent.setText(customField.value);
        // Empty or null notes fall back to the default prompt.
        if (!TextUtils.isEmpty(customField.notes)) {
            etContent.setHint(customField.notes);
        } else {
            etContent.setHint("请输入内容");
        }
    }


    @Override
    public void updateData(CustomField field) {
        if (!equalsData(field)) {
            super.updateData(field);
            initDialog();
        }
    }


    /**
     * @param enable 只能查看或可编辑
     */
    public void setOnlyShow(boolean enable) {
        // When view-only, the text box is disabled, so its content can be read but not changed.
        setCancelConfirm(!enable);
        etContent.setEnabled(!enable);
    }

    @Override
    protected void initViewHolder(View convertView) {
        etContent = (EditText) convertView.findViewById(R.id.et_cf_content);
        setConfirmListener(new ConfirmonClickListener() {
            @Override
            public void confirmClick(View v) {
                // The text is passed as entered, possibly empty. Unlike the date dialogs, this
                // handler neither calls a listener nor dismisses the dialog itself;
                // validationResult receives the text.
                String message = etContent.getText().toString();
                validationResult(message);
            }
        });
    }


    @Override
    protected int getLayout() {
        return R.layout.dialog_ticket_customfield_multiline;
    }

}
